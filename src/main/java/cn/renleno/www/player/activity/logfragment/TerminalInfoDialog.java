/*
 * Shows a live status panel of the device and player in a dialog, with figures such as CPU load,
 * memory, storage, network, uptime, addresses and play state. Views are bound once in
 * onCreateView. onStart fills the power and screen schedule from a content provider and starts a
 * Timer whose RefreshData task gathers every value off the UI thread and every five seconds packs
 * them into a Bundle. handleMessage unpacks that Bundle on the handler's thread and writes the
 * views. A separate thread, started in onCreate, fetches the public IP once, and RefreshData reads
 * it through that thread's volatile field. onDestroyView stops both the timer and that thread.
 */
package cn.renleno.www.player.activity.logfragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.CacheServerManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.playercomponents.components.util.State;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that values collected on the Timer thread reach the views only
 * through handleMessage.
 */
public class TerminalInfoDialog extends DialogFragment implements Handler.Callback {
	ApplicationStateManager application;
	private View menu;
	private TextView cup;
	ConfigurationManager config;
	ConnectivityManager connMgr;
	private TextView storage;
	private TextView cacheService;
	private TextView powerOnOff;
	private TextView screenOnOff;
	private TextView downloadTime;
	private TextView onLine;
	Context context;
	private TextView resolution;
	private TextView cusserveraddress;
	private TextView version;
	private TextView clientname;
	private TextView mac;
	private TextView memory;
	ServerManager servermanager;
	private TextView FlashHardDog;
	private TextView FlashSoftDog;
	private TextView playState;
	private TextView localIp;
	private TextView networkIp;
	private TextView systemTime;
	private TextView webKernel;
	private TextView flow;
	private TextView playerSystemRunTime;
	private TextView netType;
	/**
	 * Background fetcher of the public IP, created in onCreate and cleared in onDestroyView; while
	 * null, RefreshData keeps its default network address.
	 */
	private getNetIpThread getNetIpThread;
	private TextView deviceId;
	/**
	 * Created in the field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment, and messages sent to it are handled there.
	 */
	private Handler handler = new Handler(this);
	/**
	 * Holds at most one live timer; it is replaced in onStart and cancelled in onDestroyView.
	 */
	Timer refreshDataTimer;
	RoutineManager routineManager;

	/**
	 * The passed context must be an Activity, because getWindowResolution casts it to one.
	 */
	public static TerminalInfoDialog newInstance(Context context) {
		TerminalInfoDialog newFragment = new TerminalInfoDialog();
		newFragment.context = context;
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the framework recreates the fragment through the no-argument constructor, context
		// is unset, so the host activity is used instead.
		if (context == null) {
			context = getActivity();
		}
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		// Started here rather than in onStart, so the one-off public IP lookup runs once per
		// fragment instance and not on every start.
		getNetIpThread = new getNetIpThread();
		getNetIpThread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every lookup below goes through getView, which reads this inflated root, so the inflate
		// must come first.
		menu = inflater.inflate(R.layout.menu_terminal_state, container, false);
		cup = (TextView) getView(R.id.menu_terminal_state_cpu);
		memory = (TextView) getView(R.id.menu_terminal_state_memory);
		storage = (TextView) getView(R.id.menu_terminal_state_storage);
		FlashHardDog = (TextView) getView(R.id.menu_terminal_state_harddog);
		FlashSoftDog = (TextView) getView(R.id.menu_terminal_state_softdog);
		cacheService = (TextView) getView(R.id.menu_terminal_state_cacheservice);
		powerOnOff = (TextView) getView(R.id.menu_terminal_state_poweronoff);
		screenOnOff = (TextView) getView(R.id.menu_terminal_state_screenonoff);
		downloadTime = (TextView) getView(R.id.menu_terminal_state_downloadtime);
		onLine = (TextView) getView(R.id.menu_terminal_state_deviceonline);
		netType = (TextView) getView(R.id.menu_terminal_state_nettype);
		resolution = (TextView) getView(R.id.menu_terminal_state_resolution);
		resolution.setText(getWindowResolution());
		flow = (TextView) getView(R.id.menu_terminal_state_flow);
		playerSystemRunTime = (TextView) getView(R.id.menu_terminal_state_player_system_run_time);
		cusserveraddress = (TextView) getView(R.id.cusserveraddress);
		version = (TextView) getView(R.id.version);
		clientname = (TextView) getView(R.id.clientname);

		mac = (TextView) getView(R.id.mac);
		playState = (TextView) getView(R.id.menu_terminal_state_play_state);
		localIp = (TextView) getView(R.id.menu_terminal_state_local_ip);
		networkIp = (TextView) getView(R.id.menu_terminal_state_network_ip);
		systemTime = (TextView) getView(R.id.menu_terminal_state_player_system_time);
		webKernel = (TextView) getView(R.id.menu_terminal_state_web_kernel);
		deviceId = (TextView) getView(R.id.deviceId);
		return menu;
	}

	/**
	 * Returns null while menu is unset, so any lookup made before inflation yields null.
	 */
	@SuppressWarnings("deprecation")
	private View getView(int id) {
		return null != menu ? menu.findViewById(id) : null;
	}

	@Override
	public void onStart() {
		super.onStart();
		servermanager = (ServerManager) ManagerProvider
				.getManager(ManagerProvider.SERVERMANAGER);
		config = (ConfigurationManager) ManagerProvider
				.getManager(ManagerProvider.CONFIGMANAGER);
		routineManager = (RoutineManager) ManagerProvider
				.getManager(ManagerProvider.ROUTINEMANAGER);
		connMgr = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);

		// Asks the provider for its screen schedule; a null Bundle leaves both schedule views
		// unchanged.
		Bundle bu = context.getContentResolver().call(
				Uri.parse("content://cn.renleno.provider.SWProvider"),
				"screenstate", null, null);
		if (bu != null) {
			String numStatus;
			try {
				// The provider's info string has no enclosing braces, so they are added here to
				// parse it as one JSON object; a parse failure is printed and leaves the views as
				// they were.
				JSONObject json = new JSONObject("{" + bu.getString("info")
						+ "}");
				numStatus = (String) json.get("ExeMachineTime");
				powerOnOff.setText("(关机~开机)" + numStatus);
				numStatus = (String) json.get("ExeScreenTime");
				screenOnOff.setText("(关屏~开屏)" + numStatus);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Cancelling any earlier timer first keeps a repeated onStart from leaving two refresh
		// tasks writing the same views.
		if (refreshDataTimer != null) {
			refreshDataTimer.cancel();
		}
		refreshDataTimer = new Timer();
		// A delay of 0 fills the panel at once, then the task repeats every 5000 ms on the Timer's
		// own thread.
		refreshDataTimer.schedule(new RefreshData(), 0, 5000);
	}

	/**
	 * Copies each string from the Bundle built by RefreshData into its view. Keys must match the
	 * ones put there, because a missing key gives null text.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		memory.setText(data.getString("memory"));
		cup.setText(data.getString("cup"));
		storage.setText(data.getString("storage"));
		onLine.setText(data.getString("online"));
		flow.setText(data.getString("flow"));
		netType.setText(data.getString("netType"));
		cacheService.setText(data.getString("cacheService"));
		downloadTime.setText(data.getString("downloadTime"));
		playerSystemRunTime.setText(data.getString("playerSystemRunTime"));
		cusserveraddress.setText(data.getString("cusserveraddress"));
		version.setText(data.getString("version"));
		clientname.setText(data.getString("clientname"));
		mac.setText(data.getString("mac"));
		playState.setText(data.getString("PlayerProgramInfo"));
		localIp.setText(data.getString("local_ip"));
		networkIp.setText(data.getString("network_ip"));
		systemTime.setText(data.getString("systemTime"));
		webKernel.setText(data.getString("webKernel"));
		deviceId.setText(data.getString("deviceId"));
		// Returning false reports the message as not consumed by this callback.
		return false;
	}

	@Override
	public void onDestroyView() {
		// The timer is cancelled before the view goes away, so no later message reaches views that
		// are gone.
		if (refreshDataTimer != null) {
			refreshDataTimer.cancel();
			refreshDataTimer = null;
		}
		// requestStop sets the flag and interrupts the thread; clearing the field makes
		// RefreshData fall back to its default network address from then on.
		if (getNetIpThread != null) {
			getNetIpThread.requestStop();
			getNetIpThread = null;
		}
		System.out.println("refreshDataTimer:" + refreshDataTimer);
		super.onDestroyView();
	}

	/**
	 * Compares the state's string form with PLAYING, PAUSED and STOPED in turn; any other value,
	 * such as an unknown state, shows as "无节目".
	 */
	private String getStateString(String PlayerProgramInfo) {
		return PlayerProgramInfo.equals(State.PLAYING.toString()) ? "播放中" : PlayerProgramInfo.equals(State.PAUSED.toString()) ? "暂停" : PlayerProgramInfo.equals(State.STOPED.toString()) ? "停止" : "无节目";
	}

	/**
	 * 获取窗口分辨率
	 */
	public String getWindowResolution() {
		// Measures the default display of the activity's window manager, for example 1920 and 1080
		// give "1920x1080".
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/**
	 * Total memory comes from the first line of /proc/meminfo and available memory from
	 * ActivityManager. The result reads "avail:X/total:Y".
	 */
	public String getMemInfo() {
		String sysString = "/proc/meminfo";
		StringBuffer sb = new StringBuffer();
		FileReader localFileReader;
		long totalMenory = 0;
		try {
			localFileReader = new FileReader(sysString);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			// On a first line such as "MemTotal: 2048000 kB", splitting on whitespace puts 2048000
			// at index 1, and multiplying by 1024 gives 2097152000 bytes. If the read fails, total
			// stays 0.
			totalMenory = Integer.valueOf(
					localBufferedReader.readLine().split("\\s+")[1]).intValue() * 1024L;
			localBufferedReader.close();
		} catch (IOException e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return sb.append(
				"avail:" + Formatter.formatFileSize(context, info.availMem))
				.append("/")
				.append("total:"
						+ Formatter.formatFileSize(context, totalMenory))
				.toString();
	}

	/**
	 * Returns the busy share of CPU time between two reads of /proc/stat taken 360 ms apart, as a
	 * fraction from 0 to 1, or 0 when the file cannot be read.
	 */
	public float getCUPState() {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			// The first line begins "cpu" followed by two spaces, so a single-space split leaves
			// index 1 empty. Index 2 to 4 are user, nice and system, 5 is idle, and 6 to 8 are
			// iowait, irq and softirq.
			String[] toks = load.split(" ");

			long idle1 = Long.parseLong(toks[5]);
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			// This pause sets the sampling window. It blocks the Timer thread, so each refresh
			// takes at least 360 ms.
			try {
				Thread.sleep(360);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}

			// Seeking back to 0 re-reads the counters from the same open file instead of reopening
			// it.
			reader.seek(0);
			load = reader.readLine();
			reader.close();

			toks = load.split(" ");

			long idle2 = Long.parseLong(toks[5]);
			long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			// Busy delta over total delta. For example, busy rising by 30 and idle by 70 gives
			// 30/100 = 0.30, which RefreshData shows as "30.00%".
			return (float) (Math.abs(cpu2 - cpu1))
					/ (float) (Math.abs((cpu2 + idle2) - (cpu1 + idle1)));
		} catch (IOException e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return 0;
	}

	/**
	 * Uses TrafficStats byte totals for the whole device, formatted as received and then sent.
	 */
	public String getNetworkFlow() {
		return "已接收:" + Formatter.formatFileSize(context, TrafficStats.getTotalRxBytes()) + "/" +
		"已发送:" + Formatter.formatFileSize(context, TrafficStats.getTotalTxBytes());
	}

	/**
	 * Reports the space on the mount path from ConfigurationManager, with the path shown in
	 * parentheses at the end.
	 */
	public String getSDCardMemory() {
		long[] sdCardInfo = new long[2];
		StringBuffer sb = new StringBuffer();
		ConfigurationManager manager = (ConfigurationManager) ManagerProvider
				.getManager(ManagerProvider.CONFIGMANAGER);
		String state = manager.getMount();
		StatFs sf = new StatFs(state);
		long bSize = sf.getBlockSize();
		long bCount = sf.getBlockCount();
		long availBlocks = sf.getAvailableBlocks();

		// Byte sizes are block size times block count. For example, 4096-byte blocks times
		// 1,000,000 blocks gives 4,096,000,000 bytes.
		sdCardInfo[0] = bSize * bCount; // 总大小
		sdCardInfo[1] = bSize * availBlocks; // 可用大小
		return sb.append(
				"avail:" + Formatter.formatFileSize(context, sdCardInfo[1]))
				.append("/")
				.append("total:"
						+ Formatter.formatFileSize(context, sdCardInfo[0]))
				.append("(").append(state).append(")").toString();
	}

	/**
	 * Names the type of the active network, which depends on connMgr having been set in onStart.
	 */
	private String updateConnectedFlags() {
		StringBuilder sb = new StringBuilder();
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			switch (activeInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				sb.append("mobile");// 手机流量
				break;
			case ConnectivityManager.TYPE_WIFI:
				sb.append("wifi");// wifi
				break;
			case ConnectivityManager.TYPE_BLUETOOTH:// 蓝牙
				sb.append("bluetooth");
				break;
			case ConnectivityManager.TYPE_ETHERNET:// 以太网
				sb.append("ethernet");
				break;
			default:
				sb.append("Unknown");
				break;
			}
		} else {
			// Covers both the case of no active network and that of an active network that is not
			// yet connected.
			sb.append("Network not connected");
		}
		return sb.toString();
	}

	/**
	 * Formats time since boot, including deep sleep, as hours, minutes and seconds, with hours not
	 * wrapped at a day.
	 */
	private String getPlayerSystemRunTime() {
		long between = (SystemClock.elapsedRealtime() / 1000);// 除以1000是为了转换成秒

		long day1 = between / (24 * 3600);
		// Whole days are folded back into hours. For example, 90061 s gives day1 = 1, hours 1 + 24
		// = 25, minutes 1 and seconds 1, which reads "25:01:01".
		long hour1 = between % (24 * 3600) / 3600 + 24 * day1;
		long minute1 = between % 3600 / 60;
		long second1 = between % 60;
		String Hour = String.valueOf(hour1);
		String Min = String.valueOf(minute1);
		String Sec = String.valueOf(second1);
		if (hour1 < 10) {
			Hour = "0" + hour1;
		}
		if (minute1 < 10) {
			Min = "0" + minute1;
		}
		if (second1 < 10) {
			Sec = "0" + second1;
		}
		return Hour + ":" + Min + ":" + Sec;
	}

	/**
	 * Runs on the Timer thread, so it only collects values and hands them to the handler without
	 * touching views.
	 */
	class RefreshData extends TimerTask {
		@Override
		public void run() {
			String memory = getMemInfo();
			DecimalFormat df = new DecimalFormat("0.00");
			// getCUPState returns a fraction, so it is scaled by 100 and shown with two decimals.
			String cup = df.format(getCUPState() * 100) + "%";
			String online = servermanager.isOnline() ? "已连接" : "未连接";
			String storage = getSDCardMemory();
			String netType = updateConnectedFlags();
			String flow = getNetworkFlow();
			CacheServerManager.CacheServerDataModel cacheServer = Manager.getInstance(CacheServerManager.class).getCacheServer();
			// A missing cache server gives an empty string, which is later shown as "未设置".
			String cacheService = cacheServer == null ? "" : cacheServer.getCacheAddress();
			String downloadTime = config.getDownloadTime();
			String playerSystemRunTime = getPlayerSystemRunTime();
			boolean isOnline = servermanager.isOnline();
			String serverip = routineManager.getCommandRoutine().getServerIp();
			int port = routineManager.getCommandRoutine().getPort();
			String cusserveraddress = serverip + ":" + port;
			String mac = SystemService.getMAC(context);
			String clientname = config.getPlayerLocalName();
			String PlayerProgramInfo = getStateString(application.getPlayerWindow()
					.getState()
					.toString());
			String local_ip = getLocalIpAddress();
			// Kept as this literal until the fetch thread has stored a non-empty public IP.
			String network_ip = "192.168.1.1";
			// The thread's fields are volatile, so this Timer thread sees the value the fetch
			// thread wrote.
			if (getNetIpThread != null) {
				if (TextUtils.isEmpty(getNetIpThread.netIp)) {
					getNetIpThread.stopRequested = false;
				} else {
					network_ip = getNetIpThread.netIp;
				}
			}
			// A new formatter is built each run, so no SimpleDateFormat is shared between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String systemTime = sdf.format(new Date());
			String deviceId = SystemService.getDeviceId(context);
			String webKernel = config.getWebViewKernel();

			Bundle data = new Bundle();
			data.putString("memory", memory);
			data.putString("cup", cup);
			data.putString("storage", storage);
			data.putString("online", online);
			data.putString("flow", flow);
			data.putString("netType", netType);
			// Empty cache address and download time are both shown as "未设置" rather than blank.
			data.putString("cacheService",
					cacheService.isEmpty() ? "未设置" : cacheService);
			data.putString("downloadTime",
					downloadTime.isEmpty() ? "未设置" : downloadTime);
			data.putString("playerSystemRunTime", playerSystemRunTime);
			data.putBoolean("isOnline", isOnline);
			data.putString("cusserveraddress", cusserveraddress);
			data.putString("version", context.getResources().getString(R.string.version));
			data.putString("clientname", clientname);
			data.putString("mac", mac);
			data.putString("PlayerProgramInfo", PlayerProgramInfo);
			data.putString("local_ip", local_ip);
			data.putString("network_ip", network_ip);
			data.putString("systemTime", systemTime);
			data.putString("deviceId", deviceId);
			data.putString("webKernel", webKernel);
			// Sends the Bundle to this fragment's handler, which passes it to handleMessage on
			// that handler's thread.
			Message msg = handler.obtainMessage();
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	/**
	 * 获取网络IP地址
	 */
	public String getNetIp() {
		URL infoUrl = null;
		InputStream inStream = null;
		String line = "";
		HttpURLConnection httpConnection = null;
		try {
			// Asks a public echo service for the caller's address as plain text, with a 5-second
			// connect timeout.
			infoUrl = new URL("http://ipecho.net/plain");
			URLConnection connection = infoUrl.openConnection();
			httpConnection = (HttpURLConnection) connection;
			httpConnection.setConnectTimeout(5000);
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inStream, "utf-8"));
				StringBuilder strber = new StringBuilder();
				// Lines are joined without separators, so a one-line reply comes back as it was
				// sent.
				while ((line = reader.readLine()) != null)
					strber.append(line);
				return strber.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike, closing the stream and disconnecting when each
			// was opened.
			try {
				if (inStream != null)
					inStream.close();
				if (httpConnection != null)
					httpConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached on any non-200 response or any caught failure.
		return null;
	}

	/**
	 * 获取本地IP地址
	 */
	public String getLocalIpAddress() {
		// Walks the interfaces in the order they are listed and returns the first IPv4 address
		// that is not loopback.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		// Returned when no such address exists or the interface list throws.
		return "0";
	}

	/**
	 * Lives from onCreate until onDestroyView and makes one successful public IP lookup per
	 * fragment.
	 */
	private class getNetIpThread extends Thread {
		/**
		 * Shared with requestStop and with RefreshData's Timer thread, so it is volatile.
		 */
		public volatile boolean stopRequested = false;
		public volatile String netIp = null;
		
		public getNetIpThread() {
			super("getNetIpThread");
		}

		/**
		 * Setting the flag ends the loop on its next check, and the interrupt breaks any blocking
		 * wait.
		 */
		public synchronized void requestStop() {
			stopRequested = true;
			this.interrupt();
		}

		@Override
		public void run() {
			// getNetIp catches its own IO failures, so the loop repeats only if an unchecked
			// exception escapes it.
			while (!stopRequested) {
				try {
					netIp = getNetIp();
					// Set after the first attempt even when it returned null, so the lookup is not
					// retried and netIp may stay null.
					stopRequested = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
