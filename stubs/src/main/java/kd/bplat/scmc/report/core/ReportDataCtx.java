// Stand-in for the platform's ReportDataCtx: the state of one report query as it runs through the pipeline.
package kd.bplat.scmc.report.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.common.QueryParam;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

public class ReportDataCtx {
    private final QueryParam queryParam;
    private final ReportConf reportConf;
    private final IReportDataHandle handle;
    private final String reportEntity;
    private final Set<String> showKeyCols;
    private final Set<String> showQtyCols;
    private final Set<String> sumKeyCols;
    private Set<String> sumQtyCols4Count;
    private List<QFilter> fixedFs = new ArrayList<>();
    private final List<QFilter> pageFs = new ArrayList<>();

    public ReportDataCtx(QueryParam queryParam, ReportConf reportConf, IReportDataHandle handle) {
        this.queryParam = queryParam;
        this.reportConf = reportConf;
        this.handle = handle;
        Object report = queryParam.getCustomParam().get("report");
        this.reportEntity = report instanceof String ? (String) report : reportConf.getReport();
        this.showKeyCols = copy(queryParam.getShowKeyCols());
        this.showQtyCols = copy(queryParam.getShowQtyCols());
        this.sumKeyCols = copy(queryParam.getSumKeyCols());
        this.sumQtyCols4Count = copy(showQtyCols);
    }

    private static Set<String> copy(Set<String> cols) {
        return cols == null ? new LinkedHashSet<>() : new LinkedHashSet<>(cols);
    }

    public Object getParam(String key) { return queryParam.getCustomParam().get(key); }
    /** The report form this query runs for. */
    public String getReportEntity() { return reportEntity; }
    public QueryParam getQueryParam() { return queryParam; }
    public ReportConf getReportConf() { return reportConf; }
    public IReportDataHandle getHandle() { return handle; }
    public Set<String> getShowKeyCols() { return showKeyCols; }
    public Set<String> getShowQtyCols() { return showQtyCols; }
    public Set<String> getSumKeyCols() { return sumKeyCols; }
    public boolean isShowTotalQty() { return queryParam.isShowTotalQty(); }
    /** The quantity columns summed in the statistic rows. */
    public Set<String> getSumQtyCols4Count() { return sumQtyCols4Count; }
    public void setSumQtyCols4Count(Set<String> cols) { this.sumQtyCols4Count = cols; }
    public List<QFilter> getFixedFs() { return fixedFs; }
    public void setFixedFs(List<QFilter> fixedFs) { this.fixedFs = fixedFs; }
    public List<QFilter> getPageFs() { return pageFs; }
    public QFilter getCommonFs() { return queryParam.getCommonFs(); }
}
