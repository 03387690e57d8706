// Stand-in for the platform's DataType: a column type that also converts values into its Java type.
package kd.bos.algo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DataType {
    public static final DataType StringType = new DataType("String", String.class);
    public static final DataType LongType = new DataType("Long", Long.class);
    public static final DataType IntegerType = new DataType("Integer", Integer.class);
    public static final DataType BigDecimalType = new DataType("BigDecimal", BigDecimal.class);
    public static final DataType BooleanType = new DataType("Boolean", Boolean.class);
    public static final DataType DateType = new DataType("Date", Date.class);
    public static final DataType TimestampType = new DataType("Timestamp", Date.class);
    /** Stand-in extra: any other Java class; values pass unchanged. */
    public static final DataType AnyType = new DataType("Object", Object.class);
    private static final DataType[] ALL = {StringType, LongType, IntegerType, BigDecimalType, BooleanType, DateType, TimestampType};

    private final String name;
    private final Class<?> javaType;

    private DataType(String name, Class<?> javaType) {
        this.name = name;
        this.javaType = javaType;
    }

    /** Stand-in extra: the type of values of a Java class. */
    public static DataType of(Class<?> c) {
        if (java.sql.Timestamp.class.isAssignableFrom(c)) {
            return TimestampType;
        }
        if (c == Short.class || c == Byte.class || c == int.class) {
            return IntegerType;
        }
        if (c == Double.class || c == Float.class) {
            return BigDecimalType;
        }
        if (c == long.class) {
            return LongType;
        }
        for (DataType t : ALL) {
            if (t.javaType.isAssignableFrom(c)) {
                return t;
            }
        }
        return AnyType;
    }

    /** Stand-in extra: the type a cast names (String, Long, Integer, BigDecimal, Boolean, Date, Timestamp). */
    public static DataType named(String name) {
        for (DataType t : ALL) {
            if (t.name.equalsIgnoreCase(name)) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknown data type: " + name);
    }

    /** Stand-in extra: converts a value into this type (numbers by value, dates from 'yyyy-MM-dd[ HH:mm:ss]'). */
    public Object convert(Object v) {
        if (v == null || javaType.isInstance(v)) {
            return v;
        }
        if (this == StringType) {
            return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString()
                    : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) : v.toString();
        }
        if (this == BooleanType) {
            return v instanceof Number ? ((Number) v).doubleValue() != 0 : "true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim());
        }
        if (this == DateType || this == TimestampType) {
            if (v instanceof Number) {
                return new Date(((Number) v).longValue());
            }
            String s = v.toString().trim();
            try {
                return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Not a date: " + s, e);
            }
        }
        BigDecimal d = v instanceof Boolean ? ((Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO)
                : v instanceof Date ? BigDecimal.valueOf(((Date) v).getTime()) : new BigDecimal(v.toString().trim());
        return this == LongType ? (Object) d.longValue() : this == IntegerType ? (Object) d.intValue() : d;
    }
}
