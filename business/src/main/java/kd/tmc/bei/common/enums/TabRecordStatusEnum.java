/*
 * Workbench tab codes for the pending and entered tabs, each with its string value.
 */
package kd.tmc.bei.common.enums;

/**
 * 工作台页签：待入账、已入账
 */
public enum TabRecordStatusEnum {
    NORECORD("norecord"), ALRECORD("alrecord");

    private final String value;

    TabRecordStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
