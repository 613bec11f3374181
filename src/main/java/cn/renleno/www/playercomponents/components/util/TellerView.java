/*
 * Shows the signed-in teller's photo, name, job, number and star rating, and carries out teller
 * sign-in, account lookup, password change and sign-out commands that arrive as EvaluateModel
 * objects. changeTeller turns each command into a message on mHandler. The handler starts an
 * asynchronous OkHttp form POST, and the network callback posts a result code back to the same
 * handler. That handler updates the views and the "evaluate" SharedPreferences, then reports the
 * outcome text through ITellerLoginCallBack using the stored address and port. play, pause and
 * stop set a state that doDraw checks before copying the view's drawing cache onto a canvas.
 */
package cn.renleno.www.playercomponents.components.util;
import cn.renleno.www.player.components.component.hospital.util.RatingBar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.db.TellerModel;
import cn.renleno.www.models.db.TellerModel.SecondBean;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A player element view whose content is one inflated teller layout. Its teller data survives
 * restarts through private preferences, and its network results are reported back over the
 * callback supplied by setTellerLoginCallback.
 */
public class TellerView extends BaseElementView {
    /**
     * Command words compared against EvaluateModel.getCommand(); the same words are passed back as
     * the command argument of sendSocket, so a reply names the request it answers.
     */
    private static final String CHANAGEPWD = "chanagepwd";
    private static final String LOGIN = "login";
    private static final String LOGON = "logon";
    private static final String LOGOUT = "logout";
    private LinearLayout mContentLayout;
    private TextView mTellerName, mTellerJob, mTellerNumber;
    private ImageView mTellerPicture;
    private RatingBar mTellerStar;
    private Context mContext;
    /**
     * mImageBitmap holds the decoded teller photo shown in mTellerPicture; bitmap holds the last
     * drawing-cache bitmap fetched in doDraw.
     */
    private Bitmap mImageBitmap,bitmap=null;
    /**
     * Set by play, pause and stop; doDraw only skips drawing while this is STOPED, so a paused
     * view still draws.
     */
    State state=State.NONE;
    // 登陆
    private final int TELLER_LOGON = 1;
    // 工号
    private final int TELLER_LOGIN = 2;
    // 注销
    private final int TELLER_LOGOUT = 3;
    // 登陆成功
    private final int LOGIN_SUCCESS = 4;
    // 验证失败
    private final int LOGIN_ERROR = 5;
    // 修改密码
    private final int TELLER_MODIFY = 6;
    // 修改密码结果
    private final int MODIFY_AFTER = 7;
    // 登陆错误
    private final int LOGON_ERROR = 8;

    // 连接超时
    private final String CONNECTION_TIMED_OUT = "连接超时";
    // 修改密码成功
    private final String MODIFY_TRUE = "修改密码成功";
    // 验证失败
    private final String LOGIN_ERROR_STR = "登录失败，返回数据为空";
    // json格式化错误
    private final String JSON_FORMAT_ERROR = "Json数据格式化错误";
    // 注销成功
    private final String LOGOUT_TRUE = "注销成功";
    // 登陆成功
    private final String LOGIN_TRUE = "登录成功";
    // 返回数据为空
    private final String RESULT_NULL = "返回数据为空";
    // 未知错误
    private final String UNKNOWN_ERROR = "未知错误";

    /**
     * Sent as the deviceId form field in every request, read once from the data provider at
     * construction.
     */
    private String mDeviceId;
    /**
     * Only the connect timeout is set here; any IOException from a call, whatever its cause, is
     * reported with the CONNECTION_TIMED_OUT text in onFailure.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)// 设置连接超时时间
            .build();
    /**
     * Both point at the "evaluate" preference file, which stores the login flag, code, password,
     * group id, name, job, star and photo string through the Utils setters.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Not used for any request; these are passed unchanged to sendSocket so the caller knows where
     * to send each reply.
     */
    private InetAddress mInetAddress;
    private int mPort;
    /**
     * The %s is replaced by Utils.getDownloadServer(mContext), so every request is posted to
     * /sw.aspx on that server.
     */
    private String mLoginFormat = "http://%s/sw.aspx";
    /**
     * Null until setTellerLoginCallback is called; every report is guarded by a null check, so
     * before that call results only change the view and preferences.
     */
    private ITellerLoginCallBack mTellerLoginCallBack;

    /**
     * The editor is created before initView because initView may read the saved teller back
     * through mPreferences.
     */
    public TellerView(Context context) {
        super(context);
        mContext = context;
        mDeviceId = DataProviderUtil.getInstance().getDataProvider()
                .getDeviceId();
        mPreferences = mContext.getSharedPreferences("evaluate",
                Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        initView();
    }

    /**
     * Stores the reply target used by every later sendSocket call; it can be called again to
     * redirect replies, since each report reads the fields at send time.
     */
    public void setTellerLoginCallback(ITellerLoginCallBack callBack,
                                       InetAddress inetAddress, int port) {
        mTellerLoginCallBack = callBack;
        mInetAddress = inetAddress;
        mPort = port;
    }

    /**
     * Inflates the layout with no parent and adds it filling this view. It restores the saved
     * teller only when the stored login flag is set, so a view built after sign-out or a failed
     * attempt starts with the layout's defaults.
     */
    private void initView() {
        mContentLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.teller_layout, null);
        mTellerPicture = (ImageView) mContentLayout
                .findViewById(R.id.teller_picture);
        mTellerName = (TextView) mContentLayout.findViewById(R.id.teller_name);
        mTellerJob = (TextView) mContentLayout.findViewById(R.id.teller_job);
        mTellerNumber = (TextView) mContentLayout
                .findViewById(R.id.teller_number);
        mTellerStar = (RatingBar) mContentLayout.findViewById(R.id.teller_star);
        FrameLayout.LayoutParams ll_params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ll_params.setMargins(0, 0, 0, 0);
        addView(mContentLayout, ll_params);
        // Utils.getIsLogin reads the flag written by Utils.setLogin in the handler cases below.
        if (Utils.getIsLogin(mPreferences)) {
            setViewContent();
        }
    }
//从保存的数据恢复柜员信息
    private void setViewContent() {
        // The photo is kept as a string and decoded here; a decode failure is logged and the text
        // fields are still filled.
        String bin = Utils.getPhoto(mPreferences);
        if (!TextUtils.isEmpty(bin)) {
            try {

                mImageBitmap=Utils.stringToBitmap(bin);
                mTellerPicture.setImageBitmap(mImageBitmap);

            } catch (Exception e) {
                e.printStackTrace();
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        setTextViewText(Utils.getName(mPreferences),
                Utils.getJob(mPreferences), Utils.getCode(mPreferences),
                Utils.getStar(mPreferences));
    }

    /**
     * Shared by the restore path, LOGIN_SUCCESS and sign-out, which passes empty strings and a
     * star count of 0 to blank the card.
     */
    private void setTextViewText(String name, String job, String code, int star) {
        mTellerName.setText(name);
        mTellerJob.setText(job);
        mTellerNumber.setText(code);
        mTellerStar.setStar(star);
    }

    /**
     * 登陆
     */
    private void TellerLogon(final String account, final String pwd,
                             final String counterno, final String url) {
        RequestBody requestBody = new FormBody.Builder()
                .add("responderid", "EvaluateResponder").add("action", LOGON)
                .add("deviceId", mDeviceId).add("account", account)
                .add("pwd", pwd).build();
        final Request request = new Request.Builder().post(requestBody)
                .url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        // The callback runs on an OkHttp worker thread, so results go back through mHandler
        // messages rather than touching views here.
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // mHandler is null after release, so a response arriving after release is dropped
                // without any report.
                if (mHandler != null) {
                    // CRLF pairs are removed before parsing, so a body made only of line breaks
                    // counts as empty and is reported as RESULT_NULL.
                    String result = response.body().string().replaceAll("\r\n", "");
                    if (TextUtils.isEmpty(result)) {
                        Message msg = mHandler.obtainMessage(LOGON_ERROR,
                                RESULT_NULL);
                        msg.sendToTarget();
                        return;
                    }
                    TellerModel model;
                    try {
                        // Both a parse exception and a null result from the parser end in the same
                        // JSON_FORMAT_ERROR report.
                        model = GSONHelper.getInstance().fromJson(result,
                                TellerModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        Message msg = mHandler.obtainMessage(LOGON_ERROR,
                                JSON_FORMAT_ERROR);
                        msg.sendToTarget();
                        return;
                    }
                    if (null == model) {
                        Message msg = mHandler.obtainMessage(LOGON_ERROR,
                                JSON_FORMAT_ERROR);
                        msg.sendToTarget();
                        return;
                    }
                    // A success flag with no teller data is still treated as a failure and
                    // reported as LOGIN_ERROR_STR.
                    if (model.isFirst()) {
                        SecondBean secondBean = model.getSecond();
                        if (null == secondBean) {
                            Message msg = mHandler.obtainMessage(LOGON_ERROR,
                                    LOGIN_ERROR_STR);
                            msg.sendToTarget();
                        } else {
                            // Code, password and group id are written here on the worker thread;
                            // name, job, star, photo and the login flag are written later when the
                            // handler runs LOGIN_SUCCESS.
                            Utils.setCode(mEditor, account);
                            Utils.setPass(mEditor, pwd);
                            Utils.setGroupId(mEditor, secondBean.getGroupId());
                            Message msg = mHandler.obtainMessage(LOGIN_SUCCESS,
                                    secondBean);
                            msg.sendToTarget();

                            // This success report is sent from the worker thread right after
                            // posting LOGIN_SUCCESS, so it can reach the caller before the view
                            // has been updated; error reports, by contrast, are sent from the
                            // handler.
                            if (null != mTellerLoginCallBack) {
                                mTellerLoginCallBack.sendSocket(LOGIN_TRUE,
                                        mInetAddress, mPort, LOGON);
                            }
                        }
                    } else {
                        // 服务器错误
                        if (!TextUtils.isEmpty(model.getFourth())) {
                            // When the server gives no error text, UNKNOWN_ERROR is sent instead,
                            // so the reply content is never empty on this path.
                            mHandler.obtainMessage(LOGON_ERROR,
                                    model.getFourth()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(LOGON_ERROR, UNKNOWN_ERROR)
                                    .sendToTarget();
                        }
                    }
                }
            }

            /**
             * 和服务器连接超时
             */
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the response path, the error is logged even when the handler is already
                // gone.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(LOGON_ERROR,
                            CONNECTION_TIMED_OUT);
                    msg.sendToTarget();
                }
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * 根据 工号 获取 用户信息
     */
    private void TellerLogin(final String account, final String counterno,
                             final String url) {
        // No password is sent here, and on success none is stored, so after this path the saved
        // password is whatever an earlier sign-in or password change left.
        RequestBody requestBody = new FormBody.Builder()
                .add("responderid", "EvaluateResponder").add("action", "getaccountinfo")
                .add("deviceId", mDeviceId).add("account", account).build();
        final Request request = new Request.Builder().post(requestBody)
                .url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mHandler != null) {
                    String result = response.body().string().replaceAll("\r\n", "");
                    if (TextUtils.isEmpty(result)) {
                        Message msg = mHandler.obtainMessage(LOGIN_ERROR,
                                RESULT_NULL);
                        msg.sendToTarget();
                        return;
                    }
                    TellerModel model;
                    try {
                        model = GSONHelper.getInstance().fromJson(result,
                                TellerModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        Message msg = mHandler.obtainMessage(LOGIN_ERROR,
                                JSON_FORMAT_ERROR);
                        msg.sendToTarget();
                        return;
                    }
                    if (null == model) {
                        Message msg = mHandler.obtainMessage(LOGIN_ERROR,
                                JSON_FORMAT_ERROR);
                        msg.sendToTarget();
                        return;
                    }
                    if (model.isFirst()) {
                        SecondBean secondBean = model.getSecond();
                        if (null == secondBean) {
                            Message msg = mHandler.obtainMessage(LOGIN_ERROR,
                                    LOGIN_ERROR_STR);
                            msg.sendToTarget();
                        } else {
                            // Only the code and group id are saved before posting LOGIN_SUCCESS,
                            // which saves the rest and sets the login flag.
                            Utils.setCode(mEditor, account);
                            Utils.setGroupId(mEditor, secondBean.getGroupId());
                            Message msg = mHandler.obtainMessage(LOGIN_SUCCESS,
                                    secondBean);
                            msg.sendToTarget();

                            // Reported with the LOGIN command word, matching the request that
                            // started this path.
                            if (null != mTellerLoginCallBack) {
                                mTellerLoginCallBack.sendSocket(LOGIN_TRUE,
                                        mInetAddress, mPort, LOGIN);
                            }
                        }
                    } else {
                        // 服务器错误
                        if (!TextUtils.isEmpty(model.getFourth())) {
                            mHandler.obtainMessage(LOGIN_ERROR,
                                    model.getFourth()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(LOGIN_ERROR, UNKNOWN_ERROR)
                                    .sendToTarget();
                        }
                    }
                }
            }

            /**
             * 和服务器连接超时
             */
            @Override
            public void onFailure(Call call, IOException e) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(LOGIN_ERROR,
                            CONNECTION_TIMED_OUT);
                    msg.sendToTarget();
                }
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * 修改密码
     */
    protected void TellerModifyPass(final String account, final String pwd,
                                    final String newpwd, final String newpwdconfirm, final String url) {
        RequestBody requestBody = new FormBody.Builder()
                .add("responderid", "EvaluateResponder")
                .add("action", "modifypassword").add("deviceId", mDeviceId)
                .add("account", account).add("pwd", pwd).add("newpwd", newpwd)
                .add("newpwdconfirm", newpwdconfirm).build();
        final Request request = new Request.Builder().post(requestBody)
                .url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mHandler != null) {
                    String result = response.body().string().replaceAll("\r\n", "");
                    if (TextUtils.isEmpty(result)) {
                        Message msg = mHandler.obtainMessage(MODIFY_AFTER,
                                RESULT_NULL);
                        msg.sendToTarget();
                        return;
                    }
                    TellerModel model;
                    try {
                        model = GSONHelper.getInstance().fromJson(result,
                                TellerModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        Message msg = mHandler.obtainMessage(MODIFY_AFTER,
                                JSON_FORMAT_ERROR);
                        msg.sendToTarget();
                        return;
                    }
                    if (null == model) {
                        Message msg = mHandler.obtainMessage(MODIFY_AFTER,
                                JSON_FORMAT_ERROR);
                        msg.sendToTarget();
                        return;
                    }
                    // On success only the stored password changes; the displayed teller and other
                    // saved fields stay as they were.
                    if (model.isFirst()) {
                        // 修改密码成功
                        Utils.setPass(mEditor, newpwd);
                        Message msg = mHandler.obtainMessage(MODIFY_AFTER,
                                MODIFY_TRUE);
                        msg.sendToTarget();
                    } else {
                        // 服务器错误
                        if (!TextUtils.isEmpty(model.getFourth())) {
                            mHandler.obtainMessage(MODIFY_AFTER,
                                    model.getFourth()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(MODIFY_AFTER, UNKNOWN_ERROR)
                                    .sendToTarget();
                        }
                    }
                }
            }

            /**
             * 和服务器连接超时
             */
            @Override
            public void onFailure(Call call, IOException e) {
                // When the handler is gone the failure is neither reported nor logged.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(MODIFY_AFTER,
                            CONNECTION_TIMED_OUT);
                    msg.sendToTarget();
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        });
    }

    @Override
    public void setElement(Element element) {
        // The element is also kept in this.element after the base class has handled it.
        super.setElement(element);
        this.element = element;
    }

    /**
     * Entry point for incoming commands. It does nothing after release (null handler) or for a
     * null model, and a command matching none of the four words is ignored. Each request is only
     * queued here and actually starts when the handler runs.
     */
    public void changeTeller(EvaluateModel mEvaluateModel) {
        if (null == mHandler || null == mEvaluateModel) {
            return;
        }
        if (mEvaluateModel.getCommand().equals(LOGIN)) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(TELLER_LOGIN,
                        mEvaluateModel);
                msg.sendToTarget();
            }
        } else if (mEvaluateModel.getCommand().equals(LOGON)) {
            if (mHandler != null) {
                Message msg = mHandler
                        .obtainMessage(TELLER_LOGON, mEvaluateModel);
                msg.sendToTarget();
            }
        } else if (mEvaluateModel.getCommand().equals(LOGOUT)) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(TELLER_LOGOUT);
                msg.sendToTarget();
            }
        } else if (mEvaluateModel.getCommand().equals(CHANAGEPWD)) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(TELLER_MODIFY,
                        mEvaluateModel);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the view.
     * Requests start and views and preferences change on that thread, and network callbacks reach
     * it through obtainMessage and sendToTarget.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                // 工号登陆
                case TELLER_LOGIN:
                    // Exceptions while building the URL or request are logged only; no error reply
                    // is sent for them.
                    EvaluateModel mEvaluateModelLogin = (EvaluateModel) msg.obj;
                    try {
                        TellerLogin(mEvaluateModelLogin.getAccount(),
                                mEvaluateModelLogin.getCounterno(), String
                                        .format(mLoginFormat, Utils
                                                .getDownloadServer(mContext)));
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }

                    break;
                // 自助登陆
                case TELLER_LOGON:
                    EvaluateModel mEvaluateModelLogon = (EvaluateModel) msg.obj;
                    try {
                        TellerLogon(mEvaluateModelLogon.getAccount(),
                                mEvaluateModelLogon.getPwd(),
                                mEvaluateModelLogon.getCounterno(), String
                                        .format(mLoginFormat, Utils
                                                .getDownloadServer(mContext)));
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }

                    break;
                // 登陆成功
                case LOGIN_SUCCESS:
                    // Received only from the success branches of TellerLogon and TellerLogin,
                    // which guarantee a non-null SecondBean.
                    SecondBean mSecondBean = (SecondBean) msg.obj;
                    String mPhoto = mSecondBean.getPhoto();

                    // An empty photo string keeps the current picture while the text fields still
                    // change, and that empty string is then saved.
                    if (!TextUtils.isEmpty(mPhoto)) {
                        try {
                            // The old bitmap is recycled before decoding the new one so that
                            // repeated sign-ins do not keep earlier photos in memory.
                            if (mImageBitmap != null) {
                                mImageBitmap.recycle();
                                mImageBitmap = null;
                            }
                            mImageBitmap=Utils.stringToBitmap(mPhoto);// 把String类型转换为Bitmap类型

                            mTellerPicture
                                    .setImageBitmap(mImageBitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                    setTextViewText(mSecondBean.getName(),
                            mSecondBean.getJob(), mSecondBean.getCode(),
                            mSecondBean.getStar());
                    // 登陆成功
                    Utils.setLogin(mEditor, true);
                    // Together with the fields saved in the network callback, these let
                    // setViewContent rebuild the card on the next construction.
                    Utils.setName(mEditor, mSecondBean.getName());
                    Utils.setJob(mEditor, mSecondBean.getJob());
                    Utils.setStar(mEditor, mSecondBean.getStar());
                    Utils.setPhoto(mEditor, mPhoto);
                    break;
                // 工号验证失败
                case LOGIN_ERROR:
                    // A failed lookup clears the login flag, so the saved teller is not restored
                    // on the next construction, although the card on screen is left unchanged.
                    Utils.setLogin(mEditor, false);
                    if (null != mTellerLoginCallBack) {
                        mTellerLoginCallBack.sendSocket((String) msg.obj,
                                mInetAddress, mPort, LOGIN);
                    }
                    break;
                // 登陆注销
                case TELLER_LOGOUT:
                    // The reply is sent before the preferences are cleared. No server request is
                    // made for sign-out.
                    if (null != mTellerLoginCallBack) {
                        mTellerLoginCallBack.sendSocket(LOGOUT_TRUE,
                                mInetAddress, mPort, LOGOUT);
                    }
                    // clear() followed by commit() removes every entry in the "evaluate" file,
                    // including the stored code, password and group id, not just the login flag.
                    mEditor.clear();
                    mEditor.commit();
                    setTextViewText("", "", "", 0);
                    // Shows the bundled default head image in place of the teller photo, and the
                    // decoded photo is recycled afterwards.
                    Picasso.get().load(R.drawable.headimage).into(mTellerPicture);
                    if (mImageBitmap != null) {
                        mImageBitmap.recycle();
                        mImageBitmap = null;
                    }
                    break;
                // 修改密码
                case TELLER_MODIFY:
                    EvaluateModel mEvaluateModelModify = (EvaluateModel) msg.obj;
                    try {
                        TellerModifyPass(
                                mEvaluateModelModify.getAccount(),
                                mEvaluateModelModify.getPwd(),
                                mEvaluateModelModify.getNewpwd(),
                                mEvaluateModelModify.getNewpwdconfirm(), String
                                        .format(mLoginFormat, Utils
                                                .getDownloadServer(mContext)));
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }

                    break;
                // 修改密码结果
                case MODIFY_AFTER:
                    // The login flag is cleared for every password-change result, so even after a
                    // successful change the saved teller is not restored when the view is next
                    // built.
                    Utils.setLogin(mEditor, false);
                    if (null != mTellerLoginCallBack) {
                        mTellerLoginCallBack.sendSocket((String) msg.obj,
                                mInetAddress, mPort, CHANAGEPWD);
                    }
                    break;
                // 登陆失败
                case LOGON_ERROR:
                    // Same handling as LOGIN_ERROR, but the reply carries the LOGON command word.
                    Utils.setLogin(mEditor, false);
                    if (null != mTellerLoginCallBack) {
                        mTellerLoginCallBack.sendSocket((String) msg.obj,
                                mInetAddress, mPort, LOGON);
                    }
                    break;
            }
        }
    };

    /**
     * Implemented by the owner to send result text back to the requester: content is a result or
     * error message, and command is one of the four command words.
     */
    public interface ITellerLoginCallBack {
        void sendSocket(String content, InetAddress inetAddress, int port,
                        String command);
    }

    /**
     * Shows both this view and its content layout, which stop hides.
     */
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.VISIBLE);

        state=State.PLAYING;
    }

    @Override
    public void pause() {
        state=State.PAUSED;
    }

    /**
     * Hiding the view and setting STOPED also makes doDraw skip its work.
     */
    @Override
    public void stop() {
        setVisibility(View.GONE);
        mContentLayout.setVisibility(View.GONE);
        state=State.STOPED;

    }

    /**
     * Removing pending messages and nulling mHandler makes changeTeller and any late network
     * callbacks do nothing from here on. The photo and the last drawing-cache bitmap are recycled,
     * and the child views are removed.
     */
    @Override
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mImageBitmap != null) {
            mImageBitmap.recycle();
            mImageBitmap = null;
        }
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap=null;
            }
            this.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the player this element should be drawn above others.
     */
    @Override
    public boolean topMost() {
        return true;
    }
    /**
     * Draws this view's rendering onto a canvas supplied by the player. Any exception is logged,
     * so a failed frame does not stop the caller.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            // A view stopped by stop() is skipped entirely.
            if(state!=State.STOPED) {
                this.setDrawingCacheEnabled(true);
                if (mContentLayout.getVisibility() == View.VISIBLE) {
                    mContentLayout.setDrawingCacheEnabled(true);
                }
                // The drawing cache is enabled just before it is read and disabled only after a
                // non-null cache has been drawn.
                bitmap = this.getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    int[] location = new int[2];
                    this.getLocationInWindow(location);
                    // The whole cache is scaled into a rectangle of the layout-params size at the
                    // view's window position; a view at window (100, 50) with params 300 by 200
                    // fills the rectangle from (100, 50) to (400, 250).
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Rect dst = new Rect(location[0], location[1], location[0] + layoutParams.width, location[1] + layoutParams.height);
                    canvas.drawBitmap(bitmap, src, dst, new Paint());
                    this.setDrawingCacheEnabled(false);
                    if (mContentLayout.getVisibility() == View.VISIBLE) {
                        mContentLayout.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
