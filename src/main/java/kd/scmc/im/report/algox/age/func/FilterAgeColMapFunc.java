/*
 * A group-reduce step that passes every row through unchanged, except that it overwrites biztime
 * with a fixed early date when the row's billtype, biztype and invscheme match any entry of the
 * noCalAge list from the query's custom parameters. A null value in an entry acts as a wildcard,
 * so an entry with all three keys null matches every row.
 */
package kd.scmc.im.report.algox.age.func;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.util.TransformUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 若单据的单据类型、业务类型、库存事务与不计算账龄的配置匹配，则将业务日期处理成1900年初
 */
public class FilterAgeColMapFunc extends GroupReduceFunction {

    private static final long serialVersionUID = 1L;

    private RowMeta rowMeta;

    private List<Map<String, Object>> noCalAgeList;

    private Map<String, Integer> idxs;

    @SdkDeprecated
    public FilterAgeColMapFunc(final ReportDataCtx ctx, final RowMeta rowMeta) {
        this.rowMeta = rowMeta;
        final Map<String, Object> custParam = ctx.getQueryParam().getCustomParam();
        // Unchecked cast of the custom parameter. If it is null or empty, reduce emits the rows
        // untouched.
        this.noCalAgeList = (List<Map<String, Object>>) custParam.get("noCalAge");
        buildIdxs();
    }

    private void buildIdxs() {
        final List<String> allCols = new ArrayList<String>(4);
        allCols.add("biztime");
        allCols.add("billtype");
        allCols.add("biztype");
        allCols.add("invscheme");
        // Column positions are resolved once by name, so the row meta must contain all four
        // columns.
        this.idxs = TransformUtil.buildIndexs(this.rowMeta, allCols);
    }

    @Override
    public void reduce(final Iterable<RowX> rows, final Collector collector) {
        final Calendar calendar = Calendar.getInstance();
        // The lenient Calendar rolls day 0 of January 1900 back to 31 December 1899. Hour, minute
        // and second keep the current time, because set(year, month, day) leaves them unchanged.
        calendar.set(1900, Calendar.JANUARY, 0);
        final Date time = calendar.getTime();
        for (final RowX row : rows) {
            if (this.noCalAgeList != null && !this.noCalAgeList.isEmpty()) {
                for (final Map<String, Object> noCalAgeInfo : this.noCalAgeList) {
                    final Object billType = noCalAgeInfo.get("billtype");
                    final Object bizType = noCalAgeInfo.get("biztype");
                    final Object invScheme = noCalAgeInfo.get("invscheme");
                    // Matching uses equals, so a configured value matches only when its type and
                    // value both equal the row's value.
                    final boolean isMatch = (billType == null || billType.equals(row.get(this.idxs.get("billtype").intValue()))) &&
                        (bizType == null || bizType.equals(row.get(this.idxs.get("biztype").intValue()))) &&
                        (invScheme == null || invScheme.equals(row.get(this.idxs.get("invscheme").intValue())));
                    if (isMatch) {
                        // Several matching entries all write the same date, so the loop needs no
                        // break.
                        row.set(idxs.get("biztime").intValue(), time);
                    }
                }
            }
            collector.collect(row);
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        return this.rowMeta;
    }

}
