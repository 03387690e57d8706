// Stand-in for the platform's ItemClassTypeProp: the field naming the entity of an item class field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ItemClassTypeProp extends DynamicProperty {
    public ItemClassTypeProp(String name, String kind, Class<?> propertyType) {
        super(name, kind, propertyType);
    }
}
