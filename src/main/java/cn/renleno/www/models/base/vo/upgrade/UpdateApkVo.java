/*
 * All three values are strings fixed by the constructor. Lacking getters, they are read only by
 * reflection, as in JSON serialization.
 */
package cn.renleno.www.models.base.vo.upgrade;

/**
 * 更新升级任务状态请求VO（status 1 升级中, 2 成功, 3 失败）
 */
public class UpdateApkVo {
    private String deviceCode;
    private String status;
    private String upgradeDeviceTaskId;

    public UpdateApkVo(String deviceCode, String status, String upgradeDeviceTaskId) {
        this.deviceCode = deviceCode;
        this.status = status;
        this.upgradeDeviceTaskId = upgradeDeviceTaskId;
    }
}
