/*
 * Shows a playlist of web pages or local HTML files inside an embedded WebView, or hands each
 * address to an external browser app. setElement reads the element's settings, and play starts a
 * background WebViewLoadThread that walks the element's items one at a time. For each item the
 * thread checks whether the address can be reached, then posts it to a Handler, which loads it in
 * the WebView or fires a VIEW intent. The thread then sleeps for the item's duration. pause, stop
 * and release steer that thread through flags and interrupts. doDraw copies the rendered page onto
 * a caller-supplied canvas at the view's position in the window.
 */
package cn.renleno.www.player.components.component.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.JavaScriptInterface;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.utils.PackageUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Web2 extends BaseElementView {
    private WebView webView = null;
    private static final String tag = Web2.class.getSimpleName();
    /**
     * Background loop that rotates through the items; play creates it, and stop and release stop
     * it and drop the reference, so the next play starts a fresh thread.
     */
    private WebViewLoadThread loadthread;
    /**
     * Written on the caller's thread by play, pause and stop; play uses it to avoid starting a
     * second thread, and the capture methods use it to skip drawing once stopped.
     */
    State state = State.NONE;
    /**
     * The only message code the handler reacts to; the load thread puts the address in obj and the
     * WebSettings cache mode in arg1.
     */
    private int MESSAGE_LOAD_URL = 1;
    /**
     * Position of the next item to show; the load thread advances it and stop resets it to 0, so
     * both threads touch it.
     */
    private int index = 0;
    /**
     * Applied with find, so it matches anywhere in the address, and the dot is a regex wildcard
     * rather than a literal dot.
     */
    private static Pattern html_regex = Pattern.compile(".html|.htm");
    /**
     * Also applied with find, so a scheme anywhere in the string counts as a remote address.
     */
    private static Pattern http_head_regex = Pattern.compile("http://|https://");
    private Handler handler;
    /**
     * When true, each address is opened by an external browser activity instead of the WebView,
     * and the load thread ends after its first pass through the loop.
     */
    private boolean isUseThirdBrowser;
    private String selectBrowserType;

    /**
     * String constants compared against the element's selectBrowser value; source retention means
     * the annotation exists only at compile time.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    private @interface BroswerType {
        String CHROME = "chrome";
        String LIGHTNING = "lightning";
        String _360 = "360";
        String BAIDU = "baidu";
        String UC = "uc";
        String SOUGOU = "sougou";
        String QQ = "qq";
    }

    public Web2(Context context) {
        super(context);
        initWeb(context);
        // Handler(Callback) binds to the looper of the constructing thread, so the WebView and
        // startActivity calls run there rather than on the load thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MESSAGE_LOAD_URL) {
                    String url = (String) msg.obj;
                    // arg1 is -1 (WebSettings.LOAD_DEFAULT) when the address answered 200,
                    // otherwise LOAD_CACHE_ONLY.
                    int cacheMode = msg.arg1;
                    if (isUseThirdBrowser) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        // Each known browser type pins the intent to one package and activity; any
                        // other value, including null, leaves the intent without a component.
                        if (TextUtils.equals(selectBrowserType, BroswerType.CHROME)) {
                            intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.IntentDispatcher");
                        } else if (TextUtils.equals(selectBrowserType, BroswerType.LIGHTNING)) {
                            intent.setClassName("acr.browser.barebones", "acr.browser.lightning.MainActivity");
                        } else if (TextUtils.equals(selectBrowserType, BroswerType._360)) {
                            intent.setClassName("com.qihoo.browser", "com.qihoo.browser.BrowserActivityAlias");
                        } else if (TextUtils.equals(selectBrowserType, BroswerType.BAIDU)) {
                            intent.setClassName("com.baidu.browser.apps", "com.baidu.searchbox.MainActivity");
                        } else if (TextUtils.equals(selectBrowserType, BroswerType.UC)) {
                            intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
                        } else if (TextUtils.equals(selectBrowserType, BroswerType.SOUGOU)) {
                            intent.setClassName("sogou.mobile.explorer", "sogou.mobile.explorer.BrowserActivity");
                        } else if (TextUtils.equals(selectBrowserType, BroswerType.QQ)) {
                            intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
                        }
                        // A pinned browser is started only if its package is installed; otherwise
                        // a global message dialog is shown instead, and release hides it again.
                        ComponentName componentName = intent.getComponent();
                        if (componentName != null && !TextUtils.isEmpty(componentName.getPackageName())) {
                            boolean isExistApp = PackageUtil.
                                    checkAppInstalled(getContext(), componentName.getPackageName());
                            if (isExistApp) {
                                getContext().startActivity(intent);
                            } else {
                                DataProvider.getInstance().showGlobalMessageDialog(R.string.app_unexist_please_for_web2_element);
                            }
                        } else {
                            // No browser was pinned, so the plain VIEW intent is left for the
                            // system to resolve.
                            getContext().startActivity(intent);
                        }
                    } else {
                        if (webView != null) {
                            try {
                                WebSettings settings = webView.getSettings();
                                if (settings != null) {
                                    // Applies the per-item cache mode before loading;
                                    // onReceivedError may have left the previous load in
                                    // cache-only mode.
                                    settings.setCacheMode(cacheMode);
                                }
                                webView.loadUrl(url);
                            } catch (Exception e) {
                                Log.e(tag, e.toString());
                                PlayerLogWriter.getLogWriter().log(e);
                            }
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
        // 设置第三方浏览器参数
        try {
            // Boolean.parseBoolean never throws and returns false for null or any text other than
            // true (ignoring case), so a missing key means the WebView is used.
            this.isUseThirdBrowser = Boolean.parseBoolean(element.getElementData().get("isUseThirdBrowser"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Matched against the BroswerType constants in the handler; an unknown value leads to an
        // unpinned VIEW intent.
        selectBrowserType = element.getElementData().get("selectBrowser");
        /// 设置网页缩放比例 与显示滚动条
        initWebScale();
    }

    /**
     * 设置网页展示比例
     */
    private void initWebScale() {
        // Reads scale and scroll bar settings from the element, so it must run after
        // super.setElement has stored the element.
        WebSettings settings = webView.getSettings();
        int scale = 100;
        boolean isScroolBar = true;
        try {
            // A missing or non-numeric scale throws here and leaves the default of 100.
            scale = Integer.parseInt(element.getElementData().get("scale"));
        } catch (Exception e) {
        }
        try {
            // parseBoolean does not throw, so a missing isScrollBar key gives false and turns both
            // scroll bars off; the default of true is not used in that case.
            isScroolBar = Boolean.parseBoolean(element.getElementData().get("isScrollBar"));
        } catch (Exception e) {
        }
        // At 100 the page is laid out to the wide viewport and zoomed out to fit the view width.
        if (scale == 100) { // 原始尺寸
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        } else {
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);
            // Any other value is a percentage; for example, 150 starts the page at 150% with
            // overview mode off.
            webView.setInitialScale(scale);
        }
        webView.setVerticalScrollBarEnabled(isScroolBar);
        webView.setHorizontalScrollBarEnabled(isScroolBar);
    }


    private void initWeb(Context context) {
        // 释放上一次网络加载资源
        if (webView != null) {
            // Tears down any earlier WebView before a new one is built; errors are only logged so
            // that the rebuild still happens.
            try {
                webView.stopLoading();
                webView.pauseTimers();
                webView.destroyDrawingCache();
                webView.freeMemory();
                webView.destroy();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            webView = null;
        }
        // Stops any earlier load thread, so a stale loop cannot post addresses into the new
        // WebView.
        if (loadthread != null) {
            loadthread.stopThread();
            loadthread = null;
            System.gc();
        }
        webView = new WebView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        // The WebView fills this container; play later resizes it to this view's own layout size.
        this.addView(webView, lparams);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setEnableSmoothTransition(true);
        settings.setPluginState(WebSettings.PluginState.ON); // 支持插件
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        // Caching starts disabled; the handler sets the cache mode per item, and onReceivedError
        // switches it to cache-only.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkLoads(false);
        webView.setWebChromeClient(new SWWebChromeClient());
        webView.setWebViewClient(new SWWebViewClient());
        // The JavaScriptInterface object is exposed to page scripts as window.android only on API
        // 18 and above.
        if (Build.VERSION.SDK_INT > 17) {
            webView.addJavascriptInterface(new JavaScriptInterface(getContext()), "android");
        }
    }

    /**
     * Only onPageFinished and onReceivedError add behaviour; the other overrides defer to
     * WebViewClient.
     */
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
            if (settings != null) {
                // Re-allows network images once the page finishes, so the page shows images
                // whatever the setting was during loading.
                settings.setBlockNetworkImage(false);
            }
            super.onPageFinished(view, url);
            // 页面加载完成时调用的方法
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 加载失败时改用缓存重新加载
            view.stopLoading();
            // Already cache-only means the cached retry has failed as well, so returning here
            // stops an endless reload loop.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY) {
                return;
            }
            // The first failure retries the same address from cache; the mode stays cache-only
            // until the handler sets the next item's mode.
            view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            view.loadUrl(failingUrl);
        }
    }


    class SWWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Loop that rotates through the items: it picks the item at index, probes its address, posts
     * it to the handler, and sleeps for the item's duration.
     */
    class WebViewLoadThread extends Thread {
        private boolean stopThread = false;
        private boolean pauseThread = false;
        /**
         * Time in milliseconds to show the current item; it keeps its last value when an item's
         * len is missing or unparsable.
         */
        private int sleeptime = 5000;
        private HttpClient client;
        private HttpGet get;
        private HttpResponse resp;

        // 返回URL的访问状态码，失败时返回-1
        private int getRespStatus(String url) {
            // Returns the HTTP status for a remote address, 200 for an HTML path that exists on
            // disk, and -1 for null, unreachable or other addresses.
            if (url == null) {
                return -1;
            }
            int status = -1;
            try {
                url = url.trim();
                Matcher mr;
                mr = http_head_regex.matcher(url);// 匹配是否包含http://或https://
                // Remote address: a fresh client runs a blocking GET, and the status line's code
                // is returned whatever its value.
                if (mr.find()) {
                    HttpGet get = new HttpGet(url);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse resp = client.execute(get);
                    // 判断状态码是否为200，如果是200表示URL能正常访问
                    status = resp.getStatusLine().getStatusCode();
                } else {
                    mr = html_regex.matcher(url);
                    // Non-HTTP address treated as a file path; only its existence is checked, and
                    // the file is not read.
                    if (mr.find()) {
                        File file = new File(url);
                        boolean isexists = file.exists();
                        if (isexists) {
                            status = HttpStatus.SC_OK;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("hello", e.toString());
                PlayerLogWriter.getLogWriter().log(e);
            }
            Log.d("hello", "status=" + status);
            Log.d("hello", url);
            return status;
        }

        /**
         * While paused, the run loop skips loading but keeps sleeping sleeptime each turn, so
         * resuming can take up to one full sleep.
         */
        public void pauseThread(boolean pause) {
            this.pauseThread = pause;
        }


        public void stopThread() {
            // The flag ends the while loop at its next check; interrupt wakes a pending
            // Thread.sleep, whose exception is logged before the loop exits.
            this.stopThread = true;
            try {
                this.interrupt();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                try {
                    if (get != null) {
                        // Aborts the request held in the get field, the one run issues directly,
                        // so a blocked execute call returns early.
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
            final int MAX_INTEGER = Integer.MAX_VALUE;
            // Each pass shows at most one item; after a stop request, the current pass finishes
            // before the flag is seen.
            while (!this.stopThread) {
                if (!this.pauseThread) {
                    // The thread exits without a report if no element has been set.
                    if (element == null) {
                        return;
                    }
                    List<ItemData> items = element.getElementData().getItems();
                    if (items == null || items.size() == 0) {
                        // An empty or missing item list is reported as complete at once, with
                        // true, and the thread ends.
                        element.onComplete(element.getElementData().get("id"), true);
                        return;
                    }
                    if (index > MAX_INTEGER || index < 0) {
                        index = 0;
                    }
                    // index past the end means a full pass has finished, so completion is
                    // reported; the list is non-empty here, so req is false. Example: with 3
                    // items, index 3 reports completion and then wraps to 0 below.
                    if (index >= items.size()) {
                        boolean req = items.isEmpty();
                        element.onComplete(element.getElementData().get("id"), req);
                    }
                    index = index % items.size();
                    ItemData itemdata = items.get(index);
                    // Marks the chosen item as the one now playing, by its id.
                    setCusPlayStatus(items, itemdata.get("id"));
                    String url = itemdata.get("url");
                    String len = itemdata.get("len");
                    if (len != null && !TextUtils.isEmpty(len)) {
                        try {
                            // len is in seconds; for example, "2.5" gives 2500 ms.
                            sleeptime = (int) (Double.parseDouble(len) * 1000);
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    }
                    int status = -1;
                    try {
                        url = url.trim();
                        Matcher mr;
                        mr = http_head_regex.matcher(url);// 匹配是否包含http://或https://
                        // Same probe as getRespStatus, but it stores the request in the fields so
                        // that stopThread can abort it; this status only feeds the log lines
                        // below.
                        if (mr.find()) {
                            get = new HttpGet(url);
                            client = new DefaultHttpClient();
                            resp = client.execute(get);
                            // 判断状态码是否为200，如果是200表示URL能正常访问
                            status = resp.getStatusLine().getStatusCode();
                        } else {
                            mr = html_regex.matcher(url);
                            if (mr.find()) // html路径
                            {
                                // 本地路径前缀添加
                                if (url == null || url.indexOf("file://") <= -1) {
                                    url = "file://" + element.getDataProvider().getFilePrefix() + url;
                                }
                                Log.i(tag, "web.url=" + url);
                                File file = new File(url);
                                boolean isexists = file.exists();
                                if (isexists) {
                                    status = HttpStatus.SC_OK;
                                }
                            }
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        // Runs even after a failure, so the held request is released before the
                        // next item.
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
                    Message message = new Message();
                    message.obj = url;
                    message.what = MESSAGE_LOAD_URL;
                    Log.d("hello", "status=" + status);
                    Log.d("hello", String.valueOf(url));
                    // The cache mode comes from a second probe of the possibly rewritten address;
                    // only an exact 200 selects the default mode.
                    if (getRespStatus(url) == HttpStatus.SC_OK) {
                        message.arg1 = -1;
                    } else {
                        message.arg1 = WebSettings.LOAD_CACHE_ONLY;
                    }
                    // Copies the field once, because release may set handler to null from another
                    // thread between the check and the send.
                    Handler h = handler;
                    if (h == null) {
                        return;
                    }
                    h.sendMessage(message);
                    // Advanced only after a message was sent; paused passes leave the position
                    // unchanged.
                    index++;
                }

                // With an external browser, only the first item is ever opened and the thread
                // ends, even if it was paused.
                if (isUseThirdBrowser) {
                    return;
                }
                try {
                    Thread.sleep(sleeptime);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    @Override
    public boolean doAction(ActionData actionData) {

        // Accepts no actions; every request reports false.
        return false;
    }

    @Override
    public void play() {
        // Nothing plays after release, which clears webView.
        if (webView == null) {
            return;
        }
        this.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Resizes the WebView to this view's own layout width and height, so it needs layout
        // params already set on this view.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        webView.setLayoutParams(lparams);
        webView.setVisibility(View.VISIBLE);
        // A second play while playing does nothing; after a pause it clears the pause flag instead
        // of starting another thread.
        if (state != State.PLAYING) {
            if (loadthread == null) {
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
        // The thread is only flagged, so a load already posted to the handler still runs.
        state = State.PAUSED;
        if (loadthread == null) {
            return;
        }
        loadthread.pauseThread(true);
    }

    @Override
    public void stop() {
        // Stopping drops the thread and resets index, so the next play starts again from the first
        // item.
        if (webView != null) {
            if (loadthread != null) {
                loadthread.stopThread();
                loadthread = null;
            }
            webView.setVisibility(View.GONE);
            index = 0;
        }
        state = State.STOPED;
        // 清除播放标记
        List<ItemData> itemdatas = element.getElementData().getItems();
        // Clears the playing marks that setCusPlayStatus set on the items.
        clearPlayStatus(itemdatas);
    }

    @Override
    public void release() {
        try {
            // Removes the WebView from the container before destroying it.
            this.removeAllViews();
        } catch (Exception e) {
        }
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.destroyDrawingCache();
                webView.freeMemory();
                webView.destroy();
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Hides the missing-browser dialog that the handler may have shown for this element.
        if (isUseThirdBrowser) {
            DataProvider.getInstance().hideGlobalMessageDialog(R.string.app_unexist_please_for_web2_element);
        }
        // Pending load messages are dropped, and the null handler tells a running load thread to
        // exit before its next send.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        webView = null;
        if (loadthread != null) {
            loadthread.stopThread();
        }
        loadthread = null;
        // 清除播放标记
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    /**
     * Draws the WebView's full content picture into a bitmap sized to this view's layout, then
     * copies that bitmap onto the given canvas at the view's window position.
     */
    private void capturePicture(Canvas canvas) {
        if (webView == null) {
            return;
        }
        boolean bitmapRecycleFlag = false, cnsFlag = false, bmpFlag = false;
        Bitmap bmp = null;
        Canvas cns = null;
        Bitmap bitmap = null;
        Picture picture = null;
        try {
            // A stopped element draws nothing, so its last page is not painted into the output.
            if (state == State.STOPED) {
                return;
            }
            ViewGroup.LayoutParams params = this.getLayoutParams();
            picture = webView.capturePicture();
            // Uses the layout params' width and height directly, so they must be positive pixel
            // sizes.
            bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            cns = new Canvas(bmp);
            picture.draw(cns);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            /**
             * 定义要绘制的区域
             */
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            /**
             * 定义要绘制的图像的区域
             */
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            // For a view at window position (100, 50) with size 800x600, the source is
            // (0,0,800,600) and the target is (100,50,900,650).
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
        } catch (Exception e) {
            Log.e(tag, e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            // The temporary bitmap is recycled after every draw, including a failed one.
            if (bmp != null) {
                bmp.recycle();
            }
            if (bitmapRecycleFlag) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Variant of capturePicture that copies the WebView's drawing cache instead of its recorded
     * picture, using the same source and target rectangles.
     */
    private void capturePicture2(Canvas canvas) {
        if (webView == null) {
            return;
        }
        boolean flag = false;
        Bitmap bitmap = null;
        try {
            if (state == State.STOPED) {
                return;
            }
            // The drawing cache must be enabled before getDrawingCache returns a bitmap; it is
            // turned off again after the copy.
            webView.setDrawingCacheEnabled(true);
            ViewGroup.LayoutParams params = this.getLayoutParams();
            Bitmap bmp = webView.getDrawingCache();
            int[] location = new int[2];
            this.getLocationInWindow(location);
            /**
             * 定义要绘制的区域
             */
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            /**
             * 定义要绘制的图像的区域
             */
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            webView.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (flag) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Uses the picture-based capture on every draw.
        capturePicture(canvas);
    }


    @Override
    public boolean topMost() {
        // Always false, so this element does not claim the top layer.
        return false;
    }

    // 供网页调用：通知主元素返回首页
    @JavascriptInterface
    public void returnHome() {
        try {
            // Finds the related element through ElementHelper; if none is returned, the exception
            // is caught and only logged.
            Element elD = ElementHelper.findDElement(element);
            // Sends returnHome only when the found element is a different element from this one,
            // by id, so an element never sends the action to itself.
            if (!elD.getElementData().get("id").equals(element.getElementData().get("id"))) {
                ActionData actionData = new ActionData();
                actionData.set("action", "returnHome");
                elD.doAction(actionData);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Lets callers see whether items open in an external browser rather than in this view.
     */
    public boolean isUseThirdBrowser() {
        return isUseThirdBrowser;
    }
}
