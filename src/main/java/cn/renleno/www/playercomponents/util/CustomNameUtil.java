package cn.renleno.www.playercomponents.util;

public class CustomNameUtil {
    // 设置功能按钮名称信息-患者
    public static final String WM_CUSTOM_PATIENT = "wm_custom_patient";
    // 设置功能按钮名称信息-护士
    public static final String WM_CUSTOM_DUTY_NURSE = "wm_custom_duty_nurse";
    // 设置功能按钮名称信息-值班医生
    public static final String WM_CUSTOM_DUTY_DOCTOR = "wm_custom_duty_doctor";
    // 设置功能按钮名称信息-在院患者
    public static final String WM_CUSTOM_INPATIENT = "wm_custom_inpatient";

    /**
     * 获取CustomName
     */
    public static String getCustomName(String key) {
        // Looks the key up in the data provider's dictionary on every call (SystemConfigUtil); the
        // WM_CUSTOM_* constants are the keys to pass.
        return SystemConfigUtil.getCustomName(key);
    }
}
