// Stand-in for the platform's AbstractReportQueryParam: the common arguments of the inventory report query API.
package kd.sdk.scmc.im.report.param;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

public abstract class AbstractReportQueryParam {
    private List<Long> orgs;
    private Date beginDate;
    private Date endDate;
    private List<Long> warehouseIds;
    private boolean showInitAndBalQty;
    private boolean includeSubmitStatus;
    private boolean includeUnUpdateBal;
    private QFilter extraFilter;

    public List<Long> getOrgs() { return orgs; }
    public void setOrgs(List<Long> orgs) { this.orgs = orgs; }
    public Date getBeginDate() { return beginDate; }
    public void setBeginDate(Date beginDate) { this.beginDate = beginDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public List<Long> getWarehouseIds() { return warehouseIds; }
    public void setWarehouseIds(List<Long> warehouseIds) { this.warehouseIds = warehouseIds; }
    public boolean isShowInitAndBalQty() { return showInitAndBalQty; }
    public void setShowInitAndBalQty(boolean showInitAndBalQty) { this.showInitAndBalQty = showInitAndBalQty; }
    public boolean isIncludeSubmitStatus() { return includeSubmitStatus; }
    public void setIncludeSubmitStatus(boolean includeSubmitStatus) { this.includeSubmitStatus = includeSubmitStatus; }
    public boolean isIncludeUnUpdateBal() { return includeUnUpdateBal; }
    public void setIncludeUnUpdateBal(boolean includeUnUpdateBal) { this.includeUnUpdateBal = includeUnUpdateBal; }
    /** A further condition on the report's big-table columns. */
    public QFilter getExtraFilter() { return extraFilter; }
    public void setExtraFilter(QFilter extraFilter) { this.extraFilter = extraFilter; }
}
