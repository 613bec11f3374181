/*
 * Sends commands to a content provider at a fixed authority through ContentResolver.call. The
 * string constants are the method names, and Bundles carry the arguments and results. Every public
 * method catches failures and returns a fallback instead of throwing: null, false, true or an
 * empty string. A caller therefore cannot tell a failed call from some real results.
 */
package cn.renleno.www.player.helper.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.board.Lango351Board;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.playercomponents.helper.BundleKit;

public class ReceiverIpcHelper {

    public static final String GET_MEMORY_USE_DETAIL_INFO = "get_memory_use_detail_info";
    public static final String COPY_ANR_FILE_TO_SDCARD = "copy_anr_file_to_sdcard";
    public static final String GET_CPU_USE_DETAIL_INFO = "get_cpu_use_detail_info";
    public static final String CHANGE_WIFI_ONOFF_STATE = "change_wifi_onoff_state";

    private static final String GPIO_SINGLE_LIGHTING = "gpio_single_lighting";
    private static final String GPIO_SINGLE_RESTLAMP = "gpio_single_restlamp";

    /**
     * Returns null without contacting the provider unless BaseBoard.isBoardWithReceiver is true
     * for Lango351Board; restlamp follows the same rule.
     */
    public static Bundle lighting() {
        return BaseBoard.isBoardWithReceiver(Lango351Board.class)
                ? providerCall(DataProvider.getInstance().getAppContext(), GPIO_SINGLE_LIGHTING) : null;
    }

    public static Bundle restlamp() {
        return BaseBoard.isBoardWithReceiver(Lango351Board.class)
                ? providerCall(DataProvider.getInstance().getAppContext(), GPIO_SINGLE_RESTLAMP) : null;
    }

    //----------------------------------------USB供电开关控制-----------------------------------------
    public static final String SET_USB_POWER = "set_usb_power";
    public static final String GET_USB_POWER_STATE = "get_usb_power_state";
    public static final String SET_USB_POWER_KEY_ONOFF = "onoff";

    //on 是否上电

    public static Bundle setUsbPower(boolean on) {
        // Sends 1 for on and 0 for off under the key "onoff"; the returned Bundle is passed back
        // as is, or null on failure.
        try {
            return providerCall(DataProvider.getInstance().getAppContext(),
                    SET_USB_POWER, BundleKit.setValue(SET_USB_POWER_KEY_ONOFF, on ? 1 : 0));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return null;
    }

    public static boolean getUsbPowerState() {
        try {
            // A null Bundle throws here and is caught, giving true; a Bundle without "result"
            // gives 0 and so false.
            return providerCall(DataProvider.getInstance().getAppContext(), GET_USB_POWER_STATE).getInt("result") == 1;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return true;
    }

    public static String copyAnrFileToSdcard() {
        try {
            // Failures give ""; a Bundle lacking "result" gives null from getString.
            return providerCall(DataProvider.getInstance().getAppContext(), COPY_ANR_FILE_TO_SDCARD).getString("result");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return "";
    }

    public static boolean changeWifiOnoffState(boolean enable) {
        try {
            Bundle bundle = providerCall(DataProvider.getInstance().getAppContext(), CHANGE_WIFI_ONOFF_STATE, BundleKit.setValue(enable));
            // A null reply counts as false; otherwise the value is read through BundleKit.getValue
            // with false as the fallback.
            return bundle != null ? BundleKit.getValue(bundle, false) : false;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return false;
    }

    public static String getCpuUseDetailInfo() {
        try {
            // Unlike the other methods, this one does not log failures.
            return providerCall(DataProvider.getInstance().getAppContext(), GET_CPU_USE_DETAIL_INFO).getString("result");
        } catch (Exception e) {
        }
        return "";
    }

    public static String getMemoryUseDetailInfo() {
        try {
            return providerCall(DataProvider.getInstance().getAppContext(), GET_MEMORY_USE_DETAIL_INFO).getString("result");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return "";
    }

    private static Bundle providerCall(Context context, final String method) {
        return providerCall(context, method, new Bundle());
    }

    /**
     * Any exception from the resolver is printed and turned into null. Callers that call getInt or
     * getString on the result then depend on their own catch when the reply is missing.
     */
    private static Bundle providerCall(Context context, final String method, Bundle argment) {
        Bundle bundle = null;
        try {
            bundle = context.getContentResolver().call(Uri.parse("content://cn.renleno.provider.SWProvider"), method, null, argment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    private static Bundle providerCall(final String method) {
        return providerCall(DataProvider.getInstance().getAppContext(), method, new Bundle());
    }

    private static Bundle providerCall(final String method, Bundle argment) {
        return providerCall(DataProvider.getInstance().getAppContext(), method, argment);
    }
}
