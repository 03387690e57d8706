// Stand-in for the platform's BigTableColConf: one big-table (repo) column of a report configuration.
package kd.bplat.scmc.report.conf;

import java.util.List;

import kd.bos.algo.DataType;

public class BigTableColConf {
    private final String col;
    private final String calType;
    private final String showProp;
    private final List<String> showRefProps;
    private final DataType dataType;
    private final String caption;
    private final String fieldType;

    public BigTableColConf(String col, String calType, String showProp, List<String> showRefProps, DataType dataType,
        String caption, String fieldType) {
        this.col = col;
        this.calType = calType;
        this.showProp = showProp;
        this.showRefProps = showRefProps;
        this.dataType = dataType;
        this.caption = caption;
        this.fieldType = fieldType;
    }

    public String getCol() { return col; }
    /** "A" key, "B" quantity, "D" other. */
    public String getCalType() { return calType; }
    public String getShowProp() { return showProp; }
    public List<String> getShowRefProps() { return showRefProps; }
    public DataType getDataType() { return dataType; }
    public String getCaption() { return caption; }
    /** The repo field's metadata kind (basedata, text, date, decimal, ...). */
    public String getFieldType() { return fieldType; }
}
