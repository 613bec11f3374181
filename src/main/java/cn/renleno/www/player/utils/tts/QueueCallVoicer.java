package cn.renleno.www.player.utils.tts;

import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.player.global.interfaces.OnQueueListener;

import java.util.List;

/**
 * 队列式语音播报接口
 */
public interface QueueCallVoicer<E> {
    /**
     * Speak types: 0 default, 1 sound, 2 no sound. QueueCallUtilEx speaks only for 0 and 1; for 2
     * it just waits showTime per item.
     */
    int SPEAK_TYPE_DEFAULT = 0;
    int SPEAK_TYPE_SOUND = 1;
    int SPEAK_TYPE_NO_SOUND = 2;

    /** 是否正在播放中 */
    boolean isSpeaking();
    /**终止线程，销毁资源 */
    void shutdown();
    /** 开始语音播报 */
    void startSpeak();
    /** 设置语音播报语速 */
    default void setSpeakSpeed(int speed) {
    }
    /**
     * 添加消息
     * @param cd 消息数据
     * @param cn 重复次数
     */
    void add(CallData<E> cd,int cn);
    /**
     * 添加消息
     * @param cd 消息数据
     * @param voicerConfigList 播放语言配置信息
     */
    void add(CallData<E> cd,List<VoicerConfig> voicerConfigList);
    /**
     * 添加消息到到队列的头部，插队
     */
    void addFirst(CallData<E> cd);

    /**
     * 移除某条消息
     */
    void remove(CallData<E> cd);
    /**
     * 移除同一个标签的所有消息
     */
    void removeVoiceByTag(String uniqueCode);
    /** 设置监听器-回调 */
    void setOnQueueListener(OnQueueListener<E> onQueueListener);

    /**
     * 设置播放类型-默认,有声音,无声音
     */
    void setSpeakType(int type);


}
