/*
 * Transform for a repo data set under a non-default material group standard. It looks up each
 * material's group in bd_materialgroupdetail using the prepared groupFs, writes that group into
 * the material group column and drops materials that have no match. For the default standard, or
 * when groupFs is null, the data passes through unchanged. The repo column names default to
 * material and materialgroup and can be changed through the setters before doTransform runs.
 */
package kd.scmc.im.report.algox.util.trans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.DataSetX;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.util.TransformUtil;
import kd.scmc.im.report.algox.util.RptParam;

/**
 * 非默认物料分组标准：按物料分组明细（bd_materialgroupdetail）取物料在该标准下的分组，并只保留物料组条件内的物料。
 * 此时物料组条件 materialGroupFs 作用于 bd_materialgroupdetail（standard、group、material），含所选标准，
 * 表头的物料组条件也由 RptHandle.setImHeadFilter 改为 group 后并入其中。
 */
public class AddMaterialGroup implements IDataXTransform {

    private final RptParam rptParam;

    private String repoMaterialCol = "material";

    private String repoMaterialGroupCol = "materialgroup";

    public AddMaterialGroup(ReportDataCtx ctx, RptParam rptParam) {
        this.rptParam = rptParam;
    }

    public void setRepoMaterialCol(String repoMaterialCol) {
        this.repoMaterialCol = repoMaterialCol;
    }

    public void setRepoMaterialGroupCol(String repoMaterialGroupCol) {
        this.repoMaterialGroupCol = repoMaterialGroupCol;
    }

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        QFilter groupFs = rptParam.getMaterialGroupFs();
        // 默认标准的物料组条件已作用于大表查询
        if (rptParam.isDefStander() || groupFs == null) {
            return srcData;
        }
        RowMeta rowMeta = srcData.getRowMeta();
        Map<String, Integer> idxs = TransformUtil.buildIndexs(rowMeta, Arrays.asList(repoMaterialCol, repoMaterialGroupCol));
        Integer materialIdx = idxs.get(repoMaterialCol);
        // Without a material column there is nothing to look up and the data is returned as it is;
        // a missing group column only skips the write-back.
        if (materialIdx == null) {
            return srcData;
        }
        return srcData.reduceGroup(new MaterialGroupFunc(rowMeta, materialIdx, idxs.get(repoMaterialGroupCol), groupFs));
    }

    private static final class MaterialGroupFunc extends GroupReduceFunction {

        private final RowMeta rowMeta;

        private final int materialIdx;

        private final Integer groupIdx;

        private final QFilter groupFs;

        MaterialGroupFunc(RowMeta rowMeta, int materialIdx, Integer groupIdx, QFilter groupFs) {
            this.rowMeta = rowMeta;
            this.materialIdx = materialIdx;
            this.groupIdx = groupIdx;
            this.groupFs = groupFs;
        }

        @Override
        public void reduce(Iterable<RowX> rows, Collector collector) {
            // Rows are buffered because all material ids must be collected for the single lookup
            // query before the rows are walked a second time.
            List<RowX> rowList = new ArrayList<>(16);
            Set<Long> materialIds = new HashSet<>(16);
            for (RowX row : rows) {
                rowList.add(row);
                materialIds.add(row.getLong(materialIdx));
            }
            Map<Long, Long> materialGroups = getMaterialGroups(materialIds);
            for (RowX row : rowList) {
                Long group = materialGroups.get(row.getLong(materialIdx));
                // 不在物料组条件内的物料不显示
                if (group == null) {
                    continue;
                }
                // Without a group column the row is only filtered, not changed.
                if (groupIdx != null) {
                    row.set(groupIdx, group);
                }
                collector.collect(row);
            }
        }

        private Map<Long, Long> getMaterialGroups(Set<Long> materialIds) {
            Map<Long, Long> materialGroups = new HashMap<>(materialIds.size());
            // An empty id set skips the query.
            if (materialIds.isEmpty()) {
                return materialGroups;
            }
            QFilter[] filters = new QFilter[] {groupFs, new QFilter("material", "in", materialIds)};
            // Results are sorted by group, so under the first-match rule a material listed under
            // groups 7 and 3 gets 3.
            try (DataSet ds = QueryServiceHelper.queryDataSet(AddMaterialGroup.class.getName(), "bd_materialgroupdetail", "material,group",
                filters, "group")) {
                for (Row row : ds) {
                    // A material in several groups of the standard takes the first one.
                    materialGroups.putIfAbsent(row.getLong("material"), row.getLong("group"));
                }
            }
            return materialGroups;
        }

        @Override
        public RowMeta getResultRowMeta() {
            return rowMeta;
        }
    }

}
