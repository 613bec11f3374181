/*
 * Speaks queued text one item at a time through Android TextToSpeech. It uses the engine package
 * in XunFeiPackageName when Utils.checkApplication finds it, and the system default engine
 * otherwise. Callers enqueue text with add and then call startSpeak, which claims the
 * is_startspeak flag, takes the next item and passes it to play. When the engine reports done or
 * error, the listener clears the flag and posts SPEAKDONE after mInterval, and the handler calls
 * startSpeak again, so the queue drains with that gap between items.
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

public class TTSUtil {
    private Context mContext;
    private TextToSpeech tts;
    private static final String XunFeiPackageName = "com.iflytek.vflynote";
    private static int SPEAKDONE = 1;

    String mContent;
    Queue<String> voices = new LinkedList<>();
    /**
     * True from the moment an item is taken until its done or error callback, or until the engine
     * refuses it. It keeps a second startSpeak from interrupting the current utterance.
     */
    private AtomicBoolean is_startspeak = new AtomicBoolean(false);

    private boolean isInstallXunFei = true;
    /**
     * mInterval is the delay in milliseconds between the end of one utterance and the next
     * startSpeak.
     */
    public TTSUtil(Context context, final long mInterval) {
        this.mContext = context;
        isInstallXunFei = Utils.checkApplication(context,XunFeiPackageName);
        if (tts == null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    if (i == TextToSpeech.SUCCESS) {
                        tts.setLanguage(Locale.CHINA);
                    } else {
                        Toast.makeText(mContext, "初始化tts引擎不成功！", Toast.LENGTH_LONG).show();
                    }
                }
            }, isInstallXunFei ? XunFeiPackageName : null);
        }
        if (tts != null) {
            UtteranceProgressListener ut = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }
                @Override
                public void onError(String s) {
                    // Clearing the flag before posting lets the delayed startSpeak claim it, so an
                    // error still moves on to the next item.
                    is_startspeak.set(false);
                    handler.sendEmptyMessageDelayed(SPEAKDONE, mInterval);
                }
                @Override
                public void onDone(String s) {
                    is_startspeak.set(false);
                    handler.sendEmptyMessageDelayed(SPEAKDONE, mInterval);
                }
            };
            setOnUtteranceProgressListener(ut);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs TTSUtil, so
     * construction needs a thread with a Looper, and the follow-up startSpeak runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SPEAKDONE) {
                startSpeak();
            }
        }
    };

    private void play(String content) {
        if (tts != null) {
            HashMap<String, String> map = new HashMap();
            // The timestamp is the utterance id; the progress listener only reports utterances
            // that carry an id.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + Calendar.getInstance().getTimeInMillis());
            // QUEUE_FLUSH would cut off anything still speaking. The is_startspeak flag prevents
            // that between queued items, because play is reached only through startSpeak.
            // A rejected request gets no done or error callback, so the flag is cleared here.
            if (tts.speak(content, TextToSpeech.QUEUE_FLUSH, map) == TextToSpeech.ERROR) {
                is_startspeak.set(false);
            }
        }
    }

    public void shutdown() {
        if (tts != null) {
            voices.clear();
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    private void setOnUtteranceProgressListener(UtteranceProgressListener utteranceProgressListener) {
        if (tts != null) {
            tts.setOnUtteranceProgressListener(utteranceProgressListener);
        }
    }

    /**
     * Adds the same text times times in a row, and nothing when times is zero or negative. It does
     * not start speaking.
     */
    public synchronized void add(String voice, int times) {
        for (int i = 0; i < times; i++) {
            voices.add(voice);
        }
    }

    private synchronized String get() {
        String value = null;
        int size = voices.size();
        if (size > 0) {
            value = voices.poll();
        }
        return value;
    }

    /**
     * getAndSet lets only one caller proceed while an item is in flight; other callers return at
     * once. A null from an empty queue, or an empty item, releases the flag without scheduling
     * another attempt, so speaking resumes only on the next startSpeak call.
     */
    public synchronized void startSpeak() {
        if (!is_startspeak.getAndSet(true)) {
            String v = get();
            if (!TextUtils.isEmpty(v)) {
                mContent = v;
                play(mContent);
            } else {
                is_startspeak.set(false);
            }
        }
    }
}
