/*
 * Keeps only AlgoX dataset rows whose quantity columns disagree. A row passes when one quantity is
 * zero while another is not, or when the quantities differ in sign. Column positions come from
 * qtyIdxMap, keyed "qty", "baseqty", "qty2nd" and "unit2nd". In base-unit-only mode only base and
 * secondary quantities are compared, and the "qty" key is never read.
 */
package kd.scmc.im.report.algox.util.func;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.algox.FilterFunction;
import kd.bos.algox.RowX;

/**
 * 尾差行数量过滤
 */
public class TailDiffQtyFilterFunc extends FilterFunction {

	private static final long serialVersionUID = -3310090074723698745L;
	
	/**
	 * Maps column keys to field positions in the rows this filter receives; built by the caller
	 * from the dataset's row meta.
	 */
	private Map<String, Integer> qtyIdxMap;
	
	// 按基本单位核算
	private boolean baseUnitOnly;
	
	public TailDiffQtyFilterFunc(Map<String, Integer> qtyIdxMap) {
		this.qtyIdxMap = qtyIdxMap;
	}
	
	public TailDiffQtyFilterFunc(Map<String, Integer> qtyIdxMap, boolean baseUnitOnly) {
		this.qtyIdxMap = qtyIdxMap;
		this.baseUnitOnly = baseUnitOnly;
	}

	@Override
	public boolean test(RowX rowX) {
		boolean isShow = false;
		// unit2nd is unboxed by the "== 0" checks below, so it must be non-null; zero means the
		// row has no secondary unit.
		Long unit2nd = rowX.getLong(qtyIdxMap.get("unit2nd"));
		BigDecimal baseQty = rowX.getBigDecimal(qtyIdxMap.get("baseqty"));
		BigDecimal qty2nd = rowX.getBigDecimal(qtyIdxMap.get("qty2nd"));
		// compareTo ignores scale, so 0.00 counts as zero here; each result is only tested for
		// sign.
		int baseQtyCompare = baseQty.compareTo(BigDecimal.ZERO);
		int qty2ndCompare = qty2nd.compareTo(BigDecimal.ZERO);
		
		// 按基本单位核算
		if (baseUnitOnly) {
			// Returns before "qty" is read, since the map may not hold that key in this mode.
			return handleByBaseUnitOnly(unit2nd, baseQtyCompare, qty2ndCompare);
		}
		
		// 下面为同时比较数量、基本单位数量和辅助单位数量的情况
		BigDecimal qty = rowX.getBigDecimal(qtyIdxMap.get("qty"));
		int qtyCompare = qty.compareTo(BigDecimal.ZERO);
		
		// 无辅助单位情况
		if (unit2nd == 0) {
			// Example: qty 0 and baseqty 5 with no secondary unit is shown.
			if (qtyCompare == 0 && baseQtyCompare != 0
					|| qtyCompare != 0 && baseQtyCompare == 0) {
				isShow = true;
			}
		} else {	// 有辅助单位
			// 一个数量为零而其他数量不为零
			if (qtyCompare == 0 && qty2ndCompare != 0
					|| qtyCompare != 0 && qty2ndCompare == 0
					|| qtyCompare == 0 && baseQtyCompare != 0 && qty2ndCompare == 0
					|| qtyCompare != 0 && baseQtyCompare == 0 && qty2ndCompare != 0) {
				// Example of the third clause: qty 0, baseqty 3, qty2nd 0 is shown.
				isShow = true;
			}
		}
		
		// 以下为数量正负不一致的场景判断：只要满足其中一种场景即展示：
		// 场景1：数量 > 0，基本单位数量或辅助单位数量 < 0；
		// 场景2：基本单位数量 > 0，数量或辅助单位数量 < 0；
		// 场景3：辅助单位数量 > 0，数量或基本单位数量 < 0
		boolean res1 = qtyCompare > 0 && (baseQtyCompare < 0 || qty2ndCompare < 0);
		
		boolean res2 = baseQtyCompare > 0 && (qtyCompare < 0 || qty2ndCompare < 0);
		
		boolean res3 = qty2ndCompare > 0 && (baseQtyCompare < 0 || qtyCompare < 0);
		
		// The sign checks only add rows and never clear isShow. Example: qty 2, baseqty 2, qty2nd
		// -1 makes res1 true.
		if (res1 || res2 || res3) {
			isShow = true;
		}
		
		return isShow;
	}
	
	/**
	 * 按基本单位核算
	 * 
	 * @param unit2nd
	 * @param baseQtyCompare
	 * @param qty2ndCompare
	 * @return 是否显示
	 */
	private boolean handleByBaseUnitOnly(Long unit2nd, int baseQtyCompare, int qty2ndCompare) {
		// 无辅助单位不需要判断
		if (unit2nd == 0) {
			// Without a secondary unit there is nothing to compare against the base quantity, so
			// the row is dropped.
			return false;
		}
		
		// 有辅助单位
		if (baseQtyCompare == 0 && qty2ndCompare != 0
				|| baseQtyCompare != 0 && qty2ndCompare == 0) {
			// Example: baseqty 0 with qty2nd 4 is shown.
			return true;
		}
		
		// 基本单位数量 > 0，辅助单位数量 < 0
		// 或基本单位数量 < 0，辅助单位数量 > 0
		return (baseQtyCompare > 0 && qty2ndCompare < 0)
				|| (baseQtyCompare < 0 && qty2ndCompare > 0);
	}

}
