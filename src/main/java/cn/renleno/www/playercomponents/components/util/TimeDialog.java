/*
 * Shows a centered dialog with two time pickers, a save button and a close button. onCreate
 * inflates the layout, looks up the views and wires both buttons to the listener. Save passes both
 * pickers to the listener and close only notifies it; neither button dismisses the dialog itself.
 * show() then resizes the window to a fixed size. setTextStyle works on the views found in
 * onCreate, so it only takes effect once the dialog has been created.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.StyleButton;

/**
 * 选择时间的弹出框
 */

public class TimeDialog extends BaseDialog {

    private Context context;
    private StyleButton styleButton;
    private StyleButton closeButton;
    private TimePicker startTimePicker;
    private TimePicker endTimePicker;
    private TextView startTimeText;
    private TextView endTimeText;

    private OnSaveClickListener onSaveClickListener;

    /**
     * Uses the R.style.dialogstyle theme; the second constructor lets the caller pick the theme
     * instead.
     */
    public TimeDialog(@NonNull Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    public TimeDialog(@NonNull Context context,
                      int themeResId) {
        super(context, themeResId);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timedialog_layout);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        // The casts require these ids to be StyleButton instances in timedialog_layout.
        styleButton = (StyleButton) findViewById(R.id.id_save);
        closeButton = (StyleButton) findViewById(R.id.id_close);

        // "#00000000" is a fully transparent ARGB colour, so only the button text shows.
        closeButton.setBackColor("#00000000");
        closeButton.setSelect(true);

        styleButton.setBackColor("#00000000");
        styleButton.setSelect(true);

        startTimePicker = (TimePicker) findViewById(R.id.id_time1);
        // Blocks focus on the picker's child views, so values change by scrolling rather than by
        // typing into its edit fields.
        startTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        endTimePicker = (TimePicker) findViewById(R.id.id_time2);
        endTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        startTimeText = (TextView) findViewById(R.id.tv_in_hospital_id);
        endTimeText = (TextView) findViewById(R.id.id_title_2);

        styleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, both buttons do nothing, because dismissing the dialog is
                // left to the listener.
                if (onSaveClickListener != null) {
                    onSaveClickListener.saveClick(startTimePicker, endTimePicker);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSaveClickListener != null) {
                    onSaveClickListener.closeClick();
                }
            }
        });
    }

    @Override
    public void show() {
        // The size is applied after super.show() so the shown window picks up the new attributes;
        // 700 and 300 are pixels, and zero decor padding lets the content fill that whole area.
        super.show();
        // 居中显示，固定宽高
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = 700;
        lp.height = 300;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    /**
     * Callback for the dialog buttons; saveClick receives the live pickers, so the receiver reads
     * the hour and minute values itself.
     */
    public interface OnSaveClickListener {
        /**
         * 保存点击事件
         */
        void saveClick(TimePicker startTime, TimePicker estTime);

        /**
         * 关闭弹出框
         */
        void closeClick();
    }

    /**
     * Replaces any earlier listener; passing null turns both buttons into no-ops.
     */
    public void setOnSaveClickListener(OnSaveClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
    }

    /**
     * Before onCreate the view fields are still null, so the thrown exceptions are caught and
     * nothing changes. Size and colour are set in separate try blocks, so an invalid colour
     * string, which makes Color.parseColor throw, leaves the sizes already applied in place.
     */
    public void setTextStyle(int textsize, String textcolor) {
        try {
            styleButton.setTextSize(textsize);
            closeButton.setTextSize(textsize);
            startTimeText.setTextSize(textsize);
            endTimeText.setTextSize(textsize);
        } catch (Exception e) {
        }
        try {
            styleButton.setTextColor(Color.parseColor(textcolor));
            closeButton.setTextColor(Color.parseColor(textcolor));
            startTimeText.setTextColor(Color.parseColor(textcolor));
            endTimeText.setTextColor(Color.parseColor(textcolor));
        } catch (Exception e) {
        }
    }
}
