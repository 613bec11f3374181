/*
 * Remote client that asks the base service's AccessCardService/AccessCard call for a device's
 * access card data, returned as a plain string.
 */
package cn.renleno.www.player.services.routines.remote;

import cn.renleno.www.player.global.base.BaseRemoteService;

public class AccessCardService extends BaseRemoteService {

	public AccessCardService(String baseUrl) {
		super(baseUrl);
	}

	/**
	* <P>Description:根据设备id返回当前默认门禁卡通讯模型</P>
	*/ 
	public String requestAccessCardDataByDeviceid(String deviceid){
		return super.requestObject(String.class, "AccessCardService", "AccessCard", deviceid);
	}
}
