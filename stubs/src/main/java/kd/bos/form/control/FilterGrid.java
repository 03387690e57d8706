// Stand-in for the platform's FilterGrid: the common filter (rows on the fields of an entity) of a report form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import standin.Metadata;

public class FilterGrid extends Control {
    private final String entityNumber;
    private final List<String> filterFieldKeys = new ArrayList<>();
    private final List<SimpleFilterRow> rows = new ArrayList<>();

    public static class FilterGridState {
        private final FilterCondition condition;

        FilterGridState(FilterCondition condition) {
            this.condition = condition;
        }

        public FilterCondition getFilterCondition() {
            return condition;
        }
    }

    public FilterGrid(String key, String entityNumber) {
        super(key);
        this.entityNumber = entityNumber;
        MainEntityType type = Metadata.get(entityNumber);
        for (IDataEntityProperty p : type.getProperties().values()) {
            if (!(p instanceof EntryProp) && !p.getName().equals(type.getPkName())) {
                filterFieldKeys.add(p.getName());
            }
        }
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    /** A fresh state each call: a caller may add rows to its condition without changing the grid. */
    public FilterGridState getFilterGridState() {
        FilterCondition c = new FilterCondition();
        c.getFilterRow().addAll(rows);
        return new FilterGridState(c);
    }

    /** Stand-in extra: the fields the grid offers (modifiable). */
    public List<String> getFilterFieldKeys() {
        return filterFieldKeys;
    }

    /** Stand-in extra: the user's filter rows. */
    public List<SimpleFilterRow> getRows() {
        return rows;
    }

    /** Stand-in extra: registers a listener for the F7 lists of the grid's base-data fields. */
    public void addFilterF7SelectListener(BeforeFilterF7SelectListener listener) {
        addListener(listener);
    }
}
