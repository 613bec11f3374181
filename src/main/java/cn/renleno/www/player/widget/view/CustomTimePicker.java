/*
 * A TimePicker fixed to 24-hour mode whose hour and minute wheels are adjusted after the parent
 * builds them. It finds the platform NumberPickers by resource name. It turns off their click
 * handling and reads private NumberPicker fields by reflection. Through them it recolours a white
 * wheel paint to black and removes the minute wheel's step-button listeners. It then makes each
 * wheel's text field non-editable, resizes it, and shows it in black. All of this runs once per
 * constructor. If either wheel cannot be found, nothing beyond the 24-hour setting is changed.
 */
package cn.renleno.www.player.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import cn.renleno.www.player.R;
import cn.renleno.www.player.utils.ReflectUtil;

public class CustomTimePicker extends TimePicker {
    private EditText mHourSpinnerInput, mMinuteSpinnerInput;
    private Paint mHourSelectorWheelPaint, mMinuteSelectorWheelPaint;
    private Drawable mHourSelectionDivider,mMinuteSelectionDivider;
    private ImageButton mIncrementButton,mDecrementButton ;


    public CustomTimePicker(final Context context) {
        super(context);
        init();
    }

    public CustomTimePicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTimePicker(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTimePicker(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shows both wheel text fields in black. Fields that were never found are skipped, so it can
     * be called before or after init.
     */
    public void setSpinnerInputView()
    {
        if( mHourSpinnerInput!=null) {
            mHourSpinnerInput.setTextColor(Color.BLACK);
            mHourSpinnerInput.setVisibility(View.VISIBLE);
        }
        if( mMinuteSpinnerInput!=null) {
            mMinuteSpinnerInput.setTextColor(Color.BLACK);
            mMinuteSpinnerInput.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs after the parent constructor, when the picker's child views already exist.
     */
    private void init() {
        setIs24HourView(true);

        Resources systemResources = Resources.getSystem();

        // Ids are looked up by name in the platform package, because the wheels belong to the
        // system TimePicker layout, not this app's resources.
        int hourNumberPickerId = systemResources.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = systemResources.getIdentifier("minute", "id", "android");

        int mHourSpinnerInputId = systemResources.getIdentifier("numberpicker_input", "id", "android");
        // Both names resolve to the same id. Each is searched inside its own wheel, so the hour
        // and minute fields stay apart.
        int mMinuteSpinnerInputId = systemResources.getIdentifier("numberpicker_input", "id", "android");

        final NumberPicker hourNumberPicker = (NumberPicker) findViewById(hourNumberPickerId);
        final NumberPicker minuteNumberPicker = (NumberPicker) findViewById(minuteNumberPickerId);
        // Stops here when either wheel is absent. The fields stay null, and setSpinnerInputView
        // later does nothing.
        if (hourNumberPicker == null || minuteNumberPicker == null) {
            return;
        }

        hourNumberPicker.setOnClickListener(null);
        hourNumberPicker.setOnLongClickListener(null);
        hourNumberPicker.setClickable(false);

        minuteNumberPicker.setOnClickListener(null);
        minuteNumberPicker.setOnLongClickListener(null);
        minuteNumberPicker.setClickable(false);



        //通过设计反射来自定义系统的时间控件颜色
        mHourSelectionDivider =(Drawable) ReflectUtil.getObject(NumberPicker.class
                 , hourNumberPicker, "mSelectionDivider");
        mHourSelectionDivider = new ColorDrawable(Color.BLUE);
        mMinuteSelectionDivider =(Drawable) ReflectUtil.getObject(NumberPicker.class
                , minuteNumberPicker, "mSelectionDivider");
        mMinuteSelectionDivider = new ColorDrawable(Color.BLUE);


        mHourSelectorWheelPaint =(Paint) ReflectUtil.getObject(NumberPicker.class, hourNumberPicker, "mSelectorWheelPaint");
        mMinuteSelectorWheelPaint =(Paint) ReflectUtil.getObject(NumberPicker.class, minuteNumberPicker, "mSelectorWheelPaint");
        // Only a paint that is exactly white is changed to black. Any other theme colour is kept,
        // and a null lookup is skipped.
        if( mHourSelectorWheelPaint!=null && mHourSelectorWheelPaint.getColor() == Color.WHITE) {
            mHourSelectorWheelPaint.setColor(Color.BLACK);
        }
        if( mMinuteSelectorWheelPaint!=null && mMinuteSelectorWheelPaint.getColor() == Color.WHITE) {
            mMinuteSelectorWheelPaint.setColor(Color.BLACK);
        }


        // Only the minute wheel's step buttons are fetched. Their click and long-click listeners
        // are cleared when the lookup returns a button.
        mIncrementButton =(ImageButton) ReflectUtil.getObject(NumberPicker.class, minuteNumberPicker, "mIncrementButton");
        mDecrementButton =(ImageButton) ReflectUtil.getObject(NumberPicker.class, minuteNumberPicker, "mDecrementButton");
        if( mIncrementButton!=null  ) {
            mIncrementButton.setOnClickListener(null);
            mIncrementButton.setOnLongClickListener(null);
        }
        if( mDecrementButton!=null  ) {
            mDecrementButton.setOnClickListener(null);
            mDecrementButton.setOnLongClickListener(null);
        }

        final View hourSpinnerInputView = hourNumberPicker.findViewById(mHourSpinnerInputId);

        final View minuteSpinnerInputView = minuteNumberPicker.findViewById(mMinuteSpinnerInputId);

        // A match that is not an EditText is ignored, and its field stays null.
        if (hourSpinnerInputView != null && hourSpinnerInputView instanceof EditText) {
            mHourSpinnerInput = (EditText) hourSpinnerInputView;
            // TYPE_NULL stops keyboard input, so the value can only change through the wheel.
            mHourSpinnerInput.setInputType(InputType.TYPE_NULL);
            mHourSpinnerInput.setClickable(false);
            mHourSpinnerInput.setOnClickListener(null);
            mHourSpinnerInput.setTextSize(getContext().getResources().getDimension(R.dimen.px25));
        }
        if (minuteSpinnerInputView != null && minuteSpinnerInputView instanceof EditText) {
            mMinuteSpinnerInput = (EditText) minuteSpinnerInputView;
            mMinuteSpinnerInput.setInputType(InputType.TYPE_NULL);
            mMinuteSpinnerInput.setClickable(false);
            mMinuteSpinnerInput.setOnClickListener(null);
            mMinuteSpinnerInput.setTextSize(getContext().getResources().getDimension(R.dimen.px25));
        }
        // Applies the colour and visibility once the text fields have been found.
        setSpinnerInputView();
    }




}
