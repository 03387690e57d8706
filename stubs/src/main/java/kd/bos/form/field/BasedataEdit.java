// Stand-in for the platform's BasedataEdit: the editor of a base-data field, opening its F7 list.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {
    private final DynamicProperty property;

    public BasedataEdit(String key, DynamicProperty property) {
        super(key);
        this.property = property;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        addListener(listener);
    }
}
