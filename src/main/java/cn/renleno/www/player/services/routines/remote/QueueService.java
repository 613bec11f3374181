/*
 * Remote client for the device queue. It fetches the queue models for a device id and reports a
 * list of ids back through SetSendState.
 */
package cn.renleno.www.player.services.routines.remote;

import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.player.global.base.BaseRemoteService;

import java.util.List;

public class QueueService extends BaseRemoteService {

	public QueueService(String baseUrl) {
		super(baseUrl);
	}

	/**
	* <P>Description:请求队列通讯模型</P>
	*/ 
	public QueueModel[] requestQueueModelsByDeviceid(String deviceid){
		// The remote method name "Queuery" is used as it stands; changing this literal changes
		// which remote method is called.
		return super.requestObject(QueueModel[].class, "QueueService", "Queuery", deviceid);
	}

	/**
	 * <P>Description:设置发送状态</P>
	 */ 
	public boolean SetSendState(List<String> ids){
		Boolean result = super.requestObject(Boolean.class, "QueueService", "SetSendState", ids);
		// A null reply counts as failure.
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}
}
