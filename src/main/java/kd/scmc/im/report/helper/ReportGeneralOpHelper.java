/*
 * Field-list and data-set helpers for reports. String arrays of column names are joined, filtered,
 * extended and mapped into select expressions, which are then fed to DataSet.select. This is how
 * nulls are turned into zeros and how a column's type is changed. Date helpers move a date to the
 * first or last millisecond of its day, and addSumColumn adds sum aggregates to a group-by.
 */
package kd.scmc.im.report.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.scmc.im.utils.CommonUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang.ArrayUtils;

/**
 * 报表常用操作
 * */
public class ReportGeneralOpHelper {

    /**
     * 将一组字段拼接起来
     * @param sourceFileds 原字段数组
     * */
    public static String arraysToString(final String[] sourceFileds){
        // Arrays.toString gives "[a, b]", and cutting off the brackets leaves "a, b", joined with
        // a comma and a space; an empty array gives "".
        final String arrayS = Arrays.toString(sourceFileds);
        return arrayS.substring(1, arrayS.length() - 1);
    }

    /**
     * 将一组字段拼接起来
     * @param sourceFileds 原字段集合
     * */
    public static String listToString(final List<String> sourceFileds){
        // Unlike arraysToString, this joins with a bare comma: "a,b".
        return String.join(",", sourceFileds.toArray(new String[sourceFileds.size()]));
    }

    /**
     * 获得一天中开始的时间
     */
    @SdkDeprecated
    public static Date getStartTimeOfToday(final Date date){

        //生成年月日
        final Calendar calendar = new GregorianCalendar();
        // Uses the default time zone; for example 15:42:10.500 becomes 00:00:00.000 on the same
        // day.
        calendar.setTime(date);
        //设置时分秒为00:00:00
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTime();
    }

    /**
     * 获得一天中结束的时间
     */
    @SdkDeprecated
    public static Date getLastTimeOfToday(final Date date){

        //生成年月日
        final Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        //设置时分秒为23:59:59.999
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND,999);
        return calendar.getTime();
    }

    /**
     * 移除一些字段
     * @param source 原字段数组
     * @param removeFileds 要移除的字段集合
     * */
    public static String[] removeFiled(final String[] source,final String... removeFileds){
        // Every occurrence is removed and order is kept: {a,b,a,c} minus a gives {b,c}.
        // AnalyseRptOpHelper.removeValsFromSrcArr instead removes only the first match of each
        // value.
        final Set<String> removeFiledSet = new HashSet<>(removeFileds.length);
        for (final String removeFiled:removeFileds){
            removeFiledSet.add(removeFiled);
        }
        final List<String> fileds = new ArrayList<>(source.length);
        for (final String string:source){
            if (!removeFiledSet.contains(string)){
                fileds.add(string);
            }
        }
        return fileds.toArray(new String[fileds.size()]);
    }

    /**
     * 添加一些字段
     * @param source 原字段数组
     * @param addFiled 要添加的字段集合
     * */
    @SdkDeprecated
    public static String[] addFileds(final String[] source,final String... addFiled){
        // ArrayUtils.addAll always returns a new array, with source first and then addFiled.
        return (String[]) ArrayUtils.addAll(source, addFiled);
    }

    /**
     * 获得数据集里面的字段集合
     * @param dataSet 需要获得的数据集
     * */
    @SdkDeprecated
    public static Set<String> getDataSetField(final DataSet dataSet){
        return CommonUtils.getDataSetField(dataSet,true);
    }

    /**
     * 获得数据集里面的字段集合数组
     * @param dataSet 需要获得的数据集
     * */
    public static String[] getDataSetFieldArray(final DataSet dataSet){
        final Set<String> fileds = getDataSetField(dataSet);
        // The array follows the iteration order of the set that CommonUtils returns.
        return fileds.toArray(new String[fileds.size()]);
    }

    /**
     * 将空值转换成0
     * */
    public static DataSet handleNullFiledAsZero(DataSet dataSet,final String... handleFields){
        // With no fields named, the data set is returned as is.
        if (handleFields == null || handleFields.length == 0) return dataSet;
        final Map<String,String> mapper = new HashMap<>(handleFields.length);
        for (final String handleField:handleFields){
            // For qty this gives "case qty when null then 0 else qty end"; mapperFileds later adds
            // " as qty" so the column keeps its name.
            mapper.put(handleField,"case "+handleField+" when null then 0 else "+handleField+" end");
        }
        // All existing columns are selected again, so the others pass through unchanged; a named
        // field that is not in the data set is ignored.
        final String[] fileds = mapperFileds(getDataSetFieldArray(dataSet), mapper);
        return dataSet.select(fileds);
    }

    /**
     * 对字段的映射
     * @param sourceFileds 源字段
     * @param mapper 映射关系
     * @param excludeField 转换后排除的字段
     * */
    public static String[] mapperFileds(final String[] sourceFileds,final Map<String,String> mapper,final String... excludeField){
        // An empty or null source gives an empty array.
        if (sourceFileds == null || sourceFileds.length == 0) return new String[0];
        boolean isNeedMapper = true;
        // Without a mapping, names pass through as they are.
        if (mapper == null || mapper.size() == 0) isNeedMapper = false;
        final Set<String> excludes = new HashSet<>(excludeField.length);
        // Excluded fields are dropped entirely before any mapping is applied.
        for (final String exclude:excludeField) {excludes.add(exclude);}
        final List<String> list = new ArrayList<>(sourceFileds.length);
        for (String filed :sourceFileds){
            if (!excludes.contains(filed)){
                if (mapper !=null){
                    final String mapFiled = mapper.get(filed);
                    if (isNeedMapper && mapFiled != null){
                        // For example, source qty mapped to X becomes "X as qty".
                        filed = mapFiled + " as "+filed;
                    }
                }
                list.add(filed);
            }
        }
        return  list.toArray(new String[list.size()]);
    }

    /**
     * 向数组中添加一些字段
     * @param source 原字段集合
     * @param addFiledS 要添加的字段集合 */
    public static String[] addArrayFileds(String[] source,final String[]... addFiledS ){
        // Arrays are appended in the order given, and each step makes a new array.
        for (final String[] strings:addFiledS){
            source = addFileds(source,strings);
        }
        return source;
    }

    /**
     * 添加一些金额类型的列，得到合计数
     * @param dataSet 数据源
     * @param sumFields 加总的字段
     * */
    @SdkDeprecated
    public static GroupbyDataSet addSumColumn(final GroupbyDataSet dataSet,final String... sumFields){
        // Calls sum once per field, in order, on the passed group-by and returns that same object.
        for (final String sumField:sumFields) {dataSet.sum(sumField);}
        return dataSet;
    }

    /**
     * 转换字段的数据类型（例如int类型转换成文本）
     * @param dataSet 数据源
     * @param filedName 转换数据类型的字段名
     * @param clazz 转换成什么类型
     */
    public static <T> DataSet changFiledDataType(DataSet dataSet, final String filedName, final Class<T> clazz ) {
        // For fields a,b,c with b cast to String, this selects "a, c, cast(b as String)as b", so
        // the cast column moves to the end and the type name comes from clazz.getSimpleName().
        return dataSet.select(arraysToString(addFileds(removeFiled(getDataSetFieldArray(dataSet), filedName), "cast(" + filedName+ " as " + clazz.getSimpleName() + ")as " + filedName+"")));
    }
}
