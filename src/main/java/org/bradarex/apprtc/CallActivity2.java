/*
 * Call screen that, once created, sizes and places its contentView from a shared window size, or
 * makes it fill the whole display when none is set.
 */
package org.bradarex.apprtc;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.GlobalVar;

public class CallActivity2 extends CallActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resizeWindow looks up contentView, so it runs only after the superclass's onCreate.
        resizeWindow();
    }

    private void resizeWindow() {
        Log.e(TAG, "resizeWindow " + GlobalVar.sCallWindowSize);

        FrameLayout flContentView = (FrameLayout)findViewById(R.id.contentView);
        // The cast requires contentView's layout params to be FrameLayout params, which hold the
        // margins set below.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)flContentView.getLayoutParams();

        if (GlobalVar.sCallWindowSize != null) {
            params.width = GlobalVar.sCallWindowSize.getWidth();
            params.height = GlobalVar.sCallWindowSize.getHeight();
            params.leftMargin = GlobalVar.sCallWindowSize.getX();
            params.topMargin = GlobalVar.sCallWindowSize.getY();
            flContentView.setLayoutParams(params);
        } else {
            // getRealMetrics gives the full display size; on a 1920x1080 screen the view becomes
            // 1920 wide and 1080 high at 0,0.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            params.width = dm.widthPixels;
            params.height = dm.heightPixels;
            params.leftMargin = 0;
            params.topMargin = 0;
            flContentView.setLayoutParams(params);
        }
    }
}
