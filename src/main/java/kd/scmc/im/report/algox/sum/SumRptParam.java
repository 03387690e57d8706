/*
 * Holds the options of the inventory summary report: date range, which quantity columns to show,
 * status and balance-update inclusion, receiver type maps and quantity filters. SumRptHandle reads
 * it to build filters, transforms and display columns.
 */
package kd.scmc.im.report.algox.sum;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.scmc.im.report.algox.util.RptParam;
import kd.sdk.annotation.SdkDeprecated;

public class SumRptParam extends RptParam {

    /**
     * Fixed serial version identifier for Java serialization of this parameter object.
     */
    private static final long serialVersionUID = -3297106677957388859L;
    private Date fromDate;
    /**
     * Upper bound of the biztime filter built by SumRptHandle.
     */
    private Date toDate;
    /**
     * Lower bound of the biztime filter, and the date the previous period for opening balances is
     * derived from.
     */
    private Date billFromDate;
    private boolean showInQty;
    private boolean showOutQty;
    private boolean showInitAndBalQty;
    private boolean includeSubmitStatus;
    private boolean includeUnUpdateBal;
    /**
     * Single-direction types; each key is appended to a quantity field to form a column key, for
     * example "qty" + 5 = "qty5".
     */
    private Map<Object, String> receiverType;
    /**
     * Two-way types; each key yields a pair of columns ending in _in and _out.
     */
    private Map<Object, String> twoReceiverType;
    /**
     * Looked up with String.valueOf of a receiver type key; "0" places the column under in, "1"
     * under out, anything else after all other columns.
     */
    private Map<Object, String> receiverSortKeys;
    /**
     * Merged with receiverType when columns are built; on a duplicate key the name from this map
     * is used.
     */
    private Map<Object, String> fixdReceiverType;
    /**
     * When true, SumRptHandle adds the OnlyShowRowCount transform after the sum row.
     */
    private boolean isOnlyShowRowCount;
    /**
     * A non-empty collection makes SumRptHandle register the FilterQty transform.
     */
    private Collection<String> qtyFilters;

    public Map<Object, String> getTwoReceiverType() {
        return this.twoReceiverType;
    }

    public void setTwoReceiverType(Map<Object, String> twoReceiverType) {
        this.twoReceiverType = twoReceiverType;
    }

    public Collection<String> getQtyFilters() {
        return this.qtyFilters;
    }

    public void setQtyFilters(Collection<String> qtyFilters) {
        this.qtyFilters = qtyFilters;
    }

    public boolean isOnlyShowRowCount() {
        return isOnlyShowRowCount;
    }

    public void setOnlyShowRowCount(boolean isOnlyShowRowCount) {
        this.isOnlyShowRowCount = isOnlyShowRowCount;
    }

    @SdkDeprecated
    public boolean isShowInQty() {
        return showInQty;
    }

    /**
     * 是否显示收入列
     */
    public void setShowInQty(boolean showInQty) {
        this.showInQty = showInQty;
    }

    @SdkDeprecated
    public boolean isShowOutQty() {
        return showOutQty;
    }

    /**
     * 是否显示发出列
     */
    public void setShowOutQty(boolean showOutQty) {
        this.showOutQty = showOutQty;
    }

    @SdkDeprecated
    public boolean isShowInitAndBalQty() {
        return showInitAndBalQty;
    }

    /**
     * 是否显示期初和结余
     */
    public void setShowInitAndBalQty(boolean showInitAndBalQty) {
        this.showInitAndBalQty = showInitAndBalQty;
    }

    /**
     * 是否包含提交状态的单据
     */
    public boolean isIncludeSubmitStatus() {
        return includeSubmitStatus;
    }

    public void setIncludeSubmitStatus(boolean includeSubmitStatus) {
        this.includeSubmitStatus = includeSubmitStatus;
    }

    /**
     * 是否包含未更新库存的单据
     */
    public boolean isIncludeUnUpdateBal() {
        return includeUnUpdateBal;
    }

    public void setIncludeUnUpdateBal(boolean includeUnUpdateBal) {
        this.includeUnUpdateBal = includeUnUpdateBal;
    }

    /**
     * 单向收发货类型
     * 
     * @return Key:收发货类型编码值 value:名称
     */
    public Map<Object, String> getReceiverType() {
        return this.receiverType;
    }

    /**
     * Stores the whole key-to-name map that getReceiverType returns.
     */
    public void setReceiverTypeIds(Map<Object, String> receiverType) {
        this.receiverType = receiverType;
    }

    /**
     * 单向固定收发货类型编码
     * 
     * @return Key:收发货类型编码值 value:名称
     */
    public Map<Object, String> getFixdReceiverType() {
        return fixdReceiverType;
    }

    public void setFixdReceiverType(Map<Object, String> fixdReceiverType) {
        this.fixdReceiverType = fixdReceiverType;
    }

    /**
     * @see #getBillFromDate()
     */
    @SdkDeprecated
    public Date getFromDate() {
        return fromDate;
    }

    /**
     * 期间起始
     * 
     * @param fromDate
     *            开始时间
     */
    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    @SdkDeprecated
    public Date getToDate() {
        return toDate;
    }

    /**
     * 期间结束
     * 
     * @param toDate
     *            结束时间
     */
    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    /**
     * 单据开始时间
     */
    public Date getBillFromDate() {
        return billFromDate;
    }

    public void setBillFromDate(Date billFromDate) {
        this.billFromDate = billFromDate;
    }

    /**
     * 收发货类型收发货属性
     * 
     * @return Key 收发货类型代码，value 收发货类型属性 0 收货类型 1 发货类型
     */
    public Map<Object, String> getReceiverSortKeys() {
        return receiverSortKeys;
    }

    public void setReceiverSortKeys(Map<Object, String> receiverSortKeys) {
        this.receiverSortKeys = receiverSortKeys;
    }

}
