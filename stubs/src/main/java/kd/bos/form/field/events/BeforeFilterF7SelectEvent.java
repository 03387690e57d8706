// Stand-in for the platform's BeforeFilterF7SelectEvent: the F7 list of a filter-grid field is about to open; the source is the grid.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String fieldName;
    private final String refEntityId;
    private final transient List<QFilter> qFilters = new ArrayList<>();

    public BeforeFilterF7SelectEvent(Object source, String fieldName, String refEntityId) {
        super(source);
        this.fieldName = fieldName;
        this.refEntityId = refEntityId;
    }

    /** The grid field, as the grid names it (e.g. "material" or "material.group"). */
    public String getFieldName() {
        return fieldName;
    }

    /** The entity the list shows. */
    public String getRefEntityId() {
        return refEntityId;
    }

    /** The list's filters; listeners add to it. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
