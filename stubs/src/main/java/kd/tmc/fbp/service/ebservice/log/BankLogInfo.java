// Replacement of the treasury framework's bank log record.
package kd.tmc.fbp.service.ebservice.log;

import java.util.List;

import kd.tmc.fbp.common.log.bean.BankLogDetail;

public class BankLogInfo {
    private String entityName;
    private Long orgid;
    private String billNo;
    private List<BankLogDetail> logDetailList;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Long getOrgid() {
        return orgid;
    }

    public void setOrgid(Long orgid) {
        this.orgid = orgid;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public List<BankLogDetail> getLogDetailList() {
        return logDetailList;
    }

    public void setLogDetailList(List<BankLogDetail> logDetailList) {
        this.logDetailList = logDetailList;
    }
}
