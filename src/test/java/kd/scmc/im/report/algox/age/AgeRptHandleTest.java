/*
 * Checks the rows and columns of the age report query against the data in example/data;
 * AgeRptFormTest shares its helpers. open resets the store, opens the form and sets the closing
 * date. query runs the report and prints each row through the shown column keys. bill adds a
 * one-entry copy of a stored bill to move quantities in time. Expected rows read as organization,
 * material, unit, total, then the six age brackets from 0-30 to 360+.
 */
package kd.scmc.im.report.algox.age;

import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportColumn;
import standin.FormHost;
import standin.Store;

class AgeRptHandleTest {
    static FormHost open(String closingDate) {
        Store.clear();
        Store.loadDir(Path.of("example/data"));
        FormHost f = FormHost.open("im_age_rpt");
        f.setValue("closingdate", closingDate);
        return f;
    }

    static List<String> captions(FormHost f) {
        return f.getReportList().getColumns().stream().map(c -> ((ReportColumn) c).getCaption().getLocaleValue()).collect(toList());
    }

    /** Queries; each row as its shown cells joined by blanks. */
    static List<String> query(FormHost f) {
        assertTrue(f.query());
        List<String> keys = f.getReportList().getColumns().stream().map(c -> ((ReportColumn) c).getFieldKey()).collect(toList());
        // Cells follow the report's column order, so a hidden or reordered column changes every
        // expected line.
        return f.getRows().stream().map(r -> keys.stream().map(k -> text(r.get(k))).collect(joining(" "))).collect(toList());
    }

    private static String text(Object v) {
        // Base data prints as its number, a decimal without trailing zeros (9500.00 gives 9500),
        // and null as the word null.
        return v instanceof DynamicObject ? ((DynamicObject) v).getString("number")
                : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v);
    }

    /** A copy of a bill with its first entry only, at another time and quantity. */
    private static DynamicObject bill(String entity, long src, String time, int qty) {
        DynamicObject b = Store.get(entity, src).copy();
        // Id 0 and a new biztime make the copy another bill; only its first entry is kept, and
        // both its quantities are set.
        b.set("id", 0L);
        b.set("biztime", time);
        DynamicObjectCollection entries = b.getDynamicObjectCollection("billentry");
        entries.subList(1, entries.size()).clear();
        entries.get(0).set("qty", qty);
        entries.get(0).set("baseqty", qty);
        Store.put(b);
        return entries.get(0);
    }

    @Test
    void queryWithAndWithoutClosingDate() {
        FormHost f = open("2024-02-29");
        assertEquals(List.of("ORG01 M001 pcs 310 65 100 0 0 0 145", "ORG01 M002 pcs 90 20 50 0 0 0 20", "ORG01 M003 pcs 15 0 15 0 0 0 0",
                "ORG01 M004 kg 9500 0 0 0 0 0 9500", "ORG02 M001 pcs 45 0 0 0 0 0 45", "ORG02 M003 pcs 85 0 60 0 0 0 25"), query(f));
        assertEquals(List.of("库存组织", "物料", "基本单位", "基本数量", "基本数量(0-30)", "基本数量(30-60)", "基本数量(60-90)",
                "基本数量(90-180)", "基本数量(180-360)", "基本数量(360+)"), captions(f));
        // Without a closing date, ages count from today, so every seeded row falls in 360+ and the
        // bill dated ten days back lands in 0-30.
        f.setValue("closingdate", null);
        LocalDate today = LocalDate.now();
        bill("im_purinbill", 870001, today.minusDays(10) + " 10:00:00", 3);
        bill("im_purinbill", 870001, today.minusDays(400) + " 10:00:00", 4);
        assertTrue(query(f).contains("ORG01 M001 pcs 313 3 0 0 0 0 310"));
    }

    @Test
    void firstInFirstOutSplitAndPositiveStockOnly() {
        FormHost f = open("2024-02-29");
        // Jan 30 to Feb 29 2024 is 30 days, the first day of 30-60; the next bill falls on the
        // closing day itself, age 0.
        bill("im_purinbill", 870001, "2024-01-30 10:00:00", 7);
        bill("im_purinbill", 870001, "2024-02-29 18:00:00", 2);
        bill("im_saloutbill", 870007, "2024-02-20 10:00:00", 85);
        bill("im_otheroutbill", 870005, "2024-02-20 10:00:00", 50);
        Store.get("im_purinbill", 870006L).getDynamicObjectCollection("billentry").get(0).set("noupdateinvfields", "baseqty");
        // 30 days old is 30-60, the closing day 0-30; a bill that updates no stock counts nothing; zero and negative stock are gone
        assertEquals(List.of("ORG01 M001 pcs 279 27 107 0 0 0 145", "ORG01 M002 pcs 90 20 50 0 0 0 20", "ORG01 M003 pcs 15 0 15 0 0 0 0",
                "ORG01 M004 kg 9500 0 0 0 0 0 9500"), query(f));
    }

    @Test
    void excludedBillsCountAsOldestAndLotsAgeFromInStockDate() {
        FormHost f = open("2024-02-29");
        f.addRow("entry1");
        f.setValue("billtypeentry", 700001L, 0);
        f.setValue("biztypeentry", 710002L, 0);
        // This bill type and business type pair excludes nothing, so the first row is unchanged.
        assertTrue(query(f).contains("ORG01 M001 pcs 310 65 100 0 0 0 145"));
        f.setValue("biztypeentry", 710001L, 0);
        f.setValue("invschemeentry", 720001L, 0);
        List<String> rows = query(f);
        // Excluded bills age as oldest: only 25 of 310 stay in 0-30, and the other 40 from 0-30
        // and 100 from 30-60 join the 145 in 360+, giving 285.
        assertTrue(rows.contains("ORG01 M001 pcs 310 25 0 0 0 0 285"));
        assertTrue(rows.contains("ORG01 M002 pcs 90 0 0 0 0 0 90"));
        f.setValue("billtypeentry", null, 0);
        // Dec 1 2023 to Feb 29 2024 is 90 days, so with lot age on, this lot's 20 move from 0-30
        // to 90-180.
        Store.get("bd_lot", 600003L).set("instockdate", "2023-12-01");
        f.setValue("lotage", true);
        assertTrue(query(f).contains("ORG01 M002 pcs 90 0 50 0 20 0 20"));
        Store.get("sbs_scmcapplevelparam", 960001L).set("enable", false);
        // Turning off app parameter 960001 stops lot age, and M002 is back to its bill-based
        // brackets.
        assertTrue(query(f).contains("ORG01 M002 pcs 90 20 50 0 0 0 20"));
    }

    @Test
    void ungroupedModeGivesOneRowPerDetailAge() {
        FormHost f = open("2024-02-22");
        f.setValue("showagegroup", false);
        assertFalse(f.getView().isVisible("agesetting"));
        // With a three-day range the ages print as 0, 2 and 3+; anything older than the range
        // gathers in the last row.
        f.setValue("retrospectdays", 3);
        bill("im_purinbill", 870001, "2024-02-22 10:00:00", 4);
        List<String> rows = query(f);
        assertEquals(List.of("库存组织", "物料", "基本单位", "基本数量", "账龄天数"), captions(f));
        assertEquals(List.of("ORG01 M001 pcs 4 0", "ORG01 M001 pcs 25 2", "ORG01 M001 pcs 285 3+"), rows.subList(0, 3));
    }

    @Test
    void otherGroupStandardGroupsAndFiltersByItsOwnGroups() {
        FormHost f = open("2024-02-29");
        f.setValue("groupstandard", 300002L);
        f.setValue("showkeycols", ",org,materialgroup,");
        // Only group 320002 under standard 300002 is kept, which leaves the B rows for M003.
        f.setValue("groupfrom", List.of(320002L));
        assertEquals(List.of("ORG01 B M003 15 0 15 0 0 0 0", "ORG02 B M003 85 0 60 0 0 0 25"), query(f));
    }
}
