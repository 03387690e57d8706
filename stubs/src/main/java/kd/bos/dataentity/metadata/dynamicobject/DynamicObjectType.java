// Stand-in for the platform's DynamicObjectType: an ordered set of properties with a primary key.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import standin.Metadata;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private String pkName = "id";
    private IDataEntityType parent;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public String getPkName() {
        return pkName;
    }

    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        if (property instanceof EntryProp) {
            ((EntryProp) property).getItemType().setParent(this);
        }
        properties.put(property.getName(), property);
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    /** Finds a field by name, in the entries too; a dotted name goes through references and entries. */
    public IDataEntityProperty findProperty(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            IDataEntityProperty prop = getProperties().get(name);
            return prop != null ? prop : getAllFields().get(name);
        }
        IDataEntityProperty head = findProperty(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof EntryProp) {
            return ((EntryProp) head).getItemType().findProperty(rest);
        }
        if (head instanceof BasedataProp) {
            return Metadata.get(((BasedataProp) head).getBaseEntityId()).findProperty(rest);
        }
        return null;
    }

    /** All fields of the entity and its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty prop : getProperties().values()) {
            if (prop instanceof EntryProp) {
                ((EntryProp) prop).getItemType().getAllFields().forEach(fields::putIfAbsent);
            }
            fields.put(prop.getName(), prop);
        }
        return fields;
    }
}
