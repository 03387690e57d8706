// Stand-in for the platform's GroupbyDataSet: groups a DataSet by key columns and sums columns per group.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final DataSet src;
    private final String[] keys;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(DataSet src, String[] keys) {
        this.src = src;
        this.keys = keys;
    }

    public GroupbyDataSet sum(String col) {
        sums.add(col);
        return this;
    }

    /** One row per key (in first-seen order): the keys, then each sum (nulls count as zero). */
    public DataSet finish() {
        RowMeta meta = src.getRowMeta();
        int k = keys.length;
        int[] idx = new int[k + sums.size()];
        Field[] fields = new Field[idx.length];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = meta.getFieldIndex(i < k ? keys[i] : sums.get(i - k));
            fields[i] = meta.getField(idx[i]);
        }
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] r : src.rows()) {
            Object[] key = new Object[k];
            for (int i = 0; i < k; i++) {
                key[i] = r[idx[i]];
            }
            Object[] acc = groups.computeIfAbsent(Arrays.asList(key), x -> {
                Object[] a = Arrays.copyOf(key, idx.length);
                Arrays.fill(a, k, a.length, BigDecimal.ZERO);
                return a;
            });
            for (int i = k; i < idx.length; i++) {
                Object v = r[idx[i]];
                acc[i] = v == null ? acc[i] : ((BigDecimal) acc[i]).add((BigDecimal) DataType.BigDecimalType.convert(v));
            }
        }
        List<Object[]> out = new ArrayList<>(groups.values());
        for (Object[] a : out) {
            for (int i = k; i < a.length; i++) {
                a[i] = fields[i].getDataType().convert(a[i]);
            }
        }
        return new DataSet(new RowMeta(fields), out);
    }
}
