/*
 * Scrolls a text item horizontally across a translucent surface, one width-sized slice of text at
 * a time. The draw thread builds a ring of linked slices from the element's first data item. The
 * ring holds one blank slice as wide as the view, then the content cut into slices that each fit
 * that width. Every 20 ms the thread shifts a pixel offset, draws the current slice plus the
 * neighbour sliding in, and steps to the next or previous slice once a full width has passed. Each
 * step starts a background render of the new slice and the one after it in the move direction,
 * then frees the other bitmaps.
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

public class TextInsertViewEx extends SurfaceView {

	private SurfaceHolder holder;
	private boolean surfaceOk = false;
	/**
	 * Set by start() when the surface does not exist yet, so surfaceCreated can launch the waiting
	 * draw thread.
	 */
	private boolean startWhenSurfaceOk = false;
	
	private Element element;

	/**
	 * Written by the draw thread as slices change and read while drawing; decode threads reach the
	 * ring through it.
	 */
	private ImageItem currentImageItem = null;
	
	private Ilayoutable layoutable;

	private static final String POS_TOP = "top";

	private static final String POS_BOTTOM = "bottom";

	private static final String POS_MIDDLE = "center";
	
	private DrawThread drawThread;
	
	private IChangeCallback changeCallback;

	/**
	 * One slice of text in a circular doubly linked ring; its bitmap is rendered on demand and
	 * freed once it is no longer near the visible slice.
	 */
	private class ImageItem {
		
		public int index;

		public int speed;

		public String line;

		public Bitmap bitmap;

		public Paint p;

		public int backColor;

		public int width;

		public int height;

		public String moveDirection;
		
		public ImageItem previous;
		
		public ImageItem next;
		
		DecodeThread task;

		/**
		 * Nulling after recycle lets decodeBitmap render this slice again if the ring comes back
		 * around to it.
		 */
		private void cleanBitmap() {
			if (this.bitmap == null) {
				return;
			}
			try {
				this.bitmap.recycle();
				this.bitmap = null;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
		
		/**
		 * Returns early when already rendered, so repeated requests for a neighbour cost nothing;
		 * otherwise paints the line on its background and asks the draw thread to redraw.
		 */
		private void decodeBitmap() {
			try {
				if (this.bitmap != null) {
					return;
				}
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bmp);
				c.drawColor(backColor);
				// Ascent is negative, so a baseline at -ascent puts the top of the glyphs at y 0.
				c.drawText(line, 0,
						-p.getFontMetrics().ascent, p);
				this.bitmap = bmp;
				
				if (drawThread != null) {
					drawThread.notifyDecodeOver();
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
		
		/**
		 * Walks forward from next until it wraps back to this item, freeing each bitmap and
		 * unlinking it, so the loop relies on the ring still being closed.
		 */
		public void cleanAndDestroy() {
			Log.d(getClass().getName(), "cleanAndDestroy");
			cleanBitmap();
			ImageItem i = next;
			while (i != this) {
				i.cleanBitmap();
				ImageItem temp = i;
				i = i.next;
				temp.next = null;
				temp.previous = null;
			}
			previous = null;
			next = null;
		}
		
		/**
		 * Keeps only this slice and its neighbour in the move direction; for "rl" it starts two
		 * ahead and stops on wrapping. In a ring of two, next.next is this item, so nothing is
		 * freed.
		 */
		private void notifyCleanAllButNextNeighbours() {
			if (moveDirection.equals("rl")) {
				ImageItem i = next.next;
				while(i != this && i != next) {
					i.cleanBitmap();
					i = i.next;
				}
			} else if (moveDirection.equals("lr")) {
				ImageItem i = previous.previous;
				while(i != this && i != previous) {
					i.cleanBitmap();
					i = i.previous;
				}
			}
		}
		
		/**
		 * A superseded task is only interrupted; it stops at its next check between steps, not in
		 * the middle of a render.
		 */
		public void notifyDecode() {
			if (task != null) {
				task.requestStop();
			}
			task = new DecodeThread();
			task.start();
		}
		
		private class DecodeThread extends Thread {
			public void requestStop() {
				interrupt();
			}
			@Override
			public void run() {
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				try {
					decodeBitmap();
					// Checked after each render so a task replaced by a newer one stops before
					// freeing bitmaps the newer task may need.
					if (Thread.interrupted()) {
						return;
					}

					if (moveDirection.equals("lr")) {
						previous.decodeBitmap();
						if (Thread.interrupted()) {
							return;
						}
					}

					if (moveDirection.equals("rl")) {
						next.decodeBitmap();
						if (Thread.interrupted()) {
							return;
						}
					}
					notifyCleanAllButNextNeighbours();
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
	}
	
	public interface Ilayoutable {
		public void layout(FrameLayout.LayoutParams params);
	}
	
	public interface IChangeCallback {
		public void change(int index);
	}

	/**
	 * On top and translucent, so transparent pixels show the views underneath.
	 */
	public TextInsertViewEx(Context context, Ilayoutable layoutable) {
		super(context);
		this.layoutable = layoutable;
		
		setZOrderOnTop(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(new SurfaceHolderCallback());
	}

	public void setElement(Element element) {
		this.element = element;
	}
	
	public void setChangeCallback(IChangeCallback callback) {
		this.changeCallback = callback;
	}

	/**
	 * Any running thread is stopped first; the new thread builds its own ring when it runs.
	 */
	public void start() {
		if (drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}
		drawThread = new DrawThread();
		
		if (surfaceOk) {
			drawThread.start();
		} else {
			startWhenSurfaceOk = true;
		}
	}

	public void pause() {
	}

	public void stop() {
		if (drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}
	}

	private ImageItem buildImageItemCircle(Element element) {
		ImageItem header = new ImageItem();
		ImageItem current = header;
		List<ItemData> items = element.getElementData().getItems();
		ItemData itemdata = items.get(0);
		String content = itemdata.get("content");
		int backColor = Color.BLACK;
		// A value that fails to parse is logged and the default kept: black background, white
		// text, size 40, speed 1.
		try {
			backColor = Integer.parseInt(itemdata.get("backcolor"));
			backColor -= 0x01000000;
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		int foreColor = Color.WHITE;
		try {
			foreColor = Integer.parseInt(itemdata.get("forecolor"));
			foreColor -= 0x01000000;
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		itemdata.get("font");
		float fontSize = 40;
		try {
			fontSize = Float.parseFloat(itemdata.get("fontsize"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		boolean bold = Boolean.parseBoolean(itemdata.get("bold"));
		boolean italic = Boolean.parseBoolean(itemdata.get("italic"));
		boolean underline = Boolean.parseBoolean(itemdata.get("underline"));
		boolean strikeout = Boolean.parseBoolean(itemdata.get("strikeout"));
		boolean transparent = Boolean.parseBoolean(itemdata.get("transparent"));
		String moveDirection = itemdata.get("movedirection");
		
		int speed = 1;
		try {
			speed = Integer.parseInt(itemdata.get("speed"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		
		if (transparent) {
			backColor = Color.TRANSPARENT;
		}
		
		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(fontSize);
		p.setColor(foreColor);
		
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
		int style = Typeface.NORMAL;
		if (bold) {
			style |= Typeface.BOLD;
		}
		if (italic) {
			style |= Typeface.ITALIC;
		}
		p.setTypeface(Typeface.create(font, style));
		p.setUnderlineText(underline);
		p.setStrikeThruText(strikeout);
		
		Paint.FontMetrics fm = p.getFontMetrics();
		// Strip height is descent minus top, rounded up, plus 2 px; e.g. top -38.5 and descent 9.2
		// give ceil(47.7)+2 = 50.
		int fontHeight = (int) (Math
				.ceil(fm.descent - fm.top) + 2);

		String position = element.getElementData().get("position");
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				element.width, element.height);
		// With element height 200 and strip height 50, "bottom" gives a top margin of 150 and
		// "center" gives 100-25 = 75; any other value leaves all margins at zero.
		if (position.equals(POS_BOTTOM)) {
			lp.setMargins(0, element.height - fontHeight, 0, 0);
		} else if (position.equals(POS_TOP)) {
			lp.setMargins(0, 0, 0, 0);
		} else if (position.equals(POS_MIDDLE)) {
			lp.setMargins(0, element.height / 2 - fontHeight / 2, 0, 0);
		}
		// Set after the margins are computed, so the view is one text line tall.
		lp.height = fontHeight;

		layoutable.layout(lp);
		
		ArrayList<String> lines = new ArrayList<String>();
		// The leading blank slice is floor(width / space width) spaces, e.g. 800 / 11.1 gives 72,
		// so the text scrolls in from an empty strip.
		int bankcount = (int) Math.floor(lp.width / p.measureText(" "));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bankcount; i++) {
			sb.append(" ");
		}
		lines.add(sb.toString());
		java.util.ArrayList<String> divcontent = divideContent(p, content,
				lp.width);
		lines.addAll(divcontent);
		// The header is a throwaway node; the loop appends items in order, so each index equals
		// its line position, and the last item closes the ring back to the first.
		for (int i = 0; i < lines.size(); i++) {
			ImageItem item = new ImageItem();
			item.index = i;
			item.line = lines.get(i);
			item.speed = speed;
			item.p = p;
			item.width = (int) Math.floor(lp.width + 0.5);
			item.height = (int) Math.floor(lp.height + 0.5);
			item.moveDirection = moveDirection;
			item.backColor = backColor;
			
			current.next = item;
			item.previous = current;
			
			current = item;
			if (i == lines.size() - 1) {
				item.next = header.next;
				header.next.previous = item;
			}
		}
		return header.next;
	}

	/**
	 * Grows a slice one character at a time; when character i makes it too wide, the slice is cut
	 * before i and i is retried as the start of the next slice. With 30 px characters and width
	 * 100, "abcd" gives "abc" and "d". A single character wider than the width ends the split
	 * there, and empty content gives an empty list.
	 */
	private java.util.ArrayList<String> divideContent(Paint p, String content,
			int width) {
		int istart = 0;
		int count = content.length();
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		for (int i = 0; i < count; i++) {
			float w = p.measureText(content, istart, i + 1);
			if (w > width) {
				if (istart == i) {
					return list;
				}
				list.add(content.substring(istart, i));
				istart = i;
				i--;
			} else if (i == count - 1) {
				list.add(content.substring(istart, count));
			}
		}
		return list;
	}

	/**
	 * Draws the current slice at the origin with no scroll offset applied.
	 */
	public void doDraw(Canvas canvas) {
		if (this.currentImageItem.bitmap != null) {
			canvas.drawBitmap(this.currentImageItem.bitmap, 0, 0, new Paint());
		}
	}
	
	private class DrawThread extends Thread {
		
		private volatile boolean stopRequested = false;
		
		/**
		 * Pixel shift of the current slice; negative while moving right to left, kept strictly
		 * between -width and width.
		 */
		private int offset = 0;
		
		private boolean invalidated = true;

		private ImageItem ring;

		public DrawThread() {
			super(TextInsertViewEx.class.getSimpleName() + ".DrawThread");
		}
		
		public void increaseOffset(double increase) {
			if (0 == increase) {
				return;
			}
			// Once the offset reaches a full width the neighbour has fully slid in and becomes
			// current; the callback is skipped when a one-slice ring points to itself.
			offset += increase;
			
			boolean notifyDecode = false;
			int width = getLayoutParams().width;
			if (offset <= -width) {
				if (currentImageItem.index != currentImageItem.next.index) {
					changeCallback
							.change(currentImageItem.next.index);
				}
				currentImageItem = currentImageItem.next;
				notifyDecode = true;
			}
			if (offset >= width) {
				if (currentImageItem.index != currentImageItem.previous.index) {
					changeCallback
							.change(currentImageItem.previous.index);
				}
				currentImageItem = currentImageItem.previous;
				notifyDecode = true;
			}
			// Java's remainder keeps the sign: with width 800, -800 becomes 0 and -801 becomes -1,
			// so the new slice continues from the left edge.
			offset %= width;
			
			if (notifyDecode) {
				currentImageItem.notifyDecode();
			}
			invalidated = true;
		}
		
		private void doDraw(Canvas canvas) {
			if (canvas == null) {
				return;
			}
			
			int offset = this.offset;
			Paint p = new Paint();
			// Clearing first is needed because the surface is translucent and old pixels would
			// otherwise remain.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			
			ViewGroup.LayoutParams params = getLayoutParams();
			if (currentImageItem.bitmap != null) {
				canvas.drawBitmap(currentImageItem.bitmap, 
					new Rect(0, 0, params.width, params.height), 
					new Rect(offset, 0, params.width + offset, params.height), p);
			}
			// A positive offset leaves a gap on the left, filled by the previous slice at
			// [offset-width, offset); with width 800 and offset -300, the next slice fills the
			// right side instead: current at -300..500, next at 500..1300.
			if (offset > 0) {
				if (currentImageItem.previous.bitmap != null) {
					canvas.drawBitmap(
							currentImageItem.previous.bitmap,
							new Rect(0, 0, params.width,
									params.height),
							new Rect(offset - params.width, 0, offset,
									params.height), p);
				}
			}
			if (offset < 0) {
				if (currentImageItem.next.bitmap != null) {
					canvas
						.drawBitmap(
								currentImageItem.next.bitmap,
								new Rect(0, 0, params.width,
										params.height),
								new Rect(params.width + offset, 0, params.width * 2
										+ offset, params.height), p);
				}
			}
		}

		@Override
		public void run() {
			try {
				// The ring is built on this thread, then the first slice is reported and its
				// render is started.
				currentImageItem = buildImageItemCircle(element);
				ring = currentImageItem;
				if (currentImageItem == null)
					return;
				
				changeCallback.change(currentImageItem.index);
				
				currentImageItem.notifyDecode();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			while (stopRequested == false) {
				if (invalidated) {
					Canvas canvas = null;
					try {
						// lockCanvas can return null, which doDraw ignores; posting in finally
						// releases the surface even if drawing throws.
						synchronized (holder) {
							canvas = holder.lockCanvas();
							doDraw(canvas);
						}
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					} finally {
						if (canvas != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
					invalidated = false;
				}

				// Speed is pixels per 20 ms tick; any direction other than "rl" or "lr" gives
				// zero, so the text stays still.
				int speed = 0;
				if (currentImageItem.moveDirection.equals("rl")) {
					speed = -currentImageItem.speed;
				} else if (currentImageItem.moveDirection.equals("lr")) {
					speed = currentImageItem.speed;
				}
				increaseOffset(speed);
				invalidated = true;

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			
			// Runs only after the loop exits, so this thread's own ring is torn down on the draw thread.
			if (ring != null) {
				ring.cleanAndDestroy();
			}
			// Cleared only when it still points into the ring just torn down, where next is now
			// null.
			if (currentImageItem != null && currentImageItem.next == null) {
				currentImageItem = null;
			}
		}
		
		/**
		 * The interrupt wakes the loop's sleep so the stop flag is seen without waiting a full
		 * tick.
		 */
		public synchronized void requestStop() {
			stopRequested = true;
			this.interrupt();
		}
		
		/**
		 * Called from decode threads so a freshly rendered bitmap gets drawn.
		 */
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
			if (startWhenSurfaceOk) {
				try {
					// Starts the thread that start() created while the surface was missing.
					drawThread.start();
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceOk = false;
			// Drops any waiting start, so start() must be called again after the surface returns.
			startWhenSurfaceOk = false;
			if (drawThread != null) {
				try {
					drawThread.requestStop();
					drawThread = null;
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}

	}

}
