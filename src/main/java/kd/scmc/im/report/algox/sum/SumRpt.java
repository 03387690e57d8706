/*
 * Holds the shared string keys for this report: its page id, the keys of its filter controls, and
 * fixed values that those fields and receiver records are compared against, on top of the members
 * it takes from RptCol.
 */
package kd.scmc.im.report.algox.sum;

import kd.scmc.im.report.algox.util.RptCol;

public interface SumRpt extends RptCol {

    String P_name = "im_sum_rpt";

    //控件
    String F_biztime = "biztime";
    String F_startdate = "startdate";
    String F_enddate = "enddate";
    String F_include_submit = "include_submit";
    String F_include_unupdate = "include_unupdate";
    String F_show_receiver = "showreceiver";
    String F_show_special_bill = "showspecialbill";
    String F_qty_display = "qtydisplay";
    String F_only_show_row_count = "onlyshowrowcount";
    String F_display_in = "display_in";
    String F_display_out = "display_out";
    String F_display_init_bal = "display_init_bal";

    //传值
    String QTY_DISPLAY_1 = "1";
    String QTY_DISPLAY_2 = "2";
    String QTY_DISPLAY_3 = "3";
    String QTY_DISPLAY_4 = "4";
    String QTY_DISPLAY_5 = "5";
    String QTY_DISPLAY_6 = "6";
    String QTY_DISPLAY_7 = "7";
    /**
     * SumRptForm.buildReportParms compares each receiver's transceiver value with this to put it
     * in the two-way map.
     */
    String TWO_WAY_RECEIVER = "2";

    String TRANSCEIVER = "transceiver";

}
