// Stand-in for the platform's ReportDataHandle: loads report configurations (scmc_report_conf) from the store.
package kd.bplat.scmc.report.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import standin.Metadata;
import standin.Store;
import standin.Values;

public class ReportDataHandle {
    private static final String CONF = "scmc_report_conf";
    private static final String COLMAP = "scmc_report_colmap";

    /** The enabled configuration whose report is this form (every caller passes a report form id). */
    public static DynamicObject loadConfModel(String reportFormId) {
        for (DynamicObject conf : Store.all(CONF)) {
            if ("1".equals(conf.getString("status")) && reportFormId.equals(String.valueOf(ref(conf, "report")))) {
                return conf;
            }
        }
        throw new KDBizException("未读取到启用的报表配置：" + reportFormId);
    }

    public static ReportConf loadReportConf(String reportFormId) {
        return loadReportConf(loadConfModel(reportFormId));
    }

    /** A fresh ReportConf each call: handles change its blocks while a query runs. */
    public static ReportConf loadReportConf(DynamicObject conf) {
        DynamicObject stored = Store.get(CONF, conf.getPkValue());
        conf = stored == null ? conf : stored;
        String repo = (String) ref(conf, "repoentity");
        MainEntityType repoType = Metadata.get(repo);
        ReportConf rc = new ReportConf((String) ref(conf, "report"), repo, conf.getString("handleclass"));
        for (DynamicObject e : conf.getDynamicObjectCollection("colsentry")) {
            String col = e.getString("repo_col");
            DynamicProperty p = repoType.getProperty(col);
            String kind = p == null || p.getKind() == null ? "text" : p.getKind();
            String refs = e.getString("showrefprops");
            List<String> refProps = new ArrayList<>();
            if (refs != null && !refs.isBlank()) {
                Arrays.stream(refs.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(refProps::add);
            }
            rc.getBigTableColConf().add(new BigTableColConf(col, e.getString("caltype"), e.getString("showprop"), refProps,
                dataType(e.getString("datatype"), kind), p == null || p.getDisplayName() == null ? col : p.getDisplayName(), kind));
        }
        for (DynamicObject e : conf.getDynamicObjectCollection("srcentry")) {
            SrcBlockConf block = new SrcBlockConf((String) ref(e, "srcentity"), e.getBoolean("enable"), e.getString("datafs"));
            Object colMapId = ref(e, "colmap");
            DynamicObject colMap = colMapId == null ? null : Store.get(COLMAP, colMapId);
            String info = colMap == null ? null : colMap.getString("mapinfo_tag");
            if (info != null && !info.isBlank()) {
                JSONObject json = JSONObject.parseObject(info);
                JSONArray repoCols = json.getJSONArray("repocol");
                for (int i = 0; i < repoCols.size(); i++) {
                    String col = repoCols.getString(i);
                    String src = at(json, "srccol", i);
                    String full = at(json, "fullsrccol", i);
                    if (!src.isEmpty()) {
                        block.getRepoColSrcColMap().put(col, src);
                        block.getRepoColFullSrcColMap().put(col, full.isEmpty() ? src : full);
                    }
                    block.getRepoColDefValMap().put(col, at(json, "defval", i));
                }
            }
            rc.getSrcBlockConf().add(block);
        }
        return rc;
    }

    private static String at(JSONObject json, String key, int i) {
        JSONArray arr = json.getJSONArray(key);
        String s = arr == null || i >= arr.size() ? null : arr.getString(i);
        return s == null ? "" : s.trim();
    }

    /** The pk a base-data field refers to. */
    private static Object ref(DynamicObject obj, String key) {
        return Values.plain(obj.get(key));
    }

    private static DataType dataType(String name, String kind) {
        String n = name == null || name.isBlank() ? "" : name.trim();
        if (n.isEmpty()) {
            switch (kind) {
                case "basedata": case "long": case "itemclass": n = "Long"; break;
                case "decimal": n = "BigDecimal"; break;
                case "integer": n = "Integer"; break;
                case "boolean": n = "Boolean"; break;
                case "date": case "datetime": n = "Timestamp"; break;
                default: n = "String";
            }
        }
        switch (n) {
            case "Long": return DataType.LongType;
            case "BigDecimal": return DataType.BigDecimalType;
            case "Integer": return DataType.IntegerType;
            case "Boolean": return DataType.BooleanType;
            case "Date": return DataType.DateType;
            case "Timestamp": return DataType.TimestampType;
            default: return DataType.StringType;
        }
    }
}
