/*
 * Resolves the context's shown quantity column names to field indexes on the incoming row meta and
 * passes those indexes to a row filter.
 */
package kd.scmc.im.report.algox.age.trans;

import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.age.func.LargeThanZeroQtyFilterFunc;

/**
 * 只保留任一显示数量大于0的行
 */
public class LargeThanZeroQtyFilterTransform implements IDataXTransform {

    private final Set<String> qtyCols;

    public LargeThanZeroQtyFilterTransform(final ReportDataCtx ctx) {
        this.qtyCols = ctx.getShowQtyCols();
    }

    @Override
    public DataSetX doTransform(final DataSetX srcData) {
        // With no shown columns the data passes through unfiltered, instead of reaching the filter
        // with an empty index array.
        if (this.qtyCols.isEmpty()) {
            return srcData;
        }
        final RowMeta rowMeta = srcData.getRowMeta();
        final int[] qtyIdxs = new int[this.qtyCols.size()];
        int i = 0;
        for (final String qtyCol : this.qtyCols) {
            // Index order follows the set's iteration order; the filter receives only indexes,
            // never names.
            qtyIdxs[i++] = rowMeta.getFieldIndex(qtyCol);
        }
        return srcData.filter(new LargeThanZeroQtyFilterFunc(qtyIdxs));
    }

}
