/*
 * Subclasses AbstractAnalyseDetailRptQuery to reach its protected filter builders. Each builder is
 * run against the im_inv_realbalance rows in the store, and the ids or material numbers found are
 * compared. One FilterInfo is shared by the test and filled through put. load starts every test
 * with org 100001 selected.
 */
package kd.scmc.im.report.analyse.base;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.*;
import kd.bos.entity.report.*;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import standin.*;

class AbstractAnalyseDetailRptQueryTest extends AbstractAnalyseDetailRptQuery {
    private final FilterInfo fi = new FilterInfo();

    @Override
    public DataSet query(ReportQueryParam p, Object o) {
        // The common head filters and the lot number range are combined on the same QFilter before
        // querying.
        QFilter f = addCommonDataQFilter(p.getFilter());
        addLotNumberFilter(p.getFilter(), "lotnumber", f);
        return QueryServiceHelper.queryDataSet("q", "im_inv_realbalance", "id", f.toArray(), "id");
    }

    @BeforeEach
    void load() {
        Store.clear();
        Store.loadDir(Path.of("example/data"));
        put("orghead", "bos_org", 100001L);
    }

    // head keys and materialnumberfrom hold collections; no ids clears
    private void put(String key, String entity, Long... ids) {
        DynamicObjectCollection c = new DynamicObjectCollection(Metadata.get(entity), null);
        // Copies let a test change a selected record without touching the stored one.
        Arrays.stream(ids).forEach(id -> c.add(Store.get(entity, id).copy()));
        fi.addFilterItem(key, ids.length == 0 ? null : key.matches(".*head|materialnumberfrom") ? c : c.get(0));
    }

    private static Set<Object> rows(QFilter f, String col) {
        return Store.query("im_inv_realbalance", f.toArray()).stream().map(r -> r.get(col)).collect(Collectors.toSet());
    }

    private Set<Object> common() {
        return rows(addCommonDataQFilter(fi), "id");
    }

    private Set<Object> mats() {
        return rows(getMaterialNumFromToFilter(fi), "material.number");
    }

    @Test
    void subclassQueryFilters() {
        put("materialnumberfrom", "bd_material", 400002L);
        fi.addFilterItem("lotnumberfrom", "LOT2401");
        ReportQueryParam p = new ReportQueryParam();
        p.setFilter(fi);
        assertEquals("[[800006], [800008], [800011]]", str(query(p, null)));
    }

    @Test
    void commonFilterPerHeadField() {
        put("orghead", "bos_org", 100002L);
        assertEquals(Set.of(800004L, 800005L), common());
        // An owner type that no row has empties the result, while a blank one adds no condition.
        fi.addFilterItem("ownertypehead", "bd_supplier");
        assertEquals(Set.of(), common());
        fi.addFilterItem("ownertypehead", " ");
        put("invstatushead", "bd_invstatus", 750001L);
        assertEquals(2, common().size());
        // Changing the selected status's id to 1 empties the result, so the filter uses the id
        // held by the selected object.
        fi.getDynamicObjectCollection("invstatushead").get(0).set("id", 1L);
        assertEquals(Set.of(), common());
        put("orghead", "bos_org", 100001L);
        // The entity given here does not matter, since an empty id list sets the key to null.
        put("invstatushead", "bos_org");
        put("warehousefrom", "bd_warehouse", 500002L);
        assertEquals(Set.of(800007L, 800009L, 800011L), common());
    }

    @Test
    void materialRangeBySelection() {
        assertNull(getMaterialNumFromToFilter(fi));
        // A to bound alone keeps numbers up to M002. A single from bound keeps M002 onward, with
        // or without a to bound.
        put("materialnumberto", "bd_material", 400002L);
        assertEquals(Set.of("M001", "M002"), mats());
        put("materialnumberfrom", "bd_material", 400002L);
        assertEquals(Set.of("M002"), mats());
        put("materialnumberto", "bd_material");
        assertEquals(Set.of("M002", "M003", "M004"), mats());
        put("materialnumberto", "bd_material", 400002L);
        // With two from materials the result is just those two, and the to bound M002 is left out.
        put("materialnumberfrom", "bd_material", 400001L, 400003L);
        assertEquals(Set.of("M001", "M003"), mats());
    }

    @Test
    void billFilterAndClassifiedMaterials() {
        fi.addFilterItem("ownertypehead", "bos_org");
        // The lot number is padded with spaces yet still matches 800002.
        fi.addFilterItem("lotnumberto", " LOT2312 ");
        assertEquals(Set.of(800002L), rows(buildBillQFilter(fi), "id"));
        put("materialgroupfrom", "bd_materialgroup", 310001L);
        put("materialgroupto", "bd_materialgroup", 310003L);
        // The group range 310001 to 310003 gives materials 400002, 400001 and 400004, in that
        // order.
        assertEquals("[[400002], [400001], [400004]]", str(getClassifiedMaterialDataSet(fi).select("material")));
        // Under standard 300002, a from group alone selects 400003.
        put("materialgroupstandard", "bd_materialgroupstandard", 300002L);
        put("materialgroupfrom", "bd_materialgroup", 320002L);
        put("materialgroupto", "bd_materialgroup");
        assertEquals("[[400003]]", str(getClassifiedMaterialDataSet(fi).select("material")));
    }

    private static String str(DataSet ds) {
        return Arrays.deepToString(ds.rows().toArray());
    }
}
