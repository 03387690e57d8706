/*
 * Passes every row of a group through unchanged while tracking which of the given quantity columns
 * are zero or null on all rows. At the end it stores the names of those all-zero columns in the
 * "bos" application cache, under the key given to the constructor.
 */
package kd.scmc.im.report.algox.sum.func;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bplat.scmc.report.util.TransformUtil;

/**
 * 收集本期全为0的数量列（期间影响数），放入缓存
 */
public class QtyDataSumFunc extends GroupReduceFunction {

	private final String cacheKey;
	// 大表行信息
	private RowMeta rowMeta;
	private Set<String> qtyCounts;
	private Map<String, Integer> indexs;

	public QtyDataSumFunc(RowMeta rowMeta, Set<String> qtyCounts, String cacheKey) {
		this.qtyCounts = qtyCounts;
		this.rowMeta = rowMeta;
		this.indexs = TransformUtil.buildIndexs(rowMeta, qtyCounts);
		this.cacheKey = cacheKey;
	}

	@Override
	public void reduce(Iterable<RowX> iterable, Collector collector) {
		// 初始假定所有列均为0
		Set<String> zeroCols = new HashSet<>(qtyCounts);
		Set<String> nonZeroCols = null;
		BigDecimal qty = null;
		// Only columns still in zeroCols are checked, so a column drops out at its first nonzero
		// value. E.g. columns a and b with rows (a=0, b=3) and (a=null, b=0) leave only a. An
		// empty group caches every column.
		for (RowX rowX : iterable) {
			nonZeroCols = new HashSet<>(16);
			// 清除期间影响数不为0的数量列
			for (String zeroCol : zeroCols) {
				qty = rowX.getBigDecimal(indexs.get(zeroCol));
				if (qty != null && qty.compareTo(BigDecimal.ZERO) != 0) {
					nonZeroCols.add(zeroCol);
				}
			}
			if (!nonZeroCols.isEmpty()) {
				zeroCols.removeAll(nonZeroCols);
			}
			collector.collect(rowX);
		}
		// 全为0的数量列放入缓存
		IAppCache cache = AppCache.get("bos");
		cache.put(cacheKey, zeroCols);
	}

	@Override
	public RowMeta getResultRowMeta() {
		return rowMeta;
	}
}
