/*
 * Filter function for algox data sets that keeps a row only when at least one of the given columns
 * holds a non-zero quantity.
 */
package kd.scmc.im.report.algox.util.func;

import java.math.BigDecimal;

import kd.bos.algox.FilterFunction;
import kd.bos.algox.RowX;

/**
 * 保留任一数量不为0的行
 */
public class ZeroQtyFilterFunc extends FilterFunction {

    private static final long serialVersionUID = 1L;

    private int[] qtyIdxs;

    public ZeroQtyFilterFunc(int[] qtyIdxs) {
        this.qtyIdxs = qtyIdxs;
    }

    @Override
    public boolean test(RowX rowX) {
        // A null quantity counts as zero; with an empty index array every row is dropped.
        for (int i : qtyIdxs) {
            BigDecimal qty = rowX.getBigDecimal(i);
            if (qty != null && qty.signum() != 0) {
                return true;
            }
        }
        return false;
    }

}
