// Stand-in for the platform's DataSetX: an in-memory data set transformed by functions; each call gives a new set.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

public class DataSetX {
    private final RowMeta meta;
    private final List<Object[]> rows;

    public DataSetX(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public DataSet toDataSet() {
        return new DataSet(meta, rows);
    }

    public List<Object[]> rows() {
        return rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public DataSetX map(MapFunction f) {
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            RowX x = f.map(new RowX(r.clone()));
            if (x != null) {
                out.add(x.values);
            }
        }
        return new DataSetX(orMeta(f.getResultRowMeta()), out);
    }

    public DataSetX filter(FilterFunction f) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            if (f.test(new RowX(r.clone()))) {
                out.add(r);
            }
        }
        return new DataSetX(meta, out);
    }

    /** The whole set is one group. */
    public DataSetX reduceGroup(GroupReduceFunction f) {
        List<RowX> in = new ArrayList<>(rows.size());
        rows.forEach(r -> in.add(new RowX(r.clone())));
        List<Object[]> out = new ArrayList<>();
        f.reduce(in, x -> out.add(x.values));
        return new DataSetX(orMeta(f.getResultRowMeta()), out);
    }

    private RowMeta orMeta(RowMeta m) {
        return m == null ? meta : m;
    }

    /** Appends the fields, each row taking the given constant values. */
    public DataSetX addFields(Field[] fields, Object[] values) {
        int n = meta.getFieldCount();
        Field[] all = Arrays.copyOf(meta.getFields(), n + fields.length);
        System.arraycopy(fields, 0, all, n, fields.length);
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            Object[] row = Arrays.copyOf(r, all.length);
            System.arraycopy(values, 0, row, n, fields.length);
            out.add(row);
        }
        return new DataSetX(new RowMeta(all), out);
    }

    /** Stand-in extra: drops the named columns (names not present are ignored). */
    public DataSetX removeFields(String... names) {
        Field[] fs = meta.getFields();
        int[] keep = IntStream.range(0, fs.length)
                .filter(i -> Arrays.stream(names).noneMatch(fs[i].getName()::equalsIgnoreCase)).toArray();
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            out.add(Arrays.stream(keep).mapToObj(i -> r[i]).toArray());
        }
        return new DataSetX(new RowMeta(Arrays.stream(keep).mapToObj(i -> fs[i]).toArray(Field[]::new)), out);
    }
}
