package kd.tmc.bei.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 银行类别
 */
public class BankCateHelper {
    /** The id of the category of the account's bank, or null when the account, bank or category is missing. */
    public static Long getBankCateId(DynamicObject bankAcct) {
        // Each link is null-checked, so a missing account, bank or category yields null, not an
        // exception.
        DynamicObject bank = bankAcct == null ? null : bankAcct.getDynamicObject("bank");
        DynamicObject bankCate = bank == null ? null : bank.getDynamicObject("bank_cate");
        // The cast assumes the category key is a Long.
        return bankCate == null ? null : (Long) bankCate.getPkValue();
    }
}
