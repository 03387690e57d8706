// Stand-in for the platform's DataSet: rows held in memory (Object[] per row), with select/filter/groupBy/join.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class DataSet implements AutoCloseable, Iterable<Row> {
    private final RowMeta meta;
    private final List<Object[]> rows;

    public DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    /** Stand-in extra: the rows themselves. */
    public List<Object[]> rows() {
        return rows;
    }

    @Override
    public Iterator<Row> iterator() {
        // Each call starts a fresh pass over the in-memory rows. The platform's DataSet can be
        // read through only once.
        return rows.stream().map(r -> new Row(meta, r)).iterator();
    }

    /** Each argument is an expression or a comma-separated list of them, optionally "expr as alias". */
    public DataSet select(String... exprs) {
        List<Expr> es = Expr.list(meta, exprs);
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            out.add(es.stream().map(e -> e.type.convert(e.fn.apply(r))).toArray());
        }
        return new DataSet(metaOf(es), out);
    }

    static RowMeta metaOf(List<Expr> es) {
        return new RowMeta(es.stream().map(e -> new Field(e.name, e.type)).toArray(Field[]::new));
    }

    public DataSet filter(String condition) {
        Predicate<Object[]> p = Expr.condition(meta, condition);
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            if (p.test(r)) {
                out.add(r);
            }
        }
        return new DataSet(meta, out);
    }

    public GroupbyDataSet groupBy(String[] keys) {
        return new GroupbyDataSet(this, keys == null ? new String[0] : keys);
    }

    public JoinDataSet join(DataSet other) {
        return new JoinDataSet(this, other);
    }

    @Override
    public void close() {
        // rows live in memory: nothing to release
    }
}
