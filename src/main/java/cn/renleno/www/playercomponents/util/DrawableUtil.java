/*
 * Builds drawables in code: a rectangular GradientDrawable with a fill, an optionally dashed
 * stroke and a corner radius, and a StateListDrawable that swaps images while pressed. The int
 * overload wraps each color in a single-color ColorStateList and delegates, so both shape
 * overloads share one path.
 */
package cn.renleno.www.playercomponents.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;

public class DrawableUtil {
    public static Drawable getShapeDrawable(ColorStateList solidColors, final ColorStateList strokeColors,
                                            int strokeWidth, float dashWidth, float dashGap, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        // ColorStateList fill and stroke need API 21; below it only the default color of each list
        // is applied, so state-dependent colors are lost there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gradientDrawable.setColor(solidColors);
            // A dashWidth of 0 draws a solid stroke.
            gradientDrawable.setStroke(strokeWidth, strokeColors, dashWidth, dashGap);
        } else {
            gradientDrawable.setColor(solidColors.getDefaultColor());
            gradientDrawable.setStroke(strokeWidth, strokeColors.getDefaultColor(), dashWidth, dashGap);
        }
        return gradientDrawable;
    }

    public static Drawable getShapeDrawable(@ColorInt int solidColor, @ColorInt int strokeColor,
                                            int strokeWidth, float dashWidth, float dashGap, float radius) {
        return getShapeDrawable(ColorStateList.valueOf(solidColor), ColorStateList.valueOf(strokeColor),
                strokeWidth, dashWidth, dashGap, radius);
    }

    public static StateListDrawable getSelectorDrawable(Drawable defaultDrawable, Drawable pressedDrawable) {
        // Without a default image no selector is built. A missing pressed image falls back to the
        // default, so the drawable then looks the same in both states.
        if (defaultDrawable == null) {
            return null;
        }
        if (pressedDrawable == null) {
            pressedDrawable = defaultDrawable;
        }
        // The two state sets exclude each other (not pressed, pressed), so exactly one entry
        // matches at any time.
        int[][] state = {new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}};
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(state[0], defaultDrawable);
        stateListDrawable.addState(state[1], pressedDrawable);
        return stateListDrawable;
    }
}
