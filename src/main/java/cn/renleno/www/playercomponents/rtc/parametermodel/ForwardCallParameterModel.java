/*
 * Adds to the shared call parameters the single PlayerInfo a call is forwarded to; the setter
 * stores the given reference as is, and the field stays null until set.
 */
package cn.renleno.www.playercomponents.rtc.parametermodel;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

/**
 * 转接参数
 * 
 *
 */
public class ForwardCallParameterModel extends ParameterModel {

	/**
	 * 转接出去的设备
	 */
	private PlayerInfo forwardDevice;

	/**
	 * 获取转接设备
	 * 
	 * @return
	 */
	public PlayerInfo getForwardDevice() {
		return forwardDevice;
	}

	/**
	 * 设置转接出去的设备
	 * @param forwardDevice
	 */
	public void setForwardDevice(PlayerInfo forwardDevice) {
		this.forwardDevice = forwardDevice;
	}

}
