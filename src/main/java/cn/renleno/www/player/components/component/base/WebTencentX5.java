/*
 * Plays a list of web pages in a Tencent X5 WebView, switching from one page to the next on a
 * timer. A background WebViewLoadThread walks the element's items and marks the current one as
 * playing. For each item it reads a dwell time from "len" and probes the URL, either by HTTP
 * status or by local file existence. It then posts the URL with a cache mode to a Handler, which
 * loads it on the thread that built the view. play, pause, stop and release drive that thread
 * through its flags, and doDraw paints a snapshot of the page into the parent canvas at this
 * view's window position.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.JavaScriptInterface;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.widget.view.TencentX5WebView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 基于Tencent x5内核的WebView
 */
@Deprecated
public class WebTencentX5 extends BaseElementView {
    private final static String tag = WebTencentX5.class.getSimpleName();
    private WebView webView;
    /**
     * Drives play(): only a transition from a non-PLAYING state starts or resumes the loader, and
     * capturePicture skips drawing once it is STOPED.
     */
    State state = State.NONE;
    /**
     * At most one loader is kept: play creates it when null, while stop and release stop it and
     * drop the reference so the next play starts a fresh thread.
     */
    private WebViewLoadThread loadthread;
    /**
     * Unanchored and with unescaped dots, so find() succeeds when "html" or "htm" follows any
     * character anywhere in the string.
     */
    private final static Pattern html_regex = Pattern.compile(".html|.htm");
    private final static Pattern http_head_regex = Pattern.compile("http://|https://");
    private int MESSAGE_LOAD_URL = 1;
    private Handler handler;
    /**
     * Position in the item list, advanced by the loader after each posted page and reset to 0 by
     * stop so playback restarts from the first item.
     */
    private int index = 0;

    public WebTencentX5(Context context) {
        super(context);
        initWeb(context);
        // Messages are handled on the looper of the thread that constructs this view, so the
        // WebView is only touched there, never from WebViewLoadThread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MESSAGE_LOAD_URL) {
                    String url = (String) msg.obj;
                    // The loader sets arg1 to either LOAD_CACHE_ONLY or -1, and that value is
                    // applied directly as the cache mode.
                    int cacheMode = msg.arg1;
                    if (webView == null) {
                        return true;
                    }
                    try {
                        WebSettings settings = webView.getSettings();
                        if (settings != null) {
                            settings.setCacheMode(cacheMode);
                        }
                        if (cacheMode != WebSettings.LOAD_CACHE_ONLY && !TextUtils.isEmpty(url) && url.startsWith("http")) {
                            // URLs with a fragment are left as they are, because text appended
                            // after '#' would become part of the fragment rather than the query.
                            if (!url.contains("#")) {
                                url += url.contains("?") ? "&_dc=" : "?_dc=";
                                url += System.currentTimeMillis();
                            }
                        }
                        // Load failures are logged and swallowed, so one bad URL does not stop the
                        // handler; the loader posts the next item after its sleep.
                        webView.loadUrl(url);
                    } catch (Exception exp) {
                        Log.e(tag, exp.toString());
                        PlayerLogWriter.getLogWriter().log(exp);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Scale settings come from element data, so they can only be applied once the element is
        // set, after the constructor.
        initWebScale();
    }

    /**
     * Initialize web scale policy
     */
    private void initWebScale() {
        WebSettings settings = webView.getSettings();
        int scale = 100;
        try {
            // A missing or non-numeric "scale" keeps 100.
            scale = Integer.parseInt(element.getElementData().get("scale"));
        } catch (Exception exp) {
        }
        boolean isScroolBar = true;
        try {
            // Boolean.parseBoolean returns false for null, so a missing "isScrollBar" hides both
            // scroll bars.
            isScroolBar = Boolean.parseBoolean(element.getElementData().get("isScrollBar"));
        } catch (Exception exp) {
        }
        // At 100 the page is fitted to the view width through wide viewport and overview mode. Any
        // other value is passed as a percentage, so 50 renders the page at half size.
        if (scale == 100) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        } else {
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);
            webView.setInitialScale(scale);
        }
        /**
         * Set show or cancel the scroll bar
         */
        webView.setVerticalScrollBarEnabled(isScroolBar);
        webView.setHorizontalScrollBarEnabled(isScroolBar);
    }

    /**
     * Initialize web
     */
    private void initWeb(Context context) {
        // The view is added only when it has no parent, because adding a view that already belongs
        // to another parent throws IllegalStateException.
        webView = TencentX5WebView.getInstance(context);
        if (null != loadthread) {
            loadthread.stopThread();
            loadthread = null;
            System.gc();
            System.runFinalization();
        }
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        if (null == webView.getParent()) {
            addView(webView, lparams);
        }

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        settings.setJavaScriptEnabled(true);
        settings.setEnableSmoothTransition(true);

        // Modify plug-in status
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setBlockNetworkImage(true);

        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setBlockNetworkImage(false);
        // The initial cache mode only lasts until the first handler message, which sets the mode
        // on every load.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkLoads(false);

        webView.setWebChromeClient(new SWWebChromeClient());
        webView.setWebViewClient(new SWWebViewClient());

        // The JavaScript bridge is exposed to pages as the object "android", and only on API
        // levels above 17.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JavaScriptInterface(getContext()), "android");
        }
        PlayerLogWriter.getLogWriter().log("tbsd getX5WebViewExtension " + webView.getX5WebViewExtension());
        Log.e("gggg", "tbsd getX5WebViewExtension " + webView.getX5WebViewExtension());

    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        if (null == webView) {
            return;
        }

        // The WebView is resized to this element's own layout width and height, not to
        // MATCH_PARENT, so the page fills exactly the element's area.
        setVisibility(VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        webView.setLayoutParams(lparams);
        webView.setVisibility(VISIBLE);

        // A second play() while already PLAYING does nothing. A paused loader is resumed rather
        // than replaced, so it keeps its index.
        if (state != State.PLAYING) {
            if (null == loadthread) {
                loadthread = new WebViewLoadThread();
                loadthread.start();
            } else {
                loadthread.pauseThread(false);
            }
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Pausing only sets a flag. The loader keeps sleeping and waking but posts no pages until
        // resumed, and the current page stays on screen.
        state = State.PAUSED;

        if (null == loadthread) {
            return;
        }

        loadthread.pauseThread(true);
    }

    @Override
    public void stop() {

        if (null != webView) {
            if (null != loadthread) {
                loadthread.stopThread();
                loadthread = null;
            }
            webView.setVisibility(GONE);

            // Resetting index here means a later play() starts again from the first item.
            index = 0;
        }

        state = State.STOPED;

        // Clears the play marks that the loader set on the items through setCusPlayStatus.
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);

    }

    @Override
    public void release() {
        try {
            // Every step here is guarded, so release can be called even if the WebView is already
            // detached.
            webView.loadUrl("");
        } catch (Exception exp) {
        }
        try {
            removeAllViews();
        } catch (Exception exp) {
        }
        // Nulling the handler also ends a loader that is still running: run() returns when it
        // finds no handler to post to.
        handler = null;
        webView = null;
        if (null != loadthread) {
            loadthread.stopThread();
        }
        loadthread = null;

        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);

    }

    /**
     * 生成内容截图,更新到父容器中
     *
     * @param canvas 画布
     */
    private void capturePicture(Canvas canvas) {
        Picture picture = null;
        Bitmap bitmap = null;
        Canvas bitmapCanvas = null;
        Bitmap bmp = null;
        try {
            // Nothing is drawn once stopped, so a hidden WebView leaves no stale frame on the
            // parent canvas.
            if (state == State.STOPED) {
                return;
            }

            ViewGroup.LayoutParams params = getLayoutParams();
            picture = webView.capturePicture();
            // createBitmap throws for a width or height of zero or less, such as MATCH_PARENT
            // (-1). That exception is caught and logged below, so the frame is skipped.
            bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bmp);
            picture.draw(bitmapCanvas);
            int xy[] = new int[2];
            getLocationInWindow(xy);
            // The snapshot is placed at this view's window coordinates. For example, a location of
            // (100, 50) with a size of 800x600 gives a destination of (100,50)-(900,650).
            Rect destRect = new Rect(xy[0], xy[1], xy[0] + params.width, xy[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

        } catch (Exception exp) {
            Log.e(tag, exp.toString());
            PlayerLogWriter.getLogWriter().log(exp);
        } finally {
            if (null != bmp) {
                // The temporary bitmap is recycled on every path, including after an exception,
                // since it is used only for this one draw.
                bmp.recycle();
            }
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 生成内容截图,更新到父容器中
     *
     * @param canvas 画布
     */
    private void capturePicture2(Canvas canvas) {
        Bitmap bitmap = null;
        try {
            if (state == State.STOPED) {
                return;
            }
            // Variant that copies the WebView's drawing cache instead of recording a Picture, then
            // disables the cache again after drawing.
            webView.setDrawingCacheEnabled(true);
            ViewGroup.LayoutParams params = getLayoutParams();

            Bitmap bmp = webView.getDrawingCache();
            int xy[] = new int[2];
            getLocationInWindow(xy);
            Rect destRect = new Rect(xy[0], xy[1], xy[0] + params.width, xy[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);

            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            webView.setDrawingCacheEnabled(false);
        } catch (Exception exp) {
            PlayerLogWriter.getLogWriter().log(exp);
        } finally {
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Each parent draw rebuilds the snapshot from the live page.
        capturePicture(canvas);
    }

    @Override
    public boolean topMost() {
        return false;
    }

    class SWWebViewClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebSettings settings = view.getSettings();
            if (null != settings) {
                // Network images are unblocked once a page finishes, in case an earlier setting
                // blocked them during loading.
                settings.setBlockNetworkImage(false);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            view.stopLoading();
            WebSettings settting = view.getSettings();
            // The first failure retries the same URL from cache only. A failure while already in
            // cache-only mode restores LOAD_DEFAULT without reloading, so retries stop after one
            // attempt.
            if (settting.getCacheMode() != WebSettings.LOAD_CACHE_ONLY) {
                settting.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                view.loadUrl(failingUrl);
            } else {
                settting.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }

    }

    class SWWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * Web页面加载控制线程，每隔一段时间进行页面切换
     */
    class WebViewLoadThread extends Thread {
        private boolean stopThread = false;
        private boolean pauseThread = false;
        /**
         * Dwell time in milliseconds. It is replaced by each item's "len", so an item without a
         * usable "len" keeps the previous item's time.
         */
        private long sleeptime = 5000;
        private HttpClient client;
        private HttpGet get;
        private HttpResponse resp;

        /**
         * 根据URL地址，获取相应网络服务的状态码或者文件状态
         *
         * @param url :支持http/https开头的地址，否则会尝试向文件寻址，如文件存在，返回200
         * @return -1 期间错误或文件不可用，否则为服务器返回的状态码，文件存在时为200
         */
        private int getRespStatus(String url) {
            int status = -1;
            if (null == url) {
                return status;
            }
            try {
                url = url.trim();
                Matcher mr = http_head_regex.matcher(url);
                if (mr.find()) {
                    HttpGet get = new HttpGet(url);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse resp = client.execute(get);
                    status = resp.getStatusLine().getStatusCode();
                } else {
                    mr = html_regex.matcher(url);
                    // Any other URL that looks like an HTML file counts as 200 only if a File with
                    // that exact path exists. Everything else stays -1.
                    if (mr.find()) {
                        File file = new File(url);
                        boolean isexists = file.exists();
                        if (isexists) {
                            status = 200;
                        }
                    }
                }

            } catch (Exception exp) {
                Log.e("hello", exp.toString());
                PlayerLogWriter.getLogWriter().log(exp);
            }
            Log.d("hello", "status=" + status);
            Log.d("hello", url);
            return status;
        }

        /**
         * 暂停或恢复线程
         *
         * @param pause true为暂停，false为恢复
         */
        public void pauseThread(boolean pause) {
            pauseThread = pause;
        }

        public void stopThread() {
            stopThread = true;
            try {
                // The interrupt wakes the loop from Thread.sleep. That exception is caught and
                // logged in run(), and the loop then sees stopThread and exits.
                interrupt();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                try {
                    if (null != get) {
                        // Aborting the in-flight request unblocks client.execute in run() when the
                        // thread is stopped during a fetch.
                        get.abort();
                    }
                    resp = null;
                    client = null;
                } catch (Exception exp) {
                    PlayerLogWriter.getLogWriter().log(exp);
                }

            }
        }

        public void run() {
            boolean isCompleted;
            while (true) {
                if (!stopThread) {

                    if (!pauseThread) {
                        // If the element is cleared, the thread ends silently without reporting
                        // completion.
                        if (null == element) {
                            break;
                        }

                        List<ItemData> items = element.getElementData().getItems();
                        // An empty or missing list reports completion once and ends the thread, so
                        // play() must create a new loader after items are added.
                        if (null == items || items.size() == 0) {
                            element.onComplete(element.getElementData().get("id"), true);
                            break;
                        }
                        // A negative index, as from overflow after many index++ calls, restarts at
                        // 0.
                        if (index > Integer.MAX_VALUE || index < 0) {
                            index = 0;
                        }
                        // Reaching past the last item reports a finished cycle through onComplete.
                        // The flag passed is false here, because the empty case has already ended
                        // the loop; the modulo below then wraps the index. For example, with 3
                        // items, an index of 3 reports completion and then plays item 0.
                        if (index >= items.size()) {
                            isCompleted = items.isEmpty();
                            element.onComplete(element.getElementData().get("id"), isCompleted);
                        }
                        index = index % items.size();
                        ItemData itemdata = items.get(index);
                        setCusPlayStatus(items, itemdata.get("id"));
                        String url = itemdata.get("url");
                        String len = itemdata.get("len");
                        if (null != len && !TextUtils.isEmpty(len)) {
                            try {
                                // "len" is in seconds and may be fractional, so "7.5" gives 7500
                                // ms. A value that cannot be parsed keeps the previous sleeptime
                                // and is logged.
                                sleeptime = (long) (Double.parseDouble(len) * 1000);
                            } catch (Exception ex) {
                                PlayerLogWriter.getLogWriter().log(ex);
                            }
                        }

                        int status = -1;
                        try {

                            url = url.trim();

                            Matcher mr = http_head_regex.matcher(url);
                            if (mr.find()) {
                                // The request objects are stored in fields so stopThread can abort
                                // them. The finally block below aborts and clears them after each
                                // probe.
                                get = new HttpGet(url);
                                client = new DefaultHttpClient();
                                resp = client.execute(get);
                                status = resp.getStatusLine().getStatusCode();
                            } else {
                                mr = html_regex.matcher(url);
                                if (mr.find()) {
                                    if (null == url || url.indexOf("file://") <= -1) {
                                        url = "file://" + element.getDataProvider().getFilePrefix() + url;
                                    }
                                    Log.i(tag, "web.url=" + url);
                                    File file = new File(url);
                                    boolean isexists = file.exists();
                                    if (isexists) {
                                        status = 200;
                                    }
                                }
                            }

                        } catch (Exception exp) {
                            PlayerLogWriter.getLogWriter().log(exp);
                        } finally {
                            try {
                                if (null != get) {
                                    get.abort();
                                }
                                resp = null;
                                client = null;
                            } catch (Exception exp) {
                                PlayerLogWriter.getLogWriter().log(exp);
                            }
                        }

                        Message message = new Message();
                        message.obj = url;
                        message.what = MESSAGE_LOAD_URL;
                        Log.d("hello", "status=" + status);
                        Log.d("hello", String.valueOf(url));
                        // The cache mode comes from this second probe. A 200 allows a network load
                        // with the _dc parameter, while anything else loads from cache only.
                        int respStatus = getRespStatus(url);
                        if (respStatus == 200) {
                            message.arg1 = -1;
                        } else {
                            message.arg1 = WebSettings.LOAD_CACHE_ONLY;
                        }
                        Handler h = handler;
                        // A null handler means release() ran, so the thread ends without
                        // advancing.
                        if (null == h) {
                            return;
                        }
                        h.sendMessage(message);
                        index++;
                    }
                } else {
                    break;
                }

                try {
                    // The loop sleeps even while paused, so pause and resume take effect within
                    // one dwell period. After a stop, the interrupt ends this sleep early.
                    Thread.sleep(sleeptime);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }

        }

    }
}
