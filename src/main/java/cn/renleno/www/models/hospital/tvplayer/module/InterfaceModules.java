/*
 * Read-only wrapper around a list of Module entries.
 */
package cn.renleno.www.models.hospital.tvplayer.module;

import java.util.List;

public class InterfaceModules {
    private List<Module> moduleList;

    public List<Module> getModuleList() {
        return moduleList;
    }
}
