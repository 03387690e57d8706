/*
 * Carries the query settings for opening the detail report: organizations, a date range, group and
 * material ranges, shown quantities, inclusion flags, a general filter condition and auxiliary
 * property data. It is a plain serializable bean with one getter and setter per field. Lists start
 * empty, other references start null and booleans start false.
 */
package kd.scmc.im.report.algox.detail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

/**
 * 打开库存明细表的参数，由汇总表和即时库存表构建，以JSON传给明细表
 */
public class OpenDetailParam implements Serializable {

    /**
     * Fixed, so Java serialization accepts stored instances as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 2869013157432260618L;

    /**
     * Starts as an empty list so a new instance can be appended to without a null check; setOrgId
     * can still replace it with any list, null included.
     */
    private List<Long> orgId = new ArrayList<>();
    private Date dateFrom;
    private Date dateTo;
    private Long groupStandard;
    /**
     * A list starting empty, while groupTo is a single value starting null.
     */
    private List<Object> groupFrom = new ArrayList<>();
    private Object groupTo;
    private boolean containLowerGrp;
    /**
     * A list starting empty, while materialTo is a single value starting null.
     */
    private List<Object> materialFrom = new ArrayList<>();
    private Object materialTo;
    private String materialType;
    /**
     * A single string, not a collection; its format is set by whoever fills it.
     */
    private String showQtys;
    private boolean includeSubmit;
    private boolean includeUnupdate;
    private boolean includeInQty;
    private boolean includeOutQty;
    private boolean includeInitBalQty;
    /** 通用过滤条件 */
    private FilterCondition condition;
    /** 行上的辅助属性 */
    private Long auxptyId;
    /** 辅助属性分录的过滤信息 */
    private List<Map<String, Object>> auxptyInfos;

    public List<Long> getOrgId() {
        // Returns the stored list itself, not a copy, so a caller's changes alter this parameter.
        return orgId;
    }

    public void setOrgId(List<Long> orgId) {
        // Keeps the caller's list itself, so later changes to it show here.
        this.orgId = orgId;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public Long getGroupStandard() {
        return groupStandard;
    }

    public void setGroupStandard(Long groupStandard) {
        this.groupStandard = groupStandard;
    }

    public List<Object> getGroupFrom() {
        // Returns the stored list itself, as getOrgId does.
        return groupFrom;
    }

    public void setGroupFrom(List<Object> groupFrom) {
        this.groupFrom = groupFrom;
    }

    public Object getGroupTo() {
        return groupTo;
    }

    public void setGroupTo(Object groupTo) {
        this.groupTo = groupTo;
    }

    public boolean isContainLowerGrp() {
        return containLowerGrp;
    }

    public void setContainLowerGrp(boolean containLowerGrp) {
        this.containLowerGrp = containLowerGrp;
    }

    public List<Object> getMaterialFrom() {
        // Returns the stored list itself, as getOrgId does.
        return materialFrom;
    }

    public void setMaterialFrom(List<Object> materialFrom) {
        this.materialFrom = materialFrom;
    }

    public Object getMaterialTo() {
        return materialTo;
    }

    public void setMaterialTo(Object materialTo) {
        this.materialTo = materialTo;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getShowQtys() {
        return showQtys;
    }

    public void setShowQtys(String showQtys) {
        this.showQtys = showQtys;
    }

    public boolean isIncludeSubmit() {
        return includeSubmit;
    }

    public void setIncludeSubmit(boolean includeSubmit) {
        this.includeSubmit = includeSubmit;
    }

    public boolean isIncludeUnupdate() {
        return includeUnupdate;
    }

    public void setIncludeUnupdate(boolean includeUnupdate) {
        this.includeUnupdate = includeUnupdate;
    }

    public boolean isIncludeInQty() {
        return includeInQty;
    }

    public void setIncludeInQty(boolean includeInQty) {
        this.includeInQty = includeInQty;
    }

    public boolean isIncludeOutQty() {
        return includeOutQty;
    }

    public void setIncludeOutQty(boolean includeOutQty) {
        this.includeOutQty = includeOutQty;
    }

    public boolean isIncludeInitBalQty() {
        return includeInitBalQty;
    }

    public void setIncludeInitBalQty(boolean includeInitBalQty) {
        this.includeInitBalQty = includeInitBalQty;
    }

    public FilterCondition getCondition() {
        return condition;
    }

    public void setCondition(FilterCondition condition) {
        this.condition = condition;
    }

    public Long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(Long auxptyId) {
        this.auxptyId = auxptyId;
    }

    public List<Map<String, Object>> getAuxptyInfos() {
        // May return null, because this list, unlike the others, has no initial value.
        return auxptyInfos;
    }

    public void setAuxptyInfos(List<Map<String, Object>> auxptyInfos) {
        this.auxptyInfos = auxptyInfos;
    }

}
