/*
 * Passes each group of rows to LotAgeColMapFunc, which is built from the context and the incoming
 * row meta, and returns that function's result.
 */
package kd.scmc.im.report.algox.age.trans;

import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.age.func.LotAgeColMapFunc;

/**
 * 批号账龄：有批号入库日期时以其作为业务日期
 */
public class SetLotAgeCols implements IDataXTransform {

    private final ReportDataCtx ctx;

    public SetLotAgeCols(final ReportDataCtx ctx) {
        this.ctx = ctx;
    }

    @Override
    public DataSetX doTransform(final DataSetX srcData) {
        return srcData.reduceGroup(new LotAgeColMapFunc(this.ctx, srcData.getRowMeta()));
    }

}
