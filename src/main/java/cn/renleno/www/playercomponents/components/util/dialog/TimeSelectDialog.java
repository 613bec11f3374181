/*
 * Wraps a 24-hour TimePicker in a wrap-content dialog. The confirm button dismisses the dialog and
 * then reports the picked hour and minute to the registered listener. The close button only
 * dismisses. setTimepicker can preset the picker before the dialog is shown.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;

public class TimeSelectDialog extends BaseDialog {

    private TextView mTvConfirm;
    private TextView mTvClose;
    private TimePicker mTimePicker;

    public TimeSelectDialog(@NonNull Context context) {
        super(context, R.style.dialogstyle);
        init();
    }

    /**
     * Presets the picker. Because init() enables 24-hour view, the hour is expected in 0–23; for
     * example, (14, 30) shows 14:30.
     */
    public void setTimepicker(int hour,int minutes){
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minutes);
    }

    private void init() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_time_select, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewGroup.setLayoutParams(layoutParams);
        mTimePicker = (TimePicker) viewGroup.findViewById(R.id.timepicker);
        // In 24-hour mode the picker has no AM/PM step, so getCurrentHour reports 0–23 directly.
        mTimePicker.setIs24HourView(true);
        mTvConfirm = (TextView) viewGroup.findViewById(R.id.tv_confirm);
        mTvClose = (TextView) viewGroup.findViewById(R.id.tv_close);

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already closed.
                // With no listener set, the choice is discarded.
                dismiss();
                if (onTimeSelectListener != null){
                    onTimeSelectListener.onTimeSelect(mTimePicker.getCurrentHour(),mTimePicker.getCurrentMinute());
                }
            }
        });
        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Receives the hour (0–23) and minute chosen when confirm is pressed; the close button never
     * calls it.
     */
    public interface OnTimeSelectListener{
        void onTimeSelect(int hour, int minute);
    }

    private OnTimeSelectListener onTimeSelectListener;

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        onTimeSelectListener = listener;
    }
}
