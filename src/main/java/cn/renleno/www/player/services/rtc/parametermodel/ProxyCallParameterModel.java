/*
 * Adds a list of PlayerInfo proxy devices to the base fields; the setter keeps the caller's list
 * object itself, so later changes to that list show through the getter.
 */
package cn.renleno.www.player.services.rtc.parametermodel;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

import java.util.List;

public class ProxyCallParameterModel extends ParameterModel {

    private List<PlayerInfo> proxyDevices;

    public List<PlayerInfo> getProxyDevices() {
        return proxyDevices;
    }

    public void setProxyDevices(List<PlayerInfo> proxyDevices) {
        this.proxyDevices = proxyDevices;
    }
}
