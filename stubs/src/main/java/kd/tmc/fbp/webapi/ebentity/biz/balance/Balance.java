// Replacement of the treasury framework's bank reply bean: one account's balance.
package kd.tmc.fbp.webapi.ebentity.biz.balance;

public class Balance {
    private String accNo;
    private String error;
    private String currentBalance;
    private String availableBalance;
    private String lastDayAvailableBalance;
    private String balanceDateTime;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getLastDayAvailableBalance() {
        return lastDayAvailableBalance;
    }

    public void setLastDayAvailableBalance(String lastDayAvailableBalance) {
        this.lastDayAvailableBalance = lastDayAvailableBalance;
    }

    public String getBalanceDateTime() {
        return balanceDateTime;
    }

    public void setBalanceDateTime(String balanceDateTime) {
        this.balanceDateTime = balanceDateTime;
    }
}
