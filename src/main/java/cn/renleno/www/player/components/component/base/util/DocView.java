/*
 * Shows the pages of a list of converted documents as images on a transparent SurfaceView,
 * scrolling vertically and advancing on its own. The pages form a closed ring of ImageItem nodes
 * built from each item's ".convert" folder. DrawThread repaints every 20 ms from a shared drag
 * offset and the current node, ChangeThread starts a transition once the current page's time is
 * up, and DecodeThread loads the current page and its two neighbours and frees the rest. start()
 * must be called; the threads only run once the surface exists, and a touch holds back
 * auto-advance for 30 seconds.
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
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.IPlayerConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class DocView extends SurfaceView {

	private DrawThread drawThread;
	private ChangeThread changeThread;
	
	private DecodeThread task;
	
	
	private IChangeCallback changeCallback;
	
	/**
	 * Set by the surface callbacks; when start() runs before the surface exists,
	 * startWhenSurfaceOk makes surfaceCreated start the threads instead.
	 */
	private boolean surfaceOk = false;
	private boolean startWhenSurfaceOk = false;
	
	/**
	 * Starts at the epoch so inTouching() is false until the first touch.
	 */
	private Date lastTouchTime = new Date(0);
	
    /**
     * Node of the page ring: length is display time in ms, index is the ItemData position,
     * imgpostion is the page number within that item.
     */
    private class ImageItem{
		
		public int length = 5000;
		public int index;
		public int imgpostion;
		public ImageItem next,previous;
		public String url;
		public Bitmap bitmap;
		public String animation;
		
		/**
		 * Recycles only when the image cache model is off; with it on, the bitmap stays in memory.
		 */
		private void cleanBitmap(){
			if (this.bitmap != null) {
				try {
					IPlayerConfig config = element.getDataProvider().getPlayerConfig();
					if (!config.isOpenImageCacheModel()) {
						this.bitmap.recycle();
						this.bitmap = null;
					}
				}catch(Exception e){
					PlayerLogWriter.getLogWriter().log(e);
				}
				
			}
		}
		
		private void decodeBitmap(){
			try{
				// Decodes only when missing or recycled, so repeated calls on neighbours cost
				// nothing.
				if (this.bitmap == null || (this.bitmap != null && this.bitmap.isRecycled()) ) {
					ViewGroup.LayoutParams params = getLayoutParams();
					// Decoded at the view's layout size, which doDraw's source rectangles rely on.
					this.bitmap = element.getDataProvider().getBitmap(this.url,params.width,params.height);
					if(drawThread != null)
						drawThread.notifyDecodeOver();
				}
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		
		/**
		 * Walks from next around to this, unlinking each node; relies on the ring being closed, as
		 * buildImageItemCircle makes it.
		 */
		public void cleanAndDestroy(){
			Log.d(this.getClass().getName(),"cleanAndDestroy");
			this.cleanBitmap();
			ImageItem it = this.next;
			while(it != this){
				it.cleanBitmap();
				ImageItem clean = it;
				it = it.next;
				clean.next = null;
				clean.previous = null;
			}
			this.previous = null;
			this.next = null;
		}
		/**
		 * Starts two nodes ahead and stops at this or either neighbour, so rings of three or fewer
		 * pages free nothing; with four, only the opposite page is freed.
		 */
		private void notifyCleanAllButNeighbours(){
			ImageItem it = this.next.next;
			while(it != this && it != this.next && it != this.previous){
				it.cleanBitmap();
				it = it.next;
			}
		}
		/**
		 * Interrupts any running decode and starts a new one, which works from currentImageItem
		 * rather than from this node.
		 */
		public void notifyDecode(){
			if (task != null) {
				task.requestStop();
			}
			task = new DecodeThread();
			task.start();
		}
	}

	private Element element;
	private ImageItem currentImageItem = null;
	private SurfaceHolder holder;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch restarts the 30 s window that holds back auto-advance and cancels
		// animations.
		lastTouchTime = new Date();
		int action = event.getAction();
		action &= MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP) {
			if (drawThread != null) {
				drawThread.onUp();
			}
		}
		
		// Drags reach DrawThread through GestureListener.onScroll.
		return gesture.onTouchEvent(event);
	}
	
	private boolean inTouching(){
		Date currdate = new Date();
		long secs = currdate.getTime() - lastTouchTime.getTime();
		// 30 000 ms since the last touch.
		return secs < (1000 * 30);
	}

	public interface IChangeCallback{
		void change(int index);
	}
	/**
	 * Polls once a second and starts the transition to the next page once the current page's
	 * length has passed since the last change.
	 */
	private class ChangeThread extends Thread{

		private boolean stopRequested = false;
		private boolean paused = false;
		public synchronized void requestStop(){
			stopRequested = true;
			this.interrupt();
		}
		public synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}

		private Date lastChangeTime = new Date();
		public ChangeThread(){
			super("DocView.ChangeThread");
			lastChangeTime = new Date();
		}

		@Override
		public void run() {
			try{
				while(!stopRequested){
					if (currentImageItem != null) {
						if (!paused) {
							if (!inTouching()) {
								Date currdate = new Date();
								long secs = currdate.getTime() - lastChangeTime.getTime();
								// The one-second poll rounds up: an interval of "3.5" gives 3500
								// ms, so the change fires on the poll at about 4 s.
								if (secs >= currentImageItem.length) {
									lastChangeTime = new Date();
									ViewGroup.LayoutParams params = getLayoutParams();
									// Drops any drag offset so the transition starts from a page
									// that fills the view.
									drawThread.offset = 0;
									// DrawThread moves currentImageItem to next when this
									// animation has no more frames.
									drawThread.setAnimation(
											Animations.getAnimation(currentImageItem.animation,
													params.width, params.height,
													currentImageItem.bitmap, currentImageItem.next.bitmap,20));
									// Fires only when the next page is the first of an item,
									// passing the index of the item just finished; with one page
									// per item it fires on every change.
									if (changeCallback != null && currentImageItem.next.imgpostion == 0) {
										changeCallback.change(currentImageItem.index);
									}
								}
							}
						}else{
							// While paused the timer keeps restarting, so a resumed page gets its
							// full time.
							lastChangeTime = new Date();
						}

					}
					// requestStop's interrupt ends this sleep and leaves the loop through the
					// catch.
					Thread.sleep(1 * 1000);
				}
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		
	}

	/**
	 * offset is the vertical shift of the current page in pixels, positive revealing the previous
	 * page above and negative the next page below; offsetList holds queued offsets, one used per
	 * frame.
	 */
	private class DrawThread extends Thread{
		private boolean stopRequested = false;
		private int offset = 0; 
		private List<Integer> offsetList = new ArrayList<Integer>();
		private Animations.IAnimation animation;
		private boolean invalidated = true;
		private boolean paused = false;

		public DrawThread(){
			super("DocView.DrawThread");
		}

		public void setAnimation(Animations.IAnimation animation) {
			this.animation = animation;
		}
		public synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}
		public synchronized void previous() {
			int viewheight = getLayoutParams().height;
			this.increaseOffsetTo(viewheight);
		}
		public synchronized void current() {
			this.increaseOffsetTo(0);
		}
		public synchronized void next() {
			int viewheight = getLayoutParams().height;
			this.increaseOffsetTo(-viewheight);
		}
		/**
		 * Splits the distance into 12 steps, 11 in between plus the exact target; from 0 to -600
		 * it queues -50, -100 … -550, -600.
		 */
		public void increaseOffsetTo(int toOffset){
			double delta = (toOffset - this.offset);
			delta /= 12.0f;
			this.offsetList.clear();
			for(int i=1;i < 12;i++){
				this.offsetList.add((int) (this.offset + i * delta));
			}
			this.offsetList.add(toOffset);
		}
		
		/**
		 * Crossing a full view height moves currentImageItem and wraps the offset; with height
		 * 600, -550 plus -50 reaches -600, moves to next and leaves 0.
		 */
		public void increaseOffset(double i){
			if(0 == i)return;
			
			this.offset += i;

			boolean decoding = false;
			int viewheight = getLayoutParams().height;
			if (this.offset <= -viewheight) {
				currentImageItem = currentImageItem.next;
				decoding = true;
			}
			if (this.offset >= viewheight) {
				currentImageItem = currentImageItem.previous;
				decoding = true;
			}
			// Java's remainder keeps the sign, so -650 becomes -50 and stays on the next side.
			this.offset = this.offset%viewheight;
			if (decoding) {
				currentImageItem.notifyDecode();
			}
			invalidated = true;
		}
		public void onUp(){
			// Snaps back to the previous page past half the layout width downward, to the next
			// past half upward, and otherwise to the current page.
			if(this.offset > getLayoutParams().width/2){
				this.previous();
			}else if(this.offset < -getLayoutParams().width/2){
				this.next();
			}else{
				this.current();
			}
		}
		/**
		 * Clears to transparent, draws the current page at the offset, then the neighbour above or
		 * below fills the uncovered band.
		 */
		private void doDraw(Canvas canvas){
			if (canvas == null || currentImageItem == null) {
				return;
			}
			int offset = this.offset;
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setDither(true);
			p.setFilterBitmap(true);
			ViewGroup.LayoutParams params = DocView.this.getLayoutParams();
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if(currentImageItem.bitmap != null)
				canvas.drawBitmap(currentImageItem.bitmap, new Rect(0, 0, params.width, params.height),new Rect(0, offset, params.width, params.height+offset), p);
			if(offset > 0 && currentImageItem.previous.bitmap != null){
				canvas.drawBitmap(currentImageItem.previous.bitmap, new Rect(0, 0, params.width, params.height),new Rect(0, offset - params.height, params.width, offset), p);
			}
			if(offset < 0 && currentImageItem.next.bitmap != null){
				canvas.drawBitmap(currentImageItem.next.bitmap, new Rect(0, 0, params.width, params.height),new Rect(0, offset + params.height, params.width, offset + params.height * 2), p);
			}
		}
		@Override
		public void run() {
			try{
				// The ring is built on this thread, so listing folders does not run on the UI
				// thread; with no pages, change(-1) is reported and the thread ends.
				currentImageItem = buildImageItemCircle(element);
				if (currentImageItem == null) {
					if (changeCallback != null) {
						changeCallback.change(-1);
					}
					return;
				}
				currentImageItem.notifyDecode();
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			while(!this.stopRequested){
				if (!this.paused) {
					// Any touch within the window cancels a running transition.
					if (inTouching()) {
						setAnimation(null);//停止动画
					}	
					if(invalidated){
						Canvas canvas = null;
						try{
							// Locking on holder keeps the two drawing blocks from overlapping; the
							// canvas is posted in finally even when drawing throws.
							synchronized (holder) {
								canvas = holder.lockCanvas();
								doDraw(canvas);
							}
						}catch(Exception e){
							PlayerLogWriter.getLogWriter().log(e);
						}finally{
							if(canvas != null){
								holder.unlockCanvasAndPost(canvas);
							}
						}
						// notifyDecodeOver sets this again from the decode thread so a newly
						// loaded page gets drawn.
						invalidated = false;
					}
					
					if(this.animation != null){
						Canvas canvas = null;
						try{
							synchronized (holder) {
								canvas = holder.lockCanvas();
								this.animation.draw(canvas);
							}
						}catch(Exception e){
							PlayerLogWriter.getLogWriter().log(e);
						}finally{
							if(canvas != null){
								holder.unlockCanvasAndPost(canvas);
							}
						}
						try{
							// The move to the next page happens here, and its neighbours are
							// decoded.
							if(!this.animation.next()){
								this.setAnimation(null);
								currentImageItem = currentImageItem.next;
								currentImageItem.notifyDecode();
							}
						}catch(Exception e){
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
					
					try{
						// One queued offset per 20 ms frame, so a 12-step snap takes about 240 ms.
						if (this.offsetList.size() > 0) {
							int offset = this.offsetList.get(0);
							this.offsetList.remove(0);
							int delta = (offset - this.offset);
							if (delta != 0) {
								this.increaseOffset(delta);
								invalidated = true;
							}	
						}
					}catch(Exception e){
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
				
				
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					PlayerLogWriter.getLogWriter().log(e);
					// An interrupt from requestStop ends the loop, after which the ring is freed
					// below.
					break;
				}
			}
			
			if(currentImageItem != null){
				currentImageItem.cleanAndDestroy();
				currentImageItem = null;
			}
		}
		public synchronized void requestStop(){
			this.stopRequested = true;
			this.interrupt();
		}
		public void notifyDecodeOver() {
			this.invalidated = true;
		}
		
		
	}

	/**
	 * Appends one node per matching image file after a dummy header, item by item, then joins the
	 * last node to the first; returns header.next, which is null when no folder has images, and
	 * the header stays outside the ring.
	 */
	private ImageItem buildImageItemCircle(Element el) {
		ImageItem header = new ImageItem();
		ImageItem cur = header;// 开始时游标指向表头
		List<ItemData> items = el.getElementData().getItems();
		for (int index = 0; index < items.size(); index++) {
			ItemData item = items.get(index);
			String dirpath = el.getDataProvider().getFilePrefix()
					+ item.get("src") + ".convert";
			File dir = new File(dirpath);
			String[] files = dir.list(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					Pattern p = Pattern.compile("[0-9]*.[png|jpg|bmp|gif]+",
							Pattern.CASE_INSENSITIVE);
					return p.matcher(filename).matches();
				}
			});
			if (files != null) {
				// Names are sorted by their page number, so "2.png" comes before "10.png".
				Arrays.sort(files, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						// Leading zeros and everything after the leading digits are dropped;
						// "007.png" and "7.png" both give "7" and are then ordered by full name.
						String na = a.replaceFirst("^0*([0-9]*).*$", "$1");
						String nb = b.replaceFirst("^0*([0-9]*).*$", "$1");
						int c = na.length() != nb.length() ? na.length() - nb.length() : na.compareTo(nb);
						return c != 0 ? c : a.compareTo(b);
					}
				});
				int postion = 0;
				for (String file : files) {
					ImageItem p = new ImageItem();
					p.index = index;
					p.imgpostion = postion;
					p.url = dirpath + "/" + file;
					// Seconds to milliseconds: "2.5" becomes 2500; an unparsable value keeps the
					// 5000 ms default.
					String interval = item.get("interval");
					if(interval != null && !TextUtils.isEmpty(interval)) {
						try {
							p.length = (int) (Double.parseDouble(interval)*1000);
						}catch(Exception e){
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
					p.animation = item.get("animation");
					cur.next = p;
					p.previous = cur;
					// 游标后移
					cur = p;
					postion +=1;
				}
			}
			// close the list into a ring after the last item
			if(index == (items.size()-1)) {
				// With no files at all cur is still the header and nothing is linked.
				if (cur != header) {
					cur.next = header.next;
					header.next.previous = cur;
				}
			}

		}
		return header.next;
	}
	/**
	 * The surface callback and gesture detector are wired here; threads are made only by start().
	 */
	public DocView(Context context) {
		super(context);
		this.holder = getHolder();
		this.holder.addCallback(new SurfaceHolderCallback());
		gesture = new GestureDetector(context, new GestureListener());
	}
	public void setElement(Element element) {
		this.element = element;
		// A translucent surface lets the CLEAR in doDraw show what lies behind the view.
		holder.setFormat(PixelFormat.TRANSLUCENT);
	}
	public void setChangeCallback(IChangeCallback c) {
		this.changeCallback = c;
	}
	private class SurfaceHolderCallback implements SurfaceHolder.Callback{

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {


		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			// Only starts threads that start() has already created.
			surfaceOk = true;
			if(startWhenSurfaceOk){
				try{
					changeThread.start();
					drawThread.start();
				}catch(Exception e){
					PlayerLogWriter.getLogWriter().log(e);
				}
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Stops and drops both threads; a Thread cannot run twice, so a later start() makes
			// new ones.
			surfaceOk = false;
			startWhenSurfaceOk  = false;
			if (changeThread != null) {
				try {
					changeThread.requestStop();
					changeThread = null;
				}catch(Exception e){
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
			if (drawThread != null) {
				try {
					drawThread.requestStop();
					drawThread = null;
				}catch(Exception e){
					PlayerLogWriter.getLogWriter().log(e);
				}
			}

		}

	}
	private GestureDetector gesture;
	private class GestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			try {
				// distanceY is the old position minus the new, so it is negated: dragging down
				// gives a positive offset.
				drawThread.increaseOffset(-distanceY);
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};
	/**
	 * Creates threads when none exist and starts them, or resumes existing paused ones; clearing
	 * lastTouchTime lifts the touch hold.
	 */
	public void start() {
		this.lastTouchTime = new Date(0);
		boolean isStart = false;
		if (changeThread == null) {
			changeThread = new ChangeThread();
			isStart = true;
		}
		
		if (drawThread == null) {
			drawThread = new DrawThread();
			isStart = true;
		}
		if (this.surfaceOk) {
			if (isStart) {
				changeThread.start();
				drawThread.start();
			}else{
				changeThread.setPaused(false);
				drawThread.setPaused(false);
			}
		}else{
			startWhenSurfaceOk = true;
		}
	}
	/**
	 * Both threads are created and cleared together, so checking changeThread covers drawThread.
	 */
	public void pause() {
		if (changeThread != null) {
			changeThread.setPaused(true);
			drawThread.setPaused(true);
		}
	}
	public void stop() {
		if (changeThread != null) {
			changeThread.requestStop();
			changeThread = null;
		}
		if (drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}
	}
	/**
	 * Draws the current page unscaled at the origin; needs currentImageItem to be set.
	 */
	public void doScreenPrt(Canvas canvas){
		if (this.currentImageItem.bitmap != null) {
			canvas.drawBitmap(this.currentImageItem.bitmap, 0, 0, new Paint());
		}
	}


	/**
	 * Runs at minimum priority, decoding the current page, then previous, then next, and then
	 * freeing the others; interruption is checked only between these steps.
	 */
	private class DecodeThread extends Thread{
		public void requestStop() {
			this.interrupt();
		}
		@Override
		public void run() {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try{
				if(currentImageItem == null){
					return;
				}
				currentImageItem.decodeBitmap();
				if(Thread.interrupted())return;
				currentImageItem.previous.decodeBitmap();
				if(Thread.interrupted())return;
				currentImageItem.next.decodeBitmap();
				if(Thread.interrupted())return;
				currentImageItem.notifyCleanAllButNeighbours();
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		
	}
	
	
}
