/*
 * Parses a JSON upload request into an UploadFilterModel and, when run, uploads categories of
 * device files to the server's web URL, chosen by bit flags in the model's type. doWork first
 * deletes week-old logs and sets a cutoff five minutes in the past. It then runs each flagged
 * branch in turn: statistics (1), hardware info (2), interaction info (4), storage info (0x10),
 * debug (0x20) and error logs (0x40). Every upload goes through updateLog, which removes the local
 * file on success when the model asks for auto-delete. prepare runs first and waits on the server
 * manager with an argument of 5000.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.base.deviceinfomodel.HardwardInfoModel;
import cn.renleno.www.models.base.message.UploadFilterModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.HardwardInfoManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.download.HttpUpload;
import cn.renleno.www.player.utils.thread.ThreadTool;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UploadLogAction extends ActionBase {
	private String tag = getClass().getSimpleName();
	private UploadFilterModel model;
	private DecimalFormat format=new DecimalFormat("0.00");
	private Gson gson= GSONHelper.getInstance();
	private  final String type="hardware";
	/**
	 * An empty or unparsable message leaves model null. doWork then skips every upload but still
	 * reports true.
	 */
	public UploadLogAction(java.lang.String message) {
		if(TextUtils.isEmpty(message)) {
			return;
		}
		try {
			model = gson.fromJson(message,
					UploadFilterModel.class);
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		}
	}

	@Override
	public boolean doWork() throws InterruptedException {
		boolean ret = false;
		try {
			if (this.model != null) {
				ApplicationStateManager appMgr = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
				LogManager logMgr = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
				ServerManager serverMgr = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);

				Context context = appMgr.getContext();
				String deviceid = SystemService.getDeviceId(context);
				String url = serverMgr.getWebUrl();

				//删除一周之前的上传文件
				try {
					logMgr.delExpiredLogOfOneWeekAgo();
				} catch (Exception ex) {
					PlayerLogWriter.getLogWriter().log(ex);
				}

				Date date = new Date();
				// If Calendar fails, date stays at the current time. Otherwise it is five minutes
				// earlier, and this value is the date passed to the statistic, interaction and
				// debug file queries.
				Calendar calendar = null;
				try {
					calendar = Calendar.getInstance();
					calendar.add(Calendar.MINUTE, -5);
					date = calendar.getTime();
				} catch (Exception ex) {
					PlayerLogWriter.getLogWriter().log(ex);
				}

				List<String> fileList;
				int type = this.model.getType();
				HashMap<String, String> dateFilterMap = this.model.getFilter();
				// isDayFilter is true only for a non-null, non-empty filter map. When it is false,
				// each list-based branch uploads just the first file returned by its query.
				boolean isDayFilter = false;
				if (dateFilterMap != null
						&& (dateFilterMap == null || !dateFilterMap.isEmpty())) {  //如果字典不为空，且不是空集合，则为日期过滤
					isDayFilter = true;
				}


				// type is a bit mask checked independently per branch. For example, type 0x41 (65)
				// runs only the statistic and error branches, and type 0 uploads nothing.
				if ((type & 1) == 1) {
					fileList = logMgr.getFiles(date, model.getFilter(),
							false);
					if (fileList != null && !fileList.isEmpty()) {
						ThreadTool.checkInterruped();
						if (!isDayFilter) {
							// subList(0, 1) is safe here because the emptiness check above
							// guarantees at least one element.
							fileList = fileList.subList(0, 1);
						}
						for (String logItem : fileList) {
							if (updateLog(url,logItem, "statistic", deviceid)) {
								this.output("updateLog " + logItem);
								super.output(tag + ":updateLog true");
							}
						}
					}
				}

				if ((type & 2) == 2) {
					HardwardInfoManager hardwardinfoManager = (HardwardInfoManager) ManagerProvider.getManager(ManagerProvider.HARDWARDINFOMANAGER);
					DeviceInfoHelper pInformation = new DeviceInfoHelper(context);
					String mainboardInfo=DeviceInfoHelper.getBaseBoard();
					String memoryInfo = pInformation.getMemInfo();
					String externalMemoryInfo=pInformation.getSDCardMemory();
					// cpuLoad is scaled to a percentage and formatted with two decimals, so a load
					// of 0.1234 becomes "12.34".
					String cpuUsageInfo=format.format(DeviceInfoHelper.cpuLoad()*100.0F);

					// 硬件信息结构实例创建存到文件中
					HardwardInfoModel hardwardInfoModel = new HardwardInfoModel();
					hardwardInfoModel.setMainboard(mainboardInfo);
					hardwardInfoModel.setMemory(memoryInfo);
					hardwardInfoModel.setExternalMemory(externalMemoryInfo);
					hardwardInfoModel.setCPU(cpuUsageInfo);


					// Appends one JSON record ending in CRLF to the hardware store, then uploads
					// whatever file getTodayHardwardInfo returns. A null file means nothing is
					// uploaded.
					hardwardinfoManager.SaveHardwardInfo(gson.toJson(hardwardInfoModel)+"\r\n");
					String hardwardFile = hardwardinfoManager.getTodayHardwardInfo();
					Log.i(tag,"save HardwareInfo:"+hardwardFile);
					if (hardwardFile == null) {
						ret = false;
					}
					else{
						try {
							if (updateLog(url,hardwardFile, "hardware", deviceid)) {
								this.output("upload HardwareInfo:" + hardwardFile);
								Log.i(tag, "upload HardwareInfo:" + hardwardFile);
							}
							// Set even when the upload itself returned false. Only an exception
							// inside the upload skips it.
							ret = true;
						} catch (Exception ex) {
							Log.e(tag,ex.toString());
							PlayerLogWriter.getLogWriter().log(ex);
						}
					}
				}

				if ((type & 4) == 4) {
					fileList = logMgr.getInteractionInfoFiles(date,model.getFilter(),
							false);
					if (fileList != null && !fileList.isEmpty()) {
						ThreadTool.checkInterruped();
						if (!isDayFilter) {
							fileList = fileList.subList(0, 1);
						}
						for (String logItem : fileList) {
							if (updateLog(url,logItem, "interactioninfo", deviceid)) {
								this.output("updateInteractioninfo " + logItem);
								super.output(tag + ":updateInteractioninfo true");
							}
						}
					}
				}

				// Error logs come from the log writer filtered only by the model's map, without
				// the five-minute date cutoff.
				if ((type & 0x40) == 0x40) {
					fileList = PlayerLogWriter.getLogWriter().getErrorLogs(
							model.getFilter());
					if (fileList != null && !fileList.isEmpty()) {
						ThreadTool.checkInterruped();
						if (!isDayFilter) {
							fileList = fileList.subList(0, 1);
						}
						for (String logItem : fileList) {
							if (updateLog(url,logItem, "error", deviceid)) {
								this.output("updateError " + logItem);
								super.output(tag + ":updateError true");
							}
						}

					}
				}

				// Disk info for the configured mount is written to temp/sdinfo/sdinfo.txt under
				// the work directory. It is uploaded only when the collector reports success and
				// the file exists.
				if ((type & 0x10) == 0x10) {
					String mount = ((ConfigurationManager) ManagerProvider
							.getManager(ManagerProvider.CONFIGMANAGER)).getMount();
					String localPath = ((ConfigurationManager) ManagerProvider
							.getManager(ManagerProvider.CONFIGMANAGER))
							.getWorkDirectory() + "/temp/sdinfo/sdinfo.txt";
					boolean b = DeviceInfoHelper.collectStorageDiskInfo(mount, localPath);
					if(b){
						File file = new File(localPath);
						if(file.exists()){
							ThreadTool.checkInterruped();


							if (updateLog(url,localPath, "sd", deviceid)) {
								this.output("updateSDinfo " + localPath);
								super.output(tag + ":updateSDinfo true");
							}

						}
					}
				}

				if ((type & 0x20) == 0x20) {
					fileList = logMgr.getDebugFiles(date, model.getFilter(),
							false);
					if (fileList != null && !fileList.isEmpty()) {
						ThreadTool.checkInterruped();
						if (!isDayFilter) {
							fileList = fileList.subList(0, 1);
						}
						for (String logItem : fileList) {
							if (updateLog(url,logItem, "debug", deviceid)) {
								this.output("updateDebug " + logItem);
								super.output(tag + ":updateDebug true");
							}
						}
					}
				}

			}
			// Reached whenever no exception escapes, so the result is true even when individual
			// uploads failed or the model was null.
			ret = true;
		} catch (InterruptedException iex) {
			Log.e(tag,iex.toString());
			throw iex;
		} catch (Exception ex) {
			Log.e(tag,ex.toString());
			super.output("Exception in " + tag + ":" + ex.toString());
			PlayerLogWriter.getLogWriter().log(ex);
		}

		// Notifies the registered result observer (the handler) before returning the same value.
		super.result(this, ret);

		return ret;
	}

	/**
	 * A new HttpUpload is created per file, and type labels the category on the server. A failed
	 * upload leaves the file in place. A successful one deletes it only if the model's auto-delete
	 * flag is set, and the delete result is ignored.
	 */
	private boolean updateLog(String serverAddr, String filename, String type, String deviceid) throws InterruptedException {
		HttpUpload client = new HttpUpload(serverAddr);
		boolean ret = client.upload(filename, type, deviceid);
		if (ret) {
			if (this.model != null && this.model.isAutoDelete()) {
				File f = new File(filename);
				f.delete();
			}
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
