// Stand-in host: reads metadata/<entity>.json from the classpath into MainEntityType (see README, "Stand-ins").
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;

public final class Metadata {
    /**
     * Each entity's type is built once from metadata/<entity>.json on the classpath and kept for
     * the whole process. The platform, by contrast, loads entity metadata from its own metadata
     * store.
     */
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    public static MainEntityType get(String entity) {
        return TYPES.computeIfAbsent(entity, Metadata::load);
    }

    public static boolean exists(String entity) {
        return TYPES.containsKey(entity) || Metadata.class.getClassLoader().getResource(path(entity)) != null;
    }

    private static String path(String entity) {
        return "metadata/" + entity + ".json";
    }

    private static MainEntityType load(String entity) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream(path(entity))) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for entity " + entity);
            }
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            MainEntityType type = build(new MainEntityType(entity), json);
            type.setCaption(json.getString("caption"));
            type.setRepo(json.getString("repo"));
            addStrings(json.getJSONArray("plugins"), type.getPlugins());
            addStrings(json.getJSONArray("controls"), type.getControls());
            return type;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addStrings(JSONArray array, java.util.List<String> to) {
        if (array != null) {
            array.forEach(o -> to.add(o.toString()));
        }
    }

    private static <T extends DynamicObjectType> T build(T type, JSONObject json) {
        String pk = json.getString("pk");
        if (pk != null) {
            type.setPkName(pk);
        }
        JSONArray fields = json.getJSONArray("fields");
        boolean hasPk = false;
        for (int i = 0; fields != null && i < fields.size(); i++) {
            hasPk |= type.getPkName().equals(fields.getJSONObject(i).getString("key"));
        }
        if (!hasPk) {
            // A JSON with no field under the pk name still gets a long primary-key property, so
            // every built type has one.
            type.addProperty(new DynamicProperty(type.getPkName(), "long", Long.class));
        }
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject f = fields.getJSONObject(i);
            DynamicProperty prop = property(f);
            prop.setDisplayName(f.getString("caption"));
            prop.setDefaultValue(f.get("default"));
            type.addProperty(prop);
        }
        return type;
    }

    private static DynamicProperty property(JSONObject f) {
        String key = f.getString("key");
        String kind = f.getString("type");
        switch (kind) {
            case "basedata":
                return new BasedataProp(key, kind, f.getString("ref"));
            case "multibasedata":
                return new MulBasedataProp(key, f.getString("ref"));
            case "entry":
                return new EntryProp(key, build(new DynamicObjectType(key), f));
            case "combo":
            case "multicombo":
                ComboProp combo = "combo".equals(kind) ? new ComboProp(key, kind) : new MulComboProp(key);
                JSONArray items = f.getJSONArray("items");
                for (int i = 0; items != null && i < items.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    combo.getComboItems().add(new ValueMapItem(item.getString("value"),
                            new LocaleString(item.getString("name"))));
                }
                return combo;
            case "date":
            case "datetime":
                return new DateTimeProp(key, kind);
            case "flex":
                return new FlexProp(key, kind, Long.class);
            case "itemclass":
                return new ItemClassProp(key, kind, Long.class, f.getString("typeField"));
            case "itemclasstype":
                return new ItemClassTypeProp(key, kind, String.class);
            default:
                return new DynamicProperty(key, kind, javaType(kind));
        }
    }

    private static Class<?> javaType(String kind) {
        switch (kind) {
            case "integer":
                return Integer.class;
            case "long":
                return Long.class;
            case "decimal":
                return BigDecimal.class;
            case "boolean":
                return Boolean.class;
            case "date":
                return Date.class;
            default:
                // Field types not listed above map to String.
                return String.class;
        }
    }
}
