/*
 * Drops rows whose chosen quantity columns are all zero, using ZeroQtyFilterFunc over those
 * columns' positions. The column set is fixed at construction from the report context. The aging
 * report (im_age_rpt) and summary report (im_sum_rpt) each use their own rule to pick the columns.
 * doTransform passes the dataset through untouched when no columns remain.
 */
package kd.scmc.im.report.algox.util.trans;

import java.util.Iterator;
import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.sum.SumRptParam;
import kd.scmc.im.report.algox.util.func.ZeroQtyFilterFunc;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 按数量字段过滤零数量记录的算法X数据集处理<br><br>
 */
@SdkDeprecated
public class ZeroQtyFilterTransform implements IDataXTransform {
	
	private Set<String> qtyCols;
	
	/**
	 * 构造器
	 */
	public ZeroQtyFilterTransform(ReportDataCtx ctx) {
		// Default column set; replaced below for the two reports that need their own choice.
		this.qtyCols = ctx.getSumQtyCols4Count();
		
		// 账龄分析和汇总表需单独确定数量字段
		if ("im_age_rpt".equals(ctx.getReportEntity())) {
			qtyCols = ctx.getShowQtyCols();
		} else if ("im_sum_rpt".equals(ctx.getReportEntity())) {
			// For the summary report, columns the user chose not to display are removed, so they
			// are not tested.
			qtyCols = removeSumRptUnShowQtyCol(ctx);
		}
	}
	
	/**
	 * 移除不显示的汇总表数量字段
	 * 
	 * @param ctx
	 * @return 展示的数量字段
	 */
	private Set<String> removeSumRptUnShowQtyCol(ReportDataCtx ctx) {
		// The summary report's display options decide which columns are removed.
		SumRptParam rptParam = (SumRptParam) ctx.getParam(SumRptParam.class.getName());
		Set<String> showQtyCols = ctx.getShowQtyCols();
		Set<String> allQtyCols = ctx.getSumQtyCols4Count();
		// Removes entries through the iterator from the set returned by getSumQtyCols4Count, and
		// returns that same set.
		Iterator<String> iterator = allQtyCols.iterator();
		
		while (iterator.hasNext()) {
			String col = iterator.next();
			// 不需显示入库数量: only a shown quantity's own "_in" column; receiver columns stay
			if (!rptParam.isShowInQty() && col.endsWith("_in") && showQtyCols.contains(StringUtils.removeEnd(col, "_in"))) {
				iterator.remove();
				// Skips the remaining checks, because a second remove on the same element would
				// throw IllegalStateException.
				continue;
			}
			// 不需显示出库数量
			if (!rptParam.isShowOutQty() && col.endsWith("_out") && showQtyCols.contains(StringUtils.removeEnd(col, "_out"))) {
				iterator.remove();
				continue;
			}
			// 不需显示期初以及结存数量
			if (!rptParam.isShowInitAndBalQty()
					&& (col.endsWith("_bal") || showQtyCols.contains(col))) {
				// Example with initial and balance quantities hidden: "qty_bal" is removed, and so
				// is any column that itself appears in showQtyCols, such as "qty".
				iterator.remove();
			}
		}
		
		return allQtyCols;
	}

	@Override
	public DataSetX doTransform(DataSetX srcData) {
		// 不需要过滤
		if (qtyCols.isEmpty()) {
			// No columns to test means no row can be judged zero, so the input is returned as is.
			return srcData;
		}
		
		int[] qtyIdxs = new int[qtyCols.size()];
		RowMeta rowMeta = srcData.getRowMeta();
		Iterator<String> iterator = qtyCols.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			// Positions are filled in the set's iteration order; ZeroQtyFilterFunc receives them
			// in that order.
			qtyIdxs[i++] = rowMeta.getFieldIndex(iterator.next());
		}
		return srcData.filter(new ZeroQtyFilterFunc(qtyIdxs));
	}

	@Override
	public String toString() {
		return "FilterZeroQty [qtyCols=" + qtyCols + "]";
	}

}
