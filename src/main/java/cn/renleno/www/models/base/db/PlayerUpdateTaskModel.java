package cn.renleno.www.models.base.db;

import cn.renleno.www.models.base.vo.upgrade.AppGetUpgradePatchVO;

/**
 * An upgrade task for this player: the task id, the download address of the APK and the file
 * name it is saved under.
 */
public class PlayerUpdateTaskModel {
    private Long upgradeDeviceTaskId;
    private String path;
    private String packageName;

    /**
     * The file name is the last segment of the download address, without its query.
     */
    public static PlayerUpdateTaskModel toPlayerUpdateTaskModel(AppGetUpgradePatchVO vo) {
        PlayerUpdateTaskModel model = new PlayerUpdateTaskModel();
        model.upgradeDeviceTaskId = vo.getUpgradeDeviceTaskId();
        model.path = vo.getPath();
        if (model.path != null) {
            String name = model.path;
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
            model.packageName = name.substring(name.lastIndexOf('/') + 1);
        }
        return model;
    }

    public Long getUpgradeDeviceTaskId() {
        return upgradeDeviceTaskId;
    }

    public String getPath() {
        return path;
    }

    public String getPackageName() {
        return packageName;
    }
}
