/*
 * Player-side calls to the server, built on BaseRemoteService. Attribute updates go through the
 * class/method POST and report false on any failure. Device lists, system config and RTC call logs
 * use the ResponseModel-unwrapping request overloads with a path-and-query string. TV, sync and
 * face-data lookups do plain GETs through getText and then either parse the text or return it.
 * Each GET made through getText opens and closes its own AndroidHttpClient.
 */
package cn.renleno.www.player.services.routines.remote;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import cn.renleno.www.models.ResultModel;
import cn.renleno.www.models.base.db.PlayerAttributeModel;
import cn.renleno.www.models.hospital.playerinfo.InterfacePlayerInfos;
import cn.renleno.www.models.hospital.playerinfo.InterfaceSystemConfig;
import cn.renleno.www.models.syncgroup.SyncGroupModel;
import cn.renleno.www.models.tv.TvInfoModel;
import cn.renleno.www.models.tv.TvTimeModel;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.services.download.HttpGet;
import cn.renleno.www.player.services.rtc.model.CallServerLog;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 向服务器传递数据服务
 * 
 */
public class PlayerService extends BaseRemoteService {	
	public PlayerService(String url) {
		super(url);
	}
	
	/**
	 * 上传增加的属性
	 */
	public boolean UpdateAttribute(String deviceId, ArrayList<PlayerAttributeModel> attrs) {
		// requestObject gives null on any failure, so false means either the server said false or
		// the call did not complete; the two methods below follow the same rule.
		Boolean result =  requestObject(Boolean.class, "PlayerService",  "UpdateAttribute", deviceId,  attrs);
		if(result == null) {
			return false;	
		} else {
			return result;
		}
	}
	
	/**
	 * 上传增加的属性组合
	 */
	public boolean UpdateAttributeGroup(String deviceId, ArrayList<PlayerAttributeModel> attrs) {
		Boolean result =  requestObject(Boolean.class, "PlayerService",  "UpdateAttributeGroup", deviceId,  attrs);
		if(result == null) {
			return false;	
		} else {
			return result;
		}		
	} 
	
	/**
	 * 删除属性组合
	 */
	public boolean RemoveAttributeGroup(String deviceId, String attrName) {
		Boolean result =  requestObject(Boolean.class, "PlayerService",  "RemoveAttributeGroup", deviceId,  attrName);
		if(result == null) {
			return false;	
		} else {
			return result;
		}		
	} 
	
	/**
	 * 获取可呼叫的设备
	 */
	public InterfacePlayerInfos loadDevicesToCall(String deviceId, String code) {

		// The anonymous TypeToken subclass captures the target type for GSON.
		Type type = new TypeToken<InterfacePlayerInfos>() {}.getType();
		// The path with its query is handed as urlParmas to the GET overload, which joins it to
		// the service url and unwraps the ResponseModel envelope; null means failure.
		InterfacePlayerInfos interfacePlayerInfos = request(type, "/wm-api/wm/device/getDevicesToCall?deviceId=" + deviceId + "&code=" +code);

		return interfacePlayerInfos;
	}
	
	/**
	 * 获取系统配置
	 */
	public InterfaceSystemConfig loadSystemConfig(String deviceId) {

		Type type = new TypeToken<InterfaceSystemConfig>() {}.getType();
		InterfaceSystemConfig systemConfig = request(type, "/wm-api/wm/dictionary/getSystemConfig?DeviceId=" + deviceId);

		return systemConfig;
	}

	public boolean uploadRtcCallLog(String deviceId, List<CallServerLog> list){
		// Nothing to send counts as success, so a null or empty list makes no request.
		if(list == null || list.isEmpty())
			return true;
		Map<String, Object> map = new HashMap<>();
		// The list is not a String, so the POST overload sends it as one JSON-array form field
		// named rtcCallLog.
		map.put("rtcCallLog", list);

		Type type = new TypeToken<ResultModel>(){}.getType();
		ResultModel resultModel = request(type, "/wm-api/wm/rtc-log-call/uploadRtcCallLog?deviceId=" + deviceId, map);
		// True only when a ResultModel came back with its flag set; a failed request gives null
		// and so false.
		if(resultModel != null && resultModel.isFlag()) {
			return true;
		}
		return false;
	}

	/**
	 * 电视信息、电视开关时间、同步组、服务器时间：url 为数据页查询地址(以设备id或格式结尾的参数留空)
	 */
	public TvInfoModel TvInfoFindByDeviceId(String url, String deviceId) {
		// The id is appended straight to url, so url must end where the id goes; an empty or
		// failed reply gives null.
		return fromJson(getText(url + deviceId), TvInfoModel.class);
	}

	public TvTimeModel TvTiimeFindByDeviceId(String url, String deviceId) {
		return fromJson(getText(url + deviceId), TvTimeModel.class);
	}

	public SyncGroupModel SyncGroupFindByDeviceId(String url, String deviceId) {
		return fromJson(getText(url + deviceId), SyncGroupModel.class);
	}

	/**
	 * 服务器时间，按 dtformat 格式的文本
	 */
	public String SyncTimeFindByDtformat(String url, String dtformat) {
		String text = getText(url + dtformat);
		// Trimmed to drop surrounding whitespace; a failed request stays null.
		return text == null ? null : text.trim();
	}

	/**
	 * 人脸库：本设备待注册的人脸、全部人脸(应答原文)；respondGetFaceData 回报注册失败的条目(json数组)
	 */
	public String GetFaceDataByDeviceId(String deviceId) {
		// GET through the class/method URL; the reply text is returned unparsed, or null on
		// failure.
		return getText(GenerateGetRequestUrl("PlayerService", "GetFaceDataByDeviceId", deviceId));
	}

	public String GetAllFaceDataByDeviceId(String deviceId) {
		return getText(GenerateGetRequestUrl("PlayerService", "GetAllFaceDataByDeviceId", deviceId));
	}

	public String respondGetFaceData(String deviceId, String data) {
		// Sent as a two-element argument array, with deviceId first and data second.
		return getText(GenerateGetRequestUrl("PlayerService", "respondGetFaceData", deviceId, data));
	}

	private <T> T fromJson(String json, Class<T> clazz) {
		// Empty or null text gives null without calling GSON.
		return TextUtils.isEmpty(json) ? null : GSONHelper.getInstance().fromJson(json, clazz);
	}

	/**
	 * GET 请求的应答文本；失败时为null
	 */
	private String getText(String url) {
		// A fresh client per call, closed in finally whether the request succeeds or throws.
		AndroidHttpClient client = AndroidHttpClient.newInstance("PlayerService");
		try {
			return new HttpGet(client).request(url);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			return null;
		} finally {
			client.close();
		}
	}
}
