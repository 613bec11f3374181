/*
 * Runs an on-screen telephone keypad that turns key presses into AT-style command strings handed
 * to telephoneKey, and reacts to phone events that arrive through doAction. Phone events and all
 * HTTP results are posted as Messages to one Handler, so most changes to button visibility, the
 * shown number, studentCardId, connectPhoneID and teleponeOn happen in that Handler's callback.
 * Dialing needs an off-hook state (HKS_ON) and a card id, which logon obtains by posting a card
 * lookup to the server. While a SharedPreferences flag says the SIM is unusable, typed keys are
 * only buffered; once it is usable again, the next key hands the whole buffer to SimThread, which
 * sends one key at a time and waits for each OK before the next. When a call is reported as begun
 * or ended, the dialed number or the stored record id is posted to the same server URL.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.renleno.www.player.utils.thread.ManualResetEvent;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.student.StudentSignInfoModel;
import cn.renleno.www.models.telephone.TelephoneCallRecordModel;
import cn.renleno.www.models.telephone.TelephoneEnum;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.TelephoneKey;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TelephoneKeyViewA extends TelephoneKeyView implements View.OnClickListener {
    /**
     * Message codes for the Handler built in init(). doAction maps each TelephoneEnum it handles
     * to one of these, the HTTP callbacks post 7, 8 and 10, and 9 and 11 are only posted by the
     * Handler to itself.
     */
    private static final int HANDLER_CALL_SUCCESS = 1;
    private static final int HANDLER_CALL_END = 2;
    private static final int HANDLER_CALL_IN = 3;
    private static final int HANDLER_HKS_OFF = 4;
    private static final int HANDLER_HKS_ON = 5;
    private static final int HANDLER_OK = 6;
    private static final int HANDLER_RESULT_ERROR = 7;
    private static final int HANDLER_UPDATA_CALL_SUCCESS = 8;
    private static final int HANDLER_CALL_SUCCESS_DIALTIME = 9;
    private static final int HANDLER_RESULT_STUDENTINFO = 10;
    private static final int HANDLER_CALL_TIME = 11;
    private static final int HANDLER_NORESPONSE = 12;

    //使用手机卡拨打电话
    private ManualResetEvent readyEvent = new ManualResetEvent(true);
    /**
     * Started once in init() and stopped and dropped in release(); onClick hands it key sequences
     * through setInstruct.
     */
    private SimThread simThead;

    /**
     * Number shown on screen. Keys append to it, the delete key drops its last character, an
     * incoming call replaces it with the caller's number, and CALL_END, HKS_OFF and HKS_ON empty
     * it. uploadCallRecord receives its text only when its length is exactly 11.
     */
    private StringBuffer stringBuffer;
    /**
     * Keys typed while getTelephoneCan() is false. Each such key rebuilds it as a copy of
     * stringBuffer instead of appending, so it tracks the shown number; the first key after the
     * SIM is usable again sends its content plus that key through simThead and then empties it.
     */
    private StringBuffer stringBufferSim;
    /**
     * Command sent by the call button when nothing is buffered: the key command for C by default,
     * switched to ATA, the standard AT answer command, by CALL_IN and back by CALL_END.
     */
    private String buttonCallStr = "AT+KEY=C\r\n";
    /**
     * Created in init() with no Looper argument, so it runs on the Looper of the thread that
     * constructs this view. release() sets it to null; the HTTP callbacks and sendMessage check
     * for null, so replies that arrive later are dropped.
     */
    private Handler handler;
    private View view_zhanwei;
    private ImageButton buttonHang;
    private ImageButton buttonCall;
    private ImageButton button_del;
    private android.widget.TextView telephoneTextNumber;
    private View view;
    private RelativeLayout rlTelephoneTextRl;
    /**
     * Key text size in scaled pixels from the element's textsize attribute, default 30; the number
     * display uses this value plus 5.
     */
    private int textsize = 30;
    // 当前刷卡人id
    private String studentCardId = null;
    /**
     * The single in-flight HTTP request. Each of the three request methods cancels whatever call
     * is stored here before starting its own, so a card lookup and a call record upload never run
     * side by side; the newest one wins.
     */
    private Call call = null;
    private Request request = null;
    /**
     * Shared client with a 10-second connect timeout; read and write timeouts keep OkHttp's
     * defaults.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
    /**
     * Server endpoint for all three POST requests, set once in the constructor.
     */
    private String url = "";
    /**
     * When true, the swiped card id survives CALL_END and HKS_OFF and is cleared only by logout()
     * or release().
     */
    private boolean isPersonalCenter = false;
    //自动挂断时间
    private long dialTime = 0;

    /**
     * Log tag for the warnings the Handler writes.
     */
    private String tag = TelephoneKeyViewA.class.getSimpleName();

    // 当前通话记录id
    private String connectPhoneID = null;
    // 是否已摘机
    private boolean teleponeOn = false;

    /**
     * Device id sent with the call-start record and with the card lookup.
     */
    private String mDeviceId;

    /**
     * The device id and server URL are read before init(), so both are set before any request can
     * start; init() starts SimThread at once, before setElement builds the keypad.
     */
    public TelephoneKeyViewA(Context context, String style, TelephoneKey telephoneKey) {
        super(context, style, telephoneKey);
        mDeviceId = Utils.getDeviceId(context);
        url = Utils.getDownloadServerWebUri(context);
        init();
    }

    /**
     * Reads three attributes from the element data, each falling back on its own when missing or
     * unparsable: if getElementData throws, et stays null, every et.get below throws and is
     * caught, giving textsize 30, isPersonalCenter false and dialTime 0. The keypad is inflated
     * only after textsize is known, and the whole view starts hidden.
     */
    @Override
    public void setElement(Element v) {
        super.setElement(v);

        ElementData et = null;
        try {
            et = v.getElementData();
        } catch (Exception e) {
        }

        try {
            textsize = Integer.parseInt(et.get("textsize"));
        } catch (Exception e) {
            textsize = 30;
        }
        try {
            // Boolean.parseBoolean does not throw; it yields true only for the text true in any
            // letter case, so a missing value already gives false here, apart from a null et.
            isPersonalCenter = Boolean.parseBoolean(et.get("isPersonalCenter"));
        } catch (Exception e) {
            isPersonalCenter = false;
        }

        //拨打的电话自动挂断的时间（单位分钟）
        try {
            dialTime = Integer.parseInt(et.get("dialTime"));
        } catch (Exception e) {
            dialTime = 0;
        }
        // Minutes to milliseconds: a value of 5 gives 5 * 60 * 1000 = 300000. Zero leaves the auto
        // hang-up off.
        if (dialTime != 0) {
            dialTime = dialTime * 60 * 1000;
        }

        initView(v);

        setVisibility(View.GONE);
    }

    /**
     * 初始化handler
     */
    private void init() {
        // One callback handles every message code; it returns false, so Handler.handleMessage also
        // runs, which does nothing for a plain Handler.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    // Runs immediately on an incoming call and one second after CALL_SUCCESS; it
                    // asks iDataProvider to drop any pending change and leave the update mode,
                    // passing false here where HKS_OFF and release() pass true.
                    case HANDLER_CALL_TIME:
                        handler.removeMessages(HANDLER_CALL_TIME);
                        try {
                            // iDataProvider is inherited and may be null; any failure here is
                            // ignored so the message loop keeps running.
                            if (iDataProvider != null) {
                                //取消更新操作
                                iDataProvider.cancelChangeData();
                                // 取消更新模式
                                iDataProvider.cancelChangeTroubleshooting(false);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    // Call over: stop the pending call-time and auto hang-up timers, restore the
                    // idle button layout, report the end time if a record id is stored, clear the
                    // number, and make the call button send the key command again.
                    case HANDLER_CALL_END:
                        handler.removeMessages(HANDLER_CALL_TIME);
                        handler.removeMessages(HANDLER_CALL_SUCCESS_DIALTIME);

                        // Each visibility change in this callback is guarded, so a view is touched
                        // only when its state actually differs.
                        if (null != buttonHang && buttonHang.getVisibility() != View.GONE) {
                            buttonHang.setVisibility(View.GONE);
                        }

                        if (null != buttonCall && buttonCall.getVisibility() != View.VISIBLE) {
                            buttonCall.setVisibility(View.VISIBLE);
                        }

                        if (null != view_zhanwei && view_zhanwei.getVisibility() != View.VISIBLE) {
                            view_zhanwei.setVisibility(View.VISIBLE);
                        }

                        if (null != button_del && button_del.getVisibility() != View.VISIBLE) {
                            button_del.setVisibility(View.VISIBLE);
                        }

                        // connectPhoneID is set from an upload reply in
                        // HANDLER_UPDATA_CALL_SUCCESS; without one no end record is sent.
                        if (!TextUtils.isEmpty(connectPhoneID)) {
                            uploadCallEndRecord(connectPhoneID);
                        }
                        // Passing false empties stringBuffer itself, not only the display.
                        setTelephoneTextNumber(stringBuffer, false);

                        buttonCallStr = "AT+KEY=C\r\n";

                        if (!isPersonalCenter) {
                            studentCardId = null;
                        }
                        break;
                    // Incoming call: the call button switches to answering, and the caller's
                    // number replaces whatever was typed.
                    case HANDLER_CALL_IN:

                        buttonCallStr = "ATA\r\n";

                        if (null != buttonHang && buttonHang.getVisibility() != View.VISIBLE) {
                            buttonHang.setVisibility(View.VISIBLE);
                        }

                        if (null != buttonCall && buttonCall.getVisibility() != View.VISIBLE) {
                            buttonCall.setVisibility(View.VISIBLE);
                        }

                        try {
                            String number = (String) message.obj;
                            if (!TextUtils.isEmpty(number)) {
                                // Takes the second comma-separated field, trimmed; for the text
                                // A,123 the number becomes 123, and text without a comma is used
                                // whole.
                                String[] split = number.split(",");
                                if (split.length > 1) {
                                    number = split[1].trim();
                                }
                                // The buffer is emptied in place when it has text and replaced
                                // otherwise; either way it is empty before the number is appended.
                                if (null != stringBuffer && stringBuffer.length() > 0) {
                                    stringBuffer.delete(0, stringBuffer.length());
                                } else {
                                    stringBuffer = new StringBuffer();
                                }
                                //记录时间
                                handler.sendEmptyMessage(HANDLER_CALL_TIME);

                                stringBuffer.append(number);

                                telephoneTextNumber.setText(stringBuffer);

                                if (stringBuffer.length() > 0) {
                                    if (null != rlTelephoneTextRl && rlTelephoneTextRl.getVisibility() != View.VISIBLE) {
                                        rlTelephoneTextRl.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (null != rlTelephoneTextRl && rlTelephoneTextRl.getVisibility() != View.INVISIBLE) {
                                        rlTelephoneTextRl.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        if (null != view_zhanwei && view_zhanwei.getVisibility() != View.GONE) {
                            view_zhanwei.setVisibility(View.GONE);
                        }

                        if (null != button_del && button_del.getVisibility() != View.GONE) {
                            button_del.setVisibility(View.GONE);
                        }

                        break;
                    // On hook: clears both buffers, marks the phone as on hook so onClick rejects
                    // keys, drops the card id unless isPersonalCenter, and leaves the call button
                    // as the only visible call control.
                    case HANDLER_HKS_OFF:
                        handler.removeMessages(HANDLER_CALL_TIME);

                        setTelephoneTextNumber(stringBuffer, false);

                        //电话已经挂断

                        if (stringBufferSim != null && stringBufferSim.length() > 0) {
                            stringBufferSim.delete(0, stringBufferSim.length());
                        }
                        teleponeOn = false;

                        if (!isPersonalCenter) {
                            studentCardId = null;
                        }

                        if (null != buttonHang && buttonHang.getVisibility() != View.INVISIBLE) {
                            buttonHang.setVisibility(View.INVISIBLE);
                        }

                        if (null != buttonCall && buttonCall.getVisibility() != View.VISIBLE) {
                            buttonCall.setVisibility(View.VISIBLE);
                        }

                        if (null != view_zhanwei && view_zhanwei.getVisibility() != View.GONE) {
                            view_zhanwei.setVisibility(View.GONE);
                        }

                        if (null != button_del && button_del.getVisibility() != View.INVISIBLE) {
                            button_del.setVisibility(View.INVISIBLE);
                        }
                        if (iDataProvider != null) {
                            //取消更新操作
                            iDataProvider.cancelChangeTroubleshooting(true);
                        }

                        break;
                    // Off hook: starts a fresh number, and teleponeOn lets onClick accept keys
                    // from now on, provided a card id is also set.
                    case HANDLER_HKS_ON:
                        if (stringBuffer != null && stringBuffer.length() > 0) {
                            stringBuffer.delete(0, stringBuffer.length());
                        }
                        if (stringBufferSim != null && stringBufferSim.length() > 0) {
                            stringBufferSim.delete(0, stringBufferSim.length());
                        }
                        teleponeOn = true;
                        break;
                    // Setting the event releases SimThread, which blocks in waitOne() until the OK
                    // for its previous key is handled here; doAction coalesces queued OK messages,
                    // so two OKs still waiting count as one.
                    case HANDLER_OK:
                        //命令返回OK 才继续发送
                        readyEvent.set();
                        break;
                    // Shows the text as a toast; callers pass either an exception message or a
                    // server message, and each sender removes pending errors first, so only the
                    // newest unhandled one is shown.
                    case HANDLER_RESULT_ERROR:
                        Log.w(tag, "HANDLER_RESULT_ERROR:" + message.obj);
                        try {
                            Utils.showToast(context, (String) message.obj);
                        } catch (Exception e) {
                        }
                        break;
                    // Call connected: show hang-up and hide the call button, then post the start
                    // record when the status text contains the CALL BEGIN line, a card id is set
                    // and exactly 11 characters were typed.
                    case HANDLER_CALL_SUCCESS:
                        if (null != buttonHang && buttonHang.getVisibility() != View.VISIBLE) {
                            buttonHang.setVisibility(View.VISIBLE);
                        }

                        if (null != buttonCall && buttonCall.getVisibility() != View.GONE) {
                            buttonCall.setVisibility(View.GONE);
                        }

                        if (null != view_zhanwei && view_zhanwei.getVisibility() != View.VISIBLE) {
                            view_zhanwei.setVisibility(View.VISIBLE);
                        }

                        if (null != button_del && button_del.getVisibility() != View.INVISIBLE) {
                            button_del.setVisibility(View.INVISIBLE);
                        }

                        // data is the raw status text passed with the CALL_SUCCESS action; a null
                        // value simply skips the upload.
                        String data = (String) message.obj;
                        if (!TextUtils.isEmpty(data) && data.contains("+CALL STATUS:CALL BEGIN\r\n")) {
                            if (!TextUtils.isEmpty(studentCardId)) {
                                // Shorter or longer numbers still connect but leave no start
                                // record, and connectPhoneID stays as it was.
                                if (null != stringBuffer && stringBuffer.length() == 11) {
                                    uploadCallRecord(studentCardId, stringBuffer.toString());
                                }
                            }
                        }

                        //拿电话倒计时，记录是否需要自动挂断
                        if (dialTime != 0) {
                            // Replacing any earlier timer makes each CALL_SUCCESS restart the
                            // countdown from now; with dialTime 300000 the hang-up fires five
                            // minutes after the last one.
                            handler.removeMessages(HANDLER_CALL_SUCCESS_DIALTIME);
                            handler.sendEmptyMessageDelayed(HANDLER_CALL_SUCCESS_DIALTIME, dialTime);
                        }

                        //记录时间
                        handler.removeMessages(HANDLER_CALL_TIME);
                        // CALL_TIME is queued one second after each success message, again
                        // replacing any pending one.
                        handler.sendEmptyMessageDelayed(HANDLER_CALL_TIME, 1000);

                        break;
                    // Reply for both uploads: the text true clears connectPhoneID, any other
                    // non-empty text becomes the id, and an empty result leaves the id as it was.
                    case HANDLER_UPDATA_CALL_SUCCESS:
                        try {
                            String result = (String) message.obj;
                            if (!TextUtils.isEmpty(result)) {
                                if ("true".equals(result)) {
                                    connectPhoneID = null;
                                } else {
                                    connectPhoneID = result;
                                }
                            }
                            Log.w(tag, "HANDLER_UPDATA_CALL_SUCCESS:" + result);
                        } catch (Exception e) {
                            connectPhoneID = null;
                        }
                        break;
                    // Auto hang-up: sends the same command as the hang key and shows a notice;
                    // resetting the screen is left to a later CALL_END or HKS_OFF event.
                    case HANDLER_CALL_SUCCESS_DIALTIME:
                        handler.removeMessages(HANDLER_CALL_SUCCESS_DIALTIME);
                        telephoneKey.onClickTelephoneKeyView("ATH\r\n");
                        Utils.showToast(context, context.getResources().getString(R.string.
                                end_of_call));
                        break;
                    // Card lookup result: a non-empty card id replaces studentCardId, while an
                    // empty one leaves the previous card active.
                    case HANDLER_RESULT_STUDENTINFO:
                        handler.removeMessages(HANDLER_RESULT_STUDENTINFO);
                        StudentSignInfoModel.SecondModel studentInfo = (StudentSignInfoModel.SecondModel) message.obj;
                        if (studentInfo != null) {
                            //记录刷卡人卡号
                            if (!TextUtils.isEmpty(studentInfo.getCardId())) {
                                studentCardId = studentInfo.getCardId();
                            }
                        }
                        break;
                    // Shown when doAction receives NORESPONSE; no state changes.
                    case HANDLER_NORESPONSE:
                        Utils.showToast(context, context.getResources().getString(R.string.no_response));
                        break;
                }
                return false;
            }
        });
        stringBuffer = new StringBuffer();
        stringBufferSim = new StringBuffer();

        //创建启动拨打电话的线程对象
        simThead = new SimThread();
        //启动循环
        simThead.start();
    }

    /**
     * 创建拨号界面
     *
     * @param v
     */
    private void initView(Element v) {
        // Inflates the keypad layout to fill this view and wires every key to onClick; textsize
        // must already be read, since it is applied here only once.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.telephone_key_view_a, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added as a full-size child of this view; release() removes it again with
        // removeAllViews().
        addView(view);

        //拨号列表内容显示框
        rlTelephoneTextRl = (RelativeLayout) view.findViewById(R.id.rl_telephone_text_rl);

        //占位置的view
        view_zhanwei = view.findViewById(R.id.view_zhanwei);

        //挂机按钮
        buttonHang = (ImageButton) view.findViewById(R.id.button_hang);
        //拨号按钮
        buttonCall = (ImageButton) view.findViewById(R.id.button_call);

        button_del = (ImageButton) view.findViewById(R.id.button_del);

        //0按钮
        Button button_0 = (Button) view.findViewById(R.id.button_0);
        button_0.setOnClickListener(this);
        //1按钮
        Button button_1 = (Button) view.findViewById(R.id.button_1);
        button_1.setOnClickListener(this);
        //2按钮
        Button button_2 = (Button) view.findViewById(R.id.button_2);
        button_2.setOnClickListener(this);
        //3按钮
        Button button_3 = (Button) view.findViewById(R.id.button_3);
        button_3.setOnClickListener(this);

        //4按钮
        Button button_4 = (Button) view.findViewById(R.id.button_4);
        button_4.setOnClickListener(this);
        //5按钮
        Button button_5 = (Button) view.findViewById(R.id.button_5);
        button_5.setOnClickListener(this);
        //6按钮
        Button button_6 = (Button) view.findViewById(R.id.button_6);
        button_6.setOnClickListener(this);
        //7按钮
        Button button_7 = (Button) view.findViewById(R.id.button_7);
        button_7.setOnClickListener(this);

        //8按钮
        Button button_8 = (Button) view.findViewById(R.id.button_8);
        button_8.setOnClickListener(this);
        //9按钮
        Button button_9 = (Button) view.findViewById(R.id.button_9);
        button_9.setOnClickListener(this);
        //*按钮
        Button button_11 = (Button) view.findViewById(R.id.button_11);
        button_11.setOnClickListener(this);
        //#按钮
        Button button_12 = (Button) view.findViewById(R.id.button_12);
        button_12.setOnClickListener(this);

        //显示电话号码
        telephoneTextNumber = (android.widget.TextView) view.findViewById(R.id.telephone_text_number);
        // The number display is 5 larger than the keys; with the default 30 it is 35.
        telephoneTextNumber.setTextSize(textsize + 5);

        button_0.setTextSize(textsize);
        button_1.setTextSize(textsize);
        button_2.setTextSize(textsize);
        button_3.setTextSize(textsize);
        button_4.setTextSize(textsize);
        button_5.setTextSize(textsize);
        button_6.setTextSize(textsize);
        button_7.setTextSize(textsize);
        button_8.setTextSize(textsize);
        button_9.setTextSize(textsize);
        button_11.setTextSize(textsize);
        button_12.setTextSize(textsize);

        // The call-control keys share onClick with the digits; onClick tells them apart by view
        // id.
        buttonHang.setOnClickListener(this);
        buttonCall.setOnClickListener(this);
        button_del.setOnClickListener(this);
    }

    /**
     * Translates phone events into Handler messages, so the UI work runs on the Handler's thread
     * whatever thread calls this. Except for CALL_IN with a number, each case first removes a
     * pending message of the same code, so a burst of identical events is handled once, while
     * every incoming number is queued on its own. The action is then passed on to the parent in
     * every case.
     */
    @Override
    public boolean doAction(ActionData action) {

        TelephoneEnum telephoneEnum = action.getTelephoneEnum();
        if (telephoneEnum != null) {
            switch (telephoneEnum) {
                case CALL_END:
                    //电话挂断
                    if (handler != null) {
                        handler.removeMessages(HANDLER_CALL_END);
                        handler.sendEmptyMessage(HANDLER_CALL_END);
                    }
                    break;
                case CALL_SUCCESS:
                    //拨打电话成功
                    if (handler != null) {
                        handler.removeMessages(HANDLER_CALL_SUCCESS);
                        // Message.obtain reuses a pooled message; obj carries the raw status text
                        // that the Handler later checks for CALL BEGIN.
                        Message message = Message.obtain();
                        message.what = HANDLER_CALL_SUCCESS;
                        String data = action.get("data");
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                    break;
                case CALL_IN:
                    //有电话打进来
                    if (handler != null) {
                        String numberIn = action.get("data");
                        // An empty number still posts CALL_IN, which switches the buttons to
                        // answering but leaves the shown number untouched.
                        if (!TextUtils.isEmpty(numberIn)) {
                            Message message = Message.obtain();
                            message.what = HANDLER_CALL_IN;
                            message.obj = numberIn;
                            handler.sendMessage(message);
                        } else {
                            handler.removeMessages(HANDLER_CALL_IN);
                            handler.sendEmptyMessage(HANDLER_CALL_IN);
                        }
                    }

                    break;
                case HKS_OFF:
                    //挂断
                    if (handler != null) {
                        handler.removeMessages(HANDLER_HKS_OFF);
                        handler.sendEmptyMessage(HANDLER_HKS_OFF);
                    }
                    break;
                case HKS_ON:
                    //接听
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
                default:
                    break;
            }
        }

        return super.doAction(action);
    }

    /**
     * play, pause and stop add nothing to the parent's behaviour.
     */
    @Override
    public void play() {
        super.play();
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
     * Tear-down order matters: the thread is told to stop, then the Handler queue is emptied and
     * the field nulled, and only then is the HTTP call cancelled, so the onFailure that OkHttp
     * delivers for a cancelled call finds no Handler and returns. The first block swallows every
     * exception, and the views are removed even if it threw.
     */
    @Override
    public void release() {
        super.release();

        try {
            //停止循环
            if (simThead != null) {
                simThead.stopThread();
                simThead = null;
            }
            if (handler != null) {
                // A null token removes every pending message, including the delayed call-time and
                // auto hang-up timers.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (iDataProvider != null) {
                //取消更新模式
                iDataProvider.cancelChangeTroubleshooting(true);
            }
            studentCardId = null;
            if (null != call) {
                call.cancel();
                call = null;
            }
        } catch (Exception e) {
        }
        try {
            this.removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Renders this view and its children into the caller's canvas after the parent's drawing; any
     * failure is ignored.
     */
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            this.draw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }

    /**
     * Sends a key sequence as one AT+KEY command per character, with a handshake on readyEvent:
     * each send waits for the event, resets it and sends, and HANDLER_OK sets it again. The event
     * starts set, so the first key of the first sequence goes out at once.
     */
    public class SimThread extends Thread {
        /**
         * Volatile because stopThread and setInstruct write it from other threads while the loops
         * read it without the lock.
         */
        private volatile boolean isRun = true;
        /**
         * The pending sequence, read and replaced only under this object's lock; an empty string
         * means there is nothing to send.
         */
        private String instruct;

        /**
         * The thread is named SimThread, which is the name thread dumps show.
         */
        SimThread() {
            super("SimThread");
        }

        /**
         * Replaces any sequence not yet started; one already being sent keeps going from its local
         * copy, and the new one is sent after it.
         */
        synchronized void setInstruct(String instruct) {
            isRun = true;
            this.instruct = instruct;
        }

        /**
         * Ends the outer loop after the current pass. Clearing isRun also ends the key loop,
         * whose condition is read again on each step.
         */
        synchronized void stopThread() {
            isRun = false;
            instruct = "";
        }

        /**
         * For the sequence 13C it sends AT+KEY=1, waits for OK, sends AT+KEY=3, waits, then sends
         * AT+KEY=C, each followed by CR LF.
         */
        @Override
        public void run() {
            while (isRun) {
                //发送字符串命令
                String current;
                synchronized (this) {
                    // The sequence is copied to a local under the lock, so setInstruct can replace
                    // the field while this pass is still sending.
                    current = instruct;
                }

                if (!TextUtils.isEmpty(current)) {

                    for (int i = 0; i < current.length() && isRun; i++) {
                        try {
                            // Blocks until the OK for the previous key has been handled on the
                            // Handler's thread, or returns at once for the very first key because
                            // the event starts set; an interrupt is only printed and the key is
                            // still sent.
                            readyEvent.waitOne();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Reset right before sending, so the next key waits for the OK to this
                            // one instead of running ahead, however early that OK arrives.
                            readyEvent.reset();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Each character becomes one CR LF terminated key command, sent from this
                        // background thread.
                        telephoneKey.onClickTelephoneKeyView("AT+KEY=" + current.charAt(i) + "\r\n");
                    }

                    // Clearing marks the sequence as done, so it is not pressed again on the next
                    // pass. A sequence set meanwhile is kept for the next pass.
                    synchronized (this) {
                        // Compared by identity, not content: setInstruct always receives a fresh
                        // String from toString(), so even a repeat of the same digits counts as a
                        // new sequence.
                        if (instruct == current) {
                            instruct = "";
                        }
                    }
                }
            }
        }
    }

    //判断SIM卡是否可用
    private boolean getTelephoneCan() {
        // Reads the telephonecan flag from the private player preferences on every key, so a
        // change written elsewhere takes effect at the next press; a missing entry counts as
        // usable.
        SharedPreferences sp = context.getSharedPreferences("player", Context.MODE_PRIVATE);
        boolean telephoneCan = sp.getBoolean("telephonecan", true);
        return telephoneCan;
    }

    /**
     * Checks run in order: a key other than hang-up or call needs the phone off hook, and then
     * every key, hang-up and call included, needs a card id; only then is the key itself handled.
     * Each digit, star and hash key follows the same three-way pattern: buffer while the SIM is
     * unusable, flush the buffer plus this key through SimThread if anything is buffered, or send
     * this key alone.
     */
    @Override
    public void onClick(View v) {
        int viewID = v.getId();

        //如果电话未摘机，不能拨号,两个电话相关按钮除外
        if (!teleponeOn && viewID != R.id.button_hang && viewID != R.id.button_call) {
            Utils.showToast(context, context.getString(R.string.pick_up_phone_again));
        }
        //没刷卡不能拨号
        else if (TextUtils.isEmpty(studentCardId)) {
            // Without a card id nothing is sent and nothing is appended, so keys pressed before
            // the lookup reply are dropped.
            Utils.showToast(context, context.getString(R.string.swipe_card));
        }
        //0按钮的处理
        else if (viewID == R.id.button_0) {
            //保存当前按钮内容到StringBuffer中
            stringBuffer.append("0");

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                // Rebuilt from the whole shown number: typing 1 then 3 while unusable leaves 13
                // here, and pressing 5 once usable again hands 135 to SimThread.
                stringBufferSim.append(stringBuffer);
            } else {
                //判断SIM卡拨号内容是否存在
                if (stringBufferSim.length() > 0) {
                    //将缓存的号码逐个按键发送
                    stringBufferSim.append("0");
                    // setInstruct receives a String snapshot, so emptying the buffer next does not
                    // change what the thread sends.
                    simThead.setInstruct(stringBufferSim.toString());

                    //清除当前SIM卡拨号内容
                    stringBufferSim.delete(0, stringBufferSim.length());


                } else {
                    // Nothing buffered: the key goes straight out from the UI thread without
                    // waiting for an OK.
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=0\r\n");
                }
            }
            // true keeps the buffer and shows it, also showing the delete key once there is text.
            setTelephoneTextNumber(stringBuffer, true);

        }
        //1按钮的处理
        else if (viewID == R.id.button_1) {
            stringBuffer.append("1");

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                //判断SIM卡拨号内容是否存在
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("1");
                    simThead.setInstruct(stringBufferSim.toString());

                    //清除当前SIM卡拨号内容
                    stringBufferSim.delete(0, stringBufferSim.length());


                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=1\r\n");
                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        }
        //2按钮的处理
        else if (viewID == R.id.button_2) {
            stringBuffer.append("2");

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("2");
                    simThead.setInstruct(stringBufferSim.toString());

                    stringBufferSim.delete(0, stringBufferSim.length());


                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=2\r\n");
                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        }
        //3按钮的处理
        else if (viewID == R.id.button_3) {
            //保存当前按钮内容
            stringBuffer.append("3");

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("3");
                    simThead.setInstruct(stringBufferSim.toString());

                    stringBufferSim.delete(0, stringBufferSim.length());


                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=3\r\n");
                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        }
        //4按钮的处理
        else if (viewID == R.id.button_4) {
            stringBuffer.append("4");
            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("4");
                    simThead.setInstruct(stringBufferSim.toString());
                    stringBufferSim.delete(0, stringBufferSim.length());


                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=4\r\n");
                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        }
        //5按钮的处理
        else if (viewID == R.id.button_5) {
            //保存当前按钮内容
            stringBuffer.append("5");

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("5");
                    simThead.setInstruct(stringBufferSim.toString());
                    //清除已发送的SIM卡拨号内容
                    stringBufferSim.delete(0, stringBufferSim.length());


                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=5\r\n");
                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        }
        //6按钮的处理
        else if (viewID == R.id.button_6) {
            //保存当前按钮内容
            stringBuffer.append("6");

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("6");
                    simThead.setInstruct(stringBufferSim.toString());
                    //清除已发送的SIM卡拨号内容
                    stringBufferSim.delete(0, stringBufferSim.length());


                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=6\r\n");
                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        }
        //7按钮的处理
        else if (viewID == R.id.button_7) {
            stringBuffer.append("7");

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("7");
                    simThead.setInstruct(stringBufferSim.toString());
                    //清除已发送的SIM卡拨号内容
                    stringBufferSim.delete(0, stringBufferSim.length());


                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=7\r\n");
                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        }
        //8按钮的处理
        else if (viewID == R.id.button_8) {
            //保存当前按钮内容
            stringBuffer.append("8");
            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("8");
                    simThead.setInstruct(stringBufferSim.toString());
                    //清除已发送的SIM卡拨号内容
                    stringBufferSim.delete(0, stringBufferSim.length());

                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=8\r\n");
                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        }
        //9按钮的处理
        else if (viewID == R.id.button_9) {
            //保存当前按钮内容
            stringBuffer.append("9");

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("9");
                    simThead.setInstruct(stringBufferSim.toString());
                    //清除已发送的SIM卡拨号内容
                    stringBufferSim.delete(0, stringBufferSim.length());


                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=9\r\n");
                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        }
        //*按钮的处理
        else if (viewID == R.id.button_11) {
            //保存当前按钮内容
            stringBuffer.append("*");

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("*");
                    simThead.setInstruct(stringBufferSim.toString());
                    stringBufferSim.delete(0, stringBufferSim.length());

                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=*\r\n");
                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        }
        //#按钮的处理
        else if (viewID == R.id.button_12) {
            //保存当前按钮内容
            stringBuffer.append("#");

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (stringBufferSim.length() > 0) {
                    stringBufferSim.append("#");
                    simThead.setInstruct(stringBufferSim.toString());
                    //清除已发送的SIM卡拨号内容
                    stringBufferSim.delete(0, stringBufferSim.length());


                } else {
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=#\r\n");

                }
            }
            setTelephoneTextNumber(stringBuffer, true);

        } else if (viewID == R.id.button_hang) {
            // Sends the hang-up command directly; the screen is reset only by a later CALL_END or
            // HKS_OFF event.
            telephoneKey.onClickTelephoneKeyView("ATH\r\n");
        } else if (viewID == R.id.button_call) {
            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                // Unlike the digit keys, the call key buffers nothing while the SIM is unusable;
                // it only warns.
                Utils.showToast(context, context.getResources().getString(R.string.sim_unavailable));
            } else {
                if (stringBufferSim != null && stringBufferSim.length() > 0) {
                    // Buffered digits are flushed with C as the last key, so the call key goes out
                    // only after every digit has been acknowledged.
                    stringBufferSim.append("C");
                    simThead.setInstruct(stringBufferSim.toString());
                    //清除已发送的SIM卡拨号内容
                    stringBufferSim.delete(0, stringBufferSim.length());
                } else {
                    // Either the key command for C or, during an incoming call, ATA.
                    telephoneKey.onClickTelephoneKeyView(buttonCallStr);
                }
            }
        } else if (viewID == R.id.button_del) {
            // Delete trims the shown number first when it has text; the SIM branches below then
            // mirror it, flush the buffer, or send a D key.
            if (null != stringBuffer && stringBuffer.length() > 0) {
                stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
                setTelephoneTextNumber(stringBuffer, true);
            }

            //判断SIM卡是否可用
            if (!getTelephoneCan()) {
                //清除SIM卡拨号保存的命令
                stringBufferSim.delete(0, stringBufferSim.length());
                stringBufferSim.append(stringBuffer);
            } else {
                if (null != stringBufferSim && stringBufferSim.length() > 0) {
                    // With buffered digits the last one is dropped and the rest are flushed: for
                    // 135 the thread sends 1 and 3. A single buffered digit leaves an empty
                    // string, which the thread skips.
                    stringBufferSim.delete(stringBufferSim.length() - 1, stringBufferSim.length());
                    simThead.setInstruct(stringBufferSim.toString());
                    //清除已发送的SIM卡拨号内容
                    stringBufferSim.delete(0, stringBufferSim.length());
                } else {
                    // Nothing buffered: the D key is sent even when the shown number was already
                    // empty.
                    telephoneKey.onClickTelephoneKeyView("AT+KEY=D\r\n");
                }
            }
        }
    }

    /**
     * 显示当前拨打电话的内容
     *
     * @param stringBuffer
     * @param bookTelephone
     */
    private void setTelephoneTextNumber(StringBuffer stringBuffer, boolean bookTelephone) {
        // bookTelephone true shows the buffer's content and toggles the number area and delete key
        // on whether it is empty; false empties the given buffer in place, which for every caller
        // here is the stringBuffer field itself. A null buffer only clears the display.
        if (null != stringBuffer) {
            if (bookTelephone) {
                telephoneTextNumber.setText(stringBuffer);
                if (stringBuffer.length() > 0) {
                    if (null != rlTelephoneTextRl && rlTelephoneTextRl.getVisibility() != View.VISIBLE) {
                        rlTelephoneTextRl.setVisibility(View.VISIBLE);
                    }

                    if (null != button_del && button_del.getVisibility() != View.VISIBLE) {
                        button_del.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != rlTelephoneTextRl && rlTelephoneTextRl.getVisibility() != View.INVISIBLE) {
                        rlTelephoneTextRl.setVisibility(View.INVISIBLE);
                    }

                    if (null != button_del && button_del.getVisibility() != View.INVISIBLE) {
                        button_del.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // This changes the caller's object, so a caller passing the field loses the typed
                // number.
                stringBuffer.delete(0, stringBuffer.length());
                telephoneTextNumber.setText("");

                if (null != rlTelephoneTextRl && rlTelephoneTextRl.getVisibility() != View.INVISIBLE) {
                    rlTelephoneTextRl.setVisibility(View.INVISIBLE);
                }

                if (null != button_del && button_del.getVisibility() != View.INVISIBLE) {
                    button_del.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            telephoneTextNumber.setText("");

            if (null != rlTelephoneTextRl && rlTelephoneTextRl.getVisibility() != View.INVISIBLE) {
                rlTelephoneTextRl.setVisibility(View.INVISIBLE);
            }

            if (null != button_del && button_del.getVisibility() != View.INVISIBLE) {
                button_del.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 上传通话结束记录
     */
    private void uploadCallEndRecord(String recordId) {
        // Posts the end time for a stored record id. The reply runs on an OkHttp worker thread, so
        // results reach the UI only as Handler messages: a reply whose first flag is true and
        // whose second field is non-empty goes to HANDLER_UPDATA_CALL_SUCCESS, and anything else
        // becomes an error message.
        if (TextUtils.isEmpty(recordId)) {
            return;
        }

        // Cancels any request still in flight, including a card lookup; OkHttp reports a cancelled
        // call through onFailure, which there posts an error message.
        if (null != call) {
            call.cancel();
            call = null;
        }

        // The timestamp is the current time in milliseconds since the epoch, sent as decimal text.
        FormBody formBody = new FormBody.Builder()
                .add("responderid", "EBPlayerResponder")
                .add("action", "updateendtime")
                .add("recordId", recordId)
                .add("timestamp", "" + System.currentTimeMillis())
                .build();

        // All three requests go to the same URL and differ only in their form fields.
        request = new Request.Builder().post(formBody).url(url).build();

        call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Read once into a local because release() may null the field on another thread at
                // any time.
                final Handler handler = TelephoneKeyViewA.this.handler;
                if (handler == null) return;
                ComponentLogWriter.getLogWriter().log(e);
                handler.removeMessages(HANDLER_RESULT_ERROR);
                // sendMessage re-reads the field, so if release() ran after the null check the
                // error is dropped there.
                sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Handler handler = TelephoneKeyViewA.this.handler;
                if (handler == null) return;
                // The body is read whole as text whatever the HTTP status; only its content
                // decides success.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    handler.removeMessages(HANDLER_RESULT_ERROR);
                    sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                } else {
                    TelephoneCallRecordModel telephoneCallRecordModel;
                    // A JSON parse failure is logged and shown as an error, and ends this
                    // callback.
                    try {
                        telephoneCallRecordModel = GSONHelper.getInstance().
                                fromJson(result, TelephoneCallRecordModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();

                        ComponentLogWriter.getLogWriter().log(e);

                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
                        return;
                    }

                    if (null == telephoneCallRecordModel) {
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
                            } else {
                                handler.removeMessages(HANDLER_RESULT_ERROR);
                                // When the first flag is false, the server's fourth field becomes
                                // the toast text.
                                sendMessage(HANDLER_RESULT_ERROR, telephoneCallRecordModel.getFourth());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 上传拨打的电话信息
     */
    private void uploadCallRecord(String studentCardId, String phoneNumber) {
        // Posts the card id and dialed number at call start; both must be non-empty. The reply
        // goes through the same checks as the end record, and its second field becomes
        // connectPhoneID for the later CALL_END.
        if (TextUtils.isEmpty(studentCardId)) {
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // Cancelling here also aborts a card lookup or end-record upload still in flight.
        if (null != call) {
            call.cancel();
            call = null;
        }

        FormBody formBody = new FormBody.Builder()
                .add("responderid", "EBPlayerResponder")
                .add("action", "insertstartcallmsgs")
                .add("deviceId", mDeviceId)
                .add("cardid", studentCardId)
                .add("phoneNumber", phoneNumber)
                .add("timestamp", "" + System.currentTimeMillis())
                .build();

        request = new Request.Builder().post(formBody).url(url).build();

        call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Handler handler = TelephoneKeyViewA.this.handler;
                if (handler == null) return;
                ComponentLogWriter.getLogWriter().log(e);
                handler.removeMessages(HANDLER_RESULT_ERROR);
                // Same failure path as the end-record upload: the error is logged and posted as a
                // toast message.
                sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Handler handler = TelephoneKeyViewA.this.handler;
                if (handler == null) return;
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    handler.removeMessages(HANDLER_RESULT_ERROR);
                    sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                } else {
                    TelephoneCallRecordModel telephoneCallRecordModel;
                    try {
                        telephoneCallRecordModel = GSONHelper.getInstance().
                                fromJson(result, TelephoneCallRecordModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();

                        ComponentLogWriter.getLogWriter().log(e);

                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
                        return;
                    }

                    if (null == telephoneCallRecordModel) {
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                    } else {
                        if (TextUtils.isEmpty(telephoneCallRecordModel.getSecond())) {
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                        } else {
                            // Only this branch feeds connectPhoneID; every other outcome leaves it
                            // unchanged.
                            if (telephoneCallRecordModel.isFirst()) {
                                Message msg = new Message();
                                msg.what = HANDLER_UPDATA_CALL_SUCCESS;
                                msg.obj = telephoneCallRecordModel.getSecond();
                                handler.sendMessage(msg);
                            } else {
                                handler.removeMessages(HANDLER_RESULT_ERROR);
                                sendMessage(HANDLER_RESULT_ERROR, telephoneCallRecordModel.getFourth());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据id查询对应人的信息
     */
    private void getStudentInfo(String cardID) {
        // Looks up the swiped card; unlike the two uploads it has no empty check of its own. Only
        // the returned card id, set later by HANDLER_RESULT_STUDENTINFO, lets onClick accept keys.
        if (null != call) {
            call.cancel();
            call = null;
        }

        FormBody formBody = new FormBody.Builder()
                .add("responderid", "classplayerresponder")
                .add("action", "getcardinfo")
                .add("deviceId", mDeviceId)
                .add("cardid", cardID)
                .add("timestamp", "" + System.currentTimeMillis())
                .build();

        request = new Request.Builder().post(formBody).url(url).build();

        call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Handler handler = TelephoneKeyViewA.this.handler;
                if (handler == null) return;
                ComponentLogWriter.getLogWriter().log(e);
                handler.removeMessages(HANDLER_RESULT_ERROR);
                sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Handler handler = TelephoneKeyViewA.this.handler;
                if (handler == null) return;
                // Drops an unprocessed result of an earlier lookup before this reply is parsed.
                handler.removeMessages(HANDLER_RESULT_STUDENTINFO);
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    handler.removeMessages(HANDLER_RESULT_ERROR);
                    sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                } else {
                    StudentSignInfoModel studentSignInfoModel;
                    try {
                        studentSignInfoModel = GSONHelper.getInstance().
                                fromJson(result, StudentSignInfoModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();

                        ComponentLogWriter.getLogWriter().log(e);

                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
                        return;
                    }

                    if (null == studentSignInfoModel) {
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                    } else {
                        // Here the second field is the SecondModel object, so it is checked for
                        // null rather than for empty text.
                        if (null == studentSignInfoModel.getSecond()) {
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");
                        } else {
                            if (studentSignInfoModel.isFirst()) {

                                Message msg = new Message();
                                msg.what = HANDLER_RESULT_STUDENTINFO;
                                msg.obj = studentSignInfoModel.getSecond();//学生信息
                                // The object is passed as is; the Handler reads its card id and
                                // ignores the rest.
                                handler.sendMessage(msg);
                            } else {
                                handler.removeMessages(HANDLER_RESULT_ERROR);
                                sendMessage(HANDLER_RESULT_ERROR, studentSignInfoModel.getFourth());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送信息到handler中
     *
     * @param msgWhat
     * @param msg
     */
    private void sendMessage(int msgWhat, Object msg) {
        // Reads the handler once so a concurrent release() cannot null it between the check and
        // the send; obtainMessage ties the message to that handler.
        Handler target = handler;
        if (target == null) {
            return;
        }
        Message message = target.obtainMessage(msgWhat, msg);
        message.sendToTarget();
    }

    /**
     * A card swipe only starts the lookup; keys stay rejected until the reply sets studentCardId.
     */
    @Override
    public void logon(String personal) {
        //登入
        getStudentInfo(personal);
    }

    /**
     * Clears the card at once, even when isPersonalCenter would otherwise keep it across calls; a
     * call in progress is not touched.
     */
    @Override
    public void logout() {
        //登出
        studentCardId = null;
    }
}
