// Stand-in for the platform's DynamicProperty: a field read from the JSON metadata (key, kind, caption, default).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String kind;
    private Class<?> propertyType;
    private String displayName;
    private Object defaultValue;
    private IDataEntityType parent;

    public DynamicProperty(String name, String kind, Class<?> propertyType) {
        this.name = name;
        this.kind = kind;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    /**
     * Gives a String, falling back to the name when unset; the platform's getDisplayName gives a
     * LocaleString.
     */
    public String getDisplayName() {
        return displayName == null ? name : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }
}
