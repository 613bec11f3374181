package cn.renleno.www.player.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion for sizes given in dp.
 */
public class UnitUtil {

	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
