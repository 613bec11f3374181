/*
 * Holds the single active voicer behind a process-wide singleton and routes add, remove and start
 * requests to it. init shuts down any previous voicer, then builds either QueueCallUtil or
 * TtsQueueEngine with the stored timings and CallSettings values. Queue listeners are registered
 * here by string key; voicers look them up per item, and onAllDone fans out to every registered
 * listener. Before init and after shutdown, add and startSpeak requests are ignored.
 */
package cn.renleno.www.player.utils.tts;

import android.content.Context;

import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.player.components.component.hospital.CallSettings;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.tts.download.DownloadTaskManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语音播报工厂类
 */
public class QueueCallUtilFactory {
    /**
     * TEXTTOSPEECH selects QueueCallUtil; TTSFILE, and any other value, selects TtsQueueEngine.
     */
    public enum QueueCallUtilType {
        TEXTTOSPEECH, TTSFILE
    }
    private QueueCallVoicer<CallContent> queueCallUtil;

    /**
     * Defaults used until init supplies values of at least 500 ms; later inits keep the last
     * accepted value.
     */
    private long showTime = 3000;
    private long callTime = 1000;
    private List<VoicerConfig> voicerConfigs = new ArrayList<>();


    /**
     * Volatile for the double-checked lazy creation in getInstance.
     */
    private static volatile QueueCallUtilFactory factory;

    /**
     * Listeners by key; a voicer fetches the listener matching each item's keyQueueListener when
     * it plays the item.
     */
    private Map<String, OnQueueListener> onQueueListenerMap = new HashMap<>();

    private QueueCallUtilFactory() {
    }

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
     * 初始化语音队列类-已重建
     * 设置参数调用 init
     */
    public void init(Context context,
                     QueueCallUtilType queueCallUtilType,
                     long showTime,
                     long callTime,
                     List<VoicerConfig> voicerConfigs) {
        //每次初始化前，清空上次的下载任务
        DownloadTaskManager.lastDownloadTask=null;
        // The previous voicer is shut down before the new one is built, so its queue is cleared
        // and its permit released; if context is null no new voicer is made and queueCallUtil
        // stays null.
        queueCallUtilShutdown();
        internalInit(context,queueCallUtilType,showTime,callTime,voicerConfigs);
    }

    /**
     * 初始化语音队列类-已重建
     * 设置参数调用 init
     */
    public void init(Context context) {
        // Reuses the last accepted times and voicer configs with the TTSFILE type.
        init(context,QueueCallUtilType.TTSFILE, showTime, callTime, voicerConfigs);
    }

    private void internalInit(Context context,
                     QueueCallUtilType queueCallUtilType,
                     long showTime,
                     long callTime,
                     List<VoicerConfig> voicerConfigs) {
        if(context==null){
            return;
        }
        // Values under 500 ms are ignored, e.g. a showTime of 200 keeps the previous value (3000
        // at first).
        if (showTime >= 500) {
            this.showTime = showTime;
        }
        if (callTime >= 500) {
            this.callTime = callTime;
        }
        if(queueCallUtilType==QueueCallUtilType.TEXTTOSPEECH){
            queueCallUtil=new QueueCallUtil<>(context,this.showTime,this.callTime);
        }else if(queueCallUtilType==QueueCallUtilType.TTSFILE){
            queueCallUtil=new TtsQueueEngine<>(context,this.showTime, this.callTime);
        }else{
            queueCallUtil=new TtsQueueEngine<>(context,this.showTime,this.callTime);
        }
        // Speak type and speed are read from CallSettings at init time; later changes there take
        // effect only on the next init.
        queueCallUtil.setSpeakType(CallSettings.speakType);
        queueCallUtil.setSpeakSpeed(CallSettings.speakSpeed);
        // A null list keeps the previous voicerConfigs.
        if (voicerConfigs != null) {
            this.voicerConfigs = voicerConfigs;
        }
    }

    //添加播放内容并启动语音合成
    public void addAndStartSpeak(String strContent) {
        addAndStartSpeak((String) null, strContent);
    }

    public void addAndStartSpeak(String keyQueueListener, String strContent) {
        addAndStartSpeak(keyQueueListener, strContent, 1);
    }


    public void addAndStartSpeak(String strContent, int cn) {
        addAndStartSpeak((String) null, strContent, cn);
    }

    //添加播放内容并启动语音合成
    public void addAndStartSpeak(String keyQueueListener, String strContent, int cn) {
        CallData<String> cd = new CallData<>(strContent, true, true);
        // The key is set only when given; the CallData overloads below overwrite the key even with
        // null.
        if (keyQueueListener != null) {
            cd.keyQueueListener = keyQueueListener;
        }
        add(cd, cn);
        startSpeak();
    }

    //添加播放内容并启动语音合成
    public void addAndStartSpeak(String keyQueueListener, CallData cd) {
        addAndStartSpeak(keyQueueListener, cd, 1);
    }

    public void addAndStartSpeak(String keyQueueListener, CallData cd, int cn) {
        if (cd != null) {
            cd.keyQueueListener = keyQueueListener;
        }
        add(cd, cn);
        startSpeak();
    }

    public void addAndStartSpeak(String keyQueueListener, CallData cd, List<VoicerConfig> voicerConfigList) {
        if (cd != null) {
            cd.keyQueueListener = keyQueueListener;
        }
        add(cd, voicerConfigList);
        startSpeak();
    }

    /**
     * Uses queueCallUtil directly, so it needs a voicer from init.
     */
    public void remove(CallData cd) {  //删除某一个消息
        queueCallUtil.remove(cd);
    }

    public void removeVoiceByTag(String tag) {  //删除某些消息，通过某一个标签
        queueCallUtil.removeVoiceByTag(tag);
    }

    /**
     * @param cd 数据
     * @param cn 重复次数
     */
    private void add(CallData cd, int cn) {
        List<VoicerConfig> voicerConfigList = new ArrayList<>();
        voicerConfigList.add(new VoicerConfig("xiaoyan", cn));
        add(cd, voicerConfigList);
    }

    /**
     * @param cd               数据，深度克隆
     * @param voicerConfigList 不同语言重复次数
     */
    private void add(CallData cd, List<VoicerConfig> voicerConfigList) {
        // Without a voicer (before init or after shutdown) the item is silently dropped.
        if (queueCallUtil != null) {
            queueCallUtil.add(cd, voicerConfigList);
        }
    }


    /**
     * 添加到第一个
     */
    public void addFirst(CallData cd) {  //插队
        // Uses queueCallUtil directly, so it needs a voicer from init; the item is put at the head
        // and playback started.
        queueCallUtil.addFirst(cd);
        startSpeak();
    }

    private void startSpeak() {  //开启语音合成
        if (queueCallUtil != null) {
            queueCallUtil.startSpeak();
        }
    }

    public boolean isTtsFileType(){
        // True only when the current voicer is a TtsQueueEngine; false before init or after
        // shutdown.
        return (queueCallUtil!=null&&queueCallUtil instanceof TtsQueueEngine);
    }

    /**
     * Clears all listeners as well as the voicer; init must run again before anything is queued.
     */
    public void shutdown() {
        onQueueListenerMap.clear();
        queueCallUtilShutdown();
    }

    private void queueCallUtilShutdown() {
        if (queueCallUtil != null) {
            queueCallUtil.shutdown();
        }
        queueCallUtil=null;
    }

    public void setOnQueueListener(String key, OnQueueListener onQueueListener) {
        onQueueListenerMap.put(key, onQueueListener);
    }

    public OnQueueListener getOnQueueListener(String key) {
        return onQueueListenerMap.get(key);
    }

    public void removeOnQueueListener(String key) {
        //先移出待播放语音
        if (queueCallUtil != null) {
            // Tagged items are removed first, so none is still queued once its listener is gone.
            removeVoiceByTag(key);
        }
        onQueueListenerMap.remove(key);
    }

    /**
     * Called by a voicer when its queue runs empty; every registered listener is notified,
     * whatever its key.
     */
    public void onAllDone() {
        if (onQueueListenerMap != null) {
            Collection<OnQueueListener> values = onQueueListenerMap.values();
            if (values == null) {
                return;
            }
            for (OnQueueListener onQueueListener : values) {
                if (onQueueListener != null) {
                    onQueueListener.onAllDone();
                }
            }
        }
    }

}
