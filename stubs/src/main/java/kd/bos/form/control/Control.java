// Stand-in for the platform's Control: a control of an open page, known by its key, holding its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class Control {
    private final String key;
    private final List<Object> listeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    protected void addListener(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Stand-in extra: the registered listeners of a kind. */
    public <T> List<T> getListeners(Class<T> kind) {
        List<T> out = new ArrayList<>();
        listeners.stream().filter(kind::isInstance).forEach(l -> out.add(kind.cast(l)));
        return out;
    }

    /** Stand-in extra: the host drops the listeners before each user action's plug-ins register again. */
    public void clearListeners() {
        listeners.clear();
    }
}
