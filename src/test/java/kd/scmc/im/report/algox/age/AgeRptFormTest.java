/*
 * Drives the age report form through FormHost and checks four things: its age interval grid, the
 * chain from bill type to business type to inventory scheme on the excluded-bill grid, saved
 * filter schemes, and the checks run before a query. Each test starts from AgeRptHandleTest.open,
 * which resets the store, reloads it from example/data and sets closing date 2024-02-29. The
 * helpers read the interval names back as one blank-joined line and reduce F7 results to their
 * primary keys.
 */
package kd.scmc.im.report.algox.age;

import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormHost;
import standin.Store;

class AgeRptFormTest {
    private static String names(FormHost f) {
        // Reads every ageentry row in order, so one string shows the whole interval chain.
        return IntStream.range(0, f.getModel().getEntryRowCount("ageentry")).mapToObj(i -> (String) f.getValue("agename", i)).collect(joining(" "));
    }

    private static List<Object> ids(List<DynamicObject> rows) {
        return rows.stream().map(DynamicObject::getPkValue).collect(toList());
    }

    @Test
    void ageRowsFollowIntervalsAndDeletes() {
        FormHost f = AgeRptHandleTest.open("2024-02-29");
        assertEquals("0-30 30-60 60-90 90-180 180-360 360+", names(f));
        // Each ageval is a width added to the previous bound: widths 20, 30, 30, 90, 180 give
        // bounds 20, 50, 80, 170, 350, hence the line below.
        f.setValue("ageval", 20, 0);
        assertEquals("0-20 20-50 50-80 80-170 170-350 350+", names(f));
        f.setValue("ageval", 0, 1);
        // Zero and null are both refused with the same error, so row 1 keeps its width of 30.
        f.setValue("ageval", null, 1);
        assertEquals(30, f.getValue("ageval", 1));
        assertFalse(f.deleteRow("ageentry", 0));
        assertFalse(f.deleteRow("ageentry", 1));
        // A delete that takes in a reserved row is refused as a whole, so row 3 survives too; each
        // refused call adds one error.
        assertFalse(f.deleteRow("ageentry", 3, 1));
        assertEquals("0-20 20-50 50-80 80-170 170-350 350+", names(f));
        assertEquals(List.of("间隔天数值不能为空。", "间隔天数值不能为空。", "第一行和第二行为保留行，不能删除。", "第一行和第二行为保留行，不能删除。",
                "第一行和第二行为保留行，不能删除。"), f.getView().getErrors());
        assertTrue(f.deleteRow("ageentry", 2));
        // Dropping the 30-day row at index 2 leaves widths 20, 30, 90, 180, which give 20, 50,
        // 140, 320 and the open 320+.
        assertEquals("0-20 20-50 50-140 140-320 320+", names(f));
        f.setValue("ageval", 60, f.addRow("ageentry"));
        assertEquals("0-20 20-50 50-140 140-320 320-380 380+", names(f));
        f.setValue("showqtycols", ",qty,baseqty,");
        f.query();
        List<String> segs = List.of("", "(0-20)", "(20-50)", "(50-140)", "(140-320)", "(320-380)", "(380+)");
        // Two quantity fields, each with a total column plus six age columns, give the fourteen
        // captions after the three key columns.
        assertEquals(Stream.of("数量", "基本数量").flatMap(q -> segs.stream().map(s -> q + s)).collect(toList()),
                AgeRptHandleTest.captions(f).subList(3, 17));
    }

    @Test
    void billTypeLimitsAndClearsBizTypeAndScheme() {
        FormHost f = AgeRptHandleTest.open("2024-02-29");
        f.addRow("entry1");
        Store.put(Store.fromJson("bos_billtype", JSON.parseObject("{id:700009,number:'X',billformid:'im_age_rpt'}")));
        // Five bill types are offered at once; business type and inventory scheme offer nothing
        // until the field before them holds a value, and each of those empty openings leaves one
        // tip.
        assertEquals(5, f.openF7("billtypeentry", 0).size());
        assertTrue(f.openF7("biztypeentry", 0).isEmpty());
        f.setValue("billtypeentry", 700003L, 0);
        assertEquals(List.of(710003L), ids(f.openF7("biztypeentry", 0)));
        assertTrue(f.openF7("invschemeentry", 0).isEmpty());
        f.setValue("biztypeentry", 710003L, 0);
        assertEquals(List.of(720003L), ids(f.openF7("invschemeentry", 0)));
        f.setValue("invschemeentry", 720003L, 0);
        // Changing the bill type clears both fields that depend on it.
        f.setValue("billtypeentry", 700001L, 0);
        assertNull(f.getValue("biztypeentry", 0));
        assertNull(f.getValue("invschemeentry", 0));
        assertEquals(List.of("请录入单据类型。", "请录入业务类型。"), f.getView().getTips());
    }

    @Test
    void savedSchemeRestoresAgeAndExcludedRows() {
        FormHost f = AgeRptHandleTest.open("2024-02-29");
        // Saved before any excluded row exists, so loading it later must empty entry1.
        DynamicObject noExcluded = f.saveScheme();
        f.setValue("ageval", 10, 0);
        f.addRow("entry1");
        f.setValue("billtypeentry", 700001L, 0);
        f.setValue("biztypeentry", 710001L, 0);
        DynamicObject scheme = f.saveScheme();
        f.setValue("ageval", 50, 1);
        f.deleteRow("ageentry", 3);
        f.setValue("billtypeentry", 700002L, 0);
        // Loading brings back the state at save time: widths 10, 30, 30, 90, 180 give 10, 40, 70,
        // 160, 340, which undoes the later width change and delete.
        assertTrue(f.loadScheme(scheme));
        assertEquals("0-10 10-40 40-70 70-160 160-340 340+", names(f));
        assertEquals(700001L, ((DynamicObject) f.getValue("billtypeentry", 0)).getPkValue());
        assertEquals(710001L, ((DynamicObject) f.getValue("biztypeentry", 0)).getPkValue());
        assertTrue(f.loadScheme(noExcluded));
        assertEquals(0, f.getModel().getEntryRowCount("entry1"));
    }

    @Test
    void retrospectDaysAndMissingOrgRefused() {
        FormHost f = AgeRptHandleTest.open("2024-02-29");
        f.setValue("showagegroup", false);
        // 400 is above the 365 limit, so the value stays at 30 and a tip is shown.
        assertFalse(f.setValue("retrospectdays", 400));
        assertEquals(30, f.getValue("retrospectdays"));
        // Zero is taken by the field but refused by the query with an error, and so is an empty
        // value.
        f.setValue("retrospectdays", 0);
        assertFalse(f.query());
        f.setValue("retrospectdays", null);
        assertFalse(f.query());
        f.setValue("invorg", List.of());
        assertFalse(f.query());
        assertEquals(List.of("“账龄追溯范围（天）”必需大于0。", "请录入“账龄追溯范围（天）”。"), f.getView().getErrors());
        assertEquals(List.of("“账龄追溯范围（天）”不能大于365。", "库存组织不能为空"), f.getView().getTips());
    }
}
