/*
 * Reads queued text strings aloud one at a time through an Android TextToSpeech instance set to
 * Chinese. Callers fill the queue with add and call startSpeak. When an utterance finishes or
 * fails, the progress listener clears the speaking flag and posts a delayed message to handler,
 * which calls startSpeak again to poll and play the next string. The chain stops once the queue is
 * empty, or when it yields an empty string. An AtomicBoolean keeps a second startSpeak call from
 * starting a new utterance while one is still playing.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class EvaluateTTSUtil {

    private static final String XunFeiPackageName="com.iflytek.vflynote";

    private static final String ENGINE_PACKET="com.iflytek.vflynote";
    private Context mContext;
    private TextToSpeech tts;
    Queue<String> voices = new LinkedList<>();
    private  boolean isInstallXunFei=true;
    private static int SPEAKDONE = 1;
    String mContent;
    public EvaluateTTSUtil(Context context,final long mInterval) {
        mContext = context;

         // When Utils.checkApplication reports the package installed, it is passed as the engine;
         // otherwise null is passed and TextToSpeech picks the default engine.
         isInstallXunFei = Utils.checkApplication(mContext,XunFeiPackageName);;

        if (tts == null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // Status 0 is TextToSpeech.SUCCESS; only then is the language set.
                    if (status == 0) {
                        tts.setLanguage(Locale.CHINA);
                    } else {
                        Toast.makeText(mContext, "初始化tts引擎不成功！", Toast.LENGTH_LONG).show();
                    }
                }
            },isInstallXunFei ? ENGINE_PACKET : null);
            if (tts != null) {
                UtteranceProgressListener ut = new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onError(String utteranceId) {
                        is_startspeak.set(false);
                        // Waiting mInterval before the next string puts a pause between
                        // utterances: after add("a", 3) with an interval of 500, the three copies
                        // are spoken about 500 ms apart.
                        handler.sendEmptyMessageDelayed(SPEAKDONE,mInterval);
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        is_startspeak.set(false);
                     handler.sendEmptyMessageDelayed(SPEAKDONE,mInterval);
                    }
                }
                ;
                setOnUtteranceProgressListener(ut);
            }
        }

    }


    public EvaluateTTSUtil(Context context,final long mInterval,boolean isChangeEngine) {
        mContext = context;

        if (tts == null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == 0) {
                        tts.setLanguage(Locale.CHINA);
                    } else {
                        Toast.makeText(mContext, "初始化tts引擎不成功！", Toast.LENGTH_LONG).show();
                    }
                }
            },ENGINE_PACKET);
            if (tts != null) {
                UtteranceProgressListener ut = new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onError(String utteranceId) {
                        is_startspeak.set(false);
                        handler.sendEmptyMessageDelayed(SPEAKDONE,mInterval);
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        is_startspeak.set(false);
                        handler.sendEmptyMessageDelayed(SPEAKDONE,mInterval);
                    }
                }
                        ;
                setOnUtteranceProgressListener(ut);
            }
        }

    }

    private void play(String content) {
        if (tts != null) {
           HashMap<String, String> map = new HashMap<String, String>();
           // The current time in milliseconds gives the request an utterance id, so the engine
           // reports done or error back to the listener.
           map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + Calendar.getInstance().getTimeInMillis());
            // QUEUE_FLUSH drops whatever the engine is still speaking, so order comes from the
            // local queue.
            // A rejected request gets no done or error callback, so the flag is cleared here.
            if (tts.speak(content, TextToSpeech.QUEUE_FLUSH, map) == TextToSpeech.ERROR) {
                is_startspeak.set(false);
            }


        }
    }


    /**
     * 关闭tts实例
     */

    public void shutdown() {
        if (tts != null) {
            // The queue is cleared first, so a SPEAKDONE message still pending reaches startSpeak,
            // gets null from get and just resets the flag.
            voices.clear();
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * 设置语音合成进度监听器，语音播放完成或出错时通过该监听器继续播放下一条
     *
     * @param utteranceProgressListener
     */
    private void setOnUtteranceProgressListener(UtteranceProgressListener utteranceProgressListener) {
        if (tts != null) {
            tts.setOnUtteranceProgressListener(utteranceProgressListener);
        }
    }

    /**
     * Queues the same string times times in a row; zero or a negative count adds nothing.
     */
    public synchronized void add(String voice, int times) {
        for (int i = 0; i < times; i++) {
            voices.add(voice);
        }
    }

    /**
     * Synchronized with add so polling and adding do not interleave on the LinkedList; returns
     * null when the queue is empty.
     */
    private synchronized String get() {
        int size = voices.size();
        if (size > 0) {
            return voices.poll();
        }
        return null;
    }

    public void setSpeechRate(float speechRate){
        tts.setSpeechRate(speechRate);
    }

    /**
     * True from the moment startSpeak claims a turn until the done or error callback, or a
     * rejected speak, clears it.
     */
    private AtomicBoolean is_startspeak = new AtomicBoolean(false);
    /**
     * 开始说话
     */
    public synchronized void startSpeak() {
        // getAndSet claims the turn atomically, so a call made while an utterance is active does
        // nothing and the queue advances only from the callbacks.
        if (!is_startspeak.getAndSet(true)) {
            String v = get();
            if (!TextUtils.isEmpty(v)) {
                mContent = v;
                play(mContent);
            } else {
                // On an empty or null entry the flag is released and nothing is spoken, so no
                // callback arrives and playback stops until startSpeak is called again.
                is_startspeak.set(false);
            }
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // The value 1 matches SPEAKDONE, the message posted by the listener's done and
                // error callbacks.
                case 1:
                    startSpeak();
                    break;
            }
        }

    };

}
