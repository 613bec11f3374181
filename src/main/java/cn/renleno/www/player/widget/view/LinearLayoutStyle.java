/*
 * A LinearLayout that centers its children and swaps its background between two GradientDrawables.
 * One is a plain fill; the other is the same fill with a 1 px black stroke, and setSelect chooses
 * between them. Both take their color from the string given to setBackColor, and isFocused always
 * reports true.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class LinearLayoutStyle extends LinearLayout {

	private GradientDrawable gradientDrawable;//正常
	private GradientDrawable gradientDrawables;//选中
	private String backColors = "";
	private Boolean fillet = false;

	public LinearLayoutStyle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LinearLayoutStyle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// The constructors chain, so init can run up to three times. The null checks keep the same
		// drawables each time.
		init();
	}

	public LinearLayoutStyle(Context context) {
		this(context, null);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		setGravity(Gravity.CENTER);
		if (gradientDrawable == null) {
			gradientDrawable = new GradientDrawable();
		}

		// Color 0 gives a transparent background until setSelect is called.
		gradientDrawable.setColor(0);
		setBackgroundDrawable(gradientDrawable);

		if (gradientDrawables == null) {
			gradientDrawables = new GradientDrawable();
		}
	}

	public void setSelect(boolean b) {
		if (b) {
			gradientDrawables.setStroke(1, Color.BLACK);
			// backColors must be a string Color.parseColor accepts, set through setBackColor
			// before the first setSelect, or parseColor throws IllegalArgumentException.
			gradientDrawables.setColor(Color.parseColor(backColors));
			setBackgroundDrawable(gradientDrawables);
		} else {
			gradientDrawable.setColor(Color.parseColor(backColors));
			setBackgroundDrawable(gradientDrawable);
		}
	}

	public void setBackColor(String backColor) {
		this.backColors = backColor;
	}

	/**
	 * Reports focused whatever the real focus state is.
	 */
	public boolean isFocused() {
		return true;
	}

}
