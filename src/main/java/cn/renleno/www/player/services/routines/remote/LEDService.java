/*
 * Remote client that registers an LED device model through the base service's request call.
 */
package cn.renleno.www.player.services.routines.remote;

import cn.renleno.www.models.led.LedModel;
import cn.renleno.www.player.global.base.BaseRemoteService;

public class LEDService extends BaseRemoteService {

	public LEDService(String baseUrl) {
		super(baseUrl);
	}

	/**
	* <P>Description:注册LED设备</P>
	*/ 
	public boolean Register(LedModel ledModel){
		Boolean result = super.requestObject(Boolean.class, "LEDService", "Register", ledModel);
		// A null reply counts as a failed registration.
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}
}
