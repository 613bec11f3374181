/*
 * Defines the contract for a queued call announcer over content of type T. Callers configure it,
 * enqueue CallData items with a play count or with per-item voice configurations, and start
 * speaking; progress comes back through OnQueueListener and OnInitTTs. CallData bundles the
 * content with call and origin flags and a voice name, and the SPEAK_TYPE constants are the values
 * meant for setSpeakType.
 */
package cn.renleno.www.playercomponents.util;

import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.listeners.OnInitTTs;

import java.util.List;

public interface QueueCallVoicer<T> {
    void setOnInitTTs(OnInitTTs onInitTTs);

    void setOnQueueListener(OnQueueListener<T> onQueueListener);

    void shutdown();

    void clearQueue();

    void setSpeakType(int speakType);

    void setVoicerConfigs(List<VoicerConfig> voicerConfigs);

    /**
     * 队列尾部插入队列数据
     * @param voice 语音数据
     * @param times 播放次数
     */
    void add(CallData<T> voice, int times);
    void addFirst(CallData<T> voice);

    /**
     * 队列尾部插入队列数据
     * @param voice 语音数据, 语音内置播放次数
     */
    void add(CallData<T> voice,List<VoicerConfig> voicerConfigs);

    boolean isSpeaking();

    void startSpeak();

    void setFronting(boolean vaule, boolean isFirst);

    void setSpeakSpeed(int speakSpeed);


    /**
     * Item held by the queue; clone makes a shallow copy, so the copy shares content and its
     * string fields with the original.
     */
    class CallData<T> implements Cloneable{
       public T content;
        public boolean iscall;
        /**是否是原本人数据*/
        public boolean origin=true;
        /**
         * Default voice name; only the constructors that take voiceName replace it.
         */
        public String voiceName="xiaoyan";
        public boolean isHasEnglishContent = false;
        /**
         * QueueCallUtilFactory.addAndStartSpeak sets this to the caller's listener key.
         */
        public String keyQueueListener;

        public CallData(T content, boolean iscall) {
            this.content = content;
            this.iscall = iscall;
            origin=true;
        }

        public CallData(T content, boolean iscall, boolean origin) {
            this.content = content;
            this.iscall = iscall;
            this.origin = origin;
        }

        public CallData(T content, boolean iscall,String voiceName) {
            this.content = content;
            this.iscall = iscall;
            origin=true;
            this.voiceName = voiceName;
        }

        public CallData(T content, boolean iscall,boolean origin,String voiceName) {
            this.content = content;
            this.iscall = iscall;
            this.origin = origin;
            this.voiceName = voiceName;
        }

        @Override
        public Object clone() {
            CallData<T> stu = null;
            try{
                stu = (CallData<T>) super.clone();
            }catch(CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return stu;
        }
    }
    //语音播报类型
    int SPEAK_TYPE_DEFAULT = 0;
    int SPEAK_TYPE_SOUND = 1;
    int SPEAK_TYPE_NO_SOUND = 2;
}
