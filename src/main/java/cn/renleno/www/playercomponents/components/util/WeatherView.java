/*
 * Shows a carousel of weather panels on a SurfaceView, one panel per item of the element. start()
 * creates a ChangeThread that checks once a second whether the current item's display time has run
 * out and then hands the DrawThread a transition animation. The DrawThread builds a circular,
 * doubly linked ring of ImageItems, repaints when invalidated, steps animations and eases the
 * swipe offset. A DecodeThread renders bitmaps for the current item and its two neighbours and
 * recycles the rest. Dragging or flinging moves between panels and holds automatic advance for 30
 * seconds after the last touch.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.base.weather.CurrentWeatherModel;
import cn.renleno.www.models.weather.WeatherComponentsModel;
import cn.renleno.www.models.base.weather.WeatherModel;
import cn.renleno.www.playercomponents.components.Weather;
import cn.renleno.www.playercomponents.components.weatherlayout.StyleA;
import cn.renleno.www.playercomponents.components.weatherlayout.StyleB;
import cn.renleno.www.playercomponents.components.weatherlayout.StyleC;
import cn.renleno.www.playercomponents.components.weatherlayout.StyleD;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.global.ManagerProvider;
import cn.renleno.www.playercomponents.manager.FragmentManager;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherView extends SurfaceView{
	private Context context;
	private SurfaceHolder holder;
	private ChangeThread changeThread;
	private DrawThread drawThread;
	private boolean surfaceOk = false;
	/**
	 * Set by start() when the surface does not exist yet; surfaceCreated then launches the threads
	 * start() prepared.
	 */
	private boolean startWhenSurfaceOk = false;
	private FragmentManager manager;
	/**
	 * Date(0) stands for "not touched", so inTouching() stays false until the first touch event.
	 */
	private volatile Date lastTouchTime = new Date(0);
	/**
	 * The single live decode thread; each notifyDecode interrupts it and replaces it.
	 */
	private DecodeThread task;
	private GestureDetector gesture;
	/**
	 * Shared by the change, draw and decode threads and by touch handling; null until the
	 * DrawThread has built its ring.
	 */
	private ImageItem currentImageItem = null;
	private Element element;
	private Weather weather;
	
	public WeatherView(Context context) {
		super(context);
		this.context = context;
		holder = this.getHolder();
		holder.addCallback(new SurfaceHolderCallback());
		manager = (FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
		gesture = new GestureDetector(context, new GestureListener());
	}
	
	public void setWeather(Weather weather) {
		this.weather = weather;
	}
	
	/**
	 * Returns true for 30000 ms after the last touch: a touch at time t reads as touching at t+29
	 * s but not at t+30 s. ChangeThread uses it to hold auto-advance, and DrawThread uses it to
	 * drop any running animation.
	 */
	private boolean inTouching(){
		long differTime = new Date().getTime() - lastTouchTime.getTime();
		if(differTime < 30 * 1000){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Styles styleA, styleB and styleD put the surface on top with a translucent format so that
	 * transparent areas of the panel show what lies beneath. A null style throws in equals, is
	 * logged, and leaves the default z-order.
	 */
	public void setElement(Element element) {
		this.element = element;

		boolean needSetOnTop = false;
		try {
			String style = element.getElementData().get("style");
			if (style.equals("styleA") || style.equals("styleB")
					|| style.equals("styleD")) {
				needSetOnTop = true;
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		if (needSetOnTop) {
			this.setZOrderOnTop(true);
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	private class SurfaceHolderCallback implements SurfaceHolder.Callback{

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
		}

		/**
		 * Marks the surface as usable and starts any threads a start() call left pending; an
		 * exception while starting them is logged.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			surfaceOk = true;
			if(startWhenSurfaceOk){
				try {
					changeThread.start();
					drawThread.start();
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}

		/**
		 * Clears both flags so a later surfaceCreated does not launch threads without a new
		 * start(). It then stops and drops both threads and clears play status for the element's
		 * items, so element must already be set.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceOk = false;
			startWhenSurfaceOk = false;
		    if(changeThread != null){
		    	try {
		    		changeThread.requestStop();
		    		changeThread = null;
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
		    }
		    if(drawThread != null){
		    	try {
		    		drawThread.requestStop();
		    		drawThread = null;
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
		    }
			if (weather != null) {
				List<ItemData> itemdatas = element.getElementData().getItems();
				weather.clearPlayStatus(itemdatas);
			}
		}
		
	}
	
	/**
	 * Resets the touch time so an old touch cannot hold auto-advance, and stops any earlier
	 * threads. It creates fresh ones because a Thread can be started only once, then starts them
	 * now or defers until the surface exists.
	 */
	public void start() {
		lastTouchTime = new Date(0);
		if (changeThread != null) {
			changeThread.requestStop();
			changeThread = null;
		}
		if (drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}
	    changeThread = new ChangeThread();
	    drawThread = new DrawThread();
	    if(surfaceOk){
	    	changeThread.start();
	        drawThread.start();
	    }else{
	    	startWhenSurfaceOk = true;
	    }
	}
	
	/**
	 * Only auto-advance is paused; drawing and swiping continue.
	 */
	public void pause(boolean ispause) {
		if(changeThread != null){
			changeThread.setPaused(ispause);
		}
	}
	
	public void stop(){
	    if(changeThread != null){
	    	changeThread.requestStop();
	    	changeThread = null;
	    }
	    if(drawThread != null){
	    	drawThread.requestStop();
	    	drawThread = null;
	    }
	}
	
	private class ChangeThread extends Thread{
		
		private volatile boolean stopRequested = false;
		private volatile boolean paused = false;
		/**
		 * Time at which the current panel began showing; it is kept fresh while paused, so a panel
		 * gets its full length after a resume.
		 */
		private volatile Date lastChangeTime = new Date();
		
		public ChangeThread() {
			super("WeatherView.ChangeThread");
			lastChangeTime = new Date();
		}
		
		public synchronized void requestStop() {
			stopRequested = true;
			interrupt();
		}
		
		public synchronized void setPaused(boolean pause){
			paused = pause;
		}

		@Override
		public void run() {
			long differ;
			// Polling once a second means a switch lands up to about a second after the length
			// runs out. With length 5000, the switch fires on the first check where at least 5000
			// ms have passed.
			while(!stopRequested){
				try{
					if(currentImageItem != null){
						if(!paused){
							if(!inTouching()){
								differ = new Date().getTime() - lastChangeTime.getTime();
								if(differ >= currentImageItem.length){
									lastChangeTime = new Date();
									ViewGroup.LayoutParams p = getLayoutParams();
									drawThread.setAnimation(Animations.getAnimation(currentImageItem.animation, 
											p.width, 
											p.height, 
											currentImageItem.bitmap, 
											currentImageItem.next.bitmap, 
											20));
									// The next item has index 0, so the ring is about to wrap; the
									// element is told it completed a cycle, with its id and
									// whether its item list is empty.
									if (currentImageItem.next.index == 0) {
										element.onComplete(element.getElementData()
												.get("id"), element
												.getElementData().getItems()
												.isEmpty());
									}
								}	
							}
						}else{
							lastChangeTime = new Date();
						}
					}
					Thread.sleep(1000);
				}catch(InterruptedException e){
					ComponentLogWriter.getLogWriter().log(e);
				}catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
	}
	
	/**
	 * Records the touch time and feeds the gesture detector. An ACTION_UP that the detector did
	 * not consume, such as a slow fling or a plain drag, makes the DrawThread snap the offset.
	 * Since onDown returns true, the down event is consumed and later events of the gesture keep
	 * arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastTouchTime = new Date();
		boolean actionUp = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
		boolean ret = gesture.onTouchEvent(event);
		if(actionUp && !ret && drawThread != null){
			drawThread.onUp();
		}
		return ret;
	}
	
	private class GestureListener implements GestureDetector.OnGestureListener{
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		/**
		 * distanceX is the previous x minus the current x, so negating it moves the panel with the
		 * finger: a 10 px drag to the right gives -10, and the offset grows by 10.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			try{
				drawThread.increaseOffset(-distanceX);
			}catch(Exception e){
				ComponentLogWriter.getLogWriter().log(e);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		/**
		 * Velocities are in pixels per second. Above 800, a leftward (negative) fling animates to
		 * the next panel and a rightward one to the previous. Slower flings return false, so
		 * onTouchEvent's ACTION_UP path snaps instead.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float acc = Math.abs(velocityX);
			try{
				if(acc > 800){
					if(velocityX < 0){
						drawThread.next();
					}else{
						drawThread.previous();
					}
					return true;
				}else{
					return false;
				}
			}catch(Exception e){
				ComponentLogWriter.getLogWriter().log(e);
			}
			return true;
		}
	}
	
	/**
	 * Owns the ring of items, the horizontal offset and the 20 ms render loop.
	 */
	private class DrawThread extends Thread{
		/**
		 * Transition set by ChangeThread; null means no animation is running.
		 */
		private Animations.IAnimation animation;
		private ImageItem ring;

		/**
		 * Walks once around this thread's ring from its head, so ring must not be null.
		 */
		private boolean isInRing(ImageItem item) {
			ImageItem node = ring;
			do {
				if(node == item) {
					return true;
				}
				node = node.next;
			} while(node != ring);
			return false;
		}
		private volatile boolean stopRequested = false;
		
		/**
		 * Pixel shift of the current panel. A positive value reveals the previous panel on the
		 * left and a negative one the next panel on the right; increaseOffset keeps it strictly
		 * between -width and width.
		 */
		private int offset = 0;
		/**
		 * Pending target offsets, consumed one per loop iteration.
		 */
		private List<Integer> offsetList = new ArrayList<Integer>();
		/**
		 * Set whenever the offset or a bitmap changes; the loop repaints and then clears it.
		 */
		private boolean invalidated = true;
		
		public DrawThread() {
			super("WeatherView.DrawThread");
		}
		
		public synchronized void setAnimation(Animations.IAnimation animation) {
			this.animation = animation;
		}
		
		public synchronized void previous(){
			int width = WeatherView.this.getLayoutParams().width;
			increaseOffsetTo(width);
		}
		
		public synchronized void current(){
			int width = 0;
			increaseOffsetTo(width);
		}
		
		public synchronized void  next(){
			int width = WeatherView.this.getLayoutParams().width;
			increaseOffsetTo(-width);
		}
		
		/**
		 * Splits the distance into 12 equal steps, truncating the first 11 and ending exactly on
		 * the target. From offset 0 to -600 the steps are -50, -100 and so on to -550, then -600.
		 * Pending steps are replaced, and at 20 ms per step the move takes about 240 ms.
		 */
		private void increaseOffsetTo(int toOffset){
			double abc = toOffset - offset;
			abc = abc / 12;
			offsetList.clear();
			int tmp = 0;
			for(int i = 1; i < 12; i++){
				tmp = (int)(offset + i * abc);
				offsetList.add(tmp);
			}
			offsetList.add(toOffset);
		}
		
		/**
		 * Crossing ±width makes the neighbour current and wraps the offset with %, which keeps the
		 * sign. With width 600 and offset -590, adding -20 gives -610, so current becomes next and
		 * the offset becomes -10. next() ending at exactly -600 likewise advances and leaves 0,
		 * and a new current item triggers a decode of it and its neighbours.
		 */
		public void increaseOffset(double increase){
			if(0.0 == increase){
				return;
			}
			offset = (int)(offset + increase);
			boolean notifyDecode = false;
			int width = WeatherView.this.getLayoutParams().width;
			if(offset <= -width){
				WeatherView.this.currentImageItem = WeatherView.this.currentImageItem.next;
				notifyDecode = true;
			}
			if(offset >= width){
				WeatherView.this.currentImageItem = WeatherView.this.currentImageItem.previous;
				notifyDecode = true;
			}
			offset = offset % width;
			if(notifyDecode){
				WeatherView.this.currentImageItem.notifyDecode();
			}
			invalidated = true;
		}

		/**
		 * Snaps on release: more than half a width toward either side completes the move, anything
		 * less returns to 0. With width 600, an offset of 350 calls previous() and eases toward
		 * 600.
		 */
		public void onUp(){
			if(offset > WeatherView.this.getLayoutParams().width / 2){
				previous();
			}else if(offset < -WeatherView.this.getLayoutParams().width / 2){
				next();
			}else{
				current();
			}
		}
		
		/**
		 * Copies the offset into a local so all three panels use the same value even if the touch
		 * thread changes the field. It clears to transparent, marks the current item's id as
		 * playing, then scales each full-size bitmap into a width-wide slot shifted by the offset.
		 */
		private void doDraw(Canvas canvas){
			if(canvas != null){
				int offset = this.offset;
				Paint p = new Paint();
				p.setFlags(Paint.ANTI_ALIAS_FLAG);
				ViewGroup.LayoutParams params = WeatherView.this.getLayoutParams();
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				if (currentImageItem != null && weather != null) {
					weather.setCusPlayStatus(element.getElementData()
							.getItems(),
							element.getElementData().getItems()
									.get(currentImageItem.index).get("id"));
				}
				// draw current
				if(WeatherView.this.currentImageItem.bitmap != null){
					int left, top, right, bottom;
					left = 0;
					top = 0;
					right = params.width;
					bottom = params.height;
					Rect picRect = new Rect(left, top, right, bottom);
					left = offset;
					top = 0;
					right = params.width + offset;
					bottom = params.height;
					Rect canvasRect = new Rect(left, top, right, bottom);
					canvas.drawBitmap(WeatherView.this.currentImageItem.bitmap, picRect, canvasRect, p);
				}
				// draw previous on the left
				if(offset > 0 && WeatherView.this.currentImageItem.previous.bitmap != null){
					int left, top, right, bottom;
					left = 0;
					top = 0;
					right = params.width;
					bottom = params.height;
					Rect picRect = new Rect(left, top, right, bottom);
					left = offset - params.width;
					top = 0;
					right = offset;
					bottom = params.height;
					Rect canvasRect = new Rect(left, top, right, bottom);
					canvas.drawBitmap(WeatherView.this.currentImageItem.previous.bitmap, picRect, canvasRect, p);
				}
				// draw next on the right
				if(offset < 0 && WeatherView.this.currentImageItem.next.bitmap != null){
					int left, top, right, bottom;
					left = 0;
					top = 0;
					right = params.width;
					bottom = params.height;
					Rect picRect = new Rect(left, top, right, bottom);
					left = params.width + offset;
					top = 0;
					right = params.width * 2 + offset;
					bottom = params.height;
					Rect canvasRect = new Rect(left, top, right, bottom);
					canvas.drawBitmap(WeatherView.this.currentImageItem.next.bitmap, picRect, canvasRect, p);
				}
			}
		}

		/**
		 * Builds the ring and publishes its head as current under the view's lock. An empty item
		 * list gives a null ring, which reports completion with the empty flag set and ends the
		 * thread.
		 */
		@Override
		public void run() {
			try {
				ring = buildImageItemCircle(element);
				synchronized(WeatherView.this) {
					currentImageItem = ring;
				}
				if (currentImageItem != null) {
					currentImageItem.notifyDecode();
				} else {
					element.onComplete(element.getElementData().get("id"),
							true);
					return;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			Canvas canvas = null;
			
			while(!stopRequested){
				// While the user is touching, any automatic transition is dropped so it does not
				// overwrite the dragged frame.
				if(inTouching()){
					setAnimation(null);
				}
				canvas = null;
				if(invalidated){
					try{
						synchronized(holder){
							// unlockCanvasAndPost sits in finally so the surface is not left
							// locked when doDraw throws.
							canvas = holder.lockCanvas();
							doDraw(canvas);
						}
					}catch(Exception e){
						ComponentLogWriter.getLogWriter().log(e);
					}finally{
						if(canvas != null){
							holder.unlockCanvasAndPost(canvas);
						}
					}
					invalidated = false;
				}
				if(animation != null){
					canvas = null;
					try{
						synchronized(holder){
							canvas = holder.lockCanvas();
							animation.draw(canvas);
						}
					}catch(Exception e){
						ComponentLogWriter.getLogWriter().log(e);
					}finally{
						if(canvas != null){
							holder.unlockCanvasAndPost(canvas);
						}
					}
					try {
						// next() returning false means the animation has finished. The ring then
						// advances to the next item, which is how auto-advance moves, while swipes
						// move it through increaseOffset.
						if (!animation.next()) {
							setAnimation(null);
							if(currentImageItem != null){
								currentImageItem = currentImageItem.next;
								currentImageItem.notifyDecode();
							}
						}
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
				}
				try{
					if(offsetList.size()>0){
						int offset = offsetList.get(0);
						offsetList.remove(0);
						// Steps are absolute targets, so the difference from the current offset is
						// applied; a zero step is skipped.
						int increase = offset - this.offset;
						if(0 != increase){
							increaseOffset(increase);
							invalidated = true;
						}
					}
				}catch(Exception e){
					ComponentLogWriter.getLogWriter().log(e);
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			// On stop, every bitmap in this thread's own ring is recycled and the links are cut.
			if(ring != null){
				// Clears currentImageItem only when it belongs to this thread's ring, since a
				// newer DrawThread made by start() may already have published its own.
				synchronized(WeatherView.this) {
					if(isInRing(currentImageItem)) {
						currentImageItem = null;
					}
				}
				ring.cleanAndDestroy();
				ring = null;
			}
		}
		
		/**
		 * The interrupt cuts short the 20 ms sleep so the loop notices the stop sooner.
		 */
		public synchronized void requestStop(){
			stopRequested = true;
			interrupt();
		}

		/**
		 * Called from decodeBitmap on the decode thread so the new bitmap gets painted.
		 */
		public void notifyDecodeOver() {
			invalidated = true;
		}
	}
	
	/**
	 * Links items in list order behind a dummy head, then joins the last back to the first and
	 * drops the head. An empty list returns null, and a single item points to itself both ways.
	 * The "len" value is read as seconds: "2.5" gives 2500 ms and a missing value gives 5000. A
	 * value that fails to parse is logged and keeps the field default.
	 */
	private ImageItem buildImageItemCircle(Element element){
		ImageItem head = new ImageItem();
		ImageItem current = head;
		List<ItemData> items = element.getElementData().getItems();
		for(int i = 0; i < items.size(); i++){
			ItemData data = items.get(i);
			ImageItem imageItem = new ImageItem();
			imageItem.index = i;
			imageItem.id = data.get("cityId");
			imageItem.animation = "r2l";
			current.next = imageItem;
			imageItem.previous = current;
			current = imageItem;
			if(i == items.size() -1){
				imageItem.next = head.next;
				head.next.previous = imageItem;
			}
			String len = data.get("len");
			if(len == null){
				len = "5";
			}
			if(len != null && !TextUtils.isEmpty(len)){
				try{
					imageItem.length = (int)(Double.parseDouble(len) * 1000);
				}catch(Exception e){
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
		return head.next;
	}
	
	/**
	 * One ring node holding one rendered weather panel and its display time in milliseconds.
	 */
	private class ImageItem{
		public int index;
		public Bitmap bitmap;
		public int length = 5000;
		public ImageItem next;
		public ImageItem previous;
		public String animation;
		public String id;
		/**
		 * Model behind the current bitmap, compared so that unchanged weather data is not rendered
		 * again.
		 */
		private WeatherComponentsModel curweatherComponentsModel;
		
		/**
		 * Recycles and nulls the bitmap so drawing code skips it.
		 */
		private void cleanBitmap(){
			if(bitmap != null){
				try{
					bitmap.recycle();
					bitmap = null;
				}catch(Exception e){
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
		
		/**
		 * Fetches the forecast list and current weather for this item's id and wraps them in one
		 * model. It re-renders only when there is no bitmap, no earlier model, or the new model is
		 * not equal to the old one. A null style or styleC selects StyleC, styleD and styleA
		 * select their own layouts, and anything else selects StyleB, rendered at the view's size.
		 * It is synchronized per item, so two decode threads cannot render the same item at once.
		 */
		private synchronized void decodeBitmap() {
			try {
				List<WeatherModel> list = (List<WeatherModel>) element
						.getDataProvider().getData("weather", id);
				CurrentWeatherModel currentWeatherModel = (CurrentWeatherModel) element
						.getDataProvider().getData(
								"current_weather", id);
				WeatherComponentsModel componentsModel = new WeatherComponentsModel(
						currentWeatherModel, list);
				if (bitmap == null || curweatherComponentsModel == null
						|| !(curweatherComponentsModel.equals(componentsModel))) {
					this.curweatherComponentsModel = componentsModel;
					currentWeatherModel = curweatherComponentsModel
							.getCurrentWeatherModel();
					currentWeatherModel.getId();
					ViewGroup.LayoutParams params = getLayoutParams();
					String style = element.getElementData().get("style");
					FragmentManager.IFragemntlayout<WeatherComponentsModel> fragment = null;
					if (style == null || style.equals("styleC")) {
						fragment = new StyleC(context);
					} else if (style.equals("styleD")) {
						fragment = new StyleD(context);
					} else if (style.equals("styleA")) {
						fragment = new StyleA(context);
					} else {
						fragment = new StyleB(context);
					}
					Bitmap bmp = manager.createFragment(
							params.width, params.height,
							componentsModel, fragment);
					bitmap = bmp;
					if (drawThread != null) {
						drawThread.notifyDecodeOver();
					}
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
		
		/**
		 * Walks next pointers from this node back around to it, recycling and unlinking every
		 * node, so it needs an intact ring; afterwards the ring cannot be walked.
		 */
		public void cleanAndDestroy(){
			Log.d(getClass().getName(), "cleanAndDestroy");
			cleanBitmap();
			ImageItem current = next;
			ImageItem old;
			while(current != this){
				current.cleanBitmap();
				old = current;
				current = current.next;
				old.next = null;
				old.previous = null;
			}
			previous = null;
			next = null;
		}
		
		/**
		 * Starts two nodes ahead and walks back around to this node, recycling every bitmap except
		 * those of this node and its two neighbours, so at most three stay decoded. In rings of
		 * three or fewer items nothing is recycled.
		 */
		private void notifyCleanAllButNeighbours(){
			ImageItem current = next.next;
			while(current != this){
				if(current != next && current != previous){
					current.cleanBitmap();
				}
				current = current.next;
			}
		}
		
		/**
		 * The interrupt is checked only between the decode steps, so the old task may still finish
		 * the item it is rendering. The new task works from currentImageItem at the time it runs,
		 * not from this node.
		 */
		public void notifyDecode(){
			if(task != null){
				task.requestStop();
			}
			task = new DecodeThread();
			task.start();
		}
	}
	
	/**
	 * Runs at minimum priority and decodes the current item, then the next, then the previous.
	 * Thread.interrupted() both checks and clears the flag, so a superseded task exits before its
	 * next step.
	 */
	private class DecodeThread extends Thread{
		
		public void requestStop(){
			interrupt();
		}
		
		public void run(){
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try{
				currentImageItem.decodeBitmap();
				if(Thread.interrupted()){
					return;
				}
				currentImageItem.next.decodeBitmap();
				if(Thread.interrupted()){
					return;
				}
				currentImageItem.previous.decodeBitmap();
				if(Thread.interrupted()){
					return;
				}
				currentImageItem.notifyCleanAllButNeighbours();
			}catch(Exception e){
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
	}
	
	/**
	 * Draws the current panel's bitmap unscaled at the canvas origin.
	 */
	public void doScreenPrt(Canvas canvas) {
		Paint p = new Paint();
		if (currentImageItem.bitmap != null) {
			canvas.drawBitmap(currentImageItem.bitmap, 0, 0, p);
		}
	}
}
