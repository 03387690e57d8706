// Stand-in for the platform's ComboEdit: the editor of a combo field, offering its items.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.Control;

public class ComboEdit extends Control {
    private final ComboProp property;
    private final List<ValueMapItem> comboItems;

    public ComboEdit(String key, ComboProp property) {
        super(key);
        this.property = property;
        this.comboItems = new ArrayList<>(property.getComboItems());
    }

    public ComboProp getProperty() {
        return property;
    }

    public void setComboItems(List<ValueMapItem> items) {
        comboItems.clear();
        comboItems.addAll(items);
    }
}
