/*
 * Scrolls text across a see-through SurfaceView. It splits one data item's content into lines and
 * paints each line into its own bitmap, sized to the view. A background thread slides these
 * bitmaps by a pixel offset. The lines live in a circular, doubly linked ring of ImageItem nodes.
 * DrawThread builds the ring from the item at the shared index and moves the offset about every 20
 * ms. When the offset passes a full width or height, it steps to the next or previous node and
 * starts a DecodeThread, which paints the bitmaps ahead and recycles the rest. When the ring wraps
 * to node 0, a new ring is built from the following item and the change callback is told.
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
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.List;

public class TextViewEx extends SurfaceView  {
	private SurfaceHolder holder;//用于处理SurfaceView中的事件
	/**
	 * surfaceOk is set by surfaceCreated and cleared by surfaceDestroyed. startWhenSurfaceOk is
	 * set by start() when the surface does not exist yet, so that surfaceCreated can launch the
	 * waiting thread.
	 */
	private boolean surfaceOk = false;
	private boolean startWhenSurfaceOk = false;
	
	private Element element;
	/**
	 * Position of the item the next ring is built from. buildImageItemCircle advances it modulo
	 * the item count, so the items repeat in a cycle.
	 */
	private int index = 0;
	private DrawThread drawThread;
	/**
	 * Node on screen now. It is replaced by the draw thread when the offset passes a page, and by
	 * run() when the ring is built.
	 */
	private ImageItem currentImageItem = null;
	public interface IChangeCallback{public void change(int page);}
	private IChangeCallback changeCallback;
	
	
	private class SurfaceHolderCallback implements SurfaceHolder.Callback{

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceOk =true;
			if(TextViewEx.this.startWhenSurfaceOk){
				try
				{
					// Any exception from starting the thread is logged and does not reach the
					// surface callback.
					drawThread.start();
				}catch(Exception e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
			}			
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceOk =false;
			// Clearing the flag means a recreated surface does not restart drawing by itself, so
			// start() must be called again.
			startWhenSurfaceOk = false;
			if(drawThread != null)
			{
				try
				{
					// The thread cannot lock a canvas once the surface is gone, so it is stopped
					// here and dropped.
					drawThread.requestStop();
					drawThread = null;
				}catch(Exception e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
			}	
		}
	}
	
	//动画大线程
	private class DrawThread extends Thread {
		private volatile boolean stopRequested = false;
		/**
		 * Pixel shift of the current bitmap. Negative values bring the next node into view and
		 * positive values bring the previous one. increaseOffset keeps it strictly between minus
		 * and plus one page.
		 */
		private int offset = 0;
		private boolean invalidated = true;
		public DrawThread(){
			super("TextInsertViewEx.DrawThread");
		}
		/**
		 * Example: width 200, offset -195, step -10 gives -205, which is at most -200. The view
		 * steps to the next node, and -205 % 200 leaves -5, so the new node is shown shifted 5 px.
		 */
		public  void increaseOffset(double _add){
			if(0 == _add)
				return;
			this.offset += _add;
			boolean notifyDecode = false;
			if (currentImageItem.moveDirection.equals("rl") ||
				currentImageItem.moveDirection.equals("lr") ||	
				currentImageItem.moveDirection.equals("s"))
			{
				int width = TextViewEx.this.getLayoutParams().width;
				if(this.offset <= -width)
				{
					// Reaching node 0 means the ring has wrapped. A ring is then built from the
					// next data item, and the old ring is kept when the build returns null.
					if(currentImageItem.next.index == 0){
						TextViewEx.this.changeCallback.change(index);
						currentImageItem = buildOrKeep(currentImageItem.next);
					}else{
						currentImageItem = currentImageItem.next;
					}
					notifyDecode = true;
				}
				if(this.offset >= width)
				{
					if(currentImageItem.previous.index == 0){
						TextViewEx.this.changeCallback.change(index);
						currentImageItem = buildOrKeep(currentImageItem.previous);
					}else{
						currentImageItem = currentImageItem.previous;
					}
					notifyDecode = true;
				}
				// Java's % keeps the sign of the offset, so scrolling goes on in the same
				// direction on the new node.
				this.offset = this.offset % width;
			}else if (currentImageItem.moveDirection.equals("tb") ||
				currentImageItem.moveDirection.equals("bt"))
			{
				int height = TextViewEx.this.getLayoutParams().height;
				if(this.offset <= -height)
				{
					if(currentImageItem.next.index == 0){
						TextViewEx.this.changeCallback.change(currentImageItem.next.index);
						currentImageItem = buildOrKeep(currentImageItem.next);
					}else{
						currentImageItem = currentImageItem.next;
					}
					notifyDecode = true;
				}
				if(this.offset >= height)
				{
					if(currentImageItem.previous.index == 0){
						TextViewEx.this.changeCallback.change(currentImageItem.previous.index);
						currentImageItem = buildOrKeep(currentImageItem.previous);
					}
					else{
						currentImageItem = currentImageItem.previous;
					}
					notifyDecode = true;
				}
				this.offset = this.offset % height;
			}
			if(notifyDecode){
				// After a node change, the new current node and its neighbour ahead must be
				// painted, and the nodes no longer near are recycled.
				currentImageItem.notifyDecode();
			}
			invalidated = true;
		}
		/**
		 * Draws the current bitmap at the offset and fills the gap with a neighbour. Example:
		 * width 200, offset -50 puts the current bitmap at x -50..150 and the next one at
		 * 150..350.
		 */
		private void doDraw(Canvas canvas) {
			if(null == canvas)
				return;
			int _offset = this.offset;
			Paint paint = new Paint();
			// The surface is translucent, so the last frame is erased to transparent rather than
			// painted over.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			ViewGroup.LayoutParams lp = TextViewEx.this.getLayoutParams();
			// In "s" mode the bitmap is drawn at the origin and the offset is not used for
			// placement.
			if(currentImageItem.moveDirection.equals("s") && currentImageItem.bitmap != null){
				List<String> list = divideContent(paint, currentImageItem.line, currentImageItem.width);
				for(int i=0;i<list.size();i++)
					canvas.drawBitmap(currentImageItem.bitmap, 
							new Rect(0, 0, lp.width, lp.height), 
							new Rect(0, 0, lp.width, lp.height), 
							paint);
			}
			if (currentImageItem.moveDirection.equals("rl") ||
				currentImageItem.moveDirection.equals("lr"))
			{
				if(currentImageItem.bitmap != null)
					canvas.drawBitmap(currentImageItem.bitmap, 
							new Rect(0, 0, lp.width, lp.height), 
							new Rect(_offset, 0, lp.width + _offset, lp.height), 
							paint);
				if(_offset > 0 && currentImageItem.previous.bitmap != null)
					canvas.drawBitmap(currentImageItem.previous.bitmap, 
								new Rect(0, 0, lp.width, lp.height), 
								new Rect(_offset - lp.width, 0, _offset, lp.height), 
								paint);
				if(_offset < 0 && currentImageItem.next.bitmap != null)
					canvas.drawBitmap(currentImageItem.next.bitmap, 
							new Rect(0, 0, lp.width, lp.height), 
							new Rect(lp.width + _offset, 0, lp.width*2 + _offset, lp.height), 
							paint);
			}else if (currentImageItem.moveDirection.equals("tb") ||
				currentImageItem.moveDirection.equals("bt"))
			{
				if(currentImageItem.bitmap != null)
					canvas.drawBitmap(currentImageItem.bitmap, 
							new Rect(0, 0, lp.width, lp.height), 
							new Rect(0, _offset, lp.width, lp.height + _offset), 
							paint);
				if(_offset > 0 && currentImageItem.previous.bitmap != null)
					canvas.drawBitmap(currentImageItem.previous.bitmap, 
							new Rect(0, 0, lp.width, lp.height), 
							new Rect(0, _offset - lp.height, lp.width, _offset), 
							paint);
				if(_offset < 0 && currentImageItem.next.bitmap != null)
					canvas.drawBitmap(currentImageItem.next.bitmap, 
							new Rect(0, 0, lp.width, lp.height), 
							new Rect(0, lp.height + _offset, lp.width, lp.height*2 + _offset), 
							paint);
			}
		}
		public void run(){
			try
			{
				// A null ring comes from empty content; the thread then ends without drawing.
				TextViewEx.this.currentImageItem = buildImageItemCircle(element);
				if(TextViewEx.this.currentImageItem == null)return;
				TextViewEx.this.changeCallback.change(currentImageItem.index);
				currentImageItem.notifyDecode();
			}catch(Exception e){
				ComponentLogWriter.getLogWriter().log(e);
			}
			while(!stopRequested){
				if(invalidated){
					Canvas canvas = null;
					try
					{
						// unlockCanvasAndPost sits in finally so that the surface is not left
						// locked when doDraw throws.
						synchronized(holder)
						{
							canvas = holder.lockCanvas();
							doDraw(canvas);
						}		
					}catch(Exception e){
						ComponentLogWriter.getLogWriter().log(e);
					}finally
					{
						if(canvas != null){
							holder.unlockCanvasAndPost(canvas);
						}
					}
					invalidated = false;
				}
				// rl, bt and s move toward the next node (negative step); lr and tb move toward
				// the previous one (positive step).
				int _increase = 0;
				if(currentImageItem.moveDirection.equals("rl") ||
						currentImageItem.moveDirection.equals("bt") ||
						currentImageItem.moveDirection.equals("s")){
					_increase = -currentImageItem.speed;
				}else if (currentImageItem.moveDirection.equals("lr") ||
						currentImageItem.moveDirection.equals("tb")){
					_increase = currentImageItem.speed;
				}
				if(currentImageItem.moveDirection.equals("bt") ||
						currentImageItem.moveDirection.equals("tb")){
					// Vertical steps are halved. Speed 3 gives 2/2=1 for tb and -2/2=-1 for bt.
					// Speed 1 with bt gives 0, and increaseOffset returns at once.
					_increase++;
					_increase = _increase /2;
				}
				this.increaseOffset(_increase);
				invalidated = true; //动起来
				try
				{
					// About 50 steps a second. With s, width 200 and speed 2, the item changes
					// after 100 ticks, about 2 s plus drawing time. requestStop interrupts this
					// sleep so the loop can see stopRequested.
					Thread.sleep(20);
				}catch(InterruptedException e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			// Runs after the loop ends, recycling every bitmap in the ring unless a newer thread
			// has taken over.
			if(TextViewEx.this.currentImageItem != null &&
					(TextViewEx.this.drawThread == null || TextViewEx.this.drawThread == this)){
				TextViewEx.this.currentImageItem.cleanAndDestroy();
				TextViewEx.this.currentImageItem = null;
			}
		}	
		/**
		 * Building the new ring also advances index, even when the fallback is returned.
		 */
		private ImageItem buildOrKeep(ImageItem fallback){
			ImageItem built = buildImageItemCircle(element);
			return built != null ? built : fallback;
		}
		
		 public synchronized void requestStop() {
			 stopRequested = true;
			 // The interrupt wakes the thread from its 20 ms sleep so the stop takes effect
			 // quickly.
			 interrupt();
		 }
		 public void notifyDecodeOver(){
			 // Called from a DecodeThread so that a bitmap it has just finished is drawn on the
			 // loop's next pass.
			 this.invalidated = true;
		 }
	}
	
	//循环显示需要有一个链表结构，下面是链表类设计
	private class ImageItem{
		/**
		 * Stays null until decodeBitmap paints it; cleanBitmap recycles it and sets it back to
		 * null.
		 */
		public Bitmap bitmap;
		public int width;
		public int height;
		public int speed;
		public int backColor;
		/**
		 * Position in the ring. Node 0 holds the leading blank line, or the only line in "s" mode.
		 */
		public int index;
		public String line;
		public String moveDirection;
		public Paint paint;
		public ImageItem next;
		private void cleanBitmap(){
			if(bitmap != null){
				try
				{
					bitmap.recycle();
					bitmap = null;
				}catch(Exception e){
					ComponentLogWriter.getLogWriter().log(e);
				}			
			}
		}
		public ImageItem previous;
		/**
		 * Walks next from this node round to itself, recycling each bitmap and unlinking each
		 * node. The ring must be closed for the walk to end.
		 */
		public void cleanAndDestroy(){//清除并销毁
			Log.d(getClass().getName(), "cleanAndDestroy");
			this.cleanBitmap();
			ImageItem tmp = next;
			while(tmp != this)
			{
				tmp.cleanBitmap();
				ImageItem savetmp = tmp;
				tmp = tmp.next;
				savetmp.next = null;
				savetmp.previous = null;
			}
			previous = null;
			next = null;
		}
		/**
		 * Keeps this node and its neighbour in the direction of travel and recycles the rest.
		 * Example ring A..E with A current and rl: C, D and E are cleared. In a two-node ring the
		 * loop does nothing.
		 */
		private void notifyCleanAllButNextNeighbours()
		{
			if (moveDirection.equals("rl") ||
	    			moveDirection.equals("bt"))
	        {
	    		ImageItem tmp = this.next.next;
	    		while(tmp != this && tmp != this.next){
	    			tmp.cleanBitmap();
	    			tmp = tmp.next;
	    		}
	        }
	    	else if (moveDirection.equals("lr") ||
	    			moveDirection.equals("tb")) 
	    	{
	    		ImageItem tmp = this.previous.previous;
	    		while(tmp != this && tmp != this.previous){
	    			tmp.cleanBitmap();
	    			tmp = tmp.previous;
	    		}
	    	}
		}
		/**
		 * Does nothing while a bitmap exists, so repeated decode requests cost little.
		 */
		private void decodeBitmap(){
			try
			{
				if(bitmap == null)
				{
					Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
					Bitmap bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
					Canvas bmpcanvas = new Canvas(bmp);
					
					bmpcanvas.drawColor(backColor);
										
					if (moveDirection.equals("rl") ||
				    	moveDirection.equals("lr"))
				    {
						// The baseline is set at -ascent so that the tops of the glyphs start at y
						// 0.
						bmpcanvas.drawText(line, 0, -paint.getFontMetrics().ascent, paint);
				    }
			    	else if (moveDirection.equals("bt") ||
			    		moveDirection.equals("tb") ||
			    		moveDirection.equals("s"))
			    	{
						// The line is wrapped again to the view width and the rows are stacked
						// fontHeight apart, the same spacing used when the lines were sized.
						List<String> list = divideContent(paint, line, width);
						Paint.FontMetrics fm = paint.getFontMetrics();
						int fontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
						for(int i=0;i<list.size();i++)
							bmpcanvas.drawText(list.get(i), 
									0, 
									i*fontHeight -paint.getFontMetrics().ascent, 
									paint);
			    	}
					bitmap = bmp;
					if(drawThread != null)drawThread.notifyDecodeOver();
				}
		    }catch(Exception e){
		    	ComponentLogWriter.getLogWriter().log(e);
		    }
		}
		/**
		 * Most recent decode task. notifyDecode interrupts the old task, which returns at its next
		 * Thread.interrupted() check.
		 */
		DecodeThread task;
	    private class DecodeThread extends Thread {
			public void requestStop() {interrupt();}
			public void run() {
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				try
				{
					decodeBitmap();
					if(Thread.interrupted())return;
					if (moveDirection.equals("lr") ||
				    	moveDirection.equals("tb"))
				    {
						previous.decodeBitmap();
						if(Thread.interrupted())return;
				    }
					if (moveDirection.equals("rl") ||
				    	moveDirection.equals("bt"))
				    {
						next.decodeBitmap();
						if(Thread.interrupted())return;
				    }
					// Runs only after the neighbour has been decoded, so the nodes it keeps
					// already have bitmaps.
					notifyCleanAllButNextNeighbours();
				}catch(Exception e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
			}	
	    }
	    public void notifyDecode(){
	    	if(task != null)task.requestStop();
	    	task = new DecodeThread();
			task.start();
	    }
	}
	public TextViewEx(Context context) {
		super(context);
		// On top, with a translucent format, the transparent pixels left by clearing show the
		// views below.
		setZOrderOnTop(true);
		holder=getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT); //设置背景透明
        holder.addCallback(new SurfaceHolderCallback());
	}
	
	public void setElement(Element _element){
		this.element = _element;
	}
	public void setChangeCallback(IChangeCallback _callback){
		this.changeCallback = _callback;
	}
	public void start()
	{
		// Calling start() again stops any running thread, so only one draw thread works at a time.
		if(drawThread != null){
			drawThread.requestStop();
			drawThread = null;
		}
		drawThread = new DrawThread();
		// When there is no surface yet, the new thread waits for surfaceCreated to start it.
		if(surfaceOk){
			drawThread.start();
		}else{
			this.startWhenSurfaceOk = true;
		}		
	}
	public void pause()
	{
		
	}
	public void stop()
	{
		if(drawThread != null)
		{
			drawThread.requestStop();
			drawThread = null;
		}
	}
	
	/**
	 * Reads the item at index and then advances it; with 3 items, index 2 wraps to 0. Colours are
	 * decimal values plus 0xFF000000, so they are opaque. A failed parse keeps the defaults: black
	 * background, white text, size 40, speed 1.
	 */
	private ImageItem buildImageItemCircle(Element _element){
		ImageItem head = new ImageItem();
		ImageItem current = head;
		List<ItemData> items = _element.getElementData().getItems();
		ItemData itemdata = items.get(index);
		index++;
		index %= items.size();

		String content = itemdata.get("content");
		int backColor = 0xFF000000;
		try{backColor = Integer.parseInt(itemdata.get("backcolor")) + 0xFF000000;}catch(Exception e){ComponentLogWriter.getLogWriter().log(e);}
		int foreColor = 0xFFFFFFFF;
		try{foreColor = Integer.parseInt(itemdata.get("forecolor")) + 0xFF000000;}catch(Exception e){ComponentLogWriter.getLogWriter().log(e);}
		
		itemdata.get("font");
		float fontSize = 40;
		try{fontSize = Float.parseFloat(itemdata.get("fontsize"));}catch(Exception e){ComponentLogWriter.getLogWriter().log(e);}
		boolean bold = Boolean.parseBoolean(itemdata.get("bold"));
		boolean italic = Boolean.parseBoolean(itemdata.get("italic"));
		boolean underline = Boolean.parseBoolean(itemdata.get("underline"));
		boolean strikeout = Boolean.parseBoolean(itemdata.get("strikeout"));
		boolean transparent = Boolean.parseBoolean(itemdata.get("transparent"));
		
		String moveDirection = itemdata.get("movedirection");
		int speed = 1;
		try{speed = Integer.parseInt(itemdata.get("speed"));}catch(Exception e){ComponentLogWriter.getLogWriter().log(e);}
		// Transparent items get a background of 0, which is fully transparent.
		if(transparent)backColor = 0;

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		paint.setColor(foreColor);
		Typeface fti = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
	
		int b_style = 0;
		if(bold)b_style|=Typeface.BOLD;
		if(italic)b_style|=Typeface.ITALIC;
		paint.setTypeface(Typeface.create(fti, b_style));
		paint.setUnderlineText(underline);
		paint.setStrikeThruText(strikeout);
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		int fontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(_element.width, _element.height);
		// Nothing has been linked yet, so head.next is null and callers see null for empty
		// content.
		if(content == null || content.equals(""))return head.next;
		//计算要显示需要的图片宽度
		int dividewidth = 0;
		if (moveDirection.equals("rl") ||
	    	moveDirection.equals("lr"))
	    {
			dividewidth = lp.width;
	    }
    	else if (moveDirection.equals("bt") ||
    		moveDirection.equals("tb") ||
    		moveDirection.equals("s"))
    	{
    		// Each vertical chunk holds as many rows as fit in the view. Height 100 with
    		// fontHeight 30 fits 3 rows; at width 200 that gives 600 px, which decodeBitmap later
    		// splits into 3 rows.
    		int count = (int)Math.floor(lp.height/fontHeight);
			dividewidth  = lp.width * count;
    	}
    	ArrayList<String> lines = new ArrayList<String>();
    	if(!moveDirection.equals("s"))
    	{
    		//在头部加入空格
    		int bankcount = (int)Math.floor(dividewidth/paint.measureText(" "));
    		StringBuilder sb = new StringBuilder();
    		for(int i=0;i< bankcount;i++)
    		{
    			sb.append(" ");
    		}
    		lines.add(sb.toString());
	
			lines.addAll(divideContent(paint, content, dividewidth));
    	}else{
    		// "s" mode keeps only the characters that fit in one chunk, so its ring has one node.
    		int stringcount = paint.breakText(content, true, dividewidth, null);
			content = content.substring(0, stringcount);
			lines.add(content);
    	}	
		//移动显示内容可以根据前面的一行字符串创建imagebitmap
		for(int i=0;i<lines.size();i++)
		{
			ImageItem item = new ImageItem();
			item.index = i;
			item.line = lines.get(i);
			item.speed = speed;
			item.paint = paint;
			item.width = (int) Math.floor(lp.width + 0.5);
			item.height = (int) Math.floor(lp.height + 0.5);
			item.moveDirection = moveDirection;
			item.backColor = backColor;
			// head is a placeholder whose next is the first real node. The last node closes the
			// ring, so a single line gives a node linked to itself.
			current.next = item;					
			item.previous = current;
			current = item;
			if(i == lines.size() -1)
			{
				item.next = head.next;
				head.next.previous = item;
			}
		}
		return head.next;
	}
	private ArrayList<String> divideContent(Paint p, String content,int width)
	{
		int istart = 0;
		int count = content.length();	
		ArrayList<String> textlines = new ArrayList<String>();
		for(int i=0;i<count;i++)
		{
			float w = p.measureText(content, istart, i+1);
			if(w > width)
			{
				if(istart == i){
					break;
				}
				textlines.add(content.substring(istart, i));
				istart = i;
				// Stepping back one makes the loop measure the overflowing character again as the
				// start of the next line.
				i --;
			}else
			{
				if(i== count -1)
				{
					textlines.add(content.substring(istart, count));
				}
			}
		}		
		return textlines;
	}
	/**
	 * Draws the current bitmap without shifting it onto a canvas the caller supplies, apart from
	 * the draw thread's surface.
	 */
	public void doDraw(Canvas canvas){
		if(currentImageItem.bitmap != null){
			canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
		}
	
	}
}
