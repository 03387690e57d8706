// Stand-in for the SCM CommonUtils: the field names of a data set.
package kd.scmc.im.utils;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;

public class CommonUtils {
    /** the field names, in the data set's order when ordered */
    public static Set<String> getDataSetField(DataSet dataSet, boolean ordered) {
        Set<String> names = ordered ? new LinkedHashSet<>() : new HashSet<>();
        for (Field f : dataSet.getRowMeta().getFields()) {
            names.add(f.getName());
        }
        return names;
    }
}
