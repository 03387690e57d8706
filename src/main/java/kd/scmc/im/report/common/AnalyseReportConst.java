/*
 * Holds the string keys of the fields that the inventory-analysis and stock-age reports read, plus
 * one fixed numeric id and two balance-type codes. It extends ReportBaseConst, so code that uses
 * this class sees these keys next to the inherited ones.
 */
package kd.scmc.im.report.common;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 财务库存报表或者库龄报表的字段静态变量
 * */
@SdkDeprecated
public class AnalyseReportConst extends ReportBaseConst{

	public static final String ORG = "org";
	public static final String MATERIAL = "material";
	public static final String MASTERID = "masterid";//物料id静态变量
	public static final String WAREHOUSE = "warehouse";
	public static final String LOCATION = "location";
	public static final String QTY = "qty";//主计量单位
	public static final String BASEQTY = "baseqty";// 基本计量单位
	public static final String QTY2ND = "qty2nd";
	public static final String OWNERTYPE = "ownertype";
	public static final String INVTYPE = "invtype";
	public static final String INVTYPEHEAD = "ivntypehead";
	public static final String INVSTATUS = "invstatus";
	public static final String MATERIALGROUPSTANDARD = "materialgroupstandard";
	/**
	 * Kept as a boxed Long, so compare it with equals and not ==.
	 */
	public static final Long INIT_MATERIALGROUPSTANDARD_ID = 730148448254487552L;
	/**
	 * 单据类型
	 * */
	public static final String BILLTYPE = "billtype";
	/**
	 * 单据状态
	 * */
	public static final String BILLSTATUS = "billstatus";
	public static final String ISINITBILL = "isinitbill";
	public static final String INVSCHEME = "invscheme";
	public static final String INVSCHEMEID= "invschemeId";
	public static final String BOOKDATE = "bookdate";
	public static final String BALANCETYPE = "balancetype";
	/**
	 * Balance-type codes are strings, so a balancetype value must be compared against "1" or "2"
	 * as text, not as a number.
	 */
	public static final String BALANCETYPE_INV = "1";
	public static final String BALANCETYPE_ACCOUNT = "2";


	public static final String ENDDATE = "enddate";
	/**
	 * 批号字段
	 * */
	public static final String LOTNUMBER = "lotnumber";
	/**
	 * A second key, separate from LOTNUMBER; pick the one whose name matches the column in the
	 * data at hand.
	 */
	public static final String LOTNUM = "lotnum";
	/**
	 * 物料编码
	 * */
	public static final String MASTERIAL_NUMBER = "materialNumber";

}
