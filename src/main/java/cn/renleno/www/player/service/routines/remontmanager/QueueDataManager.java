/*
 * Fetches queue records for a device from the remote queue service and reports a list of ids back
 * to it. The server manager supplies the URL, and the QueueService is created on the first fetch
 * and reused after that.
 */
package cn.renleno.www.player.service.routines.remontmanager;

import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.routines.remote.QueueService;

import java.util.List;

public class QueueDataManager {
	private ServerManager servermanager;
	private QueueService queueservice;

	public QueueDataManager() {
		servermanager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
	}

	public QueueModel[] requestQueueModelsByDeviceid(String deviceid) throws Exception {
		String url = servermanager.getWebDataPageUrl();
		if (queueservice == null) {
			queueservice = new QueueService(url);
		}
		QueueModel[] QueueModels = null;
		if (queueservice != null) {
			QueueModels = queueservice.requestQueueModelsByDeviceid(deviceid);
		}
		return QueueModels;
	}

	/**
	 * Delegates to the same QueueService instance. Only requestQueueModelsByDeviceid creates that
	 * instance, so it must have run at least once before this method is called.
	 */
	public boolean setSendState(List<String> ids){
        return queueservice.SetSendState(ids);

    }


}
