/*
 * Shows the current date or time as text in a TextView that fills this element, using a
 * SimpleDateFormat pattern and style values read once from the element's first item. setElement
 * registers a broadcast receiver, and each minute tick it receives posts a message to a Handler
 * whose callback rebuilds the text through buildBitmap. play starts a daemon Timer that reports
 * completion to the element every timeout milliseconds, and builds the text only when the view is
 * not already playing. stop cancels that timer and hides the views, and release unregisters the
 * receiver and drops pending tick messages.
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
import java.util.Timer;
import java.util.TimerTask;

public class DateUI extends BaseElementView implements View.OnClickListener {

    /**
     * Lifecycle marker: play compares it with PLAYING to decide whether to rebuild the text, and
     * doDraw draws nothing while it is STOPED.
     */
    State state = State.NONE;

    private TextView innerView;
    private Timer timer;
    /**
     * Milliseconds, used as both the first delay and the period of the completion timer: with 6000
     * the element gets onComplete at about 6 s, 12 s, 18 s and so on after play.
     */
    private int timeout = 6000;
    /**
     * Filled on the first buildBitmap call and reused afterwards, so the item data is parsed only
     * once for the life of this view.
     */
    private ElementProperty elementProperty = null;

    /**
     * Registers the view with ButtonEventManager, and release removes it again; the click listener
     * set here has an empty handler.
     */
    public DateUI(Context context) {
        super(context);
        innerView = new TextView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(innerView, lparams);
        ButtonEventManager.getInstance().addBaseElementView(this);
        setOnClickListener(this);
    }

    @Override
    public void setElement(Element pElement) {
        super.setElement(pElement);
        // Each call makes a new Handler and receiver and overwrites both fields, so
        // unregisterTimeTick reaches only the latest receiver.
        registerTimeTick();
    }

    @Override
    public boolean doAction(ActionData actionData) {
        // Accepts no actions; every request is reported as not handled.
        return false;
    }

    @Override
    public void play() {

        // Cancels any timer from an earlier play so repeated play calls don't leave several
        // completion timers running.
        cancelTimer();
        // The argument true makes the timer thread a daemon, so it alone does not keep the process
        // alive.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // The task runs on the timer thread, not the UI thread, so it checks that an
                // element is still attached before reporting.
                if (element == null) {
                    return;
                }
                element.onComplete(DateUI.this.element.getElementData().get("id"), false);
            }
        };
        // First run after timeout milliseconds, then repeated every timeout milliseconds until
        // cancelTimer.
        timer.schedule(task, timeout, timeout);

        setVisibility(VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Copies this view's own layout size onto the inner TextView; getLayoutParams must be
        // non-null here or play throws.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        innerView.setLayoutParams(lparams);
        // Text is built only on entry into PLAYING; while already playing, minute ticks keep it
        // current instead.
        if (state != State.PLAYING) {
            buildBitmap();
            innerView.setVisibility(VISIBLE);
        }
        state = State.PLAYING;
    }

    /**
     * Cancel stops future runs, purge drops cancelled tasks from the queue, and nulling the field
     * lets the next call see that no timer exists.
     */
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
        cancelTimer();
        setVisibility(GONE);
        innerView.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Unregisters the receiver and clears queued tick messages before removing the child
        // views, so no late buildBitmap runs on a released view; errors from removeAllViews are
        // ignored.
        unregisterTimeTick();
        if (mWorkHandler != null)
            mWorkHandler.removeCallbacksAndMessages(null);
        ButtonEventManager.getInstance().removeBaseElementView(this);
        try {
            removeAllViews();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Copies this view's drawing cache into the given canvas at its window position, sized
        // from the layout params: a view at (100, 50) with params 300x80 fills the destination
        // rect (100, 50, 400, 130). Any exception is logged and the frame is left undrawn.
        try {
            if (state == State.STOPED) {
                return;
            }
            setDrawingCacheEnabled(true);
            Bitmap bmp = getDrawingCache();
            int[] location = new int[2];
            getLocationInWindow(location);
            ViewGroup.LayoutParams params = getLayoutParams();
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            Rect destRect = new Rect(location[0], location[1], location[0]
                    + params.width, location[1] + params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            setDrawingCacheEnabled(false);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    private void buildBitmap() {
        // Only the first item is read; List.get(0) throws if the element has no items.
        ItemData itemData = element.getElementData().getItems().get(0);

        ElementProperty eleProp = elementProperty;
        if (eleProp == null) {
            eleProp = new ElementProperty();
            eleProp.format = itemData.get("format");
            // Turns each 'D' into 'd', which SimpleDateFormat reads as day of month rather than
            // day of year: "yyyy-MM-DD" becomes "yyyy-MM-dd".
            eleProp.format = eleProp.format.replace('D', 'd').replace('D', 'd');

            eleProp.backColor = Color.TRANSPARENT;
            // An empty backcolor keeps the transparent default; a value that fails to parse is
            // logged and the default is kept too.
            try {
                if (!StringUtil.isEmpty(itemData.get("backcolor")))
                    eleProp.backColor = Color.parseColor(ColorUtil.toColorString(itemData.get("backcolor")));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            eleProp.foreColor = Color.BLACK;
            try {
                if (!StringUtil.isEmpty(itemData.get("fontColor")))
                    eleProp.foreColor = Color.parseColor(ColorUtil.toColorString(itemData.get("fontColor")));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            eleProp.fontName = itemData.get("font");
            eleProp.fontSize = 40;
            // A missing or unparsable fontsize throws inside parseFloat, is logged, and leaves the
            // size at 40.
            try {
                eleProp.fontSize = Float.parseFloat(itemData.get("fontsize"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            String horizontalPosition = itemData.get("horizontalposition");
            // Matching ignores case; left maps to START, right to END, and anything else, null
            // included, centres horizontally. Vertical position follows the same pattern with top,
            // bottom and centre.
            if (StringUtil.equalsIgnoreCase("left", horizontalPosition)) {
                eleProp.horizontalPosition = Gravity.START;
            } else if (StringUtil.equalsIgnoreCase("right", horizontalPosition)) {
                eleProp.horizontalPosition = Gravity.END;
            } else {
                eleProp.horizontalPosition = Gravity.CENTER_HORIZONTAL;
            }
            String verticalPosition = itemData.get("verticalposition");
            if (StringUtil.equalsIgnoreCase("top", verticalPosition)) {
                eleProp.verticalPosition = Gravity.TOP;
            } else if (StringUtil.equalsIgnoreCase("bottom", verticalPosition)) {
                eleProp.verticalPosition = Gravity.BOTTOM;
            } else {
                eleProp.verticalPosition = Gravity.CENTER_VERTICAL;
            }
            // Boolean.parseBoolean gives true only for "true" in any case, so a missing key means
            // false.
            eleProp.bold = Boolean.parseBoolean(itemData.get("bold"));
            eleProp.italic = Boolean.parseBoolean(itemData.get("italic"));
            eleProp.underline = Boolean.parseBoolean(itemData.get("underline"));
            eleProp.transparent = Boolean.parseBoolean(itemData.get("transparent"));
            // The transparent flag wins over any backcolor parsed above.
            if (eleProp.transparent) {
                eleProp.backColor = Color.TRANSPARENT;
            }
            elementProperty = eleProp;
        }
        // TextView.setTextSize takes scaled pixels, so 40 means 40 sp.
        innerView.setTextSize(eleProp.fontSize);
        innerView.setTextColor(eleProp.foreColor);

        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
        // Style flags are ORed onto NORMAL: bold and italic together give BOLD_ITALIC, and the
        // final typeface is created from the sans-serif base with that style.
        int style = Typeface.NORMAL;
        if (eleProp.bold) {
            style |= Typeface.BOLD;
        }
        if (eleProp.italic) {
            style |= Typeface.ITALIC;
        }
        if (eleProp.underline) {
            // The underline flag is set on the TextView's own paint and stays set across later
            // rebuilds.
            innerView.getPaint().setUnderlineText(true);
        }
        innerView.setTypeface(Typeface.create(font, style));
        innerView.setBackgroundColor(eleProp.backColor);
        // Combines both axes, for example left and top give START | TOP.
        int gravity = eleProp.horizontalPosition | eleProp.verticalPosition;
        innerView.setGravity(gravity);

        // A new formatter formats the current time on every call, so each minute tick shows the
        // time of that tick.
        SimpleDateFormat sdf = new SimpleDateFormat(eleProp.format);
        String dateStr = sdf.format(new Date());
        innerView.setText(dateStr);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Plain holder for the parsed style values; buildBitmap overwrites every field's default when
     * it fills the cache.
     */
    private class ElementProperty {
        public String format;
        public int backColor;
        public int foreColor;
        public String fontName;
        public float fontSize = 0;
        public int horizontalPosition = Gravity.START;
        public int verticalPosition = Gravity.TOP;
        public boolean bold;
        public boolean italic;
        public boolean underline;
        public boolean transparent;
    }


    private Handler mWorkHandler;
    private TimeChangeReceiver mTimeChangeReceiver;

    public void registerTimeTick() {
        // Handler(Callback) binds to the calling thread's Looper, so the callback, and with it
        // buildBitmap, runs on the thread that called setElement.
        mWorkHandler = new Handler(new HandlerCallback());

        IntentFilter s_intentFilter = new IntentFilter();
        s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
        s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mTimeChangeReceiver = new TimeChangeReceiver();
        getContext().registerReceiver(mTimeChangeReceiver, s_intentFilter);
    }

    public void unregisterTimeTick() {
        // Unregisters only when registerTimeTick has created a receiver.
        if (mTimeChangeReceiver != null) {
            getContext().unregisterReceiver(mTimeChangeReceiver);
        }
    }

    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Any message rebuilds the text; returning true marks it handled.
            buildBitmap();
            return true;
        }
    }

    private class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Time-zone and clock-change broadcasts also reach this receiver, but only the
            // per-minute TIME_TICK triggers a rebuild.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK)) {
                if (mWorkHandler != null) {
                    mWorkHandler.sendEmptyMessage(0);
                }
            }
        }
    }
}
