/*
 * Builds the names used for age segments: display labels such as 30-60 or 360+, and the
 * per-segment quantity column names that the age transforms add, look up and remove. Every step
 * finds these columns by name, so they must all build names here.
 */
package kd.scmc.im.report.algox.age;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 账龄分段工具：分段名称及分段数量列
 */
public final class AgeRptUtil {

    /** 默认账龄分段（天）：0-30、30-60、60-90、90-180、180-360、360+ */
    public static final int[] DEF_AGE_SEGMENT = new int[] { 0, 30, 60, 90, 180, 360 };

    private AgeRptUtil() {
    }

    public static String buildAgeName(final int from, final int to) {
        return from + "-" + to;
    }

    public static String buildAgeLastName(final int from) {
        return from + "+";
    }

    /** 数量列在某分段（起始天数）的列名，如 qty_30 */
    public static String getQtyInCol(final String qtyCol, final int boundary) {
        // Example: qtyCol "qty" and boundary 30 give "qty_30"; a segment is keyed by its starting
        // day, not its end.
        return qtyCol + "_" + boundary;
    }

    /** 显示的数量列及其全部分段列 */
    public static List<String> buildQtyCols(final Collection<String> showQtyCols, final int[] segment) {
        // Capacity is one slot per shown column plus one per boundary; e.g. 2 columns and 6
        // boundaries give 14 names, each quantity column followed by its segment columns in
        // boundary order.
        final List<String> cols = new ArrayList<String>(showQtyCols.size() * (segment.length + 1));
        for (final String qtyCol : showQtyCols) {
            cols.add(qtyCol);
            for (final int boundary : segment) {
                cols.add(getQtyInCol(qtyCol, boundary));
            }
        }
        return cols;
    }

}
