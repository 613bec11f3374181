/*
 * A mutable holder for one drawn element: its text or bitmap, its Rect, a type code, its size and
 * its color, which defaults to opaque white.
 */
package cn.renleno.www.models.base.weather;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class DrawItem {
	public String text="";
	public Bitmap bitmap;
	public Rect rect;
	public int type;
	public int color=0xFFFFFFFF;
	public int size=0;
}
