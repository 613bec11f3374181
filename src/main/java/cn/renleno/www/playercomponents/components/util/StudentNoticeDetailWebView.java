/*
 * Shows one student notice as a title above a WebView that renders the notice's HTML body, serving
 * its images from a local cache when they exist. Construction inflates the layout and then builds
 * the WebView inside its scroll view. setElement sets the styling and reads the server URI, which
 * show later uses as the base URL when loading the HTML. During a load the inner WebViewClient
 * answers image requests from files in a per-title folder and, on a miss, may start a
 * SingletonBitmapNotice download, which stop asks to halt.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renleno.www.models.student.StudentNoticeModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.StudentNoticeDetail;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.ImageSaveUtils;
import cn.renleno.www.playercomponents.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@SuppressLint("ViewConstructor")
public class StudentNoticeDetailWebView extends BaseElementView {

    private Context mContext;
    private RelativeLayout mContentLayout;
    State state = State.NONE;
    private StudentNoticeDetail studentNewsDetail;
    private TextView mErrorText;
    private TextView mStudentTitle;
    private ScrollView mScrollView;
    private WebView mWebView;
    private TextView mStudentReturn;
    /**
     * Notice currently shown; set by show and read by the client to name the cache folder after
     * its title.
     */
    private StudentNoticeModel.SecondBean secondModel;
    /**
     * Colour given to the WebView; 0 is fully transparent and is also what transparentBGC selects.
     */
    private int backgroundColor = 0;
    /**
     * Server URI from setElement; while it is still empty, split yields an empty base URL.
     */
    private String url = "";
    /**
     * Becomes true after the first image request that is either served from cache or starts a
     * download; while true, further cache misses start nothing. show resets it before each load.
     */
    private boolean isOne = false;
    /**
     * Download started for a cache miss, kept so stop can ask it to stop.
     */
    public SingletonBitmapNotice instance;

    public StudentNoticeDetailWebView(Context context, StudentNoticeDetail studentNewsDetail) {
        super(context);
        mContext = context;
        this.studentNewsDetail = studentNewsDetail;
        initView();
        // Must follow initView, because the WebView is added to mScrollView, which initView looks
        // up.
        initWeb(context);
    }

    private void initView() {
        mContentLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.student_news_web_detail, null);
        mErrorText = (TextView) mContentLayout.findViewById(R.id.student_news_error);
        mStudentTitle = (TextView) mContentLayout.findViewById(R.id.student_news_title);
        mScrollView = (ScrollView) mContentLayout.findViewById(R.id.student_news_scroll);
        mStudentReturn = (TextView) mContentLayout.findViewById(R.id.student_news_close);
        mStudentReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                studentNewsDetail.setVisibility(View.GONE);
            }
        });
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(0, 0, 0, 0);
        this.addView(mContentLayout, contentParams);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb(Context context) {
        // Tears down an earlier WebView first; from the constructor mWebView is still null, so
        // this is skipped.
        if (mWebView != null) {
            try {
                mWebView.stopLoading();
                mWebView.pauseTimers();
                mWebView.destroyDrawingCache();
                mWebView.freeMemory();
                mWebView.destroy();
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            mWebView = null;
        }

        this.mWebView = new WebView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);

        // At construction backgroundColor is still 0, so the page starts transparent until
        // setElement supplies a colour.
        mWebView.setBackgroundColor(backgroundColor);

        mScrollView.addView(mWebView, lparams);

        WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setJavaScriptEnabled(true);
        settings.setEnableSmoothTransition(true);

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Network images start blocked; the client unblocks them in onPageFinished and blocks them
        // again in onPageStarted, so remote images load only after each page finishes.
        settings.setBlockNetworkImage(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new SWWebChromeClientNotice());
        mWebView.setWebViewClient(new SWWebViewClientNotice());
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        int studentTitleColor = Color.BLACK;
        try {
            studentTitleColor = Color.parseColor(element.getElementData().get("titleFontColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mErrorText.setTextColor(studentTitleColor);
        mStudentTitle.setTextColor(studentTitleColor);
        int studentTitleSize = 24;
        try {
            studentTitleSize = Integer.parseInt(element.getElementData().get("titleFontSize"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mErrorText.setTextSize(studentTitleSize);
        mStudentTitle.setTextSize(studentTitleSize);

        // parseBoolean does not throw; null or anything other than "true" in any case gives false.
        boolean transparentBGC = false;
        try {
            transparentBGC = Boolean.parseBoolean(element.getElementData().get("transparentBGC"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (transparentBGC) {
            this.backgroundColor = 0;
        } else {
            try {
                // A missing or bad backgroundColor keeps the previous value, which is 0 the first
                // time.
                this.backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Applied to the live WebView at once, since initWeb ran before this colour was known.
        if (mWebView != null) {
            mWebView.setBackgroundColor(backgroundColor);
        }

        url = Utils.getDownloadServerWebUri(mContext);
    }

    public void show(final boolean showType, Object obj, boolean isNews) {
        try {
            setVisibility(View.VISIBLE);
            mErrorText.setVisibility(View.GONE);
            if (studentNewsDetail.hide) {
                mStudentReturn.setVisibility(View.VISIBLE);
            }
            if (isNews) {
                secondModel = (StudentNoticeModel.SecondBean) obj;
                if (showType) {
                    mStudentTitle.setVisibility(View.VISIBLE);
                } else {
                    mStudentTitle.setVisibility(View.GONE);
                }
                mScrollView.setVisibility(View.VISIBLE);
                mStudentTitle.setText(secondModel.getTitle());

                if (mWebView != null) {
                    isOne = false;
                    // An empty page is loaded and history cleared before the real content, so the
                    // previous notice is replaced and cannot be navigated back to.
                    mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    mWebView.clearHistory();
                    // The base URL is the server URI cut at the first "/sw.aspx", so relative
                    // paths in the notice resolve against that server; without the marker the
                    // whole URI is used. The body goes through Utils.getHtmlData before loading.
                    mWebView.loadDataWithBaseURL(url.split("/sw.aspx")[0], Utils.getHtmlData(secondModel.getContent()),
                            "text/html", "utf-8", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play() {
        this.state = State.PLAYING;
    }

    @Override
    public void pause() {
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(View.GONE);
        this.state = State.STOPED;
        // Also halts any image download started for the current notice and drops the reference.
        if (instance != null) {
            instance.requestStop();
            instance = null;
        }
    }

    @Override
    public void release() {
        try {
            if (mWebView != null) {
                // Blanks the page and history, detaches the WebView from the scroll view before
                // destroying it, then clears the field so later calls skip this block.
                mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mWebView.clearHistory();
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            }
            this.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doDraw(Canvas canvas) {

    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test; the added separator
     * keeps a sibling like base + "2" out. A file whose path resolves to the base folder itself
     * does not count as inside.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * Controls how notice pages load: toggles network-image blocking around each page, retries
     * failed loads from cache, and intercepts image requests to use the local cache.
     */
    class SWWebViewClientNotice extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebSettings settings = view.getSettings();
            if (settings != null) {
                settings.setBlockNetworkImage(true);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the URL in this same WebView and returns false, so navigation stays inside the
            // view.
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebSettings settings = view.getSettings();
            if (settings != null) {
                settings.setBlockNetworkImage(false);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Retries once from cache: the first error switches to LOAD_CACHE_ONLY and reloads the
            // failing URL; if that also fails, the mode goes back to LOAD_DEFAULT and no further
            // reload is made, so errors cannot loop.
            view.stopLoading();
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY) {
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                return;
            }
            view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            view.loadUrl(failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The image name is the last path segment up to its first dot, so
            // ".../img/abc.def.png" gives "abc"; if parsing fails it stays empty.
            String imagName1 = "";
            try {
                String[] split = url.split("/");
                imagName1 = split[split.length - 1].split("\\.")[0];
            } catch (Exception e) {

            }
            WebResourceResponse response = null;
            // Matched as a substring anywhere in the URL, so a query or path containing "png" also
            // takes this branch.
            if (url.contains("jpg") || url.contains("png") || url.contains("jpeg")) {
                try {
                    // Serve the image from the local cache when it was saved before
                    File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + ImageSaveUtils.NEWSDETAILWEB);
                    // Cached file is external storage + NEWSDETAILWEB + "/" + notice title + "/" +
                    // name, with no extension.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + ImageSaveUtils.NEWSDETAILWEB + "/" + secondModel.getTitle() + "/" + imagName1);
                    // A title or name that resolves outside the cache folder (for example through
                    // "..") is not opened; the request gets default handling instead.
                    if (!isInsideFolder(baseDir, file)) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    FileInputStream fis = new FileInputStream(file);
                    // Every cached image is served as image/png whatever its real format.
                    response = new WebResourceResponse("image/png", "UTF-8", fis);
                    isOne = true;
                    return response;
                } catch (Exception e) {
                    // Not cached yet: start a single background download for this notice
                    if (!isOne) {
                        if (secondModel.getTitle() != null && !secondModel.getTitle().equals("")) {
                            instance = new SingletonBitmapNotice();
                            instance.setData(url, mContext, secondModel.getTitle(), imagName1);
                            instance.start();
                        }
                        isOne = true;
                    }
                }
            }

            // Non-image requests and cache misses fall through to normal loading, so missed images
            // still come from the network.
            response = super.shouldInterceptRequest(view, url);
            return response;
        }
    }

    /**
     * Grants storage growth when the page asks and passes progress through unchanged.
     */
    class SWWebChromeClientNotice extends WebChromeClient {
        @SuppressLint("NewApi")
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                            long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Doubles the current database quota each time it is exceeded.
            quotaUpdater.updateQuota(quota * 2);
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Requests twice the storage the app cache says it needs.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
