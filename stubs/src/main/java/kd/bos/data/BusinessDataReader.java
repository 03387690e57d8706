// Stand-in for the platform's BusinessDataReader: cached loads, here straight from the stand-in entity store.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BusinessDataReader {
    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : Store.query(entity, filters)) {
            result.put(obj.getPkValue(), obj.copy());
        }
        return result;
    }
}
