/*
 * Shows one line of text taken from an HTTP endpoint that is polled on a timer, over an optional
 * background image or colour. setElement reads text style, alignment, request URL, polling
 * interval and bound-content kind from the element data. play posts an immediate request, and the
 * polling runnable then re-posts itself on the main looper every pollingInterval seconds. Each
 * JSON reply is parsed into a PollingAccessModel; for the room-ticket kind, a status of 0 shows
 * the view with its message and any other status hides it. pause, stop and release remove the
 * pending runnable and cancel calls tagged with this view.
 */
package cn.renleno.www.player.components.component.hospital;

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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.medical.selfservice.PollingAccessModel;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.TextViewUtil;
import cn.renleno.www.player.widget.view.AutoScrollWebview;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.Request;
import okhttp3.Response;

public class PollingAccess extends BaseElementView {
    private Bitmap bitmap = null;
    /**
     * doDraw checks this lifecycle state and draws nothing once it is STOPED.
     */
    State state = State.NONE;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Horizontal alignment key read in parseElementData: "center" and "right" are matched
     * case-insensitively, and anything else left-aligns the row.
     */
    private String position = "left";
    private TextView mTitleItem;
    private TextView mValueItem;
    private LinearLayout mItemLayout;
    private Context mContext;
    /**
     * Line mode for the value text: "multiLine", "singleLineTruncate" or "singleLineMarquee",
     * matched case-insensitively in setTextProp.
     */
    private String textLine = "multiLine";
    private ImageView mBackground;
    private Bitmap mImageBitmap;
    private String requestUrl;
    /**
     * Kind of content the reply is bound to. 0 (unset or unparsable) makes pollingStart do
     * nothing, and 1 (ROOM_TAKE_TICKET) is the only kind the success callback acts on.
     */
    private @BindContent
    int bindcontent;
    private AutoScrollWebview autoScrollWebview;
    /**
     * Polling period in seconds, converted to milliseconds when the runnable reschedules itself.
     */
    private int pollingInterval = 30;

    /**
     * Visibility chosen by the last successful room-ticket reply; play only shows the view when
     * this is true, so a new element stays hidden until a reply with status 0 arrives.
     */
    private boolean isVisible;

    /**
     * Source-only annotation that marks the allowed values of bindcontent; it has no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface BindContent {
        int ROOM_TAKE_TICKET = 1;// 房间屏排号
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fetches and then reschedules at once, so the period counts from the start of a request, not
     * its reply. If a reply is still pending at the next tick, isRequesting makes that tick skip
     * its fetch.
     */
    private Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            requestPollingAccess(requestUrl);
            pollingStart(pollingInterval * 1000);
        }
    };

    /**
     * Set before each request and cleared on failure, error, success or a thrown exception, so a
     * new request is never issued while one is marked in flight.
     */
    private boolean isRequesting;

    public PollingAccess(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    /**
     * Builds the stack of children in drawing order: full-size background image, then a horizontal
     * title/value row, then an auto-scrolling web view that starts out GONE.
     */
    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams parama = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parama.setMargins(0, 0, 0, 0);
        addView(mBackground, parama);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        mItemLayout.setVisibility(View.VISIBLE);
        // 显示内容的TextView
        mTitleItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemName =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);
        // NUMBER内容的TextView
        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);
        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);
        addView(mItemLayout);
        //autoWebview
        autoScrollWebview = new AutoScrollWebview(context);
        FrameLayout.LayoutParams paramsAutoScroll =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsAutoScroll.setMargins(0, 0, 0, 0);
        autoScrollWebview.setLayoutParams(paramsAutoScroll);
        autoScrollWebview.setVisibility(View.GONE);
        addView(autoScrollWebview);
        // 不设置显示的时候全都隐藏，设置的时候会根据设置显示
        setVisibility(GONE);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        // Style, alignment, URL, interval and kind are parsed before the background and text
        // properties are applied. setTellerBackground uses this.element, which is assigned just
        // above, for the file prefix.
        parseElementData();
        setTellerBackground(element);
        setTextProp(element.getElementData());
    }

    /**
     * Each key falls back on its own: white text, size 40 and multiLine when a key is missing or
     * unparsable. For example, fontSize "36.5" gives 36.5, while "abc" is logged and leaves 40.
     */
    private void setTextProp(ElementData data) {
        int textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(data.get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        float fontSize = 40.0f;
        try {
            fontSize = Float.parseFloat(data.get("fontSize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            // 文本显示行数
            textLine = data.get("textLine");
            if (TextUtils.isEmpty(textLine)) {
                textLine = "multiLine";
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        mTitleItem.setTextColor(textColor);
        mTitleItem.setTextSize(fontSize);
        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);
        // 如果多行显示，分割方式一定是WRAP，否则分割方式另外设置
        if ("multiLine".equalsIgnoreCase(textLine)) {
        } else if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee without limit; the TextView must also be selected for the
            // marquee to scroll.
            mValueItem.setMarqueeRepeatLimit(-1);
            mValueItem.setSelected(true);
        }
        // The float size is truncated to an int here, so 40.7 becomes 40.
        autoScrollWebview.setDefaultFontSize((int) fontSize);
    }

    /**
     * The background colour is applied whether or not an image exists. The image is loaded only
     * when "background" is non-empty and prefix + src names an existing file, and Picasso resizes
     * it to the element's width and height.
     */
    private void setTellerBackground(Element element) {
        ElementData showTextData = element.getElementData();
        String src = showTextData.get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        if (TextUtils.isEmpty(src)) {
            return;
        }
        String url = this.element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (!file.exists()) {
            return;
        }
        Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
    }

    private void parseElementData() {
        ElementData data = element.getElementData();
        try {
            // 文本加粗
            bold = Boolean.parseBoolean(data.get("bold"));
            // 文本斜体
            italic = Boolean.parseBoolean(data.get("italic"));
            // 文本下划线
            underline = Boolean.parseBoolean(data.get("underline"));
            // 文本删除线
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
            // 文本水平对齐
            position = data.get("position");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            Typeface tf = Typeface.SANS_SERIF;
            // Starts from the sans-serif default style and ORs in the flags, so bold plus italic
            // gives Typeface.BOLD_ITALIC.
            int style = tf.getStyle();
            if (bold) {
                style |= Typeface.BOLD;
            }
            if (italic) {
                style |= Typeface.ITALIC;
            }
            // Both text views share the same typeface and paint flags, so title and value always
            // look alike.
            mTitleItem.setTypeface(Typeface.create(tf, style));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);
            mValueItem.setTypeface(Typeface.create(tf, style));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);
            if (position.equalsIgnoreCase("center")) {
                mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position.equalsIgnoreCase("right")) {
                mItemLayout.setGravity(Gravity.RIGHT);
            } else {
                mItemLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        requestUrl = data.get("requestUrl");
        // 为了防止错误的设置
        try {
            // Negative values are made positive and anything below 10 is raised to 10: "-5" gives
            // 10, "45" gives 45, and a missing or non-numeric value gives 30.
            pollingInterval = Math.max(Math.abs(Integer.parseInt(data.get("pollingInterval"))), 10);
        } catch (Exception e) {
            pollingInterval = 30;
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            // On a parse failure bindcontent keeps its previous value (0 on first parse), which
            // leaves polling disabled.
            bindcontent = Integer.parseInt(data.get("bindcontent"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void play() {
        if (isVisible) {
            setVisibility(VISIBLE);
        }
        state = State.PLAYING;
        autoScrollWebview.startScroll();
        pollingStart(0);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        autoScrollWebview.stopScroll();
        // Cancels requests that were issued with this view as their tag in requestPollingAccess.
        OkHttpHelper.cancelCall(this);
        pollingStop();
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
        autoScrollWebview.stopScroll();
        OkHttpHelper.cancelCall(this);
        pollingStop();
    }

    @Override
    public void release() {
        autoScrollWebview.stopScroll();
        pollingStop();
        OkHttpHelper.cancelCall(this);
        try {
            if (mImageBitmap != null) {
                mImageBitmap.recycle();
                mImageBitmap = null;
            }
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == View.VISIBLE) {
                mBackground.setDrawingCacheEnabled(true);
            }
            if (mItemLayout.getVisibility() == View.VISIBLE) {
                mItemLayout.setDrawingCacheEnabled(true);
            }
            bitmap = getDrawingCache();
            if (bitmap != null) {
                ViewGroup.LayoutParams params = getLayoutParams();
                int[] locations = new int[2];
                getLocationInWindow(locations);
                // The target rectangle starts at the view's position in the window and spans the
                // layout params' width and height, so the cache bitmap is scaled to that size.
                Rect rect = new Rect(locations[0], locations[1], locations[0] + params.width,
                        locations[1] + params.height);
                Rect rsRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, rsRect, rect, new Paint());
                setDrawingCacheEnabled(false);
                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(false);
                }
                if (mItemLayout.getVisibility() == View.VISIBLE) {
                    mItemLayout.setDrawingCacheEnabled(false);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Does nothing without a URL or a bound kind. Removing any pending callback first keeps at
     * most one tick queued, so calling play repeatedly does not multiply polling.
     */
    private void pollingStart(long delayMills) {
        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }
        if (bindcontent == 0) {
            return;
        }
        mHandler.removeCallbacks(mPollingRunnable);
        mHandler.postDelayed(mPollingRunnable, delayMills);
    }

    private void pollingStop() {
        mHandler.removeCallbacks(mPollingRunnable);
    }

    /**
     * Passes this view as the call tag so OkHttpHelper.cancelCall(this) can cancel the request
     * later.
     */
    public void requestPollingAccess(String url) {
        if (isRequesting) {
            return;
        }
        setRequestStartState();
        try {
            OkHttpHelper.getInstance().get(url, this, getCallback());
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            // Clears the in-flight flag when get throws, so later ticks can still fetch.
            setRequestCompleteState();
        }
    }

    private SimpleCallBack<String> getCallback() {
        return new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response response, String result, String request_code, String md5) {
                PollingAccessModel model = null;
                try {
                    model = new Gson().fromJson(result, PollingAccessModel.class);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                // A reply that fails to parse leaves model null and is routed to onError, which
                // logs it and clears the in-flight flag.
                if (model == null) {
                    onError(response, 0, new Exception());
                } else {
                    setRequestCompleteState();
                    // The flag is cleared before the reply is applied. Replies for any kind other
                    // than ROOM_TAKE_TICKET are accepted but change nothing on screen.
                    if (bindcontent == BindContent.ROOM_TAKE_TICKET) {
                        if (model.getStatus() == 0) {
                            isVisible = true;
                            setVisibility(VISIBLE);
                            // An unchanged message does not reset the TextView on every poll.
                            if (!TextUtils.equals(mValueItem.getText(), model.getMsg())) {
                                TextViewUtil.setText(mValueItem, model.getMsg());
                            }
                        } else {
                            // Remembering false keeps a later play from showing the hidden view.
                            isVisible = false;
                            setVisibility(GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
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
