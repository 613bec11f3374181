/*
 * Interactive button element that switches between an up and a down background and passes clicks
 * to the base interaction handler. play() builds the backgrounds, shows the view and starts a
 * repeating six-second timer that reports element completion. Down events, pause and stop cancel
 * the timer; up events and "ok" actions restart it. Background changes go through a Handler so
 * they run on the thread that built the button, and each down change also logs one interaction.
 * doDraw copies the view's drawing cache onto an outside canvas at its window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.OnActionlistener;
import cn.renleno.www.playercomponents.implement.BaseInterationElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Button extends BaseInterationElementView implements OnActionlistener {

	/**
	 * Used as both the first delay and the repeat period of the completion timer, in milliseconds.
	 */
	private int timeout = 6 * 1000;
	private Timer timer;
	private String tag = Button.class.getSimpleName();
	private Drawable up_d, down_d;
	/**
	 * Layout size captured by initD. doDraw uses it for both rectangles, so it stays zero until
	 * play has run initD.
	 */
	private int width, height;
	State state = State.NONE;

	/**
	 * Returns the first item whose "state" attribute equals state_v, ignoring case. Returns null
	 * when no item matches or the item list is null.
	 */
	public ItemData findItemData(String state_v) {
		List<ItemData> items = element.getElementData().getItems();
		if(items != null) {
			for (int i = 0; i < items.size(); i ++) {
				ItemData data = items.get(i);
				String state = data.get("state");
				if(state != null && state.equalsIgnoreCase(state_v)) {
					return data;
				}
			}
			return null;
		}
		
		return null;
	}
	
	private final int MESSAGE_SET_UP_BG = 1;
	private final int MESSAGE_SET_DOWN_BG = 2;
	private Handler handler;
	
	public Button(Context context) {
		super(context);
		
		this.setOnActionlistener(this);
		
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case MESSAGE_SET_UP_BG:
					if(up_d != null)
						Button.this.setBackgroundDrawable(up_d);
					break;
				case MESSAGE_SET_DOWN_BG:
					if(down_d != null) {
						Button.this.setBackgroundDrawable(down_d);
						
					}
					// Each down message records one button interaction, even when no down drawable
					// exists.
					sendLogInteractioninfo("button", 
							element.getElementData().get("id"), 
							element.getElementData().get("name"), 1);
					break;
				default:
					break;
				}
				return false;
			}
		});
		this.setVisibility(View.GONE);
	}
	
	@Override
	public boolean doAction(ActionData action) {
		boolean handled = false;
		if(action.get("action").equals("play")) {

			this.play();
			
			handled = true;
		} else if(action.get("action").equals("change")) {
			change();
			handled = true;
		} else if(action.get("action").equals("ok")) {
			
			// Order matters: stop the timeout, queue down, run the click, queue up, restart the
			// timeout while playing. The queue keeps down before up.
			cancelTimer();
			
			if(handler != null) {
				handler.sendEmptyMessage(MESSAGE_SET_DOWN_BG);
			}
			
			// onAction returns false without clicking unless the button is PLAYING.
			onAction("click");
			
			if(handler != null) {
				handler.sendEmptyMessage(MESSAGE_SET_UP_BG);
			}
			
			if(state == State.PLAYING) {
				createTimer();
			}
			
			handled = true;
			
		} else if (action.get("action").equals("pause")){
			pause();
			handled = true;
		} else if (action.get("action").equals("backward")) {
			handled = true;
		} else if (action.get("action").equals("forward")) {
			handled = true;
		} else if (action.get("action").equals("previous")) {
			handled = true;
		} else if (action.get("action").equals("next")) {
			handled = true;
		} else if (action.get("action").equals("volumedown")) {
			handled = true;
		} else if (action.get("action").equals("volumeup")) {
			handled = true;
		}
		return handled;
	}
	
	public void change() {
		// Only a playing button switches to the down background here. This path queues no matching
		// up message.
		if(state == State.PLAYING) {
			handler.sendEmptyMessage(MESSAGE_SET_DOWN_BG);
		}
	}
	
	@Override
	public boolean onAction(String event) {
		
		boolean handled = false;
		// Events are ignored until play() sets PLAYING, and again after pause or stop.
		if(state != State.PLAYING) {
			return false;
		}
		
		if("click".equals(event)) {
			handled = super.handle(event);
		} else if ("down".equals(event)) {
			handler.sendEmptyMessage(MESSAGE_SET_DOWN_BG);
			cancelTimer();
			handled = true;
		} else if ("up".equals(event)) {
			handler.sendEmptyMessage(MESSAGE_SET_UP_BG);
			createTimer();
			handled = true;
		}

		return handled;
	}
	
	private void setDefaultBackgroud() {
		// Default drawables have a 2px light-blue rounded border and an inset vertical gradient
		// from white. The gradient ends in gray for up and light blue for down. initD replaces
		// them when image items load.
		ShapeDrawable up_sd = new ShapeDrawable(
				new Shape() {
					@Override
					public void draw(Canvas canvas, Paint paint) {
						if (paint == null) {
							paint = new Paint();
						}

						paint.setStyle(Paint.Style.STROKE);
						paint.setColor(Color.rgb(70, 214, 249));
						paint.setStrokeWidth(2);

						canvas.drawRoundRect(new RectF(0, 0, this.getWidth(),
								this.getHeight()), 5f, 5f, paint);

						LinearGradient lg = new LinearGradient(0, 0, 0,
								this.getHeight(), Color.WHITE, Color.rgb(210,
										210, 210), Shader.TileMode.CLAMP);

						Paint paint1 = new Paint();
						paint1.setStyle(Paint.Style.FILL);
						paint1.setShader(lg);

						canvas.drawRoundRect(new RectF(2, 2, this.getWidth() - 2,
								this.getHeight() - 2), 3f, 3f, paint1);
					}
				});

		up_d = up_sd;
		
		ShapeDrawable down_sd=new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				if (paint == null) {
					paint = new Paint();
				}

				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.rgb(70, 214, 249));
				paint.setStrokeWidth(2);

				canvas.drawRoundRect(new RectF(0, 0, this.getWidth(),
						this.getHeight()), 5f, 5f, paint);

				LinearGradient lg = new LinearGradient(0, 0, 0,
						this.getHeight(), Color.WHITE, Color.rgb(172,
								220, 247), Shader.TileMode.CLAMP);//画渐变效果

				Paint paint1 = new Paint();
				paint1.setStyle(Paint.Style.FILL);
				paint1.setShader(lg);

				canvas.drawRoundRect(new RectF(2, 2, this.getWidth() - 2,
						this.getHeight() - 2), 3f, 3f, paint1);
			}
		});

		down_d = down_sd;
	}
	
	private void initD() {
		if(element != null && element.getDataProvider() != null) {
			setDefaultBackgroud();
			width = getLayoutParams().width;
			height = getLayoutParams().height;
			
			// If the up image loads, it becomes both states, so a button with one image shows it
			// when pressed too. The "down" item is looked up only inside this branch, so it takes
			// effect only when an "up" item exists.
			ItemData item = findItemData("up");
			if(item != null) {
				String src = item.get("src");
				String url = element.getDataProvider().getFilePrefix() + src;
				Bitmap bmp = null;
				if(src != null && !src.equals("")) {
					bmp = element.getDataProvider().getBitmap(url, width, height);
					if(bmp != null) {
						up_d = new BitmapDrawable(bmp);
						down_d = up_d;
					}
				}
				
				item = findItemData("down");
				if(item != null) {
					src = item.get("src");
					url = element.getDataProvider().getFilePrefix() + src;
					if(src != null && !src.equals("")) {
						bmp = element.getDataProvider().getBitmap(url, width, height);
						if(bmp != null) {
							down_d = new BitmapDrawable(bmp);
						}
					}
				}
			}
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	public void pause() {
		cancelTimer();
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		cancelTimer();
		setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		down_d = null;
		up_d = null;
		handler = null;
		this.setVisibility(View.GONE);
		try{
			this.removeAllViews();
		}catch (Exception e) {}
		
		System.gc();
	}

	public void createTimer() {
		// Cancelling first keeps at most one timer alive. The daemon timer fires every timeout ms
		// and calls onComplete with the element id and false each time until it is cancelled.
		cancelTimer();
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				if (element != null) {
					element.onComplete(element.getElementData().get("id"),
							false);
				}
			}
		}, timeout, timeout);
	}

	@Override
	public void play() {
		// Calling play while already PLAYING neither rebuilds the backgrounds nor restarts the
		// timer.
		if(state != State.PLAYING) {
			initD();
			this.setVisibility(View.VISIBLE);
			if (this.up_d != null) {
				this.setBackgroundDrawable(up_d);
			}
			createTimer();
		}
		state = State.PLAYING;
	}
	
	@Override
	public boolean topMost() {
		return true;
	}
	
	@Override
	public void doDraw(Canvas canvas) {
	
		
		try {
			// A stopped button draws nothing. Otherwise the drawing cache is drawn at the window
			// position with the width and height from initD, and any failure is logged.
			if(state!=State.STOPED){
			this.getLayoutParams();
			this.setDrawingCacheEnabled(true);
			Bitmap bmp = this.getDrawingCache();
			
			int[] location = new int[2];
			this.getLocationInWindow(location);
			Rect dest = new Rect(location[0], location[1], location[0] + width, location[1] + height);
			Rect src = new Rect(0, 0, width, height);
			
			canvas.drawBitmap(bmp, src, dest, new Paint());
			bmp.recycle();
			this.setDrawingCacheEnabled(false);
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

}
