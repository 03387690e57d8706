/*
 * Checks ReportGeneralOpHelper's DataSet helpers on a three-row set: turning nulls into zero,
 * changing a column's type, and summing in a group.
 */
package kd.scmc.im.report.helper;

import static kd.scmc.im.report.algox.util.trans.ZeroQtyFilterTransformTest.data;
import static kd.scmc.im.report.helper.ReportGeneralOpHelper.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.algo.*;

class ReportGeneralOpHelperTest {
    private static String rows(DataSet ds) {
        return Arrays.toString(ds.getRowMeta().getFieldNames()) + Arrays.deepToString(ds.rows().toArray());
    }

    @Test
    void nullsCastsAndSums() {
        DataSet ds = data("mat,qty,id", "a", null, 1L, "a", 2, 2L, "b", 3, 3L).toDataSet();
        DataSet z = handleNullFiledAsZero(ds, "qty");
        assertEquals("[mat, qty, id][[a, 0, 1], [a, 2, 2], [b, 3, 3]]", rows(z));
        // The changed column moves to the end as String, and the null stays null rather than
        // becoming text.
        DataSet c = changFiledDataType(ds, "qty", String.class);
        assertEquals("[mat, id, qty][[a, 1, null], [a, 2, 2], [b, 3, 3]]", rows(c));
        assertEquals("2", c.rows().get(1)[2]);
        // Grouped by mat, the a rows sum to qty 0 + 2 = 2 and id 1 + 2 = 3.
        assertEquals("[mat, qty, id][[a, 2, 3], [b, 3, 3]]", rows(addSumColumn(z.groupBy(new String[] {"mat"}), "qty", "id").finish()));
    }
}
