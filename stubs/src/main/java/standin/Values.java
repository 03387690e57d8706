// Stand-in host: value conversions and comparisons shared by DynamicObject, QFilter and the store.
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public final class Values {
    private Values() {
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s);
        }
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static Boolean toBoolean(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** Converts a value to the given field type (Long, Integer, BigDecimal, Boolean, Date, String). */
    public static Object convert(Object v, Class<?> type) {
        if (v == null || type == null || type == Object.class || type.isInstance(v)) {
            return v;
        }
        if (type == String.class) {
            return v.toString();
        }
        if (type == Date.class) {
            return toDate(v);
        }
        if (type == Boolean.class) {
            return toBoolean(v);
        }
        BigDecimal d = toDecimal(v);
        if (d == null) {
            return null;
        }
        if (type == Long.class) {
            return d.longValue();
        }
        if (type == Integer.class) {
            return d.intValue();
        }
        return type == BigDecimal.class ? d : v;
    }

    /** The value a filter compares: a referenced row stands for its primary key. */
    public static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** Compares two values: numbers by value, dates with dates or date texts, booleans with "1"/"0". */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = numberOrNull(a);
            BigDecimal y = numberOrNull(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal numberOrNull(Object v) {
        try {
            return toDecimal(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
