/*
 * Holds the outcome of a batch balance download: an error code and message for the whole reply,
 * and a value for each account.
 */
package kd.tmc.bei.business.opservice.result;

import java.util.Map;

import kd.bos.exception.ErrorCode;

/**
 * 余额批量查询结果：账号到余额（或银行的错误信息）
 */
public class BalanceResult {
    private ErrorCode errCode;
    private String errMsg;
    /**
     * Keyed by account number; an account the bank reported an error for maps to the bank's own
     * error text.
     */
    private Map<String, Object> balanceMap;

    public ErrorCode getErrCode() {
        return errCode;
    }

    public void setErrCode(ErrorCode errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Map<String, Object> getBalanceMap() {
        return balanceMap;
    }

    public void setBalanceMap(Map<String, Object> balanceMap) {
        this.balanceMap = balanceMap;
    }
}
