/*
 * Shows the current time as text in a full-size child TextView that is restyled and refreshed on a
 * Handler. setElement picks the refresh mode. For the "HH:mm" format a broadcast receiver posts an
 * update on each minute tick; for any other format each handled message re-arms itself for the
 * next whole second. setTextView builds the style once from element data and caches it in
 * elementProperty, and later calls only reformat the text. play starts a repeating Timer that
 * reports completion to the element, stop hides the view, and release undoes the timer, receiver,
 * pending messages and button-manager registration.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 时间元件<br/>
 * 用于显示时间<br/>
 */
public class TimeUI extends BaseElementView implements View.OnClickListener {
    private static final String TAG = TimeUI.class.getSimpleName();


    /**
     * Lifecycle marker: play sets PLAYING and stop sets STOPED, and doDraw skips drawing only in
     * STOPED.
     */
    State state = State.NONE;

    /**
     * Period in milliseconds of the completion timer started by play, which is also its first
     * delay.
     */
    private int timeout = 6000;
    private Timer timer;
    /**
     * Holds the result of isHHmmFormat from setElement. HandlerCallback uses it to decide whether
     * to re-arm every second, and release uses it to decide whether a receiver must be
     * unregistered.
     */
    private boolean isHHmmFormat = false;
    /**
     * Null until the first setTextView call; once set, the style is never rebuilt, only the text.
     */
    private ElementProperty elementProperty = null;
    private TextView innerView;

    /**
     * 更新时间Handler
     */
    private Handler mWorkHandler;
    /**
     * 注册广播接收器
     */
    private TimeChangeReceiver mTimeChangeReceiver;

    public TimeUI(Context context) {
        super(context);

        // The text child fills the element with no margins.
        innerView = new TextView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(innerView, lparams);

        // Registered with the shared ButtonEventManager here and removed again in release.
        ButtonEventManager.getInstance().addBaseElementView(this);
        setOnClickListener(this);
        // Handler(Callback) binds to the looper of the constructing thread, so every text update
        // runs on that thread.
        mWorkHandler = new Handler(new HandlerCallback());

    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // isHHmmFormat reads element data, so it must come after super.setElement.
        this.isHHmmFormat = isHHmmFormat();
        if (isHHmmFormat) {
            registerTimeTick();
        }

        // First refresh after 500 ms. For other formats this message starts the per-second loop in
        // HandlerCallback; for HH:mm it only draws the first text until the next minute tick.
        mWorkHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void play() {
        // Cancelling first means repeated play calls never leave two timers reporting completion.
        cancelTimer();
        // Daemon timer, so it does not keep the process alive. The task first runs after timeout
        // ms and then every timeout ms, e.g. at 6 s, 12 s and 18 s with the default 6000, each
        // time passing the element id and false to onComplete.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {

                if (element != null)
                    element.onComplete(element.getElementData().get("id"),
                            false);
            }

        }, timeout, timeout);

        setVisibility(View.VISIBLE);
        // The child is resized to this view's layout width and height, so layout params must
        // already be set before play.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                params.width, params.height);

        lparams.setMargins(0, 0, 0, 0);
        innerView.setLayoutParams(lparams);
        // The child is made visible only on the transition into PLAYING.
        if (state != State.PLAYING) {
            innerView.setVisibility(View.VISIBLE);
        }

        state = State.PLAYING;

    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled tasks from the timer's queue before the reference is
            // cleared.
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
        // Only the timer, visibility and state change here; the handler and any receiver keep
        // refreshing the text until release.
        setVisibility(View.GONE);
        innerView.setVisibility(View.GONE);

        state = State.STOPED;

    }

    @Override
    public void release() {
        cancelTimer();
        if (isHHmmFormat) {
            unregisterTimeTick();
        }
        if (mWorkHandler != null) {
            // Passing null removes every pending message, which ends the self-rearming per-second
            // loop.
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        ButtonEventManager.getInstance().removeBaseElementView(this);
        try {
            // Exceptions while removing children are ignored.
            this.removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = this.getLayoutParams();

                // Renders the view into a new offscreen ARGB bitmap of its layout size, then
                // copies it onto the given canvas at the view's window position. For example, a
                // 200x80 view at (30, 40) lands in the rect (30,40)-(230,120).
                Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
                        Bitmap.Config.ARGB_8888);


                final Canvas tempC = new Canvas(bmp);
                this.draw(tempC);

                int[] location = new int[2];
                this.getLocationInWindow(location);

                Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
                        location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);

                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

                // The bitmap is allocated on every call, so it is recycled right after the copy.
                bmp.recycle();
            }
        } catch (Exception e) {
            // Any failure, for example missing layout params, is logged and that frame is skipped.
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        // This element is always drawn on top.
        return true;
    }

    /**
     * 判断是否是 HH:mm 格式
     */
    private boolean isHHmmFormat() {
        // Only an exact "HH:mm" counts; "H:mm" or "HH:mm:ss" use the per-second refresh instead.
        ElementData elementData = element.getElementData();
        return elementData != null
                && TextUtils.equals(elementData.get("format"), "HH:mm");
    }

    @SuppressLint("SimpleDateFormat")
    private void setTextView() {
        ElementData item = element.getElementData();
        ElementProperty prop = this.elementProperty;
        // First call: parse every style value from element data and apply it to the child.
        if (prop == null) {
            prop = new ElementProperty();
            prop.format = item.get("format");
            if (prop.format == null) {
                // A missing format falls back to hours, minutes and seconds.
                prop.format = "HH:mm:ss";
            }
            prop.backColor = 0xFF000000;
            try {
                // The stored colour is an integer string, and subtracting 0x01000000 gives the
                // ARGB int; e.g. "16777215" yields -1, which is 0xFFFFFFFF. A missing or
                // non-numeric value keeps opaque black and is logged.
                prop.backColor = Integer.parseInt(item.get("backcolor"))
                        - 0x01000000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            prop.foreColor = Color.WHITE;
            try {
                // Same conversion for the text colour; it falls back to white if parsing fails.
                prop.foreColor = Integer.parseInt(item.get("forecolor"))
                        - 0x01000000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            prop.fontName = item.get("font");

            // A missing "fontselfadaption" value parses as false, which selects the fixed font
            // size.
            prop.isAutofontSize = Boolean.parseBoolean(item
                    .get("fontselfadaption"));
            if (prop.isAutofontSize) {
                if (prop.fontSize <= 1) {// 设置 fontsize
                    SimpleDateFormat sampleFormat = new SimpleDateFormat(
                            prop.format);
                    String text = sampleFormat.format(new Date());
                    prop.fontSize = Utils.dateAutoSetTextSize(new Paint(), text,
                            element.width, element.height);
                }
            } else {
                // The fixed size is 40 unless "fontsize" parses as a float.
                prop.fontSize = 40;
                try {
                    prop.fontSize = Float.parseFloat(item.get("fontsize"));
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            prop.bold = Boolean.parseBoolean(item.get("bold"));
            prop.italic = Boolean.parseBoolean(item.get("italic"));
            prop.transparent = Boolean
                    .parseBoolean(item.get("transparent"));
            // Transparent overrides any parsed background colour with fully transparent 0.
            if (prop.transparent) {
                prop.backColor = 0x00000000;
            }

            this.elementProperty = prop;

            innerView.setBackgroundColor(prop.backColor);
            innerView.setTextSize(prop.fontSize);
            innerView.setTextColor(prop.foreColor);
            Typeface mTypeFace = Typeface.create(Typeface.SANS_SERIF,
                    Typeface.NORMAL);
            // SANS_SERIF NORMAL has style 0, so bold plus italic gives BOLD|ITALIC, which is 3.
            int mFontStyle = mTypeFace.getStyle();
            if (prop.bold) {
                mFontStyle |= Typeface.BOLD;
            }

            if (prop.italic) {
                mFontStyle |= Typeface.ITALIC;
            }

            innerView.setTypeface(Typeface.create(mTypeFace, mFontStyle));
            innerView.setGravity(Gravity.CENTER);

            if (prop.format == null) {
                prop.format = "HH:mm:ss";
            }

            if (prop.isAutofontSize) {
                SimpleDateFormat format = new SimpleDateFormat(
                        prop.format);
                // Every digit is replaced by 0 before measuring, e.g. "12:34:56" becomes
                // "00:00:00", so the fitted size depends only on the format and not on the current
                // time.
                String content = format.format(new Date());
                // 替换数字为0
                content = content.replaceAll("\\d", "0");

                ViewGroup.LayoutParams params = this.getLayoutParams();

                // Fits the sample text into 90% of the layout width and 70% of its height,
                // replacing the size set above.
                float textSize = Utils.dateAutoSetTextSize2(innerView.getPaint(),
                        content, params.width * 0.90f,
                        params.height * 0.70f);
                innerView.setTextSize(textSize);
            }
        }

        // Runs on every call, cached or not, and shows the current time in the cached format.
        SimpleDateFormat format = new SimpleDateFormat(prop.format);
        String content = format.format(new Date());
        innerView.setText(content);

    }

    @Override
    public void onClick(View v) {
        // Only clicks on this view itself open the full-screen date and time dialog.
        if (v == this) {
            FullScreenDateTimeDialog fullScreenDateTimeDialog = new FullScreenDateTimeDialog(getContext());
            fullScreenDateTimeDialog.show();
        }
    }


    public void registerTimeTick() {
        IntentFilter s_intentFilter = new IntentFilter();
        s_intentFilter.addAction(Intent.ACTION_TIME_TICK);// 每分钟广播
        s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);//时区改变广播
        s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);// 系统设置了时间
        // Each call stores a new receiver in the field, and unregisterTimeTick unregisters only
        // the one stored last.
        mTimeChangeReceiver = new TimeChangeReceiver();
        getContext().registerReceiver(mTimeChangeReceiver, s_intentFilter);
    }

    public void unregisterTimeTick() {
        if (mTimeChangeReceiver != null) {
            getContext().unregisterReceiver(mTimeChangeReceiver);
        }
    }

    /**
     * 时间更新广播
     */
    private class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the minute tick triggers a refresh; time-set and timezone broadcasts are
            // received but only logged.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK) && mWorkHandler != null) {
                mWorkHandler.sendEmptyMessage(0);
            }
            Log.e(TAG, "ACTION_TIME_TICK " + intent.getAction() + ","
                    + DateUtil.getDateFormat(DateUtil.formatHM, new Date()));
        }
    }


    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            setTextView();
            if (!isHHmmFormat) {
                // Delays until the next whole second; e.g. at a time ending in 12345 ms the
                // remainder is 345, so the next update comes in 655 ms. HH:mm mode does not re-arm
                // and relies on the minute-tick receiver.
                mWorkHandler.sendEmptyMessageDelayed(0, (1000 - System.currentTimeMillis() % 1000));
            }

            return true;
        }
    }


    /**
     * Style values parsed once from element data and kept for later text refreshes.
     */
    private class ElementProperty {
        public int backColor;
        public int foreColor;
        public String fontName;
        public float fontSize = 40;// textSize
        public boolean bold;
        public boolean italic;
        public boolean isAutofontSize = false;// 是否自适应大小
        public boolean transparent;// 是否透明
        public String format;// 时间格式信息
    }
}
