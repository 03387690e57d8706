/*
 * Static helpers for inventory-analysis reports. They check bill permission before a report opens,
 * cut dates down to the day, and turn data-set field names into arrays, lists and comma-joined or
 * SQL IN strings. Other helpers record missing-input errors in a ValidateMsgEntity, hide report
 * columns by field key, and build common QFilters. Several array helpers return a new array only
 * when something changes and otherwise hand back the array they were given.
 */
package kd.scmc.im.report.helper;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.scmc.im.report.common.ReportCommonFilterOrChangeOp;
import kd.scmc.im.report.common.ReportCommonFiltersConsts;
import kd.scmc.im.report.common.ValidateMsgEntity;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 报表分析相关的通用操作类
 */
public class AnalyseRptOpHelper {


    /**
     * 单据查询的权限检查
     *
     * @param e 事件的参数
     */
    @SdkDeprecated
    public static void handlePreOpenForm(final PreOpenFormEventArgs e) {
        // The cast assumes the form being opened is a report, so its event source is a
        // ReportShowParameter.
        final ReportShowParameter showParameter = (ReportShowParameter) e.getSource();
        final String formid = showParameter.getFormId();
        // The result map uses its key as the verdict: a FALSE key means access is denied and its
        // value is the message to show.
        Map<Boolean, String> hasPermission = ReportCommonFilterOrChangeOp.checkBillPermission(showParameter, formid);
        if (hasPermission.containsKey(Boolean.FALSE)) {
            // Cancelling here stops the report from opening and shows the denial text to the user.
            e.setCancel(Boolean.TRUE);
            e.setCancelMessage(hasPermission.get(Boolean.FALSE));
        }
    }

    /**
     * 精度为到天的日期
     *
     * @param date 日期
     * @return 一个只精确到天的日期
     */
    public static Date getDate(final Date date){
        //删除时间部分,dates的时间部分会变成一天开始时间:00:00:00.000
        final DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting with a day-only pattern and then parsing it back drops the time, in the
        // default time zone; for example 15:42:10 becomes 00:00:00.000 of the same day.
        final String dateStr = dateFormate.format(date);
        Date targetDate = null;
        try {
            targetDate = dateFormate.parse(dateStr);
        } catch (final ParseException e) {
            // Only the parse message is kept in the business exception.
            throw new KDBizException(e.getMessage());
        }
        return targetDate;
    }

    /**
     * 寻找数据集中的字段
     * */
    public static Set<String> getDataSetFields(final DataSet dataSet){
        final Field[] fields = dataSet.getRowMeta().getFields();
        // LinkedHashSet keeps the data set's column order and drops repeated names.
        final Set<String> fs = new LinkedHashSet<>(fields.length);
        for (int i=0;i<fields.length;i++){
            final String fieldName = fields[i].getName();
            fs.add(fieldName);
        }
        return fs;
    }

    /**
     * 获得数据集的全部字段
     * */
    @SdkDeprecated
    public static String[] getDataSetFieldStrs(final DataSet dataSet) {
        return collectionToStrArr(getDataSetFields(dataSet));
    }

    /**
     * 获得数据集的全部字段，并且在之后增加一些字段
     * */
    public static String[] getDataSetFieldStrs(final DataSet dataSet,final String... newFields) {
        // The new fields go after the data set's own fields, in the order given.
        final String[] dataSetFields = getDataSetFieldStrs(dataSet);
        return addNewValsToSrcArr(dataSetFields,newFields);
    }

    /**
     * 将要新的字段追加到源字段的末端
     * */
    @SdkDeprecated
    public static String[] addNewValsToSrcArr(final String[] srcArr,final String... newVal){
        // Builds a fresh array of the combined length; for example {a,b} plus {c} gives {a,b,c}.
        final int newECount = newVal.length;
        final int srcArrsLen = srcArr.length;
        final int newArrsLen = newECount + srcArrsLen;
        final String[] newArr = new String[newArrsLen];
        System.arraycopy(srcArr, 0, newArr, 0, srcArrsLen);
        System.arraycopy(newVal, 0, newArr, srcArrsLen, newECount);
        return newArr;
    }

    /**
     * 将一些指定的字段从源数据中清除掉
     * */
    public static String[] removeValsFromSrcArr(String[] srcArr, final String... removes){
        // With nothing to remove, the caller gets back its own array, not a copy.
        if (removes == null||removes.length==0) return srcArr;
        for(final String remove:removes){
            // Each pass drops only the first match of one value, so removing "a" once from {a,b,a}
            // leaves {b,a}; listing "a" twice would remove both.
            srcArr = removeValsFromSrcArr(srcArr,remove);
        }
        return srcArr;
    }

    /**
     * 将一个指定的字段从源字段中清除掉
     * */
    public static String[] removeValsFromSrcArr(final String[] srcArr,final String removeVal){
        // Only the first occurrence is found and removed.
        final int index = indexOf(srcArr,removeVal);
        if (index!=-1){
            final int srcArrsLen = srcArr.length;
            final int newArrsLen = srcArrsLen - 1;
            final String[] newArr = new String[newArrsLen];
            // Copies the part before the match, then shifts the rest left by one; for index 1 of a
            // 4-element array that copies 1 element and then 2.
            System.arraycopy(srcArr, 0, newArr, 0, index);
            System.arraycopy(srcArr, index+1, newArr, index, srcArrsLen-index-1);
            return newArr;
        }
        // When the value is absent, the same array instance is returned.
        return srcArr;
    }

    /**
     * 获得input在srcArr中的位置
     * @param srcArr 字段集合
     * @param input 要寻找的字段名称
     * @return 找到的位置，找不到时为-1
     * */
    public static int indexOf(final String[] srcArr,final String input){
        for (int i=0;i<srcArr.length;i++){
            // Calls equals on each element, so elements must be non-null; a null input simply
            // matches nothing.
            if (srcArr[i].equals(input)) return i;
        }
        return -1;
    }

    /**
     * 集合变成字符串数组
     * */
    @SdkDeprecated
    public static String[] collectionToStrArr(final Collection<String> collection){
        return collectionToTypeArr(collection);
    }

    /**
     * 集合变成对应类型的数组
     * */
    @SuppressWarnings("unchecked")
    public static <T> T[] collectionToTypeArr(final Collection<T> collection){
        // The array's element type comes from the first element's runtime class, so the collection
        // must not be empty.
        return collection.toArray((T[])Array.newInstance(collection.iterator().next().getClass(), collection.size()));
    }

    /**
     * 数组变成列表
     * */
    @SdkDeprecated
    public static <T> List<T> strArrToList(final T[] tArr){
        // Arrays.asList is backed by the given array and has a fixed size: adding or removing
        // throws, and set writes through to the array.
        return Arrays.asList(tArr);
    }

    /**
     * 集合变成字符串
     * @param list 列表集合
     * @return 一个字符串
     * */
    public static <T> String listToString(final List<T> list){
        return collectionToStr(list);
    }

    /**
     * 集合变成逗号分隔的字符串
     * */
    @SdkDeprecated
    public static <T> String collectionToStr(final Collection<T> collection){
        final StringBuilder sbf = new StringBuilder();
        final int size = collection.size();
        int index = 0;
        for(final T t:collection){
            sbf.append(t);
            // A comma goes only between elements; with size 3 it is added after the first and
            // second elements only.
            if (index++<size-1) sbf.append(',');
        }
        return sbf.toString();
    }

    /**
     * 数组变成逗号分隔的字符串
     * */
    public static <T> String arrayToStr(final T[] arr){
        final List<T> asList = Arrays.asList(arr);
        return collectionToStr(asList);
    }

    /**
     * 集合变成in 条件需要的字符串的片段
     * */
    public static <T> String collectionToSqlWhereInStr(final Collection<T> collection){
        final StringBuilder sbf = new StringBuilder();
        final int size = collection.size();
        if (size == 0){
            // An empty collection still yields a valid IN list, ('') , which matches only empty
            // strings.
            sbf.append("('')");
        }else{
            int index = 0;
            sbf.append('(');
            for(final T t:collection){
                sbf.append('\'');
                // 单引号转义，避免值中的引号破坏语句
                sbf.append(String.valueOf(t).replace("'", "''"));
                sbf.append('\'');
                // For example, a and o'k give ('a','o''k').
                if (index++<size-1) sbf.append(',');
            }
            sbf.append(')');
        }
        return sbf.toString();
    }



    /**
     * 检验组织是否为空
     *
     * @param ckMsgEntity 校验消息结果集
     * @param orghead     组织
     */
    @SdkDeprecated
    public static void verifyOrgMustInput(final ValidateMsgEntity ckMsgEntity, final DynamicObjectCollection orghead) {
        // A null or empty organization collection records the localized message stored under key
        // AnalyseRptOpHelper_0.
        if (orghead == null || orghead.isEmpty()) {
            ckMsgEntity.addErrorMsg(ResManager.loadKDString("\u8bf7\u586b\u5199\u5e93\u5b58\u7ec4\u7ec7\u3002", "AnalyseRptOpHelper_0", "scmc-im-report", new Object[0]));
        }
    }

    /**
     * 检验物料分类标准
     *
     * @param ckMsgEntity       校验消息结果集
     * @param mgroupstandard 物料分类标准
     */
    @SdkDeprecated
    public static void verifyMGroupStandardMustInput(final ValidateMsgEntity ckMsgEntity, final DynamicObject mgroupstandard) {
        if (mgroupstandard == null) {
            // A missing group standard records the message stored under key AnalyseRptOpHelper_1.
            ckMsgEntity.addErrorMsg(ResManager.loadKDString("\u7269\u6599\u5206\u7c7b\u6807\u51c6\u5fc5\u987b\u8981\u6709\u503c\u3002", "AnalyseRptOpHelper_1", "scmc-im-report", new Object[0]));
        }
    }

    /**
     * 隐藏报表中的某一些字段
     * @param rptColumns   报表列
     * @param needHideCols 需要隐藏的列
     * @return 被隐藏的列
     */
    @SdkDeprecated
    public static List<ReportColumn> setHiddenColsForRpt(final List<AbstractReportColumn> rptColumns, final List<String> needHideCols) {
        // Collects every leaf column that was hidden, including those found inside nested groups.
        final List<ReportColumn> needHiddenColumnAbsField = new LinkedList<>();
        for (final AbstractReportColumn abstractReportColumn : rptColumns) {
            if (abstractReportColumn instanceof ReportColumn) {
                final ReportColumn rptColumn = (ReportColumn) abstractReportColumn;
                // Matching is by field key; a column is hidden only if its key is in the list.
                if (needHideCols.contains(rptColumn.getFieldKey())) {
                    rptColumn.setHide(true);
                    needHiddenColumnAbsField.add(rptColumn);
                }
            } else if (abstractReportColumn instanceof ReportColumnGroup) {
                final ReportColumnGroup rptColumn = (ReportColumnGroup) abstractReportColumn;
                final List<AbstractReportColumn> groupColumns = rptColumn.getChildren();
                // Groups are searched recursively, but the group header itself is never hidden,
                // only its leaf columns.
                needHiddenColumnAbsField.addAll(setHiddenColsForRpt(groupColumns, needHideCols));
            }
        }
        return needHiddenColumnAbsField;
    }

    /**
     * 隐藏报表中的某一些字段
     *
     * @param rptColumns   报表列
     * @param needHideCols 需要隐藏的列
     */
    @SdkDeprecated
    public static void setHiddenColsForRpt(final List<AbstractReportColumn> rptColumns, final String... needHideCols) {
        final List<String> colArrToList = Arrays.asList(needHideCols);
        // The list of hidden columns is thrown away here; use the List overload to get it.
        setHiddenColsForRpt(rptColumns,colArrToList);
    }

    /**
     * 物料是否启用保质期管理
     * */
    public static boolean isEnableshelflifemgr(final DynamicObject material){
        // The material object must carry the enableshelflifemgr property.
        return material.getBoolean("enableshelflifemgr");
    }

    /**
     * 获得等号的条件
     * */
    @SdkDeprecated
    public static QFilter getIdentEqQFilter(){

        return getDefaultQFilter("=");
    }

    /**
     * 获得不等号的条件
     * */
    @SdkDeprecated
    public static QFilter getIdentNotEqQFilter(){
        return getDefaultQFilter("!=");
    }

    public static QFilter getDefaultQFilter(final String operatorKey){
        // Compares the literal "1" with ReportCommonFiltersConsts.IDENT_EQ_VAL using the given
        // operator; the "=" and "!=" helpers above are the two callers.
        return new QFilter("1",operatorKey, ReportCommonFiltersConsts.IDENT_EQ_VAL);
    }

    /**
     * 同一个数据集的两两相互关联
     *
     * @param dataSet 数据集
     * @param onFileds    需要相互关联的字段
     */
    @SdkDeprecated
    public static JoinDataSet addJoinOnCols(JoinDataSet dataSet, final String... onFileds) {
        for (final String onFiled : onFileds) {
            // Each on call adds one condition that pairs the same-named field on both sides, and
            // its result is carried into the next call.
            dataSet = dataSet.on(onFiled, onFiled);
        }
        return dataSet;
    }

    /**
     * 获得可用的数据
     * */
    public static QFilter getEnableAvaliableQFilter(){
        // Matches rows whose enable flag is the string "1".
        return new QFilter("enable", "=", "1");
    }

    /**
     * 获得已审核状态的数据
     * */
    public static QFilter getAuditedStatusQFilter(){
        // Matches rows whose status is "C".
        return new QFilter("status", "=", "C");
    }

    /**
     * 获得已经审核并且可用的数据对应的过滤
     * */
    @SdkDeprecated
    public static QFilter getAuditedDataQFilter(){
        // The two filters are joined with AND, so a row must pass both.
        return getEnableAvaliableQFilter().and(getAuditedStatusQFilter());
    }
}
