/*
 * Sends commands to another process through ContentResolver.call on one content provider, to
 * toggle USB power, drive GPIO lamps, switch Wi-Fi, copy ANR files and fetch CPU and memory usage
 * text. Each public method picks an action string, may pack an argument bundle, and goes through
 * the providerCall overloads, which use DataProviderUtil's app context when no context is given.
 * providerCall turns any exception into a null reply. The methods that return a boolean or String
 * then turn a null or failing reply into a fixed fallback value.
 */
package cn.renleno.www.playercomponents.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;

/**
 * @描述 receiver 进程间通信
 * <p></p>
 */
public class ReceiverIpcHelper {
    //设置usb 供电
    public static final String SET_USB_POWER_KEY_ONOFF = "onoff";
    /**
     * The SET_USB_POWER request carries an int under SET_USB_POWER_KEY_ONOFF: 1 for on, 0 for off.
     */
    public static final String SET_USB_POWER = "set_usb_power";
    //单控亮灯
    private static final String GPIO_SINGLE_LIGHTING = "gpio_single_lighting";
    private static final String GPIO_SINGLE_RESTLAMP = "gpio_single_restlamp";
    /**
     * The reply to this action is read as an int under "result", where 1 means powered.
     */
    public static final String GET_USB_POWER_STATE = "get_usb_power_state";
    //copyAnrFileToSdcard
    public static final String COPY_ANR_FILE_TO_SDCARD = "copy_anr_file_to_sdcard";
    //changeWifiOnoffState
    public static final String CHANGE_WIFI_ONOFF_STATE = "change_wifi_onoff_state";
    //getCpuUseDetailInfo
    public static final String GET_CPU_USE_DETAIL_INFO = "get_cpu_use_detail_info";
    public static final String GET_MEMORY_USE_DETAIL_INFO = "get_memory_use_detail_info";

    /**
     * The provider is called only when the data provider's isLango351 check passes for the app
     * context; otherwise null is returned without any call. A null result can also mean the call
     * itself failed.
     */
    public static Bundle lighting() {
        return (DataProviderUtil.getInstance().getDataProvider().isLango351(DataProviderUtil.getInstance().getAppContext()) ? providerCall(GPIO_SINGLE_LIGHTING) : null);
    }

    public static Bundle restlamp() {
        return (DataProviderUtil.getInstance().getDataProvider().isLango351(DataProviderUtil.getInstance().getAppContext()) ? providerCall(GPIO_SINGLE_RESTLAMP) : null);
    }

    /**
     * Maps the flag to an int (true gives 1, false gives 0) and returns the provider's reply
     * bundle, or null if the call fails.
     */
    public static Bundle setUsbPower(boolean onoff) {
        try {
            int onoffInt = onoff ? 1 : 0;
            return providerCall(SET_USB_POWER, BundleKit.setValue(SET_USB_POWER_KEY_ONOFF, onoffInt));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return null;
    }

    // 查询失败时默认视为已供电
    public static boolean getUsbPowerState() {
        try {
            // A null reply makes getInt throw, so the catch returns true. For example, result 1
            // gives true, and result 0 or any other int gives false.
            int result = providerCall(GET_USB_POWER_STATE).getInt("result");
            return result == 1;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return true;
    }

    //拷贝anr 信息到 sdcard
    public static String copyAnrFileToSdcard() {
        try {
            Bundle bundle = providerCall(COPY_ANR_FILE_TO_SDCARD);
            // A null bundle from a failed call throws here, and the method falls through to the
            // empty-string return.
            return bundle.getString("result");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return "";
    }

    //修改 wifi 状态
    public static boolean changeWifiOnoffState(boolean onOff) {
        boolean result = false;
        try {
            // The flag is packed through BundleKit with no explicit key, and the reply is read
            // back the same way with false as the default argument.
            Bundle bundle = providerCall(CHANGE_WIFI_ONOFF_STATE, BundleKit.setValue(onOff));
            // providerCall returns null on failure, so this check leaves result at false in that
            // case.
            if (bundle != null)
                result = BundleKit.getValue(bundle, false);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return result;
    }

    //获取 cpu 占用详情
    public static String getCpuUseDetailInfo() {
        try {
            // A null reply throws here. The exception is swallowed and the empty string is
            // returned.
            return providerCall(GET_CPU_USE_DETAIL_INFO).getString("result");
        } catch (Exception e) {
        }
        return "";
    }

    //获取内存占用详情
    public static String getMemoryUseDetailInfo() {
        try {
            Bundle bundle = providerCall(GET_MEMORY_USE_DETAIL_INFO);
            return bundle.getString("result");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return "";
    }

    private static Bundle providerCall(Context context, String action) {
        return providerCall(context, action, new Bundle());
    }

    private static Bundle providerCall(Context context, String action, Bundle argBundle) {
        Bundle bundle = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // Every action goes to this single provider authority. The action is passed as the
            // call method name, and the string argument is null.
            Uri uri = Uri.parse("content://cn.renleno.provider.SWProvider");
            bundle = cr.call(uri, action, null, argBundle);
        } catch (Exception e) {
            // On failure the exception is only printed, and the method returns null, so each
            // caller must handle a null bundle.
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * When the caller gives no arguments, these convenience overloads use DataProviderUtil's app
     * context and an empty Bundle.
     */
    private static Bundle providerCall(String action) {
        return providerCall(DataProviderUtil.getInstance().getAppContext(), action, new Bundle());
    }

    private static Bundle providerCall(String action, Bundle argBundle) {
        return providerCall(DataProviderUtil.getInstance().getAppContext(), action, argBundle);
    }
}
