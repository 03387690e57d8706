/*
 * Takes segment columns that already hold inbound quantities and rewrites them so they split each
 * shown balance by age. The segment array comes from the AgeRptParam in the context, and AgeIdxs
 * is built against the incoming row meta; each row is changed in place and the row meta stays the
 * same.
 */
package kd.scmc.im.report.algox.age.trans;

import java.math.BigDecimal;
import java.util.ArrayList;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.age.AgeRptParam;

/**
 * 先进先出计算账龄数量：结存从最新分段起依次分配，每段不超过该段入库数量，剩余归入最老分段
 */
public class CalAgeQty implements IDataXTransform {

    private final ReportDataCtx ctx;

    private final int[] segment;

    public CalAgeQty(final ReportDataCtx ctx) {
        this.ctx = ctx;
        this.segment = ((AgeRptParam) ctx.getParam(AgeRptParam.class.getName())).getAgeSegment();
    }

    @Override
    public DataSetX doTransform(final DataSetX srcData) {
        final RowMeta rowMeta = srcData.getRowMeta();
        return srcData.map(new FifoMapFunc(rowMeta, new AgeIdxs(rowMeta, new ArrayList<String>(this.ctx.getShowQtyCols()), this.segment)));
    }

    private static final class FifoMapFunc extends MapFunction {

        private final RowMeta rowMeta;

        private final AgeIdxs idxs;

        FifoMapFunc(final RowMeta rowMeta, final AgeIdxs idxs) {
            this.rowMeta = rowMeta;
            this.idxs = idxs;
        }

        @Override
        public RowX map(final RowX row) {
            for (int q = 0; q < this.idxs.qtyIdxs.length; q++) {
                final int[] segIdxs = this.idxs.segIdxs[q];
                final int last = segIdxs.length - 1;
                // Example with balance 50 and inbound 20, 0, 40 in the first three segments: they
                // get 20, 0 and 30, rest reaches 0, and every later segment, the last included,
                // gets 0.
                BigDecimal rest = AgeIdxs.nz(row.getBigDecimal(this.idxs.qtyIdxs[q]));
                for (int s = 0; s < last; s++) {
                    // Negative inbound values are clamped to zero, so no segment receives a
                    // negative share.
                    final BigDecimal inQty = AgeIdxs.nz(row.getBigDecimal(segIdxs[s])).max(BigDecimal.ZERO);
                    // Once rest is zero or negative, every further segment gets zero, and a
                    // negative balance ends up entirely in the last segment.
                    final BigDecimal qty = rest.signum() > 0 ? rest.min(inQty) : BigDecimal.ZERO;
                    row.set(segIdxs[s], qty);
                    rest = rest.subtract(qty);
                }
                // The last segment takes whatever remains and ignores its own inbound value, so
                // the segment values always add up to the balance.
                row.set(segIdxs[last], rest);
            }
            return row;
        }

        @Override
        public RowMeta getResultRowMeta() {
            return this.rowMeta;
        }
    }

}
