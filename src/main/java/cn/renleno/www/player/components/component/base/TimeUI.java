/*
 * Shows the current date or time as text in a full-size TextView. setElement registers a broadcast
 * receiver for time changes and builds a text style once from the element's first item; it must
 * run before play, because rendering reads that style. play starts a daemon timer that reports the
 * element complete every six seconds and renders the text on the first change into playing. Text
 * refresh goes through mWorkHandler: each minute tick posts a message, and the "HH:mm:ss" format
 * also re-posts itself every second. release cancels the timer, drops pending messages,
 * unregisters the receiver and leaves the button manager.
 */
package cn.renleno.www.player.components.component.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.hospital.ButtonEventManager;
import cn.renleno.www.player.utils.ColorUtil;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 时间组件
 */
public class TimeUI extends BaseElementView implements View.OnClickListener {
    private static final String TAG = TimeUI.class.getSimpleName();
    /**
     * Package-private; play renders the text only when coming from a state other than PLAYING, and
     * doDraw skips drawing while STOPED.
     */
    State state = State.NONE;
    private TextView innerView;
    private Timer timer;

    /**
     * 6000 ms, used as both the first delay and the period of the completion timer.
     */
    private int timeout = 1000 * 6;
    /**
     * Built once, on the first initview call, and then reused, so a later setElement reapplies the
     * first style instead of reading the new item data.
     */
    private ElementProperty elementProperty = null;
    /**
     * Created in registerTimeTick and bound to the looper of the thread that calls it; every
     * message it receives rebuilds the text.
     */
    private Handler mWorkHandler;
    private TimeChangeReceiver mTimeChangeReceiver;

    public TimeUI(Context context) {
        super(context);
        innerView = new TextView(context);

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(innerView, lparams);

        // Registered with the button manager for its whole life; release removes it.
        ButtonEventManager.getInstance().addBaseElementView(this);
        this.setOnClickListener(this);
    }

    @Override
    public boolean doAction(ActionData actionData) {
        return false;
    }

    @Override
    public void setElement(Element el) {
        super.setElement(el);
        // The receiver is registered before the style is built, so it is in place as soon as an
        // element is set.
        registerTimeTick();
        initview();
    }

    private void initview() {
        // The element must have at least one item; an empty list throws here.
        ItemData itemData = element.getElementData().getItems().get(0);
        ElementProperty ep = elementProperty;
        if (ep == null) {
            ep = new ElementProperty();
            ep.format = itemData.get("format");
            if (ep.format == null) {
                ep.format = "HH:mm:ss";
            }
            // 0 is a fully transparent ARGB color and stays the background unless "backcolor"
            // parses.
            ep.backColor = 0;
            try {
                // A color that fails to parse is logged and the default is kept.
                if (!StringUtil.isEmpty(itemData.get("backcolor"))) {
                    ep.backColor = Color.parseColor(ColorUtil.toColorString(itemData.get("backcolor")));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            ep.foreColor = Color.BLACK;
            try {
                if (!StringUtil.isEmpty(itemData.get("fontColor"))) {
                    ep.foreColor = Color.parseColor(ColorUtil.toColorString(itemData.get("fontColor")));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            ep.fontName = itemData.get("font");
            ep.fontSize = 40f;
            try {
                String fontsize = itemData.get("fontsize");
                // A missing "fontsize" makes parseFloat throw, which is caught and logged, so the
                // size stays 40; TextView.setTextSize treats this value as sp.
                ep.fontSize = Float.parseFloat(fontsize);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            // Alignment matching ignores case, and any other value centers. For example, "LEFT"
            // with "bottom" gives START|BOTTOM.
            String horizontalposition = itemData.get("horizontalposition");
            if (StringUtil.equalsIgnoreCase("left", horizontalposition)) {
                ep.horizontalPosition = Gravity.START;
            } else if (StringUtil.equalsIgnoreCase("right", horizontalposition)) {
                ep.horizontalPosition = Gravity.END;
            } else {
                ep.horizontalPosition = Gravity.CENTER_HORIZONTAL;
            }
            String verticalposition = itemData.get("verticalposition");
            if (StringUtil.equalsIgnoreCase("top", verticalposition)) {
                ep.verticalPosition = Gravity.TOP;
            } else if (StringUtil.equalsIgnoreCase("bottom", verticalposition)) {
                ep.verticalPosition = Gravity.BOTTOM;
            } else {
                ep.verticalPosition = Gravity.CENTER_VERTICAL;
            }

            // parseBoolean is true only for "true" in any case, so a missing flag means false.
            ep.underline = Boolean.parseBoolean(itemData.get("underline"));
            ep.bold = Boolean.parseBoolean(itemData.get("bold"));
            ep.italic = Boolean.parseBoolean(itemData.get("italic"));
            ep.transparent = Boolean.parseBoolean(itemData.get("transparent"));
            // The transparent flag overrides any parsed background color.
            if (ep.transparent) {
                ep.backColor = Color.TRANSPARENT;
            }
            elementProperty = ep;
        }
        // Styling is reapplied on every call, even when the cached properties are reused.
        innerView.setTextSize(ep.fontSize);
        innerView.setTextColor(ep.foreColor);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
        // Style bits are OR-ed, so bold plus italic gives BOLD|ITALIC, which is BOLD_ITALIC.
        int fontstyle = Typeface.NORMAL;
        if (ep.bold) {
            fontstyle = fontstyle | Typeface.BOLD;
        }
        if (ep.italic) {
            fontstyle = fontstyle | Typeface.ITALIC;
        }
        if (ep.underline) {
            // Underline is only ever switched on here, never off.
            innerView.getPaint().setUnderlineText(true);
        }
        // Assign it to a TextView
        Typeface boldTypeface = Typeface.create(font, fontstyle);
        innerView.setTypeface(boldTypeface);
        innerView.setBackgroundColor(ep.backColor);
        innerView.setGravity(ep.horizontalPosition | ep.verticalPosition);
    }

    @Override
    public void play() {
        // Any earlier timer is cancelled first, so repeated play calls do not stack completion
        // callbacks.
        cancelTimer();
        // A daemon timer, so its callback runs on the timer thread, not the UI thread;
        // element.onComplete is called from that thread.
        this.timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (element == null) {
                    return;
                }
                String id = element.getElementData().get("id");
                element.onComplete(id, false);
            }
        }, timeout, timeout);

        this.setVisibility(View.VISIBLE);
        // Requires layout params; the child is resized to this view's current width and height on
        // every play.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        innerView.setLayoutParams(lparams);
        // Rendering, which also starts the per-second refresh for "HH:mm:ss", happens only on the
        // change into PLAYING.
        if (state != State.PLAYING) {
            buildBitmap();
            innerView.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is cleared and play builds a
     * new one.
     */
    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    @Override
    public void pause() {
        // Pause stops only the completion timer; the text and visibility stay as they are.
        cancelTimer();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        cancelTimer();

        this.setVisibility(View.GONE);
        innerView.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        cancelTimer();
        if (mWorkHandler != null) {
            // Drops queued refresh messages of either kind before the receiver is removed.
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        unregisterTimeTick();
        ButtonEventManager.getInstance().removeBaseElementView(this);
        try {
            removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // The view's drawing cache is copied onto the given canvas at its window position. The
            // source and destination sizes come from the layout params, not the measured size.
            if (this.state == State.STOPED) {
                return;
            }
            this.setDrawingCacheEnabled(true);
            Bitmap bmp = this.getDrawingCache();
            int[] location = new int[2];
            this.getLocationInWindow(location);
            ViewGroup.LayoutParams params = this.getLayoutParams();
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Paint pt = new Paint();
            canvas.drawBitmap(bmp, srcRect, destRect, pt);
            bmp.recycle();
            this.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * Exact string match; formats such as "H:mm:ss" return false, and their text refreshes only on
     * the minute-tick message.
     */
    private boolean isHHmmssFormat() {
        if (elementProperty != null) {
            return TextUtils.equals(elementProperty.format, "HH:mm:ss");
        } else {
            return false;
        }
    }

    private void buildBitmap() {
        // With "HH:mm:ss", each call replaces any pending message 1 with one 1000 ms later, and
        // handling it calls this method again. This keeps the text refreshing about once a second.
        if (mWorkHandler != null && isHHmmssFormat()) {
            mWorkHandler.removeMessages(1);
            mWorkHandler.sendEmptyMessageDelayed(1, 1000);
        }
        // elementProperty must already exist, which initview guarantees after setElement.
        if (elementProperty.format == null) {
            elementProperty.format = "HH:mm:ss";
        }
        // Formats with the default locale; a pattern SimpleDateFormat rejects throws
        // IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(elementProperty.format);
        String content = format.format(new Date());
        innerView.setText(content);
    }

    @Override
    public void onClick(View v) {

    }

    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Any message, whether 0 from the receiver or 1 from the per-second loop, rebuilds the
            // text.
            buildBitmap();
            return true;
        }
    }

    private class TimeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_TIME_TICK, which Android sends once a minute, posts a refresh; time and
            // timezone changes are just logged, like every broadcast this receiver gets.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK)) {
                if (mWorkHandler != null) {
                    mWorkHandler.sendEmptyMessage(0);
                }
            }
            Log.e(TAG, "ACTION_TIME_TICK " +
                    intent.getAction() + "," + DateUtil.getDateFormat("HH:mm", new Date()));
        }
    }

    /**
     * 注册时间跳变监听器
     */
    public void registerTimeTick() {
        // A new handler and receiver are created on every call; only the latest receiver is kept
        // for unregisterTimeTick.
        mWorkHandler = new Handler(new HandlerCallback());
        IntentFilter s_intentFilter = new IntentFilter();

        s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
        s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        mTimeChangeReceiver = new TimeChangeReceiver();
        this.getContext().registerReceiver(mTimeChangeReceiver, s_intentFilter);
    }

    /**
     * 退订时间跳变监听器
     */
    public void unregisterTimeTick() {
        // Only unregisters when registerTimeTick has stored a receiver.
        if (mTimeChangeReceiver != null) {
            this.getContext().unregisterReceiver(mTimeChangeReceiver);
        }
    }

    private class ElementProperty {
        public float fontSize = 0;
        /**
         * Placeholder defaults; initview always sets both positions.
         */
        public int horizontalPosition = Gravity.START;
        public int verticalPosition = Gravity.TOP;
        public int foreColor;
        public String fontName;
        public int backColor;//背景色
        public boolean transparent;
        public boolean underline;
        public boolean italic;
        public boolean bold;
        public String format;
    }

}
