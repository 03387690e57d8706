// Stand-in host: the data model of a page opened by FormHost (see README, "Stand-ins").
package standin;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;

public class FormModel implements IDataModel {
    private final FormHost host;
    private final MainEntityType type;
    private final DynamicObject data;
    private final Map<String, EntryProp> entryOf = new HashMap<>();
    private int initLevel;

    FormModel(FormHost host, MainEntityType type) {
        this.host = host;
        this.type = type;
        this.data = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp) {
                ((EntryProp) p).getItemType().getProperties().keySet().forEach(k -> entryOf.put(k, (EntryProp) p));
            }
        }
    }

    /** The entry a field belongs to, or null for a header field. */
    public EntryProp entryOf(String key) {
        return type.getProperty(key) != null ? null : entryOf.get(key);
    }

    public DynamicProperty property(String key) {
        DynamicProperty p = type.getProperty(key);
        EntryProp entry = entryOf.get(key);
        if (p == null && entry != null) {
            p = entry.getItemType().getProperty(key);
        }
        if (p == null) {
            throw new IllegalArgumentException("form " + type.getName() + " has no field " + key);
        }
        return p;
    }

    private DynamicObject target(String key, int row) {
        property(key);
        EntryProp entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry.getName());
        if (row < 0 || row >= rows.size()) {
            throw new IndexOutOfBoundsException(entry.getName() + " has no row " + row);
        }
        return rows.get(row);
    }

    @Override
    public Object getValue(String key) {
        EntryProp entry = entryOf(key);
        if (entry != null && getEntryRowCount(entry.getName()) == 0) {
            return null;
        }
        // An entry field read without a row index always comes from row 0 here, whereas the
        // platform reads it from the entry's current row.
        return target(key, 0).get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        return target(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        // An entry field written without a row index always goes to row 0 here, whereas the
        // platform writes it to the entry's current row.
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicProperty prop = property(key);
        DynamicObject target = target(key, row);
        Object old = snapshot(target.get(key));
        target.set(key, normalize(prop, value));
        Object now = target.get(key);
        if (initLevel == 0 && !Objects.equals(Values.plain(old), Values.plain(snapshot(now)))) {
            PropertyChangedArgs e = new PropertyChangedArgs(prop, new ChangeData[] {new ChangeData(row, now, old)});
            host.fire(p -> p.propertyChanged(e));
        }
    }

    /** Base data given as ids become the referenced rows; a multi-combo given as several values becomes ",a,b,". */
    private static Object normalize(DynamicProperty prop, Object value) {
        if (prop instanceof BasedataProp) {
            return ref(((BasedataProp) prop).getBaseEntityId(), value);
        }
        if (prop instanceof MulBasedataProp) {
            List<Object> refs = new ArrayList<>();
            for (Object o : many(value)) {
                Object id = o instanceof DynamicObject && ((DynamicObject) o).containsProperty("fbasedataid")
                        ? ((DynamicObject) o).get("fbasedataid") : o;
                refs.add(ref(((MulBasedataProp) prop).getBaseEntityId(), id));
            }
            return refs;
        }
        if (prop instanceof MulComboProp && value != null && !(value instanceof String)) {
            StringJoiner j = new StringJoiner(",", ",", ",");
            many(value).forEach(v -> j.add(v.toString()));
            return j.toString();
        }
        return value;
    }

    private static List<Object> many(Object value) {
        List<Object> out = new ArrayList<>();
        if (value instanceof Collection) {
            out.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                out.add(Array.get(value, i));
            }
        } else if (value != null) {
            out.add(value);
        }
        return out;
    }

    private static Object ref(String entity, Object id) {
        if (id == null || id instanceof DynamicObject || "".equals(id) || id instanceof Number && ((Number) id).longValue() == 0) {
            return id instanceof DynamicObject ? id : null;
        }
        Object pk = id instanceof String && !Store.hasStringPk(entity) ? Long.valueOf((String) id) : id;
        DynamicObject row = Store.get(entity, pk);
        if (row == null) {
            throw new IllegalArgumentException("no " + entity + " with id " + id);
        }
        return row;
    }

    private static Object snapshot(Object v) {
        if (v instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            ((DynamicObjectCollection) v).forEach(r -> ids.add(Values.plain(r.containsProperty("fbasedataid") ? r.get("fbasedataid") : r)));
            return ids;
        }
        return v;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public int getEntryRowCount(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rows == null ? 0 : rows.size();
    }

    @Override
    public int createNewEntryRow(String entry) {
        return batchCreateNewEntryRow(entry, 1)[0];
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, int count) {
        DynamicObjectCollection rows = entry(entry);
        int[] idxs = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            idxs[i] = rows.size() - 1;
        }
        if (initLevel == 0 && count > 0) {
            AfterAddRowEventArgs e = new AfterAddRowEventArgs((EntryProp) type.getProperty(entry), idxs);
            host.fire(p -> p.afterAddRow(e));
        }
        return idxs;
    }

    @Override
    public void deleteEntryData(String entry) {
        entry(entry).clear();
    }

    /** Removes the given rows of an entry (no events: FormHost.deleteRow fires them). */
    public void deleteEntryRows(String entry, int[] rows) {
        DynamicObjectCollection all = entry(entry);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            all.remove(sorted[i]);
        }
    }

    private DynamicObjectCollection entry(String entry) {
        if (!(type.getProperty(entry) instanceof EntryProp)) {
            throw new IllegalArgumentException("form " + type.getName() + " has no entry " + entry);
        }
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    void resetInit() {
        initLevel = 0;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }
}
