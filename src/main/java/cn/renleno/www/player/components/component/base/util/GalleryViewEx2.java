/*
 * Shows a looping slideshow of the element's images on a SurfaceView, with swipe, fling, tap and
 * pinch-zoom handling. start() creates a DrawThread and a ChangeThread, which run only once the
 * surface exists. DrawThread builds a circular list of ImageItem, redraws at roughly 20 ms per
 * frame and steps the slide offset. ChangeThread hands DrawThread a transition animation when the
 * current item's length has elapsed and nothing was touched for 30 seconds. ImageItem.notifyDecode
 * replaces the single DecodeThread, which loads the current, next and previous bitmaps and
 * releases the rest; currentImageItem and lastTouchTime are shared by the UI thread and all of
 * these threads.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.IPlayerConfig;
import cn.renleno.www.player.services.board.LangoV100Board;
import cn.renleno.www.player.services.board.core.BaseBoard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryViewEx2 extends SurfaceView {
	private int width,height;
	private boolean surfaceOk = false;
	/**
	 * Set when start() runs before surfaceCreated, so the callback starts the threads;
	 * surfaceDestroyed clears it, so a new surface only shows images again after another start().
	 */
	private boolean startWhenSurfaceOk = false;
	/**
	 * Time of the last touch or manual step; inTouching() compares against it, so auto-advance and
	 * transitions are held off for 30 seconds after interaction. start() sets it to the epoch so
	 * auto-advance is not delayed.
	 */
	private Date lastTouchTime = new Date(0);
	private IChangeCallback changeCallback;
	private ChangeThread changeThread;
	private DrawThread drawThread;
	private DecodeThread decodeThread;
	private GestureDetector gesture;
	private SurfaceHolder holder;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	/**
	 * Baseline for the current gesture: move and pinch steps rebuild matrix from it, and finger-up
	 * copies matrix back so the next gesture continues from the result.
	 */
	private Matrix zoomMatrix = new Matrix();
	/**
	 * A 20x20 pixel box around the first tap; a second down must land inside it to count as a
	 * double tap.
	 */
	private RectF doublerect = new RectF();
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger spacing when the second pointer went down; the pinch ratio is the current spacing
	 * divided by this.
	 */
	private float oriDis = 1f;
	/**
	 * 1 means unzoomed; while it differs from 1, drags pan the image and events do not reach the
	 * gesture detector.
	 */
	private float scale = 1f;
	private ImageItem currentImageItem = null;
	private Element element;
	private int click_count;//双击事件
	private long firClick;
	private long secClick;
	public GalleryViewEx2(Context context) {
		super(context);
		this.holder = getHolder();
		this.holder.addCallback(new SurfaceHolderCallback());
		this.gesture = new GestureDetector(context, new GestureListener());
	}
	/**
	 * Scales the declared width and height by element.width and element.height over those same
	 * declared values. Example: declared width "1920" with element.width 960 gives xrate 0.5 and
	 * width 960. A missing or unparsable width or height is logged and returns early, leaving
	 * width and height unchanged.
	 */
	public void setElement(Element element) {
		this.element = element;
		boolean isTop = false;
		try{
			String top = element.getElementData().get("topmost");
			isTop = Boolean.parseBoolean(top);
		}catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		// A topmost element puts the surface above the window and uses a translucent format, so
		// cleared areas show what lies below.
		if(isTop){
			setZOrderOnTop(true);
			holder.setFormat(PixelFormat.TRANSLUCENT);
		}
		double xrate = 1;
		double yrate = 1;
		try{
			xrate = this.element.width/Double.parseDouble(this.element.getElementData().get("width"));
		}catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			return;
		}
		try{
			yrate = this.element.height/Double.parseDouble(this.element.getElementData().get("height"));
		}catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			return;
		}
		try{
			int left = (int)(Double.parseDouble(this.element.getElementData().get("left"))*xrate);
			int top = (int)(Double.parseDouble(this.element.getElementData().get("top"))*yrate);
			this.width = (int)(Double.parseDouble(this.element.getElementData().get("width"))*xrate);
			this.height = (int)(Double.parseDouble(this.element.getElementData().get("height"))*yrate);
			int right = left+this.width;
			int bottom = top+this.height;
			// Both matrices start from the view's own transform, which is also the state a double
			// tap returns to.
			this.matrix.set(getMatrix());
			zoomMatrix.set(matrix);
		}catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	public void setChangeCallback(IChangeCallback changeCallback) {
		this.changeCallback = changeCallback;
	}
	/**
	 * Threads created here start at once when the surface exists, and threads kept from before are
	 * only unpaused. Without a surface, starting waits for surfaceCreated.
	 */
	public void start() {
		this.lastTouchTime = new Date(0);
		boolean newthread = false;
		if (this.changeThread == null) {			
			this.changeThread = new ChangeThread();
			newthread = true;
		}
		if (this.drawThread == null) {
			this.drawThread = new DrawThread();
			newthread = true;
		}
		if (this.surfaceOk) {
			if (newthread) {
				this.changeThread.start();
				this.drawThread.start();
			} else {
				this.changeThread.setPaused(false);
				this.drawThread.setPaused(false);
			}
		} else {
			this.startWhenSurfaceOk = true;
		}
	}

	/**
	 * Paused threads keep looping without drawing or switching images; ChangeThread keeps
	 * resetting its timer, so a resume waits a full item length.
	 */
	public void pause() {
		if (this.changeThread != null) {
			changeThread.setPaused(true);
			drawThread.setPaused(true);
		}
	}

	/**
	 * Each thread is interrupted and its reference dropped; DrawThread frees its ring's bitmaps on
	 * the way out, and the next start() builds fresh threads.
	 */
	public void stop() {
		if (this.changeThread != null) {
			this.changeThread.requestStop();
			this.changeThread = null;
		}
		if (this.drawThread != null) {
			this.drawThread.requestStop();
			this.drawThread = null;
		}
		if (this.decodeThread != null) {
			this.decodeThread.requestStop();
			this.decodeThread = null;
		}
	}
	/**
	 * Marks a touch, so auto-advance waits 30 seconds and DrawThread drops any running transition,
	 * then queues a leftward slide to the next image. Does nothing before start().
	 */
	public void next() {
		this.lastTouchTime = new Date();
		if (this.drawThread != null) {
			this.drawThread.next();
		}
	}

	public void previous() {
		this.lastTouchTime = new Date();
		if (this.drawThread != null) {
			this.drawThread.previous();
		}
	}
	private class SurfaceHolderCallback implements SurfaceHolder.Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {		
		}
		/**
		 * Starts the threads only if start() asked earlier; exceptions from starting are logged,
		 * not thrown.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceOk = true;
			if (startWhenSurfaceOk) {
				try{
					changeThread.start();
					drawThread.start();
				}catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}

		/**
		 * Stops the threads because their canvas is gone and frees the current bitmap, which
		 * cleanBitmap keeps when the image cache model is on.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceOk = false;
			startWhenSurfaceOk = false;	
			if (changeThread != null) {
				try{
					changeThread.requestStop();
					changeThread = null;
				}catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
			if (drawThread != null) {
				try{
					drawThread.requestStop();
					if(currentImageItem!=null){
						currentImageItem.cleanBitmap();
					}
					drawThread = null;
				}catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}
	}
	/**
	 * Distance between the first two pointers; used only while handling a pinch, when a second
	 * pointer is down.
	 */
	private float distance(MotionEvent event){
		float x = event.getX(0)-event.getX(1);
		float y = event.getY(0)-event.getY(1);
		return (float)Math.sqrt(x*x+y*y);
	}
	
	private PointF middle(MotionEvent event){
		float x = (event.getX(0)+event.getX(1))/2;
		float y = (event.getY(0)+event.getY(1))/2;//取中间点
		return new PointF(x, y);
	} 
	/**
	 * Clamps the panned or pinched matrix, then draws it straight to the surface from the UI
	 * thread. A scale below 1 is raised to 1. The translation is kept between width*(1-s) and 0,
	 * so the left edge stays at or left of 0 and the right edge at or right of width. Example:
	 * width 800 and scale 2 allow x offsets from -800 to 0.
	 */
	private void drawCanvas(){
		this.lastTouchTime = new Date();
		float values[] = new float[9];
		matrix.getValues(values);
		float offset_x = values[2];
		float offset_y = values[5];
		float offsc_x = values[0];
		float offsc_y = values[4];
		// Only the scale entries are reset here; the clamps below then use 1 as the factor, which
		// pins both offsets to 0.
		if(offsc_x<1||offsc_y<1){
			values[0]=values[4]=1;
			offsc_x=offsc_y=1;
			scale =1;
		}
		// scale keeps the zoom the matrix shows, not the last pinch's ratio, so it is 1 exactly when
		// the image is back at its original size.
		scale = offsc_x;
		if(offset_x>0){
			values[2] = 0;
		}
		if(offset_y>0){
			values[5] = 0;
		}
		if(offset_x<width*(1-offsc_x)){
			values[2] = width*(1-offsc_x);
		}
		if(offset_y<height*(1-offsc_y)){
			values[5] = height*(1-offsc_y);
		}
		matrix.setValues(values);	
		if(currentImageItem!=null && currentImageItem.bitmap!=null){
			Canvas canvas = getHolder().lockCanvas();
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(currentImageItem.bitmap, matrix, null);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}
	/**
	 * Runs a small pinch-zoom state machine. It then passes the event to the gesture detector only
	 * when not pinching and unzoomed, so swipes, flings and taps act only at scale 1.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean ctrl = true;
		switch (event.getAction()&MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			click_count += 1;
			// The first down opens the double-tap window; the second down, whatever its timing,
			// resets the counter, so the next down starts over.
			if (click_count == 1) {
				firClick = System.currentTimeMillis();
				float left = event.getX()-10;
				float top = event.getY()-10;
				float right = event.getX()+10;
				float bottom = event.getY()+10;
				doublerect.set(left, top, right, bottom);
				
			} else if (click_count == 2) {
				secClick = System.currentTimeMillis();
				long time = secClick - firClick;
				boolean is = doublerect.contains(event.getX(),event.getY());
				// A second tap within 1000 ms and inside the box resets the zoom and redraws the
				// bitmap at the origin without the matrix.
				if( time < 1000 && is) {
					if(scale!=1){
						scale = 1;
						matrix.set(getMatrix());
						zoomMatrix.set(matrix);			
						if(currentImageItem!=null && currentImageItem.bitmap!=null){
							Canvas canvas = getHolder().lockCanvas();
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							canvas.drawBitmap(currentImageItem.bitmap, 0, 0, null);
							getHolder().unlockCanvasAndPost(canvas);
						}
					}
				} 			
				click_count = 0;
				firClick = 0;
				secClick = 0;
			}
			startPoint.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			// Saves this gesture's result as the new baseline; after a drag, DrawThread snaps the
			// slide to a neighbour or back.
			zoomMatrix.set(matrix);
			if(ctrl &&  mode == DRAG && drawThread != null){
				drawThread.onUp();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			zoomMatrix.set(matrix);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oriDis = distance(event);
			// Pointers closer than 10 px do not start a zoom, which keeps the later ratio from
			// dividing by a tiny distance.
			if(oriDis>10f){
				midPoint = middle(event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only while zoomed. The offset from the down point is added to the baseline on
			// each move, not accumulated per event.
			if(mode == DRAG&& scale!=1){
				matrix.set(zoomMatrix);
				float currentX = event.getX() - startPoint.x;
				float currentY = event.getY() - startPoint.y;
				matrix.postTranslate(currentX, currentY);
				drawCanvas();
			}
			else if (mode == ZOOM) {
				// Example: fingers that start 100 px apart and are now 150 px apart give a ratio
				// of 1.5, applied to the baseline around the starting midpoint. drawCanvas then
				// stores the resulting matrix scale in scale.
				float newDist = distance(event);
				if(newDist>10f){
					scale = newDist / oriDis;
					matrix.set(zoomMatrix);
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					drawCanvas();
				}
			}
			break;
		}
		this.lastTouchTime = new Date();
		if(mode != ZOOM&& scale==1){
			ctrl = this.gesture.onTouchEvent(event);
		}
		return ctrl;
	}
	
	/**
	 * True within 30 seconds of the last touch or manual step.
	 */
	private boolean inTouching() {
		Date now = new Date();
		long time = now.getTime() - lastTouchTime.getTime();
		return time < 30000;
	}
	/**
	 * Links the items after a throwaway head node, then closes the ring by joining the last item
	 * to the first; a single item links to itself. "len" is in seconds and becomes milliseconds,
	 * so "2.5" gives 2500; without it the 5000 ms default stays. Returns null for an empty list.
	 */
	private ImageItem buildImageItemCircle(Element element) {
		ImageItem head = new ImageItem();
		ImageItem one = head;
		List<ItemData> items = element.getElementData().getItems();
		for (int i = 0; i < items.size(); i++) {
			ItemData data = items.get(i);
			ImageItem item = new ImageItem();
			item.index = i;
			item.url = data.get("src");
			item.animation = data.get("animation");
			one.next = item;
			item.previous = one;
			one = item;
			// 首位成环
			if (i == items.size() - 1) {
				item.next = head.next;
				head.next.previous = item;
			}
			String len = data.get("len");
			try{
				if(len!=null&&!TextUtils.isEmpty(len))
					item.length = (int)(Double.parseDouble(len)*1000);
			}catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		return head.next;
	}
	/**
	 * Owns the ring and every frame drawn by the loop. UI-thread calls only queue offsets or set
	 * flags, which the loop applies between frames.
	 */
	private class DrawThread extends Thread {
		private boolean stopRequested = false;
		/**
		 * Horizontal shift of the current image in pixels: positive reveals the previous image on
		 * the left, negative reveals the next on the right.
		 */
		private int offset = 0;
		/**
		 * Absolute offsets of a queued slide, consumed one per frame.
		 */
		private List<Integer> offsetList = new ArrayList<Integer>();
		/**
		 * Set by anything that changes what should be shown; the loop redraws once and clears it.
		 */
		private boolean invalidated = true;
		private boolean paused = false;
		private Animations.IAnimation animation;
		/**
		 * Item the running ClickChangeThread started from, restored if that thread is stopped
		 * partway.
		 */
		private ImageItem cusimageitem;
		private ClickChangeThread cct;
		/**
		 * Moves currentImageItem by count steps, backwards when negative, then starts a decode and
		 * requests a redraw. Example: count -3 steps to the previous item three times. A count of
		 * 0 moves nothing.
		 */
		class ClickChangeThread extends Thread{
			private boolean isrun = true;
			private int count;
			public ClickChangeThread(int count){
				this.count = count;
			}
			public void stopThread(){
				try{
					isrun = false;
					this.interrupt();
				}catch(Exception e){
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
			public void run() {
				lastTouchTime = new Date();	
				offset = 0;
				boolean isfi = false;
				for(int i=0;i<Math.abs(count);i++){
					if(i==0){
						cusimageitem = currentImageItem;
					}
					// Stopped by a newer setPosition, so it rolls back to the starting item.
					if(!isrun){
						currentImageItem = cusimageitem;
						return;
					}
					if(count<0){
						currentImageItem = currentImageItem.previous;	
						isfi = true;
					}else if(count>0){
						currentImageItem = currentImageItem.next;
						isfi = true;
					}else{
						return;
					}
				}
				if(isfi)
				currentImageItem.notifyDecode();
				invalidated = true;
			}
		}
		public synchronized void setAnimation(
				Animations.IAnimation animation) {
			this.animation = animation;
		}
		public DrawThread() {
			super("GalleryViewEx.DrawThread");
		}
		public synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}
		public synchronized void previous() {
			int width = getLayoutParams().width;
			this.increaseOffsetTo(width);
		}

		public synchronized void current() {
			this.increaseOffsetTo(0);
		}

		public synchronized void next() {
			int width = getLayoutParams().width;
			this.increaseOffsetTo(-width);
		}
		/**
		 * Splits the move into 12 even steps, the last being exactly the target, so rounding
		 * cannot leave it short. Example: from 0 to -600 gives -50, -100 … -550, -600; at one step
		 * per 20 ms frame the slide takes about 240 ms. Replaces any slide already queued.
		 */
		private void increaseOffsetTo(int to) {
			double dx = (to - this.offset) / 12.0;
			this.offsetList.clear();
			for (int i = 1; i < 12; i++) {
				this.offsetList.add((int) (this.offset + i * dx));
			}
			this.offsetList.add(to);
		}
		/**
		 * Reaching a full width makes that neighbour current, then % brings the offset back inside
		 * (-width, width) with its sign kept. Example with width 600: -580 plus -40 is -620, so
		 * next becomes current and the offset becomes -20. A completed next() slide ends at -600,
		 * leaving the next image current at offset 0.
		 */
		public void increaseOffset(double dx) {
			if (0 == dx) {
				return;
			}
			this.offset += dx;
			boolean notifyDecode = false;
			int width = getLayoutParams().width;
			if (this.offset <= -width) {
				currentImageItem = currentImageItem.next;
				notifyDecode = true;
			}
			
			if (this.offset >= width) {
				currentImageItem = currentImageItem.previous;
				notifyDecode = true;
			}
			this.offset %= width;
			if (notifyDecode) {
				currentImageItem.notifyDecode();
			}
			this.invalidated = true;
		}
		/**
		 * Replaces any running jump: the old thread is told to stop, and a new one starts from
		 * whichever item is current.
		 */
		public void setPosition(int count){
			if(cct!=null){
				cct.stopThread();
				cct = null;
			}
			if(cct==null){
				 cct = new ClickChangeThread(count);
				 cct.start();
			}
		}
		/**
		 * Settles a drag. Past half a width to the right it slides to the previous image, past
		 * half to the left to the next, otherwise back to 0. Example with width 600: 320 exceeds
		 * 300, so previous. The callbacks run before the slide finishes, so they report the
		 * neighbour's index.
		 */
		public void onUp() {
			if(this.offset>getLayoutParams().width/2){
				this.previous();
				if(changeCallback!=null){//点击执行换图
					if(currentImageItem!=null){
						changeCallback.change(currentImageItem.previous.index);
						changeCallback.change(false,currentImageItem.previous.index);
					}
				}
			}else if(this.offset<-getLayoutParams().width/2){
				this.next();
				if(changeCallback!=null){
					if(currentImageItem!=null){
						changeCallback.change(currentImageItem.next.index);
						changeCallback.change(true, currentImageItem.next.index);
					}
				}
			}else{
				this.current();
			}
		}
		/**
		 * Draws the current bitmap shifted by offset and, for a non-zero offset, the neighbour
		 * that fills the gap on that side. offset is read once, so one frame uses a single
		 * position. The source rect is the layout size, the size requested in decodeBitmap.
		 */
		private void doDraw(Canvas canvas) {
			if (canvas == null) {
				return;
			}
			int offset = this.offset;
			Paint paint = new Paint();
			paint.setAntiAlias(true);//去除锯齿，无论drawText还是绘制时都应该设置
			paint.setDither(true);//防抖动
			paint.setFilterBitmap(true); //图像抗锯齿
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			ViewGroup.LayoutParams params = getLayoutParams();
			if(currentImageItem==null) return;
			if (currentImageItem.bitmap != null) {
				// With the image cache model on, every draw of a visible item requests a decode,
				// which replaces DecodeThread.
				IPlayerConfig pConfig = element.getDataProvider().getPlayerConfig();
				if(pConfig.isOpenImageCacheModel()) currentImageItem.notifyDecode();
				canvas.drawBitmap(currentImageItem.bitmap, new Rect(0, 0,
						params.width, params.height), new Rect(offset, 0, params.width
						+ offset, params.height),paint);
			}
			if (offset > 0 && currentImageItem.previous.bitmap != null) {
				IPlayerConfig pConfig = element.getDataProvider().getPlayerConfig();
				if(pConfig.isOpenImageCacheModel()) currentImageItem.previous.notifyDecode();
				canvas.drawBitmap(currentImageItem.previous.bitmap, new Rect(0, 0,
						params.width, params.height), new Rect(offset - params.width,
						0, offset, params.height),paint);
			}
			if (offset < 0 && currentImageItem.next.bitmap != null) {
				IPlayerConfig pConfig = element.getDataProvider().getPlayerConfig();
				if(pConfig.isOpenImageCacheModel())	currentImageItem.next.notifyDecode();
				canvas.drawBitmap(currentImageItem.next.bitmap, new Rect(0, 0,
						params.width, params.height), new Rect(params.width
						+ offset, 0, params.width * 2 + offset, params.height),paint);
			}
		}
		/**
		 * Builds the ring and reports the first index; with no items it reports -1 and ends
		 * without drawing. Each pass redraws when invalidated, paints and advances any transition,
		 * then applies one queued offset step.
		 */
		public void run() {
			ImageItem ownRing = null;
			try{
				ownRing = buildImageItemCircle(element);
				currentImageItem = ownRing;
				if(currentImageItem==null){//无数据
					if(changeCallback!=null){
						changeCallback.change(-1);
					}
					return;
				}
				currentImageItem.notifyDecode();
				if(changeCallback!=null){//第一张执行
					changeCallback.change(true, currentImageItem.index);
				}
			}catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			
			new Date().getTime();
			while (!stopRequested) {
				long cur = new Date().getTime();
				if (!paused) {
					// A recent touch cancels any running transition, so manual sliding is not
					// drawn over.
					if (inTouching()) {
						setAnimation(null);
					}
					if (invalidated) {
						Canvas canvas = null;
						try {
							synchronized (holder) {
								canvas = holder.lockCanvas();
								doDraw(canvas);
							}
							
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						} finally {
							if (canvas != null) {
								holder.unlockCanvasAndPost(canvas);
							}
						}
						this.invalidated = false;
					}
					if (animation != null) {
						Canvas canvas = null;
						try {
							synchronized (holder) {
								canvas = holder.lockCanvas();
								animation.draw(canvas);
							}
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						} finally {
							if (canvas != null) {
								holder.unlockCanvasAndPost(canvas);
							}
						}
						try {
							// When next() reports the transition finished, the next item becomes
							// current and a decode around it starts.
							if (!animation.next()) {
								this.setAnimation(null);
								currentImageItem = currentImageItem.next;
								currentImageItem.notifyDecode();
							}
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
					try {
						if (offsetList.size() > 0) {
							// Queued entries are absolute offsets, turned into a delta so that
							// neighbour switching goes through increaseOffset.
							int dx = offsetList.get(0) - offset;
							offsetList.remove(0);
							if (dx != 0) {
								this.increaseOffset(dx);
								this.invalidated = true;
							}
						}
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
				// Sleeps out the rest of a 20 ms frame; a negative elapsed time, from the clock
				// moving back, sleeps a full frame. The interrupt from requestStop ends the loop.
				long time = new Date().getTime() - cur;
				try {
					if (time >= 0 && time < 20) {
						Thread.sleep(20 - time);
					}else if(time<0){
						Thread.sleep(20);
					}
				} catch (InterruptedException e) {
					PlayerLogWriter.getLogWriter().log(e);
					break;
				}
			}
			// Frees and unlinks the ring this thread built. currentImageItem is cleared only when
			// no newer DrawThread has replaced this one, so a restart's ring is left alone.
			if (ownRing != null) {
				ownRing.cleanAndDestroy();
			}
			if (drawThread == null || drawThread == this) {
				currentImageItem = null;
			}
		}
		/**
		 * The interrupt wakes the frame sleep so the loop ends promptly.
		 */
		public synchronized void requestStop() {
			this.stopRequested = true;
			this.interrupt();
		}
		public void notifyDecodeOver() {
			this.invalidated = true;
		}
	}

	/**
	 * Decodes the current image, then next, then previous, checking for an interrupt between steps
	 * so a newer notifyDecode supersedes it. Then it releases every other bitmap in the ring. Each
	 * step reads currentImageItem as it stands at that moment.
	 */
	private class DecodeThread extends Thread {
		public DecodeThread() {
			super("GalleryViewEx.DecodeThread");
		}

		public void requestStop() {
			this.interrupt();
		}

		public void run() {
			try {
				currentImageItem.decodeBitmap();
				if (this.isInterrupted()) {
					return;
				}
				currentImageItem.next.decodeBitmap();
				if (this.isInterrupted()) {
					return;
				}
				currentImageItem.previous.decodeBitmap();
				if (this.isInterrupted()) {
					return;
				}
				currentImageItem.notifyCleanAllButNeighbours();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}

	/**
	 * onDown returns true so the detector keeps tracking the gesture and goes on to report scroll,
	 * tap and fling.
	 */
	private class GestureListener implements GestureDetector.OnGestureListener {
		public boolean onDown(MotionEvent e) {
			return true;
		}

		public void onShowPress(MotionEvent e) {
		}

		/**
		 * A tap on an image with a url sends a "setdata" action, carrying the prefixed file path,
		 * to the data provider.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			if(currentImageItem!=null&&currentImageItem.url!=null&&!currentImageItem.url.equals("")){
				String url = element.getDataProvider().getFilePrefix()+currentImageItem.url;
				ActionData acdata = new ActionData();
				acdata.set("action", "setdata");
				acdata.set("data", url);
				element.getDataProvider().onAction(acdata);
				return true;
			}
			return false;
		} 

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			try {
				// distanceX is the previous x minus the current x, so negating it moves the offset
				// with the finger.
				drawThread.increaseOffset(0 - distanceX);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			return true;
		}

		public void onLongPress(MotionEvent e) {
		}
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A leftward fling has negative velocity and goes to the next image. The callback gets
			// the index about to be shown before the slide completes.
			if (Math.abs(velocityX) > 800) {//超过每秒800点像素才触发
				try {
					if (velocityX < 0) {
						drawThread.next();
						if(changeCallback!=null){
							changeCallback.change(true, currentImageItem.next.index);
						}
					} else {
						drawThread.previous();
						if(changeCallback!=null){
							changeCallback.change(false, currentImageItem.previous.index);
						}
					}
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Checks once a second, comparing the time since the last change with the current item's
	 * length, so a 5000 ms item switches after 5 to about 6 seconds. Nothing switches while
	 * paused, within 30 seconds of a touch, or with no current item. Any exception, including the
	 * interrupt from requestStop, ends the thread.
	 */
	private class ChangeThread extends Thread {
		private boolean stopRequested = false;
		private boolean paused = false;
		private Date lastChangeTime = new Date();

		public ChangeThread() {
			super("GalleryViewEx.ChangeThread");
			this.lastChangeTime = new Date();
		}

		public synchronized void requestStop() {
			this.stopRequested = true;
			this.interrupt();
		}

		public synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}

		public void run() {
			while (!this.stopRequested) {
				try {
					if (null != currentImageItem) {
						if (!this.paused) {
							if (inTouching()) {
							} else {
								Date now = new Date();
								long time = now.getTime()
										- this.lastChangeTime.getTime();
								if (time >= currentImageItem.length){
									this.lastChangeTime = new Date();
									ViewGroup.LayoutParams params = getLayoutParams();
									// The transition runs from the current bitmap to the next, and
									// DrawThread makes the next item current when it finishes. The
									// final argument depends on the board check: 5 when it passes,
									// otherwise 20.
									drawThread.setAnimation(Animations.getAnimation(
											currentImageItem.animation,
											params.width,
											params.height,
											currentImageItem.bitmap,
											currentImageItem.next.bitmap,
											BaseBoard.getInstance(LangoV100Board.class.getName()).isBoard()?5:20));
									if(changeCallback!=null){
										changeCallback.change(currentImageItem.index);
										changeCallback.change(true, currentImageItem.next.index);
									}				
								}
							}
						} else {
							// While paused, the timer keeps restarting, so a resumed gallery waits
							// a full item length.
							this.lastChangeTime = new Date();
						}
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
					break;
				}
			}
		}
	}

	/**
	 * One ring node; bitmap is null or recycled until decodeBitmap loads it.
	 */
	private class ImageItem {
		public int index;
		public ImageItem previous;
		public ImageItem next;
		public String animation;
		public int length = 5*1000;
		public Bitmap bitmap;
		public String url;

		/**
		 * Recycles only when the image cache model is off; with it on, bitmaps stay in memory.
		 */
		private void cleanBitmap() {
			if (bitmap != null) {
				try {
					IPlayerConfig pConfig = element.getDataProvider().getPlayerConfig();
					if(!pConfig.isOpenImageCacheModel()){
						bitmap.recycle();
						bitmap = null;
					}
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}

		/**
		 * Loads only when no usable bitmap exists, at the view's layout size, then asks DrawThread
		 * to redraw. A failure is logged and leaves the bitmap as it was.
		 */
		private void decodeBitmap() {
			try {
				if (bitmap == null || bitmap != null && bitmap.isRecycled()) {
					String path = element.getDataProvider().getFilePrefix()
							+ this.url;
					ViewGroup.LayoutParams params = getLayoutParams();
					bitmap = element.getDataProvider().getBitmap(path,
							params.width, params.height);
					if(drawThread!=null)
						drawThread.notifyDecodeOver();
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			
		}

		/**
		 * Walks the ring once from this node, freeing each bitmap and cutting its links so the
		 * cycle is broken. The walk stops only on getting back to this node, so the ring must be
		 * intact.
		 */
		public void cleanAndDestroy() {
			Log.d(this.getClass().getName(), "cleanAndDestroy");
			this.cleanBitmap();
			ImageItem current = this.next;
			while (current != this) {
				current.cleanBitmap();
				ImageItem next = current;
				current = current.next;
				next.next = null;
				next.previous = null;
			}
			this.previous = null;
			this.next = null;
		}

		/**
		 * Starts two ahead and stops at the previous item, so current, next and previous keep
		 * their bitmaps. Example: in a ring of five with A current, C and D are cleaned and E is
		 * not. With three or fewer items the loop ends at once.
		 */
		private void notifyCleanAllButNeighbours() {
			// 从下下个开始回收，当前、下一个、上一个不释放
			for (ImageItem current = this.next.next; current != this && current != this.next
					&& current != this.previous; current = current.next) {
				current.cleanBitmap();
			}
		}

		/**
		 * Keeps one decode in flight: the old thread is interrupted and a new one started.
		 */
		public void notifyDecode() {
			if (decodeThread != null) {
				decodeThread.requestStop();
			}
			decodeThread = new DecodeThread();
			decodeThread.start();
		}
	}
	/**
	 * Copies the current image at the origin onto the caller's canvas, ignoring offset and zoom.
	 * Draws nothing before the first decode.
	 */
	public void doScreenPrt(Canvas canvas){
		if(currentImageItem!=null&&currentImageItem.bitmap!=null)
			canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
	}
	/**
	 * The single-argument form receives -1 when the element has no items; in the two-argument
	 * form, true means forward.
	 */
	public interface IChangeCallback {
		public void change(boolean next,int position);
		public void change(int position);
	}
	/**
	 * Needs started threads; jumps count items from the current one, on a separate thread.
	 */
	public void setPosition(int count){
		this.drawThread.setPosition(count);
	}
	/**
	 * Returns 0 when nothing is current, the same value as for the first item.
	 */
	public int getCurrentPosition(){
		if(currentImageItem!=null){
			return currentImageItem.index;
		}
		return 0;
	}
}
