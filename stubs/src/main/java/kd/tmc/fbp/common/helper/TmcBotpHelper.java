// Replacement of the treasury framework's bill link helper: the target bill linked to a source bill (botp_billlink).
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcBotpHelper {
    public static DynamicObject getTargetBill(String sourceEntity, Object sourceId, String targetEntity) {
        DynamicObject link = BusinessDataServiceHelper.loadSingle("botp_billlink", "targetid", new QFilter[]{
                new QFilter("srcentity", "=", sourceEntity), new QFilter("srcid", "=", sourceId), new QFilter("targetentity", "=", targetEntity)});
        return link == null ? null : BusinessDataServiceHelper.loadSingle(link.getLong("targetid"), targetEntity);
    }
}
