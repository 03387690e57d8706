// Stand-in for the SCM LotMainFileHelper: the lot master file settings (the row of im_lotmainfileparam).
package kd.scmc.im.business.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class LotMainFileHelper {
    private static DynamicObject setting() {
        List<DynamicObject> rows = Store.all("im_lotmainfileparam");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean isUseLotMainFile() {
        DynamicObject s = setting();
        return s != null && s.getBoolean("enable");
    }

    /** the lot number's uniqueness scope: 1 number, 2 number and material, 3 org, 4 org and material (0: not set) */
    public static int getUnqctrl() {
        DynamicObject s = setting();
        String v = s == null ? null : s.getString("unqctrl");
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }
}
