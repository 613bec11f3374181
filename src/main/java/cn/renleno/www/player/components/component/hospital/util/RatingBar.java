/*
 * A read-only star bar that moves only in whole-star steps and is set from an int.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 柜员星级：setStar 显示整数星级（系统 RatingBar，只读）。
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // As an indicator, the bar ignores touches, so only setStar changes it.
        setIsIndicator(true);
        setStepSize(1);
    }

    public void setStar(int star) {
        setRating(star);
    }
}
