/*
 * Holds a list of dictionary entries as system configuration, with a plain getter and setter and
 * no other logic.
 */
package cn.renleno.www.models.hospital.playerinfo;

import cn.renleno.www.models.rtc.playerinfo.DictionaryModel;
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
