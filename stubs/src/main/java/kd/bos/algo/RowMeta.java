// Stand-in for the platform's RowMeta: the ordered columns of a data set; names match case-insensitively.
package kd.bos.algo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RowMeta {
    private final Field[] fields;
    private final Map<String, Integer> index = new HashMap<>();

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
        for (int i = fields.length - 1; i >= 0; i--) {
            index.put(fields[i].getName().toLowerCase(), i);
        }
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public int getFieldCount() {
        return fields.length;
    }

    public int getFieldIndex(String name) {
        return getFieldIndex(name, true);
    }

    /** Stand-in extra: -1 for a missing column unless required. */
    public int getFieldIndex(String name, boolean required) {
        Integer i = index.get(name.trim().toLowerCase());
        if (i == null && required) {
            throw new IllegalArgumentException("Field " + name + " not found in " + Arrays.toString(getFieldNames()));
        }
        return i == null ? -1 : i;
    }

    public Field getField(int i) {
        return fields[i];
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }
}
