/*
 * Adjusts the keeper filter controls of a report form from the current model values. First it
 * allows editing the upper material-number bound only when exactly one material number is chosen.
 * Then the keeper type picks which of three keeper-from fields is visible and editable:
 * organization, supplier or customer. When no type is chosen, the supplier field is shown but
 * locked, together with the upper keeper bound.
 */
package kd.scmc.im.report.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.scmc.im.report.common.ReportCommonFiltersConsts;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 保管者类型组件处理
 */
public class KeeperTypeViewHelper extends ReportCommonFiltersConsts {

    /**
     * 根据物料编码和保管者类型，变更过滤组件的可见性和可编辑性
     *
     * @param model  模型
     * @param view   视图
     */
    @SdkDeprecated
    public static void setEnableUI(final IDataModel model, final IFormView view) {
        // 物料输入的是编码，要校验是否只有单个
        final DynamicObjectCollection materialNumber =
                (DynamicObjectCollection) model.getValue("materialnumberfrom");
        // An empty or multi-valued selection locks materialnumberto; for example, picking two
        // material numbers disables it, and picking one enables it.
        if (CollectionUtils.isEmpty(materialNumber) || materialNumber.size() != 1) {
            // 若为空，或多个，物料编码至不可编辑
            view.setEnable(Boolean.FALSE, new String[]{"materialnumberto"});
        } else {
            // 单个，物料编码至可编辑
            view.setEnable(Boolean.TRUE, new String[]{"materialnumberto"});
        }
        // The keeper type field must hold a String entity name, or this cast fails.
        final String keepertypehead = (String) model.getValue("keepertypehead");
        // Both null and the empty string take the else branch.
        if (null != keepertypehead && !keepertypehead.isEmpty()) {
            // 保管者范围至要显示
            view.setVisible(Boolean.TRUE, new String[]{"keeperto"});
            // 保管者范围至要能编辑
            view.setEnable(Boolean.TRUE, new String[]{"keeperto"});
            // Each case shows exactly one of the three keeper-from fields and enables it; it does
            // not change whether the hidden ones are editable.
            switch (keepertypehead) {
                // 组织
                case "bos_org":
                    // 只显示组织类型的保管者
                    view.setVisible(Boolean.TRUE, new String[]{"accountkeeperfrom"});
                    view.setVisible(Boolean.FALSE, new String[]{"customerkeeperfrom"});
                    view.setVisible(Boolean.FALSE, new String[]{"supplierkeeperfrom"});
                    // 类型能编辑
                    view.setEnable(Boolean.TRUE, new String[]{"accountkeeperfrom"});
                    break;

                // 切换到 供应商时
                case "bd_supplier":
                    // 只显示供应商类型的保管者
                    view.setVisible(Boolean.FALSE, new String[]{"accountkeeperfrom"});
                    view.setVisible(Boolean.FALSE, new String[]{"customerkeeperfrom"});
                    view.setVisible(Boolean.TRUE, new String[]{"supplierkeeperfrom"});
                    // 类型能编辑
                    view.setEnable(Boolean.TRUE, new String[]{"supplierkeeperfrom"});
                    break;

                // 客户时候
                case "bd_customer":
                    // 只显示客户类型的保管者
                    view.setVisible(Boolean.FALSE, new String[]{"accountkeeperfrom"});
                    view.setVisible(Boolean.TRUE, new String[]{"customerkeeperfrom"});
                    view.setVisible(Boolean.FALSE, new String[]{"supplierkeeperfrom"});
                    // 类型能编辑
                    view.setEnable(Boolean.TRUE, new String[]{"customerkeeperfrom"});
                    break;

                // An unknown type still shows and enables keeperto, but leaves the three
                // from-fields as they were.
                default:
                    break;
            }
        } else {
            // 保管者类型为空时，只显示供应商类型的保管者
            view.setVisible(Boolean.FALSE, new String[]{"accountkeeperfrom"});
            // This branch does not change keeperto's visibility, only its editability.
            view.setVisible(Boolean.FALSE, new String[]{"customerkeeperfrom"});
            view.setVisible(Boolean.TRUE, new String[]{"supplierkeeperfrom"});
            // 保管者范围至不可编辑
            view.setEnable(Boolean.FALSE, new String[]{"keeperto"});
            // 类型不可编辑
            view.setEnable(Boolean.FALSE, new String[]{"supplierkeeperfrom"});
        }
    }

}
