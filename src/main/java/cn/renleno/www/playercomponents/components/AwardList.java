/*
 * Shows an award list that is fetched from the server in one of three modes chosen by awardType:
 * "0" polls the class list, "1" fetches a personal list when a card logs on, and "2" polls the
 * student list. Each request runs on OkHttp's threads, and results come back only as messages to
 * mHandler. On success the handler shows the model, caches it, and schedules the next poll after
 * mGoneDelay; on error it shows the cached model and schedules the same retry. The cache is loaded
 * in the constructor and saved in release, which also stops the handler and cancels the request.
 * doDraw copies this view's drawing cache onto the host canvas, then lets the list draw on top.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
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

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.student.AwardListModel;
import cn.renleno.www.playercomponents.components.util.AwardListView;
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
 * 光荣榜
 */

public class AwardList extends BaseElementView implements BasePersonalInfo {
    private ImageView mBackground;
    private Bitmap bitmap = null;
    private AwardListView awardListView;
    /**
     * Only the connect timeout is set here, to ten seconds; the other timeouts keep the client
     * defaults.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
    private Request request = null;
    /**
     * At most one request is tracked; each new request cancels the one before it.
     */
    private Call call = null;
    State state = State.NONE;
    private final int GET_STUDENT_ALL = 1;
    private final int GET_SUCCESS = 2;
    private final int GET_ERROR = 3;

    private String url = "http://192.168.0.125:6101/sw.aspx?";
    private String mDeviceId;
    /**
     * The poll interval in milliseconds defaults to one minute; setElement replaces it with
     * refreshTime × 1000, or with one hour in mode "2".
     */
    private int mGoneDelay = 1000 * 60;//项目延时时间(该周期过后，再重新去请求是否变化)
    private String mNewsType = "0";//光荣榜类型(0为班级光荣榜，1为个人光荣榜，2为学生风采)

    /**
     * The handler is bound to the looper of the thread that builds the view, so display updates
     * and rescheduling happen there, never on network threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once released, any messages posted late by callbacks still in flight are dropped.
            if (mReleased) return;
            switch (msg.what) {
                case GET_STUDENT_ALL: {
                    // 获取学生列表
                    getOnec();
                    break;
                }

                case GET_SUCCESS: {
                    AwardListModel model = (AwardListModel) msg.obj;
                    awardListView.show(model);
                    // The newest model goes into the cache that is shown again on error and
                    // saved on release.
                    lastStudentStyleItemModel = model;
                    // Removing the pending poll before scheduling keeps at most one poll queued.
                    mHandler.removeMessages(GET_STUDENT_ALL);
                    mHandler.sendEmptyMessageDelayed(GET_STUDENT_ALL, mGoneDelay);// 此处跟getAll时间相同，避免被清
                    break;
                }

                case GET_ERROR: {
                    String error = (String) msg.obj;
                    // The cache may be null when nothing was saved before and no request has
                    // succeeded yet.
                    awardListView.show(lastStudentStyleItemModel);
                    if (!TextUtils.isEmpty(error)) {
                    }
                    mHandler.removeMessages(GET_STUDENT_ALL);
                    mHandler.sendEmptyMessageDelayed(GET_STUDENT_ALL, mGoneDelay);// 此处跟getAll时间相同，避免被清
                    break;
                }

                default:
                    break;
            }
        }
    };

    public AwardList(Context context) {
        super(context);

        // The device id goes into the class and student list requests.
        mDeviceId = Utils.getDeviceId(context);
        // The server address comes from Utils and replaces the field's initial value.
        url = Utils.getDownloadServerWebUri(context);

        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        mBackground.setVisibility(GONE);
        addView(mBackground, lp);

        awardListView = new AwardListView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        addView(awardListView, params);

        // Yellow stays only until setElement applies the configured background.
        this.setBackgroundColor(Color.YELLOW);

        // The cache belongs to this instance and starts from the saved model.
        if (lastStudentStyleItemModel == null) {
            // Each instance starts from the model saved by the last release, so an error before
            // the first success still has something to show.
            lastStudentStyleItemModel = AwardListModel.take(getContext());
        }
    }

    /**
     * Chooses the request for the current mode; any other value, null included, requests nothing.
     */
    private void getOnec() {
        if ("0".equals(mNewsType)) {
            getClassawardlist();
        } else if ("1".equals(mNewsType)) {
            // 个人光荣榜在刷卡时获取
        } else if ("2".equals(mNewsType)) {
            getStudentAwardList();
        }
    }

    //获取班级光荣榜
    private void getClassawardlist() {
        // Cancelling the previous call keeps an older, slower response from replacing a newer one.
        if (call != null) {
            call.cancel();
            call = null;
        }

        RequestBody requestBody = new FormBody.Builder().add("responderid", "classplayerresponder").add("action", "getclassawardlist").add("deviceId", mDeviceId).build();
        request = new Request.Builder().post(requestBody).url(url).build();
        call = mOkHttpClient.newCall(request);
        // The callbacks run on OkHttp's threads, so they only log and post messages.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ComponentLogWriter.getLogWriter().log(e);
                mHandler.removeMessages(GET_ERROR);
                sendMessage(GET_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A success still waiting is dropped before this response is handled, so the
                // newest response wins.
                mHandler.removeMessages(GET_SUCCESS);
                String result = "";
                result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, "返回数据为空");
                    return;
                }
                AwardListModel data = null;
                try {
                    data = GSONHelper.getInstance().fromJson(result, AwardListModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, e.getMessage());
                    return;
                }

                if (data == null) {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, "返回数据为空");
                    return;
                }

                // A model whose isFirst() is true counts as success; otherwise its getFourth()
                // value becomes the error text.
                if (data.isFirst()) {
                    sendMessage(GET_SUCCESS, data);
                } else {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, data.getFourth());
                }
            }
        });
    }

    //获取个人光荣榜(刷卡显示)
    public void getAwardByCardId(String cardId) {
        // Only mode "1" responds to card logons; in the other modes the call returns at once.
        if (!"1".equals(mNewsType)) return;
        if (call != null) {
            call.cancel();
            call = null;
        }

        // The card id is sent in place of the device id.
        RequestBody requestBody = new FormBody.Builder().add("responderid", "classplayerresponder").add("action", "getpersonalaward").add("cardId", cardId).build();
        request = new Request.Builder().post(requestBody).url(url).build();
        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ComponentLogWriter.getLogWriter().log(e);
                mHandler.removeMessages(GET_ERROR);
                sendMessage(GET_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handles the response the same way as the class list request: empty, unparsable,
                // null or unsuccessful results become GET_ERROR.
                mHandler.removeMessages(GET_SUCCESS);
                String result = "";
                result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, "返回数据为空");
                    return;
                }
                AwardListModel data = null;
                try {
                    data = GSONHelper.getInstance().fromJson(result, AwardListModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, e.getMessage());
                    return;
                }

                if (data == null) {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, "返回数据为空");
                    return;
                }

                if (data.isFirst()) {
                    sendMessage(GET_SUCCESS, data);
                } else {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, data.getFourth());
                }
            }
        });
    }

    //获取学生风采列表
    private void getStudentAwardList() {
        if (call != null) {
            call.cancel();
            call = null;
        }

        // The student list request differs from the class list only in its action name.
        RequestBody requestBody = new FormBody.Builder().add("responderid", "classplayerresponder").add("action", "getpersonalawardlist").add("deviceId", mDeviceId).build();
        request = new Request.Builder().post(requestBody).url(url).build();
        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ComponentLogWriter.getLogWriter().log(e);
                mHandler.removeMessages(GET_ERROR);
                sendMessage(GET_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handles the response the same way as the other two requests.
                mHandler.removeMessages(GET_SUCCESS);
                String result = "";
                result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, "返回数据为空");
                    return;
                }
                AwardListModel data = null;
                try {
                    data = GSONHelper.getInstance().fromJson(result, AwardListModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, e.getMessage());
                    return;
                }

                if (data == null) {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, "返回数据为空");
                    return;
                }

                if (data.isFirst()) {
                    sendMessage(GET_SUCCESS, data);
                } else {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, data.getFourth());
                }
            }
        });
    }

    /**
     * Can be called from any thread; the message is delivered on mHandler's looper.
     */
    private void sendMessage(int what, Object obj) {
        Message m = mHandler.obtainMessage(what, obj);
        m.sendToTarget();
    }

    private AwardListModel lastStudentStyleItemModel;
    /**
     * Set once in release; it is volatile so that every thread sees the update.
     */
    private volatile boolean mReleased = false;

    @Override
    public boolean doAction(ActionData action) {
        // Reports only "setdata" as handled, with no other effect.
        return action.get("action").equals("setdata");
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        awardListView.setElement(element);
        try {
            // refreshTime is in seconds, so "30" gives 30000 ms; a missing or non-numeric value is
            // caught and keeps the previous delay.
            mGoneDelay = Integer.parseInt(element.getElementData().get("refreshTime")) * 1000;//刷新时间 秒
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isTransparent = false;//透明背景
        try {
            // parseBoolean gives false for null or any text other than "true", so the configured
            // color is then used.
            isTransparent = Boolean.parseBoolean(element.getElementData().get("transparentBGC"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // White is kept whenever backgroundColor is missing or cannot be parsed.
        int backgroundColor = Color.WHITE;
        if (isTransparent) {
            backgroundColor = Color.TRANSPARENT;
        } else {
            try {
                backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));//背景颜色
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.setBackgroundColor(backgroundColor);

        try {
            // A missing awardType leaves null here, and then no mode matches in getOnec.
            mNewsType = element.getElementData().get("awardType");//项目播放时显示光荣榜类型 为0班级光荣榜 为1个人 为2学生风采
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Mode "2" always polls hourly, whatever refreshTime says.
        if ("2".equals(mNewsType)) {
            mGoneDelay = 1000 * 60 * 60;
        }
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        awardListView.setVisibility(View.VISIBLE);
        // Layout is set and an immediate poll is posted only when not already playing, which
        // includes a resume after pause or stop.
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams lps = this.getLayoutParams();
            FrameLayout.LayoutParams mBackgroundLayout = new FrameLayout.LayoutParams(lps.width, lps.height);
            mBackgroundLayout.setMargins(0, 0, 0, 0);
            awardListView.setLayoutParams(mBackgroundLayout);

            //先清除消息再发消息，防止多次播放重复更新
            mHandler.removeMessages(GET_STUDENT_ALL);
            mHandler.sendEmptyMessage(GET_STUDENT_ALL);//在play中发消息
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Pausing only changes state; scheduled polls and drawing go on.
        state = State.PAUSED;

    }

    @Override
    public void stop() {
        // Scheduled polls are not removed here, so the list keeps refreshing in the background
        // until release.
        this.setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        awardListView.stop();
        awardListView.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // The newest model is saved before the handler is cleared, so the next instance can show
        // it offline.
        AwardListModel.save(getContext(), lastStudentStyleItemModel);
        mReleased = true;
        // A null token removes every pending poll, success and error message.
        mHandler.removeCallbacksAndMessages(null);
        if (call != null) {
            call.cancel();
            call = null;
        }
        try {
            if (bitmap != null) {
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
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                // The drawing cache is enabled only for this frame. It is drawn at the view's
                // window position and scaled to its layout size; for a view at (100, 50) with a
                // 400×300 layout, dst is (100, 50)–(500, 350).
                this.setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                bitmap = this.getDrawingCache();

                if (bitmap != null) {
                    ViewGroup.LayoutParams lps = this.getLayoutParams();
                    int[] location = new int[2];
                    this.getLocationInWindow(location);

                    Rect dst = new Rect(location[0], location[1], location[0] + lps.width, location[1] + lps.height);
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Paint paint = new Paint();

                    canvas.drawBitmap(bitmap, src, dst, paint);
                    // The list draws itself after the cached bitmap, so it appears on top.
                    awardListView.doDraw(canvas);

                    // Turning the cache off after each frame makes the next frame build a fresh
                    // bitmap.
                    this.setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == View.VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void logout() {
        // Clearing on logout applies only to the personal mode, where content depends on the card.
        if ("1".equals(mNewsType)) {
            awardListView.clearShow();
        }
    }

    @Override
    public void logon(String personalId) {
        // The personal id is used as the card id; in modes other than "1" the request is skipped.
        getAwardByCardId(personalId);
    }
}
