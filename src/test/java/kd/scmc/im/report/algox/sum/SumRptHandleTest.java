/*
 * Checks how the summary report's options shape its rows and columns, reusing open, cols and rows
 * from SumRptFormTest. The options covered are bill states counted on request, receiver-type
 * columns, quantity display conditions, subtotal-only output and the group standard range. The
 * last test makes one direct call to RptHandle.handleMaterialFs on a source block. Rows read as
 * organization, material and unit, then the shown quantity columns.
 */
package kd.scmc.im.report.algox.sum;

import static kd.scmc.im.report.algox.sum.SumRptFormTest.cols;
import static kd.scmc.im.report.algox.sum.SumRptFormTest.open;
import static kd.scmc.im.report.algox.sum.SumRptFormTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.scmc.im.report.algox.util.RptHandle;
import standin.FormHost;
import standin.Store;

class SumRptHandleTest {
    private static String head(FormHost f) {
        return cols(f.getReportList().getColumns(), new ArrayList<>());
    }

    private static List<String> keys(FormHost f, String qtyDisplay) {
        f.setValue("qtydisplay", qtyDisplay);
        // The first ten characters are the organization and material numbers, which identify a row
        // here.
        return rows(f).stream().map(r -> r.substring(0, 10)).collect(Collectors.toList());
    }

    @Test
    void openingIsBalanceAtStartAndBillStatesCountOnRequest() {
        // period 202312 closing plus the bills of Jan 5 (in) and Jan 20 (out)
        assertEquals(List.of("ORG01 M001 pcs 270 65 25 310", "ORG01 M002 pcs 80 20 10 90", "ORG01 M003 pcs 0 20 5 15",
                "ORG01 M004 kg 10000 0 500 9500", "ORG02 M001 pcs 50 0 5 45", "ORG02 M003 pcs 100 0 15 85"), rows(open("2024-01-21")));
        FormHost f = open("2024-02-10");
        DynamicObject so = Store.get("im_saloutbill", 870008L);
        so.getDynamicObjectCollection("billentry").get(0).set("noupdateinvfields", "baseqty");
        Store.put(so);
        f.setValue("include_submit", true);
        f.setValue("include_unupdate", true);
        // Submitted bills add 10 to M001 receipts: 310 + 35 - 25 = 320.
        assertEquals("ORG01 M001 pcs 310 35 25 320", rows(f).get(0));
        // With sales out bill 870008 set to update no base quantity, M002 loses its issue of 10;
        // M003 gains 3 in receipts.
        assertEquals(List.of("ORG01 M002 pcs 100 0 0 100", "ORG01 M003 pcs 20 3 5 18"), rows(f).subList(1, 3));
        f.setValue("display_init_bal", false);
        f.setValue("display_out", false);
        // With opening and issues hidden, rows without receipts drop, which leaves only M001 and
        // M003.
        assertEquals(List.of("ORG01 M001 pcs 35", "ORG01 M003 pcs 3"), rows(f));
        assertEquals("库存组织 物料 基本单位 [基本数量（收入）]", head(f));
    }

    @Test
    void receiverColumnsFollowTheirDirectionAndUnmovedOnesDrop() {
        FormHost f = open("2024-02-10");
        f.setValue("showreceiver", List.of(730001L, 730002L, 730003L));
        f.setValue("showspecialbill", ",101,102,103,");
        List<String> rows = rows(f);
        // Each group starts with its total, then one column per chosen receiver type: receipts 25
        // = 25 by transfer + 0 by count adjustment; issues 25 = 0 sales + 25 transfer + 0
        // adjustment.
        assertEquals("ORG01 M001 pcs 310 25 25 0 25 0 25 0 310", rows.get(0));
        assertEquals("ORG01 M003 pcs 20 0 0 0 5 0 0 5 15", rows.get(2));
        assertEquals("库存组织 物料 基本单位 基本数量（期初） [基本数量（收入） 基本数量（直接调拨入库） 基本数量（盘点调整-收）] "
                + "[基本数量（发出） 基本数量（销售发货） 基本数量（直接调拨出库） 基本数量（盘点调整-发）] 基本数量（结余）", head(f));
        f.setValue("startdate", "2024-01-01");
        // From Jan 1 a purchase receipt column appears, because purchases moved in that range:
        // receipts 140 + 25 + 0 = 165, issues 30 + 25 + 0 = 55, balance 200 + 165 - 55 = 310.
        assertEquals("ORG01 M001 pcs 200 165 140 25 0 55 30 25 0 310", rows(f).get(0));
        assertTrue(head(f).contains("[基本数量（收入） 基本数量（采购收货） 基本数量（直接调拨入库） 基本数量（盘点调整-收）]"));
        // with out and opening hidden, the two-way columns still count; the unmoved pair drops
        f = open("2024-02-10");
        Store.put(Store.fromJson("im_transceivertype", JSON.parseObject("{id:730005,number:'05',name:'调拨',transceiver:'2'}")));
        f.setValue("showreceiver", List.of(730003L, 730005L));
        f.setValue("display_out", false);
        f.setValue("display_init_bal", false);
        f.setValue("sumkeycols", ",org,");
        // The organization subtotal row has null material and unit and sums the detail rows column
        // by column, for example 0 + 5 + 500 = 505.
        assertEquals(List.of("ORG01 M001 pcs 25 0 0", "ORG01 M003 pcs 0 0 5", "ORG01 M004 kg 0 0 500", "ORG01 null null 25 0 505"), rows(f));
        assertEquals("库存组织 物料 基本单位 [基本数量（收入） 基本数量（盘点调整-收）] [基本数量（盘点调整-发）]", head(f));
    }

    @Test
    void qtyConditionsAllHoldAndStatisticRowsOnly() {
        FormHost f = open("2024-01-01");
        DynamicObject so = Store.get("im_saloutbill", 870007L);
        so.getDynamicObjectCollection("billentry").get(0).set("baseqty", new BigDecimal(200));
        Store.put(so);
        // Raising the issue to 200 drives the balance negative: 40 + 60 - 200 = -100.
        assertEquals("ORG02 M003 pcs 40 60 200 -100", rows(f).get(5));
        assertEquals(List.of("ORG01 M001", "ORG01 M002", "ORG01 M004", "ORG02 M001", "ORG02 M003"), keys(f, ",1,"));
        assertEquals(List.of("ORG01 M001", "ORG01 M002", "ORG01 M003", "ORG02 M003"), keys(f, ",2,"));
        assertEquals(List.of("ORG02 M003"), keys(f, ",6,"));
        // Several codes must all hold, so the result is the overlap of the ,1, and ,2, lists
        // above.
        assertEquals(List.of("ORG01 M001", "ORG01 M002", "ORG02 M003"), keys(f, ",1,2,"));
        f.setValue("qtydisplay", null);
        f.setValue("sumkeycols", ",org,");
        f.setValue("onlyshowrowcount", true);
        // Only subtotal rows remain, and they still balance: 10230 + 255 - 570 = 9915, and 90 + 60
        // - 205 = -55.
        assertEquals(List.of("ORG01 null null 10230 255 570 9915", "ORG02 null null 90 60 205 -55"), rows(f));
    }

    @Test
    void groupStandardSetsTheGroupAndItsRangeLimitsRows() {
        FormHost f = open("2024-02-10");
        f.setValue("groupstandard", 300002L);
        f.setValue("showkeycols", ",org,materialgroup,material,baseunit,");
        f.setValue("groupfrom", List.of(320002L));
        f.setValue("groupto", 320002L);
        List<String> b = List.of("ORG01 B M003 pcs 20 0 5 15", "ORG02 B M003 pcs 100 0 15 85");
        // With from and to both set to group 320002, only its M003 rows remain.
        assertEquals(b, rows(f));
        f.setValue("groupfrom", List.of());
        f.setValue("groupto", null);
        f.addFilterRow("materialgroup", CompareTypeEnum.IN, 320002L);
        // A grid filter on the same group gives the same rows as the range.
        assertEquals(b, rows(f));
    }

    @Test
    void materialTakesTheMasterIdWhenNoMaterialTypesWereSet() {
        SrcBlockConf block = new SrcBlockConf("im_inv_realbalance", true, null);
        block.getRepoColFullSrcColMap().put("materialmasterid", "material.masterid");
        // A fresh SumRptParam has no material types set; handleMaterialFs is expected to point
        // material at the source column already mapped for materialmasterid.
        new RptHandle().setRptParam(new SumRptParam()).handleMaterialFs(block);
        assertEquals("material.masterid", block.getRepoColFullSrcColMap().get("material"));
    }
}
