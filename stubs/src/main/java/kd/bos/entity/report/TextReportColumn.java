// Stand-in for the platform's TextReportColumn: a text column.
package kd.bos.entity.report;

public class TextReportColumn extends ReportColumn {
}
