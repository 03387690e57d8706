/*
 * Static helpers for report forms: a permission check when a report opens, and range conditions
 * built from the from/to values of a report filter.
 */
package kd.scmc.im.report.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 报表公共过滤条件及权限处理
 */
public class ReportCommonFilterOrChangeOp {

    /**
     * 检查当前用户打开报表的权限：无权限时返回的map中FALSE键对应提示信息
     */
    public static Map<Boolean, String> checkBillPermission(ReportShowParameter showParameter, String formId) {
        // The map always holds exactly one entry: TRUE mapped to null when the user has the
        // permission in some organization, otherwise FALSE mapped to a message that names formId.
        Map<Boolean, String> result = new HashMap<>(2);
        // 任一组织下有该报表的权限即可打开
        if (PermissionServiceHelper.getPermOrgs(formId).isEmpty()) {
            result.put(Boolean.FALSE, ResManager.loadKDString("没有“{0}”的查询权限，请联系管理员。", "ReportCommonFilterOrChangeOp_0",
                "scmc-im-report", new Object[] {formId}));
        } else {
            result.put(Boolean.TRUE, null);
        }
        return result;
    }

    /**
     * 按所选基础资料的编码构建范围条件，起止都未选时返回null
     *
     * @param path 编码的过滤字段，如warehouse.number
     */
    public static QFilter getDynamicObjectFromToFilter(FilterInfo filterInfo, String path, String fromKey, String toKey) {
        DynamicObject from = filterInfo.getDynamicObject(fromKey);
        DynamicObject to = filterInfo.getDynamicObject(toKey);
        // An end that is not chosen adds nothing, so a single chosen end gives a one-sided
        // condition.
        return buildFromToFilter(path, from == null ? null : from.getString("number"), to == null ? null : to.getString("number"));
    }

    /**
     * 按文本构建范围条件，起止都为空时返回null
     */
    public static QFilter getTextFromToFilter(FilterInfo filterInfo, String path, String fromKey, String toKey) {
        return buildFromToFilter(path, filterInfo.getString(fromKey), filterInfo.getString(toKey));
    }

    private static QFilter buildFromToFilter(String path, String from, String to) {
        QFilter filter = null;
        // Blank bounds are skipped and the others are trimmed: " W01 " and "W09" give path >=
        // "W01" and path <= "W09", compared as text.
        if (StringUtils.isNotBlank(from)) {
            filter = new QFilter(path, ">=", from.trim());
        }
        if (StringUtils.isNotBlank(to)) {
            QFilter toFilter = new QFilter(path, "<=", to.trim());
            filter = filter == null ? toFilter : filter.and(toFilter);
        }
        return filter;
    }

}
