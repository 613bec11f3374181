/*
 * Wraps the platform TextToSpeech engine for Chinese announcements, using the checked speech
 * package's engine when it is installed and the default engine otherwise. init creates the engine,
 * sets the language once initialisation succeeds and forwards utterance start and completion to an
 * optional listener. startSpeak, stop and release act directly on that engine.
 */
package cn.renleno.www.player.utils.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import cn.renleno.www.player.utils.PackageUtil;

import java.util.Locale;

public class SimpleTTSHelper {
    private static final String XunFeiPackageName = "com.iflytek.vflynote";
    private static final String TAG=SimpleTTSHelper.class.getSimpleName();
    private TextToSpeech textToSpeech;
    private OnSpeakStateListener onSpeakStateListener;
    boolean initSuccess;
    public SimpleTTSHelper(Context context) {
        init(context);
    }

    private void init(Context context){
        boolean isInstallXunFei = PackageUtil.checkApplication(context, XunFeiPackageName);
        // initSuccess becomes true only when init succeeds and the Chinese locale is neither
        // missing data nor unsupported.
        textToSpeech=new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeech.setLanguage(Locale.CHINA);
                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                        initSuccess = true;
                    }
                }
            }
        },isInstallXunFei?XunFeiPackageName:null);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.e(TAG, "开始播放 " + utteranceId);
                if (onSpeakStateListener!=null){
                    onSpeakStateListener.start();
                }
            }
            @Override
            public void onDone(String utteranceId) {
                Log.e(TAG, "播报完成 onDone " +  utteranceId);
                if (onSpeakStateListener!=null){
                    onSpeakStateListener.complete();
                }
            }
            @Override
            public void onError(String utteranceId) {
                // Errors are only logged; the listener gets no complete call for a failed
                // utterance.
                Log.e(TAG, "textToSpeech  onError");
            }
        });
    }

    public void startSpeak(String txt) {
        Log.e("gggg","startSpeak " + txt);
        // QUEUE_ADD appends after utterances already queued; every call uses the same utterance
        // id, so callbacks cannot tell them apart.
        textToSpeech.speak(txt, TextToSpeech.QUEUE_ADD, null, "swplayer_ttshelper");
    }

    public void stop(){
        textToSpeech.stop();
    }

    public void release() {
        // Stops any speech, then shuts the engine down; the helper cannot speak afterwards.
        textToSpeech.stop();
        textToSpeech.shutdown();
    }

    public void setOnSpeakStateListener(OnSpeakStateListener onSpeakStateListener){
        this.onSpeakStateListener=onSpeakStateListener;
    }

    public interface OnSpeakStateListener{
        void start();
        void complete();
    }

}
