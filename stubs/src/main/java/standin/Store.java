// Stand-in host: the in-memory entity store, loaded from data/<entity>.json files (see README, "Stand-ins").
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    /** The values reached through an entry or a multi base-data field; a filter matches when any of them does. */
    public static final class Many extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Rows are held only in this map, by entity name and then by primary key, so they last until
     * clear() or the end of the process. The platform, by contrast, reads and saves rows through
     * its database.
     */
    private static final Map<String, Map<Object, DynamicObject>> DATA = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);
    private static volatile boolean loaded;

    private Store() {
    }

    /** Empties the store; the preset rows on the classpath come back at the next access. */
    public static synchronized void clear() {
        DATA.clear();
        loaded = false;
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        // The flag is set before reading, so the put calls made during loading re-enter
        // ensureLoaded without recursing, and a failed read is not tried again on the next access.
        loaded = true;
        try {
            // The product's presets are listed in data/index.json, the stand-in host's in data/host-index.json.
            List<URL> indexes = new ArrayList<>(Collections.list(Store.class.getClassLoader().getResources("data/index.json")));
            indexes.addAll(Collections.list(Store.class.getClassLoader().getResources("data/host-index.json")));
            for (URL index : indexes) {
                for (Object entity : JSON.parseArray(read(index.openStream()))) {
                    URL file = new URL(index, entity + ".json");
                    load(entity.toString(), JSON.parseArray(read(file.openStream())));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Loads every {@code <entity>.json} of a data folder. */
    public static void loadDir(Path dir) {
        ensureLoaded();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".json") && !"index.json".equals(name)) {
                    load(name.substring(0, name.length() - 5), JSON.parseArray(Files.readString(file)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void load(String entity, JSONArray rows) {
        for (int i = 0; i < rows.size(); i++) {
            put(fromJson(entity, rows.getJSONObject(i)));
        }
    }

    public static DynamicObject fromJson(String entity, JSONObject json) {
        DynamicObject obj = new DynamicObject(Metadata.get(entity));
        fill(obj, json);
        return obj;
    }

    private static void fill(DynamicObject obj, JSONObject json) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            DynamicProperty prop = obj.getDynamicObjectType().getProperty(e.getKey());
            if (prop instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                JSONArray array = (JSONArray) e.getValue();
                for (int i = 0; i < array.size(); i++) {
                    DynamicObject row = rows.addNew();
                    fill(row, array.getJSONObject(i));
                    if (row.getPkValue() == null) {
                        row.set(row.getDynamicObjectType().getPkName(), NEXT_ID.incrementAndGet());
                    }
                }
            } else {
                obj.set(e.getKey(), e.getValue());
            }
        }
    }

    public static List<DynamicObject> all(String entity) {
        ensureLoaded();
        Map<Object, DynamicObject> rows = DATA.get(entity);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows.values());
    }

    public static DynamicObject get(String entity, Object pk) {
        ensureLoaded();
        Map<Object, DynamicObject> rows = DATA.get(entity);
        if (rows == null || pk == null) {
            return null;
        }
        DynamicObject row = rows.get(pk);
        // A key of another numeric type misses the Long key that put stores. For example, Integer
        // 7 does not find 7L, so it is looked up again as a long.
        return row != null || !(pk instanceof Number) ? row : rows.get(((Number) pk).longValue());
    }

    /** Inserts or replaces a row by its primary key; a row without one gets a new id. */
    public static void put(DynamicObject obj) {
        ensureLoaded();
        Object pk = obj.getPkValue();
        // A null or 0L key counts as unset. Such a row gets a fresh id from NEXT_ID, which starts
        // at clock milliseconds times 1000 and counts up.
        if (pk == null || Long.valueOf(0).equals(pk)) {
            pk = NEXT_ID.incrementAndGet();
            obj.set(obj.getDynamicObjectType().getPkName(), pk);
        }
        DATA.computeIfAbsent(obj.getDynamicObjectType().getName(), k -> Collections.synchronizedMap(new LinkedHashMap<>()))
                .put(pk, obj);
    }

    public static boolean hasStringPk(String entity) {
        MainEntityType type = Metadata.get(entity);
        return type.getProperty(type.getPkName()).getPropertyType() == String.class;
    }

    /** The value at a dotted path; a {@link Many} when the path goes through an entry or multi base data. */
    public static Object resolve(DynamicObject obj, String path) {
        List<Object> current = new ArrayList<>(List.of(obj));
        boolean many = false;
        String[] segs = path.split("\\.");
        for (int i = 0; i < segs.length; i++) {
            String seg = segs[i];
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Object v = o instanceof DynamicObject ? ((DynamicObject) o).get(seg) : null;
                IDataEntityProperty p = v == null || i + 1 == segs.length ? null
                        : ((DynamicObject) o).getDataEntityType().getProperty(seg);
                if (p instanceof ItemClassProp && !(v instanceof DynamicObject)) { // an id in the entity its type field names
                    String ref = ((DynamicObject) o).getString(((ItemClassProp) p).getTypeField());
                    v = ref == null ? null : get(ref, v);
                }
                if (v instanceof DynamicObjectCollection) {
                    many = true;
                    for (DynamicObject row : (DynamicObjectCollection) v) {
                        next.add(row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row);
                    }
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        if (!many) {
            // Without an entry or multi base-data step, the path gives exactly one value. A null
            // met partway stays null, because get is skipped for anything that is not a
            // DynamicObject.
            return current.get(0);
        }
        Many result = new Many();
        result.addAll(current);
        return result;
    }

    /** The rows of an entity that pass all filters. */
    public static List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : all(entity)) {
            if (passes(filters, path -> resolve(obj, path))) {
                result.add(obj);
            }
        }
        return result;
    }

    private static boolean passes(QFilter[] filters, java.util.function.Function<String, Object> getter) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(getter)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Selects the values of dotted paths; a path through an entry gives one row per entry row, and the filters
     * are tested on each such row.
     */
    public static List<Object[]> select(String entity, String[] paths, QFilter[] filters) {
        MainEntityType type = Metadata.get(entity);
        String entry = null;
        List<String> used = new ArrayList<>(List.of(paths));
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    used.add(f.getProperty());
                    f.getNests(true).forEach(n -> used.add(n.getFilter().getProperty()));
                }
            }
        }
        for (String p : used) {
            if (type.getProperty(p.split("\\.")[0]) instanceof EntryProp) {
                entry = p.split("\\.")[0];
                break;
            }
        }
        boolean[] refs = new boolean[paths.length];
        for (int i = 0; i < paths.length; i++) {
            IDataEntityProperty prop = type.findProperty(paths[i]);
            refs[i] = prop instanceof BasedataProp && typeOf(entity, paths[i]) == Long.class;
        }
        List<Object[]> result = new ArrayList<>();
        for (DynamicObject obj : all(entity)) {
            List<DynamicObject> rows = entry == null ? Collections.singletonList(null) : obj.getDynamicObjectCollection(entry);
            for (DynamicObject row : rows) {
                String entryName = entry;
                java.util.function.Function<String, Object> getter = path -> entryName != null
                        && path.startsWith(entryName + ".") ? resolve(row, path.substring(entryName.length() + 1))
                        : resolve(obj, path);
                if (passes(filters, getter)) {
                    Object[] values = new Object[paths.length];
                    for (int i = 0; i < paths.length; i++) {
                        Object v = getter.apply(paths[i]);
                        values[i] = v instanceof Many ? (((Many) v).isEmpty() ? null : ((Many) v).get(0)) : v;
                        // An empty reference field whose key typeOf reports as Long gives 0L here
                        // rather than null.
                        values[i] = values[i] instanceof DynamicObject ? ((DynamicObject) values[i]).getPkValue()
                                : values[i] == null && refs[i] ? Long.valueOf(0) : values[i];
                    }
                    result.add(values);
                }
            }
        }
        return result;
    }

    /** The Java type of the value that {@link #select} gives for a path (a reference gives its key's type). */
    public static Class<?> typeOf(String entity, String path) {
        IDataEntityProperty prop = Metadata.get(entity).findProperty(path);
        if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
            String ref = prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId()
                    : ((MulBasedataProp) prop).getBaseEntityId();
            return hasStringPk(ref) ? String.class : Long.class;
        }
        return prop instanceof DynamicProperty ? ((DynamicProperty) prop).getPropertyType() : String.class;
    }
}
