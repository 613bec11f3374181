/*
 * Runs a self-service check-in panel with an on-screen keypad. It takes card numbers from the
 * keypad, from keyboard-style input ended by Enter, from QR codes passed to a helper app, from
 * card-reader callbacks, and from an ID-card reader polled on a background thread. Each number
 * goes through upDataNet, which sends one HTTP query at a time. One shared callback then shows a
 * result dialog, clears the input and releases the request guard. With no department ID, a found
 * record goes to the logon callback. With a department ID, an ID-card read takes a queue number
 * and prints a ticket. Dialogs are closed by delayed messages on one Handler.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.renleno.common.ipc.bean.QrcodeModel;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.hospital.medical.selfservice.PatientQueues;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.AutonomousReporter;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.manager.CheckCardManger;
import cn.renleno.www.player.manager.CheckQrcodeManger;
import cn.renleno.www.playercomponents.bean.IDCardInfoBean;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.SweetAlertUtil;

import com.hdos.usbdevice.publicSecurityIDCardLib;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 自助报到-自助机
 */
public class AutonomousReporterViewA extends AutonomousReporterView implements View.OnClickListener, CheckCardManger.OnCheckCardSuccessListener {

    private final static String TAG = AutonomousReporterViewA.class.getSimpleName();
    /**
     * Default of 40 is kept when "fontSize" is missing or not an integer. The same size is applied
     * to the edit box and to every keypad button.
     */
    private int fontSize = 40;//字体-文字大小
    private String textColor = "";//字体-文字颜色 "#654321"
    private EditText editNumber;//攻读数据显示控件
    /**
     * Shared input buffer: keypad presses append to it, scanner and ID-card reads replace it, and
     * every request outcome empties it. setTelephoneTextNumber mirrors it into editNumber.
     */
    private StringBuffer stringBuffer;//输入数据显示控件
    /**
     * Empty means numbers are queried by card number and the result goes to mLogonCallBack.
     * Non-empty means ID-card data is used to take a queue number and print a ticket. It also
     * decides whether the reader thread posts a String or an IDCardInfoBean.
     */
    private String mDeptID;//科室ID 为空代表是身份证 非空代码是二代身份证
    /**
     * Cached "up" and "down" items, looked up on the first setButtonBackground call and reused for
     * all later buttons.
     */
    private ItemData itemDataUp;
    private ItemData itemDataDown;
    /**
     * Sent unchanged as the IsOrdinary query parameter on card-number lookups.
     */
    private String reportType;
    private ReadIDCardThread readIDCardThread;//读取二代身份证线程
    /**
     * Posted by ReadIDCardThread and handled on the Handler built in init, so dialog work runs on
     * the Handler's looper and not on the reader thread.
     */
    private static final int READIDCARDFAIL = 10001;//二代身份证读卡失败
    private static final int READIDCARDSUCCESS = 10002;//二代身份证读卡成功
    private static final int DIALOGDISMISS = 10003;//对话框消失
    private static final int READINGIDCARD = 10004;//正在读取二代身份证
    private static final int READIDSDCARD = 10005;//其他
    private Handler handler;
    /**
     * Auto-close delay for result dialogs, in milliseconds. Warnings for a number with no record
     * use the longer 8000 ms delay below.
     */
    private final static int dialogDismissTime = 5000;//对话框消失时间
    private final static int noQueryCardDialogDismissTime = 8000;//未查询到卡号对话框消失时间
    /**
     * One callback instance serves both request URLs built in upDataNet(IDCardInfoBean).
     */
    private SimpleCallBack<QueueInfoModel> callback;//请求参数
    private boolean isAutoMergeOrders = false;//默认不需要合单
    /**
     * When true, the OK button left-pads keypad input with '0' up to cardNoLength.
     */
    private boolean isCardNoAutoCompletion = false;//卡号是否需要自动补全
    private int cardNoLength = 10;//默认卡号长度为10位
    /**
     * Card ID of the request in flight, with '%' and '?' removed. The callbacks use it to fill the
     * queue model and the ticket, and to build error text.
     */
    private String cardNumber;
    // 上次读卡号
    private String mLastCardNo;

    /**
     * Created lazily and kept in a field, so release can remove the same instance that init
     * registered.
     */
    private CheckQrcodeManger.OnAnalyzeQrcodeResponseListener onAnalyzeQrcodeResponseListener;
    /**
     * Latest scanned QR code with its random UUID. Responses whose UUID differs from this one are
     * ignored.
     */
    private QrcodeModel mQrcodeModel;

    /**
     * Characters collected from key-down events until Enter arrives. They are kept apart from the
     * keypad buffer.
     */
    private StringBuffer mTempKeyChar;
    /**
     * Placeholder that server error messages may contain. onError replaces it with the card
     * number.
     */
    private final String cardNoCode = "{PatiCardNo}";

    /**
     * Guard set when a request starts and cleared by all three callback paths. While it is true,
     * upDataNet ignores new numbers.
     */
    private boolean isRequesting;

    public AutonomousReporterViewA(Context context, String style, AutonomousReporter item) {
        super(context, style, item);
    }

    /**
     * Reads configuration and then builds the panel. Each numeric parse that fails leaves the
     * field default: 40 for font size and 10 for card length.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        ElementData elementData = element.getElementData();
        try {
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        } catch (Exception ex) {
        }
        textColor = elementData.get("textColor");
        try {
            // Boolean.parseBoolean returns false for null or any text other than "true", so a
            // missing key turns the option off.
            isAutoMergeOrders = Boolean.parseBoolean(elementData.get("isAutoMergeOrders"));
        } catch (Exception ex) {
        }
        try {
            isCardNoAutoCompletion = Boolean.parseBoolean(elementData.get("isCardNoAutoCompletion"));
        } catch (Exception ex) {
        }
        try {
            cardNoLength = Integer.parseInt(elementData.get("cardNoLength"));
        } catch (Exception ex) {
        }
        try {
            mDeptID = elementData.get("deptID");
        } catch (Exception ex) {
        }
        reportType = elementData.get("reportType");
        // init must run first: it creates stringBuffer, the Handler and the callback, which keypad
        // clicks and reads rely on. initView then creates editNumber, which the next lines
        // configure.
        init();
        initView();
        int hide = EditorInfo.TYPE_NULL;
        // TYPE_NULL stops the edit box from opening a soft keyboard. Text reaches it only through
        // setText.
        editNumber.setInputType(hide);

        // Subscribes to the shared card-reader manager for the read4442, readSSCard, readM1,
        // cardExit and deviceOpening callbacks. release unsubscribes.
        CheckCardManger.getInstance().addOnCheckCardSuccessListener(this);
    }

    /**
     * Creates the input buffers, the Handler that turns reader-thread messages into dialogs and
     * requests, and the shared HTTP callback. It then starts the ID-card thread and, if the QR
     * helper app is installed, subscribes to its responses.
     */
    private void init() {
        stringBuffer = new StringBuffer();
        mTempKeyChar = new StringBuffer();
        // The Handler binds to the looper of the thread calling init. Returning false lets the
        // Handler's own handleMessage run as well.
        handler = new Handler(msg -> {
            switch (msg.what) {
                case READIDCARDFAIL://二代身份证读卡失败
                    handler.removeMessages(READIDCARDFAIL);
                    // Shows the read-failure dialog and schedules its auto-close after
                    // dialogDismissTime.
                    SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_read_idcard_fail), dialog -> {
                        dialog.dismiss();
                    });
                    if (null != handler) handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                    break;
                case READINGIDCARD://正在读取二代身份证
                    handler.removeMessages(READIDCARDFAIL);
                    SweetAlertUtil.getInstance().showProgressDialog(context, context.getResources().getString(R.string.reading_id_card_information));
                    // Fallback close after 20 s, in case neither success nor failure follows. The
                    // thread removes this pending close before posting either result.
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, 20000);
                    break;
                case READIDCARDSUCCESS://二代身份证读卡成功
                    handler.removeMessages(READIDCARDSUCCESS);
                    //二代身份证读卡成功
                    if (TextUtils.isEmpty(mDeptID)) {
                        String number = (String) msg.obj;
                        if (!TextUtils.isEmpty(number)) {
                            // The buffer is swapped for the read number only when it already holds
                            // text. Either way the edit box is refreshed from the buffer, and the
                            // read number itself is queried.
                            if (null != stringBuffer && stringBuffer.length() > 0) {
                                stringBuffer.delete(0, stringBuffer.length());
                                stringBuffer.append(number);
                            }
                            setTelephoneTextNumber(stringBuffer);
                            upDataNet(number);
                        }
                    } else {
                        upDataNet((IDCardInfoBean) msg.obj);
                    }
                    break;
                // Shared close path for every timed dialog. Clearing queued copies first means one
                // close runs per message.
                case DIALOGDISMISS://对话框消失
                    handler.removeMessages(DIALOGDISMISS);
                    SweetAlertUtil.getInstance().dismissDialog();
                    break;
                case READIDSDCARD:
                    handler.removeMessages(READIDSDCARD);
                    break;
                default:
                    break;
            }
            return false;
        });
        // Every path ends by emptying stringBuffer, blanking editNumber and calling
        // setRequestCompleteState. Without that last call, all later reads would be ignored.
        callback = new SimpleCallBack<QueueInfoModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // Network failure shows a generic retry dialog that closes itself after 5 s.
                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again), dialog -> {
                    dialog.dismiss();
                });
                if (null != handler)
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                if (null != stringBuffer && stringBuffer.length() > 0) {
                    stringBuffer.delete(0, stringBuffer.length());
                }
                setTelephoneTextNumber(stringBuffer);
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, QueueInfoModel queueInfoModel, String msg, String md5) {
                if (null != queueInfoModel) {
                    //请求数据成功
                    if (TextUtils.isEmpty(mDeptID)) {
                        //身份证号查询
                        if (null != mLogonCallBack && !TextUtils.isEmpty(cardNumber)) {
                            queueInfoModel.setCardNumber(cardNumber);
                            mLogonCallBack.logonOnclick(queueInfoModel);
                        }
                    } else {
                        //按科室取号并打印
                        if (queueInfoModel.getFirstPatientQueues() == null) {
                            PlayerLogWriter.getLogWriter().log("queueInfoModel.getQueueList = null");
                        } else {
                            PatientQueues patientQueues = queueInfoModel.getFirstPatientQueues();
                            patientQueues.setCardNumber(cardNumber);//填充卡号
                            QueuePrintButton printView = ElementHelper.findQueuePrintButtonByElement(element.getParent());
                            TakeTicketModel takeTicketModel = getTakeTicketModel(patientQueues);
                            // Replaces the ahead count taken from getCurPosition in
                            // getTakeTicketModel with the queue's wait number.
                            takeTicketModel.setNumAhead(String.valueOf(patientQueues.getWaitNumber()));
                            if (printView != null) {
                                //打印门诊小票
                                SweetAlertUtil.getInstance().showSuccessDialog(context, msg, "", dialog -> {
                                    dialog.dismiss();
                                });
                                printView.printTicket(takeTicketModel);
                            } else {
                                PlayerLogWriter.getLogWriter().log("printView == null");
                            }
                        }
                        // Timed close is scheduled only in department mode and in the no-data
                        // case. In card-number mode the dialog is left to the logon callback's
                        // flow.
                        if (null != handler)
                            handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                    }
                } else {
                    //无数据
                    SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_nut_data), dialog -> {
                        dialog.dismiss();
                    });
                    if (null != handler)
                        handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                }
                if (null != stringBuffer && stringBuffer.length() > 0) {
                    stringBuffer.delete(0, stringBuffer.length());
                }
                setTelephoneTextNumber(stringBuffer);
                setRequestCompleteState();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                PlayerLogWriter.getLogWriter().log(TAG + "code: " + code);
                PlayerLogWriter.getLogWriter().log(TAG + e);
                //请求错误
                String errorMsg = e.getMessage();
                // A null or empty message, or one containing "error:", falls to the generic retry
                // dialog with the shorter 5 s close.
                if (null != errorMsg && errorMsg.length() > 0 && !errorMsg.contains("error:")) {
                    //未查询到数据->重新读卡
                    if (errorMsg.contains(cardNoCode)) {
                        errorMsg = errorMsg.replace(cardNoCode, cardNumber);//替换errorMsg中的卡号占位符
                    } else {
                        errorMsg = errorMsg + "[已读卡号:" + cardNumber + "]";
                    }
                    SweetAlertUtil.getInstance().showWarningDialog(context, errorMsg, dialog -> {
                        dialog.dismiss();
                    });
                    if (null != handler)
                        handler.sendEmptyMessageDelayed(DIALOGDISMISS, noQueryCardDialogDismissTime);
                } else {
                    SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again), dialog -> {
                        dialog.dismiss();
                    });
                    if (null != handler)
                        handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                }
                if (null != stringBuffer && stringBuffer.length() > 0) {
                    stringBuffer.delete(0, stringBuffer.length());
                }
                setTelephoneTextNumber(stringBuffer);
                setRequestCompleteState();
            }
        };
        //上电启动二代身份证读卡线程
        readIDCardThread = new ReadIDCardThread(context);
        // The thread begins polling at once and runs until release calls requestStop.
        readIDCardThread.start();

        // QR analysis is delegated to a separate app, so the listener is registered only when that
        // app is present.
        if (CheckQrcodeManger.checkAppInstalled(context)) {
            CheckQrcodeManger.getInstance().addOnAnalyzeQrcodeResponseListener(getOnQrcodeResponseListener());
        }
    }

    /**
     * Copies the display fields of one patient queue into a ticket model. The ahead count comes
     * from getCurPosition; the caller may overwrite it.
     */
    public TakeTicketModel getTakeTicketModel(PatientQueues patientQueues) {
        TakeTicketModel takeTicketModel = new TakeTicketModel();
        takeTicketModel.setPatientName(patientQueues.getPatiInfoName());
        takeTicketModel.setCardNum(patientQueues.getCardNumber());
        takeTicketModel.setDepartment(patientQueues.getDeptName());
        takeTicketModel.setRoomName(patientQueues.getRoomName());
        takeTicketModel.setDoctorName(patientQueues.getDoctorName());
        takeTicketModel.setPrintQueueNo(patientQueues.getPrintQueueNo());
        takeTicketModel.setNumAhead(String.valueOf(patientQueues.getCurPosition()));
        return takeTicketModel;
    }

    /**
     * Inflates the keypad layout, applies the configured font size and colour, routes every button
     * to onClick, and keeps focus on the edit box. Button images are set after the first layout,
     * once real sizes exist.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.autonomous_reporterview_style_a, null);
        //编辑框
        editNumber = (EditText) mView.findViewById(R.id.rl_autonomous_edit_rl_edit_number);
        //数字按钮0-9
        Button button_1 = (Button) mView.findViewById(R.id.button_1);
        Button button_2 = (Button) mView.findViewById(R.id.button_2);
        Button button_3 = (Button) mView.findViewById(R.id.button_3);
        Button button_4 = (Button) mView.findViewById(R.id.button_4);
        Button button_5 = (Button) mView.findViewById(R.id.button_5);
        Button button_6 = (Button) mView.findViewById(R.id.button_6);
        Button button_7 = (Button) mView.findViewById(R.id.button_7);
        Button button_8 = (Button) mView.findViewById(R.id.button_8);
        Button button_9 = (Button) mView.findViewById(R.id.button_9);
        Button button_0 = (Button) mView.findViewById(R.id.button_0);
        Button button_x = (Button) mView.findViewById(R.id.button_x);
        //功能按钮
        Button button_del = (Button) mView.findViewById(R.id.button_del);
        Button button_alldel = (Button) mView.findViewById(R.id.button_alldel);
        Button button_ok = (Button) mView.findViewById(R.id.button_ok);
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
        //文字样式
        if (!TextUtils.isEmpty(textColor)) {
            try {
                int textColor_int = Color.parseColor(textColor);
                editNumber.setTextColor(textColor_int);
                button_1.setTextColor(textColor_int);
                button_2.setTextColor(textColor_int);
                button_3.setTextColor(textColor_int);
                button_4.setTextColor(textColor_int);
                button_5.setTextColor(textColor_int);
                button_6.setTextColor(textColor_int);
                button_7.setTextColor(textColor_int);
                button_8.setTextColor(textColor_int);
                button_9.setTextColor(textColor_int);
                button_0.setTextColor(textColor_int);
                button_x.setTextColor(textColor_int);
                button_del.setTextColor(textColor_int);
                button_alldel.setTextColor(textColor_int);
                button_ok.setTextColor(textColor_int);
            } catch (Exception ex) {
                PlayerLogWriter.getLogWriter().log(ex);
            }
        }
        //监听事件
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

        // Any focus change checks focus again, so focus taken by another view is pulled back to
        // the edit box, keeping key events flowing here.
        editNumber.setOnFocusChangeListener((v, hasFocus) -> keepEditFocus());
        editNumber.requestFocus();

        // Fills the parent in both directions before the view is added to this container.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(lparams);
        addView(mView);
        // Button sizes are zero before layout, so images are scaled inside the first global-layout
        // pass. Removing the listener straight away makes this run once.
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
                setButtonBackground(button_del, button_del.getWidth(), button_del.getHeight());
                setButtonBackground(button_alldel, button_alldel.getWidth(), button_alldel.getHeight());
                setButtonBackground(button_ok, button_ok.getWidth(), button_ok.getHeight());
            }
        });
    }


    @Override
    public void play() {
        super.play();
        // Clearing the last card number lets a card still on the reader be queried again after
        // playback restarts.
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
     * Pending Handler messages are dropped first, so no delayed dialog or request runs after
     * teardown. Then the reader thread is stopped, any dialog is closed, and both listeners
     * registered in setElement and init are removed.
     */
    @Override
    public void release() {
        super.release();
        try {
            if (null != handler) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
        }
        try {
            removeAllViews();
        } catch (Exception e) {
        }
        if (editNumber != null) {
            // Cancels a pending focus retry before the reference is cleared. The runnable also
            // checks for null.
            editNumber.removeCallbacks(runnable);
            editNumber = null;
        }
        try {
            if (readIDCardThread != null) {
                // requestStop sets the stop flag and interrupts the thread. The field is cleared
                // right away without waiting for the loop to end.
                readIDCardThread.requestStop();
                readIDCardThread = null;
            }
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            SweetAlertUtil.getInstance().dismissDialog();
        } catch (Exception ex) {
        }

        CheckCardManger.getInstance().removeOnCheckCardSuccessListener(this);

        CheckQrcodeManger.getInstance().removeOnAnalyzeQrcodeResponseListener(onAnalyzeQrcodeResponseListener);
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            // Renders the whole view tree onto the supplied canvas. Any drawing exception is
            // swallowed.
            draw(canvas);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }

    @Override
    public void read4442CardSuccess(String cardNo) {

        // The same card reported again is ignored until play or cardExit resets mLastCardNo.
        if (TextUtils.equals(mLastCardNo, cardNo)) {
            return;
        }

        mLastCardNo = cardNo;

        String curEditViewCardNo = editNumber.getText().toString();

        // Queries only when the number is non-empty and differs from what the edit box already
        // shows. The read number is shown directly, without touching stringBuffer.
        if (!TextUtils.isEmpty(cardNo) && !TextUtils.equals(curEditViewCardNo, cardNo)) {
            editNumber.setText(cardNo);

            upDataNet(cardNo);
        }
    }

    @Override
    public void readSSCardSuccess(Bundle data) {

        if (data != null) {
            String cardNum = data.getString("cardNum");
            String curEditViewCardNo = editNumber.getText().toString();

            if (TextUtils.equals(mLastCardNo, cardNum)) {
                return;
            }

            mLastCardNo = cardNum;

            if (!TextUtils.isEmpty(cardNum) && !TextUtils.equals(curEditViewCardNo, cardNum)) {
                editNumber.setText(cardNum);
                upDataNet(cardNum);
            }
        }
    }

    @Override
    public void readM1CardSuccess(String cardNo) {
        if (TextUtils.equals(mLastCardNo, cardNo)) {
            return;
        }

        mLastCardNo = cardNo;

        String curEditViewCardNo = editNumber.getText().toString();

        if (!TextUtils.isEmpty(cardNo) && !TextUtils.equals(curEditViewCardNo, cardNo)) {
            editNumber.setText(cardNo);
            upDataNet(cardNo);
        }
    }

    @Override
    public void cardExit() {
        // Card removal resets the duplicate check, so putting the same card back queries it again.
        mLastCardNo = "";
        Log.e(TAG, "cardExit");
    }

    @Override
    public void deviceOpening() {
        Log.e(TAG, "设备打开中... 如长时间未打开成功，请检查USB线是否接触不良");

    }

    /**
     * The listener checks each response against the latest QR scan by UUID. A match that succeeds
     * queries the returned card ID. A match that fails shows the error code, message and scanned
     * code for 5 s.
     */
    private CheckQrcodeManger.OnAnalyzeQrcodeResponseListener getOnQrcodeResponseListener() {
        if (onAnalyzeQrcodeResponseListener == null) {
            onAnalyzeQrcodeResponseListener = qrcodeResponse -> {
                Log.e(TAG, "getOnQrcodeResponseListener " + String.valueOf(qrcodeResponse));

                // Without a pending scan (mQrcodeModel null), every response is dropped.
                if (qrcodeResponse != null && mQrcodeModel != null) {
                    if (TextUtils.equals(mQrcodeModel.getUuid(), qrcodeResponse.getUuid())) {
                        if (qrcodeResponse.isOk()) {
                            //查询成功
                            upDataNet(qrcodeResponse.getCardID());
                        } else {
                            //查询失败
                            int errCode = qrcodeResponse.getErrorCode();
                            String errMsg = qrcodeResponse.getErrorMsg();
                            SweetAlertUtil.getInstance().showFailDialog(context, "ErrCode:" + errCode + ", ErrMsg:" + errMsg + ", Qrcode:" + mQrcodeModel.getCode(), dialog -> {
                                dialog.dismiss();
                            });
                            if (null != handler) {
                                handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                            }
                        }
                    } else {
                        Log.e(TAG, "qrcodeResponse.getUuid() is depre " + String.valueOf(qrcodeResponse));
                    }
                }
            };
        }
        return onAnalyzeQrcodeResponseListener;
    }

    /**
     * Schedules a focus retry after 500 ms, and only when the edit box has lost focus.
     */
    private void keepEditFocus() {
        if (!editNumber.isFocused()) {
            editNumber.postDelayed(runnable, 500);
        }
    }

    /**
     * Requests focus and checks again. If focus still fails, it repeats every 500 ms until the
     * edit box holds it or is released.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (editNumber != null && !editNumber.isFocused()) {
                editNumber.requestFocus();
                keepEditFocus();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //不论如何 都记录多余的标准输入
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Log.e(TAG, "mTempKeyChar " + mTempKeyChar);
            if (mTempKeyChar.length() == 0) {
                return true;
            }
            if (null != stringBuffer && stringBuffer.length() > 0) {
                stringBuffer.delete(0, stringBuffer.length());
            }
            String text = mTempKeyChar.toString();

            // Text the helper app accepts as a QR code is sent for analysis under a fresh UUID,
            // and the result arrives in the QR listener. Any other text is queried directly as a
            // card number.
            if (CheckQrcodeManger.checkAppInstalled(context) &&
                    CheckQrcodeManger.getInstance().isValidQrcode(text)) {
                mQrcodeModel = new QrcodeModel(UUID.randomUUID().toString(), text);
                CheckQrcodeManger.getInstance().analyzeQrcodeInfo(mQrcodeModel);
                SweetAlertUtil.getInstance().showProgressDialog(context, "正在查询信息,请稍等...");
            } else {
                if (null != stringBuffer) {
                    stringBuffer.append(text);
                }
                upDataNet(text);
            }

            // Clears the visible box and the collected characters, so the next scan starts empty
            // whichever branch ran.
            editNumber.setText("");

            if (null != mTempKeyChar && mTempKeyChar.length() > 0) {
                mTempKeyChar.delete(0, mTempKeyChar.length());
            }
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // getUnicodeChar returns 0 for keys with no printable character, such as Shift, so
            // those are skipped.
            char pressedKey = (char) event.getUnicodeChar();
            if (pressedKey != '\0') {
                mTempKeyChar.append(pressedKey);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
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
            if (null != stringBuffer && stringBuffer.length() > 0) {
                stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
            }
            setTelephoneTextNumber(stringBuffer);
        } else if (i == R.id.button_alldel) {
            if (null != stringBuffer && stringBuffer.length() > 0) {
                stringBuffer.delete(0, stringBuffer.length());
            }
            setTelephoneTextNumber(stringBuffer);
        } else if (i == R.id.button_ok) {
            // OK with an empty buffer does nothing. With auto-completion on and cardNoLength 10,
            // "12345" is padded to "0000012345" in the buffer itself before the query. Input that
            // is already 10 or more characters is left as it is.
            if (null != stringBuffer && stringBuffer.length() > 0) {
                if (isCardNoAutoCompletion) {
                    while (stringBuffer.length() < cardNoLength) {
                        stringBuffer.insert(0, '0');
                    }
                }
                upDataNet(stringBuffer.toString());
            }
        }
    }

    /**
     * Shows the buffer, or an empty string when it is null or empty. Exceptions, such as after
     * release has cleared editNumber, are swallowed.
     */
    private void setTelephoneTextNumber(StringBuffer stringBuffer) {
        try {
            if (null != stringBuffer && stringBuffer.length() > 0) {
                editNumber.setText(stringBuffer.toString());
            } else {
                editNumber.setText("");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Number-only entry point. It wraps the number in an IDCardInfoBean with a null name, which
     * selects the card-number query. When mDeptID is set, or the number is empty, nothing is sent.
     */
    private void upDataNet(String number) {
        if (!TextUtils.isEmpty(number)) {
            if (TextUtils.isEmpty(mDeptID)) {
                //仅有卡号 按卡号查询
                upDataNet(new IDCardInfoBean(null, null, null, null, number));
            }
        }
    }

    /**
     * Sends one request at a time: while one is in flight, new calls return before any dialog is
     * shown.
     */
    private void upDataNet(IDCardInfoBean idCardInfoBean) {
        if (isRequesting) {
            return;
        }

        SweetAlertUtil.getInstance().showProgressDialog(context, "正在查询信息,请稍等...");

        setRequestStartState();

        // '%' and '?' are removed, so "%123?" becomes "123". This cleaned value is stored for the
        // callbacks and used in the card-number URL.
        cardNumber = idCardInfoBean.getCardID().replace("%", "").replace("?", "");//去除二代身份证特殊字符
        // A null name means the input is a bare number and selects getQueueInfo. Any name selects
        // idCardTakeNumber with the department, name, sex, birthday and card ID.
        if (idCardInfoBean.getName() == null) {
            //IsCheckInOne 判断是否合单  0为不合单，1为合单
            OkHttpHelper.getInstance().get(mLogonCallBack.getRegistrationUrl() + "?action=getQueueInfo&CardNo=" + this.cardNumber + "&IsOrdinary=" + reportType + "&IsCheckInOne=" + (isAutoMergeOrders ? "1" : "0"), callback);
        } else {
            OkHttpHelper.getInstance().get(mLogonCallBack.getRegistrationUrl() + "?action=idCardTakeNumber&businessType=3&deptId=" + mDeptID + "&roomId=null" + "&doctorId=null" + "&name=" + idCardInfoBean.getName() + "&sex=" + idCardInfoBean.getSex() + "&birthday=" + idCardInfoBean.getBirthday() + "&cardNo=" + idCardInfoBean.getCardID(), callback);
        }
    }

    /**
     * @category 查找节点
     */
    public ItemData findItemData(String state_v) {
        // Returns the first configured item whose "state" equals state_v, ignoring case. Items
        // with no state are skipped, and null is returned when there are no items or no match.
        List<ItemData> items = element.getElementData().getItems();
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            ItemData item = items.get(i);
            String state = item.get("state");
            if (state == null) {
                continue;
            }
            if (state.equalsIgnoreCase(state_v)) {
                return item;
            }
        }
        return null;
    }

    /**
     * @category 设置按钮的图片
     */
    private void setButtonBackground(View view, int img_width, int img_height) {
        // Builds a pressed/normal background from the "up" and "down" items, scaled to the
        // button's measured size. Without an "up" or a "down" item it returns and leaves the
        // layout background.
        String src = null;
        String url = null;
        Bitmap bmp;
        Drawable up_d = null;
        Drawable down_d = null;

        if (itemDataUp == null) {
            itemDataUp = findItemData("up");
        }
        if (itemDataUp == null) {
            return;
        }
        src = itemDataUp.get("src");
        url = element.getDataProvider().getFilePrefix() + src;
        // An empty or missing src, or a null bitmap, leaves the normal image null. When a bitmap
        // loads, it also serves as the pressed image unless a "down" image replaces it.
        if (src != null && !src.equals("")) {
            bmp = element.getDataProvider().getBitmap(url, img_width, img_height);
            if (bmp != null) {
                up_d = new BitmapDrawable(getResources(), bmp);
                down_d = up_d;
            }
        }

        if (itemDataDown == null) {
            itemDataDown = findItemData("down");
        }
        if (itemDataDown == null) {
            return;
        }
        src = itemDataDown.get("src");
        url = element.getDataProvider().getFilePrefix() + src;
        if (src != null && !src.equals("")) {
            bmp = element.getDataProvider().getBitmap(url, img_width, img_height);
            if (bmp != null) {
                down_d = new BitmapDrawable(getResources(), bmp);
            }
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first matching state set, so the pressed entry must come
        // before the empty set, which matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, down_d);
        stateListDrawable.addState(new int[]{}, up_d);
        view.setBackground(stateListDrawable);
    }

    /**
     * Called from each HTTP callback path so the next input can start a request.
     */
    public void setRequestCompleteState() {
        isRequesting = false;
    }

    public void setRequestStartState() {
        isRequesting = true;
    }


    /**
     * Polls the ID-card reader in a loop. A read tried three times in a row without success posts
     * a failure; a success posts the card data. It rebuilds the device object when the reader
     * reports status 0 or 523 while armed. isStartUpData arms a read; a pass with it false only
     * re-arms it.
     */
    private class ReadIDCardThread extends Thread {

        private publicSecurityIDCardLib iDCardDevice;
        private boolean isStartUpData = true;
        private final Context context;
        private volatile boolean stopRequested = false;
        /**
         * One permit, taken before each read and given back in finally, so the permit is free
         * again after every pass.
         */
        private Semaphore sendSemaphore = new Semaphore(1);
        /**
         * Counts consecutive reads that returned a negative code. It is reset on success, on
         * re-arm, on rebuild and on stop.
         */
        private int readIDCardFrequency = 0;
        /**
         * Image buffer filled by the reader. It is zeroed before each read and reused.
         */
        byte[] BmpFile = new byte[38556];
        String pkName;

        /**
         * Arms or disarms reading and restarts the failure count.
         */
        public void setStartUpData(boolean startUpData) {
            isStartUpData = startUpData;
            readIDCardFrequency = 0;
        }

        public ReadIDCardThread(Context c) {
            super("ReadIDCardThread");
            context = c;
            // The package name is passed to every read call.
            pkName = context.getPackageName();
            if (iDCardDevice == null) {
                iDCardDevice = new publicSecurityIDCardLib(context);
            }
            readIDCardFrequency = 0;
        }

        /**
         * Sets the flag that ends the loop, and interrupts the thread so a blocked acquire ends
         * with InterruptedException.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            isStartUpData = false;
            readIDCardFrequency = 0;
            this.interrupt();
        }

        @Override
        public void run() {
            // The loop never sleeps; each pass asks the reader for its status.
            while (!stopRequested) {
                try {
                    //二代身份证
                    if (isStartUpData && iDCardDevice != null && iDCardDevice.getStartFindIDCard() == 159) {
                        boolean isAcquire = false;
                        try {
                            sendSemaphore.acquire();
                            isAcquire = true;
                            //读取二代身份证
                            Arrays.fill(BmpFile, (byte) 0);
                            String[] myinfo = new String[13];
                            if (null != handler) {
                                handler.removeMessages(READINGIDCARD);
                                // Drops any earlier reading notice before posting a new one, so
                                // one progress dialog shows per attempt.
                                handler.sendEmptyMessage(READINGIDCARD);
                            }
                            int ret = iDCardDevice.PICC_Reader_ForeignerIDCard(myinfo, BmpFile, pkName);
                            // Negative codes keep reading armed and count up. For example, codes
                            // -1, -1, -1 post READIDCARDFAIL on the third and disarm for one pass.
                            // Any earlier pending close or fail message is removed first.
                            if (ret < 0) {
                                isStartUpData = true;
                                readIDCardFrequency++;
                                if (readIDCardFrequency >= 3) {
                                    readIDCardFrequency = 0;
                                    isStartUpData = false;
                                    //读取失败
                                    if (null != handler) {
                                        handler.removeMessages(DIALOGDISMISS);
                                        handler.removeMessages(READIDCARDFAIL);
                                        handler.sendEmptyMessage(READIDCARDFAIL);
                                    }
                                }
                            } else if (ret == 0) {
                                readIDCardFrequency = 0;
                                isStartUpData = false;
                                //读取数据成功
                                if (null != handler) {
                                    handler.removeMessages(DIALOGDISMISS);
                                    handler.removeMessages(READIDCARDSUCCESS);
                                    Message message = Message.obtain();
                                    message.what = READIDCARDSUCCESS;
                                    if (TextUtils.isEmpty(mDeptID)) {
                                        message.obj = myinfo[5];//不显示具体信息,只返回证件号
                                    } else {
                                        message.obj = new IDCardInfoBean(myinfo[0].trim(), myinfo[1], myinfo[2], myinfo[3], myinfo[5]);
                                    }
                                    handler.sendMessage(message);
                                }
                            } else if (ret == 1) {
                                readIDCardFrequency = 0;
                                isStartUpData = false;
                                //读取数据成功
                                if (null != handler) {
                                    handler.removeMessages(READIDCARDSUCCESS);
                                    Message message = Message.obtain();
                                    message.what = READIDCARDSUCCESS;
                                    if (TextUtils.isEmpty(mDeptID)) {
                                        message.obj = myinfo[2];
                                    } else {
                                        message.obj = new IDCardInfoBean(myinfo[4].trim(), myinfo[1], myinfo[3], myinfo[7], myinfo[2]);
                                    }
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (InterruptedException e) {
                            break;
                        } catch (Exception ex) {
                        } finally {
                            if (isAcquire) {
                                sendSemaphore.release();
                            }
                        }
                        // Skips the rebuild below after any read attempt.
                        continue;
                    } else if (isStartUpData && iDCardDevice != null && (iDCardDevice.getStartFindIDCard() == 0 || iDCardDevice.getStartFindIDCard() == 523)) {
                        //继续执行下方的读卡设备重建
                    } else {
                        //循环查询
                        readIDCardFrequency = 0;
                        // Any status other than 159, 0 or 523, or a disarmed pass, re-arms reading
                        // and clears the failure count.
                        isStartUpData = true;
                        continue;
                    }
                } catch (Exception ex) {
                    PlayerLogWriter.getLogWriter().log(ex);
                    continue;
                }
                // Reached only when armed and the status is 0 or 523. A new device object replaces
                // the old one, and the failure count is cleared.
                try {
                    if (iDCardDevice != null) {
                        //释放资源并重新创建读卡设备
                        readIDCardFrequency = 0;
                        iDCardDevice = null;
                        iDCardDevice = new publicSecurityIDCardLib(context);
                    }
                } catch (Exception ex) {
                }
            }

        }
    }
}
