/*
 * A ScrollView that scrolls its content downward by itself, one pixel per tick, and then goes back
 * to the top. The Runnable r drives the loop: each run posts itself again on the shared Handler,
 * and it posts nothing when isScrolled is false. setScrolled(true), reset() and the touch handling
 * all start the loop through autoScroll(), which waits period before the first step. When type is
 * 0, a touch pauses the loop and lifting the finger resumes it from where the user left the
 * content.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义的ScrollView组件
 */

public class AutoScrollView extends ScrollView {


    /**
     * 循环向下滚动的定时器Handler
     */
    private final Handler handler = new Handler();
    /**
     * 每次滚动之间的延时
     */
    private long duration = 200;
    /**
     * 是否进行滚动
     */
    private boolean isScrolled = false;
    /**
     * 当前滚动到的位置
     */
    private int currentIndex = 0;
    /**
     * 到达底部或顶部后的停留时间
     */
    private long period = 6000;
    /**
     * Scroll position seen on the previous tick; -1 means none yet, so the first tick does not
     * take an unmoved position for the bottom.
     */
    private int currentY = -1;
    /**
     * 滚动类型
     */
    private int type = -1;
    //判断滚动区域是否到了底部
    private boolean isbottom = false;
    /**
     * Coordinates of the last ACTION_DOWN, used to measure the drag distance in ACTION_MOVE.
     */
    private double x;
    private double y;
    /**
     * 到达底部后是否需要继续滚动
     */
    private boolean isNeedScrolled = true;

    private Runnable r = new Runnable() {
        @Override
        public void run() {
            if (isScrolled) {
                // scrollTo clamps at the maximum offset, so a position unchanged since the last
                // step means the content cannot move further.
                if (currentY == getScrollY()) {//滚动区域到底部了

                    if (!isbottom) {//判断如果滚动到底部了，但底部不是最终的底部，则滚动延时period
                        isbottom = true;

                        // isNeedScrolled is false only right after a jump to the top. So content
                        // that cannot scroll at all stops here: its position stays 0, the jump
                        // changes nothing, and the next equal reading posts nothing.
                        if (isNeedScrolled) {
                            handler.postDelayed(this, period);
                        }
                    } else {//如果滚动底为最终底，则跳转到top位置，滚动延时period
                        isbottom = false;
                        currentIndex = 0;
                        // Second equal reading in a row: go back to the top and pause for period
                        // before scrolling again.
                        scrollTo(0, 0);
                        isNeedScrolled = false;
                        handler.postDelayed(this, period);
                    }
                } else {

                    // The content is moving again, so the next bottom reached gets its pause.
                    isNeedScrolled = true;
                    currentY = getScrollY();
                    // One pixel per tick; with duration 200 ms that is 5 pixels per second.
                    currentIndex++;
                    scrollTo(0, currentIndex);
                    handler.postDelayed(this, duration);
                }
            }
        }
    };

    /**
     * Both shorter constructors delegate here, so every instance starts idle until
     * setScrolled(true) is called; reset() alone only takes it back to the top.
     */
    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoScrollView(Context context) {
        this(context, null);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * 监听触碰事件
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int Action = event.getAction();
        double moveX;
        double moveY;
        switch(Action){

            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                // Only type 0 pauses under a finger; other types keep scrolling while touched.
                if(type == 0)//dialog
                {
                    setScrolled(false);
                }
                break;
            case  MotionEvent.ACTION_MOVE:
                moveY = event.getY() - y;
                moveX = event.getX() - x;
                Log.d("dialog_layout", "moveY = " + moveY + "  moveX = " + moveX);
                // Once the finger has moved more than 20 pixels up or down, the parent is asked
                // not to intercept, so an enclosing scrolling container does not take over the
                // drag.
                if((moveY >20 || moveY < -20) && (moveX<50 || moveX > -50)){
                    if(getParent() !=null){
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case  MotionEvent.ACTION_CANCEL:
            case  MotionEvent.ACTION_UP:
                if(type == 0)
                {
                    // Resume from where the user dragged the content, not from the old index;
                    // stepping restarts after period.
                    currentIndex = getScrollY();
                    setScrolled(true);

                }
                break;
            case MotionEvent.ACTION_POINTER_UP:

            case MotionEvent.ACTION_POINTER_DOWN:

                break;
        }

        // The event always goes on to ScrollView, so its own drag scrolling still works.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("dialog_layout", "onInterceptTouchEvent" );

        // Claiming every event keeps touches from child views and routes them to onTouchEvent,
        // where pausing and resuming happen.
        return true;
    }

    public boolean isScrolled() {
        return isScrolled;
    }

    /**
     * Setting false leaves the pending run in place; r reads the flag on its next run and stops
     * reposting.
     */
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

    public void setType(int type)
    {
        this.type = type;
    }
    /**
     * 设置滚动
     */
    private synchronized void autoScroll() {

        isbottom = false;
        // Removing first keeps at most one pending run, so repeated calls do not speed up the
        // loop.
        handler.removeCallbacks(r);
        handler.postDelayed(r, period);
    }

    public synchronized void reset() {

        handler.removeCallbacks(r);
        // With currentY at -1 and the index at 0, the loop starts over from the top as on first
        // start.
        currentY = -1;
        currentIndex = 0;
        scrollTo(0, 0);
        autoScroll();
    }

    /**
     * 从窗体detach的时候的处理
     */
    @Override
    protected void onDetachedFromWindow() {

        if (r != null) {
            handler.removeCallbacks(r);
        }
        // Nothing restarts the loop on reattach; setScrolled(true) is needed.
        isScrolled = false;
        super.onDetachedFromWindow();
    }
}
