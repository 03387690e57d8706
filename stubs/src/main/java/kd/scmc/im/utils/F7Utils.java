// Stand-in for the SCM F7Utils: adds a filter to the list an F7 opens.
package kd.scmc.im.utils;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class F7Utils {
    public static void addF7Filter(BeforeF7SelectEvent evt, QFilter filter) {
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
    }
}
