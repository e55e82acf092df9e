// Stand-in of the cash app's rec/pay rule service: answers from the rules table (cas_recpayrule).
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class CasRecPayRuleService {

    /** The record's id mapped to the target bill of the first enabled rule of that biz type it matches, or an empty map. */
    public static HashMap<Long, String> getBillNameByMatchRuleApi(Object pk, String biztype) {
        HashMap<Long, String> map = new HashMap<>();
        DynamicObject detail = BusinessDataServiceHelper.loadSingle(pk, "bei_transdetail_cas");
        DynamicObject rule = detail == null ? null : matchRule(detail, biztype);
        if (rule != null) {
            map.put((Long) detail.getPkValue(), rule.getString("targetbill"));
        }
        return map;
    }

    /** The name of the first enabled rule the detail matches (a receipt rule for a credit, else a payment rule), or "". */
    public static String getNameByDetailApi(DynamicObject detail) {
        BigDecimal credit = detail.getBigDecimal("creditamount");
        DynamicObject rule = matchRule(detail, credit != null && credit.signum() != 0 ? "rec" : "pay");
        return rule == null ? "" : rule.getString("name");
    }

    /** A rule matches when the detail's property named by the rule contains the rule's keyword. */
    private static DynamicObject matchRule(DynamicObject detail, String biztype) {
        DynamicObject[] rules = BusinessDataServiceHelper.load("cas_recpayrule", "",
                new QFilter[]{new QFilter("biztype", "=", biztype), new QFilter("enable", "=", true)});
        return Arrays.stream(rules).sorted(Comparator.comparingInt(r -> (Integer) r.get("seq")))
                .filter(r -> String.valueOf(detail.get(r.getString("field"))).contains(r.getString("keyword")))
                .findFirst().orElse(null);
    }
}
