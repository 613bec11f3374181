/*
 * Lets an activity return to PlayerActivity when Back is pressed twice within 2.5 seconds, and
 * offers a sticky immersive full-screen helper. onCreate runs BaseNetActivity's network setup
 * first, then creates the handler and the reset runnable that keyCodeBack depends on. The static
 * exitDialog is shared by every subclass instance and is dismissed by whichever instance is
 * destroyed first.
 */
package cn.renleno.www.player.activity.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.PlayerActivity;

@SuppressLint("Registered")
public abstract class BackMainPageBaseActivity extends BaseNetActivity {

    /**
     * Static, so a dialog created by one activity instance is also the one cleared in another
     * instance's onDestroy.
     */
    protected static AlertDialog exitDialog;
    protected LinearLayout itv_exit_cancle;
    protected LinearLayout itv_exit_ok;
    protected TextView itv_exit_confirm_tv;
    protected TextView itv_exit_cancle_tv;

    private Handler handlerBackMain;
    private Runnable runnableBackMain;

    /**
     * Counts Back presses in the current window; the runnable puts it back to 0 once 2500 ms pass
     * after the first press.
     */
    private int position = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the network thread is already started before the
        // back-press state exists.
        initBackMain();
    }

    private void initBackMain() {
        position = 0;
        handlerBackMain = new Handler();
        runnableBackMain = new Runnable() {
            @Override
            public void run() {
                position = 0;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
            position = 0;
        }
    }

    /**
     * 连续按两次返回返回首页
     */
    protected void keyCodeBack() {
        // Returns without action if called before onCreate has created the handler and runnable.
        if (handlerBackMain == null || runnableBackMain == null)
            return;
        position++;
        // Example: presses at 0 ms and 1500 ms reach 2 and open PlayerActivity, while presses at 0
        // ms and 3000 ms see a reset at 2500 ms, so the second press counts as a new first press.
        // removeCallbacks keeps a single reset pending.
        if (position == 1) {
            Toast.makeText(this, getResources().getString(R.string.Return_home_page), Toast.LENGTH_SHORT).show();
            handlerBackMain.removeCallbacks(runnableBackMain);
            handlerBackMain.postDelayed(runnableBackMain, 2500);
        } else if (position == 2) {
            Intent intent = new Intent(this, PlayerActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void fullScreenImmersive(View view) {
        // IMMERSIVE_STICKY needs KITKAT, so older devices keep their current system UI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }
}
