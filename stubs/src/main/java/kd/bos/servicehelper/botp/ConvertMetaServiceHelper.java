// Stand-in of the platform's conversion rules: from the conversion rules table (botp_convertrule).
package kd.bos.servicehelper.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ConvertMetaServiceHelper {
    public static ConvertRuleElement loadRule(String ruleId) {
        DynamicObject rule = BusinessDataServiceHelper.loadSingle(Long.valueOf(ruleId), "botp_convertrule");
        return rule == null ? null : new ConvertRuleElement(new GroupByPolicy(rule.getString("groupbyfield")));
    }
}
