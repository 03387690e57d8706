// Stand-in host: the view of a page opened by FormHost: controls, field state, page cache, recorded results (see README, "Stand-ins").
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;

public class FormView implements IReportView {
    private final FormModel model;
    private final FormShowParameter showParameter = new ReportShowParameter();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<DynamicObject, Map<String, Boolean>> rowEnabled = new IdentityHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private ReportQueryParam queryParam = new ReportQueryParam();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public Map<String, String> getAll() {
            return cache;
        }
    };

    FormView(FormModel model) {
        this.model = model;
        MainEntityType type = model.getDataEntityType();
        showParameter.setFormId(type.getName());
        showParameter.setCaption(type.getCaption());
        for (IDataEntityProperty p : type.getAllFields().values()) {
            if (p instanceof BasedataProp || p instanceof MulBasedataProp) {
                controls.put(p.getName(), new BasedataEdit(p.getName()));
            } else if (p instanceof ComboProp) {
                controls.put(p.getName(), new ComboEdit(p.getName(), (ComboProp) p));
            }
        }
        for (String key : type.getControls()) {
            controls.put(key, "commonfs".equals(key) && type.getRepo() != null ? new FilterGrid(key, type.getRepo())
                    : "reportlistap".equals(key) ? new ReportList(key, type.getRepo()) : new Control(key));
        }
    }

    @Override
    public FormModel getModel() {
        return model;
    }

    /** A control of the page; a key the page does not declare gets a plain control. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, Control::new);
    }

    void clearListeners() {
        controls.values().forEach(Control::clearListeners);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    /**
     * The platform shows notifications on the client; this stub only appends the text to a list
     * that getTips, getErrors or getMessages return, and prints it to standard output.
     */
    @Override
    public void showTipNotification(String msg) {
        record(tips, "tip", msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        record(errors, "error", msg);
    }

    @Override
    public void showMessage(String msg) {
        record(messages, "message", msg);
    }

    private static void record(List<String> to, String kind, String msg) {
        to.add(msg);
        System.out.println("[" + kind + "] " + msg);
    }

    /**
     * Nothing is opened here, unlike the platform, which shows the form on the client: the
     * parameter is only kept in shownForms and printed.
     */
    @Override
    public void showForm(FormShowParameter param) {
        shownForms.add(param);
        System.out.println("[showForm] " + param);
    }

    /**
     * No client is told: the state is only stored for isVisible and isEnabled to read back, and a
     * key never set counts as visible and enabled.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            DynamicObject r = row(key, row);
            if (r != null) {
                rowEnabled.computeIfAbsent(r, k -> new HashMap<>()).put(key, enable);
            }
        }
    }

    private DynamicObject row(String key, int row) {
        EntryProp entry = model.entryOf(key);
        if (entry == null || row < 0 || row >= model.getEntryRowCount(entry.getName())) {
            return null;
        }
        return model.getEntryEntity(entry.getName()).get(row);
    }

    /** The platform sends the field's value to the client again; here the value is already the model's. */
    @Override
    public void updateView(String key) {
        System.out.println("[updateView] " + key + " = " + model.getDataEntity().get(key));
    }

    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    public boolean isEnabled(String key) {
        return !Boolean.FALSE.equals(enabled.get(key));
    }

    public boolean isEnabled(String key, int row) {
        DynamicObject r = row(key, row);
        Map<String, Boolean> state = r == null ? null : rowEnabled.get(r);
        return isEnabled(key) && (state == null || !Boolean.FALSE.equals(state.get(key)));
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
