/*
 * Shows and announces hospital call messages on a full-size ComprehensiveScreenView child.
 * setElement reads the element's settings, then initView adds the child view, builds per-language
 * repeat counts from the items and registers this object as the queue listener under QUEUE_TAG. A
 * "setdata" action of type queuedata that passes the room-type filter goes to updateData, which
 * parses the JSON by message type into a DataModel, and addQueue hands it to the shared call
 * queue. The queue then calls back onBefore to update the view and tranString for the spoken text.
 * doDraw copies the child's picture onto an outside canvas.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.models.hospital.medical.pharmacy_1.PharmacyCallDataModel;
import cn.renleno.www.models.hospital.queuedata.CallContentModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.hospital.queuedata_1.QueueCallDataModel;
import cn.renleno.www.player.components.component.hospital.util.ComprehensiveScreenView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ComprehensiveScreen extends BaseElementView implements OnQueueListener<CallContent<ComprehensiveScreenView.DataModel>> {
    private final Context context;
    State state = State.NONE;
    private boolean isSysTts;
    private List<ItemData> items;
    private Handler handler;
    private ComprehensiveScreenView screenView;
    private String deviceId = null;
    private int CallTime = 4 * 1000;
    private boolean enableLanguageConfig = false;
    private long ShowTime = 2000;
    private List<VoicerConfig> voicerConfigs = new ArrayList<>();
    private String callRoomType = "default";
    private int callRoomTypeInt = -1;//-1:不判断，3：clinicroom，1：queuedata，2：pharmacy

    public ComprehensiveScreen(Context context) {
        super(context);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each setting is read in its own try, so one bad value keeps its default while the rest still
     * load; the data provider gets this view as observer first, and initView runs last because it
     * needs the items read here.
     */
    public void setElement(Element element) {
        try {
            super.setElement(element);
            element.getDataProvider().addObserver(this);
            try {
                ElementData data = element.getElementData();
                try {
                    // The setting is in seconds, so "6" becomes 6000 ms, and a missing or
                    // unparseable value keeps the 4000 default.
                    CallTime = Integer.parseInt(data.get("calltime")) * 1000;
                } catch (Exception ex) {

                }
                try {
                    // parseBoolean returns false for a missing value or any text other than "true"
                    // in any case, so the flag is off unless set.
                    enableLanguageConfig = Boolean.parseBoolean(data.get("enableLanguageConfig"));
                } catch (Exception ex) {

                }
                try {
                    this.items = element.getElementData().getItems();
                } catch (Exception ex) {

                }
                //读取配置参数，是否使用系统TTS
                try {
                    isSysTts = Boolean.parseBoolean(data.get("isSysTts"));
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                try {
                    //获取呼叫方式（叫号对象）
                    callRoomType = data.get("callRoomType");
                    // An unknown or missing callRoomType leaves callRoomTypeInt at -1, so doAction
                    // accepts every message type.
                    if ("clinicroom".equals(callRoomType)) {
                        callRoomTypeInt = 3;
                    } else if ("pharmacy".equals(callRoomType)) {
                        callRoomTypeInt = 2;
                    } else if ("queuedata".equals(callRoomType)) {
                        callRoomTypeInt = 1;
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                initView(element);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    private void initView(Element element) {
        screenView = new ComprehensiveScreenView(getContext());
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        screenView.setLayoutParams(lparams);
        addView(screenView);
        screenView.setElement(element);

        //从items中读取各语种的播报次数
        voicerConfigs = new ArrayList<>();
        List<ItemData> items = this.items;
        if (items != null && !items.isEmpty()) {
            for (ItemData item : items) {
                int times = 0;
                try {
                    // A missing or non-numeric "times" stays 0 and the item is dropped by the
                    // check below; language "en" with times "2" adds a config with a count of 2
                    // for that language.
                    times = Integer.parseInt(item.get("times"));
                } catch (Exception ex) {

                }
                String language = item.get("language");
                if (!TextUtils.isEmpty(language) && times > 0) {
                    voicerConfigs.add(new VoicerConfig(language, times));
                }
            }
        }
        // Registering under QUEUE_TAG routes the queue's onBefore and tranString callbacks to this
        // object; release removes it again.
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
        // Kept for onBefore, which shows a call only when its target device list is null or
        // includes this id.
        deviceId = element.getDataProvider().getDeviceId();
    }

    @Override
    public boolean doAction(ActionData action) {
        String actionStr = action.get("action");
        if ("setdata".equals(actionStr)) {
            String type = action.get("type");
            if ("queuedata".equals(type)) {
                QueueDataModel model = action.getQueuedatamodel();
                if (model != null) {
                    // With callRoomTypeInt -1 every model type passes; otherwise only the matching
                    // one does, so "pharmacy" (2) lets through only type 2.
                    if (callRoomTypeInt == -1 || callRoomTypeInt == model.getType()) {
                        // The sub-type becomes updateType, so only sub-type 1 is processed; the
                        // message is treated as a call with one repeat, and the result tells the
                        // caller whether it was queued.
                        return updateData(model.getType(), 1, model.getContent(), model.getSubType(), true, 1);
                    }
                }
            }
        }
        return false;
    }

    /**
     * 接收到叫号数据的时候
     */
    private boolean updateData(int messageType, int queueVersionCode, String jsonStr, int updateType, boolean isCall, int times) {
        // Returns false for empty JSON, a missing view, a sub-type other than 1 or JSON that
        // parses to null; every other case, including an unknown message type, is queued and
        // returns true.
        if (TextUtils.isEmpty(jsonStr)) return false;
        Gson gson = GSONHelper.getInstance();
        if (screenView != null && updateType == 1) {
            CallContent<ComprehensiveScreenView.DataModel> obj = new CallContent<>();
            ComprehensiveScreenView.DataModel model = new ComprehensiveScreenView.DataModel();
            // Animation is turned on only when the view's blink count is above zero.
            model.setBlinkCount(screenView.getBlinkCount());//闪烁次数
            model.setShowAnima(screenView.getBlinkCount() > 0);//是否显示动画
            switch (messageType) {
                // A hide message carries no content or key; only the not-show flag is set.
                case -1://隐藏
                    model.setNotShow(true);
                    break;
                case 1://默认
                    QueueCallDataModel queueCallDataModel = gson.fromJson(jsonStr, new TypeToken<QueueCallDataModel>() {
                    }.getType());
                    if (queueCallDataModel == null) return false;
                    obj.setContent(queueCallDataModel.getCallContent());
                    obj.setToDevices(queueCallDataModel.getToDevices());
                    if (queueCallDataModel.getCallPati() != null) {
                        model.setPatiName(queueCallDataModel.getCallPati().getPatiName());
                    }
                    model.setHideName(queueCallDataModel.getHideName());
                    String roomName = queueCallDataModel.getRoomName() == null ? "" : queueCallDataModel.getRoomName();
                    String doctorId = queueCallDataModel.getDoctorId() == null ? "" : queueCallDataModel.getDoctorId();
                    String doctorName = queueCallDataModel.getDoctorName() == null ? "" : queueCallDataModel.getDoctorName();
                    model.setContent(obj.getContent());
                    // Missing parts become empty strings, so room "R1", no doctor id and doctor
                    // "D" give the key "R1__D".
                    model.setKey(roomName + "_" + doctorId + "_" + doctorName);
                    int callType = queueCallDataModel.getCallType();
                    // The message is queued whatever the call type; only type 0 is marked for
                    // display.
                    if (callType == 0) {
                        model.setNotShow(false);
                    } else {//其他则是不显示
                        model.setNotShow(true);
                    }
                    break;
                case 2://药房
                    PharmacyCallDataModel pharmacyCallDataModel = gson.fromJson(jsonStr, new TypeToken<PharmacyCallDataModel>() {
                    }.getType());
                    if (pharmacyCallDataModel == null) return false;
                    obj.setContent(pharmacyCallDataModel.getCallContent());
                    obj.setToDevices(pharmacyCallDataModel.getToDevices());
                    if (pharmacyCallDataModel.getCallPati() != null) {
                        model.setPatiName(pharmacyCallDataModel.getCallPati().getPatiName());
                    }
                    model.setHideName(pharmacyCallDataModel.getHideName());
                    model.setContent(obj.getContent());
                    // Pharmacy calls are keyed by room name alone and always marked for display.
                    model.setKey(pharmacyCallDataModel.getRoomName());
                    model.setNotShow(false);
                    break;
                case 3://诊室
                    CallContentModel callContentModel = gson.fromJson(jsonStr, new TypeToken<CallContentModel>() {
                    }.getType());
                    if (callContentModel == null) return false;
                    obj.setContent(callContentModel.getCallContent());

                    String roomName1 = callContentModel.getRoomName() == null ? "" : callContentModel.getRoomName();
                    String doctorName1 = callContentModel.getDoctorName() == null ? "" : callContentModel.getDoctorName();
                    int callType1 = callContentModel.getCallType();
                    int roomStatus = callContentModel.getRoomStatus();
                    model.setContent(obj.getContent());
                    model.setKey(roomName1 + "_" + doctorName1);
                    if (callType1 == 0) {
                        model.setNotShow(false);
                    } else {//其他则是不显示
                        model.setNotShow(true);
                    }

                    // A room whose status is not 1, or a call with no patient, keeps its key and
                    // flags but gets empty content, so tranString returns an empty string for it.
                    if (roomStatus != 1 || callContentModel.getCallPati() == null) {
                        model.setContent("");
                    }

                    if (callContentModel.getCallPati() != null) {
                        model.setPatiName(callContentModel.getCallPati().getPatiName());
                    }
                    // Clinic-room calls always set hideName to 0, whatever the JSON holds.
                    model.setHideName(0);

                    break;
                default://未定义
                    // An unknown type is only logged; the model keeps its blink settings and is
                    // still queued.
                    PlayerLogWriter.getLogWriter().log(" QueueType: Unknown");
                    break;
            }
            obj.setObj(model);
            //添加到队列中去
            addQueue(obj, isCall, times);
            return true;
        }
        return false;
    }

    /**
     * 添加到队列中去
     */
    private void addQueue(CallContent<ComprehensiveScreenView.DataModel> newDataContent, boolean breakFlag, int times) {
        if (newDataContent == null) {
            return;
        }

        CallData<CallContent<ComprehensiveScreenView.DataModel>> tempCallData = new CallData<>(newDataContent, breakFlag);
        // A repeat count below 1 is raised to 1, so 0 or -3 both queue a single announcement.
        times = times < 1 ? 1 : times;
        // Per-language counts from the items, when any, replace the single repeat count.
        if (!voicerConfigs.isEmpty()) {
            QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, tempCallData, voicerConfigs);
        } else {
            QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, tempCallData, times);
        }
    }

    @Override
    public void play() {
        // PLAYING lets doDraw draw again; both this view and the child are made visible.
        state = State.PLAYING;
        screenView.play();
        screenView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        screenView.pause();
    }

    @Override
    public void stop() {
        // STOPED makes doDraw return at once; both views are hidden and the child is stopped.
        state = State.STOPED;
        setVisibility(GONE);
        screenView.stop();
        screenView.setVisibility(GONE);
    }

    @Override
    public void release() {
        if (handler != null) {
            // Dropping pending tasks cancels any capture doDraw has queued but not yet run, and
            // the null handler makes later doDraw calls draw nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        screenView.release();
        try {
            removeAllViews();
        } catch (Exception ex) {

        }
        screenView = null;
        // Unregistering from the queue and the data provider stops further callbacks into this
        // released view.
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
        if (element != null) {
            element.getDataProvider().removeObserver(this);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) return;
            if (handler != null) {
                // Each call has its own flag, set by its runnable in finally, so the wait ends even
                // when capture throws, and a late runnable of an earlier call sets only its own.
                final AtomicBoolean flag = new AtomicBoolean(false);
                final ViewGroup.LayoutParams params = getLayoutParams();
                // The bitmap matches the size in the layout params, so a 400x300 view gets a
                // 400x300 ARGB_8888 picture.
                final Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
                final Canvas tempC = new Canvas(bmp);
                // 在主线程截屏，最多等待约5秒
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            screenView.doScreenPrt(tempC);
                        } finally {
                            flag.set(true);
                        }
                    }
                });
                // Polls every 100 ms for 50 rounds at most; an interrupt stops the wait early and
                // the bitmap is drawn as it stands.
                int times = 50;
                while (!flag.get() && (times--) > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }

                int[] location = new int[2];
                this.getLocationInWindow(location);
                // The picture is placed at this view's position in its window, so a 400x300 view
                // at (100, 50) covers the rectangle from (100, 50) to (500, 350).
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // A capture still pending on the main thread keeps using bmp, so it is recycled
                // only when done.
                if (flag.get()) {
                    bmp.recycle();
                }
            }
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void onBefore(CallContent<ComprehensiveScreenView.DataModel> obj, boolean isCall) {
        if (obj != null) {
            ComprehensiveScreenView.DataModel model = obj.getObj();
            List<String> devices = obj.getToDevices();
            // A null device list reaches every screen; otherwise the call is shown only when this
            // device's id is listed.
            if (devices == null || devices.contains(deviceId)) {
                screenView.onBefore(obj, isCall);
            }
        }
    }

    /**
     * Nothing needs doing after a call or when the queue runs empty.
     */
    @Override
    public void onAfter(CallData<CallContent<ComprehensiveScreenView.DataModel>> curCallData, CallData<CallContent<ComprehensiveScreenView.DataModel>> nextCallData) {
    }

    @Override
    public void onAllDone() {
    }

    @Override
    public String tranString(CallContent<ComprehensiveScreenView.DataModel> obj) {
        String str = "";
        if (obj != null) {
            str = obj.getContent();
            if (!TextUtils.isEmpty(str)) {
                // Each tag becomes two spaces, so "<b>A01</b> room 3" turns into "  A01   room 3".
                str = str.replaceAll("<.+?>", "  ");
                // The patient name is appended after a "&#" marker unless the text already
                // contains that marker.
                if (!str.contains("&#") && obj.getObj() != null && !TextUtils.isEmpty(obj.getObj().getPatiName())) {
                    str += ("&#" + obj.getObj().getPatiName());
                }
            } else {
                // Empty or null content yields an empty string, as does a null call.
                str = "";
            }
        }
        return str;
    }
}
