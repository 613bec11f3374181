/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface. One shows a toast using
 * the stored context. The others read the device id and the current inpatient's hospital id from
 * the data provider that DataProviderUtil holds, or ask that provider to go back to home.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;

public class JavaScriptInterface {
    Context context;
    /** Instantiate the interface and set the context */
    public JavaScriptInterface(Context c) {
        context = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        // With a null context the call does nothing, so the page gets no toast.
        if(context != null) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DataProviderUtil.getInstance().getDataProvider().getDeviceId();
    }

    @JavascriptInterface
    public String getInHospitalId() {
        // Stays null unless the player code marks an RTC bed terminal and a current inpatient
        // exists.
        String inHospitalId = null;
        if(PlayerCode.isRtcBedTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())) {
            Inpatient inspatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();
            if(inspatient != null) {
                inHospitalId = inspatient.getInHospitalId();
            }
        }
        return inHospitalId;
    }

    @JavascriptInterface
    public void backToHome() {
        DataProviderUtil.getInstance().getDataProvider().backToHome();
    }
}
