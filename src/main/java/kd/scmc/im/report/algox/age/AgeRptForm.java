/*
 * Drives the inventory age report's filter form: it keeps an age-interval entry in step with the
 * group flag, the retrospect days and edits to the interval days, and it collects bill type,
 * business type and scheme rows whose age is not calculated. Most form events go to the shared
 * RptForm helper first and are then handled for the age fields. verifyQuery builds an AgeRptParam
 * from the form and stores it in the query param's custom map, and beforeQuery expects to find
 * that entry there when it adds warehouse ids and the excluded rows. The changed flag and the page
 * cache key delete_age_row are the state shared between rebuilds of the age rows.
 */
package kd.scmc.im.report.algox.age;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.AuxptyFilterHelper;
import kd.scmc.im.business.helper.BizTypeHelper;
import kd.scmc.im.business.helper.SystemCallParamHelper;
import kd.scmc.im.report.algox.util.RptColMapConfUpgradeUtil;
import kd.scmc.im.report.algox.util.RptForm;
import kd.scmc.im.report.algox.util.RptUtil;
import kd.scmc.im.utils.FormUtils;

/**
 * 账龄报表表单插件
 */
public final class AgeRptForm extends AbstractReportFormPlugin implements BeforeF7SelectListener, BeforeFilterF7SelectListener {

    private static final Log log = LogFactory.getLog(AgeRptForm.class);

    /**
     * Created lazily by getRptForm on first use, because it is built from the view; every helper
     * call goes through getRptForm.
     */
    private RptForm localRptForm;

    /**
     * Reentry guard shared by initAgeEntry() and rebuildAgeEntry; it is true only during a
     * rebuild.
     */
    private volatile boolean changed;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        getRptForm().register(this);
        // Lets beforeF7Select add filters to the three fields of the excluded rows.
        FormUtils.addF7Listener(this, new String[]{"billtypeentry", "biztypeentry", "invschemeentry"});
    }

    private RptForm getRptForm() {
        if (localRptForm == null) {
            localRptForm = new RptForm(getView());
        }
        return localRptForm;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The helper lays out the page without the columns from getRemoveFilterGridCols, then the
        // age rows are built; with the group flag off and retrospect days empty or outside 1 to
        // 365, building throws KDBizException.
        getRptForm().initPage(getRemoveFilterGridCols());
        initAgeEntry();
    }

    /**
     * 设置辅助属性分录的可用性
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        AuxptyFilterHelper.setAuxEntryEnable(getModel(), getView());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setVisibleByLotAge();
        setVisibleByShowAgeGrp();
        //设置主物料分录是否包含下级分组
        getRptForm().changeContainLowerGrp();
    }

    private void setVisibleByLotAge() {
        // 批号属性管控
        boolean isLotEnable = SystemCallParamHelper.isEnable("sbs_scmcapplevelparam", "INV0003");
        getView().setVisible(isLotEnable, "lotage");
    }

    private void setVisibleByShowAgeGrp() {
        Object showAgeGroup = this.getModel().getValue("showagegroup");
        boolean isShowAgeGroup = (Boolean) showAgeGroup;
        // The two modes exclude each other: with groups on, the age settings show and retrospect
        // days hide, and the reverse when off.
        this.getView().setVisible(isShowAgeGroup, "agesetting");
        this.getView().setVisible(!isShowAgeGroup, "retrospectdays");
    }

    private void initAgeEntry() {
        // While the rows are being rebuilt, changed is set, so the interval edits that the rebuild
        // makes return here without rebuilding again.
        if (changed) {
            return;
        }
        //初始化
        rebuildAgeEntry(buildAgeSegment());
    }

    /**
     * Rebuilds the age rows with changed set, and releases it afterwards, so later edits rebuild
     * as usual.
     */
    private void rebuildAgeEntry(int[] ages) {
        changed = true;
        try {
            initAgeEntry(ages);
        } finally {
            changed = false;
        }
    }

    /**
     * Each boundary becomes one row: row i spans ages[i] to ages[i+1], stores their difference as
     * its interval and is named by AgeRptUtil, and the last row is open-ended with no interval.
     * For {0,30,60} this gives a 0 to 30 row (30), a 30 to 60 row (30) and a last row from 60 on
     * (null).
     */
    private void initAgeEntry(int[] ages) {
        IDataModel model = getModel();
        // Clearing first makes the new rows replace the old set instead of being appended to it.
        model.deleteEntryData("ageentry");
        int[] idxs = getModel().batchCreateNewEntryRow("ageentry", ages.length);
        for (int i = 0; i < ages.length; i++) {
            if (i == ages.length - 1) {
                model.setValue("agename", AgeRptUtil.buildAgeLastName(ages[i]), idxs[i]);
                // The last row keeps no interval; buildAgeSegment(DynamicObject) adds only
                // positive intervals as boundaries.
                model.setValue("ageval", null, idxs[i]);
            } else {
                model.setValue("agename", AgeRptUtil.buildAgeName(ages[i], ages[i + 1]), idxs[i]);
                model.setValue("ageval", ages[i + 1] - ages[i], idxs[i]);
            }
            // Names follow from the boundaries, so they are locked and users edit only the
            // interval days.
            getView().setEnable(Boolean.FALSE, idxs[i], "agename");
        }
    }

    private int[] buildAgeSegment() {
        boolean showAgeGroup = (Boolean) getModel().getValue("showagegroup");
        if (showAgeGroup) {
            return buildAgeSegment(getModel().getDataEntity(true));
        }

        return buildDetailAgeSegment();
    }

    /**
     * 构建账龄分组范围<br/>
     * 按追溯天数逐天生成账龄分段
     */
    private int[] buildDetailAgeSegment() {
        Object value = this.getModel().getValue("retrospectdays");
        if (value == null) {
            throw new KDBizException(ResManager.loadKDString("请录入“账龄追溯范围（天）”。", "AgeRptForm_3", "scmc-im-report"));
        }
        // The accepted range is 1 to 365; beforeFieldPostBack already stops values above 365 at
        // entry.
        final int retrospectDays = (Integer) value;
        if (retrospectDays <= 0) {
            throw new KDBizException(ResManager.loadKDString("“账龄追溯范围（天）”必需大于0。", "AgeRptForm_4", "scmc-im-report"));
        }
        if (retrospectDays > 365) {
            throw new KDBizException(ResManager.loadKDString("“账龄追溯范围（天）”不能大于365。", "AgeRptForm_5", "scmc-im-report"));
        }
        // Boundaries run from 0 to retrospectDays inclusive, so 3 days gives {0,1,2,3}: three
        // one-day rows and an open last row from 3.
        final int[] ageSegment = new int[retrospectDays + 1];
        for (int i = 0; i < retrospectDays + 1; i++) {
            ageSegment[i] = i;
        }
        return ageSegment;
    }

    /**
     * 生成账龄分区<br/>
     * 根据设置的账龄天数动态生成账龄分区，如果修改了天数，则账龄分区相应变化；<br/>
     * 如果未设置有效天数，则恢复默认账龄分区；<br/>
     */
    private int[] buildAgeSegment(DynamicObject data) {
        DynamicObjectCollection ageSetting = data.getDynamicObjectCollection("ageentry");
        List<Integer> ages = new ArrayList<>(ageSetting.size());
        ages.add(0);
        int age = 0;
        for (int i = 0; i < ageSetting.size(); i++) {
            // 刚删除过行时，最后一行的间隔天数不计入
            if (i == ageSetting.size() - 1) {
                // After a row delete, the row now in last place still holds an interval. It is
                // skipped so that row becomes the open-ended bucket: deleting the open row after
                // 30, 30, 60 drops the 60 and gives {0,30,60}. The marker is taken out of the
                // cache map as it is read.
                Map<String, String> cache = getView().getPageCache().getAll();
                String deleteAgeRow = cache.remove("delete_age_row");
                DynamicObject row = ageSetting.get(i);
                if (row.get("ageval") != null && "TRUE".equals(deleteAgeRow)) {
                    continue;
                }
            }
            age = ageSetting.get(i).getInt("ageval");
            // A zero or negative interval adds no boundary.
            if (age > 0)
                ages.add(age);
        }
        // If only the leading 0 is left, there is no usable interval, so the fixed default segment
        // from AgeRptUtil is used.
        if (ages.size() < 2) {
            //如果未设置天数，则采用默认天数分区
            return AgeRptUtil.DEF_AGE_SEGMENT;
        }
        int[] ageSegment = new int[ages.size()];
        for (int i = 0; i < ageSegment.length; i++) {
            ageSegment[i] = i == 0 ? 0 : (ageSegment[i - 1] + ages.get(i));
        }
        return ageSegment;
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        // Only the age entry is guarded; entry1 deletes go ahead, and afterDeleteRow refills an
        // emptied entry1.
        if ("ageentry".equals(e.getEntryProp().getName())) {
            int[] rowIndexs = e.getRowIndexs();
            // Rows 0 and 1 are reserved and cannot be deleted, whichever selected index names them.
            for (int rowIndex : rowIndexs) {
                if (rowIndex == 0 || rowIndex == 1) {
                    throw new KDBizException(ResManager.loadKDString("第一行和第二行为保留行，不能删除。", "AgeRptForm_1", "scmc-im-report"));
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // The shared helper sees every change before the age form handles its own keys.
        getRptForm().propertyChanged(e);
        final String key = e.getProperty().getName();
        switch (key) {
            case "ageval":
                ageValChanged(e);
                break;
            case "showagegroup":
                setVisibleByShowAgeGrp();
                break;
            case "billtypeentry":
                billTypeChanged(e);
                break;
            case "biztypeentry":
                bizTypeChanged(e);
                break;
            default:
                break;

        }
    }

    /**
     * 业务类型变化时清空事务处理方案
     */
    private void bizTypeChanged(PropertyChangedArgs e) {
        ChangeData[] data = e.getChangeSet();
        int rowIndex = data[0].getRowIndex();
        IDataModel model = getModel();
        model.setValue("invschemeentry", null, rowIndex);
    }

    /**
     * 单据类型变化时清空业务类型和事务处理方案
     */
    private void billTypeChanged(PropertyChangedArgs e) {
        ChangeData[] data = e.getChangeSet();
        int rowIndex = data[0].getRowIndex();
        IDataModel model = getModel();
        model.setValue("biztypeentry", null, rowIndex);
        model.setValue("invschemeentry", null, rowIndex);
    }

    private void ageValChanged(PropertyChangedArgs e) {
        ChangeData[] changeSet = e.getChangeSet();
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();
        int rowIndex = changeSet[0].getRowIndex();
        // A cleared or zero interval is rejected, and the old value is written back between
        // beginInit and endInit so the restore does not come back through this handler.
        if (newValue == null || (Integer) newValue == 0) {
            getView().showErrorNotification(ResManager.loadKDString("间隔天数值不能为空。", "AgeRptForm_2", "scmc-im-report"));
            getModel().beginInit();
            getModel().setValue("ageval", oldValue, rowIndex);
            getModel().endInit();
        } else {
            // A valid interval rebuilds every row from the new running sums, so later boundaries
            // shift with it: changing the first of 30, 30, 60 to 15 gives {0,15,45,105}.
            initAgeEntry();
        }
    }


    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        IReportView view = getView();
        // Inventory organization and grouping standard are both required; if either is empty, or
        // the data control check fails, the query does not run.
        if (RptUtil.isNull(view, "invorg") || RptUtil.isNull(view, "groupstandard")) {
            return false;
        }
        if (!this.getRptForm().checkDataCtrl()) {
            return false;
        }
        ReportQueryParam param = this.getQueryParam();
        // Building the param can throw KDBizException from the segment checks, for example when
        // groups are off and the retrospect days are empty.
        AgeRptParam reportParam = buildReportParms();
        param.getCustomParam().put(AgeRptParam.class.getName(), reportParam);
        return true;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        try {
            // A failed column mapping upgrade is only logged and shown as a tip, and the query
            // goes on.
            RptColMapConfUpgradeUtil.upgradeColMapConf(1391981660643508224L);
        } catch (Exception ex) {
            log.error("报表字段映射配置更新异常：", ex);
            getView().showTipNotification(ResManager.loadKDString("报表字段映射配置更新异常，请查看后台日志。", "IM-E-554533", "scmc-im-report"));
        }
        List<Long> warehouseIds = getRptForm().warehouseBeforeQuery(queryParam, this.getModel(), "im_age_rpt");
        Map<String, Object> customParam = queryParam.getCustomParam();
        AgeRptParam rptParam = (AgeRptParam) customParam.get(AgeRptParam.class.getName());
        // Adds the helper's warehouse ids to the param that verifyQuery stored; a missing entry
        // would make this call fail.
        rptParam.setWareHouseIds(warehouseIds);
        // The excluded rows and the lot age value travel as separate custom entries beside the
        // param.
        customParam.put("noCalAge", this.getNoCalAgeInfo());
        customParam.put("lotage", this.getModel().getValue("lotage"));
    }

    /**
     * 获取不计算账龄的信息
     */
    private List<Map<String, Object>> getNoCalAgeInfo() {
        IDataModel model = this.getModel();
        DynamicObjectCollection entrys = model.getEntryEntity("entry1");
        if (entrys == null) {
            return new ArrayList<>(0);
        }
        // Each row with a bill type becomes one map with its bill type key and, when set, its
        // business type and scheme keys; a row with a bill type and a scheme only gives a map with
        // billtype and invscheme. Rows without a bill type are dropped even if their other fields
        // are filled.
        List<Map<String, Object>> list = new ArrayList<>(entrys.size());
        for (DynamicObject entry : entrys) {
            DynamicObject billType = entry.getDynamicObject("billtypeentry");
            //不计算的单据类型 为空 直接忽略掉
            if (billType == null) {
                continue;
            }
            Map<String, Object> map = new HashMap<>(3);
            map.put(AgeRepo.F_billtype, billType.getPkValue());
            DynamicObject bizType = entry.getDynamicObject("biztypeentry");
            DynamicObject invScheme = entry.getDynamicObject("invschemeentry");
            if (bizType != null) {
                map.put(AgeRepo.F_biztype, bizType.getPkValue());
            }
            if (invScheme != null) {
                map.put(AgeRepo.F_invscheme, invScheme.getPkValue());
            }
            list.add(map);
        }
        return list;
    }

    /**
     * 创建参数对象
     */
    private AgeRptParam buildReportParms() {
        AgeRptParam param = new AgeRptParam();
        //公共参数先设置
        this.getRptForm().buildRptParam(param);
        DynamicObject data = getModel().getDataEntity();
        // The boundaries are computed again from the form, so grouped mode uses the current age
        // rows and detail mode uses the retrospect days.
        param.setClosingDate(data.getDate("closingdate"), buildAgeSegment());
        param.setShowAgeGroup(data.getBoolean("showagegroup"));
        return param;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent f7) {
        // The helper handles its own fields first, then the three excluded-row fields get their
        // filters.
        getRptForm().beforeF7Select(f7);
        String name = f7.getProperty().getName();

        if ("biztypeentry".equals(name)) {
            //业务类型
            addBizTypeFilter(f7);
        } else if ("invschemeentry".equals(name)) {
            //事务处理方案
            addInvSchemeFilter(f7);
        } else if ("billtypeentry".equals(name)) {
            addBillTypeFilter(f7);
        }
    }

    private void addBillTypeFilter(BeforeF7SelectEvent f7) {
        // Offered bill types are limited to the source entities listed in the enabled report
        // config for this report; with no such config the selection is cancelled.
        DynamicObject rptConf = BusinessDataServiceHelper.loadSingleFromCache("scmc_report_conf", "srcentry.srcentity", new QFilter("report", "=", "im_age_rpt").and("status", "=", "1").toArray());
        if (rptConf == null) {
            f7.setCancel(true);
            return;
        }
        Set<String> billTypeIds = new HashSet<>(16);
        DynamicObjectCollection entrys = rptConf.getDynamicObjectCollection("srcentry");
        for (DynamicObject entry : entrys) {
            DynamicObject bizType = entry.getDynamicObject("srcentity");
            if (bizType == null) {
                continue;
            }
            // The source entity's primary key is cast to String and matched against billformid
            // below.
            billTypeIds.add((String) bizType.getPkValue());
        }
        ListShowParameter showParameter = (ListShowParameter) f7.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(new QFilter("billformid", "in", billTypeIds));
    }

    private void addInvSchemeFilter(BeforeF7SelectEvent f7) {
        int row = f7.getRow();
        DynamicObject billType = (DynamicObject) getModel().getValue("billtypeentry", row);
        DynamicObject bizType = (DynamicObject) getModel().getValue("biztypeentry", row);
        // Schemes depend on both the bill type and the business type of the row; if either is
        // missing, the selection is cancelled with a tip.
        if (billType == null || bizType == null) {
            getView().showTipNotification(ResManager.loadKDString("请录入业务类型。", "ImBillBeforeF7Select_2", "scmc-im-formplugin"));
            f7.setCancel(true);
            return;
        }
        ListShowParameter showParameter = (ListShowParameter) f7.getFormShowParameter();
        // Keeps schemes whose business type entries include the chosen type and whose bill form is
        // the form of the row's bill type.
        showParameter.getListFilterParameter().setFilter(new QFilter("bitypeentry.biztype", "=", bizType.getPkValue()).and("billform", "=", billType.get("billformid_id")));
    }

    private void addBizTypeFilter(BeforeF7SelectEvent f7) {
        int row = f7.getRow();
        DynamicObject billType = (DynamicObject) getModel().getValue("billtypeentry", row);
        if (billType == null) {
            getView().showTipNotification(ResManager.loadKDString("请录入单据类型。", "ImBillBeforeF7Select_1", "scmc-im-formplugin"));
            f7.setCancel(true);
            return;
        }
        String formId = billType.getString("billformid.number");
        List<Object> bizTypeIds = BizTypeHelper.getBizTypeIds(billType.getPkValue(), formId);
        // An empty id list leaves the list unfiltered instead of showing nothing.
        if (bizTypeIds.isEmpty()) {
            return;
        }
        ListShowParameter showParameter = (ListShowParameter) f7.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", bizTypeIds));
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent f7) {
        getRptForm().beforeF7Select(f7, this.getModel());
    }

    /**
     * @return 过滤掉的列
     */
    private Set<String> getRemoveFilterGridCols() {
        // Passed to initPage in afterCreateNewData as the columns to leave out.
        Set<String> removedPros = new HashSet<>();
        removedPros.add(AgeRepo.F_datatype);
        removedPros.add(AgeRepo.F_biztime);
        removedPros.add("materialmasterid");

        removedPros.add(AgeRepo.F_billtype);
        removedPros.add(AgeRepo.F_biztype);
        removedPros.add(AgeRepo.F_invscheme);
        return removedPros;
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        final String name = e.getEntryProp().getName();
        switch (name) {
            case "ageentry":
                deleteAgeEntryRow();
                break;
            case "entry1":
                deleteEntry1Row();
                break;
            default:
                break;
        }
    }

    private void deleteEntry1Row() {
        int count = this.getModel().getEntryRowCount("entry1");
        //分录被删空后补一个空行
        if (count == 0) {
            getModel().createNewEntryRow("entry1");
        }
    }

    private void deleteAgeEntryRow() {
        Map<String, String> all = this.getView().getPageCache().getAll();
        // The marker is read in grouped mode by buildAgeSegment(DynamicObject) during the rebuild
        // on the next line.
        all.put("delete_age_row", "TRUE");
        initAgeEntry();
    }

    @Override
    public void loadOtherEntryFilter(DynamicObject scheme) {
        super.loadOtherEntryFilter(scheme);
        // Loading a scheme rebuilds the age rows from the saved age entry, whatever the flag.
        rebuildAgeEntry(buildAgeSegment(scheme));
        initExcludeEntry(scheme);
        getRptForm().loadOtherEntryFilter(scheme);
    }

    /**
     * 初始化不计算账龄的分录
     */
    private void initExcludeEntry(DynamicObject scheme) {
        DynamicObjectCollection entrys = scheme.getDynamicObjectCollection("entry1");
        int size = entrys.size();
        IDataModel model = getModel();
        // The current entry1 rows are cleared first, so a scheme with no excluded rows leaves none.
        model.deleteEntryData("entry1");
        if (size == 0) {
            return;
        }
        // Fields are set in order of their dependency: a bill type change clears the business type
        // and scheme of its row, and a business type change clears the scheme, so setting them in
        // the reverse order would lose the later values.
        model.batchCreateNewEntryRow("entry1", size);
        DynamicObject entry;
        for (int i = 0; i < size; i++) {
            entry = entrys.get(i);
            model.setValue("billtypeentry", entry.get("billtypeentry"), i);
            model.setValue("biztypeentry", entry.get("biztypeentry"), i);
            model.setValue("invschemeentry", entry.get("invschemeentry"), i);
        }
    }

    @Override
    public void setOtherEntryFilter(FilterInfo filterInfo) {
        // Saves the auxiliary property rows, age rows and excluded rows through the helper; the
        // passed filter info is not used.
        getRptForm().saveEntryFilter("auxentry", "ageentry", "entry1");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        getRptForm().closedCallBack(evt);
    }

    @Override
    public void click(EventObject evt) {
        this.getRptForm().click(evt, this);
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        String key = e.getKey();
        if ("retrospectdays".equals(key)) {
            Object range = e.getValue();
            // Blank input is let through here; buildDetailAgeSegment reports it when the segment
            // is built.
            if (StringUtils.isBlank(range)) {
                return;
            }
            // A value above 365 is cancelled before it reaches the model, and updateView redraws
            // the field so it keeps the old number.
            if (Integer.parseInt(range.toString()) > 365) {
                e.setCancel(true);
                this.getView().updateView(key);
                this.getView().showTipNotification(ResManager.loadKDString("“账龄追溯范围（天）”不能大于365。", "AgeRptForm_5", "scmc-im-report"));
            }
        }
    }
}
