// Stand-in for the platform's JoinDataSet: an inner join of two DataSets on pairs of equal columns.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final List<String[]> on = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
        this.leftFields = left.getRowMeta().getFieldNames();
        this.rightFields = right.getRowMeta().getFieldNames();
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add(new String[] {leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        List<Expr> le = Expr.list(left.getRowMeta(), leftFields), re = Expr.list(right.getRowMeta(), rightFields);
        int[][] keys = new int[on.size()][];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new int[] {left.getRowMeta().getFieldIndex(on.get(i)[0]), right.getRowMeta().getFieldIndex(on.get(i)[1])};
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] l : left.rows()) {
            for (Object[] r : right.rows()) {
                boolean match = true;
                for (int[] k : keys) {
                    match &= l[k[0]] != null && r[k[1]] != null && Expr.compare(l[k[0]], r[k[1]]) == 0;
                }
                if (match) {
                    Object[] row = new Object[le.size() + re.size()];
                    for (int i = 0; i < row.length; i++) {
                        Expr e = i < le.size() ? le.get(i) : re.get(i - le.size());
                        row[i] = e.type.convert(e.fn.apply(i < le.size() ? l : r));
                    }
                    out.add(row);
                }
            }
        }
        List<Expr> all = new ArrayList<>(le);
        all.addAll(re);
        return new DataSet(DataSet.metaOf(all), out);
    }
}
