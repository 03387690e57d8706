/*
 * Drives a report form: it routes the F7, filter, hyperlink and lifecycle events to one lazily
 * created RptForm helper that holds the shared page logic. On query, verifyQuery checks the
 * required fields and the date range, then buildReportParms turns the form into a SumRptParam kept
 * in the query's custom params. beforeQuery reads that same object back to attach warehouse ids,
 * so it expects verifyQuery to have stored it first. A click on a material cell builds an
 * OpenDetailParam from the filter form, narrows it to the clicked row's dimensions, and opens the
 * detail report in a new tab.
 */
package kd.scmc.im.report.algox.sum;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bplat.scmc.report.util.ReportUtil;
import kd.scmc.im.business.helper.AuxptyFilterHelper;
import kd.scmc.im.report.algox.detail.OpenDetailParam;
import kd.scmc.im.report.algox.util.RptColMapConfUpgradeUtil;
import kd.scmc.im.report.algox.util.RptForm;
import kd.scmc.im.report.algox.util.RptUtil;

import org.apache.commons.lang3.time.DateUtils;

public final class SumRptForm extends AbstractReportFormPlugin implements BeforeF7SelectListener, HyperLinkClickListener, BeforeFilterF7SelectListener {

    private static final Log log = LogFactory.getLog(SumRptForm.class);

    /**
     * Built on first use by getRptForm, which every handler calls, so all handlers share one
     * helper instance.
     */
    private RptForm localRptForm;

    /**
     * Only clicks in the material column open the detail report; links in any other column are
     * ignored here.
     */
    public void hyperLinkClick(HyperLinkClickEvent e) {
        String key = e.getFieldName();
        if ("material".equals(key)) {
            showDetailRpt(e);
        }
    }

    /**
     * 物料超链接，打开明显账
     */
    private void showDetailRpt(HyperLinkClickEvent e) {
        // Opens the detail report as a new main tab and passes the parameters as JSON under the
        // OpenDetailParam class name, which is the key the receiving form has to read.
        ReportShowParameter rsp = new ReportShowParameter();
        rsp.setFormId("im_detail_rpt");
        rsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        OpenDetailParam param = buildOpenDetailParam(e);
        rsp.setCustomParam(OpenDetailParam.class.getName(), SerializationUtils.toJsonString(param));
        this.getView().showForm(rsp);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        getRptForm().register(this);
        // Without this listener on the reportlistap list, hyperLinkClick would never be called.
        ReportList reportlist = this.getView().getControl("reportlistap");
        reportlist.addHyperClickListener(this);//监听超链接
    }

    private RptForm getRptForm() {
        if (localRptForm == null) {
            localRptForm = new RptForm(this.getView());
        }
        return localRptForm;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The columns from getRemoveFilterGridCols are taken out of the filter grid before the
        // default dates are set.
        getRptForm().initPage(this.getRemoveFilterGridCols());
        this.initQueryDate();
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        // Recomputes which auxiliary entry fields can be edited after a row is added.
        AuxptyFilterHelper.setAuxEntryEnable(this.getModel(), this.getView());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        getRptForm().changeContainLowerGrp();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        getRptForm().propertyChanged(e);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent f7) {
        getRptForm().beforeF7Select(f7);
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent f7) {
        getRptForm().beforeF7Select(f7, this.getModel());
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        IReportView view = this.getView();
        // If any of org, start date, end date or group standard is empty, the query is cancelled.
        if (RptUtil.isNull(view, "invorg") || RptUtil.isNull(view, "startdate") || RptUtil.isNull(view, "enddate") || RptUtil.isNull(view, "groupstandard")) {
            return false;
        }

        if (!getRptForm().checkDataCtrl()) {
            return false;
        }

        DynamicObject data = getModel().getDataEntity();
        Date startDate = data.getDate("startdate");
        Date enddate = data.getDate("enddate");
        // Equal start and end dates pass; only an end date strictly before the start date is
        // rejected.
        if (enddate.before(startDate)) {
            this.getView().showTipNotification(ResManager.loadKDString("结束日期应晚于开始日期。", "SumRptForm_0", "scmc-im-report"));
            return false;
        }
        // Stores the SumRptParam in the query param's custom params, where beforeQuery later reads
        // it back.
        buildReportParms();
        return true;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        try {
            // A failure here is logged and shown as a tip, but the query still goes on.
            RptColMapConfUpgradeUtil.upgradeColMapConf(1389875541665926144L);
        } catch (Exception ex) {
            log.error("报表字段映射配置更新异常：", ex);
            this.getView().showTipNotification(ResManager.loadKDString("报表字段映射配置更新异常，请查看后台日志。", "IM-E-554533", "scmc-im-report"));
        }

        // The helper resolves the warehouse ids, which are then set on the SumRptParam that
        // buildReportParms stored during verifyQuery.
        List<Long> warehouseIds = getRptForm().warehouseBeforeQuery(queryParam, getModel(), SumRpt.P_name);
        SumRptParam rptParam = (SumRptParam) queryParam.getCustomParam().get(SumRptParam.class.getName());
        rptParam.setWareHouseIds(warehouseIds);

    }

    /**
     * 构建打开明细账的参数
     */
    private OpenDetailParam buildOpenDetailParam(HyperLinkClickEvent e) {
        OpenDetailParam param = new OpenDetailParam();
        RptForm rptForm = getRptForm();
        // Starts from the form's filter values; reBuildReportParms then replaces the org, group
        // and material ranges, and the auxiliary property settings, with values from the clicked
        // row.
        param.setOrgId(rptForm.getOrgIds());

        DynamicObject data = getModel().getDataEntity();
        param.setDateFrom(data.getDate(SumRpt.F_startdate));
        param.setDateTo(data.getDate(SumRpt.F_enddate));
        // verifyQuery requires groupstandard, so this lookup expects it to be set.
        param.setGroupStandard(data.getDynamicObject("groupstandard").getLong("id"));

        param.setGroupFrom(RptUtil.getBaseDataObjIds(this.getView(), "groupfrom"));
        param.setContainLowerGrp(data.getBoolean("containlowergrp"));

        DynamicObject baseData = data.getDynamicObject("groupto");
        if (baseData != null) {
            param.setGroupTo(baseData.getPkValue());
        }

        param.setMaterialFrom(RptUtil.getBaseDataObjIds(this.getView(), "materialfrom"));

        baseData = data.getDynamicObject("materialto");
        if (baseData != null) {
            param.setMaterialTo(baseData.getPkValue());
        }

        param.setMaterialType(data.getString("materialtype"));
        param.setShowQtys(data.getString("showqtycols"));
        param.setIncludeSubmit(data.getBoolean(SumRpt.F_include_submit));
        param.setIncludeUnupdate(data.getBoolean(SumRpt.F_include_unupdate));
        param.setIncludeInQty(data.getBoolean(SumRpt.F_display_in));
        param.setIncludeOutQty(data.getBoolean(SumRpt.F_display_out));
        param.setIncludeInitBalQty(data.getBoolean(SumRpt.F_display_init_bal));

        FilterGrid grid = getControl("commonfs");
        // reBuildReportParms takes this condition back from param and appends one filter row for
        // each remaining dimension column.
        FilterCondition condition = grid.getFilterGridState().getFilterCondition();
        param.setCondition(condition);

        this.reBuildReportParms(param, e);
        return param;
    }

    private void reBuildReportParms(OpenDetailParam param, HyperLinkClickEvent e) {
        ReportList reportList = (ReportList) e.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(e.getRowIndex());

        String lineType = rowData.getString("linetype");

        FilterGrid grid = getControl("commonfs");
        MainEntityType type = MetadataServiceHelper.getDataEntityType(grid.getEntityNumber());

        Set<String> dimCols = null;
        // A null or "0" line type uses the shown key columns after RptUtil.filterSumKey, "1" uses
        // the sum key columns, and any other value gives an empty set, so only the material below
        // narrows the detail.
        if (lineType == null || "0".equals(lineType)) {
            dimCols = RptUtil.filterSumKey((MainEntityType) rowData.getDataEntityType(), ReportUtil.parseCombColVal(this.getModel(), "showkeycols"));
        } else if ("1".equals(lineType)) {
            dimCols = ReportUtil.parseCombColVal(this.getModel(), "sumkeycols");
        } else {
            dimCols = Collections.emptySet();
        }

        // remove both tests for the column and consumes it, so the generic loop below adds no
        // second filter for org; the row's org replaces the whole org list.
        if (dimCols.remove("org")) {
            DynamicObject org = rowData.getDynamicObject("org");
            if (org != null) {
                List<Long> orgId = param.getOrgId();
                orgId.clear();
                orgId.add(org.getLong("id"));
            }
        }

        // Narrows the detail to exactly the row's group by setting both ends of the group range to
        // that id.
        if (dimCols.remove("materialgroup")) {
            DynamicObject group = rowData.getDynamicObject("materialgroup");
            if (group != null) {
                List<Object> groupIds = param.getGroupFrom();
                groupIds.clear();
                Object id = group.getPkValue();
                groupIds.add(id);
                param.setGroupTo(id);
            }
        }

        // The link sits only on the material column, so the clicked row's material narrows the
        // detail even where "material" is no shown key (another group standard adds it to the query).
        dimCols.remove("material");
        DynamicObject material = rowData.getDynamicObject("material");
        if (material != null) {
            List<Object> materialIds = param.getMaterialFrom();
            materialIds.clear();
            Object id = material.getPkValue();
            materialIds.add(id);
            param.setMaterialTo(id);
        }

        // When auxpty is a dimension, the row's own value is used and the auxiliary entry filter
        // is dropped; otherwise no single id is set and the form's auxiliary entry rows are passed
        // on.
        if (dimCols.remove("auxpty")) {

            DynamicObject auxpty = rowData.getDynamicObject("auxpty");
            if (auxpty != null) {
                param.setAuxptyId(auxpty.getLong("id"));
            }

            param.setAuxptyInfos(null);

        } else {

            param.setAuxptyId(null);
            param.setAuxptyInfos(getAuxptyInfos());

        }

        FilterCondition condition = param.getCondition();


        Object val = null;
        IDataEntityProperty pro = null;
        SimpleFilterRow filterRow = null;
        String dimColName = null;
        boolean isBaseData = false;
        // Each remaining column becomes a filter row on the clicked row's value, or an is-null row
        // when that value is null.
        for (String dimCol : dimCols) {

            filterRow = new SimpleFilterRow();
            filterRow.setLogic("0");
            val = rowData.get(dimCol);
            pro = type.findProperty(dimCol);
            if (pro instanceof FlexProp) {
                //这里的自由项按辅助属性映射
                continue;
            }

            isBaseData = pro instanceof BasedataProp;
            // Base data columns are compared by number, e.g. a column named warehouse becomes
            // warehouse.number.
            dimColName = isBaseData ? dimCol + ".number" : dimCol;

            if (val == null) {
                filterRow.setFieldName(dimColName);
                filterRow.setCompareType(getIsNull(pro));
            } else {
                filterRow.setFieldName(dimColName);
                filterRow.setCompareType(getEqual(pro));

                List<FilterValue> vals = new ArrayList<>(1);
                FilterValue fVal = new FilterValue();
                // Reads the value again under the possibly dotted name, so base data gives its
                // number and not the object; dates are formatted with the property's own date
                // format.
                val = rowData.get(dimColName);
                if (pro instanceof DateTimeProp && val instanceof Date) {
                    val = ((DateTimeProp) pro).getDateFormat().format((Date) val);
                }
                fVal.setValue(val);
                vals.add(fVal);
                filterRow.setValue(vals);
            }

            condition.getFilterRow().add(filterRow);//过滤条件
        }
    }

    /**
     * Item class and item class type columns need their own null operators; all other properties
     * use plain ISNULL.
     */
    private String getIsNull(IDataEntityProperty pro) {
        if (pro instanceof ItemClassProp) {
            return CompareTypeEnum.ITEMCLASSISNULL.getId();
        } else if (pro instanceof ItemClassTypeProp) {
            return CompareTypeEnum.COMBOBOXISNULL.getId();
        } else {
            return CompareTypeEnum.ISNULL.getId();
        }
    }

    /**
     * Picks the equality operator the same way getIsNull picks the null operator, by the
     * property's type.
     */
    private String getEqual(IDataEntityProperty pro) {

        if (pro instanceof ItemClassProp) {
            return CompareTypeEnum.ITEMCLASSEQUALS.getId();
        } else if (pro instanceof ItemClassTypeProp) {
            return CompareTypeEnum.CHECKBOXEQUAL.getId();
        } else {
            return CompareTypeEnum.EQUAL.getId();
        }

    }

    /**
     * Copies each auxiliary entry row into a map of plain values; the chosen base data ids become
     * a JSON array string, or null when RptUtil.getBaseDataIds returns null.
     */
    private List<Map<String, Object>> getAuxptyInfos() {
        DynamicObjectCollection entry = this.getModel().getEntryEntity("auxentry");
        List<Map<String, Object>> infos = new ArrayList<>(entry.size());

        Map<String, Object> info = null;
        DynamicObject auxproperty = null;
        for (DynamicObject row : entry) {
            info = new HashMap<>(8);

            auxproperty = row.getDynamicObject("auxproperty");
            info.put("auxproperty", auxproperty == null ? null : auxproperty.getPkValue());
            info.put("auxdetailbasebd", row.getString("auxdetailbasebd"));
            info.put("auxdetailbasebdid", row.getString("auxdetailbasebdid"));
            info.put("auxdetailtxt", row.getString("auxdetailtxt"));

            List<Object> baseDataIds = RptUtil.getBaseDataIds(row.getDynamicObjectCollection("auxdetailbd"));
            info.put("auxdetailbd", baseDataIds == null ? null : JSON.toJSONString(baseDataIds));

            infos.add(info);
        }
        return infos;
    }

    /**
     * Reads the whole filter form into a new SumRptParam and stores it in the current query
     * param's custom params under the SumRptParam class name.
     */
    private SumRptParam buildReportParms() {
        IDataModel model = this.getModel();
        ReportQueryParam param = this.getQueryParam();
        SumRptParam reportParam = new SumRptParam();
        DynamicObject data = model.getDataEntity();
        // Maps each receiver id, as a string, and each chosen fixed type key to a sort key: the
        // receiver's transceiver value, or for fixed types the code from checkFixedReceiverType.
        Map<Object, String> receiverTypeSortKey = new HashMap<>(16);
        Map<Object, String> receiverMap = new HashMap<>();
        Map<Object, String> twoWayReceiverMap = new HashMap<>();

        DynamicObjectCollection receivers = data.getDynamicObjectCollection(SumRpt.F_show_receiver);
        DynamicObject receiver = null;
        for (DynamicObject baseData : receivers) {
            receiver = baseData.getDynamicObject("fbasedataid");
            // Receivers whose transceiver equals TWO_WAY_RECEIVER go to the two-way map; all
            // others, including those with a null transceiver, go to the plain map.
            if (SumRpt.TWO_WAY_RECEIVER.equals(receiver.getString(SumRpt.TRANSCEIVER))) {
                twoWayReceiverMap.put(receiver.getPkValue(), receiver.getString("name"));
            } else {
                receiverMap.put(receiver.getPkValue(), receiver.getString("name"));
            }
            receiverTypeSortKey.put(String.valueOf(receiver.getPkValue()), receiver.getString(SumRpt.TRANSCEIVER));
        }
        RptForm rptForm = getRptForm();
        rptForm.buildRptParam(reportParam);
        reportParam.setReceiverTypeIds(receiverMap);
        reportParam.setTwoReceiverType(twoWayReceiverMap);


        Set<String> selectedFixedTypes = ReportUtil.parseCombColVal(model, SumRpt.F_show_special_bill);
        Map<Object, String> fixedReceiverTypes = parseFixedReceiverTypes(selectedFixedTypes);
        reportParam.setFixdReceiverType(fixedReceiverTypes);

        // Fixed types share the sort key map with receivers, so a receiver id whose string equals
        // a fixed type key is overwritten here.
        for (Object fixedReceiverTypeKey : fixedReceiverTypes.keySet()) {
            String key = String.valueOf(fixedReceiverTypeKey);
            receiverTypeSortKey.put(key, checkFixedReceiverType(key));
        }

        reportParam.setReceiverSortKeys(receiverTypeSortKey);

        reportParam.setShowInQty(data.getBoolean(SumRpt.F_display_in));
        reportParam.setShowOutQty(data.getBoolean(SumRpt.F_display_out));
        boolean displayInitBal = data.getBoolean(SumRpt.F_display_init_bal);
        reportParam.setShowInitAndBalQty(displayInitBal);
        reportParam.setIncludeSubmitStatus(data.getBoolean(SumRpt.F_include_submit));
        reportParam.setIncludeUnUpdateBal(data.getBoolean(SumRpt.F_include_unupdate));
        reportParam.setOnlyShowRowCount(data.getBoolean(SumRpt.F_only_show_row_count));
        // The start date is shortened by RptUtil.getShortDate; the end date goes through the same
        // call with an extra argument of 1.
        Date fromDate = RptUtil.getShortDate(data.getDate(SumRpt.F_startdate));
        reportParam.setFromDate(fromDate);
        Date toDate = RptUtil.getShortDate(data.getDate(SumRpt.F_enddate), 1);
        reportParam.setToDate(toDate);
        // With initial balances shown, bills are read from the date returned by
        // RptUtil.getFirstDateOfMonth(fromDate); otherwise they are read from the start date
        // itself.
        reportParam.setBillFromDate(displayInitBal ? RptUtil.getFirstDateOfMonth(fromDate) : fromDate);
        reportParam.setQtyFilters(ReportUtil.parseCombColVal(model, SumRpt.F_qty_display));

        param.getCustomParam().put(SumRptParam.class.getName(), reportParam);
        return reportParam;
    }

    /**
     * 解析固定业务类型
     */
    private Map<Object, String> parseFixedReceiverTypes(Set<String> selectedFixedTypes) {
        // Keeps only the combo items whose value was selected, keyed by that value parsed as a
        // Long and named in the current locale; a non-numeric item value would throw
        // NumberFormatException.
        Map<Object, String> types = new HashMap<>();
        ComboEdit edit = this.getView().getControl(SumRpt.F_show_special_bill);
        ComboProp pro = (ComboProp) edit.getProperty();
        List<ValueMapItem> items = pro.getComboItems();

        String value = null;
        for (ValueMapItem item : items) {
            value = item.getValue();
            if (selectedFixedTypes.contains(value)) {
                types.put(Long.valueOf(value), item.getName().getLocaleValue());
            }
        }

        return types;
    }

    /**
     * Folds the listed fixed type codes into sort key "0" or "1", e.g. key "101" gives "0" and
     * "104" gives "1"; any other code is returned unchanged as its own sort key.
     */
    private String checkFixedReceiverType(String fixedReceiverType) {
        switch (fixedReceiverType) {
            case "101":
            case "103":
            case "105":
            case "108":
                return "0";
            case "102":
            case "104":
            case "106":
            case "107":
                return "1";

            default:
                return fixedReceiverType;
        }
    }

    private void initQueryDate() {
        IDataModel model = this.getModel();
        // Sets a seven-day default window ending now, e.g. now on the 10th gives a start on the
        // 4th and an end on the 10th.
        Date now = new Date();
        model.setValue("enddate", now);
        model.setValue("startdate", DateUtils.addDays(now, -6));

    }

    /**
     * 需要移除表体过滤过滤栏的字段
     */
    private Set<String> getRemoveFilterGridCols() {
        // initPage, called from afterCreateNewData, takes these columns out of the filter grid.
        Set<String> removedPros = new HashSet<>();
        removedPros.add("biztime");
        removedPros.add("status");
        removedPros.add("isupdatebal");
        removedPros.add("datatype");
        removedPros.add("transceivertype");
        removedPros.add("materialmasterid");
        return removedPros;
    }

    @Override
    public void loadOtherEntryFilter(DynamicObject scheme) {
        super.loadOtherEntryFilter(scheme);
        getRptForm().loadOtherEntryFilter(scheme);
    }

    @Override
    public void setOtherEntryFilter(FilterInfo filterInfo) {
        // Saves the auxentry rows through the helper; loadOtherEntryFilter later hands a loaded
        // scheme back to the same helper.
        getRptForm().saveEntryFilter("auxentry");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        this.getRptForm().closedCallBack(evt);
    }

    @Override
    public void click(EventObject evt) {
        // Passed entirely to the helper, which also receives this plugin.
        this.getRptForm().click(evt, this);
    }
}
