/*
 * Static helpers for inventory reports. They read required values and multi-select base data IDs
 * from a report view, cut dates to midnight and shift them, turn dates into year*100+month period
 * numbers, and build suffixed quantity column names and status or date-range filters. They also
 * trim a filter condition to the columns of the enabled report configuration and drop field names
 * an entity lacks. The class keeps no state beyond its constants.
 */
package kd.scmc.im.report.algox.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.report.IReportListModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.scmc.im.utils.FormUtils;
import kd.sdk.annotation.SdkDeprecated;

public class RptUtil {

    /** 一天的毫秒数 */
    public static final long ONE_DAY = 24 * 3600 * 1000L;
    /** 实时余额表 */
    public static final String INV_REAL_BAL = "im_inv_realbalance";
    /** 期间余额表 */
    public static final String INV_PER_BAL = "im_inv_periodbalance";

    /** 期初字段后缀 */
    public static final String SUFFIX_INIT = "";
    /** 入库字段后缀 */
    public static final String SUFFIX_IN = "_in";
    /** 出库字段后缀 */
    public static final String SUFFIX_OUT = "_out";
    /** 结存字段后缀 */
    public static final String SUFFIX_BAL = "_bal";

    /** 单据入库 */
    public static final String DATA_TYPE_IN = "0";
    /** 单据出库 */
    public static final String DATA_TYPE_OUT = "1";
    /** 期初录入 */
    public static final String DATA_TYPE_INIT = "2";
    /** 业务初始化 */
    public static final String DATA_TYPE_INIT_BILL = "3";

    public static final String DETAIL＿AGE = "detailage";

    /** 多选基础资料的基础资料字段 */
    public static final String F_BASEDATAID = "fbasedataid";

    /** 用于数据权限控制的字段 */
    public static final Set<String> DATA_CTRL_FIELD = new HashSet<>(
        Arrays.asList(new String[] {"org", "user", "operator", "operatorgroup", "dept"}));

    /**
     * 检查字段是否为空，为空时提示并返回true
     */
    @SdkDeprecated
    public static boolean isNull(IReportView view, String colName) {
        // Shows a tip and returns true when the value is null (or an empty multi-value); the caller is expected to stop.
        IDataModel model = view.getModel();
        Object value = model.getValue(colName);
        boolean isNull = value == null || value instanceof Collection && ((Collection<?>) value).isEmpty();
        if (isNull) {
            // The tip uses the column's display name from the model, not its key.
            String collName = FormUtils.getColDisplayName(model, colName);
            String msg = ResManager.loadResFormat(ResManager.loadKDString("%1不能为空", "RptUtil_2", "scmc-im-report"),
                "ReportUtil_0", "scmc-im-report", collName);
            view.showTipNotification(msg);
        }
        return isNull;
    }

    /** 获取单击报表超链接的行数据 */
    @SdkDeprecated
    public static DynamicObject getRptRowData(HyperLinkClickEvent e) {
        // The event source must be a ReportList. The event's row index is then read from that
        // list's report model.
        ReportList reportList = (ReportList)e.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        return reportModel.getRowData(e.getRowIndex());
    }

    /** 获取单据头的基础数据IDs */
    private static <T> List<T> getBaseDataIds(IReportView view, String col) {
        // Reads the multi-select collection named col from the view's data entity.
        DynamicObjectCollection dys = view.getModel().getDataEntity().getDynamicObjectCollection(col);
        return getBaseDataIds(dys);
    }

    /** 获取单据头的基础数据IDs */
    public static <T> List<T> getBaseDataIds(DynamicObjectCollection dys) {
        // A null collection gives an empty list. For each row the primary key of its fbasedataid
        // object is added, and because the cast to T is unchecked, the elements keep whatever
        // runtime type the key has.
        List<T> ids = new ArrayList<>(20);
        if (dys != null) {
            for (DynamicObject dy : dys) {
                ids.add((T)dy.getDynamicObject(F_BASEDATAID).getPkValue());
            }
        }
        return ids;
    }

    /**
     * 获取单据头的基础数据LongIds
     * 
     * 建议使用getBaseDataObjIds
     */
    @SdkDeprecated
    public static List<Long> getBaseDataLongIds(IReportView view, String col) {
        // Returns the same list as getBaseDataObjIds; only the declared element type differs.
        return getBaseDataIds(view, col);
    }

    /** 获取单据头的基础数据ObjIds */
    public static List<Object> getBaseDataObjIds(IReportView view, String col) {
        return getBaseDataIds(view, col);
    }

    /** 缩短到天 */
    public static Date getShortDate(Date date) {
        // Cuts the time to midnight using Calendar.getInstance, so the default time zone decides
        // where the day starts.
        return shortDate(date).getTime();
    }

    private static Calendar shortDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The given calendar is reused and is left holding the truncated date.
     */
    public static Date shortDate(Calendar calendar, Date date) {
        calendar.setTime(date);
        return shortDate(calendar).getTime();
    }

    private static Calendar shortDate(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** 对日期向前或向后移动多少天 */
    public static Date getShortDate(Date date, int addDays) {
        // The date is cut to midnight first and the days are added after. For example, 3 pm on day
        // d with addDays 1 gives midnight at the start of day d+1.
        return getShortDate(date, Calendar.DATE, addDays);
    }

    /**
     * addType is a Calendar field constant, so Calendar.MONTH shifts by months instead of days.
     * Truncation always comes before the shift.
     */
    public static Date getShortDate(Date date, int addType, int addDays) {
        Calendar calendar = shortDate(date);
        calendar.add(addType, addDays);
        return calendar.getTime();
    }

    /**
     * 返回date当月的第一天
     */
    public static Date getFirstDateOfMonth(Date date) {
        // Only the day of the month is reset; the time of day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /** 获取日期对应的期间 */
    public static int getPeriod(Date date, int addPeriod) {
        // The months are added before the year and month are read, so a shift can cross a year.
        // For example, a February date with addPeriod -3 gives November of the year before,
        // encoded as year*100+11.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, addPeriod);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        return year * 100 + month;
    }

    /** 生成包含qty特殊后缀的字段 */
    public static void buildQtyCols(Collection<String> colCollector, Collection<String> sumNumCols,
        Collection<Object> receiverIds) {
        // Receiver IDs are used as suffixes too, ahead of the four fixed ones. For example, cols
        // [qty] with receivers [7] give qty7, qty, qty_in, qty_out and qty_bal.
        List<Object> suffixs = new ArrayList<>(receiverIds);
        suffixs.add(SUFFIX_INIT);
        suffixs.add(SUFFIX_IN);
        suffixs.add(SUFFIX_OUT);
        suffixs.add(SUFFIX_BAL);
        appendSuffixs(colCollector, sumNumCols, suffixs);
    }

    /** 为每个字段一一添加后缀 */
    public static void appendSuffixs(Collection<String> colCollector, Collection<String> cols,
        Collection<Object> suffixs) {
        // The output is grouped by column, then by suffix. Suffixes are joined with string
        // concatenation, so non-string suffixes use their string form.
        for (String sumNumCol : cols) {
            for (Object sufixs : suffixs) {
                colCollector.add(sumNumCol + sufixs);
            }
        }
    }

    /**
     * 构造单据状态筛选条件
     * 
     * @param statusCol 状态字段
     * @param includeSubmit 包括提交
     */
    public static QFilter buildStatusFs(String statusCol, boolean includeSubmit) {
        // With includeSubmit the filter matches status B or C; without it, only C.
        return includeSubmit ? new QFilter(statusCol, "in", new String[] {"B", "C"})
            : new QFilter(statusCol, "=", "C");
    }

    /** 构建单据日期区间 */
    public static QFilter buildBizTimeFs(String bizTimeCol, Date from, Date to) {
        // A half-open range: from is included and to is not.
        return new QFilter(bizTimeCol, ">=", from).and(bizTimeCol, "<", to);
    }

    /**
     * 计算两日期间间隔的天数
     */
    public static int calBetweenDays(Date from, Date to) {
        // The millisecond difference is divided by ONE_DAY and cut toward zero, so 36 hours gives
        // 1, and the result is negative when to is before from.
        long dTime = to.getTime() - from.getTime();
        return (int)(dTime / ONE_DAY);
    }

    /**
     * 获取报表列表展示的模式，1表示仅名称，2仅编码，3名称在先，编码在后，4编码在先，名称在后
     * 
     * @param type 展示模式
     * @return 显示属性
     */
    public static String getDisplayProp(String type) {
        // Null counts as "1", and any unknown code also gives name. Codes 3 and 4 return both
        // properties joined with a comma.
        type = type == null ? "1" : type;
        switch (type) {
            case "1":
                return "name";
            case "2":
                return "number";
            case "3":
                return "name,number";
            case "4":
                return "number,name";
            default:
                return "name";
        }
    }

    /**
     * Loads the enabled configuration for formId and collects the repo_col of every entry whose
     * caltype is not D. It then removes each filter row whose field, up to the first dot, is not
     * in that set; for example, material.number is checked as material.
     */
    public static void rebuildCondition(FilterCondition condition, String formId) {
        DynamicObject rptConf = loadRptConf(formId);
        DynamicObjectCollection colEntry = rptConf.getDynamicObjectCollection("colsentry");
        Set<String> repoColSet = new HashSet<>(colEntry.size());
        for (DynamicObject entry : colEntry) {
            String repoCol = entry.getString("repo_col");
            String calType = entry.getString("caltype");
            // 计算类型为D的字段不保留
            if (!"D".equals(calType)) {
                repoColSet.add(repoCol);
            }
        }

        // When no column is kept, the condition is left as it is instead of having every row
        // removed.
        if (repoColSet.isEmpty()) {
            return;
        }

        // 只保留报表配置中字段的过滤条件
        List<SimpleFilterRow> filterRow = condition.getFilterRow();
        Iterator<SimpleFilterRow> iterator = filterRow.iterator();
        while (iterator.hasNext()) {
            SimpleFilterRow next = iterator.next();
            String fieldName = next.getFieldName();
            String key = fieldName;
            if (fieldName.contains(".")) {
                key = fieldName.substring(0, fieldName.indexOf("."));
            }
            if (!repoColSet.contains(key)) {
                iterator.remove();
            }
        }
    }

    private static DynamicObject loadRptConf(String formId) {
        // Reads through the cache with report = formId and status "1". If several rows match, the
        // first value in the map is used; if none match, a KDBizException is thrown.
        QFilter fs = new QFilter("report", "=", formId).and("status", "=", "1");
        Map<Object, DynamicObject> confInfo =
            BusinessDataReader.loadFromCache("scmc_report_conf", fs.toArray());
        if (!confInfo.isEmpty()) {
            DynamicObject[] cfs = confInfo.values().toArray(new DynamicObject[0]);
            return cfs[0];
        }
        throw new KDBizException(ResManager.loadKDString("未读取到启用的报表配置。", "RptUtil_1", "scmc-im-report"));
    }

    /** 将entity中不存在的key过滤掉 */
    public static Set<String> filterSumKey(MainEntityType entity, Set<String> fields) {
        // Removes the fields the entity does not have from the given set itself and returns that
        // same set, so the set must support removal through its iterator.
        Iterator<String> iterator = fields.iterator();
        while (iterator.hasNext()) {
            String field = iterator.next();
            if (entity.getProperty(field) == null) {
                iterator.remove();
            }
        }
        return fields;
    }

}
