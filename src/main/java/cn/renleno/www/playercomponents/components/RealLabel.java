/*
 * Shows pushed real-time text over the program. A realdata setdata action hands Words to the inner
 * RealLabelView, and the label then becomes visible on the UI thread. If "showtime" is positive, a
 * Timer hides it again that many seconds later. setElement configures the background and delay and
 * starts the label hidden, and doDraw copies the label's drawing cache onto a supplied canvas at
 * its window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.models.realdata.Words;
import cn.renleno.www.playercomponents.components.util.RealLabelView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.Timer;
import java.util.TimerTask;

public class RealLabel extends BaseElementView {
    private Words words;
    private State state = State.NONE;

    private boolean transparent = true;
    /**
     * Seconds before automatic hiding, from "showtime"; 0 (also when missing or non-numeric)
     * disables hiding.
     */
    private int delay = 0;
    private boolean canHide = false;

    private RealLabelView textView;

    private Timer timer;

    /**
     * Reference to this view, used to post work to the UI thread from the anonymous Runnables and
     * the TimerTask.
     */
    private RealLabel reallabel;

    public RealLabel(Context context) {
        super(context);
        textView = new RealLabelView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(lparams);
        addView(textView);
        reallabel = this;
    }

    @Override
    public void setElement(Element element) {
        try{
            super.setElement(element);

            ElementData elementData = element.getElementData();
            String bg = elementData.get("backcolor");

            // parseBoolean yields false for a missing value, so the colour branch runs unless
            // "transparent" is literally true.
            transparent = Boolean.parseBoolean(elementData.get("transparent"));
            if (!transparent){
                if(TextUtils.isEmpty(bg) || bg.equalsIgnoreCase("null")){
                    //如果直接没有背景色字段，把背景色作为透明处理
                }else{
                    try{
                        // "backcolor" must be a decimal integer string; anything else is logged
                        // and the background left unchanged.
                        setBackgroundColor(Integer.parseInt(bg) - 0x1000000);
                    } catch (Exception e){
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }
            } else {
                setBackgroundColor(Color.TRANSPARENT);
            }

            String str_showtime = elementData.get("showtime");
            if (!TextUtils.isEmpty(str_showtime)){
                try{
                    delay = Integer.parseInt(str_showtime);
                }catch (Exception e){
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            textView.setElement(element);

            // The label starts hidden; it appears on play() or when data arrives.
            setVisibility(GONE);
        } catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData action){
        if ("setdata".equals(action.get("action")) && "realdata".equals(action.get("type"))){

            RealDataModel dataModel = action.getRealdatamodel();

            if (dataModel != null){
                // Only type 0 updates the display, but any non-null realdata model returns true,
                // so other types are consumed without effect.
                if (dataModel.getType() == 0){
                    // Cancelling first restarts the countdown: with showtime 5, data at 0 s
                    // schedules a hide at 5 s, and new data at 3 s cancels it and hides at 8 s.
                    cancelTimer();
                    words = dataModel.getWords();
                    textView.display(words);

                    // Posting runs the visibility change and autoHide on the UI thread, in that
                    // order, so autoHide sees VISIBLE.
                    reallabel.post(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(VISIBLE);
                            autoHide();
                        }
                    });
                }
                return true;
            }
        }

        return false;
    }

    private void autoHide(){
        boolean isVisible = (getVisibility() == View.VISIBLE);
        if (delay > 0 && isVisible){
            // Null words hide the label at once instead of waiting.
            if (words == null){
                setVisibility(GONE);
            } else {
                startTimer();
            }
        }
    }

    private void startTimer(){
        cancelTimer();

        // A cancelled Timer cannot take new tasks, so cancelTimer nulls it and a fresh one is made
        // here.
        if (timer == null) timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the hide is posted back to the
                // view.
                reallabel.post(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                });
            }
        }, delay * 1000);
    }

    private void cancelTimer(){
        try{
            if (timer != null){
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }catch (Exception e){

            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        // play() shows the label without starting the auto-hide countdown.
        textView.play();
        textView.setVisibility(VISIBLE);
        state = State.PLAYING;

    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        textView.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            removeAllViews();
        } catch (Exception e) {

        }
        cancelTimer();
        textView = null;
    }
    @Override
    public void doDraw(Canvas canvas){
        try{
            // Drawing continues while paused; only the stopped state skips it.
            if (state != State.STOPED){
                setDrawingCacheEnabled(true);

                Bitmap bmp = getDrawingCache();

                int[] location = new int[2];
                getLocationInWindow(location);
                // E.g. a view at window position (100, 50) sized 300×80 gives destination (100,
                // 50, 400, 130), with the whole view as source.
                Rect destRect = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
                Rect srcRect = new Rect(0, 0, getWidth(), getHeight());

                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                bmp.recycle();
                // Turning the cache off after each draw makes the next call rebuild it from
                // current content; any exception, such as a null cache, is logged and the frame
                // skipped.
                setDrawingCacheEnabled(false);
            }
        } catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost(){
        return true;
    }


}
