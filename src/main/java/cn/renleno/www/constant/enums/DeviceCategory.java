/*
 * Numeric codes for the kinds of device; getValue returns the int fixed on each constant, 0 to 5
 * for the known kinds and 99 for UNKNOWN.
 */
package cn.renleno.www.constant.enums;

/**
 * @desc : 设备类型
 */
public enum DeviceCategory {
    /**
     * 云发布
     */
    cloudPublishInfo(0),
    /**
     * 通行设备
     */
    PassDev(1),
    /**
     * 预约等候
     */
    MeetingAppointment(2),
    /**
     * 分诊
     */
    FenZhen(3),
    /**
     * 智慧病房
     */
    ZhiHuiBingFang(4),
    /**
     * 排队叫号
     */
    PaiDuiJiaoHao(5),
    UNKNOWN(99);
    private int value;

    public int getValue() {
        return value;
    }

    DeviceCategory(int val) {
        this.value = val;
    }
}
