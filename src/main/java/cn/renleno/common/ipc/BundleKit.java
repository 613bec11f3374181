package cn.renleno.common.ipc;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 跨进程传值工具: 一个 Bundle 只带一个值, 存在 "value" 键下.
 * The other side reads it with getParcelable("value") and the like, so the key must stay.
 */
public class BundleKit {
    private static final String KEY_VALUE = "value";

    public static <T> Bundle setValue(T value) {
        Bundle bundle = new Bundle();
        if (value instanceof String) {
            bundle.putString(KEY_VALUE, (String) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(KEY_VALUE, (Boolean) value);
        } else if (value instanceof Integer) {
            bundle.putInt(KEY_VALUE, (Integer) value);
        } else if (value instanceof Parcelable) {
            // Parcelable before Serializable: models such as RtcSpeechModel are both.
            bundle.putParcelable(KEY_VALUE, (Parcelable) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(KEY_VALUE, (Serializable) value);
        }
        return bundle;
    }

    /**
     * @return the value under "value", or defaultValue when the bundle or the value is absent
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Bundle bundle, T defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        Object value = bundle.get(KEY_VALUE);
        return value != null ? (T) value : defaultValue;
    }

    /**
     * 读取另一进程传来的 Parcelable; classLoader 须认识该类, 否则无法反序列化.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T getParcelableValue(Bundle bundle, T defaultValue, ClassLoader classLoader) {
        if (bundle == null) {
            return defaultValue;
        }
        bundle.setClassLoader(classLoader);
        Parcelable value = bundle.getParcelable(KEY_VALUE);
        return value != null ? (T) value : defaultValue;
    }
}
