// Stand-in for the reserve service (mpscmm/mscommon/MpsReserveService): answers from the reserve setting rows (mpscmm_reserveparam).
package standin.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class MpsReserveService {
    private static final String ENTITY = "mpscmm_reserveparam";

    private static DynamicObject setting() {
        List<DynamicObject> rows = Store.all(ENTITY);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<DynamicObject> entry(String key) {
        DynamicObject s = setting();
        return s == null ? new ArrayList<>() : s.getDynamicObjectCollection(key);
    }

    /** whether aggregate (total quantity) reservation is on */
    public Boolean getAggregate() {
        DynamicObject s = setting();
        return s != null && s.getBoolean("aggregate");
    }

    /** per scene: whether aggregate reservation applies to it */
    public Map<String, Boolean> totalAggQty() {
        Map<String, Boolean> map = new HashMap<>();
        for (DynamicObject row : entry("sceneentry")) {
            map.put(row.getString("scene"), row.getBoolean("totalagg"));
        }
        return map;
    }

    /** per scene: its control level */
    public Map<String, String> controLevel() {
        Map<String, String> map = new HashMap<>();
        for (DynamicObject row : entry("sceneentry")) {
            map.put(row.getString("scene"), row.getString("controllevel"));
        }
        return map;
    }

    /** the reserve record fields that aggregate reservations are merged by */
    public List<String> getAggregateField() {
        List<String> list = new ArrayList<>();
        for (DynamicObject row : entry("dimentry")) {
            if (row.getBoolean("aggdim")) {
                list.add(row.getString("recordfield"));
            }
        }
        return list;
    }

    /** reserve record field -> real-time balance field */
    public Map<String, String> colsBillMap() {
        return fieldMap("recordfield", "billfield");
    }

    /** real-time balance field -> reserve record field */
    public Map<String, String> colsMap() {
        return fieldMap("billfield", "recordfield");
    }

    private static Map<String, String> fieldMap(String from, String to) {
        Map<String, String> map = new HashMap<>();
        for (DynamicObject row : entry("dimentry")) {
            map.put(row.getString(from), row.getString(to));
        }
        return map;
    }
}
