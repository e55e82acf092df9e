// Replacement of the treasury framework's detail query: the account asked for, and the state of the paging.
package kd.tmc.fbp.service.ebservice.bean;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DetailQueryInfo {
    private String billNo;
    private DynamicObject bankAcct;
    private List<String> bankAccts;
    private Long orgId;
    private boolean success = true;
    private boolean lastPage;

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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
