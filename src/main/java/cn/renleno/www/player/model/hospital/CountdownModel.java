/*
 * Runs one countdown that shows its remaining time as HH:mm:ss and raises a notification when that
 * time runs out. The constructor subtracts the advance time from the countdown time, saves a JSON
 * record holding the absolute deadline, and starts a background HandlerThread. Each second that
 * thread posts a TimeRunnable, which messages a Handler on the constructing thread; that handler
 * updates the TextView, takes off 1000 ms, and either schedules the next tick or, once the time is
 * below zero, starts media playback and reports to YhdjHelper. clear must be called to stop the
 * thread and remove the saved record.
 */
package cn.renleno.www.player.model.hospital;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.TextView;

import cn.renleno.www.models.hospital.smartWard.CountdownLocalModel;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.hospital.CountdownLocalManager;
import cn.renleno.www.player.manager.hospital.CountdownMediaPlayerManager;
import cn.renleno.www.serialization.GSONHelper;

public class CountdownModel implements Comparable<CountdownModel> {

    private String countdownUuid;
    private String type;
    private long countdownTime;
    private long advanceTime;
    /**
     * Text shown to the user; it starts at 00:00:00 and is swapped for a fixed notified text once
     * the countdown ends.
     */
    private java.lang.String countdownRemainingRreminder = "00:00:00";
    /**
     * Remaining milliseconds before notification; it drops by 1000 per tick, and a negative value
     * marks the countdown as finished.
     */
    private long countdownRemainingReminder;

    private CountdownLocalModel countdownLocalModel;

    private TextView content;

    /**
     * The handler runs on the constructing thread, while refreshHandler runs on updataThread and
     * only schedules the per-second ticks.
     */
    private Handler handler;
    private Handler refreshHandler;
    private TimeRunnable runnable;
    private HandlerThread updataThread;

    public CountdownModel(String countdownUuid, String type, long countdownTime, long advanceTime) {
        this.countdownUuid = countdownUuid;
        this.type = type;
        this.countdownTime = countdownTime;
        this.advanceTime = advanceTime;

        // The alert fires advanceTime early, for example 600000 ms minus 60000 ms leaves 540000
        // ms, so the notification comes one minute before the countdown would end.
        countdownRemainingReminder = countdownTime - advanceTime;

        // Stores the deadline as a wall-clock time in milliseconds, which stays meaningful after
        // this object is gone, unlike the relative count.
        countdownLocalModel = new CountdownLocalModel(type, countdownUuid, countdownTime, System.currentTimeMillis() + countdownRemainingReminder);

        // Saved under countdownUuid; clear removes the record with that same key.
        CountdownLocalManager.getInstance().saveCountdownLocal(countdownUuid, GSONHelper.getInstance().toJson(countdownLocalModel));

        // Handler(Callback) binds to the Looper of the thread running the constructor, so that
        // thread must have a Looper, and the TextView is updated there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The text is formatted before the decrement, so 3000 ms shows 00:00:03, 00:00:02,
                // 00:00:01 and 00:00:00 on four ticks, and the fifth-second tick is skipped by
                // TimeRunnable's negative check, so the finishing branch runs in the fourth tick
                // once the value reaches -1000.
                countdownRemainingRreminder = getCountdownRemainingReminder();
                if (content != null) {
                    content.setText(countdownRemainingRreminder);
                }
                countdownRemainingReminder = countdownRemainingReminder - 1000;

                if (countdownRemainingReminder >= 0) {
                    refreshHandler.postDelayed(runnable, 1000);
                } else {

                    countdownRemainingRreminder = "已通知";

                    CountdownMediaPlayerManager.getInstance().addCountdownModelAndStartPlayer(countdownUuid, CountdownModel.this);

                    YhdjHelper.countdown(true, CountdownModel.this, null);
                    if (content != null) {
                        content.setText(countdownRemainingRreminder);
                    }
                }
                // Returning false lets the Handler also call its own handleMessage after this
                // callback.
                return false;
            }
        });
        // Each countdown gets its own thread, named by its uuid.
        updataThread = new HandlerThread(countdownUuid);
        updataThread.start();
        refreshHandler = new Handler(updataThread.getLooper());
        runnable = new TimeRunnable();
        // The first tick comes one second after construction, not at once.
        refreshHandler.postDelayed(runnable, 1000);
    }

    public java.lang.String getCountdownRemainingRreminder() {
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
    } // 返回毫秒

    public long getAdvanceTime() {
        return advanceTime;
    }//返回毫秒

    // Formats the countdown duration as HH:mm:ss
    public String getCountdownTimeStr() {
        // Splits countdownTime into hours, minutes and seconds padded to two digits, for example
        // 3725000 ms gives 01:02:05; values under 1000 ms give 00:00:00, and hours of 100 or more
        // print with more digits.
        long timeH = 0;
        String timeHStr = "00";
        long timeM = 0;
        String timeMStr = "00";
        long countdownTimeM = 0;
        long timeS = 0;
        String timeSStr = "00";
        if (countdownTime >= 3600000) {
            timeH = countdownTime / 3600000;
            if (timeH < 10) {
                timeHStr = "0" + timeH;
            } else {
                timeHStr = timeH + "";
            }
            countdownTimeM = (countdownTime - (3600000 * timeH));
            timeM = (countdownTimeM / 60000);
            if (timeM < 10) {
                timeMStr = "0" + timeM;
            } else {
                timeMStr = timeM + "";
            }
            long countdownTimeS = (countdownTimeM - (60000 * timeM));
            timeS = (countdownTimeS / 1000);
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = timeS + "";
            }
        } else if (countdownTime >= 60000) {
            timeM = (countdownTime / 60000);
            if (timeM < 10) {
                timeMStr = "0" + timeM;
            } else {
                timeMStr = timeM + "";
            }
            long countdownTimeS = (countdownTime - (60000 * timeM));
            timeS = (countdownTimeS / 1000);
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = timeS + "";
            }
        } else {
            timeS = (countdownTime / 1000);
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = timeS + "";
            }
        }
        String toShowStr = timeHStr + ":" + timeMStr + ":" + timeSStr;
        return toShowStr;
    }

    // Formats the remaining time as HH:mm:ss
    private String getCountdownRemainingReminder() {
        // Formats the remaining milliseconds in the same way as getCountdownTimeStr; it runs only
        // from a tick, and TimeRunnable sends no tick once the value is negative.
        long timeH = 0;
        String timeHStr = "00";
        long timeM = 0;
        String timeMStr = "00";
        long countdownTimeM = 0;
        long timeS = 0;
        String timeSStr = "00";
        if (countdownRemainingReminder >= 3600000) {
            timeH = countdownRemainingReminder / 3600000;
            if (timeH < 10) {
                timeHStr = "0" + timeH;
            } else {
                timeHStr = timeH + "";
            }
            countdownTimeM = (countdownRemainingReminder - (3600000 * timeH));
            timeM = (countdownTimeM / 60000);
            if (timeM < 10) {
                timeMStr = "0" + timeM;
            } else {
                timeMStr = timeM + "";
            }
            long countdownTimeS = (countdownTimeM - (60000 * timeM));
            timeS = (countdownTimeS / 1000);
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = timeS + "";
            }
        } else if (countdownRemainingReminder >= 60000) {
            timeM = (countdownRemainingReminder / 60000);
            if (timeM < 10) {
                timeMStr = "0" + timeM;
            } else {
                timeMStr = timeM + "";
            }
            long countdownTimeS = (countdownRemainingReminder - (60000 * timeM));
            timeS = (countdownTimeS / 1000);
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = timeS + "";
            }
        } else {
            timeS = (countdownRemainingReminder / 1000);
            if (timeS < 10) {
                timeSStr = "0" + timeS;
            } else {
                timeSStr = timeS + "";
            }
        }
        String toShowStr = timeHStr + ":" + timeMStr + ":" + timeSStr;
        return toShowStr;
    }

    public void setContent(TextView content) {
        this.content = content;
    }

    class TimeRunnable implements Runnable {

        @Override
        public void run() {
            // Stops ticking once the time is negative; if advanceTime exceeds countdownTime, the
            // value starts negative, so no tick and no notification ever happens.
            if (handler == null || countdownRemainingReminder < 0) return;
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Stops playback and reports with the answering device id only when the countdown has already
     * finished; in all cases it then clears pending ticks, ends the thread and deletes the saved
     * record.
     */
    public void clear(String answerDeviceId) {
        if (countdownRemainingReminder < 0) {
            CountdownMediaPlayerManager.getInstance().removeCountdownModelAndStopMedia(countdownUuid);
            YhdjHelper.countdown(false, this, answerDeviceId);
        }
        if (refreshHandler != null) {
            // Passing null removes all pending callbacks and messages, so no new tick is posted to
            // the thread that is about to quit.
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
    public int compareTo(CountdownModel o) {
        // Orders by remaining milliseconds, so the countdown nearest to notifying sorts first.
        return (int) (this.countdownRemainingReminder - o.countdownRemainingReminder);
    }
}
