/*
 * Closes itself on the first key or touch event it receives, logging each event and still passing
 * it on to normal dispatch.
 */
package cn.renleno.www.player.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 透明界面,收到任意按键或触摸即关闭
 */
public class TransparentActivity extends Activity {
    private static final String TAG = TransparentActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "TransparentActivity onCreate ");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.e(TAG, "TransparentActivity dispatchKeyEvent " + event);
        // finish() only schedules closing, so the event is still delivered through super and that
        // result is returned.
        finish();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.e(TAG, "TransparentActivity dispatchTouchEvent " + ev);
        finish();
        return super.dispatchTouchEvent(ev);
    }
}
