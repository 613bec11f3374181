/*
 * Shows a clock for the time zone named in the element data. An inner SurfaceView runs a draw
 * thread that renders a Calendar for that zone once at start and again whenever the seconds reach
 * 0. It does this through the fragment manager and a style layout, keeps the result in curbitmap,
 * and posts it to the surface. play starts that thread and a daemon timer that calls the element's
 * onComplete every timeout milliseconds; pause and stop cancel both. doDraw copies curbitmap onto
 * an outside canvas, and the holder lock is shared by the draw thread and release.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.worldclocklayout.StyleBWorldColckLayout;
import cn.renleno.www.playercomponents.global.ManagerProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.manager.FragmentManager;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class WorldClockUI extends BaseElementView {
	private InnerSurfaceView innerView;
	private FragmentManager manager;
	Context context;
	public WorldClockUI(Context context) {
		super(context);
		this.context=context;
		innerView = new InnerSurfaceView(context);
		// Fetched once here and used by the draw thread to render each clock frame.
		this.manager=(FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		this.addView(innerView, lparams);

	}
	@Override
	public boolean doAction(ActionData action) {
		return false;
	}
	State state = State.NONE;
	private Timer timer;
	/**
	 * In milliseconds; 6000 serves as both the first delay and the repeat period of the completion
	 * timer.
	 */
	private int timeout = 6 * 1000;

	@Override
	public void play() {
		// Report completion of this element periodically
		cancelTimer();
		// A daemon Timer, so its thread does not keep the process alive.
		timer=new Timer(true);
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (element!=null) {
					element.onComplete(element.getElementData().get("id"), false);
				}
			}
		}, timeout, timeout);
		this.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = getLayoutParams();
		// The inner surface is resized to this view's layout size on every play, which requires
		// layout params to be set before play.
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
		lparams.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(lparams);
		// Prevents a second draw thread when play is called while already playing; pause and stop
		// change state, so a later play starts a fresh thread.
		if (state != State.PLAYING) {
			innerView.start();
			innerView.setVisibility(View.VISIBLE);
		}
		state = State.PLAYING;
	}
	/**
	 * Does nothing when no timer exists, so it can be called from play, pause and stop in any
	 * order.
	 */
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
		innerView.stop();
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		cancelTimer();
		this.setVisibility(View.GONE);
		innerView.stop();
		innerView.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		// The last frame stays for doDraw while paused, and is recycled only here.
		synchronized (innerView.holder) {
			if (innerView.curbitmap != null) {
				innerView.curbitmap.recycle();
				innerView.curbitmap = null;
			}
		}
		try {
			innerView.getHolder().getSurface().release();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try {
			this.removeAllViews();
		} catch (Exception e) {
		}

	}

	// Copies the last rendered clock bitmap onto the given canvas at this view's window position
	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED) {
			ViewGroup.LayoutParams params = getLayoutParams();
			// RGB_565 has no alpha, so areas the clock leaves transparent come out black in the
			// copy.
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.RGB_565);
			Canvas tempC = new Canvas(bmp);
			this.innerView.doScreenPrt(tempC);
			int[] position = new int[2];
			this.getLocationInWindow(position);
			// Source and destination have the same size, so the frame is copied 1:1 at the window
			// position.
			Rect srcRect = new Rect(0, 0, params.width, params.height);	
			Rect destRect = new Rect(position[0], position[1], position[0] + params.width, position[1] + params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
			
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

	private class InnerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
		/**
		 * startWhenSurfaceOK records a start request that arrived before the surface existed;
		 * surfaceCreated then starts the pending thread.
		 */
		private boolean surfaceOk = false;
		private boolean startWhenSurfaceOK = false;
		private DrawThread thread;
		private SurfaceHolder holder;

		public InnerSurfaceView(Context context) {
			super(context);
			// The surface is placed above the window and made translucent, so the cleared areas
			// show what is underneath.
			this.setZOrderOnTop(true);
			holder = getHolder();
			holder.setFormat(PixelFormat.TRANSLUCENT);
			holder.addCallback(this);

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceOk = true;
			if (startWhenSurfaceOK&&thread!=null) {
				thread.start();
			} else if (thread == null && state == State.PLAYING) {
				// The surface was recreated while still playing, so a new draw thread is started.
				start();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceOk = false;
			// The draw thread is stopped because it cannot lock a canvas once the surface is gone.
			stop();
		}
		/**
		 * stopEx sets the stop flag and interrupts the sleep. The thread is not joined, so it may
		 * finish the frame it is drawing.
		 */
		public void stop() {
			if (thread != null) {
				thread.stopEx();
				thread = null;
			}
		}
		/**
		 * A new thread object is always created; it runs now or waits until the surface is
		 * created.
		 */
		public void start() {
			thread = new DrawThread();
			if (surfaceOk) {
				thread.start();
			}else {
				startWhenSurfaceOK=true;
			}	
		}
		public Bitmap curbitmap;
		/**
		 * Draws the last frame at (0,0) without scaling, and draws nothing before the first frame
		 * exists.
		 */
		public void doScreenPrt(Canvas canvas){
			if (curbitmap!=null) {
				canvas.drawBitmap(curbitmap, 0, 0, new Paint());
			}
		}
		private class DrawThread extends Thread {
			private boolean requestStop = false;
			private boolean isfirst = true;
			private TimeZone timezone;
			public DrawThread() {
				super.setName(DrawThread.class.getSimpleName()+"WorldClockUI");
				// Without a "zone" value, timezone stays null, nothing is rendered, and isfirst
				// stays true. The loop then clears the canvas every second.
				if (element.getElementData().get("zone")!=null) {
					timezone=TimeZone.getTimeZone(element.getElementData().get("zone"));
				}
			}
			public synchronized void stopEx() {
				requestStop = true;
				this.interrupt();
			}
			@Override
			public void run() {
				while (!requestStop) {
					// Redraw at the start of each minute, and once initially
					int second=Calendar.getInstance().get(Calendar.SECOND);
					if (second == 0||isfirst ) {
					Canvas c = null;
					try {
						// Holding the holder lock keeps release from recycling curbitmap while a
						// frame is built and drawn.
						synchronized (holder) {
							c = holder.lockCanvas();
								c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								String style=element.getElementData().get("style");
								if (timezone!=null) {
									Calendar timezonenow=Calendar.getInstance(timezone);
									FragmentManager.IFragemntlayout<Calendar> layout=null;
									// Only "styleB" creates a layout.
									if ("styleB".equals(style)) {
										layout=new StyleBWorldColckLayout(context);
									}
									if (layout!=null) {
										curbitmap = manager.createFragment(getLayoutParams().width,getLayoutParams().height,timezonenow, layout);
										
									}
									c.drawBitmap(curbitmap, 0, 0, new Paint());
									isfirst = false;
								}
							
						}
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					} finally {
						if (c != null) {
							holder.unlockCanvasAndPost(c);
						}
					}
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
				}
			}

		}
	}
}
