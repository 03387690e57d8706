// Stand-in for the platform's QFilter: a condition tree, evaluated on rows and rendered as a DataSet filter expression.
package kd.bos.orm.query;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import standin.Store;
import standin.Values;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp.trim().toLowerCase();
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public void clearNests() {
        nests.clear();
    }

    /** The nests of this filter; with {@code recursive} the nests of the nests too. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            if (recursive) {
                all.addAll(nest.getFilter().getNests(true));
            }
        }
        return all;
    }

    /**
     * Stand-in extra: evaluates the filter; the getter gives a property's value, or a {@link Store.Many} of the
     * values reached through an entry, of which any may match.
     */
    public boolean test(Function<String, Object> getter) {
        boolean result = testSelf(getter);
        for (QFilterNest nest : nests) {
            result = "and".equals(nest.op) ? result && nest.filter.test(getter) : result || nest.filter.test(getter);
        }
        return result;
    }

    private boolean testSelf(Function<String, Object> getter) {
        Object actual = property.matches("-?\\d+") ? Long.valueOf(property) : getter.apply(property);
        if (actual instanceof Store.Many) {
            for (Object one : (Store.Many) actual) {
                if (testValue(one)) {
                    return true;
                }
            }
            return ((Store.Many) actual).isEmpty() && testValue(null);
        }
        return testValue(actual);
    }

    private boolean testValue(Object actual) {
        actual = Values.plain(actual);
        if (actual == null && isEmpty(value)) { // an empty reference or text is stored as 0 or ''
            actual = value;
        }
        switch (cp) {
            case "is null":
                return isEmpty(actual);
            case "is not null":
                return !isEmpty(actual);
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "like":
                // The pattern is matched here as a Java regular expression over the whole text,
                // with each % turned into .*, so _ matches only itself and characters such as . or
                // ( take their regex meaning; SQL LIKE, which the platform's QFilter is rendered
                // to in queries, reads _ as any one character and gives no special meaning to
                // other characters.
                return actual != null && actual.toString().matches(value.toString().replace("%", ".*"));
            default:
                if (actual == null || value == null) {
                    return "!=".equals(cp) || "<>".equals(cp) ? actual != value : actual == value && cp.contains("=");
                }
                int c = Values.compare(actual, value);
                switch (cp) {
                    case "=":
                        return c == 0;
                    case "!=":
                    case "<>":
                        return c != 0;
                    case ">":
                        return c > 0;
                    case ">=":
                        return c >= 0;
                    case "<":
                        return c < 0;
                    case "<=":
                        return c <= 0;
                    default:
                        throw new IllegalArgumentException("unknown compare type " + cp);
                }
        }
    }

    private static boolean isEmpty(Object v) {
        return v == null || "".equals(v) || v instanceof Number && ((Number) v).longValue() == 0
                && !(v instanceof java.math.BigDecimal);
    }

    private boolean in(Object actual) {
        for (Object v : values()) {
            if (actual != null && v != null && Values.compare(actual, v) == 0) {
                return true;
            }
        }
        return false;
    }

    private Collection<?> values() {
        Object v = value instanceof MultiBaseDataFilterValue ? ((MultiBaseDataFilterValue) value).getValue() : value;
        if (v instanceof Collection) {
            return (Collection<?>) v;
        }
        if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        }
        return v == null ? List.of() : List.of(v);
    }

    /** Renders the expression language that DataSet.filter reads, nests grouped left to right. */
    @Override
    public String toString() {
        String s = property + " " + cp;
        if (!cp.startsWith("is")) {
            s += " " + ("in".equals(cp) || "not in".equals(cp)
                    ? values().stream().map(QFilter::literal).collect(Collectors.joining(",", "(", ")"))
                    : literal(value));
        }
        for (QFilterNest nest : nests) {
            s = "(" + s + " " + nest.op + " " + nest.filter + ")";
        }
        return s;
    }

    private static String literal(Object v) {
        v = Values.plain(v);
        if (v == null) {
            return "null";
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        String s = v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v) : v.toString();
        return "'" + s.replace("'", "''") + "'";
    }
}
