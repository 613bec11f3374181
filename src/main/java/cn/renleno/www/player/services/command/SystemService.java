/*
 * A static bridge from the player to a separate system-side component, reached in two ways.
 * Fire-and-forget commands (set time, reboot, shutdown, display output, APK install, power and
 * screen schedules, XML export) go out as broadcasts, most aimed at one fixed receiver through
 * androidVersion. Queries and commands that need a reply (device id, MAC, work directory,
 * screenshots, volume, network settings, shell commands) go through ContentResolver.call on
 * CONTENT_URI, with the method name choosing the operation. Two in-process schedules also live
 * here, held in static fields: the timed volume cap in setMaxVolume and the idle shutdown prompt
 * in setUSetTime. Each call to either one cancels its previous tasks before arming new ones.
 */
package cn.renleno.www.player.services.command;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.base.dutytime.DutyTime;
import cn.renleno.www.models.base.dutytime.DutyTimeGroup;
import cn.renleno.www.models.base.dutytime.DutyTimeHelper;
import cn.renleno.www.models.base.dutytime.PowerScreenTimeModel;
import cn.renleno.www.models.base.ipaddr.IpAddrDemo;
import cn.renleno.www.models.base.ipaddr.ServerIpAndPort;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.PowerTimeManager;
import cn.renleno.www.player.manager.VirtualApkManager;
import cn.renleno.www.player.services.board.DiNeiKeV905_4_2Board;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.global.util.TerminalInfoUtil;
import cn.renleno.www.player.utils.preferences.PluginApkPreferences;
import cn.renleno.www.player.web.model.NetworkModel;
import cn.renleno.www.serialization.GSONHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so the scheduler and cache fields below are shared by all callers in the
 * process.
 */
public class SystemService {
	private final static String tag = SystemService.class.getSimpleName();

	/**
	 * 同步时间的消息
	 */
	private static final String action_set_time = "renleno.intent.action.SET_TIME";
	/**
	 * 重启的消息
	 */
	private static final String action_reboot = "renleno.intent.action.REBOOT";
	/**
	 * 关机的消息
	 */
	private static final String action_shutdown = "renleno.intent.action.SHUTDOWN";
	/**
	 * 关闭hdmi和lvds的消息
	 */
	public static final String action_close_hdmiandlvds = "renleno.intent.action.CLOSE_HDMIANDLVDS";
	/**
	 * 打开hdmi和lvds的消息
	 */
	public static final String action_open_hdmiandlvds = "renleno.intent.action.OPEN_HDMIANDLVDS";
	/**
	 * 安装apk的消息
	 */
	private static final String action_install_apk = "renleno.intent.action.INSTALL_APK";
	/**
	 * 刷新网络连接状态的action
	 */
	public static final String action_refreshnetstatus = "renleno.intent.action.REFRESHNETSTATUS";
	/**
	 * 心跳事件的消息
	 */
	private static final String action_timeonline = "renleno.intent.action.TIMEONLINE";
	/**
	 * Broadcast action sent by createXmlToU.
	 */
	private static final String action_create_xml = "renleno.intent.action.CREATE_XML_TO_U";
	/**
	 * Broadcast action sent by rePlayer; unlike most actions here, it is sent without a target
	 * component.
	 */
	private static final String action_resetplayer = "renleno.intent.action.RESETPLAYER";
	/**
	 * 开关机的消息
	 */
	private static final String action_set_power = "renleno.intent.action.POWER";
	
	/**
	 * 定时开关机
	 */
	private static final String action_set_power_restart = "renleno.intent.action.powerRestart";

	/**
	 * 开关显示的消息
	 */
	private static final String action_set_screen = "renleno.intent.action.SCREEN";
	/**
	 * u盘定时关机消息
	 */
	private static final String action_set_u_time = "renleno.intent.action.USETTIME";

	public static final String action_openwatchdog = "renleno.intent.action.OpenWatchDog";
	public static final String action_feedwatchdog = "renleno.intent.action.FeedWatchDog";
	public static final String action_closewatchdog = "renleno.intent.action.CloseWatchDog";
	private static final String action_heartservice = "cn.renleno.service.HeartService";
    /**
     * Method names passed as the method argument of ContentResolver.call on CONTENT_URI by the
     * query methods below.
     */
    public static final String GET_VOLUME = "getVolume";
    public static final String SET_VOLUME = "setVolume";
	public static final String GET_FIRMWARE_VERSION = "getFirmwareVersion";
	public static final String GET_ROM_VERSION = "getRomVersion";
	public static final String GET_RESOLUTION = "getResolution";
	public static final String GET_MEM_INFO = "getMemInfo";
	public static final String GET_POWER_SCREEN_TIME = "getPowerScreenTime";

	/* 返回值键名 */
	public static final String RESULT = "result";
	/**
	 * Keys of each map that getWorkDirectory returns, and of the string arrays inside the nested
	 * bundle the provider may return for that query.
	 */
	public static final String RESULT_NAME = "name";
	public static final String RESULT_PATH = "path";
	/**
	 * Intent extra keys that installApk fills with the file path, download URL and package name.
	 */
	private static final String APK_FULL_PATH = "apk_full_path";
	private static final String APK_URL = "apk_url";
	private static final String APK_PACKAGE_NAME = "apk_package_name";
	/**
	 * Keys used by createXmlToU; CREATE_XML_TO_U also serves as a prefix, with the list index
	 * appended for each entry, e.g. createXmlToU0, createXmlToU1.
	 */
	private static final String CREATE_XML_TO_U = "createXmlToU";
	private static final String CREATE_XML_TO_U_SIZE = "createXmlToUSize";
	private static final String CREATE_XML_TO_U_FILE = "createXmlToUFile";
	private static final String CREATE_XML_TO_U_SERVERIPANDPORT = "createXmlToUServerIpAndPort";
	public static final String ENABLE = "enable";
	/**
	 * Extra key for the int array of year, month (1 to 12), day, hour, minute and second sent by
	 * setTime(Context, Date, long).
	 */
	private static final String TIME_ARRAY = "time_array";
	/**
	 * Authority of the provider that every ContentResolver.call in this class targets.
	 */
	private static final String CONTENT_URI = "content://cn.renleno.provider.SWProvider";
	/**
	 * Broadcast action sent by stopRunApk, with the package name as an extra.
	 */
	private static final String STOP_RUN_APK = "renleno.intent.action.RunApk";
	/**
	 * Bundle key under which setPower sends the schedule's string list.
	 */
	public static final String POWER_STRING = "power_string";
	/**
	 * 定时开关机String
	 */
	public static final String POWER_RESTART_STRING = "power_restart_string";
	public static final String POWERENABLE_STRING = "powerable_string";
	/**
	 * Bundle key under which setScreen sends the screen schedule's string list.
	 */
	public static final String SCREEN_STRING = "screen_string";
	public static final String UTIME_STRING = "utime_string";
	/**
	 * Boolean extra that setPower sends alongside the power schedule.
	 */
	public static final String FORCE = "force";
	public static final String NET_TYPE = "net_type";
	private static final String screencap_cmd = "/system/bin/screencap -p ";
	/**
	 * Bundle key carrying the target file path to the provider's isSetScreencap method.
	 */
	public static final String IS_SET_SCREEN_CAP="is_set_screen_cap";
	/**
	 * Bundle key carrying the serialized IpAddrDemo for setEthIPAddress.
	 */
	public static final String IP_STRING = "ip_string";
	/**定时开机/关机标识*/
	public static final String SCREENSTATE = "screenstate";
	private static DataProvider dataprovider = new DataProvider();
	/**
	 * Cache for getDeviceId; it stays empty until a lookup succeeds, and after that the stored
	 * value is returned for the life of the process.
	 */
	private static String deviceId = null;
	/**
	 * State owned by setUSetTime: the executor, the pending prompt task and the calendar its delay
	 * is computed from.
	 */
	private static ScheduledExecutorService scheduledExecutorService;
	private static TimerTask noSetTime;
	/**
	 * State owned by setMaxVolume: one executor and two tasks with their calendars, for the start
	 * and the end of the current cap window.
	 */
	private static ScheduledExecutorService scheduledExecutorServiceMaxVolume;
	private static Calendar cr;
	private static TimerTask maxVolumeTimeOn;
	private static TimerTask maxVolumeTimeOff;
	private static Calendar crMaxVolumeOn;
	private static Calendar crMaxVolumeOff;

	/**
	 * Broadcasts the new wall-clock time as epoch milliseconds, together with the caller's
	 * startRealTime, to the fixed system receiver.
	 */
	public static void setTime(Context context, long millionSecond, long startRealTime) {
		Intent intent = new Intent(action_set_time);
		intent.putExtra("time", millionSecond);
		intent.putExtra("startTime", startRealTime);
		androidVersion(intent);
		context.sendBroadcast(intent);
	}

	/**
	 * Makes the intent explicit by naming the receiver's package and class, so only that receiver
	 * gets it. Explicit broadcasts still reach manifest-declared receivers on Android 8 and later,
	 * where most implicit ones are not delivered.
	 */
	private static void androidVersion(Intent intent) {
	    intent.setComponent(new ComponentName("cn.renleno.receiver", "cn.renleno.receiver.SWReveiver"));
	}

	/**
	 * Sends the time both as broken-down fields and as epoch milliseconds. The fields come from
	 * the default time zone via Calendar.
	 */
	public static void setTime(Context context, Date date, long startRealTime) {
		Intent intent = new Intent(action_set_time);
		Calendar cr = Calendar.getInstance();
		cr.setTime(date);
		// Calendar.MONTH is zero-based, so 1 is added; for example, MONTH 0 is sent as 1.
		int[] tmp = new int[] { cr.get(Calendar.YEAR), cr.get(Calendar.MONTH) + 1, cr.get(Calendar.DAY_OF_MONTH), cr.get(Calendar.HOUR_OF_DAY), cr.get(Calendar.MINUTE), cr.get(Calendar.SECOND) };

		Log.i(tag, "同步时间:" + Arrays.toString(tmp));
		intent.putExtra(TIME_ARRAY, tmp);
		intent.putExtra("startTime", startRealTime);
		intent.putExtra("time", date.getTime());
		androidVersion(intent);
		context.sendBroadcast(intent);
	}

	/**
	 * Flushes pending logs first, so they are written before the reboot command goes out; the
	 * flush is skipped if no LogManager is registered.
	 */
	public static void reboot(Context context) {
		LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		if (logManager != null) {
			logManager.log(null, null, false);
			logManager.writeAllDebugLog();
		}
		Intent intent = new Intent(action_reboot);
		androidVersion(intent);
		context.sendBroadcast(intent);
	}

	/**
	 * Same log flush as reboot, then the shutdown broadcast.
	 */
	public static void shutdown(Context context) {
		LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		if (logManager != null) {
			logManager.log(null, null, false);
			logManager.writeAllDebugLog();
		}
		Intent intent = new Intent(action_shutdown);
		androidVersion(intent);
		context.sendBroadcast(intent);
	}

	/**
	 * Flushes logs, then asks the receiver to turn off the HDMI and LVDS outputs.
	 */
	public static void closehdmiandlvds(Context context){
		LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		if (logManager != null) {
			logManager.log(null, null, false);
			logManager.writeAllDebugLog();
		}
		Intent intent = new Intent(action_close_hdmiandlvds);
		androidVersion(intent);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Flushes logs, then asks the receiver to turn the HDMI and LVDS outputs back on.
	 */
	public static void openhdmiandlvds(Context context){
		LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		if (logManager != null) {
			logManager.log(null, null, false);
			logManager.writeAllDebugLog();
		}
		Intent intent = new Intent(action_open_hdmiandlvds);
		androidVersion(intent);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Flushes logs, then hands installation to the system receiver. The player only passes the
	 * path, URL and package name; the install itself happens elsewhere.
	 */
	public static void installApk(Context context, String fullPath, String apkURL, String apkName) {
		LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		if (logManager != null) {
			logManager.log(null, null, false);
			logManager.writeAllDebugLog();
		}
		Intent intent = new Intent(action_install_apk);
		intent.putExtra(APK_FULL_PATH, fullPath);
		intent.putExtra(APK_URL, apkURL);
		intent.putExtra(APK_PACKAGE_NAME, apkName);
		androidVersion(intent);
		context.sendBroadcast(intent);
	}

	/**
	 * Unlike installApk, this is a synchronous provider call, so the caller gets a result. It
	 * returns true only when a bundle comes back with result set to true. Exceptions from the call
	 * are not caught here and reach the caller.
	 */
	public static boolean install_OTA(Context context, String fullPath) {
		LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		if (logManager != null) {
			logManager.log(null, null, false);
			logManager.writeAllDebugLog();
		}

		boolean ret = false;
		Bundle arg = new Bundle();
		arg.putString("fullPath", fullPath);
		Bundle bundle = context.getContentResolver().call(Uri.parse("content://cn.renleno.provider.SWProvider"), "OTAUpdate", null, arg);
		if (bundle != null && bundle.getBoolean("result")) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 发送心跳包事件
	 * 
	 * @param context
	 * @param enable
	 *            使能
	 */
	public static synchronized void beat(Context context, boolean enable) {
		// static synchronized locks the class object, but no other method here takes that lock, so
		// it only serializes concurrent beat calls.
		Intent intent = new Intent(action_timeonline);
		intent.putExtra(ENABLE, enable);
		androidVersion(intent);
		context.sendBroadcast(intent);
	}

	/**
	 * No target component is set, so this implicit broadcast reaches whatever receivers are
	 * registered for the action.
	 */
	public static void refreshNetStatus(Context context) {
		Intent intent = new Intent(action_refreshnetstatus);
		context.sendBroadcast(intent);
		Log.i(tag, "refreshNetStatus");
	}

	/** The same broadcast, saying which network to use (1: WiFi). */
	public static void refreshNetStatus(Context context, int netType) {
		// Same implicit broadcast as the overload without a network type, with NET_TYPE added.
		Intent intent = new Intent(action_refreshnetstatus);
		intent.putExtra(NET_TYPE, netType);
		context.sendBroadcast(intent);
		Log.i(tag, "refreshNetStatus " + netType);
	}

    /**
     * Persists the schedule through PowerTimeManager before broadcasting, so the stored copy
     * matches what the receiver gets. Both the power-time and application managers must be
     * registered, since their results are used without checks.
     */
    public static void setPower(DutyTimeGroup dutyTime, boolean force) {
        Intent intent = new Intent(action_set_power);
        
        PowerTimeManager powermanager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        Context context = asm.getContext();
        powermanager.saveDutyTime(dutyTime);
        
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SystemService.POWER_STRING, dutyTime.getStringList());
        bundle.putBoolean(SystemService.FORCE, force);
        intent.putExtras(bundle);
        
        androidVersion(intent);
        
        context.sendBroadcast(intent);
    }
    
	/**
	 * Same flow as setPower for the timed restart schedule: save, then broadcast the string list.
	 * No FORCE flag is sent.
	 */
	public static void setPowerRestart(DutyTimeGroup dutyTime) {
        Intent intent = new Intent(action_set_power_restart);
        
        PowerTimeManager powermanager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        Context context = asm.getContext();
        powermanager.savePowerRestartDutyTime(dutyTime);
        
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SystemService.POWER_RESTART_STRING, dutyTime.getStringList());
        intent.putExtras(bundle);
        
        androidVersion(intent);
        
        context.sendBroadcast(intent);
    }

    /**
     * Saves the screen on/off schedule, then broadcasts its string list under SCREEN_STRING.
     */
    public static void setScreen(DutyTimeGroup dutyTime) {
        Intent intent = new Intent(action_set_screen);
        PowerTimeManager powermanager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        Context context = asm.getContext();
        powermanager.saveScreenTime(dutyTime);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SystemService.SCREEN_STRING, dutyTime.getStringList());
        intent.putExtras(bundle);
        
        androidVersion(intent);
        
        context.sendBroadcast(intent);
    }

    /**
     * 设置定时的最大音量
     * 
     * @param dutyTime
     *            类型为启停
     */
    public static void setMaxVolume(DutyTimeGroup dutyTime, final ConfigurationManager config) {
        // Tears down any earlier schedule and resets the cap to 100. If an enabled schedule is
        // given, it finds where now falls relative to the window, applies the window's cap at once
        // if inside it, and arms one-shot tasks for the next start and the end. Each task re-calls
        // this method, so the cycle re-arms itself. With a null config, nothing is torn down.
        if (config == null) {
            return;
        }
        // 关闭之前的任务，重新设置
        try {
            // shutdownNow interrupts queued tasks. The field is then nulled so a fresh executor is
            // created below.
            if (scheduledExecutorServiceMaxVolume != null && !scheduledExecutorServiceMaxVolume.isShutdown()) {
                scheduledExecutorServiceMaxVolume.shutdownNow();
                scheduledExecutorServiceMaxVolume = null;
            }
            if (maxVolumeTimeOn != null) {
                maxVolumeTimeOn.cancel();
                maxVolumeTimeOn = null;
            }
            if (maxVolumeTimeOff != null) {
                maxVolumeTimeOff.cancel();
                maxVolumeTimeOff = null;
            }
            if (crMaxVolumeOn != null) {
                crMaxVolumeOn = null;
            }
            if (crMaxVolumeOff != null) {
                crMaxVolumeOff = null;
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }

        PowerTimeManager powermanager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        // 先设置成最大
        config.setMaxVolume("100", asm.getContext());

        if (dutyTime == null) {
            return;
        }

        powermanager.saveMaxVolumes(dutyTime);
        boolean enable = false;
        // The schedule counts as enabled if any entry is; entries [false, true] give true.
        for (DutyTime dutyt : dutyTime.getDutyTimeList()) {
            enable = enable || dutyt.isEnable;
        }
        // An empty or fully disabled schedule stops here, after the reset to 100, with no tasks
        // armed.
        if (dutyTime.getStringList().size() == 0 || !enable) {
            return;
        }
        Calendar now = Calendar.getInstance();
        // Below, off_h/off_m are used as the time from now until the window end (a non-zero sum
        // means now is inside a window). on_h plus off_h, and on_m plus off_m, are used as the
        // time from now until the next start.
        final DutyTimeHelper.SMDTDutyTime dutyt = dutyTime.getSMDDutyTime(now, true);
        // Two threads, so the start and end tasks can each run on their own thread.
        scheduledExecutorServiceMaxVolume = Executors.newScheduledThreadPool(2);
        try {
            // 最大音量定时开始的日历时间
            crMaxVolumeOn = Calendar.getInstance();
            // Seconds are zeroed so both triggers land on a minute boundary. At 10:15:40 with off
            // 0h 5m, the end is 10:20:00, giving a delay of 260 s.
            crMaxVolumeOn.set(Calendar.SECOND, 0);
            // 最大音量定时结束的日历时间
            crMaxVolumeOff = Calendar.getInstance();
            crMaxVolumeOff.set(Calendar.SECOND, 0);
            // Inside a window, the window's cap is stored and applied right away instead of
            // waiting for a task.
            if ((dutyt.off_h + dutyt.off_m) > 0) {
                // 先设置成这个定时的值
                config.setMaxVolume(String.valueOf(dutyt.getMaxVolumes()), asm.getContext());
                AudioManager audioManager = (AudioManager) asm.getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    try {
                        if (dutyt.getMaxVolumes() != 0) {
                            // 如果定时内的最大声音不为0，即不静音
                            if (config.getVolumeMode() == 0) {
                                String maxtmp = VolumeService.getMaxVolume(asm.getContext());
                                int setMaxNum = 0;
                                if (-1 != maxtmp.indexOf(".")) {
                                    String maxtmpsub = maxtmp.substring(0, maxtmp.indexOf("."));
                                    String maxtmpsub2 = maxtmp.substring(maxtmp.indexOf(".") + 1, maxtmp.indexOf(".") + 2);
                                    if (Integer.parseInt(maxtmpsub2) >= 5) {// 对五进位
                                        setMaxNum = (Integer.parseInt(maxtmpsub) + 1/* 调高一级即，即对最接近的值加一级 */);
                                    } else {
                                        setMaxNum = Integer.parseInt(maxtmpsub);
                                    }
                                } else {
                                    setMaxNum = Integer.parseInt(maxtmp);
                                }
                                int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                if (currVolume > setMaxNum) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setMaxNum, AudioManager.FLAG_SHOW_UI);
                                }
                            } else if (config.getVolumeMode() == 1) {
                                int maxNum = dutyt.getMaxVolumes();
                                VolumeService.setVolume2(maxNum + "|" + maxNum, asm.getContext());
                            }
                        } else {
                            // 最大音量为0即静音
                            try {
                                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                                audioManager.setStreamMute(AudioManager.STREAM_RING, true);
                            } catch (Exception e) {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                                PlayerLogWriter.getLogWriter().log(e);
                            }
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
            } else {
                // 否则恢复成100
                config.setMaxVolume("100", asm.getContext());
            }
            // The Calendar is lenient, so out-of-range fields roll over. A minute of 50 plus 20
            // becomes 10 in the following hour.
            crMaxVolumeOn.set(Calendar.HOUR, crMaxVolumeOn.get(Calendar.HOUR) + dutyt.on_h + dutyt.off_h);
            crMaxVolumeOn.set(Calendar.MINUTE, crMaxVolumeOn.get(Calendar.MINUTE) + dutyt.on_m + dutyt.off_m);

            // Window end is now plus the off offset, on the same zeroed-seconds base.
            crMaxVolumeOff.set(Calendar.HOUR, crMaxVolumeOff.get(Calendar.HOUR) + dutyt.off_h);
            crMaxVolumeOff.set(Calendar.MINUTE, crMaxVolumeOff.get(Calendar.MINUTE) + dutyt.off_m);
            // A delay of zero or less is not scheduled.
            long delayOn = crMaxVolumeOn.getTimeInMillis() - System.currentTimeMillis();
            long delayOff = crMaxVolumeOff.getTimeInMillis() - System.currentTimeMillis();
            // Runs at the window start. It applies the cap captured in dutyt when this task was
            // armed, stores it, and then calls setMaxVolume, which cancels this cycle and computes
            // the next one from the new time.
            maxVolumeTimeOn = new TimerTask() {

                @Override
                public void run() {
                    try {
                        AudioManager audioManager = (AudioManager) asm.getContext().getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            try {
                                // 如果定时内的最大音量不为0
                                if (dutyt.getMaxVolumes() != 0) {
                                    if (config.getVolumeMode() == 0) {
                                        String maxtmp = VolumeService.getMaxVolume(asm.getContext());
                                        int setMaxNum = 0;
                                        if (-1 != maxtmp.indexOf(".")) {
                                            String maxtmpsub = maxtmp.substring(0, maxtmp.indexOf("."));
                                            String maxtmpsub2 = maxtmp.substring(maxtmp.indexOf(".") + 1,
                                                    maxtmp.indexOf(".") + 2);
                                            if (Integer.parseInt(maxtmpsub2) >= 5) {// 对五进位
                                                setMaxNum = (Integer.parseInt(maxtmpsub) + 1/*
                                                         * 调高一级即，即对最接近的值加一级
                                                         */);
                                            } else {
                                                setMaxNum = Integer.parseInt(maxtmpsub);
                                            }
                                        } else {
                                            setMaxNum = Integer.parseInt(maxtmp);
                                        }

                                        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                        if (currVolume > setMaxNum) {
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setMaxNum, AudioManager.FLAG_SHOW_UI);
                                        }
                                    } else if (config.getVolumeMode() == 1) {
                                        int maxNum = dutyt.getMaxVolumes();
                                        VolumeService.setVolume2(maxNum + "|" + maxNum, asm.getContext());
                                    }
                                } else {
                                    // 最大音量为0即静音
                                    try {
                                        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                                        audioManager.setStreamMute(AudioManager.STREAM_RING, true);
                                    } catch (Exception e) {
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                                        PlayerLogWriter.getLogWriter().log(e);
                                    }
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                                }
                            } catch (Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Stored after the audio change. Any exception there is swallowed above, so
                    // the store and the re-arm always run.
                    config.setMaxVolume(String.valueOf(dutyt.getMaxVolumes()), asm.getContext());
                    // 设置下一个最大音量开始时间
                    setMaxVolume(dutyTime, config);
                }

            };

            // Runs at the window end with the same steps as the start task. The difference is that
            // mode 1 restores "100|100" rather than the window cap, and it re-arms by calling
            // setMaxVolume.
            maxVolumeTimeOff = new TimerTask() {

                @Override
                public void run() {
                    try {
                        AudioManager audioManager = (AudioManager) asm.getContext().getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            try {
                                if (dutyt.getMaxVolumes() != 0) {
                                    if (config.getVolumeMode() == 0) {
                                        String maxtmp = VolumeService.getMaxVolume(asm.getContext());
                                        int setMaxNum = 0;
                                        if (-1 != maxtmp.indexOf(".")) {
                                            String maxtmpsub = maxtmp.substring(0, maxtmp.indexOf("."));
                                            String maxtmpsub2 = maxtmp.substring(maxtmp.indexOf(".") + 1,
                                                    maxtmp.indexOf(".") + 2);
                                            if (Integer.parseInt(maxtmpsub2) >= 5) {// 对五进位
                                                setMaxNum = (Integer.parseInt(maxtmpsub) + 1/*
                                                         * 调高一级即，即对最接近的值加一级
                                                         */);
                                            } else {
                                                setMaxNum = Integer.parseInt(maxtmpsub);
                                            }
                                        } else {
                                            setMaxNum = Integer.parseInt(maxtmp);
                                        }
                                        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                        if (currVolume > setMaxNum) {
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setMaxNum, AudioManager.FLAG_SHOW_UI);
                                        }
                                    } else if (config.getVolumeMode() == 1) {
                                        VolumeService.setVolume2("100|100", asm.getContext());
                                    }
                                } else {
                                    // 最大音量为0即静音
                                    try {
                                        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                                        audioManager.setStreamMute(AudioManager.STREAM_RING, true);
                                    } catch (Exception e) {
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                                        PlayerLogWriter.getLogWriter().log(e);
                                    }
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                                }
                            } catch (Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                            }
                        }
                    } catch (Exception e) {
                    }
                    config.setMaxVolume(String.valueOf(dutyt.getMaxVolumes()), asm.getContext());
                    // 设置下一个最大音量开始时间
                    setMaxVolume(dutyTime, config);
                }

            };
            // The two tasks are armed independently. If the end fires first, its call to
            // setMaxVolume cancels the pending start task and re-arms both from a fresh
            // calculation.
            if (delayOn > 0) {
                scheduledExecutorServiceMaxVolume.schedule(maxVolumeTimeOn, delayOn, TimeUnit.MILLISECONDS);
            }
            if (delayOff > 0) {
                scheduledExecutorServiceMaxVolume.schedule(maxVolumeTimeOff, delayOff, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {

        }
    }
    
    
    /**
     * 设置无操作定时关机 Task
     * 
     * @param dutyTime
     *            类型为启停
     */
    public static void setUSetTime(DutyTimeGroup dutyTime) {
        // 关闭之前的任务，重新设置
        try {
            // Cancels any pending idle prompt before rescheduling. A null schedule therefore just
            // clears it.
            if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
                scheduledExecutorService.shutdownNow();
                scheduledExecutorService = null;
            }
            if (noSetTime != null) {
                noSetTime.cancel();
                noSetTime = null;
            }
            if (cr != null) {
                cr = null;
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
        if (dutyTime == null) {
            return;
        }

        PowerTimeManager powermanager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        final ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);

        // The schedule is saved and the player window's shown shutdown time is refreshed before
        // the enabled check, so both happen even for a disabled schedule.
        powermanager.saveUsetDutyTime(dutyTime);
        boolean enable = false;
        asm.getPlayerWindow().tvPlayerSetShutdownTime();
        for (DutyTime dutyt : dutyTime.getDutyTimeList()) {
            enable = enable || dutyt.isEnable;
        }
        if (dutyTime.getStringList().size() == 0 || !enable) {
            return;
        }
        Calendar now = Calendar.getInstance();
        // Passing false here, where setMaxVolume passes true, changes which offsets getSMDDutyTime
        // returns.
        final DutyTimeHelper.SMDTDutyTime dutyt = dutyTime.getSMDDutyTime(now, false);
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        try {
            cr = Calendar.getInstance();
            cr.set(Calendar.SECOND, 0);
            // The target is now plus the off offset, with seconds zeroed, using the same lenient
            // rollover as in setMaxVolume.
            cr.set(Calendar.HOUR, cr.get(Calendar.HOUR) + dutyt.off_h);
            cr.set(Calendar.MINUTE, cr.get(Calendar.MINUTE) + dutyt.off_m);
            long delay = cr.getTimeInMillis() - System.currentTimeMillis();
            // The delay is clamped to at least one minute; an offset of 0h 0m, which gives a
            // negative delay, still fires 60 s later.
            if (delay < 60 * 1000) {
                delay = 60 * 1000;
            }
            noSetTime = new TimerTask() {

                @Override
                public void run() {
                    // The task only asks the player window to show the shutdown prompt. It does
                    // not shut down and does not reschedule itself.
                    asm.getPlayerWindow().tvPlayerTimeToShowShutdownPrompt();
                }

            };
            scheduledExecutorService.schedule(noSetTime, delay, TimeUnit.MILLISECONDS);
        } catch (Exception e) {

        }
    }

	/**
	 * On an emulator, a fixed constant is returned and not cached. Otherwise, the provider lookup
	 * runs only while the cache is empty.
	 */
	public static String getDeviceId(Context context) {
		if (TextUtils.isEmpty(deviceId)) {
			if (TerminalInfoUtil.isEmulator()) {
				return "00:11:22:33:44:55";
			}
			try {
				ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
				// The locally stored id and keys are sent along, so the provider can answer with
				// or reconcile against what the player already holds.
				String deviceIdConfig = ConfigurationManager.getPlayerDeviceId(context);
				String secretKey = ConfigurationManager.getSecretKey(context);
				String secretKeyMap = ConfigurationManager.getSecretKeyMap(context);
				Bundle arg = new Bundle();
				arg.putString("deviceId", deviceIdConfig);
				arg.putString("secretKey", secretKey);
				arg.putString("secretKeyMap", secretKeyMap);
				Bundle bundle = context.getContentResolver().call(Uri.parse(CONTENT_URI), "getDeviceId", "uuid", arg);

				// The "cpuid" lookup runs only when the "uuid" lookup returns an empty bundle and
				// no id is stored locally.
				if (bundle.isEmpty() && StringUtil.isEmpty(deviceIdConfig)) {
					bundle = context.getContentResolver().call(Uri.parse(CONTENT_URI), "getDeviceId", "cpuid", arg);
				}
				deviceId = bundle.getString(RESULT);
				String secretKey2 = bundle.getString("result2");
				String secretKeyMap3 = bundle.getString("result3");
				// If the provider gives no id, the locally stored one is kept. Either way, the
				// result is written back to configuration.
				if (StringUtil.isEmpty(deviceId)) {
					deviceId = deviceIdConfig;
				}
				configurationManager.setPlayerDeviceId(context, deviceId);
				// Keys from the provider are adopted only when none is stored locally, so an
				// existing local key is never overwritten here.
				if (!StringUtil.isEmpty(secretKey2) && StringUtil.isEmpty(secretKey)) {
					configurationManager.setSecretKey(context, secretKey2);
					configurationManager.setSecretKeyMap0(context, secretKeyMap3);
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		return deviceId;
	}

	/**
	 * Not cached: each call asks the provider again. Returns null if the call fails.
	 */
	public static String getMAC(Context context) {
		if (TerminalInfoUtil.isEmulator()) {
			return "00:11:22:33:44:55";
		}
		String deviceId = null;
		try {
			Bundle bundle = context.getContentResolver().call(Uri.parse(CONTENT_URI), "getDeviceId", "mac", null);
			deviceId = bundle.getString(RESULT);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return deviceId;
	}
	/* 获取dnk的存储路径列表 */
	public static ArrayList<Map<String, String>> getWorkDirectory(Context context) {
		// Each map holds a display name and a path. On an emulator, both are the external storage
		// path.
		ArrayList<Map<String, String>> dmplist = new ArrayList<Map<String, String>>();
		if (TerminalInfoUtil.isEmulator()) {
			Map<String, String> dmp = new HashMap<String, String>();
			dmp.put(RESULT_NAME, Environment.getExternalStorageDirectory().getPath());
			dmp.put(RESULT_PATH, Environment.getExternalStorageDirectory().getPath());
			dmplist.add(dmp);
		} else {
			Bundle bundle;
			try {
				bundle = context.getContentResolver().call(Uri.parse(CONTENT_URI), "getWorkDirectory", null, null);
				// 结果可能是单个路径字符串，也可能是包含name和path数组的Bundle
				Object namelist = bundle.get(RESULT);
				if (namelist instanceof String) {
					Map<String, String> dmp = new HashMap<String, String>();
					dmp.put(RESULT_NAME, (String) namelist);
					dmp.put(RESULT_PATH, (String) namelist);
					dmplist.add(dmp);
				} else if (namelist instanceof Bundle) {
					Bundle b = (Bundle) namelist;
					String[] path = b.getStringArray(RESULT_PATH);
					String[] name = b.getStringArray(RESULT_NAME);
					// The name and path arrays are paired by index, and the loop length comes from
					// the name array.
					for (int i = 0; i < name.length; i++) {
						Map<String, String> dmp = new HashMap<String, String>();
						dmp.put(RESULT_NAME, name[i]);
						dmp.put(RESULT_PATH, path[i]);
						dmplist.add(dmp);
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		// 获取不到路径时，默认使用外部存储根目录
		if (dmplist.size() == 0 && Build.VERSION.SDK_INT >= 19) {
			Map<String, String> dmp = new HashMap<String, String>();
			dmp.put(RESULT_NAME, "sdcard");
			dmp.put(RESULT_PATH, Environment.getExternalStorageDirectory().getAbsolutePath());
			dmplist.add(dmp);
		}

		return dmplist;
	}

	/**
	 * The provider's result is read but not used. Failures are only logged, so the caller gets no
	 * signal.
	 */
	public static void setWorkDirectory(Context context, String path) {
		try {
			Bundle arg = new Bundle();
			arg.putString("workDirectory", path);
			Bundle bundle = context.getContentResolver().call(Uri.parse(CONTENT_URI), "setWorkDirectory", null, arg);
			bundle.get(RESULT);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	/**
	 * Reports that cleanup is needed when less than 60% of the mount's blocks are free. 400 free
	 * of 1000 gives 0.4 and true; 700 of 1000 gives false. Counts are doubles, so the division is
	 * not truncated to 0. Any error yields false.
	 */
	public static boolean shouldClean(Context context) {
		try {
			ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
			String mount = configurationManager.getMount();
			StatFs sf = new StatFs(mount);
			double availCount = sf.getAvailableBlocks();
			double totalCount = sf.getBlockCount();
			if (availCount / totalCount < 0.6) {
				return true;
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return false;
	}

	/**
	 * The old capture is deleted first, so an earlier image cannot be read back as this one. The
	 * new file is decoded at the requested width and height.
	 */
	public static Bitmap screencap(Context context, int origineWidth, int origineHeight) {
		ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		String savepath = configurationManager.getWorkDirectory() + "/tv/screencap.png";
		File ff = new File(savepath);
		if (ff.exists()) {
			ff.delete();
		}
		if (isSetScreencap(context, savepath)) {
			return BitmapUtil.getBitmap(savepath, origineWidth, origineHeight);
		} else {
			return null;
		}
	}

	/* 进行截屏保存 */
	public static boolean isSetScreencap(Context context, String result) {
		// Asks the provider to write a screenshot to the given path. Returns false for a null path
		// or any exception.
		if (result == null) {
			return false;
		}
		boolean ret = false;
		try {
			Bundle arg = new Bundle();
			arg.putString(IS_SET_SCREEN_CAP, result);
			Bundle bundle = context.getContentResolver().call(Uri.parse(CONTENT_URI), "isSetScreencap", null, arg);
			ret = bundle.getBoolean(RESULT);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return ret;
	}

	/**
	 * Returns "" for a null context, an empty package name, or a package that is not installed;
	 * the lookup exception is swallowed.
	 */
	public static String getAppVersionName(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return "";
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				return info.versionName;
			}
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Same lookup as getAppVersionName, returning the whole PackageInfo or null.
	 */
	public static PackageInfo getAppPackageInfo(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return null;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				return info;
			}
		} catch (Exception e) {

		}
		return null;
	}
	/** 重新设置DeviceId的类型 */
	public static String resetDeviceIdType(Context mContext, String arg) {
		// Not wrapped in try, so provider errors reach the caller. The id cached by getDeviceId is
		// not cleared, so that method keeps returning its earlier value in this process.
		ContentResolver resolver = mContext.getContentResolver();
		Bundle arg2 = new Bundle();
		arg2.putString("deviceIdType", arg);
		Bundle bundle = resolver.call(Uri.parse(CONTENT_URI), "resetDeviceIdType", null, arg2);
		String ret = bundle.getString(RESULT);
		return ret;
	}
	
	@Deprecated
	public static  String  getDnkRomVersion(Context context) {
		// Returns "" when the provider gives no bundle or the call throws.
		try{
			ContentResolver resolver = context.getContentResolver();
			Bundle result = resolver.call(Uri.parse(CONTENT_URI), GET_ROM_VERSION, null, null);
			return result != null ? result.getString(RESULT) : "";
		}catch (Exception e) {
			return "";
		}
	}
	/**
	 * 获取固件版本
	 */
	public static  String  getFirmwareVersion(Context context) {
		// Same pattern as getDnkRomVersion: the provider's string, or "" on a null bundle or an
		// exception.
		try{
			ContentResolver resolver = context.getContentResolver();
			Bundle result = resolver.call(Uri.parse(CONTENT_URI), GET_FIRMWARE_VERSION, null, null);
			return result != null ? result.getString(RESULT) : "";
		}catch (Exception e) {
			return "";
		}
	}

	/* 获取音量 */
	public static String getVolume(Context mContext) {
		// The volume comes back as the provider's string, unparsed; "" on failure.
		try{
			ContentResolver resolver = mContext.getContentResolver();
			Bundle bundle = resolver.call(Uri.parse(CONTENT_URI), GET_VOLUME, null, null);
			String result = bundle != null ? bundle.getString(RESULT) : "";
			return result;
		}catch (Exception e){
			return "";
		}

	}
    /**
     * Sets volume through the provider rather than AudioManager. Returns false when there is no
     * bundle or the call throws.
     */
    public static boolean setVolume(Context mContext, int vol) {
        try{
            ContentResolver resolver = mContext.getContentResolver();
            Bundle extras = new Bundle();
            extras.putInt("volume", vol);
            Bundle bundle = resolver.call(Uri.parse(CONTENT_URI), SET_VOLUME, null, extras);
            return bundle != null ? bundle.getBoolean(RESULT) : false;
        }catch (Exception e){
            return false;
        }

    }

	/**
	 * The bitmap is parceled back from the provider. Errors are not caught here.
	 */
	public static Bitmap getScreenshot(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Bundle bundle = resolver.call(Uri.parse(CONTENT_URI), "screenshot", null, null);
		return (Bitmap) bundle.getParcelable("result");
	}

	/**
	 * 设置静态IP地址
	 * @param context context
	 * @param ipAddressDemo Ip地址实体类
	 */
	public static boolean setEthIPAddress(Context context,IpAddrDemo ipAddressDemo){
		// The IpAddrDemo is sent as a Serializable bundle value, and the provider's boolean result
		// is returned; false on a null argument or an error.
		if(ipAddressDemo==null){
			return false;
		}
		boolean ret = false;
		try {
			Bundle arg = new Bundle();
			arg.putSerializable(IP_STRING, ipAddressDemo);
			Bundle bundle = context.getContentResolver().call(Uri.parse(CONTENT_URI), "setEthIPAddress", null, arg);
			ret = bundle.getBoolean(RESULT);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return ret;
	}

	/**
	 * 设置网络信息
	 * @param context context
	 * @param networkModel 网络model
	 */
	public static boolean  setNetworkInfo(Context context,NetworkModel networkModel){
		// The model is sent as JSON built with the same Gson that getNetworkInfo uses to read it
		// back, so both directions share one configuration.
		boolean ret = false;
		try {
			Bundle bundle1 = new Bundle();
			String networkModelJson = GSONHelper.getMeetingGson().toJson(networkModel);
			bundle1.putString("networkModel", networkModelJson);
			Bundle bundle = context.getContentResolver().call(Uri.parse(CONTENT_URI), "setNetworkInfo", null, bundle1);
			ret=bundle.getBoolean(RESULT);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return ret;
	}


	/**
	 * 获取网络信息
	 * @param context context
	 */
	public static NetworkModel getNetworkInfo(Context context){
		// Returns null when the provider gives no JSON or parsing fails.
		try{
			Bundle bundle = context.getContentResolver().call(Uri.parse(CONTENT_URI), "getNetworkInfo", null, null);
			String networkModelJson = bundle.getString("networkModel");
			if(!TextUtils.isEmpty(networkModelJson)){
				return GSONHelper.getMeetingGson().fromJson(networkModelJson,NetworkModel.class);
			}
		}catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return null;
	}

	/**
	 * 通过provider执行命令
	 */
	public static String execCmd(Context context, String cmd) {
		// On failure, returns text starting with "ERROR:" followed by the exception, instead of
		// throwing.
		try {
			Bundle arg = new Bundle();
			arg.putString("cmd", cmd);
			Bundle bundle = context.getContentResolver().call(Uri.parse(CONTENT_URI), "execCmd", null, arg);
			return bundle.getString(RESULT);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			return "ERROR:" + e.toString();
		}
	}

	/**
	 * Three entries give CREATE_XML_TO_U_SIZE 3 and a nested bundle with keys createXmlToU0 to
	 * createXmlToU2. For a null or empty list, neither extra is added. The file and server address
	 * are always attached.
	 */
	public static void createXmlToU(Context context, List<IpAddrDemo> ipAddrDemoList, File file,ServerIpAndPort serverIpAndPort) {
		Intent intent = new Intent(action_create_xml);
		if(ipAddrDemoList!=null&&ipAddrDemoList.size()>0){
			Bundle arg = new Bundle();
			intent.putExtra(CREATE_XML_TO_U_SIZE, ipAddrDemoList.size());
			for(int i=0; i<ipAddrDemoList.size(); i++){
				arg.putSerializable(CREATE_XML_TO_U+i, ipAddrDemoList.get(i));
			}
			intent.putExtra(CREATE_XML_TO_U, arg);
		}
		intent.putExtra(CREATE_XML_TO_U_FILE, file);
		intent.putExtra(CREATE_XML_TO_U_SERVERIPANDPORT, serverIpAndPort);
		androidVersion(intent);
		context.sendBroadcast(intent);
	}

	/**
	 * Asks the system receiver to stop the app with the given package name.
	 */
	public static void stopRunApk(Context context, String packagename) {
		Intent intent = new Intent(STOP_RUN_APK);
		Bundle arg = new Bundle();
		arg.putString("packageName", packagename);
		intent.putExtras(arg);
		androidVersion(intent);
		context.sendBroadcast(intent);
	}

	/**
	 * Maps each stored plugin key to a file name in the plugin directory, and loads only the files
	 * that exist, with ".StartPluginReceiver" as the receiver name. Any exception ends the loop
	 * silently, so later plugins are not loaded.
	 */
	public static void loadAllPlugin(Context context) {
		try {
			ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
			String path = configurationManager.getPluginWorkDirectory();
			Map<String, String> pluginApk = PluginApkPreferences.loadAllPluginApk(context);
			if (pluginApk != null) {
				for (Map.Entry<String, String> entry : pluginApk.entrySet()) {
					Log.i("获取的key：" + entry.getKey(), "获取的value:" + entry.getValue());
					String pluginApkFileStr = path + "/" + entry.getValue();
					File pluginApkfile = new File(pluginApkFileStr);
					if (pluginApkfile.exists()) {
						Log.i("hsl", "获取的key：" + entry.getKey() + "获取的value:" + entry.getValue() + pluginApkFileStr);
						VirtualApkManager.getInstance(context).loadPlugin(pluginApkFileStr, entry.getKey(), ".StartPluginReceiver");
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/* 获取指定路径下的所有apk文件 */
	private static void getAllFiles(File root, ArrayList<String> filepaths) {
		if (root.exists() && root.canWrite()) {
			File files[] = root.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {// 判断是否为文件夹
					getAllFiles(f, filepaths);
				} else {
					if (f.isFile()) {
						String filepath = f.getName();
						int pointIndex = filepath.length();
						if (pointIndex > 4) {// 文件名长度不大于4的不可能是apk
							String start = filepath.substring(pointIndex - 4, pointIndex);
							if (start.toLowerCase().equals(".apk")) {
								filepaths.add(f.getAbsolutePath());
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Implicit broadcast with no component, so any receiver registered for the action gets it.
	 */
	public static void rePlayer(Context context) {
		Intent intent = new Intent(action_resetplayer);
		context.sendBroadcast(intent);
	}

    /**
     * 
     * @param openTime
     *            开门时间
     * @param controllerSerialNumber
     *            控制器序列号
     * @return 返回码，非对应板卡或出错时为-1
     */
    public static int controlAccess( Context mContext,String eventType, int openTime, String controllerSerialNumber) {
        // The event type goes in the call's arg string; the bundle carries the open time and the
        // controller serial number.
        if (!BaseBoard.isBoardWithReceiver(DiNeiKeV905_4_2Board.class)) {
            return -1;
        }
        int ret = -1;
        try {
            Bundle arg = new Bundle();
            arg.putInt("openTime", openTime);
            arg.putString("controllerSerialNumber", controllerSerialNumber);
            Bundle bundle = mContext.getContentResolver().call(Uri.parse(CONTENT_URI), "controlAccess", eventType,
                    arg);
            ret = bundle.getInt(RESULT);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return ret;
    }

    /**
     * @return 是否成功，true表示成功
     */
    public static boolean registerExport(Context mContext, String src1, String src2, String src3, String src4, String src5) {
        // The five arguments are sent in order under the keys bak1, workDirectory, outputFilePath,
        // macString and outPutend.
        boolean ret = false;
        try {
            Bundle arg = new Bundle();
            arg.putString("bak1", src1);
            arg.putString("workDirectory", src2);
            arg.putString("outputFilePath", src3);
            arg.putString("macString", src4);
            arg.putString("outPutend", src5);
            Bundle bundle = mContext.getContentResolver().call(Uri.parse(CONTENT_URI), "registerExport", null, arg);
            if (bundle == null) {
                return false;
            }
            ret = bundle.getBoolean(RESULT);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return ret;
    }

    /**
     * 设置音量
     * 
     * @param mAudioManager
     * @param originVolume
     *            原音量
     * @param resultVolume
     *            设置目标音量
     */
    public static void setVolume(AudioManager mAudioManager, int originVolume, int resultVolume) {
        // Moves music volume one step at a time instead of setting it directly. From 3 to 7 gives
        // four raise steps; equal values do nothing. Each step shows the volume UI, and the result
        // depends on originVolume matching the current level.
        int changeVolume = resultVolume - originVolume;
        int changeVolume_u = Math.abs(changeVolume);
        if (changeVolume < 0) {
            for (int k = 0; k < changeVolume_u; k++) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
            }
        } else if (changeVolume > 0) {
            for (int k = 0; k < changeVolume_u; k++) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
            }
        }
    }

  /**
     * 获取分辨率
     */
    public static String getResolution(Context context) {
	// No try or null check here, so provider errors reach the caller.
	ContentResolver resolver = context.getContentResolver();
	Bundle result = resolver.call(Uri.parse(CONTENT_URI), GET_RESOLUTION, null, null);
	return result.getString(RESULT);
    }
	/**
	 * 获取内存参数
	 */
	public static String getMemInfo(Context context) {
		// Same direct pattern as getResolution, for the memory figures.
		ContentResolver resolver = context.getContentResolver();
		Bundle result = resolver.call(Uri.parse(CONTENT_URI), GET_MEM_INFO, null, null);
		return result.getString(RESULT);
	}
    /**
     * Returns the provider's SCREENSTATE value, or -1 when the key is missing.
     */
    public static int getScreenState(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Bundle bundle = resolver.call(Uri.parse(CONTENT_URI), SCREENSTATE, null, null);
        int type = bundle.getInt(SCREENSTATE,-1);
        return type;
    }
    /**
     * 获取定时开关机屏的时间
     * @param context
     * @return
     */
    public static PowerScreenTimeModel getPowerScreenTime(Context context) {
        // Never returns null: a missing bundle, an empty string or a parse error all yield a new
        // default PowerScreenTimeModel. This parser comes from GSONHelper.getInstance(), not the
        // Gson used by the network methods.
        Bundle bundle = new Bundle();
        Bundle result = context.getContentResolver().call(Uri.parse(CONTENT_URI), GET_POWER_SCREEN_TIME, null, bundle);

        if(result != null){
            String resultStr = result.getString(RESULT);
            if(!TextUtils.isEmpty(resultStr)){
                try {
                    return GSONHelper.getInstance().fromJson(resultStr, PowerScreenTimeModel.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return new PowerScreenTimeModel();
    }

}
