/*
 * Prepares rows for ageing in three steps. A grouped pass through FilterAgeColMapFunc comes first.
 * Then one zero-filled BigDecimal column is added per shown quantity column and boundary. A map
 * then fills those columns. Each row's segment is chosen once from its datatype and biztime,
 * counting age in days back from the closing date in AgeRptParam.
 */
package kd.scmc.im.report.algox.age.trans;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.age.AgeRptParam;
import kd.scmc.im.report.algox.age.AgeRptUtil;
import kd.scmc.im.report.algox.age.func.FilterAgeColMapFunc;
import kd.scmc.im.report.algox.util.RptUtil;

/**
 * 设置账龄分段列：出库行数量取反；入库行数量放入其账龄（闭账日期减业务日期的天数）所在分段；期初行放入最老分段
 */
public class SetAgeCols implements IDataXTransform {

    private final ReportDataCtx ctx;

    private final AgeRptParam rptParam;

    public SetAgeCols(final ReportDataCtx ctx) {
        this.ctx = ctx;
        this.rptParam = (AgeRptParam) ctx.getParam(AgeRptParam.class.getName());
    }

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        // Runs before the segment columns are added, so this function is built on the original row
        // meta.
        srcData = srcData.reduceGroup(new FilterAgeColMapFunc(this.ctx, srcData.getRowMeta()));
        final List<String> qtyCols = new ArrayList<String>(this.ctx.getShowQtyCols());
        final int[] segment = this.rptParam.getAgeSegment();
        final Field[] fields = new Field[qtyCols.size() * segment.length];
        final Object[] vals = new Object[fields.length];
        int i = 0;
        for (final String qtyCol : qtyCols) {
            for (final int boundary : segment) {
                // Zero defaults leave every segment except the row's own at zero, which later
                // summing and FIFO allocation depend on.
                vals[i] = BigDecimal.ZERO;
                fields[i++] = new Field(AgeRptUtil.getQtyInCol(qtyCol, boundary), DataType.BigDecimalType);
            }
        }
        srcData = srcData.addFields(fields, vals);
        final RowMeta rowMeta = srcData.getRowMeta();
        // AgeIdxs is built on the widened row meta so the new segment columns resolve.
        return srcData.map(new AgeColMapFunc(rowMeta, new AgeIdxs(rowMeta, qtyCols, segment), segment, this.rptParam.getClosingDate()));
    }

    private static final class AgeColMapFunc extends MapFunction {

        private final RowMeta rowMeta;

        private final AgeIdxs idxs;

        private final int[] segment;

        /**
         * Kept in milliseconds so each row needs only one subtraction.
         */
        private final long closingTime;

        private final int typeIdx;

        private final int timeIdx;

        AgeColMapFunc(final RowMeta rowMeta, final AgeIdxs idxs, final int[] segment, final Date closingDate) {
            this.rowMeta = rowMeta;
            this.idxs = idxs;
            this.segment = segment;
            this.closingTime = closingDate.getTime();
            this.typeIdx = rowMeta.getFieldIndex("datatype");
            this.timeIdx = rowMeta.getFieldIndex("biztime");
        }

        @Override
        public RowX map(final RowX row) {
            final String type = row.getString(this.typeIdx);
            final boolean isOut = RptUtil.DATA_TYPE_OUT.equals(type);
            // -1 marks outbound rows, which never index segment columns; initial-balance rows go
            // to the last segment without reading their date.
            final int seg = isOut ? -1 : RptUtil.DATA_TYPE_INIT.equals(type) ? this.segment.length - 1 : getSegment(row.getDate(this.timeIdx));
            for (int q = 0; q < this.idxs.qtyIdxs.length; q++) {
                final BigDecimal qty = row.getBigDecimal(this.idxs.qtyIdxs[q]);
                // A null quantity is left null and all of its segments stay zero.
                if (qty == null) {
                    continue;
                }
                if (isOut) {
                    // Outbound quantities are stored negated so later summing subtracts them;
                    // their segment columns stay zero.
                    row.set(this.idxs.qtyIdxs[q], qty.negate());
                } else {
                    // An inbound quantity stays in its own column as well as being copied into its
                    // segment.
                    row.set(this.idxs.segIdxs[q][seg], qty);
                }
            }
            return row;
        }

        /** 账龄天数所在分段：最后一个起始天数不大于账龄的分段，无业务日期时为最老分段 */
        private int getSegment(final Date bizTime) {
            // Starts from the last (oldest) segment, which is also the answer for a missing date.
            int seg = this.segment.length - 1;
            if (bizTime == null) {
                return seg;
            }
            // Rounded, so a day shortened or lengthened by daylight saving still counts as one.
            final long days = Math.round((this.closingTime - RptUtil.getShortDate(bizTime).getTime()) / (double) RptUtil.ONE_DAY);
            // Example with 0,30,60,90,180,360 and 45 days: 360, 180, 90 and 60 are passed and seg
            // stops at 1 (30-60). A negative age, from a date after closing, ends at segment 0.
            while (seg > 0 && days < this.segment[seg]) {
                seg--;
            }
            return seg;
        }

        @Override
        public RowMeta getResultRowMeta() {
            return this.rowMeta;
        }
    }

}
