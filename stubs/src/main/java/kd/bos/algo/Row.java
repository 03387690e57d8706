// Stand-in for the platform's Row: one row of a DataSet, read by column name or index.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(int i) {
        return values[i];
    }

    public Object get(String name) {
        return values[meta.getFieldIndex(name)];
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

    public Integer getInteger(int i) {
        return (Integer) DataType.IntegerType.convert(values[i]);
    }

    public Integer getInteger(String name) {
        return getInteger(meta.getFieldIndex(name));
    }

    public BigDecimal getBigDecimal(int i) {
        return (BigDecimal) DataType.BigDecimalType.convert(values[i]);
    }

    public BigDecimal getBigDecimal(String name) {
        return getBigDecimal(meta.getFieldIndex(name));
    }

    public Boolean getBoolean(int i) {
        return (Boolean) DataType.BooleanType.convert(values[i]);
    }

    public Boolean getBoolean(String name) {
        return getBoolean(meta.getFieldIndex(name));
    }

    public Date getDate(int i) {
        return (Date) DataType.DateType.convert(values[i]);
    }

    public Date getDate(String name) {
        return getDate(meta.getFieldIndex(name));
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
