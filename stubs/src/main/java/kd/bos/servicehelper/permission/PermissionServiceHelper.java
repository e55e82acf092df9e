// Stand-in of the platform's permissions: the user's orgs from the permissions table (perm_userorg); org 0 stands for all.
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = Arrays.stream(BusinessDataServiceHelper.load("perm_userorg", "orgid",
                        new QFilter[]{new QFilter("userid", "=", userId)}))
                .map(row -> row.getLong("orgid")).collect(Collectors.toList());
        return new HasPermOrgResult(orgs.contains(0L), orgs);
    }
}
