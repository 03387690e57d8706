package kd.scmc.im.report.common;

/**
 * 报表字段静态变量的基类
 */
public class ReportBaseConst {
}
