/*
 * Deprecated data transform whose constructor accepts a list of head filters; the class declares
 * no other members.
 */
package kd.scmc.im.report.algox.util.trans;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class QtyHeadFilterTransform implements IDataTransform {

	public QtyHeadFilterTransform(List<QFilter> headFilters) {

	}

}
