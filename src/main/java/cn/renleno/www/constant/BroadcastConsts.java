/*
 * Collects the intent action strings and extra-key names used to send and receive system-control
 * broadcasts for IP, screen, USB power, LEDs, power, time, shutdown, reboot, APK install,
 * watchdog, player reset and toasts. Action values carry a dotted intent-action prefix, while
 * extra keys are short lowercase strings.
 */
package cn.renleno.www.constant;

public class BroadcastConsts{
	public static final String SET_IP = "renleno.intent.action.SET_IP";
	public static final String IP_STRING = "ip_string";
	public static final String action_open_hdmiandlvds="renleno.intent.action.OPEN_HDMIANDLVDS";
	public static final String action_close_hdmiandlvds="renleno.intent.action.CLOSE_HDMIANDLVDS";

	public static final String action_set_screen="renleno.intent.action.SCREEN";
	public static final String SCREEN_STRING = "screen_string";//屏幕状态

	public static final String action_usb0_power_ctrl = "renleno.intent.action.USB0_POWER_CTRL";
	public static final String action_usb1_power_ctrl = "renleno.intent.action.USB1_POWER_CTRL";

	public static final String action_led_ctrl="renleno.intent.action.LED_CTRL";
	public static final String action_set_power="renleno.intent.action.POWER";
	
	public static final String POWER_STRING = "power_string";
	/**
	 * The key's value is powerable_string, so sender and receiver must both use this constant
	 * rather than retyping the name.
	 */
	public static final String POWERENABLE_STRING = "powerable_string";
	
	public static final String action_set_time="renleno.intent.action.SET_TIME";
	public static final String TIME_ARRAY = "time_array";

	public static final String action_menu_setting="android.intent.action.MENU_SETTING";
	
	public static final String action_shutdown="renleno.intent.action.SHUTDOWN";
	public static final String action_reboot="renleno.intent.action.REBOOT";
	
	/**
	 * This equals the platform's boot-completed action, so a receiver matching it gets the system
	 * broadcast sent after boot.
	 */
	public static final String action_boot="android.intent.action.BOOT_COMPLETED";
	public static final String action_refreshnetstatus="renleno.intent.action.REFRESHNETSTATUS";
	public static final String action_timeonline="renleno.intent.action.TIMEONLINE";
	public static final String action_install_apk = "renleno.intent.action.INSTALL_APK";
	public static final String APK_FULL_PATH = "apk_full_path";
	/**
	 * Intent actions match case-sensitively, so the mixed-case values here and in the watchdog
	 * actions must be sent exactly as written.
	 */
	public static final String STOP_RUN_APK = "renleno.intent.action.RunApk";
	
	public static final String action_openwatchdog = "renleno.intent.action.OpenWatchDog";
	public static final String action_closewatchdog = "renleno.intent.action.CloseWatchDog";
	public static final String action_feedwatchdog = "renleno.intent.action.FeedWatchDog";
	
	public static final String action_resetplayer="renleno.intent.action.RESETPLAYER";
	
	public static final String action_toast="renleno.intent.action.TOAST";
	public static final String MESSAGE = "message";
}
