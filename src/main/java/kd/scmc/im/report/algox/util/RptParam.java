/*
 * Serializable holder for the report's query parameters, filled through setters and read by
 * RptHandle when it builds filters and column mappings. Most members are plain field accessors.
 * The exceptions are the head filter getter, which never returns null, and the warehouse list,
 * which starts out empty instead of null.
 */
package kd.scmc.im.report.algox.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 保存报表的参数，便于在算法中可以使用
 */
public class RptParam implements Serializable {

    private static final long serialVersionUID = -7844334787629192090L;

    /**
     * Starts as an empty list, so getWareHouseIds only returns null after an explicit
     * setWareHouseIds(null).
     */
    private List<Long> wareHouseIds = new ArrayList<>(8);

    private List<Long> orgs;
    /** 是否使用的默认物料分组 */
    private boolean defStander;
    /** 物料组过滤条件 */
    private QFilter materialGroupFs;
    /** 物料过滤条件 */
    private QFilter materialFs;

    /**
     * 表头过滤条件
     */
    private List<QFilter> headFilters;
    /**
     * 是否只有物料id条件
     */
    private boolean onlyMaterialIdFs;
    /** 物料类型 */
    private Set<String> materialTypes;
    /** 是否选择汇总 */
    private boolean selectedGroup;

    /** 辅助属性，查询条件 */
    private List<Object> auxptyIds;

    public Set<String> getMaterialTypes() {
        return materialTypes;
    }

    public void setMaterialtypes(Set<String> materialTypes) {
        this.materialTypes = materialTypes;
    }

    /**
     * When true, RptHandle.handleMaterialFs still remaps the material column to the master ID even
     * though a material filter is present.
     */
    public boolean isOnlyMaterialIdFs() {
        return onlyMaterialIdFs;
    }

    public void setOnlyMaterialIdFs(boolean onlyMaterialIdFs) {
        this.onlyMaterialIdFs = onlyMaterialIdFs;
    }

    public QFilter getMaterialGroupFs() {
        return this.materialGroupFs;
    }

    public void setMaterialGroupFs(QFilter materialGroupFs) {
        this.materialGroupFs = materialGroupFs;
    }

    public QFilter getMaterialFs() {
        return materialFs;
    }

    public void setMaterialFs(QFilter materialFs) {
        this.materialFs = materialFs;
    }

    /**
     * When true, appendCommonFs adds the material group filter. When false, the material column
     * becomes a key column and a materialgroup head filter is treated as a custom group filter.
     */
    public boolean isDefStander() {
        return defStander;
    }

    public void setDefStander(boolean defStander) {
        this.defStander = defStander;
    }

    @SdkDeprecated
    public List<Long> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<Long> orgs) {
        this.orgs = orgs;
    }

    public boolean isSelectedGroup() {
        return selectedGroup;
    }

    public void setSelectedGroup(boolean selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public List<Object> getAuxptyIds() {
        return auxptyIds;
    }

    public void setAuxptyIds(List<Object> auxptyIds) {
        this.auxptyIds = auxptyIds;
    }

    /**
     * 获得表头过滤条件
     */
    @SdkDeprecated
    public List<QFilter> getHeadFilters() {
        // When unset, each call returns a new empty list, so adding to the result does not store
        // anything in this object.
        if (headFilters == null) {
            return new ArrayList<>(16);
        }
        return headFilters;
    }

    /**
     * 设置表头过滤条件
     */
    @SdkDeprecated
    public void setHeadFilters(List<QFilter> headFilters) {
        this.headFilters = headFilters;
    }

    public List<Long> getWareHouseIds() {
        return wareHouseIds;
    }

    public void setWareHouseIds(List<Long> wareHouseIds) {
        this.wareHouseIds = wareHouseIds;
    }

}
