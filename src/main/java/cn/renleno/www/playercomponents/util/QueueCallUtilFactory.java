/*
 * Serves as the single shared entry point for queued call announcements. It builds one
 * QueueCallVoicer implementation chosen by type, feeds it call data, and passes the voicer's
 * callbacks on to listeners registered under string keys. Callers set up the voicer with init or
 * setData, register listeners with setOnQueueListener(key, listener), then call addAndStartSpeak
 * with the same key, whose startSpeak makes that key's listener the current one. Per-item
 * callbacks and text conversion go only to the current listener, while completion and TTS-ready
 * events go to every registered listener; shutdown clears all registrations and releases the
 * voicer.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;

import cn.renleno.www.player.utils.PatternUtil;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.playercomponents.components.CallSettings;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.listeners.OnInitTTs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 功能：添加监听，抽象factory模式。
 */
public class QueueCallUtilFactory implements OnQueueListener<CallContent>, OnInitTTs {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile QueueCallUtilFactory factory;
    /**
     * Display and call durations handed to each new voicer; they stay 3000 unless init or setData
     * supplies a value of at least 500.
     */
    private long showTime = 3000;
    private long callTime=3000;
    /**
     * Last non-null voice configuration list; it is reused when a later set-up passes null.
     */
    private List<VoicerConfig> voicerConfigs=new ArrayList<>();
    private QueueCallVoicer<CallContent> queueCallUtil;
    /**
     * Listener picked from onQueueListenerMap by the most recent startSpeak or
     * setOnQueueListener(key); it becomes null when that key was never registered.
     */
    private OnQueueListener onQueueListener;
    /**
     * Created on the first delayed announcement and reused afterwards, so delayed items run one at
     * a time on one thread in schedule order.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Stops init from building a second voicer; only queueCallUtilShutdown resets it.
     */
    boolean isInit = false;

    private QueueCallUtilFactory() {
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the inner check stops
     * two threads that both saw null from each creating one.
     */
    public static QueueCallUtilFactory getInstance() {
        if (factory == null) {
            synchronized (QueueCallUtilFactory.class) {
                if (factory == null) {
                    factory = new QueueCallUtilFactory();
                }
            }
        }
        return factory;
    }

    /**
     * 组件初始化, 需要队列文本转语音助手选择队列语音播报方式, 需要填入语音配置信息
     * @param context
     */
    public void init(Context context, QueueCallUtilType queueCallUtilType, long showTime,long callTime,List<VoicerConfig> voicerConfigs) {
        if(!isInit) {
            // Shutting down first releases any voicer that setData built before init ran.
            queueCallUtilShutdown();
            internalInit(context, queueCallUtilType, showTime,callTime,voicerConfigs);
        }
        isInit = true;
    }

    /**
     * 设置数据, 尚未创建播报器时才会初始化, 需要填入语音配置信息
     * @param context
     */
    public void setData(Context context, QueueCallUtilType queueCallUtilType, long showTime,long callTime,List<VoicerConfig> voicerConfigs) {
        // Unlike init, this never replaces an existing voicer and leaves isInit unchanged, so a
        // later init call still shuts down and rebuilds.
        if(queueCallUtil == null) {
            internalInit(context, queueCallUtilType, showTime,callTime,voicerConfigs);
        }
    }

    private void internalInit(Context context, QueueCallUtilType queueCallUtilType, long showTime,long callTime,List<VoicerConfig> voicerConfigs) {
        // Without a context no voicer is built, so later add calls only log and startSpeak does
        // nothing.
        if (context == null) {
            return;
        }
        // Values under 500 ms are ignored: init with showTime 200 keeps the previous value, which
        // is 3000 on first use.
        if (showTime >= 500) {
            this.showTime = showTime;
        }
        if (callTime >= 500) {
            this.callTime = callTime;
        }
        // XUNFEI selects QueueCallUtilEx; TEXTTOSPEECH, null and any other value fall back to
        // QueueCallUtil.
        if(queueCallUtilType == QueueCallUtilType.TEXTTOSPEECH){
            ComponentLogWriter.getLogWriter().log("internalInit:QueueCallUtil");
            queueCallUtil = new QueueCallUtil<CallContent>(context, this.showTime,this.callTime);
        }else if(queueCallUtilType == QueueCallUtilType.XUNFEI){
            ComponentLogWriter.getLogWriter().log("internalInit:QueueCallUtilEx");
            queueCallUtil = new QueueCallUtilEx<CallContent>(context, this.showTime,this.callTime);
        }else{
            ComponentLogWriter.getLogWriter().log("internalInit:QueueCallUtil");
            queueCallUtil = new QueueCallUtil<CallContent>(context, this.showTime,this.callTime);
        }

        // Speak type and speed are copied from CallSettings when the voicer is built.
        queueCallUtil.setSpeakType(CallSettings.speakType);
        queueCallUtil.setSpeakSpeed(CallSettings.speakSpeed);
        if(null!=voicerConfigs){
            this.voicerConfigs=voicerConfigs;
        }
        //各种初始ING 写在这个方法
        queueCallUtil.setVoicerConfigs(this.voicerConfigs);
        // Registering the factory itself routes the voicer's callbacks through onBefore, onAfter,
        // onAllDone, tranString and onInitTts below.
        queueCallUtil.setOnQueueListener(this);
        queueCallUtil.setOnInitTTs(this);
    }
    /**
     * Tags the item with key, then queues and starts it either at once or, for waiting-person
     * calls, after a delay; times is the play count passed to add.
     */
    public void addAndStartSpeak(final String key, final QueueCallVoicer.CallData voice, final int times){
        if(voice!=null) {
            voice.keyQueueListener = key;
        }
        // The check converts the content through the current listener, not the one registered for
        // key, so the text tested depends on the last startSpeak; with no current listener
        // tranString starts from empty text and "等候" is not found.
        if(CallSettings.isDelayCallWaitPerson && voice != null && tranString((CallContent)voice.content, false).contains("等候")) {
            if(null == scheduledExecutorService) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
            // After CallSettings.delayCallWaitPersonTime milliseconds the item is added and
            // started on the scheduler thread, so items added directly in the meantime reach the
            // voicer first.
            scheduledExecutorService.schedule(new TimerTask() {
                @Override
                public void run() {
                    add(voice, times);
                    startSpeak(key);
                }
            }, CallSettings.delayCallWaitPersonTime, TimeUnit.MILLISECONDS);
        }
        else {
            add(voice, times);
            startSpeak(key);
        }
    }
    /**
     * Same flow as the play-count overload, but the item carries its own voice configurations
     * instead of a play count.
     */
    public void addAndStartSpeak(final String key, final QueueCallVoicer.CallData voice, final List<VoicerConfig> voicerConfigList) {
        if(voice!=null) {
            voice.keyQueueListener = key;
        }
        if(CallSettings.isDelayCallWaitPerson && voice != null && tranString((CallContent)voice.content, false).contains("等候")) {
            if(null == scheduledExecutorService) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
            scheduledExecutorService.schedule(new TimerTask() {
                @Override
                public void run() {
                    add(voice, voicerConfigList);
                    startSpeak(key);
                }
            }, CallSettings.delayCallWaitPersonTime, TimeUnit.MILLISECONDS);
        }
        else {
            add(voice, voicerConfigList);
            startSpeak(key);
        }
    }
    public void add(QueueCallVoicer.CallData voice, int times) {
        // Before a voicer exists the item is dropped, leaving only a log entry.
        if (queueCallUtil == null) {
            ComponentLogWriter.getLogWriter().log("queueCallUtil == null");
            return;
        }
        queueCallUtil.add(voice, times);
    }

    public void add( QueueCallVoicer.CallData voice, List<VoicerConfig> voicerConfigList) {
        if (queueCallUtil == null) {
            ComponentLogWriter.getLogWriter().log("queueCallUtil == null");
            return;
        }
        queueCallUtil.add(voice,voicerConfigList);
    }

    public void addFirst( QueueCallVoicer.CallData voice) {
        queueCallUtil.addFirst(voice);
    }
    public void startSpeak(String key){
        // An unknown key sets the current listener to null, which silences onBefore and onAfter
        // and makes tranString start from empty text.
        onQueueListener = onQueueListenerMap.get(key);
        if (queueCallUtil != null) {
            queueCallUtil.startSpeak();
        }
    }

    public void setOnQueueListener(String key) {
        onQueueListener = onQueueListenerMap.get(key);
    }

    /**
     * Clears every registration before releasing the voicer; listeners must register again, and
     * init or setData must run again, before new calls are spoken.
     */
    public void shutdown(){
        onQueueListenerMap.clear();
        onInitTTsList.clear();
        queueCallUtilShutdown();
    }
    public void clearQueue() {
        if(queueCallUtil!=null) {
            queueCallUtil.clearQueue();
        }
    }

    /**
     * Nulls the voicer and resets isInit even when no voicer existed, so the next init always
     * builds a new one.
     */
    private void queueCallUtilShutdown() {
        if(queueCallUtil!=null) {
            queueCallUtil.shutdown();
        }
        queueCallUtil = null;
        isInit = false;
    }

    /**
     * Maps each caller's key to its listener; setting an existing key replaces its listener.
     */
    private Map<String,OnQueueListener> onQueueListenerMap=new HashMap<>();
    public void setOnQueueListener(String key, OnQueueListener onQueueListener) {
        onQueueListenerMap.put(key,onQueueListener);
    }

    public void removeOnQueueListener(String key) {
        onQueueListenerMap.remove(key);
    }

    /**
     * Duplicates are kept, so a callback added twice runs twice, and remove drops only one copy.
     */
    private List<OnInitTTs> onInitTTsList=new ArrayList<>();
    public void setOnInitTTs(OnInitTTs onInitTTs) {
        onInitTTsList.add(onInitTTs);
    }

    public void removeOnInitTTs(OnInitTTs onInitTTs) {
        onInitTTsList.remove(onInitTTs);
    }

    /**
     * Forwarded only to the current listener chosen by key.
     */
    @Override
    public void onBefore(CallContent callContent,boolean isCall) {
        if(onQueueListener!=null){
            onQueueListener.onBefore(callContent,isCall);
        }
    }

    @Override
    public void onAfter(QueueCallVoicer.CallData<CallContent> current, QueueCallVoicer.CallData<CallContent> next) {
        if(onQueueListener!=null){
            onQueueListener.onAfter(current,next);
        }
    }

    /**
     * Unlike onBefore and onAfter, completion is broadcast to every registered listener regardless
     * of which key is current.
     */
    @Override
    public void onAllDone() {
        if(onQueueListenerMap!=null){
            Collection<OnQueueListener> values=onQueueListenerMap.values();
            if(values!=null){
                for (OnQueueListener onQueueListener:values) {
                    if(onQueueListener!=null){
                        onQueueListener.onAllDone();
                    }
                }
            }
        }
    }

    /**
     * Text comes from the current listener, or is empty without one; when
     * CallSettings.isChineseNumberCall is set it then passes through
     * PatternUtil.StringToDigitalConversion before the voicer gets it.
     */
    @Override
    public String tranString(CallContent obj, boolean isEnglish) {
        String text="";
        if(onQueueListener!=null){
            text=onQueueListener.tranString(obj,isEnglish);
        }
        if(CallSettings.isChineseNumberCall){
            return PatternUtil.StringToDigitalConversion(text);
        }
        return text;
    }

    /**
     * Notifies each registered OnInitTTs in registration order; adding or removing callbacks from
     * inside this loop can throw ConcurrentModificationException.
     */
    @Override
    public void onInitTts() {
        for (OnInitTTs onInitTTs:onInitTTsList) {
            onInitTTs.onInitTts();
        }
    }
    //语音播放模式
    public enum QueueCallUtilType {
        TEXTTOSPEECH,XUNFEI
    }
}
