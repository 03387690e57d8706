package kd.scmc.im.report.algox.util;

/**
 * 报表大表(repo)字段常量接口
 */
public interface RepoCol {
}
