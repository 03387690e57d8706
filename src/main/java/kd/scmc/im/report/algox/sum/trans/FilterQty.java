/*
 * Reads the shown columns and the condition codes at construction. At transform time it resolves
 * column positions through AddBalCol.balIdxs, so both classes share one layout. Conditions 4 to 6
 * read the balance column and see real values only if it was filled earlier.
 */
package kd.scmc.im.report.algox.sum.trans;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.FilterFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.sum.SumRpt;
import kd.scmc.im.report.algox.sum.SumRptParam;

/**
 * 按数量显示条件过滤：保留满足所有所选条件的行，一个条件在任一显示数量列上成立即算满足。
 * 1 期初不为0，2 收入不为0，3 发出不为0，4 结余不为0，5 结余大于0，6 结余小于0，7 收入或发出不为0
 */
public class FilterQty implements IDataXTransform {

    private final Set<String> showQtyCols;

    private final Collection<String> qtyFilters;

    public FilterQty(ReportDataCtx ctx) {
        this.showQtyCols = ctx.getShowQtyCols();
        this.qtyFilters = ((SumRptParam) ctx.getParam(SumRptParam.class.getName())).getQtyFilters();
    }

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        // No conditions, a null list included, or no shown columns means no filtering at all.
        if (qtyFilters == null || qtyFilters.isEmpty() || showQtyCols.isEmpty()) {
            return srcData;
        }
        RowMeta rowMeta = srcData.getRowMeta();
        // Conditions are copied to an array once, so each row walks a plain array.
        return srcData.filter(new QtyFilterFunc(AddBalCol.balIdxs(rowMeta, showQtyCols), qtyFilters.toArray(new String[0])));
    }

    private static final class QtyFilterFunc extends FilterFunction {

        // 每个数量列：期初、收入、发出、结存的索引
        private final int[][] idxs;

        private final String[] conds;

        QtyFilterFunc(int[][] idxs, String[] conds) {
            this.idxs = idxs;
            this.conds = conds;
        }

        @Override
        public boolean test(RowX row) {
            // Example with conditions 2 and 5 over qty and baseqty: qty with in 4 and balance -1
            // and baseqty with in 0 and balance 2 pass, since 2 holds on qty and 5 holds on
            // baseqty.
            for (String cond : conds) {
                if (!meets(row, cond)) {
                    return false;
                }
            }
            return true;
        }

        private boolean meets(RowX row, String cond) {
            for (int[] idx : idxs) {
                if (holds(row, idx, cond)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean holds(RowX row, int[] idx, String cond) {
            switch (cond) {
                case SumRpt.QTY_DISPLAY_1:
                    return sign(row, idx[0]) != 0;
                case SumRpt.QTY_DISPLAY_2:
                    return sign(row, idx[1]) != 0;
                case SumRpt.QTY_DISPLAY_3:
                    return sign(row, idx[2]) != 0;
                case SumRpt.QTY_DISPLAY_4:
                    return sign(row, idx[3]) != 0;
                case SumRpt.QTY_DISPLAY_5:
                    return sign(row, idx[3]) > 0;
                case SumRpt.QTY_DISPLAY_6:
                    return sign(row, idx[3]) < 0;
                case SumRpt.QTY_DISPLAY_7:
                    return sign(row, idx[1]) != 0 || sign(row, idx[2]) != 0;
                default:
                    // An unknown value sets no condition.
                    return true;
            }
        }

        private static int sign(RowX row, int idx) {
            BigDecimal qty = row.getBigDecimal(idx);
            // A null counts as zero, so an empty cell fails every nonzero, positive or negative
            // test.
            return qty == null ? 0 : qty.signum();
        }
    }

}
