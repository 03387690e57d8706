// Stand-in for the platform's Row: one row of a DataSet, read by column name or index.
package kd.bos.algo;

import java.util.Date;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public String getString(int i) {
        return (String) DataType.StringType.convert(values[i]);
    }

    public String getString(String name) {
        return getString(meta.getFieldIndex(name));
    }

    public Long getLong(int i) {
        return (Long) DataType.LongType.convert(values[i]);
    }

    public Long getLong(String name) {
        return getLong(meta.getFieldIndex(name));
    }

    public Date getDate(int i) {
        return (Date) DataType.DateType.convert(values[i]);
    }

    public Date getDate(String name) {
        return getDate(meta.getFieldIndex(name));
    }
}
