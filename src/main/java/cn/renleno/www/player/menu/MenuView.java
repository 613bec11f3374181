package cn.renleno.www.player.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Root of the menu dialog's layout: tells its listener of every touch inside it, so the dialog
 * can put off closing itself while it is used.
 */
public class MenuView extends LinearLayout {

    public interface OnTouchEven {
        /** true when a touch starts, false when it ends. */
        void isTouch(boolean isTouch);
    }

    private OnTouchEven onTouchEven;

    public MenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnTouchEven(OnTouchEven onTouchEven) {
        this.onTouchEven = onTouchEven;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onTouchEven != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                onTouchEven.isTouch(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                onTouchEven.isTouch(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
