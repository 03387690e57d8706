// Stand-in for the platform's QueryServiceHelper: read-only queries over the stand-in entity store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.query(entity, filters).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
            String orderBy) {
        return queryDataSet(algoKey, entity, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        String[][] cols = parse(selectFields);
        List<Object[]> rows = select(entity, cols[0], filters, orderBy, cols[1]);
        if (top >= 0 && rows.size() > top) {
            rows = new ArrayList<>(rows.subList(0, top));
        }
        Field[] fields = new Field[cols[0].length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(cols[1][i], DataType.of(Store.typeOf(entity, cols[0][i])));
        }
        return new DataSet(new RowMeta(fields), rows);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        String[][] cols = parse(selectFields);
        MainEntityType type = new MainEntityType(entity);
        for (int i = 0; i < cols[0].length; i++) {
            type.addProperty(new DynamicProperty(cols[1][i], "query", Store.typeOf(entity, cols[0][i])));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Object[] row : select(entity, cols[0], filters, null, cols[1])) {
            DynamicObject obj = result.addNew();
            for (int i = 0; i < row.length; i++) {
                obj.set(cols[1][i], row[i]);
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Splits "a, b.c as d" into paths and column names. */
    private static String[][] parse(String selectFields) {
        String[] items = selectFields.split(",");
        String[][] cols = new String[2][items.length];
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].trim().split("(?i)\\s+as\\s+");
            cols[0][i] = parts[0].trim();
            cols[1][i] = parts.length > 1 ? parts[1].trim() : parts[0].trim();
        }
        return cols;
    }

    private static List<Object[]> select(String entity, String[] paths, QFilter[] filters, String orderBy,
            String[] names) {
        List<Object[]> rows = Store.select(entity, paths, filters);
        if (orderBy != null && !orderBy.isBlank()) {
            Comparator<Object[]> order = null;
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                int idx = List.of(names).indexOf(parts[0]);
                int i = idx >= 0 ? idx : List.of(paths).indexOf(parts[0]);
                Comparator<Object[]> c = (a, b) -> Values.compare(a[i], b[i]);
                c = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            rows.sort(order);
        }
        return rows;
    }
}
