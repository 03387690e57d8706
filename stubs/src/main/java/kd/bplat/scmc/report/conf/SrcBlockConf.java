// Stand-in for the platform's SrcBlockConf: one source block of a report configuration (source entity + column map).
package kd.bplat.scmc.report.conf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

public class SrcBlockConf {
    private final String srcEntity;
    private boolean enable;
    private final Map<String, String> repoColSrcColMap = new LinkedHashMap<>();
    private final Map<String, String> repoColFullSrcColMap = new LinkedHashMap<>();
    private final Map<String, String> repoColDefValMap = new LinkedHashMap<>();
    private final String dataFsExpr;
    private QFilter dataFs;
    private boolean allowNotMatch;
    private final List<IDataXTransform> dataTransform = new ArrayList<>();

    public SrcBlockConf(String srcEntity, boolean enable, String dataFsExpr) {
        this.srcEntity = srcEntity;
        this.enable = enable;
        this.dataFsExpr = dataFsExpr;
    }

    public String getSrcEntity() { return srcEntity; }
    public boolean isEnable() { return enable; }
    public void setEnbale(boolean enable) { this.enable = enable; }
    /** repo column -> source column as configured (mapped columns only). */
    public Map<String, String> getRepoColSrcColMap() { return repoColSrcColMap; }
    /** repo column -> full source path, the one the block is queried with (mapped columns only). */
    public Map<String, String> getRepoColFullSrcColMap() { return repoColFullSrcColMap; }
    /** repo column -> default value, taken where the block maps no source column. */
    public Map<String, String> getRepoColDefValMap() { return repoColDefValMap; }
    /** The configured condition text, in DataSet.filter's language over repo columns. */
    public String getDataFsExpr() { return dataFsExpr; }
    public QFilter getDataFs() { return dataFs; }
    public void setDataFs(QFilter dataFs) { this.dataFs = dataFs; }
    public boolean isAllowNotMatch() { return allowNotMatch; }
    public void setAllowNotMatch(boolean allowNotMatch) { this.allowNotMatch = allowNotMatch; }
    public List<IDataXTransform> getDataTransform() { return dataTransform; }
}
