package cn.renleno.www.playercomponents.components.util.photoview;

import android.view.MotionEvent;

/**
 * Receives single fling events; the boolean reports the event as handled.
 */
public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
