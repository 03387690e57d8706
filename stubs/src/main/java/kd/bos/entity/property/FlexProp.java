// Stand-in for the platform's FlexProp: a flexible (auxiliary property) field, its value a reference id.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FlexProp extends DynamicProperty {
    public FlexProp(String name, String kind, Class<?> propertyType) {
        super(name, kind, propertyType);
    }
}
