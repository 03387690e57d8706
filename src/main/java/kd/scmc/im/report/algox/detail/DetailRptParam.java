/*
 * Reuses the summary report parameter unchanged, adding only a serialization version.
 */
package kd.scmc.im.report.algox.detail;

import kd.scmc.im.report.algox.sum.SumRptParam;

/**
 * 库存明细表参数
 */
public class DetailRptParam extends SumRptParam {

    private static final long serialVersionUID = 4512907318754116209L;

}
