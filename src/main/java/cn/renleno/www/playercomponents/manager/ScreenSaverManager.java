/*
 * Shows a full-screen clock overlay after a period of inactivity and removes it on the first touch
 * or key press on it. Every show and hide goes through messages on a main-looper handler.
 * startSchedule only queues a delayed SHOW_WINDOW, and the overlay view, its layout params and the
 * window manager are built on the first show. While the overlay is shown, a broadcast receiver
 * registered in showWindow and unregistered in hideWindow refreshes the time text each minute. The
 * static refreshScreenSaverSchedule applies the configured delay only on bed terminals with the
 * feature turned on, and mEnableFlag gates every show.
 */
package cn.renleno.www.playercomponents.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;

import java.util.Date;

public class ScreenSaverManager {
    private static final String TAG = ScreenSaverManager.class.getSimpleName();

    private static final int WINDOW_FLAG = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

    private FrameLayout mRootContainerView;
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;

    /**
     * True from addView until removeView; it keeps the window add and remove and the receiver
     * registration in step, so none of them happens twice.
     */
    private boolean isShowWindow;

    private TimeChangeReceiver mTimeChangeReceiver;

    /**
     * Bound to the main looper, so showWindow and hideWindow run on the UI thread whichever thread
     * schedules them.
     */
    @SuppressLint(value = "HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper(), new HandlerCallback());
    /**
     * Checked only when a SHOW_WINDOW message is handled; clearing it stops later shows but does
     * not by itself remove a visible overlay.
     */
    private boolean mEnableFlag = true;

    /**
     * Message codes for mHandler, dispatched in HandlerCallback.
     */
    private @interface MessageWhat {
        int SHOW_WINDOW = 1;
        int HIDE_WINDOW = 2;
    }

    private static class Holder {
        private static final ScreenSaverManager SCREEN_SAVER_MANAGER = new ScreenSaverManager();
    }

    public static ScreenSaverManager getInstance() {
        return Holder.SCREEN_SAVER_MANAGER;
    }

    private ScreenSaverManager() {
    }

    /**
     * Builds the overlay from the application context; showWindow calls it only while
     * mWindowManager is still null, so it runs once.
     */
    private void initWindow() {
        mWindowManager = (WindowManager) DataProviderUtil.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mRootContainerView =
                (FrameLayout) LayoutInflater.from(DataProviderUtil.getInstance().getAppContext()).inflate(R.layout.layout_screen_saver, null);
        mWindowParams = new WindowManager.LayoutParams();
        // From Android 8.0 on, ordinary apps need TYPE_APPLICATION_OVERLAY for such windows;
        // earlier releases take TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // Immersive mode with hidden navigation, together with MATCH_PARENT sizing from the
        // top-left corner, lets the clock cover the whole screen.
        mWindowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.x = 0;
        mWindowParams.y = 0;

        initListener();
    }

    private void initListener() {
        mRootContainerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hiding goes through the handler instead of calling hideWindow directly, and the
                // schedule is restarted so the saver comes back after a fresh idle delay.
                mHandler.sendEmptyMessage(MessageWhat.HIDE_WINDOW);
                refreshScreenSaverSchedule();
                Log.e(TAG, "onTouch " + event);
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
        mRootContainerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mHandler.sendEmptyMessage(MessageWhat.HIDE_WINDOW);
                refreshScreenSaverSchedule();
                Log.e(TAG, "onKey " + event);
                return false;
            }
        });
    }

    /**
     * delayTime is in seconds, so 30 becomes a 30000 ms delay. Removing any pending SHOW_WINDOW
     * first means only the latest call's timer counts, so repeated calls push the show back
     * instead of stacking up.
     */
    public void startSchedule(int delayTime) {
        Log.e(TAG, "startSchedule " + delayTime);
        mHandler.removeMessages(MessageWhat.SHOW_WINDOW);
        mHandler.sendEmptyMessageDelayed(MessageWhat.SHOW_WINDOW, delayTime * 1000);
    }

    private void showWindow() {
        Log.e(TAG, "showWindow mEnableFlag " + mEnableFlag + ", isShowWindow() " + this.isShowWindow());
        // A disabled saver, or one already on screen, ignores the message, so a late show never
        // adds the view twice.
        if (mEnableFlag && !this.isShowWindow()) {
            if (mWindowManager == null) {
                initWindow();
            }

            // The time and font size are set before the view is added, so the first frame is
            // already correct.
            updateTvTime();

            mWindowManager.addView(mRootContainerView, mWindowParams);

            IntentFilter s_intentFilter = new IntentFilter();
            s_intentFilter.addAction(Intent.ACTION_TIME_TICK);//每分钟变化
            s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            // A new receiver is created on each show and kept in mTimeChangeReceiver, so
            // hideWindow unregisters that same instance.
            DataProviderUtil.getInstance().getAppContext().registerReceiver(mTimeChangeReceiver = new TimeChangeReceiver(), s_intentFilter);
            isShowWindow = true;
        }
    }

    private void hideWindow() {
        // Does nothing when the overlay is not shown, which keeps unregisterReceiver from being
        // called for a receiver that is not registered.
        if (this.isShowWindow()) {

            if (mWindowManager != null) {
                mWindowManager.removeView(mRootContainerView);
            }

            DataProviderUtil.getInstance().getAppContext().unregisterReceiver(mTimeChangeReceiver);
            isShowWindow = false;
        }
    }

    @SuppressLint("NewApi")
    private void updateTvTime() {
        TextView tvTime = mRootContainerView.findViewById(R.id.tv_time);
        tvTime.setText(DateUtil.getDateFormat(DateUtil.formatHM, new Date()));

        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        Log.e(TAG, "outMetrics.heightPixels " + outMetrics.heightPixels);
        // The font size follows the real display height in pixels: on a screen 1080 pixels high
        // the text is 432 px, which is 40 percent of the height.
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, outMetrics.heightPixels * 0.4f);
    }

    public boolean isShowWindow() {
        return isShowWindow;
    }

    public void release() {
    }

    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MessageWhat.SHOW_WINDOW:
                    ScreenSaverManager.this.showWindow();
                    break;
                case MessageWhat.HIDE_WINDOW:
                    ScreenSaverManager.this.hideWindow();
                    break;
                default:
                    // Unknown codes return false, so the handler's own handleMessage still
                    // receives them.
                    return false;
            }
            return true;
        }
    }

    /**
     * Restarts the timer only when the device code is a bed terminal and the screen saver is
     * configured on for bed devices; otherwise the call does nothing and any pending show stays as
     * it was.
     */
    public static void refreshScreenSaverSchedule() {
        Log.e(TAG, "refreshScreenSaverSchedule");
        if (PlayerCode.isRtcBedTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())) {
            if (SystemConfigUtil.isScreenSaverForBedDevice()) {
                Log.e(TAG, "refreshScreenSaverSchedule isScreenSaverForBedDevice");
                int delayTime = SystemConfigUtil.getScreenSaverDelayTime();
                ScreenSaverManager.getInstance().startSchedule(delayTime);
            }
        }
    }

    /**
     * Enabling restarts the idle timer through the config check; disabling cancels a pending show
     * and queues a hide for a visible overlay.
     */
    public void setScreenSaverEnable(boolean isEnable) {
        Log.e(TAG, "setScreenSaverEnable " + isEnable);
        if (isEnable) {
            mEnableFlag = true;
            refreshScreenSaverSchedule();
        } else {
            mEnableFlag = false;
            mHandler.removeMessages(MessageWhat.SHOW_WINDOW);
            mHandler.sendEmptyMessage(MessageWhat.HIDE_WINDOW);
        }
    }

    private class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //系统时间变化
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK)) {
                // Each minute tick redraws the time and recomputes the font size from the current
                // display height.
                updateTvTime();
                Log.e(TAG, "ACTION_TIME_TICK " + DateUtil.getDateFormat(DateUtil.formatYmdhms, new Date()));
            }
        }
    }
}
