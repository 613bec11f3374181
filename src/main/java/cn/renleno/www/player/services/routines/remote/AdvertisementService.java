/*
 * Asks the AdListService backend, through BaseRemoteService's class/method POST, for a device's ad
 * list and for whether a user's list changed since a date.
 */
package cn.renleno.www.player.services.routines.remote;

import cn.renleno.www.models.base.advertisement.AdvertisementListModel;

import java.util.Date;

/**
 * 广告业务相关的web服务请求
 * 
 */
@Deprecated
public class AdvertisementService extends BaseRemoteService {
	public AdvertisementService(String url) {
		super(url);
	}
	
	public AdvertisementListModel requestAdvertisementListbyId(String userId, String deviceId) {
		return requestObject(AdvertisementListModel.class, "AdListService", "FindAdToPlay", userId, deviceId);
	}

	public boolean IsAdvertisementListChanged(String userId, Date modelDate) {
		Boolean result = requestObject(Boolean.class, "AdListService", "IsUpdateTimeChange", userId, modelDate);
		// Null covers a failed request, a non-200 reply, an empty body or a parse error, and all
		// of these are read as unchanged.
		if (result == null)
			return false;
		else
			return result;
	}
}
