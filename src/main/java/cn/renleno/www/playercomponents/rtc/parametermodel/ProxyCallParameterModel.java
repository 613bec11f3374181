/*
 * Adds to the shared call parameters the list of devices a call is placed on behalf of; the list
 * reference is stored and returned as is, so a change made through either side shows in both, and
 * it is null until set.
 */
package cn.renleno.www.playercomponents.rtc.parametermodel;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

import java.util.List;

/**
 * 代呼参数
 * 
 *
 */
public class ProxyCallParameterModel extends ParameterModel {

	/**
	 * 被代呼设备信息
	 */
	private List<PlayerInfo> proxyDevices;

	/**
	 * 获取被代呼设备信息
	 * @return
	 */
	public List<PlayerInfo> getProxyDevices() {
		return proxyDevices;
	}

	/**
	 * 设置被代呼的设备
	 * @param proxyDevices
	 */
	public void setProxyDevices(List<PlayerInfo> proxyDevices) {
		this.proxyDevices = proxyDevices;
	}

}
