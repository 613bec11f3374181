/*
 * Stores SOS call state, the SOS button layout and default style, a handset signal flag and an RTC
 * proxy time in the private "hospital" file, turning objects into JSON through GSONHelper. Each
 * saver writes the JSON or, for a null argument, removes the key; the SOS call list is also
 * removed when it is empty. The matching loader then returns null. Loaders catch parse errors and
 * return null, so a corrupt entry behaves like an absent one. The SOS call list is stamped with
 * its save time and expires thirty minutes later.
 */
package cn.renleno.www.player.utils.preferences.hospital;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.avc.sos.SosButtonModel;
import cn.renleno.www.models.hospital.avc.sos.SosButtonStyle;
import cn.renleno.www.models.hospital.avc.sos.SosCallModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.services.rtc.model.ProxyTime;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Preference accessors for the "hospital" file. Each method takes its Context from the manager
 * returned by ManagerProvider.getManager(ManagerProvider.APPMANAGER).
 */
public class HospitalPreferences {
    private static final String PREFERENCES_NAME = "hospital";
    /**
     * Holds the JSON of the SOS call list, while SOS_CALL_TIME_KEY holds the millisecond time it
     * was written; setSosCallState always sets or removes the two together.
     */
    public static final String SOS_CALL_STATE_KEY = "sosCallModels";
    public static final String SOS_CALL_TIME_KEY = "sosCallTime";
    public static final String SOS_BTN_CONFIG_KEY = "sosBtnConfig";
    public static final String HANDSET_SIGNAL_CONFIG_KEY = "handsetSignalConfigKey";
    public static final String SOS_DEFAULT_BUTTON_STYLE_KEY = "sosDefaultButtonStyle";
    public static final String RTC_CALL_PROXY_TIME_KEY = "rtcCallProxyTime";


    /**
     * The method is synchronized on the class, so concurrent callers of this method cannot
     * interleave their state and time writes.
     */
    public synchronized static void setSosCallState(List<SosCallModel> sosCallModels) {
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        SharedPreferences preferences = manager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (null != sosCallModels && !sosCallModels.isEmpty()) {
            preferences.edit().putString(SOS_CALL_STATE_KEY, GSONHelper.getInstance().toJson(sosCallModels)).commit();
            // The timestamp is taken after the list is committed, and getSosCallState measures the
            // thirty-minute expiry from this value.
            preferences.edit().putLong(SOS_CALL_TIME_KEY, System.currentTimeMillis()).commit();
        } else {
            // Null and empty lists are treated alike: both keys are deleted, so the next read
            // returns null.
            preferences.edit().remove(SOS_CALL_STATE_KEY).commit();
            preferences.edit().remove(SOS_CALL_TIME_KEY).commit();
        }
    }

    public static List<SosCallModel> getSosCallState() {
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        SharedPreferences preferences = manager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String sosState = preferences.getString(SOS_CALL_STATE_KEY, null);
        // A missing timestamp reads as 0, which makes the elapsed time the whole epoch offset, far
        // past the limit, so the list is then ignored.
        long sosTime = preferences.getLong(SOS_CALL_TIME_KEY, 0);
        // 取SOS状态时, 如果缓存时间过了30分钟, 也视为此缓存无效
        if (System.currentTimeMillis() - sosTime > 30 * 60 * 1000) { // 30分钟
            // Example: saved at 1,000,000 ms and read at 2,860,000 ms gives 1,860,000 ms, above
            // the 1,800,000 limit, so the cached list is discarded; read at 2,700,000 ms it would
            // be kept.
            sosState = null;
        }

        if (!TextUtils.isEmpty(sosState)) {
            try {
                // The anonymous TypeToken subclass carries the generic List<SosCallModel> type, so
                // Gson builds SosCallModel elements instead of generic maps.
                return GSONHelper.getInstance().fromJson(sosState, new TypeToken<List<SosCallModel>>() {
                }.getType());
            } catch (Exception e) {
                // A parse failure is printed and falls through to the null return, the same result
                // as no stored value.
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void saveHandsetSignalConfig(Context context, boolean reverse) {
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        SharedPreferences preferences = manager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (reverse) {
            // Only true is stored; false removes the key, and getHandsetSignalConfig defaults to
            // false, so an absent key and false read the same.
            preferences.edit().putBoolean(HANDSET_SIGNAL_CONFIG_KEY, reverse).commit();
        } else {
            preferences.edit().remove(HANDSET_SIGNAL_CONFIG_KEY).commit();
        }
    }

    public static boolean getHandsetSignalConfig(Context context) {
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        boolean reverse = manager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(HANDSET_SIGNAL_CONFIG_KEY, false);
        return reverse;
    }

    public static void saveSosButtonConfig(Context context, List<SosButtonModel> sosButtonModels) {
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        SharedPreferences preferences = manager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Unlike the SOS call list, an empty list is kept: it is stored as "[]" and loads back as
        // an empty list, while only null removes the key.
        if (null != sosButtonModels) {
            preferences.edit().putString(SOS_BTN_CONFIG_KEY, GSONHelper.getInstance().toJson(sosButtonModels)).commit();
        } else {
            preferences.edit().remove(SOS_BTN_CONFIG_KEY).commit();
        }
    }

    public static List<SosButtonModel> loadSosButtonConfig(Context context) {
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        String sosBtnConfig = manager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SOS_BTN_CONFIG_KEY, null);
        if (!TextUtils.isEmpty(sosBtnConfig)) {
            try {
                return GSONHelper.getInstance().fromJson(sosBtnConfig, new TypeToken<List<SosButtonModel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static SosButtonStyle loadDefaultSosButtonStyle() {
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        String defaultButtonStyle = manager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SOS_DEFAULT_BUTTON_STYLE_KEY, null);
        if (!TextUtils.isEmpty(defaultButtonStyle)) {
            try {
                // A TypeToken of a non-generic class gives the same result as passing
                // SosButtonStyle.class.
                return GSONHelper.getInstance().fromJson(defaultButtonStyle, new TypeToken<SosButtonStyle>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void saveDefaultSosButtonStyle(SosButtonStyle defaultSosButtonStyle) {
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        SharedPreferences preferences = manager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (null != defaultSosButtonStyle) {
            preferences.edit().putString(SOS_DEFAULT_BUTTON_STYLE_KEY, GSONHelper.getInstance().toJson(defaultSosButtonStyle)).commit();
        } else {
            preferences.edit().remove(SOS_DEFAULT_BUTTON_STYLE_KEY).commit();
        }
    }

    public static void saveRtcCallProxyTime(Context context, ProxyTime proxyTime) {
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        SharedPreferences preferences = manager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (null != proxyTime) {
            // A null proxyTime clears the stored value, so loadRtcCallProxyTime returns null
            // afterwards.
            preferences.edit().putString(RTC_CALL_PROXY_TIME_KEY, GSONHelper.getInstance().toJson(proxyTime)).commit();
        } else {
            preferences.edit().remove(RTC_CALL_PROXY_TIME_KEY).commit();
        }
    }

    public static ProxyTime loadRtcCallProxyTime(Context context) {
        ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        // Reads the proxy time JSON stored by saveRtcCallProxyTime; as with the other loaders, a
        // parse failure returns null.
        String sosBtnConfig = manager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(RTC_CALL_PROXY_TIME_KEY, null);
        if (!TextUtils.isEmpty(sosBtnConfig)) {
            try {
                return GSONHelper.getInstance().fromJson(sosBtnConfig, new TypeToken<ProxyTime>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
