/*
 * Shows a centered dialog with start and end time pickers and two buttons, and hands the pickers
 * to a caller-supplied listener. onCreate inflates the layout, looks up every view into fields,
 * then InitView attaches the button handlers. show() resizes the window after it is displayed.
 * setTextStyle reads the same view fields, so it only has an effect once onCreate has run, which
 * the dialog does on its first show or create.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.widget.view.StyleButton;

public class TimeDialog extends BaseDialog {

    /**
     * Receives both button taps. Neither button handler dismisses the dialog, so while this is
     * null, save and close do nothing.
     */
    private OnSaveClickListener onSaveClickListener;
    private TimePicker startTimePicker;
    private TimePicker endTimePicker;
    private Context context;
    private StyleButton styleButton;
    private StyleButton closeButton;

    private TextView startTimeText;
    private TextView endTimeText;

    public TimeDialog(Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    public TimeDialog(Context context, int theme_id) {
        super(context, theme_id);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android calls this on the first show or create, not in the constructor, so every view
        // field below stays null until then.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timedialog_layout);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        styleButton = (StyleButton) findViewById(R.id.id_save);
        closeButton = (StyleButton) findViewById(R.id.id_close);
        closeButton.setBackColor("#00000000");
        closeButton.setSelect(true);
        styleButton.setBackColor("#00000000");
        styleButton.setSelect(true);

        startTimePicker = (TimePicker) findViewById(R.id.id_time1);
        // Keeps the picker's child views from taking focus, so their inner fields cannot be
        // focused for typed input.
        startTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        endTimePicker = (TimePicker) findViewById(R.id.id_time2);
        endTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        startTimeText = (TextView) findViewById(R.id.tv_in_hospital_id);
        endTimeText = (TextView) findViewById(R.id.id_title_2);

        InitView();
    }

    private void InitView() {
        styleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSaveClickListener == null)
                    return;
                // Passes the picker widgets rather than their values, so the listener reads the
                // hour and minute itself.
                onSaveClickListener.saveClick(startTimePicker, endTimePicker);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSaveClickListener == null)
                    return;
                onSaveClickListener.closeClick();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so the size applies to the window that now exists. 700 by 300 are
        // pixels, and clearing the decor padding lets the content fill that whole area.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = 700;
        lp.height = 300;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(lp);
    }


    public void setOnSaveClickListener(OnSaveClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
    }


    /**
     * The callbacks only report taps; closing the dialog is left to the implementer.
     */
    public interface OnSaveClickListener {
        void saveClick(TimePicker startTimePicker, TimePicker endTimePicker);

        void closeClick();
    }

    /**
     * Applies one size and one colour string to both buttons and both labels, with each property
     * in its own try block. If the colour string is rejected by Color.parseColor, it throws
     * IllegalArgumentException on the first call, so no colour changes while the sizes already set
     * remain. If this is called before onCreate, the null fields throw and both blocks change
     * nothing.
     */
    public void setTextStyle(int textSize, String textColor) {

        try {
            styleButton.setTextSize(textSize);
            closeButton.setTextSize(textSize);
            startTimeText.setTextSize(textSize);
            endTimeText.setTextSize(textSize);
        } catch (Exception e) {
        }

        try {
            styleButton.setTextColor(Color.parseColor(textColor));
            closeButton.setTextColor(Color.parseColor(textColor));
            startTimeText.setTextColor(Color.parseColor(textColor));
            endTimeText.setTextColor(Color.parseColor(textColor));
        } catch (Exception e) {
        }
    }
}
