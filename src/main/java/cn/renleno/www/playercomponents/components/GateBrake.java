/*
 * Gate-control element: a background thread polls the server every minute for the personnel list
 * tied to this device and for the gate opening-time schedule. Network callbacks pass results to a
 * Handler through sendMessage, and the handler stores them or writes status text into the single
 * TextView. recognize(cardId) queues a check that passes only when the card has open permission
 * and the current time falls inside the schedule, and then calls openGateBrake, which writes a
 * debug log entry. setElement starts the polling and release stops it.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.gate.GateOpenTimes;
import cn.renleno.www.models.gate.GatePersonalInfo;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.OkHttpUtils;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.dutytime.DutyTimeGroup;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 闸机控制
 */

public class GateBrake extends BaseElementView {
    private final static String TAG = GateBrake.class.getName();
    /**
     * Message codes for the handler; the error, success and show codes only put the message text
     * into the TextView.
     */
    private final static int RESULT_ERROR = 2;
    private final static int RESULT_SUCEES = 3;
    private final static int SHOW_VIEW = 1;
    private final static int DETERMINE = 4;
    private final static int REQUEST_SCHEDULE_SUCCESS = 5;
    private final static int REQUEST_GATE_SUCCESS = 6;
    private TextView textView;
    private String cardId = "";
    private Element element;
    private RequestThread requestThread;
    /**
     * Opening-time schedule; null until the first schedule response arrives, and replaced whole on
     * each later one.
     */
    DutyTimeGroup dutyTimeGroup;
    private String url;
    private String deviceId;
    /**
     * Personnel list from the server; while it is null every card check fails.
     */
    private List<GatePersonalInfo.Info> gatePersonalInfoList;

    public GateBrake(Context context) {
        super(context);
        textView = new TextView(context);


        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(paramsItemValue);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        addView(textView);

        // Device id and server URL are read once here and reused by every request.
        deviceId = Utils.getDeviceId(context);
        url = Utils.getDownloadServerWebUri(context);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so every
     * field set from a message is written on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_VIEW:
                    showUi((String) msg.obj);
                    break;
                case RESULT_ERROR:
                    showUi((String) msg.obj);
                    break;
                case RESULT_SUCEES:
                    showUi((String) msg.obj);
                    break;
                case DETERMINE:
                    if (msg.obj instanceof String)
                        openDetermine((String) msg.obj);
                    break;
                case REQUEST_SCHEDULE_SUCCESS:
                    requestScheduleSuccess(msg.obj);
                    break;
                case REQUEST_GATE_SUCCESS:
                    requestGatePersonalInfoSuccess(msg.obj);
                    break;
            }
        }
    };

    /**
     * Only queues the check; no result comes back to the caller.
     */
    public void recognize(String cardId) {
        sendMessage(DETERMINE, cardId);
    }

    /**
     * The && short-circuits, so the schedule is consulted only for a permitted card; both checks
     * must pass for the gate to open.
     */
    private boolean openDetermine(String cardId) {
        boolean result = true;
        result &= personalDetermine(cardId) && timeDetermine(cardId);

        if (result) {
            openGateBrake();
        }
        return result;
    }

    private boolean timeDetermine(String cardId) {
        boolean result = true;
        // schedule not loaded yet
        if (dutyTimeGroup == null) return false;
        Calendar calendar = Calendar.getInstance();

        result &= dutyTimeGroup.isInTime(calendar);
        return result;
    }

    /**
     * Card ids match ignoring case, and the first entry that has open permission and a matching id
     * returns true.
     */
    private boolean personalDetermine(String cardId) {
        boolean result = false;
        if (gatePersonalInfoList == null) return false;
        if (cardId == null) return false;
        for (GatePersonalInfo.Info gatePersonalInfo : gatePersonalInfoList) {
            if (gatePersonalInfo.getIsOpenPermission() &&
                    cardId.equalsIgnoreCase(gatePersonalInfo.getCardId())) {
                return true;
            }
        }
        return result;
    }


    private void openGateBrake() {
        Log.d(TAG, "openGateBrake");
    }

    @Override
    public boolean topMost() {
        return true;
    }


    @Override
    public boolean doAction(ActionData actionData) {
        return false;
    }

    /**
     * Removing pending messages with the same code first means only the newest of each kind is
     * handled: two recognize calls made before the handler runs check only the second card.
     */
    private void sendMessage(int what, Object obj) {
        handler.removeMessages(what);
        Message message = handler.obtainMessage(what, obj);
        message.sendToTarget();
    }

    private void showUi(String s) {
        textView.setText(s);
    }

    @Override
    public void prepare() {

    }

    public void measureData(String data) {

    }

    @Override
    public void doDraw(Canvas canvas) {

    }

    /**
     * Black and size 40 are used when the color or the size does not parse.
     */
    private void setTextProp(ElementData elementData) {
        // 默认黑色
        int fontColor = Color.BLACK;
        String fontcolor = elementData.get("textColor");
        try {
            fontColor = Color.parseColor(fontcolor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 字大小
        String strFontSize = elementData.get("fontSize");
        float fontSize = 40f;
        try {
            fontSize = Float.parseFloat(strFontSize);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        textView.setTextColor(fontColor);
        textView.setTextSize(fontSize);


    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        ElementData elementData = element.getElementData();
        setTextProp(elementData);
        // Each call stops any earlier polling thread, then creates and starts a new one, which
        // makes its first requests right away.
        if (requestThread != null) {
            requestThread.stopThread();
        }
        requestThread = new RequestThread();
        requestThread.startThread();
    }


    @Override
    public void play() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {

    }

    /**
     * Polls until stopThread is called; each pass sends the personnel request, then the schedule
     * request, then sleeps REQUEST_TIME (60,000 ms, one minute).
     */
    class RequestThread extends Thread {
        private boolean isStop = true;
        private final static long REQUEST_TIME = 1000 * 60;

        private RequestThread() {
        }

        /**
         * The interrupt cuts the sleep short, and the loop then sees isStop and exits; join blocks
         * the caller until run returns.
         */
        public void stopThread() {
            isStop = true;
            interrupt();
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * A Thread can be started only once, so setElement creates a new instance each time.
         */
        public void startThread() {
            isStop = false;
            start();

        }

        @Override
        public void run() {
            while (!isStop) {
                requestGatePersonalInfo();
                requestSchedule();
                try {
                    Thread.sleep(REQUEST_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts with this device's id; an empty body, a parse failure or a false first flag each send
     * error text, while a true flag hands the second value to the handler.
     */
    public void requestGatePersonalInfo() {
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(RESULT_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    sendMessage(RESULT_ERROR, "返回数据为空");
                    return;
                }
                GatePersonalInfo gatePersonalInfo;
                try {
                    gatePersonalInfo = GSONHelper.getInstance().fromJson(result, GatePersonalInfo.class);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    sendMessage(RESULT_ERROR, e.getMessage());
                    return;
                }
                if (gatePersonalInfo.getFirst()) {
                    sendMessage(REQUEST_GATE_SUCCESS, gatePersonalInfo.getSecond());
                } else {
                    sendMessage(RESULT_ERROR, "");
                }
            }
        };
        Map<String, String> paras = new HashMap<>();
        paras.put("responderID", "EBPlayerResponder");
        paras.put("action", "getgatepersonalinfo");
        paras.put("deviceId", deviceId);

        OkHttpUtils.httpPost(url, paras, null, callback);
    }

    /**
     * Replaces the whole list at once; a null result keeps the previous one.
     */
    public void requestGatePersonalInfoSuccess(Object obj) {
        if (obj != null) {
            try {
                gatePersonalInfoList = (List<GatePersonalInfo.Info>) obj;
            } catch (ClassCastException e) {

            }
        }
    }

    /**
     * Unlike the personnel request, no device id is sent. A successful response with a null list
     * sends nothing, so the current schedule stays in use.
     */
    public void requestSchedule() {
        Map<String, String> paras = new HashMap<>();
        paras.put("responderID", "EBPlayerResponder");
        paras.put("action", "getgateopentimes");

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(RESULT_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    sendMessage(RESULT_ERROR, "返回数据为空");
                    return;
                }
                GateOpenTimes gateOpenTimes;
                try {
                    gateOpenTimes = GSONHelper.getInstance().fromJson(result, GateOpenTimes.class);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    sendMessage(RESULT_ERROR, e.getMessage());
                    return;
                }
                if (gateOpenTimes.getFirst()) {
                    ArrayList<String> list = gateOpenTimes.getSecond();
                    if (list != null) {
                        sendMessage(REQUEST_SCHEDULE_SUCCESS,list);
                    }
                } else {
                    sendMessage(RESULT_ERROR, "");
                }

            }
        };

        OkHttpUtils.httpPost(url, paras, null, callback);

    }

    /**
     * Builds a fresh DutyTimeGroup for each schedule, so entries from an older schedule are never
     * mixed into a new one.
     */
    public void requestScheduleSuccess(Object obj) {
        if (obj != null) {
            dutyTimeGroup = new DutyTimeGroup();
            dutyTimeGroup.setList((ArrayList<String>) obj);
        }
    }

    /**
     * Hides the view and clears item play status; polling keeps running until release.
     */
    @Override
    public void stop() {
        try {
            setVisibility(View.GONE);
            List<ItemData> itemdatas = element.getElementData().getItems();
            clearPlayStatus(itemdatas);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * The thread is stopped first, blocking until it exits; if setElement never ran, element is
     * null and the resulting exception is logged.
     */
    @Override
    public void release() {
        if (requestThread != null) {
            requestThread.stopThread();
            requestThread = null;
        }
        try {
            List<ItemData> itemdatas = element.getElementData().getItems();
            clearPlayStatus(itemdatas);

            if (getChildCount() > 0) {
                removeAllViews();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
