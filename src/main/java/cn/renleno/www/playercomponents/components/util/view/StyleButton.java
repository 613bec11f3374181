/*
 * A Button with centred, single-line marquee text whose background is a GradientDrawable that
 * changes on touch. It keeps two drawables: gradientDrawable, transparent after init, and
 * gradientDrawables, which gets a 1-pixel black stroke and a fill on press and release. setSelect
 * chooses between the two, filling the chosen one with backColors.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class StyleButton extends Button {
	private GradientDrawable gradientDrawable;
	private GradientDrawable gradientDrawables;
	
	private String backColors = "#98F5FF";
	private int color =Color.BLACK;
	public StyleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public StyleButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public StyleButton(Context context) {
		this(context, null);
		init();
	}

	
	private void init() {
		
		this.setGravity(Gravity.CENTER);
		this.setSingleLine(true);
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.setMarqueeRepeatLimit(-1);
		// The null checks keep the same drawables when init runs more than once, which happens
		// through the chained constructors.
		if (gradientDrawable == null)
			gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color.TRANSPARENT);
		this.setBackgroundDrawable(gradientDrawable);
		if (gradientDrawables == null)
			gradientDrawables = new GradientDrawable();
		
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The catch discards errors such as Color.parseColor rejecting a malformed
				// backColors string, leaving the background as it was.
				try {
					
					setColor(event.getAction());
					
				} catch (Exception exception) {

				}
				// Returning false leaves the event to Button, so click handling and pressed state
				// still work.
				return false;
			}
		});
	}
	
	public void setSelect(boolean flag){
		if ( flag) {
			gradientDrawables.setColor(Color.parseColor(backColors));
			this.setBackgroundDrawable(gradientDrawables);
	
		} else {
			gradientDrawable.setColor(Color.parseColor(backColors));
			this.setBackgroundDrawable(gradientDrawable);

		}
	}
	public void setCheekColor(int color){
		this.color= color;
	}
	public void setBackColor(String backColor){
		this.backColors = backColor;
	}
	@Override
	public boolean isFocused() {
		// Reporting focus at all times lets the marquee scroll without the button holding real
		// focus.
		return true;
	}
	
	 private void setColor(int state){
			// Only down and up are handled; a cancelled or moved touch leaves the pressed
			// background in place.
			if (state==MotionEvent.ACTION_DOWN){
					gradientDrawables.setStroke(1, Color.BLACK);
						gradientDrawables.setColor(Color.parseColor("#98F5FF"));
						
					this.setBackgroundDrawable(gradientDrawables);
			}
			if (state == MotionEvent.ACTION_UP){
					gradientDrawables.setStroke(1, Color.BLACK);
						gradientDrawables.setColor(Color.parseColor(backColors));
					this.setBackgroundDrawable(gradientDrawables);
			}
	 }
	 
}
