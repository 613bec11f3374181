/*
 * A plain data holder for one app or plugin. An instance can be built empty and filled field by
 * field through the setters, or built in one step with the four-argument constructor. The class
 * holds no logic.
 */
package cn.renleno.www.player.web.model;

/**
 * An installed app or a loaded plugin, as the player info lists it and plugin_info stores it.
 */
public class ApkInfoModel {
    private String name;

    private String packageName;

    private String versionName;

    /**
     * This is a primitive int, so it is 0 until set on an instance made with the no-argument
     * constructor. The String fields stay null until set.
     */
    private int versionCode;

    public ApkInfoModel() {
    }

    public ApkInfoModel(String name, String packageName, String versionName, int versionCode) {
        this.name = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
