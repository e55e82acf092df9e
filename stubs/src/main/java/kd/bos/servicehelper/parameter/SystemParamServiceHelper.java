// Stand-in of the platform's app parameters: per org, from the app parameters table (bas_appparam); true/false are booleans.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemParamServiceHelper {
    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam param, List<Long> orgIds) {
        Map<String, Map<String, Object>> byOrg = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("bas_appparam", "orgid,key,value",
                new QFilter[]{new QFilter("appid", "=", param.getAppId()), new QFilter("orgid", "in", orgIds)})) {
            String value = row.getString("value");
            byOrg.computeIfAbsent(row.getString("orgid"), k -> new HashMap<>()).put(row.getString("key"),
                    "true".equals(value) || "false".equals(value) ? (Object) Boolean.valueOf(value) : value);
        }
        return byOrg;
    }
}
