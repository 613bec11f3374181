/*
 * Acts as a cross-process entry point rather than a data store. Insert, update and delete do
 * nothing, and query returns one shared empty cursor whose extras carry a binder. The real work is
 * in call, which switches on the method string. Some methods read settings from the "player"
 * shared preferences, the configuration manager or the call state and return them in a Bundle.
 * Others pass an event name and argument to a single static DeviceListener, registered through
 * setDeviceListener, and then fall through to super.call.
 */
package cn.renleno.www.player.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.PowerTimeManager;
import cn.renleno.www.playercomponents.helper.BundleKit;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.player.global.config.SystemConfigUtil;

import java.util.ArrayList;

import org.bradarex.apprtc.CallState;

public class PlayerProvider extends ContentProvider {

	public static final String WM_BACKUP = "wm_backup";
	public static final String WM_CALL = "wm_call";
	public static final String WM_NURSING = "wm_nursing";
	public static final String WM_EXIT = "wm_exit";
	/**
	 * Private method names like this one are still part of the call protocol, so external callers
	 * must send the exact literal string.
	 */
	private static final String WM_PRESENCE = "wm_presence";
	private static final String WM_CALL_STATE = "wm_call_state";
	public static final String WM_HOST_ANSWER_CALL = "wm_hostAnswerCall"; // 接听
	public static final String WM_HOST_HANGUP_CALL = "wm_hostHangUpCall"; // 挂断
	public static final String WM_HANDS_FREE_ANSWERING = "wm_hands_free_answering"; // 免提接听
	public static final String WM_CUSTOMIZE_KEY = "wm_customize_key";
	private static final String RESET_DEVICE_ID = "resetDeviceId";
	private static final String SERVER_IP_INFO = "serverip";
	public static final String WM_RESTART_DIALOG = "wm_restartDialog"; // 重启对话框
	public static final String WM_CARDID = "wm_cardId";
	public static final String WM_SOS_BUTTON = "wm_sos_button";
	public static final String WM_KEY_BROADCAST = "wm_key_broadcast";
	public static final String WM_KEY_ADDRESS_BOOK = "wm_key_address_book";
	private IPlayerWindow playerWindow;
	public static final String WM_HANDSET_SIGNAL_CONFIG = "wm_handset_signal_config"; // WM手柄信号配置
	private static final String POWER_OFF = "poweroff"; // 关机
	public static final String IS_DEVICE_SETTINGS_PRIOR_TO_USE_MAC = "isDeviceSettingsPriorToUseMac"; // 设备配置是否优先于MAC地址

	private ApplicationStateManager application;

	/**
	 * Static, so one registration is shared by every instance of this provider, and each new
	 * registration replaces the previous one.
	 */
	private static DeviceListener deviceListener;

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// All query arguments are ignored. Callers read the binder from getExtras() on the
		// returned cursor, not from any row.
		return BinderCursor.getInstance();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * Has zero rows and no columns, so the typed getters are never meaningfully reached. The
	 * cursor exists only to carry the binder in its extras Bundle.
	 */
	private static class BinderCursor extends AbstractCursor {
		Bundle mBundle;

		private BinderCursor() {
			mBundle = new Bundle();
			// Bundle.putBinder needs API 18, so on older devices the extras Bundle stays empty and
			// callers get no "value" binder.
			if (Build.VERSION.SDK_INT >= 18) {
				mBundle.putBinder("value", IAidlCommonImpl.getInstance());
			}
		}

		public static BinderCursor getInstance() {
			return BinderCursor.Holder.BINDER_CURSOR;
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public String[] getColumnNames() {
			return new String[0];
		}

		@Override
		public String getString(int column) {
			return null;
		}

		@Override
		public short getShort(int column) {
			return 0;
		}

		@Override
		public int getInt(int column) {
			return 0;
		}

		@Override
		public long getLong(int column) {
			return 0;
		}

		@Override
		public float getFloat(int column) {
			return 0;
		}

		@Override
		public double getDouble(int column) {
			return 0;
		}

		@Override
		public boolean isNull(int column) {
			return false;
		}

		@Override
		public Bundle getExtras() {
			return mBundle;
		}

		/**
		 * Holder idiom: the cursor is built on the first getInstance() call, and the JVM's class
		 * initialization makes that happen once even under concurrent queries.
		 */
		private static final class Holder {
			private static final BinderCursor BINDER_CURSOR = new BinderCursor();
		}
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		SharedPreferences sp;
		if (POWER_OFF.equals(method) && !TextUtils.isEmpty(arg)) {
			PowerTimeManager powerTimeManager = (PowerTimeManager) ManagerProvider
					.getManager(ManagerProvider.POWERTIMEMANAGER);
		} else if (SERVER_IP_INFO.equals(method)) {
			// Both keys fall back to the same default address when unset. The list order is fixed:
			// index 0 is the primary server and index 1 the second one.
			sp = getContext().getSharedPreferences("player", Context.MODE_PRIVATE);

			String server_ip = sp.getString("server_ip", "192.168.1.1");
			String second_server_ip = sp.getString("second_server_ip", "192.168.1.1");

			Bundle mBundle = new Bundle();
			ArrayList<String> arrayList = new ArrayList<>();
			arrayList.add(server_ip);
			arrayList.add(second_server_ip);
			mBundle.putStringArrayList("serverip", arrayList);
			return mBundle;
		} else if (RESET_DEVICE_ID.equals(method)) {
			Bundle mBundle = new Bundle();
			String str = ConfigurationManager.getResetDeviceId(getContext());
			// The result is stored under a key equal to the method name, so callers read it back
			// with "resetDeviceId".
			mBundle.putString(RESET_DEVICE_ID, str);
			return mBundle;
		} else if (WM_CALL_STATE.equals(method)) {
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("isIdleState", CallState.isIdleState());
			return mBundle;
		} else if (WM_PRESENCE.equals(method)) {
			Bundle mBundle = new Bundle();
			// Reports whether a listener is registered, so a caller can tell if the event methods
			// below will reach anyone. It is false before registration or after
			// setDeviceListener(null).
			if (deviceListener != null) {
				mBundle.putBoolean("presence", true);
			} else {
				mBundle.putBoolean("presence", false);
			}
			return mBundle;

		} else if (WM_CALL.equals(method)) {
			// These event methods pass a null argument. Without a listener the event is silently
			// dropped.
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_CALL, null);
			}
		} else if (WM_NURSING.equals(method)) {
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_NURSING, null);
			}
		} else if (WM_BACKUP.equals(method)) {
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_BACKUP, null);
			}
		} else if (WM_HOST_ANSWER_CALL.equals(method)) {
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_HOST_ANSWER_CALL, null);
			}
		} else if (WM_HOST_HANGUP_CALL.equals(method)) {
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_HOST_HANGUP_CALL, null);
			}
		} else if (WM_RESTART_DIALOG.equals(method)) {
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_RESTART_DIALOG, null);
			}
		} else if (WM_CARDID.equals(method)) {
			// From here the caller's arg is forwarded unchanged, and it may be null.
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_CARDID, arg);
			}
		} else if (WM_SOS_BUTTON.equals(method)) {
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_SOS_BUTTON, arg);
			}
		} else if (WM_KEY_BROADCAST.equals(method)) {
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_KEY_BROADCAST, arg);
			}
		} else if(WM_KEY_ADDRESS_BOOK.equals(method)) {
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_KEY_ADDRESS_BOOK, arg);
			}
		} else if (WM_HANDS_FREE_ANSWERING.equals(method)) { // 免提接听
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_HANDS_FREE_ANSWERING, arg);
			}
		} else if (WM_CUSTOMIZE_KEY.equals(method)) {
			if (deviceListener != null) {
				// Only when the terminal code is an RTC room terminal and the room config enables
				// transformation is the key sent on as WM_CALL. If either check is false it stays
				// WM_CUSTOMIZE_KEY. In both cases arg is not forwarded.
				boolean isRtcRoomTerminal = PlayerCode.isRtcRoomTerminal(DataProviderUtil.getInstance().getDataProvider().getCode());
				boolean isTransformToAvcCall = isRtcRoomTerminal && SystemConfigUtil.isRoomCustomCallTransformToAvcCall();
				deviceListener.dealDeviceListener(isTransformToAvcCall ? WM_CALL : WM_CUSTOMIZE_KEY, null);
			}
		} else if (WM_HANDSET_SIGNAL_CONFIG.equals(method)) {
			sp = getContext().getSharedPreferences("player", Context.MODE_PRIVATE);
			// Defaults to false when the preference has never been written.
			boolean flg = sp.getBoolean("handsetSignalConfigKey", false);
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("handsetSignalConfigKey", flg);
			return mBundle;
		} else if (IS_DEVICE_SETTINGS_PRIOR_TO_USE_MAC.equals(method)) { // 设备配置优先
			// The flag is wrapped in a Bundle by BundleKit rather than put under an explicit key
			// here.
			return BundleKit.setValue(SystemConfigUtil.isDeviceSettingsPriorToUseMac());
		} else if (WM_EXIT.equals(method)) {
			if (deviceListener != null) {
				deviceListener.dealDeviceListener(WM_EXIT, arg);
			}
		}

		// Event methods and unknown method names end here. ContentProvider's default call returns
		// null, so those callers receive null and no result Bundle.
		return super.call(method, arg, extras);

	}

	/**
	 * type is one of this class's WM_ constants, and arg is whatever the caller passed, possibly
	 * null.
	 */
	public interface DeviceListener {
		void dealDeviceListener(String type, String arg);
	}

	/**
	 * Although this is an instance method, it writes the static field, so it affects every
	 * instance. Passing null unregisters the listener, after which presence reports false.
	 */
	public void setDeviceListener(DeviceListener deviceListener) {
		PlayerProvider.deviceListener = deviceListener;
	}

	/**
	 * Static, so other components can reach the current listener without holding a provider
	 * instance. It returns null when none is registered.
	 */
	public static DeviceListener getDeviceListener() {
		return deviceListener;
	}


}
