// Stand-in for the platform's ComboProp: a text field with a list of items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name, String kind) {
        super(name, kind, String.class);
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
