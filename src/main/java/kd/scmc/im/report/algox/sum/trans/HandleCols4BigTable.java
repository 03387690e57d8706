/*
 * Prepares the big table for in/out and receiver-type reporting in two steps: fillingQtyCols
 * appends zero-valued quantity columns, then a MoveQtyColMapFunc built on the widened row meta
 * moves each row's quantities into them. The order matters, because the map function resolves
 * column positions from the row meta it is handed and would not find the new columns otherwise.
 * Receiver ids come from the same plain, fixed and two-way receiver maps that the map function
 * reads, so the added names match the ones it looks up.
 */
package kd.scmc.im.report.algox.sum.trans;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.sum.SumRptParam;
import kd.scmc.im.report.algox.sum.func.MoveQtyColMapFunc;

/**
 * 出入库/收发列处理
 */
public class HandleCols4BigTable implements IDataXTransform {

	private ReportDataCtx ctx;
	private Set<String> showQtyCols;
	private Set<Object> receiverTypeIds;
	private Set<Object> twoReceiverTypeIds;
	private SumRptParam reportParam;

	public HandleCols4BigTable(ReportDataCtx ctx) {
		this.ctx = ctx;
		showQtyCols = ctx.getShowQtyCols();
		reportParam = (SumRptParam) ctx.getParam(SumRptParam.class.getName());
		// Plain and fixed receiver types are merged, so each id yields one plain column and an id
		// present in both maps still appears once.
		Map<Object, String> receiverTypes = new HashMap<>(reportParam.getReceiverType());
		receiverTypes.putAll(reportParam.getFixdReceiverType());
		receiverTypeIds = receiverTypes.keySet();
		Map<Object, String> twoWayReceiverTypes = new HashMap<>(reportParam.getTwoReceiverType());
		twoReceiverTypeIds = twoWayReceiverTypes.keySet();
	}

	@Override
	public DataSetX doTransform(DataSetX srcData) {
		// 填列出库/入库列
		srcData = fillingQtyCols(srcData);
		// 移动明细类别的数量填列到出/入库，这个是map转换，不是聚合转换
		srcData = srcData.map(new MoveQtyColMapFunc(srcData.getRowMeta(), reportParam, ctx));
		return srcData;
	}

	private DataSetX fillingQtyCols(DataSetX srcData) {
		int size = showQtyCols.size() * (receiverTypeIds.size() + 2);
		List<Field> fields = new ArrayList<>(size);
		List<Object> vals = new ArrayList<>(size);
		// 添加出入库、收发的数量列
		for (String qtyCol : showQtyCols) {
			fields.add(new Field(qtyCol + "_in", DataType.BigDecimalType));
			vals.add(BigDecimal.ZERO);
			fields.add(new Field(qtyCol + "_out", DataType.BigDecimalType));
			vals.add(BigDecimal.ZERO);
			
			// 结存列
			fields.add(new Field(qtyCol + "_bal", DataType.BigDecimalType));
			vals.add(BigDecimal.ZERO);
			
			// 新增收发类别的数量列(就一个数量列)
			for (Object typeId : receiverTypeIds) {
				fields.add(new Field(qtyCol + typeId, DataType.BigDecimalType));
				vals.add(BigDecimal.ZERO);
			}

			// 新增双向收发类别的数量列(需支持下入库和出库)
			for (Object typeId : twoReceiverTypeIds) {
				fields.add(new Field(qtyCol + typeId + "_in", DataType.BigDecimalType));
				vals.add(BigDecimal.ZERO);
				fields.add(new Field(qtyCol + typeId + "_out", DataType.BigDecimalType));
				vals.add(BigDecimal.ZERO);
			}
		}
		return srcData.addFields(fields.toArray(new Field[] {}), vals.toArray());
	}

	@Override
	public String toString() {
		return "HandleCols4BigTable [showQtyCols=" + showQtyCols + ", receiverTypeIds=" + receiverTypeIds
				+ ", twoReceiverTypeIds=" + twoReceiverTypeIds + ", reportParam=" + reportParam + "]";
	}

}
