// Replacement of the treasury framework's bank log line.
package kd.tmc.fbp.common.log.bean;

public class BankLogDetail {
    private String billType;
    private Long billOrgId;
    private String billNumber;

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Long getBillOrgId() {
        return billOrgId;
    }

    public void setBillOrgId(Long billOrgId) {
        this.billOrgId = billOrgId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }
}
