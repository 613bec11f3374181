/*
 * Shows a live panel of terminal status such as CPU, memory, network, schedule, server and
 * registration, refreshed every three seconds. onCreate reads the power and screen schedule from a
 * content provider, works out the registration state once, takes the cached Bundle from
 * TerminalInfoUtil and starts a background HandlerThread. loadData runs on that thread, and each
 * Bundle it builds is posted to viewHandler, whose handleMessage copies the values into the
 * TextViews. The refresh loop is started by onStart or by becoming visible, and stopped by hiding
 * or detaching, at which point the last Bundle is handed back to TerminalInfoUtil for the next
 * instance.
 */
package cn.renleno.www.player.menu;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.CacheServerManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.validate.SoftValidate;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment implements Handler.Callback {

	private TextView cpu;//客户端cpu
	
	private TextView memory;//客户端内存

	private TextView storage;//sd卡内存
	
	private TextView hardDog;//硬件加密狗状态
	
	private TextView softDog;//软件狗配置状态
	
	private TextView cacheServer;//播放缓存服务
	
	private TextView powerOnOff;//开关机时间
	
	private TextView screenOnOff;//开关屏时间
	
	private TextView downloadTime;//同步数据时间
	
	private TextView onLine;//设备在线状态
	
	private TextView netType;//网络类型
	
	private TextView resolution;//分辨率
	
	private TextView flow;//流量
	
	private TextView playerSystemRunTime;//运行时间
	
	private TextView version;//软件版本
	
	private TextView clientName;//本地终端名称
	
	private TextView mac;//mac地址
	
	private TextView playState;//播放器运行状态
	
	private TextView localIp;//本地地址ip地址
	
	private TextView networkIp;//外网地址ip地址
	
	private TextView systemTime;//系统时间
	
	private TextView webKernel;//当前webview内核
	
	private TextView deviceId;//设备Id
	
	private TextView currentServer;//当前服务器
	
	private TextView registerState;//注册状态
	
	private Context context;
	
	/**
	 * Background thread whose looper runs the loadData calls, so the gathering work stays off the
	 * thread that updates the views.
	 */
	private HandlerThread loadThread;
	private LoadThreadHandler handler;
	private LoadThreadRunnable runnable;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment and delivers Bundles to handleMessage there.
	 */
	private Handler viewHandler = new Handler(this);
	/**
	 * The most recent Bundle: the cached one at first, then each result of loadData; it is shown
	 * at once in onStart and saved in onDetach.
	 */
	private Bundle infoData;
	ConfigurationManager config;
	ServerManager servermanager;
	ApplicationStateManager application;
	RoutineManager routineManager;
	/**
	 * Stay null if the provider call or JSON parsing fails, and loadData then puts null for both
	 * keys.
	 */
	String power,screen;
	String registerText;
	
	DecimalFormat format;
	
	
	public static InfoFragment newInstance(Context context) {
		InfoFragment newFragment = new InfoFragment();
	    newFragment.context = context;
	    return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(context == null){
			context = getActivity();
		}
		
		format = new DecimalFormat("0.00");
		
		// The managers are fetched by provider index and cast to the types loadData needs.
		config = (ConfigurationManager) ManagerProvider.getManager(2);
		servermanager = (ServerManager) ManagerProvider.getManager(8);
		application = (ApplicationStateManager) ManagerProvider.getManager(1);
		routineManager = (RoutineManager) ManagerProvider.getManager(7);
		
		Bundle bundle = null;
		
		try{
			bundle =context.getContentResolver().call(Uri.parse("content://cn.renleno.provider.SWProvider"), "screenstate", null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(bundle != null){
    		try {
				// The provider's "info" text is wrapped in braces so it parses as a JSON object; a
				// missing field throws JSONException and leaves power and screen unset.
				JSONObject data = new JSONObject("{" + bundle.getString("info") + "}");
	    		power = context.getString(R.string.info_poweronoff_str) + (String)data.get("ExeMachineTime");
	    		screen = context.getString(R.string.info_screenonoff_str) + (String)data.get("ExeScreenTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    	}
		
		try {
			// 注册情况
			registerText = "未注册";
			SoftValidate validate = SoftValidate.instance();
			String deviceId = SystemService.getDeviceId(context);
			String machineCode_deviceId = validate.getCode(deviceId);
			String mac = SystemService.getMAC(context);
			String machineCode_mac = validate.getCode(mac);
			if (validate.isRegistered(context,
					machineCode_deviceId) || validate.isRegistered(context, machineCode_mac)) {
				registerText = "已注册";
			}
		} catch (Exception e) {
		}
		
		infoData = TerminalInfoUtil.getInfoProperties();
		
		loadThread = new HandlerThread("loadThread",10);
		loadThread.start();
		
		// Callbacks posted to this handler run on loadThread, not on the UI thread.
		handler = new LoadThreadHandler(loadThread.getLooper());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.fragment_info, container, false);
		cpu = (TextView) mView.findViewById(R.id.fragment_info_cpu);
		memory = (TextView) mView.findViewById(R.id.fragment_info_memory);
		storage = (TextView) mView.findViewById(R.id.fragment_info_storage);
		hardDog = (TextView) mView.findViewById(R.id.fragment_info_harddog);
		softDog = (TextView) mView.findViewById(R.id.fragment_info_softdog);
		cacheServer = (TextView) mView.findViewById(R.id.fragment_info_cacheservice);
		powerOnOff = (TextView) mView.findViewById(R.id.fragment_info_poweronoff);
		screenOnOff = (TextView) mView.findViewById(R.id.fragment_info_screenonoff);
		downloadTime = (TextView) mView.findViewById(R.id.fragment_info_downloadtime);
		onLine = (TextView) mView.findViewById(R.id.fragment_info_deviceonline);
		netType = (TextView) mView.findViewById(R.id.fragment_info_nettype);
		resolution = (TextView) mView.findViewById(R.id.fragment_info_resolution);
		flow = (TextView) mView.findViewById(R.id.fragment_info_flow);
		playerSystemRunTime = (TextView) mView.findViewById(R.id.fragment_info_systemruntime);
		version = (TextView) mView.findViewById(R.id.fragment_info_version);
		clientName = (TextView) mView.findViewById(R.id.fragment_info_name);
		mac = (TextView) mView.findViewById(R.id.fragment_info_mac);
		playState = (TextView) mView.findViewById(R.id.fragment_info_playstate);
		localIp = (TextView) mView.findViewById(R.id.fragment_info_localip);
		networkIp = (TextView) mView.findViewById(R.id.fragment_info_networkip);
		systemTime = (TextView) mView.findViewById(R.id.fragment_info_systemtime);
		webKernel = (TextView) mView.findViewById(R.id.fragment_info_web_kernel);
		deviceId = (TextView) mView.findViewById(R.id.fragment_info_deviceid);
		currentServer = (TextView) mView.findViewById(R.id.fragment_info_currentserver);
		registerState = (TextView) mView.findViewById(R.id.fragment_info_register_state);
				
		return mView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Cancels any pending refresh first so two loops never run side by side; hiding leaves it
		// stopped, showing starts a new one at once.
		if(runnable != null){
			handler.removeCallbacks(runnable);
			runnable = null;
		}
		if(!hidden){
			runnable = new LoadThreadRunnable();
			handler.post(runnable);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Replaces any running loop, shows the cached Bundle straight away, then starts the first
		// fresh load 100 ms later.
		if(runnable != null){
			handler.removeCallbacks(runnable);
			runnable = null;
		}
		Message msg = viewHandler.obtainMessage();
		msg.setData(infoData);
		msg.sendToTarget();
		runnable = new LoadThreadRunnable();
		handler.postDelayed(runnable, 100);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Keys must match those written by loadData, including the "cup" key used for the CPU
		// value.
		Bundle data = msg.getData();
		cpu.setText(data.getString("cup"));
		memory.setText(data.getString("memory"));
		storage.setText(data.getString("storage"));
		hardDog.setText("OK");
		softDog.setText("OK");
		cacheServer.setText(data.getString("cacheServer"));
		powerOnOff.setText(data.getString("powerOnOff"));
		screenOnOff.setText(data.getString("screenOnOff"));
		downloadTime.setText(data.getString("downloadTime"));
		netType.setText(data.getString("netType"));
		onLine.setText(data.getString("onLine"));
		resolution.setText(data.getString("resolution"));
		flow.setText(data.getString("flow"));
		playerSystemRunTime.setText(data.getString("playerSystemRunTime"));
		version.setText(data.getString("version"));
		clientName.setText(data.getString("clientName"));
		mac.setText(data.getString("mac"));
		// When no player window exists, loadData leaves out "playState", so getString returns null
		// and the field is shown empty.
		playState.setText(data.getString("playState"));
		localIp.setText(data.getString("localIp"));
		networkIp.setText(data.getString("networkIp"));
		systemTime.setText(data.getString("systemTime"));
		webKernel.setText(data.getString("webKernel"));
		deviceId.setText(data.getString("deviceId"));
		currentServer.setText(data.getString("currentServer"));
		registerState.setText(data.getString("registerState"));
		// Returning false lets the Handler go on to its own handleMessage after this callback.
		return false;
	}
	
	/**
	 * Runs on loadThread; it queries each value fresh and stores the result in infoData, which the
	 * next onStart and onDetach use.
	 */
	public Bundle loadData(){
		
		Bundle data = new Bundle();
		data.putString("memory", TerminalInfoUtil.getMemInfo(context));
		// The CPU ratio is scaled to a percentage with two decimals, so 0.1234 becomes "12.34%".
		data.putString("cup", format.format(TerminalInfoUtil.getCUPState() * 100f) + "%");
		data.putString("storage", TerminalInfoUtil.getSDCardMemory(context));
		data.putString("netType", TerminalInfoUtil.updateConnectedFlags(context));
		CacheServerManager.CacheServerDataModel cacheServerModel = Manager.getInstance(CacheServerManager.class).getCacheServer();
		// An empty string is shown when no cache server is configured.
		data.putString("cacheServer", cacheServerModel == null ? "" : cacheServerModel.getCacheAddress());
		data.putString("powerOnOff", power);
		data.putString("screenOnOff", screen);
		data.putString("downloadTime", TextUtils.isEmpty(config.getDownloadTime())?context.getString(R.string.info_not_setting):config.getDownloadTime());
		data.putString("onLine", servermanager.isOnline() ? context.getString(R.string.info_connected) : context.getString(R.string.info_not_connected));
		data.putString("resolution", TerminalInfoUtil.getWindowResolution(context));
		data.putString("flow", TerminalInfoUtil.getNetworkFlow(context));
		data.putString("playerSystemRunTime", TerminalInfoUtil.getPlayerSystemRunTime());
		data.putString("version",
				context.getResources().getString(R.string.version));
		data.putString("clientName", TextUtils.isEmpty(config.getPlayerLocalName())?context.getString(R.string.info_not_setting):config.getPlayerLocalName());
		data.putString("mac", SystemService.getMAC(context));
		IPlayerWindow playerWindow = application.getPlayerWindow();
		if (playerWindow != null) {
			data.putString("playState", TerminalInfoUtil.getStateString(context, playerWindow.getState().toString()));
		}
		data.putString("localIp", TerminalInfoUtil.getLocalIpAddress());
		data.putString("networkIp", TerminalInfoUtil.getNetIp(context));
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String   date = sDateFormat.format(new Date());
		data.putString("systemTime", date);
		data.putString("webKernel", config.getWebViewKernel());
		data.putString("deviceId", SystemService.getDeviceId(context));
		data.putString("currentServer", routineManager.getCommandRoutine().getServerIp()+":"+routineManager.getCommandRoutine().getPort());
		data.putString("registerState", registerText);
		infoData = data;
		return data;
	}
	
	class LoadThreadRunnable implements Runnable {

		@Override
		public void run() {
			Message msg = viewHandler.obtainMessage();
			msg.setData(loadData());
			msg.sendToTarget();
			// Re-posts whatever the runnable field holds 3000 ms later, so clearing that field and
			// removing its callbacks ends the loop.
			handler.postDelayed(runnable, 3000);
		}
		
	}
	
	/**
	 * Adds nothing to Handler; it exists only to bind posted work to loadThread's looper.
	 */
	class LoadThreadHandler extends Handler {

		public LoadThreadHandler(Looper looper) {
			super(looper);
		}
		
	}

	@Override
	public void onDetach() {
		
		// Stops the refresh loop before the thread's looper is shut down.
		if(runnable != null){
			handler.removeCallbacks(runnable);
			runnable = null;
		}
		
		if(loadThread != null){
			// quitSafely exists only from JELLY_BEAN_MR2 on and lets work already due finish;
			// older releases fall back to quit, which drops pending work.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				loadThread.quitSafely();
			}else{
				loadThread.quit();
			}
			loadThread = null;
		}
		
		// Saves the last Bundle so the next InfoFragment can show it at once in onStart.
		TerminalInfoUtil.setInfoProperties(infoData);
		
		super.onDetach();
	}
	
}
