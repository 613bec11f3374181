/*
 * A container that logs a service-window teller in and fills its child TellerInfoItem views with
 * the returned data. setElement reads the recording flag, loads a background image, posts the
 * first login and registers for EventBus events. A login reads the stored LoginModel JSON from the
 * government preferences and calls the web API's window-login endpoint. Success fills the children
 * by their bind content and reports to an optional socket callback. Failure shows a toast,
 * reports, and retries every 10 seconds until release sets the released flag. Government-queue
 * evaluate events trigger a fresh login or clear the children.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.player.global.BaseContainer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.model.government.LoginModel;
import cn.renleno.www.player.model.government.WinLogin;
import cn.renleno.www.player.services.eventbus.MessageEvent;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.utils.preferences.government.GovernmentPreferences;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 装载teller信息
 */
public class TellerInfoContainer extends BaseContainer {

    private final int TELLER_LOGON = 1;
    private final int TELLER_LOGIN = 2;
    private final int LOGIN_SUCCESS = 4;
    private final int TELLER_LOGOUT = 5;
    private final int MODIFY_AFTER = 7;
    private final int LOGON_ERROR = 8;
    private final int LOGON_ERROR_NO_PHOTO = 9;
    private final String CONNECTION_TIMED_OUT = "连接超时";
    private final String MODIFY_TRUE = "修改密码成功";
    private final String LOGIN_ERROR_STR = "登录失败";
    private final String LOGON_ERROR_DATA_NULL = "登录失败，图片数据为空";
    private final String JSON_FORMAT_ERROR = "Json数据格式化错误";
    private final String LOGOUT_TRUE = "注销成功";
    private final String LOGIN_TRUE = "登录成功";
    private final String RESULT_NULL = "返回数据为空";
    private final String UNKNOWN_ERROR = "未知错误";
    private State state = State.NONE;

    /**
     * element的AudioAndVideoRecording值
     */
    public static boolean isAudioAndVideoRecording = false;//录音录像

    /**
     * The callback and its target address and port receive the login result with the type tag
     * LOGIN; without a callback the result is only toasted and logged.
     */
    private ITellerInfoCallBack mTellerInfoCallBack;
    private InetAddress mInetAddress;
    private int mPort;
    private Bitmap bitmap = null;
    /**
     * Set in release and read by loginFail, so a login that fails after release schedules no
     * retry.
     */
    private boolean released = false;

    public TellerInfoContainer(Context context) {
        super(context);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    /**
     * Must be called before a login finishes for that result to be reported over the socket.
     */
    public void setTellerInfoCallback(ITellerInfoCallBack tellerInfoCallBack,
                                      InetAddress inetAddress, int port,
                                      String type) {
        mTellerInfoCallBack = tellerInfoCallBack;
        mInetAddress = inetAddress;
        mPort = port;
    }

    public interface ITellerInfoCallBack {
        void sendSocketInfo(String message, InetAddress inetAddress, int port, String type);
    }

    /**
     * If no login model is stored, this goes straight to the retry path; otherwise the stored
     * account, password, window number and floor are sent as query parameters.
     */
    private void TellerLogin() {
        String loginModelStr = GovernmentPreferences.getLoginModel(getContext());
        if (StringUtil.isEmpty(loginModelStr)) {
            loginFail();
            return;
        }
        try {
            LoginModel loginModel = GSONHelper.getInstance().fromJson(loginModelStr, LoginModel.class);
            String account = loginModel.getAccount();
            String pwd = loginModel.getPassword();
            String winnum = loginModel.getWinnum();
            String floor = loginModel.getFloor();
            // Each value goes through String.valueOf before URL encoding, so a null field is sent
            // as the text "null".
            OkHttpHelper.getInstance().get(Manager.getInstance(ConfigurationManager.class).getWebUrl() + "/app-api/app/win/login" + "?account=" + URLEncoder.encode(String.valueOf(account), "UTF-8") + "&floor="
                            + URLEncoder.encode(String.valueOf(floor), "UTF-8") + "&pwd=" + URLEncoder.encode(String.valueOf(pwd), "UTF-8") + "&winnum=" + URLEncoder.encode(String.valueOf(winnum), "UTF-8"), this,
                    null, new SimpleCallBack<WinLogin>() {
                        @Override
                        public void onFailure(Request request, Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                            loginFail();
                        }

                        @Override
                        public void onSuccess(Request request, Response response,
                                              WinLogin winLogin, String response1,
                                              String value2) {
                            Message message = mHandler.obtainMessage(LOGIN_SUCCESS, winLogin);
                            message.sendToTarget();
                            // The socket callback hears of success before the children are
                            // refilled.
                            if (mTellerInfoCallBack != null) {
                                mTellerInfoCallBack.sendSocketInfo("登录成功", mInetAddress, mPort,
                                        LOGIN);
                            }
                            setItemContent(winLogin);
                        }

                        @Override
                        public void onError(Response response, int code,
                                            Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                            loginFail();
                        }
                    });
        } catch (Exception e) {
            // Any exception, whether from parsing the stored JSON or from encoding, takes the same
            // retry path as a network failure.
            loginFail();
        }
    }

    private void loginFail() {
        // A login still in flight at release may fail afterwards; it schedules no retry then.
        if (released) return;
        ToastUtil.showToast(getContext(), "登录失败");
        if (mTellerInfoCallBack != null) {
            mTellerInfoCallBack.sendSocketInfo("登录失败", mInetAddress, mPort, LOGIN);
        }
        // Removing before re-posting keeps at most one retry pending: two failures 3 s apart leave
        // one retry, 10 s after the second.
        mHandler.removeMessages(TELLER_LOGIN);
        mHandler.sendEmptyMessageDelayed(TELLER_LOGIN, 10 * 1000);
    }

    @Override
    public void setElement(Element element) {
        // The first login is only posted here, so it runs on the handler after setElement returns,
        // once EventBus registration is done.
        super.setElement(element);
        this.element = element;
        //获取属性里面的录音录像
        try {
            isAudioAndVideoRecording = Boolean.parseBoolean(element.getElementData().get("AudioAndVideoRecording"));
        } catch (Exception e) {
            isAudioAndVideoRecording = false;
        }
        setTellerBackground();
        mHandler.sendEmptyMessage(TELLER_LOGIN);
        EventBus.getDefault().register(this);
    }

    private void setTellerBackground() {
        // Only the first item's src is used, prefixed with the data provider's file prefix; an
        // empty src or a missing file leaves the background unchanged.
        List<ItemData> itemDataList = element.getElementData().getItems();
        if (itemDataList.size() > 0) {
            ItemData itemData = element.getElementData().getItems().get(0);
            String url = itemData.get("src");// 读url
            if (TextUtils.isEmpty(url)) return;
            url = element.getDataProvider().getFilePrefix() + url;
            File file = new File(url);
            if (!file.exists()) return;
            Picasso.get().load(file).into(mBackground);
        }
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = getLayoutParams();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                lp.width, lp.height);
        layoutParams.setMargins(0, 0, 0, 0);
        if (this.state != State.PLAYING) {
            // 启动评价服务的Service
            Intent service = new Intent();
            service.setAction(SERVICE_EVALUATE);
            service.setPackage(mContext.getPackageName());
            mContext.startService(service);
        }
        this.state = State.PLAYING;
    }

    /**
     * For each child whose view is a TellerInfoItem with a non-null bind content, it looks up the
     * matching Container2Item in the login result and sets it. Other children are left as they
     * are.
     */
    private void setItemContent(WinLogin winLogin) {
        if (element == null) return;
        List<Element> childs = element.getChildren();
        if (childs == null) return;
        if (childs.size() == 0) return;
        for (Element e : childs) {
            View v = e.getView();
            if (v instanceof IElementView) {
                if (v instanceof TellerInfoItem) {
                    TellerInfoItem item = (TellerInfoItem) v;
                    String type = item.getBindContent();
                    if (type != null) {
                        Container2Item container2Item = winLogin.getContainer2Item(type);
                        item.setItemContent(container2Item);
                    }
                }
            }
        }
    }


    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // The order matters: unregistering stops events from posting logins, released blocks
        // retries from failures still in flight, and clearing the handler drops a pending retry.
        EventBus.getDefault().unregister(this);
        released = true;
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        // Always drawn on top, whatever the element data says.
        return true;
    }

    /**
     * Only TELLER_LOGIN messages act; every login, first, event-triggered or retry, runs through
     * here on the handler's looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TELLER_LOGIN) {
                TellerLogin();
            }
        }
    };

    @Override
    public void doDraw(Canvas canvas) {
        // Draws the whole container into a new ARGB_8888 bitmap the size of its layout params and
        // copies it to its window position. Example: 400×300 allocates 400*300*4 = 480,000 bytes
        // per frame. A non-positive width or height makes createBitmap throw, which is logged.
        try {
            if (state == State.STOPED) {
                return;
            }

            ViewGroup.LayoutParams lp = getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            draw(tempC);

            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + lp.width, location[1] + lp.height);
            Rect srcRect = new Rect(0, 0, lp.width, lp.height);

            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        try {
            if (!messageEvent.isGovernmentQueue()) return;
            final String action = (String) messageEvent.get("action");
            String type = (String) messageEvent.get("type");
            if (StringUtil.equals(type, "evaluate")) {
                if (StringUtil.equals(action, "login")) {
                    mHandler.sendEmptyMessage(TELLER_LOGIN);
                } else if (StringUtil.equals(action, "logout")){
                    setItemContent(new WinLogin());
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Intent action that play() uses to start the evaluation service, limited to this app's
     * package.
     */
    private static final String SERVICE_EVALUATE = "cn.renleno.www.player.components.component.government.evaluate.EvaluateServer_Government";
    private static final String LOGIN = "login";
    private static final String LOGOUT = "logout";
    private static final String LOGON = "logon";
}
