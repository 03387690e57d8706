/*
 * Appends a wbs column to the field mappings of six preset inventory report configurations.
 * Completion is checked first in a per-process map and then in the t_im_invdbparam flag table.
 * Only if neither shows 1 is a distributed lock taken, the check repeated and doUpgrade run.
 * doUpgrade edits the mapping JSON of the system-data colmaps behind the configuration's source
 * entries, then saves them and sets the flag inside one transaction block before marking the
 * process cache.
 */
package kd.scmc.im.report.algox.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 升级报表字段映射，为库存报表预设方案的字段映射增加wbs字段
 */
public class RptColMapConfUpgradeUtil {
    // 预设方案
    private static Map<Long, String> presetConfPkNumMap = new HashMap<>(8);
    // 当前应用内缓存的升级标识
    private static Map<String, String> rptConfWbsUpgradeMap = new ConcurrentHashMap<>(8);

    static {
        // id-number
        presetConfPkNumMap.put(1335323842436167680L, "im_realbal_conf");
        // The static block is the only writer of this map, and any configuration pk not listed
        // here is ignored by upgradeColMapConf.
        presetConfPkNumMap.put(1355781680388093952L, "im_detail_conf");
        presetConfPkNumMap.put(1356373140971864064L, "im_shelf_life");
        presetConfPkNumMap.put(1388977875507743744L, "im_dull_conf");
        presetConfPkNumMap.put(1389875541665926144L, "im_sum_conf");
        presetConfPkNumMap.put(1391981660643508224L, "im_age_conf");
    }

    public static void upgradeColMapConf(Long rptConfPk) {
        if (!presetConfPkNumMap.containsKey(rptConfPk)) {
            return;
        }
        String accountId = RequestContext.getOrCreate().getAccountId();
        String number = presetConfPkNumMap.get(rptConfPk);
        // One key, built from account id, configuration number and _wbs, serves as both the cache
        // key and the lock name.
        String cacheKey = accountId + "_" + number + "_wbs";
        // Checking before locking lets most calls return without taking the lock once the upgrade
        // is recorded.
        if (checkUpgrade(cacheKey, number)) {
            return;
        }
        DynamicObject rptConf = BusinessDataServiceHelper
                .loadSingle(rptConfPk, "scmc_report_conf", "srcentry.colmap");
        DLock lock = DLock.create(cacheKey);
        try (lock) {
            lock.lock();
            // Checked again under the lock because another thread or node may have finished while
            // this one waited; without this check wbs would be appended twice.
            if (checkUpgrade(cacheKey, number)) {
                return;
            }
            doUpgrade(rptConf, cacheKey, number);
        }
    }

    private static void doUpgrade(DynamicObject rptConf, String cacheKey, String number) {
        // 遍历srcentry获取srccolmap
        DynamicObjectCollection srcEntries = rptConf.getDynamicObjectCollection("srcentry");
        List<Object> colMapIds = new ArrayList<>(16);
        for (DynamicObject srcEntry : srcEntries) {
            Object colMapPk = srcEntry.getDynamicObject("colmap").getPkValue();
            colMapIds.add(colMapPk);
        }
        // 无对应colmap则不升级
        if (colMapIds.isEmpty()) {
            return;
        }

        DynamicObject[] colMapDymCollection = BusinessDataServiceHelper
                .load("scmc_report_colmap", "mapinfo_tag,sysdata,srcentity", new QFilter("id", "in", colMapIds).toArray());
        if (colMapDymCollection == null || colMapDymCollection.length == 0) {
            return;
        }

        MainEntityType mainEntityType = null;
        // Only colmaps with sysdata true are edited. The rest are saved as loaded.
        for (DynamicObject colMapDym : colMapDymCollection) {
            boolean sysData = colMapDym.getBoolean("sysdata");
            if (sysData) {
                String mapInfoStr = colMapDym.getString("mapinfo_tag");
                String srcEntity = colMapDym.getDynamicObject("srcentity").getString("id");
                if (StringUtils.isBlank(mapInfoStr) || StringUtils.isBlank(srcEntity)) {
                    continue;
                }

                mainEntityType = MetadataServiceHelper.getDataEntityType(srcEntity);
                // Five source entities go to handleSpecialBill, where the source column depends on
                // the entity and the datatype default. All others get the plain wbs mapping.
                JSONObject mapInfo = JSONObject.parseObject(mapInfoStr);
                // 特殊单据处理
                if ("im_adjustbill".equals(srcEntity)
                        || "im_assembbill".equals(srcEntity)
                        || "im_disassemblebill".equals(srcEntity)
                        || "im_transdirbill".equals(srcEntity)
                        || "msmod_reserve_record".equals(srcEntity) ) {
                    handleSpecialBill(mapInfo, mainEntityType, colMapDym, srcEntity);
                } else {
                    handleNormalBill(mapInfo, mainEntityType, colMapDym);
                }
            }
        }

        // 系统预设方案，允许变更colmap
        try (TXHandle tx = TX.requiresNew()) {
            // The colmap save and the flag update run in the same TX.requiresNew block. The update
            // only changes an existing row whose fkey is the number plus _wbs.
            SaveServiceHelper.save(colMapDymCollection);
            // 升级标识
            DB.execute(new DBRoute("scm"), "update t_im_invdbparam set fvalue = '1' where fkey = ?",
                    new Object[] {number + "_wbs"});
            rptConfWbsUpgradeMap.put(cacheKey, "1");
        }
    }
    
    /**
     * The mapping JSON holds parallel arrays repocol, srccol, fullsrccol, defval and remark, where
     * index i of each describes one column. Appending one entry to each keeps them aligned, with
     * an empty default and remark for wbs.
     */
    private static void handleNormalBill(JSONObject mapInfo, MainEntityType mainEntityType, DynamicObject colMapDym) {
        // 统一put wbs
        JSONArray repoCol = mapInfo.getJSONArray("repocol");
        repoCol.add("wbs");
        JSONArray srcCol = mapInfo.getJSONArray("srccol");
        srcCol.add("wbs");
        JSONArray fullSrcCol = mapInfo.getJSONArray("fullsrccol");
        fullSrcCol.add(getFullCol(mainEntityType, "wbs"));
        JSONArray defVal = mapInfo.getJSONArray("defval");
        defVal.add("");
        JSONArray remark = mapInfo.getJSONArray("remark");
        remark.add("");
        // 字段以json形式存储，修改后返回字符串需再次存储，才能持久化
        colMapDym.set("mapinfo_tag", mapInfo.toJSONString());
    }
    
    /**
     * repocol, defval and remark always get their wbs entry here. srccol and fullsrccol get the
     * source column chosen below, or empty strings for msmod_reserve_record.
     */
    private static void handleSpecialBill(JSONObject mapInfo, MainEntityType mainEntityType
            , DynamicObject colMapDym, String srcEntity) {
        JSONArray repoCol = mapInfo.getJSONArray("repocol");
        JSONArray srcCol = mapInfo.getJSONArray("srccol");
        JSONArray fullSrcCol = mapInfo.getJSONArray("fullsrccol");
        JSONArray defVal = mapInfo.getJSONArray("defval");
        JSONArray remark = mapInfo.getJSONArray("remark");
        // 统一处理 repocol和defValue remark
        repoCol.add("wbs");
        defVal.add("");
        remark.add("");

        // 保留单据特殊处理
        if ("msmod_reserve_record".equals(srcEntity)) {
            // 保留单这里都设置空值
            srcCol.add("");
            fullSrcCol.add("");
            colMapDym.set("mapinfo_tag", mapInfo.toJSONString());
            return;
        }

        // else 处理的特殊单据都是在 datatype字段 对应的 defaultvalue执行单据类型的映射
        // 找到datatype原来的索引
        int dataTypeDefValIndex = -1;
        // The first repocol entry equal to datatype gives the index whose defval decides the
        // mapping.
        for (int i = 0; i < repoCol.size(); i++) {
            Object col = repoCol.get(i);
            if ("datatype".equals(col)) {
                dataTypeDefValIndex = i;
                break;
            }
        }
        // 找到说明字段存在，未找到则跳过
        if (dataTypeDefValIndex == -1) {
            // This return comes before the JSON is written back, so this colmap's stored mapping
            // is left as loaded.
            return;
        }
        // 保证srccolmap 和 repocol同时变
        Object dataTypeDefVal = defVal.get(dataTypeDefValIndex);
        // Example: an im_assembbill colmap whose datatype default is 1 gets srccol wbs1.
        // im_adjustbill and im_disassemblebill map 1 to wbs and 0 to wbs1, and im_transdirbill
        // maps 1 to wbs and 0 to inwbs.
        if ("im_adjustbill".equals(srcEntity) || "im_disassemblebill".equals(srcEntity)) {
            if ("1".equals(dataTypeDefVal)) {
                handleSpecialColMap(srcCol, fullSrcCol,"wbs", mainEntityType);
            } else if ("0".equals(dataTypeDefVal)) {
                handleSpecialColMap(srcCol, fullSrcCol, "wbs1", mainEntityType);
            }
        } else if ("im_assembbill".equals(srcEntity)) {
            // 组装单 datatype为1时对应的 srccolmap是wbs1
            if ("1".equals(dataTypeDefVal)) {
                handleSpecialColMap(srcCol, fullSrcCol, "wbs1", mainEntityType);
            } else if ("0".equals(dataTypeDefVal)) {
                handleSpecialColMap(srcCol, fullSrcCol, "wbs", mainEntityType);
            }
        } else if ("im_transdirbill".equals(srcEntity)) {
            // 调拨单
            if ("1".equals(dataTypeDefVal)) {
                handleSpecialColMap(srcCol, fullSrcCol, "wbs", mainEntityType);
            } else if ("0".equals(dataTypeDefVal)) {
                handleSpecialColMap(srcCol, fullSrcCol, "inwbs", mainEntityType);
            }
        }
        colMapDym.set("mapinfo_tag", mapInfo.toJSONString());
    }

    private static void handleSpecialColMap(JSONArray srcCol, JSONArray fullSrcCol, String wbsKey,
            MainEntityType mainEntityType) {
        srcCol.add(wbsKey);
        fullSrcCol.add(getFullCol(mainEntityType, wbsKey));
    }

    /**
     * 获取字段在单据中的全路径，逐层拼接父结构名称，最多解析4层
     * @param srcEntity 来源单据实体
     * @param col 字段标识
     * @return 字段全路径，字段不存在时返回空串
     */
    private static String getFullCol(MainEntityType srcEntity, String col) {
        String simpleName = col;
        // .表明不是根节点，需要截取
        int index = col.indexOf("."); // daildate，mat.number， treestr.szgs
        // Only the part before the first dot is looked up, so mat.number looks up mat.
        if (index > 0) {
            simpleName = col.substring(0, index);
        }
        IDataEntityProperty property = srcEntity.findProperty(simpleName);
        if (property == null) {
            return "";
        }
        IDataEntityType parent = null;
        int count = 0;
        // Walks up from the property's owner. A field directly under the main entity returns col
        // unchanged; otherwise each intermediate owner's name is prefixed, so wbs on an entry E
        // becomes E.wbs.
        do {
            parent = (parent == null) ? property.getParent() : parent.getParent();
            if (parent instanceof MainEntityType) {
                return col;
            }
            col = parent.getName() + "." + col;
            simpleName = parent.getName() + "." + simpleName;
            count++;
        } while (count <= 4);
        // This is reached only when no main entity is met within the loop's passes.
        throw new KDBizException(
                ResManager.loadKDString("字段“{0}”循环解析超过4层，不能再解析。", "IM-E-150415", "", new Object[]{col}));
    }
    
    /**
     * 根据报表模板标识 判断是否已升级字段映射
     * @param cacheKey 缓存标识
     * @param number 报表模板标识
     * @return 已升级返回true
     */
    private static boolean checkUpgrade(String cacheKey, String number) {
        // 当前应用内有升级过，则无需再跑
        if (rptConfWbsUpgradeMap.get(cacheKey) != null) {
            // Only 1 is ever cached and a false result is not, so each call queries the database
            // until the upgrade is recorded.
            if ("1".equals(rptConfWbsUpgradeMap.get(cacheKey))) {
                return true;
            }
        }
        // The flag key is the number plus _wbs, with no account id, and any row with value 1
        // counts as upgraded.
        String switchSql = "select fvalue as value from t_im_invdbparam where fkey = ?";
        boolean flag = false;
        try (DataSet switchSet = DB
                .queryDataSet(RptColMapConfUpgradeUtil.class.getName(), new DBRoute("scm"), switchSql, new Object[]{number + "_wbs"})) {
            for (Row row : switchSet) {
                String value = row.getString("value");
                if ("1".equals(value)) {
                    flag = true;
                    rptConfWbsUpgradeMap.put(cacheKey, "1");
                    break;
                }
            }
        }
        return flag;
    }
}
