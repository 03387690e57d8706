/*
 * Checks the stock summary report form. It covers one row per summary key with opening, receipt,
 * issue and balance base quantities, the material link that opens the detail report, and the date
 * checks before a query. open resets the store from example/data and sets both organizations and a
 * range ending 2024-02-29; SumRptHandleTest reuses open, cols and rows. cols walks the column tree
 * and also fills the leaf field keys in display order, and rows uses those keys to print each
 * cell.
 */
package kd.scmc.im.report.algox.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.ShowType;
import kd.bos.report.ReportShowParameter;
import kd.scmc.im.report.algox.detail.OpenDetailParam;
import standin.FormHost;
import standin.Store;

class SumRptFormTest {
    static FormHost open(String start) {
        Store.clear();
        Store.loadDir(Path.of("example/data"));
        FormHost f = FormHost.open("im_sum_rpt");
        f.setValue("invorg", List.of(100001L, 100002L));
        f.setValue("startdate", start);
        f.setValue("enddate", "2024-02-29");
        return f;
    }

    /** Column captions, groups in brackets. */
    static String cols(List<AbstractReportColumn> cs, List<String> keys) {
        StringJoiner s = new StringJoiner(" ");
        for (AbstractReportColumn c : cs) {
            if (c instanceof ReportColumnGroup) {
                // Group columns print as a bracketed list of their children; only leaf columns add
                // a key, so the keys line up with the printed cells.
                s.add("[" + cols(((ReportColumnGroup) c).getChildren(), keys) + "]");
            } else {
                keys.add(c.getFieldKey());
                s.add(c.getCaption().getLocaleValue());
            }
        }
        return s.toString();
    }

    /** Rows after a query: each shown cell, base data as its number. */
    static List<String> rows(FormHost f) {
        // Asserts the query succeeded, so a refused query fails here instead of yielding an empty
        // list.
        assertTrue(f.query());
        List<String> keys = new ArrayList<>(), out = new ArrayList<>();
        cols(f.getReportList().getColumns(), keys);
        for (DynamicObject r : f.getRows()) {
            StringJoiner l = new StringJoiner(" ");
            for (String k : keys) {
                Object v = r.get(k);
                l.add(v instanceof DynamicObject ? ((DynamicObject) v).getString("number")
                        : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v));
            }
            out.add(l.toString());
        }
        return out;
    }

    @Test
    void queryGivesOpeningInOutAndBalancePerKey() {
        FormHost f = open("2024-02-10");
        // Balance is opening plus receipts less issues: 310 + 25 - 25 = 310, and 100 + 0 - 10 =
        // 90.
        assertEquals(List.of("ORG01 M001 pcs 310 25 25 310", "ORG01 M002 pcs 100 0 10 90", "ORG01 M003 pcs 20 0 5 15",
                "ORG01 M004 kg 10000 0 500 9500", "ORG02 M001 pcs 45 0 0 45", "ORG02 M003 pcs 100 0 15 85"), rows(f));
        assertEquals("库存组织 物料 基本单位 基本数量（期初） [基本数量（收入）] [基本数量（发出）] 基本数量（结余）",
                cols(f.getReportList().getColumns(), new ArrayList<>()));
    }

    @Test
    void materialLinkOpensDetailReportWithTheRow() {
        FormHost f = open("2024-02-10");
        f.setValue("groupstandard", 300002L);
        f.setValue("showkeycols", ",org,materialgroup,material,baseunit,");
        f.setValue("include_submit", true);
        f.setValue("display_out", false);
        // With submitted bills included, receipts rise to 35; issues are hidden but still
        // subtracted: 310 + 35 - 25 = 320.
        assertEquals("ORG01 A M001 pcs 310 35 320", rows(f).get(0));
        f.clickHyperlink("material", 0);
        ReportShowParameter p = (ReportShowParameter) f.getView().getShownForms().get(0);
        assertEquals("im_detail_rpt", p.getFormId());
        assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        JSONObject d = JSON.parseObject((String) p.getCustomParam(OpenDetailParam.class.getName()));
        // The detail report gets the row's organization, and its material and group as
        // single-value ranges, plus the group standard.
        assertEquals("[100001] [400001] 400001 [320001] 320001 300002", d.get("orgId") + " " + d.get("materialFrom") + " "
                + d.get("materialTo") + " " + d.get("groupFrom") + " " + d.get("groupTo") + " " + d.get("groupStandard"));
        assertEquals(Date.valueOf("2024-02-10"), d.getDate("dateFrom"));
        assertEquals(Date.valueOf("2024-02-29"), d.getDate("dateTo"));
        // The flags follow the form: submitted bills, receipts and opening balance in; issues and
        // bills that update no stock out.
        assertTrue(d.getBoolean("includeSubmit") && d.getBoolean("includeInQty") && d.getBoolean("includeInitBalQty"));
        assertFalse(d.getBoolean("includeOutQty") || d.getBoolean("includeUnupdate"));
        // material is no shown key here, but each row is one material and the link narrows to it
        f.setValue("showkeycols", ",org,materialgroup,baseunit,");
        // Row 3 is M002 in ORG01: 100 + 0 - 10 = 90, with issues hidden.
        assertEquals("ORG01 A M002 pcs 100 0 90", rows(f).get(3));
        f.clickHyperlink("material", 3);
        p = (ReportShowParameter) f.getView().getShownForms().get(1);
        d = JSON.parseObject((String) p.getCustomParam(OpenDetailParam.class.getName()));
        assertEquals("[400002] 400002", d.get("materialFrom") + " " + d.get("materialTo"));
    }

    @Test
    void missingStartOrEndBeforeStartIsRefused() {
        FormHost f = open("2024-02-10");
        f.setValue("enddate", "2024-02-09");
        // An end date before the start is refused with a tip, and so is a missing start.
        assertFalse(f.query());
        f.setValue("startdate", null);
        assertFalse(f.query());
        assertEquals(List.of("结束日期应晚于开始日期。", "开始日期不能为空"), f.getView().getTips());
        // Refused queries leave no rows behind.
        assertTrue(f.getRows().isEmpty());
        f.setValue("startdate", "2024-02-09");
        assertEquals(6, rows(f).size());
    }
}
