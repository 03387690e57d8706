// Stand-in for the SCM BizTypeHelper: the business types a bill type may use (rows of im_billbiztype).
package kd.scmc.im.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class BizTypeHelper {
    /** rows for the bill type itself, or rows with no bill type for its bill form */
    public static List<Object> getBizTypeIds(Object billTypeId, String billFormId) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : Store.all("im_billbiztype")) {
            Object billType = row.get("billtype_id");
            boolean match = billType == null || Long.valueOf(0L).equals(billType)
                    ? billFormId != null && billFormId.equals(row.getString("billform"))
                    : String.valueOf(billType).equals(String.valueOf(billTypeId));
            Object bizType = row.get("biztype_id");
            if (match && bizType != null && !ids.contains(bizType)) {
                ids.add(bizType);
            }
        }
        return ids;
    }
}
