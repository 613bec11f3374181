/*
 * Shows a status message over a background image or colour, and shows or hides itself according to
 * a JSON endpoint polled on a main-thread timer. setElement must come first: parseElementData
 * reads the URL, interval, bind type and font styles, then setTellerBackground and setTextProp
 * apply colours, size and line mode. play starts the polling chain at once, pause and stop cancel
 * it along with any request in flight, and release also frees bitmaps and child views. The last
 * response decides visibility through isVisible, which play consults so a resumed view reappears
 * only if the server last asked for it.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.selfservice.PollingAccessModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollWebview;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 排队叫号
 */

public class PollingAccess extends BaseElementView {

    /**
     * Created GONE; play, pause, stop and release only start and stop its scrolling, and
     * setTextProp sets its default font size.
     */
    private AutoScrollWebview autoScrollWebview;

    private ImageView mBackground;
    private Context mContext;
    private LinearLayout mItemLayout;
    private TextView mTitleItem;
    private TextView mValueItem;

    /**
     * Last drawing-cache bitmap taken by doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    /**
     * Written by play, pause and stop; doDraw skips its capture only in STOPED.
     */
    State state = State.NONE;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Alignment of the text row: center, right, or any other value for left.
     */
    private String position = "left";
    /**
     * Line mode for the value text: multiLine, singleLineTruncate or singleLineMarquee.
     */
    private String textLine = "multiLine";

    /**
     * Seconds between polls; parseElementData keeps it at 10 or more and falls back to 30.
     */
    private int pollingInterval = 30;
    private String requestUrl;
    /**
     * Zero stops pollingStart from scheduling; only BindContent.ROOM_TAKE_TICKET lets a response
     * change the display.
     */
    private int bindcontent;
    /**
     * True while a request is outstanding, so a timer tick during a slow response does not start a
     * second one; each callback path clears it.
     */
    private boolean isRequesting;

    /**
     * Last visibility the server asked for; play uses it so playback does not show the view before
     * a response with status 0.
     */
    private boolean isVisible;

    /**
     * Bound to the main looper so the polling ticks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each tick requests once, then reschedules itself after pollingInterval seconds, e.g. 30
     * gives a 30000 ms delay; the chain runs until pollingStop removes it.
     */
    private Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            requestPollingAccess(requestUrl);

            pollingStart(pollingInterval * 1000);
        }
    };

    /**
     * Source-only annotation used just as a holder for bind-type constants compared against
     * bindcontent.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface BindContent {
        int ROOM_TAKE_TICKET = 1;
    }

    private Bitmap mImageBitmap;

    public PollingAccess(Context context) {
        super(context);

        mContext = context;
        initView(context);
    }

    /**
     * Builds the layers in add order: background image at the bottom, the title and value row
     * above it, and the hidden scroll view on top. The whole element starts GONE so nothing shows
     * before play and a response allowing it.
     */
    private void initView(Context context) {
        mBackground = new ImageView(context);
        // 设置按比例拉伸到父容器宽度和高度
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        // 设置参数
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        mItemLayout.setVisibility(View.VISIBLE);
        mTitleItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);

        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);

        addView(mItemLayout);

        // 滚动条
        autoScrollWebview = new AutoScrollWebview(context);
        FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        paramsAutoScroll.setMargins(0, 0, 0, 0);
        autoScrollWebview.setLayoutParams(paramsAutoScroll);
        autoScrollWebview.setVisibility(GONE);
        addView(autoScrollWebview);


        setVisibility(View.GONE);
    }

    /**
     * Order matters: the element field must be set before setTellerBackground reads its data
     * provider, and parseElementData sets the typeface before setTextProp sets colour and size.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);

        this.element = element;
        parseElementData();
        // 设置Teller
        setTellerBackground(element);
        // 设置属性
        setTextProp(element.getElementData());
    }

    /**
     * Reads colour, size and line mode each with its own fallback (white, 40, multiLine), so one
     * bad value does not block the others. The line mode changes only the value text; the title
     * keeps the default line handling.
     */
    private void setTextProp(ElementData elementData) {
        int textColor = Color.WHITE;
        try {
            String color = elementData.get("textColor");
            textColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        float fontSize = 40;
        try {
            String size = elementData.get("fontSize");
            fontSize = Float.parseFloat(size);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            textLine = elementData.get("textLine");
            if (TextUtils.isEmpty(textLine)) {
                textLine = "multiLine";
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        mTitleItem.setTextColor(textColor);
        mTitleItem.setTextSize(fontSize);

        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);

        // Unknown modes match neither branch and leave the value text multi-line.
        if (!"multiLine".equalsIgnoreCase(textLine)) {
            if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TextUtils.TruncateAt.END);
            } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // -1 repeats the marquee without end; the view must also be selected for the
                // marquee to move.
                mValueItem.setMarqueeRepeatLimit(-1);
                mValueItem.setSelected(true);
            }
        }
        // The cast truncates, e.g. 40.7 becomes 40.
        autoScrollWebview.setDefaultFontSize((int) fontSize);

    }

    /**
     * 设置Teller的背景
     *
     * @param element
     */
    private void setTellerBackground(Element element) {
        // The colour is the view background and the image, when loaded, is drawn over it, so the
        // colour shows wherever no image covers it.
        String src = element.getElementData().get("background");
        try {
            int backgroundColor = Color
                    .parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        if (!TextUtils.isEmpty(src)) {
            // The background is a local file: the provider's file prefix joined to the configured
            // name; a missing file leaves only the colour.
            String url = this.element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                // Decoded at the element's own size rather than full resolution.
                Picasso.get().load(file)
                        .resize(element.width, element.height)
                        .into(mBackground);
            }
        }
    }

    /**
     * 解析组件模型基本属性
     */
    private void parseElementData() {
        // 解析选项数据
        ElementData data = element.getElementData();
        // 分别给加粗 斜体 下划线 删除线设置是否
        try {
            // parseBoolean gives false for anything but "true" in any letter case, including null.
            bold = Boolean.parseBoolean(data.get("bold"));
            italic = Boolean.parseBoolean(data.get("italic"));
            underline = Boolean.parseBoolean(data.get("underline"));
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
            position = data.get("position");

        } catch (Exception e) {
            // ignore Exception
            ComponentLogWriter.getLogWriter().log(e);
        }

        // Typeface and alignment share one try block; if position is null the call on it throws,
        // leaving the fonts already applied but the row gravity unchanged.
        try {
            Typeface far = Typeface.SANS_SERIF;
            // Starts from the family's own style bits and ORs in bold and italic, so both flags
            // give BOLD_ITALIC.
            int style = far.getStyle();
            if (bold) {
                style |= Typeface.BOLD;
            }
            if (italic) {
                style |= Typeface.ITALIC;
            }

            mTitleItem.setTypeface(Typeface.create(far, style));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);


            mValueItem.setTypeface(Typeface.create(far, style));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);

            // 设置居中 居左 居右显示
            if (position.equalsIgnoreCase("center")) {
                mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position.equalsIgnoreCase("right")) {
                mItemLayout.setGravity(Gravity.RIGHT);
            } else {
                mItemLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {
            // ignore Exception
            ComponentLogWriter.getLogWriter().log(e);
        }

        requestUrl = data.get("requestUrl");

        try {
            // Absolute value, then a floor of 10 seconds: "-5" gives 10, "45" gives 45; anything
            // unparsable gives 30.
            pollingInterval = Math.max(Math.abs(Integer.parseInt(data.get("pollingInterval"))), 10);
        } catch (Exception e) {
            pollingInterval = 30;
            ComponentLogWriter.getLogWriter().log(e);
        }

        try {
            // A failed parse keeps the previous value, zero on first use, which keeps polling off.
            bindcontent = Integer.parseInt(data.get("bindcontent"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Shows the view only if the last response asked for it, then polls with delay 0 so the first
     * result does not wait a full interval.
     */
    @Override
    public void play() {
        if (isVisible) {
            setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
        // 开始滚动显示webview
        autoScrollWebview.startScroll();

        pollingStart(0);
    }

    /**
     * Keeps visibility and isVisible so play resumes as before; only the timer and requests
     * started under this view are dropped.
     */
    @Override
    public void pause() {
        state = State.PAUSED;
        //1. 停止滚动webview
        autoScrollWebview.stopScroll();
        //2. 取消Http请求
        OkHttpHelper.cancelCall(this);

        pollingStop();
    }

    /**
     * Unlike pause, also hides the view; isVisible is kept, so a later play shows it again if the
     * last response allowed it.
     */
    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;

        //1. 停止滚动webview
        autoScrollWebview.stopScroll();
        //2. 取消Http请求
        OkHttpHelper.cancelCall(this);

        pollingStop();
    }

    /**
     * Scrolling, the timer and requests are stopped before the bitmaps and child views they use
     * are recycled and removed.
     */
    @Override
    public void release() {
        //1. 停止Webview滚动显示
        autoScrollWebview.stopScroll();
        //2. 停止轮询
        pollingStop();

        //3. 取消Http请求
        OkHttpHelper.cancelCall(this);

        try {
            // 释放view
            if (mImageBitmap != null) {
                mImageBitmap.recycle();
                mImageBitmap = null;
            }
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            // 释放view
            this.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Copies this view onto the caller's canvas through the drawing cache: caching is turned on
     * for the view and its visible children, the cached bitmap is scaled into a rectangle at the
     * view's window position with its layout size, then caching is turned off. Example: location
     * (100, 50) with params 300x80 gives destination (100, 50, 400, 130). Nothing is drawn when
     * stopped or when no cache is produced.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                // 允许缓存
                setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }

                if (mItemLayout.getVisibility() == View.VISIBLE) {
                    mItemLayout.setDrawingCacheEnabled(true);
                }

                // 获取缓存
                bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // 获取Element的窗口位置
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    Rect rect = new Rect(location[0], location[1], location[0]
                            + params.width, location[1] + params.height);
                    Rect rect2 = new Rect(0, 0, bitmap.getWidth(),
                            bitmap.getHeight());

                    // 将当前控件缓存的Bitmap写在画布上
                    canvas.drawBitmap(bitmap, rect2, rect, new Paint());
                    // 禁止缓存
                    setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == View.VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }

                    if (mItemLayout.getVisibility() == View.VISIBLE) {
                        mItemLayout.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Needs a URL and a nonzero bind type; removing the pending tick first keeps a single chain
     * alive when play is called again.
     */
    private void pollingStart(long delayMills) {
        if (!TextUtils.isEmpty(requestUrl) && bindcontent != 0) {
            mHandler.removeCallbacks(mPollingRunnable);
            mHandler.postDelayed(mPollingRunnable, delayMills);
        }
    }

    private void pollingStop() {
        mHandler.removeCallbacks(mPollingRunnable);
    }

    /**
     * Returns at once and does nothing while a previous request is outstanding; the flag is
     * cleared in the catch if the call cannot start, and by the callback otherwise.
     */
    public void requestPollingAccess(final String requestUrl) {
        if (isRequesting) {
            return;
        }

        setRequestStartState();
        try {
            OkHttpHelper.getInstance().get(requestUrl, this, getCallback());
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            setRequestCompleteState();
        }
    }

    /**
     * Each outcome clears isRequesting: failure and error directly, success after parsing. A null
     * parse result, e.g. from an empty body, is routed to onError.
     */
    private SimpleCallBack<String> getCallback() {
        return new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, String jsonStr, String fileName) {
                PollingAccessModel pollingAccessModel = null;
                try {
                    pollingAccessModel = new Gson().fromJson(jsonStr, PollingAccessModel.class);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
                if (null == pollingAccessModel) {
                    onError(response, 0, new Exception());
                } else {
                    setRequestCompleteState();

                    // Status 0 shows the view and its message; any other status hides it. The text
                    // is set only when it differs, so identical text is not reapplied every poll.
                    if (bindcontent == BindContent.ROOM_TAKE_TICKET) {
                        if (pollingAccessModel.getStatus() == 0) {
                            isVisible = true;
                            setVisibility(View.VISIBLE);
                            if (!TextUtils.equals(mValueItem.getText(), pollingAccessModel.getMsg())) {
                                Utils.setText(mValueItem, pollingAccessModel.getMsg());
                            }
                        } else {
                            isVisible = false;
                            setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
            }
        };
    }

    private void setRequestCompleteState() {
        isRequesting = false;
    }

    private void setRequestStartState() {
        isRequesting = true;
    }
}
