/*
 * Builds the whole alert view tree in the constructor and keeps a reference to each part, so later
 * setters only change the text, size or visibility of views that already exist. changeAlertType
 * decides which of the icon, the progress wheel and the confirm button show. The text setters
 * return this so calls can chain, and each sized variant sets the size first and then hands off to
 * the plain setter. A button click goes to its OnSweetClickListener or, when none is set,
 * dismisses the dialog. changeAlertType and the showConfirm setters both write the confirm
 * button's visibility, so whichever runs last decides it.
 */
package cn.pedant.SweetAlert;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Alert dialog of the customised SweetAlert fork, written to the API its callers use (the served
 * cn.pedant.sweetalert 1.3 lacks the sized setters and the key listener). An icon for the alert
 * type (a progress wheel for PROGRESS_TYPE), a title, a content text and cancel/confirm buttons, in
 * a layout built in code. The sized setters take the text size in pixels; their boolean says
 * whether the confirm button shows. A dialog with an OnKeyEventListener hands it every key event.
 */
public class SweetAlertDialog extends BaseDialog {

    /**
     * Values for changeAlertType: ERROR, SUCCESS and WARNING show a coloured glyph, PROGRESS shows
     * the wheel and hides confirm, and NORMAL, CUSTOM_IMAGE and any other value show no icon.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;

    /**
     * The listener receives the dialog itself, so one listener can serve several dialogs; once a
     * listener is set, the click no longer dismisses the dialog by itself.
     */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /** Gets the key events of the dialog; true when the event was used. */
    public interface OnKeyEventListener {
        boolean onKeyEvent(KeyEvent event);
    }

    private final TextView iconView;
    /**
     * The wheel is visible only for PROGRESS_TYPE; progressHelper wraps this same view and
     * getProgressHelper hands it out so callers can tint it.
     */
    private final ProgressBar progressWheel;
    private final ProgressHelper progressHelper;
    private final TextView titleView;
    private final TextView contentView;
    private final Button cancelButton;
    private final Button confirmButton;
    /**
     * Holds the last value given to changeAlertType; the constructor starts it at NORMAL_TYPE.
     */
    private int alertType;
    /**
     * Null means the matching button simply dismisses the dialog.
     */
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;
    /**
     * When set, it takes over all key handling in dispatchKeyEvent.
     */
    private OnKeyEventListener onKeyEventListener;

    public SweetAlertDialog(Context context) {
        super(context);
        // Back cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Every size goes through dp; at density 1.5, dp(16) gives 24 pixels of padding.
        int padding = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        // The white rounded shape is drawn behind the content; the window background is made
        // transparent further down, so only this shape shows.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(6));
        root.setBackground(background);
        root.setMinimumWidth(dp(280));

        iconView = new TextView(context);
        iconView.setGravity(Gravity.CENTER);
        // The icon is a text glyph sized in density pixels, not an image.
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
        root.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressWheel = new ProgressBar(context);
        // A fixed 64 dp square whose visibility changeAlertType sets.
        root.addView(progressWheel, new LinearLayout.LayoutParams(dp(64), dp(64)));
        progressHelper = new ProgressHelper(progressWheel);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF575757);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        root.addView(titleView);
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextColor(0xFF797979);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Content starts hidden and appears only once setContentText gets non-empty text; the
        // title starts visible.
        contentView.setVisibility(View.GONE);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, padding, 0, 0);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        // Cancel stays hidden until showCancelButton(true).
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open unless the listener calls dismiss.
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);

        // This comes after the superclass constructor's requestWindowFeature, which Android
        // requires to run before content is set.
        setContentView(root);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Sets the starting state: no icon, wheel hidden, confirm shown.
        changeAlertType(NORMAL_TYPE);
    }

    /**
     * Returns whatever was last passed to changeAlertType, including values outside the constants.
     */
    public int getAlerType() {
        return alertType;
    }

    public void changeAlertType(int alertType) {
        this.alertType = alertType;
        // Confirm is hidden for PROGRESS_TYPE and shown for every other type, which undoes an
        // earlier showConfirm false; call the showConfirm setters after this to keep their choice.
        progressWheel.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        switch (alertType) {
            case ERROR_TYPE:
                showIcon("\u2716", 0xFFF27474);
                break;
            case SUCCESS_TYPE:
                showIcon("\u2714", 0xFFA5DC86);
                break;
            case WARNING_TYPE:
                showIcon("!", 0xFFF8BB86);
                break;
            // The glyph and colour from an earlier type stay set on the view but are not seen.
            default:
                iconView.setVisibility(View.GONE);
                break;
        }
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        // Only null hides the title, so an empty string keeps an empty title view visible, unlike
        // setContentText.
        titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setTitleText(String text, float textSize) {
        // The size is in raw pixels (COMPLEX_UNIT_PX); passing 19 gives 19 pixels, which is
        // smaller than the default 19 dp on a screen of density 2.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return setTitleText(text);
    }

    public SweetAlertDialog setTitleText(String text, float textSize, boolean showConfirm) {
        // Sets confirm visibility before the title; a later changeAlertType resets it.
        confirmButton.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        return setTitleText(text, textSize);
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        // Both null and empty hide the content; a string holding one space still shows it.
        contentView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setContentText(String text, float textSize) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return setContentText(text);
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text, float textSize) {
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return setCancelText(text);
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text, float textSize, boolean showConfirm) {
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        confirmButton.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        return setConfirmText(text);
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public void setOnKeyEventListener(OnKeyEventListener listener) {
        onKeyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With a listener set, every key event goes to it and its return value is final;
        // super.dispatchKeyEvent is skipped, so Back does not cancel and the buttons get no key
        // input unless the listener handles them.
        if (onKeyEventListener != null) {
            return onKeyEventListener.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    private void showIcon(String glyph, int color) {
        iconView.setText(glyph);
        iconView.setTextColor(color);
        iconView.setVisibility(View.VISIBLE);
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates it; at density 1.5, dp(6) is 9 and
        // dp(280) is 420.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
