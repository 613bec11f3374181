/*
 * Queues CallData items and plays them one at a time, either speaking the listener's text through
 * the iFlytek SpeechSynthesizer or holding the item for showTime when speech is not possible.
 * startSpeak takes a single permit shared by every instance and peeks the queue head, and play
 * converts it and starts speech or a timer. Speech completion, a timer, a failure or a timeout all
 * post SPEAKDONE to the handler, which removes the head, calls onAfter and re-enters startSpeak.
 * The loop ends when the queue is empty: the permit is released and onAllDone fires. The add
 * methods fan one item out into copies, one per configured voice.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.listeners.OnInitTTs;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueueCallUtilEx<T> implements QueueCallVoicer<T> {
    private static final String XunFeiPackageName = "com.iflytek.vflynote";

    /**
     * Process-wide flag, read and set only under the class lock in the constructor, so
     * SpeechUtility is created once for all instances; if creation throws, the flag stays false
     * and the next constructor tries again.
     */
    private static boolean
            isInitGobalEnvi = false;
    /**
     * Message codes for handler: SPEAKDONE advances past the current item, WAITDONE retries
     * getting the permit, and TIMEOUTCODE forces SPEAKDONE if playback is still marked as running.
     */
    private static int SPEAKDONE = 1;
    private static int WAITDONE = 2;
    private static int TIMEOUTCODE = 3;
    /**
     * Static single permit, so across all instances only one queue plays at a time; an instance
     * keeps it for a whole run of items, not per item.
     */
    private static Semaphore semaphore = new Semaphore(1);
    private OnInitTTs onInitTTs;

    /**
     * Milliseconds a non-spoken item is held before advancing; callTime is the pause after
     * successful speech before the next item.
     */
    private long showTime = 5000;
    private long callTime = 1000;

    OnQueueListener<T> onQueueListener;

    LinkedList<CallData<T>> voices = new LinkedList<>();
    ScheduledExecutorService scheduledThreadPool;
    /**
     * True from the moment startSpeak begins an item until SPEAKDONE or WAITDONE clears it; it
     * blocks re-entry, so extra startSpeak calls during playback only log.
     */
    private AtomicBoolean is_startspeak = new AtomicBoolean(false);
    /**
     * Records whether this instance holds the shared permit, so releaseSemaphore never releases a
     * permit this instance did not take.
     */
    private AtomicBoolean is_hasSemaphore = new AtomicBoolean(false);
    private boolean isInstallXunFei = true;


    private boolean isTTSOk = false;

    private List<VoicerConfig> voicerConfigs = new ArrayList<>();
    /**
     * Speech is used only when this is 0 or 1; any other value sends every item down the timed
     * path.
     */
    private int speakType = 0;

    public QueueCallUtilEx(Context context, long showTime, long callTime) {
        mContext = context;
        this.showTime = showTime;
        this.callTime = callTime;
        // The result is one of the gates play checks before speaking; when it is false, items are
        // only held for showTime.
        isInstallXunFei = Utils.checkApplication(context, XunFeiPackageName);
        if (!isInstallXunFei) {
            Toast.makeText(context, "未检测到语音包", Toast.LENGTH_SHORT).show();
        }
        synchronized (QueueCallUtilEx.class) {
            try {
                if (!isInitGobalEnvi) {
                    SpeechUtility.createUtility(context.getApplicationContext(), "appid=YOUR_IFLYTEK_APPID");
                    isInitGobalEnvi = true;
                }
            } catch (Exception e) {

            }

        }


        // Initialisation finishes asynchronously in mTtsInitListener; until it reports success,
        // isTTSOk stays false and play uses the timed path.
        mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);


    }



    /**
     * Reports the loop flag, so it is also true during showTime holds and the one-second permit
     * retry, not only while audio plays.
     */
    @Override
    public boolean isSpeaking() {
        return is_startspeak.get();
    }

    @Override
    public void setFronting(boolean isFronting, boolean isRtcHostTerminal) {

    }

    /**
     * Works on the item that is still at the queue head; it never removes it. Every branch ends in
     * exactly one SPEAKDONE, whether direct, delayed, from the timer or from the synthesizer
     * callback, and that message does the removal.
     */
    private void play(CallData<T> cd) {

        ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===play:start:");
        T content = cd.content;
        boolean iscall = cd.iscall;
        String mWords = "";
        // Registers the item's own keyQueueListener with the shared factory before conversion, so
        // the factory's listener follows the item that is playing.
        QueueCallUtilFactory.getInstance().setOnQueueListener(cd.keyQueueListener);
        if (onQueueListener != null) {
            //首先将传来的内容转为要播放的字符串
            try {
                // onBefore runs only for items flagged origin, so fan-out copies whose origin is
                // false do not repeat it.
                if (cd.origin) {
                    onQueueListener.onBefore(content, iscall);
                }
                // Any exception here, including one from a null voiceName, skips the item through
                // SPEAKDONE without speaking or waiting.
                mWords = onQueueListener.tranString(content, cd.voiceName.equalsIgnoreCase("catherine"));
                ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===play:content:");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===play:content:error:" + e);
                ComponentLogWriter.getLogWriter().log(e);
                handler.sendEmptyMessage(SPEAKDONE);
                return;
            }
        }
        // Blank text, or no listener at all, takes the last branch and advances after 1 ms.
        if (mWords != null && mWords.trim().length() > 0) {

            //播放音频
            if (iscall && isTTSOk && isInstallXunFei && (speakType == 0 || speakType == 1)) {
                //播放音频
                handler.removeMessages(TIMEOUTCODE);
                // Parameters are set before each item, because consecutive items can carry
                // different voiceName values from the fan-out in add.
                setParam(cd.voiceName);
                mWords = Utils.dealString(cd.voiceName, mWords);
                ComponentLogWriter.getLogWriter().log("QueueCallUtilEx=speak:" + mWords);
                int code;
                try {
                    code = mTts.startSpeaking(mWords, mTtsListener);
                    ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===play:startSpeaking:");
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===play:startSpeaking:error:" + e);
                    ComponentLogWriter.getLogWriter().log(e);
                    code = -1;
                }

                // startSpeaking returned a non-zero code or threw (mapped to -1); posting
                // SPEAKDONE after 1 ms drops this item and continues with the next one.
                if (code != 0) {
                    ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===play:startSpeaking:code:" + code);
                    System.out.println("语音合成失败,错误码: " + code);
                    handler.sendEmptyMessageDelayed(SPEAKDONE, 1);
                }

            } else {
                // The single-thread scheduler is created lazily and reused; clearQueue shuts it
                // down and clears it, so the next timed item creates a new one. The same timerTask
                // is scheduled each time.
                if (scheduledThreadPool == null) {
                    scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                    scheduledThreadPool.schedule(timerTask, showTime, TimeUnit.MILLISECONDS);
                } else {
                    scheduledThreadPool.schedule(timerTask, showTime, TimeUnit.MILLISECONDS);
                }
            }
        } else {
            if (scheduledThreadPool == null) {
                scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                scheduledThreadPool.schedule(timerTask, 1, TimeUnit.MILLISECONDS);
            } else {
                scheduledThreadPool.schedule(timerTask, 1, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void shutdown() {
        voices.clear();
        if (mTts != null) {
            mTts.stopSpeaking();
            mTts.destroy();
            mTts = null;
        }
        releaseSemaphore();
    }

    /**
     * Synchronized check-and-clear keeps the permit count at one, even when shutdown and
     * clearQueue both run or run concurrently.
     */
    private synchronized void releaseSemaphore() {
        if (is_hasSemaphore.get()) {
            is_hasSemaphore.set(false);
            semaphore.release();
        }
    }

    private synchronized CallData<T> get() {

        int size = voices.size();
        if (size > 0) {
            return voices.poll();
        }
        return null;
    }

    @Override
    public synchronized void startSpeak() {
        ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===startSpeak:start");

        System.out.println("startspeak");
        if (!is_startspeak.getAndSet(true)) {

            // A permit kept from the previous item skips tryAcquire; otherwise, failing to get it
            // schedules a retry instead of blocking the calling thread.
            if (is_hasSemaphore.get() || semaphore.tryAcquire()) {
                is_hasSemaphore.set(true);
                // peek, not poll, leaves the item queued while it plays; if the queue is empty the
                // run ends, the permit and flag are released, and onAllDone is reported.
                CallData<T> cd = peek();
                if (cd != null) {
                    play(cd);
                } else {
                    releaseSemaphore();
                    is_startspeak.set(false);
                    if (onQueueListener != null) {
                        onQueueListener.onAllDone();
                    }
                }
            } else {
                ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===startSpeak:WAITDONE");
                // is_startspeak stays true during this second, so other startSpeak calls are
                // ignored until WAITDONE clears the flag and retries.
                handler.sendEmptyMessageDelayed(WAITDONE, 1000);
            }
        } else {
            if (mTts != null) ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===startSpeak:isSpeaking:" + mTts.isSpeaking());
            ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===startSpeak:is_startspeak == true");
        }
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the constructing thread, so
     * the constructor must run on a thread that has one; every queue advance then runs on that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Removing any other queued SPEAKDONE or TIMEOUTCODE first stops one item from being
            // advanced twice, for example by a timeout followed by a late completion.
            if (msg.what == SPEAKDONE) {
                handler.removeMessages(TIMEOUTCODE);
                handler.removeMessages(SPEAKDONE);
                CallData<T> current = poll();
                CallData<T> next = peek();
                if (onQueueListener != null && current != null) {
                    // onAfter receives the finished item and the new head, which is null at the
                    // end of the queue, only for original items that were calls.
                    if (current.origin && current.iscall) {
                        onQueueListener.onAfter(current, next);
                    }
                }
                ComponentLogWriter.getLogWriter().log("QueueCallUtilEx:speak:SPEAKDONE");

                is_startspeak.set(false);
                startSpeak();
            } else if (msg.what == WAITDONE) {
                handler.removeMessages(TIMEOUTCODE);
                ComponentLogWriter.getLogWriter().log("QueueCallUtilEx:speak:" + "WAITDONE");
                is_startspeak.set(false);
                startSpeak();
            } else if (msg.what == TIMEOUTCODE) {
                if (mTts != null) ComponentLogWriter.getLogWriter().log("QueueCallUtilEx:speak:" + "TIMEOUTCODE:isSpeaking:" + mTts.isSpeaking());
                if (is_startspeak.get()) {
                    ComponentLogWriter.getLogWriter().log("QueueCallUtilEx:speak:" + "TIMEOUTCODE:true");
                    handler.sendEmptyMessage(SPEAKDONE);
                } else {
                    ComponentLogWriter.getLogWriter().log("QueueCallUtilEx:speak:" + "TIMEOUTCODE:false");
                }

            }
        }
    };

    /**
     * Runs on the scheduler thread and only posts SPEAKDONE, so queue advance still happens on the
     * handler's thread.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(SPEAKDONE);
        }
    };
    private Context mContext;
    // 语音合成对象
    private SpeechSynthesizer mTts;
    // 默认发音人
    private String voicer = "xiaoyan";

    /**
     * Used only by the local-engine branch of setParam; setSpeakSpeed keeps it within 1 to 100.
     */
    private int speakSpeed = 50;//语速

    private String mEngineType = "local";
    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Any non-zero code leaves speech disabled for this instance, so all items are held
            // for showTime instead.
            if (code != 0) {
                isTTSOk = false;
                ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===" + "ErrorCode:" + code);
                System.out.println("初始化失败,错误码：" + code);
            } else {
                // 初始化成功，之后可以调用startSpeaking方法
                ComponentLogWriter.getLogWriter().log("QueueCallUtilEx===" + "SUCCESS");
                isTTSOk = true;
                if (onInitTTs != null) {
                    onInitTTs.onInitTts();
                }
            }
        }
    };

    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            System.out.println("开始播放");
            ComponentLogWriter.getLogWriter()
                    .log("QueueCallUtilEx===" + "SynthesizerListener:onSpeakBegin:");
        }

        @Override
        public void onSpeakPaused() {
            System.out.println("暂停播放");
            ComponentLogWriter.getLogWriter()
                    .log("QueueCallUtilEx===" + "SynthesizerListener:onSpeakPaused:");
        }

        @Override
        public void onSpeakResumed() {
            System.out.println("继续播放");
            ComponentLogWriter.getLogWriter()
                    .log("QueueCallUtilEx===" + "SynthesizerListener:onSpeakResumed:");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

            // 播放进度
        }

        // Successful speech waits callTime before advancing; with callTime 1000 the next item
        // starts about a second after the audio ends. An error advances at once.
        @Override
        public void onCompleted(SpeechError error) {
            if (error == null) {
                handler.sendEmptyMessageDelayed(SPEAKDONE, callTime);
            } else if (error != null) {
                System.out.println(error.getPlainDescription(true));
                handler.sendEmptyMessage(SPEAKDONE);
            }
            ComponentLogWriter.getLogWriter()
                    .log("QueueCallUtilEx===" + "SynthesizerListener:onCompleted:" + error);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            ComponentLogWriter.getLogWriter()
                    .log("QueueCallUtilEx===" + "SynthesizerListener:onEvent:"
                            + "eventType:" + eventType + "arg1:" + arg1 + "arg3:" + arg2 + "obj:" + obj);
        }
    };
    Object object = new Object();

    /**
     * For each non-null config, count copies are queued with that config's voice; "yingwen"
     * configs add a copy only when the item has English content. If no copy was added (empty
     * config list, all counts zero, or only English configs and no English content), the original
     * item is queued unchanged with its own voiceName. Example: configs A (count 2) and yingwen
     * (count 1) with no English content give two A copies.
     */
    @Override
    public void add(CallData<T> voice, int times) {
        synchronized (object) {
            if (voice != null) {
                boolean isOk = false;
                for (int i = 0; i < 1; i++) {
                    for (int index = 0; index < voicerConfigs.size(); index++) {
                        VoicerConfig voicerConfig = voicerConfigs.get(index);
                        if (voicerConfig != null) {
                            int count = voicerConfig.getCount();
                            for (int c = 0; c < count; c++) {
                                // Each copy is a separate queue entry, so one call can make
                                // several items that each produce their own SPEAKDONE.
                                CallData<T> voiceClone = (CallData<T>) voice.clone();
                                voiceClone.voiceName = voicerConfig.getLanguageVoicer();
                                if (voicerConfig.getLanguage().equals("yingwen")) {
                                    if (voiceClone.isHasEnglishContent){
                                        voices.add(voiceClone);
                                        isOk = true;
                                    }
                                } else {
                                    voices.add(voiceClone);
                                    isOk = true;
                                }

                            }
                        }
                    }
                    if (!isOk) {
                        voices.add(voice);
                    }
                }
            }
        }
    }

    /**
     * Unlike the other add, this applies no language filter and has no fallback: an empty list or
     * zero counts queue nothing.
     */
    @Override
    public void add(CallData<T> voice, List<VoicerConfig> voicerConfigList) {
        synchronized (object) {
            if (voice != null && voicerConfigList != null) {
                for (VoicerConfig voicerConfig : voicerConfigList) {
                    if(voicerConfig != null) {
                        int count = voicerConfig.getCount();
                        for (int c = 0; c < count; c++) {
                            CallData<T> voiceClone = (CallData<T>) voice.clone();
                            voiceClone.voiceName = voicerConfig.getLanguageVoicer();
                            voices.add(voiceClone);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addFirst(CallData<T> voice) {
        synchronized (object) {
            if (voice != null) {
                // Puts the item at the head; if an item is playing, it goes in front of that item.
                voices.addFirst(voice);
            }
        }
    }

    /**
     * Uses the same lock as the add methods, so removing the head cannot overlap with a fan-out
     * that is in progress.
     */
    private CallData<T> poll() {
        synchronized (object) {
            CallData<T> callData;
            int size = voices.size();
            if (size > 0) {
                callData = voices.poll();
            } else {
                callData = null;
            }
            return callData;
        }
    }

    private CallData<T> peek() {
        synchronized (object) {
            CallData<T> callData;
            int size = voices.size();
            if (size > 0) {
                callData = voices.peek();
            } else {
                callData = null;
            }
            return callData;
        }
    }

    public OnQueueListener<T> getOnQueueListener() {
        return onQueueListener;
    }

    @Override
    public void setOnQueueListener(OnQueueListener<T> onQueueListener) {
        this.onQueueListener = onQueueListener;
    }

    /**
     * 参数设置
     *
     * @param voiceName 发音人，为空时使用xiaoyan
     */
    private void setParam(String voiceName) {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            // Cloud mode ignores voiceName and uses the fixed voicer field and a fixed speed.
            mTts.setParameter("engine_type",
                    "cloud");
            // 设置在线合成发音人
            mTts.setParameter("voice_name", voicer);
            //设置合成语速
            mTts.setParameter("speed", "50");
            //设置合成音调
            mTts.setParameter("pitch", "50");
        } else {
            mTts.setParameter("engine_type",
                    "local");
            // An empty or null voiceName falls back to "xiaoyan", the same default the voicer
            // field holds.
            if (TextUtils.isEmpty(voiceName)) {
                voiceName = "xiaoyan";
            }
            mTts.setParameter("voice_name",
                    voiceName);
            System.out.println("==========" + voiceName);
            // Example: after setSpeakSpeed(150) this sends "100".
            mTts.setParameter("speed", String.valueOf(speakSpeed));
        }
        //设置合成音量
        mTts.setParameter("volume", "100");

        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");

        // 设置音频保存格式和路径
        mTts.setParameter("audio_format", "wav");
        // Each item's audio is written to this one path, so it is overwritten every time.
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
	}

    @Override
    public void setVoicerConfigs(List<VoicerConfig> voicerConfigs) {
        // Stores the caller's list as given; later add calls read it directly, so changes the
        // caller makes to the list take effect.
        this.voicerConfigs = voicerConfigs;
    }

    @Override
    public void setOnInitTTs(OnInitTTs onInitTTs) {
        this.onInitTTs = onInitTTs;
    }

    @Override
    public void setSpeakType(int speakType) {
        this.speakType = speakType;
    }

    /**
     * Stops speech and resets the loop without calling onAllDone. Shutting the scheduler down
     * cancels a pending timerTask, and removing all handler messages drops any pending SPEAKDONE
     * or WAITDONE so an old run cannot restart the loop.
     */
    @Override
    public void clearQueue() {
        voices.clear();
        if (mTts != null) {
            mTts.stopSpeaking();
        }
        releaseSemaphore();
        is_startspeak.set(false);
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdownNow();
            scheduledThreadPool = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置合成语音的语速，取值限制在1～100。
     *
     * @param speakSpeed 语速
     */
    @Override
    public void setSpeakSpeed(int speakSpeed) {
        // Clamps to 1 to 100: 150 becomes 100, 0 becomes 1, 40 stays 40.
        this.speakSpeed = Math.max(Math.min(speakSpeed, 100), 1);
    }
}
