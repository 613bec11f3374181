/*
 * Converts dp to pixels by the screen density and sp by the scaled density, which also applies the
 * user's font scale; results are unrounded floats.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;

/**
 * dp、sp 转像素
 */
public class DensityUtil {

    public static float dip2px(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    public static float sp2px(Context context, float spValue) {
        return spValue * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
