// Stand-in for the platform's IReportListModel: the rows of a report list.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {
    /** Row i as an object of the list's row type (base-data columns resolve to their rows). */
    DynamicObject getRowData(int row);

    int getRowCount();
}
