/*
 * Names the age repository entity and its field keys as string constants; AgeRptForm uses the bill
 * type, business type, scheme, date type and business time keys to build the excluded rows and to
 * drop grid columns.
 */
package kd.scmc.im.report.algox.age;

import kd.scmc.im.report.algox.util.RepoCol;

public interface AgeRepo extends RepoCol {
    String P_name = "im_age_repo";
    /**业务时间*/
    String F_biztime = "biztime";
    /**日期类型*/
    String F_datatype = "datatype";
    /**状态*/
    String F_status = "status";
    /**是否更新动态余额表*/
    String F_isupdatebal = "isupdatebal";
    /**是否虚拟单据*/
    String F_isvirtualbill = "isvirtualbill";
    /**是否物流单据*/
    String F_islogisticsbill = "islogisticsbill";
    /**不更新的库存字段*/
    String F_noupdateinvfields = "noupdateinvfields";
    /**单据类型*/
    String F_billtype = "billtype";
    /**业务类型*/
    String F_biztype = "biztype";
    /**库存事务处理方案*/
    String F_invscheme = "invscheme";
}
