/*
 * Shows the current weekday name in a full-size TextView and keeps it current. setElement
 * registers a clock broadcast receiver and posts a first refresh after 500 ms. Each later minute
 * tick posts another message to the same Handler, whose callback runs setTextView. setTextView
 * reads styling from the element data once, caches it in elementProperty, and on every call
 * formats today's weekday for the chosen format. play and stop toggle visibility and a repeating
 * completion timer, release tears down the receiver, pending messages and manager registration,
 * and doDraw copies the rendered view onto an external canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.manager.ButtonEventManager;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.widget.FullScreenDateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 星期日期显示控件
 */
public class WeekDate extends BaseElementView implements View.OnClickListener {

    /**
     * Tracks the playback phase: play sets PLAYING, stop sets STOPED, and doDraw skips drawing
     * while STOPED.
     */
    State state = State.NONE;
    private Timer timer;
    /**
     * Delay in milliseconds before the first completion callback in play, and also the interval
     * between later ones.
     */
    private int timeout = 6000;
    // 显示文本
    private TextView innerView;
    /**
     * Values matched against the element's format property; any other value falls back to the full
     * weekday name in the device's default locale.
     */
    private final String chineseFormatKey = "chinese";
    private final String englishFormatKey = "english";
    private final String englishAbbrFormatKey = "englishAbbr";
    /**
     * Styling parsed on the first setTextView call; once it is non-null, later calls skip all
     * styling and only refresh the text.
     */
    private ElementProperty elementProperty = null;
    private TimeChangeReceiver mTimeChangeReceiver;
    /**
     * Built in the constructor without an explicit Looper, so its callback runs on the
     * constructing thread's looper.
     */
    private Handler mWorkHandler;

    /**
     * 构造函数
     */
    public WeekDate(Context context) {
        super(context);
        // 填充为本身的布局
        innerView = new TextView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);

        addView(innerView, lparams);
        // Registers this view with the shared button manager; release removes it again.
        ButtonEventManager.getInstance().addBaseElementView(this);

        setOnClickListener(this);

        mWorkHandler = new Handler(new HandlerCallback());

    }

    /**
     * 重载SetElement
     *
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Starts listening for clock broadcasts, then schedules the first text update 500 ms later
        // rather than setting the text immediately.
        registerTimeTick();
        mWorkHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public boolean doAction(ActionData cmd) {
        // This element accepts no commands and always reports them as unhandled.
        return false;
    }

    @Override
    public void play() {
        // 加入超时控制
        cancelTimer();
        // A daemon timer does not keep the process alive; the task reports completion with the
        // element's id after 6000 ms and again every 6000 ms until cancelTimer runs.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (element != null) {
                    ElementData ed = element.getElementData();
                    element.onComplete(ed.get("id"), false);
                }
            }
        }, timeout, timeout);

        this.setVisibility(VISIBLE);

        // Sizes the text view to this view's own layout width and height so the centered text
        // fills the element area.
        android.view.ViewGroup.LayoutParams params =  getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                params.width,
                params.height);
        lparams.setMargins(0, 0, 0, 0);
        innerView.setLayoutParams(lparams);
        // The inner view is only made visible on the transition into PLAYING; repeated play calls
        // leave it as it is.
        if (state != State.PLAYING)
            innerView.setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    /**
     * 取消计时器
     */
    private void cancelTimer() {
        if (timer != null) {
            // cancel stops future runs, purge drops cancelled tasks, and clearing the field lets
            // play create a fresh timer.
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
        cancelTimer();
        // Hides both the container and the text; the receiver and handler stay active until
        // release, so the text keeps updating while hidden.
        this.setVisibility(View.GONE);
        innerView.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Unregisters the clock receiver, then drops any queued refresh messages, including the
        // initial delayed one.
        unregisterTimeTick();
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        ButtonEventManager.getInstance().removeBaseElementView(this);
        // Failures while detaching child views are ignored.
        try {
            removeAllViews();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Renders this view into an offscreen ARGB bitmap the size of its layout params, then
            // copies it to the same position on the given canvas using window coordinates; a
            // non-positive width or height makes createBitmap throw, which is caught and logged.
            if (state != State.STOPED)
            {
                // 从窗口坐标计算到屏幕坐标
                android.view.ViewGroup.LayoutParams params =  getLayoutParams();
                Bitmap bmp = Bitmap.createBitmap(params.width,
                        params.height, Config.ARGB_8888);
                Canvas tempC = new Canvas(bmp);
                draw(tempC);

                int location[] = new int[2];
                this.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标

                Rect destRect = new Rect(location[0], location[1], location[0]
                        + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width,
                        params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // The temporary bitmap is freed right after the copy.
                bmp.recycle();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Style values parsed from element data; fontSize starts at 0, which the auto-size branch
     * tests.
     */
    private class ElementProperty {
        public String format;
        public boolean transparent;
        public int backColor;
        public int foreColor;
        public String fontName;
        public boolean bold;
        public boolean italic;
        public float fontSize;
        public boolean isAutofontSize = false;
    }

    /**
     * 设置TextView
     */
    private void setTextView() {
        ElementData item = element.getElementData();

        ElementProperty property = elementProperty;
        //属性字段初始化保存
        if (elementProperty == null) {
            // Only the first call parses properties and styles the text view; afterwards the
            // cached property object is reused.
            property = new ElementProperty();

            property.format = item.get("format");
            property.backColor = Color.BLACK;
            try {
                // Adds opaque alpha to the stored RGB number: for example "16777215" (0xFFFFFF)
                // plus 0xFF000000 gives 0xFFFFFFFF, opaque white; a missing or non-numeric value
                // keeps the black default and logs the error.
                property.backColor =
                        Integer.parseInt(item.get("backcolor")) + 0xFF000000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            property.foreColor = Color.WHITE;
            try {
                // Same alpha handling as the background; on failure the text stays white.
                property.foreColor =
                        Integer.parseInt(item.get("forecolor")) + 0xFF000000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            property.fontName = item.get("font");

            property.isAutofontSize = Boolean.parseBoolean(item.get("fontselfadaption"));
            if (property.isAutofontSize) {
                // A fresh property has fontSize 0, so this branch always runs here, measuring a
                // sample word for the chosen format against the element's width and height.
                if (property.fontSize <= 1) {
                    // Sample word used when the format is unknown.
                    String text = "星期天";
                    if (chineseFormatKey.equals(property.format)) {
                        text = "星期天";
                    } else if (englishFormatKey.equals(property.format)) {
                        text = "Wednesday";
                    } else if (englishAbbrFormatKey.equals(property.format)) {
                        text = "Thur";
                    }
                    property.fontSize=Utils.dateAutoSetTextSize(new Paint(), text, element.width, element.height);
                }
            } else {
                // Default size of 40, replaced by the fontsize property when it parses as a float.
                property.fontSize = 40.0F;
                try {
                    property.fontSize = Float.parseFloat(item.get("fontsize"));
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
            property.bold = Boolean.parseBoolean(item.get("bold"));
            property.italic = Boolean.parseBoolean(item.get("italic"));

            property.transparent = Boolean.parseBoolean(item.get("transparent"));
            // Transparent overrides any parsed background color.
            if (property.transparent)
                property.backColor = Color.TRANSPARENT;

            this.elementProperty = property;

            innerView.setBackgroundColor(property.backColor);
            innerView.setTextSize(property.fontSize);
            innerView.setTextColor(property.foreColor);

            Typeface mTypeFace = Typeface.create(Typeface.SANS_SERIF,
                    Typeface.NORMAL);
            // Starts from the plain sans-serif style and ORs in the flags, so bold plus italic
            // gives BOLD_ITALIC.
            int mFontStyle = mTypeFace.getStyle();
            if (property.bold)
                mFontStyle |= Typeface.BOLD;
            if (property.italic)
                mFontStyle |= Typeface.ITALIC;

            mTypeFace = Typeface.create(mTypeFace, mFontStyle);
            innerView.setTypeface(mTypeFace);
            innerView.setGravity(Gravity.CENTER);
            // With auto sizing, the first estimate is refined using today's actual word and the
            // text view's own paint, bounded by 90% of the layout width and 70% of its height; for
            // a 200 by 100 layout that is 180 by 70.
            if (property.isAutofontSize) {
                SimpleDateFormat format = new SimpleDateFormat("EEEE");

                if (chineseFormatKey.equals(property.format)) {
                    format = new SimpleDateFormat("EEEE", Locale.CHINESE);
                } else if (englishFormatKey.equals(property.format)) {
                    format = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                } else if (englishAbbrFormatKey.equals(property.format)) {
                    format = new SimpleDateFormat("EE", Locale.ENGLISH);
                }

                String content = format.format(new Date());
                android.view.ViewGroup.LayoutParams params =  getLayoutParams();
                float autoSize = Utils.dateAutoSetTextSize2(innerView.getPaint(), content, params.width * 0.9f, params.height * 0.7f);
                innerView.setTextSize(autoSize);
            }
        }

        // Runs on every call: EEEE yields the full weekday name and EE the short one, in Chinese
        // or English, or in the default locale for any other format.
        SimpleDateFormat format = new SimpleDateFormat("EEEE");

        if (chineseFormatKey.equals(property.format)) {
            format = new SimpleDateFormat("EEEE", Locale.CHINESE);
        } else if (englishFormatKey.equals(property.format)) {
            format = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        } else if (englishAbbrFormatKey.equals(property.format)) {
            format = new SimpleDateFormat("EE", Locale.ENGLISH);
        }

        String content = format.format(new Date());

        innerView.setText(content);
    }

    /**
     * Every message, whatever its what value, refreshes the text.
     */
    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            setTextView();
            return true;
        }
    }

    private class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the per-minute tick posts a refresh; time and time zone change broadcasts are
            // received but only logged here.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK)
                    && mWorkHandler != null) {
                mWorkHandler.sendEmptyMessage(0);
            }
            Log.e("WeekDateUI", "ACTION_TIME_TICK " + intent.getAction() + "," +
                            DateUtil.getDateFormat(DateUtil.formatHM, new Date())
            );
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking this element opens a full-screen date and time dialog.
        if (v == this) {
            FullScreenDateTimeDialog fullScreenDateTimeDialog = new FullScreenDateTimeDialog(getContext());
            fullScreenDateTimeDialog.show();
        }
    }

    public void registerTimeTick() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        mTimeChangeReceiver = new TimeChangeReceiver();
        // The receiver is kept in a field so unregisterTimeTick can remove it.
        getContext().registerReceiver(mTimeChangeReceiver, intentFilter);
    }

    public void unregisterTimeTick() {
        // Does nothing if registerTimeTick was never called.
        if (mTimeChangeReceiver != null) {
            getContext().unregisterReceiver(mTimeChangeReceiver);
        }
    }

}
