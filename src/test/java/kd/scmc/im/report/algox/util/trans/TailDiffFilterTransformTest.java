/*
 * Feeds rows of id, qty, baseqty, qty2nd and unit2nd through TailDiffFilterTransform and checks
 * which ids are kept.
 */
package kd.scmc.im.report.algox.util.trans;

import static kd.scmc.im.report.algox.util.trans.ZeroQtyFilterTransformTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algox.DataSetX;

class TailDiffFilterTransformTest {
    @Test
    void onlyTailDifferenceRowsRemain() {
        // Kept rows 1, 3, 4, 6 and 7 each pair a zero or negative quantity with a positive one.
        // qty2nd counts only where unit2nd is set, so row 2 goes.
        DataSetX ds = data("id,qty,baseqty,qty2nd,unit2nd", 1L, 0, 0.3, 0, 0L, 2L, 5, 5, 0, 0L,
                3L, 5, -1, 0, 0L, 4L, 5, 5, 0, 9L, 5L, 5, 5, 2, 9L, 6L, 0, 5, 2, 9L, 7L, 5, 5, -1, 9L);
        assertEquals(List.of(1L, 3L, 4L, 6L, 7L), ids(new TailDiffFilterTransform().doTransform(ds)));
        assertEquals(List.of(4L, 7L), ids(new TailDiffFilterTransform(true).doTransform(ds.removeFields("qty"))));
    }
}
