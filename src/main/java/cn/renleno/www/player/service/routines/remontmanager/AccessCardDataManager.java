/*
 * Wraps the remote access-card lookup. Each request reads the web data page URL from the shared
 * server manager and passes the device id to an AccessCardService that is built on first use, then
 * returns that service's string result.
 */
package cn.renleno.www.player.service.routines.remontmanager;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.routines.remote.AccessCardService;

public class AccessCardDataManager {
	private ServerManager servermanager;
	private AccessCardService accessCardService;

	public AccessCardDataManager() {
		servermanager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
	}
	public String requestAccessCardDataByDeviceid(String deviceid) throws Exception {
		String url = servermanager.getWebDataPageUrl();
		// The service is built once, with the URL read on the first call. Later calls read the URL
		// again but keep the existing service.
		if (accessCardService == null) {
			accessCardService = new AccessCardService(url);
		}
		String QueueModels = null;
		if (accessCardService != null) {
			QueueModels = accessCardService.requestAccessCardDataByDeviceid(deviceid);
		}
		return QueueModels;
	}
}
