/*
 * Fetches one news or style detail by id from a form-POST web endpoint, shows it in an embedded
 * StudentNewsDetailWebView, and keeps fetched items as a fallback for failed requests. show queues
 * a GET_STUDENT_ALL message; the handler makes the views visible and starts an OkHttp call, whose
 * callback parses the JSON and posts GET_SUCCESS or GET_ERROR back to the same handler. Success
 * shows and caches the item by id; error shows the cached copy of the requested id if there is one
 * and schedules a retry unless stop has run. Both caches are read from SharedPreferences in the
 * constructor and written back in release, with index-prefixed keys plus one count key per list.
 * mIsNews, set by show, picks the request action, the model class and which cache is used.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.student.StudentNewsDetailModel;
import cn.renleno.www.models.student.StudentStyleDetailModel;
import cn.renleno.www.playercomponents.components.util.StudentNewsDetailWebView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StudentNewsDetail extends BaseElementView {
    private static final String TAG = "StudentNewsDetail";

    /**
     * Read from the element's "hide" data in setElement; when true, play turns the view GONE right
     * after making it visible.
     */
    public boolean hide;

    /**
     * Holds the drawing cache taken in doDraw, so release can recycle it.
     */
    private Bitmap bitmap = null;

    private Request request = null;

    private Call call = null;

    /**
     * STOPED, set only by stop, blocks both the timed retry in the GET_ERROR branch and drawing in
     * doDraw.
     */
    State state = State.NONE;

    private ImageView mBackground;

    private StudentNewsDetailWebView mStudentNewsDetailView;

    /**
     * True selects the news action, model and cache; false selects the style ones. It is read
     * again when each handler message runs, so a later show call changes how an earlier result is
     * cached.
     */
    private boolean mIsNews = true;

    private String mDeviceId;

    //出错后重新获取的延时，单位毫秒
    private int mGoneDelay = 1000*60;

    /**
     * Message codes for mHandler: start a fetch, deliver a parsed item, deliver an error text.
     */
    private final int GET_STUDENT_ALL = 0x01;

    private final int GET_SUCCESS = 0x02;

    private final int GET_ERROR = 0x03;

    private String url = "http://203.0.113.10:6101/sw.aspx?";

    private OkHttpClient mOkHttpClient;

    //新闻列表对象
    private List<StudentNewsDetailModel.SecondModel> listStudentNewsDetailModel = new ArrayList<>();

    //风采列表对象
    private List<StudentStyleDetailModel.SecondModel> listStudentStyleDetailModel = new ArrayList<>();

    /**
     * Preference keys holding the item count of each list; the items themselves are stored under
     * index-prefixed keys.
     */
    private final String NEWS_LIST = "listStudentNewsDetailModel";

    private final String STYLE_LIST = "listStudentStyleDetailModel";

    /**
     * Id of the last request that got any answer; it is written on the OkHttp thread before a
     * result is posted, so GET_ERROR knows which cached item to show and which id to retry.
     */
    private String lastNewsId = "";

    /**
     * All view changes happen here, because the OkHttp callbacks only post messages to this
     * handler and never touch views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what){
                    case GET_STUDENT_ALL://获取要更新的信息
                        setVisibility(View.VISIBLE);
                        mBackground.setVisibility(View.VISIBLE);
                        mStudentNewsDetailView.setVisibility(View.VISIBLE);
                        // msg.obj is the id from show, or lastNewsId when this is a retry.
                        getStudentNewsDetail((String)msg.obj);
                        break;
                    case GET_SUCCESS:
                        StudentNewsDetailWebView webView = mStudentNewsDetailView;
                        // The item is shown first and then cached; a failure in show skips
                        // addDetail, since the catch below covers the whole switch.
                        webView.show(msg.obj,mIsNews);
                        addDetail(msg.obj,mIsNews);
                        break;
                    case GET_ERROR:
                        String errMsg = (String)msg.obj;

                        // Falls back to a copy cached by an earlier success for the same id, e.g.
                        // a failed request for "42" still shows item "42" if it was fetched
                        // before.
                        Object o = getDetail(mIsNews);

                        if (o != null){
                            mStudentNewsDetailView.show(o,mIsNews);
                        }

                        if (!TextUtils.isEmpty(errMsg)){
                        }
                        // Only one GET_STUDENT_ALL stays queued; unless stopped, it is sent again
                        // after mGoneDelay, which is 60 000 ms, i.e. one minute.
                        mHandler.removeMessages(GET_STUDENT_ALL);
                        if (state != State.STOPED) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(GET_STUDENT_ALL, lastNewsId),mGoneDelay);
                        }
                        break;
                }
            }catch (Exception e){
                Log.d("error","StudentNewsDetail:handleMessage");
            }
        }

    };

    /**
     * Adds the item to the news or style cache unless an entry with the same id is already there,
     * so an id is stored once and keeps its first-fetched content; e.g. fetching "42" twice leaves
     * one entry with the first response.
     */
    private void addDetail(Object obj,boolean isNews){
        if (isNews){
            StudentNewsDetailModel.SecondModel secondModel = (StudentNewsDetailModel.SecondModel)obj;
            boolean isInList = false;
            for (StudentNewsDetailModel.SecondModel sModel:listStudentNewsDetailModel){
                if (sModel.getId().equals(secondModel.getId())){
                    isInList = true;
                    break;
                }
            }

            if (!isInList){
                listStudentNewsDetailModel.add(secondModel);
            }
        }else {
            StudentStyleDetailModel.SecondModel secondModel = (StudentStyleDetailModel.SecondModel)obj;
            boolean isInList = false;
            for (StudentStyleDetailModel.SecondModel sModel:listStudentStyleDetailModel){
                if (sModel.getId().equals(secondModel.getId())){
                    isInList = true;
                    break;
                }
            }

            if (!isInList){
                listStudentStyleDetailModel.add(secondModel);
            }
        }
    }

    /**
     * Linear search of the current cache for lastNewsId; returns null when the cache is empty or
     * has no match, and the caller then shows nothing.
     */
    private Object getDetail(boolean isNews){
        if (isNews){
            new StudentNewsDetailModel.SecondModel();
            for (StudentNewsDetailModel.SecondModel sModel:listStudentNewsDetailModel){
                if (sModel.getId().equals(lastNewsId)){
                    return sModel;
                }
            }
            return null;
        }else {
            new StudentStyleDetailModel.SecondModel();
            for (StudentStyleDetailModel.SecondModel sModel:listStudentStyleDetailModel){
                if (sModel.getId().equals(lastNewsId)){
                    return sModel;
                }
            }
            return null;
        }
    }

    /**
     * Rebuilds the news cache from preferences; a missing count key gives 0 and an empty list. The
     * empty catch means a bad entry stops the load, keeping the items read before it.
     */
    private void getNewsList() {
        SharedPreferences pre = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        try {//读入新闻列表
            String defValue = "";
            listStudentNewsDetailModel = new ArrayList<StudentNewsDetailModel.SecondModel>();
            int lenth = pre.getInt(NEWS_LIST, 0);
            for (int i = 0; i < lenth; i++) {
                StudentNewsDetailModel.SecondModel s = new StudentNewsDetailModel.SecondModel();
                // Keys are the index followed by fixed text and the field name, e.g. index 0 gives
                // "0StudentNewsDetailModelSecondModelid"; these must match saveList exactly.
                s.setId(pre.getString(i  + "StudentNewsDetailModel" + "SecondModel" + "id", defValue));
                s.setTitle(pre.getString(i  + "StudentNewsDetailModel" + "SecondModel" + "title", defValue));
                s.setCover(pre.getString(i  + "StudentNewsDetailModel" + "SecondModel" + "cover", defValue));
                s.setDescription(pre.getString(i  + "StudentNewsDetailModel" + "SecondModel" + "description", defValue));
                s.setContent(pre.getString(i  + "StudentNewsDetailModel" + "SecondModel" + "content", defValue));
                s.setSource(pre.getString(i  + "StudentNewsDetailModel" + "SecondModel" + "source", defValue));
                s.setPublisher(pre.getString(i  + "StudentNewsDetailModel" + "SecondModel" + "publisher", defValue));
                s.setPublishTime(pre.getString(i  + "StudentNewsDetailModel" + "SecondModel" + "publishTime", defValue));
                listStudentNewsDetailModel.add(s);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Writes both caches into one editor and commits once at the end, so news and style data land
     * together. Each list has its own try, so an error in one list does not stop the other from
     * being written.
     */
    private void saveList() {
        SharedPreferences pre = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("first", true);
        editor.putString("fourth", "");
        int i = 0;
        try {
            // With two cached items, indexes 0 and 1 are written and the count key becomes 2;
            // entries past the new count from an earlier, longer save stay in the file but are
            // never read.
            for (StudentNewsDetailModel.SecondModel s : listStudentNewsDetailModel) {
                editor.putString(i  + "StudentNewsDetailModel" + "SecondModel" + "id", s.getId());
                editor.putString(i  + "StudentNewsDetailModel" + "SecondModel" + "title", s.getTitle());
                editor.putString(i  + "StudentNewsDetailModel" + "SecondModel" + "cover", s.getCover());
                editor.putString(i  + "StudentNewsDetailModel" + "SecondModel" + "description", s.getDescription());
                editor.putString(i  + "StudentNewsDetailModel" + "SecondModel" + "content", s.getContent());
                editor.putString(i  + "StudentNewsDetailModel" + "SecondModel" + "source", s.getSource());
                editor.putString(i  + "StudentNewsDetailModel" + "SecondModel" + "publisher", s.getPublisher());
                editor.putString(i  + "StudentNewsDetailModel" + "SecondModel" + "publishTime", s.getPublishTime());
                i++;
            }
            // The count is written after the items, so if the loop throws, no count is stored for
            // this list and the count from an earlier save stays in place.
            editor.putInt(NEWS_LIST, i);
        } catch (Exception ex) {
        }
        try {
            editor.putBoolean("first", true);
            editor.putString("fourth", "");
            i = 0;
            for (StudentStyleDetailModel.SecondModel s : listStudentStyleDetailModel) {
                editor.putString(i  + "StudentStyleDetailModel" + "SecondModel" + "id", s.getId());
                editor.putString(i  + "StudentStyleDetailModel" + "SecondModel" + "photo", s.getPhoto());
                editor.putString(i  + "StudentStyleDetailModel" + "SecondModel" + "createTime", s.getCreateTime());
                i++;
            }
            editor.putInt(STYLE_LIST, i);
        } catch (Exception ex) {
        }
        // commit writes synchronously on the calling thread, and release is the only caller of
        // saveList.
        editor.commit();
    }

    /**
     * Same scheme as getNewsList for the style cache, which only stores id, photo and createTime.
     */
    private void getStyleList(){
        SharedPreferences pre = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        try {//读入风采列表
            String defValue = "";
            listStudentStyleDetailModel = new ArrayList<StudentStyleDetailModel.SecondModel>();
            int lenth = pre.getInt(STYLE_LIST, 0);
            for (int i = 0; i < lenth; i++) {
                StudentStyleDetailModel.SecondModel s = new StudentStyleDetailModel.SecondModel();
                s.setId(pre.getString(i  + "StudentStyleDetailModel" + "SecondModel" + "id", defValue));
                s.setPhoto(pre.getString(i  + "StudentStyleDetailModel" + "SecondModel" + "photo", defValue));
                s.setCreateTime(pre.getString(i  + "StudentStyleDetailModel" + "SecondModel" + "createTime", defValue));
                listStudentStyleDetailModel.add(s);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only one request is kept in flight. A call cancelled here posts nothing; the new call
     * reports the outcome.
     */
    private void getStudentNewsDetail(final String id) {
        // Cancelling first makes the earlier call's onFailure return early because
        // call.isCanceled() is true.
        if (call != null) {
            call.cancel();
            call = null;
        }

        if (request != null){
            request = null;
        }

        // The action name tells the server which kind of record the id refers to.
        String action = "getnewsinfo";

        if (!mIsNews){
            action = "getclassmieninfo";
        }

        // The form carries a fixed responder id, the action, this device's id, the requested id
        // and the current time in milliseconds.
        RequestBody body = new FormBody.Builder().add("responderid", "classplayerresponder").add("action", action).
                                                  add("deviceId",mDeviceId).
                                                  add("id", id).
                                                  add("timestamp",System.currentTimeMillis() + "").build();
        request = new Request.Builder().post(body).url(url).build();
        call = mOkHttpClient.newCall(request);
        // The callbacks run on an OkHttp worker thread, not the handler's, which is why results
        // leave them only through sendMessage.
        call.enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                // Network failures are logged, then reported to the handler, which falls back to
                // the cache and schedules a retry.
                ComponentLogWriter.getLogWriter().log(e);
                // Each post is preceded by removing queued messages of the same code, so at most
                // one unhandled error or success waits in the queue and the newest one wins.
                mHandler.removeMessages(GET_ERROR);
                lastNewsId = id;
                sendMessage(GET_ERROR,e.getMessage());
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                mHandler.removeMessages(GET_SUCCESS);
                lastNewsId = id;
                // The whole body is read as a string; an empty body is reported as an error with a
                // fixed message.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    mHandler.removeMessages(GET_ERROR);
                    sendMessage(GET_ERROR,"返回数据为空");
                } else {
                    if (mIsNews){
                        StudentNewsDetailModel studentNewsDetailModel = null;
                        try {
                            studentNewsDetailModel = GSONHelper.getInstance().fromJson(result, StudentNewsDetailModel.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ComponentLogWriter.getLogWriter().log(ex);
                            mHandler.removeMessages(GET_ERROR);
                            sendMessage(GET_ERROR,ex.getMessage());
                            return;
                        }
                        if (studentNewsDetailModel == null) {
                            mHandler.removeMessages(GET_ERROR);
                            sendMessage(GET_ERROR,"返回数据为空");
                        } else if (!studentNewsDetailModel.isFirst()) {
                            mHandler.removeMessages(GET_ERROR);
                            sendMessage(GET_ERROR,studentNewsDetailModel.getFourth() );
                        } else {
                            StudentNewsDetailModel.SecondModel studentNewsDetailModelSecondModel = studentNewsDetailModel.getSecond();
                            if (studentNewsDetailModelSecondModel == null) {
                                mHandler.removeMessages(GET_ERROR);
                                sendMessage(GET_ERROR,"返回数据为空" );
                            } else {
                                // Only a reply that parses, has isFirst() true and a non-null
                                // getSecond() reaches GET_SUCCESS.
                                sendMessage(GET_SUCCESS,studentNewsDetailModelSecondModel);
                            }
                        }
                    }else {
                        StudentStyleDetailModel studentNewsDetailModel = null;
                        try {
                            studentNewsDetailModel = GSONHelper.getInstance().fromJson(result, StudentStyleDetailModel.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ComponentLogWriter.getLogWriter().log(ex);
                            mHandler.removeMessages(GET_ERROR);
                            sendMessage(GET_ERROR,ex.getMessage());
                            return;
                        }
                        if (studentNewsDetailModel == null) {
                            mHandler.removeMessages(GET_ERROR);
                            sendMessage(GET_ERROR,"返回数据为空");
                        } else if (!studentNewsDetailModel.isFirst()) {
                            mHandler.removeMessages(GET_ERROR);
                            sendMessage(GET_ERROR,studentNewsDetailModel.getFourth() );
                        } else {
                            StudentStyleDetailModel.SecondModel studentStyleDetailModelSecondModel = studentNewsDetailModel.getSecond();
                            if (studentStyleDetailModelSecondModel == null) {
                                mHandler.removeMessages(GET_ERROR);
                                sendMessage(GET_ERROR,"返回数据为空" );
                            } else {
                                sendMessage(GET_SUCCESS,studentStyleDetailModelSecondModel);
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Posts a message with the given code and payload to mHandler; it can be called from the
     * OkHttp thread because posting to a Handler is thread-safe, and the handler runs it on its
     * own looper's thread.
     */
    private void sendMessage(final int msgNum,Object object){
        Message message = mHandler.obtainMessage();
        message.what = msgNum;
        message.obj = object;
        message.sendToTarget();
    }

    /**
     * Builds a background ImageView and the web view, both filling this layout, and sets up the
     * HTTP client and cached lists.
     */
    public StudentNewsDetail(Context context) {
        super(context);

        mDeviceId = Utils.getDeviceId(context);

        // Replaces the default url with the address from Utils.getDownloadServerWebUri, so
        // requests use that address.
        url =  Utils.getDownloadServerWebUri(context);

        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        // The background starts GONE and is only shown when a fetch starts.
        mBackground.setVisibility(View.GONE);
        addView(mBackground, back);

        mStudentNewsDetailView = new StudentNewsDetailWebView(context,this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        addView(mStudentNewsDetailView, params);

        // Only the connect timeout is set to 10 seconds; read and write timeouts keep OkHttp's
        // defaults.
        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();

        // The lists are still empty here, so both caches are always loaded from preferences at
        // construction.
        if (listStudentNewsDetailModel.size() == 0){//加载新闻信息
            getNewsList();
        }
        if (listStudentStyleDetailModel.size() == 0){//加载风采信息
            getStyleList();
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        // "setdata" is reported as handled but changes nothing; every other action returns false.
        if (action.get("action").equals("setdata")) {

            return true;
        }
        return false;
    }

    /**
     * Passes the element on to the web view, then sets the background: transparent when
     * "transparentBGC" is "true", otherwise the parsed "backgroundColor", and white if that value
     * fails to parse, e.g. "#FF0000" gives red while a missing value leaves white.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        mStudentNewsDetailView.setElement(element);
        boolean tran = false;
        int background = Color.WHITE;
        try {
            // Boolean.parseBoolean gives false for null or anything but "true", so a missing key
            // falls through to the colour lookup.
            tran = Boolean.parseBoolean(element.getElementData().get("transparentBGC"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (tran) {
            background = Color.TRANSPARENT;
        } else {
            try {
                background = Color.parseColor(element.getElementData().get("backgroundColor"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            hide = Boolean.parseBoolean(element.getElementData().get("hide"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setBackgroundColor(background);
    }

    /**
     * Starts displaying an item: an empty or null id is ignored, and any queued GET_STUDENT_ALL,
     * including a pending retry, is dropped so only this id is fetched.
     */
    public void show(String newsId,boolean isNews){
        if (!TextUtils.isEmpty(newsId)){
            this.mIsNews = isNews;
            mHandler.removeMessages(GET_STUDENT_ALL);
            Message message = mHandler.obtainMessage();
            message.what = GET_STUDENT_ALL;
            message.obj = newsId;
            message.sendToTarget();
        }
    }

    /**
     * Shows the view, sizes the web view to this element's own layout width and height, and marks
     * it PLAYING; play does not fetch anything, which needs a show call.
     */
    @Override
    public void play() {
        setVisibility(VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        mStudentNewsDetailView.setLayoutParams(lparams);
        state = State.PLAYING;
        // A hidden element still ends PLAYING and keeps handling show calls, but stays GONE until
        // a message makes it visible again.
        if (hide) {
            setVisibility(GONE);
        }
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    /**
     * Hides all three views and stops the web view; STOPED also prevents GET_ERROR from scheduling
     * a new retry and stops doDraw from drawing.
     */
    @Override
    public void stop() {
        setVisibility(GONE);
        mBackground.setVisibility(View.GONE);
        mStudentNewsDetailView.stop();
        mStudentNewsDetailView.setVisibility(View.GONE);
        // Drops a queued retry, so a stopped element does not fetch or show itself again.
        mHandler.removeMessages(GET_STUDENT_ALL);
        state = State.STOPED;
    }

    /**
     * Tears down in order: frees the bitmap, removes the child views, cancels the call, clears
     * every queued message, drops the client, and then writes both caches to preferences. Any
     * exception is logged, so the steps after it are skipped.
     */
    @Override
    public void release() {
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();

            if (call != null){
                call.cancel();
                call = null;
            }

            if (request != null){
                request = null;
            }
            // A null token removes every pending message and callback of this handler, including a
            // delayed retry and results not yet handled.
            mHandler.removeCallbacksAndMessages(null);
            mOkHttpClient = null;
            saveList();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Draws this element into an outside canvas: it takes the view's drawing cache, scales it into
     * the rectangle at its window position with its layout size, then lets the web view draw
     * itself on top.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                // The drawing cache is switched on only for this capture and switched off again
                // after drawing; when getDrawingCache returns null, nothing is drawn.
                setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int locations[] = new int[2];
                    this.getLocationInWindow(locations);
                    // The target uses the layout size, not the bitmap size, so the cache is
                    // stretched to fit; e.g. a view at (100, 50) with an 800 by 600 layout is
                    // drawn into (100, 50, 900, 650).
                    Rect rect = new Rect(locations[0], locations[1], locations[0] + params.width, locations[1] + params.height);
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, src, rect, new Paint());

                    mStudentNewsDetailView.doDraw(canvas);

                    setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == View.VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }
}
