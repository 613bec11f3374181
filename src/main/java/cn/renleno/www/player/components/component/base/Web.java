/*
 * Shows a web page element that steps through its item list, loading one URL after another in an
 * embedded AgentWeb browser. A background WebViewLoadThread picks the current item, resolves and
 * checks its URL, then posts it to a Handler. That Handler was created on the constructing thread
 * and performs the actual load there. play, pause, stop and release drive both the browser
 * lifecycle and that thread, and the thread shares index, handler and element with the outer view.
 * setElement must run before play, because the thread and stop read element without a null check.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.R;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Web extends BaseElementView {
    private final static String tag = Web.class.getSimpleName();

    /**
     * find() is used with this pattern, so a match anywhere counts, and the dot matches any
     * character; for example "page.htm" and "a/html/b" both match.
     */
    private final static Pattern html_regex=Pattern.compile(".html|.htm");
    /**
     * Also used with find(), so the scheme may appear anywhere in the string, not only at the
     * start.
     */
    private final static Pattern http_head_regex=Pattern.compile("http://|https://");

    private AgentWeb mAgentWeb;

    private LinearLayout mLinearLayout;

    /**
     * Starts as NONE so the first play() counts as a transition and starts the load thread.
     */
    State state = State.NONE;

    /**
     * Message code sent by the load thread and checked in the Handler callback.
     */
    private int MESSAGE_LOAD_URL = 1;
    /**
     * Position in the item list, shared with the load thread; it is advanced after each post and
     * reset to 0 by stop().
     */
    private int index = 0;
    private WebViewLoadThread loadthread;
    /**
     * Set to null by release(); the load thread takes a local copy and exits when it sees null.
     */
    private Handler handler;
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        //webview开始加载方法
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }

    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * initWeb runs first so mAgentWeb exists before any load message can arrive.
     */
    public Web(Context context) {
        super(context);
        initWeb(context);
        // Without a Looper argument this Handler binds to the calling thread's Looper, so loadUrl
        // runs on the thread that built the view rather than on the load thread.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MESSAGE_LOAD_URL) {
                    String url = (String) msg.obj;
                    int status = msg.arg1;
                    // mAgentWeb becomes null after release(), so messages still queued at that
                    // point are dropped.
                    if (mAgentWeb != null) {
                        try {
                            mAgentWeb.getUrlLoader().loadUrl(url);
                        } catch (Exception e) {
                            Log.e(tag, e.toString());
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        initWebScale();
    }

    private void initWebScale() {
        try {
            Integer scale = Integer.parseInt(element.getElementData().get("scale"));
        } catch (Exception ignore) {
        }
        try {
            Boolean isScrollBar = Boolean.parseBoolean(element.getElementData().get("isScrollBar"));

        } catch (Exception ignore) {
        }
    }

    private void initWeb(Context context) {
        mLinearLayout=new LinearLayout(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(mLinearLayout, lparams);

        // AgentWeb is attached to the player activity from the application object, and the browser
        // fills mLinearLayout, which fills this view.
        mAgentWeb = AgentWeb.with((LauncherApplication.getAppContext().getPlayerActivity()))
                .setAgentWebParent(this.mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .get();
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        // Without a browser, play does nothing, and state stays unchanged.
        if (mAgentWeb == null) return;
        this.setVisibility(VISIBLE);
        // The resume and thread start happen only on a transition into PLAYING, so repeated play()
        // calls do not create extra threads.
        if (state != State.PLAYING) {
            if(mAgentWeb != null){
                mAgentWeb.getWebLifeCycle().onResume();
            }


            if (loadthread == null){
                loadthread = new WebViewLoadThread();
                loadthread.start();
            }else {
                // Reuses the existing thread: clearing the pause flag lets its next wake-up
                // continue from the current index.
                loadthread.pauseThread(false);
            }

        }
        state = State.PLAYING;

    }

    @Override
    public void pause() {
        // State is set before the null checks, so it becomes PAUSED even when no thread has
        // started.
        state = State.PAUSED;
        if (loadthread == null) return;

        // The thread keeps running while paused, waking every sleeptime ms without loading
        // anything.
        loadthread.pauseThread(true);


        if (mAgentWeb == null) return;
        mAgentWeb.getWebLifeCycle().onPause();


    }

    @Override
    public void stop() {
        // The thread is stopped and dropped so the next play() builds a new one that starts again
        // from index 0.
        if (mAgentWeb != null) {
            if (loadthread != null) {
                loadthread.stopThread();
                loadthread = null;
            }

            mAgentWeb.getWebLifeCycle().onPause();
            this.setVisibility(GONE);

            index = 0;
        }

        state = State.STOPED;
        // Clears the per-item play markers that the load thread set through setCusPlayStatus.
        List<ItemData> itemdatas = element.getElementData().getItems();
        this.clearPlayStatus(itemdatas);
    }

    @Override
    public void release() {
        // Teardown order: detach views, destroy the browser and its caches, clear the Handler,
        // then stop the thread. Once handler is null, a loop that is still running returns at its
        // next post.
        try {
            this.removeAllViews();
        } catch (Exception ignore) {
        }

        try {
            if (mAgentWeb != null) {
                mAgentWeb.getWebLifeCycle().onDestroy();
                mAgentWeb.clearWebCache();
                AgentWebConfig.clearDiskCache(getContext());
                mAgentWeb.destroy();
                mAgentWeb = null;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Drops any queued load messages before the field is cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        if (loadthread != null) {
            loadthread.stopThread();
            loadthread = null;
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        this.clearPlayStatus(itemdatas);
    }


    /**
     * 捕获WebView内容并进行绘制<br/>
     *
     * @param canvas 画布
     */
    private void capturePicture(Canvas canvas) {
        Picture picture = null;
        Bitmap bmp = null;
        Canvas cns = null;
        try {
            // Nothing is drawn once stopped.
            if (state == State.STOPED) {
                return;
            }
            ViewGroup.LayoutParams params = getLayoutParams();

            picture = mAgentWeb.getWebCreator().getWebView().capturePicture();

            // Width and height come from the layout params, so they must be positive explicit
            // sizes; MATCH_PARENT (-1) makes createBitmap throw, and the exception is only logged.
            bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);

            cns = new Canvas(bmp);
            picture.draw(cns);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            // The destination is offset by this view's position in the window, so the target
            // canvas is drawn in window coordinates; a view at (100,50) sized 400x300 maps to
            // Rect(100,50,500,350).
            Rect dest_rect = new Rect(location[0], location[1], location[0] + params.width,
                    location[1] + params.height);
            Rect src_rect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, src_rect, dest_rect, new Paint());
        } catch (Exception e) {
            Log.e(tag, e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            // The temporary bitmap is recycled on every path, including after an exception.
            if (bmp != null) {
                bmp.recycle();
                bmp = null;
            }
        }
    }
    @Override
    public void doDraw(Canvas canvas) {
        capturePicture(canvas);
    }

    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * Marked for calls from page JavaScript; such calls arrive on a WebView background thread, not
     * the UI thread.
     */
    @JavascriptInterface
    public void returnHome() {
        try {
            Element elD = ElementHelper.findDElement(this.element);
            // The returnHome action is sent only when the element found has a different id from
            // this one.
            if(!elD.getElementData().get("id").equals(this.element.getElementData().get("id"))){
                ActionData actionData = new ActionData();
                actionData.set("action","returnHome");
                elD.doAction(actionData);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
    class WebViewLoadThread extends Thread {
        /**
         * Both flags are written by other threads and read by the loop without synchronization.
         */
        private boolean stopThread = false;
        private boolean pauseThread = false;
        /**
         * Delay between items in milliseconds; it keeps the last parsed "len", so an item without
         * "len" reuses the previous item's delay.
         */
        private int sleeptime = 5000;
        private HttpGet get;
        private HttpResponse resp;
        private HttpClient client;

        /***
         * 获取网址的访问状态
         */
        private int getRespStatus(String url) {
            // Returns an HTTP status code for remote URLs, 200 for an existing local html file,
            // and -1 otherwise, including on any exception.
            if (url == null) return -1;
            int status = -1;
            try {
                url = url.trim();
                Matcher mr=http_head_regex.matcher(url);
                //以http开头的网址走网络访问
                if (mr.find()){
                    HttpGet get = new HttpGet(url);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse resp = client.execute(get);
                    status = resp.getStatusLine().getStatusCode();
                }else {
                    mr=html_regex.matcher(url);
                    //以html或者htm结尾的链接本地访问
                    if(mr.find()){
                        File file = new File(url);
                        boolean isexists = file.exists();
                        if (isexists) {
                            status = 200;
                        } else {
                            status = -1;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("hello",e.toString());
                PlayerLogWriter.getLogWriter().log(e);
            }
            Log.d("hello","status="+status);
            Log.d("hello",url);
            return status;
        }

        public void pauseThread(boolean pause) {
            pauseThread = pause;
        }

        /**
         * interrupt() wakes the loop from Thread.sleep; the loop then sees stopThread and exits.
         * abort() cancels any HTTP request in progress.
         */
        public void stopThread() {
            stopThread = true;
            try {
                this.interrupt();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                try {
                    if (get != null) {
                        get.abort();
                    }
                    resp = null;
                    client = null;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }

        @Override
        public void run() {
            while (!stopThread) {
                if (!pauseThread) {
                    // The thread ends for good here; only a new play() after stop() creates
                    // another.
                    if (element == null){
                        return;
                    }
                    List<ItemData> items = element.getElementData().getItems();
                    // With no items, completion is reported once and the thread ends.
                    if (items == null || items.size() == 0){
                        element.onComplete(element.getElementData().get("id"), true);
                        return;
                    }

                    if(index > Integer.MAX_VALUE  || index<0){
                        index=0;
                    }
                    // Reaching the end of the list reports one full cycle, then the modulo wraps;
                    // with 3 items, index 3 fires onComplete and then plays item 0.
                    if (index >= items.size()) {
                        // items.isEmpty() is always false at this point, because empty lists
                        // return earlier.
                        element.onComplete(element.getElementData().get("id"), items.isEmpty());
                    }
                    index = index % items.size();
                    ItemData itemdata = items.get(index);
                    setCusPlayStatus(items, itemdata.get("id"));
                    String url = itemdata.get("url");
                    String len = itemdata.get("len");
                    if (null != len && !TextUtils.isEmpty(len)) {
                        try {
                            // "len" is in seconds: "2.5" gives 2500 ms. A parse failure keeps the
                            // previous delay.
                            sleeptime = (int) (Double.parseDouble(len) * 1000.0);
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    }
                    int status = -1;
                    try {
                        // url is null when the item has no "url" key; trim() then throws, the
                        // exception is logged, and the null url is still posted.
                        url = url.trim();
                        Matcher mr=http_head_regex.matcher(url);
                        //以http开头的网址走网络访问
                        if (mr.find()){
                            get = new HttpGet(url);
                            client = new DefaultHttpClient();
                            resp = client.execute(get);
                            status = resp.getStatusLine().getStatusCode();
                        }else {
                            mr=html_regex.matcher(url);
                            //以html或者htm结尾的链接本地访问
                            if(mr.find()){
                                if(url!=null&&url.indexOf("file://")>-1){

                                }else {
                                    url="file://"+element.getDataProvider().getFilePrefix()+url;
                                }

                                Log.i(tag,"web.url="+url);
                                File file = new File(url);
                                boolean isexists = file.exists();
                                if (isexists) {
                                    status = 200;
                                } else {
                                    status = -1;
                                }
                            }
                        }

                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        try {
                            if (get != null) {
                                get.abort();
                            }
                            resp = null;
                            client = null;
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    }

                    //发送消息加载url
                    Message message = new Message();
                    message.obj = url;
                    message.what = MESSAGE_LOAD_URL;
                    Log.d("hello","status="+status);
                    Log.d("hello",String.valueOf(url));
                    // arg1 becomes -1 when the resolved URL checks out as 200, and 3 otherwise;
                    // the URL is posted in both cases.
                    int runstatus = getRespStatus(url);
                    if (runstatus == 200) {
                        message.arg1 = -1;
                    } else {
                        message.arg1 = 3;
                    }

                    // A local copy guards against release() setting the field to null between the
                    // check and the send.
                    Handler h = handler;
                    if (h == null){
                        return;
                    }

                    h.sendMessage(message);
                    // index only advances after a post, so a paused or stopped thread resumes on
                    // the next item.
                    index++;
                }
                try {
                    // Runs whether paused or not, so a paused thread polls its flags once per
                    // sleeptime.
                    Thread.sleep(sleeptime);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }
}
