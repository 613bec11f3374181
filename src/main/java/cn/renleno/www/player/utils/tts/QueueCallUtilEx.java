/*
 * Plays a queue of CallData items one at a time, speaking call items through the speech SDK
 * synthesizer and holding other items for a fixed display time. startSpeak takes the class-wide
 * permit, peeks the head item and hands it to play. Every ending path (synthesis finished or
 * failed, empty text, display timer) posts SPEAK_DONE to the handler, which removes that item,
 * reports onAfter and calls startSpeak again. The queue is guarded by the object lock, while
 * isStartSpeak keeps a single item in progress. Listeners come from QueueCallUtilFactory by each
 * item's key, and an empty queue ends with the factory's onAllDone.
 */
package cn.renleno.www.player.utils.tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.player.components.component.hospital.CallSettings;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.utils.PackageUtil;
import cn.renleno.www.player.utils.PatternUtil;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 语音播报队列-优化版
 */
@Deprecated

public class QueueCallUtilEx<T> implements QueueCallVoicer<T> {
    /**
     * Handler message codes: SPEAK_DONE finishes the current item, WAIT_DONE retries after the
     * permit was busy.
     */
    private static final int SPEAK_DONE = 1;
    private static final int WAIT_DONE = 2;
    OnQueueListener<T> onQueueListener;
    LinkedList<CallData<T>> voices = new LinkedList<>();
    /**
     * True from the moment startSpeak claims the queue until the handler clears it, so repeated
     * startSpeak calls while an item plays or a retry is pending do nothing.
     */
    private final AtomicBoolean isStartSpeak = new AtomicBoolean(false);
    /**
     * Records whether this instance holds the permit, so it keeps it across consecutive items and
     * releases it at most once.
     */
    private final AtomicBoolean isHasSemaphore = new AtomicBoolean(false);
    private static final String XunFeiPackageName = "com.iflytek.vflynote";
    private boolean isInstallXunFei;
    private boolean isTTSOk = false;
    private int speakType = SPEAK_TYPE_DEFAULT;  //默认 0 播放音乐，1，语音播报；2，屏幕提示
    private int speakSpeed = 50;  //语速-默认50
    private final Context mContext;
    /**
     * Static with one permit: all instances of this class share it, so only one of them plays at a
     * time and the others retry every second.
     */
    private static final Semaphore semaphore = new Semaphore(1);
    private String voicer = "xiaoyan";
    private String mEngineType = "local"; //"cloud","local"

    /**
     * showTime is how long a non-spoken item stays before SPEAK_DONE; callTime is the pause after
     * a successful synthesis before the next item.
     */
    private long showTime;
    private long callTime;
    ScheduledExecutorService scheduledThreadPool;
    private SpeechSynthesizer mTts;
    /**
     * The item handed to play, kept by reference so removePlaying can drop exactly that entry even
     * if equal copies are queued.
     */
    private volatile CallData<T> playing;
    /**
     * Runs asynchronously after createSynthesizer; until it reports success, isTTSOk stays false
     * and call items fall back to the showTime timer.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                isTTSOk = false;
                PlayerLogWriter.getLogWriter().log("QueueCallUtilEx===ErrorCode");
                System.out.println("初始化失败,错误码：" + code);
            } else {
                // 初始化成功，之后可以调用startSpeaking方法
                PlayerLogWriter.getLogWriter().log("QueueCallUtilEx===SUCCESS");
                isTTSOk = true;
            }
        }
    };
    /**
     * Created with the default Handler constructor, so messages run on the creating thread's
     * looper; both branches clear isStartSpeak before startSpeak, otherwise the CAS there would
     * refuse to continue.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CallData<T> current;
            CallData<T> next;
            if (msg.what == SPEAK_DONE) {
                // Returns null if the item was removed from the queue meanwhile (by remove,
                // removeVoiceByTag or shutdown), in which case onAfter is skipped; next is the new
                // head, or null when the queue is empty.
                current = removePlaying();
                next = peek();

                if (onQueueListener != null) {
                    // onAfter fires only for items with origin and isCall both set.
                    if (current != null && current.origin && current.isCall) {
                        onQueueListener.onAfter(current, next);
                    }
                }
                PlayerLogWriter.getLogWriter().log("QueueCallUtilEx:speak:SPEAKDONE");
                isStartSpeak.set(false);
                startSpeak();
            } else if (msg.what == WAIT_DONE) {
                PlayerLogWriter.getLogWriter().log("QueueCallUtilEx:speak:WAITDONE");
                isStartSpeak.set(false);
                startSpeak();
            }
        }
    };

    /**
     * Decides how the current item ends; each path leads to SPEAK_DONE, posted here directly,
     * through timerTask, or from the synthesizer's onCompleted.
     */
    private void play(CallData<T> cd) {
        //发布开始语音播报事件
        T content;
        content = cd.content;
        boolean iscall = cd.isCall;

        String mWords = "";
        // The listener is looked up per item by its key and overwrites the field, so a listener
        // set through setOnQueueListener is replaced here, possibly by null.
        onQueueListener = QueueCallUtilFactory.getInstance().getOnQueueListener(cd.keyQueueListener);
        if (onQueueListener != null) {
            try {
                // onBefore runs only for origin items, but tranString runs for all; if either
                // throws, the item is finished at once without speaking.
                if (cd.origin) {
                    onQueueListener.onBefore(content, iscall);
                }
                mWords = onQueueListener.tranString(content);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                handler.sendEmptyMessage(SPEAK_DONE);
                return;
            }
        } else if (content instanceof String) {  //文字
            mWords = (String) content;
        }
        // Blank text (null, empty or whitespace) is finished through timerTask after 1 ms instead
        // of the display time; the executor is created lazily on first use.
        if (mWords == null || mWords.trim().length() <= 0) {  //如果文字为空，直接跳过
            if (scheduledThreadPool == null) {
                scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                scheduledThreadPool.schedule(timerTask, 1, TimeUnit.MILLISECONDS);
            } else {
                scheduledThreadPool.schedule(timerTask, 1, TimeUnit.MILLISECONDS);
            }
            return;
        }
        // Synthesis is used only for call items when initialisation succeeded, the package was
        // found and speakType is default or sound; everything else, including SPEAK_TYPE_NO_SOUND,
        // falls through to the showTime timer.
        if (iscall && isTTSOk && isInstallXunFei) {
            if (speakType == SPEAK_TYPE_DEFAULT || speakType == SPEAK_TYPE_SOUND) {
                String language = cd.language;
                String voiceName = VoicerConfig.getLanguageVoicer(language);
                setParam(voiceName);
                int code;
                if (CallSettings.isChineseNumberCall) {  //被选择为数字转文字
                    mWords = PatternUtil.StringToDigitalConversion(mWords);
                }
                mWords = NameUtil.dealString(cd.language, mWords);
                PlayerLogWriter.getLogWriter().log("QueueCallUtilEx=speak:"+mWords);
                try {
                    // A non-zero return, or an exception mapped to -1, finishes the item after 1
                    // ms; on 0 the item ends in onCompleted.
                    code = mTts.startSpeaking(mWords, mTtsListener);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    code = -1;
                }
                if (code != 0) {//合成或者播放失败
                    System.out.println("语音合成失败,错误码: " + code);
                    handler.sendEmptyMessageDelayed(SPEAK_DONE, 1);
                }
                return;
            }
        }
        // Non-spoken items stay for showTime ms; with the factory default of 3000 the next item
        // starts about 3 s later.
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
            scheduledThreadPool.schedule(timerTask, showTime, TimeUnit.MILLISECONDS);
        } else {
            scheduledThreadPool.schedule(timerTask, showTime, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * One shared task instance, scheduled again for each item; it only posts SPEAK_DONE, so the
     * queue work runs on the handler's thread.
     */
    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(SPEAK_DONE);
        }
    };
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            System.out.println("开始播放");
        }

        @Override
        public void onSpeakPaused() {
            System.out.println("暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            System.out.println("继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        // Success waits callTime before the next item, e.g. 1000 ms with the factory default; an
        // error moves on immediately.
        @Override
        public void onCompleted(SpeechError error) {
            if (error == null) {
                handler.sendEmptyMessageDelayed(SPEAK_DONE, callTime);
            } else {
                System.out.println(error.getPlainDescription(true));
                PlayerLogWriter.getLogWriter().log("QueueCallUtilEx:"+error.getPlainDescription(true));
                handler.sendEmptyMessage(SPEAK_DONE);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * Lock for every access to voices.
     */
    final Object object = new Object();

    /**
     * Checks for the speech package, shows a short toast if it is missing, initialises the SDK
     * utility once per process and creates the synthesizer, whose init result arrives later in
     * mTtsInitListener.
     */
    public QueueCallUtilEx(Context mContext, long showTime, long callTime) {
        this.mContext = mContext;
        this.showTime = showTime;
        this.callTime = callTime;
        isInstallXunFei = PackageUtil.checkApplication(mContext, XunFeiPackageName);
        if (!isInstallXunFei) {
            Toast.makeText(mContext, "未检测到语音包", Toast.LENGTH_SHORT).show();
        }

        //理论上，每个应用只做一次
        synchronized (QueueCallUtilEx.class) {
            try {
                if (!isInitGobalEnvi) {
                    SpeechUtility.createUtility(mContext.getApplicationContext(), "appid=" + "0");
                    isInitGobalEnvi = true;
                }
            } catch (Exception e) {
            }
        }
        mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
    }

    private static boolean isInitGobalEnvi = false;

    @Override
    public boolean isSpeaking() {
        return isStartSpeak.get();
    }

    /**
     * Clears pending items, stops and destroys the synthesizer and gives back the permit so
     * another instance can play; mTts is null afterwards.
     */
    @Override
    public void shutdown() {
        voices.clear();
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
            mTts = null;
        }
        releaseSemaphore();
    }

    /**
     * Synchronized together with the isHasSemaphore check so the permit is released at most once
     * per acquisition, even when shutdown follows an empty-queue release.
     */
    private synchronized void releaseSemaphore() {
        if (isHasSemaphore.get()) {
            isHasSemaphore.set(false);
            semaphore.release();
        }
    }


    private synchronized CallData<T> get() {
        CallData<T> poll;
        int size = voices.size();
        if (size > 0) {
            poll = voices.poll();
            return poll;
        }
        return null;
    }

    /**
     * Claims the in-progress flag by CAS; if the permit is busy it keeps the flag set and retries
     * via WAIT_DONE after 1000 ms. It peeks rather than polls, so the item stays queued until
     * SPEAK_DONE removes it; an empty queue releases the permit, clears the flag and calls the
     * factory's onAllDone.
     */
    @Override
    public synchronized void startSpeak() {
        System.out.println("startspeak");
        if (!isStartSpeak.getAndSet(true)) {   //cas
            if (!isHasSemaphore.get()) {
                if (!semaphore.tryAcquire()) {   //进行延迟
                    handler.sendEmptyMessageDelayed(WAIT_DONE, 1000);
                    return;
                }
            }
            isHasSemaphore.set(true);
            CallData<T> cd = peek();
            if (cd == null) {
                releaseSemaphore();
                isStartSpeak.set(false);
                QueueCallUtilFactory.getInstance().onAllDone();
                return;
            }
            playing = cd;
            play(cd);
        }
    }

    /**
     * Clears previous parameters first, then sets engine and voice; the local engine uses the
     * voice for the item's language, or the default voice when that is empty. The audio path is
     * set only when external storage is available.
     */
    private void setParam(String voiceName) {
        mTts.setParameter("params", null);

        if (mEngineType.equals("cloud")) {
            mTts.setParameter("engine_type", "cloud");
            mTts.setParameter("voice_name", voicer);
            mTts.setParameter("pitch", "50");
        } else {
            mTts.setParameter("engine_type", "local");
            if (TextUtils.isEmpty(voiceName)) {
                voiceName = "xiaoyan";
            }
            mTts.setParameter("voice_name", voiceName);
            System.out.println("==========" + voiceName);
        }
        mTts.setParameter("speed", String.valueOf(speakSpeed));
        mTts.setParameter("volume", "100");
        mTts.setParameter("stream_type", "3");
        mTts.setParameter("request_audio_focus", "true");
        mTts.setParameter("audio_format", "wav");
        File external = mContext.getExternalFilesDir(null);
        if (external != null) {
            mTts.setParameter("tts_audio_path", external.getAbsolutePath() + "/msc/tts.wav");
        }
    }

    /**
     * @param voice 数据
     * @param cn    重复次数
     */
    @Override
    public void add(CallData<T> voice, int cn) {
        // Wraps the count in a one-element VoicerConfig list and delegates; the object lock is
        // reentrant, so the nested synchronized block in the other overload does not block.
        synchronized (object) {
            if (voice == null) {
                return;
            }
            List<VoicerConfig> voicerConfigList = new ArrayList<>();
            voicerConfigList.add(new VoicerConfig("xiaoyan", cn));
            add(voice, voicerConfigList);
        }
    }

    /**
     * @param voice            数据，深度克隆
     * @param voicerConfigList 不同语言重复次数
     */
    @Override
    public void add(CallData<T> voice, List<VoicerConfig> voicerConfigList) {
        synchronized (object) {
            if (voice == null || voicerConfigList == null) {
                return;
            }
            // Each config adds getCount() clones tagged with its language, e.g. two configs with
            // counts 2 and 1 queue three items; null configs are skipped and a count of 0 or less
            // adds none. Separate clones let removePlaying remove one copy by identity.
            for (VoicerConfig voicerConfig : voicerConfigList) {
                if (voicerConfig == null) {
                    continue;
                }
                int cn = voicerConfig.getCount();
                for (int i = 0; i < cn; i++) {
                    CallData<T> voiceClone = (CallData<T>) voice.clone();
                    voiceClone.language = voicerConfig.getLanguage();
                    voices.add(voiceClone);
                }
            }
        }
    }

    @Override
    public void addFirst(CallData<T> voice) {
        synchronized (object) {
            if (voice == null) {
                return;
            }
            // Inserted ahead of the item now playing, so it plays next once that item finishes;
            // the playing item is still found by identity in removePlaying.
            this.voices.addFirst(voice);
        }
    }

    @Override
    public void remove(CallData<T> voice) {
        // Removes every queued entry equal to voice, including the one currently playing; in that
        // case its later SPEAK_DONE finds nothing and skips onAfter.
        synchronized (object) {
            if (voice == null) {
                return;
            }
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
        // Removes all entries whose listener key equals key; entries with a null key never match.
        synchronized (object) {
            if (key == null) {
                return;
            }
            Iterator<CallData<T>> iterator = voices.iterator();
            while (iterator.hasNext()) {
                CallData<T> v = iterator.next();
                if (key.equals(v.keyQueueListener)) {
                    iterator.remove();
                }
            }
        }
    }

    private CallData<T> poll() {
        synchronized (object) {
            CallData<T> poll;
            int size = voices.size();
            if (size > 0) {
                poll = voices.poll();
                return poll;
            }
            return null;
        }
    }

    private CallData<T> peek() {
        synchronized (object) {
            CallData<T> poll;
            int size = voices.size();
            if (size > 0) {
                poll = voices.peek();
                return poll;
            }
            return null;
        }
    }

    /**
     * Clears playing and removes that exact entry by reference, returning it; returns null if it
     * is no longer queued.
     */
    private CallData<T> removePlaying() {
        synchronized (object) {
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

    @Override
    public void setSpeakSpeed(int speakSpeed) {
        // For example, 150 becomes 100 and 0 becomes 1.
        this.speakSpeed = Math.max(Math.min(speakSpeed, 100), 1);  //最小为1，最大为100;
    }
}
