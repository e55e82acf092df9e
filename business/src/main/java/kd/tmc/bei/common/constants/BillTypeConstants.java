package kd.tmc.bei.common.constants;

/**
 * 单据类型
 */
public class BillTypeConstants {
    /** 同名付款单 */
    public static final Long PAYBILL_SYN = 71L;
}
