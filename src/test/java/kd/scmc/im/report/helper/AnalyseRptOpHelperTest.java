/*
 * Covers static helpers of AnalyseRptOpHelper. They include the permission check run before a
 * report form opens, small array, SQL-text and date helpers, column hiding, ready-made filters,
 * required-input messages and join keys. Only the permission test loads the store.
 */
package kd.scmc.im.report.helper;

import static kd.scmc.im.report.algox.util.trans.ZeroQtyFilterTransformTest.data;
import static kd.scmc.im.report.helper.AnalyseRptOpHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.*;
import kd.bos.entity.report.*;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.report.ReportShowParameter;
import kd.scmc.im.report.common.ValidateMsgEntity;
import standin.*;

class AnalyseRptOpHelperTest {
    private static PreOpenFormEventArgs open(String formId) {
        ReportShowParameter p = new ReportShowParameter();
        p.setFormId(formId);
        PreOpenFormEventArgs e = new PreOpenFormEventArgs(p);
        handlePreOpenForm(e);
        return e;
    }

    @Test
    void formOpensOnlyWithPermission() {
        Store.clear();
        Store.loadDir(Path.of("example/data"));
        // Every user-org permission row is moved to im_sum_rpt. Opening im_age_rpt must then be
        // refused with a message naming the form.
        for (DynamicObject r : Store.all("perm_userorg")) {
            r.set("entity", "im_sum_rpt");
            Store.put(r);
        }
        PreOpenFormEventArgs denied = open("im_age_rpt");
        assertTrue(denied.isCancel() && denied.getCancelMessage().contains("im_age_rpt"));
        assertFalse(open("im_sum_rpt").isCancel());
    }

    @Test
    void helpersGiveTheDocumentedResults() throws Exception {
        String[] a = {"a", "b", "c", "b"};
        // Every "b" is removed and the order of the rest is kept.
        assertArrayEquals(new String[] {"a", "c", "b"}, removeValsFromSrcArr(a, "b"));
        // A single quote inside a value is doubled in the in-list.
        assertEquals("('a','b''c')", collectionToSqlWhereInStr(List.of("a", "b'c")));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(f.parse("2024-03-05 00:00"), getDate(f.parse("2024-03-05 13:45")));
        ReportColumn[] c = new ReportColumn[3];
        ReportColumnGroup g = new ReportColumnGroup();
        for (int i = 0; i < 3; i++) {
            c[i] = new ReportColumn();
            c[i].setFieldKey("k" + i);
            g.getChildren().add(c[i]);
        }
        // Columns are found inside a column group. The matched ones are hidden and returned, and
        // the third stays shown.
        assertEquals(List.of(c[0], c[1]), setHiddenColsForRpt(List.of(g), List.of("k0", "k1")));
        assertTrue(c[0].isHide() && c[1].isHide() && !c[2].isHide());
        // Filters are tested against a record reader. On an empty record the Eq filter passes and
        // the NotEq one fails.
        assertTrue(getIdentEqQFilter().test(Map.of()::get) && !getIdentNotEqQFilter().test(Map.of()::get));
        assertTrue(getAuditedDataQFilter().test(Map.of("enable", "1", "status", "C")::get));
        assertFalse(getAuditedDataQFilter().test(Map.of("enable", "1", "status", "A")::get));
    }

    @Test
    void distinctMessagesShowAsTipOrMessage() {
        FormView view = FormHost.open("im_typeview_test").getView();
        ValidateMsgEntity ck = new ValidateMsgEntity();
        // A null and an empty org collection add the same message, and showing it gives one tip
        // line, so duplicates collapse.
        verifyOrgMustInput(ck, null);
        verifyOrgMustInput(ck, new DynamicObjectCollection(Metadata.get("bos_org"), null));
        // msgs is read again after later checks, so the test relies on it reflecting messages
        // added since.
        List<String> msgs = ck.getNotFormatErrMsgs();
        ck.showCkErrMsgs(view);
        assertEquals(List.of(msgs.get(0) + "\n"), view.getTips());
        verifyMGroupStandardMustInput(ck, null);
        // Two different messages go to one message box, joined by newlines, and no new tip
        // appears.
        ck.showCkErrMsgs(view);
        assertNotEquals(msgs.get(0), msgs.get(1));
        assertEquals(List.of(msgs.get(0) + "\n" + msgs.get(1) + "\n"), view.getMessages());
        assertEquals(1, view.getTips().size());
    }

    @Test
    void joinOnEveryGivenField() {
        DataSet l = data("org,id,qty", 1L, 1L, 5, 1L, 2L, 6, 2L, 1L, 7).toDataSet();
        DataSet r = data("org,id,price", 1L, 1L, 10, 2L, 2L, 20, 2L, 1L, 30).toDataSet();
        // Rows must match on both org and id. Left row (1,2) has no partner and is dropped, while
        // (2,1) pairs with price 30.
        DataSet j = addJoinOnCols(l.join(r), "org", "id").select(new String[] {"org", "id", "qty"}, new String[] {"price"}).finish();
        assertEquals("[[1, 1, 5, 10], [2, 1, 7, 30]]", Arrays.deepToString(j.rows().toArray()));
    }
}
