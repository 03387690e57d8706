// Stand-in host: opens a form from its metadata and acts as the user, firing the plug-ins' events (see README, "Stand-ins").
package standin;

import kd.bos.dataentity.entity.DynamicObjectCollection;

import org.apache.commons.lang3.SerializationUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bplat.scmc.report.util.ReportQuery;
import kd.bplat.scmc.report.util.ReportUtil;

/**
 * One open form. Every user action creates the form's plug-ins afresh, lets them register their listeners and
 * then fires the action's events, as the platform does; state lives in the model, the view and the page cache.
 * A KDBizException thrown by a plug-in ends the action and is shown as an error notification.
 */
public class FormHost {
    private static final Field PLUGIN_VIEW;
    private final MainEntityType type;
    private final FormModel model;
    private final FormView view;
    private List<AbstractReportFormPlugin> current;
    /** The query parameter stored by the last query; each user action works on its own copy, as the platform restores it. */
    private ReportQueryParam queryParam = new ReportQueryParam();

    static {
        try {
            PLUGIN_VIEW = AbstractReportFormPlugin.class.getDeclaredField("view");
            PLUGIN_VIEW.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private FormHost(String formId) {
        type = Metadata.get(formId);
        model = new FormModel(this, type);
        view = new FormView(model);
    }

    /** Opens a form: registerListener, afterCreateNewData, afterBindData. */
    public static FormHost open(String formId) {
        FormHost host = new FormHost(formId);
        System.out.println("[open] " + formId);
        // Only afterCreateNewData and afterBindData fire on opening here; the platform also calls
        // a plug-in's initialize and beforeBindData while it opens a form.
        host.act(ps -> {
            EventObject e = new EventObject(host.view);
            ps.forEach(p -> p.afterCreateNewData(e));
            ps.forEach(p -> p.afterBindData(e));
        });
        return host;
    }

    /** Runs one user action with fresh plug-ins; false when a plug-in refused it with a KDBizException. */
    private boolean act(Consumer<List<AbstractReportFormPlugin>> action) {
        if (current != null) {
            action.accept(current);
            return true;
        }
        try {
            view.clearListeners();
            view.setQueryParam(copy(queryParam));
            current = new ArrayList<>();
            for (String cls : type.getPlugins()) {
                AbstractReportFormPlugin p = (AbstractReportFormPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
                PLUGIN_VIEW.set(p, view);
                current.add(p);
            }
            EventObject e = new EventObject(view);
            current.forEach(p -> p.registerListener(e));
            action.accept(current);
            return true;
        } catch (KDBizException e) {
            view.showErrorNotification(e.getMessage());
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the plug-ins of " + type.getName(), e);
        } finally {
            current = null;
            model.resetInit();
        }
    }

    /** Fires a model event to the plug-ins of the running action (a new action when none runs). */
    void fire(Consumer<AbstractReportFormPlugin> event) {
        act(ps -> ps.forEach(event));
    }

    public FormModel getModel() {
        return model;
    }

    public FormView getView() {
        return view;
    }

    public Object getValue(String key) {
        return model.getValue(key);
    }

    public Object getValue(String key, int row) {
        return model.getValue(key, row);
    }

    /** The user edits a header field: beforeFieldPostBack (cancel keeps the old value), the value, propertyChanged. */
    public boolean setValue(String key, Object value) {
        return setValue(key, value, 0);
    }

    /** The user edits a field (of an entry row): as setValue(key, value). */
    public boolean setValue(String key, Object value, int row) {
        checkEditable(key, row);
        boolean[] taken = new boolean[1];
        return act(ps -> {
            BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(view.getControl(key), key, value);
            ps.forEach(p -> p.beforeFieldPostBack(e));
            if (!e.isCancel()) {
                model.setValue(key, value, row);
                taken[0] = true;
            }
        }) && taken[0];
    }

    private void checkEditable(String key, int row) {
        boolean entry = model.entryOf(key) != null;
        model.property(key);
        if (!view.isVisible(key) || !(entry ? view.isEnabled(key, row) : view.isEnabled(key))) {
            throw new IllegalStateException("field " + key + (entry ? " row " + row : "") + " cannot be edited");
        }
    }

    /** The user adds a row to an entry (afterAddRow); returns its index. */
    public int addRow(String entry) {
        int[] idx = {-1};
        act(ps -> idx[0] = model.createNewEntryRow(entry));
        return idx[0];
    }

    /** The user deletes entry rows: beforeDeleteRow, afterDeleteRow. */
    public boolean deleteRow(String entry, int... rows) {
        EntryProp prop = (EntryProp) type.getProperty(entry);
        return act(ps -> {
            BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(prop, rows);
            ps.forEach(p -> p.beforeDeleteRow(before));
            // The rows are deleted even when a plug-in cancels beforeDeleteRow, unlike the
            // platform, which keeps the rows when that event is cancelled.
            model.deleteEntryRows(entry, rows);
            AfterDeleteRowEventArgs after = new AfterDeleteRowEventArgs(prop, rows);
            ps.forEach(p -> p.afterDeleteRow(after));
        });
    }

    /** The user opens a header field's F7 list. */
    public List<DynamicObject> openF7(String key) {
        return openF7(key, 0);
    }

    /** The user opens the F7 list of a base-data field (of an entry row): the rows the list shows. */
    public List<DynamicObject> openF7(String key, int row) {
        checkEditable(key, row);
        DynamicProperty prop = model.property(key);
        String ref = prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId()
                : ((MulBasedataProp) prop).getBaseEntityId();
        List<DynamicObject> shown = new ArrayList<>();
        act(ps -> {
            BasedataEdit edit = view.getControl(key);
            ListShowParameter list = new ListShowParameter();
            list.setBillFormId(ref);
            BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, prop, row, list);
            for (BeforeF7SelectListener l : edit.getListeners(BeforeF7SelectListener.class)) {
                l.beforeF7Select(e);
            }
            if (!e.isCancel()) {
                shown.addAll(Store.query(ref, list.getListFilterParameter().toArray()));
            }
        });
        System.out.println("[f7] " + key + ": " + shown.size() + " rows");
        return shown;
    }

    /** The user opens the F7 list of a base-data field of the filter grid "commonfs". */
    public List<DynamicObject> openFilterF7(String fieldName) {
        FilterGrid grid = view.getControl("commonfs");
        IDataEntityProperty prop = Metadata.get(grid.getEntityNumber()).findProperty(fieldName);
        if (!(prop instanceof BasedataProp)) {
            throw new IllegalArgumentException(fieldName + " is no base-data field of " + grid.getEntityNumber());
        }
        List<DynamicObject> shown = new ArrayList<>();
        act(ps -> {
            String ref = ((BasedataProp) prop).getBaseEntityId();
            BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(grid, fieldName, ref);
            for (BeforeFilterF7SelectListener l : grid.getListeners(BeforeFilterF7SelectListener.class)) {
                l.beforeF7Select(e);
            }
            shown.addAll(Store.query(ref, e.getQFilters().toArray(new QFilter[0])));
        });
        System.out.println("[f7] commonfs." + fieldName + ": " + shown.size() + " rows");
        return shown;
    }

    /** The user adds a row (and) to the filter grid "commonfs"; a field may be a path such as "material.number". */
    public void addFilterRow(String fieldName, CompareTypeEnum compare, Object... values) {
        FilterGrid grid = view.getControl("commonfs");
        if (!grid.getFilterFieldKeys().contains(fieldName.split("\\.")[0])) {
            throw new IllegalStateException("the filter grid offers no field " + fieldName);
        }
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(fieldName);
        row.setCompareType(compare.getId());
        Arrays.stream(values).forEach(v -> row.getValue().add(new FilterValue(v)));
        grid.getRows().add(row);
    }

    /** The user's filter: the header fields' values and the common filter of the grid's entity. */
    private FilterInfo buildFilterInfo() {
        FilterInfo info = new FilterInfo();
        for (IDataEntityProperty p : type.getProperties().values()) {
            Object v = model.getDataEntity().get(p.getName());
            if (p instanceof MulBasedataProp) { // a multi base-data filter item holds the chosen rows themselves
                DynamicObjectCollection refs = new DynamicObjectCollection(Metadata.get(((MulBasedataProp) p).getBaseEntityId()), null);
                ((DynamicObjectCollection) v).forEach(r -> refs.add(r.getDynamicObject("fbasedataid")));
                v = refs;
            }
            info.addFilterItem(p.getName(), v);
        }
        if (type.getRepo() != null && type.getControls().contains("commonfs")) {
            FilterGrid grid = view.getControl("commonfs");
            QFilter common = null;
            for (SimpleFilterRow row : grid.getFilterGridState().getFilterCondition().getFilterRow()) {
                CompareTypeEnum ct = CompareTypeEnum.valueOf(row.getCompareType());
                List<Object> vals = new ArrayList<>();
                row.getValue().forEach(v -> vals.add(v.getValue()));
                QFilter f = new QFilter(row.getFieldName(), ct.getCp(), ct == CompareTypeEnum.IN ? vals
                        : vals.isEmpty() ? null : vals.get(0));
                common = common == null ? f : "1".equals(row.getLogic()) ? common.or(f) : common.and(f);
            }
            if (common != null) {
                info.getCommFilter().put(grid.getEntityNumber(), common);
            }
        }
        return info;
    }

    /**
     * The user queries: verifyQuery (false stops), beforeQuery, the report engine, rows into "reportlistap".
     * Returns whether the query ran.
     */
    public boolean query() {
        boolean[] ran = new boolean[1];
        act(ps -> {
            ReportQueryParam param = new ReportQueryParam();
            param.setFilter(buildFilterInfo());
            view.setQueryParam(queryParam = param);
            for (AbstractReportFormPlugin p : ps) {
                if (!p.verifyQuery(param)) {
                    return;
                }
            }
            ps.forEach(p -> p.beforeQuery(param));
            // The grid's conditions reach the data through the handles' head filters (RptForm.buildRptParam).
            ReportQuery.Result r = ReportQuery.query(type.getName(), param.getCustomParam(), null, cols("showkeycols"), cols("showqtycols"),
                    cols("sumkeycols"), type.getProperty("showtotalqty") != null && model.getDataEntity().getBoolean("showtotalqty"));
            ReportList list = view.getControl("reportlistap");
            list.setData(r.getColumns(), r.getDataSet());
            ran[0] = true;
            print(list);
        });
        return ran[0];
    }

    private static ReportQueryParam copy(ReportQueryParam stored) {
        ReportQueryParam param = new ReportQueryParam();
        param.getCustomParam().putAll(stored.getCustomParam());
        stored.getFilter().getFilterItems().forEach(i -> param.getFilter().addFilterItem(i.getPropName(), i.getValue()));
        stored.getFilter().getCommFilter().forEach((k, q) -> param.getFilter().getCommFilter().put(k, SerializationUtils.clone(q)));
        return param;
    }

    private Set<String> cols(String key) {
        return type.getProperty(key) == null ? new LinkedHashSet<>() : ReportUtil.parseCombColVal(model, key);
    }

    private static void print(ReportList list) {
        List<ReportColumn> cols = new ArrayList<>();
        leaves(list.getColumns(), cols);
        StringJoiner head = new StringJoiner(" | ");
        cols.forEach(c -> head.add(c.getCaption() == null ? c.getFieldKey() : c.getCaption().getLocaleValue()));
        System.out.println("[rows] " + list.getReportModel().getRowCount() + "\n" + head);
        for (int i = 0; i < list.getReportModel().getRowCount(); i++) {
            DynamicObject row = list.getReportModel().getRowData(i);
            StringJoiner line = new StringJoiner(" | ");
            cols.forEach(c -> line.add(text(row.containsProperty(c.getFieldKey()) ? row.get(c.getFieldKey()) : null)));
            System.out.println(line);
        }
    }

    private static void leaves(List<AbstractReportColumn> cols, List<ReportColumn> out) {
        for (AbstractReportColumn c : cols) {
            if (c instanceof ReportColumnGroup) {
                leaves(((ReportColumnGroup) c).getChildren(), out);
            } else if (c instanceof ReportColumn && !((ReportColumn) c).isHide()) {
                out.add((ReportColumn) c);
            }
        }
    }

    private static String text(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            return d.containsProperty("number") ? d.getString("number") : String.valueOf(d.getPkValue());
        }
        return v == null ? "" : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString()
                : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) v) : v.toString();
    }

    /** The report list "reportlistap". */
    public ReportList getReportList() {
        return view.getControl("reportlistap");
    }

    /** The report rows (after query()). */
    public List<DynamicObject> getRows() {
        List<DynamicObject> rows = new ArrayList<>();
        ReportList list = getReportList();
        for (int i = 0; i < list.getReportModel().getRowCount(); i++) {
            rows.add(list.getReportModel().getRowData(i));
        }
        return rows;
    }

    /** The user selects rows of the report list. */
    public void selectRows(int... rows) {
        getReportList().getEntryState().setSelectedRows(rows);
    }

    /** The user clicks a hyperlink cell of the report list. */
    public boolean clickHyperlink(String fieldName, int row) {
        return act(ps -> {
            ReportList list = getReportList();
            HyperLinkClickEvent e = new HyperLinkClickEvent(list, fieldName, row);
            list.getListeners(HyperLinkClickListener.class).forEach(l -> l.hyperLinkClick(e));
        });
    }

    /** The user runs a toolbar operation: beforeDoOperation, afterDoOperation. */
    public boolean doOperation(String opKey) {
        return act(ps -> {
            AbstractOperate op = new AbstractOperate(opKey, view) {
            };
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
            ps.forEach(p -> p.beforeDoOperation(before));
            // afterDoOperation is fired even when a plug-in cancels in beforeDoOperation, and no
            // operation runs between the two events; the platform stops when the operation is
            // cancelled and runs the operation itself before afterDoOperation.
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, opKey);
            ps.forEach(p -> p.afterDoOperation(after));
        });
    }

    /** The user clicks a control (a button or a field's button). */
    public boolean click(String key) {
        return act(ps -> {
            EventObject e = new EventObject(view.getControl(key));
            ps.forEach(p -> p.click(e));
        });
    }

    /** A form opened from this page closes with the given action id and returned data. */
    public boolean closedCallBack(String actionId, Object returnData) {
        return act(ps -> {
            ClosedCallBackEvent e = new ClosedCallBackEvent(view, actionId, returnData);
            ps.forEach(p -> p.closedCallBack(e));
        });
    }

    /** The user saves the filter as a scheme: setOtherEntryFilter, then a copy of the model (header and entries). */
    public DynamicObject saveScheme() {
        DynamicObject[] scheme = new DynamicObject[1];
        act(ps -> {
            FilterInfo info = buildFilterInfo();
            ps.forEach(p -> p.setOtherEntryFilter(info));
            scheme[0] = model.getDataEntity().copy();
        });
        return scheme[0];
    }

    /** The user loads a saved scheme: the header fields take its values (no events), then loadOtherEntryFilter. */
    public boolean loadScheme(DynamicObject scheme) {
        return act(ps -> {
            model.beginInit();
            for (IDataEntityProperty p : type.getProperties().values()) {
                if (!(p instanceof EntryProp) && !p.getName().equals(type.getPkName())) {
                    model.setValue(p.getName(), scheme.get(p.getName()));
                }
            }
            model.endInit();
            ps.forEach(p -> p.loadOtherEntryFilter(scheme));
        });
    }
}
