/*
 * Handles two broadcasts: one shows or hides a shared loading dialog, and the media-mounted event
 * runs an import chain of AsyncTasks against the mounted root held in the path field. The chain
 * runs SetStaticIpTask, CheckPlayconfigTask, SetPlayconfigTask when a config folder exists,
 * CheckRegisterTask, RegisterTask when a response file exists, then CheckZipTask, and each task
 * launches the next. CheckZipTask either copies an already unpacked folder with CopyTask or first
 * unpacks the newest zip with UnzipTask. Routines and the player holder are stopped before
 * unpacking or copying, and restarted when copying ends or unpacking fails. The tasks share the
 * receiver's context, path, config and loadingDialog fields and write progress text into the
 * static LoadingDialog singleton.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.base.config.Config;
import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.base.ipaddr.IpAddrDemo;
import cn.renleno.www.models.base.ipaddr.ServerIpAndPort;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.helper.base.PlayerConfigHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LocalProgramManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.board.YiSheng3328Board;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.utils.CopyFileUtil;
import cn.renleno.www.player.utils.FileUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.UnzipFileUtil;
import cn.renleno.www.validate.SoftValidate;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * @Description 显示UI广播接收器
 * 
 * 
 */
public class PlayerViewReceiver extends BroadcastReceiver {

	/**
	 * Log tag used by removeFile and SetPlayconfigTask when writing to Logcat.
	 */
	private static final String tag = PlayerViewReceiver.class.getSimpleName();

	public static final String ACTION_CALLLOG = "cn.renleno.www.player.calllog";

	/**
	 * Broadcast action whose boolean extra EX_LOADING_BOOLEAN shows the loading dialog when true
	 * and dismisses it when false, which is also the default when the extra is missing.
	 */
	public static final String ACTION_LOADING = "cn.renleno.www.player.loading";
	public static final String EX_LOADING_BOOLEAN = "state";
	public static final String ACTION_DRAWVIEW = "cn.renleno.www.player.DRAGVIEW";
	
	/**
	 * Dialog used by every task in the chain for status text; it keeps pointing at the instance
	 * fetched in onReceive even after setLoadingState(false) clears the singleton.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Refreshed on every broadcast and read by SetStaticIpTask to apply the server address, port
	 * and player name.
	 */
	private ConfigurationManager config;
	/**
	 * Root of the mounted storage; every task that scans for files starts here, so the
	 * media-mounted branch must set it before the chain begins.
	 */
	File path;
	/**
	 * Context of the latest broadcast, used by the tasks for strings, toasts and system calls.
	 */
	Context context;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		context = ctx;
		String action = intent.getAction();
		config = (ConfigurationManager) ManagerProvider.getManager(2);

		// For ACTION_LOADING only the dialog's visibility changes; the detail area and its toggle
		// button are hidden either way.
		if (action.equals(ACTION_LOADING)) {
			loadingDialog = LoadingDialog.getLoadingDialog(ctx);
			loadingDialog.setLoadingState(intent.getBooleanExtra(
					EX_LOADING_BOOLEAN, false));
			loadingDialog.setDetails(false);
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			
			path = new File(intent.getDataString().substring(7));
			// The test below is a substring match of the mount's last path segment against the
			// whole work directory path, so a mount named "usb" also matches a work directory such
			// as "/mnt/usb1/res", and the import is then skipped with a toast.
			String dir = ((ConfigurationManager) ManagerProvider
					.getManager(ManagerProvider.CONFIGMANAGER))
					.getWorkDirectory();
			// 挂载的目录已被用作工作目录时不处理
			if (dir.contains(path.getName())) {

				Toast.makeText(
						ctx,
						ctx.getResources().getString(
								R.string.usedresdir), Toast.LENGTH_LONG)
						.show();
				return;
			}
			// A mount that no longer exists ends the broadcast before any dialog is shown.
			if (path == null || !path.exists()) {
				return;
			}

			// Clearing the singleton forces getLoadingDialog to build a new dialog bound to this
			// broadcast's context instead of reusing one built with an earlier context.
			LoadingDialog.ld = null;
			loadingDialog = LoadingDialog.getLoadingDialog(ctx);
			loadingDialog.setLoadingState(true);
			loadingDialog.setDetails(true);
			loadingDialog
					.setMessage(ctx.getResources().getString(
							R.string.checking));
			
			try {
				// Starts the import chain; every later task is launched by the one before it, so
				// nothing else is started here.
				new SetStaticIpTask().execute();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}

	}
	
	/**
	 * 启动所有Routine和节目播放组件
	 */
	private void startAll() {
		// Called when copying ends or unpacking fails, to resume the routines that stopAll stopped
		// and then the player holder.
		RoutineManager manager = (RoutineManager) ManagerProvider
				.getManager(ManagerProvider.ROUTINEMANAGER);

		for (IRoutine routine : manager.getRoutines()) {

			routine.start();

		}

		ApplicationStateManager appStateMgr = (ApplicationStateManager) ManagerProvider
				.getManager(ManagerProvider.APPMANAGER);

		appStateMgr.getPlayerHolder().start();
	}

	/**
	 * 停止所有Routine和节目播放组件
	 */
	private void stopAll() {
		// Any failure while stopping is logged and swallowed, so CheckZipTask still goes on to
		// unpack or copy.
		try{
			RoutineManager manager = (RoutineManager) ManagerProvider
					.getManager(ManagerProvider.ROUTINEMANAGER);

			for (IRoutine routine : manager.getRoutines()) {

				routine.stop();

			}

			ApplicationStateManager appMgr = (ApplicationStateManager) ManagerProvider
					.getManager(ManagerProvider.APPMANAGER);

			appMgr.getPlayerHolder().stop();
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}
	}

	/**
	 * Returns the entry with the largest lastModified, or null for a null or empty array; on ties
	 * the earlier entry stays. Example: times 100, 300, 200 give the second file. The latesttime
	 * == 0 test means that while every time seen is 0, each later file replaces the previous pick.
	 */
	private File getLastFile(File[] files) {
		if(files==null||files.length==0){
			return null;
		}
		long latesttime = 0;
		File lastf = null;
		for (File file : files) {
			long lastmtime = file.lastModified();
			if (latesttime == 0 || latesttime < lastmtime) {
				latesttime = lastmtime;
				lastf = file;
			}
		}

		return lastf;
	}

	/**
	 * 通过root权限执行mv命令移动文件
	 * 
	 * @param oldPath 源文件路径
	 * @param newPath 目标文件路径
	 * @throws IOException
	 */
	public void removeFile(String oldPath, String newPath)
			throws IOException {
		
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su"); // 切换到root帐号
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// Both paths are single-quoted so spaces and shell characters in mounted paths stay
			// literal; the exit line then closes the root shell so waitFor can return.
			os.writeBytes("mv " + shellQuote(oldPath) + " " + shellQuote(newPath) + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			// Errors are logged and not rethrown, so callers do not receive an IOException from
			// this body, and a failed mv leaves the source file where it was.
			Log.e(tag, e.toString());
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	// 用单引号包裹路径，避免路径中的特殊字符被shell解释
	private static String shellQuote(String value) {
		// Each embedded quote becomes '\'' (close, escaped quote, reopen); for example a'b becomes
		// 'a'\''b'. A null value turns into the literal text null.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}


	// 显示进度对话框
	public static class LoadingDialog extends BaseDialog {
		/**
		 * Private so the dialog is only built through getLoadingDialog.
		 */
		private LoadingDialog(Context context, int theme) {
			super(context, theme);
		}

		// 获取引用
		private static LoadingDialog ld;

		// 获取展开按钮的引用
		private static Button spreadedbtn;

		// 获取进度ScrollView的引用
		private static ScrollView sv;

		// 获取当前对象的引用状态
		public boolean isUsing() {
			// Checks the shared static reference, not this instance, so it reports whether the
			// singleton currently holds any dialog.
			return ld != null ? true : false;
		}

		//初始化对话框对象，设置布局文件和一些参数，添加一个展开按钮，以及点击事件
		public static synchronized LoadingDialog getLoadingDialog(
				final Context context) {

			// Built once per singleton lifetime; setLoadingState(false) after a dismissal, or
			// onReceive, resets ld to null, and the next call builds a fresh dialog with the new
			// context.
			if (ld == null) {
				ld = new LoadingDialog(context, R.style.LoadingProgressDialog);
				ld.setContentView(R.layout.loadingview);
				// The back key cannot close it; only setLoadingState(false) dismisses it.
				ld.setCancelable(false);

				ld.getWindow().getAttributes().gravity = Gravity.CENTER;

				// The button and scroll view go into static fields so setDetails and
				// setProgressMsg reach the views of the current dialog.
				spreadedbtn = (Button) ld.findViewById(R.id.spreadedbtn);
				sv = (ScrollView) ld.findViewById(R.id.progresssv);

				spreadedbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button text doubles as toggle state: the advanced label means the
						// progress area is hidden, so a click shows it and switches the label to
						// simple, and the reverse on the next click.
						if (((Button) v).getText().equals(
								context.getResources().getString(
										R.string.advanced))) {
							sv.setVisibility(View.VISIBLE);

							((Button) v).setText(context.getResources()
									.getString(R.string.simple));
						} else {

							sv.setVisibility(View.GONE);

							((Button) v).setText(context.getResources()
									.getString(R.string.advanced));
						}

					}
				});
			}

			return ld;
		}

		//设置是否展开（true时显示ScrollView和展开按钮，false隐藏）
		public void setDetails(boolean state) {
			// Uses the static views set by getLoadingDialog, so the dialog must have been obtained
			// first.
			if (state) {
				sv.setVisibility(View.VISIBLE);
				spreadedbtn.setVisibility(View.VISIBLE);
			} else {
				sv.setVisibility(View.GONE);
				spreadedbtn.setVisibility(View.GONE);
			}
		}

		//窗口焦点变化时调用，通过AnimationDrawable对象开始动画
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {

			// The loading image's background must be an AnimationDrawable; starting it from the
			// focus callback means the frames begin once the window is on screen.
			if (ld != null) {

				ImageView imageView = (ImageView) ld
						.findViewById(R.id.loadingImageView);

				AnimationDrawable animationDrawable = (AnimationDrawable) imageView
						.getBackground();
				animationDrawable.start();
			}

		}
		//设置进度信息
		public void setMessage(String msg) {
			// Ignored after a dismissal has cleared the singleton.
			if (ld != null) {
				TextView text = (TextView) ld.findViewById(R.id.loadingmessage);
				if (text != null) {
					text.setText(msg);
				}
			}
		}
		
		//设置进度条信息
		public void setProgressMsg(String progressMsg) {
			if (ld != null) {
				TextView text = (TextView) ld.findViewById(R.id.progresstv);
				if (text != null) {
					// Replaces the whole progress text with the latest message rather than
					// appending to it.
					text.setText(progressMsg);
					
					// The scroll is posted so it runs after the new text has been laid out;
					// scrolling at once would use the old content height.
					text.post(new Runnable() {  
					    public void run() {  
					    	sv.fullScroll(ScrollView.FOCUS_DOWN);  
					    }  
					});
				}
			}
		}

		//设置加载对话框的显示状态
		public void setLoadingState(boolean state) {
			// Showing twice has no extra effect; dismissing also clears the singleton so the next
			// getLoadingDialog builds a new dialog, but only when the dialog is currently showing.
			if (ld != null) {
				if (state) {
					if (!ld.isShowing()) {
						ld.show();
					}
				} else {
					if (ld.isShowing()) {
						ld.dismiss();
						ld = null;
					}
				}
			}
		}
	}
	
	
	/**
	 * 异步设置固定IP的任务
	 * 
	 *
	 */
	public class SetStaticIpTask extends AsyncTask<File, String, Boolean>
			implements Observer {
		//从u盘找的xml
		File[] xmlFiles;
		/**
		 * Assigned inside setIpAddr and used by onPostExecute for the detailed toast's context; a
		 * true result always means setIpAddr ran, so it is set by then.
		 */
		private ApplicationStateManager application;
		/**
		 * Reused across showToast calls so its custom view is inflated only once.
		 */
		private Toast toast;
		//解析xml文件得到IpAddrDemo对象集合，直接选取符合条件的IpAddrDemo对象
		private IpAddrDemo ChooseIpAddrDemo = null;
		/**
		 * Filled from the Server and Server2 tags while analyzeXmlPull parses, written back by
		 * createXml, and left set even if parsing fails later in the file.
		 */
		ServerIpAndPort serverIpAndPort = null;

		//设置静态IP
		@Override
		protected Boolean doInBackground(File... params) {
			// Any file whose name merely contains staticIps.xml matches, such as a copy with a
			// prefix.
			xmlFiles=path.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.contains("staticIps.xml")) {
						return true;
					} else {
						return false;
					}
				}
			});
			//如果根目录下找不到则在子目录中找
			if (xmlFiles == null || xmlFiles.length==0) {
				// The fallback looks only one folder level below the root; deeper folders are not
				// scanned.
				File[] filesPat = path.listFiles();
				ArrayList<File> xmllist = new ArrayList<File>();
				if(filesPat!=null){
					for(File file:filesPat){
						if(file.isDirectory()){
							File[] inZipFiles = file.listFiles(new FilenameFilter() {
								
								@Override
								public boolean accept(File dir, String filename) {
									if (filename.contains("staticIps.xml")) {
										return true;
									} else {
										return false;
									}
								}
							});
							if (inZipFiles != null && inZipFiles.length!=0) {
								for (File file2 : inZipFiles) {
									xmllist.add(file2);
								}
							}
						}
					}
				}
				
				
				int size = xmllist.size();
				xmlFiles = xmllist.toArray(new File[size]);
			}
			if (xmlFiles != null && xmlFiles.length!=0) {
				try {
					// With several candidates, the most recently modified file is used.
					File lastFile = getLastFile(xmlFiles);
					// The same file is passed both as a path to parse and as a File to overwrite
					// once an address is claimed.
					return setIpAddr(lastFile.getPath(),lastFile);
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}

			}
			return false;
		}
		/**
		 * 设置静态IP
		 * @param path xml的路径
		 * @return 是否设置成功
		 */
		private boolean setIpAddr(String path,File file) {
			// The device id decides which entry this player has already claimed; application is
			// assigned here as a side effect for onPostExecute.
			String deviceId = SystemService.getDeviceId((application = (ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER))
					.getContext());
			
			File xmlFile = new File(path);

			if (xmlFile.exists()) {
				CopyOnWriteArrayList<IpAddrDemo> ipAddrDemos = null;
				try {
					// A parse error is reported through publishProgress, which shows the error
					// toast on the UI thread, and ipAddrDemos stays null.
					ipAddrDemos = analyzeXmlPull(path);
				} catch (Exception e1) {
					publishProgress(context.getString(R.string.static_ip_error));

					PlayerLogWriter.getLogWriter().log(e1);
				}
				// With no address entries the file may still carry a Server tag; then server IP
				// and port are applied, the command routine is restarted, player info is reported,
				// and the method returns true even though no static IP was set.
				if (ipAddrDemos == null || ipAddrDemos.size() == 0 ) {
					try{
						if (serverIpAndPort != null) {
							config.setServerIp(serverIpAndPort.getIp());
							// setServerIp runs before parseInt, so a non-numeric port leaves the
							// new IP stored with the old port, skips the restart, and the
							// swallowed exception lets the method fall through to false.
							config.setWebPort(Integer.parseInt(serverIpAndPort.getPort()));
							
							RoutineManager manager = (RoutineManager) ManagerProvider
									.getManager(ManagerProvider.ROUTINEMANAGER);
							//重新初始化服务器连接的常驻程序
							manager.getCommandRoutine().restart();
							// ActionManager.getHandler(REPORT_PLAYER_INFO) is called with (true, null) each time
							// the name or server changes.
							ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
							return true;
						}
					}catch (Exception e) {
					}
					
				} else {
					// Entries are tried in file order and the first one that is either free or
					// already claimed by this device is chosen, so at most one address is
					// attempted. Example: A used by another id, B unused, C used by this id gives
					// B, not C.
					for (int i = 0; i < ipAddrDemos.size(); i++) {
						//判断此次循环的这个IP对象是否已经被使用了
						IpAddrDemo ipAddrDemo = ipAddrDemos.get(i);
						if (ipAddrDemo.isUsed()) {
							if(deviceId.equals(ipAddrDemo.getDeviceId())){
								try{
									ChooseIpAddrDemo = ipAddrDemo;
									
									try{
										// The name and server updates each have their own try, so
										// a failure in one still lets the address be set.
										if (!TextUtils.isEmpty(ipAddrDemo.getDeviceName())) {
											config.setPlayerLocalName(
													ipAddrDemo.getDeviceName(), context);
											ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
										}
									}catch (Exception e) {
									}
											
									try{
										if (serverIpAndPort != null) {
											config.setServerIp(serverIpAndPort.getIp());
											config.setWebPort(Integer.parseInt(serverIpAndPort.getPort()));
											
											RoutineManager manager = (RoutineManager) ManagerProvider
													.getManager(ManagerProvider.ROUTINEMANAGER);
											//重新初始化服务器连接的常驻程序
											manager.getCommandRoutine().restart();
											ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
										}
									}catch (Exception e) {
									}
									// Only a successful address change marks the entry used with
									// this device id and rewrites the file; on failure the file is
									// left as it was and false is returned.
									boolean flag = SystemService.setEthIPAddress(
											context, ipAddrDemo);
									if (flag) {
										ipAddrDemos.get(i).setUsed(true);
										ipAddrDemos.get(i).setDeviceId(deviceId);

										// On this board SystemService.createXmlToU writes the
										// file; otherwise createXml rewrites it here.
										if(BaseBoard.isBoard(YiSheng3328Board.class)){
											//创建xml
											SystemService.createXmlToU(context,ipAddrDemos, file,serverIpAndPort);
										}else{
											//创建xml
											createXml(ipAddrDemos, file);
										}
										
									}
									return flag;
								}catch (Exception e) {
									return false;
								}
							}else{
								//当次循环的IP对象被使用且不是本机时，换下一个IP设置
								continue;
							}
						}else{
							// Same steps as the branch above, taken when the entry is still free.
							try{
								ChooseIpAddrDemo = ipAddrDemo;
								
								try{
									if (!TextUtils.isEmpty(ipAddrDemo.getDeviceName())) {
										config.setPlayerLocalName(
												ipAddrDemo.getDeviceName(), context);
										ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
									}
								}catch (Exception e) {
								}

								try{
									if (serverIpAndPort != null) {
										config.setServerIp(serverIpAndPort.getIp());
										config.setWebPort(Integer.parseInt(serverIpAndPort.getPort()));
										
										RoutineManager manager = (RoutineManager) ManagerProvider
												.getManager(ManagerProvider.ROUTINEMANAGER);
										//重新初始化服务器连接的常驻程序
										manager.getCommandRoutine().restart();
										ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
									}
								}catch (Exception e) {
								}
								boolean flag = SystemService.setEthIPAddress(
										context, ipAddrDemo);
								if (flag) {
									ipAddrDemos.get(i).setUsed(true);
									ipAddrDemos.get(i).setDeviceId(deviceId);

									if(BaseBoard.isBoard(YiSheng3328Board.class)){
										//创建xml
										SystemService.createXmlToU(context,ipAddrDemos, file,serverIpAndPort);
									}else{
										//创建xml
										createXml(ipAddrDemos, file);
									}
								}
								return flag;
							}catch (Exception e) {
								return false;
							}
						}
					}
				}

			}
			// Reached when the file is missing, parsing left nothing usable, or every entry is
			// used by another device.
			return false;
		}
		
		//重写xml文件
		private void createXml(List<IpAddrDemo> ipAddrDemos, File file) {

			// Writes the same tags and attributes that analyzeXmlPull reads, so the rewritten file
			// can be parsed on the next mount; opening the stream without append truncates the
			// file before any tag is written.
			XmlSerializer serializer = Xml.newSerializer();
			FileOutputStream fos = null;
			try {
				// 为xml序列化器指定要写入的流对象
				fos = new FileOutputStream(file, false);
				serializer.setOutput(fos, "utf-8");
				// 写xml的头部<?xml version="1.0" encoding="utf-8"?>
				serializer.startDocument("utf-8", true);
				changeLine(serializer);
				// Server tags are written only when the parsed file had them; Server2 also needs a
				// non-blank second IP.
				if (serverIpAndPort != null) {
					// 写Server的起始标签
					serializer.startTag(null, "Server");
					// 写ip属性
					serializer.attribute(null, "ip",
							  serverIpAndPort.getIp() == null ? ""
							: serverIpAndPort.getIp());
					// 写port属性
					serializer.attribute(null, "port",
							  serverIpAndPort.getPort() == null ? ""
							: serverIpAndPort.getPort());
					// 写Server的结束标签
					serializer.endTag(null, "Server");
					changeLine(serializer);
					
					if (serverIpAndPort.getSecondIp() != null && !"".equals(serverIpAndPort.getSecondIp().trim())) {
						// 写Server2的起始标签
						serializer.startTag(null, "Server2");
						// 写ip属性
						serializer.attribute(null, "ip",
								  serverIpAndPort.getSecondIp() == null ? ""
								: serverIpAndPort.getSecondIp());
						// 写port属性
						serializer.attribute(null, "port",
								  serverIpAndPort.getSecondPort() == null ? ""
								: serverIpAndPort.getSecondPort());
						// 写Server2的闭合标签
						serializer.endTag(null, "Server2");
						changeLine(serializer);
					}
				}

				// 写IpAddrDemos的起始标签
				serializer.startTag(null, "IpAddrDemos");
				changeLine(serializer);
				// 遍历集合，写每一个ipAddrDemo元素
				for (int i = 0; i < ipAddrDemos.size(); i++) {
					// 一个ipAddrDemo对象
					IpAddrDemo ipAddrDemo = ipAddrDemos.get(i);
					// 写ipAddrDemo的起始标签
					serializer.startTag(null, "IpAddrDemo");
					// 写ip属性
					serializer.attribute(null, "ip",
							ipAddrDemo.getIp() == null ? ""
									: ipAddrDemo.getIp());
					// 写mask属性
					serializer.attribute(null, "mask",
							ipAddrDemo.getMask() == null ? ""
									: ipAddrDemo.getMask());
					// 写gateway属性
					serializer.attribute(null, "gateway",
							ipAddrDemo.getGateway() == null ? ""
									: ipAddrDemo.getGateway());
					// 写dns属性
					serializer.attribute(null, "dns",
							ipAddrDemo.getDns() == null ? "" : ipAddrDemo
									.getDns());
					// 写deviceId和deviceName属性
					serializer.attribute(null, "deviceId",
							ipAddrDemo.getDeviceId() == null ? ""
									: ipAddrDemo.getDeviceId());
					// Null fields become empty attributes, which the parser reads back as empty
					// strings; used is written as true or false, which Boolean.parseBoolean reads
					// back.
					serializer.attribute(null, "deviceName",
							ipAddrDemo.getDeviceName() == null ? ""
									: ipAddrDemo.getDeviceName());

					// 写used属性
					serializer.attribute(null, "used",
							String.valueOf(ipAddrDemo.isUsed()));
					// 写IpAddrDemo的结束标签
					serializer.endTag(null, "IpAddrDemo");
					changeLine(serializer);
				}
				// 写IpAddrDemos的结束标签
				serializer.endTag(null, "IpAddrDemos");
				// 写xml的结尾
				serializer.endDocument();
			} catch (Exception e) {
				// Errors are logged, not thrown, so setIpAddr still returns the result of the
				// address change.
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}

		}

		/**
		 * 在xml文件中换行
		 * @param serializer
		 */
		public void changeLine(XmlSerializer serializer) {
			try {
				// The line break is text between elements; analyzeXmlPull ignores text events, so
				// it only affects how the file reads.
				serializer.text("\r\n");
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
			}

		}

		/**
		 * 解析XML
		 */
		private CopyOnWriteArrayList<IpAddrDemo> analyzeXmlPull(String path) throws IOException,
				XmlPullParserException {
			// Holds the entry being built between its start and end tags.
			IpAddrDemo ipAddrDemo = null;
			// 得到xml文件的输入流
			InputStream slideInputStream = new FileInputStream(path);
			// 获取一个pull解析器的工厂实例
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 开启命名空间识别
			factory.setNamespaceAware(true);
			// 让工厂反馈一个解析器实例
			XmlPullParser xpp = factory.newPullParser();
			// 设置解析器要解析的document对象
			xpp.setInput(slideInputStream, "UTF-8");
			// 获取当前的事件。事件分别有开始文档、开始标签、文本、结束标签和结束文档
			int eventType = xpp.getEventType();
			//用来存储解析后的结果
			CopyOnWriteArrayList<IpAddrDemo> ipAddrDemos = null; 
			// 当eventType这个事件不是最终的结束文档事件时，我们就不断地向下解析
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Tag names are compared ignoring case; an attribute missing from a tag comes back
				// as null, and a missing used attribute reads as false.
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 开始文档事件
					// The list is created on START_DOCUMENT, the parser's first event, so it
					// exists before any tag is handled.
					ipAddrDemos = new CopyOnWriteArrayList<IpAddrDemo>();
					break;
				case XmlPullParser.START_TAG:// 开始标签
					// getName()方法用来获取当前事件中提取的标签名字
					String beginTagName = xpp.getName();
					// 如果当前标签名字等于IpAddrDemo
					if (beginTagName.equalsIgnoreCase("IpAddrDemo")) {
						// 直接实例化一个ipAddrDemo对象
						ipAddrDemo = new IpAddrDemo();
						// 获取ipAddrDemo标签的属性值
						ipAddrDemo.setIp(xpp.getAttributeValue(null, "ip"));
						ipAddrDemo.setMask(xpp.getAttributeValue(null, "mask"));
						ipAddrDemo.setGateway(xpp.getAttributeValue(null,
								"gateway"));
						ipAddrDemo.setDns(xpp.getAttributeValue(null, "dns"));
						ipAddrDemo.setDeviceId(xpp.getAttributeValue(null,
								"deviceId"));
						ipAddrDemo.setDeviceName(xpp.getAttributeValue(null,
								"deviceName"));
						ipAddrDemo.setUsed(Boolean.parseBoolean(xpp
								.getAttributeValue(null, "used")));
					} else if (beginTagName.equalsIgnoreCase("Server")) {
						// The existing holder is reused, so Server and Server2 fill the same
						// object in either order, and a later Server tag overwrites an earlier
						// one.
						if (serverIpAndPort == null) {
							serverIpAndPort = new ServerIpAndPort();
						}
						serverIpAndPort.setIp(xpp.getAttributeValue(null, "ip"));
						serverIpAndPort
								.setPort(xpp.getAttributeValue(null, "port"));
					} else if (beginTagName.equalsIgnoreCase("Server2")) {
						if (serverIpAndPort == null) {
							serverIpAndPort = new ServerIpAndPort();
						}
						serverIpAndPort.setSecondIp(xpp.getAttributeValue(null, "ip"));
						serverIpAndPort.setSecondPort(xpp.getAttributeValue(null, "port"));
					}
					break;
				case XmlPullParser.END_TAG:// 结束标签
					// 获取标签的名字
					String endTagName = xpp.getName();
					// 如果遇到了结束标签，判断此标签是否是IpAddrDemo
					if (endTagName.equalsIgnoreCase("IpAddrDemo")
							&& ipAddrDemo != null) {
						// 如果是，就直接添加到我们的集合当中
						ipAddrDemos.add(ipAddrDemo);
						// Cleared so a second closing tag cannot add the same entry again.
						ipAddrDemo = null;
					}
				// END_TAG falls through to default, which only breaks.
				default:
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				eventType = xpp.next();
			}
			slideInputStream.close();
			// A parse exception thrown above propagates to setIpAddr, which reports it.
			return ipAddrDemos;
		}

		/**
		 * 根据设置IP显示Toast
		 * @param context 上下文
		 * @param ChooseIpAddrDemo 设置的IP对象
		 * @param type 显示Toast的时间间隔（1为长时间，0为短时间）
		 */
		private synchronized void showToast(Context context, IpAddrDemo ChooseIpAddrDemo, int type) {
			
			// The custom toast and its inflated view are created once per task and reused on later
			// calls.
			if (toast == null) {
				toast = new Toast(context);
				
				View v = LayoutInflater.from(context).inflate(R.layout.toast_xml,
						null);
				toast.setView(v);
			}
			View v = toast.getView();

			TextView text = (TextView) v.findViewById(R.id.text_view);
			
			text.setText("");
			try {
				String serverIpT = "服务器IP:";
				// Missing server values show as empty text; a missing device name falls back to
				// the configured local name.
				String serverIp = serverIpAndPort != null
						&& serverIpAndPort.getIp() != null ? serverIpAndPort
						.getIp() : "";
				String portT = "服务器端口:";
				String port = serverIpAndPort != null
						&& serverIpAndPort.getPort() != null ? serverIpAndPort
						.getPort() : ""; 
				String deviceNameT = "终端名称:";
				String deviceName = ChooseIpAddrDemo != null
						&& ChooseIpAddrDemo.getDeviceName() != null ? ChooseIpAddrDemo
						.getDeviceName() : config.getPlayerLocalName();
				String ipAddrT = "静态IP:";
				String ipAddr = ChooseIpAddrDemo != null
						&& ChooseIpAddrDemo.getIp() != null ? ChooseIpAddrDemo
						.getIp() : "";
				
				// Four lines, each a label and its value, joined by newlines; the spans below
				// colour the values.
				String zongString = serverIpT + serverIp + "\n" + portT + port 
						+ "\n" + deviceNameT + deviceName + "\n" + ipAddrT + ipAddr;
				Spannable sp = new SpannableString(zongString);
				int color = Color.rgb(0xad, 0xea, 0x45);
				sp.setSpan(new ForegroundColorSpan(color),
						serverIpT.length(), (serverIpT + serverIp).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Each offset adds one per newline before that value. Example: both labels are 6
				// characters, so a server IP of length 8 spans 6 to 14, and the port value starts
				// at 6 + 8 + 6 + 1 = 21.
				sp.setSpan(new ForegroundColorSpan(color),
						(serverIpT + serverIp + portT).length() + 1, (serverIpT + serverIp
								+ portT + port).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(color), (serverIpT + serverIp
						+ portT + port + deviceNameT)
						.length() + 2, (serverIpT + serverIp
								+ portT + port + deviceNameT + deviceName).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(color), (serverIpT + serverIp
						+ portT + port + deviceNameT + ipAddrT)
						.length() + 3, (serverIpT + serverIp
								+ portT + port + deviceNameT + deviceName + ipAddrT + ipAddr).length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.append(sp);
			} catch (Exception e) {

			}

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			
			 // The toast's top edge sits half the screen height below the top, placing it in the
			 // lower half.
			 int height = wm.getDefaultDisplay().getHeight();
			 // 调整Toast的显示位置，距顶部屏幕高度的一半
		     toast.setGravity(Gravity.TOP, 0, height / 2);

			// type is passed straight through, so callers supply Toast.LENGTH_LONG or
			// Toast.LENGTH_SHORT.
			toast.setDuration(type);
			toast.show();
		}

		/**
		 * 设置静态IP操作完成后显示提示信息和设置固定ip成功的提示
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// A true result also covers the server-only case in setIpAddr, where ChooseIpAddrDemo
			// stays null and the detailed toast is skipped.
			if (result) {
				loadingDialog.setMessage(context.getResources().getString(
						R.string.setstaticipsuccessfulwait));
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.setstaticipsuccessful),
						Toast.LENGTH_LONG).show();
				if (ChooseIpAddrDemo != null) {
					showToast(application.getContext(), ChooseIpAddrDemo,
							Toast.LENGTH_LONG);
				}
			} else {
				Toast.makeText(
						context,
						context.getResources()
								.getString(R.string.setstaticipfailure),
						Toast.LENGTH_SHORT).show();
				
			}
			try {
				// The chain continues whether or not an address was set.
				new CheckPlayconfigTask().execute();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Any published value triggers the same fixed error text; the value itself is not
			// shown.
			if (values != null && values.length > 0) {
				Toast.makeText(context, context.getResources().getString(
					R.string.static_ip_error), Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * Observer hook with no effect; the task never registers itself as an observer.
		 */
		@Override
		public void update(Observable observable, Object data) {
		}


	}
	
	/**
	 * 检测配置
	 *
	 */
	public class CheckPlayconfigTask extends AsyncTask<File, String, Boolean> {
		/**
		 * Kept as a field so onPostExecute can hand the found folder to SetPlayconfigTask.
		 */
		File confdir = null;

		@Override
		protected Boolean doInBackground(File... params) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File file : files) {
					// The loop keeps the last entry named config in any letter case.
					if (file.getName().equalsIgnoreCase("config")) {
						confdir = file;
						
					}
				}
			}

			// Subfolders are searched only when the root has no match, and only one level deep; a
			// root file named config stops the search and the result is false.
			if (confdir == null && files != null) {
				for (File file : files) {
					File[] innerfiles = file.listFiles();
					if (innerfiles == null) {
						continue;
					}
					for (File file2 : innerfiles) {
						if (file2.getName().equalsIgnoreCase("config")) {
							confdir = file2;
						}
					}
				}
			}
			if (confdir == null || !confdir.isDirectory()) {
				return false;
			}else{
				return true;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Without a config folder a toast says so and the chain moves straight on to
			// registration.
			if (result) {
				//重置配置文件
				new SetPlayconfigTask().execute(confdir);
				loadingDialog
						.setMessage(context.getResources().getString(
								R.string.setconifging));
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.conifgmiss),
						Toast.LENGTH_LONG).show();
				new CheckRegisterTask().execute();
			}

		}
	}
	/**
	 * 重置配置文件
	 *
	 */
	public class SetPlayconfigTask extends AsyncTask<File, String, Boolean> {

		// 设置配置目录下的配置文件
		@Override
		protected Boolean doInBackground(File... params) {
			// Takes the folder found by CheckPlayconfigTask; when both config.txt and config.xml
			// exist, whichever comes later in the listing is used.
			File[] files = params[0].listFiles();
			File confFile = null;
			if (files != null) {
				for (File file : files) {
					if (file.getName().equalsIgnoreCase("config.txt")) {
						confFile = file;
					}
					if (file.getName().equalsIgnoreCase("config.xml")) {
						confFile = file;
					}
				}
			}

			if (confFile == null) {
				return false;
			}

			if (confFile.isFile() && (confFile.getName().endsWith(".txt"))) {

				BufferedReader bis = null;
				try {
					bis = new BufferedReader(new FileReader(confFile));
					
					// Only the first line is read, and it must hold host and port separated by a
					// colon. Example: server:8080 sets port 8080, then IP server. A line without a
					// colon or with a non-numeric port throws before anything is stored, is
					// logged, and gives false.
					String configline = bis.readLine();
					if (configline == null || configline.equals("")) {
						return false;
					}
					
					String[] configarray = configline.split(":");

					// This local variable hides the receiver's field of the same type.
					ConfigurationManager config = (ConfigurationManager) ManagerProvider
							.getManager(ManagerProvider.CONFIGMANAGER);
					config.setWebPort(Integer.parseInt(configarray[1]));
					config.setServerIp(configarray[0]);
					
					return true;
				} catch (FileNotFoundException e) {
					PlayerLogWriter.getLogWriter().log(e);
				} catch (IOException e) {
					PlayerLogWriter.getLogWriter().log(e);
				} catch (RuntimeException e) {
					PlayerLogWriter.getLogWriter().log(e);
				} finally {

					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							PlayerLogWriter.getLogWriter().log(e);
						}
					}

				}

			} else if (confFile.isFile()
					&& (confFile.getName().endsWith(".xml"))) {
				try {
					// Each value is applied only when present: a non-empty IP, a port other than
					// -1, a non-empty player name; a loaded config returns true even when none of
					// them applied.
					Config config = PlayerConfigHelper.loadXml(confFile);
					ConfigurationManager configmanager = (ConfigurationManager) ManagerProvider
							.getManager(ManagerProvider.CONFIGMANAGER);
					if (config != null) {
						if (config.getServerIp() != null && !config.getServerIp().equals("")) {
							configmanager.setServerIp(config.getServerIp());
						}
						if (config.getServerPort() != -1) {
							configmanager.setWebPort(config.getServerPort());
						}
						
						if (config.getPlayerName() != null && !config.getPlayerName().equals("")) {
							configmanager.setPlayerLocalName(config.getPlayerName(), context);
						}
						
						return true;
					}
				} catch (Exception e) {
					Log.e(tag, e.toString());
					PlayerLogWriter.getLogWriter().log(e);
				} 

			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.setconifgsuccess), Toast.LENGTH_LONG)
						.show();

			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.setconifgfalse), Toast.LENGTH_LONG)
						.show();

			}
			// Whatever the outcome, the dialog returns to the checking text and the chain moves on
			// to registration.
			loadingDialog.setMessage(context.getResources().getString(
					R.string.checking));
			new CheckRegisterTask().execute();

		}
	}
	/**
	 * 检测认证
	 *
	 */
	public class CheckRegisterTask extends AsyncTask<File, String, Boolean> {

		@Override
		protected Boolean doInBackground(File... params) {
			ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider
					.getManager(1);
			String mac = SystemService.getDeviceId(applicationStateManager.getContext());
			// Colons in the device id are encoded as %3a for the file names; for example aa:bb
			// gives aa%3abb.i to look for and aa%3abb.o to write.
			final String macString = mac.replaceAll(":", "%3a");
			// The code SoftValidate produces for this device id; it is the content written to the
			// exported .o file.
			String bak1 = SoftValidate.instance().getCode(mac);

			
			File[] files = path.listFiles();
			File regFile = null;
			if (files != null) {
				for (File file : files) {
					// Same search as for config: the last register entry at the root, otherwise
					// one level down.
					if (file.getName().equalsIgnoreCase("register")) {
						regFile = file;
					}
				}
			}

			if (regFile == null && files != null) {
				for (File file : files) {
					File[] innerfiles = file.listFiles();
					if(innerfiles==null){
						continue;
					}
					for (File file2 : innerfiles) {
						if (file2.getName().equalsIgnoreCase("register")) {
							regFile = file2;
						}
					}
				}
			}

			// With no register entry nothing is exported or imported, and false moves the chain on
			// to CheckZipTask.
			if (regFile == null) {
				return false;
			}

			File[] inputfiles = regFile.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					// Only the exact file name matches, letter case included.
					if (filename.equals(macString + ".i")) {
						return true;
					} else {
						return false;
					}
				}
			});

			// Without a response file for this device, the device's code is exported as a .o file,
			// and the task then returns false so the chain continues to unpacking.
			if (inputfiles == null || inputfiles.length==0 ) {

				String outputFilePath = regFile.getAbsolutePath() + "/"
						+ macString + ".o";
				
				// On boards for which BaseBoard.isVHOrZhiWeiMac is true,
				// SystemService.registerExport writes the export.
				if(BaseBoard.isVHOrZhiWeiMac()){
					SystemService
					.registerExport(context, bak1, ((ConfigurationManager) ManagerProvider
							.getManager(2)).getWorkDirectory(),outputFilePath,macString, ".o");
				}else{
					File outputfile = new File(outputFilePath);
					
					// Old copies on the mount and in the work directory are removed first, so the
					// fallback below never moves a stale file.
					if(outputfile.exists()){
						outputfile.delete();
					}
					
					String localFilePath = ((ConfigurationManager) ManagerProvider
							.getManager(2)).getWorkDirectory() + "/"
							+ macString + ".o";
					
					File localFile = new File(localFilePath);
					
					
					if(localFile.exists()){
						localFile.delete();
					}
					
					FileOutputStream fos = null;
					try {
						outputfile.createNewFile();
						
						fos = new FileOutputStream(outputfile);
						fos.write(bak1.getBytes());
						fos.flush();
					} catch (IOException ioException) {
						// If writing to the mount fails, the code is written to the work directory
						// instead and then moved onto the mount with a root mv through removeFile.
						PlayerLogWriter.getLogWriter().log(ioException);

						// 无法直接写入U盘时，先写到工作目录，再用root权限移动过去
						FileOutputStream localFos = null;
						try {
							localFile.createNewFile();
							
							localFos = new FileOutputStream(
									localFile);
							
							localFos.write(bak1.getBytes());
							localFos.flush();
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						} finally{
							try {
								if(localFos!=null)
								localFos.close();
							} catch (IOException e) {
								PlayerLogWriter.getLogWriter().log(e);
							}
						}

						try {
							if(localFile.exists()){
								removeFile(localFilePath, outputFilePath);
							}
						} catch (IOException e) {
							PlayerLogWriter.getLogWriter().log(e);
						}
					}finally{
						try {
							if(fos!=null)
							fos.close();
						} catch (IOException e) {
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
				
				}
			} else {
				// A matching response file is imported by RegisterTask, started here; true makes
				// onPostExecute only change the message, and RegisterTask continues the chain when
				// it finishes.
				new RegisterTask().execute(inputfiles[0]);
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				loadingDialog.setMessage(context.getResources().getString(
						R.string.registering));

			} else {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.registerdone),
						Toast.LENGTH_LONG).show();
				// Export done or nothing to register: the toast shows and the chain goes on to
				// CheckZipTask.
				new CheckZipTask().execute();

			}

		}
	}
	/**
	 * 执行认证
	 *
	 */
	public class RegisterTask extends AsyncTask<File, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(File... params) {

			// Lines are joined without separators, so the signature is the file's text with its
			// line breaks removed.
			File inputfile = params[0];
			String content = "";
			try {
				BufferedReader br = new BufferedReader(new FileReader(inputfile));
				String line = br.readLine();
				while (line != null) {
					content += line;
					line = br.readLine();
				}
			} catch (FileNotFoundException e) {
				PlayerLogWriter.getLogWriter().log(e);
				return false;
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
				return false;
			}
			SoftValidate validate = SoftValidate.instance();
			// An empty file counts as failure and no signature is stored.
			if (!content.equals("")) {
				validate.setSignature(content, context);
				return true;

			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.registersuccess), Toast.LENGTH_LONG)
						.show();

			} else {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.registerfalse),
						Toast.LENGTH_LONG).show();
			}
			// Either way the chain continues to unpacking.
			loadingDialog.setMessage(context.getResources().getString(
					R.string.checking));
			new CheckZipTask().execute();
		}
	}
	/**
	 * 
	 * @Description 检测解压
	 */
	class CheckZipTask extends AsyncTask<File, Integer, File> {
		/**
		 * Kept as fields so onPostExecute can pick the newest zip when no reusable unpacked folder
		 * is found.
		 */
		File[] zipfiles;
		File[] unzipfiles;
		@Override
		protected File doInBackground(File... params) {
			
			// Folders ending in -unzip2 are the output of an earlier UnzipTask, which names them
			// after their zip file.
			unzipfiles = path.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					File f = new File(dir + "/" + filename);
					if (filename.endsWith("-unzip2") && f.isDirectory()) {
						
						return true;
					} else {
						return false;
					}
				}
			});
			
			// As in the other searches, subfolders are scanned one level deep only when the root
			// has no match.
			if (unzipfiles == null || unzipfiles.length==0) {
				File[] filesPat= path.listFiles();
				ArrayList<File> upziplist = new ArrayList<File>();
				if(filesPat!=null){
					for(File file:filesPat){
						if(file.isDirectory()){
							File[] inupunZipFiles = file.listFiles(new FilenameFilter() {
								
								@Override
								public boolean accept(File dir, String filename) {
									File f = new File(dir + "/" + filename);
									if (filename.endsWith("-unzip2") && f.isDirectory()) {
										
										return true;
									} else {
										return false;
									}
								}
							});
							if (inupunZipFiles != null && inupunZipFiles.length!=0) {
								for (File file2 : inupunZipFiles) {
									upziplist.add(file2);
								}
							}
						}
					}
				}
				
				
				int size = upziplist.size();
				unzipfiles = upziplist.toArray(new File[size]);
			}

			// Zips at the root are taken by extension alone; only the subfolder fallback also
			// needs UnzipFileUtil.checkZip to accept the file.
			zipfiles = path.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					if (filename.endsWith(".zip")) {

						return true;
					} else {
						return false;
					}
				}
			});
			
			if (zipfiles == null || zipfiles.length==0) {
				File[] filesPat= path.listFiles();
				ArrayList<File> ziplist = new ArrayList<File>();
				if(filesPat!=null){
					for(File file:filesPat){
						if(file.isDirectory()){
							File[] inZipFiles = file.listFiles(new FilenameFilter() {
								
								@Override
								public boolean accept(File dir, String filename) {
									if (filename.endsWith(".zip")) {

										return true;
									} else {
										return false;
									}
								}
							});
							if (inZipFiles != null && inZipFiles.length!=0) {
								for (File file2 : inZipFiles) {
									if(UnzipFileUtil.checkZip(file2)){
										ziplist.add(file2);
									}
								}
							}
						}
					}
				}
				
				
				int size = ziplist.size();
				zipfiles = ziplist.toArray(new File[size]);
			}
			
			return getResDirectiory(unzipfiles, zipfiles);
		}

		/**
		 * Returns the newest unpacked folder when it can be copied as it is, or null to ask for
		 * unpacking: null when no unpacked folder exists, when the newest zip is newer than it, or
		 * when it came from that same zip. Example: a.zip-unzip2 minus its suffix is a.zip, which
		 * equals the newest zip's name, so a.zip is unpacked again.
		 */
		private File getResDirectiory(File[] unzipfiles, File[] zipfiles) {
			if (unzipfiles == null||unzipfiles.length==0) {
				return null;
			}
			File resfile = getLastFile(unzipfiles);
			File lastzipfile = getLastFile(zipfiles);

			if (lastzipfile == null) {
				return resfile;
			} else if(resfile.lastModified() < lastzipfile.lastModified()||resfile.getName().substring(0, resfile.getName().length()-"-unzip2".length()).equals(lastzipfile.getName())){
				return null;
			}else{
				return resfile;
			}
		}

		@Override
		protected void onPostExecute(File result) {
			
			if(result==null){
				// Nothing to unpack or copy: the dialog closes and playback keeps running, since
				// stopAll was not called.
				if(zipfiles==null||zipfiles.length==0){
					Toast.makeText(context, context.getResources().getString(R.string.noreszip), Toast.LENGTH_LONG).show();
					loadingDialog.setLoadingState(false);
				}else{
					File lastZip = getLastFile(zipfiles);
					
					if(lastZip!=null){
						// Playback stops before unpacking because the later copy deletes and
						// refills the work directory's list and resource folders; CopyTask, or a
						// failed UnzipTask, restarts it.
						stopAll();
						loadingDialog.setMessage(context.getResources().getString(R.string.unziping));
						new UnzipTask(context).execute(lastZip);
					}else{
						loadingDialog.setLoadingState(false);
					}
				}
			}else{
				stopAll();
				//直接拷贝
				loadingDialog.setMessage(context.getResources().getString(R.string.copying));
				new CopyTask(context).execute(result);
			}
		}

	}
	/**
	 * 异步copy的任务
	 * 
	 *
	 */
	public class CopyTask extends AsyncTask<File, String, Boolean> implements
			Observer {
		/**
		 * Supplied by the caller; it hides the receiver's field of the same name.
		 */
		Context context;

		public CopyTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Shows the latest copy progress text in the dialog's detail area.
			loadingDialog.setProgressMsg(values[0]);
		}

		@Override
		protected Boolean doInBackground(File... params) {
			ConfigurationManager manager = (ConfigurationManager) ManagerProvider
					.getManager(ManagerProvider.CONFIGMANAGER);
			String localrespath = manager.getWorkDirectory();

			return coverRes(params[0], localrespath);
		}

		//拷贝完成 提示结果
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.copysuccess),
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.copyfalse),
						Toast.LENGTH_LONG).show();
			}
		
			// The dialog closes and playback restarts whether or not the copy succeeded.
			loadingDialog.setLoadingState(false);
			startAll();

		}

		//拷贝进度变化时 更新UI
		@Override
		public void update(Observable observable, Object data) {
			// Progress strings arriving here are forwarded with publishProgress so
			// onProgressUpdate changes the dialog on the UI thread.
			publishProgress((String)data);
		}

		/**
		 * @Description 执行资源拷贝
		 * @param resDir
		 * 
		 * @return 是否拷贝成功
		 */
		private boolean coverRes(File resDir, String localrespath) {
			// The content may sit directly in resDir or inside its single child folder. A programs
			// folder must exist but is only checked, not copied; programs come from the JSON files
			// in list/date and media from the resource folder.
			if (!resDir.isDirectory()) {
				return false;
			}

			File[] tmpFiles = resDir.listFiles();

			File targetDir;
			// A single entry that is a folder means the zip had one wrapping folder, so the search
			// moves into it.
			if (tmpFiles.length == 1 &&  tmpFiles[0].isDirectory()) {
				targetDir = tmpFiles[0];
			} else {
				targetDir = resDir;
			}
			File[] targetFiles = targetDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return StringUtil.equalsAny(file.getName(), new String[]{"programs"}) && file.isDirectory();
				}
			});
			if (targetFiles.length < 1) {
				return false;
			}

			// Each file here must be JSON with content, name and id; id may be any JSON value and
			// is turned into text.
			File listDateDir = new File(targetDir.getPath() + File.separator + "list/date");

			if (!listDateDir.exists()) {
				return false;
			}

			File[] programFiles = listDateDir.listFiles();

			if (programFiles.length < 1) {
				return false;
			}

			// The work directory's list and resource folders are deleted once, just before the
			// first program is added and only after that first file has parsed, so a failing first
			// file leaves the work directory untouched.
			boolean isDelete = false;
			for (File programFile : programFiles) {
				try {
					String content =  FileUtil.readFileAllText(programFile.getPath());
					JSONObject jsonObject = new JSONObject(content);

					String programContent = jsonObject.getString("content");
					String name = jsonObject.getString("name");
					String id = jsonObject.get("id").toString();
					ProgramSendModel programSendModelByUsb = ProgramSendModel.toProgramSendModelByUsb(id,
							name,
							programContent);
					if (!isDelete) {
						isDelete = true;
						File listFile = new File(localrespath + "/list");
						File resFile = new File(localrespath + "/resource");
						if (listFile.exists()) {
							if (!deleteFile(listFile)) {
								return  false;
							}
						}
						if (resFile.exists()) {
							if (!deleteFile(resFile)) {
								return  false;
							}
						}
					}

					((LocalProgramManager) ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER)).add(programSendModelByUsb);

				} catch (Exception exception) {
					// Any read or parse error ends the copy with false; folders already deleted
					// and programs already added stay that way.
					return false;
				}
			}

			// The resource folder is checked after the programs are added, so its absence returns
			// false with those programs already registered.
			File[] targetFiles1 = targetDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return StringUtil.equalsAny(file.getName(), new String[]{"resource"}) && file.isDirectory();
				}
			});
			if (targetFiles1.length < 1) {
				return false;
			}


			File resourceT = new File(targetDir + File.separator + "resource");
			// Copies into the work directory's resource folder, passing this task as observer so
			// copy progress reaches update.
			return CopyFileUtil.copyDirectory(resourceT.getPath(), localrespath + "/resource", true, this);
		}

		/**
		 * Deletes depth-first because a directory can only be removed once it is empty; the result
		 * of each delete is ignored, so it returns true unless an exception is thrown.
		 */
		public boolean deleteFile(File oldPath) {
			try {
				if (oldPath.isDirectory()) {
					File[] files = oldPath.listFiles();
					if (files != null) {
						for (File file : files) {
							deleteFile(file);
						}
					}
				}

				oldPath.delete();
				return true;
			} catch (Exception e) {

				PlayerLogWriter.getLogWriter().log(e);
			}
			return false;
		}
	}
	/**
	 * 异步Unzip任务
	 *
	 *
	 */
	public class UnzipTask extends AsyncTask<File, String, Boolean> implements
			Observer {

		private Context context;
		private File lastzip;
		private String resDir;

		public UnzipTask(Context context) {

			this.context = context;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			loadingDialog.setProgressMsg(values[0]);
		}

		@Override
		protected Boolean doInBackground(File... params) {
			lastzip = params[0];
			// The output folder sits next to the zip and is named after it plus -unzip2, the
			// suffix CheckZipTask looks for.
			resDir = lastzip.getParent() + "/" + lastzip.getName()
					+ "-unzip2";

			// Passing this as observer routes unpacking progress through update to the dialog.
			return UnzipFileUtil.unZip(lastzip, resDir, this);
		}
		
		//开启Copy异步任务
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(
						this.context,
						this.context.getResources().getString(
								R.string.unzipsuccess), Toast.LENGTH_LONG)
						.show();

				// The zip is deleted after a successful unpack, so on the next mount the unpacked
				// folder is found and copied without the zip comparison.
				lastzip.delete();
				loadingDialog.setMessage(this.context.getResources().getString(
						R.string.copying));
				new CopyTask(this.context).execute(new File(resDir));

			} else {
				Toast.makeText(
						this.context,
						this.context.getResources().getString(
								R.string.unzipfalse), Toast.LENGTH_LONG).show();
				// Failure closes the dialog and restarts the playback that CheckZipTask stopped.
				loadingDialog.setLoadingState(false);
				//启动所有
				startAll();
			}

		}
		
		/**
		 * 解压进度变化时更新进度信息
		 */
		@Override
		public void update(Observable observable, Object obj) {

			// Same forwarding as in CopyTask, here with unpacking progress text.
			publishProgress((String)obj);
		}
	}
}
