/*
 * Transform that zeroes, row by row, the quantity columns named in that row's noupdateinvfields
 * text. doTransform builds a lower-case map from names to indexes of the decimal columns, adds the
 * source field names from the block's column mapping, and the map function applies it to every
 * row. Data without a noupdateinvfields column, or without any decimal column, passes through
 * unchanged.
 */
package kd.scmc.im.report.algox.util.trans;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.util.TransformUtil;

/**
 * 不更新库存的字段清零：每行 noupdateinvfields 列出的数量列（大表列名或本区块的源字段名，逗号分隔）置为0
 */
public class RmNoUpdateCols implements IDataXTransform {

    private static final String F_NOUPDATEINVFIELDS = "noupdateinvfields";

    private final SrcBlockConf blockConf;

    public RmNoUpdateCols(SrcBlockConf blockConf) {
        this.blockConf = blockConf;
    }

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        RowMeta rowMeta = srcData.getRowMeta();
        Integer fieldsIdx = TransformUtil.buildIndexs(rowMeta, Collections.singleton(F_NOUPDATEINVFIELDS)).get(F_NOUPDATEINVFIELDS);
        if (fieldsIdx == null) {
            return srcData;
        }
        Map<String, Integer> qtyIdxs = new HashMap<>();
        Field[] fields = rowMeta.getFields();
        for (int i = 0; i < fields.length; i++) {
            // Only BigDecimal columns are candidates, keyed by lower-case name so that matching
            // ignores case.
            if (fields[i].getDataType() == DataType.BigDecimalType) {
                qtyIdxs.put(fields[i].getName().toLowerCase(), i);
            }
        }
        for (Map.Entry<String, String> entry : blockConf.getRepoColSrcColMap().entrySet()) {
            Integer idx = qtyIdxs.get(entry.getKey().toLowerCase());
            if (idx != null && entry.getValue() != null) {
                String srcCol = entry.getValue();
                // A source field is reduced to the part after its last dot, and putIfAbsent lets
                // real column names take precedence: repo column baseqty mapped to entry.qty2 adds
                // the alias qty2 for the same index.
                qtyIdxs.putIfAbsent(srcCol.substring(srcCol.lastIndexOf('.') + 1).toLowerCase(), idx);
            }
        }
        return qtyIdxs.isEmpty() ? srcData : srcData.map(new NoUpdateMapFunc(rowMeta, fieldsIdx, qtyIdxs));
    }

    private static final class NoUpdateMapFunc extends MapFunction {

        private final RowMeta rowMeta;

        private final int fieldsIdx;

        private final Map<String, Integer> qtyIdxs;

        NoUpdateMapFunc(RowMeta rowMeta, int fieldsIdx, Map<String, Integer> qtyIdxs) {
            this.rowMeta = rowMeta;
            this.fieldsIdx = fieldsIdx;
            this.qtyIdxs = qtyIdxs;
        }

        @Override
        public RowX map(RowX row) {
            String noUpdateFields = row.getString(fieldsIdx);
            if (noUpdateFields != null && !noUpdateFields.isBlank()) {
                // Names may be separated by commas, semicolons or whitespace; "qty, baseqty"
                // zeroes both columns, and names that match no column are skipped.
                for (String field : noUpdateFields.split("[,;\\s]+")) {
                    Integer idx = qtyIdxs.get(field.toLowerCase());
                    if (idx != null) {
                        row.set(idx, BigDecimal.ZERO);
                    }
                }
            }
            return row;
        }

        @Override
        public RowMeta getResultRowMeta() {
            return rowMeta;
        }
    }

}
