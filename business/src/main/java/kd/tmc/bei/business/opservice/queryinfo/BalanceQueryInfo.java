/*
 * Carries the conditions of a balance query; the request builder reads the account number list and
 * the currency from it.
 */
package kd.tmc.bei.business.opservice.queryinfo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 余额查询条件：币别与要查询的银行账户
 */
public class BalanceQueryInfo {
    private String billNo;
    private DynamicObject bankAcct;
    /**
     * Bank account numbers, not ids; they are sent as they stand in the request's accNos.
     */
    private List<String> bankAccts;
    private Long orgId;
    /**
     * Only its number field is sent, and it must be set before a request body is built.
     */
    private DynamicObject currency;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public DynamicObject getBankAcct() {
        return bankAcct;
    }

    public void setBankAcct(DynamicObject bankAcct) {
        this.bankAcct = bankAcct;
    }

    public List<String> getBankAccts() {
        return bankAccts;
    }

    public void setBankAccts(List<String> bankAccts) {
        this.bankAccts = bankAccts;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public DynamicObject getCurrency() {
        return currency;
    }

    public void setCurrency(DynamicObject currency) {
        this.currency = currency;
    }
}
