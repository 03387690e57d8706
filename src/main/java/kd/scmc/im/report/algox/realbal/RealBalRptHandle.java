/*
 * Configures the real-time balance report across the template's callbacks. setupCtx reads the
 * parameter, adds required columns, fixed filters and the count-row columns. modifyBlocks adds
 * material filters to blocks that hold data, transFormAfterGroup queues the zero, tail-difference
 * and material group steps, and buildShowColumn marks link columns. The parameter and a lazily
 * built RptHandle are stored in fields, so setupCtx must run before the other callbacks.
 */
package kd.scmc.im.report.algox.realbal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.util.AbstractImTemplatHandle;
import kd.scmc.im.report.algox.util.RptHandle;
import kd.scmc.im.report.algox.util.trans.AddMaterialGroup;
import kd.scmc.im.report.algox.util.trans.TailDiffFilterTransform;
import kd.scmc.im.report.algox.util.trans.ZeroQtyFilterTransform;

/**
 * 即时库存报表处理类
 */
public final class RealBalRptHandle extends AbstractImTemplatHandle {

    /** 表单上响应超链接的列 */
    private static final Set<String> HYPERLINK_COLS = new HashSet<>(
        Arrays.asList("material", "lotnumber", "qty", "baseqty", "warehouse", "baseqty_lock"));

    /**
     * Set in setupCtx; transFormAfterGroup reads it and throws a NullPointerException if called
     * first.
     */
    private RealBalRptParam rptParam;

    /**
     * Built on first use and then reused, so every callback shares one handle bound to the
     * parameter present at that time.
     */
    private RptHandle rptHandle;

    @Override
    public void setupCtx(ReportDataCtx ctx) {
        // rptParam must be read before getRptHandle(), which keeps the parameter it was built with.
        this.rptParam = (RealBalRptParam) ctx.getParam(RealBalRptParam.class.getName());
        RptHandle handle = getRptHandle();
        handle.addNecessaryCol(ctx);
        List<QFilter> fixedFs = ctx.getFixedFs();
        // Creates and stores the list when the context has none, so the appends below always have
        // a target.
        if (fixedFs == null) {
            fixedFs = new ArrayList<>();
            ctx.setFixedFs(fixedFs);
        }
        handle.appendCommonFs(fixedFs);
        handle.appendWarehouseFs(fixedFs);
        // 统计行及零数量过滤都按显示的数量列
        ctx.setSumQtyCols4Count(new HashSet<>(ctx.getShowQtyCols()));
        handle.setImHeadFilter(ctx, this.rptParam);
    }

    private RptHandle getRptHandle() {
        if (this.rptHandle == null) {
            this.rptHandle = new RptHandle().setRptParam(this.rptParam);
        }
        return this.rptHandle;
    }

    @Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        RptHandle handle = getRptHandle();
        for (SrcBlockConf blockConf : blockCollector) {
            // Blocks for which isExistData is false get no material filters.
            if (isExistData(blockConf)) {
                handle.handleMaterialFs(blockConf);
            }
        }
    }

    @Override
    public void transFormAfterGroup(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // 不查询数量为0的数据时，剔除显示数量列全为0的行
        if (!this.rptParam.isQueryZero()) {
            transCollector.add(new ZeroQtyFilterTransform(ctx));
        }
        // 查询尾差时只保留尾差行
        if (this.rptParam.isQueryTailDiff()) {
            transCollector.add(new TailDiffFilterTransform(this.rptParam.isBaseUnitOnly()));
        }
        // Always added, after the optional filters, so it only sees the rows that pass them.
        transCollector.add(new AddMaterialGroup(ctx, this.rptParam));
    }

    @Override
    public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> columns, ReportDataCtx ctx) {
        for (AbstractReportColumn col : columns) {
            // Only ReportColumn instances are marked; other column kinds pass unchanged, and the
            // same list is returned.
            if (col instanceof ReportColumn && HYPERLINK_COLS.contains(((ReportColumn) col).getFieldKey())) {
                ((ReportColumn) col).setHyperlink(true);
            }
        }
        return columns;
    }

}
