/*
 * Keeps the year, a 1-based month and the day, and shows them as zero-padded yyyy-MM-dd text,
 * starting on the current date. Every setDate path ends in the three-int overload, which rewrites
 * the text. A click opens a DatePickerDialog on the stored date. The picked date either updates
 * the view directly or, when a listener is set, is only handed to the listener as a string.
 */
package cn.renleno.www.playercomponents.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择框: 显示所选日期(yyyy-MM-dd)，点击时弹出日期选择对话框。
 * 选中的日期先交给监听器；监听器返回false时保留原日期，没有监听器时直接显示新日期。
 */
public class DateSelectView extends TextView implements View.OnClickListener {

    private int year;
    private int month; // 1-12
    private int day;
    private OnSelectDateListener onSelectDateListener;

    public DateSelectView(Context context) {
        this(context, null);
    }

    public DateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 to store a 1-based month.
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        setOnClickListener(this);
    }

    /**
     * @param month 1-12
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        setText(getSelectedDate());
    }

    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 所选日期，格式yyyy-MM-dd
     */
    public String getSelectedDate() {
        // Locale.US keeps ASCII digits whatever the device locale is; widths pad the year to 4
        // digits and the month and day to 2.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    public void setOnSelectDateListener(OnSelectDateListener onSelectDateListener) {
        this.onSelectDateListener = onSelectDateListener;
    }

    @Override
    public void onClick(View v) {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // The dialog reports a 0-based month, so it is shifted to 1-based before
                // formatting.
                String date = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d);
                if (onSelectDateListener == null) {
                    setDate(y, m + 1, d);
                } else {
                    // The boolean result is not read here; the view's date and text change only if
                    // the listener calls setDate itself.
                    onSelectDateListener.onSelectDate(date);
                }
            }
        }, year, month - 1, day).show();
    }

    public interface OnSelectDateListener {
        /**
         * @param date 选中的日期，yyyy-MM-dd
         * @return 是否接受该日期
         */
        boolean onSelectDate(String date);
    }
}
