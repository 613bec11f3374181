/*
 * Holds a list of DictionaryModel entries under systemConfig and passes the list reference in and
 * out unchanged, with no copying or checks.
 */
package cn.renleno.www.models.rtc.playerinfo;

import java.util.List;

public class InterfaceSystemConfig {

    private List<DictionaryModel> systemConfig;

    public List<DictionaryModel> getSystemConfig() {
        return systemConfig;
    }

    public void setSystemConfig(List<DictionaryModel> systemConfig) {
        this.systemConfig = systemConfig;
    }
}
