/*
 * Wraps the list of Monitor entries; the list is null until filled.
 */
package cn.renleno.www.models.avc.monitor;

import java.util.List;

public class InterfaceMonitors {
    private List<Monitor> monitors;

    public List<Monitor> getMonitors() {
        return monitors;
    }
}
