/*
 * Data source codes; FROMBANK is the value bank that downloaded details carry.
 */
package kd.tmc.bei.common.enums;

/**
 * 数据来源
 */
public enum DataSourceEnum {
    FROMBANK("bank");

    private final String value;

    DataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
