/*
 * Shows a teller's photo, name, job, number and star rating inside a player element, and runs the
 * teller login, info, logout and password-change requests behind it. Commands come in through
 * changeTeller and are posted as messages to a Handler, which either starts an OkHttp form POST or
 * updates the views. Each request callback parses the reply into a TellerModel and posts a result
 * message back to that Handler. The Handler then refreshes the views and writes the teller details
 * into the "evaluate" SharedPreferences. When a callback is set, results are reported through
 * ITellerLoginCallBack.sendSocket with the stored address, port and a command string. On
 * construction, a stored login flag restores the last teller from those preferences.
 */
package cn.renleno.www.player.components.component.hospital.util;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.models.db.TellerModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.EvaluatorHelper;
import cn.renleno.www.player.utils.BitmapUtil;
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
 * 描述：收银员视图View
 */
public class TellerView extends BaseElementView {

    /**
     * Root of the inflated teller layout and the only child added to this view; play and stop
     * switch its visibility together with this view's.
     */
    private LinearLayout mContentLayout;
    private ImageView mTellerPicture;
    private TextView mTellerName;
    private TextView mTellerJob;
    private TextView mTellerNumber;
    /**
     * Shows the teller's star count through setStar; 0 is used to blank it on logout.
     */
    private RatingBar mTellerStar;

    /**
     * Created in the constructor on the constructing thread's looper, so every view update posted
     * from OkHttp callbacks runs there. release sets it to null, and every callback and
     * changeTeller return early once it is null.
     */
    private Handler mHandler;

    private Context mContext;

    /**
     * Read once from DataProvider and sent as the "deviceId" form field of every request.
     */
    private String mDeviceId;

    /**
     * Holds the last drawing-cache bitmap taken in doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    /**
     * Set by play, pause and stop; doDraw skips drawing only while it is STOPED.
     */
    State state = State.NONE;

    /**
     * Each of these four strings has two roles: the command compared against
     * EvaluateModel.getCommand in changeTeller, and the command passed back through sendSocket.
     * LOGON is also sent as the form "action" of the logon request.
     */
    private static final String LOGON = "logon";
    private static final String LOGIN = "login";
    private static final String CHANAGEPWD = "chanagepwd";
    private static final String LOGOUT = "logout";

    // 收银员登录请求
    private final int TELLER_LOGON = 1;

    // 收银员获取个人信息请求
    private final int TELLER_LOGIN = 2;

    // 收银员注销
    private final int TELLER_LOGOUT = 3;

    // 收银员登录成功
    private final int LOGIN_SUCCESS = 4;

    // 收银员获取个人信息失败
    private final int LOGIN_ERROR = 5;

    // 收银员修改密码
    private final int TELLER_MODIFY = 6;

    // 收银员修改密码结果
    private final int MODIFY_AFTER = 7;

    // 收银员登录失败
    private final int LOGON_ERROR = 8;

    // 连接超时
    private final String CONNECTION_TIMED_OUT = "连接超时";
    // 修改密码成功
    private final String MODIFY_TRUE = "修改密码成功";
    // 登录失败，返回数据为空
    private final String LOGIN_ERROR_STR = "登录失败，返回数据为空";
    // Json数据格式化错误
    private final String JSON_FORMAT_ERROR = "Json数据格式化错误";
    // 注销成功
    private final String LOGOUT_TRUE = "注销成功";
    // 登录成功
    private final String LOGIN_TRUE = "登录成功";
    // 返回数据为空
    private final String RESULT_NULL = "返回数据为空";
    // 未知错误
    private final String UNKNOWN_ERROR = "未知错误";


    /**
     * Receiver for result reports. While it is null, every sendSocket report is skipped, but
     * preferences and views are still updated.
     */
    private ITellerLoginCallBack mTellerLoginCallBack;

    // 收银员照片
    private Bitmap mImageBitmap;

    /**
     * mInetAddress and mPort are set only by setTellerLoginCallback and passed back unchanged with
     * every sendSocket report.
     */
    private InetAddress mInetAddress;
    private int mPort;

    /**
     * Backed by the private "evaluate" preferences file. The constructor creates both the file
     * handle and one shared editor, and every EvaluatorHelper getter and setter in this view uses
     * them.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * One client is shared by all three requests. Only the connect timeout is set, to 10 seconds;
     * the other timeouts keep OkHttp's defaults.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * The %s is replaced by EvaluatorHelper.getDownloadServer(mContext), so logon, info and
     * password requests all post to sw.aspx on that same server.
     */
    private String mLoginFormat = "http://%s/sw.aspx";

    public TellerView(Context context) {
        super(context);
        mContext = context;

        // Fetched here because every form body reads mDeviceId.
        mDeviceId = DataProvider.getInstance().getDeviceId();

        // The preferences must exist before initView runs, because initView reads the stored login
        // flag from them.
        mPreferences = mContext.getSharedPreferences("evaluate", context.MODE_PRIVATE);
        mEditor = mPreferences.edit();

        initView();

        // Messages 1, 2 and 6 start network requests. Messages 3, 4, 5, 7 and 8 apply results on
        // this Handler's thread. Each request's callback answers with its own message type.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TELLER_LOGON:
                        // 收银员登录请求
                        EvaluateModel modelLogin = (EvaluateModel) msg.obj;
                        try {
                            // Takes the server string at the moment the message is handled, so a
                            // changed server setting applies to the next request. windowNum
                            // receives getCounterno.
                            TellerLogon(modelLogin.getAccount(), modelLogin.getPwd(), modelLogin.getCounterno(),
                                    String.format(mLoginFormat, EvaluatorHelper.getDownloadServer(mContext)));
                        } catch (Exception e) {
                            // Exceptions thrown while building or starting the request, such as a
                            // malformed URL, are only logged; no failure report is sent.
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                        break;
                    case TELLER_LOGIN:
                        // 收银员获取个人信息请求
                        EvaluateModel modelLogon = (EvaluateModel) msg.obj;
                        try {
                            // Sends no password; the server is asked only for account info for
                            // this account.
                            TellerLogin(modelLogon.getAccount(), modelLogon.getCounterno(),
                                    String.format(mLoginFormat, EvaluatorHelper.getDownloadServer(mContext)));
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                        break;
                    // Logout happens only locally: the success report is sent first, then the
                    // whole "evaluate" file is cleared and committed, so the next construction
                    // finds no stored login.
                    case TELLER_LOGOUT:
                        if (mTellerLoginCallBack != null) {
                            mTellerLoginCallBack.sendSocket("注销成功", mInetAddress, mPort, LOGOUT);
                        }
                        mEditor.clear();
                        mEditor.commit();

                        // Blanks the text fields, sets the star count to 0 and shows the bundled
                        // headimage drawable in place of the photo.
                        setTextViewText("", "", "", 0);
                        Picasso.get().load(R.drawable.headimage).into(mTellerPicture);
                        // The decoded photo is no longer shown, so it is recycled and dropped.
                        if (mImageBitmap != null) {
                            mImageBitmap.recycle();
                            mImageBitmap = null;
                        }
                        break;
                    case LOGIN_SUCCESS:
                        // 登录成功，获取信息
                        TellerModel.SecondBean bean = (TellerModel.SecondBean) msg.obj;
                        String photo = bean.getPhoto();
                        if (!TextUtils.isEmpty(photo)) {
                            try {
                                // Recycles the previous photo before decoding the new one, so at
                                // most one decoded photo bitmap is held at a time.
                                if (mImageBitmap != null) {
                                    mImageBitmap.recycle();
                                    mImageBitmap = null;
                                }
                                // The photo arrives as a string and is decoded by BitmapUtil. A
                                // decode exception is logged, and the name and other fields are
                                // still set below.
                                mImageBitmap = BitmapUtil.stringToBitmap(photo);
                                mTellerPicture.setImageBitmap(mImageBitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                PlayerLogWriter.getLogWriter().log(e);
                            }
                        }
                        setTextViewText(bean.getName(), bean.getJob(), bean.getCode(), bean.getStar());

                        // 设置信息
                        EvaluatorHelper.setLogin(mEditor, true);
                        EvaluatorHelper.setName(mEditor, bean.getName());
                        EvaluatorHelper.setJob(mEditor, bean.getJob());
                        EvaluatorHelper.setStar(mEditor, bean.getStar());
                        EvaluatorHelper.setPhoto(mEditor, photo);
                        break;
                    case LOGIN_ERROR:
                        // Clears the stored login flag and reports the error text carried in
                        // msg.obj under the LOGIN command.
                        EvaluatorHelper.setLogin(mEditor, false);
                        if (mTellerLoginCallBack != null) {
                            mTellerLoginCallBack.sendSocket((String) msg.obj, mInetAddress, mPort, LOGIN);
                        }
                        break;
                    case TELLER_MODIFY:
                        // 收银员修改密码请求
                        EvaluateModel modelModify = (EvaluateModel) msg.obj;
                        try {
                            // Passes the old password together with both copies of the new one;
                            // only the server checks them against each other.
                            TellerModifyPass(modelModify.getAccount(), modelModify.getPwd(), modelModify.getNewpwd(), modelModify.getNewpwdconfirm(),
                                    String.format(mLoginFormat, EvaluatorHelper.getDownloadServer(mContext)));
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                        break;
                    case MODIFY_AFTER:
                        // MODIFY_AFTER handles both success (MODIFY_TRUE) and failure texts, and
                        // in both cases it sets the stored login flag to false before reporting
                        // under CHANAGEPWD.
                        EvaluatorHelper.setLogin(mEditor, false);
                        if (mTellerLoginCallBack != null) {
                            mTellerLoginCallBack.sendSocket((String) msg.obj, mInetAddress, mPort, CHANAGEPWD);
                        }
                        break;
                    case LOGON_ERROR:
                        // Reached for every logon failure: network error, empty body, unparsable
                        // JSON, or a server refusal with its getFourth text.
                        EvaluatorHelper.setLogin(mEditor, false);
                        if (mTellerLoginCallBack != null) {
                            mTellerLoginCallBack.sendSocket((String) msg.obj, mInetAddress, mPort, LOGON);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Call before commands arrive if results should be reported; replacing it later changes where
     * following reports go.
     */
    public void setTellerLoginCallback(ITellerLoginCallBack tellerLoginCallBack, InetAddress inetAddress, int port) {
        mTellerLoginCallBack = tellerLoginCallBack;
        mInetAddress = inetAddress;
        mPort = port;
    }

    private void initView() {
        // Inflated with no parent and then added with MATCH_PARENT params, so the layout fills
        // this view.
        mContentLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.teller_layout, null);
        mTellerPicture = mContentLayout.findViewById(R.id.teller_picture);
        mTellerName = mContentLayout.findViewById(R.id.teller_name);
        mTellerJob = mContentLayout.findViewById(R.id.teller_job);
        mTellerNumber = mContentLayout.findViewById(R.id.teller_number);
        mTellerStar = mContentLayout.findViewById(R.id.teller_star);

        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayoutParams.setMargins(0, 0, 0, 0);
        addView(mContentLayout, contentLayoutParams);

        // 判断是否为登录状态，是则显示收银员页面
        boolean isLogin = EvaluatorHelper.getIsLogin(mPreferences);
        // Only a stored true flag restores the last teller's details. Otherwise the layout keeps
        // the defaults it was inflated with.
        if (isLogin) {
            setViewContent();
        }
    }

    /**
     * 已经登录时使用
     */
    private void setViewContent() {
        // Reads back the values stored by the LOGIN_SUCCESS case and by the network callbacks;
        // this runs before mHandler exists, straight from initView.
        String photo = EvaluatorHelper.getPhoto(mPreferences);
        if (!TextUtils.isEmpty(photo)) {
            try {
                mImageBitmap = BitmapUtil.stringToBitmap(photo);
                mTellerPicture.setImageBitmap(mImageBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

        setTextViewText(EvaluatorHelper.getName(mPreferences),
                EvaluatorHelper.getJob(mPreferences),
                EvaluatorHelper.getCode(mPreferences),
                EvaluatorHelper.getStar(mPreferences));
    }

    /**
     * Every view update goes through here, whether it fills in a teller or blanks the fields on
     * logout.
     */
    private void setTextViewText(String name, String job, String number, int star) {
        mTellerName.setText(name);
        mTellerJob.setText(job);
        mTellerNumber.setText(number);
        mTellerStar.setStar(star);
    }

    /**
     * 收银员登录
     */
    private void TellerLogon(String phoneNumber, String password, String windowNum, String loginUrl) {
        // form表单提交
        RequestBody formBody = new FormBody.Builder()
                .add("responderid", "EvaluateResponder")
                .add("action", LOGON)
                .add("deviceId", mDeviceId)
                .add("account", phoneNumber)
                .add("pwd", password)
                .build();

        // Sent as a form POST because every action is chosen by the "action" field, while the URL
        // stays the same for all of them.
        Request request = new Request.Builder()
                .post(formBody)
                .url(loginUrl)
                .build();

        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's own threads, so both callbacks below run off the
        // Handler's thread and must post messages to change views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Once release has set mHandler to null, late replies are dropped without any
                // report.
                if (mHandler == null) {
                    return;
                }
                // Any IOException, including refused or reset connections, is reported as the
                // connection-timed-out text.
                Message message = mHandler.obtainMessage(LOGON_ERROR, CONNECTION_TIMED_OUT);
                message.sendToTarget();

                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mHandler == null) {
                    return;
                }
                // The body is read completely as a string. replaceAll removes each CR LF pair, so
                // a reply of "{...}\r\n" becomes "{...}", while a lone \n is kept.
                String result = response.body().string();
                result = result.replaceAll("\r\n", "");

                // An empty body, including one that held only CR LF pairs, is reported as
                // RESULT_NULL before any parsing.
                if (TextUtils.isEmpty(result)) {
                    Message message = mHandler.obtainMessage(LOGON_ERROR, RESULT_NULL);
                    message.sendToTarget();
                    return;
                }

                TellerModel model = null;
                try {
                    model = GSONHelper.getInstance().fromJson(result, TellerModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);

                    Message message = mHandler.obtainMessage(LOGON_ERROR, JSON_FORMAT_ERROR);
                    message.sendToTarget();
                    return;
                }

                // The parse can return null without throwing, for example when the whole body is
                // the JSON literal null, so this case is reported the same way as a parse error.
                if (model == null) {
                    Message message = mHandler.obtainMessage(LOGON_ERROR, JSON_FORMAT_ERROR);
                    message.sendToTarget();
                    return;
                }

                // isFirst is the server's success flag, getSecond the teller data and getFourth
                // the server's error text.
                boolean isSuccessful = model.isFirst();
                if (isSuccessful) {
                    TellerModel.SecondBean bean = model.getSecond();
                    if (bean == null) {
                        Message message = mHandler.obtainMessage(LOGON_ERROR, "登录失败，返回数据为空");
                        message.sendToTarget();
                    } else {
                        // 设置信息
                        EvaluatorHelper.setCode(mEditor, phoneNumber);
                        EvaluatorHelper.setPass(mEditor, password);
                        EvaluatorHelper.setGroupId(mEditor, bean.getGroupId());

                        Message message = mHandler.obtainMessage(LOGIN_SUCCESS, bean);
                        message.sendToTarget();

                        if (mTellerLoginCallBack != null) {
                            // The success report is sent straight from the network thread, and the
                            // view update is posted separately, so the report can arrive before
                            // the views change.
                            mTellerLoginCallBack.sendSocket(LOGIN_TRUE, mInetAddress, mPort, LOGON);
                        }
                    }

                } else {
                    // Uses the server's own message when one is given, and otherwise the
                    // unknown-error text.
                    if (!TextUtils.isEmpty(model.getFourth())) {
                        Message message = mHandler.obtainMessage(LOGON_ERROR, model.getFourth());
                        message.sendToTarget();
                    } else {
                        Message message = mHandler.obtainMessage(LOGON_ERROR, UNKNOWN_ERROR);
                        message.sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 获取收银员信息
     */
    private void TellerLogin(String phoneNumber, String windowNum, String loginUrl) {
        // form表单提交
        RequestBody formBody = new FormBody.Builder()
                .add("responderid", "EvaluateResponder")
                .add("action", "getaccountinfo")
                .add("deviceId", mDeviceId)
                .add("account", phoneNumber)
                .build();

        Request request = new Request.Builder()
                .post(formBody)
                .url(loginUrl)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mHandler == null) {
                    return;
                }
                Message message = mHandler.obtainMessage(LOGIN_ERROR, CONNECTION_TIMED_OUT);
                message.sendToTarget();

                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mHandler == null) {
                    return;
                }
                String result = response.body().string();
                result = result.replaceAll("\r\n", "");

                if (TextUtils.isEmpty(result)) {
                    Message message = mHandler.obtainMessage(LOGIN_ERROR, RESULT_NULL);
                    message.sendToTarget();
                    return;
                }

                TellerModel model = null;
                try {
                    model = GSONHelper.getInstance().fromJson(result, TellerModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);

                    Message message = mHandler.obtainMessage(LOGIN_ERROR, JSON_FORMAT_ERROR);
                    message.sendToTarget();
                    return;
                }

                if (model == null) {
                    Message message = mHandler.obtainMessage(LOGIN_ERROR, JSON_FORMAT_ERROR);
                    message.sendToTarget();
                    return;
                }

                boolean isSuccessful = model.isFirst();
                if (isSuccessful) {
                    TellerModel.SecondBean bean = model.getSecond();
                    if (bean == null) {
                        Message message = mHandler.obtainMessage(LOGIN_ERROR, LOGIN_ERROR_STR);
                        message.sendToTarget();
                    } else {
                        // 设置信息
                        EvaluatorHelper.setCode(mEditor, phoneNumber);
                        EvaluatorHelper.setGroupId(mEditor, bean.getGroupId());

                        Message message = mHandler.obtainMessage(LOGIN_SUCCESS, bean);
                        message.sendToTarget();

                        if (mTellerLoginCallBack != null) {
                            mTellerLoginCallBack.sendSocket(LOGIN_TRUE, mInetAddress, mPort, LOGIN);
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(model.getFourth())) {
                        Message message = mHandler.obtainMessage(LOGIN_ERROR, model.getFourth());
                        message.sendToTarget();
                    } else {
                        Message message = mHandler.obtainMessage(LOGIN_ERROR, UNKNOWN_ERROR);
                        message.sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 收银员修改密码
     */
    protected void TellerModifyPass(String account, String oldPass, String newPass, String newPassConfirm, String modifyUrl) {
        // form表单提交
        RequestBody formBody = new FormBody.Builder()
                .add("responderid", "EvaluateResponder")
                .add("action", "modifypassword")
                .add("deviceId", mDeviceId)
                .add("account", account)
                .add("pwd", oldPass)
                .add("newpwd", newPass)
                .add("newpwdconfirm", newPassConfirm)
                .build();

        Request request = new Request.Builder()
                .post(formBody)
                .url(modifyUrl)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mHandler == null) {
                    return;
                }
                Message message = mHandler.obtainMessage(MODIFY_AFTER, CONNECTION_TIMED_OUT);
                message.sendToTarget();

                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mHandler == null) {
                    return;
                }
                String result = response.body().string();
                result = result.replaceAll("\r\n", "");

                if (TextUtils.isEmpty(result)) {
                    Message message = mHandler.obtainMessage(MODIFY_AFTER, RESULT_NULL);
                    message.sendToTarget();
                    return;
                }

                TellerModel model = null;
                try {
                    model = GSONHelper.getInstance().fromJson(result, TellerModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);

                    Message message = mHandler.obtainMessage(MODIFY_AFTER, JSON_FORMAT_ERROR);
                    message.sendToTarget();
                    return;
                }

                if (model == null) {
                    Message message = mHandler.obtainMessage(MODIFY_AFTER, JSON_FORMAT_ERROR);
                    message.sendToTarget();
                    return;
                }

                boolean isSuccessful = model.isFirst();
                if (isSuccessful) {
                    // 设置信息
                    EvaluatorHelper.setPass(mEditor, newPass);

                    Message message = mHandler.obtainMessage(MODIFY_AFTER, MODIFY_TRUE);
                    message.sendToTarget();

                } else {
                    if (!TextUtils.isEmpty(model.getFourth())) {
                        Message message = mHandler.obtainMessage(MODIFY_AFTER, model.getFourth());
                        message.sendToTarget();
                    } else {
                        Message message = mHandler.obtainMessage(MODIFY_AFTER, UNKNOWN_ERROR);
                        message.sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
    }

    /**
     * Routes the four command strings to Handler messages. A null model, an unknown command, or a
     * released view (null mHandler) does nothing. Example: getCommand "chanagepwd" posts
     * TELLER_MODIFY carrying the model.
     */
    public void changeTeller(EvaluateModel model) {
        if (mHandler == null) {
            return;
        }
        if (model == null) {
            return;
        }
        if (model.getCommand().equals(LOGIN)) {
            // 登录，后台通知获取信息即可
            if (mHandler == null) {
                return;
            }
            // For "login" the backend has already authenticated, so only the account info is
            // fetched, and the model's password is not used.
            Message message = mHandler.obtainMessage(TELLER_LOGIN, model);
            message.sendToTarget();
        } else if (model.getCommand().equals(LOGON)) {
            if (mHandler == null) {
                return;
            }
            // 登录，后台通知进行登录操作
            Message message = mHandler.obtainMessage(TELLER_LOGON, model);
            message.sendToTarget();
        } else if (model.getCommand().equals(LOGOUT)) {
            if (mHandler == null) {
                return;
            }
            // 退出，直接清除即可
            Message message = mHandler.obtainMessage(TELLER_LOGOUT);
            message.sendToTarget();
        } else if (model.getCommand().equals(CHANAGEPWD)) {
            if (mHandler == null) {
                return;
            }
            // 修改密码
            Message message = mHandler.obtainMessage(TELLER_MODIFY, model);
            message.sendToTarget();
        }
    }

    @Override
    public void play() {
        // This view and its content layout are both made visible, because stop hides both of them.
        this.setVisibility(VISIBLE);

        mContentLayout.setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Only the state changes; the views stay as they are, and doDraw keeps drawing because it
        // skips only STOPED.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(GONE);

        mContentLayout.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Removing pending messages and then setting the Handler to null stops queued commands
        // from running. It also makes any in-flight OkHttp callback return early.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mImageBitmap != null) {
            mImageBitmap.recycle();
            mImageBitmap = null;
        }

        try {
            // Recycles the last drawing-cache bitmap before detaching the children.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        // Always true for this element.
        return true;
    }

    /**
     * Copies this view's rendered image onto an external canvas. The drawing cache is turned on,
     * fetched and drawn, then turned off again. Exceptions are only logged.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            this.setDrawingCacheEnabled(true);
            if (mContentLayout.getVisibility() == VISIBLE){
                mContentLayout.setDrawingCacheEnabled(true);
            }

            // getDrawingCache may return null, for example before layout. In that case nothing is
            // drawn, and the cache stays enabled until a later call succeeds.
            bitmap = this.getDrawingCache();
            if (bitmap != null) {
                //绘制到屏幕窗口
                ViewGroup.LayoutParams params = this.getLayoutParams();

                int[] locations = new int[2];
                this.getLocationInWindow(locations);
                // The destination is placed at the view's position in the window and sized from
                // its layout params. Example: at window position (100, 50) with params 300 by 200,
                // the cache bitmap is scaled into the rectangle (100, 50) to (400, 250).
                Rect rect = new Rect(locations[0], locations[1], locations[0] + params.width, locations[1] + params.height);
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, rect, new Paint());

                setDrawingCacheEnabled(false);
                if (mContentLayout.getVisibility() == VISIBLE){
                    mContentLayout.setDrawingCacheEnabled(false);
                }
            }
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Implemented by the owner that sends results back. content is a result or error text, command
     * is one of logon, login, chanagepwd or logout, and the address and port are the ones given to
     * setTellerLoginCallback.
     */
    public interface ITellerLoginCallBack {
        void sendSocket(String content, InetAddress inetAddress, int port, String command);
    }
}
