// Stand-in for the platform's BaseDataServiceHelper: which rows of a base data the given orgs may use.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BaseDataServiceHelper {
    /**
     * A row is usable by an org when the org created it or is in its use-org list ("useorg", multi base data);
     * a base data with neither field is not org-controlled, so every row is usable. No orgs: no filter (null).
     */
    public static QFilter getBaseDataFilter(String entity, ArrayList orgIds, boolean flag) {
        if (orgIds == null || orgIds.isEmpty()) {
            return null;
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : Store.all(entity)) {
            boolean hasCreate = row.containsProperty("createorg");
            boolean hasUse = row.containsProperty("useorg");
            boolean usable = !hasCreate && !hasUse || hasCreate && contains(orgIds, row.get("createorg_id"));
            if (!usable && hasUse && row.getDynamicObjectCollection("useorg") != null) {
                for (DynamicObject use : row.getDynamicObjectCollection("useorg")) {
                    usable |= contains(orgIds, use.get("fbasedataid_id"));
                }
            }
            if (usable) {
                ids.add(row.getPkValue());
            }
        }
        return new QFilter("id", "in", ids);
    }

    private static boolean contains(List<?> orgIds, Object id) {
        if (id == null) {
            return false;
        }
        for (Object o : orgIds) {
            if (String.valueOf(o).equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }
}
