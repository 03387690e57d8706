// Stand-in for the platform's ItemClassProp: a reference whose entity is named by another field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ItemClassProp extends DynamicProperty {
    private final String typeField;

    public ItemClassProp(String name, String kind, Class<?> propertyType, String typeField) {
        super(name, kind, propertyType);
        this.typeField = typeField;
    }

    /** Stand-in extra: the field that names the referenced entity. */
    public String getTypeField() {
        return typeField;
    }
}
