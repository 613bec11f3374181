/*
 * Runs a check-in screen that takes a card or ID number from three sources: key input into a
 * keyboard-less edit field, a background ID-card reader thread, and an optional serial port. Each
 * number is optionally rewritten by a configured script, then sent as a GET request to the
 * configured report URL. The response becomes a ReturnSelfModel, which decides the outcome: a
 * success dialog, a list of queue rows, a failure dialog, and possibly ticket printing. Every
 * outcome is routed through one Handler, whose delayed messages hide dialogs and the list again.
 * The static isGoStart flag lets only one query run at a time: it is closed when a request is sent
 * and reopened by the dismiss and failure messages. setElement must run before cards are read,
 * because it supplies the URL, device id, timings, colours and serial settings.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.medical.selfservice.Queue;
import cn.renleno.www.models.hospital.medical.selfservice.QueueRow;
import cn.renleno.www.models.hospital.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.hospital.medical.selfservice.ThirdPartCheckInModel;
import cn.renleno.www.models.util.JsRunHelper;
import cn.renleno.www.player.R;
import cn.renleno.www.playercomponents.components.ScreenReport;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.base.SerialPortHelper;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.PatternUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.serialization.GSONHelper;

import com.hdos.usbdevice.publicSecurityIDCardLib;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the configuration read in setElement, the handler that serialises reader and network
 * outcomes onto one looper, and the reader resources that release tears down.
 */
public class ScreenReportViewA extends ScreenReportView {
    public static final String TAG = ScreenReportViewA.class.getSimpleName();
    //对于js表达式编码
    private String jsEditCode;
    private LinearLayout screen_report_ll;
    private EditText screen_report_edit_number;
    private RecyclerView screen_report_rv;
    //无身份证信息时的文本
    private String failStr = "签到失败，未查询到您的挂号信息，请您核实或咨询导医。";
    /**
     * Name of the function the configured script must define; dealCardNoFromJs calls it with the
     * raw card number and uses its string result as the new card number.
     */
    private static final String JS_FUNCTION_NAME = "dealCardNo";
    private static final String JS_RETURN_OBJ_CARD_NO = "cardNo";//返回对象的key
    /**
     * Taken from the element in setElement; after a successful check-in it is told to notify
     * call-room observers so the bound player refreshes.
     */
    private IDataProvider iDataProvider;
    /**
     * Parsed in setElement; when true and the port settings pass the checks there, a
     * SerialPortHelper is created as a third card source.
     */
    private boolean isOpenSerialPortFunction;
    private java.lang.String devPath;
    private int baudrate;

    /**
     * 业务类型
     * */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({BusinessType.CLINC_SCREEN_CHECKIN,BusinessType.THIRD_PARTY_SCAN_CODE_CHECKIN})
    public @interface BusinessType {
        String CLINC_SCREEN_CHECKIN="clinic_screen_checkin";
        String THIRD_PARTY_SCAN_CODE_CHECKIN="third_party_scan_code_checkin";
    }
    /**
     * Chooses both the response model parsed in onSuccess and the query parameters built in
     * getRequestUrl; any value other than the third-party constant, including null, takes the
     * clinic path.
     */
    private String businessType;//业务类型

    /**
     * The order matters: init creates the handler and callback and starts the reader thread;
     * initView must run before initListener, which attaches to the inflated edit field; the
     * adapter must exist before setRecyclerViewAdapter hands it to the list.
     */
    public ScreenReportViewA(Context context, String style, ScreenReport screenReport) {
        super(context, style, screenReport);
        init();
        initView();
        initListener();
        setRecyclerTypeAdapter();
        initLayoutManager();
        setRecyclerViewAdapter();
    }

    private void setRecyclerViewAdapter() {
        screen_report_rv.setAdapter(mTvRecyclerTypeAdapter);
    }

    /**
     * Created with no data; onSuccess fills it through changeData only when a response holds more
     * than one row.
     */
    private UniversalRecyclerAdapter mTvRecyclerTypeAdapter;

    private void setRecyclerTypeAdapter() {
        // Binds one QueueRow per item: the shadowed background, the colour and size of every title
        // and value, and the values themselves. Colours and size are read from the fields on each
        // bind, so values set in setElement apply to rows bound later.
        mTvRecyclerTypeAdapter = new UniversalRecyclerAdapter<QueueRow>(R.layout.screen_report_style_a_item, context, null) {
            @Override
            public void setContent(ViewHolder viewHolder, QueueRow data, int position) {
                LinearLayout repor_item_ll = (LinearLayout) viewHolder.getItemView().findViewById(R.id.repor_item_ll);
                TextView reporter_name_title = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_name_title);
                TextView reporter_name = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_name);
                TextView reporter_card_num_title = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_card_num_title);
                TextView reporter_card_num = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_card_num);
                TextView reporter_department_title = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_department_title);
                TextView reporter_department = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_department);
                TextView reporter_consultation_room_title = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_consultation_room_title);
                TextView reporter_consultation_room = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_consultation_room);
                TextView reporter_doctor_title = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_doctor_title);
                TextView reporter_doctor = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_doctor);
                TextView reporter_state_title = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_state_title);
                TextView reporter_state = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_state);
                TextView reporter_front_count_title = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_front_count_title);
                TextView reporter_front_count = (TextView) viewHolder.getItemView().findViewById(R.id.reporter_front_count);
                //背景色
                ShadowViewHelper.bindShadowHelper((new ShadowProperty())
                                .setShadowColor(0x87000000)
                                .setShadowDy(3)
                                .setShadowDx(3)
                                .setShadowRadius(6),
                        repor_item_ll, itemBackColor, 3, 3);
                reporter_name_title.setTextColor(fontTestColor);
                reporter_name.setTextColor(fontTestColor);
                reporter_card_num_title.setTextColor(fontTestColor);
                reporter_card_num.setTextColor(fontTestColor);
                reporter_department_title.setTextColor(fontTestColor);
                reporter_department.setTextColor(fontTestColor);
                reporter_consultation_room_title.setTextColor(fontTestColor);
                reporter_consultation_room.setTextColor(fontTestColor);
                reporter_doctor_title.setTextColor(fontTestColor);
                reporter_doctor.setTextColor(fontTestColor);
                reporter_state_title.setTextColor(fontTestColor);
                reporter_state.setTextColor(fontTestColor);
                reporter_front_count_title.setTextColor(fontTestColor);
                reporter_front_count.setTextColor(fontTestColor);

                reporter_name_title.setTextSize(fontSize);
                reporter_name.setTextSize(fontSize);
                reporter_card_num_title.setTextSize(fontSize);
                reporter_card_num.setTextSize(fontSize);
                reporter_department_title.setTextSize(fontSize);
                reporter_department.setTextSize(fontSize);
                reporter_consultation_room_title.setTextSize(fontSize);
                reporter_consultation_room.setTextSize(fontSize);
                reporter_doctor_title.setTextSize(fontSize);
                reporter_doctor.setTextSize(fontSize);
                reporter_state_title.setTextSize(fontSize);
                reporter_state.setTextSize(fontSize);
                reporter_front_count_title.setTextSize(fontSize);
                reporter_front_count.setTextSize(fontSize);
                //表项内容
                Queue queue = data.getQueue();
                if (queue != null) {
                    reporter_name.setText(TextUtils.isEmpty(queue.getPatiInfoName()) ? "XXX" : queue.getPatiInfoName());
                    reporter_card_num.setText(TextUtils.isEmpty(queue.getPatiInfoID()) ? "XXXXXX" : queue.getPatiInfoID());
                    reporter_department.setText(TextUtils.isEmpty(queue.getDepartmentName()) ? "XXX" : queue.getDepartmentName());
                    reporter_consultation_room.setText(TextUtils.isEmpty(queue.getRoomName()) ? "XXX" : queue.getRoomName());
                    reporter_doctor.setText(TextUtils.isEmpty(queue.getDoctorName()) ? "XXX" : queue.getDoctorName());
                    // The button state takes priority. For example, btnState "" with state
                    // "waiting" shows "waiting", while a non-empty btnState is shown as is.
                    reporter_state.setText(TextUtils.isEmpty(data.getBtnState()) ? data.getState() : data.getBtnState());
                    // Shows the row's queueNo with a people suffix, so a queueNo of 4 renders as
                    // 4人.
                    reporter_front_count.setText(data.getQueueNo()+"人");
                }
            }
        };
    }

    /**
     * 对扫描的卡号进行js处理
     *
     * @param jsEditCode 对应的js表达式
     * @param cardNo     源卡号
     * @return 经过js表达式处理后的卡号
     */
    public String dealCardNoFromJs(String jsEditCode, String cardNo) {
        // Returns the number unchanged when the script or the number is empty. If the script call
        // throws, the exception is only printed and cardNo keeps its original value, so the raw
        // number is still used.
        try {
            if (!TextUtils.isEmpty(jsEditCode) && !TextUtils.isEmpty(cardNo)) {
                 cardNo = JsRunHelper.callJsFunctionAndReturnString(jsEditCode, JS_FUNCTION_NAME, cardNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardNo;
    }

    private void initListener() {
        // Handles only events that carry a non-null KeyEvent with ENTER or DPAD_CENTER. IME
        // actions delivered without a KeyEvent fall through without doing anything.
        screen_report_edit_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
                if (event != null) {
                    if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
                        String patientCardIdStr = screen_report_edit_number.getText().toString();
                        // This emptiness check only guards the log line. The request below depends
                        // on isGoStart alone, not on url, deviceId or callback.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(patientCardIdStr) && !TextUtils.isEmpty(deviceId) && callback != null) {
                            Log.i("ScreenReportBefore", patientCardIdStr);
                        }
                        //调用js表达式处理卡号
                        patientCardIdStr = dealCardNoFromJs(jsEditCode, patientCardIdStr);
                        Log.i("ScreenReportAfter", patientCardIdStr);
                        // When a query is already in flight, isGoStart is false and the number
                        // just entered is dropped.
                        if (isGoStart) {
                            SweetAlertUtil.getInstance().showProgressDialog(context, "正在查询信息,请稍等...", true);
                            OkHttpHelper.getInstance().get(getRequestUrl(patientCardIdStr), callback);
                            isGoStart = false;
                        }
                        // Clears the field in every case, so the next entry starts empty whether
                        // or not a request was sent.
                        screen_report_edit_number.setText("");
                    }
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Static, so every instance in the process shares one gate. Each request path sets it false,
     * and it opens again on DIALOGDISMISS, DISMISSVIEW or READIDCARDFAIL.
     */
    static boolean isGoStart = true;

    private void initView() {
        // Inflates the style layout without a parent, then gives it match-parent params before
        // adding it to this view.
        View mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.screen_report_style_a, null);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(lparams);
        screen_report_ll = (LinearLayout) mView.findViewById(R.id.screen_report_ll);
        screen_report_edit_number = (EditText) mView.findViewById(R.id.screen_report_edit_number);
        screen_report_rv = (RecyclerView) mView.findViewById(R.id.screen_report_rv);
        addView(mView);
        // With TYPE_NULL no text input type is applied, so the number arrives as key events rather
        // than through the soft keyboard.
        screen_report_edit_number.setInputType(InputType.TYPE_NULL);
        // Any focus change calls keepEditFocus, which keeps pulling focus back to the edit field
        // so key input keeps landing there.
        screen_report_edit_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                keepEditFocus();
            }
        });
        screen_report_edit_number.requestFocus();
    }

    /**
     * 初始化recyclerView的layoutManager
     */
    private void initLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        screen_report_rv.setLayoutManager(linearLayoutManager);
    }

    /**
     * Message codes for the handler; the reader thread, the request callback and the handler
     * itself post them.
     */
    private static final int READIDCARDFAIL = 10001;
    private static final int READIDCARDSUCCESS = 10002;
    private static final int DIALOGDISMISS = 10003;
    private static final int READINGIDCARD = 10004;
    private static final int DISMISSVIEW = 10005;
    private static final int READIDSDCARD = 10006;
    /**
     * Shared request callback, also passed by the serial and reader paths; url and deviceId are
     * filled in setElement and combined by getRequestUrl.
     */
    SimpleCallBack<String> callback;
    String url;
    String deviceId;
    Handler handler;
    /**
     * Delay in milliseconds before DIALOGDISMISS closes failure dialogs; success paths use
     * dismissViewTime instead.
     */
    private static final int dialogDismissTime = 5000;//提示框显示时间
    /**
     * Inclusive start and end byte indices of the card number in a serial frame, read from the
     * startbit and stopbit keys.
     */
    int startbyte;
    int stopbyte;
    private void init() {
        // Each case first clears pending copies of its own code, so a burst of identical messages
        // collapses into the latest one.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // After the reader fails three times in a row, this reopens the gate, shows
                    // the failure dialog and schedules its dismissal 5 s later.
                    case READIDCARDFAIL:
                        isGoStart = true;
                        if (handler != null) {
                            handler.removeMessages(READIDCARDFAIL);
                        }
                        SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string
                                .auto_read_idcard_fail), fontSize * 1.5f, Gravity.CENTER, false, new SweetAlertDialog
                                .OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        });
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                        }
                        break;
                    // Carries the number read from the ID card in msg.obj. The request is sent
                    // only when the URL, number and device id are non-empty and the gate is open;
                    // sending closes the gate until a dismiss message reopens it.
                    case READIDCARDSUCCESS:
                        handler.removeMessages(READIDCARDSUCCESS);
                        String idCardNum = (String) msg.obj;
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(idCardNum) && !TextUtils.isEmpty(deviceId) && callback !=
                                null && isGoStart) {
                            SweetAlertUtil.getInstance().showProgressDialog(context, "正在查询信息,请稍等...", true);
                            OkHttpHelper.getInstance().get(getRequestUrl(idCardNum), callback);
                            isGoStart = false;
                        }
                        break;
                    // The common end of most flows: it closes any dialog and reopens the gate for
                    // the next card.
                    case DIALOGDISMISS:
                        if (handler != null) {
                            handler.removeMessages(DIALOGDISMISS);
                        }
                        SweetAlertUtil.getInstance().dismissDialog();
                        isGoStart = true;
                        break;
                    // Cancels a pending failure message and shows the reading progress dialog. The
                    // 20 s DIALOGDISMISS is a fallback that closes it if no result replaces it.
                    case READINGIDCARD:
                        if (handler != null) {
                            handler.removeMessages(READIDCARDFAIL);
                        }
                        SweetAlertUtil.getInstance().showProgressDialog(context, context.getResources().getString(R.string
                                .reading_id_card_information), true);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(DIALOGDISMISS, 20000);
                        }
                        break;
                    // Hides the result list and its container and reopens the gate.
                    case DISMISSVIEW:
                        if (handler != null) {
                            handler.removeMessages(DISMISSVIEW);
                        }
                        screen_report_rv.setVisibility(View.GONE);
                        screen_report_ll.setVisibility(View.GONE);
                        isGoStart = true;
                        break;
                    // Only removes pending copies of itself.
                    case READIDSDCARD:
                        if (handler != null) {
                            handler.removeMessages(READIDSDCARD);
                        }
                        break;
                    default:
                        break;

                }
                return false;
            }
        });
        // Every outcome hides or shows the list, shows a dialog, and schedules a DIALOGDISMISS,
        // either directly or through the success path's timing.
        callback = new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                screen_report_rv.setVisibility(View.GONE);
                screen_report_ll.setVisibility(View.GONE);
                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string
                        .auto_please_try_again), fontSize * 1.5f, Gravity.CENTER, false, new SweetAlertDialog
                        .OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                }
            }

            @Override
            public void onSuccess(Request request, Response response, String entityString, String msg, String md5) {
                ReturnSelfModel returnSelfModel = null;
                try {
                    // Third-party check-in responses are parsed as ThirdPartCheckInModel and
                    // converted, so everything below only works with ReturnSelfModel.
                    if (TextUtils.equals(businessType, BusinessType.THIRD_PARTY_SCAN_CODE_CHECKIN)) {
                        ThirdPartCheckInModel thirdPartCheckInModel = GSONHelper.getInstance().fromJson(entityString,
                                ThirdPartCheckInModel.class);
                        returnSelfModel = ThirdPartCheckInModel.buildReturnSelfModel(thirdPartCheckInModel);
                    } else {
                        returnSelfModel = GSONHelper.getInstance().fromJson(entityString, ReturnSelfModel.class);
                    }
                } catch (Exception e) {
                    // On a parse error returnSelfModel stays null, so the final else branch shows
                    // the generic failure text.
                    PlayerLogWriter.getLogWriter().log(e);
                }
                if (returnSelfModel != null) {
                    if (returnSelfModel.isSuccess) {
                        List<QueueRow> mRows = returnSelfModel.getRows();
                        // With exactly one row, the success dialog stays up for dismissViewTime
                        // and the list is hidden at once. With more than one row the timing is
                        // reversed, as shown below.
                        if (mRows != null && mRows.size() == 1) {
                            QueueRow queueRow = mRows.get(0);
                            // This local shadows the failStr field and holds the success message:
                            // the row's message when non-empty, otherwise the response message.
                            String failStr = TextUtils.isEmpty(queueRow.getMsg()) ? returnSelfModel.msg : queueRow.getMsg();
                            SweetAlertUtil.getInstance().showSuccessDialog(context, failStr, null, fontSize * 1.5f, Gravity.CENTER,
                                    false, new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    });
                            if (handler != null) {
                                handler.removeMessages(DISMISSVIEW);
                                handler.removeMessages(DIALOGDISMISS);
                                handler.sendEmptyMessageDelayed(DIALOGDISMISS, dismissViewTime);
                                handler.sendEmptyMessageDelayed(DISMISSVIEW, 0);
                            }
                        } else if (mRows != null && mRows.size() > 1) {
                            screen_report_rv.setVisibility(View.VISIBLE);
                            screen_report_ll.setVisibility(View.VISIBLE);
                            mTvRecyclerTypeAdapter.changeData(returnSelfModel.getRows());
                            if (handler != null) {
                                handler.removeMessages(DISMISSVIEW);
                                handler.removeMessages(DIALOGDISMISS);
                                handler.sendEmptyMessageDelayed(DIALOGDISMISS, 0);
                                handler.sendEmptyMessageDelayed(DISMISSVIEW, dismissViewTime);
                            }
                        }
                        // Runs for every successful response whatever the row count, so printing
                        // and the observer refresh still happen with zero rows.
                        handlePrintTransit(returnSelfModel);
                        if (iDataProvider != null) {
                            //通知当前element绑定的programplayer刷新
                            iDataProvider.notifyCallRoomObserver(null);
                        }
                    } else {
                        screen_report_rv.setVisibility(View.GONE);
                        screen_report_ll.setVisibility(View.GONE);
                        String s = request.url().toString();
                        // Pulls the card number back out of the request URL to show in the
                        // message. The pattern only matches the CardNo form built by
                        // getRequestUrl, whose trailing &placeType supplies the closing &.
                        String cardNo = PatternUtil.getSubStrSimple(s, "&CardNo=(.*?)&");
                        SweetAlertUtil.getInstance().showFailDialog(context, (TextUtils.isEmpty(returnSelfModel.msg) ?failStr : returnSelfModel.msg) + "(卡号:" + cardNo + ")", fontSize * 1.5f, Gravity.CENTER, false,true, new
                                SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                });
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(DIALOGDISMISS, dismissViewTime);
                        }
                    }
                } else {
                    // A response that did not parse falls back to the fixed failStr text, closed
                    // after 5 s.
                    screen_report_rv.setVisibility(View.GONE);
                    screen_report_ll.setVisibility(View.GONE);
                    SweetAlertUtil.getInstance().showFailDialog(context, failStr, fontSize * 1.5f, Gravity.CENTER, false, new
                            SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            });
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                screen_report_rv.setVisibility(View.GONE);
                screen_report_ll.setVisibility(View.GONE);
                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string
                        .auto_please_try_again), fontSize * 1.5f, Gravity.CENTER, false, new SweetAlertDialog
                        .OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                }
            }
        };
        //身份证读卡线程
        readIDCardThread = new ReadIDCardThread(context);
        readIDCardThread.start();
    }
    /**
     * 处理排队机 并进行打印
     *
     * @param returnSelfModel netparams 类
     */
    public void handlePrintTransit(ReturnSelfModel returnSelfModel) {
        // Finds the program player that owns this element's parent view and its queue print
        // button; when there is no button, nothing is printed.
        ProgramPlayer programPlayer = (ProgramPlayer) ElementHelper.findProgramPlayerByView(element.getParent().getView());
        QueuePrintButton param = ElementHelper.findQueuePrintButtonByElement(programPlayer.getElement());
        if (param == null) {
            return;
        }
        List<QueueRow> queueRowList = returnSelfModel.getRows();
        if(queueRowList == null){
            return;
        }
        List<TakeTicketModel> modelList = new ArrayList<>();
        for (QueueRow queueRow : queueRowList) {
            if(queueRow == null){
                continue;
            }
            // Only rows whose checkState is 1 become tickets. For example, three rows with states
            // 1, 0 and 1 print two tickets.
            if(queueRow.getCheckState() == 1){
                modelList.add(getTakeTicketModel(queueRow));
            }
        }
        TakeTicketModel[] models = new TakeTicketModel[modelList.size()];
        if(models.length>0){
            // Cancels any pending DIALOGDISMISS before printing, so the handler does not close the
            // dialog on this view's timer.
            handler.removeMessages(DIALOGDISMISS);
            param.printTicket(modelList.toArray(models));
        }
    }
    @NonNull
    public TakeTicketModel getTakeTicketModel(QueueRow queueRow) {
        TakeTicketModel data = new TakeTicketModel();
        data.setPatientName(queueRow.getQueue() != null ? queueRow.getQueue().getPatiInfoName() : "");
        data.setCardNum(queueRow.getQueue() != null ? queueRow.getQueue().getPatiInfoID() : "");
        data.setDepartment(queueRow.getQueue() != null ? queueRow.getQueue().getDepartmentName() : "");
        data.setRoomName(queueRow.getQueue() != null ? queueRow.getQueue().getRoomName() : "");
        data.setDoctorName(queueRow.getQueue() != null ? queueRow.getQueue().getDoctorName() : "");
        data.setPrintQueueNo(queueRow.getQueue() != null ? String.valueOf(queueRow.getQueue().getPrintQueueNO()) : "");
        data.setNumAhead(queueRow.getQueue() != null ? String.valueOf(queueRow.getQueueNo()) : "");
        data.setCheckProject(queueRow.getQueue() != null ? String.valueOf(queueRow.getQueue().getExaminationItemName()) : "");
        return data;
    }

    /**
     * Used only until setElement replaces it with the configured seconds times 1000, or with 10000
     * when parsing fails.
     */
    private long dismissViewTime = 3000;
    private int screenReporBackColor = Color.parseColor("#00ff00");
    private int fontTestColor = Color.parseColor("#ffffff");//文字颜色
    private int itemBackColor = Color.parseColor("#ff000000");//item背景颜色
    private int fontSize = 20;//字体大小
    private ReadIDCardThread readIDCardThread;
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        ElementData elementData = element.getElementData();
        this.iDataProvider = element.getDataProvider();
        try {
            this.url = elementData.get("reportUrl");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            // The setting is given in seconds; for example "5" becomes 5000 ms.
            this.dismissViewTime = Integer.parseInt(elementData.get("dismissViewTime")) * 1000;
        } catch (Exception e) {
            this.dismissViewTime = 10000;
        }
        try {
            this.screenReporBackColor = Color.parseColor(elementData.get("screenReporBackColor"));
        } catch (Exception e) {

        }
        try {
            this.fontSize = Integer.parseInt(elementData.get("fontSize"));
        } catch (Exception e) {
            this.fontSize = 20;
        }
        try {
            this.fontTestColor = Color.parseColor(elementData.get("fontTestColor"));
        } catch (Exception e) {

        }

        try {
            this.itemBackColor = Color.parseColor(elementData.get("itemBackColor"));
        } catch (Exception e) {

        }

        //背景色
        ShadowViewHelper.bindShadowHelper((new ShadowProperty())
                        .setShadowColor(0x87000000)
                        .setShadowDy(3)
                        .setShadowDx(3)
                        .setShadowRadius(8),
                screen_report_ll, screenReporBackColor, 6, 6);
        deviceId = DataProvider.getInstance().getDeviceId();
        try {
            this.jsEditCode = elementData.get("jsEditCode");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            this.isOpenSerialPortFunction = Boolean.parseBoolean(elementData.get("isOpenSerialPortFunction"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Read without a try, so an exception from get here is not caught inside setElement.
        this.businessType = elementData.get("businessType");
        this.devPath = elementData.get("devPath");

        try {
            // Math.abs makes a negative setting positive. If parsing fails, the field keeps its
            // previous value, which is 0 on first use, and 0 disables serial reading below.
            this.baudrate = Math.abs(Integer.parseInt(elementData.get("baudrate")));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            this.startbyte = Math.abs(Integer.parseInt(elementData.get("startbit")));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            this.stopbyte = Math.abs(Integer.parseInt(elementData.get("stopbit")));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // The byte range is inclusive. For example, startbit 2 and stopbit 9 give 9 - 2 + 1 = 8
        // bytes. When both settings fail to parse, the value is 0 - 0 + 1 = 1, which the range
        // check below rejects.
        final int cardLength=this.stopbyte-this.startbyte+1;
        if (isOpenSerialPortFunction) {
            // Serial reading is set up only when a device path is set, baudrate is non-zero and
            // the byte range is 8 to 16 bytes long. Otherwise no SerialPortHelper is created.
            if (!TextUtils.isEmpty(devPath) && baudrate !=0 && cardLength >= 8 && cardLength <= 16) {
                // Opens the helper on the configured path and rate and runs its actions 1 and 2
                // before the listener is attached.
                serialPortHelper = new SerialPortHelper(devPath, baudrate);
                serialPortHelper.execAction(1, null);
                serialPortHelper.execAction(2, null);
                serialPortHelper.setOnResultListener(new SerialPortHelper.OnResultListener() {
                    @Override
                    public void readComplete(final byte[] data) {
                        // Moves frame handling onto the handler's looper, so dialogs and the
                        // shared gate are touched on the same thread as the other paths.
                        handler.post(() -> {
                            PlayerLogWriter.getLogWriter().log("readComplete " + Arrays.toString(data));
                            // The frame must reach the stop index, which means stopbyte + 1 bytes.
                            // With 2..9 it needs at least 10 bytes, so the copy of cardLength
                            // bytes from startbyte cannot overrun.
                            if (data.length >= stopbyte + 1) {
                                byte[] newData = new byte[cardLength];
                                System.arraycopy(data, startbyte, newData, 0, cardLength);
                                // Reads the slice as a big-endian long. For example, seven zero
                                // bytes then 0x01 give "1"; with 8 to 16 bytes only the first
                                // eight count.
                                String cardNum = String.valueOf(bytesToLong(newData));
                                Log.e(TAG, "readComplete " + newData + ", cardNum " + cardNum);
                                // Uses the same gate and preconditions as the ID-card path, so a
                                // frame that arrives during a query is ignored.
                                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(deviceId) && callback
                                        != null && isGoStart) {
                                    SweetAlertUtil.getInstance().showProgressDialog(context, "正在查询信息,请稍等...", true);
                                    OkHttpHelper.getInstance().get(getRequestUrl(cardNum), callback);
                                    isGoStart = false;
                                }
                            } else {
                                // Short frames are shown as uppercase hex so the configured byte
                                // range can be checked against what the port delivered.
                                SweetAlertUtil.getInstance().showFailDialog(context, "刷卡异常，请检查串口参数是否已正确设置 " + printHexBinary(data), new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void writeComplete(boolean isSuccess) {
                    }
                });
            }
        }
    }
    private SerialPortHelper serialPortHelper;

    /**
     * Copies up to 16 bytes into a 16-byte buffer and reads the first eight as a big-endian long,
     * the buffer's default order. The flip resets the position to 0 so getLong reads from the
     * start. Fewer than 8 bytes makes getLong throw BufferUnderflowException.
     */
    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.put(bytes, 0, bytes.length);
        buffer.flip();// need flip
        return buffer.getLong();
    }

    /**
     * Lifecycle overrides below only delegate to the base class, except release and doDraw.
     */
    @Override
    public void play() {
        super.play();
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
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
        super.release();
        try {
            this.removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        if (screen_report_edit_number != null) {
            // Removing the runnable stops keepEditFocus from re-posting itself after the field is
            // dropped.
            screen_report_edit_number.removeCallbacks(runnable);
            screen_report_edit_number = null;
        }
        try {
            if (readIDCardThread != null) {
                // requestStop both interrupts the thread and clears its device, so a sleep or a
                // semaphore wait in progress returns at once.
                readIDCardThread.requestStop();
                readIDCardThread = null;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        SweetAlertUtil.getInstance().dismissDialog();
        try {
            if (handler != null) {
                // A null token removes every pending message and callback, including delayed
                // dismissals and queued serial results.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {

        }
        if (serialPortHelper != null) {
            serialPortHelper.execAction(100, null);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            draw(canvas);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }

    /**
     * Re-requests focus every 500 ms until the edit field holds it, through keepEditFocus; once it
     * is focused, nothing more is posted.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (screen_report_edit_number != null && !screen_report_edit_number.isFocused()) {
                screen_report_edit_number.requestFocus();
                keepEditFocus();
            }
        }
    };

    /**
     * Dereferences the field without a null check; release removes the runnable before nulling the
     * field, so queued retries do not reach this line afterward.
     */
    private void keepEditFocus() {
        if (!screen_report_edit_number.isFocused()) {
            screen_report_edit_number.postDelayed(runnable, 500);
        }
    }

    /**
     * Digit table indexed by a 4-bit value, 0 to 15.
     */
    static private final char[] hexCode = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two characters per byte, high nibble first. The & 0xF after the shift drops sign
     * extension, so byte -1 becomes "FF" and 0x3A becomes "3A".
     */
    public static String printHexBinary(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }

    /**
     * 读身份证数据所在的线程
     */
    private class ReadIDCardThread extends Thread {
        /**
         * Allows a read attempt only while true; it is cleared after a success, after the third
         * consecutive failure, and by requestStop, and the idle branch of run sets it again.
         */
        private boolean isStartUpData = true;
        String pkName;
        private Context context;
        private publicSecurityIDCardLib iDCardDevice;
        /**
         * Volatile so the loop sees a stop set from another thread on its next check.
         */
        private volatile boolean stopRequested = false;
        /**
         * Counts consecutive failed reads; it is reset to zero on success, on device re-creation,
         * on the idle branch and by setStartUpData.
         */
        private int readIDCardFrequency = 0;
        /**
         * Creates the device wrapper and caches the package name that every read call passes to
         * it.
         */
        public ReadIDCardThread(Context context) {
            super("ReadIDCardThread");
            this.context = context;
            if (iDCardDevice == null) {
                iDCardDevice = new publicSecurityIDCardLib(context);
            }
            pkName = context.getPackageName();
            readIDCardFrequency = 0;
        }
        public void setStartUpData(boolean isStartUpData) {
            this.isStartUpData = isStartUpData;
            readIDCardFrequency = 0;
        }
        /**
         * Clearing isStartUpData and the device means any later iteration takes neither read
         * branch, even if it sees the flag too late.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            isStartUpData = false;
            readIDCardFrequency = 0;
            iDCardDevice = null;
            this.interrupt();
        }

        /**
         * Buffer the device writes photo data into; it is zero-filled before each attempt so
         * nothing is carried over between reads.
         */
        byte[] BmpFile = new byte[38556];//photo data; 图片缓存数据组

        /**
         * A single permit keeps each read's buffer and array work exclusive; it is released in the
         * finally block only when it was acquired.
         */
        private Semaphore sendSemaphore = new Semaphore(1);

        @Override
        public void run() {
            // Polls every 100 ms. Each pass makes at most one read attempt, re-creates the device,
            // or rearms the flags.
            while (!stopRequested) {
                publicSecurityIDCardLib device;
                // Copies the field into a local so a concurrent requestStop that nulls it cannot
                // cause a null dereference later in the same pass.
                if (isGoStart && isStartUpData && (device = iDCardDevice) != null && device.getStartFindIDCard() == 0x009f) {
                    boolean isAcquired = false;
                    try {
                        sendSemaphore.acquire();
                        isAcquired = true;
                        // Clears the photo buffer from any earlier attempt before this read fills
                        // it again.
                        Arrays.fill(BmpFile, (byte) 0);
                        String[] IDCardData = new String[13];
                        // Tells the UI a read has started; the handler shows progress with a 20 s
                        // fallback dismissal.
                        if (handler != null) {
                            handler.removeMessages(READINGIDCARD);
                            handler.sendEmptyMessage(READINGIDCARD);
                        }
                        int ret = device.PICC_Reader_ForeignerIDCard(IDCardData, BmpFile, pkName);
                        // A negative result is retried on later passes. For example, three
                        // failures in a row reach readIDCardFrequency 3, which resets the count,
                        // pauses reading for one pass and sends READIDCARDFAIL.
                        if (ret < 0) {
                            isStartUpData = true;
                            readIDCardFrequency++;
                            if (readIDCardFrequency >= 3) {
                                readIDCardFrequency = 0;
                                isStartUpData = false;
                                if (handler != null) {
                                    handler.removeMessages(READIDCARDFAIL);
                                    handler.sendEmptyMessage(READIDCARDFAIL);
                                }
                            }
                        } else if (ret == 0) {
                            // For a zero result the number comes from slot 5 of the returned
                            // fields; a result of 1 uses slot 2 below. Pending dismissals are
                            // cleared so the progress dialog stays up while the request runs.
                            readIDCardFrequency = 0;
                            isStartUpData = false;
                            if (handler != null) {
                                handler.removeMessages(DIALOGDISMISS);
                                handler.removeMessages(READIDCARDSUCCESS);
                                Message message = Message.obtain();
                                message.what = READIDCARDSUCCESS;
                                message.obj = IDCardData[5];
                                handler.sendMessage(message);
                            }
                        } else if (ret == 1) {
                            // The second success code; apart from the slot it reads, it matches
                            // the branch above.
                            readIDCardFrequency = 0;
                            isStartUpData = false;
                            if (handler != null) {
                                handler.removeMessages(DIALOGDISMISS);
                                handler.removeMessages(READIDCARDSUCCESS);
                                Message message = Message.obtain();
                                message.what = READIDCARDSUCCESS;
                                message.obj = IDCardData[2];
                                handler.sendMessage(message);
                            }
                        }
                    } catch (InterruptedException e) {
                        // Interruption means requestStop was called, so the thread exits instead
                        // of looping.
                        return;
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        if (isAcquired) {
                            sendSemaphore.release();
                        }
                    }
                } else if (isGoStart && isStartUpData && (device = iDCardDevice) != null && (device.getStartFindIDCard() == 0 || device.getStartFindIDCard() == 0x0213)) {
                    // For these find results the device wrapper is discarded and rebuilt, and the
                    // failure count resets.
                    try {
                        if (iDCardDevice != null) {
                            readIDCardFrequency = 0;
                            iDCardDevice = null;
                            iDCardDevice = new publicSecurityIDCardLib(context);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Covers a closed gate, paused reading or a missing device; it rearms
                    // isStartUpData so reading resumes once the gate opens again.
                    readIDCardFrequency = 0;
                    isStartUpData = true;
                }
                try {
                    // An interrupt during the pause also ends the thread, which is how requestStop
                    // usually takes effect.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Appends parameters to url, which must already end in a form that accepts &-joined
     * parameters. For example, card 123 on the clinic path gives
     * url&CardNo=123&placeType=0&DeviceId=id, while the third-party path sends it as PatiInfoID
     * with no placeType.
     */
    public String getRequestUrl(String cardNo) {
        if (TextUtils.equals(businessType, BusinessType.THIRD_PARTY_SCAN_CODE_CHECKIN)) {
            return url + "&PatiInfoID=" + cardNo + "&DeviceId=" + deviceId;
        }else{
            return url + "&CardNo=" + cardNo + "&placeType=0" + "&DeviceId=" + deviceId;
        }
    }
}
