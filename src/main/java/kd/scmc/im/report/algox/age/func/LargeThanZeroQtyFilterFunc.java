/*
 * Keeps a row when at least one of the given quantity columns is strictly positive. Null counts as
 * not positive, and an empty index array drops every row.
 */
package kd.scmc.im.report.algox.age.func;

import java.math.BigDecimal;

import kd.bos.algox.FilterFunction;
import kd.bos.algox.RowX;

public class LargeThanZeroQtyFilterFunc extends FilterFunction {

    private static final long serialVersionUID = -3310090074711333528L;

    private int[] qtyIdxs;

    public LargeThanZeroQtyFilterFunc(final int[] qtyIdxs) {
        this.qtyIdxs = qtyIdxs;
    }

    @Override
    public boolean test(final RowX rowX) {

        boolean isShow = false;
        for (final int i : this.qtyIdxs) {
            final BigDecimal qty = rowX.getBigDecimal(i);
            // The loop returns on the first positive quantity; zero or negative values let it
            // check the next column.
            isShow = qty != null && qty.compareTo(BigDecimal.ZERO) > 0;
            if (isShow) {
                return isShow;
            }
        }
        return isShow;
    }

}
