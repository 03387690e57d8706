/*
 * Checks that RptColMapConfUpgradeUtil appends a wbs mapping to the column maps of a report
 * configuration only once. A first run is remembered in two places: a "_wbs" row in
 * t_im_invdbparam and the static map rptConfWbsUpgradeMap. Each test therefore resets both, the
 * database flags to "0" and the map through reflection. tail reads a map's JSON back to show how
 * many mappings it holds and what was appended last.
 */
package kd.scmc.im.report.algox.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import standin.FormHost;
import standin.Store;

class RptColMapConfUpgradeUtilTest {
    /**
     * Primary keys of rows in example/data: two report configurations, and three column maps that
     * are checked after the sum report runs.
     */
    private static final long SUM = 1389875541665926144L, REALBAL = 1335323842436167680L;
    private static final long PURIN = 1389875541665926202L, TRANSOUT = 1389875541665926206L, TRANSIN = 1389875541665926207L;
    private static final String MAP = "{\"repocol\":[\"qty\"],\"srccol\":[\"qty\"],\"fullsrccol\":[\"\"],\"defval\":[\"\"],\"remark\":[\"\"]}";

    @BeforeEach
    void reset() throws Exception {
        Store.clear();
        Store.loadDir(Path.of("example/data"));
        DB.execute(new DBRoute("scm"), "update t_im_invdbparam set fvalue = ? where fkey like ?", new Object[] {"0", "%_wbs"});
        clearCache();
    }

    private static void clearCache() throws Exception {
        java.lang.reflect.Field f = RptColMapConfUpgradeUtil.class.getDeclaredField("rptConfWbsUpgradeMap");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    private static String flag(String number) {
        return DB.queryDataSet("t", new DBRoute("scm"), "select fvalue from t_im_invdbparam where fkey = ?",
            new Object[] {number + "_wbs"}).rows().get(0)[0].toString();
    }

    /** Size of repocol and the last entry of the five arrays. */
    private static String tail(long colMap) {
        JSONObject m = JSON.parseObject(Store.get("scmc_report_colmap", colMap).getString("mapinfo_tag"));
        // For PURIN after the upgrade this yields "34:wbs|wbs|billentry.wbs||". That is 34
        // mappings, then the last repocol, srccol, fullsrccol, defval and remark, with the last
        // two empty.
        StringBuilder sb = new StringBuilder().append(m.getJSONArray("repocol").size()).append(':');
        for (String k : new String[] {"repocol", "srccol", "fullsrccol", "defval", "remark"}) {
            JSONArray a = m.getJSONArray(k);
            sb.append(a.get(a.size() - 1)).append(k.equals("remark") ? "" : "|");
        }
        return sb.toString();
    }

    /**
     * Adds a column map holding one qty mapping and hooks it to the realbal configuration through
     * a new enabled srcentry row.
     */
    private static void addMap(long id, String src, boolean sysData) {
        JSONObject m = new JSONObject();
        m.put("id", id);
        m.put("srcentity", src);
        m.put("sysdata", sysData);
        m.put("mapinfo_tag", MAP);
        Store.put(Store.fromJson("scmc_report_colmap", m));
        DynamicObject conf = Store.get("scmc_report_conf", REALBAL);
        DynamicObject e = conf.getDynamicObjectCollection("srcentry").addNew();
        e.set("srcentity", src);
        e.set("colmap", id);
        e.set("enable", true);
        Store.put(conf);
    }

    @Test
    void sumQueryAddsWbsToThePresetMapsOnce() {
        FormHost form = FormHost.open("im_sum_rpt");
        form.setValue("invorg", List.of(100001L));
        form.setValue("startdate", "2024-02-01");
        form.setValue("enddate", "2024-02-29");
        // The second pass must leave the count at 34, so a repeated query does not append wbs
        // again.
        for (int run = 0; run < 2; run++) {
            assertTrue(form.query());
            assertEquals("34:wbs|wbs|billentry.wbs||", tail(PURIN));
            assertEquals("34:wbs|wbs|billentry.wbs||", tail(TRANSOUT));
            assertEquals("34:wbs|inwbs|billentry.inwbs||", tail(TRANSIN));
            assertEquals("1", flag("im_sum_conf"));
        }
        assertEquals("0", flag("im_age_conf"));
    }

    @Test
    void eachBillKindGetsItsOwnWbsMapping() {
        Store.put(Store.fromJson("bos_entityobject", JSON.parseObject("{\"id\":\"msmod_reserve_record\"}")));
        // Only the system map of the registered entity gains wbs, and only in repocol. The system
        // map of im_transdirbill and the non-system map both keep their single qty mapping.
        addMap(11, "msmod_reserve_record", true);
        addMap(12, "im_transdirbill", true);
        addMap(13, "im_purinbill", false);
        RptColMapConfUpgradeUtil.upgradeColMapConf(REALBAL);
        assertEquals("31:wbs|wbs|wbs||", tail(1335323842436167701L));
        assertEquals("2:wbs||||", tail(11));
        assertEquals("1:qty|qty|||", tail(12));
        assertEquals("1:qty|qty|||", tail(13));
        assertEquals("1", flag("im_realbal_conf"));
    }

    @Test
    void theStoredFlagStopsARunInTheNextProcess() throws Exception {
        RptColMapConfUpgradeUtil.upgradeColMapConf(SUM);
        // With the cache cleared, the stored flag alone must stop the second run, so the count
        // stays at 34. An unknown configuration id must not throw.
        clearCache();
        RptColMapConfUpgradeUtil.upgradeColMapConf(SUM);
        assertEquals("34:wbs|wbs|billentry.wbs||", tail(PURIN));
        assertDoesNotThrow(() -> RptColMapConfUpgradeUtil.upgradeColMapConf(1L));
    }
}
