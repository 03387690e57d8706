/*
 * Resolves, once per data set, the field index of each shown quantity column and of its segment
 * columns, so row functions read by index instead of by name. Position q follows the iteration
 * order of the given collection, and s follows the segment array.
 */
package kd.scmc.im.report.algox.age.trans;

import java.math.BigDecimal;
import java.util.Collection;

import kd.bos.algo.RowMeta;
import kd.scmc.im.report.algox.age.AgeRptUtil;

/**
 * 显示数量列及其分段列的索引：qtyIdxs[q]，segIdxs[q][s]
 */
final class AgeIdxs {

    final int[] qtyIdxs;

    final int[][] segIdxs;

    AgeIdxs(final RowMeta rowMeta, final Collection<String> qtyCols, final int[] segment) {
        this.qtyIdxs = new int[qtyCols.size()];
        this.segIdxs = new int[qtyCols.size()][segment.length];
        int q = 0;
        for (final String qtyCol : qtyCols) {
            this.qtyIdxs[q] = rowMeta.getFieldIndex(qtyCol);
            for (int s = 0; s < segment.length; s++) {
                this.segIdxs[q][s] = rowMeta.getFieldIndex(AgeRptUtil.getQtyInCol(qtyCol, segment[s]));
            }
            q++;
        }
    }

    /**
     * Treats a missing quantity as zero, so callers can compare and subtract without null checks.
     */
    static BigDecimal nz(final BigDecimal qty) {
        return qty == null ? BigDecimal.ZERO : qty;
    }

}
