/*
 * A ProgressBar that draws itself as a light-gray arc with a centered percentage over a
 * translucent black fill. Only the one-argument constructor starts a Timer that cycles the
 * progress; stop() cancels that timer, and a listener hears when progress reaches max.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

class WeiXinProgressBar extends ProgressBar{

	private Paint paint = new Paint();
	/**
	 * Radius in pixels of the arc, which is centered in the view.
	 */
	private float radius = 20;
	private OnWeiXinProgressBarStateListener statelistener;
	
	public void setOnWeiXinProgressBarStateListener(OnWeiXinProgressBarStateListener listener){
		this.statelistener = listener;
	}
	/**
	 * stop() cancels the timer and nulls it, so further calls to stop() do nothing.
	 */
	private Timer timer = new Timer();
	private int count = 0;
	public void stop(){
		if(timer != null){
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}
	public WeiXinProgressBar(Context context) {
		this(context, null);
		// Every 100 ms, sets progress to count % max + 1, cycling 1 to max; with max 100, count 99
		// gives 100 and count 100 gives 1. The constructors that take attrs schedule nothing.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				setProgress(count % getMax() + 1);
				count++;
				// Resets the counter before it could overflow.
				if(count >= Integer.MAX_VALUE)
					count = 0;
			}
		}, 0, 100);
	}
	public WeiXinProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public WeiXinProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int x = getWidth()/2;
		int y = getHeight()/2;
		paint.setColor(Color.LTGRAY);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE); 
		paint.setStrokeWidth(5);
		paint.setTextSize(15);
		RectF oval = new RectF(x-radius, y-radius, x+radius, y+radius);
		float progress = getProgress();
		float max = getMax();
		// Fires on every draw while progress equals max, which can be more than once per cycle.
		if(progress == max && statelistener != null){
			statelistener.onFinish();
		}
		// Progress 25 of 100 gives 90 degrees, drawn clockwise from the 3 o'clock position.
		float sweepangle = 360 * (progress)/(max);
        // Alpha 153 of 255 gives a backdrop that is 60% black.
        canvas.drawARGB(153, 0, 0, 0);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, sweepangle, false, paint);
		paint.setStrokeWidth(0);
		// Stroke width 0 draws the text thinly, and measured bounds center it; progress 37 of 100
		// shows "37%".
		String percent = String.valueOf((int)(progress/max*100))+"%";
		Rect bounds = new Rect();
		paint.getTextBounds(percent, 0, percent.length(), bounds);
		canvas.drawText(percent, x-bounds.width()/2, y+bounds.height()/2, paint);
	}
}
