/*
 * Runs one reminder countdown per instance, ticking once a second and showing the remaining time
 * as HH:mm:ss in an optional TextView. The constructor saves the countdown through
 * CountdownLocalManager and starts a background HandlerThread whose handler fires TimeRunnable
 * each second. The runnable forwards a message to a handler on the constructing thread, which
 * updates the text, takes off one second and reschedules. When the remaining time drops below
 * zero, the model hands itself to CountdownMediaPlayerManager and Utils.countdown. clear reverses
 * that, stops both handlers and the thread, and deletes the stored record.
 */
package cn.renleno.www.playercomponents.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.TextView;

import cn.renleno.www.models.smartWard.CountdownLocalModel;
import cn.renleno.www.playercomponents.manager.CountdownMediaPlayerManager;
import cn.renleno.www.serialization.GSONHelper;

public class CountdownModel implements Comparable<CountdownModel> {

    /**
     * Formatted text shown in the TextView; after firing it holds the fixed notice text instead of
     * a time.
     */
    private String countdownRemainingRreminder = "00:00:00";

    private String countdownUuid;

    private String type;

    private long countdownTime;

    private long advanceTime;

    private TextView content;

    private Handler handler;

    private HandlerThread updataThread;

    private Handler refreshHandler;

    private TimeRunnable runnable;

    /**
     * Milliseconds left before the reminder fires; it goes negative only after firing, which clear
     * uses to decide whether to stop playback.
     */
    private long countdownRemainingReminder;

    private CountdownLocalModel countdownLocalModel;

    public CountdownModel(final String countdownUuid, String type, long countdownTime, long advanceTime) {
        this.countdownUuid = countdownUuid;
        this.type = type;
        this.countdownTime = countdownTime;
        this.advanceTime = advanceTime;
        // The reminder fires advanceTime before the end: countdownTime 600000 and advanceTime
        // 60000 give 540000 ms, first shown as 00:09:00.
        this.countdownRemainingReminder = countdownTime - advanceTime;
        // The stored record keeps the absolute wall-clock time at which the reminder is due, taken
        // from the current time plus the remaining milliseconds.
        this.countdownLocalModel = new CountdownLocalModel(type, countdownUuid, countdownTime, System.currentTimeMillis() + this.countdownRemainingReminder);
        CountdownLocalManager.getInstance().saveCountdownLocal(countdownUuid, GSONHelper.getInstance().toJson(countdownLocalModel));
        // Handler(Callback) binds to the Looper of the thread running the constructor, so that
        // thread needs a Looper, and setText runs on it.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The text shows the value before this tick's subtraction, so the last display is
                // 00:00:00 and the next decrement to -1000 fires the reminder.
                countdownRemainingRreminder = getCountdownRemainingReminder();
                if (content != null) {
                    content.setText(countdownRemainingRreminder);
                }
                countdownRemainingReminder = countdownRemainingReminder - 1 * 1000;
                if (countdownRemainingReminder >= 0) {
                    refreshHandler.postDelayed(runnable, 1000);
                } else {
                    countdownRemainingRreminder = "已通知";
                    CountdownMediaPlayerManager.getInstance().addCountdownModelAndStartPlayer(countdownUuid, CountdownModel.this);
                    Utils.countdown(true, CountdownModel.this, null);
                    if (content != null) {
                        content.setText(countdownRemainingRreminder);
                    }
                }
                return false;
            }

        });
        // Each countdown gets its own thread named by its id; that thread only waits and posts,
        // and all state changes happen in the callback above.
        this.updataThread = new HandlerThread(countdownUuid);
        this.updataThread.start();
        refreshHandler = new Handler(updataThread.getLooper());
        this.runnable = new TimeRunnable();
        refreshHandler.postDelayed(runnable, 1000);
    }

    public String getCountdownRemainingRreminder() {
        return countdownRemainingRreminder;
    }

    public String getCountdownUuid() {
        return countdownUuid;
    }

    public String getType() {
        return type;
    }

    public long getCountdownTime() {
        return countdownTime;
    }

    public long getAdvanceTime() {
        return advanceTime;
    }

    /**
     * Formats the full countdownTime as zero-padded hours, minutes and seconds, dropping any part
     * under a second: 3725000 ms gives 01:02:05, and 45000 ms gives 00:00:45. Hours above 99 keep
     * all their digits.
     */
    public String getCountdownTimeStr() {
        String timeHStr = "00";
        String timeMStr = "00";
        String timeSStr;
        if (countdownTime > 60 * 60 * 1000) {
            long timeH = countdownTime / (60 * 60 * 1000);
            if (timeH < 10) {
                timeHStr = "0" + timeH;
            } else {
                timeHStr = "" + timeH;
            }
            long countdownTimeM = countdownTime - timeH * (60 * 60 * 1000);
            long timeM = countdownTimeM / (60 * 1000);
            if (timeM < 10) {
                timeMStr = "0" + timeM;
            } else {
                timeMStr = "" + timeM;
            }
            long timeS = (countdownTimeM - timeM * (60 * 1000)) / 1000;
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = "" + timeS;
            }
        } else if (countdownTime >= 60 * 1000){
            long timeM = countdownTime / (60 * 1000);
            if (timeM < 10) {
                timeMStr = "0" + timeM;
            } else {
                timeMStr = "" + timeM;
            }
            long timeS = (countdownTime - timeM * (60 * 1000)) / 1000;
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = "" + timeS;
            }
        } else {
            long timeS = countdownTime / 1000;
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = "" + timeS;
            }
        }
        return timeHStr + ":" + timeMStr + ":" + timeSStr;
    }

    /**
     * Same layout as getCountdownTimeStr, applied to the remaining milliseconds instead of the
     * full countdown.
     */
    private String getCountdownRemainingReminder() {
        String timeHStr = "00";
        String timeMStr = "00";
        String timeSStr;
        if (countdownRemainingReminder >= 60 * 60 * 1000) {
            long timeH = countdownRemainingReminder / (60 * 60 * 1000);
            if (timeH < 10) {
                timeHStr = "0" + timeH;
            } else {
                timeHStr = "" + timeH;
            }
            long countdownTimeM = countdownRemainingReminder - timeH * (60 * 60 * 1000);
            long timeM = countdownTimeM / (60 * 1000);
            if (timeM < 10) {
                timeMStr = "0" + timeM;
            } else {
                timeMStr = "" + timeM;
            }
            long timeS = (countdownTimeM - timeM * (60 * 1000)) / 1000;
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = "" + timeS;
            }
        } else if (countdownRemainingReminder >= 60 * 1000){
            long timeM = countdownRemainingReminder / (60 * 1000);
            if (timeM < 10) {
                timeMStr = "0" + timeM;
            } else {
                timeMStr = "" + timeM;
            }
            long timeS = (countdownRemainingReminder - timeM * (60 * 1000)) / 1000;
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = "" + timeS;
            }
        } else {
            long timeS = countdownRemainingReminder / 1000;
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = "" + timeS;
            }
        }
        return timeHStr + ":" + timeMStr + ":" + timeSStr;
    }

    public void setContent(TextView content) {
        this.content = content;
    }

    /**
     * answerDeviceId is passed on only when the reminder has already fired; before that, clearing
     * just stops the ticking and removes the stored record.
     */
    public void clear(String answerDeviceId) {
        if (countdownRemainingReminder < 0) {
            CountdownMediaPlayerManager.getInstance().removeCountdownModelAndStopMedia(countdownUuid);
            Utils.countdown(false, this, answerDeviceId);
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if (updataThread != null) {
            updataThread.quit();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        CountdownLocalManager.getInstance().removeCountdownLocalByKey(countdownUuid);
    }

    @Override
    public int compareTo(@NonNull CountdownModel another) {
        // Sorts by remaining time, with the soonest reminder first.
        return (int) (this.countdownRemainingReminder - another.countdownRemainingReminder);
    }

    class TimeRunnable implements Runnable {

        @Override
        public void run() {
            // Skips the message once time has run out, so no tick follows the firing even if a
            // post is still pending.
            if (handler != null && countdownRemainingReminder >= 0) {
                handler.sendEmptyMessage(0);
            }
        }

    }
}
