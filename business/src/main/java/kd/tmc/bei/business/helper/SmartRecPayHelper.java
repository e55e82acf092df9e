/*
 * Writes one entry way onto the given transaction details and saves them in one batch.
 */
package kd.tmc.bei.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 智能收付：回写入账方式
 */
public class SmartRecPayHelper {
    public static void setReceredWay(Object[] detailIds, String receredWay) {
        DynamicObject[] details = BusinessDataServiceHelper.load(detailIds, EntityMetadataCache.getDataEntityType("bei_transdetail_cas"));
        // Every loaded detail gets the same value, replacing whatever it held.
        for (DynamicObject detail : details) {
            detail.set("receredway", receredWay);
        }
        SaveServiceHelper.save(details);
    }
}
