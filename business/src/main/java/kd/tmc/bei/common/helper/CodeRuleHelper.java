package kd.tmc.bei.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DBServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 编码规则：生成单据编号
 */
public class CodeRuleHelper {
    /** A new bill number on each call: the entity's prefix, the date, and a number from the id generator. */
    public static String generateNumber(String entityName, DynamicObject dataEntity, String orgId, String ruleId) {
        // For example, bei_transdetail_cas gives BEI_TRANSDETAIL-yyyyMMdd-id. Uppercasing first
        // means _cas in any case is removed.
        return entityName.toUpperCase().replace("_CAS", "") + "-" + DateUtils.formatString(new Date(), "yyyyMMdd")
                + "-" + DBServiceHelper.genGlobalLongId();
    }
}
