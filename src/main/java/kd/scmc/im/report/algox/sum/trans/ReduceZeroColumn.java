/*
 * Collects the quantity columns counted for the summary, minus baseqty, and runs them through
 * QtyDataSumFunc. The columns that are zero on every row then end up in the cache under cacheKey.
 * When no such columns remain, the data is returned as is and nothing is cached.
 */
package kd.scmc.im.report.algox.sum.trans;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.sum.func.QtyDataSumFunc;

/**
 * 转换，找出本期全为0的数量列（期间影响数）
 */
public class ReduceZeroColumn implements IDataXTransform {

	private Set<String> qtyCounts = new HashSet<>();
	private String cacheKey;

	public ReduceZeroColumn(ReportDataCtx ctx, String cacheKey) {
		this.qtyCounts = getSumQtyCols4Count(ctx);
		this.cacheKey = cacheKey;
	}
	
	private static Set<String> getSumQtyCols4Count(ReportDataCtx ctx) {
		Set<String> cols = new HashSet<>(ctx.getSumQtyCols4Count());
		cols.remove("baseqty");
		return cols;
	}

	@Override
	public DataSetX doTransform(DataSetX srcData) {
		if (this.qtyCounts.isEmpty()) {
			return srcData;
		}
		// 对期间影响数进行reduceGroup，检查每个数量列是否全为0
		return srcData.reduceGroup(new QtyDataSumFunc(srcData.getRowMeta(), this.qtyCounts, cacheKey));
	}

}
