/*
 * Shows the next course by polling the server and filling child CourseInfoItem views with the
 * reply. A RequestThread waits one second, posts a form request only while state is PLAYING, then
 * sleeps for the rest of the configured cycle. The OkHttp callback passes either a parsed model or
 * an error to mHandler, which calls setItemContent on the handler's thread. The last good item is
 * kept in the static lastSecond: the first instance loads it from SharedPreferences, release
 * writes it back, and a failed request shows it again. setElement must run before play, because
 * play reads element data for the background and setElement starts the thread.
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

/**
 * 下节课信息组件
 */
public class NextClassInfo extends BaseElementView {

    /**
     * Polling thread started by setElement. Release clears its live flag, and the loop then ends
     * the next time it checks the flag.
     */
    private RequestThread requestThread;

    /**
     * The constructor replaces this default with the server URI from Utils, and RequestThread
     * passes it to requestInfo.
     */
    private String url = "http://192.168.0.125:6101/sw.aspx";


    /**
     * Length of one polling cycle in milliseconds. parseElementData sets it from allTimeLength in
     * seconds, with a 7000 floor, and keeps the 30000 default when that value does not parse.
     */
    private int time = 30000;

    /**
     * Drawing cache taken in doDraw. Release recycles it.
     */
    private Bitmap bitmap = null;
    /**
     * Set by play, pause, stop and release. RequestThread reads it to decide whether to post a
     * request, and doDraw skips drawing when it is STOPED.
     */
    State state = State.NONE;//播放器状态

    /**
     * Message codes for mHandler: SUCCESS carries a NextClassInfoModel and ERROR carries the text
     * below.
     */
    private final int SUCCESS = 4;
    private final int ERROR = 5;
    /**
     * Attached to every ERROR message, whether the request failed, the reply did not parse, or it
     * parsed to null. The handler does not read it.
     */
    private final String CONNECTION_TIMED_OUT = "连接超时";

    private Context mContext;
    private String mDeviceId;
    private ImageView mBackground;

    private SharedPreferences mPreferences;

    private SharedPreferences.Editor mEditor;

    /**
     * One client shared by every requestInfo call, with a 10-second connect timeout. Read and
     * write timeouts keep the OkHttp defaults.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    public NextClassInfo(Context context) {
        super(context);
        mContext = context;
        // Device id and server URI are read once here and used for every later request.
        mDeviceId = Utils.getDeviceId(context);
        url = Utils.getDownloadServerWebUri(context);
        initView(context);

        // lastSecond is static, so later instances reuse the item already in memory. The temporary
        // instance is only there to call take, which returns a new item read from preferences.
        if (lastSecond == null) {
            lastSecond = new NextClassInfoItemModel();
            lastSecond = lastSecond.take(context);
        }
    }

    private void initView(Context context) {

        // Full-size transparent ImageView added as the first child. setTellerBackground fills it
        // later with a colour or an image.
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params3.setMargins(0, 0, 0, 0);
        addView(mBackground, params3);
        setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Posts a form with a fixed responder id, the action name and this device id, without
     * blocking. The callbacks run on an OkHttp worker thread, so they only send messages to
     * mHandler and never touch views.
     */
    public void requestInfo(String url) {
        final RequestBody requestBody = new FormBody.Builder()
                .add("responderid", "ClassPlayerResponder")
                .add("action", "GetnextCourse")
                .add("deviceid", mDeviceId)
                .build();
        final Request request = new Request.Builder().post(requestBody).url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(final Call call, final IOException e) {
                // A network failure sends ERROR, and the handler then shows lastSecond again.
                Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                message.sendToTarget();
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {

                // Line breaks are removed before parsing. An empty body sends no message, so the
                // view keeps what it already shows.
                String result = response.body().string().replaceAll("\r\n","");

                if (!TextUtils.isEmpty(result)) {
                    NextClassInfoModel nextClassInfoModel = null;
                    try {
                        // A parse exception sends ERROR here. The model is then still null, so the
                        // else branch below sends a second ERROR for the same reply.
                        nextClassInfoModel = GSONHelper.getInstance().fromJson(result, NextClassInfoModel.class);
                    } catch (Exception e) {
                        Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                        message.sendToTarget();
                    }
                    if (nextClassInfoModel != null) {
                        // Whether the model has content is checked later in handleMessage, on the
                        // handler thread.
                        Message msg = new Message();
                        msg.obj = nextClassInfoModel;
                        msg.what = SUCCESS;
                        mHandler.sendMessage(msg);
                    } else {
                        Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                        message.sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    public void setElement(Element element) {
        // The element is stored before parseElementData runs, because that method reads
        // allTimeLength from it. The polling thread starts only after time is known.
        super.setElement(element);

        this.element = element;

        parseElementData();

        requestThread = new RequestThread();
        requestThread.live = true;
        requestThread.start();
    }

    // 播放方法
    @Override
    public void play() {
        {
            this.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = this.getLayoutParams();
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
            lparams.setMargins(0, 0, 0, 0);

            // The background is applied only when the state changes into PLAYING, so calling play
            // again does not reload the image.
            if (this.state != State.PLAYING) {
                setTellerBackground();
                mBackground.setVisibility(View.VISIBLE);
            }

            state = State.PLAYING;
        }
    }

    // 设置课程的内容
    private void setItemContent(String photo, boolean isDefault, String name, String position, String course,
                                String time, String total, String job, String department, String teacherImg) {
        // Fills each CourseInfoItem child using its element data. A child with no courseInfoType
        // gets the photo value as an image. Other children get the value named by bindcontent:
        // teacherImg as an image, the rest as text. Children with an unknown or missing
        // bindcontent, and children that are not CourseInfoItem, stay unchanged. Nothing happens
        // when element is null or has no children.
        if (element != null) {
            List<Element> oldChildrends = element.getChildren();
            if (oldChildrends == null || oldChildrends.size() == 0)
                return;
            for (Element e : oldChildrends) {
                View v = e.getView();
                if (v instanceof IElementView && v instanceof CourseInfoItem) {
                    CourseInfoItem ciItem = (CourseInfoItem) v;
                    if (TextUtils.isEmpty(e.getElementData().get("courseInfoType"))) {
                        ciItem.setItemContent(true, photo, false, 0, isDefault);
                    } else {
                        String bind = e.getElementData().get("bindcontent");
                        // Example: a child whose bindcontent is time receives the begin and end
                        // times joined by a hyphen, such as 08:00-08:45.
                        if (bind != null) {
                            if (bind.equals("name")) {
                                ciItem.setItemContent(false, name, false, 0, false);
                            } else if (bind.equals("position")) {
                                ciItem.setItemContent(false, position, false, 0, false);
                            } else if (bind.equals("time")) {
                                ciItem.setItemContent(false, time, false, 0, false);
                            } else if (bind.equals("course")) {
                                ciItem.setItemContent(false, course, false, 0, false);
                            }else if (bind.equals("total")) {
                                ciItem.setItemContent(false, total, false, 0, false);
                            }else if (bind.equals("job")) {
                                ciItem.setItemContent(false, job, false, 0, false);
                            }else if (bind.equals("department")) {
                                ciItem.setItemContent(false, department, false, 0, false);
                            }else if (bind.equals("teacherImg")) {
                                ciItem.setItemContent(true, teacherImg, false, 0, false);
                            }
                        }
                    }

                }
            }
        }
    }


    //设置背景
    private void setTellerBackground() {
        // The background file name is read first, and the colour is applied before the image.
        String src = element.getElementData().get("background");
        try {
            // Color.parseColor throws on a null or malformed value. The empty catch then keeps the
            // current colour, which is transparent from initView.
            int colorInt = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(colorInt);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(src)) {
            // The path is the data provider's file prefix plus the name. Picasso loads the image
            // only if the file exists, so a missing file leaves only the colour.
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).into(mBackground);
            }
        }
    }


    // 解析元素数据
    private void parseElementData() {
        try {
            // allTimeLength is in seconds, so "20" gives 20000. A missing or non-numeric value
            // keeps the previous time.
            time = Integer.parseInt(element.getElementData().get("allTimeLength")) * 1000;

        } catch (Exception e) {

        }
        // The floor keeps the second sleep in RequestThread (time minus 1000) at 6000 ms or more.
        // For example, "3" gives 3000 and is raised to 7000.
        if (time < 7000) {
            time = 7000;
        }
    }

    // 暂停
    @Override
    public void pause() {
        // Only the state changes. The polling thread keeps running but skips requests until play
        // sets PLAYING again.
        state = State.PAUSED;
    }

    // 停止
    @Override
    public void stop() {
        // Hides the view and its background. STOPED also makes doDraw skip drawing.
        this.setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        state = State.STOPED;
    }

    // 释放资源
    @Override
    public void release() {
        // Recycles the cached bitmap, ends the polling loop, removes child views and saves
        // lastSecond for the next instance. If any step throws, the rest is skipped, including the
        // save. For example, requestThread is null when setElement never ran.
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            state = State.STOPED;
            requestThread.live = false;
            this.removeAllViews();
            lastSecond.save(getContext(), lastSecond);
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
        // Copies this view's rendered content onto an outside canvas at the view's window
        // position. The drawing cache is turned on, read as a bitmap, scaled into the target
        // rectangle, then turned off.
        try {
            if (state != State.STOPED) {
                this.setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                // If getDrawingCache returns null, nothing is drawn and the cache stays enabled.
                bitmap = this.getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = this.getLayoutParams();
                    int[] viewLocationInWindow = new int[2];
                    this.getLocationInWindow(viewLocationInWindow);
                    // The target size comes from the layout params, so the bitmap is stretched
                    // when its own size differs.
                    Rect rect = new Rect(viewLocationInWindow[0], viewLocationInWindow[1],
                            viewLocationInWindow[0] + params.width,
                            viewLocationInWindow[1] + params.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, rect, new Paint());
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

    /**
     * Static, so all instances share it and it outlives each of them. Each successful reply with
     * content replaces it, and release saves it.
     */
    private static NextClassInfoItemModel lastSecond;

    private class RequestThread extends Thread {

        /**
         * Volatile, so the view thread's write in release is seen by the loop.
         */
        public volatile boolean live = false;

        @Override
        public void run() {
            // One pass takes about time milliseconds: one second, an optional request, then time
            // minus 1000. With time at 30000, a request goes out about every 30 seconds while
            // PLAYING.
            while (live) {
                try {
                    Thread.sleep(1000);
                    // Only the request depends on state. The loop keeps running while paused or
                    // stopped until live is cleared.
                    if (state == NextClassInfo.State.PLAYING) {
                        requestInfo(url);
                    }
                    Thread.sleep(time - 1000);
                } catch (Exception e) {

                    // An interrupted sleep is printed and the loop goes on, so only clearing live
                    // stops it.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Created with no Looper argument, so it uses the looper of the thread that builds this view.
     * handleMessage runs there, and all view updates happen in it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    NextClassInfoModel c = (NextClassInfoModel) msg.obj;
                    // first acts as the success flag. When it is false, or second is null, nothing
                    // changes and lastSecond is kept.
                    if (c.getFirst()) {
                        NextClassInfoItemModel nextClassInfoItemModel = c.getSecond();
                        if (nextClassInfoItemModel != null) {
                            // Stored before display so that a later ERROR repeats this item.
                            lastSecond = nextClassInfoItemModel;
                            // Photo is passed as null, so children without courseInfoType get a
                            // null image. Quorum fills the total binding.
                            setItemContent(null,
                                    false,
                                    nextClassInfoItemModel.getTeacher(),
                                    nextClassInfoItemModel.getTitle(),
                                    nextClassInfoItemModel.getCourseName(),
                                    nextClassInfoItemModel.getBeginTime() + "-" +
                                            nextClassInfoItemModel.getEndTime(),
                                    nextClassInfoItemModel.getQuorum(),
                                    nextClassInfoItemModel.getJob(),
                                    nextClassInfoItemModel.getDepartment(),
                                    nextClassInfoItemModel.getTeacherImg());
                        }
                    }
                    break;
                case ERROR: //请求失败，显示上一次的课程信息
                    if (lastSecond != null) {
                        // After a fresh install the saved fields are empty strings from take, so
                        // bound children show blanks and the time shows only a hyphen.
                        setItemContent(null,
                                false,
                                lastSecond.getTeacher(),
                                lastSecond.getTitle(),
                                lastSecond.getCourseName(),
                                lastSecond.getBeginTime() + "-" +
                                        lastSecond.getEndTime(),
                                lastSecond.getQuorum(),
                                lastSecond.getJob(),
                                lastSecond.getDepartment(),
                                lastSecond.getTeacherImg());
                    }
                    break;
            }
        }
    };

    /**
     * Shape of the parsed reply: first marks success and second holds the course.
     */
    private class NextClassInfoModel {
        private boolean first;
        private NextClassInfoItemModel second;

        public boolean getFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public NextClassInfoItemModel getSecond() {
            return second;
        }

        public void setSecond(NextClassInfoItemModel second) {
            this.second = second;
        }

    }

    /**
     * Course fields used by the bindings. save and take store them in one preferences file named
     * by TAG.
     */
    private class NextClassInfoItemModel {
        private static final String TAG = "NextClassInfoItemModel";
        private String courseName;
        private String teacher; //教师名字
        private String title;//职称
        private String beginTime;
        private String endTime;
        private String attendNumber;
        private String quorum;
        private String job;//职务
        private String department;//院系
        private String teacherImg;

        /**
         * Writes every field of the item passed in, not of this instance, and commits
         * synchronously. Any exception is swallowed, so a failed save leaves the old values.
         */
        public void save(Context context, NextClassInfoItemModel item) {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
                editor.putString("courseName", item.courseName);
                editor.putString("teacher", item.teacher);
                editor.putString("title", item.title);
                editor.putString("beginTime", item.beginTime);
                editor.putString("endTime", item.endTime);
                editor.putString("attendNumber", item.attendNumber);
                editor.putString("quorum", item.quorum);
                editor.putString("job", item.job);
                editor.putString("department", item.department);
                editor.putString("teacherImg", item.teacherImg);
                editor.commit();
            } catch (Exception e) {

            }
        }

        /**
         * Returns a new item instead of filling this one. Keys never saved come back as empty
         * strings, and an exception leaves the remaining fields null.
         */
        public NextClassInfoItemModel take(Context context) {
            NextClassInfoItemModel item = new NextClassInfoItemModel();
            try {
                SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                item.courseName = preferences.getString("courseName", "");
                item.teacher = preferences.getString("teacher", "");
                item.title = preferences.getString("title", "");
                item.beginTime = preferences.getString("beginTime", "");
                item.endTime = preferences.getString("endTime", "");
                item.attendNumber = preferences.getString("attendNumber", "");
                item.quorum = preferences.getString("quorum", "");
                item.job = preferences.getString("job", "");
                item.department = preferences.getString("department", "");
                item.teacherImg = preferences.getString("teacherImg", "");
            } catch (Exception e) {

            }
            return item;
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
