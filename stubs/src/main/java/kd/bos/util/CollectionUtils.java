// Stand-in for the platform's kd.bos.util CollectionUtils: null-safe emptiness check.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
