// Stand-in for the platform's PermissionServiceHelper: the orgs where the current user may use a form, from perm_userorg rows.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    /** The orgs of the current user's permission rows for the form; a row with no form covers every form. */
    public static List<Long> getPermOrgs(String formId) {
        List<Long> orgs = new ArrayList<>();
        QFilter fs = new QFilter("user", "=", currentUserId());
        for (DynamicObject row : QueryServiceHelper.query("perm_userorg", "org,entity", fs.toArray())) {
            String entity = row.getString("entity");
            long org = row.getLong("org");
            if ((entity == null || entity.isEmpty() || entity.equals(formId)) && !orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return orgs;
    }

    /** The current user: the bos_user row numbered as the system property standin.user says, else the lowest id. */
    private static long currentUserId() {
        String number = System.getProperty("standin.user");
        long id = 0L;
        for (DynamicObject user : QueryServiceHelper.query("bos_user", "id,number", new QFilter[0])) {
            if (number != null ? number.equals(user.getString("number")) : id == 0L || user.getLong("id") < id) {
                id = user.getLong("id");
            }
        }
        return id;
    }
}
