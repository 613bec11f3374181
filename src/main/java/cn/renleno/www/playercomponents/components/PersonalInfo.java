/*
 * Shows a person's details, fetched from a server by card ID, inside a set of child item views,
 * and draws itself as a bitmap on request. logon posts the card ID to the download server through
 * OkHttp. The response arrives on a background thread, is parsed with Gson and is handed to
 * mHandler, which fills each PersonalInfoItem child according to its element data. logout clears
 * those children through the same handler. play, pause and stop only move the state and
 * visibility, and release tears the view down and writes the shared lastSecond record to
 * SharedPreferences.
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
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PersonalInfo extends BaseElementView implements BasePersonalInfo {
    /**
     * Also used as the SharedPreferences file name, so every instance reads and writes the same
     * stored record.
     */
    private static final String TAG_ITEM = PersonalInfo.class.getName();
    /**
     * Only a default: the constructor overwrites it with the server address from Utils before any
     * request is built.
     */
    private String url = "http://203.0.113.10:6101/sw.aspx";
    private Context mContext;
    /**
     * Polling period in milliseconds; parseElementData derives it from allTimeLength and never
     * lets it fall below 7000.
     */
    private int time = 30000;
    private RequestThread requestThread;
    private Bitmap bitmap = null;
    private ImageView mBackground;
    State state = State.NONE;
    /**
     * Message codes for mHandler, which pass results from OkHttp's background thread to the
     * handler's thread.
     */
    private final int SUCCESS = 4;
    private final int ERROR = 5;
    private final int LOGOUT = 6;
    private final String CONNECTION_TIMED_OUT = "连接超时";
    /**
     * Static, so it is shared by all instances; it is loaded from preferences once per process and
     * written back in release.
     */
    private static InfoItemModel lastSecond;
    private static long logoutTime = 10 * 1000;
    private String mDeviceId;
    /**
     * A 10-second connect timeout; when it is exceeded, onFailure reports ERROR.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
    /**
     * Sent as the form field "type"; parseElementData sets it to "0" for a teacher element, and
     * otherwise it keeps its current value, which starts as "1".
     */
    private String type = "1";

    /**
     * mDeviceId and url must be set before any request, because requestInfo reads both and does
     * not check them.
     */
    public PersonalInfo(Context context) {
        super(context);
        mContext = context;
        mDeviceId = Utils.getDeviceId(mContext);
        url = Utils.getDownloadServerWebUri(mContext);
        initView(context);
        // Only the first instance in a process loads the stored record; later instances reuse the
        // static copy.
        if (null == lastSecond) {
            lastSecond = new InfoItemModel();
            lastSecond = lastSecond.take(context);
        }
    }

    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Posts the form asynchronously, and its callbacks run on an OkHttp worker thread, so they
     * only post messages and never touch views. An empty body after CR-LF removal sends no message
     * at all. A body that parses to a non-null InfoModel sends SUCCESS, and a parse failure or a
     * null result sends ERROR carrying CONNECTION_TIMED_OUT.
     */
    private void requestInfo(String cardId) {
        RequestBody body = new FormBody.Builder()
                .add("responderid", "ClassPlayerResponder")
                .add("action", "personalenter")
                .add("deviceid", mDeviceId)
                .add("cardId", cardId)
                .add("type", type)
                .build();
        Request request = new Request.Builder().post(body).url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // response.body() is read fully into memory, and CR-LF pairs are stripped before
                // JSON parsing.
                String result = response.body().string().replaceAll("\r\n", "");
                if (!TextUtils.isEmpty(result)) {
                    InfoModel PersonalInfoModel = null;
                    try {
                        PersonalInfoModel = GSONHelper.getInstance().fromJson(result, InfoModel.class);
                    } catch (Exception e) {
                        Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                        message.sendToTarget();
                    }
                    if (null != PersonalInfoModel) {
                        Message msg = new Message();
                        msg.obj = PersonalInfoModel;
                        msg.what = SUCCESS;
                        mHandler.sendMessage(msg);
                    } else {
                        Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                        message.sendToTarget();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                message.sendToTarget();
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        parseElementData();
        // A fresh RequestThread is created for each element, with live already set, but it is
        // not started, so no poll request is sent; info comes from logon.
        if (null != requestThread) {
            // Stops the previous thread's loop once it finishes its current sleep, so two threads
            // never poll for the same view.
            requestThread.live = false;
        }
        requestThread = new RequestThread();
        requestThread.live = true;
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        if (state != State.PLAYING) {
            setTellerBackground();
            mBackground.setVisibility(VISIBLE);
        }
        state = State.PLAYING;
    }

    /**
     * Each pass takes time milliseconds in total: 1 second, then an optional request, then time
     * minus 1 second. With the 7000 floor the second sleep is at least 6000, so it is never
     * negative. Any exception, including an interrupt during sleep, is printed and the loop goes
     * on while live is true.
     */
    private class RequestThread extends Thread {
        /**
         * Written from the UI thread and read by this thread without synchronisation.
         */
        public boolean live = false;

        @Override
        public void run() {
            while (live) {
                try {
                    Thread.sleep(1 * 1000);
                    if (state == PersonalInfo.State.PLAYING) {
                        // An empty card ID is sent, so a poll asks the server without naming any
                        // card.
                        requestInfo("");
                    }
                    Thread.sleep(time - 1 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * constructs the view. handleMessage then runs there and may update child views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    InfoModel model = (InfoModel) msg.obj;
                    // Details are shown only when the server sets first to true; when it is false,
                    // or second is null, the views keep what they showed before.
                    if (model.getFirst()) {
                        InfoItemModel second = model.getSecond();
                        if (null != second) {
                            String logoUrl = second.getFilePath();
                            setItemContent(logoUrl, false, second.getName(), second.getIntroduce(), second.getCustomCardId()
                                    , second.getClassName(), second.getCustom1(), second.getJobName(), second.getTitleName()
                                    , second.getDepartmentName(), second.getPhone());
                        }
                    }
                    break;
                case ERROR:
                    if (null != lastSecond) {
                    }
                    break;
                case LOGOUT:
                    // With isDefault true the null path is never read: picture items are reset and
                    // every text item is set to an empty string.
                    setItemContent(null, true, "", "", "", "", "", "", "", "", "");
                    break;
            }
        }
    };

    /**
     * Walks the element's direct children and updates only those whose view is a PersonalInfoItem.
     * A picture child, chosen when personalInfoType equals the literal compared below, gets
     * filePath or a reset. Each other child shows the argument named by its bindcontent key. A
     * child with a missing or unknown bindcontent is left unchanged, and nothing happens when
     * element is null or has no children.
     */
    private void setItemContent(final String filePath, final boolean isDefault, final String name, final String introduce
            , final String customCardId, final String className, final String custom1, final String jobName, final String titleName, final String departmentName, final String phone) {
        if (null != element) {
            List<Element> children = element.getChildren();
            if (null != children && children.size() != 0) {
                for (Element child : children) {
                    View view = child.getView();
                    if (view instanceof IElementView) {
                        if (view instanceof PersonalInfoItem) {
                            PersonalInfoItem PersonalInfoItem = (PersonalInfoItem) view;
                            if (null != child.getElementData().get("personalInfoType") && child.getElementData().get("personalInfoType").equals("图片")) {
                                if (!isDefault) {
                                    PersonalInfoItem.setClassItemContent(true, filePath);
                                } else {
                                    PersonalInfoItem.setItemContent(true, "", false, 0, true);
                                }
                            } else {
                                // This local type hides the field of the same name that is sent in
                                // requests.
                                String type = child.getElementData().get("bindcontent");
                                if (null != type) {
                                    if (type.equals("name")) {
                                        PersonalInfoItem.setItemContent(false, name, false, 0, false);
                                    } else if (type.equals("introduce")) {
                                        PersonalInfoItem.setItemContent(false, introduce, false, 0, false);
                                    } else if (type.equals("customCardId")) {
                                        PersonalInfoItem.setItemContent(false, customCardId, false, 0, false);
                                    } else if (type.equals("className")) {
                                        PersonalInfoItem.setItemContent(false, className, false, 0, false);
                                    } else if (type.equals("custom1")) {
                                        PersonalInfoItem.setItemContent(false, custom1, false, 0, false);
                                    } else if (type.equals("jobName")) {
                                        PersonalInfoItem.setItemContent(false, jobName, false, 0, false);
                                    } else if (type.equals("titleName")) {
                                        PersonalInfoItem.setItemContent(false, titleName, false, 0, false);
                                    } else if (type.equals("departmentName")) {
                                        PersonalInfoItem.setItemContent(false, departmentName, false, 0, false);
                                    } else if (type.equals("phone")) {
                                        PersonalInfoItem.setItemContent(false, phone, false, 0, false);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Assumes element is set. A missing or unparseable backgroundColor throws inside the try and
     * is ignored, so the ImageView stays transparent.
     */
    private void setTellerBackground() {
        String src = element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(src)) {
            // The image is loaded only when the prefixed path names an existing local file. For
            // example, prefix "/data/res/" and src "bg.png" load /data/res/bg.png; a missing file
            // leaves the colour alone.
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).into(mBackground);
            }
        }
    }

    /**
     * allTimeLength is in seconds. "20" gives time 20000, while "5" gives 5000 and is raised to
     * 7000. A missing or non-numeric value keeps the previous time, initially 30000, and a missing
     * personality throws inside the try and leaves type unchanged.
     */
    private void parseElementData() {
        try {
            time = Integer.parseInt(element.getElementData().get("allTimeLength")) * 1000;
        } catch (Exception e) {
        }
        try {
            if (element.getElementData().get("personality").equalsIgnoreCase("teacher")) {
                type = "0";
            }
        } catch (Exception e) {

        }
        if (time < 7000) {
            time = 7000;
        }
    }

    @Override
    public void pause() {
        // Only the state changes: the view stays visible, and a running poll loop skips its
        // request while the state is not PLAYING.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        mBackground.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Runs the steps in order inside one try, so if an earlier step throws, the later ones are
        // skipped and the exception is logged.
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            state = State.STOPED;
            requestThread.live = false;
            removeAllViews();
            // Writes the shared static record, so the next constructed instance in this process or
            // a later one can read it back.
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
        try {
            if (state != State.STOPED) {
                setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                bitmap = getDrawingCache();
                if (null != bitmap) {
                    ViewGroup.LayoutParams lparams = getLayoutParams();
                    int[] i = new int[2];
                    getLocationInWindow(i);
                    Rect rect1 = new Rect(i[0], i[1], i[0] + lparams.width, i[1] + lparams.height);
                    Rect rect2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, rect2, rect1, new Paint());
                    // Disabling the cache after each draw means the next call builds it again from
                    // the current content.
                    setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Target type for Gson, which fills fields by name from the JSON keys "first" and "second".
     */
    private class InfoModel {
        private boolean first;
        private InfoItemModel second;

        public boolean getFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public InfoItemModel getSecond() {
            return second;
        }

        public void setSecond(InfoItemModel second) {
            this.second = second;
        }
    }

    private class InfoItemModel {
        private String name;
        private String introduce;
        private String customCardId;
        private String filePath;
        private String className;
        private String custom1;
        private String phone;
        private String jobName;
        private String titleName;
        private String departmentName;

        /**
         * Stores only name, introduce, customCardId, filePath, className and custom1, using
         * commit, which writes synchronously on the calling thread. Any exception is ignored.
         */
        public void save(Context context, InfoItemModel model) {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(TAG_ITEM, Context.MODE_PRIVATE).edit();
                editor.putString("name", model.name);
                editor.putString("introduce", model.introduce);
                editor.putString("customCardId", model.customCardId);
                editor.putString("filePath", model.filePath);
                editor.putString("className", model.className);
                editor.putString("custom1", model.custom1);
                editor.commit();
            } catch (Exception e) {
            }
        }

        /**
         * Returns a new model instead of filling this one. Each stored key that is missing becomes
         * an empty string, and phone, jobName, titleName and departmentName are not read, so they
         * stay null.
         */
        public InfoItemModel take(Context context) {
            InfoItemModel model = new InfoItemModel();
            try {
                SharedPreferences pre = context.getSharedPreferences(TAG_ITEM, Context.MODE_PRIVATE);
                model.name = pre.getString("name", "");
                model.introduce = pre.getString("introduce", "");
                model.customCardId = pre.getString("customCardId", "");
                model.filePath = pre.getString("filePath", "");
                model.className = pre.getString("className", "");
                model.custom1 = pre.getString("custom1", "");
            } catch (Exception e) {
            }
            return model;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getCustomCardId() {
            return customCardId;
        }

        public void setCustomCardId(String customCardId) {
            this.customCardId = customCardId;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getCustom1() {
            return custom1;
        }

        public void setCustom1(String custom1) {
            this.custom1 = custom1;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getJobName() {
            return jobName;
        }

        public void setJobName(String jobName) {
            this.jobName = jobName;
        }

        public String getTitleName() {
            return titleName;
        }

        public void setTitleName(String titleName) {
            this.titleName = titleName;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public void setDepartmentName(String departmentName) {
            this.departmentName = departmentName;
        }
    }

    @Override
    public void logon(String cardId) {
        requestInfo(cardId);
    }

    @Override
    public void logout() {
        Message msg = new Message();
        msg.what = LOGOUT;
        mHandler.sendMessage(msg);
    }

}
