/*
 * A SurfaceView that plays the element's item list as a looping slideshow of images, with swiping,
 * flinging, pinch zoom, panning and a double-tap zoom reset. start() creates a DrawThread and a
 * ChangeThread; if the surface is not ready yet, surfaceCreated starts them. The DrawThread builds
 * a circular doubly linked ring of ImageItem nodes and redraws the current node shifted by a
 * horizontal offset, with a neighbour beside it. The ChangeThread advances automatically by
 * handing the DrawThread a transition animation, and a DecodeThread loads the current and
 * neighbouring bitmaps. currentImageItem and lastTouchTime are shared by the UI thread and these
 * worker threads.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryViewEx2 extends SurfaceView {
	private Element element;
	private IChangeCallback changeCallback;
	/**
	 * Threads can only draw once the surface exists, so start() sets startWhenSurfaceOk instead of
	 * starting them while surfaceOk is false.
	 */
	private boolean surfaceOk = false;
	private boolean startWhenSurfaceOk = false;
	private GestureDetector gesture;
	private DrawThread drawThread;
	private ChangeThread changeThread;
	private DecodeThread decodeThread;
	/**
	 * The epoch value means no recent touch. Within 30 s of this stamp, the ChangeThread holds
	 * back auto-advance and the DrawThread drops any running animation.
	 */
	private Date lastTouchTime = new Date(0);
	private static final int NONE = 0;  
    private static final int DRAG = 1;  
    private static final int ZOOM = 2;  
    private int mode=NONE;
	/**
	 * matrix is the transform used for zoomed drawing. zoomMatrix is its snapshot at the start of
	 * a gesture; each move rebuilds matrix from the snapshot, so deltas don't add up from event to
	 * event.
	 */
	private Matrix matrix=new Matrix();
	private Matrix zoomMatrix=new Matrix();
	private long firClick; 
	private long secClick;
	/**
	 * A 20×20 px box around the first tap; the second tap of a double tap must land inside it.
	 */
	private RectF doublerect = new RectF();  	
	private PointF startPoint = new PointF();  
    private PointF midPoint = new PointF();  
    private int click_count;
    /**
     * Finger distance when the second pointer went down; pinch scale is measured against it.
     */
    private float oriDis = 1f;
    private float scale = 1f;
	private int width;
	private int height;
	/**
	 * The ring node on screen. It is replaced by the draw, click-change and animation steps.
	 */
	private ImageItem currentImageItem = null;
	private SurfaceHolder holder;

	public GalleryViewEx2(Context context) {
		super(context);
		 holder = getHolder();  
		holder.addCallback(new SurfaceHolderCallback());
		gesture=new GestureDetector(context, new GestureListener());
	}

	/**
	 * Reads the topmost flag and the view geometry from the element data. A missing or bad value
	 * is logged and leaves the defaults or earlier values.
	 */
	public void setElement(Element element) {
		this.element = element;
		boolean isOnTop = false;
		try{
			String zorderOnTop = this.element.getElementData().get("topmost");
			isOnTop = Boolean.parseBoolean(zorderOnTop);
		}catch(Exception e){
			ComponentLogWriter.getLogWriter().log(e);
		}
		if(isOnTop){
			setZOrderOnTop(true);
			holder.setFormat(PixelFormat.TRANSLUCENT);
		}
		try{
			// The ratios map the data coordinates to the element's real size. Since width =
			// dataWidth × (element.width / dataWidth), width and height come out as element.width
			// and element.height truncated to int. Example: data width 1920 and element.width 960
			// give a ratio of 0.5 and a width of 960. These bounds clamp panning in drawCanvas.
			double widthRatio = this.element.width/Double.parseDouble(this.element.getElementData().get("width"));
			double heightRatio = this.element.height/Double.parseDouble(this.element.getElementData().get("height"));
			int left = (int) (Double.parseDouble(this.element.getElementData().get("left"))*widthRatio);
			int top = (int) (Double.parseDouble(this.element.getElementData().get("top"))*heightRatio);
			width = (int) (Double.parseDouble(this.element.getElementData().get("width"))*widthRatio);
			height = (int) (Double.parseDouble(this.element.getElementData().get("height"))*heightRatio);
			int right = left+width;
			int buttom = top+height;
			// Starting from the view's own transform also drops any earlier zoom.
			matrix.set(getMatrix());
			zoomMatrix.set(matrix);
		}catch (Exception e){
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	public void setChangeCallback(IChangeCallback callback) {
		changeCallback = callback;
	}

	/**
	 * Resets lastTouchTime so auto-advance is not held back. Threads that already exist are only
	 * unpaused. After stop() or surfaceDestroyed, both threads are null and are created again.
	 */
	public void start() {
		lastTouchTime = new Date(0);
		boolean isStart = false;
		if (changeThread == null){
			changeThread = new ChangeThread();
			isStart = true;
		}
		if (drawThread == null){
			drawThread = new DrawThread();
			isStart = true;
		}
		if (surfaceOk) {
			if (isStart){
				changeThread.start();
				drawThread.start();
			}else{
				changeThread.setPaused(false);
				drawThread.setPaused(false);
			}
		} else {
			startWhenSurfaceOk = true;
		}
	}

	public void pause() {
		if (changeThread != null) {
			changeThread.setPaused(true);
			drawThread.setPaused(true);
		}
	}

	/**
	 * requestStop sets a flag and interrupts. The DrawThread frees the bitmaps of its ring when
	 * its loop ends.
	 */
	public void stop() {
		if (changeThread != null) {
			changeThread.requestStop();
			changeThread = null;
		}
		if (drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}
		if (decodeThread != null) {
			decodeThread.requestStop();
			decodeThread = null;
		}
	}

	public void next() {
		// Counts as a touch: the ChangeThread waits another 30 s, and the DrawThread cancels any
		// animation, before the queued slide plays.
		lastTouchTime = new Date();
		if (drawThread != null)
			drawThread.next();
	}

	public void previous() {
		lastTouchTime = new Date();
		if (drawThread != null)
			drawThread.previous();
	}
	 /** 计算两点之间的距离 */  
    private float distance(MotionEvent event) {  
        float x = event.getX(0) - event.getX(1);  
        float y = event.getY(0) - event.getY(1);  
        return (float)Math.sqrt(x * x + y * y);  
    }  
	/** 计算两点的中点 */  
    private PointF middle(MotionEvent event) {  
        float x = event.getX(0) + event.getX(1);  
        float y = event.getY(0) + event.getY(1);  
        return new PointF(x / 2, y / 2);  
    }  
	
	/**
	 * Clamps the matrix and paints the current bitmap straight to the surface, apart from the
	 * DrawThread's loop.
	 */
	private void drawCanvas(){
		lastTouchTime = new Date();
		float values[] = new float[9];
	    matrix.getValues(values);
	    float offset_x = values[Matrix.MTRANS_X];
	    float offset_y = values[Matrix.MTRANS_Y];
	    float offsc_x = values[Matrix.MSCALE_X];
	    float offsc_y = values[Matrix.MSCALE_Y];
    	// Zooming out below the original size is undone by forcing the scale back to 1.
    	if(offsc_x<1||offsc_y<1){
    		offsc_x = 1;
    		offsc_y = 1;
    		values[Matrix.MSCALE_X] = 1;
    		values[Matrix.MSCALE_Y] = 1;
    		scale=1;
    	}
    	// scale keeps the zoom the matrix shows, not the last pinch's ratio, so it is 1 exactly when
    	// the image is back at its original size.
    	scale = offsc_x;
    	// Translation is kept in [size×(1−s), 0] so the image edges never move inside the view.
    	// Example: width 1000 at s=2 allows x from −1000 to 0. The offsets are the values read
    	// before any scale reset. After a reset to 1, both bounds are 0, so the image snaps to the
    	// origin.
    	if(offset_x>0){
    		values[Matrix.MTRANS_X]=0;
    	}if(offset_y>0){
    		values[Matrix.MTRANS_Y]=0;
    	}if(offset_x<width*(1-offsc_x)){
    		values[Matrix.MTRANS_X]=width*(1-offsc_x);
    	}if(offset_y<height*(1-offsc_y)){
    		values[Matrix.MTRANS_Y]=height*(1-offsc_y);
    	}
    	matrix.setValues(values);
	   if(currentImageItem != null && currentImageItem.bitmap != null){
		   Canvas  canvas = getHolder().lockCanvas();
		   canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
	       canvas.drawBitmap(currentImageItem.bitmap, matrix, null);
	       getHolder().unlockCanvasAndPost(canvas);
	   }
	}
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        boolean tag = true;  
        switch (event.getAction() & MotionEvent.ACTION_MASK) {  
        case MotionEvent.ACTION_DOWN:
        	// Downs are counted in pairs. After the second down, the counters reset whether or not
        	// it was a double tap, so the next down starts a new pair.
        	click_count++;
        	if(click_count ==1){
        		firClick = System.currentTimeMillis();
        		float x = event.getX();
        		float y = event.getY();
        		doublerect.set(x - 10, y - 10, x + 10, y + 10);
        	}else if(click_count ==2){
        		secClick = System.currentTimeMillis();
        		long dtime =secClick - firClick;
        		boolean isTrue =doublerect.contains(event.getX(),event.getY());
                // A second down within 1000 ms, inside the first tap's box and while zoomed,
                // resets the zoom and redraws the bitmap at the origin.
                if(dtime<1000 && isTrue && scale != 1){
                	scale = 1;
                	matrix.set(getMatrix());
                	zoomMatrix.set(matrix);
                	if(currentImageItem != null && currentImageItem.bitmap != null){
                	Canvas cas = getHolder().lockCanvas();
                	cas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            		cas.drawBitmap(currentImageItem.bitmap, 0, 0, null);
            		getHolder().unlockCanvasAndPost(cas);
                	}
                }
                click_count=0;  
                firClick=0;  
                secClick=0; 
        	}
           // Each down records the pan start and enters DRAG mode.
           startPoint.set(event.getX(), event.getY());  
            mode = DRAG;  
            break;  
        case MotionEvent.ACTION_UP:
        	// Keeping the finished transform lets the next gesture continue from the current zoom
        	// and pan.
        	zoomMatrix.set(matrix); 
        	if(tag && mode == DRAG && drawThread != null){
        		drawThread.onUp();
        	}
            break;  
        // After a second finger lifts, the remaining finger does not pan until a new down.
        case MotionEvent.ACTION_POINTER_UP : 
        	mode = NONE;  
        	zoomMatrix.set(matrix); 
            break;  
        case MotionEvent.ACTION_POINTER_DOWN :  
        	oriDis = distance(event);  
        	// Distances of 10 px or less are ignored, which keeps newDist/oriDis from dividing by
        	// a near-zero span.
        	if(oriDis > 10f){  
        		midPoint = middle(event);  
        		mode = ZOOM;  
        	}  
            break;  
        case MotionEvent.ACTION_MOVE:
        	if(mode == DRAG){
        		// Dragging pans only while zoomed. At scale 1, the drag goes to the gesture
        		// detector as a slide swipe instead.
        		if(scale != 1){
           		 	matrix.set(zoomMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    matrix.postTranslate(dx, dy); 
                    drawCanvas();
        		}
           }
        	else if(mode == ZOOM){
            	 float newDist = distance(event); 
            	 if(newDist > 10f){  
            		// The ratio is relative to the zoom at the gesture's start. Example: fingers
            		// 100 px apart at the start and 250 px now give 2.5 times that zoom, around
            		// the midpoint. drawCanvas then replaces scale with the matrix's actual scale.
            		scale = newDist/oriDis; 
         			matrix.set(zoomMatrix);  
         			matrix.postScale(scale, scale, midPoint.x,midPoint.y);
         			drawCanvas();  
            	}  
        	}
        break;  
        default:
        	break;
        }  
        lastTouchTime = new Date();
        // While pinching or zoomed, the GestureDetector never sees events, so swipes, flings and
        // tap actions are off.
        if(mode == ZOOM || scale != 1)
        	tag=true;
        else
        tag=gesture.onTouchEvent(event);
        return tag;  
    }

	/**
	 * True for 30 000 ms after the last touch or navigation call.
	 */
	private boolean inTouching() {
		return (new Date().getTime() - lastTouchTime.getTime()) < 30000;
	}

	/**
	 * Builds the ring behind a placeholder header node and returns the first real node. With one
	 * item, that node is its own next and previous. With no items, it returns null.
	 */
	private ImageItem buildImageItemCircle(Element element) {
		ImageItem header = new ImageItem();
		ImageItem current = header;
		List<ItemData> items = element.getElementData().getItems();
		for (int i = 0; i < items.size(); i++) {
			ItemData data = items.get(i);
			ImageItem item = new ImageItem();
			item.index = i;
			item.url = data.get("src");
			item.animation = data.get("animation");
			current.next = item;
			item.previous = current;
			current = item;
			// On the last item, the ring is closed to the first real node, which leaves the header
			// out of the ring.
			if (i == items.size() - 1) {
				item.next = header.next;
				header.next.previous = item;
			}
			String len = data.get("len");
			if (len != null && !TextUtils.isEmpty(len)) {
				try {
					// len is in seconds and is stored in ms, so "2.5" gives 2500. A missing or
					// unparsable value keeps the 5000 ms default.
					item.length = (int) (Double.parseDouble(len) * 1000);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
		return header.next;
	}

	/**
	 * Draws the current bitmap unscaled at the origin, ignoring zoom and slide offset.
	 */
	public void doScreenPrt(Canvas canvas) {
		if (currentImageItem != null && currentImageItem.bitmap != null)
			canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
	}
	/**
	 * count is a relative number of steps, negative meaning backward. drawThread must exist, so
	 * this only works after start().
	 */
	public void setPosition(int count){
		drawThread.setPosition(count);
	}
	public int getCurrentPosition(){
		return currentImageItem!=null ? currentImageItem.index : 0;
	}
	/**
	 * change(int) gets −1 when the element has no items. The boolean form is true for a forward
	 * move.
	 */
	public interface IChangeCallback {
		public void change(int index);

		public void change(boolean next, int index);
	}

	/**
	 * A ring node. The bitmap is loaded lazily, length is the display time in ms, and animation
	 * names the transition to the next node.
	 */
	private class ImageItem {
		public Bitmap bitmap;
		public ImageItem next;
		public ImageItem previous;
		public String url;
		public int index;
		public int length = 5000;
		public String animation;

		/**
		 * With the image cache mode on, the bitmap is left in place rather than recycled.
		 */
		private void cleanBitmap() {
			if(bitmap != null){
				try{
					IPlayerConfig pc = element.getDataProvider().getPlayerConfig();
					if(!pc.isOpenImageCacheModel()){
						bitmap.recycle();
						bitmap = null;
					}
				}catch(Exception e){
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}

		/**
		 * Decodes only when the bitmap is missing or recycled, at the view's layout size, then
		 * asks the DrawThread to redraw.
		 */
		private void decodeBitmap() {
			try{
				if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
					String src = element.getDataProvider().getFilePrefix()+url;
					ViewGroup.LayoutParams params = getLayoutParams();
					bitmap =  element.getDataProvider().getBitmap(
							src, params.width, params.height);
					if (drawThread != null) {
						drawThread.notifyDecodeOver();
					}
				}
			}catch(Exception e){
				ComponentLogWriter.getLogWriter().log(e);
			}
		}

		/**
		 * Walks from this.next around the ring back to this. Each node has its bitmap freed and is
		 * unlinked only after the walk steps past it. The ring must be intact when this is called.
		 */
		public void cleanAndDestroy() {
			Log.d(getClass().getName(), "cleanAndDestroy");
			cleanBitmap();
			ImageItem head = this.next;
			for (ImageItem tmp = head; tmp != this;) {
				tmp.cleanBitmap();
				tmp = tmp.next;
				head.next = null;
				head.previous = null;
				head = tmp;
			}
			this.previous = null;
			this.next = null;
		}

		/**
		 * Frees every node except this one and its two neighbours by starting two steps ahead. In
		 * rings of three nodes or fewer, no node is freed.
		 */
		private void notifyCleanAllButNeighbours() {
			for (ImageItem tmp = next.next; tmp != this && tmp != next
					&& tmp != previous; tmp = tmp.next) {
				tmp.cleanBitmap();
			}
		}

		/**
		 * At most one DecodeThread is tracked, and a running one is interrupted. The new thread
		 * decodes around currentImageItem when it runs, not necessarily around this node.
		 */
		public void notifyDecode() {
			if (decodeThread != null)
				decodeThread.requestStop();
			decodeThread = new DecodeThread();
			decodeThread.start();
		}
	}

	private class GestureListener implements GestureDetector.OnGestureListener {

		public boolean onDown(MotionEvent e) {
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = true;
			if (Math.abs(velocityX) > 800) {
				if (velocityX < 0) {
					try {
						drawThread.next();
						if(changeCallback != null)
							changeCallback.change(true , currentImageItem.next.index);
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
				} else {
					try {
						drawThread.previous();
						if(changeCallback != null)
							changeCallback.change(false , currentImageItem.previous.index);
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
				}
			} else {
				result = false;
			}
			return result;
		}

		public void onLongPress(MotionEvent e) {

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			try {
				drawThread.increaseOffset(-distanceX);
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			return true;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			boolean result = false;
			if (currentImageItem != null && currentImageItem.url != null
					&& !currentImageItem.url.equals("")) {
				String src = element.getDataProvider().getFilePrefix()+currentImageItem.url;
				ActionData acdata = new ActionData();
				acdata.set("action", "setdata");
				acdata.set("data", src);
				element.getDataProvider().onAction(acdata);
				result = true;
			}
			return result;
		}

	}

	private class DecodeThread extends Thread {
		public DecodeThread() {
			super("GalleryViewEx.DecodeThread");
		}

		/**
		 * Interruption is checked only between decodes, so a decode in progress still finishes.
		 */
		public void requestStop() {
			interrupt();
		}

		/**
		 * Decodes the current image first, then next, then previous, and frees the rest last, so
		 * the visible image is ready first.
		 */
		public void run() {
			try {
				currentImageItem.decodeBitmap();
				if (isInterrupted())
					return;
				currentImageItem.next.decodeBitmap();
				if (isInterrupted())
					return;
				currentImageItem.previous.decodeBitmap();
				if (isInterrupted())
					return;
				currentImageItem.notifyCleanAllButNeighbours();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
	}

	private class DrawThread extends Thread {
		private Animations.IAnimation animation;
		private boolean stopRequested = false;
		/**
		 * Horizontal shift of the current image in px. Positive values reveal the previous image
		 * on the left; negative values reveal the next image on the right.
		 */
		private int offset = 0;
		/**
		 * Queued target offsets; the run loop takes one per 20 ms cycle.
		 */
		private List<Integer> offsetList = new ArrayList<Integer>();
		private boolean invalidated = true;
		private ClickChangeThread cct;
		private boolean paused = false;
		/**
		 * Start node saved by ClickChangeThread so it can be restored if the jump is stopped.
		 */
		private ImageItem cusimageitem;

		public DrawThread() {
			super("GalleryViewEx.DrawThread");
		}

		public synchronized void setAnimation(Animations.IAnimation animation) {
			this.animation = animation;
		}

		public synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}

		/**
		 * Slides the offset to +width. On reaching it, increaseOffset makes the previous node
		 * current and wraps the offset to 0.
		 */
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
		 * Replaces any pending queue with 12 steps. Example: from 0 to −1200, the steps are −100,
		 * −200 … −1100, and the exact target −1200 comes last. At 20 ms per cycle, this takes
		 * about 240 ms.
		 */
		private void increaseOffsetTo(int toOffset) {
			double stepSize = (toOffset - offset) / 12.0;
			offsetList.clear();
			for (int i = 1; i < 12; i++) {
				offsetList.add((int) (offset + i * stepSize));
			}
			offsetList.add(toOffset);
		}

		/**
		 * Called from onScroll on the UI thread and from the run loop. The compound assignment
		 * truncates to int.
		 */
		public void increaseOffset(double increase) {
			if (0 == increase)
				return;
			offset += increase;
			boolean notifyDecode = false;
			int width = getLayoutParams().width;
			if (offset <= -width) {
				currentImageItem = currentImageItem.next;
				notifyDecode = true;
			}
			if (offset >= width) {
				currentImageItem = currentImageItem.previous;
				notifyDecode = true;
			}
			// Java's % keeps the sign. Example: width 1000 and offset −1050 first switch to the
			// next node, then wrap to −50.
			offset %= width;
			if (notifyDecode)
				currentImageItem.notifyDecode();
			invalidated = true;
		}
		/**
		 * A new jump stops any unfinished one first.
		 */
		public void setPosition(int count){
			if(cct != null){
				cct.stopThread();
				cct = null;
			}
			if(cct == null){
				cct = new ClickChangeThread(count);
				cct.start();
			}
		}
		class ClickChangeThread extends Thread{
			private int count;
			private boolean isrun = true;
			public ClickChangeThread(int i){
				count = i;
			}
			public void stopThread(){
				try{
					isrun = false;
					this.interrupt();
				}catch(Exception e){
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			/**
			 * Moves |count| nodes without animation, direction by sign, then decodes once. If
			 * stopThread lands mid-jump, the start node is restored. count 0 only triggers a
			 * redraw.
			 */
			public void run(){
				lastTouchTime = new Date();
	            offset = 0;
	            boolean notifyDecode = false;
				for(int i =0;i<Math.abs(count);i++){
					if(i==0){
						cusimageitem = currentImageItem;
					}
					if(isrun){
						if(count < 0){
							currentImageItem = currentImageItem.previous;
							notifyDecode = true;
						}else if(count > 0){
							currentImageItem = currentImageItem.next;
							notifyDecode = true;
						}else{
							return;
						}
					}else{
						currentImageItem = cusimageitem;
						return;
					}
				}
				if (notifyDecode)
					currentImageItem.notifyDecode();
				invalidated = true;
			}
		}

		/**
		 * Snaps after a drag. Past half the width, it slides to that neighbour and reports the
		 * neighbour's index; otherwise it slides back to 0. Example: width 1000 and offset 600 go
		 * to previous.
		 */
		public void onUp() {
			if (offset > (getLayoutParams().width / 2)) {
				previous();
				if(changeCallback != null && currentImageItem != null){
					changeCallback.change(currentImageItem.previous.index);
					changeCallback.change(false, currentImageItem.previous.index);
				}
			} else if (offset < (-getLayoutParams().width / 2)) {
				next();
				if(changeCallback != null && currentImageItem != null){
					changeCallback.change(currentImageItem.next.index);
					changeCallback.change(true, currentImageItem.next.index);
				}
			} else {
				current();
			}
		}

		private void doDraw(Canvas canvas) {
			if (canvas != null) {
				// A local copy, so all three rectangles use one offset even if another thread
				// changes it mid-draw.
				int offset = this.offset;
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setDither(true);
				p.setFilterBitmap(true);
				
				canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
				ViewGroup.LayoutParams params = getLayoutParams();
				if (currentImageItem != null) {
					if (currentImageItem.bitmap != null) {
						IPlayerConfig pc = element.getDataProvider().getPlayerConfig();
						// In cache mode, each redraw of a visible bitmap starts a new
						// DecodeThread.
						if(pc.isOpenImageCacheModel()){
							currentImageItem.notifyDecode();
						}
						canvas.drawBitmap(
								currentImageItem.bitmap,
								new Rect(0, 0,params.width,params.height),
								new Rect(offset, 0, params.width + offset,
										params.height), p);
					}
					if (offset > 0 && currentImageItem.previous.bitmap != null) {
						IPlayerConfig pc = element.getDataProvider().getPlayerConfig();
						if(pc.isOpenImageCacheModel()){
							currentImageItem.previous.notifyDecode();
						}
						canvas.drawBitmap(
								currentImageItem.previous.bitmap,
								new Rect(0, 0,params.width,params.height),
								new Rect(-params.width + offset, 0,
										offset, params.height), p);
					}
					if (offset < 0 && currentImageItem.next.bitmap != null ) {
						IPlayerConfig pc = element.getDataProvider().getPlayerConfig();
						if(pc.isOpenImageCacheModel()){
							currentImageItem.next.notifyDecode();
						}
						canvas.drawBitmap(
								currentImageItem.next.bitmap,
								new Rect(0, 0,params.width,params.height),
								new Rect(params.width + offset, 0,
										params.width * 2 + offset,
										params.height), p);
					}
					
				}
			}
		}

		/**
		 * Builds the ring on this thread, then loops every 20 ms: redraw if invalidated, draw an
		 * animation frame, and apply one queued offset. An interrupt during sleep ends the loop.
		 */
		public void run() {
			ImageItem ownRing = null;
			try {
				ownRing = buildImageItemCircle(element);
				currentImageItem = ownRing;
				if (currentImageItem == null){
					if(changeCallback != null)
						changeCallback.change(-1);
					return;
				}
				currentImageItem.notifyDecode();
				if(changeCallback != null)
					changeCallback.change(true , currentImageItem.index);
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}
			while (!stopRequested) {
				if(!paused){
					Canvas canvas = null;
					if (inTouching()) {
						setAnimation(null);
					}
					if (invalidated) {
						try {
							synchronized (holder) {
								 canvas = holder.lockCanvas();
								doDraw(canvas);
							}
						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
						} finally {
							if (canvas != null)
								holder.unlockCanvasAndPost(canvas);
						}
						invalidated = false;
					}
					
					if (animation != null) {
						canvas = null;
						try {
							synchronized (holder) {
								canvas = holder.lockCanvas();
								animation.draw(canvas);
							}

						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
						} finally {
							if (canvas != null)
								holder.unlockCanvasAndPost(canvas);
						}
						try {
							// When the transition finishes, the next node becomes current,
							// matching what the animation showed.
							if (!animation.next()) {
								setAnimation(null);
								currentImageItem = currentImageItem.next;
								currentImageItem.notifyDecode();
							}
						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
						}
					}
					
					try {
						if (offsetList.size() > 0) {
							int offset = offsetList.get(0);
							offsetList.remove(0);
							int increase = offset - this.offset;
							if (increase != 0) {
								increaseOffset(increase);
								invalidated = true;
							}
						}
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					ComponentLogWriter.getLogWriter().log(e);
					break;
				}
			}
			if (ownRing != null) {
				ownRing.cleanAndDestroy();
			}
			// currentImageItem is cleared only if no newer DrawThread has replaced this one, so a
			// restart keeps its fresh ring.
			if (drawThread == null || drawThread == this) {
				currentImageItem = null;
			}
		}

		public synchronized void requestStop() {
			stopRequested = true;
			interrupt();
		}

		public void notifyDecodeOver() {
			invalidated = true;
		}
	}
	private class SurfaceHolderCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceOk = true;
			// Starts the threads deferred by start().
			if (startWhenSurfaceOk) {
				try {
					changeThread.start();
					drawThread.start();
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceOk = false;
			// Clearing the flag means start() must be called again after the surface is recreated.
			startWhenSurfaceOk = false;
			if (changeThread != null) {
				try {
					changeThread.requestStop();
					changeThread = null;
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			if (drawThread != null) {
				try {
					drawThread.requestStop();
					if (currentImageItem != null)
						currentImageItem.cleanBitmap();
					drawThread = null;
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
	}
	/**
	 * Polls once a second. Once no touch has happened for 30 s and the current item's length has
	 * elapsed, it gives the DrawThread a transition from the current bitmap to the next and
	 * reports the indices. Time spent touching counts toward that wait.
	 */
	private class ChangeThread extends Thread {
		private boolean stopRequested = false;
		private boolean paused = false;
		private Date lastChangeTime = new Date();

		public ChangeThread() {
			super("GalleryViewEx.ChangeThread");
			lastChangeTime = new Date();
		}

		public synchronized void requestStop() {
			stopRequested = true;
			interrupt();
		}

		public synchronized void setPaused(boolean paused) {
			this.paused = paused;

		}

		public void run() {
			while (!stopRequested) {
				try {
					if (currentImageItem != null) {
						if (!paused) {
							if (!inTouching()) {
								long seconds = new Date().getTime()- lastChangeTime.getTime();
								if (seconds >= currentImageItem.length) {
									lastChangeTime = new Date();
									ViewGroup.LayoutParams params = getLayoutParams();
									drawThread.setAnimation(Animations
											.getAnimation(
													currentImageItem.animation,
													params.width,
													params.height,
													currentImageItem.bitmap,
													currentImageItem.next.bitmap,
													20));
									if(changeCallback != null){
										changeCallback.change(currentImageItem.index);
										changeCallback.change(true , currentImageItem.next.index);
									}
								}
							}
						} else {
							// While paused, the timer keeps restarting, so the full length is
							// waited after a resume.
							lastChangeTime = new Date();
						}
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
					// Any exception, including the interrupt from requestStop during sleep, ends
					// the thread.
					break;
				}
			}
		}
	}
}
