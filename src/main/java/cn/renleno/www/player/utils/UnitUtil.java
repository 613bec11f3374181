package cn.renleno.www.player.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion for sizes given in dp. Callers pass the result as a pixel count (int).
 */
public class UnitUtil {

	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
