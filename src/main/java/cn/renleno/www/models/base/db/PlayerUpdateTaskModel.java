package cn.renleno.www.models.base.db;

public class PlayerUpdateTaskModel {
    private String packageName;
    private String path;
    private String upgradeDeviceTaskId;

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public String getUpgradeDeviceTaskId() {
        return upgradeDeviceTaskId;
    }
}
