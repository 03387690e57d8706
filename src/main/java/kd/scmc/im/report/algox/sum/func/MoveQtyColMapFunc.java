/*
 * Rewrites each big-table row so that quantities dated inside the report period sit in inbound or
 * outbound columns, and pre-period outbound quantities turn negative. The constructor resolves
 * every needed column position once through buildIndexs, and map then reads and writes by index
 * only. Rows with datatype "2" pass unchanged. Rows dated before the from date keep their quantity
 * columns, negated only for datatype "1". Later rows go through moveQty, which also fills the
 * receiver-type and two-way receiver columns.
 */
package kd.scmc.im.report.algox.sum.func;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.util.TransformUtil;
import kd.scmc.im.report.algox.sum.SumRptParam;
import kd.scmc.im.report.algox.util.RptUtil;

/**
 * 将数量移动到入库/出库/收发类别列
 * <p>
 * 期间前的出库行数量取反，期间内的行数量移至入库或出库列
 */
public class MoveQtyColMapFunc extends MapFunction {

	private static final long serialVersionUID = 7818525601753830755L;

	/**
	 * 收发
	 */
	private Set<Object> receiverIds;
	/**
	 * 双向收发
	 */
	private Set<Object> twoWayReceiverIds;

	// 大表行信息
	private RowMeta rowMeta;
	// 列索引
	private Map<String, Integer> indexs;

	private SumRptParam params;

	// 需要收集的数量列
	private Set<String> showQtyCols;

	/**
	 * 是否有收发类别字段（没有收发类别时，表里没有此字段）
	 */
	private boolean hasTransceiverType;

	public MoveQtyColMapFunc(RowMeta rowMeta, SumRptParam reportParam, ReportDataCtx ctx) {
		this.rowMeta = rowMeta;
		this.showQtyCols = ctx.getShowQtyCols();
		this.receiverIds = new HashSet<>(reportParam.getReceiverType().keySet());
		this.receiverIds.addAll(reportParam.getFixdReceiverType().keySet());
		this.twoWayReceiverIds = new HashSet<>(reportParam.getTwoReceiverType().keySet());
		this.params = reportParam;
		this.buildIndexs();
	}

	private void buildIndexs() {
		int receiverIdCount = receiverIds.size();
		int twoWayReceiverIdCount = twoWayReceiverIds.size();
		int numColCount = showQtyCols.size();
		indexs = new HashMap<>();
		// 收集需要取索引的列，后面直接使用索引取值
		List<String> cols = new ArrayList<>(
				receiverIdCount * numColCount + twoWayReceiverIdCount * numColCount + numColCount * 3 + 3);
		// biztime and datatype are read by map for every row, so they are always indexed.
		// transceivertype is indexed only when some receiver id exists, and hasTransceiverType
		// records this so that moveQty never looks up a column that was not indexed.
		cols.add("biztime");
		cols.add("datatype");
		if (receiverIdCount > 0 || twoWayReceiverIdCount > 0) {
			cols.add("transceivertype");
			hasTransceiverType = true;
		}
		RptUtil.buildQtyCols(cols, showQtyCols, receiverIds);
		buildTwoWayReceiverSumCols(cols, showQtyCols);
		indexs = TransformUtil.buildIndexs(rowMeta, cols);
	}

	/**
	 * For each quantity column and two-way receiver id, adds the column name plus id plus "_in",
	 * and the same with "_out"; e.g. qty and id 9 give qty9_in and qty9_out.
	 */
	private void buildTwoWayReceiverSumCols(Collection<String> allQtyCols, Set<String> qtyCols) {
		for (String qtyCol : qtyCols) {
			for (Object receiver : this.twoWayReceiverIds) {
				allQtyCols.add(qtyCol + receiver + "_in");
				allQtyCols.add(qtyCol + receiver + "_out");
			}
		}
	}

	@Override
	public RowMeta getResultRowMeta() {
		return rowMeta;
	}

	/**
	 * Flips the sign of every shown quantity column in place, so a pre-period outbound row holding
	 * 5 ends with -5.
	 */
	private void transQtyNegate(RowX row) {
		int idx = -1;
		for (String sumNumCol : showQtyCols) {
			idx = indexs.get(sumNumCol);
			row.set(idx, row.getBigDecimal(idx).negate());
		}
	}

	@Override
	public RowX map(RowX row) {
		String type = row.getString(indexs.get("datatype"));
		// 预处理行数据时可忽略的行
		if ("2".equals(type)) {
			return row;
		}

		Date bizDate = row.getDate(indexs.get("biztime"));
		// 预处理出库行且出库日期在期间前的数量正负取反
		boolean isOutQty = "1".equals(type);
		if (bizDate.before(this.params.getFromDate())) {
			if (isOutQty) {
				transQtyNegate(row);
			}
		} else {
			moveQty(row, isOutQty ? "_out" : "_in");
		}
		return row;
	}

	/**
	 * Example with shown column qty, suffix "_out", quantity 5 and a transceivertype id found in
	 * receiverIds: qty_out and qty plus id both become 5, and qty becomes 0. An id in
	 * twoWayReceiverIds fills qty plus id plus "_out" instead.
	 */
	private void moveQty(RowX row, String suffix) {
		int fromIdx = -1, toIdx = -1;
		BigDecimal qty = null;
		int transceiverTypeIdx = -1;
		Object transceiverTypeId = null;
		for (String sumNumCol : showQtyCols) {
			fromIdx = indexs.get(sumNumCol);
			qty = row.getBigDecimal(fromIdx);
			toIdx = indexs.get(sumNumCol + suffix);
			row.set(toIdx, qty);
			if (this.hasTransceiverType) {
				// 明细类别（收发）特殊处理
				transceiverTypeIdx = indexs.get("transceivertype");
				transceiverTypeId = row.get(transceiverTypeIdx);
				// 数量填列到明细类型列
				if (this.receiverIds.contains(transceiverTypeId)) {
					toIdx = indexs.get(sumNumCol + transceiverTypeId);
					row.set(toIdx, qty);
				}
				// 双向收发(需分为_in/_out)
				if (this.twoWayReceiverIds.contains(transceiverTypeId)) {
					toIdx = indexs.get(sumNumCol + transceiverTypeId + suffix);
					row.set(toIdx, qty);
				}
			}
			// 移至入库或出库列后， 清除原数量且不影响入库/出库/收发列
			row.set(fromIdx, BigDecimal.ZERO);
		}
	}
}
