// Stand-in for the SCM FormUtils: F7 listener registration and field captions.
package kd.scmc.im.utils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class FormUtils {
    public static <P extends AbstractReportFormPlugin & BeforeF7SelectListener> void addF7Listener(P plugin, String... keys) {
        for (String key : keys) {
            BasedataEdit edit = plugin.getView().getControl(key);
            edit.addBeforeF7SelectListener(plugin);
        }
    }

    /** the field's caption, or its key when it has none */
    public static String getColDisplayName(IDataModel model, String key) {
        DynamicProperty prop = model.getDataEntity().getDataEntityType().getProperty(key);
        String caption = prop == null ? null : prop.getDisplayName();
        return caption == null || caption.isEmpty() ? key : caption;
    }
}
