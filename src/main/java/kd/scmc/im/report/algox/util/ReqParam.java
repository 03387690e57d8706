/*
 * Carries the query parameters for the in/out summary with a plain getter and setter for each:
 * organization ids, begin and end dates as yyyy-MM-dd strings, a report configuration number and a
 * custom QFilter. It implements Serializable so the object can be passed where serialized
 * parameters are needed. The fixed serialVersionUID keeps serialized forms compatible as long as
 * the fields stay the same.
 */
package kd.scmc.im.report.algox.util;

import java.io.Serializable;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 出入库汇总查询参数，日期为字符串(yyyy-MM-dd)
 */
public class ReqParam implements Serializable {

    private static final long serialVersionUID = -2305567734119786025L;

    /** 库存组织 */
    List<Long> orgIds;
    /** 开始日期 */
    String beginDate;
    /** 结束日期 */
    String endDate;
    /** 报表配置编码，为空时取默认配置 */
    String confNo;
    /** 自定义过滤条件 */
    QFilter qFilter;

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getConfNo() {
        return confNo;
    }

    public void setConfNo(String confNo) {
        this.confNo = confNo;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

}
