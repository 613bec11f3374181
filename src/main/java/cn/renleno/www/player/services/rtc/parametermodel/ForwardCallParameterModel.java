/*
 * Adds one PlayerInfo target, forwardDevice, to the shared answer-device and session fields; it is
 * stored by reference and stays null until set.
 */
package cn.renleno.www.player.services.rtc.parametermodel;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

public class ForwardCallParameterModel extends ParameterModel {

    /**
     * 转发的目的终端
     */
    private PlayerInfo forwardDevice;

    public PlayerInfo getForwardDevice() {
        return forwardDevice;
    }

    public void setForwardDevice(PlayerInfo forwardDevice) {
        this.forwardDevice = forwardDevice;
    }
}
