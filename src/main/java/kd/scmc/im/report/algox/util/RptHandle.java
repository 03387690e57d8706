/*
 * Turns the values held in a RptParam into query filters, column remappings and key columns for a
 * report's source blocks and data context. setRptParam must be called before any method that reads
 * the stored parameter, and setOrgCol or setMaterialCol must come before the filters that use
 * those columns are built. Methods taking a SrcBlockConf change that block in place: its data
 * filter, its source-column map or its transform list. setImHeadFilter rewrites each head filter
 * in place and sends it to one of three places: the page filters, the material group filter, or
 * nowhere when it targets a quantity column.
 */
package kd.scmc.im.report.algox.util;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.scmc.im.report.algox.util.trans.RmNoUpdateCols;
import kd.scmc.im.utils.DateUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 * 独立于具体报表的特殊处理
 */
public class RptHandle {
    /** 库存组织字段，可通过setOrgCol设置 */
    private String  orgCol = "org";

    /** 辅助属性字段 */
    private String auxptyCol = "auxpty";

    /** 物料字段，可通过setMaterialCol设置 */
    private String materialCol = "material";

    /** 物料主档ID字段 */
    private String mtMasteridCol = "materialmasterid";

    /** 报表参数 */
    private RptParam rptParam;

    /**
     * Returns this so the call can be chained. Every filter-building method reads this field, so
     * it has to be set first.
     */
    public RptHandle setRptParam(RptParam rptParam) {
        this.rptParam = rptParam;
        return this;
    }

    /**
     * The organisation column is only used by appendCommonFs, so a change must come before that
     * call.
     */
    public void setOrgCol(String orgCol) {
        this.orgCol = orgCol;
    }

    /**
     * Used in the material type path, as the key remapped in handleMaterialFs and as the key
     * column added in addNecessaryCol.
     */
    public void setMaterialCol(String materialCol) {
        this.materialCol = materialCol;
    }

    /** 将报表参数转换成通用的过滤条件 */
    @SdkDeprecated
    public void appendCommonFs(List<QFilter> fs) {
        // A null list is ignored. Otherwise filters are appended in a fixed order: org, material
        // group, material type, material, auxiliary property.
        if (fs != null) {
            List<Long> orgs = rptParam.getOrgs();
            // One org gives an equality filter and several give an in filter. For example, [1001]
            // becomes org = 1001, while [1001, 1002] becomes org in (1001, 1002).
            fs.add(orgs.size() == 1 ? new QFilter(orgCol, "=", orgs.get(0))
                : new QFilter(orgCol, "in", orgs));

            // 使用默认物料分组时才追加物料组过滤
            QFilter materialGroupFs = rptParam.getMaterialGroupFs();
            if (materialGroupFs != null && rptParam.isDefStander()) {
                fs.add(rptParam.getMaterialGroupFs());
            }

            Set<String> materialTypes = rptParam.getMaterialTypes();
            if (materialTypes != null && materialTypes.size() > 0) {
                // The type is reached through the material column's property path, so the default
                // column gives material.materialtype in the set.
                fs.add(new QFilter(this.materialCol + ".materialtype", "in", materialTypes));
            }

            // 物料
            QFilter materialFs = rptParam.getMaterialFs();
            if (materialFs != null) {
                fs.add(materialFs);
            }

            // 辅助属性
            List<Object> auxptyIds = rptParam.getAuxptyIds();
            // Only null is skipped here, so an empty id list still adds an in filter.
            if (auxptyIds != null) {
                fs.add(new QFilter(this.auxptyCol, "in", auxptyIds));
            }
        }
    }

    /** 追加仓库过滤 */
    public void appendWarehouseFs(List<QFilter> fs) {
        // Nothing is added for a null or empty list. The column name warehouse is fixed and does
        // not follow orgCol or materialCol.
        List<Long> wareHouseIds = rptParam.getWareHouseIds();
        if (wareHouseIds != null && !wareHouseIds.isEmpty()) {
            fs.add(new QFilter("warehouse", "in", wareHouseIds));
        }
    }

    /** 没有其他物料相关条件时，物料列改取物料主档ID字段 */
    public void handleMaterialFs(SrcBlockConf blockConf) {
        List<QFilter> headFilters = rptParam.getHeadFilters();
        // The material column is remapped to the master ID source column only when there are no
        // material types (none set counts as none), no material filter other than IDs, and no
        // head filters. The put writes into the map returned by getRepoColFullSrcColMap.
        if (CollectionUtils.isEmpty(rptParam.getMaterialTypes()) && (rptParam.isOnlyMaterialIdFs() || rptParam.getMaterialFs() == null)
            && (headFilters == null || headFilters.isEmpty())) {
            Map<String, String> repoColSrcColMap = blockConf.getRepoColFullSrcColMap();
            String materialMasteridCol = repoColSrcColMap.get(mtMasteridCol);
            // If the block has no source column for materialmasterid, the material mapping stays
            // as it was. If it maps to some column X, the material column is also pointed at X.
            if (StringUtils.isNotBlank(materialMasteridCol)) { // 物料
                repoColSrcColMap.put(materialCol, materialMasteridCol);
            }
        }
    }

    /** 组装期间余额查询条件，按期间 */
    public void handlePerBalFs(SrcBlockConf blockConf, int period) {
        // A balance row matches period p when it starts at or before p and ends after p. For
        // example, 202403 matches a row with period 202401 and endperiod 202405, but not one whose
        // endperiod is 202403.
        QFilter allFs = new QFilter("period", "<=", period).and("endperiod", ">", period);
        QFilter dataFs = blockConf.getDataFs();
        if (dataFs != null) {
            // The block's existing filter is ANDed in, so it is kept as an extra condition rather
            // than replaced.
            allFs.and(dataFs);
        }
        blockConf.setDataFs(allFs);
        blockConf.setAllowNotMatch(true);
    }

    /**
     * 添加移除不更新列的数据转换
     */
    public void handleNoUpdateCols(SrcBlockConf blockConf) {
        // The transform is built from the same block it is added to.
        blockConf.getDataTransform().add(new RmNoUpdateCols(blockConf));
    }

    /** 剔除初始化单据 */
    public void handleInitBill(SrcBlockConf blockConf, boolean includeUnUpdateBal) {
        // When includeUnUpdateBal is true the block is left unchanged. Otherwise only the four
        // listed source entities get the isinitbill = "0" condition.
        if (!includeUnUpdateBal) {
            String srcEntity = blockConf.getSrcEntity();
            // 这几类单据上有初始化标识
            if ("im_purinbill".equals(srcEntity) || "im_saloutbill".equals(srcEntity)
                || "im_purreceivebill".equals(srcEntity) || "im_ospurinbill".equals(srcEntity)) {
                QFilter dataFs = blockConf.getDataFs();
                if (dataFs == null) {
                    blockConf.setDataFs(new QFilter("isinitbill", "=", "0"));
                } else {
                    // ANDed onto the existing filter, so the conditions set earlier on the block
                    // still apply.
                    dataFs.and("isinitbill", "=", "0");
                    blockConf.setDataFs(dataFs);
                }
            }
        }
    }

    /** 非默认物料分组时，添加物料列 */
    public void addNecessaryCol(ReportDataCtx ctx) {
        boolean defStander = rptParam.isDefStander();
        if (!defStander) {
            ctx.getShowKeyCols().add(materialCol);
        }
    }

    /**
     * 处理表头的过滤条件：字段映射、_ref_字段、空值条件、日期值及自定义物料组
     */
    public void setImHeadFilter(ReportDataCtx ctx, RptParam rptParam) {
        // The parameter shadows the field. Head filters and the default-group flag come from the
        // argument, but a custom group filter is merged into this.rptParam at the end.
        List<QFilter> headFilters = rptParam.getHeadFilters();
        Set<String> qtyCols = ctx.getSumQtyCols4Count(); // 数量字段
        // Returns before touching ctx when there are no head filters.
        if (headFilters == null || headFilters.isEmpty()) {
            return;
        }
        // 构建字段映射，将带_ref_的字段还原成属性路径
        Map<String, String> transHeadFiltersMap = buildTransHeadFiltersMap(ctx);
        // 单据字段筛选条件
        List<QFilter> billHeadFilters = new LinkedList<>();
        QFilter materialGroupFilter = null; // 自定义物料组的过滤条件
        // Each filter is changed in place. Its property is renamed to the mapped path, and the
        // filter either becomes the custom group filter, is added to the page filters, or is
        // dropped when it targets a quantity column.
        for (QFilter headFilter : headFilters) {
            // 字段
            String originalProp = headFilter.getProperty();
            Object val = headFilter.getValue();
            String newProp = transHeadFiltersMap.get(originalProp);
            // A property missing from the map keeps its own name.
            newProp = newProp == null ? originalProp : newProp;

            // 条件
            String cp = headFilter.getCP();
            // 自定义物料组
            if ("materialgroup".equals(originalProp) && !rptParam.isDefStander()) {
                // Both names are renamed, so a mapped "materialgroup.name" becomes "group.name".
                // The last such filter in the list is the one kept.
                originalProp = originalProp.replace("materialgroup", "group");
                newProp = newProp.replace("materialgroup", "group");
                headFilter.__setProperty(newProp);
                materialGroupFilter = headFilter;
            }
            else {
                // 数量字段不加入单据过滤条件
                boolean notQtyCol = !qtyCols.contains(originalProp.split("_")[0]);
                if (notQtyCol) {
                    headFilter.__setProperty(newProp);
                    billHeadFilters.add(headFilter);
                }
            }
            // 空值条件转换成等于/不等于
            if ("is null".equals(cp) || "is not null".equals(cp)) {
                // "is null" becomes "=" and "is not null" becomes "!=", and any nested filters are
                // cleared first.
                String qcp = "is null".equals(cp) ? "=" : "!=";
                headFilter.clearNests();
                // For a mapped property that is not a _ref_ path, such as a base data column
                // mapped to col.name, the filter goes back to the raw column and compares with 0.
                // Otherwise it compares the mapped property with an empty string.
                if (!originalProp.equals(newProp) && !originalProp.contains("_ref_")) {
                    headFilter.__setProperty(originalProp);// 设置成原始字段去处理值
                    headFilter.__setCP(qcp);
                    headFilter.__setValue(0);
                }
                else {
                    headFilter.__setCP(qcp);
                    headFilter.__setValue("");
                }
            }

            // 特殊的日期处理
            Map<String, DataType> dataTypeMap = ctx.getReportConf().getDataTypeMap();
            // Only timestamp columns compared with "=" using a string value are converted. The
            // type is looked up by the original property name, and the value is parsed into a
            // Date.
            if (DataType.TimestampType.equals(dataTypeMap.get(originalProp)) && "=".equals(cp)
                && val instanceof String) {
                Date date = DateUtils.parseDate(val.toString());
                headFilter.__setValue(date);
            }
        }
        // 合并物料组条件
        QFilter materialGroupFs = this.rptParam.getMaterialGroupFs();
        // If this.rptParam has no group filter yet, the head filter becomes that filter. Otherwise
        // it is ANDed into the existing filter object.
        if (materialGroupFilter != null) {
            if (materialGroupFs == null) {
                this.rptParam.setMaterialGroupFs(materialGroupFilter);
            } else {
                materialGroupFs.and(materialGroupFilter);
            }
        }
        // Added after the null and date conversion, so the page filters get each filter in its
        // final form.
        ctx.getPageFs().addAll(billHeadFilters);
    }

    /**
     * Each big-table column maps to itself, except LongType columns, which map to col plus the
     * display property. For example, material with showProp "2" maps to material.number. Each ref
     * prop c also adds the key col_ref_c mapped to col.c.
     */
    private Map<String, String> buildTransHeadFiltersMap(ReportDataCtx ctx) {
        ReportConf reportConf = ctx.getReportConf();
        List<BigTableColConf> bigTableColConf = reportConf.getBigTableColConf();
        Map<String, String> resultMap = new HashMap<>(bigTableColConf.size());
        for (BigTableColConf colConf : bigTableColConf) {
            String key = colConf.getCol();
            String val = key;
            String showProp = colConf.getShowProp();
            // 基础资料字段映射到其显示属性
            if (colConf.getDataType() == DataType.LongType) {
                val = String.join(".", key, RptUtil.getDisplayProp(showProp));
            }
            resultMap.put(key, val);

            List<String> showRefProps = colConf.getShowRefProps();
            if (showRefProps != null && !showRefProps.isEmpty()) {
                showRefProps.stream().forEach(c -> {
                    resultMap.put(String.join("_ref_", key, c), String.join(".", key, c));
                });
            }
        }

        return resultMap;
    }

}
