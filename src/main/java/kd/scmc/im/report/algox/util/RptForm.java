/*
 * Shared logic for inventory report forms, driven by the plugin that owns the IReportView, which
 * forwards its F7, property-change, click and close-callback events here. initPage fills in the
 * default organizations and group standard and fills the column combos from the report
 * configuration. propertyChanged keeps the group and material from/to fields consistent, and
 * buildRptParam turns the header, the aux-property entry and the commonfs filter panel into an
 * RptParam. The aux entry is filled either by the detail list opened in click and rebuilt in
 * closedCallBack, or from a saved scheme in loadOtherEntryFilter. All state lives in the view's
 * model and page cache; this class holds only the view.
 */
package kd.scmc.im.report.algox.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.bplat.scmc.report.util.ReportUtil;
import kd.scmc.im.business.helper.AuxptyFilterHelper;
import kd.scmc.im.report.common.AnalyseReportConst;
import kd.scmc.im.utils.F7Utils;
import kd.scmc.im.utils.FormUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 库存报表表单的公共处理：表头默认值、F7过滤、数据权限、报表参数、辅助属性过滤分录
 */
public class RptForm {

    /**
     * Field keys of the report header, the aux-property entry and the filter-panel control, shared
     * by the event handlers below.
     */
    private static final String F_INVORG = "invorg";
    private static final String F_GROUPSTANDARD = "groupstandard";
    private static final String F_GROUPFROM = "groupfrom";
    private static final String F_GROUPTO = "groupto";
    private static final String F_CONTAINLOWERGRP = "containlowergrp";
    private static final String F_MATERIALFROM = "materialfrom";
    private static final String F_MATERIALTO = "materialto";
    private static final String F_MATERIALTYPE = "materialtype";
    private static final String E_AUX = "auxentry";
    private static final String F_AUXPROPERTY = "auxproperty";
    private static final String F_AUXDETAILTXT = "auxdetailtxt";
    private static final String F_AUXDETAILBD = "auxdetailbd";
    private static final String COMMONFS = "commonfs";
    /** 辅助属性值(弹性域的值实体) */
    private static final String AUX_VALUE_ENTITY = "bd_flexauxprop";
    /** 辅助属性明细弹窗的回调标识 */
    private static final String ACTION_AUX_DETAIL = "auxdetail";
    /** 页面缓存：随过滤方案保存的分录 */
    private static final String CACHE_ENTRY_FILTER = "entryfilter";

    /**
     * Every read and write goes through this view, and getModel asks it for the model on each call
     * instead of keeping its own reference.
     */
    private final IReportView view;

    public RptForm(IReportView view) {
        this.view = view;
    }

    private IDataModel getModel() {
        return view.getModel();
    }

    private String getFormId() {
        return getModel().getDataEntityType().getName();
    }

    /**
     * 表头基础资料字段的F7及过滤面板的F7都由插件监听，插件再转给本类的beforeF7Select
     */
    public <P extends AbstractReportFormPlugin & BeforeF7SelectListener & BeforeFilterF7SelectListener> void register(P plugin) {
        // Every basedata or multi-basedata header property is registered, so a newly added field
        // of that kind is routed to beforeF7Select without further code; the filter panel's F7
        // goes to the two-argument overload.
        List<String> keys = new ArrayList<>();
        for (IDataEntityProperty pro : getModel().getDataEntityType().getProperties().values()) {
            if (pro instanceof BasedataProp || pro instanceof MulBasedataProp) {
                keys.add(pro.getName());
            }
        }
        FormUtils.addF7Listener(plugin, keys.toArray(new String[0]));
        FilterGrid grid = view.getControl(COMMONFS);
        grid.addFilterF7SelectListener(plugin);
    }

    /**
     * 初始化页面：有权限的库存组织、默认物料分类标准、报表配置中的汇总依据及数量列、过滤面板字段
     *
     * @param removed 过滤面板不显示的字段
     */
    public void initPage(Set<String> removed) {
        // Defaults are written between beginInit and endInit: organizations only when none are
        // selected and the group standard only when it is empty, so values that are already
        // present are kept.
        IDataModel model = getModel();
        model.beginInit();
        if (getOrgIds().isEmpty()) {
            model.setValue(F_INVORG, getPermOrgIds());
        }
        if (model.getValue(F_GROUPSTANDARD) == null) {
            model.setValue(F_GROUPSTANDARD, AnalyseReportConst.INIT_MATERIALGROUPSTANDARD_ID);
        }
        FilterGrid grid = view.getControl(COMMONFS);
        initColItems(MetadataServiceHelper.getDataEntityType(grid.getEntityNumber()));
        model.endInit();
        // The hidden filter-panel fields are removed from the grid's own key list after endInit.
        grid.getFilterFieldKeys().removeAll(removed);
    }

    /**
     * 汇总依据、小计依据的选项为报表配置中的关键列(A)，汇总值的选项为数量列(B)，已选值只保留配置中的列
     */
    private void initColItems(MainEntityType repo) {
        // Key columns (calType A) feed the grouping and subtotal combos and quantity columns (B)
        // feed the value combo; captions come from the repo entity behind the filter panel.
        List<BigTableColConf> colConfs = ReportDataHandle.loadReportConf(getFormId()).getBigTableColConf();
        setColItems("showkeycols", colConfs, "A", repo);
        setColItems("sumkeycols", colConfs, "A", repo);
        setColItems("showqtycols", colConfs, "B", repo);
    }

    private void setColItems(String key, List<BigTableColConf> colConfs, String calType, MainEntityType repo) {
        // Forms that lack this combo are left unchanged.
        if (getModel().getDataEntityType().getProperty(key) == null) {
            return;
        }
        List<ValueMapItem> items = new ArrayList<>();
        Set<String> cols = new HashSet<>();
        for (BigTableColConf colConf : colConfs) {
            if (calType.equals(colConf.getCalType())) {
                String col = colConf.getCol();
                DynamicProperty pro = repo.getProperty(col);
                String caption = pro == null ? null : pro.getDisplayName();
                // A column that is missing from the repo entity or has a blank display name is
                // shown by its column name.
                items.add(new ValueMapItem(col, new LocaleString(StringUtils.isBlank(caption) ? col : caption)));
                cols.add(col);
            }
        }
        ComboEdit edit = view.getControl(key);
        edit.setComboItems(items);
        Set<String> vals = ReportUtil.parseCombColVal(getModel(), key);
        // retainAll returns true only when something was dropped, so the value is rewritten only
        // then, in the ",a,b," multi-select form: ",qty,amount," with only qty configured becomes
        // ",qty,", and an empty remainder becomes null.
        if (vals.retainAll(cols)) {
            getModel().setValue(key, vals.isEmpty() ? null : "," + String.join(",", vals) + ",");
        }
    }

    /**
     * 选择了物料分类时“包含下级分类”才可编辑
     */
    public void changeContainLowerGrp() {
        view.setEnable(isGroupSelected(), F_CONTAINLOWERGRP);
    }

    private boolean isGroupSelected() {
        DynamicObject data = getModel().getDataEntity();
        DynamicObjectCollection groupFrom = data.getDynamicObjectCollection(F_GROUPFROM);
        // && binds tighter than ||, so a group counts as selected when groupfrom has at least one
        // row or groupto is set.
        return groupFrom != null && !groupFrom.isEmpty() || data.getDynamicObject(F_GROUPTO) != null;
    }

    /**
     * 表头字段联动：分类标准变化清空物料分类；起始多选时截止不可用
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            // A new standard makes the chosen groups invalid, so both ends are cleared before
            // editability is checked again.
            case F_GROUPSTANDARD:
                getModel().setValue(F_GROUPFROM, null);
                getModel().setValue(F_GROUPTO, null);
                changeContainLowerGrp();
                break;
            case F_GROUPFROM:
                setToEnable(F_GROUPFROM, F_GROUPTO);
                changeContainLowerGrp();
                break;
            case F_GROUPTO:
                changeContainLowerGrp();
                break;
            case F_MATERIALFROM:
                setToEnable(F_MATERIALFROM, F_MATERIALTO);
                break;
            default:
                break;
        }
    }

    /**
     * 起始字段多选时按所选值过滤，截止字段清空且不可编辑
     */
    private void setToEnable(String fromKey, String toKey) {
        // More than one start value means the filter uses an id list, so the end value is cleared
        // and locked; with zero or one start value the end field becomes editable again.
        boolean multi = getModel().getDataEntity().getDynamicObjectCollection(fromKey).size() > 1;
        if (multi) {
            getModel().setValue(toKey, null);
        }
        view.setEnable(!multi, toKey);
    }

    /**
     * 数据权限：所选库存组织都须有本报表的查询权限
     */
    public boolean checkDataCtrl() {
        List<Long> permOrgIds = getPermOrgIds();
        // Stops at the first selected organization outside the permitted list and names it in the
        // tip; rows with a null organization are skipped, and an empty selection passes.
        for (DynamicObject row : getModel().getDataEntity().getDynamicObjectCollection(F_INVORG)) {
            DynamicObject org = row.getDynamicObject(RptUtil.F_BASEDATAID);
            if (org != null && !permOrgIds.contains(org.getLong("id"))) {
                view.showTipNotification(ResManager.loadKDString("没有库存组织“{0}”的查询权限。", "RptForm_0", "scmc-im-report",
                    new Object[] {org.getString("name")}));
                return false;
            }
        }
        return true;
    }

    /** 当前用户有本报表权限的组织 */
    private List<Long> getPermOrgIds() {
        return PermissionServiceHelper.getPermOrgs(getFormId());
    }

    /**
     * 构建公共的报表参数
     */
    public void buildRptParam(RptParam param) {
        DynamicObject data = getModel().getDataEntity();
        param.setOrgs(getOrgIds());
        // The standard decides between two paths: the default one filters the repo's materialgroup
        // directly, while any other builds a bd_materialgroupdetail condition that
        // AddMaterialGroup applies later.
        long standardId = getStandardId();
        boolean defStander = AnalyseReportConst.INIT_MATERIALGROUPSTANDARD_ID == standardId;
        param.setDefStander(defStander);
        Set<Long> groupIds = getGroupIds(standardId, data);
        // getGroupIds returns null only when neither group end is chosen, so selectedGroup is
        // false only in that case.
        param.setSelectedGroup(groupIds != null);
        // 默认标准按大表的物料分类过滤；其他标准的条件作用于物料分类明细(bd_materialgroupdetail)
        if (defStander) {
            param.setMaterialGroupFs(groupIds == null ? null : new QFilter("materialgroup", "in", groupIds));
        } else {
            QFilter groupFs = new QFilter("standard", "=", standardId);
            if (groupIds != null) {
                groupFs.and("group", "in", groupIds);
            }
            param.setMaterialGroupFs(groupFs);
        }
        DynamicObjectCollection materialFrom = data.getDynamicObjectCollection(F_MATERIALFROM);
        param.setMaterialFs(buildFromToFs("material", "material.number", materialFrom, data.getDynamicObject(F_MATERIALTO)));
        // Several start materials produce an id-list condition, and onlyMaterialIdFs flags that
        // case.
        param.setOnlyMaterialIdFs(materialFrom.size() > 1);
        param.setMaterialtypes(ReportUtil.parseCombColVal(getModel(), F_MATERIALTYPE));
        param.setAuxptyIds(getAuxptyIds());
        // For a non-default standard the same groupFs object is passed in, so filter-panel
        // conditions on the material group go to its and method instead of becoming head filters.
        param.setHeadFilters(getHeadFilters(defStander ? null : param.getMaterialGroupFs()));
    }

    /**
     * 起止范围条件：起始多选时按所选ID，否则按编码从/至；都未选时返回null
     */
    private static QFilter buildFromToFs(String idProp, String numberProp, DynamicObjectCollection from, DynamicObject to) {
        // With several start values the end value is ignored and ids are used; otherwise numbers
        // are compared. One start "M01" with end "M05" gives number >= "M01" and number <= "M05",
        // and an end alone gives number <= "M05".
        if (from.size() > 1) {
            return new QFilter(idProp, "in", RptUtil.getBaseDataIds(from));
        }
        QFilter fs = null;
        if (from.size() == 1) {
            fs = new QFilter(numberProp, ">=", from.get(0).getDynamicObject(RptUtil.F_BASEDATAID).getString("number"));
        }
        if (to != null) {
            QFilter toFs = new QFilter(numberProp, "<=", to.getString("number"));
            fs = fs == null ? toFs : fs.and(toFs);
        }
        return fs;
    }

    /**
     * 所选物料分类(含下级时加上各级下级分类)，未选时返回null
     */
    private static Set<Long> getGroupIds(long standardId, DynamicObject data) {
        QFilter rangeFs = buildFromToFs("id", "number", data.getDynamicObjectCollection(F_GROUPFROM), data.getDynamicObject(F_GROUPTO));
        if (rangeFs == null) {
            return null;
        }
        QFilter standardFs = new QFilter("standard", "=", standardId);
        Set<Long> groupIds = new HashSet<>();
        // Direct matches are the groups of this standard that fall inside the chosen range.
        for (DynamicObject group : QueryServiceHelper.query("bd_materialgroup", "id", new QFilter[] {standardFs, rangeFs})) {
            groupIds.add(group.getLong("id"));
        }
        // With containlowergrp, children are added pass by pass until a pass adds nothing. With 1
        // selected, 2 under 1 and 3 under 2, each pass adds at least one new id until all three
        // are in; the next pass ends the loop because add returns false for ids already present.
        if (data.getBoolean(F_CONTAINLOWERGRP)) {
            DynamicObjectCollection groups = QueryServiceHelper.query("bd_materialgroup", "id,parent", standardFs.toArray());
            boolean added = true;
            while (added) {
                added = false;
                for (DynamicObject group : groups) {
                    added |= groupIds.contains(group.getLong("parent")) && groupIds.add(group.getLong("id"));
                }
            }
        }
        return groupIds;
    }

    /**
     * 辅助属性分录对应的辅助属性值ID：行上选了值时取所选值，录入了文本时按值匹配，否则取该属性的全部值；没有过滤行时返回null
     */
    private List<Object> getAuxptyIds() {
        // Stays null while no row has an aux property, which means no aux filter; once such a row
        // exists the result is a list, which may be empty when nothing matches.
        List<Object> ids = null;
        for (DynamicObject row : getModel().getEntryEntity(E_AUX)) {
            DynamicObject auxProperty = row.getDynamicObject(F_AUXPROPERTY);
            if (auxProperty == null) {
                continue;
            }
            QFilter fs = new QFilter(F_AUXPROPERTY, "=", auxProperty.getPkValue());
            List<Object> valueIds = RptUtil.getBaseDataIds(row.getDynamicObjectCollection(F_AUXDETAILBD));
            String text = row.getString(F_AUXDETAILTXT);
            // Selected values take precedence over typed text. The text is split on commas and
            // trimmed, so "red, blue" matches the values red and blue; with neither, every value
            // of the property matches.
            if (!valueIds.isEmpty()) {
                fs.and("id", "in", valueIds);
            } else if (StringUtils.isNotBlank(text)) {
                fs.and("value", "in", Arrays.asList(StringUtils.stripAll(text.split(","))));
            }
            if (ids == null) {
                ids = new ArrayList<>();
            }
            for (DynamicObject value : QueryServiceHelper.query(AUX_VALUE_ENTITY, "id", fs.toArray())) {
                ids.add(value.get("id"));
            }
        }
        return ids;
    }

    /**
     * 过滤面板(commonfs)的条件，每行一个条件，“或”行并入上一条件；基础资料列按ID比较(字段记为“列.id”)；
     * 非默认分类标准时物料分类的ID条件并入物料分类明细条件groupFs(空值条件仍由RptHandle.setImHeadFilter处理)
     */
    private List<QFilter> getHeadFilters(QFilter groupFs) {
        List<QFilter> headFilters = new ArrayList<>();
        FilterGrid grid = view.getControl(COMMONFS);
        Map<String, DataType> dataTypes = ReportDataHandle.loadReportConf(getFormId()).getDataTypeMap();
        for (SimpleFilterRow row : grid.getFilterGridState().getFilterCondition().getFilterRow()) {
            CompareTypeEnum compareType = CompareTypeEnum.valueOf(row.getCompareType());
            List<Object> vals = new ArrayList<>();
            for (FilterValue val : row.getValue()) {
                vals.add(val.getValue());
            }
            String field = row.getFieldName();
            // Long-typed columns are basedata in the repo and are compared on ".id", except for
            // operators starting with "is", which test the column itself.
            if (DataType.LongType == dataTypes.get(field) && !compareType.getCp().startsWith("is")) {
                field += ".id";
            }
            // IN takes the whole value list; other operators take the first value, or null when
            // the row has none.
            QFilter fs = new QFilter(field, compareType.getCp(), compareType == CompareTypeEnum.IN ? vals : vals.isEmpty() ? null : vals.get(0));
            if (groupFs != null && "materialgroup.id".equals(field)) {
                groupFs.and(new QFilter("group", fs.getCP(), fs.getValue()));
                continue;
            }
            // Logic "1" makes the row an OR alternative of the last kept condition: A = 1 followed
            // by A = 2 with logic 1 gives A = 1 OR A = 2. A first row with logic "1" is kept on
            // its own.
            if ("1".equals(row.getLogic()) && !headFilters.isEmpty()) {
                headFilters.get(headFilters.size() - 1).or(fs);
            } else {
                headFilters.add(fs);
            }
        }
        return headFilters;
    }

    /**
     * 用户在所选库存组织中可见的仓库(可修改的列表)
     *
     * @param entity 取数据权限的实体
     */
    public List<Long> warehouseBeforeQuery(ReportQueryParam queryParam, IDataModel model, String entity) {
        // getOrgIds returns a new list, so narrowing it to the organizations permitted for entity
        // leaves the model untouched.
        List<Long> orgIds = getOrgIds(model);
        orgIds.retainAll(PermissionServiceHelper.getPermOrgs(entity));
        List<Long> warehouseIds = new ArrayList<>();
        // When no organization is permitted, the method returns an empty list without running a
        // query.
        if (orgIds.isEmpty()) {
            return warehouseIds;
        }
        QFilter fs = getOrgBaseDataFilter("bd_warehouse", orgIds);
        for (DynamicObject warehouse : QueryServiceHelper.query("bd_warehouse", "id", fs.toArray())) {
            warehouseIds.add(warehouse.getLong("id"));
        }
        return warehouseIds;
    }

    /**
     * 表头F7：库存组织限有权限的组织，物料分类限所选标准，物料限所选组织可用的物料
     */
    public void beforeF7Select(BeforeF7SelectEvent f7) {
        QFilter fs = getF7Filter(f7.getProperty().getName());
        if (fs != null) {
            F7Utils.addF7Filter(f7, fs);
        }
    }

    /**
     * 过滤面板F7：库存组织、物料分类同表头，其他基础资料限所选组织可用的数据
     */
    public void beforeF7Select(BeforeFilterF7SelectEvent f7, IDataModel model) {
        String field = f7.getFieldName();
        List<Long> orgIds = getOrgIds(model);
        QFilter fs;
        // The organization column lists only the organizations chosen in the header, and material
        // group reuses the header's standard filter. Other basedata is limited to data usable by
        // the chosen organizations, and gets no filter when none is chosen.
        if ("org".equals(field)) {
            fs = new QFilter("id", "in", orgIds);
        } else if ("materialgroup".equals(field)) {
            fs = getF7Filter(F_GROUPFROM);
        } else {
            fs = getOrgBaseDataFilter(f7.getRefEntityId(), orgIds);
        }
        if (fs != null) {
            f7.getQFilters().add(fs);
        }
    }

    private QFilter getF7Filter(String key) {
        switch (key) {
            case F_INVORG:
                return new QFilter("id", "in", getPermOrgIds());
            case F_GROUPFROM:
            case F_GROUPTO:
                return new QFilter("standard", "=", getStandardId());
            case F_MATERIALFROM:
            case F_MATERIALTO:
                // With no organization selected this yields null, so the material F7 is then
                // unfiltered.
                return getOrgBaseDataFilter("bd_material", getOrgIds());
            default:
                return null;
        }
    }

    /** 所选物料分类标准，未选时为默认标准 */
    private long getStandardId() {
        DynamicObject standard = getModel().getDataEntity().getDynamicObject(F_GROUPSTANDARD);
        return standard == null ? AnalyseReportConst.INIT_MATERIALGROUPSTANDARD_ID : standard.getLong("id");
    }

    private static QFilter getOrgBaseDataFilter(String entity, List<Long> orgIds) {
        // Returns null for an empty organization list, which every caller here treats as no
        // filter.
        return orgIds.isEmpty() ? null : BaseDataServiceHelper.getBaseDataFilter(entity, new ArrayList<>(orgIds), false);
    }

    /**
     * 保存过滤方案：方案是页面数据的副本，分录行随之保存；页面缓存记下随方案保存的分录
     */
    public void saveEntryFilter(String... entries) {
        // Entry names are stored comma-joined under the entryfilter cache key, replacing any
        // earlier value.
        view.getPageCache().put(CACHE_ENTRY_FILTER, String.join(",", entries));
    }

    /**
     * 加载过滤方案时按方案中的行恢复辅助属性分录(其他分录由表单自己恢复)
     */
    public void loadOtherEntryFilter(DynamicObject scheme) {
        DynamicObjectCollection auxRows = scheme.getDynamicObjectCollection(E_AUX);
        // A scheme without the aux entry leaves the current rows as they are.
        if (auxRows == null) {
            return;
        }
        IDataModel model = getModel();
        // Existing rows are removed first, so a saved empty entry also clears the form.
        model.deleteEntryData(E_AUX);
        if (!auxRows.isEmpty()) {
            model.beginInit();
            model.batchCreateNewEntryRow(E_AUX, auxRows.size());
            for (int i = 0; i < auxRows.size(); i++) {
                // Every property except id is copied, so the rows created here keep the ids the
                // model assigned them.
                for (String key : auxRows.get(i).getDataEntityType().getProperties().keySet()) {
                    if (!"id".equals(key)) {
                        model.setValue(key, auxRows.get(i).get(key), i);
                    }
                }
            }
            model.endInit();
        }
        // Enabling of the entry's fields is recomputed after the rows change, whether or not any
        // rows were loaded.
        AuxptyFilterHelper.setAuxEntryEnable(model, view);
    }

    /**
     * 辅助属性明细弹窗关闭：按返回的辅助属性值重建辅助属性分录，每个辅助属性一行
     */
    public void closedCallBack(ClosedCallBackEvent evt) {
        Object data = evt.getReturnData();
        // Only closes of the aux-detail list that return data are handled; the action id matches
        // the one set in click.
        if (!ACTION_AUX_DETAIL.equals(evt.getActionId()) || data == null) {
            return;
        }
        List<Object> valueIds = new ArrayList<>();
        // The result may be a single item or a collection, and each item may be an object or a
        // key; both become key values.
        for (Object val : data instanceof Collection ? (Collection<?>) data : Arrays.asList(data)) {
            valueIds.add(val instanceof DynamicObject ? ((DynamicObject) val).getPkValue() : val);
        }
        // Values are grouped by aux property in query order: v1 (colour, red), v2 (colour, blue)
        // and v3 (size, L) become a colour row holding v1 and v2 with text "red,blue" and a size
        // row holding v3 with text "L".
        Map<Object, List<DynamicObject>> byProperty = new LinkedHashMap<>();
        for (DynamicObject value : QueryServiceHelper.query(AUX_VALUE_ENTITY, "id,auxproperty,value",
            new QFilter("id", "in", valueIds).toArray())) {
            byProperty.computeIfAbsent(value.get(F_AUXPROPERTY), k -> new ArrayList<>()).add(value);
        }
        IDataModel model = getModel();
        // The entry is rebuilt from scratch, so properties with no returned value lose their rows.
        model.deleteEntryData(E_AUX);
        for (Map.Entry<Object, List<DynamicObject>> entry : byProperty.entrySet()) {
            int row = model.createNewEntryRow(E_AUX);
            List<Object> ids = new ArrayList<>();
            List<String> texts = new ArrayList<>();
            for (DynamicObject value : entry.getValue()) {
                ids.add(value.get("id"));
                texts.add(value.getString("value"));
            }
            model.setValue(F_AUXPROPERTY, entry.getKey(), row);
            model.setValue(F_AUXDETAILBD, ids, row);
            model.setValue(F_AUXDETAILTXT, String.join(",", texts), row);
        }
    }

    /**
     * 点击辅助属性值：打开辅助属性值列表(可多选)，关闭时回调closedCallBack
     */
    public void click(EventObject evt, AbstractReportFormPlugin plugin) {
        Object source = evt.getSource();
        // Only clicks on the aux detail text field open the list.
        if (!(source instanceof Control) || !F_AUXDETAILTXT.equals(((Control) source).getKey())) {
            return;
        }
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(AUX_VALUE_ENTITY);
        showParameter.setCaption(ResManager.loadKDString("辅助属性明细", "RptForm_1", "scmc-im-report"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        List<Object> auxProperties = new ArrayList<>();
        for (DynamicObject row : getModel().getEntryEntity(E_AUX)) {
            DynamicObject auxProperty = row.getDynamicObject(F_AUXPROPERTY);
            if (auxProperty != null) {
                auxProperties.add(auxProperty.getPkValue());
            }
        }
        // 分录已选辅助属性时只列这些属性的值
        if (!auxProperties.isEmpty()) {
            showParameter.getListFilterParameter().setFilter(new QFilter(F_AUXPROPERTY, "in", auxProperties));
        }
        // The callback id is the plugin class name plus auxdetail, which is the action id that
        // closedCallBack checks for.
        showParameter.setCustomParam("closecallback", plugin.getClass().getName() + ":" + ACTION_AUX_DETAIL);
        view.showForm(showParameter);
    }

    /** 所选库存组织ID(可修改的列表) */
    public List<Long> getOrgIds() {
        return getOrgIds(getModel());
    }

    /**
     * Each selected id is converted to long into a fresh list, so callers may modify the result.
     */
    private static List<Long> getOrgIds(IDataModel model) {
        List<Long> orgIds = new ArrayList<>();
        for (Object orgId : RptUtil.getBaseDataIds(model.getDataEntity().getDynamicObjectCollection(F_INVORG))) {
            orgIds.add(((Number) orgId).longValue());
        }
        return orgIds;
    }

}
