/*
 * Shows a family phone list for a card id handed in through logon, and lets the user dial an entry
 * through command strings sent to telephoneKey. GetUpdataStudentThread fetches the list from the
 * server with OkHttp. The reply, the call-status events that doAction receives, and timed messages
 * are all funnelled into one Handler, and every view change happens there. Starting and ending a
 * call are reported to the server: the record id returned by the start upload is kept and sent
 * with the end upload. setElement must run first, because it creates the handler, the thread, the
 * views and the adapter.
 */
package cn.renleno.www.playercomponents.components.util;
import cn.renleno.www.player.widget.view.CircleImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.telephone.TelephoneCallRecordModel;
import cn.renleno.www.models.telephone.TelephoneEnum;
import cn.renleno.www.models.telephone.TelephoneStudentFamilyModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.TelephoneKey;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.ViewHolder;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Relies on context, telephoneKey and iDataProvider from TelephoneKeyView. The fields
 * isCanCallPhone, isCallStyle, phoneNum, studentCardId and connectPhoneID carry call state from
 * one handler message to the next.
 */
public class TelephoneKeyViewB extends TelephoneKeyView {
    /**
     * Message codes for the switch in init. Senders usually remove a pending message with the same
     * code before posting, so a burst of events collapses into one queued message.
     */
    private final static int HANDLER_RESULT_ERROR = 1;
    private final static int HANDLER_RESULT_FAMILY_PHONE_INFO = 2;
    private final static int HANDLER_DISMISS_VIEW = 3;
    private final static int HANDLER_CALL_SUCCESS = 4;
    private final static int HANDLER_CALL_END = 5;
    private final static int HANDLER_CALL_IN = 6;
    private final static int HANDLER_HKS_OFF = 7;
    private final static int HANDLER_HKS_ON = 8;
    private final static int HANDLER_OK = 9;
    private final static int HANDLER_CALL_TIME = 10;
    private final static int HANDLER_UPDATA_CALL_SUCCESS = 11;//拨打电话有回执
    private final static int HANDLER_CALL_SUCCESS_DIALTIME = 12;//拨打电话成功并且通话超过通话时长结束
    private final static int HANDLER_CANCEL_CHANGE = 13;
    private final static int HANDLER_NORESPONSE = 14;
    private final static int HANDLER_CCID = 15;
    private final static int HANDLER_NO_CCID = 16;//无SIM卡

    private ImageButton button_hang;//挂断电话
    private RelativeLayout call_rl;//打电话时显示的界面.
    private CircleImageView phone_image_im;//打电话时显示拨打群组的图像.
    private TextView text_phone_name,text_phone_time;//打电话时显示拨打群组的姓氏和群组的拨打时间.

    /**
     * Set when the call-begin status arrives; each HANDLER_CALL_TIME tick subtracts it from the
     * current time.
     */
    private long callStartTime;
    /**
     * Created and started in init, stopped and dropped in release.
     */
    private GetUpdataStudentThread getUpdataStudentThread;
    /**
     * Server endpoint for all three POST requests. urlImg is a prefix to which an entry's file id
     * is appended to load its avatar; when urlImg is empty, avatars are not loaded.
     */
    private String url = "";
    private String urlImg = "";
    /**
     * When true the view is never hidden by this class; when false it appears only while a list is
     * shown or a call is active.
     */
    private boolean isPersonalCenter = false;
    /**
     * Call length limit in milliseconds after setElement converts it from minutes; 0 means no
     * limit.
     */
    private long dialTime = 0;
    /**
     * Base size from which every text size and image size below is scaled.
     */
    private int textsize = 30;

    private RecyclerView recycleViewData;//个人界面
    private UniversalRecyclerAdapter<TelephoneStudentFamilyModel.FamilyModels> recycleViewDataAdapter;
    private View view;
    private Handler handler;
    /**
     * Only one request is tracked at a time: each new request cancels the previous one, so
     * starting a call-record upload cancels a family-list fetch that is still pending.
     */
    private Call call = null;
    private Request request = null;
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();
    private String tag = TelephoneKeyViewA.class.getSimpleName();
    /**
     * Auto-hide delay in milliseconds; setElement replaces it, and 30000 is also its fallback
     * there.
     */
    private long dismissViewTime = 30000;
    private boolean isCallStyle = false;//是否是通话状态
    /**
     * Number to dial after the SIM check, or the caller's number for an incoming call; the hang
     * button clears it.
     */
    private String phoneNum = null;
    private boolean isCanCallPhone = false;//是否能拨打电话
    /**
     * Record id from the last upload reply that was not "true"; CALL_END sends it with the
     * end-of-call upload.
     */
    private String connectPhoneID = null;
    /**
     * Card id whose family list last loaded; written on the OkHttp callback thread and read on the
     * handler thread. Errors and dismissal clear it, which stops later call-start uploads.
     */
    private String studentCardId = null;
    /**
     * Sent with the list request and the call-start request.
     */
    private String mDeviceId;

    /**
     * Reads the device id and both server addresses from the context and starts hidden. The views
     * are not built until setElement.
     */
    public TelephoneKeyViewB(Context context, String style, TelephoneKey telephoneKey) {
        super(context, style, telephoneKey);
        mDeviceId = Utils.getDeviceId(context);
        url = Utils.getDownloadServerWebUri(context);
        urlImg = Utils.getDownloadServerWebUri2(context);
        setVisibility(View.GONE);//初始化隐藏
    }

    /**
     * Each setting is parsed in its own try, so a missing or malformed value falls back to its
     * default without affecting the others.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        ElementData elementData = null;
        // If this throws, elementData stays null, every get below throws, and each setting takes
        // its default.
        try {
            elementData = element.getElementData();
        } catch (Exception e) {
        }
        try {
            textsize = Integer.parseInt(elementData.get("textsize"));
        } catch (Exception e) {
            textsize = 30;
        }
        try {
            isPersonalCenter = Boolean.parseBoolean(elementData.get("isPersonalCenter"));
        } catch (Exception e) {
            isPersonalCenter = false;
        }
        try {
            dialTime = Integer.parseInt(elementData.get("dialTime"));//分钟
        } catch (Exception e) {
            dialTime = 0;
        }
        // Minutes to milliseconds, e.g. "3" becomes 60 * 3 * 1000 = 180000 ms.
        if (dialTime != 0)
            dialTime = 60L * dialTime * 1000L;
        try {
            dismissViewTime = Integer.parseInt(elementData.get("dismissViewTime"));
        } catch (Exception e) {
            dismissViewTime = 0;
        }
        // A value of "2" gives 120000 ms. A missing, unparsable or zero value gives the 30000 ms
        // fallback.
        if (dismissViewTime != 0)
            dismissViewTime = 60L * dismissViewTime * 1000L;//分钟
        else
            dismissViewTime = 30000;

        // Order matters: the settings above are read by initView, init creates the handler the
        // adapter callbacks post to, initView assigns recycleViewData before the adapter is
        // attached, and the adapter must exist before its click listener is set.
        init();
        initView();
        setRecyclerViewAdapter();
        setRecyclerViewLitener();
    }

    /**
     * Wires row clicks to start a call and the hang button to end one.
     */
    private void setRecyclerViewLitener() {
        recycleViewDataAdapter.setOnItemClickLitener(new UniversalRecyclerAdapter.OnItemClickLitener<TelephoneStudentFamilyModel.FamilyModels>() {
            @Override
            public void onItemClick(View view, int position, TelephoneStudentFamilyModel.FamilyModels data) {
                //点击任何一个item发起想要电话
                if (isCanCallPhone) {//保证只能拨打一次
                    // Reached only while isCanCallPhone is true. HKS_ON sets it; HKS_OFF, the
                    // no-SIM timeout and the hang button clear it.
                    if (call_rl != null && call_rl.getVisibility() != View.VISIBLE)
                        call_rl.setVisibility(View.VISIBLE);
                    if (recycleViewData != null && recycleViewData.getVisibility() != View.GONE)
                        recycleViewData.setVisibility(View.GONE);

                    //电话动态加载数据
                    if (!TextUtils.isEmpty(data.getName()))
                        text_phone_name.setText(data.getName());
                    else
                        text_phone_name.setText("");

                    // Dialing takes two steps: the SIM query goes out now, and the number stored
                    // in phoneNum below is dialed only when doAction reports CCID.
                    telephoneKey.onClickTelephoneKeyView("AT+CCID?\r\n");//获取SIM卡信息

                    text_phone_time.setText(context.getResources().getString(R.string.calling));
                    if (!TextUtils.isEmpty(urlImg))
                        Picasso.get()
                                .load(urlImg + data.getFileId())//fileId
                                .error(R.drawable.headimage)
                                .transform(Utils.getTransformation(phone_image_im))
                                .into(phone_image_im);//头像
                    phoneNum = data.getPhoneNumber();
                    // Restarts the 3000 ms no-SIM timeout, so a repeated click does not let an
                    // older timeout fire early; HANDLER_CCID cancels it.
                    handler.removeMessages(HANDLER_NO_CCID);
                    handler.sendEmptyMessageDelayed(HANDLER_NO_CCID, 3000);
                } else {
                    Utils.showToast(context, context.getString(R.string.pick_up_phone_again));
                }
            }
        });
        // Returns to the list, sends hang-up and blocks further dialing until the next HKS_ON.
        // isCallStyle is left for CALL_END or HKS_OFF to reset.
        button_hang.setOnClickListener(new OnClickListener() {
           @Override
            public void onClick(View v) {
                if (call_rl != null && call_rl.getVisibility() != View.GONE)
                    call_rl.setVisibility(View.GONE);
                if (recycleViewData != null && recycleViewData.getVisibility() != View.VISIBLE)
                    recycleViewData.setVisibility(View.VISIBLE);
                // Sends the hang-up command to telephoneKey.
                telephoneKey.onClickTelephoneKeyView("ATH\r\n");//挂断电话
                phoneNum = null;
                isCanCallPhone = false;//拨打电话是否操作过
            }
        });
    }

    /**
     * The Handler(Callback) constructor binds to the calling thread's Looper, so all view updates
     * below run on the thread that called setElement.
     */
    private void init() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // A failed or empty server reply forgets the card id, so no call-start record
                    // is uploaded for it, and shows the message text.
                    case HANDLER_RESULT_ERROR://网络错误入栈
                        try {
                            studentCardId = null;
                            Utils.showToast(context, (String) msg.obj);
                        } catch (Exception e) {
                        }
                        break;
                    // Replaces the list contents; the call pane is swapped for the list only when
                    // no call is active.
                    case HANDLER_RESULT_FAMILY_PHONE_INFO:
                        if (!isCallStyle) {
                            if (call_rl != null && call_rl.getVisibility() != View.GONE)
                                call_rl.setVisibility(View.GONE);
                            if (recycleViewData != null && recycleViewData.getVisibility() != View.VISIBLE)
                                recycleViewData.setVisibility(View.VISIBLE);
                        }
                        ArrayList<TelephoneStudentFamilyModel.FamilyModels> familyModels = (ArrayList<TelephoneStudentFamilyModel.FamilyModels>) msg.obj;
                        if (recycleViewDataAdapter != null)
                            recycleViewDataAdapter.changeData(familyModels);
                        // Outside the personal centre the view appears only with a list. It hides
                        // again after dismissViewTime unless a call is in progress or a call status
                        // message arrives first.
                        if (!isPersonalCenter) {
                            view.setVisibility(View.VISIBLE);
                            handler.removeMessages(HANDLER_DISMISS_VIEW);
                            if (!isCallStyle)
                                handler.sendEmptyMessageDelayed(HANDLER_DISMISS_VIEW, dismissViewTime);
                        }
                        break;
                    // Empties the list and forgets the card id; outside the personal centre it
                    // also hides the whole view.
                    case HANDLER_DISMISS_VIEW:
                        if (recycleViewDataAdapter != null)
                            recycleViewDataAdapter.changeData(null);
                        if (!isPersonalCenter)
                            view.setVisibility(View.GONE);
                        studentCardId = null;
                        break;
                    // Any call-status string marks a call as active. The dialing and ringing
                    // statuses must match exactly, while call-begin is matched with contains.
                    case HANDLER_CALL_SUCCESS://收到拨打电话成功
                        handler.removeMessages(HANDLER_CALL_SUCCESS);
                        isCallStyle = true;
                        try {
                            String median = (String) msg.obj;
                            if (!TextUtils.isEmpty(median)) {//在通话界面就不需要注销了
                                if (median.equals("+CALL STATUS:DIALING\r\n")) {
                                    text_phone_time.setText(context.getResources().getString(R.string.calling));
                                } else if (median.equals("+CALL STATUS:DIAL SUCCESS\r\n")) {
                                    text_phone_time.setText(context.getResources().getString(R.string.rang_the_bell));
                                } else if (median.contains("+CALL STATUS:CALL BEGIN\r\n")) {
                                    text_phone_time.setText(context.getResources().getString(R.string.call_time));
                                    handler.removeMessages(HANDLER_CALL_TIME);
                                    // Starts the once-per-second elapsed-time display from this
                                    // moment.
                                    callStartTime = System.currentTimeMillis();
                                    handler.sendEmptyMessageDelayed(HANDLER_CALL_TIME, 1000);

                                    handler.removeMessages(HANDLER_CANCEL_CHANGE);
                                    // HANDLER_CANCEL_CHANGE reposts itself every 5000 ms, so this
                                    // starts a loop that runs until CALL_END, HKS_OFF or the
                                    // no-SIM path removes it.
                                    handler.sendEmptyMessage(HANDLER_CANCEL_CHANGE);

                                    // A start record is uploaded only when a family list has
                                    // loaded and a number is known; the reply's record id arrives
                                    // through HANDLER_UPDATA_CALL_SUCCESS.
                                    if (!TextUtils.isEmpty(studentCardId) && !TextUtils.isEmpty(phoneNum)) {
                                        uploadCallRecord(studentCardId, phoneNum);//改变状态
                                    }
                                }
                                // Keeps the view up and cancels auto-hide for as long as call
                                // statuses arrive.
                                if (!isPersonalCenter) {
                                    view.setVisibility(View.VISIBLE);
                                    handler.removeMessages(HANDLER_DISMISS_VIEW);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Restarted on every status message, so the limit counts from the most
                        // recent status. With a 180000 ms limit and call-begin as the last status,
                        // hang-up is sent 3 minutes later.
                        if (dialTime != 0) {
                            handler.removeMessages(HANDLER_CALL_SUCCESS_DIALTIME);
                            handler.sendEmptyMessageDelayed(HANDLER_CALL_SUCCESS_DIALTIME, dialTime);
                        }
                        break;
                    // Stops the call timer, the cancel-change loop and the dial limit, then
                    // returns to the list. isCanCallPhone is not touched here.
                    case HANDLER_CALL_END:
                        isCallStyle = false;
                        handler.removeMessages(HANDLER_CALL_SUCCESS_DIALTIME);
                        handler.removeMessages(HANDLER_CANCEL_CHANGE);
                        handler.removeMessages(HANDLER_CALL_TIME);
                        text_phone_time.setText(context.getResources().getString(R.string.calling));//默认是正在呼叫中
                        // Sends the end-of-call upload only when the start upload returned a
                        // record id.
                        if(!TextUtils.isEmpty(connectPhoneID)){
                            uploadCallEndRecord(connectPhoneID);
                        }
                        if (!isPersonalCenter)
                            view.setVisibility(View.GONE);
                        if (call_rl != null && call_rl.getVisibility() != View.GONE)
                            call_rl.setVisibility(View.GONE);
                        if (recycleViewData != null && recycleViewData.getVisibility() != View.VISIBLE)
                            recycleViewData.setVisibility(View.VISIBLE);
                        break;
                    // An incoming call always switches to the call pane. When the data has at
                    // least one comma, the trimmed second field is taken as the caller, e.g. "a,
                    // b,c" gives "b". A message without data (null obj) only switches panes.
                    case HANDLER_CALL_IN://来电中
                        if (view != null && view.getVisibility() != View.VISIBLE)
                            view.setVisibility(View.VISIBLE);
                        if (call_rl != null && call_rl.getVisibility() != View.VISIBLE)
                            call_rl.setVisibility(View.VISIBLE);
                        if (recycleViewData != null && recycleViewData.getVisibility() != View.GONE)
                            recycleViewData.setVisibility(View.GONE);
                        try {
                            String median = (String) msg.obj;
                            if (!TextUtils.isEmpty(median)) {
                                String[] split = median.split(",");
                                if (split.length > 1) {
                                    median = split[1].trim();
                                    // Stored so a later call-begin status can upload a start
                                    // record with this number.
                                    phoneNum = median;
                                    text_phone_name.setText(median);
                                    text_phone_time.setText(context.getResources().getString(R.string.calling_end));
                                    Picasso.get()
                                            .load(R.drawable.headimage)
                                            .error(R.drawable.headimage)
                                            .transform(Utils.getTransformation(phone_image_im))
                                            .into(phone_image_im);//头像
                                    handler.removeMessages(HANDLER_CANCEL_CHANGE);
                                    handler.sendEmptyMessage(HANDLER_CANCEL_CHANGE);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    // Resets to the list, blocks dialing until HKS_ON and stops the timer and
                    // cancel-change loop. Passes true to cancelChangeTroubleshooting, the opposite
                    // of the call-time calls.
                    case HANDLER_HKS_OFF:
                        handler.removeMessages(HANDLER_HKS_OFF);
                        handler.removeMessages(HANDLER_CANCEL_CHANGE);
                        isCanCallPhone = false;//设为false说明拨打过电话
                        handler.removeMessages(HANDLER_CALL_TIME);
                        text_phone_time.setText(context.getResources().getString(R.string.calling));//默认是正在呼叫中
                        if (call_rl != null && call_rl.getVisibility() != View.GONE)
                            call_rl.setVisibility(View.GONE);
                        if (recycleViewData != null && recycleViewData.getVisibility() != View.VISIBLE)
                            recycleViewData.setVisibility(View.VISIBLE);
                        isCallStyle = false;
                        if(iDataProvider!=null)
                            iDataProvider.cancelChangeTroubleshooting(true);//及时恢复故障
                        break;
                    case HANDLER_HKS_ON:
                        handler.removeMessages(HANDLER_HKS_ON);
                        isCanCallPhone = true;//设为true说明可拨打电话
                        break;
                    case HANDLER_OK:
                        break;
                    // Formats elapsed milliseconds as a duration. 125000 ms shows "02:05", and
                    // 3725000 ms reaches the one-hour switch and shows "01:02:05". Each tick
                    // reschedules itself and also restarts the cancel-change loop immediately.
                    case HANDLER_CALL_TIME:
                        handler.removeMessages(HANDLER_CALL_TIME);
                        long callTime = System.currentTimeMillis() - callStartTime;
                        SimpleDateFormat sdf;
                        if (callTime >= 1000 * 60 * 60) {
                            sdf = new SimpleDateFormat("HH:mm:ss");
                        } else {
                            sdf = new SimpleDateFormat("mm:ss");
                        }
                        // elapsed time, not a wall-clock time
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        text_phone_time.setText(sdf.format(callTime));
                        handler.sendEmptyMessageDelayed(HANDLER_CALL_TIME, 1000);
                        handler.removeMessages(HANDLER_CANCEL_CHANGE);
                        handler.sendEmptyMessage(HANDLER_CANCEL_CHANGE);
                        break;
                    // Replies from both uploads land here. "true" clears the stored record id, any
                    // other non-empty string becomes the new id, and an empty value leaves it
                    // unchanged.
                    case HANDLER_UPDATA_CALL_SUCCESS:
                        try {
                            String success = (String) msg.obj;
                            if (!TextUtils.isEmpty(success)) {
                                if ("true".equals(success)) {
                                    connectPhoneID = null;
                                } else {
                                    connectPhoneID = success;
                                }
                            }
                            Log.w(tag,"HANDLER_UPDATA_CALL_SUCCESS:"+success);
                        }catch (Exception e){
                            connectPhoneID = null;
                        }
                        break;
                    // The dial limit only sends hang-up and a toast; resetting the view is left to
                    // the events that follow.
                    case HANDLER_CALL_SUCCESS_DIALTIME:
                        handler.removeMessages(HANDLER_CALL_SUCCESS_DIALTIME);
                        //一般情况dialTime>0ms
                        telephoneKey.onClickTelephoneKeyView("ATH\r\n");//挂断电话
                       Utils.showToast(context,context.getResources().getString(R.string.end_of_call));
                        break;
                    // Calls the data provider with false, then schedules itself again 5000 ms
                    // later.
                    case HANDLER_CANCEL_CHANGE:
                        try {
                            if(iDataProvider!=null) {
                                iDataProvider.cancelChangeData();
                                iDataProvider.cancelChangeTroubleshooting(false);//及时取消故障
                            }
                            handler.removeMessages(HANDLER_CANCEL_CHANGE);
                            handler.sendEmptyMessageDelayed(HANDLER_CANCEL_CHANGE,5000);
                        }catch (Exception e){}
                        break;
                    case HANDLER_NORESPONSE:
                        Utils.showToast(context,context.getResources().getString(R.string.no_response));
                        break;
                    // The SIM reply cancels the no-SIM timeout and dials the stored number, if
                    // there is one.
                    case HANDLER_CCID:
                        handler.removeMessages(HANDLER_NO_CCID);
                        if (!TextUtils.isEmpty(phoneNum))
                            telephoneKey.onClickTelephoneKeyView("ATD" + phoneNum + ";" + "\r\n");//拨打电话
                        break;
                    // No SIM reply within 3000 ms of a row click: shows a toast, then performs the
                    // same reset as HKS_OFF.
                    case HANDLER_NO_CCID:
                        handler.removeMessages(HANDLER_NO_CCID);
                        Utils.showToast(context,context.getResources().getString(R.string.no_sim));//无SIM卡
                        handler.removeMessages(HANDLER_HKS_OFF);
                        handler.removeMessages(HANDLER_CANCEL_CHANGE);
                        isCanCallPhone = false;//设为false说明拨打过电话
                        handler.removeMessages(HANDLER_CALL_TIME);
                        text_phone_time.setText(context.getResources().getString(R.string.calling));//默认是正在呼叫中
                        if (call_rl != null && call_rl.getVisibility() != View.GONE)
                            call_rl.setVisibility(View.GONE);
                        if (recycleViewData != null && recycleViewData.getVisibility() != View.VISIBLE)
                            recycleViewData.setVisibility(View.VISIBLE);
                        isCallStyle = false;
                        if(iDataProvider!=null)
                            iDataProvider.cancelChangeTroubleshooting(true);//及时恢复故障
                        break;
                }
                // Returning false lets the Handler also run its own handleMessage.
                return false;
            }
        });
        // Started here and kept running until release calls stopThread.
        getUpdataStudentThread = new GetUpdataStudentThread();
        getUpdataStudentThread.start();
    }

    /**
     * Builds the child view so it fills this layout and sizes it from textsize. At the default of
     * 30: name 51 sp, status 18 sp, avatar 90x90 px, hang button 120x60 px.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.telephone_key_view_b, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(view);

        ProgressBar recycleViewWait = (ProgressBar) view.findViewById(R.id.recycle_view_wait);//view
        TextView recycleViewTvNoData = (TextView) view.findViewById(R.id.recycle_view_tvNoData);
        recycleViewData = (RecyclerView) view.findViewById(R.id.recycle_view_data);
        call_rl = (RelativeLayout) view.findViewById(R.id.call_rl);//通话界面
        phone_image_im = (CircleImageView) view.findViewById(R.id.phone_image_im);
        text_phone_name = (TextView) view.findViewById(R.id.text_phone_name);
        text_phone_time = (TextView) view.findViewById(R.id.text_phone_time);
        button_hang = (ImageButton) view.findViewById(R.id.button_hang);//挂断

        text_phone_name.setTextSize((float) (textsize * 1.7));
        text_phone_time.setTextSize((float) (textsize * 0.6));

        RelativeLayout.LayoutParams phone_image_imLayoutParams = new RelativeLayout.LayoutParams(3 * textsize, 3 * textsize);
        phone_image_imLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        phone_image_imLayoutParams.addRule(RelativeLayout.ABOVE, R.id.text_phone_name);
        phone_image_im.setLayoutParams(phone_image_imLayoutParams);

        RelativeLayout.LayoutParams button_hangLayoutParams = new RelativeLayout.LayoutParams(4 * textsize, 2 * textsize);
        button_hangLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        button_hangLayoutParams.addRule(RelativeLayout.BELOW, R.id.text_phone_time);
        button_hangLayoutParams.setMargins(40, 40, 40, 40);
        button_hang.setLayoutParams(button_hangLayoutParams);

        // The loading spinner and the no-data text in the layout are always hidden.
        recycleViewWait.setVisibility(View.GONE);
        recycleViewTvNoData.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//垂直方向展示
        recycleViewData.setLayoutManager(linearLayoutManager);

        // Outside the personal centre the view stays hidden until a list or a call event shows it.
        if (!isPersonalCenter)
            view.setVisibility(View.GONE);
    }

    /**
     * The adapter starts with no data; HANDLER_RESULT_FAMILY_PHONE_INFO fills it. Rows scale from
     * textsize: at 30 the name is 30 sp, the number 18 sp and the avatar 75x75 px.
     */
    private void setRecyclerViewAdapter() {
        recycleViewDataAdapter = new UniversalRecyclerAdapter<TelephoneStudentFamilyModel.FamilyModels>
                (R.layout.telephone_family_item, context, null) {
            @Override
            public void setContent(ViewHolder adapterHolder, TelephoneStudentFamilyModel.FamilyModels item, int position) {
                CircleImageView studentFamilyImage = (CircleImageView) adapterHolder.getItemView().findViewById(R.id.student_family_image);
                TextView textName = (TextView) adapterHolder.getItemView().findViewById(R.id.text_name);
                TextView textPhoneNum = (TextView) adapterHolder.getItemView().findViewById(R.id.text_phone_num);

                textName.setTextSize(textsize);
                textPhoneNum.setTextSize((float) (textsize * 0.6));
                //imageview
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        (int) (textsize * 2.5),
                        (int) (textsize * 2.5));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                studentFamilyImage.setLayoutParams(layoutParams);
                //textview

                textName.setText(item.getName());
                textPhoneNum.setText(item.getPhoneNumber());
                // When urlImg is empty no image is requested, so the row shows whatever its layout
                // provides.
                if (!TextUtils.isEmpty(urlImg))
                    Picasso.get()
                            .load(urlImg + item.getFileId())//fileId
                            .error(R.drawable.headimage)
                            .transform(Utils.getTransformation(studentFamilyImage))
                            .into(studentFamilyImage);//头像

            }
        };
        recycleViewData.setAdapter(recycleViewDataAdapter);

    }

    /**
     * Turns telephone events into handler messages so the views change only on the handler thread.
     * CALL_SUCCESS and CALL_IN carry the action's "data" string. Enum values not listed are
     * ignored here, and the result always comes from the superclass.
     */
    @Override
    public boolean doAction(ActionData action) {
        TelephoneEnum telephoneEnum = action.getTelephoneEnum();
        if (telephoneEnum != null) {
            switch (telephoneEnum) {
                case CALL_END:
                    if (handler != null) {
                        handler.removeMessages(HANDLER_CALL_END);
                        handler.sendEmptyMessage(HANDLER_CALL_END);
                    }
                    break;
                case CALL_SUCCESS:
                    if (handler != null) {
                        // Dropping an unhandled status means that when two statuses arrive before
                        // the handler runs, only the later one is processed.
                        handler.removeMessages(HANDLER_CALL_SUCCESS);
                        Message message = Message.obtain();
                        message.what = HANDLER_CALL_SUCCESS;
                        message.obj = action.get("data");
                        handler.sendMessage(message);
                    }
                    break;
                case CALL_IN:
                    if (handler != null) {
                        // Messages with data are queued without removing earlier ones, so every
                        // incoming-call message with data is processed.
                        String median = action.get("data");
                        if (!TextUtils.isEmpty(median)) {
                            Message obtain = Message.obtain();
                            obtain.what = HANDLER_CALL_IN;
                            obtain.obj = median;
                            handler.sendMessage(obtain);
                        } else {
                            //空
                            handler.removeMessages(HANDLER_CALL_IN);
                            handler.sendEmptyMessage(HANDLER_CALL_IN);
                        }
                    }
                    break;
                case HKS_OFF:
                    if (handler != null) {
                        handler.removeMessages(HANDLER_HKS_OFF);
                        handler.sendEmptyMessage(HANDLER_HKS_OFF);
                    }
                    break;
                case HKS_ON:
                    if (handler != null) {
                        handler.removeMessages(HANDLER_HKS_ON);
                        handler.sendEmptyMessage(HANDLER_HKS_ON);
                    }
                    break;
                case OK:
                    if (handler != null) {
                        handler.removeMessages(HANDLER_OK);
                        handler.sendEmptyMessage(HANDLER_OK);
                    }
                    break;
                case NORESPONSE:
                    if (handler != null) {
                        handler.removeMessages(HANDLER_NORESPONSE);
                        handler.sendEmptyMessage(HANDLER_NORESPONSE);
                    }
                    break;
                case CCID:
                    if (handler != null) {
                        handler.removeMessages(HANDLER_CCID);
                        handler.sendEmptyMessage(HANDLER_CCID);
                    }
                    break;
            }
        }
        return super.doAction(action);
    }

    /**
     * Delegates to the superclass.
     */
    public void play() {//播放
        super.play();
    }

    public void pause() {//停止
        super.pause();

    }

    public void stop() {
        super.stop();
    }

    /**
     * Stops the polling thread, cancels any in-flight request and removes every pending message,
     * including the timers and the 5 s loop, before restoring troubleshooting with true. Errors in
     * that part are ignored; an error while removing views is logged.
     */
    public void release() {//回收上传
        super.release();
        try {
            if (getUpdataStudentThread != null) {
                getUpdataStudentThread.stopThread();
                getUpdataStudentThread = null;
            }
            if (call != null) {
                call.cancel();
                call = null;
            }
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            if(iDataProvider!=null)
                iDataProvider.cancelChangeTroubleshooting(true);
        } catch (Exception e) {
        }
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Draws this view onto the supplied canvas and ignores any drawing error.
     */
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            draw(canvas);
        } catch (Exception e) {
        }
    }

    public boolean topMost() {
        return super.topMost();
    }

    /**
     * Reports the end of the call with the record id, after cancelling any pending request. The
     * callback runs on an OkHttp worker thread, so every outcome is posted to the handler. An
     * empty body, a parse failure, a null model or an empty second field becomes an error message;
     * a successful reply posts its second field as the new record id; any other reply posts its
     * fourth field as the error text.
     */
    private void uploadCallEndRecord(String recordId) {
        if (!TextUtils.isEmpty(recordId)) {
            if (call != null) {
                call.cancel();
                call = null;
            }
            RequestBody builder = new FormBody.Builder()
                    .add("responderid", "EBPlayerResponder")
                    .add("action", "updateendtime")
                    .add("recordId", recordId)
                    .add("timestamp", "" + System.currentTimeMillis()).build();
            request = new Request.Builder().post(builder).url(url).build();
            call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Read on the worker thread before any parsing.
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                    } else {
                        TelephoneCallRecordModel telephoneCallRecordModel;
                        try {
                            telephoneCallRecordModel = GSONHelper.getInstance().fromJson(result, TelephoneCallRecordModel.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ComponentLogWriter.getLogWriter().log(e);
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
                            return;
                        }
                        if (telephoneCallRecordModel == null) {
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                        } else {
                            if (TextUtils.isEmpty(telephoneCallRecordModel.getSecond())) {
                                handler.removeMessages(HANDLER_RESULT_ERROR);
                                sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                            } else {
                                if (telephoneCallRecordModel.isFirst()) {
                                    Message msg = new Message();
                                    msg.what = HANDLER_UPDATA_CALL_SUCCESS;
                                    msg.obj = telephoneCallRecordModel.getSecond();
                                    handler.sendMessage(msg);
                                } else {//请求失败
                                    handler.removeMessages(HANDLER_RESULT_ERROR);
                                    sendMessage(HANDLER_RESULT_ERROR, telephoneCallRecordModel.getFourth());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    handler.removeMessages(HANDLER_RESULT_ERROR);
                    sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
                }
            });
        }
    }

    /**
     * Reports the start of a call with the device id, card id and number, and does nothing if
     * either argument is empty. The reply is handled the same way as the end-of-call upload, and
     * its second field becomes connectPhoneID.
     */
    private void uploadCallRecord(String studentId, String telephoneNumber) {
        if (!TextUtils.isEmpty(studentId) && !TextUtils.isEmpty(telephoneNumber)) {
            if (call != null) {
                call.cancel();
                call = null;
            }
            RequestBody builder = new FormBody.Builder()
                    .add("responderid", "EBPlayerResponder")
                    .add("action", "insertstartcallmsgs")
                    .add("deviceId", mDeviceId)
                    .add("cardid", studentId)//学号
                    .add("phoneNumber", telephoneNumber)//通话号码
                    .add("timestamp", "" + System.currentTimeMillis()).build();
            request = new Request.Builder().post(builder).url(url).build();
            call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                    } else {
                        TelephoneCallRecordModel telephoneCallRecordModel;
                        try {
                            telephoneCallRecordModel = GSONHelper.getInstance().fromJson(result, TelephoneCallRecordModel.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ComponentLogWriter.getLogWriter().log(e);
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
                            return;
                        }
                        if (telephoneCallRecordModel == null) {
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                        } else {
                            if (TextUtils.isEmpty(telephoneCallRecordModel.getSecond())) {
                                handler.removeMessages(HANDLER_RESULT_ERROR);
                                sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                            } else {
                                if (telephoneCallRecordModel.isFirst()) {
                                    Message msg = new Message();
                                    msg.what = HANDLER_UPDATA_CALL_SUCCESS;
                                    msg.obj = telephoneCallRecordModel.getSecond();
                                    handler.sendMessage(msg);
                                } else {//请求失败
                                    handler.removeMessages(HANDLER_RESULT_ERROR);
                                    sendMessage(HANDLER_RESULT_ERROR, telephoneCallRecordModel.getFourth());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    handler.removeMessages(HANDLER_RESULT_ERROR);
                    sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
                }
            });
        }

    }

    /**
     * Fetches the family list for one card, after cancelling any pending request. studentId is not
     * checked here; the polling thread passes only non-empty ids. A null list is treated as an
     * error, but an empty list is still shown.
     */
    private void getStudentFamilyPhone(String studentId) {
        if (call != null) {
            call.cancel();
            call = null;
        }
        RequestBody body = new FormBody.Builder()
                .add("responderid", "EBPlayerResponder")
                .add("action", "getstudentfamilyphonelist")
                .add("deviceId", mDeviceId)//设备ID
                .add("cardid", studentId)
                .add("timestamp", "" + System.currentTimeMillis()).build();
        request = new Request.Builder().post(body).url(url).build();
        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Drops an older list result that has not been handled yet, so only the newest
                // reply reaches the view.
                handler.removeMessages(HANDLER_RESULT_FAMILY_PHONE_INFO);
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    handler.removeMessages(HANDLER_RESULT_ERROR);
                    sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                } else {
                    TelephoneStudentFamilyModel telephoneStudentFamilyModel;
                    try {
                        telephoneStudentFamilyModel = GSONHelper.getInstance().fromJson(result, TelephoneStudentFamilyModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
                        return;
                    }
                    if (telephoneStudentFamilyModel == null) {
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                    } else {
                        if (telephoneStudentFamilyModel.getSecond() == null) {
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                        } else {
                            if (telephoneStudentFamilyModel.isFirst()) {
                                // The card id is recorded before the list is posted, so it is
                                // already set when a call started from this list begins.
                                studentCardId = studentId;
                                Message msg = new Message();
                                msg.what = HANDLER_RESULT_FAMILY_PHONE_INFO;
                                msg.obj = telephoneStudentFamilyModel.getSecond();
                                handler.sendMessage(msg);
                            } else {//请求失败
                                handler.removeMessages(HANDLER_RESULT_ERROR);
                                sendMessage(HANDLER_RESULT_ERROR, telephoneStudentFamilyModel.getFourth());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ComponentLogWriter.getLogWriter().log(e);
                handler.removeMessages(HANDLER_RESULT_ERROR);
                sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
            }
        });
    }

    /**
     * Takes a message from the handler's pool and queues it; the network callbacks use this from
     * worker threads.
     */
    private void sendMessage(int what, Object obj) {
        Message message = handler.obtainMessage(what, obj);
        message.sendToTarget();
    }

    /**
     * Hands the card id to the polling thread, which fetches its list once.
     */
    public void logon(String personalId) {//登录
        if (getUpdataStudentThread != null)
            getUpdataStudentThread.setStudentCardId(personalId);
    }

    /**
     * Drops any card id the thread has not picked up yet and dismisses at once instead of waiting
     * for the timer. The handler is created in setElement, so that must have run first.
     */
    public void logout() {//注销
        if (getUpdataStudentThread != null)
            getUpdataStudentThread.setStudentCardId(null);
        handler.removeMessages(HANDLER_DISMISS_VIEW);
        handler.sendEmptyMessage(HANDLER_DISMISS_VIEW);//直接隐藏视图
    }

    /**
     * Loops until stopThread. Each time it finds a non-empty id it starts one fetch and clears the
     * id. If logon is called twice before the loop reads the id, only the later id is fetched.
     */
    private class GetUpdataStudentThread extends Thread {
        private String studentCardId;
        private boolean isRun = true;

        GetUpdataStudentThread() {
            super("GetUpdataStudentThread");
        }

        void setStudentCardId(String scid) {
            studentCardId = scid;
        }

        /**
         * Ends the loop after its current pass and drops any unread id.
         */
        void stopThread() {
            isRun = false;
            studentCardId = null;
        }

        public void run() {
            while (isRun) {
                if (!TextUtils.isEmpty(studentCardId)) {
                    getStudentFamilyPhone(studentCardId);
                    studentCardId = null;
                }
            }
        }
    }
}
