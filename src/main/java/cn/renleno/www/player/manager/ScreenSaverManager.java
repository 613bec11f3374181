/*
 * Shows a full-screen clock overlay, a screen saver, after a delay with no user input. All show
 * and hide requests go through a main-looper handler, so window changes happen on the UI thread in
 * order. A touch or key on the overlay hides it and restarts the countdown. While the overlay is
 * shown, a broadcast receiver refreshes the clock on each minute tick. The countdown is restarted
 * only for bed-terminal devices with the screen saver configured on. The enable flag can block
 * showing entirely.
 */
package cn.renleno.www.player.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Date;

/**
 * 屏保管理类
 */
public class ScreenSaverManager {

    private static final String TAG = ScreenSaverManager.class.getSimpleName();

    /**
     * FLAG_NOT_TOUCH_MODAL passes touches outside the window's bounds to the windows behind it.
     */
    private static final int WINDOW_FLAG = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

    private WindowManager mWindowManager;
    private FrameLayout mRootContainerView;
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Bound to the main looper, so posted show and hide messages run on the UI thread whichever
     * thread sends them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new HandlerCallback());
    private TimeChangeReceiver mTimeChangeReceiver;
    /**
     * Tracks whether the view is attached, so the window is not added twice and the receiver is
     * not unregistered twice.
     */
    private boolean isShowWindow;
    //屏保功能开关
    private boolean mEnableFlag = true;

    private ScreenSaverManager() {

    }

    private static class Holder {
        private static final ScreenSaverManager SCREEN_SAVER_MANAGER = new ScreenSaverManager();
    }

    public static ScreenSaverManager getInstance() {
        return Holder.SCREEN_SAVER_MANAGER;
    }

    /**
     * Runs once, on the first show. The overlay type needs the draw-over-other-apps permission.
     */
    private void initWindow() {
        mWindowManager = (WindowManager) DataProvider.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mRootContainerView = (FrameLayout) LayoutInflater.from(DataProvider.getInstance().getAppContext()).inflate(R.layout.layout_screen_saver, null);
        mWindowParams = new WindowManager.LayoutParams();
        // 显示在系统 window 之上
        if (Build.VERSION.SDK_INT >= 26) {
            // Android 8.0 行为变更
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWindowParams.flags = WINDOW_FLAG | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //隐藏虚拟键
        mWindowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        mWindowParams.format = 1;
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.x = 0;
        mWindowParams.y = 0;

        initListener();
    }

    private void initListener() {
        mRootContainerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hiding and rescheduling run for every event, even when the overlay is not shown;
                // hideWindow then simply returns.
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
     * 启动延迟调度器
     *
     * @param delayTime 延迟时间，单位：秒
     */
    public void startSchedule(int delayTime) {
        Log.e(TAG, "startSchedule " + delayTime);
        // Removing the pending show first makes each call restart the countdown. For example, 60
        // seconds becomes a delay of 60000 ms.
        mHandler.removeMessages(MessageWhat.SHOW_WINDOW);
        mHandler.sendEmptyMessageDelayed(MessageWhat.SHOW_WINDOW, delayTime * 1000);
    }

    /**
     * Refreshes the clock before attaching the view, so the first frame shows the current time. A
     * new receiver is registered for every show and released in hideWindow.
     */
    private void showWindow() {
        Log.e(TAG, "showWindow mEnableFlag " + mEnableFlag+", isShowWindow() "+isShowWindow());
        if (!mEnableFlag) {
            return;
        }
        if (isShowWindow()) {
            return;
        }
        if (mWindowManager == null) {
            initWindow();
        }
        updateTvTime();
        mWindowManager.addView(mRootContainerView, mWindowParams);
        IntentFilter s_intentFilter = new IntentFilter();
        s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
        s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mTimeChangeReceiver = new TimeChangeReceiver();
        DataProvider.getInstance().getAppContext().registerReceiver(mTimeChangeReceiver, s_intentFilter);
        isShowWindow = true;
    }

    private void hideWindow() {
        if (!isShowWindow()) {
            return;
        }
        if (mWindowManager != null) {
            mWindowManager.removeView(mRootContainerView);
        }
        // The window manager is non-null whenever isShowWindow is true, because showWindow
        // initialises it first.
        DataProvider.getInstance().getAppContext().unregisterReceiver(mTimeChangeReceiver);
        isShowWindow = false;
    }

    private void updateTvTime() {
        TextView tvTime = mRootContainerView.findViewById(R.id.tv_time);
        tvTime.setText(DateUtil.getDateFormat("HH:mm", new Date()));
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        Log.e(TAG, "outMetrics.heightPixels " + outMetrics.heightPixels);
        // Text size is 40% of the physical screen height in pixels; for example, a height of 1080
        // gives 432 px.
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * outMetrics.heightPixels);

    }

    /**
     * 窗口是否显示
     */
    public boolean isShowWindow() {
        return isShowWindow;
    }

    /**
     * 释放资源
     */
    public void release() {

    }

    /**
     * Returns false for unknown message codes, so the handler's own handleMessage is then called.
     */
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MessageWhat.SHOW_WINDOW:
                    showWindow();
                    break;
                case MessageWhat.HIDE_WINDOW:
                    hideWindow();
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Used only as a holder for the two message codes.
     */
    private @interface MessageWhat {
        int SHOW_WINDOW = 1;
        int HIDE_WINDOW = 2;
    }

    private class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Time and timezone changes are received but only the minute tick updates the clock,
            // so the display changes at the next tick.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK)) {
                updateTvTime();
                Log.e(TAG, "ACTION_TIME_TICK " + DateUtil.getDateFormat("yyyyMMddHHmmss", new Date()));
            }
        }
    }

    /**
     * Static, so input handlers can restart the countdown without a reference. It does nothing
     * unless the device code is a bed terminal and the config enables the saver.
     */
    public static void refreshScreenSaverSchedule() {
        Log.e(TAG, "refreshScreenSaverSchedule");
        if (PlayerCode.isRtcBedTerminal(DataProvider.getInstance().getCode())) {
            if (SystemConfigUtil.isScreenSaverForBedDevice()) {
                Log.e(TAG, "refreshScreenSaverSchedule isScreenSaverForBedDevice");
                int delayTime = SystemConfigUtil.getScreenSaverDelayTime();
                ScreenSaverManager.getInstance().startSchedule(delayTime);
            }
        }
    }

    /**
     * Disabling removes the pending show and queues a hide. Enabling only restarts the countdown,
     * so the overlay appears after the configured delay.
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
}
