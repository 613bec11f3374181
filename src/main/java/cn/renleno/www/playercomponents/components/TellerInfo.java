/*
 * Shows a service staff member's profile inside a player layout: doAction turns incoming commands
 * into messages on a Handler, and the Handler updates the child TellerInfoItem views with photo,
 * name, job, code and star rating. Logon and auto-login either post a form with OkHttp to the
 * download server's sw.aspx address (when the player preference istvmodule is true or missing) or
 * reuse the teller data carried in the command, falling back to a JSON copy cached on external
 * storage. Password changes always go over the network. Every outcome becomes a Handler message
 * that writes login state into the "evaluate" SharedPreferences and reports back through
 * ITellerInfoCallBack to the address and port stored by setTellerInfoCallback. play starts and
 * release stops the evaluate service, and doDraw copies the view's drawing cache onto an outside
 * canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.db.TellerModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Utils;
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 业务人员信息
 */

public class TellerInfo extends BaseElementView {

    /**
     * Action of the service intent; play starts it and release stops it, both restricted to this
     * app's own package.
     */
    private final static String SERVICE_EVALUATE = "cn.renleno.www.player.evaluate.EvaluateServer";
    private ImageView mBackground;
    /**
     * Codes from TELLER_LOGON to TELLER_LOGOUT, plus TELLER_MODIFY, are requests queued by
     * doAction; the Handler decides per code whether to go to the network or work locally.
     */
    private final int TELLER_LOGON = 0x01;//业务人员登录
    private final int TELLER_LOGIN = 0x02;//业务人员自动登录
    private final int TELLER_LOGOUT = 0x03;//业务人员注销
    /**
     * LOGIN_SUCCESS, LOGIN_ERROR, MODIFY_AFTER and LOGON_ERROR are results posted from OkHttp
     * callbacks or TellerLogon2, so all view and preference updates for a result happen on the
     * Handler's thread.
     */
    private final int LOGIN_SUCCESS = 0x04;//登录成功，回显

    private final int LOGIN_ERROR = 0x05;//自动登录失败
    private final int TELLER_MODIFY = 0x06;//业务人员修改密码
    private final int MODIFY_AFTER = 0x07;//修改密码结果
    private final int LOGON_ERROR = 0x08; // 业务人员登录失败
    private final int LOGON_ERROR_NO_PHOTO = 0x09; // 业务人员登录失败
    /**
     * Texts passed as the desc argument of ITellerInfoCallBack.sendSocketInfo;
     * CONNECTION_TIMED_OUT is sent for any IOException reaching onFailure, not only timeouts.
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
    private InetAddress mInetAddress;
    private int mPort;
    private ITellerInfoCallBack mTellerInfoCallBack;
    /**
     * Last drawing-cache snapshot taken in doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    private String mUploadFormat = "http://%s";
    /**
     * play does its one-time work only when the state is not PLAYING, and doDraw draws nothing
     * while the state is STOPED.
     */
    State state = State.NONE;
    private Context mContext;
    private SharedPreferences mPreferences;
    private String mDeviceId;
    /**
     * One client shared by all requests, with a 10-second connect timeout; a failed connect ends
     * in onFailure.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
    private String mLoginFormat = "http://%s/sw.aspx";

    /**
     * Receives each result text together with the command string of the request it answers, so the
     * receiver can match a reply to logon, login, logout or chanagepwd.
     */
    public interface ITellerInfoCallBack {
        void sendSocketInfo(String desc, InetAddress address, int port, String command);
    }

    /**
     * Compared with EvaluateModel.getCommand in doAction and sent back unchanged as the command
     * argument of each reply.
     */
    private static final String LOGON = "logon";
    private static final String LOGIN = "login";
    private static final String LOGOUT = "logout";
    private static final String CHANAGEPWD = "chanagepwd";

    /**
     * Single editor on the "evaluate" preferences shared by the Handler and the network callbacks;
     * the Utils setters write the login flag, account, password, group id and profile through it.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Created without a Looper, so it runs on the thread that built the view; OkHttp callbacks
     * post here instead of touching views from their worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An exception in any case, for example a msg.obj of the wrong type, is printed and
            // that message is dropped.
            try {
                switch (msg.what) {
                    case TELLER_LOGON:// 业务人员登录
                        EvaluateModel evaluateModelLogin = (EvaluateModel) msg.obj;
                        evaluateModelLogin.getTeller();
                        // TV mode sends the account and password to the server; otherwise
                        // TellerLogon2 with log 1 answers with LOGON_ERROR and the "logon"
                        // command.
                        if (isTvModule(mContext)) {
                            try {
                                TellerLogon(evaluateModelLogin.getAccount(), evaluateModelLogin.getPwd(), evaluateModelLogin.getCounterno(), String.format(mLoginFormat, Utils.getDownloadServer(mContext)));
                            } catch (Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                            }
                        } else {
                            TellerLogon2(evaluateModelLogin, 1);
                        }
                        break;
                    case TELLER_LOGIN:// 业务人员自动登录
                        EvaluateModel evaluateModelLoginr = (EvaluateModel) msg.obj;
                        // Auto-login sends only the account; outside TV mode, log 2 makes
                        // TellerLogon2 answer with LOGIN_ERROR and the "login" command.
                        if (isTvModule(mContext)) {
                            try {
                                TellerLogin(evaluateModelLoginr.getAccount(), evaluateModelLoginr.getCounterno(), String.format(mLoginFormat, Utils.getDownloadServer(mContext)));
                            } catch (Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                            }
                        } else {
                            TellerLogon2(evaluateModelLoginr, 2);
                        }
                        break;
                    case TELLER_LOGOUT:// 业务人员注销
                        if (mTellerInfoCallBack != null) {
                            // The reply is sent before the state is cleared; clear removes every
                            // key in "evaluate", including account, password and login flag.
                            mTellerInfoCallBack.sendSocketInfo(LOGOUT_TRUE, mInetAddress, mPort, LOGOUT);
                        }
                        mEditor.clear();
                        // commit writes synchronously, so the cleared state is on disk before the
                        // items are blanked.
                        mEditor.commit();

                        // An empty photo with showLogoDefault true makes the photo item show its
                        // default logo, and the star count drops to 0.
                        setItemContent("", true, "", "", "", 0);

                        break;
                    case TELLER_MODIFY://业务人员修改密码
                        EvaluateModel evaluateModelModify = (EvaluateModel) msg.obj;
                        try {
                            TellerModifyPass(evaluateModelModify.getAccount(), evaluateModelModify.getPwd(), evaluateModelModify.getNewpwd(),
                                    evaluateModelModify.getNewpwdconfirm(), String.format(mLoginFormat, Utils.getDownloadServer(mContext)));
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                        break;
                    // A non-empty photo is shown as is, otherwise the default logo; the profile is
                    // then saved so the login flag is true only after the views are filled.
                    case LOGIN_SUCCESS:
                        TellerModel.SecondBean second = (TellerModel.SecondBean) msg.obj;
                        String photo = second.getPhoto();
                        if (!TextUtils.isEmpty(photo)) {
                            setItemContent(second.getPhoto(), false, second.getName(), second.getJob(), second.getCode(), second.getStar());
                        } else {
                            setItemContent("", true, second.getName(), second.getJob(), second.getCode(), second.getStar());
                        }
                        Utils.setLogin(mEditor,true);
                        Utils.setName(mEditor,second.getName());
                        Utils.setJob(mEditor,second.getJob());
                        Utils.setStar(mEditor,second.getStar());
                        Utils.setPhoto(mEditor,photo);
                        break;
                    // Each failure clears the login flag and forwards the text in msg.obj with the
                    // command of the failed request.
                    case LOGIN_ERROR:
                        Utils.setLogin(mEditor,false);
                        if (mTellerInfoCallBack != null) {
                            mTellerInfoCallBack.sendSocketInfo((String) msg.obj, mInetAddress, mPort, LOGIN);
                        }
                        break;
                    case LOGON_ERROR:
                        Utils.setLogin(mEditor,false);
                        if (mTellerInfoCallBack != null) {
                            mTellerInfoCallBack.sendSocketInfo((String) msg.obj, mInetAddress, mPort, LOGON);
                        }
                        break;
                    // Every password-change result, including MODIFY_TRUE, clears the login flag
                    // before the text is forwarded with chanagepwd.
                    case MODIFY_AFTER:
                        Utils.setLogin(mEditor,false);
                        if (mTellerInfoCallBack != null) {
                            mTellerInfoCallBack.sendSocketInfo((String) msg.obj, mInetAddress, mPort, CHANAGEPWD);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 业务人员信息构造器
     *
     * @param context
     */
    public TellerInfo(Context context) {
        super(context);
        mContext = context;
        // The device id is read once here and sent with every form request.
        mDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        mPreferences = mContext.getSharedPreferences("evaluate", Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        initView(context);
    }

    /**
     * 需要设备返回值的情况
     *
     * @param inetAddress
     * @param port
     * @param command
     */
    public void setTellerInfoCallback(ITellerInfoCallBack tellerInfoCallBack, InetAddress inetAddress, int port, String command) {
        // Replies go to the last receiver and address set here; until this is called, results only
        // update the views and preferences.
        mTellerInfoCallBack = tellerInfoCallBack;
        mInetAddress = inetAddress;
        mPort = port;
    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(final Context context) {
        mBackground = new ImageView(context);
        // FIT_XY stretches the background image to the full size of the view regardless of its
        // aspect ratio.
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        flp.setMargins(0, 0, 0, 0);
        addView(mBackground, flp);
    }

    /**
     * 业务员登录
     */
    private void TellerLogon(final String code, final String pass, String counterfo, String url) {
        // Form post for a password logon; the server's JSON answer is parsed into TellerModel,
        // where isFirst means success, getSecond holds the profile and getFourth the error text.
        RequestBody body = new FormBody.Builder()
                .add("responderid", "EvaluateResponder")
                .add("action", "logon")
                .add("systemType", "evaluate")
                .add("deviceId", mDeviceId)
                .add("account", code)
                .add("pwd", pass)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the request on an OkHttp worker thread, so results reach the views only
        // through mHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mHandler.obtainMessage(LOGON_ERROR, CONNECTION_TIMED_OUT);
                message.sendToTarget();
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only CRLF pairs are stripped before parsing; the body is read once and may be
                // consumed only once.
                String result = response.body().string().replaceAll("\r\n", "");
                if (TextUtils.isEmpty(result)) {
                    if(mHandler != null) {
                        Message message = mHandler.obtainMessage(LOGON_ERROR, RESULT_NULL);
                        message.sendToTarget();
                    }
                } else {
                    TellerModel tellerModel;
                    try {
                        tellerModel = GSONHelper.getInstance().fromJson(result, TellerModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        if(mHandler != null) {
                            Message message = mHandler.obtainMessage(LOGON_ERROR, JSON_FORMAT_ERROR);
                            message.sendToTarget();
                        }
                        return;
                    }
                    // A JSON body of "null" parses to null without throwing and is reported as a
                    // format error.
                    if (tellerModel == null) {
                        if (mHandler == null) {
                            return;
                        }

                        Message message = mHandler.obtainMessage(LOGON_ERROR, JSON_FORMAT_ERROR);
                        message.sendToTarget();
                        return;
                    }
                    if (tellerModel.isFirst()) {
                        TellerModel.SecondBean second = tellerModel.getSecond();
                        if (second == null) {
                            if(mHandler != null) {
                                Message message = mHandler.obtainMessage(LOGON_ERROR, LOGIN_ERROR_STR);
                                message.sendToTarget();
                            }
                        } else {
                            // Account, password and group id are saved only after a successful
                            // answer that includes a profile.
                            Utils.setCode(mEditor, code);
                            Utils.setPass(mEditor, pass);
                            Utils.setGroupId(mEditor, second.getGroupId());
                            Message message = mHandler.obtainMessage(LOGIN_SUCCESS, second);
                            message.sendToTarget();
                            if (mTellerInfoCallBack != null) {
                                // This success reply is sent directly from the OkHttp thread,
                                // while error replies go through the Handler, so the receiver is
                                // called from both kinds of thread.
                                mTellerInfoCallBack.sendSocketInfo(LOGIN_TRUE, mInetAddress, mPort, LOGON);
                            }
                        }
                    } else {
                        // A failed answer forwards the server's own error text when present,
                        // otherwise UNKNOWN_ERROR.
                        if (!TextUtils.isEmpty(tellerModel.getFourth())) {
                            if(mHandler != null) {
                                mHandler.obtainMessage(LOGON_ERROR, tellerModel.getFourth()).sendToTarget();
                            }
                        } else {
                            if(mHandler != null) {
                                mHandler.obtainMessage(LOGON_ERROR, UNKNOWN_ERROR).sendToTarget();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Logs in without the network: log 2 selects the auto-login error code and reply command, any
     * other value the logon ones. The profile comes from the teller in the model when it has a
     * photo, else from the cache file named account + "_" + photo hash, e.g. account "1001" and
     * hash "ab12" give "1001_ab12".
     */
    private void TellerLogon2(final EvaluateModel evaluateModelLogin, int log) {
        final TellerModel.SecondBean teller = evaluateModelLogin.getTeller();
        TellerModel.SecondBean second;
        int error = LOGON_ERROR;
        String successCommand = LOGON;
        if (log == 2) {
            error = LOGIN_ERROR;
            successCommand = LOGIN;
        }
        // A teller without a photo counts as missing, so the cached copy is used even when the
        // model carries a teller.
        if (teller == null || teller.getPhoto() == null) {
            try {
                String resultJson = readFile(evaluateModelLogin.getAccount() + "_" + evaluateModelLogin.getPhotoHash());
                if (resultJson == null || resultJson.equals("")) {
                    Message message = mHandler.obtainMessage(error, LOGON_ERROR_DATA_NULL);
                    message.sendToTarget();
                    return;
                }
                second = new Gson().fromJson(resultJson, TellerModel.SecondBean.class);
                if (second == null) {
                    Message message = mHandler.obtainMessage(error, LOGON_ERROR_DATA_NULL);
                    message.sendToTarget();
                    return;
                }
            } catch (Exception e) {
                // A missing file, empty content, unparsable JSON or a rejected file name all end
                // with LOGON_ERROR_DATA_NULL under the selected error code.
                Message message = mHandler.obtainMessage(error, LOGON_ERROR_DATA_NULL);
                message.sendToTarget();
                return;
            }
        } else {
            second = teller;
        }

        // The chosen profile is written back to the cache every time; a failed write is ignored
        // and does not stop the login.
        try {
            String resultJson = new Gson().toJson(second);
            writeFile(resultJson, evaluateModelLogin.getAccount() + "_" + evaluateModelLogin.getPhotoHash());
        } catch (Exception e) {
        }

        Utils.setCode(mEditor, evaluateModelLogin.getAccount());
        // An empty or missing pwd keeps any password already stored.
        if (evaluateModelLogin.getPwd() != null && !"".equals(evaluateModelLogin.getPwd())) {
            Utils.setPass(mEditor, evaluateModelLogin.getPwd());
        }

        Utils.setGroupId(mEditor, second.getGroupId());
        // The reply below is sent before this queued message is handled, so the receiver hears of
        // success before the views are filled.
        Message message = mHandler.obtainMessage(LOGIN_SUCCESS, second);
        message.sendToTarget();
        if (mTellerInfoCallBack != null) {
            mTellerInfoCallBack.sendSocketInfo(LOGIN_TRUE, mInetAddress, mPort, successCommand);
        }
    }

    /**
     * 业务员自动登录
     */
    private void TellerLogin(String code, String counterfo, String url) {
        // Fetches the account profile with no password; on success only the account and group id
        // are saved, leaving any stored password as it was.
        RequestBody body = new FormBody.Builder()
                .add("responderid", "EvaluateResponder")
                .add("action", "getaccountinfo")
                .add("deviceId", mDeviceId)
                .add("account", code)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mHandler.obtainMessage(LOGIN_ERROR, CONNECTION_TIMED_OUT);
                message.sendToTarget();
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every failure path uses LOGIN_ERROR, which clears the login flag and replies
                // with the "login" command.
                String result = response.body().string().replaceAll("\r\n", "");
                if (TextUtils.isEmpty(result)) {
                    Message message = mHandler.obtainMessage(LOGIN_ERROR, RESULT_NULL);
                    message.sendToTarget();
                } else {
                    TellerModel tellerModel;
                    try {
                        tellerModel = GSONHelper.getInstance().fromJson(result, TellerModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        Message message = mHandler.obtainMessage(LOGIN_ERROR, JSON_FORMAT_ERROR);
                        message.sendToTarget();
                        return;
                    }
                    if (tellerModel == null) {
                        Message message = mHandler.obtainMessage(LOGIN_ERROR, JSON_FORMAT_ERROR);
                        message.sendToTarget();
                    } else if (tellerModel.isFirst()) {
                        TellerModel.SecondBean second = tellerModel.getSecond();
                        if (second == null) {
                            Message message = mHandler.obtainMessage(LOGIN_ERROR, LOGIN_ERROR_STR);
                            message.sendToTarget();
                        } else {
                            Utils.setCode(mEditor, code);

                            Utils.setGroupId(mEditor, second.getGroupId());
                            Message message = mHandler.obtainMessage(LOGIN_SUCCESS, second);
                            message.sendToTarget();
                            if (mTellerInfoCallBack != null) {
                                mTellerInfoCallBack.sendSocketInfo(LOGIN_TRUE, mInetAddress, mPort, LOGIN);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(tellerModel.getFourth())) {
                            mHandler.obtainMessage(LOGIN_ERROR, tellerModel.getFourth()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(LOGIN_ERROR, UNKNOWN_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 业务员修改密码
     */
    protected void TellerModifyPass(String code, String pass, String modifyPass, String modifyPassConfirm, String url) {
        // Sends the old password, new password and confirmation; the server's isFirst flag alone
        // decides success.
        RequestBody body = new FormBody.Builder()
                .add("responderid", "EvaluateResponder")
                .add("action", "modifypassword")
                .add("deviceId", mDeviceId)
                .add("account", code)
                .add("pwd", pass)
                .add("newpwd", modifyPass)
                .add("newpwdconfirm", modifyPassConfirm)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mHandler.obtainMessage(MODIFY_AFTER, CONNECTION_TIMED_OUT);
                message.sendToTarget();
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string().replaceAll("\r\n", "");
                if (TextUtils.isEmpty(result)) {
                    Message message = mHandler.obtainMessage(MODIFY_AFTER, RESULT_NULL);
                    message.sendToTarget();
                } else {
                    TellerModel tellerModel;
                    try {
                        tellerModel = GSONHelper.getInstance().fromJson(result, TellerModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        Message message = mHandler.obtainMessage(MODIFY_AFTER, JSON_FORMAT_ERROR);
                        message.sendToTarget();
                        return;
                    }
                    if (tellerModel == null) {
                        Message message = mHandler.obtainMessage(MODIFY_AFTER, JSON_FORMAT_ERROR);
                        message.sendToTarget();
                    } else if (tellerModel.isFirst()) {
                        // On success the stored password becomes the new password sent, not the
                        // confirmation field.
                        Utils.setPass(mEditor, modifyPass);
                        Message message = mHandler.obtainMessage(MODIFY_AFTER, MODIFY_TRUE);
                        message.sendToTarget();
                    } else {
                        if (!TextUtils.isEmpty(tellerModel.getFourth())) {
                            mHandler.obtainMessage(MODIFY_AFTER, tellerModel.getFourth()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(MODIFY_AFTER, UNKNOWN_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean doAction(ActionData ad) {
        // Only the "setdata" action is handled; it returns false when no EvaluateModel is attached
        // and true otherwise, even for an unknown command, while any other action returns false.
        if (ad.get("action").equals("setdata")) {
            EvaluateModel evaluateModel = ad.getEvaluateModel();
            if (evaluateModel == null) {
                return false;
            }
            // The work is only queued here, so network calls and file reads begin after doAction
            // has returned.
            if (mHandler != null) {
                if (evaluateModel.getCommand().equals(LOGON)) {
                    Message message = mHandler.obtainMessage(TELLER_LOGON, evaluateModel);
                    message.sendToTarget();
                    return true;
                } else if (evaluateModel.getCommand().equals(LOGIN)) {
                    Message message = mHandler.obtainMessage(TELLER_LOGIN, evaluateModel);
                    message.sendToTarget();
                    return true;
                } else if (evaluateModel.getCommand().equals(LOGOUT)) {
                    Message message = mHandler.obtainMessage(TELLER_LOGOUT);
                    message.sendToTarget();
                    return true;
                } else if (evaluateModel.getCommand().equals(CHANAGEPWD)) {
                    Message message = mHandler.obtainMessage(TELLER_MODIFY, evaluateModel);
                    message.sendToTarget();
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void setElement(Element e) {
        super.setElement(e);
        this.element = e;
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        final FrameLayout.LayoutParams flp;
        ViewGroup.LayoutParams lp = getLayoutParams();
        flp = new FrameLayout.LayoutParams(lp.width, lp.height);
        flp.setMargins(0, 0, 0, 0);
        // Background loading and the service start happen on the first play and again after pause
        // or stop; repeated play while already PLAYING only keeps the view visible.
        if(state != State.PLAYING) {
            //设置背景
            setTellerBackground();

            // Setting the package makes the service intent explicit, which Android requires for
            // startService and stopService.
            Intent intent = new Intent();
            intent.setAction(SERVICE_EVALUATE);
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);

            mBackground.setVisibility(VISIBLE);
        }
        state = State.PLAYING;
    }

    /**
     * 设置内容信息
     *
     * @param photo
     * @param name
     * @param job
     * @param code
     * @param star
     */
    private void setItemContent(String photo, boolean showLogoDefault, String name, String job, String code, int star) {
        // Does nothing without an element or children. Items with a non-empty infoType show the
        // text chosen by bindcontent, e.g. "star" shows the star count with empty text; items
        // without infoType show the photo or the default logo. Items whose bindcontent matches
        // none of the four names are left unchanged.
        if (element == null) {
            return;
        }

        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }

        for (Element ele : children) {
            View v = ele.getView();
            if (v instanceof IElementView) {
                if (v instanceof TellerInfoItem) {
                    TellerInfoItem tellerInfoItem = (TellerInfoItem) v;
                    if (!TextUtils.isEmpty(ele.getElementData().get("infoType"))) {
                        String type = ele.getElementData().get("bindcontent");
                        if (type.equals("name")) {
                            tellerInfoItem.setItemContent(false, name, false, 0, false);
                        } else if (type.equals("job")) {
                            tellerInfoItem.setItemContent(false, job, false, 0, false);
                        } else if (type.equals("code")) {
                            tellerInfoItem.setItemContent(false, code, false, 0, false);
                        } else if (type.equals("star")) {
                            tellerInfoItem.setItemContent(false, "", true, star, false);
                        }
                    } else {
                        tellerInfoItem.setItemContent(true, photo, false, 0, showLogoDefault);
                    }
                }
            }
        }
    }

    /**
     * 设置背景图片
     */
    private void setTellerBackground() {
        // The path is the data provider's file prefix plus the element's background value; if the
        // file does not exist the background stays transparent.
        String src = element.getElementData().get("background");
        if (!TextUtils.isEmpty(src)) {
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).into(mBackground);
            }
        }
    }

    @Override
    public void pause() {
        // Only the state changes; views stay visible and doDraw keeps drawing.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides the view and background; the STOPED state also makes doDraw skip drawing.
        setVisibility(View.GONE);
        mBackground.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Stops the evaluate service, frees the last snapshot and detaches the background view;
        // any exception during cleanup is only logged.
        Intent intent = new Intent();
        intent.setAction(SERVICE_EVALUATE);
        intent.setPackage(mContext.getPackageName());
        mContext.stopService(intent);

        try {
            if(bitmap != null){
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        // Always reports this element as top-most.
        return true;
    }
    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Snapshots this view through its drawing cache and scales it into a rectangle at the
            // view's window position sized by its layout params; a view at (100, 50) with a
            // 300x200 layout gives dst (100, 50, 400, 250).
            if(state == State.STOPED) return;

            setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == VISIBLE) {
                mBackground.setDrawingCacheEnabled(true);
            }
            bitmap = getDrawingCache();
            if (bitmap == null)
                return;
            ViewGroup.LayoutParams lp = getLayoutParams();
            int[] xy = new int[2];
            getLocationInWindow(xy);
            Rect dst = new Rect(xy[0],xy[1],xy[0]+lp.width,xy[1]+lp.height);
            Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
            canvas.drawBitmap(bitmap, src,dst, new Paint());
            // Turning the cache off afterwards means the next doDraw builds a fresh snapshot.
            setDrawingCacheEnabled(false);
            if (mBackground.getVisibility() == VISIBLE) {
                mBackground.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 读取是否为TV模式的配置
     */
    private boolean isTvModule(Context context) {
        // A missing key gives true, so network login is the default; an exception while reading
        // gives false.
        boolean isTvModule = false;
        try {
            SharedPreferences sp = context.getSharedPreferences("player", Context.MODE_PRIVATE);
            isTvModule = sp.getBoolean("istvmodule", true);
        } catch (Exception e) {
        }
        return isTvModule;
    }

    /**
     * 存储用户信息
     *
     * @param success
     */
    private void writeFile(String success, String fileName) throws Exception {
        // The cache folder sits under external storage; mkdir creates only the last folder level,
        // and the name is checked by resolveTellerFile.
        File sdDir = new File(Environment.getExternalStorageDirectory(), "southwingplayer");
        File file = new File(sdDir, "tellerinfo");
        if (!file.exists()) file.mkdir();
        File f = resolveTellerFile(file, fileName);
        // The old file is deleted and recreated so the append-mode stream writes only the new
        // JSON, encoded as GB2312.
        f.delete();
        f.createNewFile();
        FileOutputStream fos = new FileOutputStream(f, true);
        fos.write(success.getBytes("gb2312"));
        fos.close();
    }

    /**
     * 读取用户信息
     */
    private String readFile(String fileName) throws Exception {
        // A missing file returns an empty string, which TellerLogon2 treats as no cached data;
        // otherwise the file is read in 1024-byte chunks decoded as GB2312 and joined.
        String res = "";
        File sdDir = new File(Environment.getExternalStorageDirectory(), "southwingplayer");
        File file = new File(sdDir, "tellerinfo");
        if (!file.exists()) file.mkdir();
        File f = resolveTellerFile(file, fileName);
        if (f.exists()) {
            FileInputStream fin = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fin.read(buffer)) != -1) {
                res += new String(buffer, 0, len, "gb2312");
            }
        } else {
            return "";
        }
        return res;
    }

    /**
     * 获取用户信息目录下的文件
     */
    private File resolveTellerFile(File dir, String fileName) throws IOException {
        // The canonical path must start with the folder's canonical path plus a separator, so a
        // name such as "../a_b" that resolves outside the folder throws IOException instead of
        // returning a file.
        File f = new File(dir, fileName);
        String base = dir.getCanonicalPath() + File.separator;
        if (!f.getCanonicalPath().startsWith(base)) {
            throw new IOException("invalid file name: " + fileName);
        }
        return f;
    }
}
