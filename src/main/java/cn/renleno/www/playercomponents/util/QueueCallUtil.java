/*
 * Plays a queue of CallData items one at a time. startSpeak peeks at the head, and play asks the
 * OnQueueListener for its text. That text is either spoken through TextToSpeech or, when speech is
 * not allowed, simply held for showTime by a scheduled task. The utterance listener, the scheduled
 * task and a timeout all report completion as a SPEAKDONE message. The handler then removes the
 * head, reports onAfter and calls startSpeak again, so the queue drains as a chain of messages
 * until it is empty and onAllDone fires. A static one-permit semaphore is shared by all instances,
 * so only one of them plays at a time, and the others retry through WAITDONE.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.listeners.OnInitTTs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueueCallUtil<T> implements QueueCallVoicer<T>{
    private OnInitTTs onInitTTs ;

    private Context mContext;
    private TextToSpeech tts;
    /**
     * Handler message codes. SPEAKDONE finishes the head item, WAITDONE retries after the permit
     * was unavailable, and TIMEOUTCODE is a watchdog for a speech that never reports back.
     */
    private static int SPEAKDONE = 1;
    private static int WAITDONE = 2;
    private static int TIMEOUTCODE = 3;
    /**
     * Static, so every instance competes for this one permit. is_hasSemaphore records whether this
     * instance holds it, which lets startSpeak reuse the permit across items and lets
     * releaseSemaphore release it at most once.
     */
    private static Semaphore semaphore = new Semaphore(1);
    OnQueueListener<T> onQueueListener;
    ScheduledExecutorService scheduledThreadPool;
    /**
     * showTime is how many milliseconds an item that is not spoken stays current. callTime is the
     * gap after an utterance finishes before the next item starts.
     */
    public long showTime = 5000;
    public long callTime = 2000;
    /**
     * The item being played stays at the head and is removed only when SPEAKDONE polls it.
     */
    LinkedList<CallData<T>> voices = new LinkedList<>();
    /**
     * Set when startSpeak accepts an item. It is cleared by SPEAKDONE, by WAITDONE, when the queue
     * is found empty and by clearQueue, and it blocks startSpeak from starting a second item
     * meanwhile.
     */
    private AtomicBoolean is_startspeak = new AtomicBoolean(false);
    private AtomicBoolean is_hasSemaphore = new AtomicBoolean(false);
    /**
     * Checked once in the constructor. Speech is used only when this is true, and the engine is
     * created with that package.
     */
    private boolean isInstallXunFei = true;
    private boolean isTTSOk = false;
    private List<VoicerConfig> voicerConfigs = new ArrayList<>();
    private boolean isFrontings = false;
    private boolean isRtcHostTerminals = false;
    /**
     * Speech is attempted only for 0 or 1. Any other value turns every item into a timed display
     * without speech.
     */
    private int speakType = 0 ;
    private static final String XunFeiPackageName = "com.iflytek.vflynote";
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so all
     * queue advancement runs on that thread.
     */
    Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == SPEAKDONE){
                        handler.removeMessages(TIMEOUTCODE);
                        // poll removes the finished item and peek reads the next one for onAfter.
                        // onAfter fires only for items with both origin and iscall set.
                        CallData<T> poll = poll();
                        CallData<T> cd = peek();
                        if(onQueueListener != null && poll != null && poll.origin && poll.iscall){
                            onQueueListener.onAfter(poll,cd);
                        }
                        ComponentLogWriter.getLogWriter().log("QueueCallUtil:speak:SPEAKDONE");
                        is_startspeak.set(false);
                        startSpeak();
                    }else if(msg.what == WAITDONE){
                        handler.removeMessages(TIMEOUTCODE);
                        ComponentLogWriter.getLogWriter().log("QueueCallUtil:speak:WAITDONE");
                        is_startspeak.set(false);
                        startSpeak();
                    }else if(msg.what == TIMEOUTCODE){
                        // The watchdog skips a stuck item by forcing SPEAKDONE. It does nothing if
                        // the item has already finished.
                        if(is_startspeak.get()){
                            // 卡住了
                         ComponentLogWriter.getLogWriter().log("QueueCallUtil:speak:TIMEOUTCODE:true");
                         handler.sendEmptyMessage(SPEAKDONE);
                        }else{
                            ComponentLogWriter.getLogWriter().log("QueueCallUtil:speak:TIMEOUTCODE:false");
                        }
                    }
                }
            };
    /**
     * One task instance is reused for every schedule. It runs on the executor thread and only
     * posts SPEAKDONE to the handler thread.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(SPEAKDONE);
        }
    };

    private UtteranceProgressListener utteranceListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            ComponentLogWriter.getLogWriter().log("QueueCallUtil:ProgressListener:onStart");
            System.out.println("onstart");
            // A SPEAKDONE still pending for the earlier item is removed when a new utterance
            // starts.
            handler.removeMessages(SPEAKDONE);
        }

        @Override
        public void onError(String utteranceId) {
            ComponentLogWriter.getLogWriter().log("QueueCallUtil:ProgressListener:onError");
            System.out.println("onerror");
            // On an error the queue moves on at once, without the callTime gap.
            handler.sendEmptyMessage(SPEAKDONE);
        }

        @Override
        public void onDone(String utteranceId) {
            ComponentLogWriter.getLogWriter().log("QueueCallUtil:ProgressListener:onDone");
            System.out.println("ondone");
            // The delay leaves a pause of callTime milliseconds after each spoken call.
            handler.sendEmptyMessageDelayed(SPEAKDONE,callTime);
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            ComponentLogWriter.getLogWriter().log("QueueCallUtil:ProgressListener:onStop");
            // This only logs and does not post SPEAKDONE.
            super.onStop(utteranceId, interrupted);
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            ComponentLogWriter.getLogWriter().log("QueueCallUtil:ProgressListener:onError2:"+errorCode);
            super.onError(utteranceId, errorCode);
        }
    };
    Object object = new Object();
    /**
     * Times are in milliseconds. The engine starts asynchronously, and isTTSOk stays false until
     * onInit reports success, so items played before that take the timed path. A null engine name
     * selects the default engine. If construction throws, the exception is logged and tts stays
     * null.
     */
    public QueueCallUtil(final Context context,final long showTime,final long callTime) {
        mContext = context;
        this.showTime = showTime;
        this.callTime = callTime;
        this.isInstallXunFei = Utils.checkApplication(context, XunFeiPackageName);
        try {
            tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        isTTSOk = true;
                        System.out.println("初始化tts引擎成功！");
                        ComponentLogWriter.getLogWriter().log("QueueCallUtil===TextToSpeech.SUCCESS");
                        if(onInitTTs != null){
                            onInitTTs.onInitTts();
                        }
                        if (tts != null){
                            // The language is set after the onInitTts callback has already run.
                            tts.setLanguage(Locale.CHINA);
                        }
                    } else {
                        isTTSOk = false;
                        ComponentLogWriter.getLogWriter().log("QueueCallUtil===TextToSpeech.FAIL");
                        System.out.println("初始化tts引擎不成功！");
                    }
                }
            },isInstallXunFei?XunFeiPackageName:null);
            tts.setOnUtteranceProgressListener(utteranceListener);
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log("QueueCallUtil new TextToSpeech Exception "+e);
        }
    }

    /**
     * For origin items, onBefore gets isFrontings on RTC host terminals and iscall otherwise.
     * tranString's flag is true when voiceName equals "catherine", ignoring case. If the listener
     * throws, the item is skipped through an immediate SPEAKDONE, and a null voiceName is skipped
     * the same way. With no listener, the text stays empty and the item is skipped after 1 ms.
     */
    private void play(CallData<T> cd){
        ComponentLogWriter.getLogWriter().log("QueueCallUtil:startspeak:play");
        T content = cd.content;
        boolean iscall = cd.iscall;
        String mWords = "";
        QueueCallUtilFactory.getInstance().setOnQueueListener(cd.keyQueueListener);
        if(onQueueListener != null){
            try {
                if(cd.origin){
                    if(isRtcHostTerminals){
                        onQueueListener.onBefore(content,isFrontings);
                    }else{
                        onQueueListener.onBefore(content,iscall);
                    }
                }
                mWords = onQueueListener.tranString(content,cd.voiceName.equalsIgnoreCase("catherine"));
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
                handler.sendEmptyMessage(SPEAKDONE);
                return;
            }
        }
        ComponentLogWriter.getLogWriter().log("QueueCallUtil:startspeak:play1");
        if(mWords != null && mWords.trim().length() > 0){
            // Speech is used only for a call item when the engine is ready, the package is
            // installed and speakType is 0 or 1. Otherwise the item is held for showTime.
            if(iscall && isTTSOk && isInstallXunFei && (speakType == 0 || speakType == 1)) {
                handler.removeMessages(TIMEOUTCODE);
                // Moves the queue on if the engine rejects the text or never reports done or error:
                // 30 s of speech plus the gap after it.
                handler.sendEmptyMessageDelayed(TIMEOUTCODE, 30000 + callTime);
                HashMap<String, String> map = new HashMap<String, String>();
                // The utterance id is the current time in milliseconds. The listener callbacks
                // here do not read it.
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + Calendar.getInstance().getTimeInMillis());
                mWords = Utils.dealString(null,mWords);
                System.out.println("=========="+">" + mWords);
                try {
                    if (tts != null) {
                        ComponentLogWriter.getLogWriter().log("QueueCallUtil=speak:"+mWords);
                        // QUEUE_FLUSH drops anything the engine is still saying. When tts is null,
                        // nothing posts SPEAKDONE and only the watchdog moves the queue on.
                        tts.speak(mWords, TextToSpeech.QUEUE_FLUSH, map);
                    }else{
                        ComponentLogWriter.getLogWriter().log("QueueCallUtil:startspeak:play:tts == null");
                    }
                }catch (Exception e){
                    ComponentLogWriter.getLogWriter().log(e);
                    handler.sendEmptyMessage(SPEAKDONE);
                }
            }else{
                ComponentLogWriter.getLogWriter().log("QueueCallUtil:startspeak:play:wait");
                // The executor is created lazily and then reused. clearQueue shuts it down and
                // sets it to null, so the next timed item creates a new one.
                if(scheduledThreadPool == null ){
                    scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                    scheduledThreadPool.schedule(timerTask, showTime, TimeUnit.MILLISECONDS);
                }else{
                    scheduledThreadPool.schedule(timerTask, showTime, TimeUnit.MILLISECONDS);
                }
            }
        }else{
            ComponentLogWriter.getLogWriter().log("QueueCallUtil:startspeak:play:mWords==null");
            // Text that is empty or blank is skipped after 1 ms through the same task.
            if(scheduledThreadPool == null ){
                scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                scheduledThreadPool.schedule(timerTask, 1, TimeUnit.MILLISECONDS);
            }else{
                scheduledThreadPool.schedule(timerTask, 1, TimeUnit.MILLISECONDS);
            }
        }
    }


    @Override
    public void shutdown(){
        if(isRtcHostTerminals){
            BellUtil.getInstance(mContext).stopBell();
        }
        voices.clear();
        try {
            if(tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
        this.releaseSemaphore();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    private synchronized void releaseSemaphore(){
        // compareAndSet ensures each acquisition is released only once, even if clearQueue and
        // shutdown both run.
        if(is_hasSemaphore.compareAndSet(true,false)) {
            semaphore.release();
        }
    }

    @Override
    public void add(final CallData<T> voice,final int times) {
        synchronized (object) {
            if (voice != null) {
                boolean isOk = false;
                // This loop runs exactly once.
                for (int i = 0; i < 1; i++) {
                    for(int index=0;index<voicerConfigs.size();index++) {
                        final VoicerConfig voicerConfig = voicerConfigs.get(index);
                        if (voicerConfig != null) {
                            int count = voicerConfig.getCount();
                            for (int c = 0; c < count; c++) {
                                final CallData<T> voiceClone = (CallData<T>) voice.clone();
                                voiceClone.voiceName = voicerConfig.getLanguageVoicer();
                                if (voicerConfig.getLanguage().equals("yingwen")) {
                                     if (voiceClone.isHasEnglishContent) {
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
                    if(!isOk){
                        for(int j=0;j<times;j++){
                            voices.add(voice);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void add(final CallData<T> voice, final List<VoicerConfig> voicerConfigs) {
        synchronized (object) {
            if (voice != null && voicerConfigs != null) {
                for (final VoicerConfig voicerConfig : voicerConfigs) {
                    if (voicerConfig != null) {
                        int count = voicerConfig.getCount();
                        for (int c = 0; c < count; c++) {
                            final CallData<T> voiceClone = (CallData<T>) voice.clone();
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
                voices.addFirst(voice);
            }
        }
    }

    /**
     * Both poll and peek return null on an empty queue, and they take the same lock as the add
     * methods.
     */
    private CallData<T> poll(){
        synchronized (object) {
            int size = voices.size();
            CallData<T> callData = null;
            if (size > 0) {
                callData = voices.poll();
            }
            return callData;
        }
    }

    private CallData<T> peek(){
        synchronized (object) {
            int size = voices.size();
            CallData<T> callData = null;
            if (size > 0) {
                callData = voices.peek();
            }
            return callData;
        }
    }

    @Override
    public synchronized void startSpeak() {
        ComponentLogWriter.getLogWriter().log("QueueCallUtil:startspeak");
        System.out.println("startspeak");
        if(!is_startspeak.getAndSet(true)) {
            if(is_hasSemaphore.get() || semaphore.tryAcquire()){
                is_hasSemaphore.set(true);
                CallData<T> cd = peek();
                if (cd != null) {
                    play(cd);
                }else{
                    ComponentLogWriter.getLogWriter().log("QueueCallUtil:startspeak:cd == null");
                    this.releaseSemaphore();
                    is_startspeak.set(false);
                    if (onQueueListener != null) {
                        onQueueListener.onAllDone();
                    }
                }
            }else{
                ComponentLogWriter.getLogWriter().log("QueueCallUtil:startspeak:WAITDONE");
                handler.sendEmptyMessageDelayed(WAITDONE,1000);
            }
        }else{
            if(tts != null){
                ComponentLogWriter.getLogWriter().log("QueueCallUtil:startSpeak:isSpeaking:"+tts.isSpeaking());
            }
            ComponentLogWriter.getLogWriter().log("QueueCallUtil:startspeak:is_startspeak == true");
        }
    }

    @Override
    public boolean isSpeaking() {
        return is_startspeak.get();
    }

    @Override
    public void setFronting(boolean isFronting,boolean isRtcHostTerminal) {
        isFrontings = isFronting;
        isRtcHostTerminals = isRtcHostTerminal;
    }

    public OnQueueListener<T> getOnQueueListener() {
        return onQueueListener;
    }

    @Override
    public void setOnQueueListener(OnQueueListener<T> onQueueListener) {
        this.onQueueListener = onQueueListener;
    }

    @Override
    public void setVoicerConfigs(List<VoicerConfig> voicerConfigs) {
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

    @Override
    public void clearQueue(){
        if(isRtcHostTerminals){
            BellUtil.getInstance(mContext).stopBell();
        }
        voices.clear();
        try {
            if (tts != null) {
                tts.stop();
            }
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
        this.releaseSemaphore();
        is_startspeak.set(false);
        if(scheduledThreadPool != null){
            scheduledThreadPool.shutdownNow();
            scheduledThreadPool = null;
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }
}
