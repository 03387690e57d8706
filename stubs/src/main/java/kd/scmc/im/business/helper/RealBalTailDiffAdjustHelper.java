// Stand-in for the SCM RealBalTailDiffAdjustHelper: tail-difference adjust bills from the settings rows (im_taildiffadjust_setting).
package kd.scmc.im.business.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.report.ReportList;
import standin.Store;

public class RealBalTailDiffAdjustHelper {
    private static final String SETTING = "im_taildiffadjust_setting";

    /** the setting row of the operation (adjustin / adjustout); null, with a tip shown, when it cannot go on */
    public static DynamicObject checkData(BeforeDoOperationEventArgs args, int[] selectedRows) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        String msg = null;
        DynamicObject setting = findSetting(op.getOperateKey());
        if (selectedRows.length != 1) {
            msg = ResManager.loadKDString("只能选择一行数据进行操作。", "RealBalTailDiffAdjustHelper_0", "scmc-im-business");
        } else if (setting == null) {
            msg = ResManager.loadKDString("请先完成“{0}”的尾差调整设置。", "RealBalTailDiffAdjustHelper_1", "scmc-im-business",
                    op.getOperateKey());
        } else if (getMapping(setting).isEmpty()) {
            msg = ResManager.loadKDString("尾差调整设置没有字段映射。", "RealBalTailDiffAdjustHelper_2", "scmc-im-business");
        }
        if (msg != null) {
            op.getView().showTipNotification(msg);
            return null;
        }
        return setting;
    }

    /** report column -> bill field, from the setting's map entry */
    public static Map<String, String> getMapping(DynamicObject setting) {
        Map<String, String> map = new LinkedHashMap<>();
        for (DynamicObject row : setting.getDynamicObjectCollection("mapentry")) {
            String src = row.getString("srccol");
            String target = row.getString("targetcol");
            if (src != null && !src.isEmpty() && target != null && !target.isEmpty()) {
                map.put(src, target);
            }
        }
        return map;
    }

    /** the adjust bill of the operation, its fields prefilled from the selected report row (quantities as their size) */
    public static BillShowParameter buildAdjustBill(ReportList reportList, Map<String, String> mapping, String opKey) {
        DynamicObject setting = findSetting(opKey);
        int[] rows = reportList.getEntryState().getSelectedRows();
        DynamicObject row = rows.length == 0 ? null : reportList.getReportModel().getRowData(rows[0]);
        if (setting == null || row == null) {
            return null;
        }
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, String> e : mapping.entrySet()) {
            Object v = row.containsProperty(e.getKey()) ? row.get(e.getKey()) : null;
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof BigDecimal) {
                v = ((BigDecimal) v).abs();
            }
            values.put(e.getValue(), v);
        }
        BillShowParameter param = new BillShowParameter();
        param.setFormId(setting.getString("billform"));
        param.setCustomParams(values);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return param;
    }

    private static DynamicObject findSetting(String opKey) {
        for (DynamicObject s : Store.all(SETTING)) {
            String billForm = s.getString("billform");
            if (opKey.equals(s.getString("opkey")) && billForm != null && !billForm.isEmpty()) {
                return s;
            }
        }
        return null;
    }
}
