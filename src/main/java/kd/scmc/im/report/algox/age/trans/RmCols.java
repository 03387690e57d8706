/*
 * Builds the names of every per-segment quantity column from the shown columns and the configured
 * boundaries, using the same naming as when the columns were added, and removes those columns in
 * one call.
 */
package kd.scmc.im.report.algox.age.trans;

import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.age.AgeRptParam;
import kd.scmc.im.report.algox.age.AgeRptUtil;

/**
 * 移除不显示的账龄分段列：分组展示时分段列都显示，不分组展示时都不显示
 */
public class RmCols implements IDataXTransform {

    private final ReportDataCtx ctx;

    private final AgeRptParam rptParam;

    public RmCols(final ReportDataCtx ctx) {
        this.ctx = ctx;
        this.rptParam = (AgeRptParam) ctx.getParam(AgeRptParam.class.getName());
    }

    @Override
    public DataSetX doTransform(final DataSetX srcData) {
        // In the grouped view the data set is returned unchanged, segment columns included.
        if (this.rptParam.isShowAgeGroup()) {
            return srcData;
        }
        final int[] segment = this.rptParam.getAgeSegment();
        // One name per shown column per boundary; e.g. 2 columns and 6 boundaries give 12 names.
        final String[] segCols = new String[this.ctx.getShowQtyCols().size() * segment.length];
        int i = 0;
        for (final String qtyCol : this.ctx.getShowQtyCols()) {
            for (final int boundary : segment) {
                segCols[i++] = AgeRptUtil.getQtyInCol(qtyCol, boundary);
            }
        }
        return srcData.removeFields(segCols);
    }

}
