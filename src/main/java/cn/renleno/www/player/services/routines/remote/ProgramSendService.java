/*
 * Remote client for program send records. It fetches the records for a device as an array and
 * updates one record's send state by id, mapping a null reply to false.
 */
package cn.renleno.www.player.services.routines.remote;

import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.player.global.base.BaseRemoteService;

public class ProgramSendService extends BaseRemoteService {

	public ProgramSendService(String baseUrl) {
		super(baseUrl);
	}

	public ProgramSendModel[] FindByDeviceId(String deviceId) {
		return super.requestObject(ProgramSendModel[].class, "ProgramSendService", "FindByDeviceId", deviceId);	
	}
	
	public boolean UpdateSendState(String id, String sendstate) {
		Boolean result = super.requestObject(boolean.class, "ProgramSendService", "UpdateSendState", id,sendstate);
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}
	
	
	
}
