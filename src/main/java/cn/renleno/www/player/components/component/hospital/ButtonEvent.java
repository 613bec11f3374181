/*
 * Turns one configured program element into a clickable, image-backed button whose behavior
 * depends on an action type string read from the element's JSON action data. setElement parses
 * that data into fields and sets up extras for some types: a countdown default, ticket-printing
 * time windows with a clock receiver, a thermometer service, and a recording sub-view. play loads
 * the "up" and "down" images and picks a background, using live call state for the nursing,
 * backup, visit and custom-call types. onClick dispatches on the same action type to calls,
 * dialogs, module screens or ticket printing. setElement must run before play or onClick, because
 * both read bindevent, element and the drawables; release tears down the receiver, dialogs and
 * sub-views.
 */
package cn.renleno.www.player.components.component.hospital;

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
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.constant.PortInfo;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.util.ButtonEventItem;
import cn.renleno.www.player.components.component.hospital.util.ButtonEventItemViewRecord;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.HwgTakeTicketHelper;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.ThermometerManager;
import cn.renleno.www.player.manager.hospital.ButtonEventManager;
import cn.renleno.www.player.manager.hospital.CustomCallEventManager;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.PackageUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.player.widget.dialog.BedMessageBoxDialog;
import cn.renleno.www.player.widget.dialog.CountdownDialog;
import cn.renleno.www.player.widget.dialog.ThermometerDialog;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bradarex.apprtc.CallState;

/**
 * A transparent inner Button covers the whole view and reports clicks here. The class also serves
 * as the thermometer dialog's listener, so a retest request can reopen that dialog.
 */
public class ButtonEvent extends BaseElementView implements View.OnClickListener, ThermometerDialog.OnThermometerListener {
    private static final String tag = ButtonEvent.class.getSimpleName();

    private Context context;

    /**
     * Guards play, so the drawable setup runs only while the view is not already PLAYING. doDraw
     * skips all drawing once the state is STOPED.
     */
    private State state = State.NONE;//播放状态
    private Button itemButton;//按钮
    private ButtonEventItem buttonEventItem;//录音播放组件
    /**
     * Filled by initDrawable from the element item whose state is "up". It stays null when that
     * item, its src or its bitmap is missing, and release nulls it again.
     */
    private Drawable up_d;//正常时的图片
    /**
     * Filled by initDrawable from the "down" item. Several branches fall back to up_d when this is
     * null.
     */
    private Drawable down_d;//按下时的图片
    /**
     * Copied from the element in setElement. Used both as the requested bitmap decode size and as
     * the rectangle doDraw copies.
     */
    private int width;
    private int height;
    private String title;
    private Element element;
    /**
     * Set only for wm_custom_call. Together with elementId it is the key for the busy check, and
     * it is also the toast text shown after a blocked call.
     */
    private String callContent;
    /**
     * At most one address book dialog is kept. It is dismissed and rebuilt on every open.
     */
    private BaseDialog addressBookDialog;

    private ImageView mBackground;
    /**
     * Created lazily on the first permitted ticket click, then reused, so the template ID and
     * print count it was built with stay fixed afterwards.
     */
    private HwgTakeTicketHelper mHwgTakeTicketHelper;//打印机助手类
    /**
     * Read only for wm_live and forwarded to the live module in the launch bundle.
     */
    private String videoPlayerType;

    /**
     * Each constant's name is compared with bindevent via toString(), so the names must match the
     * JSON actionType strings exactly. A null or unknown bindevent matches no constant.
     */
    enum WmEventType {
        hwg_take_ticket, wm_avc_call, wm_nursing, wm_backup, wm_countdown,
        wm_doorcode, wm_opendoor, wm_visit, wm_record, wm_custom_call,
        wm_live_2, wm_vod_2, wm_address_book, wm_questionnaire_2, wm_doctor_info_2,
        wm_appointment_2, wm_expense_2, wm_medical_advice_2, wm_bed_admission_notice,
        wm_bed_message_remind, wm_live, wm_vod, wm_doctor_list, wm_hospital_information,
        wm_questionnaire, wm_hospital_dishes, wm_example_edu, wm_temperature,wm_expense_info,wm_room_control
    }

    /**
     * Action type from the JSON. It stays null when actionDataStr is empty or parsing throws
     * before assignment, and then onClick reaches its "not bound" toast.
     */
    private String bindevent;
    private String elementId;
    /**
     * Static, so it is shared by every instance. It holds the audio/video choice of whichever
     * wm_avc_call element ran setElement last.
     */
    public static boolean isCallVoiceVideoGlobal = false;
    /**
     * Starts as audio. Only "1" or "2" change it, and any other value leaves it as it was.
     */
    private boolean isCallVoiceVideo = false;//true:视频  false:音频

    private IDataProvider iDataProvider;
    private ProgramPlayer programPlayer;

    /**
     * These three flags filter which ward devices showAddressBookDialog lists. A parse exception
     * in setElement resets them to these defaults.
     */
    private boolean isPlayerAvcHost = true;//默认
    private boolean isPlayerAvcHost1 = true;//默认
    private boolean isPlayerAvcBed = false;//默认

    /**
     * Kept at 1 or more by the clamp in setElement.
     */
    private int mPrintCount = 1;
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime. It is used for the 500 ms
     * debounce in onClick.
     */
    private long lastTime = 0;
    private String mUrl;//请求接口地址(url+取号接口)
    private String mPrintTemplateID;//打印模板ID
    /**
     * When true, ticket clicks are allowed only inside the two "HH:mm" periods below, checked by
     * isPermitTakeTicketNow.
     */
    private boolean isEnableTakeTicketTimeSet;
    private String mTakeTicketPeriod1StartTime;
    private String mTakeTicketPeriod1EndTime;
    private String mTakeTicketPeriod2StartTime;
    private String mTakeTicketPeriod2EndTime;
    private String mForbidPeriodTipContent;
    /**
     * Non-null only when the ticket time window is enabled. release uses it to decide whether to
     * unregister.
     */
    private TimeChangeReceiver mTimeChangeReceiver;

    /**
     * Builds the child views at once. Element data and behavior arrive later through setElement.
     */
    public ButtonEvent(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Adds the background image first and the transparent button second, so the button sits on top
     * and receives the touches. Both fill the parent.
     */
    public void initView() {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams frameGroupParams1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameGroupParams1.setMargins(0, 0, 0, 0);
        addView(mBackground, frameGroupParams1);
        // The button's transparent background is only a placeholder. play replaces it with the
        // up/down drawables.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        itemButton = new Button(context);
        itemButton.setLayoutParams(params);
        itemButton.setBackgroundColor(Color.TRANSPARENT);
        addView(itemButton, params);
        itemButton.setOnClickListener(this);
    }

    /**
     * actionType：按钮事件类型，如 wm_backup备援，wm_nursing护理，wm_avc_call视频电话
     */
    @Override
    public void setElement(Element element) {
        // The base class gets the element first. The fields below are then derived from it.
        super.setElement(element);
        this.iDataProvider = element.getDataProvider();
        // Walks up from the parent's view to find the owning player. The result may be null, and
        // every use of programPlayer checks for that.
        programPlayer = (ProgramPlayer) ElementHelper.findProgramPlayerByView(element.getParent().getView());
        this.element = element;
        elementId = element.getElementData().get("id");
        // Any exception in this block restores only the three address-book flags. Fields assigned
        // before the throw keep their new values.
        try {
            String actionDataStr = element.getElementData().get("actionDataStr");
            if (!TextUtils.isEmpty(actionDataStr)) {
                // GSON fills ActionParameter by matching JSON keys to its field names, for example
                // "takeTicketPeriod1_startTime".
                ActionParameter actionParameter = GSONHelper.getInstance().fromJson(actionDataStr, ActionParameter.class);
                if (actionParameter != null) {
                    bindevent = actionParameter.getActionType();
                    title = actionParameter.getTitle();
                    String callVoiceVideo = actionParameter.getCallVoiceVideo();
                    if (callVoiceVideo != null) {
                        if ("1".equals(callVoiceVideo)) {//代表音频
                            isCallVoiceVideo = false;
                        } else if ("2".equals(callVoiceVideo)) {//代表视频
                            isCallVoiceVideo = true;
                        }
                    }
                    isPlayerAvcHost = actionParameter.isPlayerAvcHost();
                    isPlayerAvcHost1 = actionParameter.isPlayerAvcHost1();
                    isPlayerAvcBed = actionParameter.isPlayerAvcBed();
                    // Only a wm_avc_call element writes the shared static flag. Other types leave
                    // it untouched.
                    if (WmEventType.wm_avc_call.toString().equals(bindevent)) {
                        isCallVoiceVideoGlobal = isCallVoiceVideo;
                    }

                    if (WmEventType.wm_countdown.toString().equals(bindevent)) {
                        // Written to a static on CountdownDialog before initCountdownType runs
                        // further down, which lets that call see this default.
                        CountdownDialog.countdownTypeDefault = actionParameter.getCountdownTypeDefault();
                    }
                    if (WmEventType.wm_custom_call.toString().equals(bindevent)) {
                        callContent = actionParameter.getCallContent();
                    }

                    if (WmEventType.hwg_take_ticket.toString().equals(bindevent)) {
                        mPrintTemplateID = actionParameter.getTextTemplate();//打印模板ID
                        mUrl = actionParameter.getUrl();//请求接口地址(url+取号接口)
                        try {
                            // Values below 1 are forced to 1. For example, 0 or -3 becomes 1,
                            // while 3 is kept.
                            mPrintCount = actionParameter.getPrintCount();
                            if (mPrintCount < 1) //非正常数值手动将此值赋为1
                                mPrintCount = 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPrintCount = 1;//打印张数设置异常打印1张即可
                        }

                        isEnableTakeTicketTimeSet = actionParameter.isEnableTakeTicketTimeSet();
                        mTakeTicketPeriod1StartTime = actionParameter.getTakeTicketPeriod1StartTime();
                        mTakeTicketPeriod1EndTime = actionParameter.getTakeTicketPeriod1EndTime();
                        mTakeTicketPeriod2StartTime = actionParameter.getTakeTicketPeriod2StartTime();
                        mTakeTicketPeriod2EndTime = actionParameter.getTakeTicketPeriod2EndTime();
                        mForbidPeriodTipContent = actionParameter.getForbidPeriodTipContent();
                        // Dims the button to 50% alpha while outside the allowed periods. It then
                        // listens for minute ticks and clock or timezone changes so the alpha can
                        // be refreshed; the receiver is tied to context and must be unregistered
                        // in release.
                        if (isEnableTakeTicketTimeSet) {
                            itemButton.setAlpha(isPermitTakeTicketNow() ? 1 : 0.5f);
                            IntentFilter mIntentFilter = new IntentFilter();
                            mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
                            mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                            mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
                            mTimeChangeReceiver = new TimeChangeReceiver();
                            context.registerReceiver(mTimeChangeReceiver, mIntentFilter);
                        }

                    }
                    if (WmEventType.wm_live.toString().equals(bindevent)) {
                        videoPlayerType = actionParameter.getVideoPlayerType();
                    }
                }
            }
        } catch (Exception e) {
            isPlayerAvcHost = true;
            isPlayerAvcHost1 = true;
            isPlayerAvcBed = false;
        }
        // Set after the try, so the size is taken even when the action data fails to parse.
        this.width = element.width;
        this.height = element.height;
        // Reads CountdownDialog.countdownTypeDefault, which the parsing step above may have just
        // set.
        if (WmEventType.wm_countdown.toString().equals(bindevent)) {
            CountdownDialog countdownDialog = CountdownDialog.getInstance();
            countdownDialog.initCountdownType();
        }
        //直播、点播、医生简介、医院信息、问卷调查、医院菜单、出院宣教：获取焦点时放大
        if (WmEventType.wm_live.toString().equals(bindevent)
                || WmEventType.wm_vod.toString().equals(bindevent)
                || WmEventType.wm_doctor_list.toString().equals(bindevent)
                || WmEventType.wm_hospital_information.toString().equals(bindevent)
                || WmEventType.wm_questionnaire.toString().equals(bindevent)
                || WmEventType.wm_hospital_dishes.toString().equals(bindevent)
                || WmEventType.wm_example_edu.toString().equals(bindevent)) {
            // Making these buttons focusable lets remote or key focus reach them. Each focus
            // change then scales the whole view through zoom.
            itemButton.setFocusable(true);
            itemButton.setFocusableInTouchMode(true);
            itemButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    zoom(hasFocus);
                }
            });
        }
        // Only wm_record creates the recording sub-view. It is added to the element's container as
        // a sibling, not as a child of this view.
        if (isShowNewView()) {
            buttonEventItem = new ButtonEventItemViewRecord(context);
            buttonEventItem.setElement(element);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            buttonEventItem.setLayoutParams(params);
            element.getContainer().addView(buttonEventItem);
        }
        if (WmEventType.wm_temperature.toString().equals(bindevent)) {
            ThermometerManager.getInstance();//启动测温服务
        }
    }

    /**
     * True only for wm_record. Every delegation to buttonEventItem is gated by this check, so
     * buttonEventItem is never touched for other types.
     */
    private boolean isShowNewView() {
        return WmEventType.wm_record.toString().equals(bindevent) ? true : false;
    }

    //重写播放方法
    @Override
    public void play() {
        // Setup runs again after pause or stop, because those change the state away from PLAYING.
        // Each run reloads the drawables through initDrawable.
        if (state != State.PLAYING) {

            initDrawable();
            setVisibility(View.VISIBLE);
            // Errors from the recording sub-view are swallowed, so they cannot stop the button's
            // own background setup.
            try {
                if (isShowNewView()) {
                    buttonEventItem.play();
                }
            } catch (Exception e) {
            }
            // Every branch needs up_d. Without an "up" image no background is set at all, even if
            // down_d exists, and the button stays transparent.
            if (up_d != null) {
                if (WmEventType.wm_avc_call.toString().equals(bindevent)) {
                    itemButton.setBackgroundDrawable(up_d);
                } else if (WmEventType.wm_nursing.toString().equals(bindevent)) {

                    // Idle shows up_d. Any other nursing state shows down_d, falling back to up_d
                    // when no down image was loaded.
                    if (CallState.getCurrentNursingState() == CallState.NURSING_STATE_IDLE) {
                        itemButton.setBackgroundDrawable(up_d);
                    } else {
                        if (down_d != null) {
                            itemButton.setBackgroundDrawable(down_d);
                        } else {
                            itemButton.setBackgroundDrawable(up_d);
                        }
                    }
                } else if (WmEventType.wm_backup.toString().equals(bindevent)) {

                    if (CallState.getCurrentBackupState() == CallState.BACKUP_STATE_IDLE) {
                        itemButton.setBackgroundDrawable(up_d);
                    } else {
                        if (down_d != null) {
                            itemButton.setBackgroundDrawable(down_d);
                        } else {
                            itemButton.setBackgroundDrawable(up_d);
                        }
                    }
                } else if (WmEventType.wm_visit.toString().equals(bindevent)) {
                    if (CallState.getCurrentVisitState() == CallState.VISIT_STATE_IDLE) {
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
                }  else if (WmEventType.wm_address_book.toString().equals(bindevent)) {
                    itemButton.setBackgroundDrawable(up_d);
                } else if (WmEventType.wm_custom_call.toString().equals(bindevent)) {
                    // Busy is looked up by this element's id plus its call content, so two
                    // custom-call buttons with different content track separate states.
                    if (CustomCallEventManager.getInstance().isCustomCallStateBusy(elementId, callContent)) {//正在通话，需要切换背景图
                        if (down_d != null) {
                            itemButton.setBackgroundDrawable(down_d);
                        } else {
                            itemButton.setBackgroundDrawable(up_d);
                        }
                    } else {
                        itemButton.setBackgroundDrawable(up_d);
                    }
                } else if (WmEventType.wm_live.toString().equals(bindevent)
                        || WmEventType.wm_vod.toString().equals(bindevent)
                        || WmEventType.wm_doctor_list.toString().equals(bindevent)
                        || WmEventType.wm_hospital_information.toString().equals(bindevent)
                        || WmEventType.wm_questionnaire.toString().equals(bindevent)
                        || WmEventType.wm_hospital_dishes.toString().equals(bindevent)
                        || WmEventType.wm_example_edu.toString().equals(bindevent)) {
                    // A StateListDrawable uses the first state set that matches. Focused or
                    // pressed shows down_d, and the empty set matches everything, so it must be
                    // added last.
                    android.graphics.drawable.StateListDrawable sd = new android.graphics.drawable.StateListDrawable();
                    sd.addState(new int[]{android.R.attr.state_focused}, down_d);
                    sd.addState(new int[]{android.R.attr.state_pressed}, down_d);
                    sd.addState(new int[]{}, up_d);
                    itemButton.setBackground(sd);
                } else if (WmEventType.hwg_take_ticket.toString().equals(bindevent)) {
                    //选择器集合，控制取号键手指按住时变色
                    android.graphics.drawable.StateListDrawable stateListDrawable = new android.graphics.drawable.StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, down_d);

                    stateListDrawable.addState(new int[]{}, up_d);
                    itemButton.setBackground(stateListDrawable);
                } else if (WmEventType.wm_temperature.toString().equals(bindevent)) {
                    itemButton.setBackgroundDrawable(up_d);
                } else if (WmEventType.wm_room_control.toString().equals(bindevent)) {
                    itemButton.setBackgroundDrawable(up_d);
                } else if (WmEventType.wm_expense_info.toString().equals(bindevent)) {
                    itemButton.setBackgroundDrawable(up_d);
                }
            }

        }
        // Set on every call, including when setup was skipped because the view was already
        // playing.
        state = State.PLAYING;
    }

    /**
     * Returns early when there is no "up" item, and then the "down" image is not loaded either.
     * Each image URL is the provider's file prefix plus the item's src, decoded at the element's
     * width and height. A failed decode keeps the previous drawable.
     */
    public void initDrawable() {
        String src;
        String url;
        ItemData item = findItemData("up");
        if (item == null) {
            return;
        }
        src = item.get("src");
        url = element.getDataProvider().getFilePrefix() + src;
        Bitmap bmp1;
        if (src != null && !src.equals("")) {
            bmp1 = element.getDataProvider().getBitmap(url, width, height);
            if (bmp1 != null) {
                up_d = new BitmapDrawable(bmp1);
            }
        }
        item = findItemData("down");
        if (item == null) {
            return;
        }
        src = item.get("src");
        url = element.getDataProvider().getFilePrefix() + src;
        Bitmap bmp;
        if (src != null && !src.equals("")) {
            bmp = element.getDataProvider().getBitmap(url, width, height);
            if (bmp != null) {
                down_d = new BitmapDrawable(bmp);
            }
        }
    }

    //重写暂停方法
    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
        try {
            if (isShowNewView()) {
                buttonEventItem.pause();
            }
        } catch (Exception e) {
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
        } catch (Exception e) {
        }
    }

    //重写释放方法
    @Override
    public void release() {
        up_d = null;
        down_d = null;
        try {
            if (isShowNewView()) {
                buttonEventItem.release();
            }
        } catch (Exception e) {
        }
        try {
            removeAllViews();
        } catch (Exception e) {
        }
        ButtonEventManager.getInstance().cleanBaseElementView();
        if (mHwgTakeTicketHelper != null) {
            mHwgTakeTicketHelper.release();
        }
        if (dialog != null) {
            dialog.dismiss();
        }

        if (mTimeChangeReceiver != null) {
            context.unregisterReceiver(mTimeChangeReceiver);
        }
    }

    //重写置顶方法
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

    //重写绘图方法
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (isShowNewView()) {
                buttonEventItem.doDraw(canvas);
            }
        } catch (Exception e) {
        }
        try {
            Paint p;
            Rect srcRect, destRect;
            // Once stopped, nothing is drawn. The recording sub-view above has already had its
            // chance to draw.
            if (state == State.STOPED) {
                return;
            }
            getLayoutParams();
            setDrawingCacheEnabled(true);
            Bitmap bmp = getDrawingCache();
            int[] loc = new int[2];
            getLocationInWindow(loc);
            destRect = new Rect(loc[0], loc[1], loc[0] + width, loc[1] + height);
            srcRect = new Rect(0, 0, width, height);
            p = new Paint();
            canvas.drawBitmap(bmp, srcRect, destRect, p);
            bmp.recycle();
            setDrawingCacheEnabled(false);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * One list object backs the adapter. It is cleared and refilled from the database each time
     * the address book opens.
     */
    private List<PlayerInfo> addressBookList = new ArrayList<>();
    private UniversalRecyclerAdapter<PlayerInfo> adapter;

    /**
     * 按钮状态，up普通按钮，down按下按钮
     */
    public ItemData findItemData(String state) {
        List<ItemData> itemList = element.getElementData().getItems();
        if (itemList == null) {
            return null;
        }
        for (int i = 0; i < itemList.size(); i++) {
            ItemData item = itemList.get(i);
            String s = item.get("state");
            if (s != null && s.equalsIgnoreCase(state)) {
                return item;
            }
        }
        return null;
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Debounce: a click within 500 ms of the last accepted one is dropped. For example, with
        // lastTime 10000, a click at 10400 is ignored and one at 10501 is handled; only accepted
        // clicks update lastTime.
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastTime <= 500) {//避免进入快速点击
            return;
        }
        // Only the wm_live and wm_expense_info branches pass this bundle on. The other module
        // launches build their own bundle.
        Bundle bundle = new Bundle();
        lastTime = currentTime;
        if (WmEventType.wm_avc_call.toString().equals(bindevent)) {
            if (programPlayer != null) {
                programPlayer.callPhone(isCallVoiceVideo);
            }
        } else if (WmEventType.wm_nursing.toString().equals(bindevent)) {
            // The image reflects the nursing state as it is before YhdjHelper.nursing runs. Unlike
            // play, there is no up_d fallback when down_d is missing.
            if (CallState.getCurrentNursingState() == CallState.NURSING_STATE_IDLE) {
                if (up_d != null) {
                    itemButton.setBackgroundDrawable(up_d);
                }
            } else {
                if (down_d != null) {
                    itemButton.setBackgroundDrawable(down_d);
                }
            }
            YhdjHelper.nursing(element.getDataProvider().getCode(), programPlayer);
        } else if (WmEventType.wm_custom_call.toString().equals(bindevent)) {
            // Shows the image for the state after the toggle: busy switches to up_d, idle switches
            // to down_d (or up_d if there is no down image).
            if (CustomCallEventManager.getInstance().isCustomCallStateBusy(elementId, callContent)) {//正在通话，需要切换背景图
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
            // When the manager returns true and there is call content, that content is shown as a
            // toast.
            boolean isBlcok = CustomCallEventManager.getInstance().onCustomCallEvent(getContext(), elementId, callContent, programPlayer);
            if (isBlcok && !TextUtils.isEmpty(callContent)) {
                ToastUtil.showToast(getContext(), callContent);
            }
        } else if (WmEventType.wm_backup.toString().equals(bindevent)) {
            setBackUp();
        } else if (WmEventType.wm_visit.toString().equals(bindevent)) {
            if (CallState.getCurrentBackupState() == CallState.BACKUP_STATE_IDLE) {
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
            // Only a local player whose code equals the fixed code below starts a call of type 6,
            // with a random UUID as call id. Any other device, or a missing local info, gets a
            // toast instead.
            if (programPlayer != null) {
                PlayerInfo localPlayerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                if (localPlayerInfo != null && "6-106".equals(localPlayerInfo.getCode())) {

                    UUID uuid = UUID.randomUUID();
                    String uuid1 = uuid.toString();
                    RtcCallModel rtcCallModel = new RtcCallModel(uuid1, localPlayerInfo);
                    rtcCallModel.setPort(PortInfo.WEBRTC_SOCKET_PORT);
                    rtcCallModel.setCallType(6);
                    DataProvider.getInstance().startCallActivity(getContext(), rtcCallModel, true);
                } else {
                    Toast.makeText(getContext(), "非探视主机,无法请求探视", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (WmEventType.wm_countdown.toString().equals(bindevent)) {
            if (programPlayer != null) {
                programPlayer.showCountdownPage(context);
            }

        } else if (WmEventType.wm_doorcode.toString().equals(bindevent)) {//门锁密码
            if (programPlayer != null && element != null) {
                programPlayer.showDoorCodePage(context, element.getDataProvider());
            }
        } else if (WmEventType.wm_opendoor.toString().equals(bindevent)) {
            if (programPlayer != null) {
                // Unlike the visit branch, the local player here is read from the database by this
                // device's id. The door call is placed with type 5.
                PlayerInfo localPlayerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                if (localPlayerInfo != null && "6-105".equals(localPlayerInfo.getCode())) {

                    UUID uuid = UUID.randomUUID();
                    String uuid1 = uuid.toString();
                    RtcCallModel rtcCallModel = new RtcCallModel(uuid1, localPlayerInfo);
                    rtcCallModel.setPort(PortInfo.WEBRTC_SOCKET_PORT);
                    rtcCallModel.setCallType(5);
                    DataProvider.getInstance().startCallActivity(getContext(), rtcCallModel, true);
                } else {
                    Toast.makeText(getContext(), "非病区门口机,无法请求开门", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            //打开录音显示界面
            if (isShowNewView()) {
                if (buttonEventItem != null) {
                    buttonEventItem.showItem();
                    return;
                }
            }
            // Each module type is forwarded to the data provider as a key string.
            // wm_bed_admission_notice passes its own action name as the key.
            if (WmEventType.wm_live_2.toString().equals(bindevent)) {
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
                // The live module also receives the configured player type in the same bundle.
                bundle.putString("videoPlayerType", videoPlayerType);
                tvModularToActivity("MODULE_LIVE", bundle);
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
            } else if (WmEventType.wm_expense_info.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_ACCOUNT_INQUIRY",bundle);
            } else if (WmEventType.wm_example_edu.toString().equals(bindevent)) {
                // Shows a toast when the education app is not installed. Otherwise it launches
                // that app with web host, device id and title extras; NEW_TASK is needed to start
                // an activity from a non-activity context.
                if (!PackageUtil.checkAppInstalled(context, "cn.renleno.report.edu")) {
                    ToastUtil.showToast(getContext().getApplicationContext(), getContext().getResources().getString(R.string.uninstall_example_edu_app));
                } else {

                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("cn.renleno.report.edu");
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("webHost", DataProvider.getInstance().getWebUrl());
                        intent.putExtra("deviceId", DataProvider.getInstance().getDeviceId());
                        intent.putExtra("title", title);
                        getContext().startActivity(intent);
                    }
                }
            } else if (WmEventType.hwg_take_ticket.toString().equals(bindevent)) {
                // Outside the allowed periods, a fail dialog shows the configured tip instead.
                // Within them, the shared printer helper requests a ticket from mUrl.
                if (isPermitTakeTicketNow()) {
                    if (mHwgTakeTicketHelper == null) {
                        mHwgTakeTicketHelper = new HwgTakeTicketHelper(context, mPrintTemplateID, mPrintCount);//打印模板ID，打印张数
                    }
                    mHwgTakeTicketHelper.requestTakeTicket(mUrl);
                } else {
                    SweetAlertUtil.getInstance().showFailDialog(context, mForbidPeriodTipContent,
                            sweetAlertDialog -> sweetAlertDialog.dismiss());
                }
            } else if (WmEventType.wm_temperature.toString().equals(bindevent)) {
                showThermometerDialog();
            } else if (WmEventType.wm_room_control.toString().equals(bindevent)) {
                tvModularToActivity("MODULE_ROOM_CONTROL");
            } else {
                // Reached when bindevent is null or matches none of the listed types.
                ToastUtil.showToast(getContext(), "该元素未绑定触发类型,请修改节目!");
            }
        }
    }

    /**
     * Does nothing when there is no current inpatient. Otherwise it opens the message box for that
     * patient's id.
     */
    private void showBedMessageRemindHistoryDialog() {
        Inpatient inpatient = DataProvider.getInstance().getCurrentInpatient();
        if (inpatient != null) {
            BedMessageBoxDialog bedMessageBoxDialog = new BedMessageBoxDialog(getContext(), inpatient.getPatientId());
            bedMessageBoxDialog.show();
        }
    }

    /**
     * At most one thermometer dialog is kept. release dismisses it.
     */
    private ThermometerDialog dialog;

    /**
     * Dismisses any open dialog before creating a new one, so a retest from againThermometer
     * replaces the old dialog instead of stacking it.
     */
    public void showThermometerDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ThermometerDialog(context);
        dialog.setOnThermometerListener(this);
        dialog.show();
    }

    /**
     * Same as the two-argument form with no extra bundle.
     */
    private void tvModularToActivity(String strValue) {
        tvModularToActivity(strValue, null);
    }

    /**
     * Creates a bundle when none is given, then adds the title and the module key; any "title"
     * already in the bundle is overwritten. It does nothing for an empty key or a missing
     * provider, and logs any exception.
     */
    private void tvModularToActivity(String strValue, Bundle bundle) {
        try {
            if (!TextUtils.isEmpty(strValue)) {
                if (iDataProvider != null) {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("title", title);
                    bundle.putString("tvModularToActivity", strValue);
                    iDataProvider.tvModularToActivity(bundle);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 发起备援
     */
    public void setBackUp() {
        // Locks on the class object, so backup requests from all ButtonEvent instances run one at
        // a time.
        synchronized (ButtonEvent.class) {
            if (programPlayer != null) {
                YhdjHelper.backUp(programPlayer, null);
            }
        }
    }

    /**
     * Does nothing unless this is a nursing button. It reapplies play's idle/busy image choice but
     * leaves the background as is when the needed drawable is null.
     */
    public void setNursingBackground() {
        if (WmEventType.wm_nursing.toString().equals(bindevent)) {
            if (CallState.getCurrentNursingState() == CallState.NURSING_STATE_IDLE) {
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
     * The backup counterpart of setNursingBackground, using the backup call state.
     */
    public void setBuckUpBackground() {
        if (WmEventType.wm_backup.toString().equals(bindevent)) {
            if (CallState.getCurrentBackupState() == CallState.BACKUP_STATE_IDLE) {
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
     * 显示通讯录
     */
    private void showAddressBookDialog(Context context) {

        PlayerInfo localPlayerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        if (localPlayerInfo == null) {
            return;
        }
        List<PlayerInfo> selectSelfWardHostDevices = PlayerInfoDbHelper.getInstance().selectSelfWardHostDevices(localPlayerInfo.getWardCode(), isPlayerAvcHost, isPlayerAvcHost1, isPlayerAvcBed);
        if (addressBookList.size() != 0) {
            addressBookList.clear();
        }
        if (selectSelfWardHostDevices != null) {
            addressBookList.addAll(selectSelfWardHostDevices);
        }
        if (addressBookDialog != null) {
            if (addressBookDialog.isShowing()) {
                addressBookDialog.dismiss();
            }
            addressBookDialog = null;
        }
        View popuwindow = LayoutInflater.from(context).inflate(R.layout.bed_address_book, null);
        addressBookDialog = new BaseDialog(context, R.style.dialogstyle1);
        addressBookDialog.setContentView(popuwindow);

        //关闭通讯录
        TextView shutDown = (TextView) popuwindow.findViewById(R.id.shut_down);
        //通讯录列表
        RecyclerView rv = (RecyclerView) popuwindow.findViewById(R.id.recycle);
        rv.setLayoutManager(new LinearLayoutManager(context));//这里用线性显示
        // Applies a 10 px gap around the rows.
        rv.addItemDecoration(new SpacesItemDecoration(10));
        // Binds each device row: a 1-based number, the device name, and a call button.
        adapter = new UniversalRecyclerAdapter<PlayerInfo>(R.layout.bed_address_book_item, context, addressBookList) {
            @Override
            public void setContent(ViewHolder holder, final PlayerInfo playerInfo, int position) {
                TextView id_order_text = (TextView) holder.itemView.findViewById(R.id.id_order_text);
                TextView id_name = (TextView) holder.itemView.findViewById(R.id.id_name);
                RelativeLayout rl = (RelativeLayout) holder.itemView.findViewById(R.id.id_rl);
                Button bt_call = (Button) holder.itemView.findViewById(R.id.bt_call);

                id_order_text.setTextColor(Color.WHITE);
                // Row numbers start at 1. Position 0 shows "1" and takes the odd-row colors, while
                // position 1 shows "2" and takes the white even-row colors.
                int i = position + 1;
                if (i % 2 == 0) {
                    //序号为偶数的行
                    id_order_text.setTextColor(Color.BLUE);
                    id_order_text.setBackgroundColor(Color.parseColor("#ffffff"));
                    id_name.setBackgroundColor(Color.parseColor("#ffffff"));
                    rl.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    //序号为奇数的行
                    id_order_text.setBackgroundColor(Color.parseColor("#4876FF"));
                    id_name.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    rl.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    id_order_text.setTextColor(Color.WHITE);
                }
                id_order_text.setText(i + "");

                id_name.setText(playerInfo.getName());
                bt_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//点击设备实行呼叫
                        // The caller is this device's database record and the callee is the row's
                        // device. The call uses type 0 and target mode 1, and is marked as video
                        // (2) only when isCallVoiceVideo is true.
                        PlayerInfo query = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                        if (query != null) {
                            UUID uuid = UUID.randomUUID();
                            String uuid1 = uuid.toString();
                            RtcCallModel rtcCallModel = new RtcCallModel(uuid1, query);
                            rtcCallModel.setPort(PortInfo.WEBRTC_SOCKET_PORT);
                            rtcCallModel.setCallType(0);
                            if (isCallVoiceVideo) {
                                rtcCallModel.setCallVoiceVideo(2);//视频
                            }
                            // A row device without a device id shows a toast and returns early. In
                            // that case the dialog stays open, unlike the other paths.
                            if (playerInfo == null || TextUtils.isEmpty(playerInfo.getDeviceId())) {
                                Toast.makeText(context, "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                rtcCallModel.setLocalObj(playerInfo);
                                rtcCallModel.setCallWithTarget(1);
                                DataProvider.getInstance().startCallActivity(context, rtcCallModel, true);
                            }
                        } else {
                            Toast.makeText(context, "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                        }
                        // Closes the address book after a call attempt or the "not bound" toast.
                        if (addressBookDialog.isShowing()) {
                            addressBookDialog.dismiss();
                        }
                    }
                });

            }
        };
        rv.setAdapter(adapter);
        shutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressBookDialog.dismiss();
            }
        });

        if (!addressBookDialog.isShowing()) {
            addressBookDialog.show();
        }
    }

    /**
     * Gives each item left, right and bottom space, and top space only for the first item. This
     * way neighbors are separated by one gap: with 10, the first row sits 10 below the top and
     * rows are 10 apart.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            //首项顶部留白
            if (parent.getChildPosition(view) == 0)
                outRect.top = space;
        }
    }

    /**
     * Animates both scale axes together over 200 ms, from the current scale to 1.15 on focus or
     * back to 1.0 on blur. Starting from the current scale lets an interrupted animation continue
     * without a jump.
     */
    private void zoom(boolean focus) {
        AnimatorSet set = new AnimatorSet();
        float end = focus ? 1.15f : 1.0f;
        ObjectAnimator sx = ObjectAnimator.ofFloat(ButtonEvent.this, "scaleX", getScaleX(), end);
        ObjectAnimator sy = ObjectAnimator.ofFloat(ButtonEvent.this, "scaleY", getScaleY(), end);
        set.playTogether(sx, sy);
        set.setDuration(200);
        set.start();
    }

    /**
     * Target type for GSON parsing of actionDataStr. Its field names are the JSON keys, so
     * renaming a field changes which key is read.
     */
    public class ActionParameter {

        /**
         * actionType : wm_avc_call
         * title : modular_card_name
         * callVoiceVideo : 1
         * playerAvcHost : true
         * playerAvcHost1 : true
         * playerAvcBed : false
         */

        private String actionType;
        private String title;
        private String callVoiceVideo;
        private boolean playerAvcHost;
        private boolean playerAvcHost1;
        private boolean playerAvcBed;

        private String callContent;
        private String videoPlayerType;
        private String countdownTypeDefault;
        private String url;
        private String textTemplate;//printTemplateID
        /**
         * 1 sheet unless the JSON gives a value. setElement still clamps anything below 1.
         */
        private int printCount = 1;//打印张数
        /**
         * The time-window fields have getters only, so their values come solely from the parsed
         * JSON.
         */
        private boolean isEnableTakeTicketTimeSet;
        private String takeTicketPeriod1_startTime;
        private String takeTicketPeriod1_endTime;
        private String takeTicketPeriod2_startTime;
        private String takeTicketPeriod2_endTime;
        private String forbidPeriodTipContent;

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

        public int getPrintCount() {
            return printCount;
        }

        public void setPrintCount(int printCount) {
            this.printCount = printCount;
        }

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
    }

    /**
     * Called by the thermometer dialog when the user asks to measure again. It replaces the dialog
     * with a fresh one.
     */
    @Override
    public void againThermometer() {
        showThermometerDialog();
    }

    /**
     * Always allows when the time window is disabled. Otherwise it allows when now falls in period
     * 1 or period 2, so enabling the window with both periods empty blocks every click.
     */
    private boolean isPermitTakeTicketNow() {
        if (!isEnableTakeTicketTimeSet)
            return true;
        if (isInsideTimePeriod(mTakeTicketPeriod1StartTime, mTakeTicketPeriod1EndTime))
            return true;
        return isInsideTimePeriod(mTakeTicketPeriod2StartTime, mTakeTicketPeriod2EndTime);
    }

    /**
     * Parses "HH:mm" start and end times onto today's date, with seconds set to 0. Empty input, or
     * text without a colon or number, gives false; parse errors are logged.
     */
    private boolean isInsideTimePeriod(String startTime, String endTime) {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))
            return false;
        Calendar mCalendarNow = Calendar.getInstance();
        try {
            Calendar mCalendarperiod1StartTime = Calendar.getInstance();
            mCalendarperiod1StartTime.set(Calendar.SECOND, 0);
            mCalendarperiod1StartTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTime.split(":")[0]));
            mCalendarperiod1StartTime.set(Calendar.MINUTE, Integer.parseInt(startTime.split(":")[1]));

            Calendar mCalendarperiod1EndTime = Calendar.getInstance();
            mCalendarperiod1EndTime.set(Calendar.SECOND, 0);
            mCalendarperiod1EndTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTime.split(":")[0]));
            mCalendarperiod1EndTime.set(Calendar.MINUTE, Integer.parseInt(endTime.split(":")[1]));

            // Exactly at start counts as inside. Otherwise now must be after start and before end.
            // For "08:00"-"11:30", 09:15 is inside and 11:31 is not, and a start later than the
            // end leaves no time inside.
            if (!mCalendarNow.equals(mCalendarperiod1StartTime)) {
                if (!mCalendarNow.after(mCalendarperiod1StartTime))
                    return false;
                if (!mCalendarNow.before(mCalendarperiod1EndTime))
                    return false;
            }
            return true;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log("isInsideTimePeriod " + e);
        }
        return false;
    }

    /**
     * Only minute ticks refresh the ticket button's alpha. Time and timezone change broadcasts are
     * received but only logged.
     */
    private class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK)) {
                if (WmEventType.hwg_take_ticket.toString().equals(bindevent)) {
                    itemButton.setAlpha(isPermitTakeTicketNow() ? 1 : 0.5f);
                }
            }
            // Logs every received broadcast with the current timestamp at error level.
            Log.e(tag, "ACTION_TIME_TICK " + intent.getAction() + "," + DateUtil.getDateFormat("yyyyMMddHHmmss", new Date()));
        }
    }
}
