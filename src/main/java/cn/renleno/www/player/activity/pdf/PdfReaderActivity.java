/*
 * Shows a PDF from one of three sources: a URL starting with "http" that is downloaded into a
 * private file, a Base64 string decoded in memory, or a local file path. Each load moves the
 * screen from a loading layout to either the content layout or a failure message. Once the PDF has
 * loaded, a spacer view inside a ScrollView is sized to page count times viewport height, and the
 * PDF's scroll offset is mirrored onto that ScrollView. D-pad arrow keys scroll the document by
 * reflectively flinging the PDF view's private gesture handler. A remote-control hint fades in
 * after loading and fades out five seconds later through a main-thread handler that is cleared on
 * finish.
 */
package cn.renleno.www.player.activity.pdf;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Base64;

import okhttp3.Request;
import okhttp3.Response;

public class PdfReaderActivity extends BaseActivity {
    /**
     * UI phases handled by loadStateChange: LOADING shows the spinner, SUCCESS shows the content,
     * and FAIL shows the failure text.
     */
    @IntDef({LoadState.LOADING, LoadState.SUCCESS, LoadState.FAIL})
    private @interface LoadState {
        int LOADING = 1;
        int SUCCESS = 2;
        int FAIL = 3;
    }

    /**
     * Directions passed to scrollPdf. LEFT and TOP become positive fling velocities, while RIGHT
     * and BOTTOM become negative ones.
     */
    @IntDef({ScrollDirection.LEFT, ScrollDirection.RIGHT, ScrollDirection.TOP, ScrollDirection.BOTTOM})
    private @interface ScrollDirection {
        int LEFT = 1;
        int RIGHT = 2;
        int TOP = 3;
        int BOTTOM = 4;
    }

    /**
     * The view fields are bound in initView, which must run before any loadStateChange call
     * touches them.
     */
    RelativeLayout mRlayoutContent;
    PDFView mPdfView;
    RelativeLayout mRlayoutRemoteControl;
    ScrollView mScrollView;
    FrameLayout mFLayoutStateTip;
    LinearLayout mLlayoutLoading;
    TextView mTvLoadResultTip;
    /**
     * Read from the "pdfPath" extra. It is either a URL starting with "http" or a local file path.
     */
    String mPdfUrl;
    /**
     * Starts as the download target in internal storage. It is replaced by mPdfUrl when the source
     * is neither a URL nor Base64.
     */
    String mFilePath;
    /**
     * Cleared before each load so that the Base64 path's first draw callback applies the
     * fit-to-width zoom once and no more.
     */
    boolean isAdjustedPdfSize;
    /**
     * Holds the target of the last fade, so repeated calls with the same value neither restart the
     * animation nor queue another hide.
     */
    private boolean isShowRemoteControlTipView;
    private TextView mRetureBt;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_teach_report_detail_pdf);

        // A fixed file name, so each download overwrites the previous one.
        mFilePath = new File(getFilesDir(), "tempPdf.pdf").getAbsolutePath();
        mPdfUrl = getIntent().getStringExtra("pdfPath");
        // This must be read before initData, because requestDownloadPdf picks its branch from it.
        // The extra may be null, which TextUtils.isEmpty treats as empty.
        mBase64Pdf = getIntent().getStringExtra("base64pdf");
        // Views are bound before initData because the first thing requestDownloadPdf does is
        // change view visibility.
        initView();
        initData();
    }

    private void initView() {
        mRlayoutContent = (RelativeLayout) findViewById(R.id.rlayout_content);
        mPdfView = (PDFView) findViewById(R.id.pdfView);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mFLayoutStateTip = (FrameLayout) findViewById(R.id.framelayout_state_tip);
        mLlayoutLoading = (LinearLayout) findViewById(R.id.llayout_loading);
        mTvLoadResultTip = (TextView) findViewById(R.id.tv_load_result_tip);
        mRlayoutRemoteControl = (RelativeLayout) findViewById(R.id.rlayout_remote_control);
        mRetureBt = (TextView) findViewById(R.id.reture);
        mRetureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keeps focus away from the ScrollView, which would otherwise consume D-pad up and down
        // itself, and gives it to the PDF view so the activity's key handlers receive the arrows.
        mScrollView.setFocusable(false);
        mPdfView.requestFocus();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initData() {
        requestDownloadPdf();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestDownloadPdf() {
        // The loading layout appears first. The Base64 and local branches switch to SUCCESS at
        // once, while the download branch stays in LOADING until its callback runs.
        loadStateChange(LoadState.LOADING);
        // Branch order matters: an http URL wins even if Base64 data was also supplied. Anything
        // else that is non-empty, or an empty URL with no Base64, falls through to the local-path
        // branch.
        if (!TextUtils.isEmpty(mPdfUrl) && mPdfUrl.startsWith("http")) {
            // Downloads into mFilePath. getCallback then either shows that file or shows the
            // failure state.
            OkHttpHelper.getInstance().download(mPdfUrl, mFilePath, this, getCallback());
        } else if (!TextUtils.isEmpty(mBase64Pdf)) {
            showBase64Pdf();
        } else {
            mFilePath = mPdfUrl;
            showPdf();
        }
    }

    private String mBase64Pdf = "";
    /**
     * Fling velocity for arrow keys. Each key-down adds 200 before use, so the first press flings
     * at 1000, auto-repeats while held give 1200, 1400 and so on, and onKeyUp resets it to 800.
     */
    private int scrollStep = 800;
    /**
     * A one-element array so the anonymous listeners can write to it. It holds the spacer height
     * set after load and stays 0 until that posted runnable has run.
     */
    final int[] height = {0};

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean isHandled = true;
        Log.e("gggg", "onKeyDown " + event.getKeyCode());
        switch (event.getKeyCode()) {
            // Enter and D-pad center are consumed, returning true, without any action.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // The compound assignment yields the increased value, so the grown step is what
                // reaches scrollPdf.
                scrollPdf(ScrollDirection.LEFT, scrollStep += 200);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                scrollPdf(ScrollDirection.RIGHT, scrollStep += 200);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                scrollPdf(ScrollDirection.TOP, scrollStep += 200);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                scrollPdf(ScrollDirection.BOTTOM, scrollStep += 200);
                break;
            default:
                // Keys other than the arrows and center go to the base activity, which decides
                // whether they are handled.
                isHandled = super.onKeyDown(keyCode, event);
                break;
        }
        return isHandled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandled = true;
        Log.e("gggg", "onKeyUp " + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Releasing any arrow key restores the base step, so the next press starts again
                // at 1000.
                scrollStep = 800;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                scrollStep = 800;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                scrollStep = 800;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                scrollStep = 800;
                break;
            default:
                isHandled = super.onKeyUp(keyCode, event);
                break;
        }
        return isHandled;
    }

    /**
     * Bound to the main looper so the delayed tip hide runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void finish() {
        super.finish();
        // Drops a pending five-second hide so it does not animate views after the activity
        // finishes.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Switches between the content layout and the state-tip overlay. FAIL also sets a fixed
     * failure message.
     */
    private void loadStateChange(@LoadState int loadState) {
        switch (loadState) {
            case LoadState.LOADING:
                mRlayoutContent.setVisibility(View.GONE);
                mFLayoutStateTip.setVisibility(View.VISIBLE);
                mLlayoutLoading.setVisibility(View.VISIBLE);
                mTvLoadResultTip.setVisibility(View.GONE);
                break;
            case LoadState.SUCCESS:
                mRlayoutContent.setVisibility(View.VISIBLE);
                mFLayoutStateTip.setVisibility(View.GONE);
                mLlayoutLoading.setVisibility(View.GONE);
                mTvLoadResultTip.setVisibility(View.GONE);
                break;
            case LoadState.FAIL:
                mRlayoutContent.setVisibility(View.GONE);
                mFLayoutStateTip.setVisibility(View.VISIBLE);
                mLlayoutLoading.setVisibility(View.GONE);
                mTvLoadResultTip.setVisibility(View.VISIBLE);
                mTvLoadResultTip.setText("加载失败");
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void showBase64Pdf() {
        // SUCCESS is shown before decoding; a decode error below switches the screen back to FAIL.
        loadStateChange(LoadState.SUCCESS);
        isAdjustedPdfSize = false;
        // The basic java.util.Base64 decoder throws IllegalArgumentException on line breaks or
        // URL-safe characters. That case shows the failure state.
        byte[] pdfData;
        try {
            pdfData = Base64.getDecoder().decode(mBase64Pdf);
        } catch (IllegalArgumentException e) {
            Log.e("gggg", "base64 decode " + e);
            loadStateChange(LoadState.FAIL);
            return;
        }
        mPdfView.fromBytes(pdfData)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableSwipe(true)
                .defaultPage(0)
                .onDraw(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                        // On the first draw, zoom fits the page width, centred horizontally at the
                        // top. For example, a 1080-pixel view with a 540-point page gives zoom 2,
                        // with min 2, mid 3.5 and max 6.
                        if (!isAdjustedPdfSize) {
                            mPdfView.zoomWithAnimation(mPdfView.getWidth() / 2f, 0, mPdfView.getWidth() / pageWidth);
                            mPdfView.setMinZoom(mPdfView.getWidth() / pageWidth);
                            mPdfView.setMidZoom(mPdfView.getWidth() / pageWidth * 1.75f);
                            mPdfView.setMaxZoom(mPdfView.getWidth() / pageWidth * 3f);

                            // Setting the flag keeps later redraws from resetting a zoom the user
                            // chose.
                            isAdjustedPdfSize = true;
                        }
                        Log.e("gggg", "onLayerDrawn onDraw " + pageWidth + ", " + pageHeight + ", " + displayedPage);
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(final int nbPages) {
                        Log.e("gggg", "loadComplete nbPages " + nbPages);
                        // Posted so the ScrollView has been laid out and getHeight is real. For
                        // example, 5 pages with a 600-pixel viewport make a spacer 3000 pixels
                        // tall.
                        mScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                View view = findViewById(R.id.view);
                                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                layoutParams.height = nbPages * mScrollView.getHeight();
                                view.setLayoutParams(layoutParams);

                                // Saved for onPageScrolled, which maps the PDF offset into this
                                // height.
                                height[0] = layoutParams.height;
                            }
                        });
                        // Fades the remote-control hint in once the document is ready. It hides
                        // itself after five seconds.
                        setRemoteControlTipViewVisible(true);
                    }
                })
                .onDrawAll(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        Log.e("gggg", "onPageChanged page " + page + ", " + pageCount);
                    }
                })
                .onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {
                        Log.e("gggg", "onPageScrolled page " + page + ", " + positionOffset + ", " + height[0]);
                        // Maps the offset onto the ScrollView's scrollable range, spacer height
                        // minus viewport. For example, (3000 − 600) × 0.5 scrolls to 1200.
                        mScrollView.scrollTo(0, (int) ((height[0] - mScrollView.getHeight()) * positionOffset));
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Log.e("gggg", "onError page " + t);
                        // Any whole-document error replaces the content with the failure message.
                        loadStateChange(LoadState.FAIL);
                    }
                })
                .onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int page, Throwable t) {
                        Log.e("gggg", "onPageError page " + page + ", " + t);
                        // A single page that fails to render also switches the whole screen to
                        // FAIL.
                        loadStateChange(LoadState.FAIL);
                    }
                })
                .onTap(new OnTapListener() {
                    @Override
                    public boolean onTap(MotionEvent e) {
                        Log.e("gggg", "onTap " + e.getAction());
                        // Returning false leaves the tap unconsumed, so the library keeps its
                        // default tap handling.
                        return false;
                    }
                })
                .enableAnnotationRendering(false)
                .password(null)
                .enableAntialiasing(true)
                .spacing(0)
                .load();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void showPdf() {
        // Same pipeline as showBase64Pdf, except the data is read from mFilePath, swipe is set
        // twice with false last, and no fit-to-width zoom is applied on draw.
        loadStateChange(LoadState.SUCCESS);
        isAdjustedPdfSize = false;
        mPdfView.fromFile(new File(mFilePath))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableSwipe(false)
                .defaultPage(0)
                .onDraw(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                        Log.e("gggg", "onLayerDrawn onDraw " + pageWidth + ", " + pageHeight + ", " + displayedPage);
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(final int nbPages) {
                        Log.e("gggg", "loadComplete nbPages " + nbPages);
                        mScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                View view = findViewById(R.id.view);
                                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                layoutParams.height = nbPages * mScrollView.getHeight();
                                view.setLayoutParams(layoutParams);

                                height[0] = layoutParams.height;
                            }
                        });
                        setRemoteControlTipViewVisible(true);
                    }
                })
                .onDrawAll(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        Log.e("gggg", "onPageChanged page " + page + ", " + pageCount);
                    }
                })
                .onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {
                        Log.e("gggg", "onPageScrolled page " + page + ", " + positionOffset + ", " + height[0]);
                        // Same mapping as the Base64 path. It uses height[0], which stays 0 until
                        // the posted runnable in loadComplete has run.
                        mScrollView.scrollTo(0, (int) ((height[0] - mScrollView.getHeight()) * positionOffset));
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Log.e("gggg", "onError page " + t);
                        loadStateChange(LoadState.FAIL);
                    }
                })
                .onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int page, Throwable t) {
                        Log.e("gggg", "onPageError page " + page + ", " + t);
                        loadStateChange(LoadState.FAIL);
                    }
                })
                .onTap(new OnTapListener() {
                    @Override
                    public boolean onTap(MotionEvent e) {
                        Log.e("gggg", "onTap " + e.getAction());
                        return false;
                    }
                })
                .enableAnnotationRendering(false)
                .password(null)
                .enableAntialiasing(true)
                .spacing(0)
                .load();
    }

    private void setRemoteControlTipViewVisible(boolean isShow) {
        // Only a change of target animates. This also stops a second show from queuing another
        // delayed hide.
        if (isShowRemoteControlTipView != isShow) {
            isShowRemoteControlTipView = isShow;
            // Fades alpha linearly between 0 and 0.8 over one second. Showing starts from 0, and
            // hiding starts from 0.8.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(isShow ? 0f : 0.8f, isShow ? 0.8f : 0f);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    mRlayoutRemoteControl.setAlpha(alpha);
                }
            });
            valueAnimator.setDuration(1000);
            valueAnimator.start();

            if (isShow) {
                // Five seconds after the hint is shown, this schedules its fade-out. finish
                // removes it if it is still pending.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRemoteControlTipViewVisible(false);
                    }
                }, 5000);
            }
        }
    }

    /**
     * Cycles zoom on each call: below mid it goes to mid, below max it goes to max, and otherwise
     * it resets. A zero-velocity fling is issued first.
     */
    private void zoomPdf() {
        scrollPdf(ScrollDirection.RIGHT, 0);
        // Posted so the zoom levels are read after the zero-velocity fling has been issued.
        mPdfView.post(new Runnable() {
            @Override
            public void run() {
                if (mPdfView.getZoom() < mPdfView.getMidZoom()) {
                    mPdfView.zoomWithAnimation(mPdfView.getMidZoom());
                } else if (mPdfView.getZoom() < mPdfView.getMaxZoom()) {
                    mPdfView.zoomWithAnimation(mPdfView.getMaxZoom());
                } else {
                    mPdfView.resetZoomWithAnimation();
                }
            }
        });
    }

    /**
     * The velocity sign is opposite to the key: the down arrow gives negative y velocity, as an
     * upward finger swipe would, and so moves further into the document.
     */
    private void scrollPdf(@ScrollDirection int scrollDirection, int step) {
        int sx = 0, sy = 0;
        switch (scrollDirection) {
            case ScrollDirection.LEFT:
                sx = step;
                break;
            case ScrollDirection.RIGHT:
                sx = -step;
                break;
            case ScrollDirection.TOP:
                sy = step;
                break;
            case ScrollDirection.BOTTOM:
                sy = -step;
                break;
            // An unknown direction returns without flinging.
            default:
                return;
        }

        // Flings the PDF view through its private gesture handler
        try {
            Class pdfViewClss = mPdfView.getClass();
            // Reads the PDF view's private dragPinchManager and casts it to a gesture listener. If
            // the field is missing or the cast fails, the exception is caught and logged, and
            // nothing scrolls.
            Field field = pdfViewClss.getDeclaredField("dragPinchManager");
            field.setAccessible(true);
            GestureDetector.OnGestureListener onGestureListener = (GestureDetector.OnGestureListener) field.get(mPdfView);
            // A zero-distance scroll is sent before the fling, and both calls pass null
            // MotionEvents. An exception thrown by either call is caught below.
            onGestureListener.onScroll(null, null, 0, 0);
            onGestureListener.onFling(null, null, sx, sy);
        } catch (Exception e) {
            Log.e("gggg", "  onGestureListener.onFling( Exception " + e);
        }
    }

    /**
     * Download outcomes: both onFailure and onError show the failure state, while onSuccess
     * ignores the result and md5 arguments and renders the saved file.
     */
    private SimpleCallBack getCallback() {
        return new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Log.e("gggg", "onFailure " + e);
                loadStateChange(LoadState.FAIL);
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onSuccess(Request request, Response response, String apiResult, String md5) {
                Log.e("gggg", "onSuccess ");
                // Renders the file that the download wrote to mFilePath. showPdf switches the
                // screen to SUCCESS itself.
                showPdf();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.e("gggg", "onError " + e);
                loadStateChange(LoadState.FAIL);
            }
        };
    }
}
