/*
 * Entry way codes, each mapped to the lower-case string getValue returns.
 */
package kd.tmc.bei.common.enums;

/**
 * 入账方式
 */
public enum ReceredWayEnum {
    CONFIRM("confirm"), HANDMERGE("handmerge");

    private final String value;

    ReceredWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
