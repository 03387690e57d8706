// Stand-in for the platform's SumReportQueryParam: arguments of the inventory summary report query.
package kd.sdk.scmc.im.report.param;

import java.util.Set;

public class SumReportQueryParam extends AbstractReportQueryParam {
    private Set<String> groupByFields;
    private Set<String> sumFields;

    /** Key columns to group by; empty means every key column. */
    public Set<String> getGroupByFields() { return groupByFields; }
    public void setGroupByFields(Set<String> groupByFields) { this.groupByFields = groupByFields; }
    /** Quantity columns; empty means every quantity column. */
    public Set<String> getSumFields() { return sumFields; }
    public void setSumFields(Set<String> sumFields) { this.sumFields = sumFields; }
}
