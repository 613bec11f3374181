/*
 * Drives a doctor-facing queue screen. Once upData supplies login data, it polls a server for
 * queue entries and sorts them by state into waiting, passed, in-treatment and finished lists. The
 * user can then call, recall, finish or pass patients, change the password or log out. Every
 * request goes through OkHttpHelper with one shared callback, which picks its branch by the action
 * name found in the request URL. A Handler handles three message kinds: the repeating queue poll,
 * clock ticks posted from a Timer thread, and the timed closing of the finish notice. setElement
 * must run first, because it builds serverUrl, reads the intervals and inflates every view.
 */
package cn.renleno.www.playercomponents.components.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.androidCall.AndroidTReslutModel;
import cn.renleno.www.models.androidCall.LoginDeptModel;
import cn.renleno.www.models.androidCall.QueueModel;
import cn.renleno.www.models.androidCall.RoomModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.TijianCallingDevice;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.player.widget.view.CallingTitlePopup;
import cn.renleno.www.playercomponents.components.util.view.OutsideClickDialog;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.player.model.hospital.ActionItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.EvaluateTTSUtil;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.keyboard.KeyBoardUtils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Function：体检呼叫终端视图
 */
public class TijianCallingDeviceViewStyleA extends TijianCallingDeviceView {
    private View callingDeviceView;
    private android.widget.TextView doctor_name_and_id;
    private android.widget.TextView doctor_title;
    private Handler handler;
    private android.widget.TextView calling_dept_tv;
    private android.widget.TextView calling_room_tv;
    private AlwaysMarqueeTextView attend_treatment_tv;
    private RadioGroup rg_list;
    private RadioButton rb_list_wait;
    private RadioButton rb_list_ok;
    private RadioButton rb_list_over_num;
    private Button button_call;
    private ProgressBar calling_progressbar;
    private android.widget.TextView calling_tvNoData;
    private RecyclerView calling_list;
    private UniversalRecyclerAdapter mTvRecyclerTypeAdapter;
    private android.widget.TextView tv_title_reg_date;
    private android.widget.TextView tv_date;
    private android.widget.TextView tv_time;
    private android.widget.TextView tv_week;
    /**
     * Selects the list tab on show: 1 waiting, 2 finished, 3 passed. The radio listener and the
     * refresh switch in the callback must use this same numbering.
     */
    private int rglistID = 1;
    private List<QueueModel> waitQueueModels;//正在排队
    private List<QueueModel> okQueueModels;//已诊结
    private List<QueueModel> over_numQueueModels;//已过号
    private List<QueueModel> treatmentQueueModels;//正在就诊
    /**
     * Waiting list from the previous poll, used only to decide the spoken prompt; null means no
     * poll has answered since login.
     */
    private List<QueueModel> outWaitQueueModels;//TTS正在排队
    /**
     * Message codes for the handler. Each handler branch removes its own code before acting, so
     * queued duplicates of that code collapse into one run.
     */
    private static final int UPDATAQUEUE = 10001; //队列更新
    /**
     * Delay in milliseconds between queue polls. setElement overwrites it from config, and the
     * handler raises any value below 5000 to 5000 before scheduling.
     */
    private long updateQueueTime = 30 * 1000L;
    /**
     * Decides what button_call sends. True sends CALL for the first waiting entry; false sends
     * CALLAGAIN for every in-treatment entry. Each successful poll resets it from whether anyone
     * is in treatment.
     */
    private boolean isCallNotRecall = true; //是否是呼叫，FALSE为重呼
    private SimpleCallBack<String> callback;//okhttp3的回调
    /**
     * Server stateID values. An entry whose stateID matches none of these four goes into no list
     * and is neither shown nor counted.
     */
    private static final int WAIT_QUEUE_STATE_ID = 1;//正在排队
    private static final int TREATMENT_QUEUE_STATE_ID = 5;//正在就诊
    private static final int OK_QUEUE_STATE_ID = 6;//已诊结
    private static final int OVER_NUM_QUEUE_STATE_ID = 2;//已过号
    private static final int UPDATETIME = 10002;//更新时间
    private static final int HIMECALLALERT = 10003;//关闭诊结提示框
    private int timeout = 10000;//计时器执行间隔
    private Timer timer;
    private static final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};//天
    /**
     * Login data stored by upData. doctorID and roomModel guard every request, and call also
     * requires loginDeptModel.
     */
    private RoomModel roomModel;
    private String doctorID;
    /**
     * Request prefix ending in "&action=", built in setElement. It is null when no usable url is
     * configured, and then every request guard fails.
     */
    private String serverUrl;
    private LoginDeptModel loginDeptModel;
    private CallingTitlePopup callingTitlePopup;
    private EditText et_change_pw_out;
    private EditText et_change_pw_new;
    private EditText et_change_pw_ok_new;
    /**
     * Password-change dialog, built once by createDialog and reused. buildDialog shows it and
     * cancelMessageBox hides and clears it.
     */
    private Dialog dialog;
    private static final String TREATMENTEND = "TreatmentEnd";//确定已诊
    private static final String PASS = "Pass";//确定过号
    private static final String CALL = "Call";//呼叫
    private static final String CALLAGAIN = "CallAgain";//重呼
    /**
     * Holds at most one finish notice. getSweetAlertDialog and dismissDialog replace and clear it
     * while holding the object lock.
     */
    private SweetAlertDialog treatmentEndDialog = null;
    private boolean isNoCallHaveWait = true;//TTS播放正在排队,FALSE播放,TRUE不播放
    private EvaluateTTSUtil ttsUtil;//TTS播放
    private int voiceNumberTimeSpan = 1 * 1000;//TTS播放间隔
    private int voiceNumberTime = 1;//TTS播放次数
    private long callAlertTime = 3 * 1000L;//诊结提示框的显示时间

    /**
     * Passes the text with voiceNumberTime (1) as its count and starts playback. init built the
     * helper with a 1000 ms gap setting.
     */
    private void setSpeakText(String message) {
        if (ttsUtil != null) {
            ttsUtil.add(message, voiceNumberTime);
            ttsUtil.startSpeak();
        }
    }

    private void shutdownTTS() {
        if (ttsUtil != null) {
            ttsUtil.shutdown();
        }
    }


    /**
     * init runs after the superclass constructor, so the inherited context is ready for the TTS
     * helper, toasts and the Handler. No views exist until setElement calls initView.
     */
    public TijianCallingDeviceViewStyleA(Context context, String type, TijianCallingDevice callingDevice) {
        super(context, type, callingDevice);
        init();
    }

    /**
     * Creates the TTS helper and a Handler bound to the constructing thread's Looper. It also
     * creates the shared HTTP callback and a daemon Timer that posts UPDATETIME every 10000 ms
     * after a first delay of 10000 ms.
     */
    private void init() {
        ttsUtil = new EvaluateTTSUtil(context, voiceNumberTimeSpan, true);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The request and its rescheduling happen only when serverUrl, doctorID and both
                // room IDs are present. Otherwise the message is dropped and polling stops until
                // updateQueue or play posts a new one.
                if (msg.what == UPDATAQUEUE) {
                    handler.removeMessages(UPDATAQUEUE);
                    if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(doctorID) && roomModel != null && !TextUtils.isEmpty(roomModel.getDepartmentID()) && !TextUtils.isEmpty(roomModel.getRoomID())) {
                        try {
                            // Only the doctor and room identifiers are sent. The reply reaches the
                            // TiJianUpdateQueueInfo branch of the callback, while the next poll is
                            // already scheduled below, whatever the reply turns out to be.
                            OkHttpHelper.getInstance().get(serverUrl + "TiJianUpdateQueueInfo" + "&doctorID=" + doctorID + "&deptID=" + roomModel.getDepartmentID() + "&roomID=" + roomModel.getRoomID(), callback);
                        } catch (Exception e) {
                        }
                        // Lower bound for the poll delay: a configured "3" gives 3000 and is
                        // raised to 5000, while "45" gives 45000 and stays.
                        if (updateQueueTime < 5000L) {
                            updateQueueTime = 5000L;
                        }
                        // Removing again right before scheduling keeps exactly one pending poll,
                        // even if another UPDATAQUEUE was posted while the request was being
                        // issued.
                        handler.removeMessages(UPDATAQUEUE);
                        handler.sendEmptyMessageDelayed(UPDATAQUEUE, updateQueueTime);
                    }
                } else if (msg.what == UPDATETIME) {
                    // The Timer thread only posts this message, so its ticks reach setTime on the
                    // Handler's thread, where the TextViews can be changed.
                    handler.removeMessages(UPDATETIME);//更新时间
                    setTime(tv_date, tv_time, tv_week);
                } else if (msg.what == HIMECALLALERT) {
                    handler.removeMessages(HIMECALLALERT);//关闭诊结提示框
                    dismissDialog();
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing unless overridden.
                return false;
            }
        });
        // One callback serves every request. Each method first calls SweetAlertUtil.dismissDialog
        // to pair with the progress dialog shown before the request.
        callback = new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context, "网络连接，请查看网络是否连接", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(Request request, Response response, String t, String md5) {
                SweetAlertUtil.getInstance().dismissDialog();
                // An empty body falls through every branch without effect. The prefix holds
                // "TiJianAndroidCall" with a capital A, which the case-sensitive
                // "TiJianandroidCall" test does not match, so only the action segment picks the
                // branch.
                if (!TextUtils.isEmpty(t)) {
                    String url = request.url().toString();
                    if (url.contains("TiJianOutLogin")) {//退出登录
                        try {
                            AndroidTReslutModel androidTReslutModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
                            if (androidTReslutModel != null) {
                                if (!androidTReslutModel.isSuccess()) {
                                    Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {//注销
                                    // Logout accepted: the queue view is hidden and the owning
                                    // device is asked to build its dialog. On failure the server
                                    // message is toasted and the view stays.
                                    cancelCallingDeviceView();
                                    callingDevice.buildDialog();
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    } else if (url.contains("TiJianchangePassword")) {//修改密码
                        try {
                            AndroidTReslutModel androidTReslutModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
                            if (androidTReslutModel != null) {
                                if (!androidTReslutModel.isSuccess()) {
                                    Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {//注销
                                    // Password changed: the server message is shown, the password
                                    // dialog is closed and cleared, and the same teardown as a
                                    // logout follows.
                                    Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                                    cancelMessageBox();
                                    cancelCallingDeviceView();
                                    callingDevice.buildDialog();
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    } else if (url.contains("TiJianandroidCall")) {//呼叫
                        try {
                            AndroidTReslutModel callResultModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
                            if (callResultModel != null) {
                                if (!callResultModel.isSuccess()) {
                                    Toast.makeText(context, callResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The banner blinks five times (repeat count 4, 3500 ms). The
                                    // button switches to recall at once, and the refresh then sets
                                    // the mode again from server data.
                                    attend_treatment_tv.startAnimation(setItemAnimation(attend_treatment_tv, 4, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.calling_b_color)));
                                    isCallNotRecall = false;
                                    button_call.setText("重呼");
                                    updateQueue();
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    } else if (url.contains("TiJianandroidTreatmentEnd")) {//确定已诊
                        try {
                            AndroidTReslutModel callResultModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
                            if (callResultModel != null) {
                                if (!callResultModel.isSuccess()) {
                                    Toast.makeText(context, callResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Finish accepted: the button returns to call mode and the
                                    // lists reload. The notice closes itself after callAlertTime
                                    // through HIMECALLALERT.
                                    isCallNotRecall = true;
                                    button_call.setText("呼叫");
                                    updateQueue();
                                    showTreatmentEndDialog(context, callResultModel.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    } else if (url.contains("TiJianandroidPass")) {//确定过号
                        try {
                            AndroidTReslutModel callResultModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
                            if (callResultModel != null) {
                                if (!callResultModel.isSuccess()) {
                                    Toast.makeText(context, callResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Pass accepted: same reset as finishing, but no notice is
                                    // shown.
                                    isCallNotRecall = true;
                                    button_call.setText("呼叫");
                                    updateQueue();
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    } else if (url.contains("TiJianandroidRecall")) {//重呼
                        try {
                            AndroidTReslutModel callResultModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
                            if (callResultModel != null) {
                                if (!callResultModel.isSuccess()) {
                                    Toast.makeText(context, callResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Repeat count 5 makes the banner blink six times (4200 ms).
                                    // Nothing else changes, because the patient stays in
                                    // treatment.
                                    attend_treatment_tv.startAnimation(setItemAnimation(attend_treatment_tv, 5, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.calling_b_color)));
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    } else if (url.contains("TiJianUpdateQueueInfo")) {  //定时更新呼叫系统信息
                        try {
                            // The spinner turned on by upData is hidden on the first queue reply
                            // with a body, whatever that reply says.
                            if (calling_progressbar != null && calling_progressbar.getVisibility() != View.GONE) {
                                calling_progressbar.setVisibility(View.GONE);
                            }
                            // Parsed through a TypeToken so that gettList holds QueueModel objects
                            // instead of Gson's default maps for an unresolved generic type.
                            AndroidTReslutModel androidTReslutModel = (AndroidTReslutModel) GSONHelper.getInstance().fromJson(t, new TypeToken<AndroidTReslutModel<QueueModel>>() {
                            }.getType());
                            if (androidTReslutModel != null) {
                                // Server-side failure: the three shown lists are nulled, counters
                                // zeroed, and the message appears both as the no-data text and as
                                // a toast. treatmentQueueModels, the banner and the call button
                                // keep their previous state.
                                if (!androidTReslutModel.isSuccess()) {
                                    waitQueueModels = null;
                                    okQueueModels = null;
                                    over_numQueueModels = null;
                                    rb_list_wait.setText("正在排队(0)");
                                    rb_list_ok.setText("已诊结(0)");
                                    rb_list_over_num.setText("已过号(0)");
                                    if (calling_tvNoData != null && calling_tvNoData.getVisibility() != View.VISIBLE) {
                                        calling_tvNoData.setText(androidTReslutModel.getMsg());
                                        calling_tvNoData.setVisibility(View.VISIBLE);
                                    }
                                    Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    List<QueueModel> queueModels = androidTReslutModel.gettList();
                                    if (queueModels != null && queueModels.size() > 0) {
                                        if (calling_tvNoData != null && calling_tvNoData.getVisibility() != View.GONE) {
                                            calling_tvNoData.setText("无数据");
                                            calling_tvNoData.setVisibility(View.GONE);
                                        }
                                        if (calling_list != null && calling_list.getVisibility() != android.view.View.VISIBLE) {
                                            calling_list.setVisibility(android.view.View.VISIBLE);
                                        }
                                        //如果返回参数里面有数据，分类
                                        waitQueueModels = new ArrayList<QueueModel>();
                                        // New lists on every poll, so the list object that
                                        // outWaitQueueModels kept from the last poll is not
                                        // changed by this sort.
                                        okQueueModels = new ArrayList<QueueModel>();
                                        over_numQueueModels = new ArrayList<QueueModel>();
                                        treatmentQueueModels = new ArrayList<QueueModel>();
                                        // Sort by stateID. For example, states [1, 1, 5, 2] give
                                        // two waiting, one in treatment, one passed and none
                                        // finished.
                                        for (QueueModel queue : queueModels) {
                                            switch (queue.getStateID()) {
                                                case WAIT_QUEUE_STATE_ID://正在排队
                                                    waitQueueModels.add(queue);
                                                    break;
                                                case OVER_NUM_QUEUE_STATE_ID://过号
                                                    over_numQueueModels.add(queue);
                                                    break;
                                                case TREATMENT_QUEUE_STATE_ID://正在就诊
                                                    treatmentQueueModels.add(queue);
                                                    break;
                                                case OK_QUEUE_STATE_ID://已诊结
                                                    okQueueModels.add(queue);
                                                    break;
                                            }
                                        }
                                        // Anyone in treatment puts the button in recall mode.
                                        // After each poll the server data, not the last click,
                                        // decides the button.
                                        if (treatmentQueueModels.size() > 0) {
                                            isCallNotRecall = false;
                                            if (button_call != null) {
                                                button_call.setText("重呼");
                                            }
                                        } else {
                                            isCallNotRecall = true;
                                            if (button_call != null) {
                                                button_call.setText("呼叫");
                                            }
                                        }
                                        //只有上次排队为空且本次有正在排队的才播放提示
                                        if (outWaitQueueModels == null || outWaitQueueModels.size() != 0) {
                                            isNoCallHaveWait = true;
                                        } else {
                                            if (waitQueueModels.size() > 0) {//表示有正在排队的
                                                isNoCallHaveWait = false;
                                            } else {
                                                isNoCallHaveWait = true;
                                            }
                                        }
                                        // Keeps this poll's list object itself for the next
                                        // comparison.
                                        outWaitQueueModels = waitQueueModels;
                                        if (!isNoCallHaveWait) {
                                            setSpeakText("有新患者正在排队");
                                        }
                                        rb_list_wait.setText("正在排队(" + waitQueueModels.size() + ")");
                                        rb_list_ok.setText("已诊结(" + okQueueModels.size() + ")");
                                        rb_list_over_num.setText("已过号(" + over_numQueueModels.size() + ")");

                                        // Only the tab named by rglistID has its list pushed into
                                        // the adapter. The others are shown when the radio
                                        // listener switches to them.
                                        switch (rglistID) {
                                            case 1://正在排队
                                                if (mTvRecyclerTypeAdapter != null) {
                                                    mTvRecyclerTypeAdapter.changeData(waitQueueModels);
                                                }
                                                break;
                                            case 2://已诊结
                                                if (mTvRecyclerTypeAdapter != null) {
                                                    mTvRecyclerTypeAdapter.changeData(okQueueModels);
                                                }
                                                break;
                                            case 3://已过号
                                                if (mTvRecyclerTypeAdapter != null) {
                                                    mTvRecyclerTypeAdapter.changeData(over_numQueueModels);
                                                }
                                                break;
                                        }
                                        if (attend_treatment_tv != null) {
                                            // Builds "number  name" pairs joined by 、, with none
                                            // after the last. Two entries give "A1  X、A2  Y"; no
                                            // entries give an empty banner.
                                            StringBuffer treatmentQueueString = new StringBuffer();
                                            for (int i = 0; i < treatmentQueueModels.size(); i++) {
                                                QueueModel queueModel = treatmentQueueModels.get(i);
                                                if (i >= treatmentQueueModels.size() - 1) {
                                                    treatmentQueueString.append(queueModel.getPrintQueueNO()).append("  ").append(queueModel.getPatiInfoName());
                                                } else {
                                                    treatmentQueueString.append(queueModel.getPrintQueueNO()).append("  ").append(queueModel.getPatiInfoName()).append("、");
                                                }
                                            }
                                            attend_treatment_tv.setText(treatmentQueueString);
                                        }
                                    } else {
                                        //无队列数据
                                        outWaitQueueModels = new ArrayList<QueueModel>();
                                        // No entries: outWaitQueueModels becomes an empty list
                                        // rather than null, so waiting entries on the next poll do
                                        // trigger the spoken prompt.
                                        waitQueueModels = null;
                                        okQueueModels = null;
                                        over_numQueueModels = null;
                                        treatmentQueueModels = null;
                                        if (attend_treatment_tv != null) {
                                            attend_treatment_tv.setText("");
                                        }
                                        isCallNotRecall = true;
                                        if (button_call != null) {
                                            button_call.setText("呼叫");
                                        }
                                        rb_list_wait.setText("正在排队(" + 0 + ")");
                                        rb_list_ok.setText("已诊结(" + 0 + ")");
                                        rb_list_over_num.setText("已过号(" + 0 + ")");
                                        if (calling_tvNoData != null && calling_tvNoData.getVisibility() != android.view.View.VISIBLE) {
                                            calling_tvNoData.setText("无数据");
                                            calling_tvNoData.setVisibility(View.VISIBLE);
                                        }

                                        // Passing null clears the list for whichever tab is
                                        // selected.
                                        if (mTvRecyclerTypeAdapter != null) {
                                            mTvRecyclerTypeAdapter.changeData(null);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context, "网络连接，请查看网络是否连接", Toast.LENGTH_SHORT)
                        .show();
            }
        };
        // Daemon Timer, so its thread does not keep the process alive. Its task only posts
        // UPDATETIME; pause and stop cancel it and play creates a new one.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(UPDATETIME);
                }
            }
        }, timeout, timeout);
    }

    //设置时间
    private void setTime(android.widget.TextView tv_date, android.widget.TextView tv_time, android.widget.TextView tv_week) {
        // Does nothing unless all three clock views exist, which they do only after initView.
        if (tv_date != null && tv_time != null && tv_week != null) {
            int week = 0;
            try {
                Calendar calendar = java.util.Calendar.getInstance();
                // New formatters on each call, so no SimpleDateFormat instance is shared between
                // calls. The patterns give a year-month-day date and a 24-hour time.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
                String date = formatter.format(calendar.getTime());
                String time = formatterTime.format(calendar.getTime());
                tv_date.setText(date);
                tv_time.setText(time);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
                // weekDays from 0 to 6. The clamp guards the lower end, and any exception leaves
                // the old text in place.
                week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (week < 0) {
                    week = 0;
                }
                tv_week.setText(weekDays[week]);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        ElementData elementData = element.getElementData();
        //呼叫AndroidCall的所有请求地址都相同
        try {
            // A configured "X" or "X/" both become
            // "X/index.aspx?responderId=TiJianAndroidCall&action=", and each request appends its
            // action name and parameters. The literal text "null" counts as no value.
            serverUrl = elementData.get("url");
            if (!TextUtils.isEmpty(serverUrl) && !serverUrl.equalsIgnoreCase("null")) {
                serverUrl = serverUrl.trim() + (serverUrl.trim().endsWith("/") ? "" : "/") + "index.aspx?responderId=TiJianAndroidCall" + "&action=";//请求地址
            } else {
                serverUrl = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Seconds from config, multiplied in int arithmetic before widening, so "45" gives
            // 45000 ms. A missing or non-numeric value throws and falls back to 30000. Values
            // above 2147483 wrap around before the handler's 5000 ms floor is applied.
            updateQueueTime = Integer.parseInt(element.getElementData().get("updateQueueTime")) * 1000;//队列更新间隔
        } catch (Exception e) {
            updateQueueTime = 30 * 1000L;//队列更新
            e.printStackTrace();
        }
        try {
            // Same parsing for the finish notice lifetime: "5" gives 5000 ms and a failure gives
            // 3000. No lower bound is applied to this value.
            callAlertTime = Integer.parseInt(element.getElementData().get("callAlertTime")) * 1000;//诊结提示框的显示时间
        } catch (Exception e) {
            callAlertTime = 3 * 1000;//诊结提示框的显示时间
            e.printStackTrace();
        }

        // initView ends by way of initListener in updateQueue. Before login the handler's guard
        // drops that first poll, so polling starts only with upData or play.
        rglistID = 1;
        createDialog();
        initView();
        try {
            // If the popup cannot be built, the error is only printed; with callingTitlePopup left
            // null, the menu button does nothing.
            initPopupWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-entry menu: position 0 is the password item and opens the password dialog through
     * buildDialog.
     */
    private void initPopupWindow() {
        callingTitlePopup = new CallingTitlePopup(context, -2, -2);
        callingTitlePopup.addAction(new ActionItem(context, "修改密码", R.drawable.calling_mm_title_btn_compose_normal));
        //弹出式列表的点击事件
        callingTitlePopup.setItemOnClickListener(new CallingTitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (position == 0) {
                    buildDialog();
                }
            }
        });
    }

    private void createDialog() {
        // Inflates the password layout once. The dialog theme is looked up at run time by the
        // resource name "dialog" in the app package.
        View popuwindow = LayoutInflater.from(context).inflate(R.layout.change_pw_layout, null);
        dialog = new OutsideClickDialog(context, context.getResources().getIdentifier("dialog", "style", context.getPackageName())) {
            @Override
            protected void onTouchOutside() {
                // A touch outside the card only clears focus and hides the keyboard for each
                // field; setCanceledOnTouchOutside(false) below keeps the dialog open.
                try {
                    et_change_pw_out.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_out, context);
                    et_change_pw_new.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_new, context);
                    et_change_pw_ok_new.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_ok_new, context);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        RelativeLayout rr_change_pw = (RelativeLayout) popuwindow.findViewById(R.id.rr_change_pw);
        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000)
                        .setShadowDy(3).setShadowDx(3).setShadowRadius(6)
                , rr_change_pw);
        android.widget.ImageView loginBackground = (android.widget.ImageView) popuwindow.findViewById(R.id.background);
        Picasso.get()
                .load(R.drawable.change_pw_bg)
                .into(loginBackground);
        //输入框
        et_change_pw_out = (EditText) popuwindow.findViewById(R.id.et_change_pw_out);
        et_change_pw_new = (EditText) popuwindow.findViewById(R.id.et_change_pw_new);
        et_change_pw_ok_new = (EditText) popuwindow.findViewById(R.id.et_change_pw_ok_new);
        //按钮
        Button change_pw_ok = (Button) popuwindow.findViewById(R.id.change_pw_ok);
        Button change_pw_return = (Button) popuwindow.findViewById(R.id.change_pw_return);
        dialog.setCanceledOnTouchOutside(false);//触摸外部dialog不会去掉
        //拦截返回键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every back-key event, so the dialog closes only through the return
                // button or a successful password change.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // A tap on the card background hides the keyboard the same way a touch outside does.
        popuwindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    et_change_pw_out.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_out, context);
                    et_change_pw_new.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_new, context);
                    et_change_pw_ok_new.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_ok_new, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        change_pw_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order. A new password equal to the old one clears both new fields;
                // then a new password that differs from its confirmation clears them. With all
                // three fields empty the first check matches, since both strings are empty.
                Editable et_pw_out = et_change_pw_out.getText();
                Editable et_pw_new = et_change_pw_new.getText();
                Editable et_pw_ok_new = et_change_pw_ok_new.getText();
                if (et_pw_out.toString().equals(et_pw_new.toString())) {
                    //密码重复，清空
                    et_change_pw_new.setText("");
                    et_change_pw_ok_new.setText("");
                    et_change_pw_new.requestFocus();
                    Toast.makeText(context, "新密码与原密码相同，请重新输入!", Toast.LENGTH_SHORT).show();
                } else {
                    if (!et_pw_new.toString().equals(et_pw_ok_new.toString())) {
                        //两次密码不同，清空
                        et_change_pw_new.setText("");
                        et_change_pw_ok_new.setText("");
                        et_change_pw_new.requestFocus();
                        Toast.makeText(context, "两次密码不同，请重新输入!", Toast.LENGTH_SHORT).show();
                    } else {
                        //两次输入一样
                        if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(doctorID)) {
                            try {
                                SweetAlertUtil.getInstance().showProgressDialog(context, "修改密码,请稍后...");
                                OkHttpHelper.getInstance().get(serverUrl + "TiJianchangePassword" + "&doctorID=" + doctorID + "&originalPassword=" + URLEncoder.encode(et_pw_out.toString(), "UTF-8") + "&password=" + URLEncoder.encode(et_pw_new.toString(), "UTF-8"), callback);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
        change_pw_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMessageBox();
            }
        });
        dialog.setContentView(popuwindow);
    }

    /**
     * Needs setElement to have run, because dialog is created there. A dialog already showing is
     * left as it is.
     */
    public void buildDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The fields are cleared, and focus returns to the old-password field, only when the dialog
     * was showing; a hidden dialog keeps its text.
     */
    private void cancelMessageBox() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                try {
                    et_change_pw_out.setText("");
                    et_change_pw_new.setText("");
                    et_change_pw_ok_new.setText("");
                    et_change_pw_out.requestFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_out, context);
                    KeyBoardUtils.closeKeybord(et_change_pw_new, context);
                    KeyBoardUtils.closeKeybord(et_change_pw_ok_new, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inflates the main layout, binds its views to fields, and hands the buttons that are not kept
     * as fields straight to initListener.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        callingDeviceView = mInflater.inflate(R.layout.calling_device_view_a, null);
        doctor_name_and_id = (android.widget.TextView) callingDeviceView.findViewById(R.id.doctor_name_and_id);
        doctor_title = (android.widget.TextView) callingDeviceView.findViewById(R.id.doctor_title);
        android.widget.TextView calling_num_title = (android.widget.TextView) callingDeviceView.findViewById(R.id.calling_num_title);
        // These two controls become INVISIBLE and keep their layout space, while button_end_diag
        // becomes GONE and takes none.
        calling_num_title.setVisibility(INVISIBLE);
        Button sign_out = (Button) callingDeviceView.findViewById(R.id.sign_out);
        calling_dept_tv = (android.widget.TextView) callingDeviceView.findViewById(R.id.calling_dept_tv);
        calling_room_tv = (android.widget.TextView) callingDeviceView.findViewById(R.id.calling_room_tv);
        attend_treatment_tv = (AlwaysMarqueeTextView) callingDeviceView.findViewById(R.id.attend_treatment_tv);
        rg_list = (RadioGroup) callingDeviceView.findViewById(R.id.rg_list);
        rb_list_wait = (RadioButton) callingDeviceView.findViewById(R.id.rb_list_wait);
        rb_list_ok = (RadioButton) callingDeviceView.findViewById(R.id.rb_list_ok);
        rb_list_over_num = (RadioButton) callingDeviceView.findViewById(R.id.rb_list_over_num);
        RadioGroup choice_num_rg = (RadioGroup) callingDeviceView.findViewById(R.id.choice_num_rg);
        choice_num_rg.setVisibility(INVISIBLE);
        Button button_ok = (Button) callingDeviceView.findViewById(R.id.button_ok);
        Button button_over_num = (Button) callingDeviceView.findViewById(R.id.button_over_num);
        button_call = (Button) callingDeviceView.findViewById(R.id.button_call);
        Button button_end_diag = (Button) callingDeviceView.findViewById(R.id.button_end_diag);
        button_end_diag.setVisibility(GONE);
        calling_progressbar = (ProgressBar) callingDeviceView.findViewById(R.id.calling_progressbar);
        calling_tvNoData = (android.widget.TextView) callingDeviceView.findViewById(R.id.calling_tvNoData);
        calling_list = (RecyclerView) callingDeviceView.findViewById(R.id.calling_list);
        tv_title_reg_date = (android.widget.TextView) callingDeviceView.findViewById(R.id.tv_title_reg_date);
        ImageButton ib_indi = (ImageButton) callingDeviceView.findViewById(R.id.ib_indi);

        tv_date = (android.widget.TextView) callingDeviceView.findViewById(R.id.tv_date);
        tv_time = (android.widget.TextView) callingDeviceView.findViewById(R.id.tv_time);
        tv_week = (android.widget.TextView) callingDeviceView.findViewById(R.id.tv_week);
        //RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        calling_list.setLayoutManager(linearLayoutManager);
        //设置Adapter
        setRecyclerViewAdapter(calling_list);
        // The inflated layout fills this view as its child. showCallingDeviceView and
        // cancelCallingDeviceView toggle only that child.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        callingDeviceView.setLayoutParams(lparams);
        addView(callingDeviceView);
        // Listeners are bound after the adapter exists, and initListener sends the first
        // updateQueue. setTime fills the clock now because the Timer's first tick is 10000 ms
        // away.
        initListener(sign_out, button_ok, button_over_num, button_call, rg_list, ib_indi);
        setTime(tv_date, tv_time, tv_week);
    }

    /**
     * Returns null without animating when blinkCount is 0. Otherwise each cycle fades alpha from
     * 1.0 to 0.1 over 700 ms, and a repeat count n gives n+1 cycles. The text takes blinkColor at
     * the start and returns to textViewColor at the end.
     */
    private AlphaAnimation setItemAnimation(final android.widget.TextView textView, int blinkCount, final int textViewColor, final int blinkColor) {
        AlphaAnimation anima = null;
        if (blinkCount == 0) {
            textView.setTextColor(textViewColor);
        } else {
            anima = new AlphaAnimation(1.0f, .1f);
            anima.setDuration(700);
            anima.setRepeatMode(Animation.RESTART);
            anima.setRepeatCount(blinkCount);
            anima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    try {
                        textView.setTextColor(blinkColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Color.BLUE is used if setting blinkColor throws.
                        textView.setTextColor(Color.BLUE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    textView.setTextColor(textViewColor);
                }
            });
        }
        return anima;
    }

    private void setRecyclerViewAdapter(RecyclerView calling_list) {
        // Starts with no data; changeData later swaps in one of the sorted lists from the refresh
        // or the radio listener.
        mTvRecyclerTypeAdapter = new UniversalRecyclerAdapter<QueueModel>(R.layout.calling_list_item, context, null) {
            @Override
            public void setContent(ViewHolder viewHolder, QueueModel data, int position) {
                android.widget.TextView tv_title_num_item = (android.widget.TextView) viewHolder.getItemView().findViewById(R.id.tv_title_num_item);
                android.widget.TextView tv_title_name_item = (android.widget.TextView) viewHolder.getItemView().findViewById(R.id.tv_title_name_item);
                android.widget.TextView tv_title_note_item = (android.widget.TextView) viewHolder.getItemView().findViewById(R.id.tv_title_note_item);
                android.widget.TextView tv_title_reg_date_item = (android.widget.TextView) viewHolder.getItemView().findViewById(R.id.tv_title_reg_date_item);
                // The date cell depends on state: check-in time for waiting, pass time for passed
                // and end time for finished. In-treatment and unknown states show an empty cell.
                String dateItem = "";
                if (data.getStateID() == WAIT_QUEUE_STATE_ID) {//排队
                    if (!TextUtils.isEmpty(data.getCheckInTime())) {
                        dateItem = data.getCheckInTime();
                    } else {
                        dateItem = "";
                    }
                } else if (data.getStateID() == OVER_NUM_QUEUE_STATE_ID) {//过号
                    if (!TextUtils.isEmpty(data.getPassNumberTime())) {
                        dateItem = data.getPassNumberTime();
                    } else {
                        dateItem = "";
                    }
                } else if (data.getStateID() == OK_QUEUE_STATE_ID) {//已诊
                    if (!TextUtils.isEmpty(data.getTreatmentendTime())) {
                        dateItem = data.getTreatmentendTime();
                    } else {
                        dateItem = "";
                    }
                }
                // Missing number, name or note values show as empty text rather than as earlier
                // row contents.
                tv_title_num_item.setText(!TextUtils.isEmpty(data.getPrintQueueNO()) ? data.getPrintQueueNO() : "");
                tv_title_name_item.setText(!TextUtils.isEmpty(data.getPatiInfoName()) ? data.getPatiInfoName() : "");
                tv_title_note_item.setText(!TextUtils.isEmpty(data.getNote()) ? data.getNote() : "");

                tv_title_reg_date_item.setText(dateItem);
            }
        };
        calling_list.setAdapter(mTvRecyclerTypeAdapter);
    }

    /**
     * Wires the controls, and sends the first updateQueue after the logout listener, so the list
     * area is reset and a poll is tried once the layout is ready.
     */
    private void initListener(Button sign_out, Button button_ok, Button button_over_num, Button button_call, RadioGroup rg_list, ImageButton ib_indi) {
        //注销
        sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener only closes the prompt; the second sends the logout request.
                // The second closes the prompt only when its guard passes, so with login data
                // missing the prompt stays open.
                SweetAlertUtil.getInstance().showWarningDialog(context, "是否注销？", Utils.dip2px(context, 25), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        try {
                            if (!TextUtils.isEmpty(serverUrl) && roomModel != null && !TextUtils.isEmpty(roomModel.getRoomID()) && !TextUtils.isEmpty(doctorID)) {
                                SweetAlertUtil.getInstance().showProgressDialog(context, "退出登录,请稍后...");
                                OkHttpHelper.getInstance().get(serverUrl + "TiJianOutLogin" + "&roomID=" + roomModel.getRoomID() + "&doctorID=" + doctorID + "&deptID=" + roomModel.getDepartmentID(), callback);
                                sweetAlertDialog.dismiss();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
        //立即执行
        updateQueue();
        //列表切换
        rg_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab sets rglistID to the value the refresh switch expects, retitles the
                // date column, and shows the list from the last poll, which may be null.
                if (checkedId == R.id.rb_list_wait) {//正在排队
                    rglistID = 1;
                    if (tv_title_reg_date != null) {
                        tv_title_reg_date.setText("挂号时间");
                    }
                    if (mTvRecyclerTypeAdapter != null) {
                        mTvRecyclerTypeAdapter.changeData(waitQueueModels);
                    }
                } else if (checkedId == R.id.rb_list_ok) {//已诊结
                    rglistID = 2;
                    if (tv_title_reg_date != null) {
                        tv_title_reg_date.setText("就诊时间");
                    }
                    if (mTvRecyclerTypeAdapter != null) {
                        mTvRecyclerTypeAdapter.changeData(okQueueModels);
                    }
                } else if (checkedId == R.id.rb_list_over_num) {//已过号
                    rglistID = 3;
                    if (tv_title_reg_date != null) {
                        tv_title_reg_date.setText("过号时间");
                    }
                    if (mTvRecyclerTypeAdapter != null) {
                        mTvRecyclerTypeAdapter.changeData(over_numQueueModels);
                    }
                }
            }
        });
        //已诊
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertUtil.getInstance().showWarningDialog(context, "是否诊结？", Utils.dip2px(context, 25), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // isCallNotRecall false means the last poll or call found someone in
                        // treatment, so every in-treatment entry is sent TREATMENTEND. Otherwise
                        // only the notice appears.
                        sweetAlertDialog.dismiss();
                        if (!isCallNotRecall) {
                            reCallOverNumTreatmentOnClick(false, treatmentQueueModels, "无正在就诊病人！", TREATMENTEND);
                        } else {
                            showSweetAlertUtil(context, "无正在就诊病人！");
                        }
                    }
                });
            }
        });

        //过号
        button_over_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertUtil.getInstance().showWarningDialog(context, "是否过号？", Utils.dip2px(context, 25), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Same rule as finishing, but each in-treatment entry is sent PASS.
                        if (!isCallNotRecall) {
                            reCallOverNumTreatmentOnClick(false, treatmentQueueModels, "无正在就诊病人！", PASS);
                        } else {
                            showSweetAlertUtil(context, "无正在就诊病人！");
                        }
                    }
                });
            }
        });
        //重呼,呼叫
        button_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首先判断呼叫还是重呼
                if (isCallNotRecall) {//呼叫
                    // Call mode sends only the first waiting entry, in the order the server listed
                    // them. Recall mode re-sends every in-treatment entry.
                    reCallOverNumTreatmentOnClick(true, waitQueueModels, "无等待就诊病人！", CALL);
                } else {//重呼
                    reCallOverNumTreatmentOnClick(false, treatmentQueueModels, "无正在就诊病人！", CALLAGAIN);
                }
            }
        });
        //弹窗
        ib_indi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens anchored to ib_indi, and a second tap while it shows does
                // nothing.
                if (callingTitlePopup != null && !callingTitlePopup.isShowing()) {
                    callingTitlePopup.show(ib_indi);
                }
            }
        });
    }

    /**
     * Single-button warning whose only action closes it; used when a list is empty.
     */
    private void showSweetAlertUtil(Context context, String doSomething) {
        SweetAlertUtil.getInstance().showWarningDialog(context, doSomething, Utils.dip2px(context, 25),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
    }

    //呼叫、过号、已诊、重呼
    private void reCallOverNumTreatmentOnClick(boolean is_wait, List<QueueModel> queueModels, String sweetPromptText, String btnState) {
        // A null or empty list only shows sweetPromptText. With is_wait only the first entry is
        // sent; otherwise each entry with a serial number gets its own request. After TREATMENTEND
        // or PASS the in-treatment list is emptied at once, so a second press before the next poll
        // only shows the prompt.
        if (queueModels == null || queueModels.size() == 0) {
            showSweetAlertUtil(context, sweetPromptText);
        } else {
            if (is_wait) {
                //只处理首位
                if (!TextUtils.isEmpty(queueModels.get(0).getSerialNumber())) {
                    call(queueModels.get(0).getSerialNumber(), btnState);
                }
            } else {
                //处理全部
                for (QueueModel queueModel : queueModels) {
                    if (!TextUtils.isEmpty(queueModel.getSerialNumber())) {
                        call(queueModel.getSerialNumber(), btnState);
                    }
                }
                //如果当前状态不为重呼则清空正在就诊队列
                if (!CALLAGAIN.equals(btnState)) {
                    if (treatmentQueueModels != null) {
                        treatmentQueueModels.clear();
                    }
                }
            }
        }
    }

    /**
     * Hides both the list and the no-data text, then replaces any pending poll with an immediate
     * one, which restarts the poll interval from now. The reply makes one of them visible again.
     */
    private void updateQueue() {
        if (handler != null) {
            handler.removeMessages(UPDATAQUEUE);
            if (calling_list != null && calling_list.getVisibility() != GONE) {
                calling_list.setVisibility(GONE);
            }
            if (calling_tvNoData != null && calling_tvNoData.getVisibility() != GONE) {
                calling_tvNoData.setText("无数据");
                calling_tvNoData.setVisibility(GONE);
            }
            //立即请求队列
            handler.sendEmptyMessage(UPDATAQUEUE);
        }
    }

    private void call(String setNo, String label) {
        try {
            // All login data must be present, or the request is skipped without a message. An
            // empty setNo gives a toast, though the callers here already skip empty serial
            // numbers.
            if (!TextUtils.isEmpty(doctorID) && !TextUtils.isEmpty(label) && loginDeptModel != null && roomModel != null && !TextUtils.isEmpty(roomModel.getRoomID())) {
                if (TextUtils.isEmpty(setNo)) {
                    Toast.makeText(context, "当前无人排队！", Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(serverUrl)) {
                        try {
                            // Any label not listed below falls back to the recall action.
                            String action = "TiJianandroidRecall";
                            switch (label) {
                                case CALL://呼叫
                                    action = "TiJianandroidCall";
                                    break;
                                case CALLAGAIN://重呼
                                    action = "TiJianandroidRecall";
                                    break;
                                case TREATMENTEND://确认已诊
                                    action = "TiJianandroidTreatmentEnd";
                                    break;
                                case PASS://确认过号
                                    action = "TiJianandroidPass";
                                    break;
                            }
                            // None of the names or IDs in this query are URL-encoded. The progress
                            // dialog is shown after the request is issued, and the callback's
                            // first step dismisses it.
                            OkHttpHelper.getInstance().get(serverUrl + action
                                            + "&doctorID=" + doctorID
                                            + "&deptID=" + roomModel.getDepartmentID()
                                            + "&roomID=" + roomModel.getRoomID()
                                            + "&deptName=" + roomModel.getDepartmentName()
                                            + "&doctorName=" + loginDeptModel.getDoctorName()
                                            + "&roomName=" + roomModel.getRoomName()
                                            + "&SerialNumber=" + setNo
                                    , callback);
                            SweetAlertUtil.getInstance().showProgressDialog(context, "呼叫中,请稍后...");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    /**
     * Recreates the clock Timer if pause or stop cancelled it. Polling starts only when no poll is
     * pending, so repeated play calls never start a second poll chain.
     */
    @Override
    public void play() {
        super.play();
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.sendEmptyMessage(UPDATETIME);
                    }
                }
            }, timeout, timeout);
        }
        if (handler != null && !handler.hasMessages(UPDATAQUEUE)) {
            handler.sendEmptyMessage(UPDATAQUEUE);
        }
    }

    @Override
    public void pause() {
        super.pause();
        cancelTimer();
    }

    @Override
    public void stop() {
        super.stop();
        cancelMessageBox();
        cancelTimer();
        if (handler != null) {
            handler.removeMessages(UPDATAQUEUE);
        }
    }

    @Override
    public void release() {
        super.release();
        cancelMessageBox();
        if (handler != null) {
            handler.removeMessages(UPDATAQUEUE);
        }
        SweetAlertUtil.getInstance().dismissDialog();
        dismissDialog();
        if(callingTitlePopup!=null&&callingTitlePopup.isShowing()){
            callingTitlePopup.dismiss();
        }
        shutdownTTS();
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }

    //显示呼叫视图
    @Override
    public void showCallingDeviceView() {
        // Only the child's visibility changes; polling is left as it is.
        if (callingDeviceView != null && callingDeviceView.getVisibility() != VISIBLE) {
            callingDeviceView.setVisibility(VISIBLE);
        }
    }

    //隐藏呼叫视图,注销时调用
    @Override
    public void cancelCallingDeviceView() {
        // Used on logout and after a password change. Hiding the child does not cancel the poll
        // chain.
        if (callingDeviceView != null && callingDeviceView.getVisibility() != GONE) {
            callingDeviceView.setVisibility(GONE);
        }
    }

    //登录成功调用，更新视图
    @Override
    public void upData(String doctorID, String pw, LoginDeptModel loginDeptModel, RoomModel roomModel) {
        // Stores the login data that every request needs, then resets what the previous session
        // showed before polling again.
        this.doctorID = doctorID;
        this.roomModel = roomModel;
        this.loginDeptModel = loginDeptModel;
        //标题显示
        setDoctorNameAndId(doctorID, loginDeptModel, roomModel);
        isNoCallHaveWait = true;//更新正在排队病人时是否需要播放TTS提示（“有新患者正在排队”）
        // Null rather than an empty list, so the first poll of the new session never triggers the
        // spoken prompt.
        if (outWaitQueueModels != null) {
            outWaitQueueModels.clear();
            outWaitQueueModels = null;
        }
        if (attend_treatment_tv != null) {
            attend_treatment_tv.setText("");
        }
        if (rb_list_wait != null) {
            rb_list_wait.setText("正在排队(" + 0 + ")");
        }
        if (rb_list_ok != null) {
            rb_list_ok.setText("已诊结(" + 0 + ")");
        }
        if (rb_list_over_num != null) {
            rb_list_over_num.setText("已过号(" + 0 + ")");
        }
        // Checking the waiting tab may fire the radio listener with lists from the previous
        // session, but the list view is hidden below until the refresh answers.
        if (rg_list != null) {
            rg_list.check(R.id.rb_list_wait);
            rglistID = 1;
        }
        if (calling_tvNoData != null && calling_tvNoData.getVisibility() != GONE) {
            calling_tvNoData.setText("无数据");
            calling_tvNoData.setVisibility(GONE);
        }
        // The spinner stays visible until the first queue reply with a body hides it.
        if (calling_progressbar != null && calling_progressbar.getVisibility() != VISIBLE) {
            calling_progressbar.setVisibility(VISIBLE);
        }
        if (calling_list != null && calling_list.getVisibility() != GONE) {
            calling_list.setVisibility(GONE);
        }
        if (treatmentQueueModels != null) {
            treatmentQueueModels.clear();
        }
        // Starts polling with the new login data at once.
        updateQueue();
    }

    //更新标题状态信息
    private void setDoctorNameAndId(String doctorID, LoginDeptModel loginDeptModel, RoomModel roomModel) {
        // Any missing view or login field leaves the header untouched. Department and room names
        // are set only when non-empty, but the doctor title is set as given.
        if (doctor_name_and_id == null || doctor_title == null || calling_dept_tv == null || calling_room_tv == null || TextUtils.isEmpty(doctorID) || loginDeptModel == null || TextUtils.isEmpty(loginDeptModel.getDoctorName()) || roomModel == null) {
            return;
        }
        doctor_name_and_id.setText(loginDeptModel.getDoctorName());
        doctor_title.setText(loginDeptModel.getDoctorTitle());
        if (!TextUtils.isEmpty(roomModel.getDepartmentName())) {
            calling_dept_tv.setText(roomModel.getDepartmentName());
        }
        if (!TextUtils.isEmpty(roomModel.getRoomName())) {
            calling_room_tv.setText(roomModel.getRoomName());
        }
    }

    /**
     * Nulling the field lets play detect that a new Timer is needed, because a cancelled Timer
     * cannot schedule again.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Closes any earlier notice before creating the new one, so at most one is referenced.
     */
    private synchronized SweetAlertDialog getSweetAlertDialog(final Context context) {
        if (null != treatmentEndDialog) {
            dismissDialog();
        }
        treatmentEndDialog = new SweetAlertDialog(context);
        return treatmentEndDialog;
    }

    private synchronized void dismissDialog() {
        if (null != treatmentEndDialog) {
            treatmentEndDialog.dismiss();
            treatmentEndDialog = null;
        }
    }

    private void showTreatmentEndDialog(final Context context, final String Content) {
        // The notice cannot be cancelled with back. It closes through its confirm button or, after
        // callAlertTime, through HIMECALLALERT. Larger title and button text are used when dip2px
        // for 25 returns more than 0.1.
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        if (Utils.dip2px(context, 25) > 0.1f) {
            pDialog.setTitleText(Content, Utils.dip2px(context, 25));
            pDialog.setConfirmText("确认", Utils.dip2px(context, 25), true);
        } else {
            pDialog.setTitleText(Content);
            pDialog.setConfirmText("确认");
        }
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        pDialog.show();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(HIMECALLALERT, callAlertTime);
        }
    }
}
