/*
 * Applies TailDiffQtyFilterFunc to an AlgoX dataset. It looks up the quantity column positions in
 * the source row meta, packs them into a map, and filters with the func in the same baseUnitOnly
 * mode.
 */
package kd.scmc.im.report.algox.util.trans;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.im.report.algox.util.func.TailDiffQtyFilterFunc;

/**
 * 尾差行显示过滤
 */
public class TailDiffFilterTransform implements IDataXTransform {
	
	// 按基本单位核算
	private boolean baseUnitOnly;
	
	/**
	 * Leaves baseUnitOnly false, so qty, baseqty and qty2nd are all compared.
	 */
	public TailDiffFilterTransform() {
	}
	
	public TailDiffFilterTransform(boolean baseUnitOnly) {
		this.baseUnitOnly = baseUnitOnly;
	}

	@Override
	public DataSetX doTransform(DataSetX srcData) {
		Map<String, Integer> qtyIdxMap = new HashMap<String, Integer>(4);
		RowMeta rowMeta = srcData.getRowMeta();
		// "qty" is looked up only when the func will read it; base-unit-only mode never touches
		// it.
		if (!baseUnitOnly) {
			qtyIdxMap.put("qty", rowMeta.getFieldIndex("qty"));
		}
		qtyIdxMap.put("baseqty", rowMeta.getFieldIndex("baseqty"));
		qtyIdxMap.put("qty2nd", rowMeta.getFieldIndex("qty2nd"));
		qtyIdxMap.put("unit2nd", rowMeta.getFieldIndex("unit2nd"));
		
		return srcData.filter(new TailDiffQtyFilterFunc(qtyIdxMap, baseUnitOnly));
	}

}
