/*
 * A text view, in its single-context form, that logs an error-level line under tag "gggg" whenever
 * its drawable state changes. Otherwise it keeps the parent's behaviour.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;

public class CustomTabView extends AppCompatTextView {
    public CustomTabView(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    @Override
    protected void drawableStateChanged() {
        // The parent runs first, so the state update still happens before the log line.
        super.drawableStateChanged();
        Log.e("gggg", "drawableStateChanged ");
    }
}
