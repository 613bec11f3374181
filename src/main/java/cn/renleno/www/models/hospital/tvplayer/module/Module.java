/*
 * Read-only menu module with an icon string, a display name and a value string.
 */
package cn.renleno.www.models.hospital.tvplayer.module;

public class Module {
    private String moduleIcon;
    private String moduleName;
    private String moduleValue;

    public String getModuleIcon() {
        return moduleIcon;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getModuleValue() {
        return moduleValue;
    }
}
