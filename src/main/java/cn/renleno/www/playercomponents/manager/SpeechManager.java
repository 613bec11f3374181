/*
 * Forwards speech settings over AIDL to a speech service in a separate player app, through one
 * shared AidlServiceKit. init binds only when that app is installed, so without it mAidlServiceKit
 * stays null and setVolume quietly does nothing. release unbinds and drops the kit, after which
 * init must run again before requests reach the service.
 */
package cn.renleno.www.playercomponents.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.renleno.common.ipc.AidlServiceKit;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.www.playercomponents.rtc.model.RtcSpeechModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.PackageUtils;

public class SpeechManager {

    private AidlServiceKit mAidlServiceKit;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private SpeechManager() {
    }

    public static class Holder {
        private static final SpeechManager SPEECH_MANAGER = new SpeechManager();
    }

    public static SpeechManager getInstance() {
        return Holder.SPEECH_MANAGER;
    }

    public void init(Context context) {
        if (PackageUtils.checkAppInstalled(context, "cn.renleno.www.player")) {
            mAidlServiceKit = new AidlServiceKit();
            mAidlServiceKit.init(context, "cn.renleno.www.player",
                    "cn.renleno.www.playercomponents.service.SpeechService", onInitStateListener);
        }
    }

    /**
     * If unbinding fails, the error is logged and the kit is still cleared, so a later init starts
     * fresh.
     */
    public void release(Context context) {
        if (mAidlServiceKit != null) {
            try {
                mAidlServiceKit.unBindService(context);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            mAidlServiceKit = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    private AidlServiceKit.OnInitStateListener onInitStateListener = new AidlServiceKit.OnInitStateListener() {
        @Override
        public void initComplete() {
            //init success

        }
    };

    public void setVolume(RtcSpeechModel rtcSpeechModel) {
        if (mAidlServiceKit != null) {
            try {
                // The model is packed into a Bundle under the request name setVolume; any
                // exception from the remote call is logged and not passed on to the caller.
                mAidlServiceKit.request("setVolume", BundleKit.setValue(rtcSpeechModel));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

}
