/*
 * Collects distinct validation error messages, keeping each one in a list and also in one
 * newline-joined string for display. A counter tracks how many distinct messages were added.
 * showCkErrMsgs reads that count to pick how to show them: a tip for one error, a message box for
 * more. clear resets all three together so they stay in step.
 */
package kd.scmc.im.report.common;

import java.util.LinkedList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 校验消息结果集
 */
public class ValidateMsgEntity {

    /**
     * 原消息
     */
    private List<String> notFormatErrMsgs = new LinkedList<>();

    /**
     * 默认显示消息（拼接后的消息，方便页面显示）
     */
    private StringBuilder defFormatErrMsgs = new StringBuilder();

    /**
     * Counts only the messages that were accepted, so it always equals the size of
     * notFormatErrMsgs.
     */
    private int errCount;

    /**
     * 添加错误信息
     */
    @SdkDeprecated
    public void addErrorMsg(final String errorMsg) {
        // A repeated message is dropped whole, so it is neither appended nor counted twice;
        // contains on the LinkedList is a linear scan.
        if (!notFormatErrMsgs.contains(errorMsg)) {
            defFormatErrMsgs.append(errorMsg);
            defFormatErrMsgs.append('\n');
            notFormatErrMsgs.add(errorMsg);
            errCount++;
        }
    }

    /**
     * 获取原消息集合
     */
    public List<String> getNotFormatErrMsgs() {
        return notFormatErrMsgs;
    }

    /**
     * 获取默认显示的消息集合
     */
    public String getShowStyleErrMsgs() {
        return defFormatErrMsgs.toString();
    }

    /**
     * 校验是否成功
     *
     * @return true:校验成功，false:校验失败
     */
    @SdkDeprecated
    public boolean isCheckSuccess() {
        return errCount == 0;
    }

    /**
     * 失败数
     */
    public int getErrCount() {
        return errCount;
    }

    /**
     * 根据失败数显示校验失败信息
     */
    public void showCkErrMsgs(IFormView view) {
        // With no errors the view is left untouched.
        if (errCount == 0) {
            return;
        }
        String ckFailResults = getShowStyleErrMsgs();
        // For example, one error shows a light tip; two or more show a modal message with one line
        // per error.
        if (errCount == 1) {
            view.showTipNotification(ckFailResults);
        } else if (errCount > 1) {
            view.showMessage(ckFailResults);
        }
    }

    /**
     * 清除校验信息
     */
    public void clear() {
        notFormatErrMsgs.clear();
        // Truncates the builder in place, so the same object stays in use after a reset.
        defFormatErrMsgs.delete(0, defFormatErrMsgs.length());
        errCount = 0;
    }

}
