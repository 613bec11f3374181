/*
 * setValue first lets the common BundleKit store the value, and adds json plus the class name only
 * when that leaves nothing under the value key. getValue reads the value key first; when it is
 * empty it rebuilds the object from json with the stored class, and falls back to defaultValue on
 * any failure. The int helpers put and get by the caller's key.
 */
package cn.renleno.www.playercomponents.helper;

import android.os.Bundle;

import cn.renleno.www.serialization.GSONHelper;

/**
 * 用 Bundle 传一个值（组件之间、进程之间）。
 * 值放在 "value" 键下，与 cn.renleno.common.ipc.BundleKit 相同（字符串、布尔、整数、Parcelable、Serializable 由它放）；
 * 其他对象转成 json，连同类名一起放，取值时再还原。另可按键放取整数（如播放次数）。
 */
public class BundleKit {

    private static final String KEY_VALUE = "value";
    private static final String KEY_JSON = "value_json";
    private static final String KEY_CLASS = "value_class";

    public static Bundle setValue(Object value) {
        Bundle bundle = cn.renleno.common.ipc.BundleKit.setValue(value);
        // A null value gets no json entry, so reading it back gives the default.
        if (value != null && !bundle.containsKey(KEY_VALUE)) {
            bundle.putString(KEY_JSON, GSONHelper.getInstance().toJson(value));
            bundle.putString(KEY_CLASS, value.getClass().getName());
        }
        return bundle;
    }

    /**
     * @return "value" 下的值；没有 bundle 或没有值时为 defaultValue
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Bundle bundle, T defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        Object value = bundle.get(KEY_VALUE);
        if (value == null && bundle.containsKey(KEY_JSON)) {
            try {
                // Class.forName or the json parse can throw; the exception leaves value null, so
                // the default is returned.
                value = GSONHelper.getInstance().fromJson(bundle.getString(KEY_JSON), Class.forName(bundle.getString(KEY_CLASS)));
            } catch (Exception e) {
                value = null;
            }
        }
        return value != null ? (T) value : defaultValue;
    }

    public static Bundle setValue(String key, int value) {
        return setValue(key, value, new Bundle());
    }

    public static Bundle setValue(String key, int value, Bundle bundle) {
        bundle.putInt(key, value);
        return bundle;
    }

    public static int getValue(String key, int defaultValue, Bundle bundle) {
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getInt(key, defaultValue);
    }
}
