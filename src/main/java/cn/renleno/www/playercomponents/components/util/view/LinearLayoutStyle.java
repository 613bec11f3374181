/*
 * A LinearLayout that centers its children and swaps between two GradientDrawable backgrounds. The
 * plain one starts transparent; setSelect fills it with the stored colour when false, or uses the
 * second drawable with that colour and a 1-pixel black stroke when true. setBackColor only stores
 * the string, so it must be called with a value Color.parseColor accepts before setSelect.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class LinearLayoutStyle extends LinearLayout {
	/**
	 * Parsed on every setSelect call, not when it is set.
	 */
	private String backColors = "";
	private GradientDrawable gradientDrawable;
	private GradientDrawable gradientDrawables;
	private Boolean fillet = false;

	public LinearLayoutStyle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LinearLayoutStyle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public LinearLayoutStyle(Context context) {
		this(context, null);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		if (gradientDrawable == null) {
			gradientDrawable = new GradientDrawable();
		}
		gradientDrawable.setColor(Color.TRANSPARENT);
		setBackgroundDrawable(gradientDrawable);
		if (gradientDrawables == null) {
			gradientDrawables = new GradientDrawable();
		}
	}

	public void setSelect(boolean flag) {
		if (flag) {
			// Stroke width is in pixels.
			gradientDrawables.setStroke(1, Color.BLACK);
			gradientDrawables.setColor(Color.parseColor(backColors));
			setBackgroundDrawable(gradientDrawables);
		} else {
			gradientDrawable.setColor(Color.parseColor(backColors));
			setBackgroundDrawable(gradientDrawable);
		}

	}

	public void setBackColor(String backColor) {
		backColors = backColor;
	}

	/**
	 * 始终视为已获得焦点
	 * */
	@Override
	public boolean isFocused() {
		return true;
	}
}
