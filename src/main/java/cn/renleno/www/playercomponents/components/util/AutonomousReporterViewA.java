/*
 * Runs a self-service check-in panel. A card number reaches it from the on-screen keypad, from
 * card-reader callbacks, from a keyboard-style scanner through dispatchKeyEvent, from a QR-code
 * analysis service, or from a background thread that polls an ID-card reader. Every accepted
 * number ends in upDataNet, which sets isRequesting, shows a progress dialog and issues an HTTP
 * GET. The shared SimpleCallBack parses a ReturnSelfModel, shows a result dialog, clears the typed
 * digits and resets isRequesting. When deptID is configured, ID-card reads take a ticket and print
 * it through a QueuePrintButton instead of querying the queue. setElement must run before anything
 * else because it reads the configuration, creates the handler and callback, starts the reader
 * thread and builds the views; release undoes these.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.common.ipc.bean.QrcodeModel;
import cn.renleno.www.models.medical.selfservice.Queue;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.bean.IDCardInfoBean;
import cn.renleno.www.playercomponents.components.AutonomousReporter;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.manager.CheckCardManger;
import cn.renleno.www.playercomponents.manager.CheckQrcodeManger;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.hdos.usbdevice.publicSecurityIDCardLib;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * 功能描述：自助报到
 */

public class AutonomousReporterViewA extends AutonomousReporterView implements View.OnClickListener, CheckCardManger.OnCheckCardSuccessListener {
    private static final String TAG = AutonomousReporterViewA.class.getSimpleName();

    /**
     * Text size for the input field and all keypad buttons; setElement overwrites it and falls
     * back to 40 when the "fontSize" value is missing or not an integer.
     */
    private int fontSize = 40;
    /**
     * Colour string passed to Color.parseColor in initView; when it is empty, the layout's own
     * colours are kept.
     */
    private String textColor = "";
    /**
     * Created in init on the thread that calls setElement. The reader thread posts its results
     * here, so all dialogs and view updates run on that thread.
     */
    private Handler handler;
    /**
     * Handler message codes. READIDSDCARD only removes pending copies of itself, and the other
     * four drive the reader dialogs and the query.
     */
    private static final int READIDCARDFAIL = 10001;
    private static final int READIDCARDSUCCESS = 10002;
    private static final int DIALOGDISMISS = 10003;
    private static final int READINGIDCARD = 10004;
    private static final int READIDSDCARD = 10005;
    /**
     * Delay in milliseconds before DIALOGDISMISS closes an error or success dialog.
     */
    private static final int dialogDismissTime = 5000;
    /**
     * Longer delay, 8 s, used only for warning dialogs that carry the server's own message, so
     * there is more time to read it.
     */
    private static final int noQueryCardDialogDismissTime = 8000;
    /**
     * Built in setElement to end in "&CardNo=", so upDataNet can append the card number directly.
     * If building it throws, it stays null and only the registration-URL path can send.
     */
    private String reporterUrl;
    /**
     * Collects the characters of key-down events until ENTER arrives; dispatchKeyEvent then treats
     * the collected text as one scanned code.
     */
    private StringBuffer mTempKeyChar;
    /**
     * Sent as IsCheckInOne, "1" when true and "0" when false, on both query URLs.
     */
    private boolean isAutoMergeOrders = false; // 默认设置该值为false(为不合并分诊)；--true为合并分诊

    /**
     * When true, the OK button left-pads the typed number with zeros up to cardNoLength. With a
     * length of 10, "12345" becomes "0000012345".
     */
    private boolean isCardNoAutoCompletion = false; // 默认不自动补全卡号
    private int cardNoLength = 10;// 默认卡号长度为10位


    /**
     * When a failure message from the server contains this token, the token is replaced with
     * cardNumber; otherwise the number is appended to the message in brackets.
     */
    private String cardNoCode = "{PatiCardNo}";// 消息中替换为卡号的占位符
    /**
     * The QR request submitted most recently. A response is acted on only when its UUID matches
     * this model's UUID.
     */
    private QrcodeModel mQrcodeModel;
    /**
     * The card number of the last reader callback. A repeated callback with the same number is
     * ignored until cardExit or play resets this to "".
     */
    private String mLastCardNo;
    private String fontType = null;
    /**
     * The number sent by the latest request. The callback reads it to fill the message and to pass
     * it to mLogonCallBack.
     */
    private String cardNumber;
    /**
     * A non-empty value switches to take-number mode. ID-card reads then send a TakeNumber
     * request, and upDataNet(String) ignores plain card numbers.
     */
    private String mDeptID;

    public AutonomousReporterViewA(Context context, String url,
                                   AutonomousReporter widgetView) {
        super(context, url, widgetView);
    }

    /**
     * Requests focus for the input field, then calls keepEditFocus again. If focus is still not
     * gained, the runnable is posted again, so it retries every 500 ms until the field holds
     * focus.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if(editNumber!=null&&!editNumber.isFocused()){
                editNumber.requestFocus();
                keepEditFocus();
            }
        }
    };
    /**
     * The order matters. The configuration is parsed first because initView reads fontSize,
     * textColor and fontType. init must run before initView so that stringBuffer and the handler
     * exist before any click or focus callback can fire.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        ElementData editData = element.getElementData();

        try {
            fontSize = Integer.parseInt(editData.get("fontSize"));
        } catch (Exception e) {
            fontSize = 40;
            ComponentLogWriter.getLogWriter().log(e);
        }
        textColor = editData.get("textColor");

        try {
            // The device id and the "&CardNo=" suffix are appended once here, so each request only
            // adds the number and IsCheckInOne.
            reporterUrl = editData.get("reportUrl") + "&DeviceId="
                    + element.getDataProvider().getDeviceId() + "&CardNo=";
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // Boolean.parseBoolean returns false for null or for any text other than "true"
            // (ignoring case), so a missing value keeps merging off.
            isAutoMergeOrders = Boolean.parseBoolean(element.getElementData()
                    .get("isAutoMergeOrders"));
        } catch (Exception e) {

        }
        try {
            isCardNoAutoCompletion = Boolean.parseBoolean(element.getElementData()
                    .get("isCardNoAutoCompletion"));
        } catch (Exception e) {

        }
        try {
            // A missing or non-numeric "cardNoLength" restores the default of 10 that the
            // zero-padding uses.
            cardNoLength = Integer.parseInt(editData.get("cardNoLength"));
        } catch (Exception e) {
            cardNoLength=10;

        }
        try {
            mDeptID = editData.get("deptID");
        } catch (Exception e) {

        }
        // Not wrapped in try like the other reads; the value is sent unchanged as IsOrdinary in
        // the registration-URL query.
        reportType=editData.get("reportType");

        fontType = editData.get("fontType");
        init();
        initView(element);
        // TYPE_NULL keeps the soft keyboard from opening. The field's text is set only by this
        // class, from stringBuffer or from card reads.
        editNumber.setInputType(InputType.TYPE_NULL);
        // Registers this view for the card-reader callbacks below; release removes the
        // registration.
        CheckCardManger.getInstance().addOnCheckCardSuccessListener(this);
    }

    /**
     * Creates the buffers, the handler that receives reader-thread messages, and the callback
     * shared by every request. It then starts the ID-card polling thread and, when the QR analysis
     * app is installed, registers the QR response listener.
     */
    private  void init() {
        stringBuffer=new StringBuffer();
        mTempKeyChar=new StringBuffer();
                handler= new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    // Cancels a pending failure prompt. A progress dialog appears only when no
                    // request is running, and a 20-second DIALOGDISMISS closes it if no result
                    // arrives.
                    case READINGIDCARD:
                        handler.removeMessages(READIDCARDFAIL);
                        if(!isRequesting){
                        SweetAlertUtil.getInstance().showProgressDialog(context, context.getResources().getString(R.string.reading_id_card_information));
                        handler.sendEmptyMessageDelayed(DIALOGDISMISS,20*1000);
                        }
                        break;
                    // Shows the read-failure prompt that the thread sends after three failed reads
                    // in a row, then closes it after dialogDismissTime.
                    case READIDCARDFAIL:
                        handler.removeMessages(READIDCARDFAIL);
                        SweetAlertUtil.getInstance().showFailDialog(context,context.getResources().getString(R.string.auto_read_idcard_fail),new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();

                            }
                        });
                        if(handler!=null){
                            handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                        }
                        break;
                    // The payload type depends on mDeptID. Without a department the payload is the
                    // ID number as a String, which is shown in the field and queried. With a
                    // department it is an IDCardInfoBean, which goes to the take-number request.
                    case READIDCARDSUCCESS:
                        handler.removeMessages(READIDCARDSUCCESS);
                        if(TextUtils.isEmpty(mDeptID)){
                            String uuid = (String) message.obj;
                            // An empty ID number is dropped without a request, so no progress
                            // dialog is left open.
                            if (!TextUtils.isEmpty(uuid)) {
                                if (stringBuffer != null) {
                                    if (stringBuffer.length() > 0) {
                                        stringBuffer.delete(0,stringBuffer.length());
                                    }
                                    stringBuffer.append(uuid);
                                }

                                setTelephoneTextNumber(stringBuffer);
                                upDataNet(uuid);
                            }
                            break;
                        }
                        upDataNet((IDCardInfoBean)message.obj);
                        break;
                    // Closes whatever SweetAlert dialog is showing. Several paths schedule this
                    // message, and removing pending copies first keeps one queued copy from
                    // closing a later dialog early.
                    case DIALOGDISMISS:
                        handler.removeMessages(DIALOGDISMISS);
                        SweetAlertUtil.getInstance().dismissDialog();
                        break;
                    case READIDSDCARD:
                        handler.removeMessages(READIDSDCARD);
                        break;
                }
                // Returning false lets Handler.handleMessage run as well; it does nothing here
                // because the Handler is not subclassed.
                return false;
            }
        });
        // Shared by every request from upDataNet. Each of its three outcomes clears stringBuffer
        // and the field and calls setRequestCompleteState, so the next card can be accepted.
        callback=new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                SweetAlertUtil.getInstance().showFailDialog(context,context.getResources().getString(R.string.auto_please_try_again),new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                if(handler!=null){
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                }
                if (stringBuffer != null && stringBuffer.length() > 0) {
                    stringBuffer.delete(0,stringBuffer.length());
                }
                setTelephoneTextNumber(stringBuffer);
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, String oResult, String oRequestURL) {
                ReturnSelfModel returnSelfModel=null;
                try {
                    // A malformed body is only logged; returnSelfModel stays null, and the final
                    // else branch shows the no-data dialog.
                    returnSelfModel=GSONHelper.getInstance().fromJson(oResult,ReturnSelfModel.class);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
                if(returnSelfModel!=null){
                    if(returnSelfModel.isSuccess){

                        // Query mode: the result goes to mLogonCallBack together with the number
                        // that was sent, but only when cardNumber is non-empty. This branch shows
                        // no dialog of its own.
                        if(TextUtils.isEmpty(mDeptID)){
                            if(mLogonCallBack != null && !TextUtils.isEmpty(cardNumber)){
                                mLogonCallBack.logonOnclick(cardNumber,returnSelfModel);
                            }
                        }else {
                            if(returnSelfModel.queue==null){
                                ComponentLogWriter.getLogWriter().log("returnSelfModel.queue = null");
                            }else{
                            // Finds the printing component through the parent of this element,
                            // then prints the ticket after the success dialog is shown.
                            QueuePrintButton queuePrintButton = Utils.findQueuePrintButtonByElement(element.getParent());
                            TakeTicketModel takeTicketModel=getTakeTicketModel(returnSelfModel.getQueue());
                            if (queuePrintButton != null) {
                                SweetAlertUtil.getInstance().showSuccessDialog(context, returnSelfModel.msg, "", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                });
                                queuePrintButton.printTicket(takeTicketModel);

                            } else {
                                ComponentLogWriter.getLogWriter().log("printView == null");
                            }}
                            // The 5-second dismissal is scheduled in take-number mode even when
                            // the queue is missing, so the progress dialog is closed.
                            if(handler!=null){
                                handler.sendEmptyMessageDelayed(DIALOGDISMISS,dialogDismissTime);
                            }

                        }
                    }else {
                        if (!TextUtils.isEmpty(returnSelfModel.msg)) {
                            String msg;
                            // Example: with msg "Card {PatiCardNo} not registered" and cardNumber
                            // "0000012345", the dialog reads "Card 0000012345 not registered".
                            if (returnSelfModel.msg.contains(cardNoCode)) {
                                msg = returnSelfModel.msg.replace(cardNoCode, cardNumber);
                            } else {
                                msg = returnSelfModel.msg + "[已读卡号:" + cardNumber + "]";
                            }
                            SweetAlertUtil.getInstance().showWarningDialog(context, msg,
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    });
                            if (handler != null) {
                                handler.sendEmptyMessageDelayed(DIALOGDISMISS,noQueryCardDialogDismissTime);
                            }
                        }else {
                            SweetAlertUtil.getInstance().showFailDialog(context,context.getResources().getString(R.string.auto_nut_data),new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            });
                            if (handler != null) {
                                handler.sendEmptyMessageDelayed(DIALOGDISMISS,dialogDismissTime);
                            }
                        }
                    }
                }else {
                    SweetAlertUtil.getInstance().showFailDialog(context,context.getResources().getString(R.string.auto_nut_data),new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    if(handler!=null){
                        handler.sendEmptyMessageDelayed(DIALOGDISMISS,dialogDismissTime);
                    }
                }


                // Runs after every branch above, so the typed digits are cleared and isRequesting
                // is reset whatever the server answered.
                if (stringBuffer != null && stringBuffer.length() > 0) {
                    stringBuffer.delete(0,stringBuffer.length());
                }
                setTelephoneTextNumber(stringBuffer);
                setRequestCompleteState();

            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                SweetAlertUtil.getInstance().showFailDialog(context,context.getResources().getString(R.string.auto_please_try_again),new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                if(handler!=null){
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                }
                if (stringBuffer != null && stringBuffer.length() > 0) {
                    stringBuffer.delete(0,stringBuffer.length());
                }
                setTelephoneTextNumber(stringBuffer);
                setRequestCompleteState();
            }
        };

        // One polling thread per init call. release stops it through requestStop.
        readIDCardThread=new ReadIDCardThread(context);
        readIDCardThread.start();
        // The QR listener is registered only when the analysis app is present, and
        // dispatchKeyEvent checks the same condition before it submits a code.
        if(CheckQrcodeManger.checkAppInstalled(context)){
            CheckQrcodeManger.getInstance().addOnAnalyzeQrcodeResponseListener(getOnQrcodeResponseListener());
        }

    }
    /**
     * Copies the queue entry's patient, department, room, doctor and printed queue number into a
     * ticket model. NumAhead is filled from getQueueNO as a decimal string.
     */
    public TakeTicketModel getTakeTicketModel(Queue queue) {

        TakeTicketModel takeTicketModel = new TakeTicketModel();
        takeTicketModel.setPatientName(queue.getPatiInfoName());
        takeTicketModel.setCardNum(queue.getPatiInfoID());
        takeTicketModel.setDepartment(queue.getDepartmentName());

        takeTicketModel.setRoomName(queue.getRoomName());

        takeTicketModel.setDoctorName(queue.getDoctorName());

        takeTicketModel.setPrintQueueNo(queue.getPrintQueueNO());

        takeTicketModel.setNumAhead(String.valueOf(queue.getQueueNO()));


        return takeTicketModel;
    }
    /**
     * Digits typed on the keypad or placed by a read. setTelephoneTextNumber mirrors it into
     * editNumber, and the request callback empties it.
     */
    private StringBuffer stringBuffer;
    private EditText editNumber;
    private ReadIDCardThread readIDCardThread;
    private SimpleCallBack<String> callback;
    /**
     * True from setRequestStartState in upDataNet until the callback finishes. While it is true,
     * new numbers are ignored and the reading prompt is suppressed.
     */
    private boolean isRequesting;

    private String reportType;// 作为 IsOrdinary 参数上传
    /**
     * Inflates the keypad layout and applies size, typeface and colour to the field and buttons.
     * It routes every button click to onClick and keeps the field focused. Background images wait
     * until the first layout pass, when the buttons have real sizes.
     */
    private void initView(Element element) {
LayoutInflater mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.autonomous_reporterview_style_a,
        null);
        editNumber = (EditText) mView.findViewById(R.id.rl_autonomous_edit_rl_edit_number);
        final Button button_1 = (Button) mView.findViewById(R.id.button_1);
        final Button button_2 = (Button) mView.findViewById(R.id.button_2);
        final Button button_3 = (Button) mView.findViewById(R.id.button_3);
        final Button button_4 = (Button) mView.findViewById(R.id.button_4);
        final Button button_5 = (Button) mView.findViewById(R.id.button_5);
        final Button button_6 = (Button) mView.findViewById(R.id.button_6);
        final Button button_7 = (Button) mView.findViewById(R.id.button_7);
        final Button button_8 = (Button) mView.findViewById(R.id.button_8);
        final Button button_9 = (Button) mView.findViewById(R.id.button_9);
        final Button button_0 = (Button) mView.findViewById(R.id.button_0);
        final Button button_x = (Button) mView.findViewById(R.id.button_x);
        final Button button_del = (Button) mView.findViewById(R.id.button_del);
        final Button button_alldel = (Button) mView.findViewById(R.id.button_alldel);
        final Button button_ok = (Button) mView.findViewById(R.id.button_ok);
        editNumber.setTextSize(fontSize);
        button_1.setTextSize(fontSize);
        button_2.setTextSize(fontSize);
        button_3.setTextSize(fontSize);
        button_4.setTextSize(fontSize);
        button_5.setTextSize(fontSize);
        button_6.setTextSize(fontSize);
        button_7.setTextSize(fontSize);
        button_8.setTextSize(fontSize);
        button_9.setTextSize(fontSize);
        button_0.setTextSize(fontSize);
        button_x.setTextSize(fontSize);
        button_del.setTextSize(fontSize);
        button_alldel.setTextSize(fontSize);
        button_ok.setTextSize(fontSize);

        if (fontType != null) {
            Typeface typeFace = Utils.getUtilsFontType(context, fontType);
            if (typeFace != null) {
                editNumber.setTypeface(typeFace);
                button_0.setTypeface(typeFace);
                button_1.setTypeface(typeFace);
                button_2.setTypeface(typeFace);
                button_3.setTypeface(typeFace);
                button_4.setTypeface(typeFace);
                button_5.setTypeface(typeFace);
                button_6.setTypeface(typeFace);
                button_7.setTypeface(typeFace);
                button_8.setTypeface(typeFace);
                button_9.setTypeface(typeFace);
                button_x.setTypeface(typeFace);
                button_alldel.setTypeface(typeFace);
                button_ok.setTypeface(typeFace);
            }
        }


        // Color.parseColor throws IllegalArgumentException for an unknown colour string; the
        // exception is logged and the layout's colours remain.
        if (!TextUtils.isEmpty(textColor)) {
            try {
                int color = Color.parseColor(textColor);
                editNumber.setTextColor(color);
                button_1.setTextColor(color);
                button_2.setTextColor(color);
                button_3.setTextColor(color);
                button_4.setTextColor(color);
                button_5.setTextColor(color);
                button_6.setTextColor(color);
                button_7.setTextColor(color);
                button_8.setTextColor(color);
                button_9.setTextColor(color);
                button_0.setTextColor(color);
                button_x.setTextColor(color);
                button_del.setTextColor(color);
                button_alldel.setTextColor(color);
                button_ok.setTextColor(color);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        button_1.setOnClickListener(this);
        button_2.setOnClickListener(this);
        button_3.setOnClickListener(this);
        button_4.setOnClickListener(this);
        button_5.setOnClickListener(this);
        button_6.setOnClickListener(this);
        button_7.setOnClickListener(this);
        button_8.setOnClickListener(this);
        button_9.setOnClickListener(this);
        button_0.setOnClickListener(this);
        button_x.setOnClickListener(this);
        button_del.setOnClickListener(this);
        button_alldel.setOnClickListener(this);
        button_ok.setOnClickListener(this);
        // Whenever the field loses focus, keepEditFocus schedules the runnable that takes focus
        // back.
        editNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                keepEditFocus();
            }
        });
        editNumber.requestFocus();
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(lparams);
        addView(mView);
        // Before layout, getWidth and getHeight return 0. The listener removes itself on its first
        // call, so each background bitmap is decoded once, at the button's measured size.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setButtonBackground(button_0, button_0.getWidth(), button_0.getHeight());
                setButtonBackground(button_1, button_1.getWidth(), button_1.getHeight());
                setButtonBackground(button_2, button_2.getWidth(), button_2.getHeight());
                setButtonBackground(button_3, button_3.getWidth(), button_3.getHeight());
                setButtonBackground(button_4, button_4.getWidth(), button_4.getHeight());
                setButtonBackground(button_5, button_5.getWidth(), button_5.getHeight());
                setButtonBackground(button_6, button_6.getWidth(), button_6.getHeight());
                setButtonBackground(button_7, button_7.getWidth(), button_7.getHeight());
                setButtonBackground(button_8, button_8.getWidth(), button_8.getHeight());
                setButtonBackground(button_9, button_9.getWidth(), button_9.getHeight());
                setButtonBackground(button_x, button_x.getWidth(), button_x.getHeight());
                setButtonBackground(button_del, button_del.getWidth(),
                        button_del.getHeight());
                setButtonBackground(button_alldel, button_alldel.getWidth(),
                        button_alldel.getHeight());
                setButtonBackground(button_ok, button_ok.getWidth(), button_ok.getHeight());
            }
        });
    }

    /**
     * Clearing the last card number lets a card that was read before playback restarted trigger a
     * query again.
     */
    @Override
    public void play() {
        super.play();
        mLastCardNo = "";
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

    /**
     * Clears queued handler messages first, so a reader result still in the queue cannot touch
     * views that are being removed. It then drops the views, cancels the focus retries, stops the
     * thread, closes any dialog and unregisters both listeners.
     */
    @Override
    public void release() {
        super.release();
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {

        }

        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        if (editNumber != null) {
            // The runnable is posted on editNumber, so it must be removed through that view before
            // the reference is cleared.
            editNumber.removeCallbacks(runnable);
            editNumber = null;
        }
        try {
            if (readIDCardThread != null) {
                // requestStop only sets the stop flag and interrupts; it does not wait for run to
                // return.
                readIDCardThread.requestStop();
                readIDCardThread = null;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            SweetAlertUtil.getInstance().dismissDialog();
        } catch (Exception e) {

        }

        CheckCardManger.getInstance().removeOnCheckCardSuccessListener(this);
        CheckQrcodeManger.getInstance().removeOnAnalyzeQrcodeResponseListener(onAnalyzeQrcodeResponseListener);
    }

    /**
     * Any exception thrown by the normal view drawing is swallowed, so a drawing failure does not
     * reach the caller.
     */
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
     * 读取4442卡成功并获取卡号
     *
     * @param cardNo
     */
    @Override
    public void read4442CardSuccess(String cardNo) {
        // Two filters apply. A number equal to the previous callback is ignored until cardExit,
        // and a number already shown in the field is ignored. If the same card "123" is reported
        // twice without cardExit, only the first report sends a request.
        if (!TextUtils.equals(mLastCardNo, cardNo)) {
            mLastCardNo = cardNo;
            String curEditViewCardNo = editNumber.getText().toString();
            if (!TextUtils.isEmpty(cardNo)) {
                if (!TextUtils.equals(curEditViewCardNo, cardNo)) {
                    editNumber.setText(cardNo);
                    upDataNet(cardNo);
                }
            }
        }
    }

    /**
     * 读取社保卡成功 获取信息
     *
     * @param data
     */
    @Override
    public void readSSCardSuccess(Bundle data) {
        if (data != null) {
            data.getInt("numType");
            String cardNum = data.getString("cardNum");
            data.getString("name");
            data.getString("sex");
            data.getString("age");
            data.getString("balance");

            // Of the bundle values, only "cardNum" is used; it passes through the same duplicate
            // filters as the other card types.
            String curEditViewCardNo = editNumber.getText().toString();
            if (!TextUtils.equals(mLastCardNo, cardNum)) {
                mLastCardNo = cardNum;
                if (!TextUtils.isEmpty(cardNum)) {
                    if (!TextUtils.equals(curEditViewCardNo, cardNum)) {
                        editNumber.setText(cardNum);
                        upDataNet(cardNum);
                    }
                }
            }
        }
    }

    /**
     * 读取M1卡成功
     *
     * @param cardNo
     */
    @Override
    public void readM1CardSuccess(String cardNo) {
        // Same duplicate filtering as read4442CardSuccess.
        if (!TextUtils.equals(mLastCardNo, cardNo)) {
            mLastCardNo = cardNo;
            String curEditViewCardNo = editNumber.getText().toString();
            if (!TextUtils.isEmpty(cardNo)) {
                if (!TextUtils.equals(curEditViewCardNo, cardNo)) {
                    editNumber.setText(cardNo);
                    upDataNet(cardNo);
                }
            }
        }
    }

    /**
     * 卡片退出
     */
    @Override
    public void cardExit() {
        // Forgetting the last number lets the same card trigger a new query the next time it is
        // presented.
        mLastCardNo = "";
        Log.e(TAG, "cardExit");
    }

    /**
     * 设备打开中
     */
    @Override
    public void deviceOpening() {
        Log.e(TAG, "设备打开中... 如长时间未打开成功，请检查USB线是否接触不良");
    }

    /**
     * Created once and kept, so release can remove the same instance it registered.
     */
    private CheckQrcodeManger.OnAnalyzeQrcodeResponseListener onAnalyzeQrcodeResponseListener;

    private CheckQrcodeManger.OnAnalyzeQrcodeResponseListener getOnQrcodeResponseListener() {
        if (onAnalyzeQrcodeResponseListener == null) {
            onAnalyzeQrcodeResponseListener = qrcodeResponse -> {
                Log.e(TAG, "getOnQrcodeResponseListener " + qrcodeResponse);
                // Responses that arrive when no code has been submitted are ignored.
                if(qrcodeResponse == null || mQrcodeModel == null){
                    return;
                }
                // Only the response for the latest submitted code is used; a reply to an older
                // code has a different UUID and is only logged.
                if (TextUtils.equals(mQrcodeModel.getUuid(), qrcodeResponse.getUuid())) {
                    if (qrcodeResponse.isOk()) {
                        // Goes through upDataNet(String), so in take-number mode the returned card
                        // ID sends nothing.
                        upDataNet(qrcodeResponse.getCardID());
                    } else {
                        int errCode = qrcodeResponse.getErrorCode();
                        String errMsg = qrcodeResponse.getErrorMsg();
                        // The error dialog shows the service's error code, its message and the
                        // scanned code, and closes after dialogDismissTime.
                        SweetAlertUtil.getInstance().showFailDialog(context, "ErrCode:" + errCode + ", ErrMsg:" + errMsg + ", Qrcode:" + mQrcodeModel.getCode(), sweetAlertDialog -> sweetAlertDialog.dismiss());
                        if(handler != null){
                            handler.sendEmptyMessageDelayed(DIALOGDISMISS,dialogDismissTime);
                        }
                    }
                } else {
                    Log.e(TAG, "qrcodeResponse.getUuid() is depre " + qrcodeResponse);
                }
            };
        }
        return onAnalyzeQrcodeResponseListener;
    }

    /**
     * 保持编辑框焦点
     */
    private void keepEditFocus(){
        // Checks focus once and then defers to the runnable, which keeps retrying every 500 ms
        // until focus is regained.
        if(!editNumber.isFocused()){
            editNumber.postDelayed(runnable,500);
        }
    }
    /**
     * Receives scanner input. Every key except BACK is consumed here and never reaches the field
     * directly. Printable characters from key-down events are buffered, and ENTER submits the
     * buffer. If a scanner sends '1', '2', '3' and then ENTER, "123" is submitted as a card
     * number.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning false leaves BACK unhandled, so it keeps its normal meaning.
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Log.e(TAG, "mTempKeyChar "+mTempKeyChar);
            // ENTER arrives as both a down and an up event. After the first one empties the
            // buffer, the second one is consumed here without another request.
            if (mTempKeyChar.length() == 0) {
                return true;
            }
            if (stringBuffer != null && stringBuffer.length() > 0) {
                stringBuffer.delete(0,stringBuffer.length());
            }
            String qrCodeId = mTempKeyChar.toString();
            // A code counts as a QR code only when the analysis app is installed and accepts its
            // format. It is then sent for analysis under a fresh UUID, which the response listener
            // matches later.
            if(CheckQrcodeManger.checkAppInstalled(context) && CheckQrcodeManger.getInstance().isValidQrcode(qrCodeId)){
                mQrcodeModel = new QrcodeModel(UUID.randomUUID().toString(), qrCodeId);
                CheckQrcodeManger.getInstance().analyzeQrcodeInfo(mQrcodeModel);
                SweetAlertUtil.getInstance().showProgressDialog(context,"正在查询信息,请稍等...");
            } else {
                if(stringBuffer!=null){
                    stringBuffer.append(qrCodeId);
                }
                upDataNet(qrCodeId);
            }
            // The field and the key buffer are cleared on both paths, so the next scan starts
            // empty.
            editNumber.setText("");
            if(mTempKeyChar!=null&&mTempKeyChar.length()>0){
                mTempKeyChar.delete(0, mTempKeyChar.length());
            }
            return true;
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // getUnicodeChar returns 0 for keys with no printable character, such as Shift, so
                // those are skipped.
                char aChar = (char) event.getUnicodeChar();
                if (aChar != 0) {
                    mTempKeyChar.append(aChar);
                }
            }
            return true;
        }
    }
    /**
     * Digits and X are appended; del removes the last character and alldel clears all of them.
     * Each of these refreshes the field. OK submits the buffer, zero-padded first when
     * auto-completion is on; an empty buffer sends nothing.
     */
    @Override
    public void onClick(View view) {

        int i = view.getId();
        if (i == R.id.button_0) {
            stringBuffer.append("0");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_1) {
            stringBuffer.append("1");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_2) {
            stringBuffer.append("2");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_3) {
            stringBuffer.append("3");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_4) {
            stringBuffer.append("4");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_5) {
            stringBuffer.append("5");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_6) {
            stringBuffer.append("6");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_7) {
            stringBuffer.append("7");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_8) {
            stringBuffer.append("8");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_9) {
            stringBuffer.append("9");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_x) {
            stringBuffer.append("X");
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_del) {
            if (stringBuffer != null && stringBuffer.length()>0) {
                stringBuffer.delete(stringBuffer.length()-1, stringBuffer.length());
            }
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_alldel) {
            if (stringBuffer != null && stringBuffer.length() > 0) {
                stringBuffer.delete(0, stringBuffer.length());
            }
            setTelephoneTextNumber(stringBuffer);

        } else if (i == R.id.button_ok) {
            if (stringBuffer != null && stringBuffer.length() > 0) {
                if(isCardNoAutoCompletion){

                    // Inserts zeros at the front until the length reaches cardNoLength. A buffer
                    // that is already that long or longer is left unchanged.
                    while (stringBuffer.length() < cardNoLength){
                        stringBuffer.insert(0,'0');
                    }
                }
                upDataNet(stringBuffer.toString());
            }

        }
    }
    /**
     * Mirrors the buffer into the field; null or empty shows "". Exceptions are swallowed,
     * including the one thrown when editNumber has been set to null by release.
     */
    private void setTelephoneTextNumber(StringBuffer stringBuffer) {
        try {
            if (stringBuffer != null && stringBuffer.length() > 0) {

                editNumber.setText(stringBuffer.toString());

            } else {
                editNumber.setText("");
            }
        } catch (Exception e) {
        }
    }
    /**
     * Used only in query mode. Wraps the number in an IDCardInfoBean whose name is null, so the
     * bean overload takes its GetQueueInfo branch. Empty numbers and take-number mode send
     * nothing.
     */
    private void upDataNet(String uuid) {
        if(!TextUtils.isEmpty(uuid)&&TextUtils.isEmpty(mDeptID)){
            upDataNet(new IDCardInfoBean(null,null,null,null,uuid));
        }
    }

    /**
     * Ignores the call while a request is in flight. Otherwise it shows progress, marks the
     * request started and sends GetQueueInfo when the bean has no name, or TakeNumber when it has
     * one.
     */
    private void upDataNet(IDCardInfoBean idCardInfoBean) {

        if(!isRequesting){
            SweetAlertUtil.getInstance().showProgressDialog(context,"正在查询信息,请稍等...");
            setRequestStartState();
            if(idCardInfoBean.getName()==null){
                // Removes every '%' and '?' from the card ID, so a track-style "%12345?" is sent
                // as "12345".
                cardNumber=idCardInfoBean.getCardID().replace("%","").replace("?","");

                // The registration URL has priority. Example: base "<base>", card "0000012345",
                // merging off gives
                // "<base>?responderId=SelfHelp&action=GetQueueInfo&CardNo=0000012345&IsOrdinary=<reportType>&IsCheckInOne=0".
                if (!TextUtils.isEmpty(mLogonCallBack.getRegistrationUrl())) {
                    OkHttpHelper.getInstance().get(mLogonCallBack.getRegistrationUrl()
                                    + "?responderId=SelfHelp"
                                    + "&action=" + "GetQueueInfo"
                                    + "&CardNo=" + cardNumber
                                    + "&IsOrdinary=" + reportType
                                    + "&IsCheckInOne=" + (isAutoMergeOrders ? "1" : "0")
                            , callback);
                } else if(!TextUtils.isEmpty(reporterUrl)){
                    OkHttpHelper.getInstance().get(reporterUrl+ cardNumber+"&IsCheckInOne=" + (isAutoMergeOrders ? "1" : "0"), callback);
                }

            }else{
                // Take-number mode: the personal fields read from the ID card are concatenated
                // into the query as they are, with the configured department ID.
                cardNumber=String.valueOf(idCardInfoBean.getCardID());
                OkHttpHelper.getInstance().get(mLogonCallBack.getRegistrationUrl()
                                + "?responderId=SelfHelp"
                                + "&action=" + "TakeNumber"
                                + "&BusinessType="+1
                                + "&DepartmentID=" + mDeptID
                                + "&RoomID=" + null
                                + "&DoctorID=" + null
                                + "&name=" + idCardInfoBean.getName()
                                + "&sex=" + idCardInfoBean.getSex()
                                + "&nation=" + idCardInfoBean.getNation()
                                + "&birthday=" + idCardInfoBean.getBirthday()
                                + "&cardID=" + idCardInfoBean.getCardID()
                        , callback);
            }

        }


    }

    /**
     * Returns the first item whose "state" equals s ignoring case, or null when there are no items
     * or none match.
     */
    public ItemData findItemData(String s) {
        List<ItemData> items = element.getElementData().getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i ++) {
                ItemData data = items.get(i);
                String state = data.get("state");
                if (state != null && state.equalsIgnoreCase(s)) {
                    return data;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Looked up once and then shared by all fourteen buttons, because every button uses the same
     * up and down images.
     */
    private ItemData itemDataUp;
    private ItemData itemDataDown;
    /**
     * Builds a pressed-state background. The "up" image is the default; the "down" image is used
     * when pressed and falls back to the up image when it cannot be loaded. A background is set
     * only when both the "up" and "down" items exist, and each bitmap is loaded at this button's
     * width and height.
     */
    private void setButtonBackground(View view, int width, int height) {
        if (itemDataUp==null) {
            itemDataUp = findItemData("up");
        }

        if (itemDataUp != null) {
            Drawable up_d = null;
            Drawable down_d = null;
            String src = itemDataUp.get("src");
            String url = element.getDataProvider().getFilePrefix() + src;
            if (src != null && !src.equals("")) {
                Bitmap bmp = element.getDataProvider().getBitmap(url, width, height);
                if (bmp != null) {
                    up_d = new BitmapDrawable(getResources(), bmp);
                    down_d = up_d;
                }
            }
            if (itemDataDown==null) {
                itemDataDown = findItemData("down");
            }
            if (itemDataDown != null) {
                src = itemDataDown.get("src");
                url = element.getDataProvider().getFilePrefix() + src;
                if (src != null && !src.equals("")) {
                    Bitmap bmp = element.getDataProvider().getBitmap(url, width, height);
                    if (bmp != null) {
                        down_d = new BitmapDrawable(getResources(), bmp);
                    }
                }
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, down_d);
                stateListDrawable.addState(new int[]{}, up_d);
                view.setBackground(stateListDrawable);
            }
        }
    }

    /**
     * Called by each callback outcome, so upDataNet accepts the next number.
     */
    public void setRequestCompleteState(){
        isRequesting=false;
    }
    public void setRequestStartState(){
        isRequesting=true;
    }

    /**
     * Polls the ID-card reader in a loop until requestStop. It reads only when isStartUpData is
     * set and the reader's find status is 159, and reports the outcome to the handler. Other
     * statuses either re-enable reading or recreate the reader instance.
     */
    private class ReadIDCardThread extends Thread {
        /**
         * Gate for reading. It is closed after a success or after three failures, and reopened on
         * the next loop pass by the second status check.
         */
        private boolean isStartUpData = true;
        /**
         * volatile because requestStop writes it from another thread while run reads it each loop
         * pass.
         */
        private volatile boolean stopRequested = false;

        /**
         * One permit, held for the duration of each read; finally releases it only when it was
         * actually acquired.
         */
        private Semaphore sendSemaphore = new Semaphore(1);
        private Context context;
        private int readIDCardFrequency = 0;
        private publicSecurityIDCardLib iDCardDevice;
        /**
         * Image buffer filled by the read call. It is zeroed before each read so data from a
         * previous card cannot remain.
         */
        byte[] BmpFile = new byte[38556];
        String pkName;
        public ReadIDCardThread(Context context) {
            super("ReadIDCardThread");
            this.context = context;
            pkName = context.getPackageName();
            if (iDCardDevice == null) {
                iDCardDevice = new publicSecurityIDCardLib(context);
            }
            readIDCardFrequency = 0;
        }

        /**
         * Opens or closes the read gate and restarts the failure count.
         */
        public void setStartUpData(boolean newStartUpData) {
            isStartUpData = newStartUpData;
            readIDCardFrequency = 0;
        }

        /**
         * Besides setting the flag, the interrupt makes a blocked acquire throw
         * InterruptedException, which makes run return at once.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            isStartUpData = false;
            readIDCardFrequency = 0;
            interrupt();
        }


        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    // getStartFindIDCard is called again for each comparison here and in the
                    // fallback check below, so a second call may return a different status.
                    if (isStartUpData && iDCardDevice != null && iDCardDevice.getStartFindIDCard() == 159) {
                        boolean acquiredSemaphore = false;
                        try {
                            sendSemaphore.acquire();
                            acquiredSemaphore = true;
                            Arrays.fill(BmpFile, (byte) 0);
                            // Thirteen slots for the decoded text fields. Which index holds which
                            // field depends on the read result, 0 or 1.
                            String[] decodeInfo = new String[13];
                            if (handler != null) {
                                // Removing first keeps at most one reading prompt queued, even
                                // when reads repeat quickly.
                                handler.removeMessages(READINGIDCARD);
                                handler.sendEmptyMessage(READINGIDCARD);
                            }
                            int iRN = iDCardDevice.PICC_Reader_ForeignerIDCard(decodeInfo, BmpFile, pkName);
                            if (iRN < 0) { //读卡失败，连续失败3次后提示
                                // The gate stays open so the next pass retries. On the third
                                // consecutive negative result, the counter resets to 0, the gate
                                // closes and one failure prompt is sent.
                                isStartUpData = true;
                                readIDCardFrequency++;
                                if (readIDCardFrequency >= 3) {
                                    readIDCardFrequency = 0;
                                    isStartUpData = false;
                                    if (handler != null) {
                                        // Cancels an older dismissal so it cannot close the new
                                        // failure prompt early; the prompt schedules its own.
                                        handler.removeMessages(DIALOGDISMISS);
                                        handler.removeMessages(READIDCARDFAIL);
                                        handler.sendEmptyMessage(READIDCARDFAIL);
                                    }
                                }
                            } else if (iRN == 0) {
                                readIDCardFrequency = 0;
                                isStartUpData = false;
                                if (handler != null) {
                                    handler.removeMessages(DIALOGDISMISS);
                                    handler.removeMessages(READIDCARDSUCCESS);
                                    Message message = Message.obtain();
                                    message.what = READIDCARDSUCCESS;
                                    // The payload type must match what the handler expects: a
                                    // String in query mode and an IDCardInfoBean in take-number
                                    // mode.
                                    if(TextUtils.isEmpty(mDeptID)){
                                        message.obj=decodeInfo[5];
                                    }else{
                                        message.obj=new IDCardInfoBean(decodeInfo[0].trim(),/*姓名*/decodeInfo[1],/*性别*/decodeInfo[2],/*民族*/decodeInfo[3],/*出生时间*/decodeInfo[5]/*证件号*/);
                                    }
                                    handler.sendMessage(message);
                                }
                            } else if (iRN == 1) {
                                readIDCardFrequency = 0;
                                isStartUpData = false;
                                if (handler != null) {
                                    handler.removeMessages(READIDCARDSUCCESS);
                                    Message message = Message.obtain();
                                    message.what = READIDCARDSUCCESS;
                                    if(TextUtils.isEmpty(mDeptID)){
                                        message.obj = decodeInfo[2];
                                    }else{
                                        message.obj=new IDCardInfoBean(decodeInfo[4].trim(),/*姓名*/decodeInfo[1],/*性别*/decodeInfo[3],/*民族*/decodeInfo[7],/*出生时间*/decodeInfo[2]/*证件号*/);
                                    }
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (InterruptedException e) {
                            return;
                        } catch (Exception e) {

                        } finally {
                            if (acquiredSemaphore) {
                                sendSemaphore.release();
                            }
                        }
                        // After a read attempt the loop starts over without the status checks or
                        // recreating the reader.
                        continue;
                    }

                    // If the gate is closed, the reader is missing or the status is neither 0 nor
                    // 523, the gate is reopened, the count is reset and polling continues with the
                    // same reader.
                    if (!isStartUpData || iDCardDevice == null || (iDCardDevice.getStartFindIDCard() != 0 && iDCardDevice.getStartFindIDCard() != 523)) {
                        readIDCardFrequency = 0;
                        isStartUpData = true;
                        continue;
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    continue;
                }
                // Reached only when the gate is open and the status is 0 or 523. The reader
                // instance is replaced with a new one, and any failure while doing so is ignored
                // so the loop keeps running.
                try {
                    if (iDCardDevice != null) {
                        readIDCardFrequency = 0;
                        iDCardDevice = null;
                        iDCardDevice = new publicSecurityIDCardLib(context);
                    }
                } catch (Exception e) {
                }

            }

        }
    }
}
