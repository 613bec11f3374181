/*
 * Gathers device facts for status reports: firmware and model strings, display resolution, memory,
 * storage, CPU load, network type, public address and uptime. Most methods first ask
 * SystemService, then fall back to reading the platform directly through a su getprop call, /proc
 * files, display metrics or StatFs. The constructor stores the context in a static field that
 * every instance and static method shares, so an instance must exist before the context-using
 * instance methods run. The firmware version is cached statically after its first lookup.
 */
package cn.renleno.www.player.helper.base;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cn.renleno.www.models.base.deviceinfomodel.DevicePropModel;
import cn.renleno.www.models.base.deviceinfomodel.StorageDiskInfoModel;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.utils.DnkUtil;
import cn.renleno.www.player.utils.FileUtil;
import cn.renleno.www.serialization.CommandUtils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoHelper {
	/**
	 * Static, so the most recently constructed instance sets it for every caller.
	 */
	private static Context context;
	private static final String getprop_cmd = "getprop";
	private static final Pattern firmware_version_regex = Pattern.compile("\\[ro.build.display.id\\]: \\[(.+)\\]");//"[ro.build.display.id]: [xxx]"
	private static final Pattern ro_product_model_regex = Pattern.compile("\\[ro.product.model\\]: \\[(.+)\\]");//"[ro.product.model]: [xxx]"
	private static final Pattern ro_product_manufacturer_regex = Pattern.compile("\\[ro.product.manufacturer\\]: \\[(.+)\\]");
	private static final Pattern firmware_date_regex = Pattern.compile("\\[ro.build.date\\]: \\[(.+)\\]");// [ro.build.date]: [xxx]
	/**
	 * Cache shared by getFirmwareVersion and getDeviceProp; either may overwrite it.
	 */
	private static String firmwareVersion = null;
	public DeviceInfoHelper(Context context) {
		this.context = context;
	}
	/**
	 * Builds comma-separated key/value pairs without the enclosing braces, so the caller can
	 * splice them into a larger JSON object, e.g.
	 * "SysMemory":"...","SysSD":"...","SysCPU":"12.34%". The CPU fraction is multiplied by 100 and
	 * printed with two decimals, so 0.1234 becomes 12.34%.
	 */
	public String pEJsonWithoutMainboard(){
		DecimalFormat format = new DecimalFormat("0.00");
		StringBuffer sb = new StringBuffer();
		sb.append("\"");
		sb.append("SysMemory");
		sb.append("\":\"");
		sb.append(getMemInfo());
		sb.append("\",");
		sb.append("\"");
		sb.append("SysSD");
		sb.append("\":\"");
		sb.append(getSDCardMemory());
		sb.append("\",");
		sb.append("\"");
		sb.append("SysCPU");
		sb.append("\":\"");
		sb.append(format.format(cpuLoad() * 100));
		sb.append("%\"");

		return sb.toString();
	}
	/**
	 * Same figures as a complete JSON object with the keys Mainboard, Memory, ExternalMemory and
	 * CPU.
	 */
	public String PEJson(){
		DecimalFormat format = new DecimalFormat("0.00");
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"");
		sb.append("Mainboard");
		sb.append("\":\"");
		sb.append(getBaseBoard());
		sb.append("\",");
		sb.append("\"");
		sb.append("Memory");
		sb.append("\":\"");
		sb.append(getMemInfo());
		sb.append("\",");
		sb.append("\"ExternalMemory\":\"");
		sb.append(getSDCardMemory());
		sb.append("\",");
		sb.append("\"");
		sb.append("CPU");
		sb.append("\":\"");
		sb.append(format.format(cpuLoad() * 100));
		sb.append("%\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Reads only Build constants and joins model and display id with a slash, so it needs no
	 * context.
	 */
	public static String getBaseBoard() {
		StringBuffer sb = new StringBuffer();
		Log.i("Build", Build.DISPLAY);
		sb.append(Build.MODEL);// 型号
		sb.append("/");
		sb.append(Build.DISPLAY);// Display固件版本
		return sb.toString();
	}

	/*获取firmware version*/
	public static String getFirmwareVersion() {
		// A non-empty cached value short-circuits every later call, including the SystemService
		// lookup.
		if(!TextUtils.isEmpty(firmwareVersion)){
			return firmwareVersion;
		}
		// Static callers may arrive before any instance has set the context, so the application
		// context is used instead.
		if (context == null){
			context = LauncherApplication.getAppContext();
		}
		firmwareVersion = SystemService.getFirmwareVersion(context);
		if (!TextUtils.isEmpty(firmwareVersion)){
			return firmwareVersion;
		}
		String temp = null;
		String date = "";
		String result = null;
		String resultTemp = null;
		try {
			// getprop prints lines such as [ro.build.display.id]: [value]; group 1 of each pattern
			// captures the text inside the second pair of brackets.
			resultTemp = CommandUtils.execSuCmd(getprop_cmd);
			final Matcher mr = firmware_version_regex.matcher(resultTemp);
			try {
				if (mr.find()){
					temp = mr.group(1);
				}
				final Matcher mr_t = firmware_date_regex.matcher(resultTemp);
				if (mr_t.find()) {
					// Unicode replacement characters are stripped from the build date. Matching
					// errors here are swallowed, leaving temp and date at their defaults.
					date = mr_t.group(1).replaceAll("\ufffd", "");
				}
			} catch (Exception e) {
			}
		} catch (final Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		// With a date the result reads version(date); without one it is the bare version.
		if (!TextUtils.isEmpty(date)){
			result = (temp + "(" + date +")");
		}else{
			result = temp;
		}
		firmwareVersion = result;
		// The board checks read the firmware version again; without one they would come back here
		// without end, and no board matches an empty version.
		boolean isDiNeiKe = !TextUtils.isEmpty(result) && BaseBoard.isDiNeiKe();
		if (isDiNeiKe) {
			String rom_result = DnkUtil.getRomVersion();
			// The ROM part is added after the plain value was cached, giving version(date)(ROM x).
			firmwareVersion = result + "(ROM " + rom_result + ")";
		}
		return firmwareVersion;
	}
	/* 获取Fireware */
	public static DevicePropModel getDeviceProp() {
		// Fills a property model from one getprop run: the display id, built as in
		// getFirmwareVersion and also written to the shared cache, then product model and
		// manufacturer. Any failure is logged, and the model comes back with whatever fields were
		// already set.
		DevicePropModel devicePropModel = new DevicePropModel();
		try {
			String temp = null;
			String date = "";
			String fire_version = "";
			String resultTemp = CommandUtils.execSuCmd(getprop_cmd);
			Matcher mr = firmware_version_regex.matcher(resultTemp);
			try {
				if (mr.find()) {
					temp = mr.group(1);
				}
				final Matcher mr_t = firmware_date_regex.matcher(resultTemp);
				if (mr_t.find()) {
					date = mr_t.group(1).replaceAll("\ufffd", "");
				}
			} catch (Exception e) {
			}

			if (!TextUtils.isEmpty(date)) {
				fire_version = (temp + "(" + date + ")");
			} else {
				fire_version = temp;
			}
			firmwareVersion = fire_version;
			boolean isDiNeiKe = BaseBoard.isDiNeiKe();
			if (isDiNeiKe) {
				String rom_result = DnkUtil.getRomVersion();
				firmwareVersion = fire_version + "(ROM " + rom_result + ")";
			}
			devicePropModel.setBuildDisplayId(firmwareVersion);

			mr = ro_product_model_regex.matcher(resultTemp);
			if (mr.find()) {
				devicePropModel.setProductModel(mr.group(1));
			}

			mr = ro_product_manufacturer_regex.matcher(resultTemp);
			if (mr.find()) {
				devicePropModel.setProductManufacturer(mr.group(1));
			}
		} catch (final Exception e) {
			PlayerLogWriter.getLogWriter().log(e);

		}
		return devicePropModel;
	}

	public String getWindowResolution() {
		// SystemService's answer is used when non-empty. Otherwise the width comes from the
		// default display metrics, and the height from getHasVirtualKey when that is non-zero.
		// getMetrics can leave out system bars while getRealMetrics covers the whole panel, so
		// metrics of 1920x1032 with a real height of 1080 give 1920x1080.
		String ret = SystemService.getResolution(context);
		if(!TextUtils.isEmpty(ret)){
			return ret;
		}
		DisplayMetrics winManager = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(winManager);
		int HasVirtualKey = getHasVirtualKey();
		String resolution = "";
		if (HasVirtualKey == 0) {
			resolution = winManager.widthPixels + "x" + winManager.heightPixels;
		} else {
			resolution = winManager.widthPixels + "x" + HasVirtualKey;
		}
		return resolution;
	}


	/**
	 * Same width and height choice as getWindowResolution, returned as a two-element array,
	 * without asking SystemService first.
	 */
	public int[] getWindowResolution2() {
		int[] resolution = null;
		DisplayMetrics winManager = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(winManager);
		int HasVirtualKey = getHasVirtualKey();
		if (HasVirtualKey == 0) {
			resolution = new int[]{winManager.widthPixels, winManager.heightPixels};
		} else {
			resolution = new int[]{winManager.widthPixels, HasVirtualKey};
		}
		return resolution;
	}
	/**
	 * Calls Display.getRealMetrics through reflection and returns the full panel height in pixels,
	 * or 0 when the call fails. Callers read 0 as no real height and keep the default metrics.
	 */
	private int getHasVirtualKey() {
		int dpi = 0;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		@SuppressWarnings("rawtypes")
		Class c;
		try {
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);
			dpi = displayMetrics.heightPixels;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}

	/** CPU占用率 */
	public static float cpuLoad() {
		// Samples the first line of /proc/stat twice, 360 ms apart. That line starts with cpu and
		// two spaces, so splitting on one space leaves an empty token at index 1. toks[2..4] are
		// user, nice and system, toks[5] is idle, and toks[6..8] are iowait, irq and softirq. Load
		// is the busy delta over the busy-plus-idle delta: busy 1000→1090 with idle 4000→4270
		// gives 90/360 = 0.25. An IOException returns 0.
		long idle1=0,cpu1=0,idle2=0,cpu2=0;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			String[] toks = load.split(" ");
			idle1 = Long.parseLong(toks[5]);
			cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			try {
				Thread.sleep(360);
			} catch (final Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			// Seeking back to 0 rereads the file, which the kernel regenerates with current
			// counters.
			reader.seek(0);
			load = reader.readLine();
			reader.close();
			toks = load.split(" ");
			idle2 = Long.parseLong(toks[5]);
			cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
		} catch (IOException ex) {
			PlayerLogWriter.getLogWriter().log(ex);
			return 0.0F;
		}
		return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
	}

	/**
	 * Returns available/total memory as formatted sizes, unless SystemService supplies a non-empty
	 * string, which is returned as is.
	 */
	public String getMemInfo() {
		String memTotalLine = "";
		String[] memTotalFields;
		String sysString="/proc/meminfo";
		StringBuffer sb = new StringBuffer();
		long initial_memory = 0;
		try {
			String memInfo = SystemService.getMemInfo(context);
			if(!TextUtils.isEmpty(memInfo)){
				return memInfo;
			}
			FileReader fileReader = new FileReader(sysString);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			memTotalLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
			// A first line like "MemTotal:  2048000 kB" splits into MemTotal:, 2048000 and kB, so
			// field 1 is kilobytes. If reading fails the total stays 0 and is printed as such,
			// while the available part still comes from ActivityManager.
			memTotalFields = memTotalLine.split("\\s+");

			initial_memory = Integer.valueOf(memTotalFields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			bufferedReader.close();

		} catch (final IOException e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		sb.append(Formatter.formatFileSize(context, info.availMem));
		sb.append("/");
		sb.append(Formatter.formatFileSize(context, initial_memory));
		return sb.toString();

	}


	/**
	 * 存储空间：可用大小/总大小(挂载路径)
	 */
	public String getSDCardMemory() {
		long[] sdCardInfo = new long[2];
		StringBuffer sb = new StringBuffer();
		// Takes the mount path from ConfigurationManager and sizes it with StatFs: block size
		// times block count gives the total, and times available blocks gives the free space.
		// 4096-byte blocks times 1,000,000 give 4,096,000,000 bytes. The text reads
		// free/total(path).
		ConfigurationManager manager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		String state = manager.getMount();
		StatFs sf = new StatFs(state);
		long bSize = sf.getBlockSize();
		long bCount = sf.getBlockCount();
		long availBlocks = sf.getAvailableBlocks();

		sdCardInfo[0] = bSize * bCount;// 总大小
		sdCardInfo[1] = bSize * availBlocks;// 可用大小
		sb.append(Formatter.formatFileSize(context, sdCardInfo[1]));
		sb.append("/");
		sb.append(Formatter.formatFileSize(context, sdCardInfo[0]));
		sb.append("(");
		sb.append(state);
		sb.append(")");
		return sb.toString();
	}

	public String[] getSDCardMemory2() {
		long[] sdCardInfo = new long[2];
		StringBuffer sb = new StringBuffer();
		ConfigurationManager manager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		String state = manager.getMount();
		StatFs sf = new StatFs(state);
		long bSize = sf.getBlockSize();
		long bCount = sf.getBlockCount();
		long availBlocks = sf.getAvailableBlocks();

		sdCardInfo[0] = bSize * bCount;// 总大小
		sdCardInfo[1] = bSize * availBlocks;// 可用大小
		// Order here is total then available, the reverse of getSDCardMemory's text.
		String[] memory =new String[]{
				Formatter.formatFileSize(context, sdCardInfo[0]),
				Formatter.formatFileSize(context, sdCardInfo[1])
		};
		return memory;
	}

	/**
	 * Maps the type of the active, connected network to a label. Any other type gives Unknown, and
	 * no active or unconnected network gives Network not connected.
	 */
	public String updateConnectedFlags() {
		StringBuilder sb = new StringBuilder();
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			int type = activeInfo.getType();
			switch (type) {
				case ConnectivityManager.TYPE_WIFI:
					sb.append("wifi");
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					sb.append("ethernet");
					break;
				case ConnectivityManager.TYPE_MOBILE:
					sb.append("mobile");
					break;
				case ConnectivityManager.TYPE_BLUETOOTH:
					sb.append("bluetooth");
					break;
				default:
					sb.append("Unknown");
					break;
			}
		} else {
			sb.append("Network not connected");
		}

		return sb.toString();
	}

	public String getNetIp() {

		URL infoUrl = null;
		InputStream inStream = null;
		HttpURLConnection httpConnection = null;
		try {
			// Asks a public echo service for this device's external address as plain text, with
			// 5-second connect and read timeouts. Body lines are joined with newlines, and a
			// non-200 response or an I/O error yields null. The finally block closes the stream
			// and disconnects in either case.
			infoUrl = new URL("https://ipecho.net/plain");
			URLConnection connection = infoUrl.openConnection();
			httpConnection = (HttpURLConnection) connection;
			httpConnection.setConnectTimeout(5000);
			httpConnection.setReadTimeout(5000);
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK){
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					if (!TextUtils.isEmpty(strber)) {
						strber.append("\n");
					}
					strber.append(line);
				}
				return strber.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return null;
	}



	public String getPlayerSystemRunTime(){
		// Uptime since boot, including deep sleep, shown as total hours:minutes:seconds with hours
		// not wrapped at 24. 90061 s is 1 day, so hour = 1 + 24 = 25, minute = 61/60 = 1 and
		// second = 1, giving 25:01:01. Each part below 10 gets a leading zero.
		long between=(SystemClock.elapsedRealtime())/1000;   //要算的是毫秒数/1000
		long day = between/(24*3600);
		long hour = between%(24*3600)/3600 + day * 24;
		long minute = between%3600/60;
		long second = between%60;
		String Hour=String.valueOf(hour);
		String Min=String.valueOf(minute);
		String Sec=String.valueOf(second);
		if(hour<10){Hour="0"+hour;}
		if(minute<10){Min="0"+minute;}
		if(second<10){Sec="0"+second;}
		return Hour+":"+Min+":"+Sec;

	}


	/**
	 * 收集磁盘信息
	 * @param sdpath
	 * @param tempfile
	 * @return
	 * @throws Exception
	 */
	public static boolean collectStorageDiskInfo(String sdpath,String tempfile) throws Exception{
		// Records whether sdpath is readable and writable, plus its usable, total and used space
		// in bytes (used is total minus usable). It serializes these to JSON with GSONHelper and
		// writes the text to tempfile. Returns true once the write call returns; failures
		// propagate as exceptions.
		File file=new File(sdpath);
		String m_canRead=(file.canRead())?"true":"false";
		String m_canWrite=(file.canWrite())?"true":"false";
		Long m_usableSpace=file.getUsableSpace();
		Long m_totalSpace=file.getTotalSpace();
		Long m_usedSpace=m_totalSpace-m_usableSpace;
		StorageDiskInfoModel sdInfo=new StorageDiskInfoModel(m_canRead, m_canWrite,
				m_usedSpace.toString(), m_usableSpace.toString(), m_totalSpace.toString());
		String content= GSONHelper.getInstance().toJson(sdInfo);
		FileUtil.writeFile(tempfile, content);
		return true;
	}
}
