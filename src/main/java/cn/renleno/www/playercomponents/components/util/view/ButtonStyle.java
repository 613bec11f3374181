/*
 * A centred, single-line button whose text scrolls as an endless marquee. Its fill colour comes
 * from a stored string, and being selected swaps in a drawable with a dashed black border. init
 * starts it with a transparent background. setBackColor must supply a colour that Color.parseColor
 * accepts before setSelect is called, since either state parses it.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class ButtonStyle extends Button {
	private GradientDrawable gradientDrawable;
	private GradientDrawable gradientDrawables;
	private String backColors = "";
	
	public ButtonStyle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ButtonStyle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ButtonStyle(Context context) {
		this(context, null);
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 keeps the marquee repeating forever.
		setMarqueeRepeatLimit(-1);
		
		if (gradientDrawable == null) {
			gradientDrawable = new GradientDrawable();
		}
		gradientDrawable.setColor(0);
		setBackgroundDrawable(gradientDrawable);
		
		if (gradientDrawables == null) {
			gradientDrawables = new GradientDrawable();
		}
	}
	
	@Override
	public boolean isFocused() {
		return true;
	}
	
	public void setSelect(boolean isSelect) {
		if (isSelect) {
			// Draws a 2 px black line in 2 px dashes separated by 5 px gaps.
			gradientDrawables.setStroke(2, 0xFF000000, 2, 5);
			// Throws IllegalArgumentException while backColors is still empty or holds an
			// unparsable string.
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
}
