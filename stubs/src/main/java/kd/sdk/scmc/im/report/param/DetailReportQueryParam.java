// Stand-in for the platform's DetailReportQueryParam: arguments of the inventory detail report query.
package kd.sdk.scmc.im.report.param;

import java.util.Set;

public class DetailReportQueryParam extends AbstractReportQueryParam {
    private Set<String> displayFields;
    private Set<String> showQtyFields;

    /** Key columns shown; empty means every key column. */
    public Set<String> getDisplayFields() { return displayFields; }
    public void setDisplayFields(Set<String> displayFields) { this.displayFields = displayFields; }
    /** Quantity columns shown; empty means every quantity column. */
    public Set<String> getShowQtyFields() { return showQtyFields; }
    public void setShowQtyFields(Set<String> showQtyFields) { this.showQtyFields = showQtyFields; }
}
