/*
 * Base for analysis detail report data plugins. Static helpers turn the filter panel's FilterInfo
 * into QFilter conditions: organisation, owner type, inventory type and status, number ranges for
 * material, warehouse, location, project, configured code and track number, and lot number.
 * Another helper loads material classification rows for a chosen standard. Subclasses combine
 * these in their own query override, since the default query returns nothing.
 */
package kd.scmc.im.report.analyse.base;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.im.report.common.AnalyseReportConst;
import kd.scmc.im.report.common.ReportCommonFilterOrChangeOp;
import kd.scmc.im.report.helper.AnalyseRptOpHelper;
import kd.sdk.annotation.SdkDeprecated;

public abstract class AbstractAnalyseDetailRptQuery extends AbstractReportListDataPlugin {

	/**
	 * Protected, so only subclasses construct it.
	 */
	protected AbstractAnalyseDetailRptQuery() {
		
	}
	
	/**
	 * 构建基础QFILTER
	 * 
	 * @param filterInfo
	 * @return 基础过滤条件
	 */
	@SdkDeprecated
	protected static QFilter addCommonDataQFilter(FilterInfo filterInfo) {
		// 组织
		DynamicObjectCollection orgSet = filterInfo.getDynamicObjectCollection("orghead");
		// orghead is iterated without a null check, and each primary key is cast to Long; an empty
		// selection yields an "in" over an empty list.
		List<Long> orgIds = new ArrayList<Long>();
		for (DynamicObject org : orgSet) {
			orgIds.add((Long) org.getPkValue());
		}
		// Root filter; every later condition is joined to it with and.
		QFilter commDataQFilter = new QFilter("org", "in", orgIds);
		// 货主类型
		String ownerTypehead = filterInfo.getString("ownertypehead");
		QFilter ownerTypeFilter = null;
		// A blank or whitespace-only owner type adds no condition.
		if (ownerTypehead != null && !ownerTypehead.trim().equals("")) {
			ownerTypeFilter = new QFilter("ownertype", "=", ownerTypehead);
			commDataQFilter.and(ownerTypeFilter);
		}
		// 库存类型
		DynamicObjectCollection ivntypeheads = filterInfo.getDynamicObjectCollection("ivntypehead");
		// A null or empty selection adds no condition; the set drops duplicate ids. The panel key
		// is "ivntypehead", but the filtered field is "invtype".
		if (ivntypeheads != null && ivntypeheads.size() > 0) {
			Set<Object> ivntypeIds = new HashSet<Object>();
			for (DynamicObject ivntype : ivntypeheads) {
				ivntypeIds.add(ivntype.getPkValue());
			}
			QFilter ivntypeheadFilter = new QFilter("invtype", "in", ivntypeIds);
			commDataQFilter.and(ivntypeheadFilter);
		}
		// 库存状态
		DynamicObjectCollection invstatusheads = filterInfo.getDynamicObjectCollection("invstatushead");
		if (invstatusheads != null && invstatusheads.size() > 0) {
			Set<Object> invstatusIds = new HashSet<Object>();
			for (DynamicObject invstatus : invstatusheads) {
				invstatusIds.add(invstatus.getPkValue());
			}
			QFilter invstatusheadFilter = new QFilter("invstatus", "in", invstatusIds);
			commDataQFilter.and(invstatusheadFilter);
		}
		// 物料编码
		QFilter materialFilter = getMaterialNumFromToFilter(filterInfo);
		// Null when neither a start nor an end material is given.
		if (materialFilter != null) {
			commDataQFilter.and(materialFilter);
		}
		// 仓库
		QFilter warehouseFilter = ReportCommonFilterOrChangeOp.getDynamicObjectFromToFilter(filterInfo, "warehouse.number", "warehousefrom", "warehouseto");
		if (warehouseFilter != null) {
			commDataQFilter.and(warehouseFilter);
		}
		// 库位
		QFilter locationFilter = ReportCommonFilterOrChangeOp.getDynamicObjectFromToFilter(filterInfo, "location.number", "locationfrom", "locationto");
		if (locationFilter != null) {
			commDataQFilter.and(locationFilter);
		}
		// 项目
		QFilter projectFilter = ReportCommonFilterOrChangeOp.getDynamicObjectFromToFilter(filterInfo, "project.number", "projectfrom", "projectto");
		if (projectFilter != null) {
			commDataQFilter.and(projectFilter);
		}
		// 配置号
		QFilter configuredCodeFilter = ReportCommonFilterOrChangeOp.getDynamicObjectFromToFilter(filterInfo, "configuredcode.number", "configuredcodefrom", "configuredcodeto");
		if (configuredCodeFilter != null) {
			commDataQFilter.and(configuredCodeFilter);
		}
		// 跟踪号
		QFilter tracknumberFilter = ReportCommonFilterOrChangeOp.getDynamicObjectFromToFilter(filterInfo, "tracknumber.number", "tracknumberfrom", "tracknumberto");
		if (tracknumberFilter != null) {
			commDataQFilter.and(tracknumberFilter);
		}
		
		return commDataQFilter;
	}

	/**
	 * 增加批号筛选条件
	 * 
	 * @param filterInfo
	 * @param lotnumberKey
	 * @param defaultQFilter
	 */
	protected void addLotNumberFilter(FilterInfo filterInfo, String lotnumberKey, QFilter defaultQFilter) {
		// 批号
		QFilter lotNumberFilter = ReportCommonFilterOrChangeOp.getTextFromToFilter(filterInfo, lotnumberKey, "lotnumberfrom", "lotnumberto");
		// Adds to the caller's filter in place; lotnumberKey names the field the text range
		// applies to.
		if (lotNumberFilter != null) {
			defaultQFilter.and(lotNumberFilter);
		}
	}

	/**
	 * 获取物料编码界面上的过滤条件
	 * 多选起始物料时按所选物料过滤，忽略截止物料
	 * 起始和截止都为空时返回空，不需要过滤
	 * @param filterInfo
	 * @param filterColumn 物料字段
	 * @param materialKey 物料关联字段标识
	 * @return 物料过滤条件
	 */
	protected static QFilter getMaterialFromToFilter(FilterInfo filterInfo, String filterColumn, String materialKey) {
		// 物料编码集合
		DynamicObjectCollection materialFroms = filterInfo.getDynamicObjectCollection("materialnumberfrom");
		// A start selection exists, so the end material matters only in the single-select branch.
		if (materialFroms != null && !materialFroms.isEmpty()) {
			// 多选
			if (materialFroms.size() > 1) {
				// With several start materials the filter matches exactly those numbers, and
				// materialnumberto is ignored.
				List<Object> materialNums = new ArrayList<Object>();
				for (DynamicObject materialFrom : materialFroms) {
					Object materialNum = materialFrom.get(filterColumn);
					materialNums.add(materialNum);
				}
				// The path is materialKey + "." + filterColumn, for example "material.number".
				return new QFilter(materialKey + "." + filterColumn, "in", materialNums);
			}
			// 单选
			DynamicObject materialFrom = materialFroms.get(0);
			// A null single entry yields no filter, even if an end material is set.
			if (materialFrom == null) {
				return null;
			}
			Object materialNumFrom = materialFrom.get(filterColumn);
			// Example: start "M001" and end "M100" give material.number >= "M001" and <= "M100".
			QFilter fromFilter = new QFilter(materialKey + "." + filterColumn, ">=", materialNumFrom);
			DynamicObject materialTo = filterInfo.getDynamicObject("materialnumberto");
			if (materialTo == null) {
				return fromFilter;
			}
			Object materialNumTo = materialTo.get(filterColumn);
			QFilter toFilter = new QFilter(materialKey + "." + filterColumn, "<=", materialNumTo);
			return fromFilter.and(toFilter);
		}
		// 物料编码to
		DynamicObject materialTo = filterInfo.getDynamicObject("materialnumberto");
		if (materialTo == null) {
			return null;
		}
		Object materialNumTo = materialTo.get(filterColumn);
		return new QFilter(materialKey + "." + filterColumn, "<=", materialNumTo);
	}
	/**
	 * 获取物料编码界面上的过滤条件
	 * @param filterInfo
	 * @return 物料编码过滤条件
	 */
	protected static QFilter getMaterialNumFromToFilter(FilterInfo filterInfo) {
		// Fixes the column to "number" and the relation key to "material".
		return getMaterialFromToFilter(filterInfo, "number", "material");
	}
	
	/**
	 * 获取分类物料DataSet（bd_materialgroupdetail）
	 * @param filterInfo 过滤参数容器
	 * @return 分类物料数据集
	 */
	protected DataSet getClassifiedMaterialDataSet(FilterInfo filterInfo) {
		Object pkValue = null;
		DynamicObject materialgroupstandard = filterInfo.getDynamicObject("materialgroupstandard"); // 物料分类标准
		// When no classification standard is chosen, the constant default standard id is used.
		if (materialgroupstandard == null) {
			pkValue = AnalyseReportConst.INIT_MATERIALGROUPSTANDARD_ID;
		} else {
			pkValue = materialgroupstandard.getPkValue();
		}
		// Loads every row of that standard, with group.number aliased as groupnumber so the
		// in-memory filter below can refer to it.
		DataSet classifiedMaterialDataSet = QueryServiceHelper.queryDataSet("bd_materialgroupdetail",
				"bd_materialgroupdetail",
				"group,group.number as groupnumber,material,material.number as materialnumber,standard", // 物料分类
				new QFilter("standard", "=", pkValue).toArray(), "group desc");
		QFilter materialGroupNumberFilter = ReportCommonFilterOrChangeOp.getDynamicObjectFromToFilter(filterInfo, "groupnumber", "materialgroupfrom", "materialgroupto"); // 物料分类编码
		if (materialGroupNumberFilter != null) {
			// The group range is applied to the DataSet through the filter's string form, after
			// the query has run.
			classifiedMaterialDataSet = classifiedMaterialDataSet.filter(materialGroupNumberFilter.toString());
		}
		return classifiedMaterialDataSet;			
	}
	
	/**
	 * 构造单据初始QFilter
	 * 
	 * @param filterInfo
	 * @return QFilter
	 */
	protected static QFilter buildBillQFilter(FilterInfo filterInfo) {
		// 设置恒等条件
		QFilter billQFilter = AnalyseRptOpHelper.getIdentEqQFilter();
		// 组织
		DynamicObjectCollection orgSet = filterInfo.getDynamicObjectCollection("orghead");
		List<Long> orgIds = new ArrayList<Long>();
		for (DynamicObject org : orgSet) {
			orgIds.add((Long) org.getPkValue());
		}
		// orghead must be present; primary keys are cast to Long as in addCommonDataQFilter.
		billQFilter.and(new QFilter("org", "in", orgIds));
		// 货主类型
		String ownerTypehead = filterInfo.getString("ownertypehead");
		QFilter ownerTypeFilter = null;
		if (ownerTypehead != null && !ownerTypehead.trim().equals("")) {
			ownerTypeFilter = new QFilter("ownertype", "=", ownerTypehead);
			billQFilter.and(ownerTypeFilter);
		}
		// 库存类型
		DynamicObjectCollection ivntypeheads = filterInfo.getDynamicObjectCollection("ivntypehead");
		if (ivntypeheads != null && ivntypeheads.size() > 0) {
			Set<Object> ivntypeIds = new HashSet<Object>();
			for (DynamicObject ivntype : ivntypeheads) {
				ivntypeIds.add(ivntype.getPkValue());
			}
			QFilter ivntypeheadFilter = new QFilter("invtype", "in", ivntypeIds);
			billQFilter.and(ivntypeheadFilter);
		}
		// 库存状态
		DynamicObjectCollection invstatusheads = filterInfo.getDynamicObjectCollection("invstatushead");
		if (invstatusheads != null && invstatusheads.size() > 0) {
			Set<Object> invstatusIds = new HashSet<Object>();
			for (DynamicObject invstatus : invstatusheads) {
				invstatusIds.add(invstatus.getPkValue());
			}
			QFilter invstatusheadFilter = new QFilter("invstatus", "in", invstatusIds);
			billQFilter.and(invstatusheadFilter);
		}
		// 批号
		QFilter lotNumberFilter = ReportCommonFilterOrChangeOp.getTextFromToFilter(filterInfo, "lotnumber", "lotnumberfrom", "lotnumberto");
		if (lotNumberFilter != null) {
			billQFilter.and(lotNumberFilter);
		}
		
		return billQFilter;
	}
	
	/**
	 * 默认实现，不返回数据，由子类覆盖
	 * 
	 * @param reportQueryParam
	 *            报表查询参数类。
	 * @param object
	 *            是外部传入的可以用来处理自己逻辑的参数。
	 * @return null
	 * @throws Throwable
	 */
	@Override
	public DataSet query(ReportQueryParam reportQueryParam, Object object) throws Throwable {
		// Subclasses override this; the base returns null and builds no dataset.
		return null;
	}

}
