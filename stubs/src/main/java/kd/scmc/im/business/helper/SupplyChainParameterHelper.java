// Stand-in for the SCM SupplyChainParameterHelper: a supply-chain switch parameter (rows of sbs_scmcapplevelparam).
package kd.scmc.im.business.helper;

public class SupplyChainParameterHelper {
    public static boolean getEnableScmParam(String key) {
        return SystemCallParamHelper.isEnable("sbs_scmcapplevelparam", key);
    }
}
