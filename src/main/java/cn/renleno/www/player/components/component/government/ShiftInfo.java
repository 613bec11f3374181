/*
 * Shows a shift-schedule panel whose ShiftInfoItem children are filled with a name, weekday,
 * terminal name and photo fetched from a web endpoint. setElement reads the element data and
 * starts a background thread. While the state is PLAYING, that thread posts a form request once
 * per configured interval. The OkHttp callback parses the JSON with Gson and passes the result to
 * a Handler, which pushes the fields into each child. The last received record lives in a static
 * field shared by every instance: it is loaded from SharedPreferences on first construction and
 * written back on release, so a failed request redraws the cached text. doDraw copies the view's
 * drawing cache onto a supplied canvas.
 */
package cn.renleno.www.player.components.component.government;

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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.Manager;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftInfo extends BaseElementView {
    /**
     * The constructor always replaces this initial value with the configured web URL before any
     * request can be made.
     */
    private String url = "http://192.168.0.119:6101/sw.aspx";
    private String playerName;
    private RequestThread requestThread;
    private Context mContext;
    private String mDeviceId;
    /**
     * Interval in milliseconds between polls. parseElementData replaces it with allTimeLength
     * seconds times 1000 and floors it at 7000.
     */
    private int time = 30000;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private Bitmap bitmap = null;
    /**
     * play, pause, stop and release write this field, and the polling thread and doDraw read it.
     * Only PLAYING lets the thread send requests.
     */
    State state = State.NONE;
    /**
     * What codes for messages sent from the OkHttp callback thread to mHandler. The handler
     * switches on them.
     */
    private final int SUCCESS = 4;
    private final int ERROR = 5;
    /**
     * Sent as msg.obj with ERROR, but the ERROR branch never reads obj.
     */
    private final String CONNECTION_TIMED_OUT = "连接超时";


    private static final String NAME = "name";
    private static final String WEEK = "week";
    private static final String TERMINALNAME = "terminalName";
    /**
     * Connect attempts give up after 10 seconds and reach onFailure, which then posts ERROR.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    private ImageView mBackground;
    /**
     * Static, so every ShiftInfo in the process shares one cached record, and it outlives any
     * single view. The ERROR branch redraws from it.
     */
    private static ShiftInfoItemModel lastSecond;

    /**
     * A Handler built with the no-argument constructor binds to the Looper of the thread that
     * creates the view. Messages posted from the OkHttp worker thread are therefore handled there,
     * and setItemContent touches views only on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                /**
                 * 成功
                 */
                case SUCCESS:
                    // Only the callback sends SUCCESS, and only with a non-null ShiftInfoModel, so
                    // this cast holds.
                    ShiftInfoModel shiftModel = (ShiftInfoModel) msg.obj;
                    boolean first = shiftModel.getFirst();
                    // If first is false or second is null, nothing is redrawn and lastSecond keeps
                    // its previous record.
                    if (first) {
                        ShiftInfoItemModel shiftInfoItemModel = shiftModel.getSecond();
                        if (shiftInfoItemModel != null) {
                            lastSecond = shiftInfoItemModel;
                            // isDefault false makes image children decode the photo string instead
                            // of showing their tip image.
                            setItemContent(shiftInfoItemModel.getPhoto(), false, shiftInfoItemModel.getName(), shiftInfoItemModel.getWeek(), shiftInfoItemModel.getTerminalName());
                        }
                    }
                    break;
                /***
                 * 链接超时
                 */
                case ERROR:
                    if (lastSecond != null) {
                        // Photo is passed as null because the cached record may come from
                        // preferences, and save/take never store a photo. Text children get the
                        // cached name, week and terminal name.
                        setItemContent(null, false, lastSecond.getName(), lastSecond.getWeek(), lastSecond.getTerminalName());
                    }
                    break;
            }
        }
    };

    public ShiftInfo(Context context) {
        super(context);
        mContext = context;
        mDeviceId = DataProvider.getInstance().getDeviceId();
        url = Manager.getInstance(ConfigurationManager.class).getWebUrl();
        initView(context);
        // Only the first instance in the process loads from preferences. The temporary instance
        // exists just to call take, which returns a new model.
        if (lastSecond == null) {
            lastSecond = new ShiftInfoItemModel();
            ShiftInfoItemModel model = lastSecond.take(context);
            lastSecond = model;
        }
    }

    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        // Colour 0 is fully transparent, so only the image loaded in setTellerBackground shows.
        mBackground.setBackgroundColor(0);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private String getWeek() {   //获取当前周几
        return getWeekOfDateZh(new Date());
    }

    private void requestInfo(String url) {
        // The form carries the responder, the action, the player name set by setElement, and
        // today's weekday label. setElement assigns playerName before it starts the thread that
        // calls this method.
        RequestBody body = new FormBody.Builder()
                .add("responderid", "shiftmanager")
                .add("action", "getshiftbyweek")
                .add("terminal", playerName)     //播放器名称
                .add("week", getWeek())         //周几
                .build();
        Request request = new Request.Builder().post(body).url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // results go through mHandler.
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Removes CRLF pairs, tabs and every space before parsing, so spaces inside values
                // such as names are removed too.
                String s = response.body().string().replaceAll("\r\n", "").replace("\t", "").replace(" ", "").replace("\t", "");
                // An empty body returns without posting a message, so the screen keeps whatever it
                // shows.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                ShiftInfoModel shiftModel = null;
                try {
                    Gson gson = new Gson();
                    // If Gson throws, ERROR is posted here. Because shiftModel then stays null,
                    // the else branch below posts a second ERROR, and both just redraw the cached
                    // text.
                    shiftModel = gson.fromJson(s, ShiftInfoModel.class);
                } catch (Exception e) {
                    Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                    message.sendToTarget();
                }
                if (shiftModel != null) {
                    Message msg = new Message();
                    msg.obj = shiftModel;
                    msg.what = SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                    message.sendToTarget();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, including the 10-second connect timeout, redraw the cached
                // record and are logged.
                Message message = mHandler.obtainMessage(ERROR, CONNECTION_TIMED_OUT);
                message.sendToTarget();
                PlayerLogWriter.getLogWriter().log(e);
            }
        });

    }


    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        playerName = element.getDataProvider().getPalerName();
        // Runs before the thread starts, so the first sleep already uses the configured interval.
        parseElementData();
        requestThread = new RequestThread();
        requestThread.live = true;
        requestThread.start();  //开启线程
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        // The background image is reloaded only on a transition into PLAYING, so repeated play
        // calls do not reload it.
        if (state != State.PLAYING) {
            setTellerBackground();
            mBackground.setVisibility(VISIBLE);
        }
        state = State.PLAYING;
    }

    /**
     * 设置信息值
     */
    private void setItemContent(String photo, boolean isDefault, String name, String week, String terminalName) {
        // Before setElement assigns element, results are dropped.
        if (element == null) {
            return;
        }
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        for (Element child : children) {
            View view = child.getView();
            // Only ShiftInfoItem children are filled; other child views are left as they are.
            if (view instanceof IElementView && view instanceof ShiftInfoItem) {
                ShiftInfoItem infoItem = (ShiftInfoItem) view;
                // A child with an empty type, or with the image type literal, gets the photo. Any
                // other child is matched case-insensitively on bindcontent against name, week and
                // terminalName. A missing or unmatched bindcontent leaves that child unchanged.
                if (TextUtils.isEmpty(child.getElementData().get(ShiftInfoItem.INFO_ITEM_TYPE)) || child.getElementData().get(ShiftInfoItem.INFO_ITEM_TYPE).equals("图片")) {
                    infoItem.setItemContent(true, photo, false, 0, isDefault);
                } else {
                    String type = child.getElementData().get("bindcontent");
                    if (type != null) {
                        if (type.equalsIgnoreCase(NAME)) {
                            infoItem.setItemContent(false, name, false, 0, false);
                        } else if (type.equalsIgnoreCase(WEEK)) {
                            infoItem.setItemContent(false, week, false, 0, false);
                        } else if (type.equalsIgnoreCase(TERMINALNAME)) {
                            infoItem.setItemContent(false, terminalName, false, 0, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * @param dt
     * @return 当前日期是星期几
     */
    public static String getWeekOfDateZh(Date dt) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives indexes 0 to 6
        // into weekDays. For example, Wednesday is 4, which gives index 3.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    private class RequestThread extends Thread {
        /**
         * volatile so the loop sees the false written by release on another thread.
         */
        public volatile boolean live = false;
        @Override
        public void run() {
            while (live) {
                try {
                    // The first request goes out about 1 s after start, and each cycle then totals
                    // 1000 + (time - 1000) ms. With allTimeLength 30, a request is sent at 1 s, 31
                    // s, 61 s and so on. The 7000 floor keeps the second sleep at 6000 ms or more.
                    Thread.sleep(1000);
                    // Thread.State would shadow the imported State here
                    if (state == cn.renleno.www.constant.enums.State.PLAYING) {
                        requestInfo(url);
                    }
                    Thread.sleep(time - 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void setTellerBackground() {
        // backgroundItem is expected to be a JSON array, and only the first entry's src is used.
        // If it is missing or malformed, src stays null and only the colour below is applied.
        String data = element.getElementData().get("backgroundItem");
        String src = null;
        try {
            JSONArray jsonArray = new JSONArray(data);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            src = jsonObject.getString("src");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A missing or unparseable colour is ignored and the transparent background stays.
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(src)) {
            return;
        }
        // The image is loaded only when the file prefix plus src names an existing local file.
        String url = element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (!file.exists()) {
            return;
        }
        Picasso.get().load(file).into(mBackground);
    }

    private void parseElementData() {

        try {

            // allTimeLength is in seconds. A missing or non-numeric value keeps the previous time,
            // 30000 ms by default.
            time = Integer.parseInt(element.getElementData().get("allTimeLength")) * 1000;

        } catch (Exception e) {
        }
        // Example: allTimeLength "5" gives 5000, which is raised to 7000.
        if (time < 7000) {
            time = 7000;
        }
    }

    @Override
    public void pause() {
        // The view stays visible, but the polling thread stops sending requests because state is
        // no longer PLAYING.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        mBackground.setVisibility(GONE);
        // STOPED also makes doDraw return before drawing.
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            state = State.STOPED;
            // The thread only sees this after its current sleep ends, so it can take up to time ms
            // to exit.
            requestThread.live = false;
            removeAllViews();
            // Persists terminal name, name and week from the shared record for the next process
            // start.
            lastSecond.save(getContext(), lastSecond);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            // The drawing cache is turned on only for this snapshot and turned off after drawing.
            // The snapshot is kept in bitmap so release can recycle it.
            setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == VISIBLE) {
                mBackground.setDrawingCacheEnabled(true);
            }
            bitmap = getDrawingCache();
            if (bitmap == null) return;
            ViewGroup.LayoutParams params = getLayoutParams();
            int location[] = new int[2];
            this.getLocationInWindow(location);
            // The destination rectangle sits at the view's window position and is sized by its
            // layout params. The whole cache bitmap is scaled into it.
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());

            setDrawingCacheEnabled(false);

            if (mBackground.getVisibility() == VISIBLE) {
                mBackground.setDrawingCacheEnabled(false);
            }

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * Gson target for the response body: a boolean "first" and an object "second", mapped by field
     * name.
     */
    private class ShiftInfoModel {

        private ShiftInfoItemModel second;
        private boolean first;

        public boolean getFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public ShiftInfoItemModel getSecond() {
            return second;
        }

        public void setSecond(ShiftInfoItemModel second) {
            this.second = second;
        }
    }

    /**
     * One shift record, mapped by Gson from "second". save and take keep three of its fields in a
     * private preferences file named by TAG; photo is not persisted.
     */
    private class ShiftInfoItemModel {
        private static final String TAG = "ShiftInfoItemModel";
        private String name;
        private String week;
        private String terminalName;
        private String photo;

        public void save(Context context, ShiftInfoItemModel model) {
            try {
                // commit writes synchronously, and any failure is swallowed.
                SharedPreferences.Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
                editor.putString(TERMINALNAME, model.terminalName);
                editor.putString(NAME, model.name);
                editor.putString(WEEK, model.week);
                editor.commit();
            } catch (Exception e) {
            }
        }

        ShiftInfoItemModel take(Context context) {
            ShiftInfoItemModel model = new ShiftInfoItemModel();
            try {

                // Keys that are missing give empty strings, so the text children show blanks on
                // first run.
                String defValue = "";
                SharedPreferences pre = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                model.terminalName = pre.getString(TERMINALNAME, defValue);
                model.name = pre.getString(NAME, defValue);
                model.week = pre.getString(WEEK, defValue);
            } catch (Exception e) {
            }
            return model;
        }

        public String getTerminalName() {
            return terminalName;
        }

        public void setTerminalName(String terminalName) {
            this.terminalName = terminalName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }
    }
}
