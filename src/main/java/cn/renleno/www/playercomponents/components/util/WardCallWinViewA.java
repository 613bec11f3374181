/*
 * Shows one call description at a time in a single bold, centred text view, either inside this
 * view or in a floating dialog placed at the element's position. A Handler loop drives the
 * display. With speech on, SHOW_TEXT shows a call and queues its text on a voicer, and onAfter
 * posts the next SHOW_TEXT once speaking ends. With speech off, SHOW moves to the next call every
 * five seconds. Both paths take calls from getNextRtcCallModel, which walks the inherited
 * dataQueue in ascending time order and wraps around; when the queue is empty the text and
 * background are cleared, the dialog is hidden and the loop polls again each second.
 */
package cn.renleno.www.playercomponents.components.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.WardCallWin;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.QueueCallUtil;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;

public class WardCallWinViewA extends WardCallWinView implements OnQueueListener<String> {
    private Context context;
    private final int SHOW_TEXT=1;
    private final int SHOW=2;
    protected QueueCallVoicer<String> queueCallUtil;
    /**
     * Read from the element data in setElement; it chooses dialog or in-view display and also
     * turns off blinking in dialog mode.
     */
    private boolean showDialog=false;
    private WardCallDialog wardCallDialog;
    private android.widget.TextView textView;
    /**
     * Cursor of getNextRtcCallModel: time and key of the call it last returned, reset to 0 and
     * null when the cycle wraps or the queue empties.
     */
    private long lastTime=0;
    private String lastKey=null;

    public WardCallWinViewA(Context context, String winname, WardCallWin wardCallWin) {
        super(context, winname, wardCallWin);
        this.context=context;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            // parseBoolean gives true only for "true" in any letter case, so a missing key leaves
            // dialog mode off; an exception is logged and showDialog stays false.
            showDialog = Boolean.parseBoolean(element.getElementData().get("showDialog"));
        } catch (Exception ex){
            ComponentLogWriter.getLogWriter().log(ex);
        }
        // The first message is posted before addShowView runs, but it is handled only after
        // control returns to the handler's looper, so when setElement runs on that thread textView
        // already exists.
        if (isspeech) {
            initQueueCallUtil();
            handler.sendEmptyMessage(SHOW_TEXT);
        } else {
            handler.sendEmptyMessage(SHOW);
        }
        View mView=addShowView();
        if (showDialog){
            // In dialog mode the content goes into a dialog window sized and placed from the
            // element, not into this view.
            wardCallDialog=new WardCallDialog(getContext(), R.style.elementDialog);
            wardCallDialog.setWindowManagerLayout(element);
            wardCallDialog.setContentView(mView);
        } else{
            FrameLayout.LayoutParams lparams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            addView(mView,lparams);
        }
    }

    private View addShowView(){
        LinearLayout mContentView=new LinearLayout(getContext());
        if (showDialog){
            mContentView.setBackgroundColor(Color.GRAY);
        }
        mContentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(linearparams);
        // The text view takes the element's exact width and height, the same size doDraw uses for
        // its bitmap.
        LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(element.width,element.height);
        lparams.setMargins(0,0,0,0);
        textView=new android.widget.TextView(context);
        textView.setGravity(Gravity.CENTER);
        TextPaint textPaint=textView.getPaint();
        textPaint.setFakeBoldText(true);
        textView.setTextSize(textsize);
        textView.setTextColor(textcolor);
        mContentView.addView(textView,lparams);
        return mContentView;
    }

    public void initQueueCallUtil() {
        // Registers this object so the voicer calls onAfter after each spoken item, which is what
        // moves the SHOW_TEXT loop on.
        queueCallUtil = new QueueCallUtil<String>(context, 1, 1000);
        queueCallUtil.setOnQueueListener(this);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RtcCallModel rtcCallModel;

            switch (msg.what) {
                // Speech path: unlike SHOW, showing a call posts no next message here; the loop
                // continues from onAfter.
                case SHOW_TEXT:
                    rtcCallModel = getNextRtcCallModel();
                    // Null also comes back at wrap-around while the queue still holds calls; then
                    // the last text stays on screen and the earliest call shows again after the
                    // one-second wait.
                    if (rtcCallModel == null) {
                        if (dataQueue.size() == 0) {
                            textView.setText("");
                            textView.setBackgroundColor(Color.TRANSPARENT);
                            if (wardCallDialog!=null) {
                                wardCallDialog.hide();
                            }
                        }

                        // On every empty poll the voicer is shut down and rebuilt before the next
                        // check.
                        if (queueCallUtil != null) {
                            queueCallUtil.shutdown();
                            queueCallUtil = null;
                        }
                        initQueueCallUtil();
                        handler.sendEmptyMessageDelayed(SHOW_TEXT, 1000);
                    } else {
                        textView.setText(rtcCallModel.getCallDesc());
                        // With isTransparent the inherited background is kept; otherwise the
                        // colour follows the call type.
                        if (!isTransparent) {
                            textView.setBackgroundColor(colViewBackColor(rtcCallModel.getCallType()));
                        }

                        // Blinking runs only when the text is shown inside this view.
                        if (!showDialog) {
                            AlphaAnimation alphaAnimation = setItemAnimation(textView, twinklenum, textcolor, textcolor);
                            if (alphaAnimation != null)
                                textView.startAnimation(alphaAnimation);
                        }
                        textView.bringToFront();

                        if (wardCallDialog!=null) {
                            wardCallDialog.show();
                        }

                        // The shown description is queued with value 100 and speaking starts; the
                        // voicer's onAfter callback then schedules the next call.
                        QueueCallVoicer.CallData<String> callData=new QueueCallVoicer.CallData<String>(rtcCallModel.getCallDesc(),true);
                        if (queueCallUtil!=null){
                            queueCallUtil.add(callData,100);
                            queueCallUtil.startSpeak();
                        }
                    }
                    break;
                // Non-speech path: a shown call stays for five seconds, and an empty result is
                // retried after one second.
                case SHOW:
                    rtcCallModel = getNextRtcCallModel();
                    if (rtcCallModel == null) {
                        if (dataQueue.size() == 0) {
                            textView.setText("");
                            textView.setBackgroundColor(Color.TRANSPARENT);
                            if (wardCallDialog!=null) {
                                wardCallDialog.hide();
                            }
                        }

                        handler.sendEmptyMessageDelayed(SHOW, 1000);
                    } else {
                        textView.setText(rtcCallModel.getCallDesc());
                        if (!isTransparent) {
                            textView.setBackgroundColor(colViewBackColor(rtcCallModel.getCallType()));
                        }

                        if (!showDialog) {
                            AlphaAnimation alphaAnimation = setItemAnimation(textView, twinklenum, textcolor, textcolor);
                            if (alphaAnimation != null)
                                textView.startAnimation(alphaAnimation);
                        }
                        textView.bringToFront();

                        if (wardCallDialog!=null) {
                            wardCallDialog.show();
                        }
                        handler.sendEmptyMessageDelayed(SHOW, 5000);
                    }
                    break;
            }
        }
    };

    /**
     * 获取下一条呼叫信息
     */
    public RtcCallModel getNextRtcCallModel() {
        // Returns the next call after lastTime, equal times by key, so calls come out in
        // ascending time order. For times 10, 30, 20 with lastTime 0, the results are 10, then 20,
        // then 30, then null (lastTime resets to 0), then 10 again.
        RtcCallModel rtcCallModel = null;
        // An empty queue resets the cursor so the next call found starts from the earliest time.
        if (dataQueue.size() == 0) {
            lastTime = 0;
            lastKey = null;
            return rtcCallModel;
        }
        long minTemp = 0;
        String minKey = null;
        for (String key : dataQueue.keySet()) {
            RtcCallModel tempRtcCallModel = dataQueue.get(key);
            long time = tempRtcCallModel.getTime();
            // Calls with equal time are taken one after another in ascending key order.
            if (time > lastTime || (time == lastTime && lastKey != null && key.compareTo(lastKey) > 0)) {
                long tempTime = time - lastTime;
                // A null rtcCallModel means nothing has been picked yet.
                if (rtcCallModel == null || tempTime < minTemp || (tempTime == minTemp && key.compareTo(minKey) < 0)) {
                    minTemp = tempTime;
                    minKey = key;
                    rtcCallModel = tempRtcCallModel;
                }
            }
        }
        // When nothing lies after the cursor, resetting it makes the next call start over from the
        // earliest, and the null return tells the handler there is nothing to show on this tick.
        if (rtcCallModel != null) {
            lastTime = rtcCallModel.getTime();
            lastKey = minKey;
        } else {
            lastTime = 0;
            lastKey = null;
        }
        return rtcCallModel;
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void play() {
        // Only makes the view visible; super.play is not called.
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
        // Cleared after super.release so no queued SHOW or SHOW_TEXT runs against removed views.
        handler.removeCallbacksAndMessages(null);
        if (queueCallUtil != null) {
            queueCallUtil.shutdown();
            queueCallUtil = null;
        }

        // The dialog exists only in dialog mode, so it is dismissed only then.
        if (showDialog && wardCallDialog!=null) {
            wardCallDialog.dismiss();
        }

        try{
            removeAllViews();
        } catch (Exception ex){

        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        // In dialog mode the text view lives in the dialog window, so its current look is drawn
        // into a bitmap of the element's size and copied at the canvas origin. Source and
        // destination rectangles are equal, so there is no scaling, and the bitmap is recycled
        // right after the copy.
        if (wardCallDialog!=null) {
            Bitmap bmp = Bitmap.createBitmap(element.width, element.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            textView.draw(tempC);
            Rect destRect = new Rect(0, 0, element.width,
                    element.height);
            Rect srcRect = new Rect(0, 0, element.width,
                    element.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    protected void updata(RtcCallModel rtcCallModel) {

    }

    @Override
    protected void remove(RtcCallModel rtcCallModel) {

    }

    @Override
    protected void clear() {

    }

    @Override
    public void onBefore(String obj, boolean isCall) {

    }

    @Override
    public void onAfter(QueueCallVoicer.CallData<String> current, QueueCallVoicer.CallData<String> next) {
        // After each spoken item the voicer is rebuilt and any pending SHOW_TEXT is dropped, so
        // exactly one next step is scheduled, 800 ms later.
        if (handler!=null){
            if (queueCallUtil != null) {
                queueCallUtil.shutdown();
                queueCallUtil = null;
            }
            initQueueCallUtil();
            handler.removeMessages(SHOW_TEXT);
            handler.sendEmptyMessageDelayed(SHOW_TEXT,800);
        }
    }

    @Override
    public void onAllDone() {
    }

    @Override
    public String tranString(String obj, boolean isEnglish) {
        // Text is spoken exactly as shown, with no translation or tag stripping.
        return obj;
    }

    /**
     * The dialog cannot be cancelled by touching outside or by the back key, since onBackPressed
     * does nothing, so it changes state only through the show, hide and dismiss calls made by the
     * outer view.
     */
    public class WardCallDialog extends Dialog {
        private final String TAG = WardCallDialog.class.getSimpleName();

        public WardCallDialog(@NonNull Context context) {
            super(context);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        }

        public WardCallDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        }

        protected WardCallDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        }

        public void setWindowManagerLayout(Element element) {
            // Gravity LEFT|TOP makes x and y offsets from the top-left corner, so the window
            // matches the element's rectangle; an element at 100,50 sized 400x80 gets a 400x80
            // window at 100,50.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = element.width;
            lp.height = element.height;
            lp.x = element.x;
            lp.y = element.y;
            getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
            getWindow().setAttributes(lp);
        }


        @Override
        public void onBackPressed() {
        }
    }
}
