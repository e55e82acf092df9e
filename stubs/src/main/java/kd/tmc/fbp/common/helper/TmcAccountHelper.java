// Replacement of the treasury framework's account helper.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class TmcAccountHelper {
    /** The id of the org that created the bank account, 0 without one. */
    public static Long getCreateOrgByBankAcct(DynamicObject bankAcct) {
        DynamicObject org = bankAcct == null ? null : bankAcct.getDynamicObject("createorg");
        return org == null ? 0L : (Long) org.getPkValue();
    }
}
