// Stand-in for the platform's RowX: one mutable row of a DataSetX, read and written by index.
package kd.bos.algox;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.DataType;

public class RowX {
    final Object[] values;

    public RowX(Object[] values) {
        this.values = values;
    }

    public Object get(int i) {
        return values[i];
    }

    public void set(int i, Object v) {
        values[i] = v;
    }

    public String getString(int i) {
        return (String) DataType.StringType.convert(values[i]);
    }

    public Long getLong(int i) {
        return (Long) DataType.LongType.convert(values[i]);
    }

    public BigDecimal getBigDecimal(int i) {
        return (BigDecimal) DataType.BigDecimalType.convert(values[i]);
    }

    public Date getDate(int i) {
        return (Date) DataType.DateType.convert(values[i]);
    }

    public RowX copy() {
        return new RowX(values.clone());
    }
}
