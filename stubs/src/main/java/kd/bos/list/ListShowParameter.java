// Stand-in for the platform's ListShowParameter: opens a list of an entity's rows, limited by its filters.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean showFilter = true;
    private boolean showQuickFilter = true;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    /** The list's filters: every one of getQFilters() and the filter must hold. */
    public static class ListFilterParameter {
        private final List<QFilter> qFilters = new ArrayList<>();
        private QFilter filter;

        public List<QFilter> getQFilters() {
            return qFilters;
        }

        public void setFilter(QFilter filter) {
            this.filter = filter;
        }

        /** Stand-in extra: all filters as one array. */
        public QFilter[] toArray() {
            List<QFilter> all = new ArrayList<>(qFilters);
            if (filter != null) {
                all.add(filter);
            }
            return all.toArray(new QFilter[0]);
        }

        @Override
        public String toString() {
            return "filter=" + filter + ", qFilters=" + qFilters;
        }
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @Override
    public String toString() {
        return super.toString() + "{billFormId=" + billFormId + ", " + listFilterParameter + "}";
    }
}
