/*
 * Runs the doctor-side terminal of a check-up calling system: it polls a server for the room's
 * queue, splits the entries by state into waiting, in-treatment, finished and passed lists, and
 * lets the doctor call, recall, pass or finish patients. Every HTTP request goes through the
 * single shared callback, which picks its branch by searching the request URL for the action name.
 * A Handler serialises three jobs: queue polling that re-posts itself, clock refresh posted by a
 * background Timer, and auto-closing the treatment-end alert. The constructor starts the handler
 * and timer. setElement builds the views and server URL, and polling only proceeds once upData has
 * also supplied the doctor and room.
 */
package cn.renleno.www.player.components.component.hospital.util;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.androidCall.AndroidTReslutModel;
import cn.renleno.www.models.androidCall.LoginDeptModel;
import cn.renleno.www.models.hospital.androidCall.QueueModel;
import cn.renleno.www.models.hospital.androidCall.RoomModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.model.hospital.ActionItem;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.KeyBoardUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.utils.UnitUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.OutsideClickDialog;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.player.widget.view.CallingTitlePopup;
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

public class TijianCallingDeviceViewStyleA extends TijianCallingDeviceView
{
    /**
     * Scrolling text listing every in-treatment entry as queue number plus name; it is also
     * flashed after a successful call or recall.
     */
    private AlwaysMarqueeTextView attend_treatment_tv;
    private Handler handler;
    /**
     * Receives every HTTP response from this view (polling, call actions, logout, password change)
     * and routes it by the action name in the URL.
     */
    private SimpleCallBack<String> callback;
    /**
     * Set only by upData; polling, calling, logout and password change all refuse to send while it
     * is empty.
     */
    private String doctorID;
    private CallingTitlePopup callingTitlePopup;
    private View callingDeviceView;
    private TextView doctor_name_and_id;
    private TextView doctor_title;
    private TextView calling_room_tv;
    private TextView calling_dept_tv;
    /**
     * Password-change dialog, built once by createDialog and reused; buildDialog shows it and
     * cancelMessageBox hides and clears it.
     */
    private Dialog dialog;
    private EditText et_change_pw_out;
    private EditText et_change_pw_new;
    private EditText et_change_pw_ok_new;
    /**
     * These four lists are rebuilt from scratch on each successful non-empty poll, grouped by
     * state ID, and set to null when the server reports failure or returns no entries.
     */
    private List<QueueModel> waitQueueModels;
    private List<QueueModel> treatmentQueueModels;
    private List<QueueModel> okQueueModels;
    private List<QueueModel> over_numQueueModels;
    /**
     * Single adapter for the list; its data is swapped between the waiting, finished and passed
     * lists according to rglistID.
     */
    private UniversalRecyclerAdapter mTvRecyclerTypeAdapter;
    private RadioGroup rg_list;
    private RadioButton rb_list_wait;
    private RadioButton rb_list_ok;
    private RadioButton rb_list_over_num;
    private RecyclerView calling_list;
    private Button button_call;
    private ProgressBar calling_progressbar;
    private TextView calling_tvNoData;
    private TextView tv_title_reg_date;
    private TextView tv_date;
    private TextView tv_time;
    private TextView tv_week;
    /**
     * Background timer whose only job is posting UPDATETIME; cancelTimer nulls it so play can
     * build a new one.
     */
    private Timer timer;
    /**
     * Which tab is shown: 1 waiting, 2 finished, 3 passed, kept in step with the radio buttons so
     * each poll refreshes only the visible list.
     */
    private int rglistID = 1;
    /**
     * Waiting list from the previous poll, used only to detect the change from an empty queue to a
     * non-empty one; null right after upData so the first poll never announces.
     */
    private List<QueueModel> outWaitQueueModels;
    /**
     * Poll period in milliseconds, read from the element's "updateQueueTime" in seconds; the
     * handler raises anything under 5000 to 5000.
     */
    private long updateQueueTime = 30 * 1000;
    /**
     * True when nobody is in treatment, so the call button calls the next waiting patient; false
     * means the button recalls the in-treatment patients and finish and pass are allowed.
     */
    private boolean isCallNotRecall = true;
    /**
     * Clock refresh period and initial delay in milliseconds for the Timer.
     */
    private int timeout = 10000;
    private int voiceNumberTimeSpan = 1000;
    private int voiceNumberTime = 1;
    /**
     * False only on the poll where an announcement of a new waiting patient is made.
     */
    private boolean isNoCallHaveWait = true;
    /**
     * Base request address ending in "action=", so each request appends an action name and its
     * parameters; null when the element has no usable URL.
     */
    private String serverUrl;
    private RoomModel roomModel;
    private LoginDeptModel loginDeptModel;
    /**
     * Message that closes the treatment-end alert after callAlertTime.
     */
    private static final int HIMECALLALERT = 10003;
    /**
     * Values compared with QueueModel.getStateID(); entries with any other state ID fall through
     * the split switch and appear in no list.
     */
    private static final int WAIT_QUEUE_STATE_ID = 1;//正在排队
    private static final int OVER_NUM_QUEUE_STATE_ID = 2;//过号
    private static final int TREATMENT_QUEUE_STATE_ID = 5;//正在就诊
    private static final int OK_QUEUE_STATE_ID = 6;//诊毕
    /**
     * Message IDs handled by the handler in init; they differ from each other and from
     * HIMECALLALERT so removeMessages on one never touches another.
     */
    private static final int UPDATAQUEUE = 10001;
    private static final int UPDATETIME = 10002;
    /**
     * Button actions passed to call(), which maps each to the server action name placed in the
     * URL.
     */
    private static final String PASS = "Pass";
    private static final String CALL = "Call";
    private static final String CALLAGAIN = "CallAgain";
    private static final String TREATMENTEND = "TreatmentEnd";
    private static final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * How long the treatment-end alert stays before auto-dismissal, in milliseconds, read from
     * "callAlertTime" in seconds, default 3000.
     */
    private long callAlertTime = 3 * 1000;
    /**
     * At most one treatment-end alert is kept; getSweetAlertDialog dismisses the old one before
     * creating a new one.
     */
    private SweetAlertDialog treatmentEndDialog = null;

    public TijianCallingDeviceViewStyleA(Context context, String id, TijianCallingDevice callingDevice)
    {
        super(context, id, callingDevice);
        // Runs before setElement, so the handler, callback and clock timer exist before any view
        // or listener that uses them.
        init();
    }


    /**
     * Hands the text to the shared TTS queue, which speaks it after anything already queued.
     */
    private void setSpeakText(String text)
    {
        QueueCallUtilFactory.getInstance().addAndStartSpeak(text);
    }


    private void shutdownTTS()
    {
    }

    /**
     * Creates the message handler, the shared HTTP callback and the clock timer. Views are not
     * built here, so every handler branch null-checks the views it touches.
     */
    private void init()
    {
        // Handler built with the constructing thread's looper, so polling, clock and dialog work
        // all run on that one thread, including the work triggered from the Timer's background
        // thread.
        this.handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // One poll: removing pending copies first keeps at most one UPDATAQUEUE in the
                // queue, so calls from updateQueue and play cannot multiply the polling chains.
                if (msg.what == UPDATAQUEUE)
                {
                    handler.removeMessages(UPDATAQUEUE);
                    // Without a server URL, doctor and room the branch neither requests nor
                    // reschedules, so the chain stops until updateQueue or play posts UPDATAQUEUE
                    // again.
                    if (!TextUtils.isEmpty(serverUrl)
                            && !TextUtils.isEmpty(doctorID)
                            && roomModel != null
                            && !TextUtils.isEmpty(roomModel.getDepartmentID())
                            && !TextUtils.isEmpty(roomModel.getRoomID()))
                    {
                        try
                        {
                            OkHttpHelper.getInstance().get(serverUrl + "TiJianUpdateQueueInfo&doctorID=" + doctorID + "&deptID=" + roomModel.getDepartmentID() + "&roomID=" + roomModel.getRoomID(), callback);
                        } catch (Exception e)
                        {
                        }
                        // Floor on the poll period: "updateQueueTime" of 2 gives 2000 ms, raised
                        // here to 5000 ms; 30 stays 30000 ms.
                        if (updateQueueTime < 5000)
                        {
                            updateQueueTime = 5 * 1000;
                        }
                        handler.removeMessages(UPDATAQUEUE);
                        // Re-posting here, not in the callback, keeps polling periodic even if a
                        // request fails or never answers.
                        handler.sendEmptyMessageDelayed(UPDATAQUEUE, updateQueueTime);
                    }
                } else if (msg.what == UPDATETIME)
                {
                    handler.removeMessages(UPDATETIME);
                    // The Timer thread only posts this message; the TextViews are updated here on
                    // the handler's thread.
                    setTime(tv_date, tv_time, tv_week);
                } else if (msg.what == HIMECALLALERT)
                {
                    //如果没有取消，就都取消
                    handler.removeMessages(HIMECALLALERT);
                    // Closes the treatment-end alert if the doctor has not already confirmed it.
                    dismissDialog();
                }
                // Returning false lets Handler.handleMessage run afterwards; it adds nothing here
                // because the base method does nothing.
                return false;
            }
        });


        // Routes on case-sensitive substrings of the request URL; the base URL's
        // "TiJianAndroidCall" has a capital A, so it matches none of the lower-case
        // "TiJianandroid..." action names below.
        callback = new SimpleCallBack<String>()
        {
            @Override
            public void onFailure(Request request, Exception e)
            {
                // Closes any progress dialog opened before a request, so a network failure does
                // not leave the spinner on screen.
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context, "网络连接，请查看网络是否连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Request request, Response response, final String t, String headerMD, String requestString)
            {
                //关闭dialog
                SweetAlertUtil.getInstance().dismissDialog();
                // An empty body changes nothing, but the progress dialog has already been closed
                // above.
                if (TextUtils.isEmpty(t))
                {
                    return;
                }
                String url = request.url().toString();
                // Logout response: on success the calling view is hidden and the owning device
                // builds its own dialog; on failure the server's message is shown.
                if (url.contains("TiJianOutLogin"))
                {
                    try
                    {
                        AndroidTReslutModel androidTReslutModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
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
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                } else if (url.contains("TiJianchangePassword"))
                {
                    try
                    {
                        AndroidTReslutModel androidTReslutModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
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
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                } else if (url.contains("TiJianandroidCall"))
                {
                    try
                    {
                        AndroidTReslutModel callResultModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
                        if (callResultModel != null)
                        {
                            if (!callResultModel.isSuccess())
                            {
                                Toast.makeText(context, callResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                            } else
                            {
                                // Repeat count 4 means five 700 ms fades, about 3.5 s of flashing;
                                // the recall branch uses 5, six fades, about 4.2 s.
                                attend_treatment_tv.startAnimation(setItemAnimation(attend_treatment_tv, 4, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.calling_b_color)));
                                isCallNotRecall = false;
                                button_call.setText("重呼");
                                updateQueue();
                            }
                        }
                    } catch (Exception e)
                    {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                } else if (url.contains("TiJianandroidTreatmentEnd"))
                {
                    try
                    {
                        AndroidTReslutModel callResultModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
                        if (callResultModel != null)
                        {
                            if (!callResultModel.isSuccess())
                            {
                                Toast.makeText(context, callResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                            } else
                            {
                                isCallNotRecall = true;
                                button_call.setText("呼叫");
                                updateQueue();
                                showTreatmentEndDialog(context, callResultModel.getMsg());
                            }
                        }
                    } catch (Exception e)
                    {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                } else if (url.contains("TiJianandroidPass"))
                {
                    try
                    {
                        AndroidTReslutModel callResultModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
                        if (callResultModel != null)
                        {
                            if (!callResultModel.isSuccess())
                            {
                                Toast.makeText(context, callResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                            } else
                            {
                                isCallNotRecall = true;
                                button_call.setText("呼叫");
                                updateQueue();
                            }
                        }
                    } catch (Exception e)
                    {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                } else if (url.contains("TiJianandroidRecall"))
                {
                    try
                    {
                        AndroidTReslutModel callResultModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
                        if (callResultModel != null)
                        {
                            if (!callResultModel.isSuccess())
                            {
                                Toast.makeText(context, callResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                            } else
                            {
                                attend_treatment_tv.startAnimation(setItemAnimation(attend_treatment_tv, 5, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.calling_b_color)));
                            }
                        }
                    } catch (Exception e)
                    {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                } else if (url.contains("TiJianUpdateQueueInfo"))
                {
                    try
                    {
                        // The progress bar shown by upData is hidden on the first answer, whatever
                        // its outcome.
                        if (calling_progressbar != null && calling_progressbar.getVisibility() != View.GONE)
                        {
                            calling_progressbar.setVisibility(View.GONE);
                        }
                        // A TypeToken is needed so Gson fills the list with QueueModel objects
                        // instead of generic maps.
                        AndroidTReslutModel<QueueModel> androidTReslutModel = (AndroidTReslutModel) GSONHelper.getInstance().fromJson(t, new TypeToken<AndroidTReslutModel<QueueModel>>()
                        {
                        }.getType());
                        if (androidTReslutModel != null)
                        {
                            // Server-side failure: the lists are dropped, the tab counts reset to
                            // zero and the server message is shown both in the no-data text and as
                            // a toast.
                            if (!androidTReslutModel.isSuccess())
                            {
                                waitQueueModels = null;
                                okQueueModels = null;
                                over_numQueueModels = null;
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
                                // A success with entries rebuilds all lists; a success with no
                                // entries goes to the else branch below.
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
                                    // New list objects each poll, so outWaitQueueModels keeps the
                                    // previous poll's wait list untouched when the new one is
                                    // built.
                                    waitQueueModels = new ArrayList<QueueModel>();
                                    okQueueModels = new ArrayList<QueueModel>();
                                    over_numQueueModels = new ArrayList<QueueModel>();
                                    treatmentQueueModels = new ArrayList<QueueModel>();
                                    // Entries keep server order within each list, and call()
                                    // treats the first waiting entry as next in line.
                                    for (QueueModel queue : queueModels)
                                    {
                                        switch (queue.getStateID())
                                        {
                                            case WAIT_QUEUE_STATE_ID:
                                                waitQueueModels.add(queue);
                                                break;
                                            case OVER_NUM_QUEUE_STATE_ID:
                                                over_numQueueModels.add(queue);
                                                break;
                                            case TREATMENT_QUEUE_STATE_ID:
                                                treatmentQueueModels.add(queue);
                                                break;
                                            case OK_QUEUE_STATE_ID:
                                                okQueueModels.add(queue);
                                                break;
                                        }
                                    }
                                    //设置按钮
                                    if (treatmentQueueModels.size() > 0)
                                    {
                                        isCallNotRecall = false;
                                        if (button_call != null)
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
                                    // 仅当上次队列为空且本次有等待患者时播报
                                    isNoCallHaveWait = outWaitQueueModels == null || outWaitQueueModels.size() != 0 || waitQueueModels.size() <= 0;
                                    // Stored after the comparison so the next poll compares
                                    // against this one.
                                    outWaitQueueModels = waitQueueModels;
                                    if (!isNoCallHaveWait)
                                    {
                                        setSpeakText("有新患者正在排队");
                                    }
                                    // Counts cover every entry of each state, whichever tab is
                                    // shown.
                                    rb_list_wait.setText("正在排队(" + waitQueueModels.size() + ")");
                                    rb_list_ok.setText("已诊结(" + okQueueModels.size() + ")");
                                    rb_list_over_num.setText("已过号(" + over_numQueueModels.size() + ")");
                                    // Only the visible tab's list is pushed to the adapter; the
                                    // radio listener swaps in the others when the tab changes.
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
                                        // Joins entries as "number  name" separated by "、", with
                                        // no separator after the last; for numbers A01 and A02
                                        // with names P and Q the text is "A01  P、A02  Q", and no
                                        // entries gives an empty string.
                                        StringBuffer treatmentQueueString = new StringBuffer();
                                        for (int i = 0; i < treatmentQueueModels.size(); i++)
                                        {
                                            QueueModel queueModel = treatmentQueueModels.get(i);
                                            if (i < treatmentQueueModels.size() - 1)
                                            {
                                                treatmentQueueString.append(queueModel.getPrintQueueNO());
                                                treatmentQueueString.append("  ");
                                                treatmentQueueString.append(queueModel.getPatiInfoName());
                                                treatmentQueueString.append("、");
                                            } else
                                            {
                                                treatmentQueueString.append(queueModel.getPrintQueueNO());
                                                treatmentQueueString.append("  ");
                                                treatmentQueueString.append(queueModel.getPatiInfoName());
                                            }
                                        }
                                        attend_treatment_tv.setText(treatmentQueueString);
                                    }
                                } else
                                {
                                    // An empty but non-null list here is what allows the next poll
                                    // that finds waiting patients to trigger the spoken
                                    // announcement.
                                    outWaitQueueModels = new ArrayList<QueueModel>();
                                    waitQueueModels = null;
                                    okQueueModels = null;
                                    over_numQueueModels = null;
                                    treatmentQueueModels = null;
                                    if (attend_treatment_tv != null)
                                    {
                                        attend_treatment_tv.setText("");
                                    }
                                    // With no entries nobody can be in treatment, so the button
                                    // goes back to call mode.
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
                                        // Passing null clears the rows whichever tab is selected.
                                        mTvRecyclerTypeAdapter.changeData(null);
                                    }
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e)
            {
                // Same handling as onFailure: close the spinner and report a network problem.
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context, "网络连接，请查看网络是否连接", Toast.LENGTH_SHORT).show();
            }
        };

        //启动一個時間的Timer(UPDATETIME)
        timer = new Timer(true);
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                if (handler != null)
                {
                    handler.sendEmptyMessage(UPDATETIME);
                }
            }
        };
        // First tick after 10 s and then every 10 s, so the minute display can lag the real clock
        // by up to 10 s; initView sets the time once at start.
        timer.schedule(task, timeout, timeout);

    }

    /**
     * Writes date, 24-hour time and weekday; skipped entirely unless all three views exist, and
     * formatting errors leave the old text.
     */
    private void setTime(TextView tv_date, TextView tv_time, TextView tv_week)
    {
        if (tv_date != null && tv_time != null && tv_week != null)
        {
            try
            {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat time_format = new SimpleDateFormat("HH:mm");
                String date_string = date_format.format(calendar.getTime());
                String time_string = time_format.format(calendar.getTime());
                tv_date.setText(date_string);
                tv_time.setText(time_string);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
                // indexes 0 to 6 into weekDays; Monday is 2, giving index 1.
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (weekDay < 0)
                {
                    weekDay = 0;
                }
                tv_week.setText(weekDays[weekDay]);
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Reads the element's configuration, then builds the password dialog, the main view and the
     * popup in that order; the popup's only item opens the dialog, which must therefore exist
     * first.
     */
    @Override
    public void setElement(Element element)
    {
        super.setElement(element);
        ElementData elementData = element.getElementData();
        //region 填入伺服器URL
        try
        {
            serverUrl = elementData.get("url");
            // A literal "null" string in the configuration is treated like a missing URL, which
            // disables every request.
            if (TextUtils.isEmpty(serverUrl) || serverUrl.equalsIgnoreCase("null"))
                serverUrl = null;
            else
            {
                serverUrl = serverUrl.trim();
                // A trailing slash is added only if absent, then the fixed page and responder
                // query ending in "action=" are appended, so request builders only add the action
                // and its parameters.
                serverUrl = serverUrl + (serverUrl.trim().endsWith("/") ? "" : "/") + "index.aspx?responderId=TiJianAndroidCall&action=";
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        //endregion

        try
        {
            // Configured in seconds: "15" becomes 15000 ms; a missing or non-numeric value falls
            // back to 30000 ms.
            updateQueueTime = Integer.parseInt(element.getElementData().get("updateQueueTime"));
            updateQueueTime *= 1000;
        } catch (Exception e)
        {
            updateQueueTime = 30 * 1000;
            e.printStackTrace();
        }

        try
        {
            // Also in seconds: "5" becomes 5000 ms; a missing or non-numeric value falls back to
            // 3000 ms.
            callAlertTime = Integer.parseInt(element.getElementData().get("callAlertTime"));
            callAlertTime *= 1000;
        } catch (Exception e)
        {
            callAlertTime = 3 * 1000;
            e.printStackTrace();
        }
        // Matches the waiting tab the layout starts on.
        rglistID = 1;
        createDialog();
        initView();
        try
        {
            // A failure here only loses the popup menu; the rest of the view still works.
            initPopupWindow();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Popup with one item; position 0, its only item, opens the password-change dialog.
     */
    private void initPopupWindow()
    {
        callingTitlePopup = new CallingTitlePopup(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        callingTitlePopup.addAction(new ActionItem(context, "修改密码", R.drawable.calling_mm_title_btn_compose_normal));
        callingTitlePopup.setItemOnClickListener(new CallingTitlePopup.OnItemOnClickListener()
        {
            @Override
            public void onItemClick(ActionItem item, int position)
            {
                if (position == 0)
                {
                    buildDialog();
                }
            }
        });
    }

    /**
     * Builds the password-change dialog once; it is shown and hidden many times without being
     * rebuilt.
     */
    private void createDialog()
    {
        View popuwindow = LayoutInflater.from(context).inflate(
                R.layout.change_pw_layout, null);
        // The dialog style is looked up by the resource name "dialog" in this app's package at run
        // time.
        dialog = new OutsideClickDialog(context, context.getResources().getIdentifier(
                "dialog", "style", context.getPackageName()))
        {
            @Override
            protected void onTouchOutside()
            {
                // Touching outside only removes focus and hides the keyboard from all three
                // fields; the dialog stays open.
                try
                {
                    et_change_pw_out.clearFocus();
                    KeyBoardUtil.closeKeyBoard(et_change_pw_out, context);
                    et_change_pw_new.clearFocus();
                    KeyBoardUtil.closeKeyBoard(et_change_pw_new, context);
                    et_change_pw_ok_new.clearFocus();
                    KeyBoardUtil.closeKeyBoard(et_change_pw_ok_new, context);
                } catch (Exception e)
                {
                    e.printStackTrace();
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
        // With outside touches and the back key both ignored, the dialog closes only through the
        // return button or a successful change.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                } else
                {
                    return false;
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
                    KeyBoardUtil.closeKeyBoard(et_change_pw_out, context);
                    et_change_pw_new.clearFocus();
                    KeyBoardUtil.closeKeyBoard(et_change_pw_new, context);
                    et_change_pw_ok_new.clearFocus();
                    KeyBoardUtil.closeKeyBoard(et_change_pw_ok_new, context);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        change_pw_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Editable et_pw_out = et_change_pw_out.getText();
                final Editable et_pw_new = et_change_pw_new.getText();
                Editable et_pw_ok_new = et_change_pw_ok_new.getText();
                // Checks run in order: new equal to old is rejected first, so three empty fields
                // fail here as "same as original"; then new must match the confirmation. Either
                // failure clears both new fields and refocuses the first.
                if (et_pw_out.toString().equals(et_pw_new.toString()))
                {
                    et_change_pw_new.setText("");
                    et_change_pw_ok_new.setText("");
                    et_change_pw_new.requestFocus();
                    Toast.makeText(context, "新密码与原密码相同，请重新输入!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!et_pw_new.toString().equals(et_pw_ok_new.toString()))
                {
                    et_change_pw_new.setText("");
                    et_change_pw_ok_new.setText("");
                    et_change_pw_new.requestFocus();
                    Toast.makeText(context, "两次密码不同，请重新输入!", Toast.LENGTH_SHORT).show();
                    return;
                }
                //修改密码
                if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(doctorID))
                {
                    try
                    {
                        SweetAlertUtil.getInstance().showProgressDialog(context, "修改密码,请稍后...");
                        OkHttpHelper.getInstance().get(serverUrl + "TiJianchangePassword&doctorID=" + doctorID + "&originalPassword=" + URLEncoder.encode(et_pw_out.toString(), "UTF-8") + "&password=" + URLEncoder.encode(et_pw_new.toString(), "UTF-8"), callback);
                    } catch (Exception e)
                    {
                    }
                }
            }
        });
        change_pw_return.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes and clears the dialog without contacting the server.
                cancelMessageBox();
            }
        });

        dialog.setContentView(popuwindow);
    }

    /**
     * Guards against showing an already visible dialog, so repeated popup taps are harmless.
     */
    public void buildDialog()
    {
        if (!dialog.isShowing())
        {
            dialog.show();
        }
    }

    //取消消息盒子
    private void cancelMessageBox()
    {
        // Fields are cleared and keyboards closed only when the dialog was actually showing; a
        // hidden dialog keeps whatever was typed.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            try
            {
                et_change_pw_out.setText("");
                et_change_pw_new.setText("");
                et_change_pw_ok_new.setText("");
                et_change_pw_out.requestFocus();
                KeyBoardUtil.closeKeyBoard(et_change_pw_out, context);
                KeyBoardUtil.closeKeyBoard(et_change_pw_new, context);
                KeyBoardUtil.closeKeyBoard(et_change_pw_ok_new, context);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the calling layout, hides the controls this style does not use, wires the list and
     * buttons, attaches the layout to this view and draws the clock once.
     */
    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainCallingDeviceView = inflater.inflate(R.layout.calling_device_view_a, null);
        callingDeviceView = mainCallingDeviceView;
        this.doctor_name_and_id = (TextView) mainCallingDeviceView.findViewById(R.id.doctor_name_and_id);
        doctor_title = (TextView) mainCallingDeviceView.findViewById(R.id.doctor_title);
        ((TextView) mainCallingDeviceView.findViewById(R.id.calling_num_title)).setVisibility(View.INVISIBLE);
        Button sign_out = (Button) mainCallingDeviceView.findViewById(R.id.sign_out);
        calling_dept_tv = (TextView) mainCallingDeviceView.findViewById(R.id.calling_dept_tv);
        calling_room_tv = (TextView) mainCallingDeviceView.findViewById(R.id.calling_room_tv);
        attend_treatment_tv = (AlwaysMarqueeTextView) mainCallingDeviceView.findViewById(R.id.attend_treatment_tv);
        rg_list = (RadioGroup) mainCallingDeviceView.findViewById(R.id.rg_list);
        rb_list_wait = (RadioButton) mainCallingDeviceView.findViewById(R.id.rb_list_wait);
        rb_list_ok = (RadioButton) mainCallingDeviceView.findViewById(R.id.rb_list_ok);
        rb_list_over_num = (RadioButton) mainCallingDeviceView.findViewById(R.id.rb_list_over_num);
        RadioGroup choice_num_rg = (RadioGroup) mainCallingDeviceView.findViewById(R.id.choice_num_rg);
        choice_num_rg.setVisibility(View.INVISIBLE);
        Button button_ok = (Button) mainCallingDeviceView.findViewById(R.id.button_ok);
        Button button_over_num = (Button) mainCallingDeviceView.findViewById(R.id.button_over_num);
        button_call = (Button) mainCallingDeviceView.findViewById(R.id.button_call);
        Button button_end_diag = (Button) mainCallingDeviceView.findViewById(R.id.button_end_diag);
        // Finishing treatment is reached through button_ok instead, which sends TREATMENTEND.
        button_end_diag.setVisibility(View.GONE);
        calling_progressbar = (ProgressBar) mainCallingDeviceView.findViewById(R.id.calling_progressbar);
        calling_tvNoData = (TextView) mainCallingDeviceView.findViewById(R.id.calling_tvNoData);
        calling_list = (RecyclerView) mainCallingDeviceView.findViewById(R.id.calling_list);
        tv_title_reg_date = (TextView) mainCallingDeviceView.findViewById(R.id.tv_title_reg_date);
        ImageButton ib_indi = (ImageButton) mainCallingDeviceView.findViewById(R.id.ib_indi);
        tv_date = (TextView) mainCallingDeviceView.findViewById(R.id.tv_date);
        tv_time = (TextView) mainCallingDeviceView.findViewById(R.id.tv_time);
        tv_week = (TextView) mainCallingDeviceView.findViewById(R.id.tv_week);
        //历史列表

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        calling_list.setLayoutManager(linearLayoutManager);
        setRecyclerViewAdapter(calling_list);
        // The inflated layout fills this container.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        callingDeviceView.setLayoutParams(lparams);
        addView(callingDeviceView);
        // Listeners are attached after the list and adapter exist because the tab listener and
        // poll results push data into the adapter.
        initListener(sign_out, button_ok, button_over_num, button_call, rg_list, ib_indi);
        setTime(tv_date, tv_time, tv_week);
    }

    /**
     * Fades the text from full to 10 % opacity over 700 ms, restarting animout more times, with
     * animColor during the animation and textviewColor restored at the end; an animout of 0 just
     * sets the colour and returns no animation.
     */
    private AlphaAnimation setItemAnimation(TextView textView, int animout, int textviewColor, int animColor)
    {
        if (animout == 0)
        {
            textView.setTextColor(textviewColor);
            return null;
        }
        AlphaAnimation anima = new AlphaAnimation(1f, 0.1f);
        anima.setDuration(700);
        anima.setRepeatMode(Animation.RESTART);
        anima.setRepeatCount(animout);
        anima.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                try
                {
                    // If setting the flash colour throws, blue is used instead.
                    textView.setTextColor(animColor);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    textView.setTextColor(Color.BLUE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                textView.setTextColor(textviewColor);
            }
        });
        return anima;
    }

    /**
     * Binds one row per queue entry; the time column shows check-in time for waiting rows, pass
     * time for passed rows and end time for finished rows, and stays blank for any other state.
     */
    private void setRecyclerViewAdapter(RecyclerView calling_list)
    {
        mTvRecyclerTypeAdapter = new UniversalRecyclerAdapter<QueueModel>(R.layout.calling_list_item, context, null)
        {
            @Override
            public void setContent(ViewHolder viewHolder, QueueModel data, final int i)
            {
                TextView tv_title_num_item = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title_num_item);
                TextView tv_title_name_item = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title_name_item);
                TextView tv_title_note_item = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title_note_item);
                TextView tv_title_reg_date_item = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title_reg_date_item);
                String tv_title_reg_date_item_text = "";
                if (data.getStateID() == WAIT_QUEUE_STATE_ID)
                {
                    tv_title_reg_date_item_text = !TextUtils.isEmpty(data.getCheckInTime()) ? data.getCheckInTime() : "";
                } else if (data.getStateID() == OVER_NUM_QUEUE_STATE_ID)
                {
                    tv_title_reg_date_item_text = !TextUtils.isEmpty(data.getPassNumberTime()) ? data.getPassNumberTime() : "";
                } else if (data.getStateID() == OK_QUEUE_STATE_ID)
                {
                    tv_title_reg_date_item_text = !TextUtils.isEmpty(data.getTreatmentendTime()) ? data.getTreatmentendTime() : "";
                }
                // Null or empty fields show as blank text rather than the string "null".
                tv_title_num_item.setText(!TextUtils.isEmpty(data.getPrintQueueNO()) ? data.getPrintQueueNO() : "");
                tv_title_name_item.setText(!TextUtils.isEmpty(data.getPatiInfoName()) ? data.getPatiInfoName() : "");
                tv_title_note_item.setText(!TextUtils.isEmpty(data.getNote()) ? data.getNote() : "");
                tv_title_reg_date_item.setText(tv_title_reg_date_item_text);
            }
        };
        calling_list.setAdapter(mTvRecyclerTypeAdapter);
    }

    private void initListener(Button sign_out, Button button_ok, Button button_over_num, Button button_call, RadioGroup rg_list, ImageButton ib_indi)
    {
        // Logout asks for confirmation; of the two listeners, one only closes the prompt and the
        // other sends the logout request.
        sign_out.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SweetAlertUtil.getInstance().showWarningDialog(context, "是否注销？", UnitUtil.dpToPx(context, 25), new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                    }
                }, new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        try
                        {
                            // The prompt is closed only when the request is actually sent; with
                            // missing room or doctor data it stays open and nothing happens.
                            if (!TextUtils.isEmpty(serverUrl)
                                    && roomModel != null
                                    && !TextUtils.isEmpty(roomModel.getRoomID())
                                    && !TextUtils.isEmpty(doctorID))
                            {
                                SweetAlertUtil.getInstance().showProgressDialog(context, "退出登录,请稍后...");
                                OkHttpHelper.getInstance().get(serverUrl + "TiJianOutLogin&roomID=" + roomModel.getRoomID() + "&doctorID=" + doctorID + "&deptID=" + roomModel.getDepartmentID(), callback);
                                sweetAlertDialog.dismiss();
                            }
                        } catch (Exception e)
                        {

                        }
                    }
                });
            }
        });
        // Posts an immediate poll; before upData supplies doctor and room the handler ignores it
        // and the chain does not start.
        updateQueue();
        // Switching tabs sets rglistID, relabels the time column and shows the matching list as of
        // the last poll, without contacting the server.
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
                        tv_title_reg_date.setText("挂号时间");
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
        button_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // After confirmation, finishing is sent only in recall mode, when someone is in
                // treatment; it applies to every in-treatment entry.
                SweetAlertUtil.getInstance().showWarningDialog(context, "是否诊结？", UnitUtil.dpToPx(context, 25), new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                    }
                }, new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                        if (!isCallNotRecall)
                        {
                            reCallOverNumTreatmentOnClick(false, treatmentQueueModels, "无正在就诊病人！", TREATMENTEND);
                        } else
                        {
                            showSweetAlertUtil(context, "无正在就诊病人！");
                        }
                    }
                });
            }
        });
        button_over_num.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pass works like finish: confirmed, allowed only in recall mode, and sent for
                // each in-treatment entry.
                SweetAlertUtil.getInstance().showWarningDialog(context, "是否过号？", UnitUtil.dpToPx(context, 25), new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                    }
                }, new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                        if (!isCallNotRecall)
                        {
                            reCallOverNumTreatmentOnClick(false, treatmentQueueModels, "无正在就诊病人！", PASS);
                        } else
                        {
                            showSweetAlertUtil(context, "无正在就诊病人！");
                        }
                    }
                });
            }
        });
        button_call.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No confirmation here: in call mode the first waiting entry is called, otherwise
                // every in-treatment entry is recalled.
                if (isCallNotRecall)
                {
                    reCallOverNumTreatmentOnClick(true, waitQueueModels, "无等待就诊病人！", CALL);
                } else
                {
                    reCallOverNumTreatmentOnClick(false, treatmentQueueModels, "无正在就诊病人！", CALLAGAIN);
                }
            }
        });
        ib_indi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup opens under the indicator button and is not reopened while showing.
                if (callingTitlePopup != null && !callingTitlePopup.isShowing())
                {
                    callingTitlePopup.show(ib_indi);
                }
            }
        });
    }

    private void showSweetAlertUtil(Context context, String msg)
    {
        // Single-button warning with 25 dp text; the button only closes it.
        SweetAlertUtil.getInstance().showWarningDialog(context, msg, UnitUtil.dpToPx(context, 25), new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                sweetAlertDialog.dismiss();
            }
        });
    }

    /**
     * Empty or null list shows msg and stops. For waiting lists only the first entry is called;
     * otherwise one request is sent per entry with a serial number, so two in-treatment patients
     * produce two pass requests and two responses.
     */
    private void reCallOverNumTreatmentOnClick(boolean is_wait, List<QueueModel> list, String msg, String btnState)
    {
        if (list == null || list.size() == 0)
        {
            showSweetAlertUtil(context, msg);
            return;
        }
        if (is_wait)
        {
            if (!TextUtils.isEmpty(list.get(0).getSerialNumber()))
            {
                call(list.get(0).getSerialNumber(), btnState);
            }
        } else
        {
            for (QueueModel queueModel : list)
            {
                if (!TextUtils.isEmpty(queueModel.getSerialNumber()))
                {
                    call(queueModel.getSerialNumber(), btnState);
                }
            }
            // After finish or pass the local treatment list is emptied, so a second tap before the
            // next poll shows "no patient" instead of resending; recall keeps the list for
            // repeated recalls.
            if (!CALLAGAIN.equals(btnState))
            {
                if (treatmentQueueModels != null)
                {
                    treatmentQueueModels.clear();
                }
            }
        }
    }

    /**
     * Hides the list and no-data text while a fresh answer is pending, then replaces any scheduled
     * poll with an immediate one, which also restarts the poll period from now.
     */
    private void updateQueue()
    {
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

    private void call(String setNo, String btnState)
    {
        try
        {
            // Without a doctor, action, login data or room the request is silently dropped; an
            // empty serial number is reported to the doctor instead.
            if (TextUtils.isEmpty(doctorID) || TextUtils.isEmpty(btnState) || loginDeptModel == null || roomModel == null || TextUtils.isEmpty(roomModel.getRoomID()))
            {
                return;
            }
            if (TextUtils.isEmpty(setNo))
            {
                Toast.makeText(context, "当前无人排队！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!TextUtils.isEmpty(serverUrl))
            {
                try
                {
                    // The recall action is the default, so a btnState matching none of the four
                    // constants sends a recall.
                    String action = "TiJianandroidRecall";
                    switch (btnState)
                    {
                        case CALL:
                            action = "TiJianandroidCall";
                            break;
                        case PASS:
                            action = "TiJianandroidPass";
                            break;
                        case CALLAGAIN:
                            action = "TiJianandroidRecall";
                            break;
                        case TREATMENTEND:
                            action = "TiJianandroidTreatmentEnd";
                            break;
                    }
                    // The spinner shown next is closed by whichever callback method handles the
                    // response.
                    OkHttpHelper.getInstance().get(serverUrl + action + "&doctorID=" + doctorID + "&deptID=" + roomModel.getDepartmentID() + "&roomID=" + roomModel.getRoomID() + "&deptName=" + roomModel.getDepartmentName() + "&doctorName=" + loginDeptModel.getDoctorName() + "&roomName=" + roomModel.getRoomName() + "&SerialNumber=" + setNo, callback);
                    SweetAlertUtil.getInstance().showProgressDialog(context, "呼叫中,请稍后...");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean doAction(ActionData action)
    {
        return super.doAction(action);
    }

    /**
     * Recreates the clock timer if pause or stop cancelled it and starts polling unless a poll is
     * already pending; the poll itself still waits for doctor and room data.
     */
    @Override
    public void play()
    {
        super.play();
        if (timer == null)
        {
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
        if (handler != null && !handler.hasMessages(UPDATAQUEUE))
        {
            handler.sendEmptyMessage(UPDATAQUEUE);
        }
    }

    @Override
    public void pause()
    {
        super.pause();
        // Only the clock stops; queue polling messages stay scheduled while paused.
        cancelTimer();
    }

    @Override
    public void stop()
    {
        // Closes the password dialog, stops the clock and removes pending polls; play restarts
        // both.
        super.stop();
        cancelMessageBox();
        cancelTimer();
        if (handler != null)
        {
            handler.removeMessages(UPDATAQUEUE);
        }
    }

    @Override
    public void release()
    {
        // Closes every dialog and popup this view may have open and cancels pending polls before
        // removing its child views; a failure removing views is logged, not thrown.
        super.release();
        cancelMessageBox();
        if (handler != null)
        {
            handler.removeMessages(UPDATAQUEUE);
        }
        SweetAlertUtil.getInstance().dismissDialog();
        dismissDialog();
        if (callingTitlePopup != null && callingTitlePopup.isShowing())
        {
            callingTitlePopup.dismiss();
        }
        shutdownTTS();
        try
        {
            removeAllViews();
        } catch (Exception ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas)
    {
        super.doDraw(canvas);
        try
        {
            // Draws this view's children onto the supplied canvas after the base drawing, with
            // errors only printed.
            draw(canvas);
        } catch (Exception ex)
        {
            ex.printStackTrace();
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
        // Shows or hides the whole calling layout; both methods skip the change when the view is
        // already in the target state or not yet built.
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

    /**
     * Called with the logged-in doctor and room: stores them, resets every count and list view to
     * its empty state, shows the progress bar until the first poll answers, and starts polling.
     */
    @Override
    public void upData(String doctorID, String pw, LoginDeptModel loginDeptModel, RoomModel roomModel)
    {
        this.doctorID = doctorID;
        this.roomModel = roomModel;
        this.loginDeptModel = loginDeptModel;
        setDoctorNameAndId(doctorID, loginDeptModel, roomModel);
        // Clearing the previous wait list to null means the first poll for this doctor never
        // speaks an announcement.
        isNoCallHaveWait = true;
        if (outWaitQueueModels != null)
        {
            outWaitQueueModels.clear();
            outWaitQueueModels = null;
        }
        if (attend_treatment_tv != null)
        {
            attend_treatment_tv.setText("");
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
            // Switching back to the waiting tab keeps rglistID in step with the visible list.
            rg_list.check(R.id.rb_list_wait);
            rglistID = 1;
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
        if (treatmentQueueModels != null)
        {
            treatmentQueueModels.clear();
        }
        updateQueue();
    }

    private void setDoctorNameAndId(String doctorID, LoginDeptModel loginDeptModel, RoomModel roomModel)
    {
        // Nothing is written unless all four views exist and the doctor ID, name and room are
        // present; department and room names are only overwritten when non-empty.
        if (doctor_name_and_id != null && doctor_title != null && calling_dept_tv != null && calling_room_tv != null && !TextUtils.isEmpty(doctorID)
                && loginDeptModel != null && !TextUtils.isEmpty(loginDeptModel.getDoctorName())
                && roomModel != null)
        {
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
    }

    private void cancelTimer()
    {
        // Cancelling and nulling lets play build a fresh timer; a cancelled Timer cannot be
        // scheduled again.
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Replaces any existing treatment-end alert so at most one is kept; this method and
     * dismissDialog both lock this instance.
     */
    private synchronized SweetAlertDialog getSweetAlertDialog(Context context)
    {
        if (treatmentEndDialog != null)
        {
            dismissDialog();
        }
        treatmentEndDialog = new SweetAlertDialog(context);
        return treatmentEndDialog;
    }

    /**
     * Called by the HIMECALLALERT message, by getSweetAlertDialog and by release; nulling the
     * field makes later calls do nothing.
     */
    private synchronized void dismissDialog()
    {
        if (treatmentEndDialog != null)
        {
            treatmentEndDialog.dismiss();
            treatmentEndDialog = null;
        }
    }

    /**
     * Shows the server message as a non-cancellable warning with a confirm button, then schedules
     * HIMECALLALERT so it closes itself after callAlertTime if the doctor does not confirm.
     */
    private void showTreatmentEndDialog(Context context, String msg)
    {
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        // The 25 dp text size is applied only when the conversion gives a positive size; otherwise
        // default sizes are used.
        if (UnitUtil.dpToPx(context, 25) > 0.1f)
        {
            pDialog.setTitleText(msg, UnitUtil.dpToPx(context, 25));
            pDialog.setConfirmText("确认", UnitUtil.dpToPx(context, 25), true);
        } else
        {
            pDialog.setTitleText(msg);
            pDialog.setConfirmText("确认");
        }
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sDialog)
            {
                sDialog.dismiss();
            }
        });
        pDialog.show();
        if (handler != null)
        {
            handler.sendEmptyMessageDelayed(HIMECALLALERT, callAlertTime);
        }
    }
}
