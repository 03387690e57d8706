/*
 * Entry points for querying inventory reports from code: each one checks its input, turns it into
 * a QueryParam, builds a ReportDataCtx from it and runs the query through ReportQuery. The
 * deprecated query method builds the summary parameters itself, while querySumReport and
 * queryDetailReport hand both checking and building to ReportQueryUtils. loadConfModel is shared
 * and throws when no enabled configuration matches the given number.
 */
package kd.scmc.im.report.algox.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.bplat.scmc.report.common.QueryParam;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.bplat.scmc.report.util.ReportQuery;
import kd.bplat.scmc.report.util.ReportUtil;
import kd.scmc.im.report.algox.sum.SumRptParam;
import kd.scmc.im.utils.DateUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.scmc.im.report.param.DetailReportQueryParam;
import kd.sdk.scmc.im.report.param.SumReportQueryParam;

public class ImReportQueryHelper {

	// 默认报表
	private static final String IM_SUM_RPT = "im_sum_rpt";

	private ImReportQueryHelper() {
	}

	// 查询出入库汇总表
	@SdkDeprecated
	public static DataSet query(ReqParam param) {

		// Validation runs first, so an empty org list or date fails with a business exception
		// before any configuration is loaded.
		validate(param);

		// 构建查询参数
		QueryParam queryParam = buildSumQueryParam(param);

		// 构建上下文
		ReportDataCtx ctx = ReportQuery.buildReportDataCtx(queryParam);

		// 查询数据
		return ReportQuery.queryData(ctx);
	}

	private static void validate(ReqParam param) {
		// Checks orgIds, beginDate and endDate in that order and throws for the first empty one,
		// naming it in the message.
		if (param == null || CollectionUtils.isEmpty(param.orgIds)) {
			throw new KDBizException(ResManager.loadKDString("输入的“{0}”参数不能为空。", "ImReportQueryHelper_0", "scmc-im-report",
					new Object[] { "orgIds" }));
		}
		if (StringUtils.isEmpty(param.beginDate)) {
			throw new KDBizException(ResManager.loadKDString("输入的“{0}”参数不能为空。", "ImReportQueryHelper_0", "scmc-im-report",
					new Object[] { "beginDate" }));
		}
		if (StringUtils.isEmpty(param.getEndDate())) {
			throw new KDBizException(ResManager.loadKDString("输入的“{0}”参数不能为空。", "ImReportQueryHelper_0", "scmc-im-report",
					new Object[] { "endDate" }));
		}
	}

	private static QueryParam buildSumQueryParam(ReqParam param) {
		QueryParam queryParam = new QueryParam();
		// 优先使用传入的模板配置号
		DynamicObject confModel;
		// A given configuration number must name an enabled configuration or loadConfModel throws;
		// without a number, the default im_sum_rpt template is used.
		if (StringUtils.isNotEmpty(param.getConfNo())) {
			confModel = loadConfModel(param.getConfNo());
		} else {
			confModel = ReportDataHandle.loadConfModel(IM_SUM_RPT);
		}
		queryParam.setConf(confModel);
		// 自定义筛选
		queryParam.setCommonFs(param.qFilter);
		// 动态获取可显示字段
		ReportConf reportConf = ReportDataHandle.loadReportConf(confModel);
		// Columns with calculation type "B" become the shown quantity columns and those with "A"
		// the shown key columns, so the output follows whatever the chosen configuration defines.
		Set<String> allQtyCols = ReportUtil.filterBigtableCols(reportConf,
				(colConf) -> "B".equals(colConf.getCalType()));
		Set<String> allKeyCols = ReportUtil.filterBigtableCols(reportConf,
				(colConf) -> "A".equals(colConf.getCalType()));
		queryParam.setShowKeyCols(allKeyCols);
		queryParam.setShowQtyCols(allQtyCols);
		queryParam.setSumKeyCols(new HashSet<>());
		queryParam.setShowTotalQty(false);

		SumRptParam sumRptParam = new SumRptParam();
		sumRptParam.setOrgs(param.getOrgIds());
		sumRptParam.setFromDate(DateUtils.parseDate(param.getBeginDate()));
		sumRptParam.setToDate(RptUtil.getShortDate(DateUtils.parseDate(param.getEndDate()), 1));
		sumRptParam.setBillFromDate(getFirstDateOfMonth(sumRptParam.getFromDate()));
		// Optional restrictions are set to empty collections rather than left null; only the
		// material filter is explicitly null.
		sumRptParam.setReceiverTypeIds(new HashMap<>());
		sumRptParam.setTwoReceiverType(new HashMap<>());
		sumRptParam.setFixdReceiverType(new HashMap<>());
		sumRptParam.setMaterialtypes(new HashSet<>());
		sumRptParam.setOnlyMaterialIdFs(false);
		sumRptParam.setMaterialFs(null);
		sumRptParam.setHeadFilters(new ArrayList<>());
		sumRptParam.setQtyFilters(new ArrayList<>());
		sumRptParam.setDefStander(true);

		Map<String, Object> customerParam = new HashMap<>();
		// The summary parameters travel in the custom parameter map under the SumRptParam class
		// name, the same key HandleCols4BigTable passes to ctx.getParam.
		customerParam.put(SumRptParam.class.getName(), sumRptParam);
		customerParam.put("report", IM_SUM_RPT);
		queryParam.setCustomParam(customerParam);
		return queryParam;
	}

	/**
	 * Only the day of month is reset, so the input's time of day stays; a date on the 17th gives
	 * the 1st of the same month at the same time.
	 */
	private static Date getFirstDateOfMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	/**
	 * 报表方案加载
	 * 
	 * @param confNo
	 *            方案编码
	 */
	public static DynamicObject loadConfModel(String confNo) {
		// 模板号+启用状态
		QFilter fs = new QFilter("number", "=", confNo).and("status", "=", "1");
		// 加载指定配置
		Map<Object, DynamicObject> confInfo = BusinessDataReader
				.loadFromCache("scmc_report_conf", fs.toArray());
		// When several enabled configurations share the number, the first value of the returned
		// map is used.
		if (!confInfo.isEmpty()) {
			DynamicObject[] cfs = confInfo.values().toArray(new DynamicObject[0]);
			return cfs[0];
		}
		// 未读取到启用的报表配置
		throw new KDBizException(
				ResManager.loadKDString("未读取到启用的报表配置", "ReportDataHandle_1", "mpscmm-mscommon-report", new Object[0]));
	}

	/**
	 * 查询进销存汇总表
	 */
	public static DataSet querySumReport(SumReportQueryParam param) {
		// Same context-and-query steps as query, with checking and parameter building delegated to
		// ReportQueryUtils for the summary parameter type.
		ReportQueryUtils.validateRequiredFields(param);
		QueryParam queryParam = ReportQueryUtils.buildSumReportQueryParam(param);
		// 构建上下文
		ReportDataCtx ctx = ReportQuery.buildReportDataCtx(queryParam);
		// 查询数据
		return ReportQuery.queryData(ctx);
	}

	/**
	 * 查询库存明细表
	 */
	public static DataSet queryDetailReport(DetailReportQueryParam param) {
		// Same steps for the detail report parameter type.
		ReportQueryUtils.validateRequiredFields(param);
		QueryParam queryParam = ReportQueryUtils.buildDetailReportQueryParam(param);
		// 构建上下文
		ReportDataCtx ctx = ReportQuery.buildReportDataCtx(queryParam);
		// 查询数据
		return ReportQuery.queryData(ctx);
	}
}
