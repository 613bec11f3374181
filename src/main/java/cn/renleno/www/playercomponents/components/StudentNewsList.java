/*
 * Shows a list of student news fetched by form POST from a server URL and refreshes it on a timer.
 * play posts GET_STUDENT_ALL to mHandler, which calls getStudentNewsList; its OkHttp callback
 * parses the JSON and posts GET_SUCCESS or GET_ERROR back to mHandler, which shows the list in
 * mStudentNewsListView and schedules the next fetch after mGoneDelay. getStudentNewsDetail fetches
 * one item's detail the same way; successful details are cached and shown again when a later
 * detail request fails. The last good list lives in a static field shared by all instances, loaded
 * at construction and saved on release. List and detail requests share the call field, and each
 * new request cancels the one stored there.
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
import cn.renleno.www.models.student.StudentNewsDetailModel;
import cn.renleno.www.models.student.StudentNewsItemModel;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.components.util.StudentNewsListView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StudentNewsList extends BaseElementView {

    private Bitmap bitmap = null;
    /**
     * One client with a 10-second connect timeout serves both list and detail requests of this
     * instance.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
    private Request request = null;
    /**
     * Holds the single in-flight request; starting either kind cancels the other, and OkHttp
     * reports a cancelled call through onFailure, so the cancelled kind still posts its error
     * message.
     */
    private Call call = null;
    /**
     * Decides whether play starts a fresh fetch (only when not already PLAYING) and whether doDraw
     * paints (skipped when STOPED).
     */
    State state = State.NONE;
    private ImageView mBackground;
    /**
     * Refresh interval in milliseconds; setElement replaces it with refreshTime seconds times
     * 1000, so "30" gives 30000.
     */
    private int mGoneDelay = 60 * 1000;
    /**
     * Sent as the type form field; replaced by the newsType element data when that key is present.
     */
    private String mNewsType = "1";

    /**
     * Static, so every instance in the process shares it; set on each successful list, used as the
     * fallback on GET_ERROR and persisted in release.
     */
    private static StudentNewsItemModel lastStudentNewsItemModel;

    private StudentNewsListView mStudentNewsListView;

    /**
     * Values for Message.what on mHandler: one refresh trigger, then success and error codes for
     * the list and for a detail.
     */
    private final int GET_STUDENT_ALL = 1;
    private final int GET_SUCCESS = 2;
    private final int GET_ERROR = 3;
    private final int GET_DETAIL_SUCCESS = 4;
    private final int GET_DETAIL_ERROR = 5;
    private String lastNewsId = "";  //详情请求失败时记录的新闻id。
    /**
     * Entries are unique by id because addDetail skips duplicates; release clears the list.
     */
    private List<StudentNewsDetailModel.SecondModel> listStudentNewsDetailModel = new ArrayList<>(); //动态加的详细信息。
    private String mDeviceId;
    private String url = "http://192.168.0.125:6101/sw.aspx?";
    /**
     * Stays true until a first list result has been handled without an exception, so the first
     * item's detail is opened once.
     */
    private boolean isFrist;
    /**
     * Set in release; mHandler then drops every message, including ones posted by callbacks that
     * finish afterwards.
     */
    private boolean released = false;

    public StudentNewsList(Context context) {
        super(context);
        this.mDeviceId = Utils.getDeviceId(context);
        // Overwrites the field's initial url, so requests go to the server URI that Utils returns.
        this.url = Utils.getDownloadServerWebUri(context);
        // Full-size image added first, so it sits beneath the list view; it starts GONE.
        this.mBackground = new ImageView(context);
        this.mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        this.mBackground.setBackgroundColor(0);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        this.mBackground.setVisibility(View.GONE);
        this.addView(mBackground, back);

        mStudentNewsListView = new StudentNewsListView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        addView(mStudentNewsListView, params);
        // Temporary colour; setElement replaces it with the configured colour, transparent, or
        // white.
        setBackgroundColor(Color.YELLOW);
        isFrist = true;

        // Reads the saved list only when the static field is still null, so later instances reuse
        // the copy already in memory.
        if (lastStudentNewsItemModel == null) {
            lastStudentNewsItemModel = StudentNewsItemModel.take(this.getContext());
        }
    }

    //通过lastNewsId返回指定的Detail，如果没有就是null
    private Object getDetail() {
        StudentNewsDetailModel.SecondModel tempOne = new StudentNewsDetailModel.SecondModel();
        // Linear search by id against lastNewsId; returns the first match or null when nothing is
        // cached for that id.
        for (StudentNewsDetailModel.SecondModel sModel : listStudentNewsDetailModel) {
            if (sModel.getId().equals(lastNewsId)) {
                return sModel;
            }
        }
        return null;
    }

    /**
     * Adds a detail unless one with the same id is already stored, so the first cached copy wins;
     * a second successful fetch for id "7" leaves the earlier "7" entry in place.
     */
    private void addDetail(Object o) {
        StudentNewsDetailModel.SecondModel model = (StudentNewsDetailModel.SecondModel) o;
        boolean isInList = false;
        for (StudentNewsDetailModel.SecondModel sModel : listStudentNewsDetailModel) {
            if (sModel.getId().equals(model.getId())) {
                isInList = true;
                break;
            }
        }
        if (!isInList) {
            listStudentNewsDetailModel.add(model);
        }
    }

    /**
     * Created without a Looper, so it binds to the thread that builds the view; OkHttp callbacks
     * run on other threads and pass their results here so every view update happens on this
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After release all messages are ignored, so late network results never touch removed
            // views.
            if (released) {
                return;
            }
            switch (msg.what) {
                case GET_STUDENT_ALL:
                    getStudentNewsList();
                    break;
                case GET_SUCCESS:
                    StudentNewsItemModel model = (StudentNewsItemModel) msg.obj;
                    mStudentNewsListView.show(model);
                    lastStudentNewsItemModel = model;
                    // Removing before posting keeps at most one pending refresh; with refreshTime
                    // 30 the next fetch runs 30000 ms after this message.
                    mHandler.removeMessages(GET_STUDENT_ALL);
                    mHandler.sendEmptyMessageDelayed(GET_STUDENT_ALL, mGoneDelay);
                    // On the first result, asks the ProgramPlayer found from the parent element's
                    // view to open the first news item; any exception is caught and isFrist stays
                    // true, so a later result retries.
                    if (isFrist) {
                        try {
                            ProgramPlayer programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
                            if (programPlayer != null && model.getSecond().size() > 0) {
                                programPlayer.showNewsDetail(model.getSecond().get(0).getId(), true);
                            }

                            isFrist = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    break;
                case GET_ERROR:
                    String error = (String) msg.obj;
                    // Falls back to the list from the last success or from storage, so a failed
                    // fetch still shows earlier data.
                    mStudentNewsListView.show(lastStudentNewsItemModel);
                    if (isFrist) {
                        try {
                            ProgramPlayer programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
                            if (programPlayer != null) {
                                // Uses the fallback list's first item; if that list is null or
                                // empty the exception is caught, isFrist stays true and the next
                                // result tries again.
                                programPlayer.showNewsDetail(lastStudentNewsItemModel.getSecond().get(0).getId(), true);
                            }
                            isFrist = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    if (!TextUtils.isEmpty(error)) {
                    }
                    // Errors reschedule the next poll the same way success does, so polling
                    // continues after failures.
                    mHandler.removeMessages(GET_STUDENT_ALL);
                    mHandler.sendEmptyMessageDelayed(GET_STUDENT_ALL, mGoneDelay);
                    break;
                case GET_DETAIL_SUCCESS:
                    // Shows the detail, then caches it so a later failed request for the same id
                    // can still show it.
                    mStudentNewsListView.showInfoWeb(msg.obj, url);
                    addDetail(msg.obj);
                    break;
                case GET_DETAIL_ERROR:
                    // Shows a cached detail only when one matches lastNewsId; otherwise the view
                    // is left unchanged.
                    Object obj = getDetail();
                    if (obj != null) {
                        mStudentNewsListView.showInfoWeb(obj, url);
                    }
                    break;
            }
        }
    };


    private void getStudentNewsList() { //get the news list.

        // Cancels whichever request is in flight, list or detail, before replacing it.
        if (call != null) {
            call.cancel();
            call = null;
        }
        // Asks for the first page of up to 10 items of mNewsType; the timestamp field makes every
        // body differ.
        RequestBody body = new FormBody.Builder()
                .add("responderid", "classplayerresponder")
                .add("action", "getnewslist")
                .add("deviceId", mDeviceId)
                .add("type", mNewsType)
                .add("start", "0")
                .add("limit", "10")
                .add("timestamp", System.currentTimeMillis() + "")
                .build();
        request = new Request.Builder()
                .post(body)
                .url(url)
                .build();

        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread for network failures and cancellations; removing a
                // queued GET_ERROR first leaves only the newest error pending.
                ComponentLogWriter.getLogWriter().log(e);
                mHandler.removeMessages(GET_ERROR);
                sendMessage(GET_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Drops an older queued success so the handler shows only the newest list.
                mHandler.removeMessages(GET_SUCCESS);
                String json = response.body().string();
                StudentNewsItemModel model;
                if (TextUtils.isEmpty(json)) {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR, "返回数据为空");
                } else {
                    try {
                        model = GSONHelper.getInstance().fromJson(json, StudentNewsItemModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        mHandler.removeMessages(GET_ERROR);
                        sendMessage(GET_ERROR, e.getMessage());
                        return;
                    }
                    if (model == null) {
                        mHandler.removeMessages(GET_ERROR);
                        sendMessage(GET_ERROR, "返回数据为空");
                    } else if (model.isFirst()) {
                        sendMessage(GET_SUCCESS, model);

                    } else {
                        mHandler.removeMessages(GET_ERROR);
                        sendMessage(GET_ERROR, model.getFourth());
                    }

                }

            }
        });
    }

    /**
     * Posts an action=getnewsinfo request for one id and reports back through GET_DETAIL_SUCCESS
     * with the detail object or GET_DETAIL_ERROR with a message.
     */
    public void getStudentNewsDetail(final String id) {

        if (call != null) {
            call.cancel();
            call = null;
        }

        if (request != null) {
            request = null;
        }

        String action = "getnewsinfo";
        RequestBody body = new FormBody.Builder()
                .add("responderid", "classplayerresponder")
                .add("action", action)
                .add("deviceId", mDeviceId)
                .add("id", id)
                .add("timestamp", System.currentTimeMillis() + "")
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
                mHandler.removeMessages(GET_DETAIL_ERROR);
                // lastNewsId is written only on this network-failure path; the other error paths
                // below leave it holding its previous value when getDetail reads it.
                lastNewsId = id;
                sendMessage(GET_DETAIL_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mHandler.removeMessages(GET_DETAIL_SUCCESS);
                String json = response.body().string();
                StudentNewsDetailModel model = null;
                if (TextUtils.isEmpty(json)) {
                    mHandler.removeMessages(GET_DETAIL_ERROR);
                    sendMessage(GET_DETAIL_ERROR, "返回数据为空");
                } else {
                    try {
                        model = GSONHelper.getInstance().fromJson(json, StudentNewsDetailModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        mHandler.removeMessages(GET_DETAIL_ERROR);
                        sendMessage(GET_DETAIL_ERROR, e.getMessage());
                        return;
                    }
                    if (model == null) {
                        mHandler.removeMessages(GET_DETAIL_ERROR);
                        sendMessage(GET_DETAIL_ERROR, "返回数据为空");
                    } else if (!model.isFirst()) {
                        mHandler.removeMessages(GET_DETAIL_ERROR);
                        sendMessage(GET_DETAIL_ERROR, model.getFourth());
                    } else {
                        // A response flagged as success but with no detail object is still treated
                        // as an error.
                        StudentNewsDetailModel.SecondModel secondModel = model.getSecond();
                        if (secondModel == null) {
                            mHandler.removeMessages(GET_DETAIL_ERROR);
                            sendMessage(GET_DETAIL_ERROR, "返回数据为空");
                        } else {
                            sendMessage(GET_DETAIL_SUCCESS, secondModel);

                        }
                    }
                }

            }
        });
    }

    /**
     * obtainMessage takes a pooled Message addressed to mHandler and sendToTarget queues it, so
     * the callbacks only enqueue and never touch views themselves.
     */
    private void sendMessage(int what, Object obj) {
        Message message = mHandler.obtainMessage(what, obj);
        message.sendToTarget();
    }

    @Override
    public boolean doAction(ActionData data) {
        // Only reports whether the action is "setdata"; nothing in this view changes.
        return data.get("action").equals("setdata");
    }


    @Override
    public void setElement(Element element) {
        // Passes this instance and the element to the inner list view before reading the element's
        // settings.
        super.setElement(element);
        mStudentNewsListView.setStudentNewsList(this);
        mStudentNewsListView.setElement(element);
        try {
            // refreshTime is in seconds; a missing or non-numeric value makes parseInt throw and
            // the 60-second default stays.
            mGoneDelay = Integer.parseInt(element.getElementData().get("refreshTime")) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int color = Color.WHITE;
        boolean transparentBGC = false;
        try {
            // parseBoolean returns false for null or any text other than "true" in any case; when
            // true it wins over backgroundColor.
            transparentBGC = Boolean.parseBoolean(element.getElementData().get("transparentBGC"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (transparentBGC) {
            color = Color.TRANSPARENT;
        } else {
            try {
                String colorStr = element.getElementData().get("backgroundColor");
                // parseColor throws on null or an unknown format, which leaves the colour white.
                color = Color.parseColor(colorStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setBackgroundColor(color);
        try {
            // A missing key keeps the current mNewsType, "1" by default.
            String newsType = element.getElementData().get("newsType");
            if (newsType != null) {
                mNewsType = newsType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        mStudentNewsListView.setVisibility(View.VISIBLE);

        // Only when coming from another state: sizes the inner view to this view's layout size and
        // fetches at once; getLayoutParams must already be set, so the view needs to be attached
        // with params first.
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams params = getLayoutParams();
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(params.width, params.height);
            params2.setMargins(0, 0, 0, 0);
            mStudentNewsListView.setLayoutParams(params2);

            mHandler.removeMessages(GET_STUDENT_ALL);
            mHandler.sendEmptyMessage(GET_STUDENT_ALL);
        }

        mStudentNewsListView.play();
        state = State.PLAYING;
    }


    @Override
    public void pause() {
        // Leaves mHandler polling; queued refreshes still fetch and update the list while paused.
        state = State.PAUSED;
        mStudentNewsListView.pause();
    }

    @Override
    public void stop() {
        // Hides the views but keeps queued messages and the in-flight call; since state leaves
        // PLAYING, the next play fetches again.
        setVisibility(GONE);
        mBackground.setVisibility(GONE);
        mStudentNewsListView.stop();
        mStudentNewsListView.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Persists the shared list before teardown so the next instance created after the static
        // field is cleared can start from it.
        StudentNewsItemModel.save(this.getContext(), lastStudentNewsItemModel);
        released = true;
        // A null token removes every callback and message, including the pending refresh.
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
            listStudentNewsDetailModel.clear();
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
            // Copies this view's drawing cache onto the canvas at its window position, scaled to
            // the layout size; at window location (100,50) with 400x300 params the target is
            // Rect(100,50,500,350). The inner view then draws over it.
            if (state != State.STOPED) {
                setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                // bitmap refers to the view's drawing cache; release recycles it, and disabling
                // the cache afterwards makes the next draw build a fresh one.
                bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    Rect rt;
                    int[] loc = new int[2];
                    getLocationInWindow(loc);
                    rt = new Rect(loc[0], loc[1], loc[0] + (params.width), loc[1] + (params.height));
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, src, rt, new Paint());
                    mStudentNewsListView.doDraw(canvas);

                    setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == View.VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


}
