/*
 * Lets the user pick a date in a dialog with a DatePicker and cancel and confirm buttons. Confirm
 * hands year, month and day to the listener, and its return value decides whether the dialog
 * closes. Cancel notifies the listener and always closes. With no listener, both buttons just
 * close.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;

public class DateSelectDialog extends BaseDialog implements View.OnClickListener {

    TextView mTvCancel, mTvConfirm;
    DatePicker mDatepicker;
    ViewGroup mContentView;
    private OnChooseListener onChooseListener;

    public DateSelectDialog(Context context) {
        super(context);
        init();
    }

    public DateSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * Views are inflated in the constructor, so setDate works before the dialog is shown.
     */
    private void init() {
        mContentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_date_select, null);
        setContentView(mContentView);

        mDatepicker = mContentView.findViewById(R.id.datepicker);
        mTvCancel = mContentView.findViewById(R.id.tv_cancel);
        mTvConfirm = mContentView.findViewById(R.id.tv_confirm);

        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            if (onChooseListener != null) {
                onChooseListener.cancel();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            if (onChooseListener != null) {
                // DatePicker months are zero-based, so March arrives here as 3, not 2.
                boolean isReallyConfirm=onChooseListener.confirm(mDatepicker.getYear(), mDatepicker.getMonth() + 1, mDatepicker.getDayOfMonth());
                if(isReallyConfirm){
                    dismiss();
                }
            }else{
                dismiss();
            }
        }
    }

    /**
     * monthOfYear goes straight to DatePicker.updateDate, which is zero-based, so unlike confirm,
     * March is passed as 2.
     */
    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        mDatepicker.updateDate(year, monthOfYear, dayOfMonth);
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    /**
     * Returning false from confirm keeps the dialog open, for example to reject a date.
     */
    public interface OnChooseListener {
        boolean confirm(int year, int monthOfYear, int dayOfMonth);

        void cancel();
    }

}
