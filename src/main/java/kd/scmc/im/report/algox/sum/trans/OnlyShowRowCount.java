/*
 * Looks up the linetype field once per data set and keeps a row only when its string value is 1 or
 * 2; every other value, null included, is dropped.
 */
package kd.scmc.im.report.algox.sum.trans;

import kd.bos.algox.DataSetX;
import kd.bos.algox.FilterFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

/**
 * 只显示统计行（linetype 1 小计、2 合计）
 */
public class OnlyShowRowCount implements IDataXTransform {

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        return srcData.filter(new CountRowFilterFunc(srcData.getRowMeta().getFieldIndex("linetype")));
    }

    private static final class CountRowFilterFunc extends FilterFunction {

        private final int lineTypeIdx;

        CountRowFilterFunc(int lineTypeIdx) {
            this.lineTypeIdx = lineTypeIdx;
        }

        @Override
        public boolean test(RowX row) {
            String lineType = row.getString(lineTypeIdx);
            return "1".equals(lineType) || "2".equals(lineType);
        }
    }

}
