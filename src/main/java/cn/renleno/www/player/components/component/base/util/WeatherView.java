/*
 * Plays a carousel of weather cards, one for each city item of the element, on a SurfaceView. When
 * the draw thread starts, it builds a ring of ImageItem nodes from the items. Decode threads
 * render the current card and its two neighbours into bitmaps through FragmentManager and recycle
 * the rest. The change thread moves to the next card once each item's length has passed, by
 * handing the draw thread a transition animation. Touch gestures shift a horizontal offset that
 * the draw thread eases to whole-card positions. start() creates both threads but runs them only
 * once the surface exists, and surface destruction or stop() ends them.
 */
package cn.renleno.www.player.components.component.base.util;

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

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.base.weather.CurrentWeatherModel;
import cn.renleno.www.models.base.weather.WeatherComponentsModel;
import cn.renleno.www.models.base.weather.WeatherModel;
import cn.renleno.www.player.components.component.base.Weather;
import cn.renleno.www.player.components.component.base.weatherlayout.StyleA;
import cn.renleno.www.player.components.component.base.weatherlayout.StyleB;
import cn.renleno.www.player.components.component.base.weatherlayout.StyleC;
import cn.renleno.www.player.components.component.base.weatherlayout.StyleD;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.FragmentManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WeatherView   extends SurfaceView
{
	/**
	 * Supplies the item list, the style and the data provider; setElement must set it before
	 * start().
	 */
	private Element element;
	/**
	 * A node of a circular doubly linked list, one for each city item, holding that card's
	 * rendered bitmap and its display time.
	 */
	private class ImageItem
	{
		public ImageItem previous;
		public ImageItem next;
		public int index;
		public String id;
		public String cityName;
		
		/**
		 * The model that was last rendered; fresh data equal to it skips re-rendering.
		 */
		private WeatherComponentsModel curweatherComponentsModel;


		public Bitmap bitmap;

		public String animation;

		/**
		 * Display time in milliseconds; buildImageItemCircle replaces it from the item's "len"
		 * seconds.
		 */
		public int length = 5000;

		/**
		 * Recycles and drops the bitmap, so the next decodeBitmap call renders the card again.
		 */
		private void cleanBitmap()
		{
			if(bitmap != null) {
				try{
					bitmap.recycle();
					bitmap = null;
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}
		
		/**
		 * Builds a components model from the provider's forecast list and current weather for this
		 * city id, and renders it only when the bitmap is missing or the model changed;
		 * synchronized on the node so two decode threads cannot render the same card at once.
		 */
		private synchronized void decodeBitmap()
		{
			try{
				@SuppressWarnings("unchecked")
				List<WeatherModel> list = (List<WeatherModel>)element.getDataProvider().getData(
						"weather", id);
				WeatherComponentsModel componentsModel = new WeatherComponentsModel(
						cityName,
						(CurrentWeatherModel)element.getDataProvider().getData(
								"current_weather", id),
						list);

				// sort list
				if(list != null) {
					// Orders forecasts oldest first.
					Collections.sort(list, new Comparator<WeatherModel>() {
						@Override
						public int compare(WeatherModel o1, WeatherModel o2) {
							return o1.getDate().getTime() - o2.getDate().getTime() < 0 ? -1 : 1;
						}
					});
				}

				// An existing bitmap whose model equals the new one is kept as is.
				if(bitmap != null 
						&& curweatherComponentsModel != null
						&& curweatherComponentsModel.equals(componentsModel)) {
				} else {
					curweatherComponentsModel = componentsModel;
					CurrentWeatherModel cwm = componentsModel.getCurrentWeatherModel();
					cwm.getId();
					ViewGroup.LayoutParams params = getLayoutParams();
					
				    
				    
				    String style = element.getElementData().get("style");
					
				    FragmentManager.IFragemntlayout<WeatherComponentsModel> styleView=null;//默认
				    // A null style or "styleC" gives StyleC, "styleD" and "styleA" pick their own
				    // layouts, and any other value falls to StyleB.
				    if(style==null||style.equals("styleC"))
				    	styleView= new StyleC(context);
				    else if(style.equals("styleD"))
				    	styleView= new StyleD(context);
				    else if(style.equals("styleA"))
				    	styleView= new StyleA(context);
				    else
				    	styleView= new StyleB(context);
				
					// Rendered at the view's layout size, which matches the source rect that
					// doDraw reads.
					Bitmap tmpbitMap = manager.createFragment(
							params.width,params.height,componentsModel, styleView);
					bitmap = tmpbitMap;
					
					// Makes the draw thread repaint on its next loop, so the new bitmap appears.
					if(drawThread != null) {
						drawThread.notifyDecodeOver();
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		
		/**
		 * Walks from next around to this node, recycling every bitmap and unlinking each node; the
		 * walk ends only on coming back to this node, so the ring must be closed.
		 */
		public void cleanAndDestroy()
		{
			Log.d(getClass().getName(), "cleanAndDestroy");
			cleanBitmap();

			ImageItem current = next;
			while(current != this) {
				current.cleanBitmap();
				ImageItem tmp = current;
				current = current.next;
				tmp.next = null;
				tmp.previous = null;
			}
			previous = null;
			next = null;
		}
		
		/**
		 * Recycles every bitmap except this node's and its neighbours'; with five items and this
		 * at index 0 it clears 2 and 3 and stops at 4, and with one or two items it clears
		 * nothing.
		 */
		private void notifyCleanAllButNeighbours()
		{
			ImageItem current = next.next;
			while(current != this && current != next && current != previous) {
				current.cleanBitmap();
				current = current.next;
			}
		}
		
		/**
		 * The task field is shared by all nodes, so the old decode is interrupted; the new thread
		 * decodes around whatever currentImageItem is when it runs, not necessarily this node.
		 */
		public void notifyDecode()
		{			
			if(task != null) {
				task.requestStop();
			}
			task = new DecodeThread();
			task.start();
		}
	}
	
	private FragmentManager manager;
	
	/**
	 * Set while the surface exists; start() checks it to decide whether the threads can run now.
	 */
	private boolean surfaceOk = false;

	/**
	 * Set by start() when the surface is not ready yet, so surfaceCreated launches the threads.
	 */
	private boolean startWhenSurfaceOk = false;

	private ChangeThread changeThread;

	private DrawThread drawThread;


	/**
	 * Epoch by default, so inTouching is false until the first touch.
	 */
	private volatile Date lastTouchTime = new Date(0);
	private Weather weather;  //用于设置播放状态参数
	/**
	 * Checks once a second whether the current card's time is up and, if so, queues the transition
	 * animation.
	 */
	private class ChangeThread extends Thread
	{
		private volatile boolean stopRequested = false;

		public synchronized void requestStop()
		{
			stopRequested = true;
			interrupt();
		}

		private volatile boolean paused = false;

		public synchronized void setPaused(boolean paused)
		{
			this.paused = paused;
		}

		/**
		 * Time of the last advance; the elapsed time counts from here.
		 */
		private volatile Date lastChangeTime = new Date();

		public ChangeThread()
		{
			super("WeatherView.ChangeThread");

			lastChangeTime = new Date();
		}

		@Override
		public void run()
		{
			while(!stopRequested) {
				try {
					if(currentImageItem != null) {
						if(!paused) {
							if(!inTouching()) {
								// Elapsed milliseconds: with length 5000 this reaches 5000 after
								// about five polls.
								long seconds = (new Date().getTime() - lastChangeTime.getTime());
								if(seconds >= currentImageItem.length) {
									lastChangeTime = new Date();
									ViewGroup.LayoutParams params = getLayoutParams();
									// The draw thread plays this animation from the current bitmap
									// to the next one and moves currentImageItem forward when it
									// finishes.
									drawThread.setAnimation(Animations.getAnimation(
											currentImageItem.animation,
											params.width, params.height, 
											currentImageItem.bitmap, currentImageItem.next.bitmap,
											20));
									// Wrapping back to index 0 means the whole list has played
									// once, which is reported to the element.
									if(currentImageItem.next.index == 0) {
										element.onComplete(
												element.getElementData().get("id"), 
												element.getElementData().getItems().isEmpty());
									}
								}
							}
						} else {
							// Keeps restarting the clock while paused, so a card gets its full
							// time after resume.
							lastChangeTime = new Date();
						}
					}

					// requestStop interrupts this sleep; the loop then sees stopRequested and
					// ends.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					PlayerLogWriter.getLogWriter().log(e);
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}
	}

	/**
	 * Owns the ring it builds and loops about every 20 ms, repainting, stepping animations and
	 * applying queued offsets.
	 */
	private class DrawThread extends Thread
	{
		private Animations.IAnimation animation;  //动画

		private ImageItem ring;

		/**
		 * Goes once around the ring from its head; ring must be non-null.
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

		public synchronized void setAnimation(Animations.IAnimation animation) {
			this.animation = animation;
		}

		private volatile boolean stopRequested = false;

		/**
		 * Pixel shift of the current card: positive shows the previous card on the left, negative
		 * shows the next one on the right.
		 */
		private int offset = 0;  //偏移量

		public DrawThread() {
			super("WeatherView.DrawThread");
		}

		public synchronized void previous() {
			int width = getLayoutParams().width;
			increaseOffsetTo(width);
		}

		public synchronized void current() {
			increaseOffsetTo(0);
		}

		public synchronized void next() {
			int width = getLayoutParams().width;
			increaseOffsetTo(-width);
		}

		/**
		 * Target offsets, one consumed per frame.
		 */
		private List<Integer> offsetList = new ArrayList<Integer>();

		/**
		 * Splits the distance into twelve steps: from 0 to -720 it queues -60, -120 … -660 and
		 * then exactly -720, about 240 ms of frames.
		 */
		private void increaseOffsetTo(int toOffset) {
			double increase = (toOffset - offset) / 12.0;
			offsetList.clear();
			for(int i=1;i<12;i++) {
				offsetList.add((int)(offset+ (double)i*increase));
			}
			offsetList.add(toOffset);
		}

		/**
		 * Adds the shift, and crossing a full width makes the neighbour current while keeping the
		 * remainder: width 720, offset -700 plus -60 is -760, so next becomes current at -40 (Java
		 * % keeps the sign).
		 */
		public void increaseOffset(double increase) {
			if(0 == increase) {
				return;
			}
			offset += increase;

			boolean isNeedDecode = false;
			int width = getLayoutParams().width;
			if(offset <= -width)
			{
				currentImageItem = currentImageItem.next;

				isNeedDecode = true;
			}

			if(offset >= width) 
			{
				currentImageItem = currentImageItem.previous;
				isNeedDecode = true;
			}

			offset = offset % width;

			// A new current item needs its neighbours decoded.
			if(isNeedDecode) {
				currentImageItem.notifyDecode();
			}

			invalidated = true;
		}

		/**
		 * Snaps after a drag: at width 720, offset 400 goes to previous (ending at 720, which
		 * increaseOffset turns into the previous item at 0), -400 goes to next, and 200 returns to
		 * 0.
		 */
		public void onUp()
		{
			if(offset > getLayoutParams().width / 2) {
				previous();
			}
			else if(offset < -getLayoutParams().width / 2) {
				next();
			}
			else {
				current();
			}
		}

		public synchronized void requestStop() {
			stopRequested = true;
			interrupt();
		}

		private boolean invalidated = true;

		public void notifyDecodeOver() {
			invalidated = true;
		}

		/**
		 * Clears the surface, draws the current card shifted by offset and fills the gap with the
		 * neighbour.
		 */
		private void doDraw(Canvas canvas) {
			if(canvas == null) {
				return;
			}

			// A local copy, so every rect in this frame uses one value even if a gesture changes
			// the field.
			int offset = this.offset;

			Paint p = new Paint();
			p.setFlags(Paint.ANTI_ALIAS_FLAG);

			ViewGroup.LayoutParams params = getLayoutParams();

			// Clears to transparent, since setElement may make the surface translucent and on top.
			canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
			if(currentImageItem!=null&&weather!=null){
				// Tells the Weather component which item id is playing now.
				weather.setCusPlayStatus(element.getElementData().getItems(),element.getElementData().getItems().get(currentImageItem.index).get("id"));
			}
			if(currentImageItem.bitmap != null) {
				Rect rect = new Rect(offset, 0, params.width + offset, params.height);
				canvas.drawBitmap(
						currentImageItem.bitmap, 
						new Rect(0, 0, params.width, params.height),
						rect,
						p);
			}

			if(offset > 0) {
				if(currentImageItem.previous.bitmap != null) {
					// The previous card sits left of the current one: width 720, offset 200 puts
					// it at -520 to 200.
					canvas.drawBitmap(currentImageItem.previous.bitmap, 
							new Rect(0, 0, params.width, params.height),
							new Rect(offset - params.width, 0, offset, params.height),
							p);
				}
			}

			if(offset < 0) {
				if(currentImageItem.next.bitmap != null) {
					// The next card sits to the right: offset -200 puts it at 520 to 1240.
					canvas.drawBitmap(currentImageItem.next.bitmap, 
							new Rect(0, 0, params.width, params.height),
							new Rect(params.width +offset, 0, params.width*2 +offset, params.height),
							p);
				}
			}
		}

		@Override
		public void run() {

			try {
				// An empty item list gives a null ring, which is reported as complete before the
				// thread exits.
				ring = buildImageItemCircle(element);
				synchronized(WeatherView.this) {
					currentImageItem = ring;
				}
				if(currentImageItem == null) {
					element.onComplete(element.getElementData().get("id"), true);
					return;
				} else {
					currentImageItem.notifyDecode();
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}

			while(!stopRequested) {
				// A touch within the last 30 seconds cancels the auto-advance animation.
				if(inTouching()) {
					this.setAnimation(null);
				}
				if(invalidated) {
					Canvas canvas = null;
					try{
						synchronized(holder) {
							canvas = holder.lockCanvas();
							doDraw(canvas);
						}
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}finally {
						if(canvas != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
					invalidated = false;
				}

				if(animation != null) {
					Canvas canvas = null;
					try{
						synchronized(holder) {
							canvas = holder.lockCanvas();
							animation.draw(canvas);
						}
					} catch(Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					} finally {
						if(canvas != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
					try{
						//动画结束 切换下一个资源
						if(!animation.next()) {
							this.setAnimation(null);
							if(currentImageItem != null) {
								currentImageItem = currentImageItem.next;
								currentImageItem.notifyDecode();
							}
						}
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
				try{
					// Takes one eased step per frame, so a snap or fling spreads over twelve
					// frames.
					if(offsetList.size() > 0) {
						int toOffset = offsetList.get(0);
						offsetList.remove(0);
						int increase = toOffset - this.offset;
						if(increase != 0) {
							increaseOffset(increase);
							invalidated = true;
						}
					}
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}

			// On exit this thread's own ring is unlinked and its bitmaps recycled.
			if(ring != null) {
				// Clears currentImageItem only if it belongs to this ring, so the current item of
				// a newer draw thread is not cleared.
				synchronized(WeatherView.this) {
					if(isInRing(currentImageItem)) {
						currentImageItem = null;
					}
				}
				ring.cleanAndDestroy();
				ring = null;
			}
		}

	}
	/**
	 * Decodes the current card, then next, then previous, checking for an interrupt between each,
	 * and frees the other bitmaps only if it ran to the end.
	 */
	private class DecodeThread extends Thread 
	{
		public void requestStop()
		{
			interrupt();
		}
		
		@Override
		public void run()
		{
			// Lowest priority, so rendering gives way to the draw loop.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			try{
				currentImageItem.decodeBitmap();
				if(Thread.interrupted()) {
					return;
				}
				currentImageItem.next.decodeBitmap();
				if(Thread.interrupted()) {
					return;
				}
				currentImageItem.previous.decodeBitmap();
				if(Thread.interrupted()) {
					return;
				}
				currentImageItem.notifyCleanAllButNeighbours();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}
	/**
	 * Links one node for each item behind a head node; the last node points back to the first real
	 * one, so the head stays out of the ring. An empty list returns null, and one item links to
	 * itself. A "len" of "2.5" gives 2500 ms, a missing one gives 5000, and an unparsable one is
	 * logged and the default stays.
	 */
	private ImageItem buildImageItemCircle(Element element)
	{
		List<ItemData> elementDataList = element.getElementData().getItems();

		ImageItem startImageItem = new ImageItem();
		ImageItem current = startImageItem;

		for(int i=0;i<elementDataList.size();i++) {
			ItemData itemData = elementDataList.get(i);
			ImageItem imageItem = new ImageItem();
			imageItem.index = i;
			imageItem.id = itemData.get("cityCode");
			imageItem.cityName = itemData.get("cityDisplayName");
			
			imageItem.animation="r2l";  //动画参数

			current.next = imageItem;
			imageItem.previous = current;

			current = imageItem;
			if(i == elementDataList.size()-1) {
				imageItem.next = startImageItem.next;
				startImageItem.next.previous = imageItem;
			}

			String lenStr = itemData.get("len");
			if(lenStr == null) {
				lenStr = "5";
			}

			if(lenStr != null && !TextUtils.isEmpty(lenStr)) {
				try{
					imageItem.length = (int)(Double.parseDouble(lenStr) * 1000);
				} catch(Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}

		return startImageItem.next;
	}
	private SurfaceHolder holder;
	private ImageItem currentImageItem = null;
	private Context context;
	/**
	 * True for 30 seconds after the last touch.
	 */
	private boolean inTouching() {
		Date now = new Date();
		if(now.getTime() - lastTouchTime.getTime() < 30 * 1000) {
			return true;
		}
		return false;
	}


	private DecodeThread task;
	
	/**
	 * 天气手柄响应类
	 *
	 */
	private class GestureListener implements GestureDetector.OnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e){}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}

		/**
		 * distanceX is the previous position minus the current one, so it is negated to move the
		 * card with the finger.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			try{
				drawThread.increaseOffset(-distanceX);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e){}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY)
		{
			// Flings faster than 800 px/s change the card: a leftward (negative) fling goes to
			// next.
			if(Math.abs(velocityX) > 800) {
				try{
					if(velocityX < 0) {
						drawThread.next();
					} else {
						drawThread.previous();
					}
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}

				return true;
			}

			return false;
		}
	}

	private GestureDetector gesture;

	/**
	 * Records the touch time; on ACTION_UP that the detector did not handle (not a fast fling, or
	 * a tap), the card snaps through onUp.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		lastTouchTime = new Date();

		boolean isUp = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;

		boolean ret =  gesture.onTouchEvent(event);
		
		if(isUp && !ret && drawThread != null) {
			drawThread.onUp();
		}

		return ret;
	}

	public WeatherView(Context context)
	{
		super(context);
		this.context = context;
		holder = getHolder();
		holder.addCallback(new SurfaceHolderCallback());

		manager = (FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
		
		gesture = new GestureDetector(context, new GestureListener());
	}
	public void setWeather(Weather weather){
		this.weather = weather;
	}
	private class SurfaceHolderCallback implements SurfaceHolder.Callback
	{
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			// Starts the threads that start() left waiting for the surface.
			surfaceOk = true;
			if(startWhenSurfaceOk) {
				try{
					changeThread.start();
					drawThread.start();
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height)
		{

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			// Stops both threads and clears every item's play status in Weather.
			surfaceOk = false;
			startWhenSurfaceOk = false;
			if(changeThread != null) {
				try{
					changeThread.requestStop();
					changeThread = null;
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}

			if(drawThread != null) {
				try{
					drawThread.requestStop();
					drawThread = null;
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
			if(weather!=null){
				List<ItemData> itemdatas = element.getElementData().getItems();
				weather.clearPlayStatus(itemdatas);
			}
		}
	}

	/**
	 * Stores the element and, if its data can be read, puts the surface on top with a translucent
	 * format; a background thread asks the routine manager to load weather for each item's city
	 * code.
	 */
	public void setElement(Element element)
	{

		this.element = element;
		boolean ret = false;
        try{
	        element.getElementData().get("style");
	        ret = true;
        }catch(Exception e){
        	PlayerLogWriter.getLogWriter().log(e);
        }
        if(ret){
	    	this.setZOrderOnTop(true);
	    	SurfaceHolder sh=this.getHolder();
			sh.setFormat(PixelFormat.TRANSLUCENT);//设置背景透明
        }
		final RoutineManager routineManager = (RoutineManager)ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
		List<ItemData> its = element.getElementData().getItems();
		final List<String> cityIds = new ArrayList<String>();
		for (int i = 0; i < its.size(); i++) {
			cityIds.add(its.get(i).get("cityCode"));
		}
		new Thread(new Runnable(){
			@Override
			public void run() {
				routineManager.getRemoteDataRoutine().initWeather(cityIds);
			}
		}).start();
	}

	/**
	 * Draws the current card at the origin; currentImageItem must already be set.
	 */
	public void doScreenPrt(Canvas canvas)
	{
		if(currentImageItem.bitmap != null) {
			canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
		}

	}

	/**
	 * Resets the touch time so auto-advance is not held back, and replaces any running threads
	 * with new ones.
	 */
	public void start(){
		lastTouchTime = new Date(0);

		if(changeThread != null) {
			changeThread.requestStop();
			changeThread = null;
		}

		if(drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}

		changeThread = new ChangeThread();
		drawThread = new DrawThread();

		if(surfaceOk) {
			changeThread.start();
			drawThread.start();
		} else {
			startWhenSurfaceOk = true;
		}

	}
	
	/**
	 * Pauses only the auto-advance; drawing and gestures continue.
	 */
	public void pause(boolean ispause) {
		if(changeThread != null) {
			changeThread.setPaused(ispause);
		}
	}

	public void stop(){
		if(changeThread != null) {
			changeThread.requestStop();
			changeThread = null;
		}

		if(drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}
	}

	/**
	 * Returns the list entry on the same day as date, or else a new model holding only that date,
	 * which is also the result when componentsModel is null.
	 */
	public static WeatherModel getDayWeatherModel(WeatherComponentsModel componentsModel, Date date) {
		if(componentsModel != null) {
			List<WeatherModel> list = componentsModel.getWeatherList();
			for(WeatherModel w : list) {
				if(DateUtil.isSameDay(w.getDate(), date)) {
					return w;
				}
			}
		}

		WeatherModel weatherModel = new WeatherModel();
		weatherModel.setDate(date);

		return weatherModel;
	}
}
