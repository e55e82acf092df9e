/*
 * Bill status codes; SAVE stands for the stored value A.
 */
package kd.tmc.bei.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {
    SAVE("A");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
