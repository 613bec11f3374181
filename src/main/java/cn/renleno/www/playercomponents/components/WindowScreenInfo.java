/*
 * Shows the queue window details assigned to this device over a background image, and refreshes
 * them by polling a server. setElement reads the refresh period and starts a RequestThread, which
 * posts a form request about once per period while the state is PLAYING. The OkHttp callback
 * parses the JSON and posts SUCCESS or ERROR to mHandler. The handler pushes the first returned
 * item, or the last known one, into the child WindowScreenInfoItem views by their bindcontent key.
 * The last item is kept in a static field, loaded from SharedPreferences in the constructor, and
 * saved back in release.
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
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 窗口信息展示
 */

public class WindowScreenInfo extends BaseElementView {

    private ImageView mBackground;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPreferences;
    private RequestThread requestThread;
    /**
     * Only a default; the constructor replaces it with the server address from
     * Utils.getDownloadServerWebUri.
     */
    private String url = "http://192.168.0.125:6101/sw.aspx";
    /**
     * Polling period in milliseconds; parseElementData overwrites it from the element data.
     */
    private int time = 30 * 1000;
    private Bitmap bitmap = null;
    State state = State.NONE;
    private Context mContext;
    final static private String C1 = "c1";
    final static private String C2 = "c2";
    final static private String C3 = "c3";
    final static private String WINNAME = "windowName";
    final static private String WINDOW = "windowNumber";

    /**
     * Handler message codes sent from the network callback threads to mHandler.
     */
    private final int SUCCESS = 4;
    private final int ERROR = 5;
    private final String CONNECTION_TIMED_OUT = "连接超时";
    private String mDeviceId;
    private OkHttpClient mOkHttpClient = new okhttp3.OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds this view, normally the UI thread; that is why child views are only touched
     * here.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SUCCESS:
                    WindowScreenInfoModel model = (WindowScreenInfoModel) msg.obj;
                    // Children update only when the response's first flag is true and second holds
                    // at least one item; any items after index 0 are ignored.
                    if (model.getFirst()){
                        ArrayList<WindowScreenInfoItemModel> items = (ArrayList<WindowScreenInfoItemModel>) model.getSecond();
                        if (items != null && items.size() >= 1){
                            WindowScreenInfoItemModel item = items.get(0);
                            if (item != null){
                                lastSecond = item;
                                setItemContent(null,false,item.getWinNumber(),item.getWinName(),item.getC1(),
                                        item.getC2(),item.getC3());
                            }
                        }
                    }
                    break;
                case ERROR:
                    // On ERROR the last good item is shown again, so a failed request still
                    // repaints the children with known values.
                    if (lastSecond != null){
                        setItemContent(null,false,lastSecond.getWinNumber(),lastSecond.getWinName(),lastSecond.getC1(),
                                lastSecond.getC2(),lastSecond.getC3());
                    }
                    break;
            }
        }
    };

    /**
     * Static, so one cached item is shared by every instance and outlives any single one; it is
     * reloaded from preferences only while it is still null.
     */
    private static WindowScreenInfoItemModel lastSecond;
    public WindowScreenInfo(Context context) {
        super(context);
        mContext = context;
        mDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        url = Utils.getDownloadServerWebUri(context);
        initView(context);
        if (lastSecond == null){
            lastSecond = new WindowScreenInfoItemModel();
            // take builds a fresh model from SharedPreferences; keys never saved come back as
            // empty strings.
            lastSecond = lastSecond.take(context);
        }
    }

    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The request runs asynchronously, and its callbacks run off the UI thread, so results reach
     * the views only through mHandler messages.
     */
    public void requestInfo(final String url) {

        RequestBody body = new FormBody.Builder()
                .add("responderid", "QueueWin")
                .add("action", "getwinbydeviceId")
                .add("deviceid",mDeviceId)
                .build();


        final Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                // Strips line breaks, tabs and every space before parsing, including spaces inside
                // string values, so "Window 3" would arrive as "Window3".
                result = result.replaceAll("\r\n", "").replace("\t", "").replace(" ", "").replace("\t", "");
                // An empty body posts no message at all, so the children keep whatever they last
                // showed.
                if (!TextUtils.isEmpty(result)){
                    WindowScreenInfoModel model = null;
                    try {
                        model = new Gson().fromJson(result, WindowScreenInfoModel.class);
                    }catch (Exception e){
                        // When parsing throws, model stays null, so the branch below posts a
                        // second ERROR message as well.
                        Message message = mHandler.obtainMessage(ERROR,CONNECTION_TIMED_OUT);
                        message.sendToTarget();
                    }

                    if (model != null){
                        Message msg = new Message();
                        msg.obj = model;
                        msg.what = SUCCESS;
                        mHandler.sendMessage(msg);
                    }else {
                        Message message = mHandler.obtainMessage(ERROR,CONNECTION_TIMED_OUT);
                        message.sendToTarget();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mHandler.obtainMessage(ERROR,CONNECTION_TIMED_OUT);
                message.sendToTarget();
                ComponentLogWriter.getLogWriter().log(e);
            }
        });
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // parseElementData needs the element set first, and the thread must start after time is
        // known, since its first long sleep reads time.
        this.element = element;
        parseElementData();
        requestThread = new RequestThread();
        requestThread.live = true;
        requestThread.start();
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        // The background is applied only on entering PLAYING, so a repeated play() does not reload
        // the image.
        if (state != State.PLAYING){
            setTellerBackground();
            mBackground.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
    }

    /**
     * path and isDefault go only to children without a windowScreenInfoItemType; typed children
     * get the value named by their bindcontent, matched ignoring case.
     */
    private void setItemContent(String path,boolean isDefault,String winNumber,
                                String winName,String c1,String c2,String c3) {
        if (element == null)return;
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0)return;
        for (Element e : children) {
            View view = e.getView();
            if (view instanceof IElementView){
                if (view instanceof WindowScreenInfoItem){
                    WindowScreenInfoItem courseInfoItem = (WindowScreenInfoItem) view;
                    if (TextUtils.isEmpty(e.getElementData().get("windowScreenInfoItemType"))){
                        courseInfoItem.setItemContent(true, path, false, 0, isDefault);
                    }else {
                        String type = e.getElementData().get("bindcontent");
                        // A typed child with no bindcontent, or with a value not among the five
                        // keys, is left unchanged.
                        if (type == null){
                            continue;
                        }

                        if (type.equalsIgnoreCase(WINDOW)){
                            courseInfoItem.setItemContent(false, winNumber, false, 0, false);
                        }else if (type.equalsIgnoreCase(WINNAME)){
                            courseInfoItem.setItemContent(false, winName, false, 0, false);
                        }else if (type.equalsIgnoreCase(C1)){
                            courseInfoItem.setItemContent(false, c1, false, 0, false);
                        }else if (type.equalsIgnoreCase(C2)){
                            courseInfoItem.setItemContent(false, c2, false, 0, false);
                        }else if (type.equalsIgnoreCase(C3)){
                            courseInfoItem.setItemContent(false, c3, false, 0, false);
                        }
                    }
                }
            }
        }
    }

    private void setTellerBackground() {
        // Background color and image are set separately; an image, when it loads, is drawn on top
        // of the color.
        String src = element.getElementData().get("background");
        try {
            // A missing or malformed backgroundColor makes parseColor throw, and the view stays
            // transparent.
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(src)) {
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            // The image loads only when the file already exists under the provider's file prefix;
            // a missing file leaves just the color.
            if (file.exists()) {
                Picasso.get().load(file).into(mBackground);
            }
        }
    }

    @Override
    public void pause() {
        // Pausing only changes state; the poll thread keeps running but skips requests until the
        // state is PLAYING again.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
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
            // The thread sees this flag only after its current sleeps end, so one more loop may
            // still pass before it exits.
            requestThread.live = false;
            removeAllViews();
            // Saving the cached item lets the next instance, even after a restart, show the same
            // window details before the first response.
            lastSecond.save(getContext(),lastSecond);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 置前
     */
    @Override
    public boolean topMost() {
        return true;
    }

    private void parseElementData() {
        try {
            // allTimeLength is read in seconds; if it is missing or not a number, time keeps its
            // current value, 30000 by default.
            time = Integer.parseInt(this.element.getElementData().get("allTimeLength")) * 1000;
        } catch (Exception ex) {

        }
        // Clamp example: allTimeLength "5" gives 5000, raised to 7000, so the poll loop waits 1000
        // ms plus 6000 ms per cycle.
        if (time < 7000) {
            time = 7000;
        }
    }

    @Override
    public void doDraw(Canvas canvas) {

        try {
            if (state != State.STOPED) {
                this.setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == View.VISIBLE)
                    mBackground.setDrawingCacheEnabled(true);
                // The drawing cache captures this view with its children, so one bitmap holds
                // background and text together.
                bitmap = this.getDrawingCache();
                if (bitmap != null) {
                    final ViewGroup.LayoutParams params = this.getLayoutParams();
                    int[] location = new int[2];
                    this.getLocationInWindow(location);
                    // The bitmap is stretched to the layout size at the window position; location
                    // (100,50) with params 300x200 gives dest rect (100,50,400,250).
                    Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());

                    // Caching is turned off only when a bitmap was obtained; if getDrawingCache
                    // returns null it stays enabled.
                    this.setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == View.VISIBLE)
                        mBackground.setDrawingCacheEnabled(false);
                }
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    // Field names match the JSON keys read by Gson
    private class WindowScreenInfoModel{
        private boolean first;
        private List<WindowScreenInfoItemModel> second;
        private WindowScreenInfoItemModel second2;

        public boolean getFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public List<WindowScreenInfoItemModel> getSecond() {
            return second;
        }

        public void setSecond(ArrayList<WindowScreenInfoItemModel> second) {
            this.second = second;
        }
    }


    private class WindowScreenInfoItemModel{

        /**
         * Used as the SharedPreferences file name, so all instances read and write one shared
         * store.
         */
        private static final String TAG = "WindowScreenInfoItemModel";
        private String winNumber;
        private String winName;
        private String c1;
        private String c2;
        private String c3;

        /**
         * Writes the given model, not this instance; commit writes synchronously on the calling
         * thread, and any exception is swallowed.
         */
        public void save(Context context, WindowScreenInfoItemModel model){
            try{
                SharedPreferences pre = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pre.edit();
                editor.putString("winNumber", model.winNumber);
                editor.putString("winName",model.winName);
                editor.putString("c1",model.c1);
                editor.putString("c2",model.c2);
                editor.putString("c3",model.c3);
                editor.commit();
            }catch (Exception e){
            }
        }

        /**
         * Returns a new model and leaves this instance unchanged; on any exception, fields not yet
         * read stay null.
         */
        public WindowScreenInfoItemModel take(Context context){
            WindowScreenInfoItemModel model = new WindowScreenInfoItemModel();
            try{
                SharedPreferences pre = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                model.winNumber = pre.getString("winNumber","");
                model.winName = pre.getString("winName","");
                model.c1 = pre.getString("c1","");
                model.c2 = pre.getString("c2","");
                model.c3 = pre.getString("c3","");
            }catch (Exception e){
            }
            return model;
        }

        public String getC1() {
            return c1;
        }

        public void setC1(String c1) {
            this.c1 = c1;
        }

        public String getC2() {
            return c2;
        }

        public void setC2(String c2) {
            this.c2 = c2;
        }

        public String getC3() {
            return c3;
        }

        public void setC3(String c3) {
            this.c3 = c3;
        }

        public String getWinNumber() {
            return winNumber;
        }

        public void setWinNumber(String winNumber) {
            this.winNumber = winNumber;
        }

        public String getWinName() {
            return winName;
        }

        public void setWinName(String winName) {
            this.winName = winName;
        }
    }

    private class RequestThread extends Thread {

        /**
         * Volatile because release sets it from another thread while run reads it on each loop.
         */
        public volatile boolean live = false;

        @Override
        public void run() {
            while (live) {
                try {
                    // The short first sleep delays the first request by one second after start;
                    // together with the sleep below, each cycle lasts about time milliseconds.
                    Thread.sleep(1000);
                    if (state == WindowScreenInfo.State.PLAYING) {
                        requestInfo(url);
                    }
                    Thread.sleep(time - 1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
