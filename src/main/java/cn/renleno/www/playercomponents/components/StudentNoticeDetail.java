/*
 * Keeps a list of student notices up to date over HTTP POST from a background polling thread, then
 * either rotates through them one at a time in a web-based detail view or scrolls the whole list
 * as marquee text. The polling thread and the OkHttp callback never touch views: they post
 * messages to mHandler, which does all UI work. A GET_STUDENT_ALL message holds either a full
 * notice model, which becomes the current list, or a single id, which is looked up and shown
 * through GET_SUCCESS. setElement turns delays into milliseconds and picks the mode. play, pause
 * and stop switch polling and rotation on and off, and release ends both.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.student.StudentNoticeModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.MarqueeTextViewForStuNotice;
import cn.renleno.www.playercomponents.components.util.StudentNoticeDetailWebView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StudentNoticeDetail extends BaseElementView {
    /**
     * Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();
    private StudentNoticeDetailWebView mStudentNoticeDetailView;

    /**
     * Holds the last drawing cache taken in doDraw, so release can recycle it.
     */
    private Bitmap bitmap = null;
    /**
     * The request in flight; getStudentNoticeList cancels it before starting another, so at most
     * one poll request from here is pending.
     */
    private Call call = null;
    /**
     * Set by play, pause and stop; doDraw draws nothing once it is STOPED.
     */
    State state = State.NONE;
    private ImageView mBackground;

    /**
     * Message codes for mHandler: 1 carries a notice list or one notice id, 2 carries one notice
     * ready to show, 3 reports a failure.
     */
    private final int GET_STUDENT_ALL = 1;
    private final int GET_SUCCESS = 2;
    private final int GET_ERROR = 3;

    /**
     * Set by show() and passed to the detail view; when false, addDetail and getDetail skip the
     * cache.
     */
    private boolean mIsNotice = true;
    /**
     * Read from element data "hide"; keeps the component GONE even while playing.
     */
    public boolean hide = false;
    private String mDeviceId;
    /**
     * Replaced in the constructor by Utils.getDownloadServerWebUri, so requests go to the
     * configured server.
     */
    private String url = "http://192.168.0.125:6101/sw.aspx?";
    /**
     * Index of the next notice the rotation runnable shows; wraps back to 0 at the end of seconds.
     */
    private int currentPage = 0;
    /**
     * Sent as the "type" form field; setElement always sets it to "0".
     */
    private String mNoticeType = "0";
    /**
     * Static, so every instance shares one value, and the latest setElement call sets it for all
     * of them.
     */
    private static int backgroundColor;
    /**
     * Current notice list from the last accepted response, sorted in place by SecondBean's natural
     * order.
     */
    private List<StudentNoticeModel.SecondBean> seconds;
    /**
     * Seconds per rotated notice until setElement multiplies it by 1000; the runnable uses it as a
     * millisecond delay.
     */
    private int Dtime = 7;
    /**
     * Polling interval, also made into milliseconds by setElement; UpdataThread compares it
     * against elapsed milliseconds.
     */
    private int refreshTime = 60;
    //是否网络展示
    private boolean isNet;
    //滚动文本相关属性
    private MarqueeTextViewForStuNotice textView;
    /**
     * Marquee style values filled by setElement and handed to textView.setElement in text mode.
     */
    private int mStudentTextColor;
    private int studentTextSize;
    private int titleFontColor;
    private int titleFontSize;
    private int speed;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception is caught and logged, so one bad message does not end the handler.
            try {
                switch (msg.what) {
                    case GET_STUDENT_ALL:
                        // A String is a single notice id from show(); the background and detail
                        // view are made visible before the lookup so the result can appear.
                        if (msg.obj instanceof String) {
                            setVisibility(hide ? GONE : VISIBLE);
                            mBackground.setVisibility(View.VISIBLE);
                            mStudentNoticeDetailView.setVisibility(View.VISIBLE);
                            getStudentNoticeDetail((String) msg.obj);
                        } else if (msg.obj instanceof StudentNoticeModel) {
                            // A model is a fresh list from the poll; both detail views are hidden
                            // until the rotation or marquee shows something.
                            setVisibility(hide ? GONE : VISIBLE);
                            mBackground.setVisibility(View.GONE);
                            mStudentNoticeDetailView.setVisibility(View.GONE);
                            seconds = ((StudentNoticeModel) msg.obj).getSecond();
                            Collections.sort(seconds);
                            // Net mode: any running rotation chain is removed first so only one
                            // chain exists, then it restarts at once and the marquee is hidden.
                            if (isNet) {
                                mHandler.removeCallbacks(runnable);
                                mHandler.postDelayed(runnable, 0);
                                textView.setVisibility(GONE);
                            } else {
                                // Text mode: the marquee gets the whole sorted list and styles and
                                // starts scrolling, and the rotation is stopped.
                                if (textView != null) {
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setElement(seconds, mStudentTextColor, studentTextSize, backgroundColor, showType, titleFontColor, titleFontSize, speed);
                                    textView.play();
                                    mHandler.removeCallbacks(runnable);
                                }
                            }
                        }
                        break;
                    case GET_SUCCESS:
                        // obj is the SecondBean matched in getStudentNoticeDetail; it is shown and
                        // then added to the shared cache.
                        mStudentNoticeDetailView.show(showType, msg.obj, mIsNotice);
                        addDetail(msg.obj, mIsNotice);
                        break;
                    //错误返回,刷新界面
                    case GET_ERROR:
                        // Falls back to a cached notice when one matches; otherwise the view keeps
                        // whatever it last showed.
                        Object studentNoticeDtailModel = getDetail(mIsNotice);
                        if (studentNoticeDtailModel != null) {
                            mStudentNoticeDetailView.show(showType, studentNoticeDtailModel, mIsNotice);
                        }

                        // Removing first means at most one delayed GET_STUDENT_ALL is queued; this
                        // empty message has a null obj, so it matches neither branch when it
                        // arrives.
                        mHandler.removeMessages(GET_STUDENT_ALL);
                        mHandler.sendEmptyMessageDelayed(GET_STUDENT_ALL, 60000);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.d("error", "StudentNewsDetail:handleMessage");
            }
        }
    };

    /**
     * Shows seconds[currentPage] through show() and advances the index. Example with three
     * notices: runs show indexes 0, 1 and 2, leaving currentPage at 3; the next run resets it to 0
     * and shows index 0 without advancing, so the run after that shows index 0 again and then
     * moves on to 1.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentPage < seconds.size()) {
                    textView.setVisibility(View.GONE);
                    String id = seconds.get(currentPage).getId();
                    show(id, true);
                    currentPage++;
                } else {
                    currentPage = 0;
                    if (seconds.size() > 0) {
                        textView.setVisibility(View.GONE);
                        String id = seconds.get(currentPage).getId();
                        show(id, true);
                    }
                }
                // Reschedules itself every Dtime ms until pause, stop, release or a restart
                // removes it.
                mHandler.postDelayed(this, Dtime);
            } catch (Exception e) {
                // postDelayed sits inside the try, so after an exception the chain is not
                // rescheduled until something posts it again.
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    };
    //更新数据的线程
    private UpdataThread updataThread;
    //显示类型 默认true
    private boolean showType = true;

    /**
     * Stacks three full-size children, all GONE at first: background image, then web detail view,
     * then marquee, so later children draw on top.
     */
    public StudentNoticeDetail(Context context) {
        super(context);
        mDeviceId = Utils.getDeviceId(context);
        url = Utils.getDownloadServerWebUri(context);
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        // Transparent until a notice with a fileId loads an image.
        mBackground.setBackgroundColor(0x00000000);//默认背景色透明
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        mBackground.setVisibility(View.GONE);
        addView(mBackground, back);

        mStudentNoticeDetailView = new StudentNoticeDetailWebView(context, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        mStudentNoticeDetailView.setVisibility(View.GONE);
        addView(mStudentNoticeDetailView, params);

        //滚动文本
        textView = new MarqueeTextViewForStuNotice(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        textView.setVisibility(GONE);
        addView(textView, lparams);

        // The thread starts unpaused, so polling begins at construction, before play; its first
        // poll comes at once because pastTime starts at 0.
        updataThread = new UpdataThread();
        updataThread.start();
        //不断更新学生通告的线程

    }

    /**
     * Appends the notice to the shared static cache unless a cached entry already has the same id;
     * the shown code only ever adds entries.
     */
    private void addDetail(Object obj, boolean isNotice) {
        if (isNotice) {
            StudentNoticeModel.SecondBean secondModel = (StudentNoticeModel.SecondBean) obj;
            boolean isInList = false;
            for (StudentNoticeModel.SecondBean sModel : listStudentNoticeDetailModel) {
                if (sModel.getId().equals(secondModel.getId())) {
                    isInList = true;
                    break;
                }
            }

            if (!isInList) {
                listStudentNoticeDetailModel.add(secondModel);
            }
        }
    }

    /**
     * Returns the first cached notice whose id equals the local lastNewsId, or null when isNotice
     * is false or nothing matches.
     */
    private Object getDetail(boolean isNotice) {
        String lastNewsId = "";
        if (isNotice) {
            for (StudentNoticeModel.SecondBean sModel : listStudentNoticeDetailModel) {
                if (sModel.getId().equals(lastNewsId)) {
                    return sModel;
                }
            }
        }
        return null;
    }

    /**
     * Static cache shared by all instances; filled by addDetail and read by getDetail on the
     * GET_ERROR path.
     */
    private static List<StudentNoticeModel.SecondBean> listStudentNoticeDetailModel = new ArrayList<StudentNoticeModel.SecondBean>();


    /**
     * Runs on UpdataThread. Posts a form with fixed responderid and action values, the notice
     * type, the device id and the current time in milliseconds. enqueue returns at once and the
     * callbacks run on an OkHttp thread, which is why results go through sendMessage.
     */
    private void getStudentNoticeList() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        RequestBody body = new FormBody.Builder()
                .add("responderid", "classplayerresponder")
                .add("action", "getnotice")
                .add("type", mNoticeType)
                .add("deviceId", mDeviceId)
                .add("timestamp", System.currentTimeMillis() + "")
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        //new call
        call = mOkHttpClient.newCall(request);
        //请求加入调度,开始执行
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // Drops any pending GET_STUDENT_ALL, including the delayed one queued by
                // GET_ERROR, before this response is handled.
                mHandler.removeMessages(GET_STUDENT_ALL);
                // Reads the whole body as a string; an IOException here leaves the callback
                // without sending any message.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, "返回数据为空");
                } else {
                    StudentNoticeModel studentNoticeItemModel;
                    try {
                        // A parse failure is logged and reported as GET_ERROR with the exception
                        // message.
                        studentNoticeItemModel = GSONHelper.getInstance().fromJson(result, StudentNoticeModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        mHandler.removeMessages(GET_ERROR);
                        sendMessage(GET_ERROR, e.getMessage());
                        return;
                    }
                    if (studentNoticeItemModel != null) {
                        // Only a model whose isFirst() is true replaces the list; any other model
                        // is sent as an error.
                        if (studentNoticeItemModel.isFirst()) {
                            sendMessage(GET_STUDENT_ALL, studentNoticeItemModel);
                        } else {
                            mHandler.removeMessages(GET_ERROR);
                            sendMessage(GET_ERROR, "返回的数据不是第一个");
                        }
                        return;
                    } else {
                        mHandler.removeMessages(GET_ERROR);
                        sendMessage(GET_ERROR, "返回数据为空");
                    }
                }
            }

            @Override
            public void onFailure(Call c, IOException e) {
                //POST请求的Log输出
                ComponentLogWriter.getLogWriter().log(e);
                // Clearing earlier GET_ERROR messages first keeps only the latest failure queued.
                mHandler.removeMessages(GET_ERROR);
                sendMessage(GET_ERROR, e.getMessage());
            }
        });
    }

    /**
     * Searches seconds for the first notice with the given id. An empty or null fileId clears the
     * background; otherwise Glide loads fileId into it. GET_SUCCESS is sent only on a match, and a
     * null list sends GET_ERROR.
     */
    private void getStudentNoticeDetail(String noticeId) {
        //在通知列表中查找对应的通知
        if (seconds != null) {
            for (StudentNoticeModel.SecondBean second : seconds) {
                if (second.getId().equals(noticeId)) {
                    if (second.getFileId() == null || second.getFileId().equals("")) {
                        mBackground.setImageBitmap(null);
                        mBackground.setBackgroundColor(0x00000000);
                    } else {
                        try {
                            // Glide loads in the background; the catch only covers exceptions
                            // thrown by this call and falls back to the default drawable.
                            Glide.with(getContext()).load(second.getFileId()).into(mBackground);
                        } catch (Exception e) {
                            mBackground.setBackgroundResource(R.drawable.default_picture);
                            e.printStackTrace();
                        }
                    }
                    sendMessage(GET_SUCCESS, second);
                    break;
                }
            }
        } else {
            mHandler.removeMessages(GET_ERROR);
            sendMessage(GET_ERROR, "返回数据为空");
        }
    }

    /**
     * Callable from the polling or network thread; the message is handled on mHandler's Looper
     * thread.
     */
    private void sendMessage(int what, Object obj) {
        Message message = mHandler.obtainMessage(what, obj);
        message.sendToTarget();
    }

    /**
     * Accepts only the "setdata" action and does nothing further with it.
     */
    @Override
    public boolean doAction(ActionData action) {
        String type = action.get("action");
        if (type.equals("setdata"))
            return true;
        return false;
    }

    /**
     * Each key is read in its own try, so a missing or bad value keeps that field's default.
     * Boolean.parseBoolean gives false for null or anything but "true", and Color.parseColor
     * throws on null or bad strings.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        mStudentNoticeDetailView.setElement(element);
        // 设置背景颜色
        backgroundColor = 0xFFFFFFFF;
        boolean transparentBGC = false;
        try {
            transparentBGC = Boolean.parseBoolean(element.getElementData().get("transparentBGC"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (transparentBGC)
            backgroundColor = 0x00000000;
        else {
            try {
                backgroundColor = Color.parseColor((element.getElementData().get("backgroundColor")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            hide = Boolean.parseBoolean(element.getElementData().get("hide"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 通知类型
        try {
            mNoticeType = "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 轮播的帧延时时间
        try {
            // Example: "5" gives 5000 ms; "0" or a negative number gives 7000 ms; an unparsable
            // value multiplies the current value by 1000.
            Dtime = Integer.parseInt(element.getElementData().get("dTime"));
            if (Dtime <= 0) {
                Dtime = 7;
            }
            Dtime = Dtime * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            Dtime = Dtime * 1000;
        }
        //刷新数据的时间
        try {
            // Same rule as dTime: "30" gives 30000 ms between polls, and zero or a negative number
            // gives 60000 ms.
            refreshTime = Integer.parseInt(element.getElementData().get("refreshTime"));
            if (refreshTime <= 0) {
                refreshTime = 60;
            }
            refreshTime = refreshTime * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            refreshTime = refreshTime * 1000;
        }
        //是网络数据还是本地文本
        try {
            String showTypeNetOrText = element.getElementData().get("showTypeNetOrText");
            // A missing key throws and is caught, and any value other than "net" or "text" leaves
            // isNet unchanged.
            if (showTypeNetOrText.equals("net")) {
                isNet = true;
            } else if (showTypeNetOrText.equals("text")) {
                isNet = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mStudentTextColor = Color.BLACK;
        try {
            mStudentTextColor = Color.parseColor((element.getElementData().get("outputFontColor")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取文字大小
        studentTextSize = 18;
        try {
            studentTextSize = Integer.parseInt((element.getElementData().get("outputFontSize")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleFontSize = 18;
        try {
            titleFontSize = Integer.parseInt((element.getElementData().get("titleFontSize")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //标题字体颜色
        titleFontColor = Color.BLACK;
        try {
            String color = element.getElementData().get("titleFontColor");
            titleFontColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // False unless the value is "true"; passed to the detail view and the marquee.
            showType = Boolean.parseBoolean(element.getElementData().get("showtype"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //滚动的速度
        speed = 1;
        try {
            speed = Integer.parseInt((element.getElementData().get("speed")));
            // Kept at 1 or more so the marquee always moves.
            if (speed <= 0)
                speed = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置背景颜色
        setBackgroundColor(backgroundColor);
    }

    /**
     * Ignores a null or empty id and replaces any pending GET_STUDENT_ALL, so only the latest id
     * is handled; the rotation runnable calls it for each notice.
     */
    public void show(String newsId, boolean isNotice) {
        if (!TextUtils.isEmpty(newsId)) {
            mIsNotice = isNotice;
            mHandler.removeMessages(GET_STUDENT_ALL);
            Message message = mHandler.obtainMessage(GET_STUDENT_ALL, newsId);
            message.sendToTarget();
        }
    }

    /**
     * Sizes both children from this view's own layout params, then resumes polling. In net mode,
     * rotation restarts only if a list has already arrived; otherwise the next GET_STUDENT_ALL
     * starts it.
     */
    @Override
    public void play() {
        setVisibility(VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);

        mStudentNoticeDetailView.setLayoutParams(lparams);
        textView.setLayoutParams(lparams);

        state = State.PLAYING;
        // Set VISIBLE above and then hidden again here, so a hidden component still polls and
        // rotates.
        if (hide)
            setVisibility(GONE);
        if (updataThread != null)
            updataThread.pauseThread(false);
        if (isNet && seconds != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.post(runnable);
        }

    }

    /**
     * Pauses polling, rotation and the marquee; the detail view keeps its current content.
     */
    @Override
    public void pause() {
        if (updataThread != null)
            updataThread.pauseThread(true);
        mHandler.removeCallbacks(runnable);
        textView.pause();
        state = State.PAUSED;
    }

    /**
     * Besides pausing polling and rotation, hides every child and clears the background image and
     * color, so the next play starts blank.
     */
    @Override
    public void stop() {
        if (updataThread != null)
            updataThread.pauseThread(true);
        mHandler.removeCallbacks(runnable);
        setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        mStudentNoticeDetailView.stop();
        mStudentNoticeDetailView.setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        mBackground.setImageBitmap(null);
        mBackground.setBackgroundResource(0);
        mBackground.setBackgroundColor(0x00000000);
        textView.stop();
        textView.setVisibility(GONE);

        state = State.STOPED;
    }

    /**
     * Each block has its own try, so a failure in one step still lets the later cleanup run;
     * removeCallbacksAndMessages(null) clears both queued messages and the rotation runnable.
     */
    @Override
    public void release() {
        try {
            if (updataThread != null) {
                updataThread.requestStop();
                updataThread = null;
            }
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }

        try {
            textView.release();
            mStudentNoticeDetailView.release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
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

    /**
     * Draws onto an outside canvas: the marquee first in text mode, then a snapshot of this view
     * scaled into its spot in the window. Example: location (100, 50) with a 400 by 300 layout
     * gives a destination of (100, 50, 500, 350).
     */
    @SuppressWarnings("deprecation")
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {

                if (!isNet) {
                    textView.doDraw(canvas);
                }
                setDrawingCacheEnabled(true);
                // A visibility of 0 is View.VISIBLE, so the background's cache is only turned on
                // while it shows.
                if (mBackground.getVisibility() == 0) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
                            location[1] + params.height);
                    //通过位图大小设置原始矩形
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());

                    // The detail view draws over the snapshot, then the caches are turned off
                    // again.
                    mStudentNoticeDetailView.doDraw(canvas);
                    //关掉缓存功能
                    setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == 0) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Polls until requestStop: whenever it is not paused and at least refreshTime ms have passed
     * since the last poll, it calls getStudentNoticeList and records the time.
     */
    private class UpdataThread extends Thread {
        private long pastTime = 0;
        private volatile boolean stopRequested = false;
        private boolean pauseThread = false;

        public UpdataThread() {
            super("UpdataThread");
        }

        /**
         * Sets the volatile flag that ends the loop, and interrupts the thread.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        /**
         * Set by play to false and by pause and stop to true; the loop reads it on each pass.
         */
        public void pauseThread(boolean ispause) {
            this.pauseThread = ispause;
        }

        @Override
        public void run() {
            while (!stopRequested) {
                if (!pauseThread) {
                    if ((System.currentTimeMillis() - pastTime) >= refreshTime) {
                        getStudentNoticeList();
                        pastTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }
}
