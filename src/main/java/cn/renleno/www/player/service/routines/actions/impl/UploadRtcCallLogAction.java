/*
 * Uploads stored RTC call-server log records and media recording files to the server's web URL.
 * doWork reads every CallServerLog row through PlayerInfoDbHelper and posts them as JSON in
 * batches of 50 through OkHttpHelper. A batch's rows are deleted only in the success callback, and
 * only when the response text contains "true". Then, on KitKat or later, it uploads each
 * MediaRecordManager recording with HttpUpload.uploadRecord. Each recording that uploads is
 * deleted. The constructor ignores its message.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.download.HttpUpload;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.player.services.routines.remote.PlayerService;
import cn.renleno.www.player.services.rtc.model.CallServerLog;
import cn.renleno.www.player.utils.thread.ThreadTool;
import cn.renleno.www.serialization.GSONHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.bradarex.apprtc.MediaRecordManager;

public class UploadRtcCallLogAction extends ActionBase {
	private String tag = getClass().getSimpleName();


	public UploadRtcCallLogAction(java.lang.String message) {

	}

	@Override
	public boolean doWork() throws InterruptedException {
		boolean ret = false;
		try {

			ApplicationStateManager appMgr = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
			ServerManager serverMgr = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
			ConfigurationManager cfgMgr = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
			Context context = appMgr.getContext();
			String deviceid = SystemService.getDeviceId(context);
			String url = serverMgr.getWebUrl();
			new PlayerService(url);

			PlayerInfoDbHelper playerInfoDbHelper = PlayerInfoDbHelper.getInstance();
			List<CallServerLog> serverLogs = playerInfoDbHelper.selectAllCallServerLog();
			if (serverLogs != null && !serverLogs.isEmpty()) {
				ThreadTool.checkInterruped();
				int totalCount = serverLogs.size();
				int packNum = 50; //一个包含的数量
				// Ceiling division, with totalCount at least 1 because of the emptiness check. For
				// 120 records, (119 / 50) + 1 = 3 batches covering indices 0-50, 50-100 and
				// 100-120.
				int packCount = (totalCount - 1) / packNum + 1;
				for (int i = 0; i < packCount; i++) {
					List<CallServerLog> list = serverLogs.subList(packNum * i, Math.min(packNum * (i + 1), totalCount));

					// A final reference to the batch view, so the callback deletes exactly the
					// rows it sent.
					final List<CallServerLog> list2 = list;
					Map<String, String> params = new HashMap<String, String>();
					String ss = GSONHelper.getInstance().toJson(list);
					params.put("rtcCallLog", ss);
					// Batch outcomes are seen only in these callbacks and never change ret, so
					// doWork's result does not reflect whether any batch was accepted.
					OkHttpHelper.getInstance().post(url + "/wm-api/wm/rtc-log-call/uploadRtcCallLog?deviceId=" + deviceid, params, new BaseCallback<String>() {
						@Override
						public void onBeforeRequest(Request request) {

						}

						@Override
						public void onFailure(Request request, Exception e) {

						}

						@Override
						public void onResponse(Response response) {

						}

						@Override
						public void onSuccess(Request request, Response response, String responseStr, String message, String responsecode) {

							// Any response containing the substring "true" counts as accepted.
							// Rows of rejected or failed batches stay in the database for a later
							// run.
							if (!TextUtils.isEmpty(responseStr) && responseStr.contains("true")) {
								output("uploadRtcCallLog true");
								PlayerInfoDbHelper.getInstance().deleteCallServerLog(list2);

							}

						}

						@Override
						public void onError(Response response, int code, Exception e) {
							Log.d("44444", "onError");
						}
					});


				}

			} else {
				Log.d("44444", "2222");
			}

			// Recording files are gathered only on API 19 or later. Older devices upload call logs
			// alone.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				List<String> fileList = MediaRecordManager.getInstance().getRecordFiles();
				if (fileList != null && !fileList.isEmpty()) {
					ThreadTool.checkInterruped();
					for (String logItem : fileList) {
						if (updateLog(url, logItem, deviceid)) {
							this.output("updateError " + logItem);
							super.output(tag + ":updateError true");
						}
					}
				}
			}
			// True even when there were no records or files, or when some recording uploads
			// failed.
			ret = true;
		} catch (InterruptedException iex) {
			Log.e(tag,iex.toString());
			throw iex;
		} catch (Exception ex) {
			Log.e(tag,ex.toString());
			super.output("Exception in " + tag + ":" + ex.toString());
			PlayerLogWriter.getLogWriter().log(ex);
		}
		super.result(this, ret);
		return ret;
	}

	/**
	 * Unlike the general log action, a successful upload always deletes the local recording, with
	 * no auto-delete flag to consult.
	 */
	private boolean updateLog(String serverAddr, String filename, String deviceid) throws InterruptedException {
		HttpUpload client = new HttpUpload(serverAddr);
		boolean ret = client.uploadRecord(filename, deviceid);
		if (ret) {
			File f = new File(filename);
			f.delete();
		}
		return ret;
	}

	@Override
	public boolean discardWhenDoWorkFailed() {
		return true;
	}

	@Override
	public boolean prepare() throws InterruptedException {
		ServerManager serverMgr = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
		boolean ret = serverMgr.waitWebReady(5000);
		return ret;
	}

	@Override
	public boolean discardWhenPrepareFailed() {
		return true;
	}

}
