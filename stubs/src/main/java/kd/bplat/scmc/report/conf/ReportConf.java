// Stand-in for the platform's ReportConf: a loaded report configuration (big-table columns and source blocks).
package kd.bplat.scmc.report.conf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;

public class ReportConf {
    private final String report;
    private final String handleClass;
    private final List<BigTableColConf> bigTableColConf = new ArrayList<>();
    private final List<SrcBlockConf> srcBlockConf = new ArrayList<>();

    public ReportConf(String report, String repoEntity, String handleClass) {
        this.report = report;
        this.handleClass = handleClass;
    }

    public String getReport() { return report; }
    public String getHandleClass() { return handleClass; }
    public List<BigTableColConf> getBigTableColConf() { return bigTableColConf; }
    public List<SrcBlockConf> getSrcBlockConf() { return srcBlockConf; }

    public BigTableColConf getColConf(String col) {
        for (BigTableColConf c : bigTableColConf) {
            if (c.getCol().equals(col)) {
                return c;
            }
        }
        return null;
    }

    public Map<String, DataType> getDataTypeMap() {
        Map<String, DataType> map = new LinkedHashMap<>();
        bigTableColConf.forEach(c -> map.put(c.getCol(), c.getDataType()));
        return map;
    }
}
