/*
 * Expands each aged row into one row per segment that holds stock, for the undivided view. It adds
 * the detail age column, initially null, and builds AgeIdxs on the widened row meta. It then hands
 * every group to a reducer that emits the copies. The reducer reads segment values as they stand,
 * so they must be filled before this runs, and the row count grows by up to the number of
 * segments.
 */
package kd.scmc.im.report.algox.age.trans;

import java.math.BigDecimal;
import java.util.ArrayList;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.DataSetX;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.age.AgeRptParam;
import kd.scmc.im.report.algox.age.AgeRptUtil;
import kd.scmc.im.report.algox.util.RptUtil;

/**
 * 不分组展示（按天分段）：每个有库存的账龄天数一行，显示数量为该天的数量，detailage 为账龄天数
 */
public class CalDetailAge implements IDataXTransform {

    private final ReportDataCtx ctx;

    private final int[] segment;

    public CalDetailAge(final ReportDataCtx ctx) {
        this.ctx = ctx;
        this.segment = ((AgeRptParam) ctx.getParam(AgeRptParam.class.getName())).getAgeSegment();
    }

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        // The column is added before the row meta is read, so both ageIdx and the reducer's result
        // meta include it.
        srcData = srcData.addFields(new Field[] { new Field(RptUtil.DETAIL＿AGE, DataType.StringType) }, new Object[] { null });
        final RowMeta rowMeta = srcData.getRowMeta();
        return srcData.reduceGroup(new DetailAgeFunc(rowMeta, new AgeIdxs(rowMeta, new ArrayList<String>(this.ctx.getShowQtyCols()), this.segment), this.segment));
    }

    private static final class DetailAgeFunc extends GroupReduceFunction {

        private final RowMeta rowMeta;

        private final AgeIdxs idxs;

        private final int[] segment;

        private final int ageIdx;

        DetailAgeFunc(final RowMeta rowMeta, final AgeIdxs idxs, final int[] segment) {
            this.rowMeta = rowMeta;
            this.idxs = idxs;
            this.segment = segment;
            this.ageIdx = rowMeta.getFieldIndex(RptUtil.DETAIL＿AGE);
        }

        @Override
        public void reduce(final Iterable<RowX> rows, final Collector collector) {
            final int last = this.segment.length - 1;
            for (final RowX row : rows) {
                // Runs over every segment including the last, unlike the FIFO allocation loop.
                for (int s = 0; s <= last; s++) {
                    if (!holdsStock(row, s)) {
                        continue;
                    }
                    // Works on a copy so the source row keeps its values for the segments still to
                    // be read.
                    final RowX dayRow = row.copy();
                    for (int q = 0; q < this.idxs.qtyIdxs.length; q++) {
                        for (int t = 0; t <= last; t++) {
                            // Only segment s keeps its value and every other segment column is
                            // zeroed, so each copy describes one age bucket.
                            dayRow.set(this.idxs.segIdxs[q][t], t == s ? row.getBigDecimal(this.idxs.segIdxs[q][t]) : BigDecimal.ZERO);
                        }
                        // Example: a row with qty 50 split as 20 in segment 0 and 30 in segment 60
                        // yields two rows, with qty 20 and qty 30.
                        dayRow.set(this.idxs.qtyIdxs[q], row.getBigDecimal(this.idxs.segIdxs[q][s]));
                    }
                    // Labels the copy with the segment's starting day, e.g. "30", or "360+" for
                    // the last of the default segments.
                    dayRow.set(this.ageIdx, s == last ? AgeRptUtil.buildAgeLastName(this.segment[s]) : String.valueOf(this.segment[s]));
                    collector.collect(dayRow);
                }
            }
        }

        private boolean holdsStock(final RowX row, final int s) {
            // A segment counts when any shown column is nonzero there, negative included; a row
            // with no such segment produces no output.
            for (final int[] segIdxs : this.idxs.segIdxs) {
                if (AgeIdxs.nz(row.getBigDecimal(segIdxs[s])).signum() != 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public RowMeta getResultRowMeta() {
            return this.rowMeta;
        }
    }

}
