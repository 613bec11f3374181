/*
 * Shows an AlertDialog in immersive full-screen mode and ignores touches for two seconds after a
 * shared timestamp. The nested Builder builds this subclass instead of a plain AlertDialog. It
 * reads the parent builder's private params through ReflectUtil and applies them to the new
 * dialog. If any reflective step fails, it falls back to the stock dialog.
 */
package cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class CustomAlertDialog extends AlertDialog {
    /**
     * Static, so one value is shared by every instance, and it is first set when the class loads.
     * onTouchEvent measures its two-second window from here, so writing a new value restarts that
     * window for all dialogs.
     */
    public static long hideTimeFlag = System.currentTimeMillis();

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            // These flags hide both system bars and lay content out behind them with stable
            // insets. Sticky immersive lets a swipe show the bars briefly before they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= 19) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            view.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void show() {
        // The window is added without taking focus while the immersive flags are applied to its
        // decor view. Only afterwards is the flag cleared, so the dialog can receive input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: if hideTimeFlag was set 1500 ms ago, 1500 < 2000, so the touch is reported as
        // unhandled and no touch-outside cancel runs. From 2000 ms on, Dialog's normal handling
        // applies.
        if (System.currentTimeMillis() - hideTimeFlag < 2000) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public AlertDialog create() {
            try {
                Object P = ReflectUtil.getObject(this.getClass()
                        .getSuperclass(), this, "P");

                Object mContext = ReflectUtil.getObject(P.getClass(), P, "mContext");

                CustomAlertDialog dialog = new CustomAlertDialog((Context) mContext);

                // mAlert is declared in AlertDialog, which getObject reaches by walking up from
                // CustomAlertDialog. P.apply then copies the builder's content into that
                // controller.
                Object mAlert = ReflectUtil.getObject(dialog.getClass(), dialog, "mAlert");

                ReflectUtil.invoke(P, "apply", mAlert);

                // set cancel status
                Object mCancelable = ReflectUtil.getObject(P.getClass(), P, "mCancelable");
                // If mCancelable could not be read, getObject returns null and unboxing throws.
                // The catch below then takes over.
                dialog.setCancelable((Boolean) mCancelable);
                if ((Boolean) mCancelable) {
                    // set Canceledontouchoutside in cancelable
                    dialog.setCanceledOnTouchOutside(true);
                }

                //OnCancelListener call back in mOnCancelListener
                Object mOnCancelListener = ReflectUtil.getObject(P.getClass(), P, "mOnCancelListener");
                dialog.setOnCancelListener((DialogInterface.OnCancelListener) mOnCancelListener);

                //OnDismiss call back in mOnDismissListener
                Object mOnDismissListener = ReflectUtil.getObject(P.getClass(), P, "mOnDismissListener");
                dialog.setOnDismissListener((DialogInterface.OnDismissListener) mOnDismissListener);

                //OnKey call back in mOnKeyListener
                Object mOnKeyListener = ReflectUtil.getObject(P.getClass(), P, "mOnKeyListener");
                if (mOnKeyListener != null) {
                    dialog.setOnKeyListener((DialogInterface.OnKeyListener) mOnKeyListener);
                }
                return dialog;

            } catch (Exception e) {
                // Any reflective failure ends here, and super.create() returns a standard
                // AlertDialog. That dialog gets neither the immersive show nor the touch delay.
                e.printStackTrace();
            }
            return super.create();
        }
    }
}
