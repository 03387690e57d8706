// Stand-in for the platform's TransformUtil: column-name to index lookups for data transforms.
package kd.bplat.scmc.report.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

public class TransformUtil {

    /** Index of each named column that the row meta holds. */
    public static Map<String, Integer> buildIndexs(RowMeta rowMeta, Collection<String> cols) {
        Field[] fields = rowMeta.getFields();
        Map<String, Integer> idxs = new HashMap<>(cols.size() * 2);
        for (int i = 0; i < fields.length; i++) {
            if (cols.contains(fields[i].getName())) {
                idxs.put(fields[i].getName(), i);
            }
        }
        return idxs;
    }
}
