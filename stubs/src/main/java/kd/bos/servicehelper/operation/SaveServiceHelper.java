// Stand-in for the platform's SaveServiceHelper: writes rows into the stand-in entity store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.put(obj.copy());
        }
    }
}
