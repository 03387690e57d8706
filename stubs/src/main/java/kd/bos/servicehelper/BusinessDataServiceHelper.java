// Stand-in for the platform's BusinessDataServiceHelper: loads whole rows (copies) of the stand-in entity store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BusinessDataServiceHelper {
    /**
     * selectProperties is ignored in this stub, which returns a copy of the whole stored row,
     * while the platform loads only the listed properties.
     */
    public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) {
        DynamicObject obj = Store.get(entity, pk);
        return obj == null ? null : obj.copy();
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(entity, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * This stub reads the store directly with no cache, while the platform's version serves the
     * row from its cache.
     */
    public static DynamicObject loadSingleFromCache(String entity, String selectProperties, QFilter[] filters) {
        return loadSingle(entity, selectProperties, filters);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entity, filters);
        return rows.stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }
}
