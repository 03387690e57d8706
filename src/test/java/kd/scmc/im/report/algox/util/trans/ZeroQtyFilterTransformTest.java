/*
 * Runs ZeroQtyFilterTransform over five rows under different report numbers, display flags and
 * count columns, and reads back the surviving ids. Each row is nonzero in just one column. data
 * builds an in-memory DataSetX from a column list and flat values, and other tests share it.
 */
package kd.scmc.im.report.algox.util.trans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.*;
import java.util.stream.*;

import org.junit.jupiter.api.Test;

import kd.bos.algo.*;
import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.common.QueryParam;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.scmc.im.report.algox.sum.SumRptParam;

public class ZeroQtyFilterTransformTest {
    // values row after row; mat text, id/org/unit2nd long, others decimal
    public static DataSetX data(String cols, Object... v) {
        String[] cs = cols.split(",");
        return new DataSetX(new RowMeta(Stream.of(cs).map(c -> new Field(c, c.equals("mat") ? DataType.StringType
                : c.matches("id|org|unit2nd") ? DataType.LongType : DataType.BigDecimalType)).toArray(Field[]::new)),
                IntStream.range(0, v.length / cs.length)
                .mapToObj(i -> Arrays.copyOfRange(v, i * cs.length, i * cs.length + cs.length)).collect(Collectors.toList()));
    }

    static List<Object> ids(DataSetX ds) {
        return ds.rows().stream().map(r -> r[0]).collect(Collectors.toList());
    }

    private static List<Object> run(String report, boolean in, boolean out, boolean bal, String... countCols) {
        SumRptParam p = new SumRptParam();
        p.setShowInQty(in);
        p.setShowOutQty(out);
        p.setShowInitAndBalQty(bal);
        QueryParam q = new QueryParam();
        q.setShowQtyCols(Set.of("qty"));
        // The SumRptParam is passed in the custom parameters, keyed by its class name.
        q.getCustomParam().put(SumRptParam.class.getName(), p);
        ReportDataCtx ctx = new ReportDataCtx(q, new ReportConf(report, null, null), null);
        ctx.setSumQtyCols4Count(new HashSet<>(List.of(countCols)));
        return ids(new ZeroQtyFilterTransform(ctx).doTransform(data("id,qty,qty_in,qty_out,qty_bal,baseqty",
                1L, 2, 0, 0, 0, 0, 2L, 0, 5, 0, 0, 0, 3L, 0, 0, 4, 0, 0, 4L, 0, 0, 0, 0, 3, 5L, 0, null, 0, 0.00, 0)));
    }

    @Test
    void rowsWithAllCountedQtysZeroDropped() {
        String[] sum = {"qty", "qty_in", "qty_out", "qty_bal"};
        // For im_age_rpt only the qty row survives, even though qty_in and baseqty are the count
        // columns.
        assertEquals(List.of(1L), run("im_age_rpt", true, true, true, "qty_in", "baseqty"));
        // In the sum report, qty follows the balance flag. With in hidden, row 2 goes; with only
        // in shown, only row 2 stays.
        assertEquals(List.of(1L, 3L), run("im_sum_rpt", false, true, true, sum));
        assertEquals(List.of(2L), run("im_sum_rpt", true, false, false, sum));
        assertEquals(List.of(4L), run("im_realbal_rpt", true, true, true, "baseqty"));
        // With no count columns nothing is dropped, not even row 5, which holds a null and a 0.00.
        assertEquals(5, run("im_realbal_rpt", true, true, true).size());
        assertEquals(0, QtyHeadFilterTransform.class.getDeclaredFields().length);
    }
}
