/*
 * Moves a view's translationX or translationY from a start value to an end value on its own
 * thread, one unit per tick, and hands each value to a Handler that applies it on the thread that
 * built the animator. ofFloat must be called before start(), because run reads the start and end
 * values it stores. The worker and the handler share currentValue. pauseThread holds the value
 * while ticks keep resending it, stopThread ends the loop, and the repeat count decides how many
 * passes run before the optional callback.
 */
package cn.renleno.www.playercomponents.components.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;

class ObjectAnimator extends Thread {

    private long frameDelay = 1;
    /**
     * Ticks per 10 seconds: the default 250 gives a sleep of 10000 / 250 = 40 ms.
     */
    private float frameCount = 250;
    private float start_p;
    private float end_p;
    private long currentValue = 0;
    /**
     * Passes left after the current one; -1 and 0 both mean a single pass.
     */
    private int repeatCount = -1;
    private String propertyName;
    private boolean stopThread = false;
    private boolean pauseThread = false;
    private View view;
    private TextChangeCallBack callBack;

    public interface TextChangeCallBack {
        void change();
    }

    public ObjectAnimator() {
    }

    public void setTextChangeCallBack(TextChangeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Built with the object, so it binds to the Looper of the constructing thread and applies each
     * value there; it acts only on what 2.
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
            // Wakes a sleeping run(); the interruption is logged there and the next loop check
            // returns.
            interrupt();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void run() {
        long total = Math.abs((int) start_p) + Math.abs((int) end_p);
        currentValue = (long) start_p;
        boolean isrun = false;
        while (true) {
            if (stopThread) {
                return;
            }
            try {
                if (!pauseThread) {
                    if (isrun) {
                        // Reached on the tick after a pass hits the end. With setRepeatCount(3)
                        // the count goes 2, 1, 0, so three passes run. The callback is called on
                        // this worker thread, and the view is left at the end value because no
                        // message is sent after the return.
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
                        // The step comes before the test, so going from 0 to 3 the view shows 1,
                        // 2, 3 before the pass ends.
                        currentValue += frameDelay;
                        if (currentValue >= end_p) {
                            currentValue = (long) end_p;
                            isrun = true;
                        } else {
                            isrun = false;
                        }
                    } else {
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
                long delay = (long) (10000.0 / frameCount);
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

    public void setFrameDelay(float frameDelay) {
        // Sets ticks rather than step size: a factor of 2 gives 500 ticks, so each sleep is 20 ms.
        this.frameCount = 250 * frameDelay;
    }

    public long getFrameDelay() {
        return frameDelay;
    }

    public void setRepeatCount(int num) {
        this.repeatCount = num - 1;
    }
}
