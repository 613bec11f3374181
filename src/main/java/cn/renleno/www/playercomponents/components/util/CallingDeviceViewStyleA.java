/*
 * Runs a doctor's queue-calling screen. It polls a server for the current patient queue, splits
 * the entries into waiting, passed, in-treatment and finished lists, and sends call, recall, pass,
 * treatment-end and open/stop-clinic commands back to the same server. setElement reads the
 * display options and builds the views. upData supplies the doctor and room, resets the screen and
 * starts polling, while a main-thread Handler drives the repeating queue poll, the clock refresh
 * and the follow-up banner. Every HTTP request shares one SimpleCallBack that routes each response
 * by a substring of its request URL, and the flags isCallNotRecall and is_end_treatment, with
 * modelId, rglistID and the queue lists, are shared between that callback and the button listeners
 * to decide which action each button may take.
 */
package cn.renleno.www.playercomponents.components.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.androidCall.AndroidTReslutModel;
import cn.renleno.www.models.androidCall.CallParam;
import cn.renleno.www.models.androidCall.CallResultModel;
import cn.renleno.www.models.androidCall.LoginDeptModel;
import cn.renleno.www.models.androidCall.QueueModel;
import cn.renleno.www.models.androidCall.RoomModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.CallingDevice;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.player.widget.view.CallingTitlePopup;
import cn.renleno.www.playercomponents.components.util.view.DensityUtil;
import cn.renleno.www.playercomponents.components.util.view.NaviBarPopupWindow;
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Inflates its whole layout as one child of this container in initView and removes it again in
 * release; the lifecycle hooks below mostly delegate to CallingDeviceView and add timer, dialog
 * and request cleanup.
 */
public class CallingDeviceViewStyleA extends CallingDeviceView
{

    /**
     * Single Handler whose callback in init handles the four message codes below; posting through
     * it keeps queue polling, clock updates and banner changes on the thread that created it,
     * normally the UI thread.
     */
    private Handler handler;
    private View callingDeviceView;
    private Dialog dialog;
    private EditText et_change_pw_out;
    private EditText et_change_pw_new;
    private EditText et_change_pw_ok_new;
    /**
     * Set in setElement to the trimmed configured base plus the AndroidCall responder query
     * prefix, so each request only appends an action name and its parameters; it is null when the
     * setting is empty or the literal text "null", and then no poll, call or password request is
     * sent.
     */
    private String serverUrl;
    /**
     * doctorID, pw and roomModel are filled only by upData; until then the poll handler and call()
     * find them empty and send nothing.
     */
    private String doctorID;
    private String pw;
    private RoomModel roomModel;
    private TextView doctor_name_and_id;  //医生名
    private TextView doctor_title;        //医生名下方标题
    private TextView calling_dept_tv;     //科室
    private TextView calling_room_tv;     //诊室
    private TextView calling_tvNoData; //无数据
    private AlwaysMarqueeTextView attend_treatment_tv;             //正在就诊
    private ProgressBar calling_progressbar;//获取数据进度条
    private RecyclerView calling_list;
    private TextView tv_title_reg_date;
    private RadioGroup choice_num_rg;
    private RadioButton rb_doctor_1;
    private RadioButton rb_room_2;
    private RadioButton rb_dept_3;
    private Button button_end_diag; //开诊
    private RadioGroup rg_list;
    private RadioButton rb_list_wait;
    private RadioButton rb_list_ok;
    private RadioButton rb_list_over_num;
    /**
     * Message codes for the Handler: queue poll, clock refresh, show follow-up banner and hide
     * follow-up banner.
     */
    private static final int UPDATAQUEUE = 10001;                //更新队列
    private static final int UPDATETIME = 10002;                //刷新时间
    private static final int SHOWNEXTINSPECT = 10003;           //显示复诊
    private static final int HIDENEXTINSPECT = 10004;           //隐藏复诊
    private NaviBarPopupWindow itemCallPopupWindow;
    private View call_pop_layout;
    /**
     * Natural height of the long-press popup, measured once in initPopupWindow and used to place
     * the popup so its bottom edge lines up with the pressed row.
     */
    private int measuredHeight;
    /**
     * Button-state values sent to the server inside CallParam and compared with the state the
     * server echoes back in the call response.
     */
    private static final String CALL = "Call";                      //呼叫
    private static final String CALLAGAIN = "CallAgain";            //重呼
    private static final String PASS = "Pass";            //过号
    private static final String BEGINTREATMENT = "BeginTreatment";                        //开诊
    private static final String ENDTREATMENT = "EndTreatment";                            //停诊
    private static final String TREATMENTEND = "TreatmentEnd";                            //就诊完毕
    /**
     * Queue stateID values the poll response is sorted by; an entry with any other stateID goes
     * into none of the four lists and is not shown.
     */
    private static final int WAIT_QUEUE_STATE_ID = 1;                                //排队中
    private static final int OVER_NUM_QUEUE_STATE_ID = 2;                           //过号
    private static final int TREATMENT_QUEUE_STATE_ID = 5;                           //就诊中
    private static final int OK_QUEUE_STATE_ID = 6;                           //就诊完毕
    private UniversalRecyclerAdapter mTvRecyclerTypeAdapter;
    private SimpleCallBack<String> callback;
    private Button button_call;                                             //呼叫|重呼按钮

    /**
     * These four lists are replaced with new instances on every successful poll, so the list tab
     * listener and the buttons always read the latest snapshot.
     */
    private List<QueueModel> waitQueueModels;                   //等待就诊数据
    private List<QueueModel> over_numQueueModels;                         //过号数据
    private List<QueueModel> treatmentQueueModels;          //正在就诊数据
    private List<QueueModel> okQueueModels;

    /**
     * Queue category sent as queueType on each poll and as modelId in every CallParam; the
     * category radio group changes it at run time.
     */
    private int modelId = 1;               //选号分类 默认有3个种分类 1-医生编号 2-诊室编号 3-科室编号
    /**
     * Copy of the category chosen in setElement; upData restores modelId to it, so each login
     * starts from the configured category rather than the last one picked.
     */
    private int outModelId = 1;               //选号分类 默认有3个种分类 1-医生编号 2-诊室编号 3-科室编号
    /**
     * Which list the RecyclerView shows; the poll callback and the tab listener both use it to
     * pick the list passed to the adapter.
     */
    private int rglistID = 1;                  //展示哪一个列表 默认为挂号候诊 1-挂号候诊 2-已就诊 3-过号
    /**
     * True while the doctor has stopped the clinic; call, recall, pass, treatment-end and the
     * long-press call all refuse to act while it is set.
     */
    private boolean is_end_treatment = false;  //是否是停诊状态，默认为开诊状态
    /**
     * Poll interval in milliseconds; the handler raises anything below 5000 to 5000 before
     * rescheduling.
     */
    private long updateQueueTime = 30 * 1000;        //刷新队列时间，单位毫秒
    private boolean isQueueJump = true;              //是否允许长按跳号
    private boolean isShowDoctorNum = true;           //是否显示医生号
    private boolean isShowRoomNum = true;             //是否显示诊室号
    private boolean isShowDeptNum = true;             //是否显示科室号
    /**
     * True when nobody is in treatment. The poll callback derives it from the treatment list, and
     * the call callback clears it after a successful Call, so it gates category changes, clinic
     * toggling and the call/recall label.
     */
    private boolean isCallNotRecall = true;            //呼叫按钮当前是否为呼叫（否则为重呼）
    /**
     * Daemon timer that only posts UPDATETIME to the handler; it is created once in init and
     * cancelled by cancelTimer.
     */
    private Timer timer;                      // 定义一个定时器
    private int timeout = 10000;                     //刷新时间的间隔，单位毫秒
    /**
     * Visibility flags for the three categories, filled in setElement in the order doctor, room,
     * department, so index i belongs to modelId i + 1.
     */
    private List<Boolean> modelIdIsShow = new ArrayList<>();
    private TextView tv_date;
    private TextView tv_time;
    private TextView tv_week;
    //语音播报间隔时间
    private int voiceNumberTimeSpan = 1000;
    //语音播报次数
    private int voiceNumberTime = 1;
    private EvaluateTTSUtil ttsUtil;
    private static final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Set on each poll; it is false only when the previous waiting snapshot existed and was empty
     * while the new one has patients, which is the one case that triggers the spoken new-patient
     * notice.
     */
    private boolean isNoCallHaveWait = true;  //主要是用以判断,当前是否没有呼叫中并且有待就诊有人(排队中)
    /**
     * Previous poll's waiting list, kept only to detect the empty-to-non-empty change described
     * above; null right after upData.
     */
    private List<QueueModel> outWaitQueueModels; //当前待就诊的界面数据
    private CallingTitlePopup callingTitlePopup;    //标题弹窗
    private boolean isShowNextInspect = false;                //是否显示复诊界面
    private RelativeLayout rl_nextInspect;
    private TextView tv_nextInspect;
    private TextView tv_nextInspectClose;
    /**
     * How long the follow-up banner stays visible, in milliseconds; setElement reads it in
     * seconds.
     */
    private long nextInspectShowTime = 5000;                //复诊信息显示时长
    private String nextInspectMsg;
    /**
     * Font sizes of -1 mean the layout's own size is kept; only positive configured values are
     * applied.
     */
    private int mAttendTreatmentFontSize = -1;            //正在就诊排号字体大小
    private int mQueueFontSize = -1;                     //排队显示字体大小
    /**
     * Name display mode for list rows; "hideSecondAsc" masks the second character and every other
     * value shows the full name.
     */
    private String hidename = "noHide";                  //姓名隐藏方式
    private String mRegisterTimeLabel = "挂号时间";         //列表时间字段显示内容
    /**
     * When true a separate recall button is shown, and the call button keeps its call label and
     * always calls the next waiting patient.
     */
    private boolean isShowRecallBtn = false;     //是否显示重呼按钮

    /**
     * init runs right after the base constructor, so the Handler, callback and timer exist before
     * setElement builds views whose listeners post to them.
     */
    public CallingDeviceViewStyleA(Context context, String style, CallingDevice callingDevice)
    {
        super(context, style, callingDevice);
        init();
    }

    /**
     * Does nothing before ttsUtil exists; otherwise queues the text with the configured repeat
     * count and asks the helper to start speaking.
     */
    private void setSpeakText(String text)
    {
        if (ttsUtil != null)
        {
            ttsUtil.add(text, voiceNumberTime);
            ttsUtil.startSpeak();
        }
    }

    private void shutdownTTS()
    {
        if (ttsUtil != null)
        {
            ttsUtil.shutdown();
        }
    }

    /**
     * Builds the speech helper, the message handler, the shared HTTP callback and the clock timer;
     * none of these depend on element data, so they can be created before setElement.
     */
    private void init()
    {
        ttsUtil = new EvaluateTTSUtil(context, voiceNumberTimeSpan, true);
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                if (msg.what == UPDATAQUEUE)
                {
                    // Removing pending polls first collapses several queued UPDATAQUEUE messages
                    // into one request.
                    handler.removeMessages(UPDATAQUEUE);
                    // Polling needs the server URL, the doctor and both the department and room
                    // IDs. When any is missing, this message sends nothing and schedules no
                    // follow-up, so the poll loop stays stopped until updateQueue posts again.
                    if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(doctorID) && roomModel != null
                            && !TextUtils.isEmpty(roomModel.getDepartmentID()) && !TextUtils.isEmpty(roomModel.getRoomID()))
                    {
                        try
                        {
                            // Any request registered under this view's tag is cancelled before the
                            // new poll is sent under the same tag.
                            OkHttpHelper.cancelCall(CallingDeviceViewStyleA.this);
                            // queueType carries the current modelId, so switching the category
                            // radio button changes which queue the server returns, for example
                            // queueType=2 for the room queue.
                            OkHttpHelper.getInstance().get(serverUrl + "updateQueue&doctorID="
                                    + doctorID + "&departmentID=" + roomModel.getDepartmentID() + "&roomID=" + roomModel.getRoomID() + "&queueType=" + modelId, CallingDeviceViewStyleA.this, callback);
                        } catch (Exception e)
                        {
                        }
                        // Floor on the poll interval: a configured 3 seconds becomes 3000 ms here
                        // and is raised to 5000 ms.
                        if (updateQueueTime < 5 * 1000)
                        {
                            updateQueueTime = 5 * 1000;
                        }
                        handler.removeMessages(UPDATAQUEUE);
                        // The poll reschedules itself after each request, whatever the request's
                        // outcome, which keeps the queue refreshing until release clears the
                        // handler.
                        handler.sendEmptyMessageDelayed(UPDATAQUEUE, updateQueueTime);
                    }
                } else if (msg.what == UPDATETIME)
                {
                    handler.removeMessages(UPDATETIME);
                    // Clock refresh requested by the timer task; setTime itself checks that the
                    // three clock views exist.
                    setTime(tv_date, tv_time, tv_week);
                } else if (msg.what == SHOWNEXTINSPECT)
                {
                    handler.removeMessages(SHOWNEXTINSPECT);
                    // Shows the follow-up text, then replaces any pending hide with a new one, so
                    // a second result restarts the full display time instead of being cut short.
                    tv_nextInspect.setText(nextInspectMsg);
                    rl_nextInspect.setVisibility(View.VISIBLE);
                    handler.removeMessages(HIDENEXTINSPECT);
                    handler.sendEmptyMessageDelayed(HIDENEXTINSPECT, nextInspectShowTime);
                } else if (msg.what == HIDENEXTINSPECT)
                {
                    handler.removeMessages(HIDENEXTINSPECT);
                    rl_nextInspect.setVisibility(View.GONE);
                }
                // Returning false lets the Handler's own handleMessage run after this callback, as
                // Android's Handler does for callbacks that do not consume the message.
                return false;
            }
        });
        // One callback serves every request from this view. onSuccess decides what the response is
        // by case-sensitive substring matches on the full request URL, tested in the order logOut,
        // changePassword, call, updateQueue, so the first matching branch wins.
        callback = new SimpleCallBack<String>()
        {

            /**
             * 请求失败的时候回调
             */
            public void onFailure(Request request, Exception e)
            {
                // A transport failure closes any progress dialog and shows a network toast; the
                // poll loop is unaffected because it was rescheduled when the request was sent.
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context, "网络连接，请查看网络是否连接", Toast.LENGTH_SHORT).show();
            }

            public void onSuccess(Request request, Response response, String response_xml, String md5)
            {
                ComponentLogWriter.getLogWriter().log("CallingDeviceViewStyleA callback onSuccess");
                // The progress dialog is closed before the body is inspected, so it also goes away
                // when the body turns out empty.
                SweetAlertUtil.getInstance().dismissDialog();
                // An empty body is ignored for every request type, leaving all screen state as it
                // was.
                if (!TextUtils.isEmpty(response_xml))
                {
                    String url = request.url().toString();
                    // A successful logout hides the calling screen and hands control back to
                    // callingDevice.buildDialog(); on failure the server message is shown and the
                    // screen stays.
                    if (url.contains("logOut"))
                    {//注销
                        try
                        {
                            AndroidTReslutModel androidTReslutModel = GSONHelper.getInstance().fromJson(response_xml, AndroidTReslutModel.class);
                            if (androidTReslutModel != null)
                            {
                                if (!androidTReslutModel.isSuccess())
                                {
                                    Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else
                                {
                                    cancelCallingDeviceView();
                                    callingDevice.buildDialog();
                                }
                            }
                        } catch (Exception e)
                        {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    } else if (url.contains("changePassword"))
                    {//修改密码
                        try
                        {
                            // On success the password dialog is closed and cleared, the calling
                            // screen is hidden and callingDevice.buildDialog() is called, the same
                            // exit path as logout.
                            AndroidTReslutModel androidTReslutModel = GSONHelper.getInstance().fromJson(response_xml, AndroidTReslutModel.class);
                            if (androidTReslutModel != null)
                            {
                                if (!androidTReslutModel.isSuccess())
                                {
                                    Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else
                                {
                                    Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                                    cancelMessageBox();
                                    cancelCallingDeviceView();
                                    callingDevice.buildDialog();
                                }
                            }
                        } catch (Exception e)
                        {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    } else if (url.contains("call"))
                    {//call的一些东西 呼叫 停诊 开诊。。。。。。。。。。。。
                        try
                        {
                            // A call response wraps the echoed CallParam as a JSON string in
                            // jsonStr; nothing changes on screen unless the request succeeded and
                            // jsonStr is non-empty.
                            CallResultModel callResultModel = GSONHelper.getInstance().fromJson(response_xml, CallResultModel.class);
                            if (callResultModel != null)
                            {
                                if (!callResultModel.isSuccess())
                                {
                                    Toast.makeText(context, callResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else
                                {
                                    if (!TextUtils.isEmpty(callResultModel.getJsonStr()))
                                    {
                                        CallParam callParam = GSONHelper.getInstance().fromJson(callResultModel.getJsonStr(), CallParam.class);
                                        // Three outcomes by echoed state. CallAgain only blinks
                                        // the in-treatment text five extra times. Call blinks it
                                        // four extra times, switches to recall mode and refreshes
                                        // the queue. Any other state, such as Pass, TreatmentEnd,
                                        // BeginTreatment or EndTreatment, returns to call mode and
                                        // refreshes the queue.
                                        if (!CALLAGAIN.equals(callParam.getBtnState()))
                                        {
                                            if (!CALL.equals(callParam.getBtnState()))
                                            {
                                                isCallNotRecall = true;
                                                button_call.setText("呼叫");
                                            } else
                                            {
                                                attend_treatment_tv.startAnimation(setItemAnimation(attend_treatment_tv, 4, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.calling_b_color)));
                                                isCallNotRecall = false;
                                                // With a separate recall button on screen, the call
                                                // button keeps its call label even in recall mode.
                                                if (!isShowRecallBtn)
                                                {
                                                    button_call.setText("重呼");
                                                }
                                            }
                                            updateQueue();
                                        } else
                                        {
                                            attend_treatment_tv.startAnimation(setItemAnimation(attend_treatment_tv, 5, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.calling_b_color)));
                                        }
                                        // The follow-up banner is only used when enabled and only
                                        // for a TreatmentEnd result; the server's message becomes
                                        // the banner text and an empty message shows nothing.
                                        if (isShowNextInspect && TREATMENTEND.equals(callParam.getBtnState()))
                                        {
                                            nextInspectMsg = callResultModel.getMsg();
                                            if (nextInspectMsg != null && !nextInspectMsg.isEmpty())
                                            {
                                                handler.sendEmptyMessage(SHOWNEXTINSPECT);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e)
                        {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    } else if (url.contains("updateQueue"))
                    {//查询医生分类对应的队列 updateQueue
                        try
                        {
                            // The progress bar shown by upData is hidden on the first poll
                            // response, successful or not.
                            if (calling_progressbar != null && calling_progressbar.getVisibility() != View.GONE)
                            {
                                calling_progressbar.setVisibility(View.GONE);
                            }
                            // A TypeToken is needed so Gson keeps the QueueModel element type of
                            // the generic result's list.
                            AndroidTReslutModel<QueueModel> androidTReslutModel = (AndroidTReslutModel<QueueModel>) GSONHelper.getInstance().fromJson(response_xml, new TypeToken<AndroidTReslutModel<QueueModel>>()
                            {
                            }.getType());
                            if (androidTReslutModel != null)
                            {
                                // A failed poll sets all three tab counters to zero and shows the
                                // server message in the empty-data view, but leaves the adapter
                                // and the queue lists as they were.
                                if (!androidTReslutModel.isSuccess())
                                {
                                    rb_list_wait.setText("正在排队(0)");
                                    rb_list_ok.setText("已诊结(0)");
                                    rb_list_over_num.setText("已过号(0)");

                                    if (calling_tvNoData != null && calling_tvNoData.getVisibility() != View.VISIBLE)
                                    {
                                        calling_tvNoData.setText(androidTReslutModel.getMsg());
                                        calling_tvNoData.setVisibility(View.VISIBLE);
                                    }
                                    Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                                } else
                                {
                                    List<QueueModel> queueModels = androidTReslutModel.gettList();
                                    if (queueModels != null && queueModels.size() > 0)
                                    {
                                        if (calling_tvNoData != null && calling_tvNoData.getVisibility() != View.GONE)
                                        {
                                            calling_tvNoData.setText("无数据");
                                            calling_tvNoData.setVisibility(View.GONE);
                                        }
                                        if (calling_list != null && calling_list.getVisibility() != View.VISIBLE)
                                        {
                                            calling_list.setVisibility(View.VISIBLE);
                                        }


                                        // Fresh lists per response, so references the adapter
                                        // holds to an older snapshot are not changed underneath
                                        // it.
                                        waitQueueModels = new ArrayList<>();
                                        okQueueModels = new ArrayList<>();
                                        over_numQueueModels = new ArrayList<>();
                                        treatmentQueueModels = new ArrayList<>();
                                        for (QueueModel queue : queueModels)
                                        {
                                            switch (queue.getStateID())
                                            {
                                                case WAIT_QUEUE_STATE_ID:  //等待就诊中
                                                    waitQueueModels.add(queue);
                                                    break;
                                                case OVER_NUM_QUEUE_STATE_ID: //过号
                                                    over_numQueueModels.add(queue);
                                                    break;
                                                case TREATMENT_QUEUE_STATE_ID: //正在就诊中
                                                    treatmentQueueModels.add(queue);
                                                    break;
                                                case OK_QUEUE_STATE_ID:   //已就诊
                                                    okQueueModels.add(queue);
                                                    break;
                                            }
                                        }

                                        // Any entry in treatment puts the screen into recall mode,
                                        // so the server's queue overrides local state; for example
                                        // one entry with stateID 5 sets isCallNotRecall to false
                                        // and labels the call button as recall.
                                        if (treatmentQueueModels.size() > 0)
                                        {
                                            isCallNotRecall = false;
                                            if (button_call != null && !isShowRecallBtn)
                                            {
                                                button_call.setText("重呼");
                                            }
                                        } else
                                        {
                                            isCallNotRecall = true;
                                            if (button_call != null)
                                            {
                                                button_call.setText("呼叫");
                                            }
                                        }

                                        // Trace: after upData the old snapshot is null, so the
                                        // first poll gives true and nothing is spoken; if a later
                                        // poll has no waiting patients the snapshot becomes an
                                        // empty list, and the next poll with two waiting gives
                                        // false and announces once.
                                        isNoCallHaveWait = outWaitQueueModels == null || outWaitQueueModels.size() != 0 || waitQueueModels.size() <= 0;
                                        outWaitQueueModels = waitQueueModels; //将最新的等待就诊数据赋值到成员变量中
                                        // The long-press popup holds a row from the previous
                                        // snapshot, so it is closed when new data arrives.
                                        if (itemCallPopupWindow != null && itemCallPopupWindow.isShowing())
                                        {    //在跳号状态下更新队列 直接消失当前跳号背景
                                            itemCallPopupWindow.dismiss();
                                        }
                                        if (!isNoCallHaveWait)
                                        {
                                            setSpeakText("有新患者正在排队");
                                        }

                                        // Tab labels show the size of each list, e.g. three
                                        // waiting patients gives a waiting label ending in (3).
                                        rb_list_wait.setText("正在排队(" + waitQueueModels.size() + ")");
                                        rb_list_ok.setText("已诊结(" + okQueueModels.size() + ")");
                                        rb_list_over_num.setText("已过号(" + over_numQueueModels.size() + ")");

                                        // Only the list for the selected tab is pushed to the
                                        // adapter; the other lists wait in fields until the tab is
                                        // switched.
                                        switch (rglistID)
                                        {
                                            case 1:
                                                if (mTvRecyclerTypeAdapter != null)
                                                {
                                                    mTvRecyclerTypeAdapter.changeData(waitQueueModels);
                                                }
                                                break;
                                            case 2:
                                                if (mTvRecyclerTypeAdapter != null)
                                                {
                                                    mTvRecyclerTypeAdapter.changeData(okQueueModels);
                                                }
                                                break;
                                            case 3:
                                                if (mTvRecyclerTypeAdapter != null)
                                                {
                                                    mTvRecyclerTypeAdapter.changeData(over_numQueueModels);
                                                }
                                                break;
                                        }
                                        if (attend_treatment_tv != null)
                                        {
                                            // Joins queue number and name for each patient in
                                            // treatment, separated by the Chinese list comma with
                                            // none after the last, e.g. two patients give "N1
                                            // name1、N2  name2"; with nobody in treatment the text
                                            // becomes empty.
                                            StringBuffer treatmentQueueString = new StringBuffer();
                                            for (int i = 0; i < treatmentQueueModels.size(); i++)
                                            {
                                                QueueModel queueModel = treatmentQueueModels.get(i);
                                                if (i >= treatmentQueueModels.size() - 1)
                                                {
                                                    treatmentQueueString.append(queueModel.getPrintQueueNO()).append("  ").append(queueModel.getPatiInfoName());
                                                } else
                                                {
                                                    treatmentQueueString.append(queueModel.getPrintQueueNO()).append("  ").append(queueModel.getPatiInfoName()).append("、");
                                                }
                                            }
                                            attend_treatment_tv.setText(treatmentQueueString);
                                        }
                                    } else
                                    {
                                        // An empty queue leaves an empty, non-null snapshot, so
                                        // patients arriving later trigger the spoken notice;
                                        // treatmentQueueModels becomes null, which the
                                        // treatment-end, pass and recall buttons treat as having
                                        // no patient.
                                        outWaitQueueModels = new ArrayList<>();
                                        treatmentQueueModels = null;
                                        if (attend_treatment_tv != null)
                                        {
                                            attend_treatment_tv.setText("");
                                        }
                                        isCallNotRecall = true;
                                        if (button_call != null)
                                        {
                                            button_call.setText("呼叫");
                                        }
                                        rb_list_wait.setText("正在排队(0)");
                                        rb_list_ok.setText("已诊结(0)");
                                        rb_list_over_num.setText("已过号(0)");

                                        if (calling_tvNoData != null && calling_tvNoData.getVisibility() != View.VISIBLE)
                                        {
                                            calling_tvNoData.setText("无数据");
                                            calling_tvNoData.setVisibility(View.VISIBLE);
                                        }

                                        if (mTvRecyclerTypeAdapter != null)
                                        {
                                            // Passing null makes the adapter show no rows.
                                            mTvRecyclerTypeAdapter.changeData(null);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e)
                        {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                }
            }

            /**
             * 请求异常的时候回调
             */
            public void onError(Response response, int errorCode, Exception e)
            {
                // Same user-facing handling as onFailure, plus the exception is written to the
                // component log.
                ComponentLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context, "网络连接，请查看网络是否连接", Toast.LENGTH_SHORT).show();
            }
        };
        // The timer is a daemon and first fires after one interval; the run method only posts to
        // the handler because the clock views must not be touched from the timer thread.
        timer = new Timer(true);
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                if (handler != null)
                {
                    handler.sendEmptyMessage(UPDATETIME);

                }
            }
        }, timeout, timeout);
    }

    /**
     * Fills date, time and weekday from the current time in the default time zone and locale, and
     * does nothing unless all three views exist.
     */
    private void setTime(TextView tv_date, TextView tv_time, TextView tv_week)
    {
        if (tv_date != null && tv_time != null && tv_week != null)
        {
            try
            {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dateformat_HHAMM = new SimpleDateFormat("HH:mm");
                String date = dateformat1.format(c.getTime());
                String time_HHAMM = dateformat_HHAMM.format(c.getTime());
                tv_date.setText(date);
                tv_time.setText(time_HHAMM);
                // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting one indexes
                // weekDays; Wednesday (4) gives index 3.
                int w = c.get(Calendar.DAY_OF_WEEK) - 1;
                if (w < 0)
                {
                    w = 0;
                }
                tv_week.setText(weekDays[w]);

            } catch (Exception e)
            {

            }
        }
    }

    /**
     * Reads every display option from the element's data, each in its own try so one bad value
     * does not stop the rest, and then builds the dialog, the main layout and the long-press
     * popup. Since initView reads these options, they must be parsed first.
     */
    public void setElement(Element e)
    {
        super.setElement(e);
        ElementData elementData = e.getElementData();
        try
        {
            serverUrl = elementData.get("url");
            // The literal text "null" counts as unset. A configured base B becomes B.trim()
            // followed by the AndroidCall responder prefix ending in "action=", to which each
            // request appends its action name.
            if (!TextUtils.isEmpty(serverUrl) && !serverUrl.equalsIgnoreCase("null"))
            {
                serverUrl = serverUrl.trim() + "/index.aspx?responderId=AndroidCall&action=";
            } else
            {
                serverUrl = null;
            }
        } catch (Exception ex)
        {
            ThrowableExtension.printStackTrace(ex);
        }
        try
        {
            // The setting is in seconds: "20" gives 20000 ms, while a missing or non-numeric value
            // falls back to 30000 ms.
            updateQueueTime = Integer.parseInt(e.getElementData().get("updateQueueTime")) * 1000;
        } catch (Exception ex)
        {
            updateQueueTime = 30 * 1000;
            ThrowableExtension.printStackTrace(ex);
        }
        try
        {
            // Boolean.parseBoolean returns false for null or anything but "true" in any case, so a
            // missing key turns this option off.
            isQueueJump = Boolean.parseBoolean(e.getElementData().get("isQueueJump"));
        } catch (Exception ex)
        {
            isQueueJump = true;
            ThrowableExtension.printStackTrace(ex);
        }
        try
        {
            isShowDoctorNum = Boolean.parseBoolean(e.getElementData().get("isShowDoctorNum"));
        } catch (Exception ex)
        {
            isShowDoctorNum = true;
            ThrowableExtension.printStackTrace(ex);
        }
        try
        {
            isShowRoomNum = Boolean.parseBoolean(e.getElementData().get("isShowRoomNum"));
        } catch (Exception ex)
        {
            isShowRoomNum = true;
            ThrowableExtension.printStackTrace(ex);
        }
        try
        {
            isShowDeptNum = Boolean.parseBoolean(e.getElementData().get("isShowDeptNum"));
        } catch (Exception ex)
        {
            isShowDeptNum = true;
            ThrowableExtension.printStackTrace(ex);
        }
        try
        {
            hidename = e.getElementData().get("hidename");
        } catch (Exception ex)
        {
            hidename = "noHide";
        }

        // A missing or empty setting also means full names are shown.
        if (TextUtils.isEmpty(hidename))
        {
            hidename = "noHide";
        }

        try
        {//是否显示复诊界面
            // Enables the follow-up banner after a successful treatment-end call; parseBoolean
            // makes a missing key false.
            isShowNextInspect = Boolean.parseBoolean(e.getElementData().get("isShowNextInspect"));
        } catch (Exception ex)
        {
        }

        try
        {//复诊信息显示时常 数字 默认为5秒
            // Seconds again: "8" shows the banner for 8000 ms; an unparsable value keeps the 5000
            // ms default.
            nextInspectShowTime = Integer.parseInt(e.getElementData().get("nextInspectShowTime")) * 1000;
        } catch (Exception ex)
        {
        }

        try
        {//正在就诊时排号字体大小
            // Applied in initView to the in-treatment text only when positive; a bad value leaves
            // -1, meaning the layout size.
            mAttendTreatmentFontSize = Integer.parseInt(e.getElementData().get("attendTreatmentFontSize"));
        } catch (Exception ex)
        {
        }

        try
        {//排队列表字体大小
            // Applied per row to the name column only when positive.
            mQueueFontSize = Integer.parseInt(e.getElementData().get("queueFontSize"));
        } catch (Exception ex)
        {
        }

        // Header text for the date column while the waiting tab is shown; the passed and finished
        // tabs use fixed labels set in the tab listener.
        String registerTimeLabel = e.getElementData().get("registerTimeLabel");
        if (!TextUtils.isEmpty(registerTimeLabel))
        {
            mRegisterTimeLabel = registerTimeLabel;
        }

        // Read without a fallback; a missing key gives false, keeping the combined call/recall
        // button.
        isShowRecallBtn = Boolean.parseBoolean(e.getElementData().get("isShowRecallBtn"));//是否显示重呼按钮

        // Records visibility for categories 1 to 3 in order, so the lookup below can use modelId -
        // 1 as the index.
        for (int i = 1; i <= 3; i++)
        {
            if (i == 1)
            {
                modelIdIsShow.add(isShowDoctorNum);
            } else if (i == 2)
            {
                modelIdIsShow.add(isShowRoomNum);
            } else
            {
                modelIdIsShow.add(isShowDeptNum);
            }
        }
        // Chooses the starting category. A configured 1 to 3 that is hidden is replaced by the
        // first visible category, e.g. modelId 1 with the doctor category hidden and room visible
        // becomes 2. Out-of-range or unparsable values take the first visible of doctor, room,
        // department. If none is visible the value is not changed.
        try
        {
            modelId = Integer.parseInt(e.getElementData().get("modelId"));
            if (modelId > 0 && modelId <= 3)
            {
                if (!modelIdIsShow.get(modelId - 1))
                {
                    // 配置的分类不显示时，改用第一个显示的分类
                    for (int i = 0; i < modelIdIsShow.size(); i++)
                    {
                        if (modelIdIsShow.get(i))
                        {
                            if (modelId - 1 != i)
                            {
                                modelId = i + 1;
                                break;
                            }
                        }
                    }
                }
            } else
            {
                if (isShowDoctorNum)
                {
                    modelId = 1;
                } else if (isShowRoomNum)
                {
                    modelId = 2;
                } else if (isShowDeptNum)
                {
                    modelId = 3;
                }
            }
        } catch (Exception ex)
        {
            if (isShowDoctorNum)
            {
                modelId = 1;
            } else if (isShowRoomNum)
            {
                modelId = 2;
            } else if (isShowDeptNum)
            {
                modelId = 3;
            }
            ThrowableExtension.printStackTrace(ex);
        }
        // Remembered so upData can restore this choice on every login.
        outModelId = modelId;
        rglistID = 1;//默认为挂号候诊
        is_end_treatment = false;//默认为开诊状态
        // The order matters: the password dialog exists before the title popup can open it, and
        // initView creates the adapter that initListener registers the long-press handler on; the
        // long-press popup is only read when a row is pressed, so it can be built last.
        createDialog();
        initView();
        try
        {
            initPopupWindow();
        } catch (Exception ex)
        {
        }
    }

    private void initPopupWindow()
    {
        // Builds the floating single-action popup that calls the long-pressed row out of turn; its
        // content view is both the visual and the click target.
        call_pop_layout = LayoutInflater.from(context).inflate(R.layout.call_pop_layout, null);
        itemCallPopupWindow = new NaviBarPopupWindow(call_pop_layout, DensityUtil.dip2px(context, 180), DensityUtil.dip2px(context, 150));
        itemCallPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        itemCallPopupWindow.setFocusable(true);
        itemCallPopupWindow.setOutsideTouchable(true);  //设置可触摸弹出框以外的区域
        // A background drawable is set because on older platform versions a PopupWindow dismisses
        // on outside touch only when it has one.
        itemCallPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        call_pop_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup closes before the checks. A stopped clinic or a patient still in
                // treatment only shows a warning; otherwise the row's serial number is sent with
                // the Call state, so a waiting patient can be called ahead of the first one.
                itemCallPopupWindow.dismiss();
                if (is_end_treatment)
                {
                    showSweetAlertUtil(context, "医生未开诊！");
                } else
                {
                    if (isCallNotRecall)
                    {
                        if (itemCallPopupWindow.getData() != null && !TextUtils.isEmpty(itemCallPopupWindow.getData().getSerialNumber()))
                        {
                            call(itemCallPopupWindow.getData().getSerialNumber(), CALL);
                        } else
                        {
                            showSweetAlertUtil(context, "呼叫失败，请联系管理员！");
                        }
                    } else
                    {
                        showSweetAlertUtil(context, "当前病人未诊结，请先点击诊结按钮！");
                    }
                }
            }
        });

        // The title popup has one item, so position 0 is the password-change entry that opens the
        // dialog built in createDialog.
        callingTitlePopup = new CallingTitlePopup(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        callingTitlePopup.addAction(new ActionItem(context, "修改密码", R.drawable.calling_mm_title_btn_compose_normal));
        callingTitlePopup.setItemOnClickListener(new CallingTitlePopup.OnItemOnClickListener()
        {
            @Override
            public void onItemClick(ActionItem item, int position)
            {
                if (position == 0)
                {//修改密码
                    buildDialog();
                }
            }
        });
        call_pop_layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown; pivotY
        // at the bottom keeps that edge fixed when the view is scaled.
        call_pop_layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        measuredHeight = call_pop_layout.getMeasuredHeight();
        call_pop_layout.setPivotY(measuredHeight);
    }

    /**
     * Builds the password-change dialog once; later openings reuse it, and cancelMessageBox
     * empties the fields each time it closes.
     */
    private void createDialog()
    {
        View popuwindow = LayoutInflater.from(context).inflate(R.layout.change_pw_layout, null);
        // The dialog style is looked up by resource name at run time; getIdentifier returns 0 when
        // no such style exists.
        dialog = new OutsideClickDialog(context, context.getResources().getIdentifier("dialog", "style", context.getPackageName()))
        {
            @Override
            protected void onTouchOutside()
            {
                // Touching outside the dialog only drops focus from all three fields and closes
                // the soft keyboard; the dialog stays open.
                try
                {
                    et_change_pw_out.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_out, context);
                    et_change_pw_new.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_new, context);
                    et_change_pw_ok_new.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_ok_new, context);
                } catch (Exception e)
                {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        };
        RelativeLayout rr_change_pw = (RelativeLayout) popuwindow.findViewById(R.id.rr_change_pw);
        ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                .setShadowColor(0x87000000)
                .setShadowDy(3)
                .setShadowDx(3)
                .setShadowRadius(6), rr_change_pw);
        ImageView loginBackground = (ImageView) popuwindow.findViewById(R.id.background);
        Picasso.get().load(R.drawable.change_pw_bg).into(loginBackground);
        et_change_pw_out = (EditText) popuwindow.findViewById(R.id.et_change_pw_out);
        et_change_pw_new = (EditText) popuwindow.findViewById(R.id.et_change_pw_new);
        et_change_pw_ok_new = (EditText) popuwindow.findViewById(R.id.et_change_pw_ok_new);
        Button change_pw_ok = (Button) popuwindow.findViewById(R.id.change_pw_ok);
        Button change_pw_return = (Button) popuwindow.findViewById(R.id.change_pw_return);
        // Outside touches do not cancel the dialog and the back key is consumed, so it closes only
        // through the return button or a successful change.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                } else
                {
                    return false; //默认返回 false
                }
            }
        });
        popuwindow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    et_change_pw_out.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_out, context);
                    et_change_pw_new.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_new, context);
                    et_change_pw_ok_new.clearFocus();
                    KeyBoardUtils.closeKeybord(et_change_pw_ok_new, context);
                } catch (Exception e)
                {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
        change_pw_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order: original, new and confirmation non-empty, then new
                // different from original, then new equal to confirmation. For example, original
                // "a1" with new "a1" clears both new fields, focuses the new field and shows the
                // same-password toast without a request.
                Editable et_pw_out = et_change_pw_out.getText();
                Editable et_pw_new = et_change_pw_new.getText();
                Editable et_pw_ok_new = et_change_pw_ok_new.getText();

                if (et_pw_out != null && !TextUtils.isEmpty(et_pw_out.toString()))
                {
                    if (et_pw_new != null && !TextUtils.isEmpty(et_pw_new.toString()))
                    {
                        if (et_pw_ok_new != null && !TextUtils.isEmpty(et_pw_ok_new.toString()))
                        {
                            if (et_pw_out.toString().equals(et_pw_new.toString()))
                            {
                                et_change_pw_new.setText("");
                                et_change_pw_ok_new.setText("");
                                et_change_pw_new.requestFocus();
                                Toast.makeText(context, "新密码与原密码相同，请重新输入!", Toast.LENGTH_SHORT).show();
                            } else if (!et_pw_new.toString().equals(et_pw_ok_new.toString()))
                            {
                                et_change_pw_new.setText("");
                                et_change_pw_ok_new.setText("");
                                et_change_pw_new.requestFocus();
                                Toast.makeText(context, "两次密码不同，请重新输入!", Toast.LENGTH_SHORT).show();
                            } else
                            {
                                // With no server URL or doctor the button does nothing visible;
                                // otherwise a progress dialog is shown and the answer arrives in
                                // the changePassword branch of callback.
                                if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(doctorID))
                                {
                                    try
                                    {
                                        SweetAlertUtil.getInstance().showProgressDialog(context, "修改密码,请稍后...");
                                        OkHttpHelper.cancelCall(CallingDeviceViewStyleA.this);
                                        OkHttpHelper.getInstance().get(serverUrl + "changePassword&doctorID="
                                                + doctorID + "&originalPassword=" + et_pw_out.toString() + "&newPassword=" + et_pw_new.toString(), this, callback);
                                    } catch (Exception e)
                                    {

                                    }
                                }
                            }
                        } else
                        {
                            et_change_pw_ok_new.requestFocus();
                            Toast.makeText(context, "确认密码为空", Toast.LENGTH_SHORT).show();
                        }
                    } else
                    {
                        et_change_pw_new.requestFocus();
                        Toast.makeText(context, "新密码为空", Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    et_change_pw_out.requestFocus();
                    Toast.makeText(context, "原始密码为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Closes and empties the dialog without any request.
        change_pw_return.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelMessageBox();
            }
        });
        dialog.setContentView(popuwindow);
    }

    /**
     * 弹出对话框
     */
    public void buildDialog()
    {
        // Guarded so repeated taps on the title popup item do not show the dialog twice.
        if (!dialog.isShowing())
        {
            dialog.show();
        }
    }

    /**
     * 关闭弹窗
     */
    private void cancelMessageBox()
    {
        // Only a showing dialog is dismissed; the fields are then emptied and the keyboard closed,
        // so the next opening starts blank.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            try
            {
                et_change_pw_out.setText("");
                et_change_pw_new.setText("");
                et_change_pw_ok_new.setText("");
                et_change_pw_out.requestFocus();
                KeyBoardUtils.closeKeybord(et_change_pw_out, context);
                KeyBoardUtils.closeKeybord(et_change_pw_new, context);
                KeyBoardUtils.closeKeybord(et_change_pw_ok_new, context);
            } catch (Exception e)
            {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Applies the configured background color first, then, when a file name is set and the file
     * exists under the data provider's prefix, loads that image over it with Picasso; an
     * unparsable color is caught and the view is left unchanged.
     */
    private void setLoginTellerBackground(ImageView changePwBackground)
    {
        String src = element.getElementData().get("changePwBackground");
        try
        {
            int changePwBackgroundColor = Color.parseColor(element.getElementData().get("changePwBackgroundColor"));
            changePwBackground.setBackgroundColor(changePwBackgroundColor);
            changePwBackground.setVisibility(View.VISIBLE);
        } catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        if (!TextUtils.isEmpty(src))
        {
            // The configured name is relative; prefixing it with the provider's file prefix gives
            // the local path checked here.
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists())
            {
                Picasso.get().load(file).into(changePwBackground);
                changePwBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inflates the style A layout, looks up every view the rest of the class updates and applies
     * the options read in setElement, so it has to run after them.
     */
    private void initView()
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        callingDeviceView = mInflater.inflate(R.layout.calling_device_view_a, null);
        doctor_name_and_id = (TextView) callingDeviceView.findViewById(R.id.doctor_name_and_id);


        doctor_title = (TextView) callingDeviceView.findViewById(R.id.doctor_title);


        Button sign_out = (Button) callingDeviceView.findViewById(R.id.sign_out);
        calling_dept_tv = (TextView) callingDeviceView.findViewById(R.id.calling_dept_tv);
        calling_room_tv = (TextView) callingDeviceView.findViewById(R.id.calling_room_tv);

        attend_treatment_tv = (AlwaysMarqueeTextView) callingDeviceView.findViewById(R.id.attend_treatment_tv);
        // TextView.setTextSize with a single argument uses scaled pixels, so a configured 30 means
        // 30sp.
        if (mAttendTreatmentFontSize > 0)
        {
            attend_treatment_tv.setTextSize(mAttendTreatmentFontSize);
        }
        rg_list = (RadioGroup) callingDeviceView.findViewById(R.id.rg_list);
        rb_list_wait = (RadioButton) callingDeviceView.findViewById(R.id.rb_list_wait);
        rb_list_ok = (RadioButton) callingDeviceView.findViewById(R.id.rb_list_ok);
        rb_list_over_num = (RadioButton) callingDeviceView.findViewById(R.id.rb_list_over_num);
        choice_num_rg = (RadioGroup) callingDeviceView.findViewById(R.id.choice_num_rg);


        rb_doctor_1 = (RadioButton) callingDeviceView.findViewById(R.id.rb_doctor_1);
        rb_room_2 = (RadioButton) callingDeviceView.findViewById(R.id.rb_room_2);
        rb_dept_3 = (RadioButton) callingDeviceView.findViewById(R.id.rb_dept_3);
        // Hidden categories disappear from the radio group; the same visibility is applied again
        // in upData.
        rb_doctor_1.setVisibility(isShowDoctorNum ? View.VISIBLE : View.GONE);
        rb_room_2.setVisibility(isShowRoomNum ? View.VISIBLE : View.GONE);
        rb_dept_3.setVisibility(isShowDeptNum ? View.VISIBLE : View.GONE);

        Button button_ok = (Button) callingDeviceView.findViewById(R.id.button_ok);
        button_end_diag = (Button) callingDeviceView.findViewById(R.id.button_end_diag);
        Button button_over_num = (Button) callingDeviceView.findViewById(R.id.button_over_num);
        Button button_recall = (Button) callingDeviceView.findViewById(R.id.button_recall);
        button_call = (Button) callingDeviceView.findViewById(R.id.button_call);

        calling_progressbar = (ProgressBar) callingDeviceView.findViewById(R.id.calling_progressbar);
        calling_tvNoData = (TextView) callingDeviceView.findViewById(R.id.calling_tvNoData);
        calling_list = (RecyclerView) callingDeviceView.findViewById(R.id.calling_list);
        tv_title_reg_date = (TextView) callingDeviceView.findViewById(R.id.tv_title_reg_date);

        ImageButton ib_indi = (ImageButton) callingDeviceView.findViewById(R.id.ib_indi);
        tv_date = (TextView) callingDeviceView.findViewById(R.id.tv_date);
        tv_time = (TextView) callingDeviceView.findViewById(R.id.tv_time);
        tv_week = (TextView) callingDeviceView.findViewById(R.id.tv_week);

        rl_nextInspect = (RelativeLayout) callingDeviceView.findViewById(R.id.rl_nextInspect);
        tv_nextInspect = (TextView) callingDeviceView.findViewById(R.id.tv_nextInspect);
        tv_nextInspectClose = (TextView) callingDeviceView.findViewById(R.id.tv_nextInspectClose);

        //设置线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        calling_list.setLayoutManager(linearLayoutManager);
        // The adapter must exist before initListener, which registers the long-press listener on
        // it.
        setRecyclerViewAdapter(calling_list);

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The layout fills this container completely.
        callingDeviceView.setLayoutParams(lparams);
        addView(callingDeviceView);

        // The recall button is only made visible when configured; otherwise it keeps the
        // visibility from the layout.
        if (isShowRecallBtn)
        {
            button_recall.setVisibility(View.VISIBLE);
        }
        if (tv_title_reg_date != null)
        {
            tv_title_reg_date.setText(mRegisterTimeLabel);
        }

        // setTime runs once here so the clock is filled immediately instead of after the timer's
        // first interval.
        initListener(sign_out, choice_num_rg, button_ok, button_end_diag, button_over_num, button_call, button_recall, rg_list, ib_indi);
        setTime(tv_date, tv_time, tv_week);
    }

    /**
     * Returns a blink animation for the given view, or sets the rest color and returns null when
     * repeatCount is 0. The text fades from full to 10 percent opacity over 700 ms and restarts,
     * running repeatCount + 1 times, so 4 gives five blinks, about 3.5 seconds.
     */
    private AlphaAnimation setItemAnimation(final TextView textView, int repeatCount, final int textViewColor, final int blinkColor)
    {
        AlphaAnimation textViewAnimation;
        if (repeatCount == 0)
        {
            textView.setTextColor(textViewColor);
            textViewAnimation = null;
        } else
        {
            textViewAnimation = new AlphaAnimation(1.0f, 0.1f);
            textViewAnimation.setDuration(700);
            textViewAnimation.setRepeatMode(Animation.RESTART);
            textViewAnimation.setRepeatCount(repeatCount);
            textViewAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    try
                    {
                        // The blink color is applied when the animation starts; if that throws,
                        // plain blue is used instead.
                        textView.setTextColor(blinkColor);
                    } catch (Exception e)
                    {
                        ThrowableExtension.printStackTrace(e);
                        textView.setTextColor(Color.BLUE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The rest color is restored when the last repeat ends.
                    textView.setTextColor(textViewColor);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }


            });
        }
        return textViewAnimation;
    }


    private void setRecyclerViewAdapter(RecyclerView calling_list)
    {
        // Binds one queue entry to a list row; the date column depends on state: check-in time for
        // waiting, pass time for passed, treatment-end time for finished, and empty for any other
        // state.
        mTvRecyclerTypeAdapter = new UniversalRecyclerAdapter<QueueModel>(R.layout.calling_list_item, context, null)
        {
            @Override
            public void setContent(ViewHolder viewHolder, QueueModel data, int position)
            {
                TextView tv_title_num_item = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title_num_item);
                TextView tv_title_name_item = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title_name_item);
                TextView tv_title_note_item = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title_note_item);
                TextView tv_title_reg_date_item = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title_reg_date_item);
                String dateItem = "";
                if (data.getStateID() == WAIT_QUEUE_STATE_ID)
                {
                    if (!TextUtils.isEmpty(data.getCheckInTime()))
                    {
                        dateItem = data.getCheckInTime();
                    } else
                    {
                        dateItem = "";
                    }
                } else if (data.getStateID() == OVER_NUM_QUEUE_STATE_ID)
                {
                    if (!TextUtils.isEmpty(data.getPassNumberTime()))
                    {
                        dateItem = data.getPassNumberTime();
                    } else
                    {
                        dateItem = "";
                    }
                } else if (data.getStateID() == OK_QUEUE_STATE_ID)
                {
                    if (!TextUtils.isEmpty(data.getTreatmentendTime()))
                    {
                        dateItem = data.getTreatmentendTime();
                    } else
                    {
                        dateItem = "";
                    }
                }

                // The configured list font size affects only the name column.
                if (mQueueFontSize > 0)
                {
                    tv_title_name_item.setTextSize(mQueueFontSize);
                }

                tv_title_num_item.setText(!TextUtils.isEmpty(data.getPrintQueueNO()) ? data.getPrintQueueNO() : "");
                // With "hideSecondAsc" the second character becomes an asterisk: "ABC" shows
                // "A*C", "AB" shows "A*" and "A" shows "A*".
                if (!TextUtils.isEmpty(hidename) && hidename.equals("noHide"))
                {
                    tv_title_name_item.setText(!TextUtils.isEmpty(data.getPatiInfoName()) ? data.getPatiInfoName() : "");
                } else if (!TextUtils.isEmpty(hidename) && hidename.equals("hideSecondAsc"))
                {
                    String name = data.getPatiInfoName();
                    if (!TextUtils.isEmpty(name))
                    {
                        StringBuilder buffer = new StringBuilder();
                        buffer.append(name.substring(0, 1));
                        buffer.append("*");
                        if (name.length() > 2)
                        {
                            buffer.append(name.substring(2));
                        }
                        tv_title_name_item.setText(buffer.toString().trim());
                    } else
                    {
                        tv_title_name_item.setText("");
                    }
                } else
                {
                    tv_title_name_item.setText(!TextUtils.isEmpty(data.getPatiInfoName()) ? data.getPatiInfoName() : "");
                }

                tv_title_note_item.setText(!TextUtils.isEmpty(data.getNote()) ? data.getNote() : "");
                tv_title_reg_date_item.setText(dateItem);
            }
        };
        calling_list.setAdapter(mTvRecyclerTypeAdapter);
    }

    /**
     * Wires every button, both radio groups, the long-press action, the title popup and the banner
     * close control; the final parameters are read inside the listeners.
     */
    private void initListener(Button sign_out, final RadioGroup choice_num_rg, Button button_ok, final Button button_end_diag, Button button_over_num, Button button_call, Button button_recall, RadioGroup rg_list, final ImageButton ib_indi)
    {
        sign_out.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asks for confirmation first; the second listener sends the logOut request, whose
                // answer is handled by the logOut branch of callback.
                SweetAlertUtil.getInstance().showWarningDialog(context, "是否注销？", Utils.dip2px(context, 25), new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismiss();
                            }
                        },
                        new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                try
                                {
                                    if (!TextUtils.isEmpty(serverUrl) && roomModel != null && !TextUtils.isEmpty(roomModel.getRoomID()) && !TextUtils.isEmpty(doctorID))
                                    {
                                        // The progress dialog is only shown when server URL, room
                                        // and doctor are known.
                                        SweetAlertUtil.getInstance().showProgressDialog(context, "退出登录,请稍后...");  //这里发送注销请求 获得回调之后对界面进行销毁
                                    }
                                    OkHttpHelper.cancelCall(CallingDeviceViewStyleA.this);
                                    OkHttpHelper.getInstance().get(serverUrl + "logOut&roomID=" + roomModel.getRoomID() + "&doctorID=" + doctorID + "&departmentID=" + roomModel.getDepartmentID(), this, callback);
                                    sweetAlertDialog.dismiss();
                                } catch (Exception e)
                                {
                                }
                            }
                        });
            }
        });


        // While a patient is in treatment the category cannot change; the warning is shown and the
        // button matching the current modelId is checked again. Otherwise modelId follows the
        // checked button and an immediate poll is requested.
        choice_num_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (!isCallNotRecall)
                {
                    showSweetAlertUtil(context, "当前病人未诊结，请先点击诊结按钮！");
                    if (modelId == 1)
                    {
                        choice_num_rg.check(R.id.rb_doctor_1);
                    } else if (modelId == 2)
                    {
                        choice_num_rg.check(R.id.rb_room_2);
                    } else if (modelId == 3)
                    {
                        choice_num_rg.check(R.id.rb_dept_3);
                    }
                } else
                {
                    if (checkedId == R.id.rb_doctor_1)
                    {
                        modelId = 1;
                    } else if (checkedId == R.id.rb_room_2)
                    {
                        modelId = 2;
                    } else if (checkedId == R.id.rb_dept_3)
                    {
                        modelId = 3;
                    }
                    updateQueue();
                }
            }
        });

        // Switching tabs shows the already sorted list for that tab and sets the date header; no
        // request is sent.
        rg_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.rb_list_wait)
                {
                    rglistID = 1;
                    if (tv_title_reg_date != null)
                    {
                        tv_title_reg_date.setText(mRegisterTimeLabel);
                    }
                    if (mTvRecyclerTypeAdapter != null)
                    {
                        mTvRecyclerTypeAdapter.changeData(waitQueueModels);
                    }
                } else if (checkedId == R.id.rb_list_ok)
                {
                    rglistID = 2;
                    if (tv_title_reg_date != null)
                    {
                        tv_title_reg_date.setText("就诊时间");
                    }
                    if (mTvRecyclerTypeAdapter != null)
                    {
                        mTvRecyclerTypeAdapter.changeData(okQueueModels);
                    }
                } else if (checkedId == R.id.rb_list_over_num)
                {
                    rglistID = 3;
                    if (tv_title_reg_date != null)
                    {
                        tv_title_reg_date.setText("过号时间");
                    }
                    if (mTvRecyclerTypeAdapter != null)
                    {
                        mTvRecyclerTypeAdapter.changeData(over_numQueueModels);
                    }
                }
            }
        });

        // Treatment-end sends TreatmentEnd for every patient in treatment; it needs an open clinic
        // and someone in treatment.
        button_ok.setOnClickListener(new View.OnClickListener()
        {   //诊结
            @Override
            public void onClick(View v)
            {
                if (is_end_treatment)
                {
                    showSweetAlertUtil(context, "医生未开诊！");
                } else
                {
                    if (!isCallNotRecall)
                    {
                        reCallOverNumTreatmentOnClick(false, treatmentQueueModels, "无正在就诊病人！", TREATMENTEND);
                    } else
                    {
                        showSweetAlertUtil(context, "无正在就诊病人！");
                    }
                }
            }
        });

        // Opening or stopping the clinic is refused while a patient is in treatment. After
        // confirmation the label switches to the action now available, the matching request is
        // sent and the flag is flipped locally without waiting for the reply. For example, with
        // the clinic open the label becomes the open-clinic text, EndTreatment is sent and
        // is_end_treatment becomes true.
        button_end_diag.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isCallNotRecall)
                {
                    showSweetAlertUtil(context, "当前病人未诊结，请先点击诊结按钮！");
                } else
                {
                    String title;
                    if (is_end_treatment)
                    {
                        title = "是否开诊？";
                    } else
                    {
                        title = "是否停诊？";
                    }
                    SweetAlertUtil.getInstance().showWarningDialog(context, title, Utils.dip2px(context, 25), new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog)
                                {
                                    sweetAlertDialog.dismiss();
                                }
                            },
                            new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog)
                                {
                                    sweetAlertDialog.dismiss();
                                    button_end_diag.setText(is_end_treatment ? "停诊" : "开诊");
                                    call(null, is_end_treatment ? BEGINTREATMENT : ENDTREATMENT);
                                    is_end_treatment = !is_end_treatment;
                                }
                            });
                }
            }
        });

        // Pass sends Pass for every patient in treatment, under the same conditions as
        // treatment-end.
        button_over_num.setOnClickListener(new View.OnClickListener()
        {   //过号
            @Override
            public void onClick(View v)
            {
                if (is_end_treatment)
                {
                    showSweetAlertUtil(context, "医生未开诊！");
                } else
                {
                    if (!isCallNotRecall)
                    {
                        reCallOverNumTreatmentOnClick(false, treatmentQueueModels, "无正在就诊病人！", PASS);
                    } else
                    {
                        showSweetAlertUtil(context, "无正在就诊病人！");
                    }
                }
            }
        });

        // With a separate recall button this always calls the first waiting patient. Otherwise it
        // calls the first waiting patient when nobody is in treatment and recalls the current
        // treatment entries when someone is.
        button_call.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (is_end_treatment)
                {
                    showSweetAlertUtil(context, "医生未开诊！");
                } else
                {
                    if (isShowRecallBtn)
                    {
                        reCallOverNumTreatmentOnClick(true, waitQueueModels, "无等待就诊病人！", CALL);
                    } else
                    {
                        if (isCallNotRecall)
                        {
                            reCallOverNumTreatmentOnClick(true, waitQueueModels, "无等待就诊病人！", CALL);
                        } else
                        {
                            reCallOverNumTreatmentOnClick(false, treatmentQueueModels, "无正在就诊病人！", CALLAGAIN);
                        }
                    }
                }
            }
        });

        // Recall sends CallAgain for the patients in treatment; it checks only that the clinic is
        // open.
        button_recall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (is_end_treatment)
                {
                    showSweetAlertUtil(context, "医生未开诊！");
                } else
                {
                    reCallOverNumTreatmentOnClick(false, treatmentQueueModels, "无正在就诊病人！", CALLAGAIN);
                }
            }
        });

        // Long-press calling is enabled only when configured.
        if (isQueueJump)
        {
            mTvRecyclerTypeAdapter.setOnItemLongClickLitener(new UniversalRecyclerAdapter.OnItemLongClickLitener<QueueModel>()
            {
                @Override
                public boolean onItemLongClick(View view, int position, QueueModel data)
                {
                    int location[] = new int[2];
                    view.getLocationOnScreen(location);
                    itemCallPopupWindow.setData(position, data);
                    // The y offset places the popup's bottom at the row's bottom: a row at screen
                    // y 400 with height 80 and a popup 300 high gives 400 + 80 - 300 = 180.
                    // Returning false does not consume the long press.
                    itemCallPopupWindow.showAtLocation(view, Gravity.TOP, 0, location[1] + view.getMeasuredHeight() - measuredHeight);
                    return false;
                }
            });
        }

        ib_indi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shown anchored to the title button only when not already showing, so repeated
                // taps do not reopen it.
                if (callingTitlePopup != null && !callingTitlePopup.isShowing())
                {
                    callingTitlePopup.show(ib_indi);
                }
            }
        });

        tv_nextInspectClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing goes through the handler so any pending hide message is removed in the
                // same place.
                handler.sendEmptyMessage(HIDENEXTINSPECT);
            }
        });
    }

    private void showSweetAlertUtil(Context context, String msg)
    {
        // A warning dialog with a single dismiss action, used for every refusal message in this
        // class.
        SweetAlertUtil.getInstance().showWarningDialog(context, msg, Utils.dip2px(context, 25), new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                sweetAlertDialog.dismiss();
            }
        });
    }

    /**
     * 呼叫、重呼、过号、诊结
     *
     * @param is_wait            是否只呼叫列表中的第一位
     * @param queueModels        检测list
     * @param msg1               提示语句
     * @param btn_state_constant 按钮状态
     */
    private void reCallOverNumTreatmentOnClick(boolean is_wait, List<QueueModel> queueModels, String msg1, String btn_state_constant)
    {
        // With no entries only the given message is shown. With is_wait the first entry alone is
        // used, and nothing is sent if its serial number is empty. Otherwise one request goes out
        // per entry with a serial number, and for states other than CallAgain the local treatment
        // list is then emptied, so repeated taps before the next poll find no patient.
        if (queueModels == null || queueModels.size() == 0)
        {
            showSweetAlertUtil(context, msg1);
        } else if (is_wait)
        {
            if (!TextUtils.isEmpty(queueModels.get(0).getSerialNumber()))
            {
                call(queueModels.get(0).getSerialNumber(), btn_state_constant);
            }
        } else
        {
            for (QueueModel queueModel : queueModels)
            {
                if (!TextUtils.isEmpty(queueModel.getSerialNumber()))
                {
                    call(queueModel.getSerialNumber(), btn_state_constant);
                }
            }
            if (!CALLAGAIN.equals(btn_state_constant))
            {
                if (treatmentQueueModels != null)
                {
                    treatmentQueueModels.clear();
                }
            }
        }
    }

    ///////////////////////////////////////////////请求////////////////////////////////////////
    private void updateQueue()
    {
        // Resets the list area and posts an immediate poll; removing pending polls first means
        // several calls in a row produce one request. The progress bar is not shown here, only in
        // upData.
        if (handler != null)
        {
            handler.removeMessages(UPDATAQUEUE);
            if (calling_list != null && calling_list.getVisibility() != View.GONE)
            {
                calling_list.setVisibility(View.GONE);
            }
            if (calling_tvNoData != null && calling_tvNoData.getVisibility() != View.GONE)
            {
                calling_tvNoData.setText("无数据");
                calling_tvNoData.setVisibility(View.GONE);
            }
            handler.sendEmptyMessage(UPDATAQUEUE);
        }
    }

    /**
     * Sends one command. Doctor, state and room are required. Opening or stopping the clinic needs
     * no serial number, while every other state needs one, and a missing one shows the
     * no-one-queued toast. The parameters travel as a Gson JSON string in the param query value,
     * the serial number is left out for the two clinic states, and the reply goes to the call
     * branch of callback.
     */
    private void call(String setNo, String btnState)
    {
        try
        {
            if (!TextUtils.isEmpty(doctorID) && !TextUtils.isEmpty(btnState) && roomModel != null && !TextUtils.isEmpty(roomModel.getRoomID()))
            {
                if (btnState.equals(ENDTREATMENT) || btnState.equals(BEGINTREATMENT) || !TextUtils.isEmpty(setNo))
                {
                    if (!TextUtils.isEmpty(serverUrl))
                    {
                        try
                        {
                            CallParam callParam = new CallParam();
                            if (!btnState.equals(ENDTREATMENT) && !btnState.equals(BEGINTREATMENT))
                            {
                                callParam.setSerNo(setNo);
                            }
                            callParam.setBtnState(btnState);
                            callParam.setDoctorID(doctorID);
                            callParam.setRoomID(roomModel.getRoomID());
                            callParam.setModelId(modelId);
                            String param = GSONHelper.getInstance().toJson(callParam);
                            OkHttpHelper.cancelCall(this);
                            OkHttpHelper.getInstance().get(serverUrl + "call&param=" + param, this, callback);
                            // The progress dialog is shown after the request is issued; callback
                            // closes it on any reply.
                            SweetAlertUtil.getInstance().showProgressDialog(context, "呼叫中,请稍后...");
                        } catch (Exception e)
                        {
                        }
                    }
                } else
                {
                    Toast.makeText(context, "当前无人排队！", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex)
        {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    @Override
    public boolean doAction(ActionData action)
    {
        return super.doAction(action);
    }

    @Override
    public void play()
    {
        super.play();

    }

    @Override
    public void pause()
    {
        super.pause();
        // Only the clock timer stops here; it is created in init alone, so after cancelTimer the
        // clock is no longer refreshed by the timer for the life of this object.
        cancelTimer();
    }

    @Override
    public void stop()
    {
        super.stop();
        // Stopping also closes and clears an open password dialog.
        cancelMessageBox();
        cancelTimer();
    }

    @Override
    public void release()
    {
        super.release();
        // Cancels requests tagged with this view, then clears every pending handler message, which
        // ends the self-rescheduling poll loop and any banner timers before the dialogs, popups
        // and speech helper are closed and the views removed.
        OkHttpHelper.cancelCall(this);
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
        cancelMessageBox();
        SweetAlertUtil.getInstance().dismissDialog();
        if (itemCallPopupWindow != null && itemCallPopupWindow.isShowing())
        {
            itemCallPopupWindow.dismiss();
        }
        if (callingTitlePopup != null && callingTitlePopup.isShowing())
        {
            callingTitlePopup.dismiss();
        }
        shutdownTTS();
        try
        {
            removeAllViews();
        } catch (Exception e)
        {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas)
    {
        super.doDraw(canvas);
        try
        {
            // Renders this view hierarchy onto the given canvas after the base drawing; a failure
            // is logged and drawing continues.
            draw(canvas);
        } catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public boolean topMost()
    {
        return super.topMost();
    }

    @Override
    public void showCallingDeviceView()
    {
        // Showing and hiding only toggle the inflated layout's visibility; no request is sent or
        // stopped.
        if (callingDeviceView != null && callingDeviceView.getVisibility() != View.VISIBLE)
        {
            callingDeviceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cancelCallingDeviceView()
    {
        if (callingDeviceView != null && callingDeviceView.getVisibility() != View.GONE)
        {
            callingDeviceView.setVisibility(View.GONE);
        }
    }


    @Override
    public void upData(String doctorID, String pw, LoginDeptModel loginDeptModel, RoomModel roomModel)
    {
        // Called when a doctor logs in or switches account. It stores the session, resets the
        // screen to an open clinic with the configured category and waiting tab, shows the
        // progress bar and starts polling.
        this.doctorID = doctorID;
        this.pw = pw;
        this.roomModel = roomModel;
        setDoctorNameAndId(doctorID, loginDeptModel, roomModel);
        is_end_treatment = false;
        // Resetting the flag and clearing the previous snapshot to null means the first poll for
        // the new session does not announce waiting patients.
        isNoCallHaveWait = true; //切换账号时将当前的呼叫中和待就诊的标记给还原。
        if (outWaitQueueModels != null)
        {
            outWaitQueueModels.clear();
            outWaitQueueModels = null;
        }
        if (attend_treatment_tv != null)
        {
            attend_treatment_tv.setText("");
        }
        if (button_end_diag != null)
        {
            button_end_diag.setText("停诊");
        }
        if (choice_num_rg != null)
        {
            rb_doctor_1.setVisibility(isShowDoctorNum ? View.VISIBLE : View.GONE);
            rb_room_2.setVisibility(isShowRoomNum ? View.VISIBLE : View.GONE);
            rb_dept_3.setVisibility(isShowDeptNum ? View.VISIBLE : View.GONE);
            // check below fires the category listener, which sets modelId from the checked button
            // again and, when nobody is in treatment, posts a poll that the final updateQueue
            // merges with.
            modelId = outModelId;
            if (outModelId == 1)
            {
                choice_num_rg.check(R.id.rb_doctor_1);
            } else if (outModelId == 2)
            {
                choice_num_rg.check(R.id.rb_room_2);
            } else if (outModelId == 3)
            {
                choice_num_rg.check(R.id.rb_dept_3);
            }
        }
        if (rb_list_wait != null)
        {
            rb_list_wait.setText("正在排队(0)");
        }
        if (rb_list_ok != null)
        {
            rb_list_ok.setText("已诊结(0)");
        }
        if (rb_list_over_num != null)
        {
            rb_list_over_num.setText("已过号(0)");
        }

        if (rg_list != null)
        {
            // Checking the waiting tab fires the tab listener, which may still pass the previous
            // session's waiting list to the adapter; the list stays hidden until the first poll
            // response makes it visible.
            rg_list.check(R.id.rb_list_wait);
            rglistID = 1; //默认为挂号候诊
        }

        if (calling_tvNoData != null && calling_tvNoData.getVisibility() != View.GONE)
        {
            calling_tvNoData.setText("无数据");
            calling_tvNoData.setVisibility(View.GONE);
        }

        if (calling_progressbar != null && calling_progressbar.getVisibility() != View.VISIBLE)
        {
            calling_progressbar.setVisibility(View.VISIBLE);
        }
        if (calling_list != null && calling_list.getVisibility() != View.GONE)
        {
            calling_list.setVisibility(View.GONE);
        }

        // Clearing the treatment list stops the buttons from acting on the previous session's
        // patients before the new poll arrives.
        if (treatmentQueueModels != null)
        {
            treatmentQueueModels.clear();
        }
        updateQueue();
    }

    private void setDoctorNameAndId(String doctorID, LoginDeptModel loginDeptModel, RoomModel roomModel)
    {
        // Nothing is written unless every view and the doctor ID, login data, doctor name and room
        // are present; empty department or room names leave the previous text in place.
        if (doctor_name_and_id == null || doctor_title == null || calling_dept_tv == null || calling_room_tv == null
                || TextUtils.isEmpty(doctorID) || loginDeptModel == null || TextUtils.isEmpty(loginDeptModel.getDoctorName()) || roomModel == null
                )
        {
            return;
        }
        doctor_name_and_id.setText(loginDeptModel.getDoctorName());
        doctor_title.setText(loginDeptModel.getDoctorTitle());
        if (!TextUtils.isEmpty(roomModel.getDepartmentName()))
        {
            calling_dept_tv.setText(roomModel.getDepartmentName());
        }
        if (!TextUtils.isEmpty(roomModel.getRoomName()))
        {
            calling_room_tv.setText(roomModel.getRoomName());
        }
    }

    private void cancelTimer()
    {
        if (timer != null)
        {
            // Cancelling, purging and setting the field to null means a second call finds no timer
            // and returns.
            timer.cancel();
            timer.purge(); //清空定时器所有的任务
            timer = null;
        }
    }
}
