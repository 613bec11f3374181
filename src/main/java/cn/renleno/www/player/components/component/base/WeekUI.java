/*
 * Shows the current day of the week as text in a TextView that fills this element. setElement
 * registers a receiver for system time broadcasts. Each minute tick posts a message to
 * mWorkHandler, whose callback runs buildBitmap again, so the label rolls over within a minute of
 * midnight. play starts a repeating timer that reports completion to the element every timeout
 * milliseconds. stop cancels that timer, while release removes the receiver, pending messages and
 * the ButtonEventManager registration. Styling is read once from the first item of the element
 * data and cached in property.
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
import cn.renleno.www.player.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 星期
 */
public class WeekUI extends BaseElementView implements View.OnClickListener {
    /**
     * 中文
     */
    private final String chineseKey = "chinese";
    /**
     * 英文
     */
    private final String englishKey = "english";
    /**
     * 英文缩写
     */
    private final String englishAbbrKey = "englishAbbr";
    /**
     * PLAYING stops play from rebuilding the text on repeated calls; STOPED makes doDraw skip this
     * element.
     */
    State state = State.NONE;
    private TextView innerView;
    /**
     * Milliseconds used as both the first delay and the period of the completion timer, so the
     * first onComplete comes 6000 ms after play.
     */
    private int timeout = 6000;
    private Timer timer;
    // 接收时间改变的广播接收器
    private TimeChangeReceiver mTimeChangeReceiver;
    /**
     * Filled on the first buildBitmap and reused after that, so later changes to the item data are
     * not read again.
     */
    private ElementProperty property = null;
    // 在当前线程处理时间变化后的刷新
    private Handler mWorkHandler;

    public WeekUI(Context context) {
        super(context);
        this.innerView = new TextView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(this.innerView, lparams);
        // Registered with the button event manager here; release removes it again.
        ButtonEventManager.getInstance().addBaseElementView(this);
        this.setOnClickListener(this);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        registerTimeTick();
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {

        // Cancelling first means a second play call replaces the earlier timer instead of running
        // beside it.
        cancelTimer();
        // Timer(true) runs its task on a daemon thread.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                if (element == null) {
                    return;
                }
                // Reports completion with the element's id once per period; this runs on the timer
                // thread, not the UI thread.
                element.onComplete(element.getElementData().get("id"), false);
            }
        };
        timer.schedule(task, timeout, timeout);
        this.setVisibility(VISIBLE);

        // The inner view gets the exact pixel size from this element's layout params in place of
        // MATCH_PARENT.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        innerView.setLayoutParams(lparams);
        // Text is built and shown only when coming from a non-playing state; a repeat play while
        // playing just restarts the timer.
        if (this.state != State.PLAYING) {
            buildBitmap();
            innerView.setVisibility(VISIBLE);
        }
        this.state = State.PLAYING;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        // The time-tick receiver stays registered, so the text keeps refreshing while stopped
        // until release.
        cancelTimer();
        this.setVisibility(GONE);
        innerView.setVisibility(GONE);
        this.state = State.STOPED;
    }

    @Override
    public void release() {
        unregisterTimeTick();
        // Drops any tick message already queued, so buildBitmap does not run after the child views
        // are removed.
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }

        ButtonEventManager.getInstance().removeBaseElementView(this);
        try {
            this.removeAllViews();
        } catch (Exception ex) {
        }

    }

    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * Copies this view's drawing cache onto the shared canvas at its position in the window, sized
     * by the layout params width and height. Any failure is logged and nothing is drawn.
     */
    @Override
    public void doDraw(Canvas canvas) {
        Bitmap bmp = null;
        try {
            // A stopped element adds nothing to the composite frame.
            if (this.state == State.STOPED) {
                return;
            }
            this.setDrawingCacheEnabled(true);
            bmp = this.getDrawingCache();
            int[] location = new int[2];
            this.getLocationInWindow(location);
            ViewGroup.LayoutParams params = this.getLayoutParams();
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            this.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * Applies the cached or freshly parsed style to innerView and sets its text to today's weekday
     * name. It is called from play and from each minute tick through the handler.
     */
    private void buildBitmap() {
        // Needs at least one item in the element data; only the first one is read.
        ItemData item = element.getElementData().getItems().get(0);
        ElementProperty temp = this.property;
        if (temp == null) {
            temp = new ElementProperty();
            temp.format = item.get("format");

            // 0 is fully transparent ARGB, so a missing or unparsable backcolor leaves the
            // background clear.
            temp.backColor = 0;
            try {
                // The color string passes through ColorUtil.toColorString before Color.parseColor;
                // a parse failure is logged and the default is kept.
                if (!StringUtil.isEmpty(item.get("backcolor"))) {
                    temp.backColor = Color.parseColor(ColorUtil.toColorString(item.get("backcolor")));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            temp.foreColor = Color.BLACK;
            try {
                if (!StringUtil.isEmpty(item.get("fontColor"))) {
                    temp.foreColor = Color.parseColor(ColorUtil.toColorString(item.get("fontColor")));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            temp.fontName = item.get("font");

            // Default 40 stays if fontsize is missing or not a number; TextView.setTextSize treats
            // the value as scaled pixels.
            temp.fontSize = 40;
            try {
                temp.fontSize = Float.parseFloat(item.get("fontsize"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            // Case-insensitive match; any value other than left or right, including none, centers
            // the text horizontally.
            String horizontalposition = item.get("horizontalposition");
            if (StringUtil.equalsIgnoreCase("left", horizontalposition)) {
                temp.horizontalPosition = Gravity.START;
            } else if (StringUtil.equalsIgnoreCase("right", horizontalposition)) {
                temp.horizontalPosition = Gravity.END;
            } else {
                temp.horizontalPosition = Gravity.CENTER_HORIZONTAL;
            }

            // Same rule vertically: anything but top or bottom centers the text.
            String verticalposition = item.get("verticalposition");
            if (StringUtil.equalsIgnoreCase("top", verticalposition)) {
                temp.verticalPosition = Gravity.TOP;
            } else if (StringUtil.equalsIgnoreCase("bottom", verticalposition)) {
                temp.verticalPosition = Gravity.BOTTOM;
            } else {
                temp.verticalPosition = Gravity.CENTER_VERTICAL;
            }

            // Boolean.parseBoolean is true only for "true" in any case, so a missing flag reads as
            // false.
            temp.bold = Boolean.parseBoolean(item.get("bold"));
            temp.italic = Boolean.parseBoolean(item.get("italic"));
            temp.underline = Boolean.parseBoolean(item.get("underline"));
            temp.transparent = Boolean.parseBoolean(item.get("transparent"));
            // transparent overrides any parsed backcolor.
            if (temp.transparent) {
                temp.backColor = 0;
            }

            this.property = temp;
        }

        innerView.setTextSize(temp.fontSize);
        innerView.setTextColor(temp.foreColor);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
        int tfStyle = Typeface.NORMAL;
        // Style bits are ORed, so bold plus italic gives BOLD_ITALIC.
        if (temp.bold) {
            tfStyle = tfStyle | Typeface.BOLD;
        }
        if (temp.italic) {
            tfStyle = tfStyle | Typeface.ITALIC;

        }
        if (temp.underline) {
            innerView.getPaint().setUnderlineText(true);
        }
        innerView.setTypeface(Typeface.create(font, tfStyle));

        innerView.setBackgroundColor(temp.backColor);
        // Both axes are combined, e.g. left and bottom give START | BOTTOM, and neither one set
        // gives a centered label.
        innerView.setGravity(temp.horizontalPosition | temp.verticalPosition);
        // An unknown or missing format gives the full day name in the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEEE");

        // For a Monday, chinese gives 星期一, english gives Monday and englishAbbr gives Mon.
        if (chineseKey.equals(temp.format)) {
            format = new SimpleDateFormat("EEEE", Locale.CHINESE);
        } else if (englishKey.equals(temp.format)) {
            format = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        } else if (englishAbbrKey.equals(temp.format)) {
            format = new SimpleDateFormat("EE", Locale.ENGLISH);
        }
        // A new Date on each call is what lets the minute tick change the label after midnight.
        String content = format.format(new Date());
        innerView.setText(content);
    }

    @Override
    public void onClick(View view) {

    }

    public void registerTimeTick() {
        // Handler(Callback) binds to the calling thread's Looper, so the rebuild runs on the
        // thread that called setElement.
        mWorkHandler = new Handler(new HandlerCallback());

        IntentFilter s_intentFilter = new IntentFilter();
        // onReceive acts only on ACTION_TIME_TICK, which the system sends once a minute; the time
        // zone and time-changed broadcasts arrive but cause no refresh.
        s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
        s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        getContext().registerReceiver(mTimeChangeReceiver = new TimeChangeReceiver(), s_intentFilter);
    }

    public void unregisterTimeTick() {
        // The null check covers release being called before any receiver was registered.
        if (mTimeChangeReceiver != null) {
            getContext().unregisterReceiver(mTimeChangeReceiver);
        }
    }

    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // The message contents are ignored; any message rebuilds the text.
            buildBitmap();
            return true;
        }
    }

    /**
     * Holds the parsed style; buildBitmap always sets both position fields, so their defaults here
     * never reach the view.
     */
    private class ElementProperty {
        public String format;
        public int backColor;
        public int foreColor;
        public String fontName;
        public float fontSize;
        public int horizontalPosition = Gravity.START;
        public int verticalPosition = Gravity.TOP;
        public boolean bold;
        public boolean italic;
        public boolean underline;
        public boolean transparent;
    }

    // 时间改变的广播接受器
    private class TimeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK)) {
                // 可以更新UI了
                if (mWorkHandler != null) {
                    // Posting through the handler moves the rebuild off the broadcast callback and
                    // onto the handler's thread.
                    mWorkHandler.sendEmptyMessage(0);
                }
            }
        }

    }
}
