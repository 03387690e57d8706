// Stand-in for the SDK's SdkDeprecated: marks an SDK member as deprecated.
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface SdkDeprecated {
}
