// Stand-in for the platform's IReportView: the open page of a report form.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
    /** The parameter of the current (or last) query. */
    ReportQueryParam getQueryParam();
}
