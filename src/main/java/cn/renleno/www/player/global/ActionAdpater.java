package cn.renleno.www.player.global;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.renleno.www.player.global.interfaces.IActionAdpater;
import cn.renleno.www.player.global.interfaces.OnActionlistener;

/**
 * Turns the touch events of an interactive element into the commands its listener takes:
 * "down" when pressed, "up" when released or cancelled, and "click" for a single tap (sent
 * before the "up" of the same release). A String is passed on as the command itself.
 */
public class ActionAdpater implements IActionAdpater {

    private final OnActionlistener listener;

    private final GestureDetector detector;

    public ActionAdpater(Context context, final OnActionlistener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener.onAction("click");
            }
        });
    }

    @Override
    public boolean onAction(Object actionStr) {
        if (listener == null) {
            return false;
        }
        if (actionStr instanceof String) {
            return listener.onAction((String) actionStr);
        }
        if (!(actionStr instanceof MotionEvent)) {
            return false;
        }
        MotionEvent event = (MotionEvent) actionStr;
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return listener.onAction("down");
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return listener.onAction("up");
            default:
                return true;
        }
    }
}
