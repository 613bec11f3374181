/*
 * Turns ward-area queue data into on-screen calls and, when speech is on, spoken announcements.
 * doAction accepts queue data of type 6, updateData parses version-1 JSON into a
 * WardAreaCallModel, and addQueue turns its message type into show, hide or clear-all messages for
 * one Handler, so every change to the style A or B call view happens on that handler's thread.
 * With speech on, a show starts a loop: the TTSQUEUE message hands every call the view still holds
 * to the QueueCallVoicer, and onAllDone sends TTSQUEUE again. Calls older than hideTime are hidden
 * one per pass.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.renleno.www.models.medical.wardarea.WardAreaCallModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.playercomponents.components.util.WardAreaCallBaseView;
import cn.renleno.www.playercomponents.components.util.WardAreaCallViewStyleA;
import cn.renleno.www.playercomponents.components.util.WardAreaCallViewStyleB;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.listeners.OnInitTTs;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.QueueCallUtilEx;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;
import cn.renleno.www.serialization.GSONHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WardAreaCall extends BaseElementView implements OnQueueListener<CallContent<WardAreaCallModel>>, OnInitTTs{
    /**
     * Message codes for the handler built in the constructor; the handler only compares them, so
     * only their distinctness matters.
     */
    private final static int SHOWCALL = 2222;
    private final static int HIDECALLVIEW = 3333;
    private final static int TTSQUEUE = 5555;
    private final static int HIDECALLALLVIEW = 4444;
    /**
     * Set by play, pause and stop, but no showing, speaking or drawing step in this class depends
     * on it.
     */
    private State state = State.NONE;
    private Context mContext;
    /**
     * Created in setElement and set to null by release; it is reached through startSpeakText,
     * which catches the failure when it is absent.
     */
    private QueueCallVoicer<CallContent<WardAreaCallModel>> queueCallUtil;
    private Handler handler;
    private WardAreaCallBaseView areaCallView;
    private List<ItemData> items;
    public WardAreaCall(Context context) {
        super(context);
        mContext = context;
        // The Handler is bound to the constructing thread's looper, and all call, hide and
        // speech-round changes to the view run in this callback in the order messages arrive.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == SHOWCALL) {
                    if (msg.obj != null) {
                        bringToFront();
                        WardAreaCallModel mWardAreaCallModel = (WardAreaCallModel) msg.obj;
                        if(mWardAreaCallModel!=null){
                            // The flags come from the fields that addQueue last set, not from the
                            // message, so a later addQueue before this message is handled
                            // overwrites them.
                            showCall(mWardAreaCallModel, mIsCall, mCallTimes);
                        }
                    }
                } else if (msg.what == HIDECALLVIEW) {
                    if (msg.obj != null) {
                        bringToFront();
                        WardAreaCallModel mWardAreaCallModel = (WardAreaCallModel) msg.obj;
                        hideCallView(mWardAreaCallModel);
                    }
                } else if (msg.what == HIDECALLALLVIEW) {
                    bringToFront();
                    if(areaCallView!=null){
                        areaCallView.hideAllView();
                    }
                    // Messages queued before this one were already dropped in addQueue; anything
                    // queued after it is kept.
                } else if (msg.what == TTSQUEUE) {
                    if(areaCallView!=null){
                        // Every call the view still holds is spoken again once per pass with
                        // callTimes 1; an empty queue instead tells the view that speaking is
                        // over.
                        List<WardAreaCallModel> dataQueue = areaCallView.getDataQueue();
                        if(dataQueue!=null&&dataQueue.size()>0){
                            for(WardAreaCallModel wardAreaCallModel : dataQueue){
                                startSpeakText(wardAreaCallModel, true, 1);
                            }
                        }else{
                            if(areaCallView!=null){
                                areaCallView.speakAllDone();
                            }
                        }
                        // At most the first call older than hideTime is hidden per pass; others
                        // wait for the next TTSQUEUE, which comes from the next showCall or
                        // onAllDone.
                        WardAreaCallModel wardAreaCallModel = areaCallView.getFirstExpireWardAreaCall(hideTime);
                        if(wardAreaCallModel!=null){
                            Message msg_hidecall=new Message();
                            msg_hidecall.what=HIDECALLVIEW;
                            msg_hidecall.obj=wardAreaCallModel;
                            handler.sendMessage(msg_hidecall);
                        }                   }
                }

                // Returning false lets Handler also run its own handleMessage, which this
                // anonymous instance does not override.
                return false;
            }
        });
    }
    /**
     * Style A fills this frame with the call view and makes the component visible at once.
     */
    private void initCallViewStyleA(){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0,0,0,0);
        setVisibility(VISIBLE);
        areaCallView=new WardAreaCallViewStyleA(mContext);
        areaCallView.setElement(element);
        areaCallView.setLayoutParams(layoutParams);
        addView(areaCallView);
    }
    /**
     * Style B lays calls out horizontally, bottom-aligned on a transparent background, and adds
     * the call view as GONE.
     */
    private void initCallViewStyleB(){
        setVisibility(VISIBLE);
        areaCallView=new WardAreaCallViewStyleB(mContext);
        areaCallView.setElement(element);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        areaCallView.setOrientation(LinearLayout.HORIZONTAL);
        areaCallView.setGravity(Gravity.BOTTOM);
        areaCallView.setBackgroundColor(Color.TRANSPARENT);
        areaCallView.setVisibility(GONE);
        addView(areaCallView,lparams);
    }
    /**
     * Replaced in setElement; it stays "styleA" only if reading element data throws, and a value
     * other than styleA or styleB leaves areaCallView null, so handler steps skip the view.
     */
    private String style="styleA";
    /**
     * Milliseconds after which a shown call counts as expired; setElement replaces it from
     * hidetime.
     */
    private long hideTime = 30 * 60 * 1000; // 30分钟后隐藏叫号
    /**
     * showTime and callTime are passed to QueueCallUtilEx in milliseconds; callTime is overwritten
     * from calltime.
     */
    private long showTime = 5000;
    private long callTime = 1000;
    private boolean enableLanguageConfig = true;
    /**
     * When true, each show starts a speech round; when false, expiry is checked by one delayed
     * post instead.
     */
    private boolean isspeech=false;
    @Override
    public void setElement(final Element element) {
        // Each setting is read in its own try, so one bad value keeps its default while the rest
        // still apply; the outer try logs anything else and leaves the component partly set up.
        try {
            this.element = element;
            try {
                style = element.getElementData().get("style");
                if(style == null){
                    style = "styleB";
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            /********************* 设置隐藏时间 ****************************/
            try {
                // hidetime is in seconds with a floor of 900: "600" becomes 900 and then 900000 ms
                // (15 minutes), and "3600" becomes 3600000 ms. A missing or non-numeric value
                // throws and keeps the 30-minute default.
                hideTime = Integer.parseInt(element.getElementData().get("hidetime"));
                if(hideTime < 900){
                    hideTime = 900;
                }
                hideTime = hideTime * 1000;

            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            /************** 是否启用自动合成语音**************/
            try {
                // Boolean.parseBoolean returns false for null or anything but "true" in any case,
                // so a missing isspeech turns speech off.
                isspeech = Boolean.parseBoolean(element.getElementData().get("isspeech"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // Style A always speaks, whatever isspeech says.
            if("styleA".equals(style))
            {
                isspeech=true;
            }
            /************** 设置叫号间隔时间 **************/
            try {
                // calltime is in seconds, so "3" gives 3000 ms; on failure the 1000 ms default
                // stays, with nothing logged.
                callTime = Integer.parseInt(element.getElementData().get("calltime"))*1000;
            } catch (Exception ex) {}

            /******************** 设置是否启用多语言配置 ********************/
            try {
                enableLanguageConfig = Boolean.parseBoolean(element.getElementData().get("enableLanguageConfig"));
            } catch (Exception ex) {}

            try {
                items = element.getElementData().getItems();
            } catch (Exception ex) {}

            try {
                // The voicer takes showTime and callTime at construction, so calltime has to be
                // read above this line to take effect.
                queueCallUtil = new QueueCallUtilEx<>(this.getContext(), showTime, callTime);
                queueCallUtil.setOnQueueListener(this);
            } catch (Exception ex) {

            }
            // A style that is neither value creates no call view; the handler steps check
            // areaCallView for null.
            if(style.equals("styleA")){
                initCallViewStyleA();
            }else if(style.equals("styleB")){
                initCallViewStyleB();
            }
            try {
                // Registered in its own try, so a missing voicer does not stop bringToFront below.
                queueCallUtil.setOnInitTTs(this);
            } catch (Exception ex) {
            }
            bringToFront();

        }catch(Exception ex){
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }
    /**
     * 解析并更新数据
     *
     * @param version
     * @param content
     * @param tagetversion
     * @param iscall       true 表示直接叫号， false 表示排队等待叫号
     * @param callTimes    叫号次数
     */
    private void updateData(int version, String content, int tagetversion, boolean iscall, int callTimes) {

        // Empty content, or any version and subtype pair other than 1 and 1, is dropped without
        // logging.
        if (!TextUtils.isEmpty(content)) {
            Gson gson =  GSONHelper.getInstance();
            if (tagetversion == 1) {
                if (version == 1) {
                    // Gson parses content "null" to null, which addQueue ignores.
                    WardAreaCallModel wardAreaCallModel = gson.fromJson(content, new TypeToken<WardAreaCallModel>() {
                    }.getType());
                    addQueue(wardAreaCallModel, iscall, callTimes);
                }
            }
        }
    }
    /**
     * Flags for the next SHOWCALL, set only for msgType "1".
     */
    private boolean mIsCall;
    private int mCallTimes;
    private void addQueue(WardAreaCallModel model, boolean iscall, int callTimes) {
        try {
            if(model!=null&&handler!=null){
                // A count below 1, including 0 or a negative value, becomes 1.
                if (callTimes < 1) {
                    callTimes = 1;
                }
                String msgType = model.getMsgType();
                // msgType "1" shows a call, "0" hides that call and "2" clears all. A null msgType
                // throws and is logged, and other values are ignored.
                if (msgType.equals("1")) {
                    mIsCall = iscall;
                    mCallTimes = callTimes;
                    Message msg = new Message();
                    msg.what = SHOWCALL;
                    msg.obj = model;
                    handler.sendMessage(msg);
                } else if (msgType.equals("0")) {
                    Message msg = new Message();
                    msg.what = HIDECALLVIEW;
                    msg.obj = model;
                    handler.sendMessage(msg);
                } else if (msgType.equals("2")) {
                    // Drops every message and posted runnable queued before this clear, including
                    // pending show, hide and speech messages and speakBefore posts.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(HIDECALLALLVIEW);
                }
            }

        }catch (Exception ex){
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }
    @Override
    public boolean doAction(ActionData action) {
        // Only setdata actions of type queuedata are handled. Queue type -1 returns true; type 6
        // is parsed and still returns false, as does everything else.
        if ("setdata".equals(action.get("action"))) {
            if ("queuedata".equals(action.get("type"))) {
                QueueDataModel queueDataModel = action.getQueuedatamodel();
                if (queueDataModel != null && -1 == queueDataModel.getType()) {
                    return true;
                }
                if (queueDataModel != null && 6 == queueDataModel.getType()) {
                    int versionCode = queueDataModel.getVersionCode();
                    String content = queueDataModel.getContent();
                    int subType = queueDataModel.getSubType();
                    boolean isCall = queueDataModel.getIsCall() == 1 ? true : false;// 表示直接叫号
                    int callTimes = queueDataModel.getCallTimes(); // 叫号次数
                    updateData(versionCode, content, subType, isCall, callTimes);
                }
            }
        }
        return false;
    }
    private void hideCallView(WardAreaCallModel mWardAreaCallModel){
        if(areaCallView!=null){
            areaCallView.hideCallView(mWardAreaCallModel);
        }
    }

    /**
     * With speech, the TTSQUEUE round speaks every queued call and checks expiry. Without it, one
     * delayed check runs hideTime later (15 minutes for hidetime 900) and hides at most the first
     * expired call.
     */
    private void showCall(WardAreaCallModel obj, boolean isCall, int callTimes) {
        if(areaCallView!=null){
            areaCallView.showCall(obj);
        }
        if(isspeech){
            handler.sendEmptyMessage(TTSQUEUE);
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(areaCallView!=null){
                        WardAreaCallModel expired = areaCallView.getFirstExpireWardAreaCall(hideTime);
                        if(expired!=null){
                            hideCallView(expired);
                        }
                    }
                }
            }, hideTime);
        }
    }

    /**
     * The spoken text is the device description followed directly by the notify type description,
     * with no separator. Any failure, including a voicer that release set to null, is printed and
     * dropped.
     */
    private void startSpeakText(WardAreaCallModel obj,boolean isCall,int callTimes){
        try {
            CallContent<WardAreaCallModel> tmp=new CallContent<>();
            tmp.setObj(obj);
            tmp.setContent(obj.getDeviceDes() + obj.getNotifymsgTypeDes());
            QueueCallVoicer.CallData<CallContent<WardAreaCallModel>> callData=new QueueCallVoicer.CallData<CallContent<WardAreaCallModel>>(tmp,isCall);
            queueCallUtil.add(callData, callTimes);
            queueCallUtil.startSpeak();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    /**
     * play, pause and stop only record state; none of them touch the call view or the voicer.
     */
    @Override
    public void play() {
        if (this.state == State.PLAYING)
        {
        }
        this.state = State.PLAYING;

    }

    @Override
    public void pause() {
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            this.removeAllViews();
        }catch (Exception ex){
            ComponentLogWriter.getLogWriter().log(ex);
        }
        if(queueCallUtil!=null){
            queueCallUtil.shutdown();
        }
        queueCallUtil = null;
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try{
            ViewGroup.LayoutParams params = getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            areaCallView.doScreenPrt(tempC);
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        }catch (Exception ex){

        }
    }

    @Override
    public boolean topMost() {
        return true;
    }


    @Override
    public void onBefore(final CallContent<WardAreaCallModel> obj, boolean isCall) {
        // Posted so that speakBefore runs on the handler's thread, in order with the show and hide
        // messages.
        if (areaCallView!=null&&obj!=null&&obj.getObj()!=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    areaCallView.speakBefore(obj.getObj());
                }
            });
        }
    }

    @Override
    public void onAfter(QueueCallVoicer.CallData<CallContent<WardAreaCallModel>> current, QueueCallVoicer.CallData<CallContent<WardAreaCallModel>> next) {


    }

    @Override
    public void onAllDone() {
        if(handler!=null){
            handler.sendEmptyMessage(TTSQUEUE);
        }
    }

    @Override
    public String tranString(CallContent<WardAreaCallModel> obj, boolean isEnglish) {
        String result = "" ;
        if(obj != null ){
            result = obj.getContent() ;

            if(!TextUtils.isEmpty(result)){
                result = result.replaceAll("<.+?>", "  ");
            }else{
                result = "" ;
            }
        }
        return result;
    }
    @Override
    public void onInitTts() {

    }
}
