/*
 * Plays queued call items one at a time, speaking their text with Android TextToSpeech or, when
 * speech is not used, holding each for a set delay. Callers enqueue with add or addFirst and call
 * startSpeak; the end of each item posts SPEAK_DONE to the handler, which removes it, notifies its
 * listener and starts the next. A static semaphore shared by all instances lets one instance play
 * at a time, and one that cannot get it retries every second. The queue is guarded by object, and
 * isStartSpeak keeps one play cycle in flight per instance.
 */
package cn.renleno.www.player.utils.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.player.components.component.hospital.CallSettings;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.utils.PackageUtil;
import cn.renleno.www.player.utils.PatternUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class QueueCallUtil<T> implements QueueCallVoicer<T> {
    /**
     * 讯飞语音引擎包名
     */
    private static final String XunFeiPackageName = "com.iflytek.vflynote";
    private static final int SPEAK_DONE = 1;
    private static final int WAIT_DONE = 2;

    private final Context mContext;
    /**
     * 队列
     */
    LinkedList<CallData<T>> voices = new LinkedList<>();
    /**
     * Created lazily on first timer use and then reused; it only runs timerTask, which posts
     * SPEAK_DONE.
     */
    ScheduledExecutorService scheduledThreadPool;
    /**
     * 用于标识是否有线程正在队列中播放中了.
     */
    private final AtomicBoolean isStartSpeak = new AtomicBoolean(false);

    /**
     * 是否持有信号量
     */
    private final AtomicBoolean isHasSemaphore = new AtomicBoolean(false);
    /**
     * The item handed to play; poll removes exactly this object by identity, even if addFirst has
     * moved it, and then clears it.
     */
    private volatile CallData<T> playing;
    /**
     * 所有实例共用的播报信号量
     */
    private static final Semaphore semaphore = new Semaphore(1);
    private boolean isTTSOk = false;

    /**
     * Reassigned in play from the factory by each item's keyQueueListener, so a listener set
     * through setOnQueueListener lasts only until the next item plays.
     */
    OnQueueListener<T> onQueueListener;
    /**
     * Only 0 or 1 allow speech in play; other values send every item down the timer path.
     */
    private int speakType = 0;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so construction
     * needs a Looper thread, and every queue advance, listener callback and startSpeak retry runs
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SPEAK_DONE) {
                // Polling first makes next the item that plays after current; onAfter fires only
                // for original call items and gets null when the queue is now empty.
                CallData<T> current = poll();
                CallData<T> next = peek();
                if (onQueueListener != null
                        && current != null
                        && current.origin
                        && current.isCall) {
                    onQueueListener.onAfter(current, next);
                }
                PlayerLogWriter.getLogWriter().log("QueueCallUtil:speak:SPEAKDONE");
                // Cleared before startSpeak, which would otherwise see a cycle in flight and
                // return without playing anything.
                isStartSpeak.set(false);
                startSpeak();
            } else if (msg.what == WAIT_DONE) {
                PlayerLogWriter.getLogWriter().log("QueueCallUtil:speak:WAITDONE");
                isStartSpeak.set(false);
                startSpeak();
            }
        }
    };
    public long showTime;
    public long callTime;
    private final boolean isInstallXunFei;

    public QueueCallUtil(Context context, long showTime, long callTime) {
        mContext = context;
        this.showTime = showTime;
        this.callTime = callTime;
        isInstallXunFei = PackageUtil.checkApplication(context, XunFeiPackageName);
        try {
            tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        isTTSOk = true;
                        System.out.println("初始化tts引擎成功！");
                        PlayerLogWriter.getLogWriter().log("QueueCallUtil===TextToSpeech.SUCCESS");
                        if (tts != null) {
                            tts.setLanguage(Locale.CHINA);
                        }
                    } else {
                        isTTSOk = false;
                        PlayerLogWriter.getLogWriter().log("QueueCallUtil===TextToSpeech.FAIL");
                        System.out.println("初始化tts引擎不成功！");
                    }
                }
            }, isInstallXunFei ? XunFeiPackageName : null);
            // Field initialisers run before this constructor body, so utteranceListener is already
            // built even though it is declared further down.
            tts.setOnUtteranceProgressListener(utteranceListener);

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log("QueueCallUtil new TextToSpeech Exception " + e);
        }
    }

    /**
     * Turns an item into words and picks how its end is signalled: speech ending through
     * utteranceListener, a showTime timer for words not spoken, or a 1 ms timer for empty words.
     */
    private void play(CallData<T> cd) {
        T content = cd.content;
        String mWords = "";
        boolean iscall = cd.isCall;
        // Looks up the listener registered for this item; onBefore fires only for origin items,
        // and a throw from it or from tranString skips the item with an immediate SPEAK_DONE.
        if ((onQueueListener = QueueCallUtilFactory.getInstance().getOnQueueListener(cd.keyQueueListener)) != null) {
            try {
                if (cd.origin)
                    onQueueListener.onBefore(content, iscall);
                mWords = onQueueListener.tranString(content);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                handler.sendEmptyMessage(SPEAK_DONE);
                return;
            }
        } else {
            if (content instanceof String) {
                mWords = (String) content;
            }
        }
        if (mWords != null && mWords.trim().length() > 0) {
            // Speech needs a call item, an initialised engine, the iFlytek package and speakType 0
            // or 1; otherwise the words take the timer below.
            if (iscall && isTTSOk && isInstallXunFei && (speakType == 0 || speakType == 1)) {
                // 设置参数
                HashMap<String, String> map = new HashMap<>();
                String key = String.valueOf(Calendar.getInstance().getTimeInMillis());
                map.put("utteranceId", key);
                if (CallSettings.isChineseNumberCall)
                    mWords = PatternUtil.StringToDigitalConversion(mWords);

                mWords = NameUtil.dealString(null, mWords);

                System.out.println("==========>" + mWords);
                try {
                    if (tts != null) {
                        PlayerLogWriter.getLogWriter().log("QueueCallUtil=speak:" + mWords);
                        // QUEUE_FLUSH drops anything the engine is still speaking. A rejected
                        // utterance gets no callback, so it counts as finished here.
                        if (tts.speak(mWords, TextToSpeech.QUEUE_FLUSH, map) != TextToSpeech.SUCCESS)
                            handler.sendEmptyMessage(SPEAK_DONE);
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    handler.sendEmptyMessage(SPEAK_DONE);
                }
                // The next step comes from utteranceListener, unless SPEAK_DONE was sent above.
                return;
            }
            // Words not spoken stay current for showTime ms; e.g. showTime 5000 holds the item
            // five seconds before the queue advances.
            if (scheduledThreadPool == null) {
                scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                scheduledThreadPool.schedule(timerTask, showTime, TimeUnit.MILLISECONDS);
            } else {
                scheduledThreadPool.schedule(timerTask, showTime, TimeUnit.MILLISECONDS);
            }
        } else {
            // Empty words still finish through the executor, 1 ms later, so advancing always
            // arrives as a handler message.
            if (scheduledThreadPool == null) {
                scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                scheduledThreadPool.schedule(timerTask, 1, TimeUnit.MILLISECONDS);
            } else {
                scheduledThreadPool.schedule(timerTask, 1, TimeUnit.MILLISECONDS);
            }
        }

    }

    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(SPEAK_DONE);
        }
    };

    /**
     * Empties the queue, frees the engine, returns the shared permit so other instances can play,
     * and drops pending handler messages, including delayed SPEAK_DONE and WAIT_DONE.
     */
    @Override
    public void shutdown() {
        voices.clear();
        // 关闭合成引擎
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        releaseSemaphore();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * compareAndSet returns a permit only while this instance holds one, so calls from both
     * startSpeak and shutdown never release twice.
     */
    private synchronized void releaseSemaphore() {

        if (isHasSemaphore.compareAndSet(true, false)) {
            semaphore.release();
        }
    }

    private TextToSpeech tts;


    @Override
    public void add(CallData<T> voice, int count) {
        synchronized (object) {
            if (voice == null) return;
            List<VoicerConfig> voicerConfigList = new ArrayList<>();
            voicerConfigList.add(new VoicerConfig("xiaoyan", count));
            add(voice, voicerConfigList);

        }
    }

    /**
     * Appends count clones per config, each tagged with that config's language; e.g. counts 2 and
     * 1 append three items. Null configs and counts below one add nothing.
     */
    @Override
    public void add(CallData<T> voice, List<VoicerConfig> voicerConfigList) {
        synchronized (object) {
            if (voice == null || voicerConfigList == null) return;
            for (VoicerConfig voicerConfig : voicerConfigList) {
                if (voicerConfig == null) continue;
                int count = voicerConfig.getCount();
                for (int c = 0; c < count; c++) {
                    CallData<T> voiceClone = (CallData<T>) voice.clone();
                    voiceClone.language = voicerConfig.getLanguage();
                    voices.add(voiceClone);
                }
            }
        }
    }

    /**
     * Removes every queued item equal to voice; if the playing item goes, poll later returns null
     * and onAfter is skipped.
     */
    @Override
    public void remove(CallData<T> voice) {
        synchronized (object) {
            if (voice == null) return;
            Iterator<CallData<T>> iterator = voices.iterator();
            while (iterator.hasNext()) {
                CallData<T> v = iterator.next();
                if (v.equals(voice)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void removeVoiceByTag(String key) {
        synchronized (object) {
            if (key == null) return;
            Iterator<CallData<T>> iterator = voices.iterator();
            while (iterator.hasNext()) {
                CallData<T> v = iterator.next();
                if (key.equals(v.keyQueueListener)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Head insertion without cloning; the current item is not interrupted, and this one plays
     * right after it.
     */
    @Override
    public void addFirst(CallData<T> voice) {
        synchronized (object) {
            if (voice == null) return;
            voices.addFirst(voice);
        }
    }


    /**
     * Example: queue [A, B] with A playing, then addFirst(C) gives [C, A, B]; poll removes A,
     * leaving [C, B], so C plays next. Returns null when the item was already removed.
     */
    private CallData<T> poll() {
        synchronized (object) {
            // Removes the item that was played, wherever addFirst or remove have left it.
            CallData<T> done = playing;
            playing = null;
            Iterator<CallData<T>> iterator = voices.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == done) {
                    iterator.remove();
                    return done;
                }
            }
            return null;
        }
    }

    private CallData<T> peek() {
        synchronized (object) {
            int size = voices.size();
            if (size > 0) {
                return voices.peek();
            }
            return null;
        }
    }

    @Override
    public synchronized void startSpeak() {
        System.out.println("startspeak");
        // Only one caller proceeds; the flag stays set until SPEAK_DONE, WAIT_DONE or an empty
        // queue clears it.
        if (isStartSpeak.getAndSet(true)) {
            return;
        }
        boolean hasSemaphore = isHasSemaphore.get();
        // tryAcquire runs only when this instance holds no permit, so moving between items never
        // takes the shared permit twice.
        if (hasSemaphore || !hasSemaphore && semaphore.tryAcquire()) {
            isHasSemaphore.set(true);
            CallData<T> cd = peek();
            if (cd != null) {
                playing = cd;
                play(cd);
            } else {
                // Empty queue: hand the permit to other instances and tell the factory this
                // instance is done.
                releaseSemaphore();
                isStartSpeak.set(false);
                QueueCallUtilFactory.getInstance().onAllDone();
            }
        } else {
            handler.sendEmptyMessageDelayed(WAIT_DONE, 1000);
        }
    }

    final Object object = new Object();

    /**
     * True while a play cycle is in flight, including timer delays and the one-second permit
     * retries.
     */
    @Override
    public boolean isSpeaking() {
        return isStartSpeak.get();
    }


    public OnQueueListener<T> getOnQueueListener() {
        return onQueueListener;
    }

    @Override
    public void setOnQueueListener(OnQueueListener<T> onQueueListener) {
        this.onQueueListener = onQueueListener;
    }

    @Override
    public void setSpeakType(int speakType) {
        this.speakType = speakType;
    }


    /**
     * Each callback only posts a message, so queue work stays on the handler thread; an error
     * advances at once, a finished utterance after callTime ms.
     */
    UtteranceProgressListener utteranceListener = new UtteranceProgressListener() {

        @Override
        public void onStart(String utteranceId) {
            System.out.println("onstart");
        }

        @Override
        public void onError(String utteranceId) {
            System.out.println("onerror");
            handler.sendEmptyMessage(SPEAK_DONE);
        }

        @Override
        public void onDone(String utteranceId) {
            System.out.println("ondone");
            handler.sendEmptyMessageDelayed(SPEAK_DONE, callTime);
        }
    };

}
