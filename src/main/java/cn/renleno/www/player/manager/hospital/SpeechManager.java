/*
 * Forwards speech volume settings to a separate speech service over an AIDL binding, through one
 * shared instance. init binds only when the target package is installed. setVolume packs the model
 * into a bundle and sends it as a "setVolume" request. release unbinds and drops the kit, so
 * setVolume does nothing until init runs again. Errors from unbinding or requesting are logged,
 * not thrown.
 */
package cn.renleno.www.player.manager.hospital;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.renleno.common.ipc.AidlServiceKit;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;
import cn.renleno.www.player.utils.PackageUtil;

public class SpeechManager {
    private AidlServiceKit mAidlServiceKit;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The completion callback does nothing, so setVolume does not wait for the binding to finish.
     */
    private AidlServiceKit.OnInitStateListener onInitStateListener = new AidlServiceKit.OnInitStateListener() {
        @Override
        public void initComplete() {
        }
    };

    private SpeechManager() {
    }

    public static SpeechManager getInstance() {
        return SpeechManager.Holder.SPEECH_MANAGER;
    }

    public void init(Context context) {
        // When the package is missing, mAidlServiceKit stays null, and release and setVolume both
        // skip the service.
        if (!PackageUtil.checkAppInstalled(context, "cn.renleno.www.player")) {
            return;
        }
        mAidlServiceKit = new AidlServiceKit();
        mAidlServiceKit.init(context, "cn.renleno.www.player", "cn.renleno.www.playercomponents.service.SpeechService", onInitStateListener);
    }

    public void release(Context context) {
        if (mAidlServiceKit != null) {
            try {
                mAidlServiceKit.unBindService(context);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            // Cleared even when unbinding threw, so a second release or a later setVolume is a
            // no-op.
            mAidlServiceKit = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setVolume(RtcSpeechModel rtcSpeechModel) {
        if (mAidlServiceKit != null) {
            try {
                mAidlServiceKit.request("setVolume", BundleKit.setValue(rtcSpeechModel));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

    }

    /**
     * The JVM creates SPEECH_MANAGER once, when getInstance first touches Holder.
     */
    public static class Holder {
        private static final SpeechManager SPEECH_MANAGER = new SpeechManager();
    }


}
