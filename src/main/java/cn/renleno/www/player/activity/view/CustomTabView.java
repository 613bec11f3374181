/*
 * Text view that writes an error-level log entry after each change to its drawable state, such as
 * a press or selection.
 */
package cn.renleno.www.player.activity.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;

public class CustomTabView extends AppCompatTextView {
    public CustomTabView(Context context) {
        super(context);
        init();
    }


    /**
     * Called from the only constructor and has an empty body.
     */
    private void init(){
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Log.e("gggg","drawableStateChanged ");
    }

}
