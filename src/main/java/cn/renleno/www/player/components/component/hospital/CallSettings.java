/*
 * Reads call-queue settings from element data, then initialises the shared QueueCallUtilFactory
 * instance with the speech mode, show and call durations, and per-language repeat counts.
 * Durations are set in seconds and stored in milliseconds. speakType, speakSpeed and
 * isChineseNumberCall are static, so the instance configured last sets them for all readers. If a
 * custom voice is enabled, the view registers as a queue listener and starts a repeating handler
 * message. That message queues the custom text 10 seconds after init and then again every
 * customizeInterval. release() cancels the repetition.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 叫号队列配置
 */
public class CallSettings extends BaseElementView implements OnQueueListener<CallContent<String>> {
    private boolean enableLanguageConfig = false;
    /**
     * Milliseconds; for example a "showtime" of "5" becomes 5000. A missing or bad value keeps the
     * previous value.
     */
    private int ShowTime = 3 * 1000;
    private int CallTime = 3 * 1000;
    /**
     * Static and volatile so other classes and threads see the latest value; each setElement call
     * on any instance overwrites these.
     */
    public static volatile int speakType = 0;
    public static volatile int speakSpeed = 50;
    public static volatile boolean isChineseNumberCall = false;
    private List<ItemData> items;
    private boolean isSysTts;
    /**
     * 是否隐藏姓名的描述,true,false
     */
    private String isHideNameDesc = "false";
    /**
     * 自定义语音内容
     */
    private String customizeVoice = "排队先报到";
    /**
     * 是否启用自定义语音
     */
    private boolean enableCustomizeVoice = false;
    /**
     * 自定义语音播报间隔时间
     */
    private int customizeInterval = 60 * 1000;
    /**
     * 姓名隐藏符号
     */
    private String hideNameSymbol = "star";

    public CallSettings(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        if (element == null) {
            return;
        }
        ElementData elementData = element.getElementData();
        try {
            isHideNameDesc = elementData.get("isHideNameDesc");
        } catch (Exception e) {
            isHideNameDesc = "false";
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            customizeVoice = elementData.get("customizeVoice");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            enableCustomizeVoice = Boolean.parseBoolean(elementData.get("enableCustomizeVoice"));
            // The voice is enabled only when the flag is "true" and the text is non-empty, so an
            // empty customizeVoice keeps it off.
            enableCustomizeVoice = enableCustomizeVoice && !TextUtils.isEmpty(customizeVoice);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            // Seconds to milliseconds; for example "30" gives 30000. Parse failures keep the 60000
            // ms default or the earlier value.
            customizeInterval = Integer.parseInt(elementData.get("customizeInterval")) * 1000;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            ShowTime = Integer.parseInt(elementData.get("showtime")) * 1000;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            CallTime = Integer.parseInt(elementData.get("calltime")) * 1000;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            speakType = Integer.parseInt(elementData.get("speakType"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            speakSpeed = Integer.parseInt(elementData.get("speakSpeed"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            enableLanguageConfig = Boolean.parseBoolean(elementData.get("enableLanguageConfig"));
        } catch (Exception e) {
        }

        try {
            items = element.getElementData().getItems();
        } catch (Exception e) {
        }

        try {
            isSysTts = Boolean.parseBoolean(elementData.get("isSysTts"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            isChineseNumberCall = Boolean.parseBoolean(elementData.get("isChineseNumberCall"));
        } catch (Exception e) {

        }
        try {
            hideNameSymbol = elementData.get("hideNameSymbol");
            // A null symbol falls back to "star".
            if (hideNameSymbol == null) {
                hideNameSymbol = "star";
            }
        } catch (Exception e) {

        }

        PlayerLogWriter.getLogWriter().log("name type ============ " + hideNameSymbol);


        // Runs last so init sees every field parsed above.
        init();
    }

    /**
     * Keeps only items with a non-empty language and a positive "times"; for example language "en"
     * with times "2" is kept, while times "0" or an unparsable value is skipped.
     */
    private void init() {
        List<VoicerConfig> voicerConfigs = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (ItemData item : items) {
                int times = 0;
                try {
                    times = Integer.parseInt(item.get("times"));
                } catch (Exception e) {
                }
                String language = item.get("language");
                if (!TextUtils.isEmpty(language) && times > 0)
                    voicerConfigs.add(new VoicerConfig(language, times));
            }
        }
        // Both branches pick TTSFILE unless isSysTts is true, in which case the else branch picks
        // TEXTTOSPEECH.
        if (enableLanguageConfig && items != null && !items.isEmpty() && !isSysTts) {
            QueueCallUtilFactory.getInstance().init(getContext(), QueueCallUtilFactory.QueueCallUtilType.TTSFILE, ShowTime, CallTime, voicerConfigs);
        } else {
            QueueCallUtilFactory.getInstance().init(getContext(), isSysTts ? QueueCallUtilFactory.QueueCallUtilType.TEXTTOSPEECH : QueueCallUtilFactory.QueueCallUtilType.TTSFILE, ShowTime, CallTime, voicerConfigs);
        }

        // The null check means repeated setElement calls never start a second repeating loop on
        // the same instance.
        if (mHandler == null && enableCustomizeVoice) {
            //初始化自定义语音播放
            QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Message 1 queues the custom text under QUEUE_TAG, then reschedules itself.
                    // Removing any pending 1 first keeps at most one announcement scheduled.
                    if (msg.what == 1) {
                        CallContent<String> content = new CallContent<>();
                        content.setContent(customizeVoice);
                        CallData<CallContent<String>> callData = new CallData<CallContent<String>>
                                (content, true, false);
                        QueueCallUtilFactory.getInstance().addAndStartSpeak(CallSettings.this.QUEUE_TAG, callData, 1);
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessageDelayed(1, customizeInterval);
                    }
                    return false;
                }
            });
            // The first custom announcement plays 10 seconds after init; later ones follow every
            // customizeInterval.
            mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        }
    }

    private Handler mHandler;

    @Override
    public boolean doAction(ActionData actionData) {
        return super.doAction(actionData);
    }

    @Override
    public void play() {
        super.play();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void release() {
        if (mHandler != null) {
            // Clears the pending custom-voice message, which ends the repeating announcements.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.release();
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void onBefore(CallContent<String> callContents, boolean success) {

    }

    @Override
    public void onAfter(CallData<CallContent<String>> current, CallData<CallContent<String>> next) {

    }

    @Override
    public void onAllDone() {

    }

    @Override
    public String tranString(CallContent<String> callContents) {
        return callContents != null ? callContents.getContent() : "";
    }


}
