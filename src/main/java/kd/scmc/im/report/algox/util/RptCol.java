package kd.scmc.im.report.algox.util;

/**
 * 报表表单字段常量接口
 */
public interface RptCol {
}
