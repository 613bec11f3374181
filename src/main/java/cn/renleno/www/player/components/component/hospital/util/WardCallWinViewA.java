/*
 * Shows the ward calls held in the inherited dataQueue one at a time, in a single bold, centred
 * TextView. The TextView sits either inside this layout or in a fixed-position dialog, depending
 * on the element's showDialog value. A Handler loop walks through the calls in time order using
 * getNextRtcCallModel, whose lastTime and lastKey cursor persists between ticks. Without speech
 * the loop advances every five seconds on its own. With speech each shown call is queued for
 * speaking, and the next tick is posted from onAfter once speaking finishes. release stops the
 * loop, unregisters from the speech queue and dismisses the dialog.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.WardCallWin;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import java.util.Iterator;

public class WardCallWinViewA extends WardCallWinView implements OnQueueListener<String> {

    /**
     * Message codes: SHOW_TEXT drives the speaking loop and SHOW drives the silent loop.
     */
    private final int SHOW_TEXT = 1;
    private final int SHOW = 2;
    private Context context;
    private boolean showDialog = false;
    private WardCallDialog wardCallDialog;
    /**
     * Cursor for getNextRtcCallModel: the time and key of the call last shown, where 0 and null
     * mean start again from the earliest call after time 0.
     */
    private long lastTime = 0;
    private String lastKey = null;

    public WardCallWinViewA(Context context, String key, WardCallWin wardCallWin) {
        super(context, key, wardCallWin);
        this.context = context;
    }

    @Override
    public void setElement(Element model) {
        super.setElement(model);
        try {
            // Boolean.parseBoolean gives true only for "true" in any letter case, and false for
            // null or any other text, so the catch only covers a failure while reading the element
            // data.
            showDialog = Boolean.parseBoolean(model.getElementData().get("showDialog"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Only one loop is started, SHOW_TEXT when speech is on and SHOW otherwise. When
        // setElement runs on the Handler's looper thread, the message is handled after setElement
        // returns, so textView, created below by addShowView, exists by then.
        if (isspeech) {
            initQueueCallUtilFactory();
            handler.sendEmptyMessage(SHOW_TEXT);
        } else {
            handler.sendEmptyMessage(SHOW);
        }
        // In dialog mode the whole content view becomes the dialog's content, sized and placed at
        // the element's position; otherwise it fills this layout.
        View mView = addShowView();
        if (showDialog) {
            wardCallDialog = new WardCallDialog(getContext(), R.style.elementDialog);
            wardCallDialog.setWindowManagerLayout(model);
            wardCallDialog.setContentView(mView);
        } else {
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(mView, lparams);
        }
    }

    private void initQueueCallUtilFactory() {
        // Registers under QUEUE_TAG so that onAfter is called as each spoken item finishes;
        // release removes the registration again.
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
    }

    private TextView textView;

    private View addShowView() {
        LinearLayout mContentView = new LinearLayout(getContext());
        if (showDialog) {
            mContentView.setBackgroundColor(Color.GRAY);
        }
        mContentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(linearparams);
        // The TextView takes the element's own pixel size, which doDraw also uses for its bitmap.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(element.width, element.height);
        lparams.setMargins(0, 0, 0, 0);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(true);
        textView.setTextSize(textsize);
        textView.setTextColor(textcolor);
        mContentView.addView(textView, lparams);
        return mContentView;
    }

    /**
     * Queue changes are not pushed into the view here; the Handler loop reads dataQueue afresh on
     * every tick instead.
     */
    @Override
    protected void updata(RtcCallModel rtcCallModel) {

    }

    @Override
    protected void remove(RtcCallModel rtcCallModel) {

    }

    @Override
    protected void clear() {

    }

    /**
     * Picks the call whose time follows lastTime most closely.
     */
    public RtcCallModel getNextRtcCallModel() {
        // Calls at or before lastTime are skipped. For example, with lastTime 100 and times 90,
        // 130 and 120, the call at 120 wins with a gap of 20. The next call picks 130. The call
        // after that finds nothing and resets lastTime to 0, so the cycle starts again at 90. Calls
        // with the same time are taken one after another in ascending key order.
        RtcCallModel rtcCallModel = null;
        String minKey = null;
        if (dataQueue.size() != 0) {
            Iterator<String> iterator = dataQueue.keySet().iterator();
            // A null rtcCallModel means no candidate yet; a gap of zero is a call at lastTime.
            long minTemp = 0;
            while (iterator.hasNext()) {
                String key = iterator.next();
                RtcCallModel tempRtcCallModel = dataQueue.get(key);
                long time = tempRtcCallModel.getTime();
                // A call at exactly lastTime qualifies only when its key sorts after lastKey; with
                // lastKey null, as after a reset, only strictly later times qualify.
                if (time > lastTime || (time == lastTime && lastKey != null && key.compareTo(lastKey) > 0)) {
                    long tempTime = time - lastTime;
                    // The first qualifying call is taken outright. Later ones replace it only with
                    // a smaller gap or, on an equal gap, a smaller key, so the result does not
                    // depend on the map's iteration order.
                    if (rtcCallModel == null || tempTime < minTemp || (tempTime == minTemp && key.compareTo(minKey) < 0)) {
                        minTemp = tempTime;
                        minKey = key;
                        rtcCallModel = tempRtcCallModel;
                    }
                }
            }
        }
        if (rtcCallModel != null) {
            lastTime = rtcCallModel.getTime();
            lastKey = minKey;
        } else {
            lastTime = 0;
            lastKey = null;
        }
        return rtcCallModel;
    }

    /**
     * Built with the constructing thread's looper, so every tick, view update and cursor change
     * runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TEXT:
                    // A successful SHOW_TEXT tick does not reschedule itself; onAfter posts the
                    // next tick 800 ms after the spoken description ends.
                    final RtcCallModel rtcCallModel = getNextRtcCallModel();
                    if (rtcCallModel != null) {
                        textView.setText(rtcCallModel.getCallDesc());
                        if (!isTransparent)
                            textView.setBackgroundColor(colViewBackColor(rtcCallModel.getCallType()));
                        // Blinking is used only when the text sits in this layout, not in the
                        // dialog.
                        if (!showDialog) {
                            AlphaAnimation alphaAnimation = setItemAnimation(textView, twinklenum, textcolor, textcolor);
                            if (alphaAnimation != null)
                                textView.startAnimation(alphaAnimation);
                        }
                        textView.bringToFront();
                        if (wardCallDialog != null)
                            wardCallDialog.show();
                        CallData<String> callData = new CallData<String>(rtcCallModel.getCallDesc(), true);
                        // The description is queued for speech under QUEUE_TAG exactly as shown,
                        // since tranString returns it unchanged.
                        QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, 100);
                    } else {
                        // A null result with a non-empty queue means the cursor just wrapped: the
                        // last text stays up, and the retry one second later starts again from the
                        // earliest call. Only an empty queue clears the text, sets a transparent
                        // background and hides the dialog.
                        if (dataQueue.size() == 0) {
                            textView.setText("");
                            textView.setBackgroundColor(0);
                            if (wardCallDialog != null)
                                wardCallDialog.hide();
                        }
                        // Pending speech for this tag is dropped while no call is being shown.
                        QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
                        handler.sendEmptyMessageDelayed(SHOW_TEXT, 1000);
                    }
                    break;
                // The silent loop always reposts itself, waiting five seconds after showing a call
                // and one second while waiting or wrapping.
                case SHOW:
                    RtcCallModel rtcCallModel1 = getNextRtcCallModel();
                    if (rtcCallModel1 != null) {
                        textView.setText(rtcCallModel1.getCallDesc());
                        if (!isTransparent)
                            textView.setBackgroundColor(colViewBackColor(rtcCallModel1.getCallType()));
                        if (!showDialog) {
                            AlphaAnimation alphaAnimation = setItemAnimation(textView, twinklenum, textcolor, textcolor);
                            if (alphaAnimation != null)
                                textView.startAnimation(alphaAnimation);
                        }
                        textView.bringToFront();
                        if (wardCallDialog != null)
                            wardCallDialog.show();
                        handler.sendEmptyMessageDelayed(SHOW, 5000);
                    } else {
                        if (dataQueue.size() == 0) {
                            textView.setText("");
                            textView.setBackgroundColor(0);
                            if (wardCallDialog != null)
                                wardCallDialog.hide();
                        }
                        handler.sendEmptyMessageDelayed(SHOW, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean doAction(ActionData data) {
        return super.doAction(data);
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void release() {
        super.release();
        QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
        // Removing every pending message ends both loops, because each tick is what schedules the
        // next one.
        handler.removeCallbacksAndMessages(null);
        if (showDialog)
            if (wardCallDialog != null)
                wardCallDialog.dismiss();
        try {
            // Any exception from removing the child views is ignored.
            removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        // In dialog mode the text is not a child of this view. It is therefore rendered into a
        // temporary bitmap of the element's size and copied onto the canvas at the top-left
        // without scaling, and the bitmap is recycled right after drawing.
        if (wardCallDialog != null) {
            Bitmap bmp = Bitmap.createBitmap(element.width, element.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            textView.draw(tempC);
            Rect destRect = new Rect(0, 0, element.width, element.height);
            Rect srcRect = new Rect(0, 0, element.width, element.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * A dialog the user cannot dismiss: every constructor turns off both cancelling and
     * cancel-on-outside-touch, and onBackPressed does nothing.
     */
    public class WardCallDialog extends Dialog {
        private final String TAG = WardCallDialog.class.getSimpleName();

        public WardCallDialog(Context context) {
            super(context);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        public WardCallDialog(Context context, int themeResId) {
            super(context, themeResId);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        protected WardCallDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        /**
         * Sizes the window to the element and places it at the element's x and y. TOP|LEFT gravity
         * makes those values offsets from the top-left corner.
         */
        public void setWindowManagerLayout(Element element) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = element.width;
            lp.height = element.height;
            lp.x = element.x;
            lp.y = element.y;
            getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
            getWindow().setAttributes(lp);
        }

        @Override
        public void onBackPressed() {
        }
    }

    @Override
    public void onBefore(String obj, boolean isCall) {

    }

    @Override
    public void onAfter(CallData<String> current, CallData<String> next) {
        // Called when a spoken item finishes. Any remaining voice for the tag is dropped and any
        // pending SHOW_TEXT is removed first, so a one-second retry and this 800 ms post never
        // both stay queued.
        if (handler != null) {
            QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
            handler.removeMessages(SHOW_TEXT);
            handler.sendEmptyMessageDelayed(SHOW_TEXT, 800);
        }
    }

    @Override
    public void onAllDone() {

    }

    /**
     * Returns the queued text unchanged.
     */
    @Override
    public String tranString(String obj) {
        return obj;
    }
}
