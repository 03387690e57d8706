// Stand-in for the platform's ItemClassProp: a reference whose entity is named by another field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ItemClassProp extends DynamicProperty {
    public ItemClassProp(String name, String kind, Class<?> propertyType) {
        super(name, kind, propertyType);
    }
}
