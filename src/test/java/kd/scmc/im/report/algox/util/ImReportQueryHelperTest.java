/*
 * Exercises ImReportQueryHelper's three entry points against data loaded from example/data. query
 * takes a ReqParam with string dates, while querySumReport and queryDetailReport take SDK
 * parameter objects. Rows are flattened to text and compared whole, so both the values and the row
 * order are checked. Two helpers build the two parameter kinds. fails checks the exception type
 * and its exact message, which also fixes the order in which arguments are validated.
 */
package kd.scmc.im.report.algox.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.scmc.im.utils.DateUtils;
import kd.sdk.scmc.im.report.param.AbstractReportQueryParam;
import kd.sdk.scmc.im.report.param.DetailReportQueryParam;
import kd.sdk.scmc.im.report.param.SumReportQueryParam;
import standin.Store;

class ImReportQueryHelperTest {
    private static final List<Long> ORG1 = List.of(100001L);

    @BeforeEach
    void load() {
        // Reloading before every test matters because confNoMustNameAnEnabledConfiguration writes
        // a disabled configuration back into the store.
        Store.clear();
        Store.loadDir(Path.of("example/data"));
    }

    /**
     * Rows are joined with no separator, so row boundaries show only through the brackets that
     * each Arrays.toString adds, as in "[a, b][c]".
     */
    private static String rows(DataSet ds) {
        return ds.rows().stream().map(Arrays::toString).collect(Collectors.joining());
    }

    /**
     * A null date string leaves that date null, which the missing-argument test uses to reach the
     * BeginDate and EndDate checks.
     */
    private static <T extends AbstractReportQueryParam> T sdk(T p, List<Long> orgs, String from, String to) {
        p.setOrgs(orgs);
        p.setBeginDate(from == null ? null : DateUtils.parseDate(from));
        p.setEndDate(to == null ? null : DateUtils.parseDate(to));
        return p;
    }

    private static ReqParam req(List<Long> orgs, String from, String to) {
        ReqParam p = new ReqParam();
        p.setOrgIds(orgs);
        p.setBeginDate(from);
        p.setEndDate(to);
        return p;
    }

    private static void fails(String msg, Executable call) {
        assertEquals(msg, assertThrows(KDBizException.class, call).getMessage());
    }

    @Test
    void queriesGiveSummaryAndDetailRows() {
        // bills from Feb 1: the Feb 3 receipt (40) falls in the opening of a range starting Feb 15
        ReqParam p = req(List.of(100001L, 100002L), "2024-02-15", "2024-02-29");
        // Each of the two orgs must give at least the row shown; contains is used so that other
        // rows in the result do not fail the check.
        String all = rows(ImReportQueryHelper.query(p));
        assertTrue(all.contains("[100001, 310001, 400001, 0, 500001, 0, , 200001, 200001, 0, bos_org, 100001, bos_org, "
            + "100001, 740001, 750001, 0, null, null, 310, 310, 0, 0, 25, 285, 0, 25, 285, 0, 0, 0, 0]"), all);
        assertTrue(all.contains("[100002, 310002, 400003, 620001, 500002, 0, , 200001, 200001, 0, bos_org, 100002, "
            + "bos_org, 100002, 740001, 750001, 0, null, null, 85, 85, 0, 0, 0, 85, 0, 0, 85, 0, 0, 0, 0]"), all);
        // Naming im_sum_conf explicitly must yield exactly the same text as leaving confNo unset.
        p.setConfNo("im_sum_conf");
        assertEquals(all, rows(ImReportQueryHelper.query(p)));
        assertEquals(1389875541665926144L, ImReportQueryHelper.loadConfModel("im_sum_conf").getPkValue());

        // Grouped by org and material, each row balances: for 400001, 270 + 65 - 25 = 310, and for
        // 400004, 10 + 0 - 0.5 = 9.5.
        SumReportQueryParam s = sdk(new SumReportQueryParam(), ORG1, "2024-02-01", "2024-02-29");
        s.setGroupByFields(Set.of("org", "material"));
        s.setSumFields(Set.of("qty"));
        assertEquals("[100001, 400001, 270, 65, 25, 310, 0][100001, 400002, 80, 20, 10, 90, 0]"
            + "[100001, 400003, 20, 0, 5, 15, 0][100001, 400004, 10, 0, 0.5, 9.5, 0]",
            rows(ImReportQueryHelper.querySumReport(s)));

        // only org 1's February bills that are audited and update the balance
        DetailReportQueryParam d = sdk(new DetailReportQueryParam(), ORG1, "2024-02-01", "2024-02-29");
        d.setDisplayFields(Set.of("org", "material", "billtype"));
        d.setShowQtyFields(Set.of("qty"));
        assertEquals("[100001, 400001, 700001, 40, 0][100001, 400002, 700001, 20, 0][100001, 400002, 700002, 10, 0]"
            + "[100001, 400003, 700004, 5, 0][100001, 400004, 700004, 0.5, 0]",
            rows(ImReportQueryHelper.queryDetailReport(d)));
        // with the opening asked, the detail still starts at the begin date (not Feb 1: no Feb 3 receipt)
        d.setBeginDate(DateUtils.parseDate("2024-02-15"));
        d.setShowInitAndBalQty(true);
        assertEquals("[100001, 400002, 700002, 10, 0][100001, 400003, 700004, 5, 0][100001, 400004, 700004, 0.5, 0]",
            rows(ImReportQueryHelper.queryDetailReport(d)));
    }

    @Test
    void detailWithoutFieldsShowsTheConfigurationsKeyAndQuantityColumns() {
        DetailReportQueryParam d = sdk(new DetailReportQueryParam(), ORG1, "2024-02-22", "2024-02-22");
        // With no display or quantity fields set, the columns fall back to the configuration's key
        // fields and then its quantity fields.
        DataSet ds = ImReportQueryHelper.queryDetailReport(d);
        assertEquals("[org, material, auxpty, warehouse, lotnumber, unit, baseunit, billtype, biztime, datatype, qty, "
            + "baseqty, qty2nd, linetype]",
            Arrays.toString(Arrays.stream(ds.getRowMeta().getFields()).map(Field::getName).toArray()));
        assertEquals(2, ds.rows().size());
    }

    @Test
    void confNoMustNameAnEnabledConfiguration() {
        ReqParam p = req(ORG1, "2024-02-01", "2024-02-29");
        p.setConfNo("nosuch");
        fails("未读取到启用的报表配置", () -> ImReportQueryHelper.query(p));
        // Setting status to "0" and storing the record again disables the configuration that
        // loaded without error in the first test.
        DynamicObject conf = Store.get("scmc_report_conf", 1389875541665926144L);
        conf.set("status", "0");
        Store.put(conf);
        fails("未读取到启用的报表配置", () -> ImReportQueryHelper.loadConfModel("im_sum_conf"));
    }

    @Test
    void missingArgumentsAreRefusedInOrder() {
        String msg = "输入的“%s”参数不能为空。";
        // A null parameter object fails with the orgIds message, the same as an empty org list.
        fails(String.format(msg, "orgIds"), () -> ImReportQueryHelper.query(null));
        fails(String.format(msg, "orgIds"), () -> ImReportQueryHelper.query(req(List.of(), null, null)));
        // An empty begin date counts as missing.
        fails(String.format(msg, "beginDate"), () -> ImReportQueryHelper.query(req(ORG1, "", null)));
        fails(String.format(msg, "endDate"), () -> ImReportQueryHelper.query(req(ORG1, "2024-02-01", null)));

        // The SDK parameters report capitalised names (OrgIds, BeginDate, EndDate), unlike the
        // ReqParam path.
        fails(String.format(msg, "OrgIds"), () -> ImReportQueryHelper.querySumReport(sdk(new SumReportQueryParam(), null, null, null)));
        fails(String.format(msg, "BeginDate"), () -> ImReportQueryHelper.queryDetailReport(sdk(new DetailReportQueryParam(), ORG1, null, null)));
        fails(String.format(msg, "EndDate"), () -> ImReportQueryHelper.querySumReport(sdk(new SumReportQueryParam(), ORG1, "2024-02-01", null)));
        fails("开始日期不能晚于结束日期。",
            () -> ImReportQueryHelper.queryDetailReport(sdk(new DetailReportQueryParam(), ORG1, "2024-02-02", "2024-02-01")));
    }
}
