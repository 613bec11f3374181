/*
 * Builds a small 24-hour time picker dialog in its constructor and reports the chosen hour and
 * minute through OnTimeSelectListener. Because the views exist from construction, setTimepicker
 * can preset the picker before show. Confirm closes the dialog and then reports the time; close
 * only closes it.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;

public class TimeSelectDialog extends BaseDialog {


    private OnTimeSelectListener onTimeSelectListener;
    private TimePicker mTimePicker;
    private TextView mTvConfirm, mTvClose;

    /**
     * Works before show because init has already bound mTimePicker; with the 24-hour view, hour is
     * 0 to 23.
     */
    public void setTimepicker(int hour, int minute) {
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
    }

    public TimeSelectDialog(Context context) {
        super(context, R.style.dialogstyle);
        init();
    }

    private void init() {
        ViewGroup mView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_time_select, null);
        setContentView(mView);
        // setContentView gives the view match-parent parameters; replacing them with wrap-content
        // lets the dialog size itself to the picker and buttons.
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mView.setLayoutParams(layoutParams);

        mTimePicker = mView.findViewById(R.id.timepicker);
        mTimePicker.setIs24HourView(true);
        mTvConfirm = mView.findViewById(R.id.tv_confirm);
        mTvClose = mView.findViewById(R.id.tv_close);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the listener runs with the
                // dialog already closing and the picker still holding its values.
                dismiss();
                if (onTimeSelectListener != null) {
                    onTimeSelectListener.onTimeSelect(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
                }
            }
        });
        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports nothing to the listener.
                dismiss();
            }
        });
    }


    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }


    public interface OnTimeSelectListener {
        void onTimeSelect(int hour, int minute);
    }
}
