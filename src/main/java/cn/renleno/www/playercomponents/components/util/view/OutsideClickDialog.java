/*
 * A Dialog that turns a touch-down outside its window into a call to the overridable
 * onTouchOutside(). It consumes that event, so the base Dialog handling, such as cancelling on an
 * outside touch, does not run for it.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 点到对话框外面时回调 onTouchOutside()（不关闭对话框），子类决定怎么处理
 */
public class OutsideClickDialog extends Dialog {

    public OutsideClickDialog(Context context) {
        super(context);
    }

    public OutsideClickDialog(Context context, int theme) {
        super(context, theme);
    }

    protected OutsideClickDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(event)) {
            onTouchOutside();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 点到对话框外面
     */
    protected void onTouchOutside() {
    }

    private boolean isOutOfBounds(MotionEvent event) {
        if (getWindow() == null) {
            return false;
        }
        View decorView = getWindow().getDecorView();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Coordinates are relative to the window, so anything below 0 or past the decor view's
        // size lies outside; without a window, nothing counts as outside.
        return x < 0 || y < 0 || x > decorView.getWidth() || y > decorView.getHeight();
    }
}
