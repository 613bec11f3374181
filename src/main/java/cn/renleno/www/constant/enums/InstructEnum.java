/*
 * Pairs each instruction constant with a camelCase string exposed through getValue. The string
 * does not always follow the constant name: GOVERNMENT_CALL maps to "governmentQueue", HWG_CALL to
 * "hwgCall", and the oddly cased UPDATEdEVICE_TYPE and UPDATEdEVICE_INFO to "updateDeviceType" and
 * "updateDeviceInfo".
 */
package cn.renleno.www.constant.enums;

/**
 * @desc : 指令类型
 */
public enum InstructEnum {
    /**
     * 关机：shutDown
     */
    SHUTDOWN("shutDown"),
    /**
     * 重启：reboot
     */
    REBOOT("reboot"),
    /**
     * 暂停：pause
     */
    PAUSE("pause"),
    /**
     * 开始播放：play
     */
    PLAY("play"),
    /**
     * 停止：stop
     */
    STOP("stop"),
    /**
     * 截屏：screenshot
     */
    SCREENSHOT("screenshot"),
    /**
     * 获取音量：getVolume
     */
    GET_VOLUME("getVolume"),
    /**
     * 设置音量：setVolume
     */
    SET_VOLUME("setVolume"),
    /**
     * 清空节目：clearProgram
     */
    CLEAR_PROGRAM("clearProgram"),
    /**
     * 更新定时开关机值：updateOnAndOffPolicy
     */
    UPDATE_ON_AND_OFF_POLICY("updateOnAndOffPolicy"),
    /**
     * 更新定时重启：updateRestartPolicy
     */
    UPDATE_RESTART_POLICY("updateRestartPolicy"),
    /**
     * 更新定时切换屏幕：updateSwitchScreenPolicy
     */
    UPDATE_SWITCH_SCREEN_POLICY("updateSwitchScreenPolicy"),
    /**
     * 同步节目：syncProgram
     */
    SYNC_PROGRAM("syncProgram"),
    /**
     * 清空资源文件：clearResource
     */
    CLEAR_RESOURCE("clearResource"),
    /**
     * 升级程序：upgradeDevice
     */
    UPGRADE_DEVICE("upgradeDevice"),
    /**
     * 注册设备：deviceRegister
     */
    DEVICE_REGISTER("deviceRegister"),
    /**
     * 呼叫配置：hwgCall
     */
    HWG_CALL("hwgCall"),
    /**
     * 政务窗叫队列数据：governmentQueue
     */
    GOVERNMENT_CALL("governmentQueue"),
    /**
     * 改变终端分类：updateDeviceType
     */
    UPDATEdEVICE_TYPE("updateDeviceType"),
    /**
     * 改变终端信息：updateDeviceInfo
     */
    UPDATEdEVICE_INFO("updateDeviceInfo"),


    /**
     * The lone semicolon ends the constants; the trailing comma above lets new ones be added
     * before it.
     */
    ;
    private String value;

    InstructEnum(String value) {
        this.value = value;
    }

    /**
     * Returns the camelCase string, not name(), which would give the uppercase constant name.
     */
    public String getValue() {
        return value;
    }
}
