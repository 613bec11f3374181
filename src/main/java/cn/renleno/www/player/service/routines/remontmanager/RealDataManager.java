/*
 * Reads one real-data record by id from the remote RealDataService and sets a record's state by
 * id. Both methods share one service built on first use from the server manager's URL, so
 * whichever method runs first fixes the URL used by later calls.
 */
package cn.renleno.www.player.service.routines.remontmanager;

import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.routines.remote.RealDataService;

public class RealDataManager {
	private ServerManager servermanager;
	private RealDataService realdataservice;

	public RealDataManager() {
		servermanager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
	}
	/**
	 * Returns whatever the service returns, which may be null. Exceptions from the service pass
	 * straight to the caller.
	 */
	public RealDataModel requestRealDataModelByDataId(String dataid) throws Exception {
		RealDataModel model = null;
		String url = servermanager.getWebDataPageUrl();
		if (realdataservice == null) {
			realdataservice = new RealDataService(url);
		}
		if (realdataservice != null) {
			model = realdataservice.requestRealDataModelByDataId(dataid);
		}
		return model;
	}
	/**
	 * The result stays false unless the service reports true. A failure is thrown to the caller
	 * rather than turned into false.
	 */
	public boolean setRealDataStateByDataId(String dataid) throws Exception {
		boolean result = false;
		String url = servermanager.getWebDataPageUrl();
		if (realdataservice == null) {
			realdataservice = new RealDataService(url);
		}
		if (realdataservice != null) {
			result = realdataservice.setRealDataStateByDataId(dataid);
		}
		return result;
	}
}
