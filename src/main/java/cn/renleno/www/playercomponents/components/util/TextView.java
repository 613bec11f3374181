/*
 * Renders the text items of an element as bitmaps and scrolls them on a translucent surface from a
 * background thread. buildTextItem reads the next item's properties, lays the text into a bitmap
 * sized for its move direction and stores it as currentItem. The draw thread copies a view-sized
 * window of that bitmap to the surface every 50 ms and moves an offset until the item has made its
 * set number of passes. It then builds the next item and reports its position through the change
 * callback. start and stop create and retire the thread, and the surface callbacks hold a start
 * back until the surface exists.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字组件
 */
public class TextView extends SurfaceView {
	private IChangeCallback changeCallback;
	/**
	 * Starts a thread that start() created before the surface existed, and stops drawing when the
	 * surface is destroyed.
	 */
	private class SurfaceHolderCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceOk = true;
			if (startWhenSurfaceOK) {
				try {
					if (drawThread != null)
						drawThread.start();
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceOk = false;
			stop();
		}

	}

	class DrawThread extends Thread {
		/**
		 * Set from other threads and read by the draw loop, so it is volatile; the interrupt in
		 * requestStop also cuts short the 50 ms sleep.
		 */
		private volatile boolean requestStop = false;
		/**
		 * Pixel position of the visible window inside the item bitmap along the scroll axis; count
		 * holds the passes the current item has completed.
		 */
		private int offset = 0;
		private int count = 0;

		synchronized public void requestStop() {
			requestStop = true;
			interrupt();
		}

		public DrawThread() {
			super("TextView.DrawThread");
		}

		/**
		 * rl and bt start at 0 and grow, while lr and tb start at the far end and shrink; for
		 * example, a 1000 px wide lr bitmap in a 200 px view starts at 800. Other directions keep
		 * the old offset.
		 */
		private void initializeOffset() {
			if (currentItem == null)
				return;
			if (currentItem.bitmap == null)
				return;
			ViewGroup.LayoutParams params = getLayoutParams();
			if (currentItem.moveDirection.equalsIgnoreCase("s"))
				offset = 0;
			else if (currentItem.moveDirection.equalsIgnoreCase("rl"))
				offset = 0;
			else if (currentItem.moveDirection.equalsIgnoreCase("lr"))
				offset = currentItem.bitmap.getWidth() - params.width;
			else if (currentItem.moveDirection.equalsIgnoreCase("tb"))
				offset = currentItem.bitmap.getHeight() - params.height;
			else if (currentItem.moveDirection.equalsIgnoreCase("bt"))
				offset = 0;
		}

		/**
		 * Advances offset by speed and reports whether the item has made all its passes. With
		 * times 2, the first threshold hit sets count to 1, resets the offset and returns false;
		 * the second hit clears count and returns true.
		 */
		private boolean finished() {
			boolean threshold = false;
			ViewGroup.LayoutParams params = getLayoutParams();

			if (currentItem.moveDirection.equalsIgnoreCase("s")) {
				// Static text does not move, so offset only acts as a timer: a 200 px wide bitmap
				// at speed 1 stays for at least 200 frames of 50 ms, about 10 s.
				offset += currentItem.speed;
				threshold = offset >= currentItem.bitmap.getWidth();
			} else if (currentItem.moveDirection.equalsIgnoreCase("lr")) {
				offset -= currentItem.speed;
				threshold = offset <= 0;
			} else if (currentItem.moveDirection.equalsIgnoreCase("rl")) {
				offset += currentItem.speed;
				// The rl bitmap has a view-width blank margin on each side, so the pass ends when
				// the window reaches the right margin and the text has fully left the view.
				threshold = offset >= (currentItem.bitmap.getWidth() - params.width);
			} else if (currentItem.moveDirection.equalsIgnoreCase("tb")) {
				offset -= currentItem.speed;
				threshold = offset <= 0;
			} else if (currentItem.moveDirection.equalsIgnoreCase("bt")) {
				offset += currentItem.speed;
				threshold = offset >= (currentItem.bitmap.getHeight() - params.height);
			}
			if (threshold) {
				count++;
				if (count >= currentItem.times) {
					count = 0;
					return true;
				} else
					initializeOffset();
			}
			return false;
		}

		/**
		 * Clears the canvas to transparent before drawing, so the translucent surface does not
		 * keep the previous frame; for s the window is the bitmap's top-left corner.
		 */
		private void copyImage(Canvas c) {
			Rect src = new Rect();
			ViewGroup.LayoutParams params = getLayoutParams();
			if (currentItem.moveDirection.equalsIgnoreCase("s"))
				src.set(0, 0, params.width, params.height);
			else if (currentItem.moveDirection.equalsIgnoreCase("rl") || currentItem.moveDirection.equalsIgnoreCase("lr"))
				src.set(offset, 0, offset + params.width, params.height);
			else if (currentItem.moveDirection.equalsIgnoreCase("tb") || currentItem.moveDirection.equalsIgnoreCase("bt"))
				src.set(0, offset, params.width, offset + params.height);
			c.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			c.drawBitmap(currentItem.bitmap, src, new Rect(0, 0, params.width, params.height), new Paint());
		}

		@Override
		public void run() {
			buildTextItem();
			initializeOffset();
			if (changeCallback != null && currentItem != null) {
				// buildTextItem has already advanced index, so index - 1 is the position of the
				// item just built.
				int curindex = index - 1;
				if (curindex < 0)
					curindex += element.getElementData().getItems().size();
				changeCallback.change(curindex);
			}
			while (!requestStop) {
				try {
					if (!paused) {
						// With an empty list or a null bitmap, the loop tries the next item on
						// every cycle instead of drawing.
						if (currentItem == null || currentItem.bitmap == null) {
							buildTextItem();
							initializeOffset();
							if (changeCallback != null && currentItem != null)
								changeCallback.change((index - 1) % element.getElementData().getItems().size());
						} else {
							Canvas canvas = null;
							try {
								synchronized (holder) {
									canvas = holder.lockCanvas();
									copyImage(canvas);
								}
							} catch (Exception e) {
								ComponentLogWriter.getLogWriter().log(e);
							} finally {
								// The canvas is posted in finally, so a failed copy never leaves
								// the surface locked.
								if (canvas != null)
									holder.unlockCanvasAndPost(canvas);
							}
							// finished both moves the offset and tests for the end, so it runs
							// once per drawn frame.
							if (finished()) {
								buildTextItem();
								initializeOffset();
								if (changeCallback != null)
									changeCallback.change((index - 1) % element.getElementData().getItems().size());
							}
						}
					}
					// Gives about 20 frames per second; while paused the loop only sleeps, so the
					// item and offset stay where they were.
					sleep(50);
				} catch (InterruptedException ie) {
					ComponentLogWriter.getLogWriter().log(ie);
					// requestStop interrupts the thread, so the loop ends here at once instead of
					// waiting to test the flag again.
					break;
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			// Clearing the item makes doDraw draw nothing once the thread has ended.
			currentItem = null;
		}
	}

	private SurfaceHolder holder;
	private DrawThread drawThread;
	/**
	 * Source of the item list; buildTextItem reads it without a null check, so it must be set
	 * before start.
	 */
	Element element;
	private boolean surfaceOk = false;
	private boolean startWhenSurfaceOK = false;
	private TextItem currentItem = null;
	/**
	 * Position of the next item to build; setIndex before start chooses the first item shown.
	 */
	private int index = 0;
	private volatile boolean paused = false;

	public void setIndex(int index) {
		this.index = index;
	}

	public TextView(Context context) {
		super(context);
		// A top z-order and a translucent format let transparent item backgrounds show what lies
		// beneath.
		setZOrderOnTop(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(new SurfaceHolderCallback());
	}

	public void setElement(Element element) {
		this.element = element;
	}
	
	public void setChangeCallback(IChangeCallback callback) {
		changeCallback = callback;
	}

	public void start() {
		// A Thread object can run only once, so every start retires the old thread and makes a new
		// one, which surfaceCreated starts if the surface is not ready yet.
		stop();
		drawThread = new DrawThread();
		if (surfaceOk)
			drawThread.start();
		else
			startWhenSurfaceOK = true;
		paused = false;
	}

	public void stop() {
		try {
			if (drawThread != null) {
				// requestStop only signals the thread; it does not wait for it to exit.
				drawThread.requestStop();
				drawThread = null;
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	public void pause() {
		paused = true;
	}

	/**
	 * Renders the current frame into a temporary view-sized bitmap and draws it at the view's
	 * position in the window on the given canvas.
	 */
	public void doDraw(Canvas canvas) {

		if (drawThread != null && currentItem != null && currentItem.bitmap != null) {
			ViewGroup.LayoutParams params = getLayoutParams();
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);

			drawThread.copyImage(c);

			int[] location = new int[2];

			getLocationInWindow(location);

			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
		}
	}

	/**
	 * Reads the item at index and advances index. Each number that cannot be parsed is logged and
	 * falls back to a black back color, a white fore color, size 40, speed 1 or times 1.
	 */
	private void buildTextItem() {
		ElementData elementData = element.getElementData();
		List<ItemData> datas = elementData.getItems();
		if (datas == null || datas.size() == 0) {
			currentItem = null;
			return;
		}
		index %= datas.size();
		ItemData itemData = datas.get(index);
		index++;
		String content = itemData.get("content");
		int backColor = android.graphics.Color.BLACK;
		try {
			// A full alpha byte is added to the parsed value, so 255 becomes 0xFF0000FF, opaque
			// blue.
			backColor = Integer.parseInt(itemData.get("backcolor")) + 0xff000000;
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		int foreColor = android.graphics.Color.WHITE;
		try {
			foreColor = Integer.parseInt(itemData.get("forecolor")) + 0xff000000;
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		itemData.get("font");
		float fontSize = 40.0f;
		try {
			fontSize = Float.parseFloat(itemData.get("fontsize"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		boolean bold = Boolean.parseBoolean(itemData.get("bold"));
		boolean italic = Boolean.parseBoolean(itemData.get("italic"));
		boolean underline = Boolean.parseBoolean(itemData.get("underline"));
		boolean strikeout = Boolean.parseBoolean(itemData.get("strikeout"));
		boolean transparent = Boolean.parseBoolean(itemData.get("transparent"));
		String moveDirection = itemData.get("movedirection");
		int speed = 1;
		try {
			speed = Integer.parseInt(itemData.get("speed"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		int times = 1;
		try {
			times = Integer.parseInt(itemData.get("times"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

		if (transparent)
			backColor = 0;
		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(fontSize);
		p.setColor(foreColor);
		Typeface t = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
		int tstyle = Typeface.NORMAL;
		if (bold)
			tstyle |= Typeface.BOLD;
		if (italic)
			tstyle |= Typeface.ITALIC;
		p.setTypeface(Typeface.create(t, tstyle));
		p.setUnderlineText(underline);
		p.setStrikeThruText(strikeout);
		Bitmap bmp = null;
		ViewGroup.LayoutParams params = getLayoutParams();
		// Static text is wrapped to the view width and drawn from the top; lines that would start
		// below the view height are skipped.
		if (moveDirection.equalsIgnoreCase("s")) {
			List<String> list = new ArrayList<String>();
			getTextHeight(params.width, p, list, content);
			bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			c.drawColor(backColor);
			Paint.FontMetrics fm = p.getFontMetrics();
			// Line height is descent minus top, rounded up, plus 2 px; for top -38 and descent 10
			// it is 50.
			int fontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
			for (int i = 0; i < list.size() && i * fontHeight <= params.height; i++) {
				int y = (int) (i * fontHeight - p.getFontMetricsInt().ascent);
				c.drawText(list.get(i), 0, y, p);
			}
		}
		if (moveDirection.equalsIgnoreCase("rl") || moveDirection.equalsIgnoreCase("lr")) {
			float width = p.measureText(content);
			// The text is capped at 20000 px by cutting the string to the characters that fit. The
			// bitmap adds a view width on each side, so 1000 px of text in a 200 px view gives a
			// 1400 px bitmap.
			if (width > 20000) {
				width = 20000;
				int stringcount = p.breakText(content, true, 20000, null);
				content = content.substring(0, stringcount);
			}
			bmp = Bitmap.createBitmap((int) (Math.floor(width + 0.5) + params.width * 2),
					(int) Math.floor(params.height + 0.5), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			c.drawColor(backColor);
			// The baseline sits at -ascent, so the glyph tops touch the bitmap top.
			c.drawText(content, params.width, -p.getFontMetrics().ascent, p);
		}
		if (moveDirection.equalsIgnoreCase("tb") || moveDirection.equalsIgnoreCase("bt")) {
			List<String> list = new ArrayList<String>();
			Paint.FontMetrics fm = p.getFontMetrics();
			int fontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
			// Vertical text is wrapped into lines stacked below a blank band one view high, with
			// another such band at the bottom, so it scrolls fully in and out.
			float height = getTextHeight(params.width, p, list, content);
			if (height > 10000) {
				height = 10000;
				int count = (int) Math.floor(10000 / height);
				int stringcount = p.breakText(content, true, params.width * count, null);
				content = content.substring(0, stringcount);
			}
			bmp = Bitmap.createBitmap((int) (Math.floor(params.width + 0.5)),
					(int) (Math.floor(height + 0.5) + params.height * 2), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			c.drawColor(backColor);
			for (int i = 0; i < list.size(); i++) {
				c.drawText(list.get(i), 0, params.height + i * fontHeight - p.getFontMetricsInt().ascent, p);
			}
		}
		// A direction that matches none of the branches leaves bitmap null, which the draw loop
		// treats as an item to skip.
		TextItem i = new TextItem();
		i.bitmap = bmp;
		i.speed = speed;
		i.times = times;
		i.moveDirection = moveDirection;
		currentItem = i;
	}

	/**
	 * Splits content at newlines or before the character that would overflow width, adds the lines
	 * to list and returns line count times line height. A single character wider than width ends
	 * the split. For example, "abc\nde" gives "abc" and "de".
	 */
	private float getTextHeight(int width, Paint p, List<String> list, String content) {
		int istart = 0;
		Paint.FontMetrics fm = p.getFontMetrics();
		int fontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
		int count = content.length();
		for (int i = 0; i < count; i++) {
			if (content.charAt(i) == '\n') {
				list.add(content.substring(istart, i));
				istart = i + 1;
				continue;
			}
			float w = p.measureText(content, istart, i + 1);
			if (w > width) {
				if (istart == i)
					break;
				list.add(content.substring(istart, i));
				istart = i;
				// Stepping i back measures the overflowing character again as the first of the
				// next line.
				i--;
				continue;
			}
			if (i == count - 1)
				list.add(content.substring(istart, count));
		}
		return list.size() * fontHeight;
	}

	/**
	 * Speed is pixels moved per frame and times is the number of passes before the next item.
	 */
	private class TextItem {
		public Bitmap bitmap;
		public int speed;
		public int times;
		public String moveDirection = "rl";
	}
	
	/**
	 * Receives the list position of each item as it becomes current; it is called on the draw
	 * thread.
	 */
	public interface IChangeCallback {
		public void change(int index);
	}
}
