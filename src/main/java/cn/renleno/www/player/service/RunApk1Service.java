/*
 * Puts a floating close button over a launched app and removes it when the player comes back to
 * the front. Each start intent first tears down any existing overlay. It then reads the target
 * package, start time and button position from the extras and, when isClick is set, adds a small
 * semi-transparent system-alert window. Pressing that button more than three seconds after the
 * start time stops the target app. A daemon timer created in onCreate removes the overlay while
 * the player package holds the top task, and onDestroy removes the overlay and cancels the timer.
 */
package cn.renleno.www.player.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.renleno.www.player.services.command.SystemService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RunApk1Service extends Service {
    /**
     * The player's own package, compared against the top task to decide whether the player is in
     * front.
     */
    private String packageName = "cn.renleno.www.player";
    private static final int BEAT = 1;
    private static final int BEATTIME = 30000;
    private static final int RETURN = 0;
    private static final int RETURN_VIEW_WIDTH = 100;
    private static final int RETURN_VIEW_HEIGHT = 50;
    private Timer timer ;
    private Button returnButton ;
    private Map<String, View> map_view = new HashMap<String, View>();
    private String runApkName;
    private static Map<String, View> return_view = new HashMap<String, View>();
    private static List<String> return_packageName = new ArrayList<String>();
    /**
     * Start time from the last start intent; clicks within 3000 ms of it are refused.
     */
    private long currentTime = 0;
    private WindowManager wm;
    private LinearLayout returnView;
    /**
     * True while an overlay added by onStartCommand is expected on screen. The timer removes the
     * overlay only when this is set.
     */
    private Boolean isView = false;

    @Override
    public void onCreate() {
        super.onCreate();

        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // 屏幕高宽
        Display disp = wm.getDefaultDisplay();
        Point outSize = new Point();
        disp.getSize(outSize);


        // Removes the close button while the player itself is in front
        timer = new Timer(true);
        // Runs on a daemon timer thread, first after 3000 ms and then every 3000 ms. Failures from
        // removeView, such as the view not being attached, are swallowed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                 if(isPlayerRunning(getApplicationContext(), packageName) && isView) {
                     if(returnView != null){
                         try {
                             wm.removeView(returnView);
                         } catch (Exception e) {

                         }
                     }
                 }
            }
        }, 3000, 3000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isView = false;
        Bundle bundle = intent.getExtras();
        try {
            // Drops the overlay from the previous start. When none is attached the exception is
            // swallowed, so the new request still runs.
            removeAllReturnView();
        } catch (Exception e) {

        }

        try {
            if (bundle != null) {
                currentTime = bundle.getLong("currentTime");
                runApkName = bundle.getString("packageName");
                int returntime = bundle.getInt("returntime");
                int returnkeyy = bundle.getInt("returnkeyy");
                int returnkeyx = bundle.getInt("returnkeyx");
                String returnkeyposition = bundle.getString("returnkeyposition");
                Boolean isClick = bundle.getBoolean("isClick");
                // A new overlay is built only when the extras set isClick and no view is recorded
                // for that package.
                if (return_view.get(runApkName) == null && isClick) {
                    isView = true;
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);

                    returnView = new LinearLayout(getApplicationContext());
                    returnView.setBackgroundColor(Color.TRANSPARENT);
                    returnButton = new Button(getApplicationContext());
                    returnButton.setLayoutParams(lparams);
                    returnButton.setText("关闭");
                    returnButton.setTextSize(30);
                    returnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long returnClickTime = System.currentTimeMillis();
                            // Example: a start time of 10,000 ms and a click at 11,500 ms give
                            // 1,500 < 3,000, so only a toast is shown. A click at 13,000 ms or
                            // later stops the app and removes the overlay immediately.
                            if ((returnClickTime - currentTime) < 3000) {
                                Toast.makeText(getApplicationContext(), "请稍后点击", Toast.LENGTH_LONG).show();
                            } else {
                                RunApk1Service.this.stopApp(runApkName);
                                wm.removeViewImmediate(returnView);
                                isView = false;
                            }

                        }
                    });
                    returnView.addView(returnButton);
                    // Any failure in adding the window is caught by the Throwable handler below,
                    // which leaves the service running without an overlay.
                    wm.addView(returnView, getReturnParams(returnkeyposition, returnkeyx, returnkeyy));
                }
            }
        } catch (Throwable ignored) {

        }

        // START_REDELIVER_INTENT makes the system resend the last intent if the process is killed,
        // so the overlay is rebuilt from the same extras.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private ViewGroup.LayoutParams getReturnParams(String position, int x, int y) {
        // Coordinates outside 0..1920 fall back to 0. For example, x = 2000 and y = -5 both become
        // 0, while x = 300 stays 300.
        boolean xSuc = x > 1920 | x < 0 ? false : true;
        boolean ySuc = y > 1920 | y < 0 ? false : true;

        x = xSuc ? x : 0;
        y = ySuc ? y : 0;

        WindowManager.LayoutParams returnParams = getLayoutParams2(x, y, RETURN_VIEW_WIDTH, RETURN_VIEW_HEIGHT);

        // Each corner accepts either of two labels. Any other value, including null, falls through
        // to END|TOP, and the x and y offsets are then measured from the chosen corner.
        if ("左上".equals(position) | "left|top".equals(position)) {
            returnParams.gravity = Gravity.START | Gravity.TOP;
        } else if ("左下".equals(position) | "left|bottom".equals(position)) {
            returnParams.gravity = Gravity.START | Gravity.BOTTOM;
        } else if ("右下".equals(position) | "right|bottom".equals(position)) {
            returnParams.gravity = Gravity.END | Gravity.BOTTOM;
        } else {
            returnParams.gravity = Gravity.END | Gravity.TOP;
        }

        return returnParams;
    }

    /**
     * Builds a width-by-height system-alert window at 50% alpha. The gravity set here is
     * overwritten by getReturnParams.
     */
    private WindowManager.LayoutParams getLayoutParams2(int left, int top, int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(width, height);
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.alpha = 0.5f;
        layoutParams.x = left;
        layoutParams.y = top;
        // The window is not focusable, so keys stay with the app underneath. It is not
        // touch-modal, so touches outside the button reach the windows behind it.
        layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        return layoutParams;
    }

    private void stopApp(String runApkName){
        // On API 21 and later isPlayerRunning2 always returns false, so the stop path always runs
        // there.
        if(!isPlayerRunning2(getApplicationContext(), packageName)) {
            if (Build.VERSION.SDK_INT >= 19) {
                SystemService.stopRunApk(getApplicationContext(), runApkName);
            } else {
                Intent launchIntent = getApplicationContext().getPackageManager().
                        getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(launchIntent);
                }
            }

        }
    }

    private boolean isPlayerRunning2(Context context, String packageName) {
        boolean isRunning = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);

            if (taskInfos.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = taskInfos.get(0);
                ComponentName topActivity = runningTaskInfo.topActivity;
                isRunning = topActivity.getPackageName().equals(packageName);
            }
        }

        return isRunning;
    }

    /**
     * Compares the top task's package with packageName. When the task list comes back empty, it
     * assumes true from Lollipop on and false before.
     */
    private boolean isPlayerRunning(Context context, String packageName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);

        if (taskInfos.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = taskInfos.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            isRunning =topActivity.getPackageName().equals(packageName);
        } else  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isRunning = false;
        } else {
            isRunning = true;
        }

        return isRunning;
    }

    private void removeAllReturnView() {
        if(wm != null){
            // Throws when returnView is null or not attached; the caller catches this.
            wm.removeViewImmediate(returnView);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failures in removing the overlay are swallowed, and cancelling the timer stops further
        // polling after the service is gone.
        if(wm != null){
            try {
                wm.removeView(returnView);
            } catch (Exception e) {

            }
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
