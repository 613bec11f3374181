/*
 * Wraps a TextToSpeech engine for Chinese speech. It uses the engine package named by
 * XunFeiPackageName when that package is installed, and the system default engine otherwise.
 * Construction starts the engine asynchronously. The init callback sets initSuccess only when the
 * Chinese locale is usable, and progress callbacks pass start and done events to an optional
 * OnSpeakStateListener. startSpeak queues text behind anything already playing, stop halts
 * playback, and release shuts the engine down so this instance cannot speak again.
 */
package cn.renleno.www.playercomponents.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import cn.renleno.www.playercomponents.util.Utils;

import java.util.Locale;

public class TTSHelper {
    private static final String TAG = TTSHelper.class.getSimpleName();
    private static final String XunFeiPackageName = "com.iflytek.vflynote";
    /**
     * Becomes true only after init reports SUCCESS and setLanguage(Locale.CHINA) returns neither
     * LANG_MISSING_DATA nor LANG_NOT_SUPPORTED.
     */
    boolean initSuccess;
    private TextToSpeech textToSpeech;
    private OnSpeakStateListener onSpeakStateListener;

    public TTSHelper(Context context) {
        init(context);
    }

    private void init(Context context) {
        boolean isInstallXunFei = Utils.checkApplication(context, XunFeiPackageName);
        textToSpeech = new TextToSpeech(context, status -> {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = textToSpeech.setLanguage(Locale.CHINA);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                        } else {
                            initSuccess = true;
                        }
                    }
                }
                , isInstallXunFei ? XunFeiPackageName : null
        );
        // Registered before init has finished. onError is only logged and does not notify
        // onSpeakStateListener, so a failed utterance produces no complete() call.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.e(TAG, "开始播放" + " " + utteranceId);

                if (onSpeakStateListener != null)
                    onSpeakStateListener.start();
            }

            @Override
            public void onDone(String utteranceId) {
                Log.e(TAG, "播报完成 onDone" + " " + utteranceId);
                if (onSpeakStateListener != null)
                    onSpeakStateListener.complete();
            }

            @Override
            public void onError(String utteranceId) {
                Log.e(TAG, "textToSpeech " + " onError");
            }
        });
    }

    @SuppressLint("NewApi")
    public void startSpeak(String msg) {
        Log.e("gggg", "startSpeak " + msg);
        // QUEUE_ADD appends to the queue instead of interrupting. Every utterance shares one fixed
        // id, so the progress callbacks cannot tell utterances apart. This four-argument speak
        // overload needs API 21, which is why NewApi is suppressed.
        textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, null, "swplayer_ttshelper");
    }


    public void stop() {
        textToSpeech.stop();
    }

    public void release() {
        // stop ends any current speech before shutdown releases the engine.
        textToSpeech.stop();
        textToSpeech.shutdown();
    }

    public void setOnSpeakStateListener(OnSpeakStateListener onSpeakStateListener) {
        this.onSpeakStateListener = onSpeakStateListener;
    }

    public interface OnSpeakStateListener {
        void start();

        void complete();
    }

}
