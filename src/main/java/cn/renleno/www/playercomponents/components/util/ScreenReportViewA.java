/*
 * Runs a check-in panel that takes a card number from a scanner-fed text field, a polled ID card
 * reader thread or an optional serial port, sends it in a GET request, and shows the server's
 * answer as a dialog or as a list of queue rows. All three inputs reach the same step: if the
 * report url, card number and device id are present and the static isGoStart gate is open, a
 * progress dialog appears, the request goes out with the shared callback, and the gate closes. The
 * callback parses the reply according to the business type and shows the result. It then posts
 * timed handler messages whose DIALOGDISMISS and DISMISSVIEW cases clear the screen and reopen the
 * gate. After a successful check-in, rows with check state 1 are passed to a queue print button,
 * and observers of the ClinicRoom type are notified. setElement reads the display, script and
 * serial settings from the element data, and release stops the reader thread, clears pending
 * messages and closes the port.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.player.utils.PatternUtil;
import cn.renleno.www.models.medical.selfservice.Queue;
import cn.renleno.www.models.medical.selfservice.QueueRow;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.medical.selfservice.ThirdPartCheckInModel;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.util.JsRunHelper;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.ClinicRoom;
import cn.renleno.www.playercomponents.components.ScreenReport;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.helper.SerialPortHelper;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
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

public class ScreenReportViewA extends ScreenReportView {

    /**
     * Base address read from "reportUrl". getRequestUrl appends parameters with "&", so the
     * configured value must already carry a query string. While it is empty, no input path sends a
     * request.
     */
    private String url;
    public static final String TAG = ScreenReportViewA.class.getSimpleName();
    private EditText screen_report_edit_number;
    private LinearLayout screen_report_ll;
    private RecyclerView screen_report_rv;
    private UniversalRecyclerAdapter mTvRecyclerTypeAdapter;
    private Handler handler;
    /**
     * Static, so every instance in the process shares it. True means a new lookup may start and
     * the reader thread may poll. Each request path sets it false right after sending; the
     * DIALOGDISMISS, DISMISSVIEW and READIDCARDFAIL cases set it true again.
     */
    private static boolean isGoStart = true;
    /**
     * Milliseconds. The 3000 default is replaced in setElement by the configured seconds times
     * 1000, for example "8" gives 8000, or by 10000 when the value is missing or not a number.
     */
    private long dismissViewTime = 3000;
    /**
     * what-codes for the handler built in init; the reader thread and the request callback post
     * them so that all dialog and view changes run in handleMessage.
     */
    private final static int READIDCARDFAIL = 10001;
    private final static int READIDCARDSUCCESS = 10002;
    private final static int DIALOGDISMISS = 10003;
    private final static int READINGIDCARD = 10004;
    private static final int DISMISSVIEW = 10005;
    private static final int READIDSDCARD = 10006;
    /**
     * Delay before failure dialogs close through DIALOGDISMISS, which also reopens the isGoStart
     * gate.
     */
    private static final int dialogDismissTime = 5000;// Dialog消失时间
    /**
     * Name of the function that the configured script must define; dealCardNoFromJs calls it with
     * the raw card number and uses its string result.
     */
    private static final String JS_FUNCTION_NAME = "dealCardNo";
    private static final String JS_RETURN_OBJ_CARD_NO = "cardNo";
    private String jsEditCode;
    /**
     * Shown when the reply cannot be parsed, and used as the prefix when the server rejects a
     * check-in without a message of its own.
     */
    private String failStr = "签到失败，未查询到您的挂号信息，请您核实或咨询导医。";

    private IDataProvider iDataProvider;

    private ReadIDCardThread readIDCardThread;

    /**
     * Defaults used until setElement parses the matching key; an unparsable color string keeps the
     * default because the parse exception is swallowed.
     */
    private int screenReporBackColor = Color.parseColor("#00ff00");
    /**
     * Passed to TextView.setTextSize(float), which takes sp units. Dialog text uses 1.5 times this
     * value, so 20 gives 30.
     */
    private int fontSize = 20;
    private int fontTestColor = Color.parseColor("#ffffff");
    private int itemBackColor = Color.parseColor("#000000");
    /**
     * One callback serves every request; it is created in init, before any input path can use it.
     */
    private SimpleCallBack<String> callback;
    private String deviceId;
    /**
     * Refocus loop: if the field has lost focus, it asks for focus again and keepEditFocus
     * re-posts this runnable every 500 ms until focus holds.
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
    private SerialPortHelper serialPortHelper; //串口帮助类
    private boolean isOpenSerialPortFunction; //是否开启串口功能
    private String devPath;// 串口节点
    private int baudrate;// 串口波特率
    /**
     * startbyte and stopbyte are inclusive indexes into each serial frame. Their span decides the
     * card-number length and must be 8 to 16 bytes for the port to open.
     */
    private int startbyte;// 串口读取开始位
    private int stopbyte;// 串口读取结束位
    /**
     * Chooses both the request URL format and the reply parser. Only an exact match with
     * THIRD_PARTY_SCAN_CODE_CHECKIN selects the third-party path; any other value, including null,
     * uses the clinic screen format.
     */
    private String businessType; // 业务类型


    /**
     * 业务类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BusinessType {
        /**
         * Source-retained, so only the constant strings matter at run time; they are compared with
         * TextUtils.equals against the configured businessType.
         */
        String CLINC_SCREEN_CHECKIN = "clinic_screen_checkin"; //门诊签到业务
        String THIRD_PARTY_SCAN_CODE_CHECKIN = "third_party_scan_code_checkin"; //第三方扫码签到业务
    }



    /**
     * The order is required. init creates the handler and callback and starts the reader thread.
     * initView must come before initListener, which uses the edit field it finds. The adapter must
     * exist before setRecyclerViewAdapter attaches it.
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
     * The adapter starts with null data; rows arrive only through changeData in the callback when
     * a reply holds more than one row.
     */
    private void setRecyclerTypeAdapter(){
        // 设定数据
        mTvRecyclerTypeAdapter = new UniversalRecyclerAdapter<QueueRow>(R.layout.screen_report_style_a_item, context, null) {
            @Override
            public void setContent(ViewHolder viewHolder, QueueRow queueRow, int postion) {
                // Views are looked up on every bind, and the colors and sizes are applied each
                // time. Later changes to fontSize or fontTestColor made by setElement therefore
                // show up as rows are re-bound.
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
                // Draws a shadowed background in itemBackColor behind each row. The 0x87000000
                // shadow color is ARGB, which is black with partial alpha.
                ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(3).setShadowDx(3).setShadowRadius(6), repor_item_ll, itemBackColor, 3, 3);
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
                // When a row has no queue, only the styling is applied and the recycled view keeps
                // whatever text it showed before.
                Queue queue = queueRow.getQueue();
                if (queue != null) {
                    // Empty fields show placeholder text in place of blank cells.
                    reporter_name.setText(TextUtils.isEmpty(queue.getPatiInfoName()) ? ("XXX") : queue.getPatiInfoName());
                    reporter_card_num.setText(TextUtils.isEmpty(queue.getPatiInfoID()) ? ("XXXXXX") : queue.getPatiInfoID());
                    reporter_department.setText(TextUtils.isEmpty(queue.getDepartmentName()) ? ("XXX") : queue.getDepartmentName());
                    reporter_consultation_room.setText(TextUtils.isEmpty(queue.getRoomName()) ? ("XXX") : queue.getRoomName());
                    reporter_doctor.setText(TextUtils.isEmpty(queue.getDoctorName()) ? ("XXX") : queue.getDoctorName());
                    // The button state text wins when present; otherwise the plain state is shown.
                    reporter_state.setText(TextUtils.isEmpty(queueRow.getBtnState()) ? queueRow.getState() : queueRow.getBtnState());
                    // The queue number is shown with "人" appended, for example 3 becomes "3人".
                    reporter_front_count.setText(queueRow.getQueueNo() + "人");
                }

            }
        };
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        ElementData elementData = element.getElementData();
        iDataProvider = element.getDataProvider();
        // Each key is parsed in its own try block, so one bad or missing value only leaves that
        // field at its default and does not stop the rest.
        try {
            url = elementData.get("reportUrl");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try{
            // Worked example: a "dismissViewTime" of "5" gives 5000 ms. A missing or non-numeric
            // value gives 10000 ms, not the 3000 ms field default.
            dismissViewTime = Integer.parseInt(elementData.get("dismissViewTime"))*1000;
        }catch (Exception e){
            dismissViewTime = 10000;
        }
        try{
            screenReporBackColor = Color.parseColor(elementData.get("screenReporBackColor"));
        }catch (Exception e){}
        try{
            // A non-numeric size falls back to 20, which is also the field default.
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        }catch (Exception e){
            fontSize = 20;
        }
        try{
            fontTestColor = Color.parseColor(elementData.get("fontTestColor"));
        }catch (Exception e){}
        try{
            itemBackColor = Color.parseColor(elementData.get("itemBackColor"));
        }catch (Exception e){}
        // Runs after screenReporBackColor is read so that the panel background uses the configured
        // color.
        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(3).setShadowDx(3).setShadowRadius(8),screen_report_ll, screenReporBackColor, 6, 6);

        // The device id comes from the global data provider, not from the element's own provider.
        // If it is empty, every request path is blocked.
        deviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        // 获取javascript脚本
        try{
            jsEditCode = elementData.get("jsEditCode");
        }catch(Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }

        // 为了兼容新老版本（旧版本没有串口配置参数），是否开启串口们的默认值一定要设置为false
        try {
            // Boolean.parseBoolean is false for null and for anything other than "true" in any
            // case. A missing key therefore leaves the serial function off.
            isOpenSerialPortFunction = Boolean.parseBoolean(elementData.get("isOpenSerialPortFunction"));
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }

        // 业务类型
        businessType = elementData.get("businessType");
        // 串口地址
        devPath = elementData.get("devPath");
        // 串口波特率
        try{
            // Math.abs turns a negative setting into a positive one, for example "-9600" becomes
            // 9600. A missing key leaves the value at 0, which keeps the port closed.
            baudrate = Math.abs(Integer.parseInt(elementData.get("baudrate")));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // 串口开始读取位
        try{
            startbyte = Math.abs(Integer.parseInt(elementData.get("startbit")));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // 串口结束读取位
        try{
            stopbyte = Math.abs(Integer.parseInt(elementData.get("stopbit")));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }


        // Inclusive span. For example, startbit 2 and stopbit 11 give 11 - 2 + 1 = 10 bytes.
        int cardLength = stopbyte - startbyte + 1;

        // The port opens only if enabled, a path is set, baudrate is nonzero and the range holds
        // 8 to 16 bytes.
        if (isOpenSerialPortFunction && !TextUtils.isEmpty(devPath) && baudrate != 0 && cardLength >= 8 && cardLength <= 16) {
            // The helper receives actions 1 and 2 before the listener is attached; only
            // readComplete is acted on afterwards.
            serialPortHelper = new SerialPortHelper(devPath, baudrate);
            serialPortHelper.execAction(1, null);
            serialPortHelper.execAction(2, null);
            serialPortHelper.setOnResultListener(new SerialPortHelper.OnResultListener() {
                @Override
                public void readComplete(@NonNull byte[] bytes) {
                    // Reposts the handling onto the handler's looper, the thread that constructed
                    // this view, so dialogs, isGoStart and url are touched on that same thread.
                    handler.post(()->{
                        ComponentLogWriter.getLogWriter().log("readComplete " +  Arrays.toString(bytes));
                        // The frame must reach the stop index. With startbit 2 and stopbit 11, a
                        // frame needs at least 12 bytes, and bytes 2 through 11 are copied.
                        if (bytes.length >= stopbyte + 1) {
                            // byte数组转换为卡号
                            byte[] resultBytes = new byte[cardLength];
                            System.arraycopy(bytes, startbyte, resultBytes, 0, cardLength);
                            // bytesToLong puts the 8 to 16 copied bytes into a 16-byte buffer and
                            // reads the first 8 as a big-endian signed long. For a 10-byte span,
                            // the last two bytes are ignored and a leading byte of 0x80 or higher
                            // gives a negative number.
                            String cardNum = String.valueOf(bytesToLong(resultBytes));
                            Log.e(TAG, "readComplete " + resultBytes + ", cardNum " + cardNum);

                            // 判断是否可以去请求网络，自动为电子屏签到功能
                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(deviceId)) {
                                if (callback != null) {
                                    // When the gate is closed, the swipe is dropped silently, so a
                                    // card read during a pending lookup does not queue a second
                                    // request.
                                    if (isGoStart) {
                                        SweetAlertUtil.getInstance().showProgressDialog(context, "正在查询信息,请稍等...", true);
                                        OkHttpHelper.getInstance().get(getRequestUrl(cardNum), callback);
                                        isGoStart = false;
                                    }
                                }
                            }

                        } else {
                            // 数据长度不足，提示检查串口参数
                            SweetAlertUtil.getInstance().showFailDialog(context, "刷卡异常，请检查串口参数是否已正确设置 " + printHexBinary(bytes), new SweetAlertDialog.OnSweetClickListener() {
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
        // Teardown order: detach the views, cancel the refocus loop, stop the reader thread, close
        // any dialog, drop all pending handler messages, and finally send action 100 to the serial
        // helper.
        super.release();
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        if (screen_report_edit_number != null) {
            // Removes a pending refocus post before the field reference is cleared. Without this,
            // the runnable could keep re-posting itself on a detached view.
            screen_report_edit_number.removeCallbacks(runnable);
            screen_report_edit_number = null;
        }
        try {
            if (readIDCardThread != null) {
                // Sets the thread's stop flags and interrupts any sleep or semaphore wait, so run
                // exits on its next check.
                readIDCardThread.requestStop();
                readIDCardThread = null;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        SweetAlertUtil.getInstance().dismissDialog();
        try {
            if (handler != null) {
                // A null token removes every callback and message of every code, so no delayed
                // DIALOGDISMISS or DISMISSVIEW runs after release.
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
            // Exceptions from drawing are swallowed, so a failed frame does not stop the program
            // player's draw loop.
            draw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }

    private void initListener() {
        screen_report_edit_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    // Android key codes 66 (KEYCODE_ENTER) and 23 (KEYCODE_DPAD_CENTER). A scanner
                    // that ends its input with Enter triggers the lookup; editor actions with no
                    // key event are ignored.
                    if (66 == event.getKeyCode() || 23 == event.getKeyCode()) {
                        String Cardnum = screen_report_edit_number.getText().toString();
                        // The request conditions are checked on the raw text, before the script
                        // transform below.
                        boolean canRequest = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(Cardnum) && !TextUtils.isEmpty(deviceId) && callback != null;
                        if (canRequest) {
                            Log.i("ScreenReportBefore", Cardnum);
                        }
                        // The script runs whether or not a request will follow, so both the raw
                        // and the transformed numbers are logged.
                        Cardnum = dealCardNoFromJs(jsEditCode, Cardnum);
                        Log.i("ScreenReportAfter", Cardnum);
                        if (canRequest && isGoStart) {
                            SweetAlertUtil.getInstance().showProgressDialog(context, "正在查询信息,请稍等...", true);
                            OkHttpHelper.getInstance().get(getRequestUrl(Cardnum), callback);
                            isGoStart = false;
                        }
                        // The field is cleared on every Enter, even when no request was sent, so
                        // the next scan starts empty.
                        screen_report_edit_number.setText("");
                    }
                }
                // Returning false leaves the event to the default editor handling.
                return false;
            }
        });
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.screen_report_style_a, null);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(lparams);
        screen_report_ll = (LinearLayout) mView.findViewById(R.id.screen_report_ll);
        screen_report_edit_number = (EditText) mView.findViewById(R.id.screen_report_edit_number);
        screen_report_rv = (RecyclerView) mView.findViewById(R.id.screen_report_rv);
        addView(mView);

        // Input type 0 keeps the soft keyboard from opening; text arrives only from hardware key
        // events such as a scanner's.
        screen_report_edit_number.setInputType(0);//禁止键盘弹出
        screen_report_edit_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each focus change starts the refocus loop if focus was lost, so scanner input
                // keeps landing in this field.
                keepEditFocus();
            }
        });

        screen_report_edit_number.requestFocus();
    }

    private void initLayoutManager(){
        // 默认主要是垂直分布的RecycleView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Rows stack top to bottom; the list shows one card per patient row returned by the
        // server.
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        screen_report_rv.setLayoutManager(linearLayoutManager);
    }

    private void init() {
        // Handler(Callback) binds to the looper of the thread that runs the constructor. Messages
        // from the reader thread are handled on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case DIALOGDISMISS://通用的关闭DIALOG的消息
                        if (handler != null) {
                            // Pending copies of the same code are cleared first, so an
                            // earlier-scheduled close cannot fire again after a later one has
                            // already run.
                            handler.removeMessages(DIALOGDISMISS);
                        }
                        SweetAlertUtil.getInstance().dismissDialog();
                        isGoStart = true;
                        break;
                    case DISMISSVIEW://关闭显示页面
                        if (handler != null) {
                            handler.removeMessages(DISMISSVIEW);
                        }
                        // Hides both the list and its panel; the next multi-row reply makes them
                        // visible again.
                        screen_report_rv.setVisibility(View.GONE);
                        screen_report_ll.setVisibility(View.GONE);
                        isGoStart = true;
                        break;
                    case READIDCARDFAIL://读取身份证信息失败
                        isGoStart = true;
                        if (handler != null) {
                            handler.removeMessages(READIDCARDFAIL);
                        }
                        // Reached after three failed reads in a row. The message is shown at 1.5
                        // times the font size and closes itself through DIALOGDISMISS after 5000
                        // ms.
                        SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_read_idcard_fail), fontSize * 1.5f, Gravity.CENTER, false, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        });
                        //5秒后关闭对话框
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(DIALOGDISMISS, dialogDismissTime);
                        }
                        break;
                    case READIDSDCARD:
                        if (handler != null) {
                            handler.removeMessages(READIDSDCARD);
                        }
                        break;
                    case READIDCARDSUCCESS://读取身份证信息成功
                        // Unlike the other cases, this one does not null-check the handler, which
                        // cannot be null here because it is the handler delivering the message.
                        handler.removeMessages(READIDCARDSUCCESS);
                        String idCardNum = (String) msg.obj;
                        // Same gate as the scanner and serial paths, with no script transform
                        // applied to the card number read from the ID card.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(idCardNum) && !TextUtils.isEmpty(deviceId)) {
                            if (callback != null) {
                                if (isGoStart) {
                                    SweetAlertUtil.getInstance().showProgressDialog(context, "正在查询信息,请稍等...", true);
                                    OkHttpHelper.getInstance().get(getRequestUrl(idCardNum), callback);
                                    isGoStart = false;
                                }
                            }
                        }
                        break;
                    case READINGIDCARD://正在读身份证
                        if (handler != null) {
                            // Only a pending failure prompt is cancelled; the progress dialog
                            // replaces whatever dialog is showing.
                            handler.removeMessages(READIDCARDFAIL);
                        }
                        SweetAlertUtil.getInstance().showProgressDialog(context, context.getResources().getString(R.string.reading_id_card_information), true);
                        if (handler != null) {
                            // A 20000 ms timeout: if no result arrives, DIALOGDISMISS closes the
                            // reading dialog and reopens the gate.
                            handler.sendEmptyMessageDelayed(DIALOGDISMISS, 20000);
                        }
                        break;
                }
                return false;
            }
        });

        // 创建一个Callback
        callback = new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // Network failure: the list is hidden, a retry prompt is shown, and after
                // dialogDismissTime the gate reopens.
                screen_report_rv.setVisibility(View.GONE);
                screen_report_ll.setVisibility(View.GONE);
                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again), fontSize * 1.5f, Gravity.CENTER, false, new SweetAlertDialog.OnSweetClickListener() {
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
            public void onSuccess(Request request, Response response, String t, String md5) {
                ReturnSelfModel returnSelfModel = null;
                try {
                    // The third-party reply has a different structure. It is converted into a
                    // ReturnSelfModel so that the code below handles both business types the same
                    // way.
                    if (TextUtils.equals(businessType, BusinessType.THIRD_PARTY_SCAN_CODE_CHECKIN)) {
                        // 第三方扫码签到，返回的对象结构不太一样
                        ThirdPartCheckInModel thirdPartCheckInModel = GSONHelper.getInstance().fromJson(t, ThirdPartCheckInModel.class);
                        returnSelfModel = ThirdPartCheckInModel.buildReturnSelfModel(thirdPartCheckInModel);
                    } else {
                        returnSelfModel = GSONHelper.getInstance().fromJson(t, ReturnSelfModel.class);
                    }
                } catch (Exception e) {
                    // A parse exception leaves returnSelfModel null, which leads to the generic
                    // failStr dialog below.
                    ComponentLogWriter.getLogWriter().log(e);
                }
                if (returnSelfModel != null) {
                    if (returnSelfModel.isSuccess) {
                        List<QueueRow> rows = returnSelfModel.getRows();
                        // A single row is reported as a dialog message. The row's own message is
                        // used when present, otherwise the reply's message.
                        if (rows != null && rows.size() == 1) {
                            // 显示消息
                            QueueRow clueRow = rows.get(0);
                            String hint = TextUtils.isEmpty(clueRow.getMsg()) ? returnSelfModel.msg : clueRow.getMsg();
                            SweetAlertUtil.getInstance().showSuccessDialog(context, hint, null, fontSize * 1.5f, Gravity.CENTER, false, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            });
                            if (handler != null) {
                                handler.removeMessages(DISMISSVIEW);
                                handler.removeMessages(DIALOGDISMISS);
                                // The success dialog stays up for dismissViewTime. DISMISSVIEW is
                                // sent with no delay to hide any list left from an earlier lookup
                                // and to reopen the gate.
                                handler.sendEmptyMessageDelayed(DIALOGDISMISS, dismissViewTime);
                                handler.sendEmptyMessageDelayed(DISMISSVIEW, 0);
                            }
                        } else if (rows != null && rows.size() > 1) {
                            // For several rows the list replaces the dialog. The progress dialog
                            // closes at once through DIALOGDISMISS, and the list is hidden after
                            // dismissViewTime.
                            screen_report_rv.setVisibility(View.VISIBLE);
                            screen_report_ll.setVisibility(View.VISIBLE);

                            //替换之前的信息
                            mTvRecyclerTypeAdapter.changeData(returnSelfModel.getRows());

                            if (handler != null) {
                                handler.removeMessages(DISMISSVIEW);
                                handler.removeMessages(DIALOGDISMISS);
                                handler.sendEmptyMessageDelayed(DIALOGDISMISS, 0);
                                handler.sendEmptyMessageDelayed(DISMISSVIEW, dismissViewTime);
                            }
                        }

                        // 签到成功后，根据签到结果打印小票
                        handlePrintTransit(returnSelfModel);

                        if (iDataProvider != null) {
                            // Tells observers registered for ClinicRoom that the queue has
                            // changed, using the ScreenReport element as the source.
                            iDataProvider.noticeElementObservers(ScreenReportViewA.this.screenReport, ClinicRoom.class);
                        }
                    } else {
                        screen_report_rv.setVisibility(View.GONE);
                        screen_report_ll.setVisibility(View.GONE);
                        // Recovers the card number from the sent URL to show in the failure
                        // message. In the clinic screen format, the "&placeType" that follows
                        // CardNo ends the lazy match.
                        String cardNo = PatternUtil.getSubStrSimple(request.url().toString(), "&CardNo=(.*?)&");
                        SweetAlertUtil.getInstance().showFailDialog(context, (TextUtils.isEmpty(returnSelfModel.msg) ? (failStr + "(卡号:" + cardNo + ")") : (returnSelfModel.msg + "(卡号:" + cardNo + ")")), fontSize * 1.5f, Gravity.CENTER, false, true, new SweetAlertDialog.OnSweetClickListener() {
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
                    // Reached when the reply could not be parsed into a model.
                    screen_report_rv.setVisibility(View.GONE);
                    screen_report_ll.setVisibility(View.GONE);
                    SweetAlertUtil.getInstance().showFailDialog(context, failStr, fontSize * 1.5f, Gravity.CENTER, false, new SweetAlertDialog.OnSweetClickListener() {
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
            public void onError(Response response, int code, Exception e) {
                // HTTP error replies are handled like network failures: the list is hidden, a
                // retry prompt is shown, and the gate reopens after 5000 ms.
                screen_report_rv.setVisibility(View.GONE);
                screen_report_ll.setVisibility(View.GONE);
                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again), fontSize * 1.5f, Gravity.CENTER, false, new SweetAlertDialog.OnSweetClickListener() {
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

        //开个线程去读身份证,如果有身份证读卡器的话，去自动读取身份证，签到
        readIDCardThread = new ReadIDCardThread(context);
        // The reader thread starts during construction and polls until release calls requestStop.
        readIDCardThread.start();

    }

    /**
     * 读身份证线程
     */
    private class ReadIDCardThread extends Thread {
        /**
         * Auto-read switch. A successful read or three failures turn it off, and the else branch
         * in run turns it back on during the next pass that does not read.
         */
        private boolean isStartUpData = true;//是否接通身份证读卡器
        /**
         * Volatile, so the flag set by requestStop on another thread is seen by the loop.
         */
        private volatile boolean stopRequested = false;// 线程控制变量
        /**
         * Counts consecutive failed reads. At 3 it resets to 0 and posts READIDCARDFAIL.
         */
        private int readIDCardFrequency = 0;// 读取身份证的频率（连续读取不成功多次后，需要重新连接读卡器）
        private Context context;// 上下文环境
        private publicSecurityIDCardLib iDCardDevice;// 读身份证的设备
        /**
         * A single permit makes each read and its result handling exclusive; the finally block
         * releases it only if it was acquired.
         */
        private Semaphore sendSemaphore = new Semaphore(1);
        String pkName;// 包名
        /**
         * Photo buffer of 102 × 126 × 3 = 38556 bytes, zeroed before each read.
         */
        byte[] BmpFile = new byte[102 * 126 * 3];                //身份证头像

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
         * Synchronized together with the flag changes. Nulling the device makes the read branches
         * fail their device check even if the flag is checked late.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            isStartUpData = false;
            readIDCardFrequency = 0;
            iDCardDevice = null;
            interrupt();
        }

        @Override
        public void run() {
            String[] decodeInfo;
            while (!stopRequested) {
                // Read into a local once per pass, so a concurrent requestStop or device rebuild
                // cannot swap the device in the middle of a read.
                publicSecurityIDCardLib device = iDCardDevice;
                // Reads only while the shared gate is open, auto-read is on and the device reports
                // status 159. Status 0 or 523 leads to the rebuild branch below.
                if (isGoStart && isStartUpData && device != null && device.getStartFindIDCard() == 159) {      //读取外国人身份证
                    boolean isMobile = false;
                    try {
                        sendSemaphore.acquire();                                            //请求信号量
                        isMobile = true;                                                    //设置正确获取信号量标志
                        Arrays.fill(BmpFile, (byte) (0));
                        decodeInfo = new String[13];
                        if (handler != null) {
                            handler.removeMessages(READINGIDCARD);
                            // Shows the reading dialog before the blocking read; that case also
                            // schedules a 20-second timeout close.
                            handler.sendEmptyMessage(READINGIDCARD);
                        }
                        int ret = device.PICC_Reader_ForeignerIDCard(decodeInfo, BmpFile, pkName);  //外国人
                        // A negative result is a failed read. Auto-read stays on until the third
                        // failure in a row, which pauses it and posts READIDCARDFAIL.
                        if (ret < 0) {
                            isStartUpData = true;               //自动读取继续
                            readIDCardFrequency++;
                            if (readIDCardFrequency >= 3) {
                                readIDCardFrequency = 0;
                                isStartUpData = false;          //自动读取暂停
                                if (handler != null) {          //设置提示框
                                    handler.removeMessages(READIDCARDFAIL);
                                    handler.sendEmptyMessage(READIDCARDFAIL);
                                }
                            }
                        } else if (ret == 0) {                              //成功，关闭提示框
                            readIDCardFrequency = 0;        //清零
                            isStartUpData = false;          //自动读取暂停
                            if (handler != null) {
                                handler.removeMessages(DIALOGDISMISS);      //关闭读取提示框
                                handler.removeMessages(READIDCARDSUCCESS);
                                Message message = Message.obtain();
                                message.what = READIDCARDSUCCESS;
                                message.obj = decodeInfo[5];
                                handler.sendMessage(message);
                            }
                        } else if (ret == 1) {
                            readIDCardFrequency = 0;                                            //清零
                            isStartUpData = false;                                              //自动读取暂停
                            if (handler != null) {
                                handler.removeMessages(DIALOGDISMISS);                          //关闭读取提示框
                                handler.removeMessages(READIDCARDSUCCESS);
                                Message message = Message.obtain();
                                message.what = READIDCARDSUCCESS;
                                message.obj = decodeInfo[2];
                                handler.sendMessage(message);
                            }
                        }

                    } catch (InterruptedException e) {
                        // Interrupted while waiting for the permit: the thread ends; finally
                        // releases nothing because isMobile is still false.
                        return;
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    } finally {
                        if (isMobile) {                                                     //释放信号量
                            sendSemaphore.release();
                        }
                    }
                } else if (isGoStart && isStartUpData && device != null
                        && (device.getStartFindIDCard() == 0 || device.getStartFindIDCard() == 523)) {
                    //重新创建读卡设备
                    try {
                        // Replaces the device object with a new one bound to the same context and
                        // resets the failure count.
                        if (iDCardDevice != null) {
                            readIDCardFrequency = 0;
                            iDCardDevice = null;
                            iDCardDevice = new publicSecurityIDCardLib(context);
                        }
                    } catch (Exception e) {
                    }
                } else {                    //其他情况
                    // Any other state, such as the gate being closed during a lookup, clears the
                    // count and turns auto-read back on. A pause therefore lasts one pass unless
                    // isGoStart has closed in the meantime.
                    readIDCardFrequency = 0;                                                //清零
                    isStartUpData = true;                                                   //自动读取继续
                }
                try {
                    // Polls about every 100 ms. An interrupt from requestStop during the sleep
                    // ends the loop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * 保持输入框的焦点
     */
    private void keepEditFocus() {
        // Posts the refocus runnable with a 500 ms delay when the field does not have focus; the
        // runnable calls back here, repeating until focus holds.
        if (!screen_report_edit_number.isFocused()) {
            screen_report_edit_number.postDelayed(runnable, 500);
        }
    }

    /**
     * Lookup table for printHexBinary: index 0 to 15 gives one uppercase hex digit.
     */
    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

    public String getRequestUrl(String carNo) {
        // Example with url U, card 123 and device D: the third-party path gives
        // "U&PatiInfoID=123&DeviceId=D"; every other type gives
        // "U&CardNo=123&placeType=0&DeviceId=D". The card number is not URL-encoded.
        if (TextUtils.equals(businessType, BusinessType.THIRD_PARTY_SCAN_CODE_CHECKIN)) {
            // 第三方扫码签到
            return url + "&PatiInfoID=" + carNo + "&DeviceId=" + deviceId;
        } else {
            // 电子屏签到
            return url + "&CardNo=" + carNo + "&placeType=0&DeviceId=" + deviceId;
        }
    }

    /**
     * 把字节数组转换为十六进制字符串
     */
    public static String printHexBinary(byte[] data) {
        // Two characters per byte. The high nibble is masked after the shift so that negative
        // bytes index correctly; for example, byte -1 gives (−1 >> 4) & 0xF = 15, so the output is
        // "FF".
        StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }

    /**
     * 将字节数组转换为长整型(最多放入16个字节，只取前8个字节)
     *
     * @param bytes 字节数组
     * @return 转换后的长整型
     */
    public static long bytesToLong(byte[] bytes) {
        // 分配16个字节的缓冲区
        ByteBuffer buffer = ByteBuffer.allocate(16);

        // 如果字节数组超过8个字节，我们只取前8个字节
        buffer.put(bytes, 0, bytes.length);

        // 标记为读模式
        buffer.flip();

        // 从缓冲区中拿出long型
        return buffer.getLong();
    }

    /**
     * 调用JS脚本处理卡号
     *
     * @param jsEditCode JS脚本
     * @param oriCardNo 原始卡号
     * @return 处理后的卡号
     */
    public String dealCardNoFromJs(String jsEditCode, String oriCardNo) {
        try {
            // The script runs only when both the script and the card number are non-empty;
            // otherwise, or if the call throws, the original number is returned unchanged.
            if (!TextUtils.isEmpty(jsEditCode) && !TextUtils.isEmpty(oriCardNo)) {
                return JsRunHelper.callJsFunctionAndReturnString(jsEditCode, JS_FUNCTION_NAME, oriCardNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oriCardNo;

    }


    /**
     * 处理签到成功后的小票打印
     * @param returnSelfModel 签到成功后的结果
     */
    public void handlePrintTransit(ReturnSelfModel returnSelfModel) {
        // 查找元素模块的打印按钮模块
        ProgramPlayer p = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
        // Looks up a queue print button among the elements of the enclosing program player;
        // without one, nothing is printed.
        QueuePrintButton queuePrintButton = Utils.findQueuePrintButtonByElement(p.getElement());

        if (queuePrintButton != null) {
            List<QueueRow> queueRowList = returnSelfModel.getRows();
            if (queueRowList != null) {
                List<TakeTicketModel> takeTicketModels = new ArrayList<>();
                for (QueueRow queueRow : queueRowList) {
                    // Only rows with check state 1 are printed; null rows are skipped.
                    if (queueRow != null && queueRow.getCheckState() == 1) {
                        takeTicketModels.add(getTakeTicketModel(queueRow));
                    }
                }

                // 需要打印
                TakeTicketModel[] takeTicketModelArr = new TakeTicketModel[takeTicketModels.size()];
                // Printing starts only when at least one row qualified. Removing the pending
                // DIALOGDISMISS keeps that message from closing the current dialog or reopening
                // the gate at its scheduled time.
                if (takeTicketModelArr.length > 0) {
                    // 移除当前消息去打印
                    handler.removeMessages(DIALOGDISMISS);
                    queuePrintButton.printTicket(takeTicketModels.toArray(takeTicketModelArr));
                }
            }
        }

    }


    public TakeTicketModel getTakeTicketModel(QueueRow queueRow) {
        TakeTicketModel takeTicketModel = new TakeTicketModel();
        // Every field falls back to an empty string when the row has no queue, including the count
        // ahead, even though that value comes from the row itself.
        takeTicketModel.setPatientName(queueRow.getQueue() != null ? queueRow.getQueue().getPatiInfoName() : "");
        takeTicketModel.setCardNum(queueRow.getQueue() != null ? queueRow.getQueue().getPatiInfoID() : "");
        takeTicketModel.setDepartment(queueRow.getQueue() != null ? queueRow.getQueue().getDepartmentName() : "");
        takeTicketModel.setRoomName(queueRow.getQueue() != null ? queueRow.getQueue().getRoomName() : "");
        takeTicketModel.setDoctorName(queueRow.getQueue() != null ? queueRow.getQueue().getDoctorName() : "");
        // Numbers are converted with String.valueOf, so the ticket receives them as text.
        takeTicketModel.setPrintQueueNo(queueRow.getQueue() != null ? String.valueOf(queueRow.getQueue().getPrintQueueNO()) : ""); //排队号码
        takeTicketModel.setNumAhead(queueRow.getQueue() != null ? String.valueOf(queueRow.getQueueNo()) : ""); //前面人数
        takeTicketModel.setCheckProject(queueRow.getQueue() != null ? String.valueOf(queueRow.getQueue().getExaminationItemName()) : "");//检验项目

        return takeTicketModel;
    }
}
