// Stand-in for the SCM SystemCallParamHelper: a switch parameter, read from the rows of the parameter entity (number = key, enable).
package kd.scmc.im.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SystemCallParamHelper {
    public static boolean isEnable(String paramEntity, String key) {
        for (DynamicObject row : Store.all(paramEntity)) {
            if (key.equals(row.getString("number"))) {
                return row.getBoolean("enable");
            }
        }
        return false;
    }
}
