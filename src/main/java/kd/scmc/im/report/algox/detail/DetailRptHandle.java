/*
 * In setupCtx, appends fixed query filters to the context: bill status, a business time range and
 * an optional balance-update condition. It then adds common and warehouse filters through an
 * RptHandle bound to the same parameter.
 */
package kd.scmc.im.report.algox.detail;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.scmc.im.report.algox.util.RptHandle;
import kd.scmc.im.report.algox.util.RptUtil;

/**
 * 库存明细表处理类：按参数的组织、仓库、日期及单据状态取单据行
 */
public final class DetailRptHandle implements IReportDataHandle {

    @Override
    public void setupCtx(ReportDataCtx ctx) {
        DetailRptParam param = (DetailRptParam) ctx.getParam(DetailRptParam.class.getName());
        // Appends to the context's own list, so that list must already exist; this handle never
        // creates one.
        List<QFilter> fs = ctx.getFixedFs();
        fs.add(RptUtil.buildStatusFs("status", param.isIncludeSubmitStatus()));
        // The detail builds no opening line, so its rows run from the begin date, not the bill start.
        fs.add(RptUtil.buildBizTimeFs("biztime", param.getFromDate(), param.getToDate()));
        if (!param.isIncludeUnUpdateBal()) {
            // Unless the parameter includes them, only bills with isupdatebal 0 and isvirtualbill
            // 0 are kept.
            fs.add(new QFilter("isupdatebal", "=", "0").and("isvirtualbill", "=", "0"));
        }
        RptHandle handle = new RptHandle().setRptParam(param);
        handle.appendCommonFs(fs);
        handle.appendWarehouseFs(fs);
    }
}
