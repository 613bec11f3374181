/*
 * Logs a person on by key: logon posts a form with the device id and card id to the download
 * server, the JSON reply is parsed on the OkHttp thread, and the outcome goes to mHandler. A
 * success, delayed by one second, logs the card on to the personal info page named by the
 * element's "personalpage" value; an error shows a toast. logout asks the element found by
 * Utils.findDElement to return home, unless that element is this one. A new logon cancels any
 * request still in flight.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.student.StudentSignInfoModel;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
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
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 这是登录组件
 * LoginElement
 */
public class LoginElement extends BaseElementView implements BasePersonalInfo {
    /**
     * Prefix for every failure toast; the server's or the exception's message is appended when it
     * is not empty.
     */
    private static final String FAILUREPROMPT = "登录失败";

    State state = State.NONE;
    private String personalInfoPageName;
    /**
     * The request in flight, kept so that a new logon can cancel the previous one.
     */
    private Call call = null;
    private Request request = null;

    private final int RESULT_SUCCESS = 1;
    private final int RESULT_ERROR = 2;

    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    private Handler mHandler;
    private String mDeviceId;
    private String url;

    public LoginElement(final Context context) {
        super(context);
        // The device id and server url are read once here; if either is empty, getStudentInfo
        // sends nothing.
        mDeviceId = Utils.getDeviceId(context);
        url = Utils.getDownloadServerWebUri(context);

        // Built without a Looper, so it binds to the looper of the constructing thread; OkHttp
        // callbacks run off that thread, so results are posted here before the toast or logon
        // runs.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case RESULT_SUCCESS:

                        StudentSignInfoModel.SecondModel secondModel =
                                (StudentSignInfoModel.SecondModel) msg.obj;

                        String cardId = secondModel.getCardId();
                        // 通知学生个人信息组件
                        boolean b1 = personalInfoPageName != null;
                        // The constant-first equals is null-safe; together with b1 it requires a
                        // page name that is neither null nor empty, and the single & evaluates
                        // both sides.
                        boolean b2 = ("").equals(personalInfoPageName) ? false : true;

                        if (b1 & b2) {
                            if (!TextUtils.isEmpty(cardId)) {
                                logonPersionalInformation(cardId, personalInfoPageName);
                            }
                        }
                        break;

                    case RESULT_ERROR:
                        String error = (String) msg.obj;

                        // An empty message, such as a null exception message, falls back to the
                        // bare prefix.
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(context, FAILUREPROMPT + error, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(context, FAILUREPROMPT, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            personalInfoPageName = element.getElementData().get("personalpage");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void logonPersionalInformation(String signId, String pageName) {
        try {
            // Any failure to find the player or to log on is swallowed with no message.
            ProgramPlayer p = (ProgramPlayer) Utils
                    .findProgramPlayerByView(element.getParent().getView());
            p.logonPersonalInfo(signId, pageName);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean doAction(final ActionData action) {
        // Matches the same action as the leave component but takes no step in any state, and
        // always returns false.
        if (
                "setdata".equals(action.get("action")) &&
                        "telephonemedian".equals(action.get("type"))) {
            if (state != State.PLAYING && state != State.PAUSED) {
                if (state == State.NONE) {
                }
            }
        }
        return false;
    }


    @Override
    public void play() {
        state = State.PLAYING;
        setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(GONE);
    }

    @Override
    public void release() {
        try {
            removeAllViews();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {

        super.doDraw(canvas);

        try {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // Draws a blank, fully transparent ARGB_8888 bitmap the size of the layout params at
            // this view's window position; sizes that are not positive make createBitmap throw,
            // which is caught and printed.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
                    location[1]
                            + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

            bmp.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void logon(String keyValue) {
        // 通过人员ID来查找到个人信息
        getStudentInfo(keyValue);
    }

    @Override
    public void logout() {
        returnHome();
    }

    private void returnHome() {
        try {
            Element elD = Utils.findDElement(element);
            // The ids are compared so that this element never sends returnHome to itself; a null
            // element or id throws and is logged.
            if (!elD.getElementData().get("id").equals(element.getElementData().get("id"))) {
                ActionData actionData = new ActionData();
                actionData.set("action", "returnHome");
                elD.doAction(actionData);
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    private void getStudentInfo(final String studentId) {

        // Cancelling first keeps only the newest lookup running.
        if (call != null) {
            call.cancel();
            call = null;
        }

        // This return comes after the cancel, so a logon without configuration still stops the
        // earlier request.
        if (TextUtils.isEmpty(mDeviceId) || TextUtils.isEmpty(url)) {
            return;
        }

        RequestBody body = new FormBody.Builder()
                .add("responderid", "classplayerresponder")
                .add("action", "getcardinfo")
                .add("deviceId", mDeviceId)
                .add("cardid", studentId)
                .add("timestamp", "" + System.currentTimeMillis())
                .build();

        request = new Request.Builder()
                .post(body)
                .url(url)
                .build();

        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                ComponentLogWriter.getLogWriter().log(e);
                // Pending error messages are removed before posting, so a burst of failures gives
                // one toast rather than a queue of them.
                mHandler.removeMessages(RESULT_ERROR);
                sendMessage(RESULT_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // body().string() reads the whole reply; an empty string is treated like a missing
                // reply.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    mHandler.removeMessages(RESULT_ERROR);
                    sendMessage(RESULT_ERROR, "返回数据为空");
                    return;
                }
                StudentSignInfoModel studentSignInfoModel = null;
                try {
                    studentSignInfoModel =
                            GSONHelper.getInstance().fromJson(result, StudentSignInfoModel.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(ex);
                    mHandler.removeMessages(RESULT_ERROR);
                    sendMessage(RESULT_ERROR, ex.getMessage());
                    return;
                }

                if (studentSignInfoModel == null) {
                    mHandler.removeMessages(RESULT_ERROR);
                    sendMessage(RESULT_ERROR, "返回数据为空");
                } else {
                    if (studentSignInfoModel.getSecond() == null) {
                        mHandler.removeMessages(RESULT_ERROR);
                        sendMessage(RESULT_ERROR, "返回数据为空");
                    } else {

                        boolean first = studentSignInfoModel.isFirst();

                        // isFirst marks success: getSecond carries the card id and is posted with
                        // a 1000 ms delay; otherwise getFourth is shown as the error text.
                        if (first) {
                            Message msg = new Message();
                            msg.what = RESULT_SUCCESS;
                            msg.obj = studentSignInfoModel.getSecond();
                            mHandler.sendMessageDelayed(msg, 1000);

                        } else {
                            mHandler.removeMessages(RESULT_ERROR);
                            sendMessage(RESULT_ERROR, studentSignInfoModel.getFourth());
                        }
                    }
                }
            }
        });
    }

    private void sendMessage(int status, Object obj) {
        // obtainMessage reuses a pooled Message already targeted at mHandler, so sendToTarget
        // queues it on that handler's thread.
        Message message = mHandler.obtainMessage(status, obj);
        message.sendToTarget();
    }
}
