/*
 * Two-valued marker that tells inbound bill ranges apart from outbound ones.
 */
package kd.scmc.im.report.common;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public enum BillRangeType {
    /**
     * 单据范围 - 入库
     */
    BILLRANGE_IN,
    /**
     * 单据范围 - 出库
     */
    BILLRANGE_OUT;

}
