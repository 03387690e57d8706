// Stand-in helper for DataSet.select/filter: parses and evaluates the data-set expression language on Object[] rows.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Expr {
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*('(?:[^']|'')*'|\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|[\\p{L}_$][\\p{L}\\d_$.]*|==|!=|<>|>=|<=|[=<>+\\-*/(),])");
    private static final Set<String> CMP = Set.of("=", "==", "!=", "<>", ">", ">=", "<", "<=");

    final String name;
    final DataType type;
    final Function<Object[], Object> fn;

    private Expr(String name, DataType type, Function<Object[], Object> fn) {
        this.name = name;
        this.type = type;
        this.fn = fn;
    }

    /** Parses a select list ("a, b + 1 as c, ..."); unaliased expressions are named by their text. */
    static List<Expr> list(RowMeta meta, String... exprs) {
        List<Expr> out = new ArrayList<>();
        if (exprs.length == 0) {
            return out;
        }
        Parser p = new Parser(meta, String.join(",", exprs));
        do {
            int start = p.pos;
            Expr e = p.or();
            String name = p.accept("as") ? p.next() : e.name != null ? e.name : String.join(" ", p.toks.subList(start, p.pos));
            out.add(new Expr(name, e.type == null ? DataType.StringType : e.type, e.fn));
        } while (p.accept(","));
        p.end();
        return out;
    }

    static Predicate<Object[]> condition(RowMeta meta, String text) {
        Parser p = new Parser(meta, text);
        Expr e = p.or();
        p.end();
        return r -> Boolean.TRUE.equals(e.fn.apply(r));
    }

    static int compare(Object x, Object y) {
        try {
            if (x instanceof Date || y instanceof Date) {
                return ((Date) DataType.DateType.convert(x)).compareTo((Date) DataType.DateType.convert(y));
            }
            if (x instanceof Boolean || y instanceof Boolean) {
                return Boolean.compare((Boolean) DataType.BooleanType.convert(x), (Boolean) DataType.BooleanType.convert(y));
            }
            if (x instanceof Number || y instanceof Number) {
                return dec(x).compareTo(dec(y));
            }
        } catch (IllegalArgumentException e) {
            // a value that does not convert to the other's type (e.g. '' against a date): compare as text
        }
        return x.toString().compareTo(y.toString());
    }

    private static BigDecimal dec(Object v) {
        return (BigDecimal) DataType.BigDecimalType.convert(v);
    }

    private static int rank(DataType t) {
        return t == DataType.IntegerType ? 1 : t == DataType.LongType ? 2 : t == DataType.BigDecimalType ? 3 : 0;
    }

    private static DataType widen(DataType a, DataType b) {
        return a == null ? b : b == null || rank(a) == 0 || rank(b) <= rank(a) ? a : b;
    }

    private static Object conv(DataType t, Object v) {
        return t == null ? v : t.convert(v);
    }

    private static Expr bool(Predicate<Object[]> p) {
        return new Expr(null, DataType.BooleanType, p::test);
    }

    private static boolean eq(Object x, Object y) {
        return x != null && y != null && compare(x, y) == 0;
    }

    private static final class Parser {
        final RowMeta meta;
        final String text;
        final List<String> toks = new ArrayList<>();
        int pos;

        Parser(RowMeta meta, String text) {
            this.meta = meta;
            this.text = text;
            Matcher m = TOKEN.matcher(text);
            for (int at = 0; !text.substring(at).isBlank(); at = m.end()) {
                if (!m.region(at, text.length()).lookingAt()) {
                    throw error("unexpected character at " + at);
                }
                toks.add(m.group(1));
            }
        }

        IllegalArgumentException error(String msg) {
            return new IllegalArgumentException("Bad expression (" + msg + "): " + text);
        }

        String peek() {
            return pos < toks.size() ? toks.get(pos) : "";
        }

        String next() {
            if (pos >= toks.size()) {
                throw error("unexpected end");
            }
            return toks.get(pos++);
        }

        boolean accept(String word) {
            boolean ok = word.equalsIgnoreCase(peek());
            pos += ok ? 1 : 0;
            return ok;
        }

        void expect(String word) {
            if (!accept(word)) {
                throw error("expected " + word + " at '" + peek() + "'");
            }
        }

        void end() {
            if (pos < toks.size()) {
                throw error("unexpected '" + peek() + "'");
            }
        }

        Expr or() {
            Expr a = and();
            while (accept("or")) {
                Expr x = a, y = and();
                a = bool(r -> Boolean.TRUE.equals(x.fn.apply(r)) || Boolean.TRUE.equals(y.fn.apply(r)));
            }
            return a;
        }

        Expr and() {
            Expr a = not();
            while (accept("and")) {
                Expr x = a, y = not();
                a = bool(r -> Boolean.TRUE.equals(x.fn.apply(r)) && Boolean.TRUE.equals(y.fn.apply(r)));
            }
            return a;
        }

        Expr not() {
            if (accept("not")) {
                Expr a = not();
                return bool(r -> !Boolean.TRUE.equals(a.fn.apply(r)));
            }
            return cmp();
        }

        Expr cmp() {
            Expr a = add();
            if (accept("is")) {
                boolean neg = accept("not");
                expect("null");
                return bool(r -> (a.fn.apply(r) == null) != neg);
            }
            boolean neg = accept("not");
            if (accept("in")) {
                expect("(");
                List<Expr> items = new ArrayList<>();
                while (!accept(")")) {
                    items.add(add());
                    if (!accept(",")) {
                        expect(")");
                        break;
                    }
                }
                return bool(r -> {
                    Object v = a.fn.apply(r);
                    return v != null && items.stream().anyMatch(i -> eq(v, i.fn.apply(r))) != neg;
                });
            }
            if (accept("like")) {
                Expr b = add();
                return bool(r -> {
                    Object v = a.fn.apply(r), p = b.fn.apply(r);
                    return v != null && p != null && v.toString().matches(
                            ("\\Q" + p + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q")) != neg;
                });
            }
            if (neg) {
                throw error("expected in or like after not");
            }
            if (!CMP.contains(peek())) {
                return a;
            }
            String op = next();
            Expr b = add();
            return bool(r -> {
                Object x = a.fn.apply(r), y = b.fn.apply(r);
                if (x == null || y == null) {
                    return false;
                }
                int c = compare(x, y);
                switch (op) {
                    case ">": return c > 0;
                    case ">=": return c >= 0;
                    case "<": return c < 0;
                    case "<=": return c <= 0;
                    case "!=": case "<>": return c != 0;
                    default: return c == 0;
                }
            });
        }

        Expr add() {
            Expr a = mul();
            while (peek().equals("+") || peek().equals("-")) {
                a = arith(a, next(), mul());
            }
            return a;
        }

        Expr mul() {
            Expr a = unary();
            while (peek().equals("*") || peek().equals("/")) {
                a = arith(a, next(), unary());
            }
            return a;
        }

        Expr unary() {
            return accept("-") ? arith(literal(0), "-", unary()) : primary();
        }

        Expr arith(Expr a, String op, Expr b) {
            if (op.equals("+") && (a.type == DataType.StringType || b.type == DataType.StringType)) {
                return new Expr(null, DataType.StringType, r -> {
                    Object x = a.fn.apply(r), y = b.fn.apply(r);
                    return x == null || y == null ? null : DataType.StringType.convert(x) + (String) DataType.StringType.convert(y);
                });
            }
            DataType w = widen(a.type, b.type);
            DataType t = op.equals("/") || rank(w) == 0 ? DataType.BigDecimalType : w;
            return new Expr(null, t, r -> {
                Object x = a.fn.apply(r), y = b.fn.apply(r);
                if (x == null || y == null) {
                    return null;
                }
                BigDecimal p = dec(x), q = dec(y);
                switch (op) {
                    case "+": return t.convert(p.add(q));
                    case "-": return t.convert(p.subtract(q));
                    case "*": return t.convert(p.multiply(q));
                    default: return p.divide(q, MathContext.DECIMAL128);
                }
            });
        }

        Expr literal(Object v) {
            return new Expr(null, v == null ? null : DataType.of(v.getClass()), r -> v);
        }

        Expr primary() {
            String t = next();
            if (t.equals("(")) {
                Expr e = or();
                expect(")");
                return e;
            }
            if (t.startsWith("'")) {
                return literal(t.substring(1, t.length() - 1).replace("''", "'"));
            }
            if (Character.isDigit(t.charAt(0))) {
                return literal(t.matches(".*[.eE].*") ? new BigDecimal(t) : t.length() < 10 ? (Object) Integer.valueOf(t) : (Object) Long.valueOf(t));
            }
            switch (t.toLowerCase()) {
                case "true": case "false": return literal(Boolean.valueOf(t.toLowerCase()));
                case "null": return literal(null);
                case "case": return caseExpr();
                case "cast":
                    expect("(");
                    Expr e = or();
                    expect("as");
                    DataType type = DataType.named(next());
                    expect(")");
                    return new Expr(null, type, r -> type.convert(e.fn.apply(r)));
                default:
                    if (!Character.isLetter(t.charAt(0)) && t.charAt(0) != '_' && t.charAt(0) != '$') {
                        throw error("unexpected '" + t + "'");
                    }
                    int i = meta.getFieldIndex(t);
                    Field f = meta.getField(i);
                    return new Expr(f.getName(), f.getDataType(), r -> r[i]);
            }
        }

        Expr caseExpr() {
            Expr subject = peek().equalsIgnoreCase("when") ? null : or();
            List<Expr[]> whens = new ArrayList<>();
            DataType type = null;
            while (accept("when")) {
                Expr w = or();
                expect("then");
                Expr then = or();
                whens.add(new Expr[] {w, then});
                type = widen(type, then.type);
            }
            Expr other = accept("else") ? or() : literal(null);
            expect("end");
            DataType t = widen(type, other.type);
            return new Expr(null, t, r -> {
                Object s = subject == null ? null : subject.fn.apply(r);
                for (Expr[] w : whens) {
                    Object v = w[0].fn.apply(r);
                    if (subject == null ? Boolean.TRUE.equals(v) : v == null ? s == null : eq(s, v)) {
                        return conv(t, w[1].fn.apply(r));
                    }
                }
                return conv(t, other.fn.apply(r));
            });
        }
    }
}
