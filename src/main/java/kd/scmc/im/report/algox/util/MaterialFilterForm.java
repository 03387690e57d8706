/*
 * Report form plugin that narrows the material pickers of a report filter by the chosen inventory
 * organizations. registerListener attaches this class to the four material range fields.
 * beforeF7Select routes the material code fields to bd_material and the material inventory info
 * fields to bd_materialinventoryinfo. addBDFilter then builds the organization-based filter from
 * the invorg field.
 */
package kd.scmc.im.report.algox.util;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.im.utils.F7Utils;
import kd.scmc.im.utils.FormUtils;

public class MaterialFilterForm extends AbstractReportFormPlugin implements BeforeF7SelectListener {
    private final static String materialFromCol = "materialfrom";// 物料编码从
    private final static String materialToCol = "materialto";// 物料编码至
    private final static String materialInvFromCol = "materialinvinfofrom";// 物料基本信息从
    private final static String materialInvToCol = "materialinvinfoto";// 物料基本信息至

    @Override
    public void registerListener(EventObject e){
        FormUtils.addF7Listener(this, new String[]{materialFromCol, materialToCol, materialInvFromCol, materialInvToCol});
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e){
        String key = e.getProperty().getName();
        // Switching on the field name works because the four names are compile-time String
        // constants; any other field gets no filter.
        switch(key){
            case materialFromCol:
            case materialToCol:
                addBDFilter(e, "bd_material");
                break;
            case materialInvFromCol:
            case materialInvToCol:
                addBDFilter(e, "bd_materialinventoryinfo");
                break;
            default:
                break;
        }
    }

    /**
     * 添加基础资料过滤对象
     * @param e 过滤事件
     * @param entity 添加过滤的单据
     */
    private void addBDFilter(BeforeF7SelectEvent e, String entity){
        // Ids come from the fbasedataid entry of each row of the invorg multi-select field. Rows
        // without one are skipped, and duplicates collapse in the set.
        Set<Long> orgIds = new HashSet<>(16);
        DynamicObjectCollection orgs = (DynamicObjectCollection)getModel().getValue("invorg");
        for(DynamicObject org : orgs){
            DynamicObject fbasedataid = org.getDynamicObject("fbasedataid");
            if(fbasedataid != null){
                orgIds.add(fbasedataid.getLong("id"));
            }
        }
        QFilter filter = this.getBaseDataByFilter(orgIds, entity);
        if (filter != null) {
            F7Utils.addF7Filter(e, filter);
        }
    }

    private QFilter getBaseDataByFilter(Set<Long> orgIds, String bdEntityName) {
        // More than 500 organizations returns null, and addBDFilter then adds no filter to the
        // picker.
        if (orgIds == null || orgIds.size() > 500) {
            return null;
        }
        return BaseDataServiceHelper.getBaseDataFilter(bdEntityName, new ArrayList<>(orgIds), false);
    }
}
