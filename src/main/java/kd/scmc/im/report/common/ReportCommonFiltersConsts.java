package kd.scmc.im.report.common;

/**
 * 报表公共过滤常量
 */
public class ReportCommonFiltersConsts {

    /** 恒等条件的值：1 = IDENT_EQ_VAL 恒成立 */
    public static final int IDENT_EQ_VAL = 1;

}
