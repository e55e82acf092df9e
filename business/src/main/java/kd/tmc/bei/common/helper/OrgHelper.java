/*
 * Finds the bank orgs a user is authorized for under a permission item, either as ids or as loaded
 * org records.
 */
package kd.tmc.bei.common.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

/**
 * 有权限的资金组织
 */
public class OrgHelper {
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entityNum, String permItemId) {
        return TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, entityNum, permItemId);
    }

    public static DynamicObjectCollection getAuthorizedBankOrg(Long userId, String entityNum, String permItemId) {
        // The app id is fixed to bei here, and the org records are loaded with only id, number and
        // name.
        List<Long> orgIds = getAuthorizedBankOrgId(userId, "bei", entityNum, permItemId);
        return new DynamicObjectCollection(Arrays.asList(BusinessDataServiceHelper.load("bos_org", "id,number,name",
                new QFilter[]{new QFilter("id", "in", orgIds)})));
    }
}
