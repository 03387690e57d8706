// Stand-in for the SCM AuxptyFilterHelper: the auxiliary-property entry is editable only once a material is chosen.
package kd.scmc.im.business.helper;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;

public class AuxptyFilterHelper {
    private static final String ENTRY = "auxentry";

    public static void setAuxEntryEnable(IDataModel model, IFormView view) {
        DynamicObject data = model.getDataEntity();
        DynamicObjectType type = data.getDataEntityType();
        if (!(type.getProperty(ENTRY) instanceof EntryProp)) {
            return;
        }
        boolean enable = chosen(data, "materialfrom") || chosen(data, "materialto");
        DynamicObjectType rowType = ((EntryProp) type.getProperty(ENTRY)).getItemType();
        int rows = model.getEntryEntity(ENTRY).size();
        for (int i = 0; i < rows; i++) {
            for (String key : rowType.getProperties().keySet()) {
                if (!"id".equals(key)) {
                    view.setEnable(enable, i, key);
                }
            }
        }
    }

    private static boolean chosen(DynamicObject data, String key) {
        if (!data.containsProperty(key)) {
            return false;
        }
        Object v = data.get(key);
        return v instanceof Collection ? !((Collection<?>) v).isEmpty() : v != null;
    }
}
