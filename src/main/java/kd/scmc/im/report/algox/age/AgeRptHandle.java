/*
 * Configures an inventory age report on the report template. setupCtx reads AgeRptParam from the
 * context and then sets the fixed filters, the quantity columns to count and the head filter.
 * modifyBlocks adjusts each source query block. The transFormAfter hooks queue transforms to run
 * after the union, after grouping and after the sum row. buildShowColumn expands each shown
 * quantity column into one column per age segment. The other methods read rptParam, so setupCtx
 * must run first, and the lazily built RptHandle keeps the rptParam it saw when it was first
 * created.
 */
package kd.scmc.im.report.algox.age;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.TextReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.util.ReportUtil;
import kd.scmc.im.report.algox.age.trans.CalAgeQty;
import kd.scmc.im.report.algox.age.trans.CalDetailAge;
import kd.scmc.im.report.algox.age.trans.LargeThanZeroQtyFilterTransform;
import kd.scmc.im.report.algox.age.trans.RmCols;
import kd.scmc.im.report.algox.age.trans.SetAgeCols;
import kd.scmc.im.report.algox.age.trans.SetLotAgeCols;
import kd.scmc.im.report.algox.util.AbstractImTemplatHandle;
import kd.scmc.im.report.algox.util.RptHandle;
import kd.scmc.im.report.algox.util.RptUtil;
import kd.scmc.im.report.algox.util.trans.AddMaterialGroup;

/**
 * 账龄分析处理类
 *
 */

public final class AgeRptHandle extends AbstractImTemplatHandle {

    /**
     * Parameters read from the context in setupCtx; this is null until setupCtx has run.
     */
    private AgeRptParam rptParam;

    /**
     * Created on first use by getRptHandle and then reused by every later call.
     */
    private RptHandle rptHandle;

    @Override
    public void setupCtx(final ReportDataCtx ctx) {

        // Must be assigned before the first getRptHandle call, because the handle is built from
        // whatever rptParam holds at that moment and is never rebuilt.
        this.rptParam = (AgeRptParam) ctx.getParam(AgeRptParam.class.getName());
        getRptHandle().addNecessaryCol(ctx);
        ctx.setFixedFs(getFixedFilter());
        setCountQtyCols(ctx);
        getRptHandle().setImHeadFilter(ctx, this.rptParam);
    }

    private void setCountQtyCols(final ReportDataCtx ctx) {
        // The set of quantity columns to count is derived from the shown quantity columns and the
        // age segments; the HashSet drops any duplicate names.
        final Set<String> sumQtyCols = new HashSet<String>(AgeRptUtil.buildQtyCols(ctx.getShowQtyCols(), rptParam.getAgeSegment()));
        ctx.setSumQtyCols4Count(sumQtyCols);
    }

    /**
     * Lazy creation with no synchronisation, so one handle serves all later calls on this
     * instance.
     */
    private RptHandle getRptHandle() {
        if (null == this.rptHandle) {
            this.rptHandle = new RptHandle().setRptParam(this.rptParam);
        }
        return this.rptHandle;
    }

    /*
     * 获取固定过滤条件
     *
     * */
    private List<QFilter> getFixedFilter() {

        // Fixed filters: document status, rows that do not update the balance and are not virtual
        // bills, a business-time window, and then the common filters from RptHandle.
        final List<QFilter> fs = new ArrayList<QFilter>();
        fs.add(RptUtil.buildStatusFs("status", false));
        fs.add(new QFilter("isupdatebal", "=", "0").and("isvirtualbill", "=", "0"));
        // With a closing date, biztime is bounded on both sides, from billFromDate to toDate.
        // Without one, only the lower bound billFromDate applies.
        if (this.rptParam.isUseClosingDate()) {
            fs.add(RptUtil.buildBizTimeFs("biztime", this.rptParam.getBillFromDate(), this.rptParam.getToDate()));
        } else {
            fs.add(new QFilter("biztime", ">=", this.rptParam.getBillFromDate()));
        }

        getRptHandle().appendCommonFs(fs);
        return fs;
    }

    /*
     * 从业务表总转换查询区块
     * */
    @Override
    public void modifyBlocks(final List<SrcBlockConf> blockCollector, final ReportDataCtx ctx) {

        String srcEntity = null;
        final RptHandle handle = getRptHandle();
        for (final SrcBlockConf blockConf : blockCollector) {
            // Blocks without data are skipped entirely and receive none of the handling below.
            if (!isExistData(blockConf)) {
                continue;
            }
            srcEntity = blockConf.getSrcEntity();
            // Only the period balance block gets the period filter from handleInitQtyBlock, and it
            // gets it before the common block handling.
            if ("im_inv_periodbalance".equals(srcEntity)) {
                handleInitQtyBlock(blockConf);
            }
            // Every remaining block then gets the initial-bill, material-filter and
            // no-update-column handling, in this order.
            handle.handleInitBill(blockConf, false);
            handle.handleMaterialFs(blockConf);
            handle.handleNoUpdateCols(blockConf);
        }
    }

    /*
     * 查询结果合并后进行数据转换，设置批号账龄及账龄字段
     * */
    @Override
    public void transFormAfterUnion(final List<IDataXTransform> transCollector, final ReportDataCtx ctx) {

        transCollector.add(new SetLotAgeCols(ctx));
        transCollector.add(new SetAgeCols(ctx));
    }

    /*
     * 数据汇总后进行数据转换
     *
     * */
    @Override
    public void transFormAfterGroup(final List<IDataXTransform> transCollector, final ReportDataCtx ctx) {

        // Age quantities are computed first, so the positive-stock filter that follows tests the
        // computed quantity columns.
        transCollector.add(new CalAgeQty(ctx));
        // 只保留库存大于0的数据
        transCollector.add(new LargeThanZeroQtyFilterTransform(ctx));
        final AddMaterialGroup addMaterialGroup = new AddMaterialGroup(ctx, this.rptParam);
        addMaterialGroup.setRepoMaterialGroupCol("materialgroup");
        addMaterialGroup.setRepoMaterialCol("material");
        transCollector.add(addMaterialGroup);
        // Per-row age days are computed only in non-grouped mode, the same condition under which
        // buildShowColumn adds the detailage column.
        if (!this.rptParam.isShowAgeGroup()) {
            transCollector.add(new CalDetailAge(ctx));
        }
    }

    /* 添加合计行后执行数据转换
     *
     * */
    @Override
    public void transFormAfterAddSumRow(final List<IDataXTransform> transCollector, final ReportDataCtx ctx) {
        transCollector.add(new RmCols(ctx));
    }

    private void handleInitQtyBlock(final SrcBlockConf blockConf) {
        // With a closing date, the period comes from RptUtil.getPeriod on billFromDate with offset
        // -1. Without one, the fixed value 999900 is passed.
        final int period = this.rptParam.isUseClosingDate() ? RptUtil.getPeriod(this.rptParam.getBillFromDate(), -1) : 999900;
        getRptHandle().handlePerBalFs(blockConf, period);
    }

    /**
     * The original quantity column is always added. In grouped mode, one extra column per segment
     * follows it. Example: caption Qty and segments {0,7,30} give Qty(buildAgeName(0,7)),
     * Qty(buildAgeName(7,30)) and Qty(buildAgeLastName(30)).
     */
    private void appendAgeQtyCols(final List<AbstractReportColumn> showCols, final ReportColumn qtyCol, final int[] ageSegment, final boolean summary) {
        showCols.add(qtyCol);
        if (!this.rptParam.isShowAgeGroup()) {
            return;
        }
        final String qtyColName = qtyCol.getCaption().getLocaleValue();
        final String unitCol = qtyCol.getMeasureUnitField();
        final String qtyColKey = qtyCol.getFieldKey();
        String fieldKey = null;
        final boolean zeroShow = qtyCol.isZeroShow();
        final boolean scaleZero = qtyCol.isNoDisplayScaleZero();
        LocaleString colName = null;
        ReportColumn tempQtyCol = null;
        for (int i = 0; i < ageSegment.length; i++) {
            fieldKey = AgeRptUtil.getQtyInCol(qtyColKey, ageSegment[i]);
            // The last segment has no upper bound, so it uses buildAgeLastName; this also keeps
            // ageSegment[i + 1] from going out of bounds.
            colName = i == ageSegment.length - 1 ? new LocaleString(qtyColName + "(" + AgeRptUtil.buildAgeLastName(ageSegment[i]) + ")")
                : new LocaleString(qtyColName + "(" + AgeRptUtil.buildAgeName(ageSegment[i], ageSegment[i + 1]) + ")");
            tempQtyCol = ReportUtil.buildQtyCol(fieldKey, colName, unitCol, summary);
            // Each segment column copies the zero-display and scale-zero flags of its source
            // column.
            tempQtyCol.setZeroShow(zeroShow);
            tempQtyCol.setNoDisplayScaleZero(scaleZero);
            showCols.add(tempQtyCol);
        }
    }

    /**
     * 配置大表中需要的字段集合
     *
     * @param repoColFilter 字段集合
     */
    @Override
    public void handleBigtableCols(Set<String> repoColFilter, final ReportDataCtx ctx) {
        // Columns the age transforms read from the big table: biztime, billtype, biztype and
        // invscheme feed FilterAgeColMapFunc, and biztime, lotnumber plus org and material feed
        // LotAgeColMapFunc.
        repoColFilter.add("biztime");
        repoColFilter.add("datatype");
        repoColFilter.add("noupdateinvfields");
        repoColFilter.add("billtype");
        repoColFilter.add("biztype");
        repoColFilter.add("invscheme");
        repoColFilter.add("lotnumber");
    }

    @Override
    public List<AbstractReportColumn> buildShowColumn(final List<AbstractReportColumn> columns, final ReportDataCtx ctx) {
        final Set<String> showQtyCols = ctx.getShowQtyCols();
        final int[] ageSegment = this.rptParam.getAgeSegment();
        // The initial capacity allows for each shown quantity column adding one column per
        // segment.
        final List<AbstractReportColumn> showCols = new ArrayList<AbstractReportColumn>(columns.size() + showQtyCols.size() * ageSegment.length);
        ReportColumn reportCol = null;
        String field = null;
        boolean summary = false;
        for (final AbstractReportColumn col : columns) {
            // Every column is cast to ReportColumn, so a column of any other type throws
            // ClassCastException here.
            reportCol = (ReportColumn) col;
            field = reportCol.getFieldKey();
            if (showQtyCols.contains(field)) {
                if (col instanceof DecimalReportColumn) {
                    summary = ((DecimalReportColumn) col).getSummary() == 1;
                }
                appendAgeQtyCols(showCols, reportCol, ageSegment, summary);
            } else {
                showCols.add(col);
            }
        }

        // In non-grouped mode, a text column detailage is appended to hold the age in days.
        if (!this.rptParam.isShowAgeGroup()) {
            final TextReportColumn column = new TextReportColumn();
            column.setCaption(new LocaleString(ResManager.loadKDString("账龄天数", "AgeRptHandle_1", "scmc-im-report", new Object[0])));
            column.setFieldKey("detailage");
            column.setFieldType("text");
            showCols.add(column);
        }

        // Every column, including the segment columns, is forced to show zeros, which overrides
        // the zero-show flag copied earlier.
        for (final AbstractReportColumn column : showCols) {
            ((ReportColumn) column).setZeroShow(true);
        }
        return showCols;
    }

}
