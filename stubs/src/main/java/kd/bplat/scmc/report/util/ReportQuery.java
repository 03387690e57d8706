// Stand-in for the platform's ReportQuery: the report template engine's query pipeline over the stand-in store.
package kd.bplat.scmc.report.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.common.QueryParam;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import standin.Metadata;
import standin.Store;
import standin.Values;

public class ReportQuery {
    public static final String LINETYPE = "linetype";

    /** What a report form's query gives: the rows and the columns to show them in. */
    public static class Result {
        private final DataSet dataSet;
        private final List<AbstractReportColumn> columns;

        Result(DataSet dataSet, List<AbstractReportColumn> columns) {
            this.dataSet = dataSet;
            this.columns = columns;
        }

        public DataSet getDataSet() { return dataSet; }
        public List<AbstractReportColumn> getColumns() { return columns; }
    }

    private record Src(int idx, DataType type) {
    }

    private record Const(Object val) {
    }

    private interface Stage {
        void add(IReportDataHandle handle, List<IDataXTransform> collector, ReportDataCtx ctx);
    }

    /** The form host's entry: the query of a report form with the user's choices. */
    public static Result query(String reportFormId, Map<String, Object> customParam, QFilter commonFs,
        Set<String> showKeyCols, Set<String> showQtyCols, Set<String> sumKeyCols, boolean showTotalQty) {
        QueryParam param = new QueryParam();
        param.setConf(ReportDataHandle.loadConfModel(reportFormId));
        param.setCustomParam(customParam);
        param.setCommonFs(commonFs);
        param.setShowKeyCols(showKeyCols);
        param.setShowQtyCols(showQtyCols);
        param.setSumKeyCols(sumKeyCols);
        param.setShowTotalQty(showTotalQty);
        ReportDataCtx ctx = buildReportDataCtx(param);
        DataSet data = queryData(ctx);
        return new Result(data, buildColumns(ctx));
    }

    public static ReportDataCtx buildReportDataCtx(QueryParam param) {
        ReportConf conf = ReportDataHandle.loadReportConf(param.getConf());
        IReportDataHandle handle = null;
        String cls = conf.getHandleClass();
        if (cls != null && !cls.isBlank()) {
            try {
                handle = (IReportDataHandle) Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("report handle " + cls, e);
            }
        }
        ReportDataCtx ctx = new ReportDataCtx(param, conf, handle);
        if (handle != null) {
            handle.setupCtx(ctx);
        }
        return ctx;
    }

    public static DataSet queryData(ReportDataCtx ctx) {
        ReportConf conf = ctx.getReportConf();
        IReportDataHandle handle = ctx.getHandle();
        Set<String> cols = new LinkedHashSet<>(ctx.getShowKeyCols());
        cols.addAll(ctx.getSumKeyCols());
        cols.addAll(ctx.getShowQtyCols());
        if (handle != null) {
            handle.handleBigtableCols(cols, ctx);
            handle.modifyBlocks(conf.getSrcBlockConf(), ctx);
        }
        List<BigTableColConf> all = conf.getBigTableColConf();
        int[] used = new int[all.size()];
        int n = 0;
        for (int i = 0; i < all.size(); i++) {
            if (cols.contains(all.get(i).getCol())) {
                used[n++] = i;
            }
        }
        used = Arrays.copyOf(used, n);
        RowMeta meta = meta(all, used);
        RowMeta unionMeta = meta;
        List<Object[]> rows = new ArrayList<>();
        for (SrcBlockConf block : conf.getSrcBlockConf()) {
            if (block.isEnable()) {
                DataSetX data = new DataSetX(meta, queryBlock(ctx, block, used));
                for (IDataXTransform t : block.getDataTransform()) {
                    data = t.doTransform(data);
                }
                unionMeta = data.getRowMeta();
                rows.addAll(data.rows());
            }
        }
        DataSetX data = trans(new DataSetX(unionMeta, rows), ctx, IReportDataHandle::transFormAfterUnion);
        data = trans(group(data, ctx), ctx, IReportDataHandle::transFormAfterGroup);
        data = trans(addSumRows(data, ctx), ctx, IReportDataHandle::transFormAfterAddSumRow);
        return data.toDataSet();
    }

    /** The default columns (shown keys, then quantities, in configuration order) as the handle rebuilds them. */
    public static List<AbstractReportColumn> buildColumns(ReportDataCtx ctx) {
        ReportConf conf = ctx.getReportConf();
        List<AbstractReportColumn> cols = new ArrayList<>();
        for (BigTableColConf c : conf.getBigTableColConf()) {
            if (ctx.getShowKeyCols().contains(c.getCol())) {
                ReportColumn col = new ReportColumn();
                col.setFieldKey(c.getCol());
                col.setCaption(new LocaleString(c.getCaption()));
                col.setFieldType(c.getFieldType());
                cols.add(col);
            }
        }
        for (BigTableColConf c : conf.getBigTableColConf()) {
            if (ctx.getShowQtyCols().contains(c.getCol())) {
                String unit = c.getCol().replace("qty", "unit");
                cols.add(ReportUtil.buildQtyCol(c.getCol(), new LocaleString(c.getCaption()),
                    conf.getColConf(unit) == null ? null : unit, true));
            }
        }
        return ctx.getHandle() == null ? cols : ctx.getHandle().buildShowColumn(cols, ctx);
    }

    private static RowMeta meta(List<BigTableColConf> all, int[] idxs) {
        Field[] fields = new Field[idxs.length];
        for (int i = 0; i < idxs.length; i++) {
            fields[i] = new Field(all.get(idxs[i]).getCol(), all.get(idxs[i]).getDataType());
        }
        return new RowMeta(fields);
    }

    private static DataSetX trans(DataSetX data, ReportDataCtx ctx, Stage stage) {
        if (ctx.getHandle() != null) {
            List<IDataXTransform> ts = new ArrayList<>();
            stage.add(ctx.getHandle(), ts, ctx);
            for (IDataXTransform t : ts) {
                data = t.doTransform(data);
            }
        }
        return data;
    }

    /**
     * The rows of one block, in the used big-table columns: each mapped column selected from its source path,
     * each unmapped one its default. Filters name repo columns (or the source's own fields) and are read through
     * the map; with allowNotMatch a filter (other than the block's own) on a column the block does not map is dropped.
     */
    private static List<Object[]> queryBlock(ReportDataCtx ctx, SrcBlockConf block, int[] used) {
        ReportConf conf = ctx.getReportConf();
        List<BigTableColConf> all = conf.getBigTableColConf();
        Map<String, Integer> paths = new LinkedHashMap<>();
        Object[] colSrc = new Object[all.size()];
        for (int i = 0; i < all.size(); i++) {
            BigTableColConf c = all.get(i);
            String full = block.getRepoColFullSrcColMap().get(c.getCol());
            colSrc[i] = full != null ? new Src(index(paths, full), c.getDataType())
                : new Const(conv(block.getRepoColDefValMap().get(c.getCol()), c.getDataType()));
        }
        MainEntityType src = Metadata.get(block.getSrcEntity());
        List<QFilter> general = new ArrayList<>();
        if (ctx.getFixedFs() != null) {
            general.addAll(ctx.getFixedFs());
        }
        general.addAll(ctx.getPageFs());
        if (ctx.getCommonFs() != null) {
            general.add(ctx.getCommonFs());
        }
        List<QFilter> fs = new ArrayList<>();
        Map<String, Object> props = new HashMap<>();
        for (QFilter f : general) {
            if (f != null && resolve(f, block, conf, src, paths, props, block.isAllowNotMatch())) {
                fs.add(f);
            }
        }
        if (block.getDataFs() != null) {
            resolve(block.getDataFs(), block, conf, src, paths, props, false);
            fs.add(block.getDataFs());
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object[] raw : Store.select(block.getSrcEntity(), paths.keySet().toArray(new String[0]), new QFilter[0])) {
            Function<String, Object> getter = p -> value(props.get(p), raw);
            if (fs.stream().allMatch(f -> f.test(getter))) {
                Object[] row = new Object[all.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = value(colSrc[i], raw);
                }
                rows.add(row);
            }
        }
        String expr = block.getDataFsExpr();
        if (expr != null && !expr.isBlank()) {
            int[] every = new int[all.size()];
            Arrays.setAll(every, i -> i);
            rows = new DataSet(meta(all, every), rows).filter(expr).rows();
        }
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            Object[] r = new Object[used.length];
            for (int i = 0; i < used.length; i++) {
                r[i] = row[used[i]];
            }
            out.add(r);
        }
        return out;
    }

    /** Maps every property of the filter tree to what gives its value; false when the filter is to be dropped. */
    private static boolean resolve(QFilter f, SrcBlockConf block, ReportConf conf, MainEntityType src,
        Map<String, Integer> paths, Map<String, Object> props, boolean dropUnmapped) {
        Map<String, Object> found = new HashMap<>();
        for (String p : props(f)) {
            if (p.matches("-?\\d+")) {
                continue;
            }
            int dot = p.indexOf('.');
            String head = dot < 0 ? p : p.substring(0, dot);
            String full = block.getRepoColFullSrcColMap().get(head);
            BigTableColConf c = conf.getColConf(head);
            String path = full != null ? full + (dot < 0 ? "" : p.substring(dot))
                : c == null && src.findProperty(head) != null ? p : null;
            if (path != null) {
                found.put(p, new Src(index(paths, path), c != null && dot < 0 ? c.getDataType() : null));
            } else if (dropUnmapped) {
                return false;
            } else if (c == null) {
                throw new KDBizException("报表数据块" + block.getSrcEntity() + "无法识别过滤字段：" + p);
            } else {
                found.put(p, new Const(dot < 0 ? conv(block.getRepoColDefValMap().get(head), c.getDataType()) : null));
            }
        }
        props.putAll(found);
        return true;
    }

    private static Set<String> props(QFilter f) {
        Set<String> props = new LinkedHashSet<>();
        props.add(f.getProperty());
        f.getNests(true).forEach(n -> props.add(n.getFilter().getProperty()));
        props.remove(null);
        return props;
    }

    private static int index(Map<String, Integer> paths, String path) {
        return paths.computeIfAbsent(path, k -> paths.size());
    }

    private static Object value(Object from, Object[] raw) {
        if (from instanceof Src s) {
            return s.type() == null ? raw[s.idx()] : conv(raw[s.idx()], s.type());
        }
        return from instanceof Const c ? c.val() : null;
    }

    /** A source or default value as the big-table column's type; base data as its id, no value as 0 / "". */
    static Object conv(Object v, DataType type) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        String s = v == null ? "" : v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v.toString().trim();
        if (type == DataType.LongType || type == DataType.IntegerType) {
            long l = v instanceof Number ? ((Number) v).longValue() : NumberUtils.toLong(s);
            return type == DataType.LongType ? (Object) l : (Object) (int) l;
        } else if (type == DataType.BigDecimalType) {
            return v instanceof BigDecimal ? v : s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
        } else if (type == DataType.BooleanType) {
            return v instanceof Boolean ? v : "1".equals(s) || "true".equalsIgnoreCase(s);
        } else if (type == DataType.DateType || type == DataType.TimestampType) {
            return Values.toDate(v);
        }
        return s;
    }

    /** Groups by the shown key columns, summing the decimal columns; rows sorted by the keys (sum keys first). */
    private static DataSetX group(DataSetX data, ReportDataCtx ctx) {
        Field[] fields = data.getRowMeta().getFields();
        List<Integer> keys = new ArrayList<>();
        List<Integer> sums = new ArrayList<>();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            if (ctx.getShowKeyCols().contains(name) || ctx.getSumKeyCols().contains(name)) {
                keys.add(i);
            } else if (fields[i].getDataType() == DataType.BigDecimalType) {
                sums.add(i);
            }
        }
        Field[] out = new Field[keys.size() + sums.size()];
        for (int j = 0; j < out.length; j++) {
            out[j] = fields[j < keys.size() ? keys.get(j) : sums.get(j - keys.size())];
        }
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : data.rows()) {
            List<Object> key = new ArrayList<>(keys.size());
            keys.forEach(i -> key.add(row[i]));
            Object[] g = groups.computeIfAbsent(key, k -> {
                Object[] r = new Object[out.length];
                for (int j = 0; j < out.length; j++) {
                    r[j] = j < keys.size() ? k.get(j) : BigDecimal.ZERO;
                }
                return r;
            });
            for (int j = 0; j < sums.size(); j++) {
                g[keys.size() + j] = add(g[keys.size() + j], row[sums.get(j)]);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int j = 0; j < keys.size(); j++) {
            if (ctx.getSumKeyCols().contains(out[j].getName())) {
                order.add(j);
            }
        }
        for (int j = 0; j < keys.size(); j++) {
            if (!order.contains(j)) {
                order.add(j);
            }
        }
        List<Object[]> rows = new ArrayList<>(groups.values());
        rows.sort(byCols(order));
        return new DataSetX(new RowMeta(out), rows);
    }

    /** Adds linetype: "0" each row, "1" a subtotal after each run of equal sum keys, "2" the total (showTotalQty). */
    private static DataSetX addSumRows(DataSetX data, ReportDataCtx ctx) {
        Field[] fields = data.getRowMeta().getFields();
        int lt = fields.length;
        for (int i = 0; i < fields.length; i++) {
            lt = LINETYPE.equals(fields[i].getName()) ? i : lt;
        }
        Field[] out = Arrays.copyOf(fields, lt < fields.length ? fields.length : fields.length + 1);
        out[lt] = new Field(LINETYPE, DataType.StringType);
        List<Integer> sumKeys = new ArrayList<>();
        List<Integer> qtys = new ArrayList<>();
        Set<String> counted = ctx.getSumQtyCols4Count();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            if (ctx.getSumKeyCols().contains(name)) {
                sumKeys.add(i);
            } else if (fields[i].getDataType() == DataType.BigDecimalType && (counted == null || counted.contains(name))) {
                qtys.add(i);
            }
        }
        List<Object[]> detail = new ArrayList<>();
        for (Object[] row : data.rows()) {
            Object[] r = Arrays.copyOf(row, out.length);
            r[lt] = "0";
            detail.add(r);
        }
        List<Object[]> rows = new ArrayList<>();
        if (sumKeys.isEmpty()) {
            rows.addAll(detail);
        } else {
            Comparator<Object[]> bySumKeys = byCols(sumKeys);
            detail.sort(bySumKeys);
            Object[] sub = null;
            for (Object[] r : detail) {
                if (sub != null && bySumKeys.compare(sub, r) != 0) {
                    rows.add(sub);
                    sub = null;
                }
                if (sub == null) {
                    sub = statRow(out.length, qtys, lt, "1");
                    for (int i : sumKeys) {
                        sub[i] = r[i];
                    }
                }
                rows.add(r);
                addQtys(sub, r, qtys);
            }
            rows.add(sub);
        }
        if (ctx.isShowTotalQty() && !detail.isEmpty()) {
            Object[] total = statRow(out.length, qtys, lt, "2");
            detail.forEach(r -> addQtys(total, r, qtys));
            rows.add(total);
        }
        return new DataSetX(new RowMeta(out), rows);
    }

    private static Object[] statRow(int width, List<Integer> qtys, int lt, String lineType) {
        Object[] r = new Object[width];
        qtys.forEach(i -> r[i] = BigDecimal.ZERO);
        r[lt] = lineType;
        return r;
    }

    private static void addQtys(Object[] to, Object[] row, List<Integer> qtys) {
        qtys.forEach(i -> to[i] = add(to[i], row[i]));
    }

    private static BigDecimal add(Object a, Object b) {
        BigDecimal x = a == null ? BigDecimal.ZERO : a instanceof BigDecimal ? (BigDecimal) a : new BigDecimal(a.toString());
        return b == null ? x : x.add(b instanceof BigDecimal ? (BigDecimal) b : new BigDecimal(b.toString()));
    }

    @SuppressWarnings("unchecked")
    private static Comparator<Object[]> byCols(List<Integer> cols) {
        return (a, b) -> {
            for (int i : cols) {
                Object x = a[i];
                Object y = b[i];
                int c = x == y ? 0 : x == null ? -1 : y == null ? 1
                    : x instanceof Comparable && x.getClass() == y.getClass() ? ((Comparable<Object>) x).compareTo(y)
                    : x.toString().compareTo(y.toString());
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        };
    }
}
