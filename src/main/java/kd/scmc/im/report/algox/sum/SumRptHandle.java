/*
 * Configures the inventory summary report pipeline and builds its display columns. setupCtx runs
 * first: it reads the SumRptParam from the context, adds the fixed bill filters and derives the
 * quantity columns that the statistics row sums. The later hooks then adjust source blocks,
 * register transforms after grouping, after the sum row and after the union, and finally expand
 * each quantity column into opening, in, out and balance columns. The fields reportParam,
 * rptHandle and cacheKey are shared across calls. transFormAfterAddSumRow must run before
 * buildShowColumn so the key of the all-zero column cache is known when the columns are built.
 */
package kd.scmc.im.report.algox.sum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.util.ReportUtil;
import kd.scmc.im.report.algox.sum.trans.AddBalCol;
import kd.scmc.im.report.algox.sum.trans.FilterQty;
import kd.scmc.im.report.algox.sum.trans.HandleCols4BigTable;
import kd.scmc.im.report.algox.sum.trans.OnlyShowRowCount;
import kd.scmc.im.report.algox.sum.trans.ReduceZeroColumn;
import kd.scmc.im.report.algox.util.AbstractImTemplatHandle;
import kd.scmc.im.report.algox.util.RptHandle;
import kd.scmc.im.report.algox.util.RptUtil;
import kd.scmc.im.report.algox.util.trans.AddMaterialGroup;
import kd.scmc.im.report.algox.util.trans.ZeroQtyFilterTransform;

public final class SumRptHandle extends AbstractImTemplatHandle {

    /**
     * Assigned in setupCtx and read by every other hook, so setupCtx has to be called before any
     * of them.
     */
    private SumRptParam reportParam;
    /**
     * 有收发货类型时需要剔除全0列，在添加统计行后的转换中存入缓存,
     * 在构建显示列时获取缓存.
     */
    private String cacheKey = null;
    /**
     * Created lazily by getRptHandle and bound to whatever reportParam held at that first call; it
     * is never rebound afterwards.
     */
    private RptHandle rptHandle;

    @Override
    public void setupCtx(ReportDataCtx ctx) {
        // Must stay before the first getRptHandle call, otherwise the lazily created RptHandle
        // would be bound to a null parameter.
        this.reportParam = (SumRptParam) ctx.getParam(SumRptParam.class.getName());
        getRptHandle().addNecessaryCol(ctx);
        // 设置固定过滤条件
        setFixedFs(ctx);
        // 统计行的需要统计的数量列
        setCountQtyCols(ctx);
        getRptHandle().setImHeadFilter(ctx, this.reportParam);
    }

    private void setFixedFs(ReportDataCtx ctx) {
        // Reuses the context's list when present, and otherwise stores a new one in the context
        // first, so the added filters always end up in the context.
        List<QFilter> fixedFs = ctx.getFixedFs();
        if (fixedFs == null) {
            fixedFs = new ArrayList<>();
            ctx.setFixedFs(fixedFs);
        }
        fixedFs.addAll(getFixedFilter());
    }

    private void setCountQtyCols(ReportDataCtx ctx) {
        // Single-direction ids from both the incremental and fixed maps go to
        // RptUtil.buildQtyCols; the two-way types get their _in/_out columns added separately
        // below.
        Set<Object> receiverIds = getReceiverIds();
        Set<String> qtyCols = ctx.getShowQtyCols();
        Set<String> allQtyCols = new HashSet<>();
        RptUtil.buildQtyCols(allQtyCols, qtyCols, receiverIds);
        buildTwoWayReceiverSumCols(allQtyCols, qtyCols);
        ctx.setSumQtyCols4Count(allQtyCols);
    }

    private void buildTwoWayReceiverSumCols(Set<String> allQtyCols, Set<String> qtyCols) {
        Map<Object, String> twoReceiverType = this.reportParam.getTwoReceiverType();
        for (String qtyCol : qtyCols) {
            for (Object receiver : twoReceiverType.keySet()) {
                // Example: qtyCol "qty" with two-way key 7 adds "qty7_in" and "qty7_out"; if
                // either input is empty, nothing is added.
                allQtyCols.add(qtyCol + receiver + "_in");
                allQtyCols.add(qtyCol + receiver + "_out");
            }
        }
    }

    private Set<Object> getReceiverIds() {
        // The keys are merged into a HashSet, so a type present in both maps counts once.
        Set<Object> receiverIds = new HashSet<>(this.reportParam.getReceiverType().keySet());
        receiverIds.addAll(this.reportParam.getFixdReceiverType().keySet());
        return receiverIds;
    }

    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
        // 单据时间
        repoColFilter.add("biztime");
        // 数据类型
        repoColFilter.add("datatype");
        // 收发货类型
        int size = this.reportParam.getReceiverType().size() + this.reportParam.getFixdReceiverType().size();
        int twoWaySize = this.reportParam.getTwoReceiverType().size();
        // transceivertype is needed only when at least one of the three receiver type maps is
        // non-empty; with all three empty it is left out.
        if (size > 0 || twoWaySize > 0) {
            repoColFilter.add("transceivertype");
        }
        // 不计入库存字段
        repoColFilter.add("noupdateinvfields");
    }

    @Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        String srcEntity = null;
        RptHandle handle = getRptHandle();
        for (SrcBlockConf blockConf : blockCollector) {
            // Blocks for which isExistData returns false get none of the handling below.
            if (!isExistData(blockConf)) {
                continue;
            }
            srcEntity = blockConf.getSrcEntity();
            // Only the period balance block gets the previous-period filter; every block that has
            // data gets the bill, material and no-update column handling.
            if ("im_inv_periodbalance".equals(srcEntity)) {
                handleInitQtyBlock(blockConf);
            }
            // 处理单据过滤条件
            handle.handleInitBill(blockConf, this.reportParam.isIncludeUnUpdateBal());
            // 处理物料过滤条件
            handle.handleMaterialFs(blockConf);
            // 处理无需参与报表计算的字段
            handle.handleNoUpdateCols(blockConf);
        }
    }

    /**
     * 期初数据来源是上一期间的期末结存表
     */
    private void handleInitQtyBlock(SrcBlockConf blockConf) {
        // Offset -1 from the bill start date selects the period before it, whose closing balance
        // serves as the opening quantity.
        int period = RptUtil.getPeriod(this.reportParam.getBillFromDate(), -1);
        getRptHandle().handlePerBalFs(blockConf, period);
    }

    @Override
    public void transFormAfterGroup(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // 增加结存列
        transCollector.add(new AddBalCol(ctx.getShowQtyCols()));
        // 数量过滤条件
        Collection<String> qtyFilters = this.reportParam.getQtyFilters();
        // FilterQty is only registered when at least one quantity filter is configured.
        if (!qtyFilters.isEmpty()) {
            // 按数量过滤
            transCollector.add(new FilterQty(ctx));
        }
        // 过滤全0数量
        transCollector.add(new ZeroQtyFilterTransform(ctx));
        // 处理物料分组
        AddMaterialGroup addMaterialGroup = new AddMaterialGroup(ctx, this.reportParam);
        // Tells the transform which report columns hold the material group and the material.
        addMaterialGroup.setRepoMaterialGroupCol("materialgroup");
        addMaterialGroup.setRepoMaterialCol("material");
        transCollector.add(addMaterialGroup);
    }

    @Override
    public void transFormAfterAddSumRow(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // 只显示统计
        if (this.reportParam.isOnlyShowRowCount()) {
            transCollector.add(new OnlyShowRowCount());
        }

        // 有收发货类型的时候需要剔除全0列
        if (!this.reportParam.getReceiverType().isEmpty() || !this.reportParam.getFixdReceiverType().isEmpty()
            || !this.reportParam.getTwoReceiverType().isEmpty()) {
            // A fresh id per run keys the set of all-zero columns that ReduceZeroColumn writes;
            // buildShowColumn reads the same key. Without receiver types cacheKey stays null and
            // no column is dropped.
            this.cacheKey = DB.genStringId("im_sum_prt");
            transCollector.add(new ReduceZeroColumn(ctx, this.cacheKey));
        }
    }

    @Override
    public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        transCollector.add(new HandleCols4BigTable(ctx));
    }

    /**
     * 过滤条件
     * 
     * @return 条件
     */
    private List<QFilter> getFixedFilter() {
        List<QFilter> fs = new ArrayList<>();
        // Fixed filters: status, biztime between billFromDate and toDate, and, unless unupdated
        // bills are included, isupdatebal = "0" and isvirtualbill = "0"; RptHandle then appends
        // its common filters.
        fs.add(RptUtil.buildStatusFs("status", this.reportParam.isIncludeSubmitStatus()));
        fs.add(RptUtil.buildBizTimeFs("biztime", this.reportParam.getBillFromDate(), this.reportParam.getToDate()));
        if (!this.reportParam.isIncludeUnUpdateBal()) {
            fs.add(new QFilter("isupdatebal", "=", "0").and("isvirtualbill", "=", "0"));
        }
        getRptHandle().appendCommonFs(fs);
        return fs;
    }

    private RptHandle getRptHandle() {
        // Lazy creation with the current reportParam; later calls return the same instance.
        return this.rptHandle == null ? (this.rptHandle = new RptHandle().setRptParam(this.reportParam))
            : this.rptHandle;
    }

    @Override
    public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> columns, ReportDataCtx ctx) {

        Set<String> showQtyCols = ctx.getShowQtyCols();

        // Capacity guess: the original columns plus up to three extra entries per quantity column.
        List<AbstractReportColumn> showCols = new ArrayList<>(columns.size() + showQtyCols.size() * 3);

        ReportColumn reportCol = null;

        // 是否显示结存和期初
        boolean showInitAndBalQty = this.reportParam.isShowInitAndBalQty();

        // 是否显示收入
        boolean showIn = this.reportParam.isShowInQty();

        // 是否显示发出
        boolean showOut = this.reportParam.isShowOutQty();

        // 收发货类型集合,包括增量和固定
        Map<Object, String> receiverType = new HashMap<>(this.reportParam.getReceiverType());
        // Fixed types are merged over the incremental ones; on a duplicate key the fixed name wins
        // because putAll overwrites.
        receiverType.putAll(this.reportParam.getFixdReceiverType());

        // 双向收发货类型,即收和发都显示
        Map<Object, String> twoWayReceiverType = this.reportParam.getTwoReceiverType();

        // 当前数量字段
        String field = null;

        // 在增量收发货类型中存在的字段放到这里最后显示
        List<AbstractReportColumn> receiverQtyCol = new ArrayList<>(showQtyCols.size() * receiverType.size());

        // 当前数量字段名称
        String qtyColName = null;

        // 当前数量字段
        ReportColumn tempQtyCol = null;

        // 0是否显示,从报表模板来
        boolean zeroShow = false;

        // 最小单位是否显示0,从报表模板来
        boolean scaleZero = false;

        // 是否统计行显示
        boolean summary = false;

        // 收字段后缀
        String inSuffix = ResManager.loadKDString("-收", "IM-D-802405", "scmc-im-report", new Object[0]);

        // 发字段后缀
        String outSuffix = ResManager.loadKDString("-发", "IM-D-537013", "scmc-im-report", new Object[0]);

        // 剔除的0列的key的集合
        Set<String> receiverZeroCols = new HashSet<>();

        // If no key was generated or the cache has no entry, the set stays empty and no receiver
        // column is dropped.
        if (this.cacheKey != null) {
            // 获得剔除的0列的key
            Set<String> cacheKeys = AppCache.get("bos").get(this.cacheKey, Set.class);
            if (cacheKeys != null) {
                receiverZeroCols = cacheKeys;
            }
        }

        for (AbstractReportColumn col : columns) {
            // Every column is cast to ReportColumn to read its field key and zero display
            // settings.
            reportCol = (ReportColumn)col;
            field = reportCol.getFieldKey();
            zeroShow = reportCol.isZeroShow();
            scaleZero = reportCol.isNoDisplayScaleZero();
            // Only quantity columns are expanded; every other column is copied through unchanged.
            if (showQtyCols.contains(field)) {
                // 是否汇总
                if (col instanceof DecimalReportColumn) {
                    // summary is only updated for DecimalReportColumn, so any other quantity
                    // column keeps the value left by an earlier column.
                    summary = ((DecimalReportColumn)col).getSummary() == 1;
                }
                qtyColName = col.getCaption().getLocaleValue();
                String unitCol = reportCol.getMeasureUnitField();
                List<AbstractReportColumn> receiverQtyColIn = new ArrayList<>(16);
                List<AbstractReportColumn> receiverQtyColOut = new ArrayList<>(16);
                // 单向收发货类型列
                for (Map.Entry<Object, String> entry : receiverType.entrySet()) {
                    // Example: field "qty" with receiver key 5 gives colKey "qty5"; it is skipped
                    // when the cache lists it as all-zero.
                    String colKey = field + entry.getKey();
                    if (!receiverZeroCols.contains(colKey)) {
                        tempQtyCol = ReportUtil.buildQtyCol(colKey,
                            new LocaleString(qtyColName + "（" + entry.getValue() + "）"), unitCol, summary);
                        tempQtyCol.setZeroShow(zeroShow);
                        tempQtyCol.setNoDisplayScaleZero(scaleZero);
                        // 根据收发货类型的“收”或“发”属性放入到不同的列表中
                        String recType = this.reportParam.getReceiverSortKeys().get(String.valueOf(entry.getKey()));
                        if ("0".equals(recType)) {
                            receiverQtyColIn.add(tempQtyCol);
                        } else if ("1".equals(recType)) {
                            receiverQtyColOut.add(tempQtyCol);
                        } else {
                            receiverQtyCol.add(tempQtyCol);
                        }
                    }
                }

                // 双向收发货类型列
                for (Map.Entry<Object, String> entry : twoWayReceiverType.entrySet()) {
                    // Example: field "qty" and key 7 give "qty7_in" here and "qty7_out" below.
                    String colKey = field + entry.getKey() + "_in";
                    // The in and out pair is kept or dropped together; dropped only when both
                    // keys are listed as all-zero.
                    if (!receiverZeroCols.contains(colKey) || !receiverZeroCols.contains(field + entry.getKey() + "_out")) {
                        tempQtyCol = ReportUtil.buildQtyCol(colKey,
                            new LocaleString(qtyColName + "（" + entry.getValue() + inSuffix + "）"), unitCol, summary);
                        tempQtyCol.setZeroShow(zeroShow);
                        tempQtyCol.setNoDisplayScaleZero(scaleZero);
                        receiverQtyColIn.add(tempQtyCol);
                        tempQtyCol = ReportUtil.buildQtyCol(field + entry.getKey() + "_out",
                            new LocaleString(qtyColName + "（" + entry.getValue() + outSuffix + "）"), unitCol, summary);
                        tempQtyCol.setZeroShow(zeroShow);
                        tempQtyCol.setNoDisplayScaleZero(scaleZero);
                        receiverQtyColOut.add(tempQtyCol);
                    }

                }

                // The opening column reuses the bare field key, while the balance column below
                // uses field + "_bal".
                if (showInitAndBalQty) {
                    tempQtyCol = ReportUtil.buildQtyCol(field,
                        new LocaleString(String.format(
                            ResManager.loadKDString("%1$s（期初）", "SumRptHandle_0", "scmc-im-report", new Object[0]),
                            qtyColName)),
                        unitCol, summary);
                    tempQtyCol.setZeroShow(zeroShow);
                    tempQtyCol.setNoDisplayScaleZero(scaleZero);
                    showCols.add(tempQtyCol);
                }

                // 收入
                if (showIn) {
                    tempQtyCol = ReportUtil.buildQtyCol(field + "_in",
                        new LocaleString(String.format(
                            ResManager.loadKDString("%1$s（收入）", "SumRptHandle_1", "scmc-im-report", new Object[0]),
                            qtyColName)),
                        unitCol, summary);
                    tempQtyCol.setZeroShow(zeroShow);
                    tempQtyCol.setNoDisplayScaleZero(scaleZero);
                    // Index 0 puts the plain in column ahead of the receiver-type in columns
                    // inside the group.
                    receiverQtyColIn.add(0, tempQtyCol);
                }
                // 收发货类型(收)列
                if (receiverQtyColIn.size() > 0) {
                    ReportColumnGroup group = buildGroupCol(field + "ingroup",
                        new LocaleString(String
                            .format(ResManager.loadKDString("%1$s（收入）", "SumRptHandle_1", "scmc-im-report", new Object[0]),
                                qtyColName)));
                    group.getChildren().addAll(receiverQtyColIn);
                    showCols.add(group);
                } else {
                    showCols.addAll(receiverQtyColIn);
                }

                // 发出
                if (showOut) {
                    tempQtyCol = ReportUtil.buildQtyCol(field + "_out",
                        new LocaleString(String.format(
                            ResManager.loadKDString("%1$s（发出）", "SumRptHandle_2", "scmc-im-report", new Object[0]),
                            qtyColName)),
                        unitCol, summary);
                    tempQtyCol.setZeroShow(zeroShow);
                    tempQtyCol.setNoDisplayScaleZero(scaleZero);
                    // Index 0 puts the plain out column ahead of the receiver-type out columns.
                    receiverQtyColOut.add(0, tempQtyCol);
                }
                // 收发货类型(发)列
                if (receiverQtyColOut.size() > 0) {
                    ReportColumnGroup group = buildGroupCol(field + "outgroup",
                        new LocaleString(String.format(
                            ResManager.loadKDString("%1$s（发出）", "SumRptHandle_2", "scmc-im-report", new Object[0]),
                            qtyColName)));
                    group.getChildren().addAll(receiverQtyColOut);
                    showCols.add(group);
                } else {
                    showCols.addAll(receiverQtyColOut);
                }

                // Per quantity field the resulting order is opening, in group, out group, balance.
                if (showInitAndBalQty) {
                    tempQtyCol = ReportUtil.buildQtyCol(field + "_bal",
                        new LocaleString(String.format(
                            ResManager.loadKDString("%1$s（结余）", "SumRptHandle_3", "scmc-im-report", new Object[0]),
                            qtyColName)),
                        unitCol, summary);
                    tempQtyCol.setZeroShow(zeroShow);
                    tempQtyCol.setNoDisplayScaleZero(scaleZero);
                    showCols.add(tempQtyCol);
                }
            } else {
                showCols.add(col);
            }

            // The flag is set on the incoming column object, which is the same object copied to
            // showCols for non-quantity columns.
            if ("material".equals(field)) {
                reportCol.setHyperlink(true);
            }
        }
        // 收发货类型最后显示
        showCols.addAll(receiverQtyCol);
        return showCols;
    }

    /**
     * Returns a group with only a caption and a key; callers fill its children.
     */
    public static ReportColumnGroup buildGroupCol(String col, LocaleString localColName) {
        ReportColumnGroup column = new ReportColumnGroup();
        column.setCaption(localColName);
        column.setFieldKey(col);
        return column;
    }

}
