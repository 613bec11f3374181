/*
 * Steps a view's translationX or translationY from a start value to an end value on its own
 * thread, moving a settable number of units per tick, and applies each value through a Handler on
 * the thread that built the animator. ofFloat must be called before start(), because run reads the
 * start and end values it stores. currentValue is shared between the worker and the handler.
 * Pausing holds the value while ticks still resend it, stopping interrupts the sleep, and the
 * repeat count sets how many passes run before the optional callback.
 */
package cn.renleno.www.playercomponents.components.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;

class ObjectAnimator1 extends Thread {

    /**
     * Units added to or taken from currentValue each tick; set through setFrameDelay.
     */
    private long frameDelay = 1;
    /**
     * Ticks per second: with 50, each sleep is 1000 / 50 = 20 ms by integer division.
     */
    private long frameCount = 50;
    private float start_p;
    private float end_p;
    private long currentValue = 0;
    private int repeatCount = -1;
    private String propertyName;
    private boolean stopThread = false;
    private boolean pauseThread = false;
    private View view;
    private TextChangeCallBack callBack;

    public interface TextChangeCallBack {
        void change();
    }

    public ObjectAnimator1() {
    }

    public void setTextChangeCallBack(TextChangeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Built with the object, so it binds to the constructing thread's Looper and sets the view
     * there; it acts only on what 2.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2) {
                if ("translationY".equalsIgnoreCase(propertyName)) {
                    view.setTranslationY(currentValue);
                }
                if ("translationX".equalsIgnoreCase(propertyName)) {
                    view.setTranslationX(currentValue);
                }
            }
            return false;
        }
    });

    public void pauseThread(boolean ispause) {
        pauseThread = ispause;
    }

    public void stopThread() {
        stopThread = true;
        try {
            interrupt();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void run() {
        long distance = Math.abs((int) start_p) + Math.abs((int) end_p);
        long total = distance / frameDelay;
        currentValue = (long) start_p;
        boolean isrun = false;
        while (true) {
            if (stopThread) {
                return;
            }
            try {
                if (!pauseThread) {
                    if (isrun) {
                        // Checked on the tick after a pass reaches the end. setRepeatCount(2)
                        // stores 1, so the first pass is followed by one reset to the start and a
                        // second pass. After that the callback, if any, runs on this worker
                        // thread.
                        if (repeatCount <= 0) {
                            if (callBack != null) {
                                currentValue = (long) start_p;
                                callBack.change();
                            }
                            return;
                        }
                        currentValue = (long) start_p;
                        repeatCount--;
                    }
                    if (start_p < end_p) {
                        // The step comes before the test, so with a step of 5 from 0 to 12 the
                        // view shows 5, 10, 12 before the pass ends.
                        currentValue += frameDelay;
                        if (currentValue >= end_p) {
                            currentValue = (long) end_p;
                            isrun = true;
                        } else {
                            isrun = false;
                        }
                    } else {
                        // Also taken when start equals end: with both at 4, the first tick gives
                        // 3, which clamps to 4 and ends the pass at once.
                        currentValue -= frameDelay;
                        if (currentValue <= end_p) {
                            currentValue = (long) end_p;
                            isrun = true;
                        } else {
                            isrun = false;
                        }
                    }
                }
                handler.sendEmptyMessage(2);
                long delay = 1000 / frameCount;
                sleep(delay);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    public void ofFloat(View view, String property, float start, float end) {
        this.view = view;
        propertyName = property;
        start_p = start;
        end_p = end;
        currentValue = (long) start_p;
        handler.sendEmptyMessage(2);
    }

    public void setFrameDelay(long frameDelay) {
        this.frameDelay = frameDelay;
    }

    public long getFrameDelay() {
        return frameDelay;
    }

    public void setRepeatCount(int num) {
        this.repeatCount = num - 1;
    }
}
