/*
 * Turns the stock time picker into a 24-hour spinner that displays but does not take input. Each
 * constructor calls init after the superclass has inflated its layout. init finds the framework's
 * hour and minute NumberPickers by their system resource ids and strips their click handlers. It
 * reads private NumberPicker fields through ReflectUtil to recolor the wheel paint and to clear
 * the minute arrow buttons' listeners. It then makes both text inputs non-editable, sized and
 * visible through setSpinnerInputView.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import cn.renleno.www.player.utils.ReflectUtil;
import cn.renleno.www.playercomponents.R;

public class CustomTimePicker extends TimePicker {
    /**
     * Both button fields are filled from the minute picker only; the hour picker's buttons are not
     * touched.
     */
    private ImageButton mDecrementButton;
    private ImageButton mIncrementButton;
    private EditText mHourSpinnerInput;
    private EditText mMinuteSpinnerInput;
    private Drawable mHourSelectionDivider;
    private Drawable mMinuteSelectionDivider;
    private Paint mHourSelectorWheelPaint;
    private Paint mMinuteSelectorWheelPaint;
    public CustomTimePicker(Context context) {
        super(context);
        init();
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomTimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    /**
     * Forces black text and visibility on whichever input fields init found, and skips a field
     * that is still null because its view was missing or was not an EditText.
     */
    public void setSpinnerInputView() {
        if(mHourSpinnerInput != null) {
            mHourSpinnerInput.setTextColor(Color.BLACK);
            mHourSpinnerInput.setVisibility(VISIBLE);
        }
        if(mMinuteSpinnerInput != null) {
            mMinuteSpinnerInput.setTextColor(Color.BLACK);
            mMinuteSpinnerInput.setVisibility(VISIBLE);
        }
    }
    /**
     * Must run after the superclass constructor, since it looks up children of the already
     * inflated picker layout.
     */
    private void init() {
        // Switched to 24-hour mode before the lookup, so the hour spinner found below runs 0–23
        // and no AM/PM handling is needed.
        this.setIs24HourView(true);
        Resources system = Resources.getSystem();
        // The hour, minute and input ids belong to the framework rather than the app's R class, so
        // they are resolved by name from the system resources.
        int hoursId = system.getIdentifier("hour", "id", "android");
        int minutesId = system.getIdentifier("minute", "id", "android");
        int hourNumberPickerInputId = system.getIdentifier("numberpicker_input","id","android");
        int minuteNumberPickerInputId = system.getIdentifier("numberpicker_input","id","android");
        NumberPicker mHourSpinner = (NumberPicker) this.findViewById(hoursId);
        NumberPicker mMinuteSpinner = (NumberPicker) this.findViewById(minutesId);
        // If the inflated layout has no such spinners, init stops here and every other field stays
        // null, so setSpinnerInputView does nothing.
        if (mHourSpinner == null || mMinuteSpinner == null) {
            return;
        }
        mHourSpinner.setOnClickListener(null);
        mHourSpinner.setOnLongClickListener(null);
        mHourSpinner.setClickable(false);
        mMinuteSpinner.setOnClickListener(null);
        mMinuteSpinner.setOnLongClickListener(null);
        mMinuteSpinner.setClickable(false);
        mHourSelectionDivider = (Drawable) ReflectUtil.getObject(NumberPicker.class,mHourSpinner, "mSelectionDivider");
        mHourSelectionDivider= new ColorDrawable(Color.BLUE);
        mMinuteSelectionDivider = (Drawable) ReflectUtil.getObject(NumberPicker.class,mMinuteSpinner, "mSelectionDivider");
        mMinuteSelectionDivider= new ColorDrawable(Color.BLUE);
        // Reads the private wheel paint through ReflectUtil; the result can be null, which is why
        // each use below is guarded.
        mHourSelectorWheelPaint = (Paint) ReflectUtil.getObject(NumberPicker.class,mHourSpinner,"mSelectorWheelPaint");
        mMinuteSelectorWheelPaint = (Paint) ReflectUtil.getObject(NumberPicker.class,mMinuteSpinner,"mSelectorWheelPaint");
        // The paint is recolored only when it is exactly white, so a wheel that already uses
        // another color keeps it.
        if (mHourSelectorWheelPaint != null && mHourSelectorWheelPaint.getColor()==Color.WHITE) {
            mHourSelectorWheelPaint.setColor(Color.BLACK);
        }
        if (mMinuteSelectorWheelPaint != null && mMinuteSelectorWheelPaint.getColor()==Color.WHITE) {
            mMinuteSelectorWheelPaint.setColor(Color.BLACK);
        }
        // Both arrow buttons are taken from the minute spinner and lose their click and long-click
        // listeners.
        mIncrementButton = (ImageButton) ReflectUtil.getObject(NumberPicker.class,mMinuteSpinner, "mIncrementButton");
        mDecrementButton = (ImageButton)ReflectUtil.getObject(NumberPicker.class,mMinuteSpinner, "mDecrementButton");
        if(mIncrementButton!=null){
            mIncrementButton.setOnClickListener(null);
            mIncrementButton.setOnLongClickListener(null);
        }
        if(mDecrementButton!=null){
            mDecrementButton.setOnClickListener(null);
            mDecrementButton.setOnLongClickListener(null);
        }
        View hourEditText = mHourSpinner.findViewById(hourNumberPickerInputId);
        View minuteEditText = mMinuteSpinner.findViewById(minuteNumberPickerInputId);
        // The instanceof check already rules out null. A matching input is given TYPE_NULL and
        // loses its click handling, so the digits show but cannot be typed or tapped.
        if (hourEditText != null && hourEditText instanceof EditText) {
            mHourSpinnerInput = (EditText)hourEditText;
            mHourSpinnerInput.setInputType(InputType.TYPE_NULL);
            mHourSpinnerInput.setClickable(false);
            mHourSpinnerInput.setOnClickListener(null);
            // The text size comes from the R.dimen.px25 resource value passed to setTextSize.
            mHourSpinnerInput.setTextSize(this.getContext().getResources().getDimension(R.dimen.px25));
        }
        if (minuteEditText != null && minuteEditText instanceof EditText) {
            mMinuteSpinnerInput = (EditText)minuteEditText;
            mMinuteSpinnerInput.setInputType(InputType.TYPE_NULL);
            mMinuteSpinnerInput.setClickable(false);
            mMinuteSpinnerInput.setOnClickListener(null);
            mMinuteSpinnerInput.setTextSize(this.getContext().getResources().getDimension(R.dimen.px25));
        }
        // Runs last so the color and visibility are applied after the inputs have been found.
        setSpinnerInputView();
    }
}
