/*
 * Shows ward-area call entries and can speak them through a shared text-to-speech queue. Queue
 * data arrives in doAction, is parsed by updateData into a WardAreaCallModel, and addQueue routes
 * it by msgType: "1" shows an entry, "0" hides one and "2" clears all. Each route goes through a
 * Handler, so view changes run on the thread whose looper created it. With speech on, showing an
 * entry posts TTSQUEUE, which feeds every entry in the style view's data queue to
 * QueueCallUtilFactory and hides the first entry older than hideTime. onAllDone posts TTSQUEUE
 * again, which repeats the cycle. setElement must run first, because it reads the configuration,
 * registers the listener and builds the style A or B view; release unregisters the listener.
 */
package cn.renleno.www.player.components.component.hospital;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.hospital.medical.wardarea.WardAreaCallModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.player.components.component.hospital.util.WardAreaCallBaseView;
import cn.renleno.www.player.components.component.hospital.util.WardAreaCallViewStyleA;
import cn.renleno.www.player.components.component.hospital.util.WardAreaCallViewStyleB;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 叫号播放单元
 */
@SuppressLint("ViewConstructor")
public class WardAreaCall extends BaseElementView implements OnQueueListener<CallContent<WardAreaCallModel>> {

    /**
     * Message codes handled by the Handler callback built in the constructor.
     */
    private static final int HIDECALLVIEW = 3333;

    /**
     * Style-specific view that keeps the displayed entries and does the actual show, hide and
     * speak highlighting; null until setElement builds style A or B.
     */
    private WardAreaCallBaseView areaCallView;
    private Context mContext;
    private List<ItemData> items;
    /**
     * mIsCall and mCallTimes are shared between addQueue and the SHOWCALL handling; each show
     * message overwrites them before it is processed.
     */
    private boolean mIsCall;
    private int mCallTimes;
    private State state = State.NONE;

    /**
     * Milliseconds before a shown entry counts as expired; the default is 1,800,000 (30 minutes),
     * and setElement replaces it from "hidetime".
     */
    private long hideTime = 1800000;
    private String style = "styleA";
    private long showTime = 5000;
    private long callTime = 1000;
    private Handler handler;
    private boolean enableLanguageConfig = true;
    /**
     * Whether shown entries are spoken; setElement forces it on for styleA.
     */
    private boolean isspeech =false;
    int i = 0;

    private static final int SHOWCALL = 2222;

    private static final int HIDECALLALLVIEW = 4444;

    private static final int TTSQUEUE = 5555;

    public WardAreaCall(Context context) {
        super(context);
        this.mContext = context;

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Each branch ignores a message with a null obj where it needs a model, and calls
                // bringToFront before changing the view so this element stays above its siblings.
                if (message.what == SHOWCALL) {
                    if (message.obj == null) {
                        return false;
                    }
                    bringToFront();
                    WardAreaCallModel mWardAreaCallModel = (WardAreaCallModel) message.obj;
                    if (mWardAreaCallModel != null) {
                        showCall(mWardAreaCallModel, mIsCall, mCallTimes);
                    }
                } else if (message.what == HIDECALLVIEW) {
                    if (message.obj == null) {
                        return false;
                    }
                    bringToFront();
                    WardAreaCallModel mWardAreaCallModel = (WardAreaCallModel) message.obj;
                    hideCallView(mWardAreaCallModel);
                } else if (message.what == HIDECALLALLVIEW) {
                    bringToFront();
                    if (areaCallView != null) {
                        areaCallView.hideAllView();
                    }
                    // Messages posted before this clear were already dropped in addQueue; those
                    // posted after it are kept.
                } else if (message.what == TTSQUEUE) {
                    if (areaCallView != null) {
                        List<WardAreaCallModel> dataQueue = areaCallView.getDataQueue();
                        if(dataQueue!=null&&dataQueue.size()>0){
                            for (WardAreaCallModel wardAreaCallModel :dataQueue){
                                // Each queued entry is handed to speech with the call flag set and
                                // one repetition.
                                startSpeakText(wardAreaCallModel, true, 1);
                            }
                        }else{
                            if (areaCallView != null) {
                                // An empty data queue tells the view that speaking has finished.
                                areaCallView.speakAllDone();
                            }
                        }
                        // At most one expired entry is removed per TTSQUEUE pass, and the hide
                        // goes through the message queue rather than running inline.
                        WardAreaCallModel wardAreaCallModel = areaCallView.getFirstExpireWardAreaCall(hideTime);
                        if(wardAreaCallModel!=null){
                            Message msg = new Message();
                            msg.what = HIDECALLVIEW;
                            msg.obj = wardAreaCallModel;
                            handler.sendMessage(msg);
                        }
                    }
                }
                // Returning false lets Handler go on to its own handleMessage, which does nothing
                // for a plain Handler.
                return false;
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initCallViewStyleA() {
        // Style A fills this frame with frame layout params and is visible at once.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        //设置控件大小和位置
        lparams.setMargins(0, 0, 0, 0);
        setVisibility(View.VISIBLE);

        areaCallView = new WardAreaCallViewStyleA(mContext);
        areaCallView.setElement(element);
        areaCallView.setLayoutParams(lparams);
        addView(areaCallView);
    }

    /**
     * 初始化视图
     */
    private void initCallViewStyleB() {
        //设置控件大小和位置
        setVisibility(View.VISIBLE);
        // Style B is a horizontal, bottom-aligned, transparent linear view added in the GONE
        // state.
        areaCallView = new WardAreaCallViewStyleB(mContext);
        areaCallView.setElement(element);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        areaCallView.setOrientation(LinearLayout.HORIZONTAL);
        areaCallView.setGravity(Gravity.BOTTOM);
        areaCallView.setBackgroundColor(Color.TRANSPARENT);
        areaCallView.setVisibility(GONE);
        addView(areaCallView, lparams);
    }

    /**
     * 读取元素配置并初始化视图
     */
    @Override
    public void setElement(Element element) {
        try {
            this.element = element;

            try {
                // A missing "style" becomes "styleB"; any value other than styleA or styleB leaves
                // areaCallView null, so show and hide do nothing and doDraw draws nothing.
                style = element.getElementData().get("style");
                if (style == null) {
                    style = "styleB";
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                // "hidetime" is in seconds and is raised to at least 900 before converting; e.g.
                // "600" gives 900000 ms and "1200" gives 1200000 ms. A missing or bad value keeps
                // the default.
                hideTime = Integer.parseInt(element.getElementData().get("hidetime"));
                if (hideTime < 15 * 60) {
                    hideTime = 15 * 60;
                }
                hideTime *= 1000;
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                isspeech = Boolean.parseBoolean(element.getElementData().get("isspeech"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            // styleA always speaks, whatever "isspeech" says.
            if ("styleA".equals(style)) {
                isspeech = true;
            }
            try {
                callTime = Integer.parseInt(element.getElementData().get("calltime")) * 1000;
            } catch (Exception ignored) {

            }
            try {
                enableLanguageConfig = Boolean.parseBoolean(element.getElementData().get("enableLanguageConfig"));
            } catch (Exception ignored) {

            }
            try {
                items = element.getElementData().getItems();
            } catch (Exception ignored) {
            }

            try {
                // Registers this view under QUEUE_TAG so the shared speech queue calls onBefore,
                // onAllDone and tranString; a failure here is ignored and speech callbacks never
                // arrive.
                initQueueCallUtilFactory();
            } catch (Exception ignored) {

            }
            if (style.equals("styleA")) {
                initCallViewStyleA();
            } else if (style.equals("styleB")) {
                initCallViewStyleB();
            }
            // Raised above sibling elements once the call view is built.
            bringToFront();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    private void initQueueCallUtilFactory() {
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
    }

    /**
     * 更新排队信息
     *
     * @param version 版本号
     * @param content 具体的叫号信息
     * @param subtype 叫号信息的消息类型
     * @param callTimes 叫号次数
     */
    private void updateData(int version, String content, int subtype, boolean iscall, int callTimes) {
        // Empty content returns at once, and only subtype 1 with version 1 is parsed; any other
        // combination is dropped.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Gson gson = GSONHelper.getInstance();
        if (subtype == 1) {
            if (version == 1) {
                WardAreaCallModel wardAreaCallModel = gson.fromJson(content, new TypeToken<WardAreaCallModel>() {
                }.getType());
                addQueue(wardAreaCallModel, iscall, callTimes);
            }
        }
    }

    /**
     * 添加患者信息到处理队列中
     *
     * @param model             患者基本信息
     * @param iscall            是否呼叫
     * @param callTimes         叫号次数
     */
    private void addQueue(WardAreaCallModel model, boolean iscall, int callTimes) {
        try {
            if (model == null || handler == null) {
                return;
            }
            // A call count below 1 is raised to 1.
            if (callTimes < 1) {
                callTimes = 1;
            }
            //呼叫 移除
            if (model.getMsgType().equals("1")) {
                mIsCall = iscall;
                mCallTimes = callTimes;
                Message msg = new Message();
                msg.what = SHOWCALL;
                msg.obj = model;
                handler.sendMessage(msg);
            } else if (model.getMsgType().equals("0")) {
                Message msg = new Message();
                msg.what = HIDECALLVIEW;
                msg.obj = model;
                handler.sendMessage(msg);
            }else if(model.getMsgType().equals("2")){
                // Clear-all drops every pending message posted before it, including SHOWCALL,
                // HIDECALLVIEW and TTSQUEUE messages.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(HIDECALLALLVIEW);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        // Only setdata/queuedata actions are handled: type 6 is forwarded as a version-1 call with
        // one repetition and returns false, type -1 returns true with no other effect, and
        // anything else returns false.
        if ("setdata".equals(action.get("action"))
                && "queuedata".equals(action.get("type"))) {
            QueueDataModel model = action.getQueuedatamodel();
            if (model == null) {
                return false;
            }
            if (6 == model.getType()) {
                updateData(1, model.getContent(), model.getSubType(), true, 1);
                return false;
            } else if (-1 == model.getType()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 处理叫号信息隐藏
     */
    private void hideCallView(WardAreaCallModel mWardAreaCallModel) {
        //隐藏指定的患者排队排队信息
        if (areaCallView != null) {
            areaCallView.hideCallView(mWardAreaCallModel);
        }
    }

    /**
     * 显示叫号信息
     */
    private void showCall(WardAreaCallModel wardAreaCallModel, boolean iscall, int callTimes) {
        // The entry is shown before speech or the delayed hide is scheduled, so it appears even
        // when speech is off.
        if (areaCallView != null) {
            areaCallView.showCall(wardAreaCallModel);
        }
        // Without speech, the entry is displayed and later hidden once it has expired.
        if(isspeech){
            handler.sendEmptyMessage(TTSQUEUE);
        } else {
            // Each shown entry schedules its own check after hideTime, and each check hides at
            // most the first entry expired at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (areaCallView != null) {
                        WardAreaCallModel expired = areaCallView.getFirstExpireWardAreaCall(hideTime);
                        if (expired != null) {
                            hideCallView(expired);
                        }
                    }
                }
            }, hideTime);
        }
    }

    /**
     * 加入到叫号队列中
     *
     * @param wardAreaCallModel    叫号基本信息结构
     * @param iscall               是否呼叫
     * @param callTimes            叫号次数
     */
    private void startSpeakText(WardAreaCallModel wardAreaCallModel, boolean iscall, int callTimes) {
        try {
            // The spoken text is deviceDes followed directly by notifymsgTypeDes with no
            // separator; tranString later strips angle-bracket tags from it.
            final CallContent<WardAreaCallModel> tmp = new CallContent();
            tmp.setObj(wardAreaCallModel);
            tmp.setContent(wardAreaCallModel.getDeviceDes() + wardAreaCallModel.getNotifymsgTypeDes());
            CallData<CallContent<WardAreaCallModel>> callData = new CallData(tmp, iscall);
            // Failures, such as a null model, are only printed, so that entry is never spoken.
            QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, callTimes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void play() {
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            // Unregistering after removing the views stops onAllDone from posting further TTSQUEUE
            // messages.
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Renders areaCallView into an ARGB_8888 bitmap the size of the layout params, draws it
        // unscaled at this view's window position and then recycles it. Any exception is
        // swallowed, including a null areaCallView or a non-positive size.
        super.doDraw(canvas);
        try {
            //获取需要绘制的视图的参数
            ViewGroup.LayoutParams lparams = getLayoutParams();
            //创建一个大小为视图的大小的位图
            Bitmap bmp = Bitmap.createBitmap(lparams.width, lparams.height,
                    Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            areaCallView.doScreenPrt(tempC);
            //创建一个画笔用于绘制到主视图上
            Paint p = new Paint();
            //获取视图所在位置坐标
            int[] loc = new int[2];
            getLocationInWindow(loc);
            //计算到目标Rect
            Rect decRect = new Rect(loc[0], loc[1], loc[0] + lparams.width, loc[1]
                    + lparams.height);
            //计算源Rect
            Rect srcRect = new Rect(0, 0, lparams.width, lparams.height);
            //绘制图像
            canvas.drawBitmap(bmp, srcRect, decRect, p);
            bmp.recycle();
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void onBefore(final CallContent<WardAreaCallModel> obj, boolean isCall) {
        // Called by the speech queue before an entry is spoken; posting to the handler keeps the
        // view highlight on the handler's thread.
        if (areaCallView != null && obj != null && obj.getObj() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    areaCallView.speakBefore(obj.getObj());
                }
            });
        }
    }

    @Override
    public void onAfter(CallData<CallContent<WardAreaCallModel>> current, CallData<CallContent<WardAreaCallModel>> next) {

    }

    @Override
    public void onAllDone() {
        // Posting TTSQUEUE here closes the loop: the handler feeds the remaining entries to speech
        // again or, when none are left, calls speakAllDone.
        if (handler != null) {
            handler.sendEmptyMessage(TTSQUEUE);
        }
    }

    @Override
    public String tranString(CallContent<WardAreaCallModel> obj) {
        String result = "";
        if (obj != null) {
            result = obj.getContent();
            if (!TextUtils.isEmpty(result)) {
                // The non-greedy pattern replaces each tag with two spaces; e.g. "Bed<b>3</b>"
                // becomes "Bed  3  ". A null obj or empty content gives "".
                result = result.replaceAll("<.+?>", "  ");
            } else {
                result = "";
            }
        }
        return result;
    }
}
