/*
 * Platform codes exposed through getValue: 0 for Android, 1 for X86, 2 for Harmony and 99 when the
 * platform is unknown.
 */
package cn.renleno.www.constant.enums;

/**
 * @desc : 操作环境
 */
public enum OperatingEnvironment {
    /**
     * 安卓
     */
    Android(0),
    /**
     * windows
     */
    X86(1),
    /**
     * 鸿蒙
     */
    Harmony(2),
    /**
     * 未知
     */
    UNKNOWN(99),
    ;
    private int value;

    public int getValue() {
        return value;
    }

    OperatingEnvironment(int val) {
        this.value = val;
    }
}
