// Replacement of the treasury framework's business types a detail is matched against (a pay bill's biztype).
package kd.tmc.fbp.common.enums;

public enum MatchBizTypeEnum {
    PAY("pay"), AGENTPAY("agentpay"), TRANSDOWN("transdown"), TRANSHANDLE("transhandle");

    private final String value;

    MatchBizTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
