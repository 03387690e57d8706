// Stand-in for the platform's FilterInfo: a report's filter (its filter fields' values and the common filters per entity).
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Values;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private final Map<String, QFilter> commFilter = new LinkedHashMap<>();

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    /** The common filter (from the filter grid) of each entity. */
    public Map<String, QFilter> getCommFilter() {
        return commFilter;
    }

    /** Stand-in extra: adds (or replaces) a filter field's value. */
    public void addFilterItem(String propName, Object value) {
        filterItems.removeIf(i -> i.getPropName().equals(propName));
        filterItems.add(new FilterItemInfo(propName, value));
    }

    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }

    private Object value(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? null : item.getValue();
    }

    public boolean getBoolean(String propName) {
        Boolean v = Values.toBoolean(value(propName));
        return v != null && v;
    }

    public String getString(String propName) {
        Object v = value(propName);
        return v == null ? null : v.toString();
    }

    public DynamicObject getDynamicObject(String propName) {
        Object v = value(propName);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        Object v = value(propName);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : null;
    }
}
