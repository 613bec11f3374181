// Replaces com.bigkoo.pickerview.view.TimePickerView (Android-PickerView, not served): a wheel
// picker for a date and time, built from the framework's NumberPicker wheels (one per shown field)
// with Cancel/OK buttons, shown in a Dialog at the bottom or over the activity. OK reports the
// chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Context context;
    private final boolean dialogMode;
    private final OnTimeSelectListener selectListener;
    private final OnTimeSelectChangeListener changeListener;
    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private Dialog dialog;
    private View clickView;

    public TimePickerView(Context context, boolean[] type, boolean dialogMode,
            OnTimeSelectListener selectListener, OnTimeSelectChangeListener changeListener) {
        this.context = context;
        this.dialogMode = dialogMode;
        this.selectListener = selectListener;
        this.changeListener = changeListener;

        rootView = new FrameLayout(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(0xFFFFFFFF);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimePickerView.this.selectListener != null) {
                    TimePickerView.this.selectListener.onTimeSelect(calendar.getTime(), clickView);
                }
                dismiss();
            }
        });
        View space = new View(context);
        buttons.addView(cancel);
        buttons.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        buttons.addView(submit);
        contentContainer.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || i >= type.length || !type[i]) {
                continue;
            }
            final NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            final int field = FIELDS[i];
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    calendar.set(field, field == Calendar.MONTH ? newVal - 1 : newVal);
                    updateWheels();
                    if (TimePickerView.this.changeListener != null) {
                        TimePickerView.this.changeListener.onTimeSelectChanged(calendar.getTime());
                    }
                }
            });
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        contentContainer.addView(wheelRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        updateWheels();

        if (dialogMode) {
            dialog = new Dialog(context);
            dialog.setCancelable(true);
            dialog.setContentView(rootView);
        }
    }

    /** Sets the wheels to the given date. */
    public void setDate(Calendar date) {
        calendar.setTimeInMillis(date.getTimeInMillis());
        updateWheels();
    }

    /** Shows the picker; v is handed back with the chosen date. */
    public void show(View v) {
        clickView = v;
        if (dialogMode) {
            dialog.show();
        } else if (rootView.getParent() == null && context instanceof Activity) {
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(rootView);
        }
    }

    public void dismiss() {
        if (dialogMode) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public boolean isDialog() {
        return dialogMode;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The panel with the buttons and wheels; its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    private void updateWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) {
                continue;
            }
            int field = FIELDS[i];
            int offset = field == Calendar.MONTH ? 1 : 0;
            wheel.setMinValue(field == Calendar.YEAR ? 1900 : calendar.getActualMinimum(field) + offset);
            wheel.setMaxValue(field == Calendar.YEAR ? 2100 : calendar.getActualMaximum(field) + offset);
            wheel.setValue(calendar.get(field) + offset);
        }
    }
}
