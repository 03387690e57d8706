/*
 * Exercises the real-time balance report form. It covers the query and its refusals, tail
 * difference mode with its adjust bills, the serial number pages, and the hyperlinks that open
 * base data, lots, reserve records and the detail report. Each test reopens im_realbal_rpt on a
 * store freshly loaded from example/data, so changes made through edit stay within that test.
 * Checks read back what the view recorded: tips and errors in order, and the forms shown, with
 * shown returning the latest one. The row helpers print base data as primary keys, so expectations
 * here use ids, not numbers.
 */
package kd.scmc.im.report.algox.realbal;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.scmc.im.report.algox.detail.OpenDetailParam;
import standin.FormHost;
import standin.Store;

class RealBalRptFormTest {
    /**
     * The tip expected when the report lacks the summary keys and base quantity that the serial
     * number supplement needs; it is matched whole.
     */
    private static final String SN_TIP = "请先调整报表显示设置后，再补录序列号。汇总依据需包含“即时库存ID、库存组织、仓库、仓位、物料、辅助属性、批号、基本单位”，汇总值需包含“基本数量”。";
    private FormHost f;

    @BeforeEach
    void open() {
        Store.clear();
        Store.loadDir(Path.of("example/data"));
        f = FormHost.open("im_realbal_rpt");
    }

    /**
     * Sets key on the header when entry is null, otherwise on the first row of that entry, then
     * puts the object back so the next read sees it.
     */
    private static void edit(String entity, long pk, String entry, String key, Object value) {
        DynamicObject row = Store.get(entity, pk);
        (entry == null ? row : row.getDynamicObjectCollection(entry).get(0)).set(key, value);
        Store.put(row);
    }

    private List<String> rows(String... cols) {
        return f.getRows().stream().map(r -> {
            StringBuilder b = new StringBuilder();
            for (String c : cols) {
                Object v = r.get(c);
                // Base data prints as its primary key; a null cell prints as null, and an empty
                // string leaves two blanks in a row, as in 500001  285.
                b.append(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v).append(' ');
            }
            return b.toString().trim();
        }).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private <T extends FormShowParameter> T shown() {
        List<FormShowParameter> all = f.getView().getShownForms();
        return all.isEmpty() ? null : (T) all.get(all.size() - 1);
    }

    private String tip() {
        List<String> tips = f.getView().getTips();
        // Returns only the latest tip, and throws when none was recorded.
        return tips.get(tips.size() - 1);
    }

    @Test
    void queryShowsStockPerSummaryKeyAndZeroOnlyOnRequest() {
        assertTrue(f.query());
        List<String> rows = rows("org", "material", "warehouse", "lotnumber", "baseqty", "baseqty_lock", "baseqty_avb");
        assertEquals(9, rows.size());
        // Available stock is base quantity less locked: 285 - 20 = 265.
        assertEquals("100001 400001 500001  285 20 265", rows.get(0));
        assertTrue(rows.contains("100001 400004 500001  9500.3 0 9500.3"));
        assertTrue(rows.contains("100002 400003 500002  85 0 85"));
        // Zero-balance keys stay hidden until queryzero is set; setting it adds two rows, one of
        // them material 400003 at warehouse 500001.
        f.setValue("queryzero", true);
        assertTrue(f.query());
        assertEquals(11, f.getRows().size());
        assertTrue(rows("material", "warehouse", "baseqty").contains("400003 500001 0"));
    }

    @Test
    void queryRefusedWithoutOrgOrStandardOrOutsideReservationDims() {
        f.setValue("invorg", List.of());
        assertFalse(f.query());
        assertEquals("库存组织不能为空", tip());
        f.setValue("invorg", List.of(100001L));
        f.setValue("groupstandard", null);
        assertFalse(f.query());
        assertEquals("物料分类标准不能为空", tip());
        f.setValue("groupstandard", 730148448254487552L);
        // Strong control on the reserve scene alone does not block the default summary keys.
        edit("mpscmm_reserveparam", 980001L, "sceneentry", "controllevel", "strongcon");
        assertTrue(f.query());
        f.setValue("showkeycols", ",org,material,unit,");
        // With total reservation on, these keys include a dimension outside it, so the query stops
        // with an error; clearing totalagg lifts the block.
        assertFalse(f.query());
        assertEquals(List.of("启用总量预留时，即时库存报表汇总依据不允许包含非总量预留维度，请修改汇总依据。"), f.getView().getErrors());
        edit("mpscmm_reserveparam", 980001L, "sceneentry", "totalagg", false);
        assertTrue(f.query());
    }

    @Test
    void tailDifferenceModeLocksColumnsAndShowsOnlyTailDiffRows() {
        // Tail difference mode forces the key and quantity columns, locks both, and hides
        // queryzero.
        f.setValue("querytaildiff", true);
        String keys = (String) f.getValue("showkeycols");
        assertTrue(keys.startsWith("id,org,materialgroup,material,") && keys.contains(",unit,") && keys.endsWith("expirydate"));
        assertEquals("qty,baseqty,qty2nd,qty_lock,baseqty_lock,qty2nd_lock,qty_avb,baseqty_avb,qty2nd_avb", f.getValue("showqtycols"));
        assertFalse(f.getView().isEnabled("showkeycols") || f.getView().isEnabled("showqtycols") || f.getView().isVisible("queryzero"));
        assertTrue(f.query());
        // Each remaining row has a leftover in one unit only: 800010 has 0.3 in base quantity,
        // 800011 has 0.2 in the second unit.
        assertEquals(List.of("800010 0 0.3 0", "800011 0 0 0.2"), rows("id", "qty", "baseqty", "qty2nd"));
        assertTrue(f.getView().isVisible("bar_adjustin") && f.getView().isVisible("bar_adjustout"));
        f.setValue("querytaildiff", false);
        assertTrue(f.getView().isEnabled("showkeycols") && f.getView().isEnabled("showqtycols") && f.getView().isVisible("queryzero"));
        assertTrue(f.query());
        assertFalse(f.getView().isVisible("bar_adjustin") || f.getView().isVisible("bar_adjustout"));
        // With app parameter 960002 on, unit leaves the keys and qty leaves the quantity list, and
        // row 800010 drops out.
        edit("sbs_scmcapplevelparam", 960002L, null, "enable", true);
        f.setValue("querytaildiff", true);
        assertFalse(((String) f.getValue("showkeycols")).contains(",unit,"));
        assertTrue(((String) f.getValue("showqtycols")).startsWith("baseqty,qty2nd,"));
        assertTrue(f.query());
        assertEquals(List.of("800011"), rows("id"));
    }

    @Test
    void adjustBillsAndTheirSettings() {
        f.setValue("querytaildiff", true);
        f.query();
        // An empty selection must be refused before any bill opens.
        f.selectRows();
        f.doOperation("adjustin");
        assertEquals("请选择数据后进行操作。", tip());
        f.selectRows(0);
        f.doOperation("adjustout");
        BillShowParameter bill = shown();
        assertEquals("im_otheroutbill", bill.getFormId());
        // The out bill takes material, base quantity and warehouse from the selected row 800010,
        // the one with the 0.3 difference.
        assertEquals("400004 0.3 500001", bill.getCustomParam("material") + " " + bill.getCustomParam("baseqty") + " " + bill.getCustomParam("warehouse"));
        // An empty bill form in the adjust-in setting blocks that operation: a tip names the
        // operation key, and no new form opens.
        edit("im_taildiffadjust_setting", 990001L, null, "billform", "");
        f.doOperation("adjustin");
        assertEquals("请先完成“adjustin”的尾差调整设置。", tip());
        assertSame(bill, shown());
        // Both setting operations open the same setting form as a modal, told apart only by the
        // opkey parameter and the caption.
        for (String op : new String[] {"adjustin_setting", "adjustout_setting"}) {
            f.doOperation(op);
            FormShowParameter p = shown();
            assertEquals("im_taildiffadjust_setting " + op + " Modal", p.getFormId() + " " + p.getCustomParam("opkey") + " " + p.getOpenStyle().getShowType());
            assertEquals(op.startsWith("adjustin") ? "尾差调整入库设置" : "尾差调整出库设置", p.getCaption());
        }
    }

    @Test
    void serialNumberPagesCheckTheSelection() {
        f.query();
        f.doOperation("supplement");
        assertEquals("请选择数据后进行操作。", tip());
        // Two selected rows are refused, because these pages take exactly one.
        f.selectRows(0, 1);
        f.doOperation("checksnmainfile");
        assertEquals("只能选择一行数据进行操作。", tip());
        f.selectRows(0);
        // The default summary keys lack the required ones, so the tip is shown and nothing opens.
        f.doOperation("supplement");
        assertEquals(SN_TIP, tip());
        assertNull(shown());
        // These keys plus base quantity are what SN_TIP asks for, which lets the supplement open.
        f.setValue("showkeycols", ",id,org,material,auxpty,warehouse,location,lotnumber,unit,baseunit,");
        f.setValue("showqtycols", ",baseqty,");
        f.query();
        int row = rows("id").indexOf("800006");
        f.selectRows(row);
        f.doOperation("supplement");
        BaseShowParameter sup = shown();
        // Row 800006 opens the supplement on record 890001, with the row's account, material,
        // warehouse, quantity, lot, unit and organization as parameters.
        assertEquals("sbs_snsupplement 890001 补录序列号", sup.getFormId() + " " + sup.getPkId() + " " + sup.getCaption());
        assertEquals("800006 400002 500001 40 LOT2401 200001 100001", String.join(" ", List.of("invaccid", "material", "warehouseid", "qty", "lotnum", "unitid", "invorg")
                .stream().map(k -> String.valueOf(sup.getCustomParam(k))).collect(Collectors.toList())));
        f.doOperation("checksnmainfile");
        FormShowParameter file = shown();
        assertEquals("sbs_invaccsnmainfile 800006 序列号", file.getFormId() + " " + file.getCustomParam("invaccid") + " " + file.getCaption());
        f.selectRows(0);
        f.doOperation("supplement");
        // For row 0 the supplement opens with no key, unlike row 800006.
        assertNull(((BaseShowParameter) shown()).getPkId());
    }

    @Test
    void hyperlinksOpenBaseDataLotsAndReserveRecords() {
        f.query();
        f.clickHyperlink("material", 0);
        BaseShowParameter p = shown();
        // Material opens as a modal view; warehouse, below, opens in a new main tab.
        assertEquals("bd_material 400001 Modal", p.getFormId() + " " + p.getPkId() + " " + p.getOpenStyle().getShowType());
        assertEquals(OperationStatus.VIEW, p.getStatus());
        f.clickHyperlink("warehouse", 0);
        p = shown();
        assertEquals("bd_warehouse 500001 MainNewTabPage", p.getFormId() + " " + p.getPkId() + " " + p.getOpenStyle().getShowType());
        f.clickHyperlink("lotnumber", rows("lotnumber").indexOf("LOT2312"));
        p = shown();
        assertEquals("bd_lot 600001", p.getFormId() + " " + p.getPkId());
        f.clickHyperlink("baseqty_lock", 0);
        ListShowParameter list = shown();
        assertEquals("msmod_reserve_record", list.getBillFormId());
        // The reserve list filter, run against the store, matches two records for the first row.
        assertEquals(2, Store.query("msmod_reserve_record", list.getListFilterParameter().toArray()).size());
        edit("im_lotmainfileparam", 970001L, null, "enable", false);
        // Disabling the lot master file turns the lot link into a tip.
        f.clickHyperlink("lotnumber", 2);
        assertEquals("未启用批号主档。", tip());
        edit("im_lotmainfileparam", 970001L, null, "enable", true);
        // The lot link needs key columns in turn: first material, then organization when the lot
        // uniqueness scope includes it, and last a non-empty organization on the clicked row.
        f.setValue("showkeycols", ",org,lotnumber,");
        f.query();
        f.clickHyperlink("lotnumber", 1);
        assertEquals("查询批号时，汇总依据中必须选中“物料”。", tip());
        f.setValue("showkeycols", ",material,lotnumber,");
        f.query();
        f.clickHyperlink("lotnumber", 1);
        assertEquals("批号唯一值范围配置包含组织时，汇总依据中必须选中“库存组织”。", tip());
        f.setValue("showkeycols", ",org,material,lotnumber,");
        f.setValue("sumkeycols", ",material,lotnumber,");
        f.query();
        f.clickHyperlink("lotnumber", rows("linetype").indexOf("1"));
        assertEquals("批号唯一值范围配置包含组织时，当前选中行的“库存组织”字段不能为空。", tip());
        f.setValue("showkeycols", ",org,material,");
        f.setValue("sumkeycols", ",org,");
        f.query();
        // This click opens nothing new, so the last shown form is still the earlier list.
        f.clickHyperlink("baseqty_lock", rows("linetype").indexOf("1"));
        assertSame(list, shown());
        // the grid's warehouse condition holds on every click, not only the first
        f.setValue("sumkeycols", null);
        // Each click must carry this grid condition into the list filter, and that filter then
        // matches no reserve record.
        f.addFilterRow("warehouse.number", CompareTypeEnum.EQUAL, "WH02");
        f.query();
        for (int click = 0; click < 2; click++) {
            f.clickHyperlink("baseqty_lock", rows("org", "material").indexOf("100001 400001"));
            assertEquals(0, Store.query("msmod_reserve_record", ((ListShowParameter) shown()).getListFilterParameter().toArray()).size());
        }
    }

    private long detailDays() {
        // Clicks base quantity on the first row and returns the inclusive day span of the detail
        // report's date range.
        f.clickHyperlink("baseqty", 0);
        FormShowParameter p = shown();
        assertEquals("im_detail_rpt", p.getFormId());
        JSONObject json = JSON.parseObject((String) p.getCustomParam(OpenDetailParam.class.getName()));
        assertEquals("[100001] [400001]", json.getJSONArray("orgId") + " " + json.getJSONArray("materialFrom"));
        // Rounding absorbs an hour lost or gained to daylight saving, and +1 counts both ends: day
        // 1 to day 29 gives 28 + 1 = 29.
        return Math.round((json.getDate("dateTo").getTime() - json.getDate("dateFrom").getTime()) / 86400000.0) + 1;
    }

    @Test
    void detailReportDateRangeFromParameter() {
        f.query();
        // The default span is 60 days; an im_invdbparam value of 400 is capped at 365, and a
        // non-numeric value or a different key falls back to 30.
        assertEquals(60, detailDays());
        edit("im_invdbparam", 950001L, null, "value", "400");
        assertEquals(365, detailDays());
        edit("im_invdbparam", 950001L, null, "value", "x");
        assertEquals(30, detailDays());
        edit("im_invdbparam", 950001L, null, "key", "other");
        assertEquals(30, detailDays());
    }
}
