/*
 * Reads a boolean cash app parameter for one org from the cached batch parameter load.
 */
package kd.tmc.bei.common.helper;

import java.util.List;
import java.util.Map;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 出纳组织参数
 */
public class SystemParameterHelper {
    /** The org's cash app parameter; false when the org has none. */
    public static boolean getParameterBoolean(Long orgId, String key) {
        AppParam param = new AppParam();
        param.setAppId(AppMetadataCache.getAppInfo("cas").getId());
        Map<String, Object> params = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(param, List.of(orgId))
                .get(String.valueOf(orgId));
        // Only a real Boolean true counts; a missing key, a null or a string such as true all give
        // false.
        return params != null && Boolean.TRUE.equals(params.get(key));
    }
}
