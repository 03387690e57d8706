// Stand-in for the platform's ReportList: the report's result list (columns, rows, selection, hyperlink listeners).
package kd.bos.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import standin.Metadata;

public class ReportList extends Control {
    /** The entity the repo's flex (auxiliary property) columns refer to. */
    private static final String FLEX_ENTITY = "bd_flexauxprop";
    private final String repo;
    private final EntryState entryState = new EntryState();
    private final List<AbstractReportColumn> columns = new ArrayList<>();
    private final List<DynamicObject> rows = new ArrayList<>();
    private boolean defaultSelectRow;
    private final IReportListModel model = new IReportListModel() {
        @Override
        public DynamicObject getRowData(int row) {
            return row >= 0 && row < rows.size() ? rows.get(row) : null;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }
    };

    public static class EntryState {
        private int[] selectedRows = new int[0];

        public int[] getSelectedRows() {
            return selectedRows.clone();
        }

        public void setSelectedRows(int... rows) {
            selectedRows = rows.clone();
        }
    }

    /** repo: the report's big-table entity, whose fields give the row type's base-data columns. */
    public ReportList(String key, String repo) {
        super(key);
        this.repo = repo;
    }

    public IReportListModel getReportModel() {
        return model;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addListener(listener);
    }

    public void setDefaultSelectRow(boolean defaultSelectRow) {
        this.defaultSelectRow = defaultSelectRow;
    }

    public EntryState getEntryState() {
        return entryState;
    }

    /** Stand-in extra: the shown columns. */
    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    /** Stand-in extra: shows a query result; each row becomes an object of a type made from the result's fields. */
    public void setData(List<AbstractReportColumn> cols, DataSet data) {
        columns.clear();
        columns.addAll(cols);
        rows.clear();
        MainEntityType type = rowType(data.getRowMeta().getFields());
        Field[] fields = data.getRowMeta().getFields();
        for (Object[] r : data.rows()) {
            DynamicObject row = new DynamicObject(type);
            for (int i = 0; i < fields.length; i++) {
                row.set(fields[i].getName(), r[i]);
            }
            rows.add(row);
        }
        entryState.setSelectedRows(defaultSelectRow && !rows.isEmpty() ? new int[] {0} : new int[0]);
    }

    private MainEntityType rowType(Field[] fields) {
        MainEntityType repoType = repo != null && Metadata.exists(repo) ? Metadata.get(repo) : null;
        MainEntityType type = new MainEntityType(repo == null ? "reportrow" : repo);
        for (Field f : fields) {
            String name = f.getName();
            DynamicProperty p = repoType == null ? null : repoType.getProperty(name);
            DynamicProperty col;
            if (p instanceof BasedataProp) {
                col = new BasedataProp(name, p.getKind(), ((BasedataProp) p).getBaseEntityId());
            } else if (p instanceof FlexProp && Metadata.exists(FLEX_ENTITY)) {
                col = new BasedataProp(name, p.getKind(), FLEX_ENTITY);
            } else if (p instanceof DateTimeProp) {
                col = new DateTimeProp(name, p.getKind());
            } else {
                col = new DynamicProperty(name, p == null ? null : p.getKind(), javaType(f.getDataType()));
            }
            col.setDisplayName(p == null ? null : p.getDisplayName());
            type.addProperty(col);
        }
        return type;
    }

    private static Class<?> javaType(DataType t) {
        return t == DataType.LongType ? Long.class : t == DataType.IntegerType ? Integer.class
                : t == DataType.BigDecimalType ? BigDecimal.class : t == DataType.BooleanType ? Boolean.class
                : t == DataType.DateType || t == DataType.TimestampType ? Date.class
                : t == DataType.StringType ? String.class : Object.class;
    }
}
