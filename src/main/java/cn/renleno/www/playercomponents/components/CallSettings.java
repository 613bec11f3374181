/*
 * Loads call-voice settings from the element's data, passes the name-hiding choice to the shared
 * CallSettingModel, and then sets up the queue speech engine through QueueCallUtilFactory.
 * setElement fills every field first and calls init last, because init reads ShowTime, CallTime,
 * items, enableLanguageConfig and isSysTts to pick the engine and build per-language repeat
 * counts. When a custom announcement is enabled, a Handler re-queues that text on a timer under
 * this instance's own queue tag, and release cancels the pending timer. The static volatile fields
 * are shared by all instances, so the most recent setElement sets them for every reader.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.renleno.www.models.callSetting.CallSettingModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.QueueCallUtilFactory;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CallSettings extends BaseElementView implements OnQueueListener<CallContent<String>> {
    // 组件特有参数
    public static volatile int speakType = 0;
    public static volatile int speakSpeed = 50;
    public static volatile boolean isDelayCallWaitPerson = false;
    /**
     * Milliseconds; setElement multiplies the configured seconds by 1000, so a value of "10"
     * becomes 10000.
     */
    public static volatile int delayCallWaitPersonTime = 10 * 1000;
    public static volatile boolean isChineseNumberCall = false;

    /**
     * Created only in init and only when the custom voice is enabled; otherwise it stays null,
     * which is why release checks it.
     */
    private Handler mHandler;
    //是否开启语言配置
    private boolean enableLanguageConfig = false;
    //默认显示时间
    private int ShowTime = 3 * 1000;
    //默认呼叫期间每隔多久呼叫一次
    private int CallTime = 3 * 1000;
    //是否隐藏姓名
    private String isHideNameDesc = "false";
    //定制声音内容
    private String customizeVoice = "排队先报到";
    //是否开启定制声音
    private boolean enableCustomizeVoice = false;
    //定制声音间隔时间
    private int customizeInterval = 60 * 1000;
    //定制声音使用的队列标识
    private final String QUEUE_TAG = CallSettings.class.getSimpleName() + UUID.randomUUID();
    /**
     * Per-language entries; init turns only those with a non-empty "language" and a "times" above
     * zero into VoicerConfig objects.
     */
    private List<ItemData> items;
    //隐藏姓名使用的符号
    private String hideNameSymbol = "star";

    public CallSettings(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // A null element keeps every default and skips init, so no speech engine is set up by this
        // call.
        if (element != null) {
            ElementData elementData = element.getElementData();
            // Each key is read in its own try block, so a missing or unparsable value only keeps
            // that field's current value and later keys are still read.
            try {
                isHideNameDesc = elementData.get("isHideNameDesc");
            } catch (Exception e) {
                isHideNameDesc = "false";
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                customizeVoice = elementData.get("customizeVoice");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                enableCustomizeVoice = Boolean.parseBoolean(elementData.get("enableCustomizeVoice"));
                // The custom voice counts as enabled only when its text is non-empty, so "true"
                // with empty text leaves the timer off.
                enableCustomizeVoice = enableCustomizeVoice && !TextUtils.isEmpty(customizeVoice);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // The configured value is in seconds; for example "30" gives 30000 ms between
                // custom announcements.
                customizeInterval = Integer.parseInt(elementData.get("customizeInterval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                ShowTime = Integer.parseInt(elementData.get("showtime")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                CallTime = Integer.parseInt(elementData.get("calltime")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // 组件特有参数装填
            try {
                speakType = Integer.parseInt(elementData.get("speakType"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                speakSpeed = Integer.parseInt(elementData.get("speakSpeed"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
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
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                isDelayCallWaitPerson = Boolean.parseBoolean(elementData.get("isDelayCallWaitPerson"));
            } catch (Exception e) {

            }
            try {
                delayCallWaitPersonTime = Integer.parseInt(elementData.get("delayCallWaitPersonTime")) * 1000;
            } catch (Exception e) {

            }
            try {
                isChineseNumberCall = Boolean.parseBoolean(elementData.get("isChineseNumberCall"));
            } catch (Exception e) {

            }

            try {
                hideNameSymbol = elementData.get("hideNameSymbol");
                // A missing key falls back to "star", the same as the field's initial value.
                if (null == hideNameSymbol) {
                    hideNameSymbol = "star";
                }
            } catch (Exception e) {

            }
            ComponentLogWriter.getLogWriter().log("name type ============ " + hideNameSymbol);
            //此处隐藏姓名为展示内容时预加载完善的姓名
            CallSettingModel.getInstance().setIsHideNameDesc(isHideNameDesc);
            //隐藏姓名的类型
            CallSettingModel.getInstance().setHideNameSymbol(hideNameSymbol);
            // Must come after all the parsing above, since init reads the fields it sets.
            init();
        }
    }

    /**
     * Builds the voicer list and picks the engine. An item with language "en" and times "2" is
     * kept; a missing or unparsable times becomes 0 and the item is dropped.
     */
    private void init() {
        List<VoicerConfig> voicerConfigs = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (ItemData itemData : items) {
                int times = 0;
                try {
                    times = Integer.parseInt(itemData.get("times"));
                } catch (Exception e) {

                }
                String language = itemData.get("language");
                if (!TextUtils.isEmpty(language) && times > 0) {
                    voicerConfigs.add(new VoicerConfig(language, times));
                }
            }
        }
        // XUNFEI is chosen only when language config is on, items exist and isSysTts is false; in
        // every other case TEXTTOSPEECH gets the same timing and voicer list.
        if (enableLanguageConfig && items != null && !items.isEmpty() && !isSysTts) {
            QueueCallUtilFactory.getInstance().init(getContext(), QueueCallUtilFactory.QueueCallUtilType.XUNFEI, ShowTime, CallTime, voicerConfigs);
        } else {
            QueueCallUtilFactory.getInstance().init(getContext(), QueueCallUtilFactory.QueueCallUtilType.TEXTTOSPEECH, ShowTime, CallTime, voicerConfigs);
        }
        // The null check means a repeated init neither registers the listener again nor starts a
        // second timer chain.
        if (mHandler == null && enableCustomizeVoice) {
            QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            CallContent<String> callContent = new CallContent<>();
                            callContent.setContent(customizeVoice);
                            QueueCallVoicer.CallData<CallContent<String>> callData = new QueueCallVoicer.CallData<CallContent<String>>(callContent, true, false);
                            QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, 1);
                            // Removing any pending message 1 before rescheduling keeps a single
                            // timer chain, so each tick queues the text once and schedules the
                            // next one customizeInterval later.
                            mHandler.removeMessages(1);
                            mHandler.sendEmptyMessageDelayed(1, customizeInterval);
                            break;
                    }
                    return false;
                }
            });
            // The first custom announcement is queued 10 s after init; later ones follow every
            // customizeInterval.
            mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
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
        // Dropping pending messages stops the Handler from re-queuing the custom text after
        // release.
        if (mHandler != null) {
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
        return true;
    }

    @Override
    public void onBefore(CallContent<String> obj, boolean isCall) {

    }

    @Override
    public void onAfter(QueueCallVoicer.CallData<CallContent<String>> current, QueueCallVoicer.CallData<CallContent<String>> next) {

    }

    @Override
    public void onAllDone() {

    }

    @Override
    public String tranString(CallContent<String> obj, boolean isEnglish) {
        // Gives the queued content unchanged whatever isEnglish is; a null item becomes an empty
        // string.
        return obj != null ? obj.getContent() : "";
    }
}
