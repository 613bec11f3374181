/*
 * A vertical LinearLayout that holds the ward-area calls currently in force and gives subclasses
 * shared styling and animation helpers. setElement reads colours, text sizes and blink count from
 * element data and hides the view. showCall and hideCallView add or drop calls in a map keyed by
 * device number, and every accessor here guards that map with one lock. Callers then read the
 * queue as a snapshot, look up the oldest expired call, or cycle through entries with
 * getNextWardAreaCallModel. speakBefore and speakAllDone are empty hooks that subclasses fill in
 * around speech.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.medical.wardarea.WardAreaCallModel;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class WardAreaCallBaseView extends LinearLayout {

    protected Context                          mContext;
    protected Element                          element;

    protected int                              blinkColor         = Color.WHITE;                 //闪烁颜色
    protected int                              blinkCount         = 5;                           //闪烁次数
    protected int                              sickRoomTextColor  = Color.WHITE;                 //病房文字颜色
    protected int                              callRunColor       = Color.WHITE;                 //呼叫类型文字颜色
    protected int                              callRunTextSize    = 21;                          //呼叫类型文字大小
    protected int                              sickRoomTextSize   = 21;                          //病房文字大小

    protected long                             hidetime           = 10000;                       //消失时间

    /**
     * Monitor guarding dataQueue and index; every queue access in this class takes it.
     */
    private Object                             lock               = new Object();

    /**
     * Calls keyed by device number in insertion order, so iteration starts at the oldest queued
     * call.
     */
    protected LinkedHashMap<String, WardAreaCallModel> dataQueue          = new LinkedHashMap<>();

    /**
     * Position of the entry last returned by getNextWardAreaCallModel.
     */
    private int                                index              = 0;

    public WardAreaCallBaseView(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setElement(Element element) {
        try {
            ElementData ed = element.getElementData();
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);
            // Each attribute is parsed in its own try block, so a missing or malformed value (say
            // a "twinklenum" of "abc") keeps only that field's default and logs the error while
            // the other attributes still load.
            try {
                blinkColor = Color.parseColor(ed.get("twinklecolor"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            try {
                blinkCount = Integer.parseInt(ed.get("twinklenum"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            try {
                sickRoomTextColor = Color.parseColor(ed.get("sickroomtextcolor"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            try {
                callRunColor = Color.parseColor(ed.get("callruncolor"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            try {
                callRunTextSize = Integer.parseInt(ed.get("callruntextsize"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            try {
                sickRoomTextSize = Integer.parseInt(ed.get("sickroomtextsize"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            // Stays hidden until a call is shown.
            setVisibility(View.GONE);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    public void  speakBefore(WardAreaCallModel wardAreaCallModel){

    }


    public void speakAllDone(){

    }

    public boolean showCall(WardAreaCallModel wardAreaCallModel) {
        boolean result = false;
        synchronized (lock){
            // A device that is already queued is not replaced, so its first entry and its time are
            // kept and false is returned; true means the call was newly added.
            if (!dataQueue.containsKey(
                    wardAreaCallModel.getDeviceNo())) {
                dataQueue.put(wardAreaCallModel.getDeviceNo(), wardAreaCallModel);
                result = true;
            }
        }
        return result;
    }

    public void hideCallView(WardAreaCallModel mWardAreaCallModel) {
        synchronized (lock){
            dataQueue.remove(mWardAreaCallModel.getDeviceNo());
        }
    }

    public void hideAllView(){
        synchronized (lock){
            dataQueue.clear();
            setVisibility(GONE);
        }
    }

    /**
     * Returns a copy in queue order, so callers can iterate it without holding the lock while the
     * queue changes.
     */
    public List<WardAreaCallModel> getDataQueue() {
        List<WardAreaCallModel> wardAreaCallModels = new ArrayList<>();
        synchronized (lock){
            if(dataQueue!=null&&dataQueue.size()>0){
                Set<String> keys = dataQueue.keySet();
                for(String key:keys){
                    WardAreaCallModel queuedCall = dataQueue.get(key);
                    wardAreaCallModels.add(queuedCall);
                }
            }
        }
        return wardAreaCallModels;
    }

    public WardAreaCallModel getFirstExpireWardAreaCall(long expireTime){
        WardAreaCallModel wardAreaCallModel = null;
        synchronized (lock){
            if(dataQueue!=null&&dataQueue.size()>0){
                Set<String> keys = dataQueue.keySet();
                for(String key:keys){
                    WardAreaCallModel queuedCall = dataQueue.get(key);
                    // Entries are checked oldest first and the first whose age reaches expireTime
                    // is returned, otherwise null. The age is measured against
                    // SystemClock.elapsedRealtime(), so getTime0 must come from that same clock;
                    // with expireTime 10000, a call stamped 12000 ms earlier qualifies.
                    if(SystemClock.elapsedRealtime()-queuedCall.getTime0()>=expireTime) {
                        wardAreaCallModel = queuedCall;
                        break;
                    }
                }
            }
        }
        return wardAreaCallModel;
    }

    public synchronized WardAreaCallModel getNextWardAreaCallModel() {
        synchronized (lock){
            if (dataQueue.isEmpty()) {
                return null;
            } else {
                // The index moves before the pick, giving a round robin that starts at the second
                // entry: with three calls and index 0, successive calls return positions 1, 2, 0,
                // 1. If entries were removed and index is now at or past the last position, it
                // wraps to 0.
                if (index < dataQueue.size() - 1) {
                    index++;
                } else {
                    index = 0;
                }
                // the queue is keyed by device number, so pick the entry by position
                return new ArrayList<>(dataQueue.values()).get(index);
            }
        }
    }

    /**
     * Applies text, colour and size in one step; size goes to setTextSize(float), so it is in
     * scaled pixels.
     */
    public void setTextContent(TextView textView, String content, int color, int size) {
        textView.setText(content);
        textView.setTextColor(color);
        textView.setTextSize(size);
    }

    public AnimatorSet SpreadAnim(View view, float... values) {
        // measure(0, 0) uses unspecified constraints so the height is known before layout. With
        // the pivot at the bottom-left corner, the view scales out from there on both axes over
        // 1500 ms; values 0f, 1f grow it from nothing to full size.
        view.measure(0, 0);
        view.setPivotX(0);
        view.setPivotY(view.getMeasuredHeight());
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", values);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", values);
        AnimatorSet animset = new AnimatorSet();
        animset.playTogether(anim1, anim2);
        animset.setDuration(1500);
        return animset;
    }


    /**
     * With a count of 0 the text just gets its normal colour and null is returned, and passing
     * null to setAnimation clears any animation. Otherwise the text fades between full and 80%
     * opacity, one second per pass, and repeats blinkCount more times (5 gives 6 passes, about 6
     * s). It uses the blinkColor field at start and returns to sickTextColor at the end. A
     * negative count such as -1 equals Animation.INFINITE and blinks without end. The caller must
     * attach the animation.
     */
    public AlphaAnimation setItemAnimation(final TextView textView, final int blinkCount, final int sickTextColor) {
        if (blinkCount == 0) {
            textView.setTextColor(sickTextColor);
            return null;
        }
        AlphaAnimation anima = new AlphaAnimation(1.0f, 0.8f);
        anima.setDuration(1000);// 设置动画显示时间
        anima.setRepeatMode(AlphaAnimation.RESTART);
        anima.setRepeatCount(blinkCount);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    textView.setTextColor(blinkColor);
                } catch (Exception e) {
                    e.printStackTrace();
                    textView.setTextColor(Color.BLUE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setTextColor(sickTextColor);
            }
        });
        return anima;
    }

    /**
     * Same blink as the overload above, except that the highlight colour comes from the blinkColor
     * parameter, which hides the field here.
     */
    public AlphaAnimation setItemAnimation(final TextView textView, final int blinkCount, final int textViewColor, final int blinkColor){
        if(blinkCount == 0){
            textView.setTextColor(textViewColor);
            return null;
        }
        AlphaAnimation anima = new AlphaAnimation(1.0f, 0.8f);
        anima.setDuration(1000);// 设置动画显示时间
        anima.setRepeatMode(AlphaAnimation.RESTART);
        anima.setRepeatCount(blinkCount);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                try{
                    textView.setTextColor(blinkColor);
                }
                catch(Exception e){
                    e.printStackTrace();
                    textView.setTextColor(Color.BLUE);
                }

            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                textView.setTextColor(textViewColor);
            }
        });
        return anima;
    }


    public void play() {
    }

    public void stop() {
    }

    public void pause() {
    }

    /**
     * Renders the whole layout into the given canvas, for example for a screen capture.
     */
    public void doScreenPrt(Canvas canvas) {
        draw(canvas);
    }

    /**
     * Drops every child view; queued calls stay in dataQueue.
     */
    public void release() {
        try {
            removeAllViews();
        } catch (Exception e) {
        }
    }
}
