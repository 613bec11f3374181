/*
 * Shows scrolling text over other content. A background draw thread takes the element's items in
 * turn and renders each item's content once into a bitmap padded by one view width on both sides.
 * Every 50 ms it copies a view-wide window of that bitmap onto the surface and moves the window's
 * X offset by the item's speed. When a pass ends, the next item is built, layout params with the
 * text height go to the Ilayoutable, and IChangeCallback receives the shown item's index. start
 * may run before the surface exists, in which case surfaceCreated starts the thread, and
 * surfaceDestroyed stops it.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TextInsertView extends SurfaceView {
	private static final String POS_TOP = "top";
	private static final String POS_MIDDLE = "center";
	private static final String POS_BOTTOM = "bottom";

	private SurfaceHolder holder;
	private DrawThread drawThread;
	private boolean surfaceOk = false;
	/**
	 * Set by start while the surface is missing, so that surfaceCreated starts the pending thread.
	 */
	private boolean startWhenSurfaceOK = false;

	private TextItem currentItem = null;
	/**
	 * Index of the next item to build, not of the shown one: buildTextItem wraps it modulo the
	 * item count and then increments it, so the shown item is index - 1.
	 */
	private int index = 0;
	/**
	 * Volatile because pause writes it on the caller's thread while the draw loop reads it; a
	 * paused loop keeps sleeping in 50 ms steps without drawing or advancing.
	 */
	private volatile boolean paused = false;
	private Ilayoutable layoutable;
	private IChangeCallback changeCallback;
	Element element;

	public TextInsertView(Context context, Ilayoutable layoutable) {
		super(context);

		this.layoutable = layoutable;
		this.setZOrderOnTop(true);
		holder = this.getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);

		holder.addCallback(new SurfaceHolderCallback());
	}

	public void setElement(Element e) {
		element = e;
	}

	public void setChangeCallback(IChangeCallback callback) {
		changeCallback = callback;
	}

	/**
	 * Any running thread is asked to stop first, and a new Thread object is made because a Java
	 * Thread can be started only once.
	 */
	public void start() {
		this.stop(); // 首先停止

		drawThread = new DrawThread();

		if (surfaceOk) {
			drawThread.start();
		} else {
			startWhenSurfaceOK = true; // 等待surface创建完毕时，启动播放
		}
		paused = false;
	}

	public void stop() {
		try {
			if (drawThread != null) {
				// The old thread exits once it sees the flag or its sleep is interrupted; clearing
				// the field at once makes doDraw skip drawing even before that.
				drawThread.requestStop(); // 请求退出，但并不一定立即退出
				drawThread = null;
			}
		} catch (Exception e) {
			Log.e("TextInsertView.stop", e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	public void pause() {
		paused = true;
	}

	/**
	 * Renders the current window into a temporary bitmap sized by the layout params, then draws it
	 * at the view's position in the window; nothing is drawn without a thread or item bitmap, or
	 * when either size is zero or less.
	 */
	public void doDraw(Canvas canvas) {
		if (drawThread != null && currentItem != null && currentItem.bitmap != null) {
			// 从线程里把绘制好的位图复制过来
			ViewGroup.LayoutParams p = this.getLayoutParams();
			if ((p.width <= 0) || (p.height <= 0))
				return;

			Bitmap tmpBitmap = Bitmap.createBitmap(p.width, p.height,
					Config.ARGB_8888);
			Canvas tmpC = new Canvas(tmpBitmap);
			drawThread.copyImage(tmpC);

			// 把此图复制到本视图在窗口中的位置
			int[] xy = new int[2];
			this.getLocationInWindow(xy);
			Rect rsDest = new Rect(xy[0], xy[1], xy[0] + p.width, xy[1]
					+ p.height);
			Rect rsSrc = new Rect(0, 0, p.width, p.height);
			Paint paInt = new Paint();
			canvas.drawBitmap(tmpBitmap, rsSrc, rsDest, paInt);

			tmpBitmap.recycle();
		}
	}

	private void buildTextItem() {
		ElementData ed = element.getElementData();

		List<ItemData> idList = ed.getItems();
		if ((idList == null) || (idList.size() == 0)) {
			currentItem = null;
			return;
		}

		// Cycles through the items: with 3 items, index 3 wraps to 0.
		index = index % idList.size(); // 序列环循

		ItemData isCurrent = idList.get(index);
		++index;

		String content = isCurrent.get("content");

		int bpColor = Color.BLACK;
		try {
			String s = isCurrent.get("backcolor");
			bpColor = Integer.parseInt(s) - 0X1000000;
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}

		int fgColor = Color.WHITE;
		try {
			String s = isCurrent.get("forecolor");
			fgColor = Integer.parseInt(s) - 0X1000000;
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}

		isCurrent.get("font");
		float fontsize = 40;
		try {
			String s1 = isCurrent.get("fontsize");
			fontsize = Float.parseFloat(s1);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}

		boolean bold = Boolean.parseBoolean(isCurrent.get("bold"));
		boolean italic = Boolean.parseBoolean(isCurrent.get("italic"));
		boolean underline = Boolean.parseBoolean(isCurrent.get("underline"));
		boolean strikeout = Boolean.parseBoolean(isCurrent.get("strikeout"));
		boolean transparent = Boolean.parseBoolean(isCurrent
				.get("transparent"));

		String movedirection = isCurrent.get("movedirection");
		int speed = 1;
		try {
			String s2 = isCurrent.get("speed");
			speed = Integer.parseInt(s2);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		String frequency = null;
		try {
			frequency = isCurrent.get("frequency");
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}

		// A transparent item ignores any parsed background color.
		if (transparent)
			bpColor = Color.TRANSPARENT;

		Bitmap bitmap = null;

		// 构造Paint以测量文本的长宽
		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(fontsize);
		p.setColor(fgColor);
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
		int s1 = Typeface.NORMAL;
		if ((bold))
			s1 |= Typeface.BOLD;
		if ((italic))
			s1 |= Typeface.ITALIC;
		font = Typeface.create(font, s1);
		p.setTypeface(font);
		p.setUnderlineText(underline);
		p.setStrikeThruText(strikeout);

		// 计算出字符高度
		FontMetrics fm = p.getFontMetrics();
		// Height from the top of the tallest glyph to the descent plus 2 px, for example descent
		// 10 and top -42 give 54.
		int textHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

		String pos = element.getElementData().get("position");
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				element.width, element.height);
		// Places the text strip at the bottom, top or middle of the element; any other position
		// value leaves margins at zero.
		if (POS_BOTTOM.equals(pos)) {
			lp.setMargins(0, element.height - textHeight, 0, 0);
		} else if (POS_TOP.equals(pos)) {
			lp.setMargins(0, 0, 0, 0);
		} else if (POS_MIDDLE.equals(pos)) {
			lp.setMargins(0, element.height / 2 - textHeight / 2, 0, 0);
		}
		lp.height = textHeight;
		layoutable.layout(lp);

		// 只有正向移动和反向移动才适用
		if ("rl".equalsIgnoreCase(movedirection)
				|| ("lr".equalsIgnoreCase(movedirection))) {
			float textWidth = p.measureText(content);
			// 需要创建更大的图以存放更多的内容
			bitmap = Bitmap.createBitmap(
					(int) (Math.floor(textWidth + 0.5) + lp.width * 2),
					(int) (Math.floor(lp.height + 0.5)), Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);

			c.drawColor(bpColor);
			// 把文字作标不变。多出的部分已经是背景
			c.drawText(content, lp.width, -p.getFontMetrics().ascent, p);
		}

		TextItem textItem = new TextItem();
		textItem.bitmap = bitmap;
		textItem.speed = speed;
		textItem.moveDirection = movedirection;
		
		try {
			// "3|10" gives frequency 3 and frequencyTime 10 seconds; a malformed value leaves the
			// fields at zero, which turns pass counting off.
			if (!TextUtils.isEmpty(frequency)) {
				String[] sArray = frequency.split("\\|");
				if (sArray.length >= 2) {
					textItem.frequency = Integer.parseInt(sArray[0]);
					textItem.frequencyTime = Integer.parseInt(sArray[1]);
				}
			}
		} catch (Exception e) {
		}
		
		currentItem = textItem;
	}

	class DrawThread extends Thread {
		private volatile boolean stopRequested = false;
		/**
		 * Example: with a 2800 px bitmap and 800 px view, offset runs between 0 and 2000.
		 */
		private int offset = 0; // 当前显示区域在位图中的X位置

		/**
		 * Counts finished passes; it is not reset when a new item is built.
		 */
		private int nNow = 0;
		private Timer timer;
		
		public DrawThread() {
			super("TextView.DrawThread");
		}

		/**
		 * Synchronized with the timer handling; the interrupt wakes the thread from sleep, and the
		 * InterruptedException then ends its loop.
		 */
		public synchronized void requestStop() {
			stopRequested = true;
			interrupt();
			
			try {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			} catch (Exception e) {
			}
		}

		/**
		 * rl starts with the window on the blank left padding so the text enters from the right;
		 * lr starts at the far right end and moves back.
		 */
		private void initializeOffset() {
			if ((currentItem == null) || (currentItem.bitmap == null))
				return;

			ViewGroup.LayoutParams p = getLayoutParams();

			if (currentItem.moveDirection.equalsIgnoreCase("rl")) {
				offset = 0;
			} else if (currentItem.moveDirection.equalsIgnoreCase("lr")) {
				offset = currentItem.bitmap.getWidth() - p.width;
			}
		}

		/**
		 * Advances offset by speed per tick, so speed 2 moves 40 px per second at 50 ms ticks.
		 * Returns true when the next item should be built.
		 */
		private boolean finished() {
			boolean finish = false;
			ViewGroup.LayoutParams p = getLayoutParams();
			if (currentItem.moveDirection.equalsIgnoreCase("lr")) {
				offset -= currentItem.speed;
				finish = (offset <= 0);
				// After the counted passes are reached, holds the window at the end of the run
				// instead of finishing, until the timer resets nNow.
				if ((currentItem.frequency > 0) && ((nNow >= currentItem.frequency)
						&& finish)
						) {
					offset = 0;
					finish = false;
				}
			} else if (currentItem.moveDirection.equalsIgnoreCase("rl")) {
				offset += currentItem.speed;
				finish = (offset >= (currentItem.bitmap.getWidth() - p.width));
				if ((currentItem.frequency > 0) && ((nNow >= currentItem.frequency)
						&& finish)
						) {
					offset = currentItem.bitmap.getWidth() - p.width;
					finish = false;
				}
			}

			// While nNow is below frequency each pass returns true and the next item is built; the
			// pass that makes nNow equal frequency returns false and schedules a one-time reset.
			// Example: frequency 2 and frequencyTime 5 hold the second pass at its end for 5
			// seconds, then scroll that item again.
			if (finish) {
				if (currentItem.frequency > 0) {
					++nNow;
					if (nNow == currentItem.frequency) {
						try {
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
						} catch (Exception e) {
							
						}
						
						// 达到次数后停留frequencyTime秒，再重新开始滚动
						timer = new Timer();
						timer.schedule(new TimerTask(){
							@Override
							public void run() {
								nNow = 0;
								initializeOffset();
							}
						}, currentItem.frequencyTime * 1000);
						return false;
					}
					else return true;
				}
				else
					return true;
			} else
				return false;
		}

		/**
		 * Copies the window at offset, one view wide, after clearing the canvas so translucent
		 * backgrounds do not build up.
		 */
		private void copyImage(Canvas c) {
			Rect r = new Rect();
			ViewGroup.LayoutParams p = getLayoutParams();

			if (currentItem.moveDirection.equalsIgnoreCase("rl")
					|| currentItem.moveDirection.equalsIgnoreCase("lr")) {
				r.set(offset, 0, offset + p.width, p.height);
			}

			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			c.drawBitmap(currentItem.bitmap, r,
					new Rect(0, 0, p.width, p.height), new Paint());
		}

		@Override
		public void run() {
			// The first item is built on the draw thread, so layout and callback happen once it
			// starts.
			buildTextItem();
			initializeOffset();
			// callback, 第一次改变
			if ((changeCallback != null) && (currentItem != null)) {
				// index already points past the shown item, so one is subtracted, wrapping to the
				// last item when negative.
				int curindex = index - 1;
				curindex = (curindex < 0) ? (curindex + element.getElementData().getItems().size())
						: (curindex);

				changeCallback.change(curindex);
			}

			while (!stopRequested) {
				try {
					if (!paused) {
						if ((currentItem != null) && (currentItem.bitmap != null)) {
							Canvas c = null;
							try {
								synchronized (holder) {
									// The canvas is posted in finally only when locking gave one,
									// so a failed copy still releases the surface.
									c = holder.lockCanvas();
									// 把文字内容以偏移方式画出
									copyImage(c);
								}
							} catch (Exception e) {
								PlayerLogWriter.getLogWriter().log(e);
							} finally {
								if (c != null)
									holder.unlockCanvasAndPost(c);
							}

							// A finished pass builds the next item and resets the offset, then
							// reports the new item's index modulo the item count.
							if (finished()) {
								if (element.getElementData().getItems().size() != 0)
									buildTextItem();
								initializeOffset();

								// callback, 改变
								if ((changeCallback != null) && (currentItem != null)) {
									changeCallback.change((index - 1 + element.getElementData()
											.getItems().size()) % element.getElementData().getItems().size());
								}
							}
						} else {
							// With no item or no bitmap the loop retries the next item every tick.
							buildTextItem();
							initializeOffset();
						}
					}

					// The 50 ms sleep sets the scroll rate and is where requestStop's interrupt
					// lands.
					Thread.sleep(50);// 减少CPU时间
				} catch (InterruptedException ie) {
					PlayerLogWriter.getLogWriter().log(ie);
					break;
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}

			// Cleared on exit so doDraw and later builds see no stale item.
			currentItem = null;
		}
	}

	// SurfaceHolder的监听器
	private class SurfaceHolderCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Starts the thread that start left pending when the surface was not ready yet.
			surfaceOk = true;
			if (startWhenSurfaceOK) {
				try {
					if (drawThread != null)
						drawThread.start();
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The surface cannot be drawn on anymore, so the draw thread is asked to stop; start
			// must be called again after the surface returns.
			surfaceOk = false;

			stop();
		}
	}

	/**
	 * One built item: its prepared bitmap, per-tick step in pixels, direction, and the pass count
	 * with its hold time in seconds.
	 */
	private class TextItem {
		public Bitmap bitmap;
		public int speed;
		public String moveDirection = "rl";
		public int frequency;
		public int frequencyTime;
	}

	/**
	 * Receives the layout params for the text strip each time an item is built.
	 */
	public interface Ilayoutable {
		void layout(FrameLayout.LayoutParams p);
	}

	/**
	 * Called from the draw thread, not the UI thread.
	 */
	public interface IChangeCallback {
		/*
		 * 变到下一个文字后的回调
		 * 
		 * index 变到第几个了
		 */
		void change(int index);
	}
}
