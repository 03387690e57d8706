/*
 * Extends the shared report parameter with three flags for the real-time balance report, all false
 * by default. Its handle reads them to decide on the zero-quantity filter, the tail-difference
 * filter and that filter's unit setting.
 */
package kd.scmc.im.report.algox.realbal;

import kd.scmc.im.report.algox.util.RptParam;

/**
 * 即时库存报表参数
 */
public class RealBalRptParam extends RptParam {

    private static final long serialVersionUID = 5127730248853092471L;

    /** 是否查询数量为0的数据 */
    private boolean queryZero;

    /** 是否按基本单位核算 */
    private boolean baseUnitOnly;

    /** 是否查询尾差 */
    private boolean queryTailDiff;

    public boolean isQueryZero() {
        return queryZero;
    }

    public void setQueryZero(boolean queryZero) {
        this.queryZero = queryZero;
    }

    public boolean isBaseUnitOnly() {
        return baseUnitOnly;
    }

    public void setBaseUnitOnly(boolean baseUnitOnly) {
        this.baseUnitOnly = baseUnitOnly;
    }

    public boolean isQueryTailDiff() {
        return queryTailDiff;
    }

    public void setQueryTailDiff(boolean queryTailDiff) {
        this.queryTailDiff = queryTailDiff;
    }

}
