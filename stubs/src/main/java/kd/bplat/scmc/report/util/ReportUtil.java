// Stand-in for the platform's ReportUtil: helpers for report configurations, columns and filter values.
package kd.bplat.scmc.report.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;

public class ReportUtil {

    /** The big-table columns that pass the test, in configuration order. */
    public static Set<String> filterBigtableCols(ReportConf conf, Predicate<BigTableColConf> test) {
        Set<String> cols = new LinkedHashSet<>();
        for (BigTableColConf c : conf.getBigTableColConf()) {
            if (test.test(c)) {
                cols.add(c.getCol());
            }
        }
        return cols;
    }

    /** A quantity column measured in unitField; summary puts it into the statistic rows. */
    public static ReportColumn buildQtyCol(String key, LocaleString caption, String unitField, boolean summary) {
        DecimalReportColumn col = new DecimalReportColumn();
        col.setFieldKey(key);
        col.setCaption(caption);
        col.setFieldType("decimal");
        col.setMeasureUnitField(unitField);
        col.setSummary(summary ? 1 : 0);
        return col;
    }

    /** The values chosen in a multi-select combo (",a,b,"), as a modifiable set. */
    public static Set<String> parseCombColVal(IDataModel model, String key) {
        Set<String> vals = new LinkedHashSet<>();
        Object v = model.getValue(key);
        if (v != null) {
            for (String s : v.toString().split(",")) {
                if (!s.trim().isEmpty()) {
                    vals.add(s.trim());
                }
            }
        }
        return vals;
    }
}
