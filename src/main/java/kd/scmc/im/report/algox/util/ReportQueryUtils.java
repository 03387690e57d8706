/*
 * Validates SDK inventory report query parameters and turns them into the framework QueryParam
 * that runs the summary (im_sum_rpt) or detail (im_detail_rpt) report. Each builder loads the
 * report's configuration model, chooses key and quantity columns, copies the extra filter, then
 * fills a report parameter object and puts it in the custom parameter map. The builders do not
 * call validateRequiredFields themselves.
 */
package kd.scmc.im.report.algox.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.bplat.scmc.report.common.QueryParam;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.bplat.scmc.report.util.ReportUtil;
import kd.scmc.im.report.algox.detail.DetailRptParam;
import kd.scmc.im.report.algox.sum.SumRptParam;
import kd.sdk.scmc.im.report.param.AbstractReportQueryParam;
import kd.sdk.scmc.im.report.param.DetailReportQueryParam;
import kd.sdk.scmc.im.report.param.SumReportQueryParam;

public class ReportQueryUtils {

    /**
     * Each missing-value check throws at once, so the first absent value among orgs, begin date
     * and end date is reported. The date comparison is reached only with both dates set. Equal
     * dates pass.
     */
    public static void validateRequiredFields(AbstractReportQueryParam param) {
        if (CollectionUtils.isEmpty(param.getOrgs())) {
            buildRequiredParamException("OrgIds");
        }
        if (param.getBeginDate() == null) {
            buildRequiredParamException("BeginDate");
        }
        if (param.getEndDate() == null) {
            buildRequiredParamException("EndDate");
        }

        if (param.getBeginDate().after(param.getEndDate())) {
            throw new KDBizException(ResManager.loadKDString("开始日期不能晚于结束日期。", "ImReportQueryHelper_Date_0", "scmc-im-report",new Object[0]));
        }
    }
    
    public static QueryParam buildSumReportQueryParam(SumReportQueryParam param) {

        QueryParam queryParam = new QueryParam();

        // 加载配置模型
        DynamicObject confModel = ReportDataHandle.loadConfModel("im_sum_rpt");
        queryParam.setConf(confModel);

        // 加载本地报表配置
        ReportConf reportConf = ReportDataHandle.loadReportConf(confModel);

        // Group-by fields become key columns and sum fields become quantity columns.
        fillQueryParamCols(queryParam, reportConf, param.getGroupByFields(), param.getSumFields());
        queryParam.setCommonFs(param.getExtraFilter());


        SumRptParam sumRptParam = new SumRptParam();
        fillRptParam(sumRptParam, param);
        Map<String, Object> customerParam = new HashMap<>();
        // The report side finds this object by the fully qualified class name, with the report key
        // stored beside it under report.
        customerParam.put(SumRptParam.class.getName(), sumRptParam);
        customerParam.put("report", "im_sum_rpt");
        queryParam.setCustomParam(customerParam);

        return queryParam;
    }
    
    public static QueryParam buildDetailReportQueryParam(DetailReportQueryParam param) {

        QueryParam queryParam = new QueryParam();

        // 加载配置模型
        DynamicObject confModel = ReportDataHandle.loadConfModel("im_detail_rpt");
        queryParam.setConf(confModel);

        // 加载本地报表配置
        ReportConf reportConf = ReportDataHandle.loadReportConf(confModel);

        // Display fields are the key columns here and shown quantity fields are the quantity
        // columns.
        fillQueryParamCols(queryParam, reportConf, param.getDisplayFields(), param.getShowQtyFields());
        queryParam.setCommonFs(param.getExtraFilter());

        DetailRptParam detailRptParam = new DetailRptParam();
        // fillRptParam accepts a SumRptParam, so DetailRptParam must be a subtype of it.
        // filterDetailRptParam has to run afterwards, because it replaces the qtyFilters list that
        // fillRptParam sets.
        fillRptParam(detailRptParam, param);
        filterDetailRptParam(detailRptParam, param);
        Map<String, Object> customerParam = new HashMap<>();
        customerParam.put(DetailRptParam.class.getName(), detailRptParam);
        customerParam.put("report", "im_detail_rpt");
        queryParam.setCustomParam(customerParam);

        return queryParam;
    }
    
    /**
     * An empty request falls back to the configured columns: key columns whose calType is A and
     * quantity columns whose calType is B. Sum key columns and the total row are always cleared.
     */
    private static void fillQueryParamCols(QueryParam queryParam, ReportConf reportConf, Set<String> keyFields, Set<String> qtyFields) {
        if (CollectionUtils.isEmpty(keyFields)) {
            queryParam.setShowKeyCols(ReportUtil.filterBigtableCols(reportConf, colConf -> "A".equals(colConf.getCalType())));
        } else {
            queryParam.setShowKeyCols(keyFields);
        }
        if (CollectionUtils.isEmpty(qtyFields)) {
            queryParam.setShowQtyCols(ReportUtil.filterBigtableCols(reportConf, colConf -> "B".equals(colConf.getCalType())));
        } else {
            queryParam.setShowQtyCols(qtyFields);
        }
        queryParam.setSumKeyCols(new HashSet<>());
        queryParam.setShowTotalQty(false);
    }

    /**
     * Copies orgs, warehouses and status flags, and resets every other filter to a fixed default.
     * Only the end date goes to RptUtil.getShortDate with the extra argument 1.
     */
    private static void fillRptParam(SumRptParam rptParam, AbstractReportQueryParam param) {
        rptParam.setOrgs(param.getOrgs());
        rptParam.setWareHouseIds(param.getWarehouseIds());
        Date fromDate = RptUtil.getShortDate(param.getBeginDate());
        Date toDate = RptUtil.getShortDate(param.getEndDate(), 1);
        rptParam.setFromDate(fromDate);
        rptParam.setToDate(toDate);
        // When opening and balance quantities are shown, bills are read from the first day of the
        // begin date's month.
        if (param.isShowInitAndBalQty()) {
            rptParam.setBillFromDate(getFirstDateOfMonth(fromDate));
        } else {
            rptParam.setBillFromDate(fromDate);
        }
        rptParam.setIncludeSubmitStatus(param.isIncludeSubmitStatus());
        rptParam.setIncludeUnUpdateBal(param.isIncludeUnUpdateBal());
        rptParam.setShowInitAndBalQty(param.isShowInitAndBalQty());
        rptParam.setReceiverTypeIds(new HashMap<>());
        rptParam.setTwoReceiverType(new HashMap<>());
        rptParam.setFixdReceiverType(new HashMap<>());
        rptParam.setMaterialtypes(new HashSet<>());
        rptParam.setOnlyMaterialIdFs(false);
        rptParam.setMaterialFs(null);
        rptParam.setHeadFilters(new ArrayList<>());
        rptParam.setQtyFilters(new ArrayList<>());
        rptParam.setDefStander(true);
        rptParam.setShowInQty(true);
        rptParam.setShowOutQty(true);
    }
    
    private static void filterDetailRptParam(DetailRptParam detailRptParam, DetailReportQueryParam param) {
        // Collections.emptyList cannot be added to. The incoming param is not read.
        detailRptParam.setQtyFilters(Collections.emptyList());
    }

    private static void buildRequiredParamException(String paramName) {
        throw new KDBizException(ResManager.loadKDString("输入的“{0}”参数不能为空。", "ImReportQueryHelper_0", "scmc-im-report", new Object[] { paramName }));
    }

    /**
     * Only the day-of-month changes and the time of day is kept, so the 17th at 10:00 becomes the
     * 1st at 10:00 in the default time zone.
     */
    private static Date getFirstDateOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, 1);
        return calendar.getTime();
    }
}
