// Stand-in for the platform's DB: SQL on an in-memory H2 database whose schema comes from db/schema.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

public class DB {
    // the given SQL uses "value" as an alias, a keyword in H2 unless listed here
    private static final String URL = "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);
    private static boolean ready;

    private static synchronized Connection connect() throws SQLException {
        Connection conn = DriverManager.getConnection(URL);
        if (!ready) {
            try (Statement st = conn.createStatement()) {
                st.execute("RUNSCRIPT FROM 'classpath:/db/schema.sql'");
            }
            ready = true;
        }
        return conn;
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            Object p = params[i];
            ps.setObject(i + 1, p instanceof Date && !(p instanceof java.sql.Timestamp)
                    ? new java.sql.Timestamp(((Date) p).getTime()) : p);
        }
        return ps;
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed on route " + route + ": " + sql, e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params);
                ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            Field[] fields = new Field[n];
            for (int i = 0; i < n; i++) {
                fields[i] = new Field(md.getColumnLabel(i + 1).toLowerCase(), DataType.of(javaClass(md, i + 1)));
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    Object v = rs.getObject(i + 1);
                    row[i] = v instanceof Date ? new Date(((Date) v).getTime()) : v;
                }
                rows.add(row);
            }
            return new DataSet(new RowMeta(fields), rows);
        } catch (SQLException | ClassNotFoundException e) {
            throw new IllegalStateException(algoKey + ": SQL failed on route " + route + ": " + sql, e);
        }
    }

    private static Class<?> javaClass(ResultSetMetaData md, int col) throws SQLException, ClassNotFoundException {
        Class<?> c = Class.forName(md.getColumnClassName(col));
        return Date.class.isAssignableFrom(c) ? Date.class : c;
    }

    /**
     * seqName is ignored here, unlike the platform, which draws ids from the named sequence; every
     * call takes the next value of one shared counter.
     */
    public static String genStringId(String seqName) {
        return Long.toString(IDS.incrementAndGet());
    }
}
