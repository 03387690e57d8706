// Stand-in for the platform's IFormView: the open page (model, controls, field state, notifications, opened forms).
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    IDataModel getModel();

    <T> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    void showTipNotification(String msg);

    void showErrorNotification(String msg);

    void showMessage(String msg);

    void showForm(FormShowParameter param);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    /** Locks or unlocks entry fields on one row. */
    void setEnable(Boolean enable, int row, String... keys);

    void updateView(String key);
}
