/*
 * Scrolls its content down one pixel at a time on a Handler loop, pausing at the bottom, jumping
 * back to the top and pausing again before the next pass. setScrolled(true), reset() and touch
 * release all go through autoScroll, which keeps one pending runnable, and the runnable only acts
 * while isScrolled is set. When type is 0, pressing pauses the loop and releasing resumes it from
 * the current offset. The view intercepts every touch from its children.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 实现自动滚动
 */
public class AutoScrollView extends ScrollView {


    private double y;
    private double x;
    private final Handler handler = new Handler();
    /**
     * Delay in ms between one-pixel steps, read and written through getSpeed and setSpeed.
     */
    private long duration = 200;
    private boolean isScrolled = false;
    /**
     * Offset the next step scrolls to; it grows by one per step and is reloaded from getScrollY on
     * touch release, so scrolling continues from where the finger left it.
     */
    private int currentIndex = 0;
    /**
     * Pause in ms before the first step, at the bottom and after returning to the top.
     */
    private long period = 6000;
    /**
     * Offset seen before the last step; if scrollTo leaves getScrollY unchanged, the end was
     * reached. -1 never matches a real offset, so the first run always steps.
     */
    private int currentY = -1;
    private int type = -1;
    /**
     * Set on the first run that finds no progress; the next such run jumps to the top.
     */
    private boolean isbottom = false;
    /**
     * Cleared after jumping to the top; if the content still cannot move after that, the bottom
     * branch posts nothing and the loop ends.
     */
    private boolean isNeedScrolled = true;

    public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public AutoScrollView(Context context) {
        this(context, null);

    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = ev.getX(); // 按下时的 X 坐标
                y = ev.getY(); // 按下时的 Y 坐标
                if (type == 0) {
                    setScrolled(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (type == 0) {
                    currentIndex = getScrollY();
                    setScrolled(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                double moveY = ev.getY() - y;// 移动中 Y 方向距离按下时的 Y 坐标
                double moveX = ev.getX() - x; // 移动中 X 方向距离按下时的 X 坐标
                Log.d("dialog_layout", "moveY = " + moveY + "  moveX = " + moveX);
                if ((moveY > 20 || moveY < -20) && (moveX < 50 || moveX > -50)) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;

            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("dialog_layout", "onInterceptTouchEvent");
        // Claiming every event keeps children from receiving touches, so this view's onTouchEvent
        // sees every gesture.
        return true;
    }

    public boolean isScrolled() {
        return isScrolled;
    }

    public void setScrolled(boolean isScrolled) {

        this.isScrolled = isScrolled;
        if (isScrolled) {
            autoScroll();
        }
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public long getSpeed() {
        return duration;
    }

    public void setSpeed(long speed) {
        this.duration = speed;
    }


    public void setType(int type) {
        this.type = type;
    }

    private synchronized void autoScroll() {
        isbottom = false;
        // Removing first leaves only one pending runnable, so repeated calls do not start parallel
        // loops.
        handler.removeCallbacks(r);
        handler.postDelayed(r, period);
    }

    private Runnable r = new Runnable() {
        @Override
        public void run() {
            // Example with content that fits: currentY is -1, the step to 1 clamps to 0 and
            // records 0; the next run sees 0 == 0, marks bottom and waits period; the next jumps
            // to top and clears isNeedScrolled; the next marks bottom again and posts nothing.
            if (isScrolled) {
                if (currentY == AutoScrollView.this.getScrollY()) {//判断滚动到底部
                    if (!isbottom) {
                        isbottom = true;
                        if (isNeedScrolled) {
                            handler.postDelayed(this, period);
                        }
                    } else {
                        isbottom = false;
                        currentIndex = 0;
                        scrollTo(0, 0);
                        isNeedScrolled = false;

                        handler.postDelayed(this, period);
                    }
                } else {
                    isNeedScrolled = true;
                    currentY = getScrollY();
                    currentIndex++;
                    scrollTo(0, currentIndex);
                    // Shorter delay while moving: at the defaults, one pixel every 200 ms.
                    handler.postDelayed(this, duration);
                }
            }
        }
    };

    public synchronized void reset() {
        handler.removeCallbacks(r);
        // Reset to -1 so the first run after the restart is not taken for the bottom.
        currentY = -1;
        currentIndex = 0;
        scrollTo(0, 0);
        autoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (r != null) {
            // Pending runs would otherwise keep firing against a detached view.
            handler.removeCallbacks(r);
        }
        isScrolled = false;
        super.onDetachedFromWindow();
    }

}
