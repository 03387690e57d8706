/*
 * Holds the age report's date window and age segments. setClosingDate is the only method that sets
 * the dates: it stores the closing date, or today when none is given, accepts the segments only if
 * they are valid, and then derives toDate, ageFromDate and billFromDate from them. Until
 * setClosingDate is called, those three dates are null.
 */
package kd.scmc.im.report.algox.age;

import java.util.Date;

import kd.scmc.im.report.algox.util.RptParam;
import kd.scmc.im.report.algox.util.RptUtil;
import kd.sdk.annotation.SdkDeprecated;

public class AgeRptParam extends RptParam {

    private static final long serialVersionUID = 7678827208498655439L;

    //是否按照闭账日期进行查询
    private boolean useClosingDate;

    //闭账日期
    private Date closingDate;

    //查询结束日期
    private Date toDate;

    //单据查询开始日期
    private Date billFromDate;

    /**
     * Derived in parseDateInfo as toDate shifted by -1 minus the largest segment bound.
     */
    private Date ageFromDate;

    /**
     * 设置闭账日期，为空时取当前日期
     *
     * @param closingDate
     */
    public void setClosingDate(final Date closingDate, final int[] ageSegment) {

        // useClosingDate is true only when a closing date is supplied. Otherwise the current date
        // is used.
        this.useClosingDate = closingDate != null;
        this.closingDate = RptUtil.getShortDate(this.useClosingDate ? closingDate : new Date());
        // An invalid segment array is ignored, and the previous segments remain, initially {0, 7}.
        if (checkSegment(ageSegment)) {
            this.ageSegment = ageSegment;
        }
        // Must run after the segment assignment, because parseDateInfo reads the last segment
        // bound.
        parseDateInfo();
    }

    private void parseDateInfo() {
        this.toDate = RptUtil.getShortDate(this.closingDate, 1);
        // The offset is -1 minus the last bound. For the default {0, 7} it is -8, and for {0, 7,
        // 30} it is -31.
        this.ageFromDate = RptUtil.getShortDate(this.toDate, -1 - this.ageSegment[this.ageSegment.length - 1]);
        //如果使用闭账日期，则按月初日期进行查询
        this.billFromDate = this.useClosingDate ? RptUtil.getFirstDateOfMonth(this.ageFromDate) : this.ageFromDate;
    }

    /**
     * @return the toDate
     */
    @SdkDeprecated
    public Date getToDate() {
        return this.toDate;
    }

    /**
     * @return the billFromDate
     */
    public Date getBillFromDate() {
        return this.billFromDate;
    }

    public Date getClosingDate() {

        return closingDate;
    }

    public Date getAgeFromDate() {
        return ageFromDate;
    }

    public boolean isUseClosingDate() {
        return useClosingDate;
    }

    /**
     * Field initialisers run before any method call, so setClosingDate always sees this default
     * even though it is declared later in the file.
     */
    private int[] ageSegment = new int[] { 0, 7 };

    @SdkDeprecated
    public int[] getAgeSegment() {
        // Returns the field itself, so callers share the same array.
        return this.ageSegment;
    }

    /**
     * A segment array is valid when it is non-empty and strictly increasing. {0,7,30} and {5}
     * pass, while {0,7,7} and {7,0} fail.
     */
    private boolean checkSegment(final int[] ageSegment) {
        if (ageSegment == null || ageSegment.length == 0) {
            return false;
        }
        for (int i = 0; i < ageSegment.length - 1; i++) {
            if (ageSegment[i + 1] - ageSegment[i] < 1) {
                return false;
            }
        }
        return true;
    }

    /*
     * 报表是否按照账龄分组展示
     * true展示每个账龄下的数量
     * false 展示账龄天数
     * */
    private boolean showAgeGroup = true;

    public boolean isShowAgeGroup() {
        return showAgeGroup;
    }

    public void setShowAgeGroup(boolean showAgeGroup) {
        this.showAgeGroup = showAgeGroup;
    }

}
