/*
 * Implements a program element that lays a transparent Android button over its area and, on click,
 * runs one action chosen by the bindevent string read from the element's JSON action data.
 * setElement must run before play: it parses the action parameters, registers time broadcasts for
 * ticket periods and may attach a record sub-view. play then loads the up/down images and picks
 * the starting background from the current nursing, backup, visit or custom-call state. onClick
 * dispatches through a long if-else chain to calls, dialogs, module pages, an external app or
 * ticket requests, and ignores clicks closer than 500 ms apart. The card-reader callback, a
 * Handler timeout and the isWaitSwipeCard flag together form the swipe-card ticket flow, and
 * release undoes the receiver and card-listener registrations.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.ButtonEventItem;
import cn.renleno.www.playercomponents.components.util.ButtonEventItemViewRecord;
import cn.renleno.www.player.manager.ThermometerManager;
import cn.renleno.www.playercomponents.components.util.dialog.ThermometerDialog;
import cn.renleno.www.player.widget.dialog.CountdownDialog;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.helper.HwgTakeTicketHelper;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.manager.ButtonEventManager;
import cn.renleno.www.playercomponents.manager.CheckCardManger;
import cn.renleno.www.playercomponents.manager.CustomCallEventManager;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.PackageUtils;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.ToastUtils;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.widget.BedMessageBoxDialog;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bradarex.apprtc.CallState;

/**
 * Acts as its own click listener, thermometer-dialog listener and card-read listener; the card
 * listener is registered in initView and removed in release.
 */
public class ButtonEvent extends BaseElementView
        implements View.OnClickListener, ThermometerDialog.OnThermometerListener, CheckCardManger.OnCheckCardSuccessListener {
    /**
     * Log tag, used only by the time receiver's log line.
     */
    private static final String tag = ButtonEvent.class.getSimpleName();


    /**
     * Element passed to setElement; initDrawable, findItemData and several click branches read it,
     * so they need setElement to have run first.
     */
    private Element element;
    /**
     * Action type string from the JSON action data, compared against WmEventType names; when null
     * or unknown, play sets no background and a click shows the not-bound toast.
     */
    private String bindevent;
    /**
     * Normal and pressed/active images built in initDrawable; either stays null when its item or
     * bitmap is missing, and release clears both.
     */
    private Drawable up_d, down_d;

    /**
     * Full-size transparent button added after mBackground, so it is drawn on top and receives the
     * clicks; its background is swapped between up_d and down_d.
     */
    private android.widget.Button itemButton;
    private ImageView mBackground;

    /**
     * Lifecycle marker: play returns early while PLAYING, and doDraw skips drawing once STOPED.
     */
    private State state = State.NONE;

    /**
     * Resolved from the parent element's view and may be null, so most call branches check it
     * before use.
     */
    private ProgramPlayer programPlayer;

    /**
     * Only created for wm_record; the lifecycle methods forward to it through isShowNewView.
     */
    private ButtonEventItem buttonEventItem;

    private Context context;

    /**
     * Element size in pixels, used both as the bitmap decode size and as the source and
     * destination size in doDraw.
     */
    private int width;
    private int height;

    /**
     * Button title from the action data, passed on to module pages and to the external education
     * app.
     */
    private String title;
    /**
     * Only set for wm_live and forwarded in the module bundle.
     */
    private String videoPlayerType;

    /**
     * Element id from the element data; used with callContent as the key for custom-call busy
     * checks.
     */
    private String elementId;
    /**
     * Custom call text, used in the busy lookup and shown as a toast after a custom call event
     * that returns true.
     */
    private String callContent;
    //定义两个按钮，一个是语音呼叫，一次是视频呼叫
    private boolean isCallVoiceVideo = false;
    /**
     * Static, so shared by every ButtonEvent; each wm_avc_call element's setElement overwrites it,
     * and the last one configured wins.
     */
    public static boolean isCallVoiceVideoGlobal = false;

    //通信录按 host 、 host1 、bed 筛选主机
    private boolean isPlayerAvcHost = true;
    /**
     * Together with isPlayerAvcHost and isPlayerAvcBed these filter the address-book device query;
     * they default to host and host1 without bed, and are reset to those values if action parsing
     * throws.
     */
    private boolean isPlayerAvcHost1 = true;
    private boolean isPlayerAvcBed = false;

    /**
     * Provider of the element, used to open module pages; tvModularToActivity does nothing while
     * it is null.
     */
    private IDataProvider iDataProvider;

    // ------hwg_take_ticket : start------
    // 动作绑定参数
    private String mPrintTemplateID;// 打印模板ID
    /**
     * Copies printed per ticket; setElement raises values below 1 to 1.
     */
    private int mPrintCount = 1;
    /**
     * Base ticket request URL; the swipe-card path appends patient fields to it with '&', so it is
     * expected to already carry a query part.
     */
    private String mUrl;// 挂号接口URL

    /**
     * Set when a click starts waiting for a card; cleared by a read card or by the dismiss
     * timeout, and readSSCardSuccess ignores cards while it is false.
     */
    private boolean isWaitSwipeCard = false;//标记待刷卡
    private boolean isEnableSwipeCard = false;//是否启用读卡器刷卡就诊卡功能

    // 启用取号时间段设置
    private boolean isEnableTakeTicketTimeSet;
    /**
     * Times in "HH:mm" form, read by isInsideTimePeriod; an empty start or end disables that
     * period.
     */
    private String mTakeTicketPeriod1StartTime;
    private String mTakeTicketPeriod1EndTime;
    private String mTakeTicketPeriod2StartTime;
    private String mTakeTicketPeriod2EndTime;
    /**
     * Message shown in the fail dialog when a ticket click falls outside both periods.
     */
    private String mForbidPeriodTipContent;
    /**
     * Created lazily on the first ticket request and reused afterwards; release releases it.
     */
    private HwgTakeTicketHelper mHwgTakeTicketHelper;
    /**
     * Handler whose only handled message clears the card wait and dismisses the progress dialog.
     */
    private  Handler mHandler;
    /**
     * what-code of the dismiss message; calling removeMessages before each send keeps at most one
     * timeout pending.
     */
    private int KEY_DISMISS_DIALOG_CODE = 17;
    /**
     * Timeout in milliseconds, so the card prompt or reading dialog closes 10 s after it was last
     * shown.
     */
    private long mDismissDialogTime = 10000;//刷卡消失时长

    /**
     * Kept so a new address-book dialog can dismiss the previous one, and so the row call buttons
     * can close it.
     */
    private BaseDialog addressBookDialog;
    private UniversalRecyclerAdapter<PlayerInfo> adapter;
    /**
     * elapsedRealtime of the last accepted click; it starts at 0, so the first click is accepted
     * once the clock is past 500 ms.
     */
    private long lastTime = 0;

    /**
     * Created and registered only for take-ticket buttons with period settings; release
     * unregisters it when non-null.
     */
    private TimeChangeReceiver mTimeChangeReceiver;

    //通信录中的主机的集合
    private List<PlayerInfo> addressBookList = new ArrayList<>();

    /**
     * Click and background dispatch compare bindevent with these constant names via toString, so
     * each name must match the action type string in the program data exactly.
     */
    enum WmEventType {
        hwg_take_ticket, wm_avc_call, wm_nursing, wm_backup, wm_countdown, wm_doorcode, wm_opendoor, wm_visit, wm_record, wm_custom_call,
        wm_live_2, wm_vod_2, wm_address_book, wm_questionnaire_2, wm_doctor_info_2, wm_appointment_2
        , wm_expense_2, wm_medical_advice_2, wm_bed_admission_notice, wm_bed_message_remind,
        wm_live, wm_vod, wm_doctor_list, wm_hospital_information, wm_questionnaire, wm_hospital_dishes,
        wm_example_edu, wm_temperature, wm_expense_info, wm_room_control
    }


    /**
     * The handler is created before initView because the card listener registered there can call
     * readSSCardSuccess, which uses mHandler.
     */
    public ButtonEvent(Context context) {
        super(context);
        this.context = context;
        // The dismiss message ends the card wait as well as closing the dialog, so a card read
        // after the timeout is ignored.
        mHandler = new Handler(message -> {
            if (message.what == KEY_DISMISS_DIALOG_CODE) {
                isWaitSwipeCard = false;
                SweetAlertUtil.getInstance().dismissDialog();
                return true;
            }
            return false;
        });
        initView();
    }


    /**
     * Adds the background image, then the transparent button, both MATCH_PARENT; this add order
     * puts the button above the image so it gets the touches.
     */
    public void initView() {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        params.setMargins(0, 0, 0, 0);
        addView(mBackground, params);

        FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        itemButton = new android.widget.Button(context);
        itemButton.setLayoutParams(params0);

        itemButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        addView(itemButton, params0);

        // Clicks are handled by onClick below, which applies the 500 ms debounce.
        itemButton.setOnClickListener(this);

        //增加刷卡监听回调
        CheckCardManger.getInstance().addOnCheckCardSuccessListener(this);
    }


    /**
     * Current thermometer dialog; showThermometerDialog replaces it and release dismisses it.
     */
    private ThermometerDialog dialog;


    // 按钮事件绑定动作参数
    public class ActionParameter {
        /**
         * Gson target for the element's actionDataStr JSON; the take-ticket period fields have
         * only getters, so only deserialization sets them.
         */
        private String actionType;
        private String title;
        /**
         * In setElement "1" selects voice and "2" video; any other value leaves the current mode,
         * which is voice by default.
         */
        private String callVoiceVideo;


        /**
         * Host, host1 and bed filters for the address book, copied into the outer flags by
         * setElement.
         */
        private boolean playerAvcHost;
        private boolean playerAvcHost1;
        private boolean playerAvcBed;


        private String videoPlayerType ;
        private String countdownTypeDefault;
        /**
         * The default of 1 applies only when the object is built through its constructor;
         * setElement still clamps the parsed value.
         */
        private int printCount = 1;


        public String getCallContent() {
            return callContent;
        }

        public String getVideoPlayerType() {
            return videoPlayerType;
        }

        public void setVideoPlayerType(String videoPlayerType) {
            this.videoPlayerType = videoPlayerType;
        }

        public void setCallContent(String callContent) {
            this.callContent = callContent;
        }

        private String callContent;

       public String getCountdownTypeDefault() {
           return countdownTypeDefault;
       }

        public void setCountdownTypeDefault(String countdownTypeDefault) {
            this.countdownTypeDefault = countdownTypeDefault;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCallVoiceVideo() {
            return callVoiceVideo;
        }

        public void setCallVoiceVideo(String callVoiceVideo) {
            this.callVoiceVideo = callVoiceVideo;
        }

        public boolean isPlayerAvcHost() {
            return playerAvcHost;
        }

        public void setPlayerAvcHost(boolean playerAvcHost) {
            this.playerAvcHost = playerAvcHost;
        }

        public boolean isPlayerAvcHost1() {
            return playerAvcHost1;
        }

        public void setPlayerAvcHost1(boolean playerAvcHost1) {
            this.playerAvcHost1 = playerAvcHost1;
        }

        public boolean isPlayerAvcBed() {
            return playerAvcBed;
        }

        public void setPlayerAvcBed(boolean playerAvcBed) {
            this.playerAvcBed = playerAvcBed;
        }

        // ------hwg_take_ticket : start------
        private String url;// 挂号接口URL
        private String textTemplate;// 打印模板ID

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTextTemplate() {
            return textTemplate;
        }

        public void setTextTemplate(String textTemplate) {
            this.textTemplate = textTemplate;
        }

        public boolean isEnableTakeTicketTimeSet() {
            return isEnableTakeTicketTimeSet;
        }

        public String getTakeTicketPeriod1StartTime() {
            return takeTicketPeriod1_startTime;
        }

        public String getTakeTicketPeriod1EndTime() {
            return takeTicketPeriod1_endTime;
        }

        public String getTakeTicketPeriod2StartTime() {
            return takeTicketPeriod2_startTime;
        }

        public String getTakeTicketPeriod2EndTime() {
            return takeTicketPeriod2_endTime;
        }

        public String getForbidPeriodTipContent() {
            return forbidPeriodTipContent;
        }

        public boolean isEnableSwipeCard() {
            return isEnableSwipeCard;
        }

        public void setEnableSwipeCard(boolean enableSwipeCard) {
            isEnableSwipeCard = enableSwipeCard;
        }

        /**
         * String form listing every parsed field, including the period settings that have no
         * setters.
         */
        @Override
        public String toString() {
            return "ActionParameter{" +
                    "actionType='" + actionType + '\'' +
                    ", title='" + title + '\'' +
                    ", callVoiceVideo='" + callVoiceVideo + '\'' +
                    ", playerAvcHost=" + playerAvcHost +
                    ", playerAvcHost1=" + playerAvcHost1 +
                    ", playerAvcBed=" + playerAvcBed +
                    ", videoPlayerType='" + videoPlayerType + '\'' +
                    ", countdownTypeDefault='" + countdownTypeDefault + '\'' +
                    ", callContent='" + callContent + '\'' +
                    ", url='" + url + '\'' +
                    ", textTemplate='" + textTemplate + '\'' +
                    ", isEnableTakeTicketTimeSet=" + isEnableTakeTicketTimeSet +
                    ", takeTicketPeriod1_startTime='" + takeTicketPeriod1_startTime + '\'' +
                    ", takeTicketPeriod1_endTime='" + takeTicketPeriod1_endTime + '\'' +
                    ", takeTicketPeriod2_startTime='" + takeTicketPeriod2_startTime + '\'' +
                    ", takeTicketPeriod2_endTime='" + takeTicketPeriod2_endTime + '\'' +
                    ", forbidPeriodTipContent='" + forbidPeriodTipContent + '\'' +
                    '}';
        }

        /**
         * Turns on the two allowed take-ticket periods; when false the button is always enabled.
         */
        private boolean isEnableTakeTicketTimeSet;//启用取号时间段设置
        //取号时间段1
        private String takeTicketPeriod1_startTime;
        private String takeTicketPeriod1_endTime;

        //取号时间段2
        private String takeTicketPeriod2_startTime;
        private String takeTicketPeriod2_endTime;

        private String forbidPeriodTipContent;
        private boolean isEnableSwipeCard;

        public int getPrintCount() {
            return printCount;
        }

        public void setPrintCount(int printCount) {
            this.printCount = printCount;
        }
    }


    /**
     * Reads the element's data and configures this button: provider, player and id first, then the
     * parsed action. Focus zoom, the record sub-view, countdown layout and thermometer manager all
     * depend on bindevent, so they are set up after parsing and apply only if parsing succeeded.
     */
    @Override
    public void setElement(Element ele) {
        super.setElement(ele);

        iDataProvider = ele.getDataProvider();

        // The parent element must be non-null here; the result of the player lookup may be null.
        programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(ele.getParent().getView());

        this.element = ele;

        this.elementId = ele.getElementData().get("id");
        try {
            //获取ACTION_DATA
            String actionDataStr = ele.getElementData().get("actionDataStr");
            // Empty or missing action data leaves bindevent null, so the button acts as unbound.
            if (!TextUtils.isEmpty(actionDataStr)) {
                ActionParameter action = GSONHelper.getInstance().fromJson(actionDataStr, ActionParameter.class);
                if (action != null) {
                    bindevent = action.getActionType();
                    title = action.getTitle();
                    String callVoiceVideo = action.getCallVoiceVideo();
                    if (callVoiceVideo != null) {
                        // Example: "2" gives isCallVoiceVideo true (video), "1" gives false
                        // (voice), and null or "3" keep the prior value.
                        if ("1".equals(callVoiceVideo)) {
                            isCallVoiceVideo = false;
                        } else if ("2".equals(callVoiceVideo)) {
                            isCallVoiceVideo = true;
                        }
                    }

                    isPlayerAvcHost = action.isPlayerAvcHost();
                    isPlayerAvcHost1 = action.isPlayerAvcHost1();
                    isPlayerAvcBed = action.isPlayerAvcBed();

                    //增加本类静态变量，用于保存点击事件对应的呼叫模式状态值
                    if (WmEventType.wm_avc_call.toString().equals(bindevent)) {
                        // Only wm_avc_call writes the static, so other button types never change
                        // the global call mode.
                        isCallVoiceVideoGlobal = isCallVoiceVideo;
                    }

                    if (WmEventType.wm_countdown.toString().equals(bindevent)) {
                        // Also static: the countdown dialog's default type comes from the last
                        // wm_countdown element configured.
                        CountdownDialog.countdownTypeDefault = action.getCountdownTypeDefault();
                    }

                    if (WmEventType.wm_custom_call.toString().equals(bindevent)) {
                        callContent = action.getCallContent();
                    }

                    if (WmEventType.hwg_take_ticket.toString().equals(bindevent)) {
                        //获取模板ID
                        mPrintTemplateID = action.getTextTemplate();

                        //获取打印份数
                        try {
                            // Example: a parsed 0 or -2 becomes 1, while 3 stays 3.
                            mPrintCount = action.getPrintCount();
                            if (mPrintCount < 1) {
                                mPrintCount = 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPrintCount = 1;
                        }

                        //获取挂号接口URL
                        mUrl = action.getUrl();

                        //获取是否启用及取号时段信息
                        isEnableTakeTicketTimeSet = action.isEnableTakeTicketTimeSet();
                        mTakeTicketPeriod1StartTime = action.getTakeTicketPeriod1StartTime();
                        mTakeTicketPeriod1EndTime = action.getTakeTicketPeriod1EndTime();
                        mTakeTicketPeriod2StartTime = action.getTakeTicketPeriod2StartTime();
                        mTakeTicketPeriod2EndTime = action.getTakeTicketPeriod2EndTime();
                        mForbidPeriodTipContent = action.getForbidPeriodTipContent();
                        isEnableSwipeCard = action.isEnableSwipeCard();

                        // Without period settings the button stays fully opaque and no receiver is
                        // registered.
                        if (isEnableTakeTicketTimeSet) {
                            //更新透明度值
                            itemButton.setAlpha(isPermitTakeTicketNow() ? 1.0f : 0.5f);
                            //注册广播
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(Intent.ACTION_TIME_TICK);//每分钟变化
                            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);//时区发生改变
                            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);//设置了系统时间
                            // The receiver refreshes the alpha on each minute tick, so the button
                            // changes state within a minute of a period boundary.
                            mTimeChangeReceiver = new TimeChangeReceiver();
                            context.registerReceiver(mTimeChangeReceiver, intentFilter);
                        }
                    }

                    if (WmEventType.wm_live.toString().equals(bindevent)){
                        videoPlayerType =  action.getVideoPlayerType();
                    }

                }
            }
        } catch (Exception e) {
            // Any parse failure restores the default filter flags; fields already set before the
            // exception keep their values.
            isPlayerAvcHost = true;
            isPlayerAvcHost1 = true;

            isPlayerAvcBed = false;
        }

        width = ele.width;
        height = ele.height;
        // 初始化倒计时布局
        if (WmEventType.wm_countdown.toString().equals(bindevent)) {
            // Prepares the countdown dialog layout once, at configuration time.
            CountdownDialog.getInstance().initCountdownType();
        }
        // These seven types get focus and a zoom on focus change, for remote or key navigation;
        // play gives them a StateListDrawable whose focused state shows down_d.
        if (WmEventType.wm_live.toString().equals(bindevent)
                || WmEventType.wm_vod.toString().equals(bindevent)
                || WmEventType.wm_doctor_list.toString().equals(bindevent)
                || WmEventType.wm_hospital_information.toString().equals(bindevent)
                || WmEventType.wm_questionnaire.toString().equals(bindevent)
                || WmEventType.wm_hospital_dishes.toString().equals(bindevent)
                || WmEventType.wm_example_edu.toString().equals(bindevent)) {
            itemButton.setFocusable(true);
            itemButton.setFocusableInTouchMode(true);
            itemButton.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    zoom(hasFocus);
                }
            });
        }

        // For wm_record a ButtonEventItemViewRecord is added to the element's container rather
        // than to this view, and lifecycle calls are forwarded to it.
        if (isShowNewView()) {
            buttonEventItem = new ButtonEventItemViewRecord(context);
            buttonEventItem.setElement(ele);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            buttonEventItem.setLayoutParams(params);
            ele.getContainer().addView(buttonEventItem);
        }

        if (WmEventType.wm_temperature.toString().equals(bindevent)) {
            // Only makes sure the ThermometerManager singleton exists at setup time.
            ThermometerManager.getInstance();
        }
    }

    /**
     * True only for wm_record; all forwarding to buttonEventItem depends on this.
     */
    private boolean isShowNewView() {
        if (WmEventType.wm_record.toString().equals(bindevent)) {
            return true;
        }
        return false;
    }

    // 是否启用取号功能
    private boolean isPermitTakeTicketNow() {
        // True when period settings are off, or when now lies in period 1 or period 2. Example:
        // periods 08:00–11:30 and 13:30–17:00 at 12:15 give false, so the button is dimmed and a
        // click shows the fail dialog.
        return (!isEnableTakeTicketTimeSet)
                || isInsideTimePeriod(mTakeTicketPeriod1StartTime, mTakeTicketPeriod1EndTime)
                || isInsideTimePeriod(mTakeTicketPeriod2StartTime, mTakeTicketPeriod2EndTime);
    }

    /**
     * Builds today's start and end instants from "HH:mm" strings with seconds set to 0 and checks
     * the current time against them. Returns false for empty input and for strings that fail to
     * parse, which are logged. Example: "08:00" to "11:30" at 09:15 is after start and before end,
     * so true; at 11:30:20 it is not before end, so false.
     */
    private boolean isInsideTimePeriod(String startTime, String endTime) {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return false;
        } else {
            Calendar calendarNow = Calendar.getInstance();
            try {
                Calendar calendarperiod1StartTime = Calendar.getInstance();
                calendarperiod1StartTime.set(Calendar.SECOND, 0);
                // split(":") needs at least two parts; an input like "0800" throws, is caught
                // below, and the result is false.
                calendarperiod1StartTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTime.split(":")[0]));
                calendarperiod1StartTime.set(Calendar.MINUTE, Integer.parseInt(startTime.split(":")[1]));

                Calendar calendarperiod1EndTime = Calendar.getInstance();
                calendarperiod1EndTime.set(Calendar.SECOND, 0);
                calendarperiod1EndTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTime.split(":")[0]));
                calendarperiod1EndTime.set(Calendar.MINUTE, Integer.parseInt(endTime.split(":")[1]));

                if (calendarNow.equals(calendarperiod1StartTime)) {
                    return true;
                } else {
                    // The end is exclusive, so an end that is not later than the start matches
                    // nothing apart from the equality case above.
                    if (calendarNow.after(calendarperiod1StartTime) && calendarNow.before(calendarperiod1EndTime)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log("isInsideTimePeriod " + e);
            }
            return false;
        }
    }

    /**
     * Only the minute tick refreshes the alpha; time-zone and time-set broadcasts are just logged.
     * A receiver registered without a handler runs on the main thread, so it can touch itemButton
     * directly.
     */
    private class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK) && WmEventType.hwg_take_ticket.toString().equals(bindevent)) {
                itemButton.setAlpha(isPermitTakeTicketNow() ? 1.0f : 0.5f);
            }
            Log.e(tag, "ACTION_TIME_TICK " + intent.getAction() + ","
                    + DateUtil.getDateFormat(DateUtil.formatYmdhms, new Date()));
        }
    }

    @Override
    public void read4442CardSuccess(String cardNsuccess) {

    }

    @Override
    public void readSSCardSuccess(Bundle bundle) {
        // Cards read while no ticket click is pending, or with a null bundle, are ignored.
        if(isWaitSwipeCard && null != bundle) {
            isWaitSwipeCard = false;
            String cardNum = bundle.getString("cardNum");
            String name = bundle.getString("name");
            String sex = bundle.getString("sex");
            String age = bundle.getString("age");
            // Restarts the 10 s timeout so the reading dialog also closes on its own if the
            // request does not dismiss it.
            mHandler.removeMessages(KEY_DISMISS_DIALOG_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_DISMISS_DIALOG_CODE, mDismissDialogTime);
            SweetAlertUtil.getInstance().showProgressDialog(context, "正在读取信息，请稍后");
            // If the click path already created the helper, it is reused as is.
            if(null == mHwgTakeTicketHelper) {
                mHwgTakeTicketHelper = new HwgTakeTicketHelper(context, mPrintTemplateID);
            }

            // Example: an mUrl ending in "?a=1" becomes
            // "?a=1&patiInfoName=<name>&patiSex=<sex>&patiInfoId=<cardNum>&birthDay=<age>", with
            // values appended as read from the bundle.
            String url = mUrl + "&patiInfoName=" + name +"&patiSex=" + sex +
                    "&patiInfoId=" + cardNum + "&birthDay=" + age;
            mHwgTakeTicketHelper.requestTakeTicket(url);
        }
    }

    @Override
    public void readM1CardSuccess(String s) {

    }

    @Override
    public void cardExit() {

    }

    @Override
    public void deviceOpening() {

    }

    @Override
    public void play() {
        if (state == State.PLAYING)
            return;
        // Images are reloaded from the provider on each play after a pause or stop.
        initDrawable();
        setVisibility(VISIBLE);

        // Errors from the record sub-view are swallowed so they cannot keep this button from
        // playing.
        try {
            if (isShowNewView()) {
                buttonEventItem.play();
            }
        } catch (Exception e1) {
        }

        if (up_d != null) {
            if (WmEventType.wm_avc_call.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_nursing.toString().equals(bindevent)) {
                // CallState is global, so the starting image reflects a nursing call even if it
                // was started from elsewhere.
                int currentNursingState = CallState.getCurrentNursingState();
                if (currentNursingState == CallState.NURSING_STATE_IDLE) {
                    itemButton.setBackgroundDrawable(up_d);
                } else {
                    if (down_d != null) {
                        itemButton.setBackgroundDrawable(down_d);
                    } else {
                        itemButton.setBackgroundDrawable(up_d);
                    }
                }
            } else if (WmEventType.wm_backup.toString().equals(bindevent)) {
                int currentBackupState = CallState.getCurrentBackupState();
                if (currentBackupState == CallState.BACKUP_STATE_IDLE) {
                    itemButton.setBackgroundDrawable(up_d);
                } else {
                    if (down_d != null) {
                        itemButton.setBackgroundDrawable(down_d);
                    } else {
                        itemButton.setBackgroundDrawable(up_d);
                    }
                }
            } else if (WmEventType.wm_visit.toString().equals(bindevent)) {
                int currentVisitState = CallState.getCurrentVisitState();
                if (currentVisitState == CallState.VISIT_STATE_IDLE) {
                    itemButton.setBackgroundDrawable(up_d);
                } else {
                    if (down_d != null) {
                        itemButton.setBackgroundDrawable(down_d);
                    } else {
                        itemButton.setBackgroundDrawable(up_d);
                    }
                }
            } else if (WmEventType.wm_countdown.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_doorcode.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_opendoor.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_record.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_live_2.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_vod_2.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_questionnaire_2.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_doctor_info_2.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_appointment_2.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_medical_advice_2.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_bed_admission_notice.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_bed_message_remind.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_expense_2.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_address_book.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_custom_call.toString().equals(bindevent)) {
                // Busy state is keyed by this element's id and call text, so two custom-call
                // buttons with different content track separately.
                boolean customCallStateBusy = CustomCallEventManager.getInstance().isCustomCallStateBusy(elementId, callContent);
                if (!customCallStateBusy) {
                    itemButton.setBackgroundDrawable(up_d);
                } else {
                    if (down_d != null) {
                        itemButton.setBackgroundDrawable(down_d);
                    } else {
                        itemButton.setBackgroundDrawable(up_d);
                    }
                }
            } else if (WmEventType.wm_live.toString().equals(bindevent)
                    || WmEventType.wm_vod.toString().equals(bindevent)
                    || WmEventType.wm_doctor_list.toString().equals(bindevent)
                    || WmEventType.wm_hospital_information.toString().equals(bindevent)
                    || WmEventType.wm_questionnaire.toString().equals(bindevent)
                    || WmEventType.wm_hospital_dishes.toString().equals(bindevent)
                    || WmEventType.wm_example_edu.toString().equals(bindevent)) {

                // Focused or pressed shows down_d, any other state up_d; the empty state set must
                // be added last because StateListDrawable uses the first matching entry.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_focused}, down_d);
                drawable.addState(new int[]{android.R.attr.state_pressed}, down_d);
                drawable.addState(new int[]{}, up_d);
                itemButton.setBackground(drawable);
            } else if (WmEventType.hwg_take_ticket.toString().equals(bindevent)) {
                // Pressed feedback only; the ticket button has no focused image.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, down_d);
                drawable.addState(new int[]{}, up_d);
                itemButton.setBackground(drawable);
            } else if (WmEventType.wm_temperature.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            }else if (WmEventType.wm_room_control.toString().equals(bindevent)){
                itemButton.setBackgroundDrawable(up_d);
            } else if (WmEventType.wm_expense_info.toString().equals(bindevent)) {
                itemButton.setBackgroundDrawable(up_d);
            }
        }

        state = State.PLAYING;
    }

    /**
     * Looks up the items whose "state" is "up" and "down", builds each URL as file prefix plus src
     * and decodes it at element size. The down item is only examined when an up item exists, and
     * an empty src or null bitmap leaves the previous drawable in place.
     */
    public void initDrawable() {
        ItemData item = findItemData("up");
        if (item != null) {
            String src = item.get("src");

            String url = this.element.getDataProvider().getFilePrefix()
                    + src;
            Bitmap b = null;
            if (src != null && !src.equals("")) {
                b = this.element.getDataProvider().getBitmap(url, width, height);
                if (b != null)
                    up_d = new BitmapDrawable(b);
            }

            item = findItemData("down");
            if (item != null) {
                src = item.get("src");
                url = this.element.getDataProvider().getFilePrefix() + src;
                if (src != null && !src.equals("")) {
                    b = this.element.getDataProvider().getBitmap(url, width, height);
                    if (b != null)
                        down_d = new BitmapDrawable(b);
                }
            }
        }

    }

    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
        try {
            if (isShowNewView()) {
                buttonEventItem.pause();
            }
        } catch (Exception e1) {
        }
    }

    @Override
    public void stop() {
        super.stop();
        state = State.STOPED;
        setVisibility(GONE);
        try {
            if (isShowNewView()) {
                buttonEventItem.stop();
            }
        } catch (Exception e1) {
        }
    }

    @Override
    public void release() {
        up_d = null;
        down_d = null;

        try {
            if (isShowNewView()) {
                buttonEventItem.release();
            }
        } catch (Exception e1) {
        }

        try {
            removeAllViews();
        } catch (Exception ex) {
        }

        ButtonEventManager.getInstance().cleanBaseElementView();

        if (null != mHwgTakeTicketHelper) {
            mHwgTakeTicketHelper.release();
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        if (null != mTimeChangeReceiver) {
            // unregisterReceiver throws for a receiver that is not registered; the null check
            // holds because the receiver is created only right before registerReceiver.
            context.unregisterReceiver(mTimeChangeReceiver);
        }

        CheckCardManger.getInstance().removeOnCheckCardSuccessListener(this);
    }

    @Override
    public boolean topMost() {
        try {
            if (isShowNewView()) {
                buttonEventItem.topMost();
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {

        try {
            if (isShowNewView()) {
                buttonEventItem.doDraw(canvas);
            }
        } catch (Exception e1) {
        }

        try {
            if (state != State.STOPED) {
                this.getLayoutParams();
                this.setDrawingCacheEnabled(true);
                Bitmap bitmap = this.getDrawingCache();
                int[] xy = new int[2];
                this.getLocationInWindow(xy);

                Rect dst = new Rect(xy[0], xy[1], xy[0] + width, xy[1] + height);
                Rect src = new Rect(0, 0, width, height);
                Paint paint = new Paint();
                canvas.drawBitmap(bitmap, src, dst, paint);
                // The cache bitmap is recycled and caching turned off after each draw, so every
                // call rebuilds it.
                bitmap.recycle();
                this.setDrawingCacheEnabled(false);
            }
        } catch (Exception ex) {
            // Errors, such as a null cache bitmap, are logged instead of thrown.
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Returns the first item whose "state" matches state_v ignoring case, or null when none
     * matches or the item list is null. Example: items with states "UP" and "down" looked up with
     * "up" return the first item.
     */
    public ItemData findItemData(String state_v) {
        ItemData itemData = null;
        List<ItemData> list = element.getElementData().getItems();
        if (list != null) {
            int i = 0;
            while (i < list.size()) {
                ItemData tmp = list.get(i);
                String state = tmp.get("state");

                if (state != null && state.equalsIgnoreCase(state_v)) {
                    itemData = tmp;
                    break;
                }
                i++;
            }
        }
        return itemData;
    }

    @Override
    public void onClick(View view) {
        long currentTimeMillis = SystemClock.elapsedRealtime();
        if (currentTimeMillis - lastTime > 500) {
            Bundle bundle = new Bundle();

            lastTime = currentTimeMillis;
            if (WmEventType.wm_avc_call.toString().equals(bindevent)) {
                if (programPlayer != null)
                    programPlayer.callPhone(isCallVoiceVideo);
            } else if (WmEventType.wm_nursing.toString().equals(bindevent)) {
                // The image follows the nursing state read before Utils.nursing is called.
                int currentNursingState = CallState.getCurrentNursingState();
                if (currentNursingState == CallState.NURSING_STATE_IDLE) {
                    if (up_d != null) {
                        itemButton.setBackgroundDrawable(up_d);
                    }
                } else {
                    if (down_d != null) {
                        itemButton.setBackgroundDrawable(down_d);
                    }
                }
                Utils.nursing(element.getDataProvider().getCode(), programPlayer);
            } else if (WmEventType.wm_custom_call.toString().equals(bindevent)) {
                // The image is set opposite to the busy state read before the event is sent: busy
                // shows up_d, idle shows down_d, or up_d when down_d is missing.
                boolean customCallStateBusy = CustomCallEventManager.getInstance().isCustomCallStateBusy(elementId, callContent);
                if (customCallStateBusy) {
                    if (up_d != null) {
                        itemButton.setBackgroundDrawable(up_d);
                    }
                } else {
                    if (down_d != null) {
                        itemButton.setBackgroundDrawable(down_d);
                    } else {
                        itemButton.setBackgroundDrawable(up_d);
                    }
                }
                // The toast shows only when the manager returns true and callContent is non-empty.
                if (CustomCallEventManager.getInstance().onCustomCallEvent(getContext(), elementId, callContent, programPlayer)) {
                    if (!TextUtils.isEmpty(callContent))
                        ToastUtils.showToast(getContext(), callContent);
                }
            } else if (WmEventType.wm_backup.toString().equals(bindevent)) {
                setBackUp();
            } else if (WmEventType.wm_visit.toString().equals(bindevent)) {
                int currentVisitState = CallState.getCurrentVisitState();
                if (currentVisitState == CallState.VISIT_STATE_IDLE) {
                    if (up_d != null) {
                        itemButton.setBackgroundDrawable(up_d);
                    }
                } else {
                    if (down_d != null) {
                        itemButton.setBackgroundDrawable(down_d);
                    } else {
                        itemButton.setBackgroundDrawable(up_d);
                    }
                }
                if (programPlayer != null) {
                    PlayerInfo localPlayerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
                    // Only a local device whose code is "WM_6" starts the call; each request gets
                    // a new random UUID.
                    if (localPlayerInfo != null && "WM_6".equals(localPlayerInfo.getCode())) {
                        String visitUuid = UUID.randomUUID().toString();
                        RtcCallModel rtcCallModel = new RtcCallModel(visitUuid, localPlayerInfo);
                        rtcCallModel.setPort(6168);
                        rtcCallModel.setCallType(6);
                        DataProviderUtil.getInstance().getDataProvider().startCallActivity(getContext(), rtcCallModel, true);
                    } else {
                        Toast.makeText(getContext(), "非探视主机,无法请求探视", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (WmEventType.wm_countdown.toString().equals(bindevent)) {
                // Countdown and door-code pages are opened by the program player and need it to be
                // present.
                if (programPlayer != null)
                    programPlayer.showCountdownPage(context);
            } else if (WmEventType.wm_doorcode.toString().equals(bindevent)) {
                if (programPlayer != null && element != null)
                    programPlayer.showDoorCodePage(context, element.getDataProvider());
            } else if (WmEventType.wm_opendoor.toString().equals(bindevent)) {
                if (programPlayer != null) {
                    // Unlike the visit branch, the device info here comes from the database,
                    // looked up by the provider's device id.
                    PlayerInfo playerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
                    if (playerInfo != null && "WM_5".equals(playerInfo.getCode())) {
                        String visitUuid = UUID.randomUUID().toString();
                        RtcCallModel rtcCallModel = new RtcCallModel(visitUuid, playerInfo);
                        rtcCallModel.setPort(6168);
                        rtcCallModel.setCallType(5);
                        DataProviderUtil.getInstance().getDataProvider().startCallActivity(getContext(), rtcCallModel, true);
                    } else {
                        Toast.makeText(getContext(), "非病区门口机,无法请求开门", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (isShowNewView() && buttonEventItem != null) {
                buttonEventItem.showItem();
            } else if (WmEventType.wm_live_2.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_LIVE_2");
            } else if (WmEventType.wm_vod_2.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_VOD_2");
            } else if (WmEventType.wm_questionnaire_2.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_QUESTIONNAIRE_2");
            } else if (WmEventType.wm_doctor_info_2.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_DOCTOR_INFO_2");
            } else if (WmEventType.wm_appointment_2.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_APPOINTMENT_2");
            } else if (WmEventType.wm_medical_advice_2.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_MEDICAL_ADVICE_2");
            } else if (WmEventType.wm_expense_2.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_EXPENSE_2");
            } else if (WmEventType.wm_bed_admission_notice.toString().equals(bindevent)) {
                tvModularToActivity("wm_bed_admission_notice");
            } else if (WmEventType.wm_bed_message_remind.toString().equals(bindevent)) {
                showBedMessageRemindHistoryDialog();
            } else if (WmEventType.wm_address_book.toString().equals(bindevent)) {
                showAddressBookDialog(context);
            } else if (WmEventType.wm_live.toString().equals(bindevent)) {
                // Only wm_live and wm_expense_info pass a bundle; tvModularToActivity adds the
                // title and module key to it.
                bundle.putString("videoPlayerType", videoPlayerType);
                tvModularToActivity("MODULE_LIVE",bundle);
            } else if (WmEventType.wm_vod.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_VOD");
            } else if (WmEventType.wm_doctor_list.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_DOCTOR_INFO");
            } else if (WmEventType.wm_hospital_information.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_HOSPITAL_INFO");
            } else if (WmEventType.wm_questionnaire.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_QUESTIONNAIRE");
            } else if (WmEventType.wm_hospital_dishes.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_HOSPOTAL_DISHES");
            }else if (WmEventType.wm_expense_info.toString().equals(bindevent)){
                tvModularToActivity("MODULE_ACCOUNT_INQUIRY",bundle);
            }

            else if (WmEventType.wm_example_edu.toString().equals(bindevent)) {
                if (!PackageUtils.checkAppInstalled(context, "cn.renleno.report.edu")) {
                    // Launches the separate "cn.renleno.report.edu" package in a new task,
                    // passing the web host, device id and this button's title.
                    ToastUtils.showToast(getContext().getApplicationContext(), getContext().getResources().getString(R.string.uninstall_example_edu_app));
                } else {
                    // getLaunchIntentForPackage returns null when the package has no launch
                    // activity, and then nothing happens; FLAG_ACTIVITY_NEW_TASK lets
                    // startActivity work from a non-Activity context.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("cn.renleno.report.edu");
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("webHost", DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait());
                        intent.putExtra("deviceId", DataProviderUtil.getInstance().getDataProvider().getDeviceId());
                        intent.putExtra("title", title);
                        getContext().startActivity(intent);
                    }
                }
            } else if (WmEventType.hwg_take_ticket.toString().equals(bindevent)) {
                // Checked again at click time, so a click outside the periods is refused even if
                // the alpha has not refreshed yet.
                if (isPermitTakeTicketNow()) {
                    if(isEnableSwipeCard) {
                        //启用读卡器刷卡功能, 等待刷卡后请求取号
                        mHandler.removeMessages(KEY_DISMISS_DIALOG_CODE);
                        mHandler.sendEmptyMessageDelayed(KEY_DISMISS_DIALOG_CODE, mDismissDialogTime);
                        // The prompt stays up until a card is read or the 10 s timeout fires.
                        SweetAlertUtil.getInstance().showProgressDialog(context, "请将卡插入读卡器");

                        isWaitSwipeCard = true;
                    } else {
                        //如果每点击一次，请求一次，可放到外面创建
                        if(null == mHwgTakeTicketHelper) {
                            // The print count is fixed when the helper is first created.
                            mHwgTakeTicketHelper = new HwgTakeTicketHelper(context, mPrintTemplateID, mPrintCount);
                        }
                        mHwgTakeTicketHelper.requestTakeTicket(mUrl);
                    }
                } else {
                    // The fail dialog shows the configured tip text and closes on confirm.
                    SweetAlertUtil.getInstance().showFailDialog(context, mForbidPeriodTipContent, sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                    });
                }
            } else if (WmEventType.wm_temperature.toString().equals(bindevent)) {
                showThermometerDialog();
            }else if (WmEventType.wm_room_control.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_ROOM_CONTROL");
            }
            else {
                // Reached when bindevent is null or matches no branch.
                ToastUtils.showToast(getContext(), "该元素未绑定触发类型,请修改节目!");
            }
        }
    }


    /**
     * Does nothing when no current inpatient is known.
     */
    private void showBedMessageRemindHistoryDialog() {
        Inpatient currentInpatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();
        if (currentInpatient != null) {
            // The dialog is built for the current inpatient's patient id.
            final BedMessageBoxDialog messageBoxDialog = new BedMessageBoxDialog(getContext(), currentInpatient.getPatientId());
            messageBoxDialog.show();
        }
    }

    // 展示体温录入dialog
    public void showThermometerDialog() {
        // Dismisses any open dialog first, so only one is shown and the field always points at the
        // visible one.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new ThermometerDialog(context);
        dialog.setOnThermometerListener(this);
        dialog.show();
    }


    /**
     * Calls the two-argument form without extras.
     */
    private void tvModularToActivity(String modular) {
        this.tvModularToActivity(modular, null);
    }

    /**
     * Puts the title and module key into data, creating a new bundle if data is null, and hands it
     * to the provider. Skipped when modular is empty or the provider is null, and any exception is
     * logged.
     */
    private void tvModularToActivity(String modular, Bundle data) {
        try {
            if (!TextUtils.isEmpty(modular) && iDataProvider != null) {
                if (data == null) {
                    data = new Bundle();
                }
                data.putString("title", title);
                data.putString("tvModularToActivity", modular);
                iDataProvider.tvModularToActivity(data);
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Holds the class lock, so backup requests from all ButtonEvent instances run one at a time;
     * nothing happens without a player.
     */
    public void setBackUp() {

        synchronized (ButtonEvent.class) {
            if (programPlayer != null) {
                Utils.backUp(programPlayer, null);
            }
        }

    }


    /**
     * Re-syncs the nursing button with CallState; it is a no-op for other event types and leaves
     * the background unchanged when the needed drawable is null.
     */
    public void setNursingBackground() {
        if (WmEventType.wm_nursing.toString().equals(bindevent)) {
            int currentNursingState = CallState.getCurrentNursingState();
            if (currentNursingState == CallState.NURSING_STATE_IDLE) {
                if (up_d != null) {
                    itemButton.setBackgroundDrawable(up_d);
                }
            } else {
                if (down_d != null) {
                    itemButton.setBackgroundDrawable(down_d);
                }
            }
        }
    }

    /**
     * Same re-sync as setNursingBackground, for the backup state.
     */
    public void setBuckUpBackground() {
        if (WmEventType.wm_backup.toString().equals(bindevent)) {
            int currentBackupState = CallState.getCurrentBackupState();
            if (currentBackupState == CallState.BACKUP_STATE_IDLE) {
                if (up_d != null) {
                    itemButton.setBackgroundDrawable(up_d);
                }
            } else {
                if (down_d != null) {
                    itemButton.setBackgroundDrawable(down_d);
                }
            }
        }
    }


    /**
     * Queries same-ward devices with the three filter flags, refills addressBookList, replaces any
     * previous dialog and shows a new list. Returns without a dialog when there is no local device
     * info.
     */
    private void showAddressBookDialog(Context context) {
        PlayerInfo localPlayerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        if (localPlayerInfo == null) {
            return;
        }
        List<PlayerInfo> playerInfos = PlayerInfoDbUtil.getInstance().selectSelfWardHostDevices(localPlayerInfo.getWardCode(), isPlayerAvcHost, isPlayerAvcHost1, isPlayerAvcBed);
        // The adapter keeps this same list object, so it is cleared and refilled rather than
        // replaced.
        if (addressBookList.size() != 0) {
            addressBookList.clear();
        }
        if (playerInfos != null)
            addressBookList.addAll(playerInfos);
        if (addressBookDialog != null) {
            if (addressBookDialog.isShowing()) {
                addressBookDialog.dismiss();
            }
            addressBookDialog = null;
        }
        View popuwindow = LayoutInflater.from(context).inflate(R.layout.bed_address_book, null);
        addressBookDialog = new BaseDialog(context, R.style.dialogstyle1);
        addressBookDialog.setContentView(popuwindow);
        TextView shutDown = popuwindow.findViewById(R.id.shut_down);
        RecyclerView recyclerView = popuwindow.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 10 pixels of spacing around each row, with top spacing only for the first row.
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        adapter = new UniversalRecyclerAdapter<PlayerInfo>(R.layout.bed_address_book_item, context, addressBookList) {
            @Override
            public void setContent(ViewHolder holder, PlayerInfo playerInfo, int position) {
                TextView orderText = holder.itemView.findViewById(R.id.id_order_text);
                TextView nameText = holder.itemView.findViewById(R.id.id_name);
                RelativeLayout relativeLayout = holder.itemView.findViewById(R.id.id_rl);
                android.widget.Button btCall = holder.itemView.findViewById(R.id.bt_call);
                orderText.setTextColor(Color.WHITE);
                // Rows are numbered from 1; odd numbers get a blue number cell on grey, even
                // numbers white cells with blue digits. Example: position 0 shows "1" on grey,
                // position 1 shows "2" on white.
                int number = position + 1;
                if (number % 2 == 0) {
                    orderText.setTextColor(Color.BLUE);
                    orderText.setBackgroundColor(Color.parseColor("#ffffff"));
                    nameText.setBackgroundColor(Color.parseColor("#ffffff"));
                    relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    orderText.setBackgroundColor(Color.parseColor("#4876FF"));
                    nameText.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    relativeLayout.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    orderText.setTextColor(Color.WHITE);
                }
                orderText.setText(number + "");
                nameText.setText(playerInfo.getName());
                btCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This device, looked up by its device id, is the caller; the row's
                        // playerInfo is the callee.
                        PlayerInfo playerInfo0 = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
                        if (playerInfo0 != null) {
                            //dialog类型 0
                            RtcCallModel rtcCallModel = new RtcCallModel(UUID.randomUUID().toString(), playerInfo0);
                            rtcCallModel.setPort(6168);
                            rtcCallModel.setCallType(0);
                            // 视频呼叫时标记为2
                            if (isCallVoiceVideo) {
                                rtcCallModel.setCallVoiceVideo(2);
                            }

                            // Returns before the dismiss below, so the dialog stays open when the
                            // chosen device has no device id.
                            if (playerInfo == null || TextUtils.isEmpty(playerInfo.getDeviceId())) {
                                Toast.makeText(context, "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                                return;
                            }
                            rtcCallModel.setLocalObj(playerInfo);
                            rtcCallModel.setCallWithTarget(1);
                            DataProviderUtil.getInstance().getDataProvider().startCallActivity(context, rtcCallModel, true);
                        } else {
                            Toast.makeText(context, "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                        }
                        // Reached after a call is started or when this device is not found in the
                        // database.
                        if (addressBookDialog.isShowing()) {
                            addressBookDialog.dismiss();
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        shutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressBookDialog.dismiss();
            }
        });
        // Shown only if not already showing.
        if (!addressBookDialog.isShowing()) {
            addressBookDialog.show();
        }
    }


    /**
     * @param bool 焦点状态
     */
    private void zoom(boolean bool) {
        // Animates from the current scale, so a focus change during an animation continues from
        // where it is: 1.15 on focus, 1.00 on blur, over 200 ms.
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animX = ObjectAnimator.ofFloat(this,
                "scaleX", this.getScaleX(), bool ? 1.15f : 1.00f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(this,
                "scaleY", this.getScaleY(), bool ? 1.15f : 1.00f);
        animSet.playTogether(animX, animY);
        animSet.setDuration(200);
        animSet.start();
    }

    /**
     * Adds space pixels to the left, right and bottom of every row; with space 10, consecutive
     * rows end up 10 px apart.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildPosition(view) == 0)
                outRect.top = space;
        }
    }

    @Override
    public void againThermometer() {
        showThermometerDialog();
    }
}
