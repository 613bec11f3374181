/*
 * A Button drawn over one GradientDrawable that starts transparent. setBackColor and setShape
 * change that drawable in place and invalidate, so the button redraws with the new look.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 背景色、形状、文字颜色可设的按钮（PhoneFragment 的页签按钮）。
 * 形状：0 直角，1 圆角。
 */
public class CustomButton extends Button {
	/**
	 * Kept as a field so later colour and shape changes edit the same background.
	 */
	private GradientDrawable gradientDrawable = new GradientDrawable();

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gradientDrawable.setColor(Color.TRANSPARENT);
		this.setBackgroundDrawable(gradientDrawable);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public CustomButton(Context context) {
		this(context, null);
	}

	public void setBackColor(int backColor) {
		gradientDrawable.setColor(backColor);
		invalidate();
	}

	public void setShape(int shape) {
		// Shape 1 gives an 8dp radius, e.g. 16px at density 2; any other value gives square
		// corners.
		gradientDrawable.setCornerRadius(shape == 1 ? getResources().getDisplayMetrics().density * 8 : 0);
		invalidate();
	}

	public void setTextColori(int textColor) {
		this.setTextColor(textColor);
	}
}
