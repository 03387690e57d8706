// Stand-in for the platform's DynamicObject: one row of an entity; references are resolved through standin.Store.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import standin.Store;
import standin.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties().values()) {
            DynamicProperty prop = (DynamicProperty) p;
            if (prop instanceof EntryProp) {
                values.put(prop.getName(), new DynamicObjectCollection(((EntryProp) prop).getItemType(), this));
            } else if (prop instanceof MulBasedataProp) {
                values.put(prop.getName(), new DynamicObjectCollection(((MulBasedataProp) prop).getItemType(), this));
            } else if (prop.getDefaultValue() != null) {
                set(prop.getName(), prop.getDefaultValue());
            } else if (prop.getPropertyType() == Boolean.class) {
                values.put(prop.getName(), Boolean.FALSE);
            } else if (prop.getPropertyType() == BigDecimal.class) {
                values.put(prop.getName(), BigDecimal.ZERO);
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public Object getPkValue() {
        return values.get(type.getPkName());
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name) == null) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        DynamicProperty prop = type.getProperty(name);
        if (prop == null && name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) != null) {
            return Values.plain(get(name.substring(0, name.length() - 3)));
        }
        Object v = values.get(name);
        if (prop instanceof BasedataProp && v != null && !(v instanceof DynamicObject)) {
            return Store.get(((BasedataProp) prop).getBaseEntityId(), v);
        }
        return v;
    }

    public void set(String name, Object value) {
        DynamicProperty prop = type.getProperty(name);
        if (prop instanceof MulBasedataProp) {
            DynamicObjectCollection rows = (DynamicObjectCollection) values.get(name);
            if (rows != value) {
                rows.clear();
                if (value instanceof Collection) {
                    for (Object o : (Collection<?>) value) {
                        Object ref = o instanceof DynamicObject && ((DynamicObject) o).containsProperty("fbasedataid")
                                ? ((DynamicObject) o).get("fbasedataid") : o;
                        rows.addNew().set("fbasedataid", ref);
                    }
                }
            }
            return;
        }
        if (prop instanceof EntryProp && value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) values.get(name);
            if (rows != value) {
                rows.clear();
                rows.addAll((DynamicObjectCollection) value);
            }
            return;
        }
        if (prop instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            boolean numeric = value instanceof Number || value.toString().matches("-?\\d+");
            values.put(name, numeric && !isStringPk(prop) ? Long.valueOf(value.toString()) : value);
            return;
        }
        values.put(name, prop == null || prop instanceof BasedataProp ? value : Values.convert(value, prop.getPropertyType()));
    }

    private static boolean isStringPk(DynamicProperty prop) {
        return Store.hasStringPk(((BasedataProp) prop).getBaseEntityId());
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public int getInt(String name) {
        BigDecimal v = Values.toDecimal(Values.plain(get(name)));
        return v == null ? 0 : v.intValue();
    }

    public long getLong(String name) {
        BigDecimal v = Values.toDecimal(Values.plain(get(name)));
        return v == null ? 0L : v.longValue();
    }

    public boolean getBoolean(String name) {
        Boolean v = Values.toBoolean(get(name));
        return v != null && v;
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : null;
    }

    /** Stand-in extra: a deep copy (entries copied, references kept). */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) copy.values.get(k);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.copy());
                }
            } else {
                copy.values.put(k, v);
            }
        });
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
