/*
 * Moves a view along one translation axis from a start value to an end value in fixed steps on its
 * own thread, posting each new position through a Handler that applies it to the view. ofFloat
 * sets the view, axis and range and must be called before start, while setFrameDelay and
 * setRepeatCount tune the step size and the number of passes. After the last pass the callback, if
 * set, runs on the worker thread and the thread ends. stopThread ends it at any time, and
 * pauseThread freezes the value while frames keep being posted.
 */
package cn.renleno.www.playercomponents.components.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;

class ObjectNoticeAnimator extends Thread {

    /**
     * frameDelay is the amount currentValue moves per step, and frameCount is the sleep between
     * steps in milliseconds.
     */
    private long frameDelay = 1;
    private long frameCount = 150l;

    private long currentValue = 0;

    private TextChangeCallBack callBack;

    /**
     * A value of -1 or 0 means a single pass; see setRepeatCount.
     */
    private int repeatCount = -1;

    private boolean stopThread = false;

    private boolean pauseThread = false;

    private View view;

    private String propertyName;

    /**
     * The Handler binds to the looper of the thread that constructs this object, so construction
     * must happen on a thread with a looper, normally the UI thread, where the view updates then
     * run. Message 2 applies currentValue to whichever translation property was named.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    if ("translationY".equalsIgnoreCase(propertyName)) {
                        view.setTranslationY(currentValue);
                    }
                    if ("translationX".equalsIgnoreCase(propertyName)) {
                        view.setTranslationX(currentValue);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private float start_p;
    private float end_p;

    public ObjectNoticeAnimator() {
    }

    public void setTextChangeCallBack(TextChangeCallBack textChangeCallBack) {
        this.callBack = textChangeCallBack;
    }

    public void pauseThread(boolean isPause) {
        pauseThread = isPause;
    }

    public void stopThread() {
        stopThread = true;
        try {
            this.interrupt();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void run() {
        long count = Math.abs((int) start_p) + Math.abs((int) end_p);
        currentValue = (long) start_p;
        boolean isrun = false;
        // A pass ends on the step that reaches end_p, which it stops on.
        // The thread then either rewinds to start_p or calls the callback and exits.
        while (!stopThread) {
            try {
                if (!pauseThread) {
                    if (isrun) {
                        // Example: setRepeatCount(3) stores 2, so the value is rewound twice and
                        // three passes run before the callback.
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

                    // With start 0, end -100 and setFrameDelay(1), each step subtracts 2 and
                    // reaches -100 after 50 steps, which at 150 ms a step takes 7.5 seconds.
                    if (start_p < end_p) {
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
                // Interrupting this sleep from stopThread throws; the exception is logged, and the
                // loop then sees stopThread and exits.
                sleep(frameCount);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    public void ofFloat(View view, String type, float start, float end) {
        this.view = view;
        this.propertyName = type;
        this.start_p = start;
        this.end_p = end;
        currentValue = (long) start_p;
        // Posts the start position at once so the view jumps there before the thread runs.
        handler.sendEmptyMessage(2);
    }

    public void setFrameDelay(long frameDelay) {
        // The given value is doubled, so setFrameDelay(3) makes each step 6.
        this.frameDelay = frameDelay * 2;
    }


    public long getFrameDelay() {
        return frameDelay;
    }

    public void setRepeatCount(int repeatCount) {
        // Stored as the number of passes minus one.
        this.repeatCount = repeatCount - 1;
    }

    public interface TextChangeCallBack {
        public void change();
    }


}
