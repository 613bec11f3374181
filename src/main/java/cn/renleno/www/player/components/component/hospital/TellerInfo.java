/*
 * An Android frame view that shows one staff member's photo, name, job, code and star rating in
 * its child items, and runs the logon, login, logout and password-change commands that arrive
 * through doAction. Each command is posted to mHandler. The handler then either sends a form POST
 * to the server or, when the player preference "istvmodule" is false, takes the teller data from
 * the command model or a local cache file. Network callbacks post result messages back to the same
 * handler, which updates the child items and the shared "evaluate" preference editor. Replies go
 * out through ITellerInfoCallBack using the address and port stored by setTellerInfoCallback, so
 * that method must run first for any reply to be sent. play starts the evaluate service and loads
 * the background, release stops the service, and doDraw paints a snapshot of the view onto a
 * supplied canvas.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.models.db.TellerModel;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.helper.hospital.EvaluatorHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/***
 * 职员信息组件
 */

public class TellerInfo extends BaseElementView {

    /**
     * Full-size image view added first in initView, so the element's own child items are drawn
     * above it; setTellerBackground fills it from a local file and stop hides it.
     */
    private ImageView mBackground;
    /**
     * Last drawing-cache snapshot taken in doDraw; it is kept in a field so release can recycle
     * it.
     */
    private Bitmap bitmap = null;
    private String mUploadFormat = "http://%s";
    /**
     * Reply modes handed to the callback; TellerLogon2 picks LOGIN when called for TELLER_LOGIN
     * and LOGON in every other case.
     */
    private static final String LOGON = "logon";
    private static final String LOGIN = "login";
    private static final String LOGOUT = "logout";
    private static final String CHANAGEPWD = "chanagepwd";
    private Context mContext;
    /**
     * Target of every reply; while it is null, each reply site skips the send and only the local
     * state changes.
     */
    private ITellerInfoCallBack mTellerInfoCallBack;
    /**
     * Read once in the constructor and sent in every request form.
     */
    private String mDeviceId;

    public interface ITellerInfoCallBack {
        /**
         * Receives the reply text together with the address, port and mode ("logon", "login",
         * "logout" or "chanagepwd") of the client that should get it.
         */
        void sendSocketInfo(String json, InetAddress inetAddress, int port, String mode);
    }

    private InetAddress mInetAddress;
    private int mPort;

    /**
     * Stores the callback, address and port that every later reply uses; a second call replaces
     * all three.
     */
    public void setTellerInfoCallback(ITellerInfoCallBack callBackClientRegister, InetAddress inetAddress, int port, String command) {
        mTellerInfoCallBack = callBackClientRegister;
        mInetAddress = inetAddress;
        mPort = port;

    }

    /**
     * play compares against this so that loading the background and starting the service happen
     * only on a change into PLAYING; doDraw draws nothing while it is STOPED.
     */
    State state = State.NONE;

    public TellerInfo(Context context) {
        super(context);
        mContext = context;
        mDeviceId = DataProvider.getInstance().getDeviceId();
        // One editor is created here and shared by the handler and the HTTP callback threads;
        // logout clears every key in the "evaluate" file through it.
        mPreferences = mContext.getSharedPreferences("evaluate", Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        initView(context);
    }

    /**
     * FIT_XY stretches any loaded image over the whole element, and the transparent color keeps
     * the area empty until a background is loaded.
     */
    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        backgroundParams.setMargins(0, 0, 0, 0);
        addView(mBackground, backgroundParams);
    }

    /**
     * Message codes for mHandler: doAction posts 1, 2, 3 and 6 as requests, and the login paths
     * and network callbacks post 4, 5, 7 and 8 as results.
     */
    private final int TELLER_LOGON = 1;
    private final int TELLER_LOGIN = 2;
    private final int TELLER_LOGOUT = 3;
    private final int LOGIN_SUCCESS = 4;
    private final int LOGIN_ERROR = 5;
    private final int TELLER_MODIFY = 6;
    private final int MODIFY_AFTER = 7;
    private final int LOGON_ERROR = 8;
    private final int LOGON_ERROR_NO_PHOTO = 9;

    /**
     * One client serves all three request types; only the connect phase is limited to 10 seconds.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
    private String mLoginFormat = "http://%s/sw.aspx";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Texts sent as reply strings through the callback; they are never shown in this view.
     */
    private final String CONNECTION_TIMED_OUT = "连接超时";
    private final String MODIFY_TRUE = "修改密码成功";
    private final String LOGIN_ERROR_STR = "登录失败，返回数据为空";
    private final String LOGON_ERROR_DATA_NULL = "登录失败，图片数据为空";
    private final String JSON_FORMAT_ERROR = "Json数据格式化错误";
    private final String LOGOUT_TRUE = "注销成功";
    private final String LOGIN_TRUE = "登录成功";
    private final String RESULT_NULL = "返回数据为空";
    private final String UNKNOWN_ERROR = "未知错误";

    /**
     * Bound to the looper of the thread that constructs this view, so preference writes and
     * child-item updates run on that thread whichever thread posted the message; the outer catch
     * keeps a failing message from throwing out of handleMessage.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case TELLER_LOGON:
                        EvaluateModel evaluateModelLogin = (EvaluateModel) msg.obj;
                        evaluateModelLogin.getTeller();

                        // When "istvmodule" is false the server is skipped: TellerLogon2 uses the
                        // model's teller data or the cached file, and the return leaves
                        // handleMessage at once.
                        if (!isTvModule(mContext)) {
                            TellerLogon2(evaluateModelLogin,TELLER_LOGON);
                            return;
                        }

                        try {
                            // The server URL is built fresh on each command, so a change to the
                            // download server takes effect on the next command.
                            TellerLogon(evaluateModelLogin.getAccount(),
                                    evaluateModelLogin.getPwd(),
                                    evaluateModelLogin.getCounterno(), String.format(
                                            mLoginFormat, EvaluatorHelper.getDownloadServer(mContext)));
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                        break;
                    case TELLER_LOGIN:
                        EvaluateModel evaluateModelLogin2 = (EvaluateModel) msg.obj;

                        // Same switch as logon; the network login in TellerLogin sends only the
                        // account, not the password.
                        if (!isTvModule(mContext)) {
                            TellerLogon2(evaluateModelLogin2,TELLER_LOGIN);
                            return;
                        }
                        try {
                            TellerLogin(evaluateModelLogin2.getAccount(),
                                    evaluateModelLogin2.getCounterno(), String.format(
                                            mLoginFormat, EvaluatorHelper.getDownloadServer(mContext)));
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                        break;
                    case TELLER_LOGOUT:

                        // The reply goes out before the local state is cleared, and it is sent
                        // even if nothing was logged in.
                        if(mTellerInfoCallBack != null){
                            mTellerInfoCallBack.sendSocketInfo(LOGOUT_TRUE, mInetAddress,mPort,"logout");
                        }
                        // clear removes every key in the "evaluate" preferences, including
                        // account, password and group id, and commit writes that at once.
                        mEditor.clear();
                        mEditor.commit();
                        // An empty photo with isDefault true, empty texts and zero stars reset
                        // every bound child item.
                        setItemContent("", true, "", "", "", 0);
                        break;
                    case LOGIN_SUCCESS:
                        TellerModel.SecondBean second2 = (TellerModel.SecondBean) msg.obj;
                        String photo = second2.getPhoto();

                        // An empty photo path switches the photo item to its default image instead
                        // of an empty path.
                        if(!TextUtils.isEmpty(photo)){
                            setItemContent(second2.getPhoto(), false, second2.getName(), second2.getJob(), second2.getCode(), second2.getStar());
                        }else {
                            setItemContent("", true, second2.getName(), second2.getJob(), second2.getCode(), second2.getStar());
                        }

                        // The displayed teller fields are passed to EvaluatorHelper with the
                        // shared editor after the view update; the stored photo may be empty.
                        EvaluatorHelper.setLogin(mEditor, true);
                        EvaluatorHelper.setName(mEditor, second2.getName());
                        EvaluatorHelper.setJob(mEditor, second2.getJob());
                        EvaluatorHelper.setStar(mEditor, second2.getStar());
                        EvaluatorHelper.setPhoto(mEditor, photo);
                        break;
                    case LOGIN_ERROR:
                        // msg.obj is always a String here, because every sender of LOGIN_ERROR
                        // posts one of the reply constants or server text.
                        EvaluatorHelper.setLogin(mEditor, false);
                        if (mTellerInfoCallBack != null){
                            mTellerInfoCallBack.sendSocketInfo((String) msg.obj,mInetAddress,mPort,"login");
                        }
                        break;
                    case TELLER_MODIFY:
                        // Password changes always go to the server; there is no check on the
                        // TV-module setting.
                        final EvaluateModel evaluateModelModify = (EvaluateModel) msg.obj;

                        try {
                            TellerModifyPass(evaluateModelModify.getAccount(),
                                    evaluateModelModify.getPwd(),
                                    evaluateModelModify.getNewpwd(),
                                    evaluateModelModify.getNewpwdconfirm(),
                                    String.format(mLoginFormat, EvaluatorHelper.getDownloadServer(mContext)));
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                        break;
                    case MODIFY_AFTER:
                        // Used for both success and failure of a password change, so the login
                        // flag is set to false in either case; a successful change is sent as
                        // MODIFY_TRUE with mode "chanagepwd".
                        EvaluatorHelper.setLogin(mEditor, false);
                        if (mTellerInfoCallBack != null){
                            mTellerInfoCallBack.sendSocketInfo((String) msg.obj,mInetAddress,mPort,"chanagepwd");
                        }
                        break;
                    case LOGON_ERROR:
                        // Both logon paths post this code for every failure; the String in msg.obj
                        // is forwarded with mode "logon".
                        EvaluatorHelper.setLogin(mEditor, false);
                        if (mTellerInfoCallBack != null){
                            mTellerInfoCallBack.sendSocketInfo((String) msg.obj,mInetAddress,mPort,"logon");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends a form POST with action "logon", the device id, account and password, and reads the
     * answer in OkHttp's callback thread; posId is not sent. Each result is posted to mHandler as
     * either LOGIN_SUCCESS or LOGON_ERROR with a reason.
     */
    private void TellerLogon(String name, String pwd, String posId, String url) {
        RequestBody body = new FormBody.Builder()
                .add("responderid", "EvaluateResponder")
                .add("action", "logon")
                .add("systemType", "evaluate")
                .add("deviceId", mDeviceId)
                .add("account", name)
                .add("pwd", pwd)
                .build();

        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Line breaks are stripped before the empty check, so a body holding only "\r\n"
                // counts as empty.
                String result = response.body().string().replaceAll("\r\n", "");

                if (TextUtils.isEmpty(result)) {
                    if (mHandler == null) return;
                    Message msg = mHandler.obtainMessage(LOGON_ERROR, RESULT_NULL);
                    msg.sendToTarget();
                    return;
                }

                TellerModel tellerModel;

                // A parse exception and a null result both end as JSON_FORMAT_ERROR, so the client
                // cannot tell a malformed body from one that yields no object.
                try {
                    tellerModel = GSONHelper.getInstance()
                            .fromJson(result, TellerModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);

                    if (mHandler == null) return;
                    Message msg = mHandler.obtainMessage(LOGON_ERROR, JSON_FORMAT_ERROR);
                    msg.sendToTarget();
                    return;
                }

                if (tellerModel == null) {
                    if (mHandler == null) return;
                    Message msg = mHandler.obtainMessage(LOGON_ERROR, JSON_FORMAT_ERROR);
                    msg.sendToTarget();
                    return;
                }

                // isFirst decides success; on success getSecond must carry the teller data, and
                // without it the logon is reported as failed.
                if (tellerModel.isFirst()) {
                    TellerModel.SecondBean second = tellerModel.getSecond();

                    if (second == null) {
                        if (mHandler == null) return;
                        Message msg = mHandler.obtainMessage(LOGON_ERROR, LOGIN_ERROR_STR);
                        msg.sendToTarget();
                        return;
                    }

                    // The typed account, password and the server's group id are passed to the
                    // helper only after the server accepted the logon.
                    EvaluatorHelper.setCode(mEditor, name);
                    EvaluatorHelper.setPass(mEditor, pwd);
                    EvaluatorHelper.setGroupId(mEditor, second.getGroupId());

                    // The success message is queued for the handler, but the reply below is sent
                    // directly from this callback thread, so the client can get LOGIN_TRUE before
                    // the view shows the teller.
                    Message successMsg = mHandler.obtainMessage(LOGIN_SUCCESS, second);
                    successMsg.sendToTarget();

                    if(mTellerInfoCallBack != null){
                        mTellerInfoCallBack.sendSocketInfo(LOGIN_TRUE, mInetAddress, mPort, "logon");
                    }

                } else {
                    // Server failures carry their reason in getFourth; an empty reason is replaced
                    // with UNKNOWN_ERROR.
                    if (!TextUtils.isEmpty(tellerModel.getFourth())) {
                        if (mHandler == null) return;
                        mHandler.obtainMessage(LOGON_ERROR, tellerModel.getFourth()).sendToTarget();
                    } else {
                        if (mHandler == null) return;
                        mHandler.obtainMessage(LOGON_ERROR, UNKNOWN_ERROR).sendToTarget();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Every IOException, not only a timeout, is reported to the client as
                // CONNECTION_TIMED_OUT.
                Message msg = mHandler.obtainMessage(LOGON_ERROR, CONNECTION_TIMED_OUT);
                msg.sendToTarget();
                PlayerLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * Logon or login without the server. The teller data comes from the model, or, when it or its
     * photo is missing, from a cache file named account + "_" + photo hash, e.g. "1001_ab" under
     * the work directory's "tellerinfo" folder.
     */
    private void TellerLogon2(EvaluateModel evaluateModelLogin,int log) {

        TellerModel.SecondBean second = evaluateModelLogin.getTeller();
        // Defaults for a logon; a login call switches the failure code to LOGIN_ERROR and the
        // reply mode to "login".
        int i = LOGON_ERROR;
        String callLoginInfo = LOGON;
        if(log == TELLER_LOGIN){
            i = LOGIN_ERROR;
            callLoginInfo = LOGIN;
        }
        // A teller with a null photo counts as missing, so the cached copy replaces it completely.
        if (second == null || second.getPhoto() == null) {

            try {
                String json = readFile(evaluateModelLogin.getAccount() + "_"
                        + evaluateModelLogin.getPhotoHash());

                // readFile returns "" for a file that is not there, so a missing cache and an
                // empty cache both fail with LOGON_ERROR_DATA_NULL.
                if (json == null || json.equals("")) {
                    Message msg = mHandler.obtainMessage(i, LOGON_ERROR_DATA_NULL);
                    msg.sendToTarget();

                    return;
                }

                second = new Gson().fromJson(json,
                        TellerModel.SecondBean.class);

                if (second == null) {
                    Message msg = mHandler.obtainMessage(i, LOGON_ERROR_DATA_NULL);
                    msg.sendToTarget();

                    return;
                }

            } catch (Exception e) {
                // Any read or parse error ends the same way as a missing cache.
                Message msg = mHandler.obtainMessage(i, LOGON_ERROR_DATA_NULL);
                msg.sendToTarget();

                return;
            }
        }

        try {
            // The data is written back even when it was just read from the cache; a write error is
            // ignored so a caching problem never blocks the login.
            String json = new Gson().toJson(second);
            writeFile(json, evaluateModelLogin.getAccount()
                    + "_"
                    + evaluateModelLogin.getPhotoHash());
        } catch (Exception e) {

        }

        EvaluatorHelper.setCode(mEditor, evaluateModelLogin.getAccount());

        // The password is passed on only when one was given, so a login command without a password
        // does not pass an empty one.
        if (evaluateModelLogin.getPwd() != null && !"".equals(evaluateModelLogin.getPwd())) {
            EvaluatorHelper.setPass(mEditor, evaluateModelLogin.getPwd());
        }

        EvaluatorHelper.setGroupId(mEditor, second.getGroupId());

        // Here the method already runs on the handler thread, so the reply below is sent before
        // the queued success message is handled.
        Message successMsg = mHandler.obtainMessage(LOGIN_SUCCESS, second);
        successMsg.sendToTarget();

        if (mTellerInfoCallBack != null){
            mTellerInfoCallBack.sendSocketInfo(LOGIN_TRUE,mInetAddress,mPort,callLoginInfo);
        }

    }

    /***
     * 自动登录
     */
    private void TellerLogin(String account, String posId, String url) {
        // Network login: action "getaccountinfo" with only the device id and account. Success
        // passes the account and group id to the helper and posts LOGIN_SUCCESS; every failure
        // posts LOGIN_ERROR.
        RequestBody body = new FormBody.Builder()
                .add("responderid", "EvaluateResponder")
                .add("action", "getaccountinfo")
                .add("deviceId", mDeviceId)
                .add("account", account)
                .build();

        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same empty, parse and null checks as in TellerLogon, but failures use
                // LOGIN_ERROR, whose handler replies with mode "login".
                String result = response.body().string().replaceAll("\r\n", "");

                if (TextUtils.isEmpty(result)) {
                    Message msg = mHandler.obtainMessage(LOGIN_ERROR, RESULT_NULL);
                    msg.sendToTarget();
                    return;
                }

                TellerModel tellerModel;

                try {
                    tellerModel = GSONHelper.getInstance()
                            .fromJson(result, TellerModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);
                    Message msg = mHandler.obtainMessage(LOGIN_ERROR, JSON_FORMAT_ERROR);
                    msg.sendToTarget();
                    return;
                }

                if (tellerModel == null) {
                    Message msg = mHandler.obtainMessage(LOGIN_ERROR, JSON_FORMAT_ERROR);
                    msg.sendToTarget();
                    return;
                }

                if (tellerModel.isFirst()) {
                    TellerModel.SecondBean second = tellerModel.getSecond();

                    if (second == null) {
                        Message msg = mHandler.obtainMessage(LOGIN_ERROR, LOGIN_ERROR_STR);
                        msg.sendToTarget();
                        return;
                    }

                    // No password comes with this path, so only the account code and group id are
                    // passed on before the success message.
                    EvaluatorHelper.setCode(mEditor, account);
                    EvaluatorHelper.setGroupId(mEditor, second.getGroupId());
                    Message successMsg = mHandler.obtainMessage(LOGIN_SUCCESS, second);
                    successMsg.sendToTarget();
                    if(mTellerInfoCallBack != null){
                        mTellerInfoCallBack.sendSocketInfo(LOGIN_TRUE, mInetAddress, mPort, "login");
                    }
                } else {
                    // The server's reason from getFourth is forwarded when present; otherwise
                    // UNKNOWN_ERROR is sent.
                    if (!TextUtils.isEmpty(tellerModel.getFourth())) {
                        mHandler.obtainMessage(LOGIN_ERROR, tellerModel.getFourth()).sendToTarget();
                    } else {
                        mHandler.obtainMessage(LOGIN_ERROR, UNKNOWN_ERROR).sendToTarget();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mHandler.obtainMessage(LOGIN_ERROR, CONNECTION_TIMED_OUT);
                msg.sendToTarget();
                PlayerLogWriter.getLogWriter().log(e);
            }
        });
    }

    /***
     * 修改密码
     */
    protected void TellerModifyPass(String account, String oldpwd,
                                    String modifyPass, String modifyPassConfirm, String url) {
        // Sends the old password and both new entries exactly as given; whether they match is
        // decided only by the server's isFirst answer.
        RequestBody body = new FormBody.Builder()
                .add("responderid", "EvaluateResponder")
                .add("action", "modifypassword")
                .add("deviceId", mDeviceId)
                .add("account", account)
                .add("pwd", oldpwd)
                .add("newpwd", modifyPass)
                .add("newpwdconfirm", modifyPassConfirm)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every outcome below is posted as MODIFY_AFTER, differing only in the reply text.
                String result = response.body().string().replaceAll("\r\n", "");

                if (TextUtils.isEmpty(result)) {
                    Message msg = mHandler.obtainMessage(MODIFY_AFTER, RESULT_NULL);
                    msg.sendToTarget();
                    return;
                }

                TellerModel tellerModel;

                try {
                    tellerModel = GSONHelper.getInstance()
                            .fromJson(result, TellerModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);
                    Message msg = mHandler.obtainMessage(MODIFY_AFTER, JSON_FORMAT_ERROR);
                    msg.sendToTarget();
                    return;
                }

                if (tellerModel == null) {
                    Message msg = mHandler.obtainMessage(MODIFY_AFTER, JSON_FORMAT_ERROR);
                    msg.sendToTarget();
                    return;
                }

                if (tellerModel.isFirst()) {
                    // Only after the server accepted the change is the new password passed to the
                    // helper.
                    EvaluatorHelper.setPass(mEditor, modifyPass);
                    Message successMsg = mHandler.obtainMessage(MODIFY_AFTER, MODIFY_TRUE);
                    successMsg.sendToTarget();
                } else {
                    if (!TextUtils.isEmpty(tellerModel.getFourth())) {
                        mHandler.obtainMessage(MODIFY_AFTER, tellerModel.getFourth()).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MODIFY_AFTER, UNKNOWN_ERROR).sendToTarget();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException is reported as CONNECTION_TIMED_OUT, the same as for logon and
                // login.
                Message msg = mHandler.obtainMessage(MODIFY_AFTER, CONNECTION_TIMED_OUT);
                msg.sendToTarget();
                PlayerLogWriter.getLogWriter().log(e);
            }
        });
    }


    @Override
    public boolean doAction(ActionData action) {
        // Only "setdata" actions are handled; any other action returns false and is left to other
        // handlers.
        if (action.get("action").equals("setdata")) {//设置数据
            EvaluateModel evaluateModel = action.getEvaluateModel();
            // A setdata action without an evaluate model returns false.
            if (evaluateModel == null) return false;
            if (mHandler != null) {
                // Commands are matched exactly and case-sensitively; each posts one message and
                // returns true.
                if (evaluateModel.getCommand().equals("logon")) {
                    Message msg = mHandler.obtainMessage(TELLER_LOGON, evaluateModel);
                    msg.sendToTarget();
                    return true;
                }
                if (evaluateModel.getCommand().equals("login")) {
                    Message msg = mHandler.obtainMessage(TELLER_LOGIN, evaluateModel);
                    msg.sendToTarget();
                    return true;
                }
                if (evaluateModel.getCommand().equals("logout")) {
                    Message msg = mHandler.obtainMessage(TELLER_LOGOUT);
                    msg.sendToTarget();
                    return true;
                }
                if (evaluateModel.getCommand().equals("chanagepwd")) {
                    Message msg = mHandler.obtainMessage(TELLER_MODIFY, evaluateModel);
                    msg.sendToTarget();
                    return true;
                }
            }
            // An unknown command, or a missing handler, still returns true for a setdata action,
            // even though nothing is posted.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // The stored element is the one setItemContent and setTellerBackground later read from.
        this.element = element;

    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        ViewGroup.LayoutParams layureParams = getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layureParams.width, layureParams.height);
        params.setMargins(0, 0, 0, 0);

        // Only the change into PLAYING loads the background and starts the service; a repeated
        // play call just keeps the view visible.
        if (state != State.PLAYING) {
            // Load the background image if given
            setTellerBackground();
            // An explicit intent with the service action and this app's package; release stops the
            // same service with a matching intent.
            Intent intent = new Intent();
            intent.setAction("cn.renleno.www.player.service.EvaluateServer");
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
            mBackground.setVisibility(VISIBLE);

        }
        state = State.PLAYING;
    }

    /**
     * 填充数据(显示的内容)
     */
    private void setItemContent(String photo, boolean isDefault, String name, String job, String code, int star) {
        // Writes into the element's child views. Only TellerInfoItem children are changed; a child
        // without "infoType" is the photo slot, and the others pick their value by "bindcontent".
        if (element == null) return;
        List<Element> elements = element.getChildren();
        if (elements == null || elements.size() == 0) return;
        for (Element tmpElement : elements) {
            View tmpElementView = tmpElement.getView();
            if (tmpElementView instanceof IElementView) {
                if(tmpElementView instanceof TellerInfoItem){
                    TellerInfoItem tellerInfoItem = (TellerInfoItem) tmpElementView;
                    // An empty "infoType" marks the photo item, which also gets the isDefault
                    // flag.
                    if(TextUtils.isEmpty(tmpElement.getElementData().get("infoType"))){//照片
                        tellerInfoItem.setItemContent(true,photo,false,0,isDefault);
                    }else {
                        // Keys other than name, job, code and star are left unchanged; the star
                        // item gets an empty text and the numeric rating.
                        String key = tmpElement.getElementData().get("bindcontent");
                        if(key.equals("name"))tellerInfoItem.setItemContent(false,name,false,0,false);
                        else if(key.equals("job"))tellerInfoItem.setItemContent(false,job,false,0,false);
                        else if(key.equals("code"))tellerInfoItem.setItemContent(false,code,false,0,false);
                        else if(key.equals("star"))tellerInfoItem.setItemContent(false,"",true,star,false);
                    }
                }
            }
        }
    }

    /**
     * 设置背景--本地
     */
    private void setTellerBackground(){

        // The path is the data provider's file prefix plus the "background" value; with an empty
        // value or no file on disk, the view keeps its transparent background.
        String background = element.getElementData().get("background");
        if (TextUtils.isEmpty(background)) {
            return;
        }

        String image = element.getDataProvider().getFilePrefix() + background;

        File file = new File(image);

        if(!file.exists()){
            return;
        }

        // Picasso loads the file off the calling thread and sets it into mBackground when it is
        // ready.
        Picasso.get().load(file).into(mBackground);
    }

    @Override
    public void pause() {
        // Pausing only records the state; the view stays visible and doDraw keeps drawing.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Both the view and its background are hidden, and the STOPED state makes doDraw return at
        // once.
        setVisibility(GONE);
        mBackground.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Stops the service that play started, then frees the snapshot and children.
        Intent intent = new Intent();
        intent.setAction("cn.renleno.www.player.service.EvaluateServer");
        intent.setPackage(mContext.getPackageName());
        mContext.stopService(intent);

        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            // This also removes mBackground, so a later play would not show a background.
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        // Always false; this element does not ask to be drawn above others.
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Paints this view onto the given canvas at its place in the window, using a snapshot
            // from the drawing cache.
            if (state == State.STOPED) return;
            this.setDrawingCacheEnabled(true);

            if(mBackground.getVisibility() == VISIBLE){
                mBackground.setDrawingCacheEnabled(true);
            }

            // The cache is turned on just above so that this call can build a bitmap of the
            // current content.
            bitmap = getDrawingCache();//draw中调用

            if (bitmap == null) return;

            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            int[] location = new int[2];

            getLocationInWindow(location);

            // Destination uses the window position and layout size; at location (100, 50) with a
            // 400 by 300 layout, the rect is (100, 50, 500, 350).
            Rect destRect = new Rect(location[0], location[1], location[0] + layoutParams.width, location[1] + layoutParams.height);

            // The whole snapshot is scaled into the destination rect.
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());

            // Turning the cache off after the draw means the next doDraw builds a fresh snapshot
            // of the current content.
            this.setDrawingCacheEnabled(false);
            if(mBackground.getVisibility() == VISIBLE){
                mBackground.setDrawingCacheEnabled(false);
            }

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * A missing "istvmodule" value counts as true, so the server path is the default; only a
     * stored false, or an error while reading, selects the offline path.
     */
    private boolean isTvModule(Context context) {
        try {
            return context.getSharedPreferences("player",
                    Context.MODE_PRIVATE).getBoolean("istvmodule", true);
        } catch (Exception e) {
            return false;
        }
    }

    /*
    缓存职员信息
     */
    private void writeFile(String json, String fileName) throws Exception {
        // Stores the teller JSON as GB2312 bytes under the work directory's "tellerinfo" folder,
        // replacing any file with the same name.
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);
        File dDirectory = new File(configurationManager.getWorkDirectory());
        File mediaDirectory = new File(dDirectory, "tellerinfo");

        // 如果目录不存在，则创建一个目录
        if (!mediaDirectory.exists()) {
            // mkdir creates only the last folder, so the work directory must already exist for the
            // write to succeed.
            mediaDirectory.mkdir();
        }

        File file = new File(mediaDirectory, fileName);

        // The old file is deleted and recreated, so the append-mode stream below writes into an
        // empty file.
        if (file.exists()) {
            file.delete();
        }

        file.createNewFile();
        FileOutputStream stream = new FileOutputStream(file, true);
        stream.write(json.getBytes("gb2312"));
        stream.close();
    }

    /**
     * Reads the whole cache file as GB2312 text in 1024-byte chunks; a missing file gives "".
     */
    private String readFile(String fileName) throws Exception {
        String str = "";

        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);
        File dDirectory = new File(configurationManager.getWorkDirectory());
        File mediaDirectory = new File(dDirectory, "tellerinfo");

        // 如果目录不存在，则创建一个目录
        if (!mediaDirectory.exists()) {
            // The folder is created even on a read, so a later writeFile finds it present.
            mediaDirectory.mkdir();
        }

        File file = new File(mediaDirectory, fileName);

        if (!file.exists()) {
            return "";
        }

        FileInputStream in = new FileInputStream(file);
        byte[] buff = new byte[1024];
        int len = 0;

        while ((len = in.read(buff)) != -1) {
            str += new String(buff, 0, len, "gb2312");
        }
        in.close();

        return str;
    }

}
