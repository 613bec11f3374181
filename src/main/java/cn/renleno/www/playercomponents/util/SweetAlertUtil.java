/*
 * Shows progress, error, warning, success and plain tip dialogs through one shared instance that
 * holds at most one dialog at a time. Each kind has a chain of overloads that fill in defaults
 * until the call reaches one full method, which configures and shows the dialog. The defaults are
 * font size 0, centered gravity, confirm shown, reuse on and no key listener. Every full method
 * gets its dialog from getSweetAlertDialog, which dismisses the held dialog before building a new
 * one, so showing any dialog replaces the one on screen. Only progress calls with reuse on can
 * keep and update the current progress dialog, and dismissDialog closes the held dialog and
 * forgets it.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * A singleton: the private constructor and getInstance keep one instance, so every caller shares
 * the same dialog field.
 */
public class SweetAlertUtil {
    /**
     * Created lazily on the first getInstance call and never reset afterwards.
     */
    private static SweetAlertUtil instance = null;

    /**
     * Synchronized so that two threads making the first call at the same moment cannot each create
     * their own instance.
     */
    public synchronized static SweetAlertUtil getInstance() {
        if (instance == null) {
            instance = new SweetAlertUtil();
        }
        return instance;
    }

    private SweetAlertUtil() {

    }

    /**
     * The one dialog this class tracks. It is null before anything is shown and after
     * dismissDialog, and each getter replaces it, so dismissDialog can only close the most recent
     * dialog.
     */
    private SweetAlertDialog dialog = null;

    /**
     * Dismisses and clears any held dialog through dismissDialog before building a fresh one.
     * Calling dismissDialog from here works because both methods are synchronized on the same
     * instance and Java monitors are reentrant.
     */
    private synchronized SweetAlertDialog getSweetAlertDialog(Context context) {
        if (dialog != null) {
            dismissDialog();
        }
        dialog = new SweetAlertDialog(context);
        return dialog;
    }

    /**
     * Reuse applies only when the held dialog is a progress dialog, so repeated progress calls
     * update one visible dialog instead of stacking new ones. Any other held type, or isReuse
     * false, dismisses it and builds a fresh dialog, as does a context other than the one the
     * held dialog was built with.
     */
    private synchronized SweetAlertDialog getSweetAlertDialog(Context context, boolean isReuse) {
        if (!isReuse) {
            return getSweetAlertDialog(context);
        } else {
            if (dialog == null) {
                dialog = new SweetAlertDialog(context);
            } else {
                // The dialog's own context is a wrapper, so it is unwrapped to its base context
                // and compared by reference with the exact object the caller passed.
                if (dialog.getAlerType() != SweetAlertDialog.PROGRESS_TYPE || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
                    return getSweetAlertDialog(context);
                }
            }
        }
        // With reuse, the held progress dialog is returned still showing, and the caller then
        // overwrites its title and settings.
        return dialog;
    }

    /**
     * Passes fontSize 0, which is below the 0.1 threshold, so the dialog keeps its default text
     * size.
     */
    public void showProgressDialog(final Context context, String msg) {
        showProgressDialog(context, msg, 0);
    }

    /**
     * Variant that takes a key listener; it keeps centered gravity, confirm shown and reuse on.
     */
    public void showProgressDialog(final Context context, String msg, SweetAlertDialog.OnKeyEventListener onKeyEventListener) {
        showProgressDialog(context, msg, 0, Gravity.CENTER, true, true, onKeyEventListener);
    }

    public void showProgressDialog(final Context context, String msg, float fontSize) {
        showProgressDialog(context, msg, fontSize, Gravity.CENTER);
    }

    public void showProgressDialog(final Context context, String msg, float fontSize, int gravity) {
        showProgressDialog(context, msg, fontSize, gravity, true);
    }

    /**
     * Passing isReuse false forces a new progress dialog even when one is already showing.
     */
    public void showProgressDialog(final Context context,
                                   String msg, boolean isReuse) {
        showProgressDialog(context, msg, 0, Gravity.CENTER, true, isReuse);
    }

    public void showProgressDialog(final Context context, String msg, float fontSize, int gravity, boolean isShowConfirm) {
        showProgressDialog(context, msg, fontSize, gravity, isShowConfirm, true);
    }

    public void showProgressDialog(final Context context,
                                   String msg, float fontSize, int gravity,
                                   boolean isShowConfirm, boolean isReuse) {
        showProgressDialog(context, msg, fontSize, gravity, isShowConfirm, isReuse, null);
    }

    /**
     * The full progress form. For example, showProgressDialog(ctx, msg) arrives here with fontSize
     * 0, Gravity.CENTER, isShowConfirm true, isReuse true and a null listener.
     */
    public void showProgressDialog(final Context context,
                                   String msg, float fontSize, int gravity,
                                   boolean isShowConfirm, boolean isReuse,
                                   SweetAlertDialog.OnKeyEventListener onKeyEventListener) {
        SweetAlertDialog pDialog = getSweetAlertDialog(context, isReuse);
        // A freshly built dialog needs its type set here, while a reused dialog is already of the
        // progress type.
        pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(msg);
        // Sizes at or below 0.1, including the 0 the short overloads pass, use the plain setter. A
        // size of 18f takes the sized branch and also passes isShowConfirm.
        if (fontSize > 0.1f) {
            pDialog.setTitleText(msg, fontSize, isShowConfirm);
        } else {
            pDialog.setTitleText(msg);
        }
        pDialog.getWindow().setGravity(gravity);
        // Not cancelable, so the back key cannot close it; it stays until another show call
        // replaces it or dismissDialog runs.
        pDialog.setCancelable(false);
        pDialog.setOnKeyEventListener(onKeyEventListener);
        pDialog.show();
    }

    /**
     * The error dialog chain defaults to fontSize 0, centered gravity, confirm shown and not
     * cancelable.
     */
    public void showFailDialog(final Context context,
                               String msg,
                               SweetAlertDialog.OnSweetClickListener listener) {
        showFailDialog(context, msg, 0, listener);
    }

    public void showFailDialog(final Context context,
                               String msg, float fontSize,
                               SweetAlertDialog.OnSweetClickListener listener) {
        showFailDialog(context, msg, fontSize, Gravity.CENTER, listener);
    }

    public void showFailDialog(final Context context, String msg, float fontSize, int gravity,
                               SweetAlertDialog.OnSweetClickListener listener) {
        showFailDialog(context, msg, fontSize, gravity, true, listener);
    }

    public void showFailDialog(final Context context,
                               String msg, float fontSize, int gravity,
                               boolean isShowConfirm,
                               SweetAlertDialog.OnSweetClickListener listener) {
        // Here the chain fixes isCancelable to false, so only the full overload lets a caller make
        // the error dialog cancelable.
        showFailDialog(context, msg, fontSize, gravity, isShowConfirm, false, listener);
    }

    public void showFailDialog(final Context context,
                               String msg, float fontSize, int gravity,
                               boolean isShowConfirm,
                               boolean isCancelable,
                               SweetAlertDialog.OnSweetClickListener listener) {
        // Always builds a new dialog, so a held progress or other dialog is dismissed first.
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(isCancelable);
        if (fontSize > 0.1f) {
            pDialog.setTitleText(msg, fontSize);
            // The content is set to an empty string, so only the title carries the message.
            pDialog.setContentText("", fontSize);
            pDialog.setConfirmText("确认", fontSize, isShowConfirm);
        } else {
            pDialog.setTitleText(msg);
            pDialog.setContentText("");
            pDialog.setConfirmText("确认");
        }
        pDialog.getWindow().setGravity(gravity);
        pDialog.setConfirmClickListener(listener);
        pDialog.show();
    }

    /**
     * The two-button warning chain; it defaults to fontSize 0 with confirm shown.
     */
    public void showWarningDialog(final Context context,
                                  String title,
                                  SweetAlertDialog.OnSweetClickListener cancelListener,
                                  SweetAlertDialog.OnSweetClickListener confirmListener) {
        showWarningDialog(context, title, 0, true, cancelListener, confirmListener);
    }

    public void showWarningDialog(final Context context,
                                  String title, float size, SweetAlertDialog.OnSweetClickListener cancelListener,
                                  SweetAlertDialog.OnSweetClickListener confirmListener) {
        showWarningDialog(context, title, size, true, cancelListener, confirmListener);
    }

    /**
     * Unlike the single-button warning, this method sets neither gravity nor cancelable, so the
     * newly built dialog keeps its own defaults for both.
     */
    public void showWarningDialog(final Context context,
                                  String title, float fontSize, boolean isShowConfirm,
                                  final SweetAlertDialog.OnSweetClickListener cancelListener,
                                  final SweetAlertDialog.OnSweetClickListener confirmListener) {
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        if (fontSize > 0.1f) {
            pDialog.setTitleText(title, fontSize);
            pDialog.setCancelText("取消", fontSize);
            pDialog.setConfirmText("确认", fontSize, isShowConfirm);
        } else {
            pDialog.setTitleText(title);
            pDialog.setCancelText("取消");
            pDialog.setConfirmText("确认");
        }
        // Each listener is wrapped in a null check, so either one may be null and a tap on that
        // button then runs nothing here.
        pDialog.showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if (cancelListener != null) {
                            cancelListener.onClick(sDialog);
                        }
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if (confirmListener != null) {
                            confirmListener.onClick(sDialog);
                        }
                    }
                })
                .show();
    }

    /**
     * The single-button warning chain; it defaults to fontSize 0, centered gravity and confirm
     * shown.
     */
    public void showWarningDialog(final Context context,
                                  String title,
                                  SweetAlertDialog.OnSweetClickListener listener) {
        showWarningDialog(context, title, 0, Gravity.CENTER, true, listener);
    }

    public void showWarningDialog(final Context context,
                                  String title, float fontSize,
                                  SweetAlertDialog.OnSweetClickListener listener) {
        showWarningDialog(context, title, fontSize, Gravity.CENTER, true, listener);
    }

    public void showWarningDialog(final Context context,
                                  String title, float fontSize, int gravity,
                                  SweetAlertDialog.OnSweetClickListener listener) {
        showWarningDialog(context, title, fontSize, gravity, true, listener);
    }

    /**
     * Sets only a confirm label and makes the dialog non-cancelable, so the caller's confirm
     * listener decides what happens when it is tapped.
     */
    public void showWarningDialog(final Context context,
                                  String title, float fontSize,
                                  int gravity, boolean isShowConfirm,
                                  SweetAlertDialog.OnSweetClickListener listener) {
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        if (fontSize > 0.1f) {
            pDialog.setTitleText(title, fontSize);
            pDialog.setConfirmText("确认", fontSize, isShowConfirm);
        } else {
            pDialog.setTitleText(title);
            pDialog.setConfirmText("确认");
        }
        pDialog.getWindow().setGravity(gravity);
        pDialog.setConfirmClickListener(listener);
        pDialog.show();
    }

    /**
     * The success dialog chain; it defaults to fontSize 0, centered gravity and confirm shown.
     */
    public void showSuccessDialog(final Context context,
                                  String title, String msg, SweetAlertDialog.OnSweetClickListener listener) {
        showSuccessDialog(context, title, msg, 0, listener);
    }

    public void showSuccessDialog(final Context context,
                                  String title, String msg, float fontSize,
                                  SweetAlertDialog.OnSweetClickListener listener) {
        showSuccessDialog(context, title, msg, fontSize, Gravity.CENTER, listener);
    }

    public void showSuccessDialog(final Context context,
                                  String title, String msg, float fontSize,
                                  int gravity, SweetAlertDialog.OnSweetClickListener listener) {
        showSuccessDialog(context, title, msg, fontSize, gravity, true, listener);
    }

    /**
     * The full success form. Unlike the error dialog, msg goes to the content line under the title
     * rather than into the title.
     */
    public void showSuccessDialog(final Context context,
                                  String title, String msg, float fontSize,
                                  int gravity, boolean isShowConfirm,
                                  SweetAlertDialog.OnSweetClickListener listener) {
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        if (fontSize > 0.1f) {
            pDialog.setTitleText(title, fontSize);
            pDialog.setContentText(msg, fontSize);
            pDialog.setConfirmText("确认", fontSize, isShowConfirm);
        } else {
            pDialog.setTitleText(title);
            pDialog.setContentText(msg);
            pDialog.setConfirmText("确认");
        }
        pDialog.getWindow().setGravity(gravity);
        pDialog.setConfirmClickListener(listener);
        pDialog.show();
    }

    /**
     * A plain dialog with a default-size title and confirm label. It takes no font size or
     * gravity, so its window keeps the default gravity.
     */
    public void showTipDialog(final Context context,
                              String msg, SweetAlertDialog.OnSweetClickListener listener) {
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.setTitleText(msg);
        pDialog.setConfirmText("确认");
        pDialog.setConfirmClickListener(listener);
        pDialog.show();
    }

    /**
     * Does nothing when no dialog is held. Clearing the field after dismissing means the next
     * reuse-progress call builds a new dialog instead of returning the dismissed one.
     */
    public synchronized void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
