/*
 * Shared base for the player's full-screen activities. onCreate restores orientation, registers
 * the activity with the application and with EventBus, builds an immersive, title-less,
 * translucent full-screen window, and then fetches the managers, device id and players that
 * subclasses use. For screens other than PlayerActivity, key-up handling requires two back presses
 * to finish and can let volume keys answer an RTC host call. Keys that are not consumed go to
 * ExtDeviceKeyHandler. InsertProgramEvent messages drive onPause/onResume and the cInsert/noInset
 * hooks, and helper methods expose server URLs, a registration check and a decor-view screenshot.
 */
package cn.renleno.www.player.activity.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.PlayerActivity;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.components.player.TextInsertPlayer;
import cn.renleno.www.player.services.eventbus.InsertProgramEvent;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.ScreenCapturer;
import cn.renleno.www.player.keycode.ExtDeviceKeyHandler;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.playercomponents.helper.ScreenRotateHelper;
import cn.renleno.www.playercomponents.util.DataProviderUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Time of the last back key-up, from SystemClock.elapsedRealtime. It starts at 0, so the first
     * press only shows the toast, unless the device booted less than 2.5 s earlier.
     */
    private long mLastKeyBackTime = 0;

    /**
     * These four fields stay null until onCreate assigns them, so subclasses can use them only
     * after calling super.onCreate.
     */
    protected ConfigurationManager mConfigurationManager;
    protected ApplicationStateManager mApplicationStateManager;
    protected ServerManager mServerManager;
    protected String mDeviceId;
    /**
     * The players the older screens place in their layouts. Inserted programs are shown by
     * InsertProgramManager's overlay window, so these stay empty.
     */
    protected ProgramPlayer programPlayer;
    protected TextInsertPlayer textPlayer;
    /** True while an inserted program plays (InsertProgramEvent), between cInsert and noInset. */
    protected boolean insert;
    /** Set by the screens when they resume; nothing in this version reads it. */
    protected boolean notSetTimeB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenRotateHelper.recoverOrientation(this);
        // Pairs with LauncherApplication.exit(this, false) in onDestroy.
        LauncherApplication.getInstance().addActivity(this);
        // Registration is undone in finish(), or in onDestroy() when the activity is destroyed
        // without finish().
        EventBus.getDefault().register(this);

        // Keeps the soft keyboard hidden and stops it from resizing or panning the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // The screen is kept on except where ScreenCapturer.isMeiYiQuacoreT3P3 returns true.
        if (!ScreenCapturer.isMeiYiQuacoreT3P3(this, true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // NOT_TOUCH_MODAL passes touches outside this window to the windows behind it, and
        // WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // The framework accepts requestWindowFeature only before content is set, so subclasses
        // must call setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        // Hides the navigation bar; with IMMERSIVE it stays hidden until the user swipes from the
        // edge.
        mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(mParams);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Each cast assumes ManagerProvider returns that type for that key; a mismatch throws
        // ClassCastException while the activity is being created.
        mConfigurationManager = (ConfigurationManager) ManagerProvider.getManager(2);
        mApplicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(1);
        mServerManager = (ServerManager) ManagerProvider.getManager(8);
        mDeviceId = SystemService.getDeviceId(getApplicationContext());
        programPlayer = new ProgramPlayer(this);
        textPlayer = new TextInsertPlayer(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown keyCode=" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Logged at error level for every key-up, whatever its action.
        Log.e(TAG, "onKeyUp " + keyCode + ", " + event.getAction());
        boolean rtnValue = true;
        // This compares exact classes, so even a subclass of PlayerActivity takes this branch.
        if (BaseActivity.this.getClass() != PlayerActivity.class) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Example: a press at 10000 ms and another at 11500 ms differ by 1500 < 2500, so
                // the activity finishes. If the second press comes at 13000 ms instead, the
                // difference is 3000, so only the toast shows again.
                if (SystemClock.elapsedRealtime() - mLastKeyBackTime < 2500) {
                    finishActivity();
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.Return_home_page),
                            Toast.LENGTH_SHORT).show();
                }
                // Updated on every back press, so each press opens a new 2.5 s window.
                mLastKeyBackTime = SystemClock.elapsedRealtime();
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Only on a device where isMeiYiAD71 is true and the configured code is an RTC
                // host terminal does volume-down answer the call and get consumed; otherwise it
                // falls through.
                if (ScreenCapturer.isMeiYiAD71(this, true) && PlayerCode.isRtcHostTerminal(mConfigurationManager
                        .getCode())) {
                    DataProviderUtil.getInstance().getDataProvider().HostAnswerCall();
                } else {
                    rtnValue = false;
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // on an RTC host terminal the key is consumed without further handling
                if (!(ScreenCapturer.isMeiYiAD71(this, true) && PlayerCode.isRtcHostTerminal(mConfigurationManager
                        .getCode()))) {
                    rtnValue = false;
                }
            } else {
                rtnValue = false;
            }

            // A consumed key returns true here and never reaches ExtDeviceKeyHandler or the
            // framework.
            if (rtnValue) {
                return rtnValue;
            }
        }
        // Reached for PlayerActivity and for every key not consumed above.
        ExtDeviceKeyHandler.getInstance().onKeyEvent(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // onDestroy checks isRegistered first, so this unregistration is not repeated there.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LauncherApplication.getInstance().exit(this, false);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventInsertProgram(InsertProgramEvent event) {
        // Calls the lifecycle callbacks directly, not through the framework, so subclass
        // onPause/onResume overrides act as pause and resume hooks. ThreadMode.MAIN ensures this
        // runs on the UI thread.
        if (event.isInsert()) {
            onPause();
            cInsert();
        } else {
            onResume();
            noInset();
        }
    }

    /** An inserted program starts: screens pause or hide what they play. */
    protected void cInsert() {
        insert = true;
    }

    /** The inserted program has ended. */
    protected void noInset() {
        insert = false;
    }

    /** A module the program asks this screen to open; a screen without modules ignores it. */
    public void tvModularToActivity(String modular) {
    }

    /** Whether the screen may be left for another program; a screen is idle unless it says not. */
    public boolean isServiceIdle() {
        return true;
    }

    /**
     * Both URL getters assume onCreate has set mServerManager.
     */
    protected String getServerURL() {
        return mServerManager.getHttpHostNotWait();
    }

    protected String getWebDataPageUrl() {
        return mServerManager.getWebDataPageUrlNotWait();
    }

    protected String getWebDataPageUrl(boolean isWaitForHearthBeatData) {
        // Returns null when the caller asks to wait and the server manager reports that
        // registration may have expired; otherwise it returns the immediate data-page URL, so
        // callers must handle null.
        if (isWaitForHearthBeatData && mServerManager.isRegistrationExpiredPossible()) {
            return null;
        } else {
            return getWebDataPageUrl();
        }
    }

    protected boolean isRegistrationExpiredPossible() {
        String paramDataPageUrl = getWebDataPageUrl(true);
        // TextUtils.isEmpty covers both null and "". Single-TV mode never counts as unregistered,
        // even without a URL.
        boolean isNotRegistered = TextUtils.isEmpty(paramDataPageUrl) && !SingleTVManager.isSingleTv();
        if (isNotRegistered) {
            // A Toast can be shown only from a Looper thread, so off the main thread the result is
            // returned silently.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Toast.makeText(this, "设备未连接到服务器,请联系管理员或者稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
        return isNotRegistered;
    }

    public String getDeviceId_2() {
        return mDeviceId;
    }

    protected void finishActivity() {
        finish();
    }

    /**
     * Captures the decor view's drawing cache and crops off the visible frame's top inset.
     * Example: with 1920x1080 metrics and frame.top 48, the bitmap starts at y=48 and is
     * 1920x1032. The crop must happen before destroyDrawingCache, because it reads from the cache.
     */
    public Bitmap getScreen(Context context) {
        View v = this.getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Rect frame = new Rect();
        v.getWindowVisibleDisplayFrame(frame);
        int statusHeight = frame.top;
        WindowManager manager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache(), 0, statusHeight, width, height - statusHeight);
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(false);
        return bmp;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
