/*
 * Shows the current course for this device. A background thread periodically posts a form request
 * to the server, and the reply passes through a Handler to fill the child CourseInfoItem views,
 * each chosen by its bindcontent key. The latest course is kept in a static field shared by all
 * instances. It is shown again when a request fails, saved to SharedPreferences on release, and
 * read back when no course is cached yet. setElement starts the polling thread, play lets it send
 * requests, stop pauses them and release ends it, while doDraw copies the drawing cache to the
 * canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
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

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CourseInfo extends BaseElementView {
    //授课信息查询地址
    private String url = "http://192.168.0.125:6101/sw.aspx";
    /**
     * Polling period in milliseconds. parseElementData sets it from allTimeLength seconds and
     * never lets it go below 7000.
     */
    private int time = 30 * 1000;
    private Bitmap bitmap = null;
    private RequestThread requestThread;
    private ImageView mBackground;
    State state = State.NONE;

    /**
     * Message codes sent from the HTTP callback to mHandler. ERROR messages carry
     * CONNECTION_TIMED_OUT as obj, and the handler does not read it.
     */
    private final int SUCCESS = 4;
    private final int ERROR = 5;
    private final String CONNECTION_TIMED_OUT = "连接超时";

    private Context mContext;
    private String mDeviceId;

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Static, so every CourseInfo in the process shares one cached course, and a later instance
     * does not reload it from preferences.
     */
    private static CourseInfoItemModel lastSecond;

    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Created with no looper argument, so it runs on the looper of the thread that built this view
     * rather than on the OkHttp callback thread, and it may touch child views. On ERROR the cached
     * course is shown again. On SUCCESS the cache is replaced and shown only when first is true
     * and second is present; otherwise nothing changes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    if (lastSecond != null)
                        setItemContent(null, false,
                                lastSecond.getTeacher(), lastSecond.getTitle(),
                                lastSecond.getCourseName(),
                                lastSecond.getBeginTime() + "-" + lastSecond.getEndTime(),
                                lastSecond.getQuorum(), lastSecond.getAttendNumber(),
                                lastSecond.getJob(),
                                lastSecond.getDepartment(), lastSecond.getTeacherImg());
                    break;
                case SUCCESS:
                    CourseInfoModel c = (CourseInfoModel) msg.obj;
                    if (c.getFirst()) {
                        CourseInfoItemModel second = c.getSecond();
                        if (second != null) {
                            lastSecond = second;
                            setItemContent(null, false, second.getTeacher(), second.getTitle(), second.getCourseName(), second.getBeginTime() + "-" + second.getEndTime(),
                                    second.getQuorum(), second.getAttendNumber(), second.getJob(), second.getDepartment(), second.getTeacherImg());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The server address from Utils replaces the field's initial value before setElement can start
     * any request.
     */
    public CourseInfo(Context context) {
        super(context);
        mContext = context;
        mDeviceId = Utils.getDeviceId(context);
        url = Utils.getDownloadServerWebUri(context);
        initView(context);
        // take returns a new model filled from preferences, with each missing key read as an empty
        // string.
        if (lastSecond == null) {
            lastSecond = new CourseInfoItemModel();
            lastSecond = lastSecond.take(this.getContext());
        }
    }

    private void initView(Context context) {
        //设置本元素的背景色
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Sends responderid, action and deviceid as a form POST. enqueue runs the callback on an
     * OkHttp worker thread, so results come back only through mHandler.
     */
    public void requestInfo(String url) {


        RequestBody body = new FormBody.Builder()
                .add("responderid", "ClassPlayerResponder")
                .add("action", "getcurrentcourse")
                .add("deviceid", mDeviceId)
                .build();
        Request request = new Request.Builder().post(body).url(url).build();
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度，这里是异步回调
        call.enqueue(new Callback() {
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP status, so an error page is parsed here
                // too. CR LF pairs are removed before parsing. An empty body sends no message,
                // which leaves the display unchanged.
                String result = response.body().string().replaceAll("\r\n", "");
                if (!TextUtils.isEmpty(result)) {
                    CourseInfoModel courseInfoModel = null;
                    try {
                        courseInfoModel = GSONHelper.getInstance().fromJson(result, CourseInfoModel.class);
                    } catch (Exception e) {
                        Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                        message.sendToTarget();
                    }
                    if (courseInfoModel != null) {
                        Message message = new Message();
                        message.obj = courseInfoModel;
                        message.what = SUCCESS;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                        message.sendToTarget();
                    }
                }

            }

            // Network failures, including the 10 second connect timeout set on the client, show
            // the cached course through ERROR.
            public void onFailure(Call call, IOException e) {
                Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                message.sendToTarget();
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * The interval is parsed before the thread starts, so the first cycle already uses the
     * configured period. The thread begins with isStart false, so it sends nothing until play.
     */
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;

        parseElementData();
        requestThread = new RequestThread();
        requestThread.live = true;
        requestThread.start();
    }

    public void play() {
        this.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();

        android.widget.FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                params.width, params.height);

        lparams.setMargins(0, 0, 0, 0);
        // The background is loaded only when entering PLAYING from another state, so repeated play
        // calls do not reload it.
        if (state != State.PLAYING) {
            setTellerBackground();
            mBackground.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
        // requestThread is null when play comes before setElement, and then nothing is polled.
        if (requestThread != null)
            requestThread.isStart = true;


    }

    /**
     * photo and isDefault go to children whose courseInfoType is empty; the handler passes null
     * and false for them. Other children each take one value chosen by bindcontent, and a null or
     * unrecognised bindcontent leaves that child untouched. Only children whose view is a
     * CourseInfoItem are updated. The first argument to CourseInfoItem.setItemContent is true only
     * for the photo and teacherImg bindings.
     */
    private void setItemContent(String photo, boolean isDefault, String name, String position, String course, String time, String total, String actual, String job, String department, String teacherImg) {
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children != null && children.size() != 0) {
                for (Element child : children) {
                    View view = child.getView();
                    if (view instanceof IElementView && view instanceof CourseInfoItem) {
                        CourseInfoItem courseInfoItem = (CourseInfoItem) view;
                        if (TextUtils.isEmpty(child.getElementData().get("courseInfoType"))) {
                            courseInfoItem.setItemContent(true, photo, false, 0, isDefault);
                        } else {
                            String type = child.getElementData().get("bindcontent");
                            if (type == null) continue;
                            if (type.equals("name")) {
                                // 姓名
                                courseInfoItem.setItemContent(false, name, false, 0, false);
                            } else if (type.equals("position")) {
                                // 职位
                                courseInfoItem.setItemContent(false, position, false, 0, false);
                            } else if (type.equals("time")) {
                                // 时间
                                courseInfoItem.setItemContent(false, time, false, 0, false);
                            } else if (type.equals("course")) {
                                // 课程
                                courseInfoItem.setItemContent(false, course, false, 0, false);
                            } else if (type.equals("total")) {
                                // 总数
                                courseInfoItem.setItemContent(false, total, false, 0, false);
                            } else if (type.equals("actualAttendanceNum")) {
                                // 实到
                                courseInfoItem.setItemContent(false, actual, false, 0, false);
                            } else if (type.equals("job")) {
                                //职务
                                courseInfoItem.setItemContent(false, job, false, 0, false);
                            } else if (type.equals("department")) {
                                //院系
                                courseInfoItem.setItemContent(false, department, false, 0, false);
                            } else if (type.equals("teacherImg")) {
                                //教师头像
                                courseInfoItem.setItemContent(true, teacherImg, false, 0, false);
                            }
                        }
                    }
                }
            }
        }

    }


    //设置背景
    private void setTellerBackground() {
        // A missing or malformed backgroundColor makes parseColor throw, which keeps the
        // transparent background. The image path is the data provider's file prefix plus the
        // background value. Picasso loads it only when that file exists locally.
        Element element = this.element;
        String src = element.getElementData().get("background");
        try {
            String color = element.getElementData().get("backgroundColor");
            int backgroundColor = Color.parseColor(color);
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(src)) {
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).into(mBackground);
            }
        }
    }

    /**
     * allTimeLength is in seconds: "30" gives 30000 ms, while "5" gives 5000 and is raised to the
     * 7000 minimum. A missing or non-numeric value keeps the previous time, which is 30000 unless
     * it was set before.
     */
    private void parseElementData() {
        try {
            time = Integer.parseInt(element.getElementData().get("allTimeLength")) * 1000;
        } catch (Exception e) {

        }
        if (time < 7 * 1000)
            time = 7 * 1000;
    }


    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Clearing isStart stops new requests, but the thread keeps looping until release clears
        // live.
        this.setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        state = State.STOPED;
        if (requestThread != null)
            requestThread.isStart = false;
    }

    @Override
    public void release() {

        // lastSecond is written to preferences so that a later instance with no cached course can
        // show it before any reply arrives.
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            state = State.STOPED;
            // live is checked only at the top of the loop, so the thread exits after its current
            // sleep ends.
            requestThread.live = false;
            removeAllViews();
            lastSecond.save(this.getContext(), lastSecond);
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

        // Nothing is drawn once the view is stopped. The drawing cache holds this view and its
        // children as one bitmap, scaled from its own size to the layout params size and placed at
        // the window position. For example, a 300x200 layout at (10, 20) fills (10, 20)-(310,
        // 220). Disabling the cache afterwards discards it, so the next call captures the current
        // content.
        try {
            if (state != State.STOPED) {
                setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == View.VISIBLE)
                    mBackground.setDrawingCacheEnabled(true);
                bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();

                    int[] location = new int[2];
                    getLocationInWindow(location);
                    Rect destRect = new Rect(
                            location[0],
                            location[1],
                            location[0] + params.width,
                            location[1] + params.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
                            bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                    this.setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == View.VISIBLE)
                        mBackground.setDrawingCacheEnabled(false);
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * live controls the thread's lifetime and isStart controls whether it polls. Both are volatile
     * because other threads write them while run reads them. Each polling cycle waits 1 s,
     * requests only in PLAYING, then waits time minus 1 s, so there is one request per time ms;
     * 30000 gives 1 s plus 29 s.
     */
    private class RequestThread extends Thread {
        public volatile boolean live = false;
        public volatile boolean isStart = false;

        public void run() {
            while (live) {
                try {
                    if (isStart) {
                        sleep(1000);
                        if (state == CourseInfo.State.PLAYING)
                            requestInfo(url);
                        sleep(time - 1 * 1000);
                    }
                } catch (Exception e) {

                    // An interrupt or other exception is printed, and the loop goes on while live
                    // is true.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 授课类
     */
    private class CourseInfoModel {
        /**
         * Shape of the server reply parsed by GSONHelper. first decides whether second is shown,
         * and a false first leaves the display unchanged.
         */
        private boolean first;
        private CourseInfoItemModel second;

        public boolean getFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public CourseInfoItemModel getSecond() {
            return second;
        }

        public void setSecond(CourseInfoItemModel second) {
            this.second = second;
        }
    }

    /**
     * 授课条目类
     */
    private class CourseInfoItemModel {
        /**
         * Name of the SharedPreferences file that save and take both use.
         */
        private static final String TAG = "CourseInfoItemModel";

        private String courseName;
        private String teacher;
        private String title;
        private String beginTime;
        private String endTime;
        private String quorum;
        private String attendNumber;
        private String job;
        private String department;
        private String teacherImg;

        /**
         * Writes the fields of the given model rather than this object's fields. commit writes
         * synchronously, and any exception is swallowed, so a failed save is silent.
         */
        public void save(Context context, CourseInfoItemModel second) {
            try {
                SharedPreferences.Editor editor; // 获取Editor
                SharedPreferences mPreferences = context.getSharedPreferences(TAG, context.MODE_PRIVATE);
                editor = mPreferences.edit();

                editor.putString("courseName", second.courseName);
                editor.putString("teacher", second.teacher);
                editor.putString("title", second.title);
                editor.putString("beginTime", second.beginTime);
                editor.putString("endTime", second.endTime);
                editor.putString("attendNumber", second.attendNumber);
                editor.putString("quorum", second.quorum);
                editor.putString("job", second.job);
                editor.putString("department", second.department);
                editor.putString("teacherImg", second.teacherImg);
                editor.commit();
            } catch (Exception e) {

            }
        }

        /**
         * Returns a new model instead of filling this one. Keys never saved come back as empty
         * strings, so before the first save the items show blank text.
         */
        public CourseInfoItemModel take(Context context) {

            CourseInfoItemModel second = new CourseInfoItemModel();
            try {
                SharedPreferences mPreferences = context.getSharedPreferences(TAG, context.MODE_PRIVATE);
                second.courseName = (mPreferences.getString("courseName", ""));
                second.teacher = (mPreferences.getString("teacher", ""));
                second.title = (mPreferences.getString("title", ""));
                second.beginTime = (mPreferences.getString("beginTime", ""));
                second.endTime = (mPreferences.getString("endTime", ""));
                second.attendNumber = (mPreferences.getString("attendNumber", ""));
                second.quorum = (mPreferences.getString("quorum", ""));
                second.job = (mPreferences.getString("job", ""));
                second.department = (mPreferences.getString("department", ""));
                second.teacherImg = (mPreferences.getString("teacherImg", ""));
            } catch (Exception e) {

            }

            return second;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getQuorum() {
            return quorum;
        }

        public void setQuorum(String quorum) {
            this.quorum = quorum;
        }

        public String getAttendNumber() {
            return attendNumber;
        }

        public void setAttendNumber(String attendNumber) {
            this.attendNumber = attendNumber;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getTeacherImg() {
            return teacherImg;
        }

        public void setTeacherImg(String teacherImg) {
            this.teacherImg = teacherImg;
        }
    }

}
