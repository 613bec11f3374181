/*
 * Pairs an upgrade task id with a package path as read-only fields. Both stay null unless filled
 * by reflection, such as JSON deserialization.
 */
package cn.renleno.www.models.base.vo.upgrade;

/**
 * 获取升级包响应VO
 */
public class AppGetUpgradePatchVO {
    /**
     * 升级设备任务id
     */
    private Long upgradeDeviceTaskId;
    /**
     * 升级包下载地址
     */
    private String path;

    public Long getUpgradeDeviceTaskId() {
        return upgradeDeviceTaskId;
    }

    public String getPath() {
        return path;
    }
}
