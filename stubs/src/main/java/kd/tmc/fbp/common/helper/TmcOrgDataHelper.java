// Replacement of the treasury framework's org helper: the user's permitted orgs from the permissions table.
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TmcOrgDataHelper {
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entityNum, String permItemId) {
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permItemId);
        return perm.hasAllOrgPerm() ? Arrays.stream(BusinessDataServiceHelper.load("bos_org", "id", null))
                .map(org -> (Long) org.getPkValue()).collect(Collectors.toList()) : perm.getHasPermOrgs();
    }
}
