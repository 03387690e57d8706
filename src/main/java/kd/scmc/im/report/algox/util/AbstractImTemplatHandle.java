/*
 * Base report data handle that disables a source data block when its source entity has no rows
 * with an id above zero.
 */
package kd.scmc.im.report.algox.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

public abstract class AbstractImTemplatHandle implements IReportDataHandle {

	public static final Log log = LogFactory.getLog(AbstractImTemplatHandle.class);
	
	private Map<String, Boolean> tableDataExistMap = new HashMap<>(16);

	/**
	 * 源单存在数据才加载，否则禁用该数据块
	 */
	protected boolean isExistData(SrcBlockConf blockConf) {
		String srcEntity = blockConf.getSrcEntity();
		// Answers are memoized per entity name in this instance, so each entity is queried at most
		// once.
		Boolean exist = tableDataExistMap.get(srcEntity);
		// 余额表不判断是否存在数据
		if ("im_inv_periodbalance".startsWith(srcEntity)
				|| "im_inv_realbalance".startsWith(srcEntity)) {
			return true;
		}
		if (exist == null) {
			exist = QueryServiceHelper.exists(srcEntity, new QFilter("id", ">", 0L).toArray());
			tableDataExistMap.put(srcEntity, exist);
		}
		if (!exist) {
			log.info("单据" + srcEntity + "无数据，已禁用该报表数据块");
			blockConf.setEnbale(false);
		}
		return exist;
	}

}
