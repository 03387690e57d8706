/*
 * Form plugin for the real-time inventory balance report. It checks and builds the query
 * parameters, reacts to field changes and toolbar operations, and turns clicks on report cells
 * into other forms. verifyQuery builds a RealBalRptParam and stores it in the query's custom
 * parameters under the class name. beforeQuery later reads it back to add warehouse ids, so the
 * two must run in that order. Most filter, page-setup and selection work is delegated to one
 * RptForm helper, created on first use and held in localRptForm. Cell clicks are routed by field
 * name to base-data views, the lot file, the detail report or the reserve record list, and the
 * tail-difference switch controls which column pickers and buttons are editable or visible.
 */
package kd.scmc.im.report.algox.realbal;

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

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.MultiBaseDataFilterValue;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.bplat.scmc.report.util.ReportUtil;
import kd.scmc.im.business.helper.AuxptyFilterHelper;
import kd.scmc.im.business.helper.LotMainFileHelper;
import kd.scmc.im.business.helper.RealBalTailDiffAdjustHelper;
import kd.scmc.im.business.helper.SupplyChainParameterHelper;
import kd.scmc.im.report.algox.detail.OpenDetailParam;
import kd.scmc.im.report.algox.util.RptColMapConfUpgradeUtil;
import kd.scmc.im.report.algox.util.RptForm;
import kd.scmc.im.report.algox.util.RptUtil;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 即时库存表单插件
 *
 */
public final class RealBalRptForm extends AbstractReportFormPlugin implements BeforeF7SelectListener,
		BeforeFilterF7SelectListener, HyperLinkClickListener {

	private static final Log log = LogFactory.getLog(RealBalRptForm.class);
	private static final String CHECKSNMAINFILE = "checksnmainfile";//查看序列号档案
	private static final String SUPPLEMENTSN = "supplement";//补录序列号
	private static final String PAGE_INVACCSNMAINFILE = "sbs_invaccsnmainfile";//即时库存序列号档案
	private static final String PAGE_SNSUPPLEMENT = "sbs_snsupplement";// 序列号补录
	/**
	 * Fixed master file type id, used as one of the conditions when showLotForm looks up the lot
	 * file.
	 */
	private static final long DEFAULT_MASTERFILETYPEID = 1401417099242528768L;
	/**
	 * Field key of the tail-difference switch; it is read in verifyQuery, beforeQuery,
	 * afterBindData and propertyChanged.
	 */
	private static final String QUERY_TAIL_DIFF = "querytaildiff";// 查询尾差

	/**
	 * Set on the first call to getRptForm and then reused, so every delegated call works through
	 * the same view-bound helper.
	 */
	private RptForm localRptForm;

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Lets the shared helper register its own listeners on the view; this plugin then also
		// listens for hyperlink clicks on the report list control reportlistap.
		getRptForm().register(this);
		ReportList reportlist = this.getControl("reportlistap");
		reportlist.addHyperClickListener(this);
	}

	private RptForm getRptForm() {
		if (localRptForm == null) {
			localRptForm = new RptForm(getView());
		}
		return localRptForm;
	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {

		IReportView view = getView();

		// Returning false stops the query before any parameters are built; both required-field
		// checks run before the data-control check.
		if (RptUtil.isNull(view, "invorg")) {
			// 库存组织是必填项
			return false;
		}
		if (RptUtil.isNull(view, "groupstandard")) {
			// 汇总标准是必填项
			return false;
		}
		// 数据管控
		if (!getRptForm().checkDataCtrl()) {
			return false;
		}
		ReportQueryParam param = getQueryParam();

		// The helper fills the param from the current filter fields; the queryzero flag, the
		// tail-difference switch and the INV0009 supply-chain parameter are then set on top of
		// that.
		RealBalRptParam reportParam = this.buildReportParms();

		// 过滤现存量=0的数据
		reportParam.setQueryZero(param.getFilter().getBoolean("queryzero"));
		// Boolean.TRUE.equals treats an unset switch the same as false.
		reportParam.setQueryTailDiff(Boolean.TRUE.equals(this.getModel().getValue(QUERY_TAIL_DIFF)));

		boolean onlyBaseUnit = SupplyChainParameterHelper.getEnableScmParam("INV0009");
		reportParam.setBaseUnitOnly(onlyBaseUnit);

		// 报表参数
		param.getCustomParam().put(RealBalRptParam.class.getName(), reportParam);

		return true;
	}

	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		super.beforeQuery(queryParam);

		/*
		 * 重新将最新报表字段映射配置更新进报表配置实体 报表的所有查询逻辑都是使用报表字段映射配置实体中字段对应源表的字段去查询，所以更新报表字段映射配置一定要在查询之前
		 */
		try {
			// A failure is logged and shown as a tip, but the query still goes on with whatever
			// mapping is already stored.
			RptColMapConfUpgradeUtil.upgradeColMapConf(1335323842436167680L);
		} catch (Exception ex) {
			log.error("报表字段映射配置更新异常：", ex);
			this.getView()
					.showTipNotification(ResManager.loadKDString("报表字段映射配置更新异常，请查看后台日志。", "IM-E-554533", "scmc-im-report"));
		}

		// 仓库数据权限处理
		List<Long> warehouseIds = getRptForm().warehouseBeforeQuery(queryParam, this.getModel(),
				"im_real_bal_repo");
		// Warehouse ids computed by the helper for the im_real_bal_repo filter are added to the
		// param that verifyQuery stored.
		RealBalRptParam rptParam = (RealBalRptParam) queryParam.getCustomParam().get(RealBalRptParam.class.getName());
		rptParam.setWareHouseIds(warehouseIds);

		// 判断是否为总量预留
		boolean aggregate = (Boolean) DispatchServiceHelper.invokeBizService("mpscmm", "mscommon",
				"MpsReserveService", "getAggregate");
		Map<String, Boolean> totalAggQty = (Map<String, Boolean>) DispatchServiceHelper.invokeBizService("mpscmm",
				"mscommon", "MpsReserveService", "totalAggQty");
		Map<String, String> controlLevel = (Map<String, String>) DispatchServiceHelper.invokeBizService("mpscmm",
				"mscommon", "MpsReserveService", "controLevel");
		// The summary-key check runs only when the reserve service reports aggregate reservation
		// on, the showreport entry of totalAggQty is true, and the showreport control level is
		// strongcon.
		if (aggregate && totalAggQty.get("showreport") && ("strongcon").equals(controlLevel.get("showreport"))) {
			checkDim();
		}

		// 查询尾差
		Boolean queryTailDiff = (Boolean) this.getModel().getValue(QUERY_TAIL_DIFF);
		// The adjust-in and adjust-out buttons are shown only while the tail-difference switch is
		// on.
		if (queryTailDiff) {
			getView().setVisible(Boolean.TRUE, new String[] { "bar_adjustin", "bar_adjustout" });
		} else {
			getView().setVisible(Boolean.FALSE, new String[] { "bar_adjustin", "bar_adjustout" });
		}

	}

	// 判断启用总量预留参数时，报表汇总依据是否合法
	private void checkDim() {
		// 获取报表汇总维度
		String showKeycols = (String) this.getModel().getValue("showkeycols");
		// With no summary keys nothing is checked. Otherwise each report key is translated through
		// the real-balance source map, and each aggregate field through the service's colsBillMap.
		// The check passes only if every translated report key is among the translated aggregate
		// fields. For example, keys material,warehouse whose source columns are both aggregate
		// dimensions pass; adding a key whose source column is not an aggregate dimension throws.
		if (StringUtils.isNotEmpty(showKeycols)) {
			// Empty segments from leading, trailing or doubled commas are dropped by the check
			// below.
			String[] showKeycolArr = showKeycols.split(",");
			List<String> showKeycolList = new ArrayList<>(showKeycolArr.length);
			for (String value : showKeycolArr) {
				if (StringUtils.isNotEmpty(value)) {
					showKeycolList.add(value);
				}
			}
			// 获取 即时库存绑定的总量预留合并维度
			List<String> aggregateField = (List<String>) DispatchServiceHelper.invokeBizService("mpscmm",
					"mscommon", "MpsReserveService", "getAggregateField");
			Map<String, String> repoColSrcColMap = getShowKeyMap();
			// An empty map means the report configuration has no source block for
			// im_inv_realbalance.
			if (repoColSrcColMap.size() == 0) {
				throw new KDBizException(
						ResManager.loadKDString("没有配置即时库存数据源。", "RealBalRptForm_2", "scmc-im-report"));
			}
			Map<String, String> colMap = (Map<String, String>) DispatchServiceHelper.invokeBizService("mpscmm",
					"mscommon", "MpsReserveService", "colsBillMap");
			List<String> aggDimList = new ArrayList<>(aggregateField.size());
			// 总量预留合并依据（mrp）
			for (String colString : aggregateField) {
				String dim = colMap.get(colString);
				aggDimList.add(dim);
			}
			// 即时库存报表汇总依据（mrp）
			List<String> invDimList = new ArrayList<>(showKeycolList.size());
			for (String showKey : showKeycolList) {
				// A key that is missing from the map adds null, which then matches only if the
				// aggregate list also holds null.
				String dim = repoColSrcColMap.get(showKey);
				invDimList.add(dim);
			}
			if (aggDimList.containsAll(invDimList)) {
				return;
			} else {
				throw new KDBizException(ResManager.loadKDString(
						"启用总量预留时，即时库存报表汇总依据不允许包含非总量预留维度，请修改汇总依据。", "RealBalRptForm_3", "scmc-im-report"));
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Passes the seven column keys from getRemoveFilterGridCols to the helper's page setup.
		getRptForm().initPage(this.getRemoveFilterGridCols());
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 查询尾差
		setEnableByTailDiff();
		getRptForm().changeContainLowerGrp();
	}

	/**
	 * 
	 * 根据<code>查询尾差</code>的值，设置 <code>汇总维度和数量列是否可编辑</code>
	 *
	 */
	private void setEnableByTailDiff() {

		Object value = this.getModel().getValue(QUERY_TAIL_DIFF);

		// An unset switch leaves the pickers' editable state as it is.
		if (value == null) {
			return;
		}

		boolean queryTailDiff = (boolean) value;

		// The summary and quantity column pickers can be edited only while tail-difference
		// querying is off.
		getView().setEnable(Boolean.valueOf(!queryTailDiff), new String[] { "showkeycols", "showqtycols" });

	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String name = e.getProperty().getName();
		// The switch is handled here and is not passed to the helper; changes to any other field
		// go to the helper.
		if (QUERY_TAIL_DIFF.equals(name)) {
			changeQueryTailDiff(e);
			return;
		}
		this.getRptForm().propertyChanged(e);
	}

	/***
	 * 
	 * 查询尾差值变化时的处理
	 *
	 * @param e 值变化事件参数
	 * 
	 */
	private void changeQueryTailDiff(PropertyChangedArgs e) {
		ChangeData[] changeSet = e.getChangeSet();
		// Only the first change entry is read, and its new value decides between the two branches.
		Object newValue = changeSet[0].getNewValue();
		// Turning the switch off re-enables both pickers and shows queryzero, but keeps the column
		// values that were set when it was turned on.
		if (!(Boolean) newValue) {
			getView().setEnable(Boolean.TRUE, new String[] { "showkeycols" });// 汇总维度可编辑
			getView().setEnable(Boolean.TRUE, new String[] { "showqtycols" });// 数量列可编辑
			getView().setVisible(Boolean.TRUE, new String[] { "queryzero" });// 过滤数量为0数据可见
		} else {
			// 汇总依据选中A组全部字段，数量列选中B组全部字段
			ReportConf reportConf = ReportDataHandle.loadReportConf(this.getModel().getDataEntityType().getName());

			boolean onlyBaseUnit = SupplyChainParameterHelper.getEnableScmParam("INV0009");

			StringBuilder showKeyBuilder = new StringBuilder();
			StringBuilder showQtyBuilder = new StringBuilder();

			// Walks the big-table column config. Columns of calc type A go into the summary key
			// list and type B into the quantity list, each joined by commas. When INV0009 is on,
			// unit is skipped from A and qty from B. For example, A columns material, unit,
			// warehouse with INV0009 on give material,warehouse.
			List<BigTableColConf> bigTableColConfs = reportConf.getBigTableColConf();
			int i = 0;
			int j = 0;
			for (BigTableColConf colConf : bigTableColConfs) {
				if ("A".equals(colConf.getCalType())) {
					if (onlyBaseUnit && "unit".equals(colConf.getCol())) {
						continue;
					}
					// i counts only A columns actually appended (j does the same for B), so a
					// skipped first column does not leave a leading comma.
					if (i > 0) {
						showKeyBuilder.append(",");
					}
					showKeyBuilder.append(colConf.getCol());
					i++;
				} else if ("B".equals(colConf.getCalType())) {
					if (onlyBaseUnit && "qty".equals(colConf.getCol())) {
						continue;
					}
					if (j > 0) {
						showQtyBuilder.append(",");
					}
					showQtyBuilder.append(colConf.getCol());
					j++;
				}
			}
			this.getModel().setValue("showkeycols", showKeyBuilder.toString());
			this.getModel().setValue("showqtycols", showQtyBuilder.toString());

			// 汇总字段由系统自动维护
			getView().setEnable(Boolean.FALSE, new String[] { "showkeycols" });
			getView().setEnable(Boolean.FALSE, new String[] { "showqtycols" });
			// 隐藏"过滤数量为0的数据"
			getView().setVisible(Boolean.FALSE, new String[] { "queryzero" });

			ReportList reportList = this.getView().getControl("reportlistap");
			reportList.setDefaultSelectRow(true);
		}
	}

	private RealBalRptParam buildReportParms() {
		// A fresh param on each call, so one query's values never leak into the next.
		RealBalRptParam param = new RealBalRptParam();
		getRptForm().buildRptParam(param);
		return param;
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent f7) {
		getRptForm().beforeF7Select(f7);
	}

	@Override
	public void beforeF7Select(BeforeFilterF7SelectEvent f7) {
		// Overload for F7 selection inside the filter grid; unlike the field overload above, it
		// also hands the model to the helper.
		getRptForm().beforeF7Select(f7, this.getModel());
	}

	private Set<String> getRemoveFilterGridCols() {
		// The three _avb and three _lock quantity keys plus id; the set is handed to initPage in
		// afterCreateNewData.
		Set<String> removedPros = new HashSet<String>(7);
		removedPros.add("qty_avb");
		removedPros.add("qty2nd_avb");
		removedPros.add("baseqty_avb");
		removedPros.add("qty_lock");
		removedPros.add("qty2nd_lock");
		removedPros.add("baseqty_lock");
		removedPros.add("id");
		return removedPros;
	}

	@Override
	public void loadOtherEntryFilter(DynamicObject scheme) {
		super.loadOtherEntryFilter(scheme);
		getRptForm().loadOtherEntryFilter(scheme);
	}

	@Override
	public void setOtherEntryFilter(FilterInfo filterInfo) {
		// The filterInfo argument is not used; the helper saves the auxentry rows by itself.
		getRptForm().saveEntryFilter("auxentry");
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		getRptForm().closedCallBack(evt);
	}

	@Override
	public void click(EventObject evt) {
		getRptForm().click(evt, this);
	}

	/**
	 * 子表新增行后, 设置辅助属性分录的可编辑性.
	 */
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		// Editability of the aux property entry is recomputed after each row is added.
		AuxptyFilterHelper.setAuxEntryEnable(this.getModel(), this.getView());
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		// Runs after the operation has finished; only the two serial-number keys open a form, and
		// any other key does nothing here.
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		switch (operateKey) {
			case CHECKSNMAINFILE:// 查看序列号档案
				openSnInterface(PAGE_INVACCSNMAINFILE);
				break;
			case SUPPLEMENTSN:// 补录序列号
				openSnInterface(PAGE_SNSUPPLEMENT);
				break;
			default:
				break;
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		AbstractOperate operate = (AbstractOperate) args.getSource();
		String operateKey = operate.getOperateKey();

		// Adjust operations build a bill from the selected row and return; the two setting
		// operations open a modal form; any other key passes through unchanged.
		if ("adjustin".equals(operateKey) || "adjustout".equals(operateKey)) {

			/* 尾差调整入库/出库单，应该由用户选择一条，自动带出即时库存单据的信息 */
			buildOtherInOutBill(operateKey, args);
			return;

		}

		if ("adjustin_setting".equals(operateKey) || "adjustout_setting".equals(operateKey)) {

			openSettingForm(operateKey, args);

		}
	}

	/**
	 * 
	 * 打开【尾差调整入库单/出库设置】页面
	 *
	 * @param opKey 操作编码，如：{@code adjustin_setting/adjustout_setting}
	 * @param args  操作事件参数
	 * 
	 */
	private void openSettingForm(String opKey, BeforeDoOperationEventArgs args) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("im_taildiffadjust_setting");
		// The operation key is passed to the opened form as custom parameter opkey.
		showParameter.setCustomParam("opkey", opKey);
		// Any key other than adjustin_setting gets the out-bound caption.
		showParameter.setCaption("adjustin_setting".equals(opKey)
				? ResManager.loadKDString("尾差调整入库设置", "RealBalRptForm_4", "scmc-im-report")
				: ResManager.loadKDString("尾差调整出库设置", "RealBalRptForm_5", "scmc-im-report"));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	/**
	 * 
	 * “调整入库单”和“调整出库单”的处理
	 *
	 * @param opKey 操作编码，{@code adjustin/adjustout}
	 * @param args  操作事件参数
	 * 
	 */
	private void buildOtherInOutBill(String opKey, BeforeDoOperationEventArgs args) {
		ReportList reportList = this.getControl("reportlistap");
		int[] selectedRows = reportList.getEntryState().getSelectedRows();
		// With no row selected it stops with a tip before the helper sees the event.
		if (selectedRows.length == 0) {

			getView()
					.showTipNotification(ResManager.loadKDString("请选择数据后进行操作。", "RealBalRptForm_6", "scmc-im-report"));

			return;
		}
		// The helper returns null after showing its own tip. Otherwise its mapping config becomes
		// a column map and then a bill show parameter. That parameter may also be null, in which
		// case nothing opens.
		DynamicObject commonMapConfig = RealBalTailDiffAdjustHelper.checkData(args, selectedRows);
		if (commonMapConfig == null) {
			// 参数对象为空，提示语已经在方法内给出，不必再做提示
			return;
		}
		Map<String, String> colsMapping = RealBalTailDiffAdjustHelper.getMapping(commonMapConfig);
		BillShowParameter showParameter = RealBalTailDiffAdjustHelper.buildAdjustBill(reportList, colsMapping, opKey);
		if (showParameter != null) {
			getView().showForm(showParameter);
		}
	}

	private void openSnInterface(String baseDataName) {
		ReportList reportList = this.getControl("reportlistap");
		int[] selectedRows = reportList.getEntryState().getSelectedRows();
		IReportListModel reportModel = reportList.getReportModel();
		/*
		 * 1.判断是否选择数据 2.序列号补录只能补录一条数据的序列号，暂不支持多条数据同时补录 3
		 * .获取选择数据的数量，即时库存ID，料品，辅助属性，基本单位，仓库，仓位，数量，批号，库存组织
		 */
		if (selectedRows.length == 0) {
			getView().showTipNotification(
					ResManager.loadKDString("请选择数据后进行操作。", "RealBalRptForm_6", "scmc-im-report"));
			return;
		}
		// Exactly one row must be selected; zero rows and several rows get different tips.
		if (selectedRows.length > 1) {

			getView().showTipNotification(
					ResManager.loadKDString("只能选择一行数据进行操作。", "RealBalRptForm_7", "scmc-im-report"));
			return;
		}
		// A selected index with no row data is treated like an empty selection.
		DynamicObject rowData = reportModel.getRowData(selectedRows[0]);
		if (rowData == null) {
			getView()
					.showTipNotification(ResManager.loadKDString("请选择数据后进行操作。", "RealBalRptForm_6", "scmc-im-report"));
			return;
		}
		String showKeyCols = (String) this.getView().getModel().getValue("showkeycols");

		boolean onlyBaseUnit = SupplyChainParameterHelper.getEnableScmParam("INV0009");

		// The row must carry id, material, auxpty, warehouse, location, baseqty, lotnumber and
		// org, plus unit unless INV0009 is on. The summary keys must also mention auxpty, which is
		// a substring test on the comma list.
		if (!(rowData.containsProperty("id") && rowData.containsProperty("material")
				&& rowData.containsProperty("auxpty") && (onlyBaseUnit || rowData.containsProperty("unit"))
				&& rowData.containsProperty("warehouse") && rowData.containsProperty("location")
				&& rowData.containsProperty("baseqty") && rowData.containsProperty("lotnumber")
				&& rowData.containsProperty("org") && showKeyCols != null && showKeyCols.contains("auxpty"))) {

			getView().showTipNotification(ResManager.loadKDString(
					"请先调整报表显示设置后，再补录序列号。汇总依据需包含“即时库存ID、库存组织、仓库、仓位、物料、辅助属性、批号、基本单位”，汇总值需包含“基本数量”。",
					"IM-E-317487", "scmc-im-report"));
			return;
		}
		Long id = rowData.getLong("id");
		DynamicObject material = rowData.getDynamicObject("material");
		Long invorg = (Long) rowData.getDynamicObject("org").getPkValue();
		// Empty material, aux property, warehouse, location and unit references are passed to the
		// opened page as 0.
		long materialId = material == null ? 0L : (long) material.getPkValue();
		DynamicObject auxproperty = rowData.getDynamicObject("auxpty");
		long auxpty = auxproperty == null ? 0L : (long) auxproperty.getPkValue();
		DynamicObject warehouse = rowData.getDynamicObject("warehouse");
		long warehouseId = warehouse == null ? 0L : (long) warehouse.getPkValue();
		DynamicObject location = rowData.getDynamicObject("location");
		long locationId = location == null ? 0L : (long) location.getPkValue();
		String lotnum = rowData.getString("lotnumber");
		long qty = rowData.getLong("baseqty");
		Map<String, Object> customParams = new HashMap<String, Object>();
		customParams.put("formId", baseDataName);
		customParams.put("billtype", baseDataName);
		customParams.put("invaccid", id);
		customParams.put("material", materialId);
		customParams.put("auxpty", auxpty);
		// unitid is sent only when INV0009 is off, matching the check above where unit may then be
		// absent.
		if (!onlyBaseUnit) {
			DynamicObject unit = rowData.getDynamicObject("unit");
			long unitId = unit == null ? 0L : (long) unit.getPkValue();
			customParams.put("unitid", unitId);
		}
		customParams.put("warehouseid", warehouseId);
		customParams.put("locationid", locationId);
		customParams.put("qty", qty);
		customParams.put("lotnum", lotnum);
		customParams.put("invorg", invorg);
		// Looks up an existing supplement record for this inventory id. It is read for both pages
		// but used only in the supplement branch, where a hit opens that record and a miss opens a
		// new one.
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(PAGE_SNSUPPLEMENT, "id",
				new QFilter[] { new QFilter("invaccid", "=", id) });
		if (PAGE_SNSUPPLEMENT.equals(baseDataName)) {
			BaseShowParameter baseShowParameter = new BaseShowParameter();
			baseShowParameter.setCaption(
					ResManager.loadKDString("补录序列号", "RealBalRptForm_8", "scmc-im-report"));
			baseShowParameter.setFormId(PAGE_SNSUPPLEMENT);
			if (dynamicObject != null) {
				Object pagePkValue = dynamicObject.getPkValue();
				baseShowParameter.setPkId(pagePkValue);
			}

			baseShowParameter.setCustomParams(customParams);
			baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			getView().showForm(baseShowParameter);
		} else {
			// The serial archive page is opened through a generic show parameter built from
			// customParams, whose formId entry carries the page key.
			FormShowParameter formShowParameter = FormShowParameter.createFormShowParameter(customParams);
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setCaption(
					ResManager.loadKDString("序列号", "RealBalRptForm_9", "scmc-im-report"));
			getView().showForm(formShowParameter);
		}

	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent e) {
		String key = e.getFieldName();
		// Routes by clicked field: material opens a modal view, warehouse a new tab, qty or
		// baseqty the detail report, lotnumber the lot file, and baseqty_lock the reserve record
		// list; other fields do nothing.
		DynamicObject row = RptUtil.getRptRowData(e);

		if ("material".equals(key)) {
			createBaseDataView(row.getDynamicObject(key).getPkValue(), "bd_material");
		} else if ("lotnumber".equals(key)) {
			this.showLotForm(row);
		} else if ("qty".equals(key) || "baseqty".equals(key)) {
			this.showDetailRpt(e);
		} else if ("warehouse".equals(key)) {
			this.createBaseDataView(row.getDynamicObject(key).getPkValue(), "bd_warehouse");
		} else if ("baseqty_lock".equals(key)) {
			// 打开总量预留记录表展示总量预留信息
			this.openReserveView(row);
		}
	}

	private void openReserveView(DynamicObject rowData) {
		// 汇总行("linetype"==2 || "linetype"==1)不处理
		String linetype = rowData.getString("linetype");
		// Any other linetype, null included, goes on to build the reserve filter.
		if ("1".equals(linetype) || "2".equals(linetype)) {
			return;
		} else {
			ReportQueryParam param = getQueryParam();
			Map<String, QFilter> commFilter = param.getFilter().getCommFilter();
			List<FilterItemInfo> filterItems = param.getFilter().getFilterItems();
			// 构造即时库存报表汇总依据{显示字段}：session显示字段换成即时库存实体字段
			String showKeycols = (String) this.getModel().getValue("showkeycols");
			String[] showKeycolArr = showKeycols.split(",");
			List<String> showKeycolList = new ArrayList<>(showKeycolArr.length);
			for (String value : showKeycolArr) {
				if (StringUtils.isNotEmpty(value)) {
					showKeycolList.add(value);
				}
			}
			// 即时库存字段：总量预留字段
			Map<String, String> repoColSrcColMap = getShowKeyMap();
			// 1,获取即时库存：总量预留合并维度相同信息 1.1 报表预留字段关系map
			Map<String, String> colMap = (Map<String, String>) DispatchServiceHelper.invokeBizService("mpscmm",
					"mscommon", "MpsReserveService", "colsMap");
			Map<String, IDataEntityProperty> invFieldMap = MetadataServiceHelper
					.getDataEntityType("msmod_reserve_record").getAllFields();
			// 总量预留维度都是根据即时库存 进行汇总的 可以根据即时库存行上的字段信息 构造总量预留的查询条件
			QFilter fs = new QFilter("bal_obj", "=", "im_inv_realbalance");
			// 1.2 处理即时库存的库存组织过滤 得到总量预留对应的id 拼接查询条件
			// 库存组织特殊处理
			List<Object> orgId = new ArrayList<>(filterItems.size());
			// Org ids from each invorg filter item are matched against the reserve field for org.
			// That field is found by mapping org through repoColSrcColMap, then colMap, and
			// prefixing s_.
			for (FilterItemInfo filterItem : filterItems) {
				if ("invorg".equals(filterItem.getPropName())) {
					DynamicObjectCollection value = (DynamicObjectCollection) filterItem.getValue();
					for (DynamicObject dynamicObject : value) {
						orgId.add(dynamicObject.getPkValue());
					}
					fs.and(new QFilter("s_" + colMap.get(repoColSrcColMap.get("org")), "in", orgId));
				}
			}
			// 1.3 总量预留合并依据中的字段信息
			if (commFilter.size() > 0) {
				QFilter qFilter = commFilter.get("im_real_bal_repo");
				if (qFilter != null) {
					// 1.3.2 源表中不存在的字段，条件替换为恒真条件
					String newField = getRecordField(qFilter, colMap, repoColSrcColMap, invFieldMap);
					if (StringUtils.isEmpty(newField)) {
						qFilter.__setProperty("1");
						qFilter.__setCP("=");
						qFilter.__setValue(1);
					} else {
						qFilter.__setProperty("s_" + newField);
						// Multi-base-data values carry their own join property, which transValue
						// renames in the same way.
						transValue(qFilter);
					}
					List<QFilter.QFilterNest> nests = qFilter.getNests(true);
					for (QFilter.QFilterNest nest : nests) {
						QFilter filter = nest.getFilter();
						String nestField = getRecordField(filter, colMap, repoColSrcColMap, invFieldMap);
						if (StringUtils.isEmpty(nestField)) {
							filter.__setProperty("1");
							filter.__setCP("=");
							filter.__setValue(1);
							continue;
						}
						filter.__setProperty("s_" + nestField);
						transValue(filter);
					}
					fs.and(qFilter);
				}
			}
			// 1.4 获取即时库存报表汇总依据{显示字段}过滤
			for (String showKey : showKeycolList) {
				// 即时库存绑定的 总量预留行上字段
				String recordField = colMap.get(repoColSrcColMap.get(showKey));
				if (invFieldMap.containsKey("s_" + recordField) && StringUtils.isNotEmpty(recordField)) {
					// 拼接即时库存系统的查询条件
					Object showObj = rowData.get(showKey);
					if (showObj instanceof DynamicObject) {
						long pkValue = (Long) ((DynamicObject) showObj).getPkValue();
						fs.and(new QFilter("s_" + recordField, "=", pkValue));
					} else if (showObj == null) {
						DynamicProperty property = rowData.getDynamicObjectType().getProperty(showKey);
						// 即时库存中批号字段是文本类型的
						if (property != null && (String.class == property.getPropertyType()
								|| Date.class == property.getPropertyType())) {
							fs.and(new QFilter("s_" + recordField, "is null", null));
						} else {
							fs.and(new QFilter("s_" + recordField, "=", 0));
						}
					} else {
						fs.and(new QFilter("s_" + recordField, "=", showObj));
					}
				}
			}
			// 1.5 仓库特殊处理
			ReportQueryParam queryParam = getQueryParam();
			List<Long> warehouseIds = getRptForm().warehouseBeforeQuery(queryParam, this.getModel(),
					"im_real_bal_repo");
			// 0 is added to the permitted warehouse ids, so reserve rows whose warehouse id is 0
			// also pass the in condition.
			warehouseIds.add(0L);
			fs.and(new QFilter("s_warehouse", "in", warehouseIds));
			// 2,展示总量预留报表
			ListShowParameter showParameter = new ListShowParameter();
			// Both filter panels are hidden, so the list opens restricted only by fs.
			showParameter.setShowFilter(false);
			showParameter.setShowQuickFilter(false);
			showParameter.setBillFormId("msmod_reserve_record");
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.getListFilterParameter().setFilter(fs);
			this.getView().showForm(showParameter);
		}
	}

	// 过滤字段是双基础资料 需要与字段进行匹配
	private void transValue(QFilter qFilter) {
		Object value = qFilter.getValue();
		// Only MultiBaseDataFilterValue is rebuilt, keeping its base-data name and values but with
		// an s_-prefixed join property; other values stay as they are.
		if (value instanceof MultiBaseDataFilterValue) {
			MultiBaseDataFilterValue multiValue = (MultiBaseDataFilterValue) value;
			MultiBaseDataFilterValue newValue = new MultiBaseDataFilterValue(multiValue.getBaseDataName(),
					"s_" + multiValue.getJoinProperty(), multiValue.getValue());
			qFilter.__setValue(newValue);
		}
	}

	private Map<String, String> getShowKeyMap() {
		ReportConf reportConf = ReportDataHandle.loadReportConf(this.getModel().getDataEntityType().getName());
		List<SrcBlockConf> srcBlockConf = reportConf.getSrcBlockConf();
		Map<String, String> showKeyMap = new HashMap<String, String>(16);
		// Returns the report-to-source column map of the first block whose source entity is
		// im_inv_realbalance, or an empty map when there is none.
		for (int i = 0; i < srcBlockConf.size(); i++) {
			SrcBlockConf srcBlock = srcBlockConf.get(i);
			if ("im_inv_realbalance".equals(srcBlock.getSrcEntity())) {
				return srcBlockConf.get(i).getRepoColSrcColMap();
			}
		}
		return showKeyMap;
	}

	private String getRecordField(QFilter qFilter, Map<String, String> colMap, Map<String, String> repoColSrcColMap,
			Map<String, IDataEntityProperty> invFieldMap) {
		// 拿到filter中的字段名称( "auxpty.group")，根据colMap和invFieldMap判断是否有这个值
		String[] split = qFilter.getProperty().split("\\.");
		String recordField = colMap.get(repoColSrcColMap.get(split[0]));
		split[0] = recordField;
		if (!invFieldMap.containsKey("s_" + split[0])) {
			return null;
		}
		return StringUtils.join(split, ".");
	}

	/**
	 * 显示库存明细表
	 *
	 * @param e
	 */
	private void showDetailRpt(HyperLinkClickEvent e) {
		ReportShowParameter rsp = new ReportShowParameter();
		rsp.setFormId("im_detail_rpt");
		rsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		OpenDetailParam param = this.buildOpenDetailParam(e);
		// The param is serialized to JSON under OpenDetailParam's class name. The show parameter
		// is also stored on this form's own show parameter under reportShowParameter before it
		// opens in a new tab.
		rsp.setCustomParam(OpenDetailParam.class.getName(), SerializationUtils.toJsonString(param));
		this.getView().getFormShowParameter().setCustomParam("reportShowParameter", rsp);
		getView().showForm(rsp);
	}

	private OpenDetailParam buildOpenDetailParam(HyperLinkClickEvent e) {
		OpenDetailParam param = new OpenDetailParam();
		RptForm rptForm = getRptForm();
		DynamicObject data = getModel().getDataEntity();
		// Starts from the filter: the helper's org ids, dates from getPreDate to now, the
		// groupstandard id, material group and material ranges, material type, quantity columns
		// and the common filter condition. reBuildReportParms then narrows these to the clicked
		// row.
		param.setOrgId(rptForm.getOrgIds());

		// 查询日期范围
		Date now = new Date();
		Date preDate = getPreDate(now);
		param.setDateFrom(preDate);
		param.setDateTo(now);

		// 汇总依据
		param.setGroupStandard(data.getDynamicObject("groupstandard").getLong("id"));

		// 物料分组
		param.setGroupFrom(RptUtil.getBaseDataObjIds(getView(), "groupfrom"));
		DynamicObject baseData = data.getDynamicObject("groupto");
		if (baseData != null) {
			param.setGroupTo(baseData.getPkValue());
		}

		// 物料
		param.setMaterialFrom(RptUtil.getBaseDataObjIds(getView(), "materialfrom"));
		baseData = data.getDynamicObject("materialto");
		if (baseData != null) {
			param.setMaterialTo(baseData.getPkValue());
		}

		// 物料类型
		param.setMaterialType(data.getString("materialtype"));

		// 数量列
		param.setShowQtys(data.getString("showqtycols"));

		// 通用过滤器
		FilterGrid grid = this.getControl("commonfs");
		FilterCondition condition = grid.getFilterGridState().getFilterCondition();
		// reBuildReportParms appends row conditions to the condition it reads back from the param.
		param.setCondition(condition);

		// 子表变量
		this.reBuildReportParms(param, e);

		return param;
	}

	private Date getPreDate(Date now) {
		// 取明细表起始日期技术参数，缺省为最近30日
		DynamicObject queried = QueryServiceHelper.queryOne("im_invdbparam", "value",
				new QFilter("key", "=", "detailrpt_fromdate").toArray());
		if (queried == null) {
			return DateUtils.addDays(now, -29);
		}
		try {
			Integer days = Integer.parseInt(queried.getString("value"));
			if (days > 365) {
				// 最大只能到1年的范围
				return DateUtils.addDays(now, (365 - 1) * -1);
			}
			return DateUtils.addDays(now, -1 * (days - 1));
		} catch (Exception e) {
			log.error(e);
			// 参数转换失败时使用默认范围
			return DateUtils.addDays(now, -29);
		}

	}

	/**
	 * 重新构建报表过滤参数
	 *
	 * @param param
	 * @param e
	 */
	private void reBuildReportParms(OpenDetailParam param, HyperLinkClickEvent e) {
		DynamicObject rowData = RptUtil.getRptRowData(e);
		String lineType = rowData.getString("linetype");
		Set<String> dimCols = null;
		// Row type decides the dimensions: null or 0 uses showkeycols, 1 uses sumkeycols, and any
		// other type uses none, so only the filter values apply.
		if (lineType == null || "0".equals(lineType)) {
			dimCols = ReportUtil.parseCombColVal(getModel(), "showkeycols");
		} else if ("1".equals(lineType)) {
			dimCols = ReportUtil.parseCombColVal(getModel(), "sumkeycols");
		} else {
			dimCols = Collections.emptySet();
		}
		// 去掉即时库存ID:
		dimCols.remove("id");

		// 库存组织
		if (dimCols.remove("org")) {
			DynamicObject org = rowData.getDynamicObject("org");
			if (org != null) {
				List<Long> orgId = param.getOrgId();
				orgId.clear();
				orgId.add(org.getLong("id"));
			}
		}
		// 物料分组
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
		// 物料
		if (dimCols.remove("material")) {
			DynamicObject material = rowData.getDynamicObject("material");
			if (material != null) {
				List<Object> materialIds = param.getMaterialFrom();
				materialIds.clear();
				Object id = material.getPkValue();
				materialIds.add(id);
				param.setMaterialTo(id);
			}
		}
		// 辅助属性
		if (dimCols.remove("auxpty")) {
			DynamicObject auxpty = rowData.getDynamicObject("auxpty");
			if (auxpty != null) {
				param.setAuxptyId(auxpty.getLong("id"));
			}
			param.setAuxptyInfos(null);
		} else {// 详细辅助属性
			param.setAuxptyId(null);
			param.setAuxptyInfos(getAuxptyInfos());
		}

		// 业务日期
		Date producedate = rowData.getDate("producedate");
		Date expirydate = rowData.getDate("expirydate");
		// The date range is replaced only when both producedate and expirydate are set on the row.
		if (producedate != null && expirydate != null) {
			param.setDateFrom(producedate);
			param.setDateTo(expirydate);
		}

		// 属性字段
		FilterGrid grid = getControl("commonfs");
		// 动态实体类型
		MainEntityType type = MetadataServiceHelper.getDataEntityType(grid.getEntityNumber());

		FilterCondition condition = param.getCondition();

		Object obj = null;
		IDataEntityProperty pro = null;
		SimpleFilterRow filterRow = null;
		String dimColName = null;
		boolean isBaseData = false;

		// Each remaining dimension becomes one row on the common filter grid entity. Flex
		// properties and an empty tracknumber are skipped, and base-data fields are compared by
		// their number sub-field. An empty value uses the property's is-null compare type, and a
		// date value is formatted with the property's date format before an equal compare.
		for (String dimCol : dimCols) {
			filterRow = new SimpleFilterRow();
			filterRow.setLogic("0");

			// 当前行值
			obj = rowData.get(dimCol);
			// 当前字段对应的过滤控件
			pro = type.findProperty(dimCol);

			if (pro instanceof FlexProp) {
				continue;
			}

			if ("tracknumber".equals(dimCol) && rowData.get(dimCol) == null) {
				continue;
			}

			/*
			 * 汇总依据，有两种形态: 1.值为DyanamicObject 2.值为非DyanamicObject （在报表计算逻辑中，当字段类型为多基础资料、引用、时间、日期时，会赋值为原始的值，例如后，成员的集合（非DyanamicObject集合），时间、日期的String）
			 * 本处需将时间、日期转为String
			 */
			isBaseData = pro instanceof BasedataProp;
			// 是DyanamicObject的字段需要单独处理，后面的代码所有字段类型都需对应字段类型的过滤控件，所以DyanamicObject字段需配置为BasedataEdit，其中value是number
			dimColName = isBaseData ? dimCol + ".number" : dimCol;
			// 设置过滤条件
			if (obj == null) {
				filterRow.setFieldName(dimColName);
				filterRow.setCompareType(getIsNull(pro));
			} else {
				filterRow.setFieldName(dimColName);
				filterRow.setCompareType(this.getEqual(pro));
				List<FilterValue> vals = new ArrayList<FilterValue>(1);
				FilterValue fVal = new FilterValue();

				Object val = rowData.get(dimColName);
				if (pro instanceof DateTimeProp && val instanceof Date) {
					val = ((DateTimeProp) pro).getDateFormat().format((Date) val);
				}

				fVal.setValue(val);
				vals.add(fVal);
				filterRow.setValue(vals);
			}
			condition.getFilterRow().add(filterRow);
		}
	}

	private List<Map<String, Object>> getAuxptyInfos() {
		DynamicObjectCollection entry = this.getModel().getEntryEntity("auxentry");
		List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>(entry.size());

		Map<String, Object> info = null;
		DynamicObject auxproperty = null;

		for (DynamicObject row : entry) {
			// One map per auxentry row with the keys auxproperty, auxdetailbasebd,
			// auxdetailbasebdid, auxdetailtxt and auxdetailbd; an empty aux property is stored as
			// null.
			info = new HashMap<String, Object>(8);
			auxproperty = row.getDynamicObject("auxproperty");
			info.put("auxproperty", auxproperty == null ? null : auxproperty.getPkValue());
			info.put("auxdetailbasebd", row.getString("auxdetailbasebd"));
			info.put("auxdetailbasebdid", row.getString("auxdetailbasebdid"));
			info.put("auxdetailtxt", row.getString("auxdetailtxt"));
			// 按json格式传递
			List<Object> baseDataIds = RptUtil.getBaseDataIds(row.getDynamicObjectCollection("auxdetailbd"));

			// The base-data ids go in as a JSON array string, or as null when the helper returns
			// null.
			info.put("auxdetailbd", baseDataIds == null ? null : JSON.toJSONString(baseDataIds));
			infos.add(info);
		}

		return infos;
	}

	/**
	 * 获取比较类型：为空
	 *
	 * @return
	 */
	private String getIsNull(IDataEntityProperty pro) {
		// Item class and item class type properties have their own is-null compare ids; any other
		// property, null included, gets ISNULL.
		if (pro instanceof ItemClassProp) {// 物料分类
			return CompareTypeEnum.ITEMCLASSISNULL.getId();
		}
		if (pro instanceof ItemClassTypeProp) {// 计量单位类别
			return CompareTypeEnum.COMBOBOXISNULL.getId();
		}

		return CompareTypeEnum.ISNULL.getId();
	}

	/**
	 * 获取比较类型：等于
	 *
	 * @return
	 */
	private String getEqual(IDataEntityProperty pro) {
		// Same split as getIsNull but for equality; any other property, null included, gets EQUAL.
		if (pro instanceof ItemClassProp) {// 物料分类
			return CompareTypeEnum.ITEMCLASSEQUALS.getId();
		}
		if (pro instanceof ItemClassTypeProp) {// 计量单位类别
			return CompareTypeEnum.CHECKBOXEQUAL.getId();
		}
		return CompareTypeEnum.EQUAL.getId();
	}

	/**
	 * 根据批号主档唯一性控制方式，查询批号档案，并显示到UI上
	 *
	 * @param rowData
	 */
	private void showLotForm(DynamicObject rowData) {
		// Stops with a tip when the lot master file is not in use.
		if (!LotMainFileHelper.isUseLotMainFile()) {
			getView().showTipNotification(
					ResManager.loadKDString("未启用批号主档。", "RealBalRptForm_10", "scmc-im-report"));
			return;
		}

		String showKeyCols = (String) this.getModel().getValue("showkeycols");
		// 物料字段为空时不可查询批号（因为“批号”字段不一定被框-架识别为超链接，故需需查询时手动检查）
		DynamicObject materialDy = rowData.getDynamicObject("material");
		if (materialDy == null) {
			// The tip tells apart material not being a summary key from an empty material on this
			// row, using a substring test on the comma list.
			if (!showKeyCols.contains("material")) {
				getView().showTipNotification(ResManager.loadKDString(
						"查询批号时，汇总依据中必须选中“物料”。", "RealBalRptForm_11", "scmc-im-report"));
			} else {
				getView().showTipNotification(ResManager.loadKDString("查询批号时，当前选中行的“物料”字段不能为空。",
						"RealBalRptForm_12", "scmc-im-report"));
			}
			return;
		}
		// 批号
		String lotnum = rowData.getString("lotnumber");
		Object materialid = materialDy.getPkValue();
		// 根据批号主档唯一性控制方式，组织查询条件
		int unqCtrl = LotMainFileHelper.getUnqctrl();
		// The lot is matched by number, material and the fixed master file type; an org condition
		// is added only for control modes 3 and 4.
		QFilter filter = new QFilter("number", "=", lotnum)
				.and(new QFilter("material", "=", materialid))
				.and(new QFilter("masterfiletype", "=", DEFAULT_MASTERFILETYPEID));
		// 3组织 4组织&物料
		if (unqCtrl == 3 || unqCtrl == 4) {
			// 需要取对应的值
			IDataEntityProperty orgProp = rowData.getDataEntityType().getProperties()
					.get("org");
			// A null property means the row type has no org column, meaning it was not chosen as a
			// summary key; a row with an empty org (such as a subtotal row) gets the second tip.
			if (orgProp == null || rowData.getDynamicObject("org") == null) {
				if (!showKeyCols.contains("org")) {
					getView().showTipNotification(ResManager.loadKDString(
							"批号唯一值范围配置包含组织时，汇总依据中必须选中“库存组织”。", "RealBalRptForm_13", "scmc-im-report"));
				} else {
					getView().showTipNotification(ResManager.loadKDString(
							"批号唯一值范围配置包含组织时，当前选中行的“库存组织”字段不能为空。", "RealBalRptForm_14", "scmc-im-report"));
				}
				return;
			}
			Object orgid = rowData.getDynamicObject("org").getPkValue();
			// The lot's createorg must also equal the row's org.
			filter.and("createorg", "=", orgid);
		}
		DynamicObject lot = QueryServiceHelper.queryOne("bd_lot", "id", filter.toArray());
		// No match stops with a tip; a match is opened by its id.
		if (lot == null) {
			getView()
					.showTipNotification(ResManager.loadKDString("查询不到批号主档。", "RealBalRptForm_15", "scmc-im-report"));
			return;
		}
		Object lotid = lot.getLong("id");

		createBaseDataView(lotid, "bd_lot");
	}

	private void createBaseDataView(Object pkValue, String entityid) {
		IFormView view = this.getView();
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setPkId(pkValue);
		// Opened in view status in the tabap target with this form as parent; only bd_material
		// opens as a modal, every other entity in a new main tab.
		parameter.getOpenStyle().setTargetKey("tabap");
		parameter.setParentFormId(view.getFormShowParameter().getFormId());
		parameter.setStatus(OperationStatus.VIEW);
		parameter.getOpenStyle().setShowType(
				"bd_material".equals(entityid) ? ShowType.Modal : ShowType.MainNewTabPage);
		parameter.setAppId(null);
		parameter.setFormId(entityid);
		this.getView().showForm(parameter);
	}
}
