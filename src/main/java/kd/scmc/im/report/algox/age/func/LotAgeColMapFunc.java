/*
 * A group-reduce step that replaces each row's biztime with the in-stock date of its lot. This
 * happens only when the lot system parameter is enabled and the custom parameter lotage is true;
 * otherwise rows pass through unchanged. It makes two passes over the group. The first buffers
 * copies of the rows and collects the org, material and lot number sets, querying enabled bd_lot
 * records in batches. The second looks up each row's org_material_lot key and sets the date before
 * emitting the row.
 */
package kd.scmc.im.report.algox.age.func;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.util.TransformUtil;
import kd.scmc.im.business.helper.SystemCallParamHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 若批号存在，获取批号上的入库日期作为业务日期
 */
public class LotAgeColMapFunc extends GroupReduceFunction {

    private static final long serialVersionUID = 1L;

    private RowMeta rowMeta;

    private boolean enableLotAge = false;

    private Map<String, Integer> idxs;

    @SdkDeprecated
    public LotAgeColMapFunc(final ReportDataCtx ctx, final RowMeta rowMeta) {
        this.rowMeta = rowMeta;
        final Map<String, Object> custParam = ctx.getQueryParam().getCustomParam();
        // Unboxing cast, so a missing lotage parameter throws NullPointerException when the
        // function is constructed.
        this.enableLotAge = (boolean) custParam.get("lotage");
        buildIdxs();
    }

    private void buildIdxs() {
        final List<String> allCols = new ArrayList<String>(4);
        allCols.add("biztime");
        allCols.add("org");
        allCols.add("material");
        allCols.add("lotnumber");
        this.idxs = TransformUtil.buildIndexs(this.rowMeta, allCols);
    }

    @Override
    public void reduce(final Iterable<RowX> rows, final Collector collector) {
        // 判断启用批号
        final boolean isLotEnable = SystemCallParamHelper.isEnable("sbs_scmcapplevelparam", "INV0003");

        if (isLotEnable) {
            // 该报表是否参与账龄考虑批号
            if (this.enableLotAge) {
                final List<RowX> rowXList = new ArrayList<RowX>(16);
                Set<Long> orgIds = new HashSet<Long>(16);
                Set<Long> matIds = new HashSet<Long>(16);
                Set<String> lotNums = new HashSet<String>(16);
                Map<String, Date> lotDateMap = new HashMap<String, Date>(16);
                for (final RowX row : rows) {
                    // Each row is buffered as a copy so that it can be updated and emitted in the
                    // second pass, after all lot dates are loaded.
                    final RowX copy = row.copy();
                    final Long org = row.getLong(idxs.get("org").intValue());
                    final Long mat = row.getLong(idxs.get("material").intValue());
                    final String lotNum = row.getString(idxs.get("lotnumber").intValue());
                    if (org != null && mat != null && StringUtils.isNotEmpty(lotNum)) {
                        orgIds.add(org);
                        matIds.add(mat);
                        lotNums.add(lotNum);
                    }
                    // A query is flushed once 1000 distinct lot numbers have accumulated, which
                    // bounds the size of each in-filter. The three sets are cleared afterwards so
                    // that the next batch starts empty.
                    if (lotNums.size() >= 1000) {
                        lotDateMap.putAll(getLotDateMap(orgIds, matIds, lotNums));
                        orgIds.clear();
                        matIds.clear();
                        lotNums.clear();
                    }
                    rowXList.add(copy);
                }
                // Queries the final partial batch. If no row had a complete key, no query is made.
                if (!lotNums.isEmpty()) {
                    lotDateMap.putAll(getLotDateMap(orgIds, matIds, lotNums));
                }

                for (final RowX rowX : rowXList) {
                    // 获取库存组织、物料、批号
                    final Long org = rowX.getLong(idxs.get("org").intValue());
                    final Long mat = rowX.getLong(idxs.get("material").intValue());
                    final String lotNum = rowX.getString(idxs.get("lotnumber").intValue());
                    // Rows missing org, material or lot number keep their original biztime.
                    if (org != null && mat != null && StringUtils.isNotEmpty(lotNum)) {
                        // 拼接key
                        final String key = getStrKey(org, mat, lotNum);
                        final Date invDate = lotDateMap.get(key);
                        // When no enabled lot matches, or the lot has no in-stock date, biztime is
                        // left unchanged.
                        if (invDate != null) {
                            rowX.set(idxs.get("biztime").intValue(), invDate);
                        }
                    }
                    collector.collect(rowX);
                }
                return;
                // 不参与账龄考虑批号
            } else {
                for (final RowX row : rows) {
                    collector.collect(row);
                }
                return;
            }
        }

        // With the lot parameter disabled, rows pass through unchanged.
        for (final RowX row : rows) {
            collector.collect(row);
        }
    }

    private Map<String, Date> getLotDateMap(final Set<Long> orgIds, final Set<Long> matIds, final Set<String> lotNums) {
        final Map<String, Date> lotDateMap = new HashMap<String, Date>(lotNums.size());
        // The filter uses three independent in-lists, so it can return lots for org, material and
        // number combinations that no row has. The exact key lookup in reduce ignores them.
        final QFilter lotfilter = new QFilter("currentorgid", "in", orgIds).and("material", "in", matIds)
            .and("number", "in", lotNums).and("enable", "=", true);
        try (final DataSet ds = QueryServiceHelper.queryDataSet("kd.scmc.im.report.algox.age.func.LotAgeColMapFunc", "bd_lot", "currentorgid,material,number,instockdate",
            lotfilter.toArray(), null, -1);) {
            for (final Row row : ds) {
                final Long orgId = row.getLong("currentorgid");
                final Long matId = row.getLong("material");
                final String lotNum = row.getString("number");
                final Date invDate = row.getDate("instockdate");
                // Records missing any key part or an in-stock date are skipped. If two records
                // share a key, the later one overwrites the earlier.
                if (orgId != null && matId != null && StringUtils.isNotEmpty(lotNum) && invDate != null) {
                    final String key = getStrKey(orgId, matId, lotNum);
                    lotDateMap.put(key, invDate);
                }
            }
        }
        return lotDateMap;
    }

    /**
     * Joins the three parts with underscores. For example, org 101, material 2002 and lot A1 give
     * 101_2002_A1.
     */
    private String getStrKey(final Long org, final Long mat, final String lotNum) {
        final StringBuilder sb = new StringBuilder();
        sb.append(org).append("_").append(mat).append("_").append(lotNum);
        return sb.toString();
    }

    @Override
    public RowMeta getResultRowMeta() {
        return this.rowMeta;
    }

}
