/*
 * Fills each shown quantity column's balance with a map over the data set. The row meta is
 * unchanged, so the balance column must already exist. balIdxs resolves the four related columns
 * by suffix and is also used by FilterQty, so both read the same layout by position.
 */
package kd.scmc.im.report.algox.sum.trans;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.util.RptUtil;

/**
 * 结存列：x_bal = x + x_in - x_out（x_bal 列由 HandleCols4BigTable 添加）
 */
public class AddBalCol implements IDataXTransform {

    private final Set<String> showQtyCols;

    public AddBalCol(Set<String> showQtyCols) {
        this.showQtyCols = showQtyCols;
    }

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        // With no shown columns there is nothing to compute, and the data passes through.
        if (showQtyCols.isEmpty()) {
            return srcData;
        }
        RowMeta rowMeta = srcData.getRowMeta();
        return srcData.map(new BalMapFunc(rowMeta, balIdxs(rowMeta, showQtyCols)));
    }

    /** 每个数量列：期初、收入、发出、结存的索引 */
    static int[][] balIdxs(RowMeta rowMeta, Set<String> showQtyCols) {
        int[][] idxs = new int[showQtyCols.size()][];
        int i = 0;
        for (String col : showQtyCols) {
            // Positions 0 to 3 are read by number in both BalMapFunc and FilterQty, so this order
            // must not change.
            idxs[i++] = new int[] {rowMeta.getFieldIndex(col), rowMeta.getFieldIndex(col + RptUtil.SUFFIX_IN),
                rowMeta.getFieldIndex(col + RptUtil.SUFFIX_OUT), rowMeta.getFieldIndex(col + RptUtil.SUFFIX_BAL)};
        }
        return idxs;
    }

    private static final class BalMapFunc extends MapFunction {

        private final RowMeta rowMeta;

        // 每个数量列：期初、收入、发出、结存的索引
        private final int[][] idxs;

        BalMapFunc(RowMeta rowMeta, int[][] idxs) {
            this.rowMeta = rowMeta;
            this.idxs = idxs;
        }

        @Override
        public RowX map(RowX row) {
            for (int[] idx : idxs) {
                // Example: opening 10, in 5, out 3 gives 12; nulls count as zero, so a row with
                // only in 5 gets 5.
                row.set(idx[3], qty(row, idx[0]).add(qty(row, idx[1])).subtract(qty(row, idx[2])));
            }
            return row;
        }

        private static BigDecimal qty(RowX row, int idx) {
            BigDecimal qty = row.getBigDecimal(idx);
            return qty == null ? BigDecimal.ZERO : qty;
        }

        @Override
        public RowMeta getResultRowMeta() {
            return rowMeta;
        }
    }

}
