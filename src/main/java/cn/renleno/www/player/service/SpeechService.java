/*
 * Listening service for an RtcSpeechModel. The first start intent carrying that model as a
 * serializable extra creates one SpeechClient in LISTEN mode, and later starts leave it unchanged.
 * Bound callers send a setVolume request with a parcelable model, and the volume is applied on the
 * main thread only when that model equals the client's own. onDestroy frees the client.
 */
package cn.renleno.www.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.base.BaseAidlCommonImpl;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;

import com.renleno.mutilspeaker.SpeechClient;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SpeechService extends Service {
    private final static String TAG = SpeechService.class.getSimpleName();
    private SpeechClient speechClient;
    private Handler mHandler;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SpeechAction{
        String SET_VOLUME = "setVolume";
    }

    public SpeechService(){
        super();
        // A main-looper handler makes binder-thread requests touch speechClient only on the main
        // thread, where onStartCommand and onDestroy also run.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BaseAidlCommonImpl() {
            @Override public Bundle doAction(String action, Bundle params) throws RemoteException {
                // Synchronous actions are not handled; every call returns null.
                return null;
            }

            @Override
            public void request(String action, Bundle param) throws RemoteException {
                if(TextUtils.equals(action,SpeechAction.SET_VOLUME)){
                    mHandler.post(()->{
                        if(speechClient != null){
                            // The model is read from the bundle with the service's class loader. A
                            // missing or unequal model leaves the volume unchanged.
                            RtcSpeechModel rtcSpeechModel = BundleKit.getParcelableValue(param, null, getClassLoader());
                            if(rtcSpeechModel != null && rtcSpeechModel.equals(speechClient.getRtcSpeechModel())){
                                speechClient.setVolume(rtcSpeechModel.getVolume());
                            }
                        }
                    });
                }
            }
        };
    }

    @Override public void onCreate() {
        super.onCreate();
        Log.e(TAG, "SpeechService onCreate hashCode " + hashCode());
    }

    @Override public void onDestroy() {
        if(speechClient != null){
            speechClient.free();
            speechClient = null;
        }
        Log.e(TAG, "SpeechService onDestroy hashCode " + hashCode());
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "SpeechService onStartCommand hashCode " + hashCode() + ", speechClient " + speechClient);
        // Once a client exists, further intents are ignored, so using another model requires the
        // service to be destroyed first.
        if(intent != null && speechClient == null){
            Serializable serializableExtra = intent.getSerializableExtra("rtcSpeechModel");
            if(serializableExtra instanceof RtcSpeechModel){
                RtcSpeechModel rtcSpeechModel = (RtcSpeechModel) serializableExtra;
                speechClient = new SpeechClient(rtcSpeechModel, SpeechClient.WorkMode.LISTEN);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
