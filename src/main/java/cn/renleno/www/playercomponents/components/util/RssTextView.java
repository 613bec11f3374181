/*
 * Shows RSS-style text in one TextView inside a FrameLayout and scrolls each string with
 * ObjectAnimator1, cycling through RssTextObject items built from the element's items. init builds
 * the item list and starts one DataServer thread per item; each thread polls iDataProvider and
 * writes fresh text into matching items while holding their semaphore. play sets the current
 * string and raises isplayanim, and the pre-draw listener then sizes the TextView and starts the
 * animation. Each change() callback from the animator moves the handler through the current item's
 * rsscontentArray strings and then on to the next item, wrapping around at the end. The element is
 * told it is complete when the last string of the last item is reached.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programdata.RssTextObject;
import cn.renleno.www.playercomponents.components.RssText;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.List;

public class RssTextView extends FrameLayout implements ObjectAnimator1.TextChangeCallBack {

	/**
	 * Direction codes chosen by setViewInfo from moveDirection values "s", "lr", "rl", "tb" and
	 * "bt".
	 */
	public static final int standstill = -1;// 静止
	public static final int l2r = 1;// 从左往右
	public static final int r2l = 16;// 从右往左
	public static final int t2b = 256;// 从上往下
	public static final int b2t = 4096;// 从下往上

	/**
	 * 两帧之间的时间
	 */
	private long frameDelay = 1;
	/**
	 * 文字移动的次数
	 */
	private int repeatCount = 0;

	/**
	 * 动画
	 */
	private ObjectAnimator1 anim;
	/**
	 * 文字的宽度
	 */
	private int text_width = 0;
	/**
	 * 文字的高度
	 */
	private int text_height = 0;
	/**
	 * RSS的绘制画笔
	 */
	private TextPaint paint;
	/**
	 * 缓存图片
	 */
	private Bitmap bitmap;
	/**
	 * RSS内容的滚动延时
	 */
	private int defaultDelay = 1000;
	/**
	 * 开始动画标志
	 */
	private boolean isplayanim = false;
	/**
	 * RSS动画类型
	 */
	private int animtype = standstill;
	/**
	 * 显示RSS文字的TextView
	 */
	private TextView textview;
	/**
	 * 要循环播放的数据集合
	 */
	private List<RssTextObject> contents;
	/**
	 * 当前播放标志
	 */
	private int index = 0;
	/**
	 * subindex counts down the strings of the current item still to show, and curSize holds that
	 * item's total, so curSize - subindex is the string now shown. For example, with curSize 3,
	 * subindex 3 shows string 0, and two changes later subindex 1 shows string 2.
	 */
	private int subindex = 0;
	private int curSize = 0;
	/**
	 * 处理事件
	 */
	private Handler handler;
	/**
	 * 拥有播放RSS Text 的元素
	 */
	private Element element;
	/**
	 * 所属RSSText对象
	 */
	private RssText titleNode;
	/**
	 * 获取欲要的文字的方法
	 */
	private IDataProvider iDataProvider;
	/**
	 * 绘制前开始动画的监听
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	/**
	 * 定时获取数据的集合
	 */
	private ArrayList<DataServer> servers = new ArrayList<DataServer>();
	/**
	 * 绘制高度比例
	 */
	private float hRate = 1;

	public void setTitleNode(RssText titleNode) {
		this.titleNode = titleNode;
	}

	public RssTextView(Context context) {
		super(context);
		textview = new TextView(context);
		// 去掉字体上下的额外留白
		textview.setIncludeFontPadding(false);
		addView(textview);
		contents = new ArrayList<RssTextObject>();
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Message 1 comes from change(), once for each finished pass of the animator.
				if (msg.what == 1) {
					if (contents != null) {
						// Fires while the last string of the last item is still showing. With 2
						// items, index 1 and subindex 1 it reports completion; subindex then drops
						// to 0 and index wraps to 0.
						if (index >= contents.size() - 1 && subindex <= 1) {
							element.onComplete(
									element.getElementData().get("id"),
									contents.isEmpty());
						}
						// The count drops before the check, so reaching 0 moves to the next item,
						// refreshes its data with updateRssData and resets both counters to its
						// string count.
						subindex--;
						if (subindex <= 0 && contents.size() > 0) {
							index += 1;
							// The modulo wraps back to the first item after the last one.
							index = index % contents.size();
							RssTextObject textobject = contents.get(index);
							setViewInfo(textobject);
							textobject.updateRssData();
							subindex = textobject.rsscontentArray.size();
							curSize = subindex;
						}
						if (!contents.isEmpty()) {
							RssTextObject textobject = contents.get(index);
							setViewInfo(textobject);
							// An item with no strings is shown as empty text.
							if (curSize == 0) {
								textobject.curstring = getText("", paint, 40000);
							} else {
								textobject.curstring = getText(
										textobject.rsscontentArray.get(curSize
												- subindex), paint, 40000);
							}
							textview.setText(textobject.curstring);
							// playAnim stops the previous animator and builds a new one for the
							// new string.
							playAnim(animtype, frameDelay, repeatCount);
						}
					}
				}
				return false;
			}
		});
		ViewTreeObserver vto = textview.getViewTreeObserver();
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// isplayanim is set by startAnim and cleared here, so the start happens on a
				// single pre-draw only. On the first play anim is still null, so resetTextViewSize
				// returns at once and the animation really starts through playAnim below.
				if (isplayanim) {// 如果要开始动画，则做回调
					if (textview != null) {
						resetTextViewSize();
						isplayanim = false;
						if (animtype == l2r) {
							textview.setTranslationX(textview.getWidth());
						}
						if (animtype == r2l) {
							textview.setTranslationX(textview.getWidth());
						}
						if (animtype == t2b) {
							textview.setTranslationY(textview.getHeight());
						}
						if (animtype == b2t) {
							textview.setTranslationY(textview.getHeight());
						}
						playAnim(animtype, frameDelay, repeatCount);
					}
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		};

		vto.addOnPreDrawListener(preDrawListener);
	}

	/**
	 * The width argument is ignored; any text wider than 40000 pixels is cut to the characters
	 * breakText reports as fitting in 40000.
	 */
	private String getText(String text, TextPaint paint, int width) {
		float text_width = paint.measureText(text);
		if (text_width > 40000) {
			int stringcount = paint.breakText(text, true, 40000, null);
			text = text.substring(0, stringcount);
		}
		return text;
	}

	/**
	 * 获取当前文字播放的下标
	 */
	public int getCurrentPostion() {
		return index;
	}

	/**
	 * 通过RSSTextObject textobject来为RSSTextView对象配制所有的属性
	 * 
	 * @param textobject
	 */
	public void setViewInfo(RssTextObject textobject) {

		if (textobject != null && textview != null) {
			paint = textview.getPaint();
			textview.setTextColor(textobject.foreColor);
			// The font size is scaled by hRate so the text follows the element's scaled height.
			textview.setTextSize(textobject.fontSize * hRate);
			// Style bit 1 is bold and bit 2 is italic, matching Typeface.BOLD and Typeface.ITALIC,
			// so both give 3, bold italic.
			textview.setTypeface(Typeface.DEFAULT, (textobject.bold ? 1 : 0)
					| (textobject.italic ? 2 : 0));
			paint.setUnderlineText(textobject.underline);
			paint.setStrikeThruText(textobject.strikeout);
			setBackgroundColor(textobject.backColor);
			frameDelay = textobject.speed;
			repeatCount = textobject.times;
			String moveDirection = textobject.moveDirection;
			// A direction that matches none of these leaves animtype as the previous item set it.
			if ("s".equalsIgnoreCase(moveDirection)) {
				animtype = standstill;
			}
			if ("lr".equalsIgnoreCase(moveDirection)) {
				animtype = l2r;
			}
			if ("rl".equalsIgnoreCase(moveDirection)) {
				animtype = r2l;
			}
			if ("tb".equalsIgnoreCase(moveDirection)) {
				animtype = t2b;
			}
			if ("bt".equalsIgnoreCase(moveDirection)) {
				animtype = b2t;
			}
			setBackgroundColor(textobject.backColor);
			textobject.setPaint(paint);
		}
	}

	/**
	 * 初始化，并提供所需接口
	 * 
	 * @param element
	 */
	public void setElement(Element element) {
		try {
			this.element = element;
			iDataProvider = element.getDataProvider();
			init(this.element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try {
			// hRate is the actual height over the height in the element data; for example 540 /
			// 1080 gives 0.5 and halves every font size. Ratios of 0.1 or less fall back to 1, and
			// a parse failure keeps the previous value, initially 1.
			float xml_height = Float.parseFloat(element.getElementData().get(
					"height"));
			hRate = this.element.height / xml_height;
			if (hRate <= 0.1f) {
				hRate = 1.0f;
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	public void init(Element element) {
		if (element != null) {
			List<ItemData> list = element.getElementData().getItems();
			contents.clear();
			for (ItemData itemdata : list) {
				// An item with no "bold" value and empty content reports completion at once with
				// the empty flag true, but it is still added to the list.
				if (itemdata.get("bold") == null && itemdata.get("content").equals("")) {
                    element.onComplete(element.getElementData().get("id"),true);
                }
				contents.add(RssTextObject.newInstance(itemdata));
			}
			int length = contents.size();
			if (servers == null) {
				servers = new ArrayList<DataServer>();
			}
			servers.clear();
			// One polling thread is started per item, even when several items share the same
			// content url.
			for (int k = 0; k < length; k++) {
				DataServer ds = new DataServer(contents.get(k).content,
						contents.get(k).interval);
				servers.add(ds);
				ds.start();
			}
		}
	}

	/**
	 * 更新当前显示的文字
	 */
	public void updata() {
		if (contents != null && !contents.isEmpty() && index < contents.size())
			textview.setText(contents.get(index).rsscontent);
	}

	class DataServer extends Thread {
		private boolean isRun = true;
		private long sleep = 600000;
		private String url = "";
		private boolean isSuccess = false;

		public DataServer(String url, long sleep) {
			this.url = url;
			if (sleep >= 1) {
				// The interval is in minutes, so 5 gives 300000 ms; values below 1 keep the 600000
				// ms default.
				this.sleep = 60 * sleep * 1000;
			}
		}

		/**
		 * Clearing the flag ends the loop only after the current sleep; stopThread also interrupts
		 * the sleep, whose exception is logged before the loop test sees the flag.
		 */
		public void pauseThread() {
			try {
				isRun = false;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}

		public void stopThread() {
			try {
				isRun = false;
				this.interrupt();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}

		@Override
		public void run() {

			while (isRun) {
				try {
					if (iDataProvider != null && !TextUtils.isEmpty(url)) {
						String temp = iDataProvider.getMacaoBusData(url);
						if (!TextUtils.isEmpty(temp)) {
							isSuccess = true;
							updateRsscontent(url, temp);
						} else {
							isSuccess = false;
						}
					}
					// A successful fetch waits the full interval and a failure retries after 60
					// seconds. When the provider is null or the url is empty, isSuccess keeps its
					// last value.
					if (isSuccess) {
						Thread.sleep(sleep);
					} else {
						Thread.sleep(60000);
					}
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
	}

	/**
	 * 定时更新文本内容
	 */
	private void updateRsscontent(String url, String rss) {
		try {
			int length = contents.size();
			for (int i = 0; i < length; i++) {
				RssTextObject rto = contents.get(i);
				if (rto != null) {
					// Each item's text is compared and replaced while its semaphore is held;
					// release sits outside the inner try so it still runs if the comparison
					// throws.
					rto.updateDataSemaphore.acquire();
					try {
						if (rto.content.equals(url)) {
							if (!rto.rsscontent.equals(rss)) {
								rto.rsscontent = rss;
								// Clearing isused flags the item's text as changed, and only when
								// the new text differs from the current text.
								rto.isused = false;
							}
						}
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
					rto.updateDataSemaphore.release();
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 变换区域的图片
	 * 
	 * @param canvas
	 */
	public void doDraw(Canvas canvas) {
		// Both drawing caches are turned on just long enough to grab the two bitmaps, draw them
		// and recycle them, and are turned off again at the end.
		setDrawingCacheEnabled(true);
		textview.setDrawingCacheEnabled(true);
		bitmap = getDrawingCache();
		Bitmap textview_bmp = textview.getDrawingCache();
		ViewGroup.LayoutParams params = getLayoutParams();
		int startX = 0;
		int startY = 0;
		int[] location = new int[2];
		getLocationInWindow(location);
		startX = location[0];
		startY = location[1];

		Rect destRect = new Rect(startX, startY, startX + params.width, startY
				+ params.height);
		// The source rectangle comes from the layout's own cache and is reused for the TextView
		// bitmap, so both are scaled into the layout's window position and size.
		Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		if (textview_bmp != null) {
			canvas.drawBitmap(textview_bmp, srcRect, destRect, new Paint());
			textview_bmp.recycle();
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
			bitmap.recycle();
		}
		setDrawingCacheEnabled(false);
		textview.setDrawingCacheEnabled(false);
	}

	/**
	 * 获取Text行并重置文字view的宽高
	 */
	private void resetTextViewSize() {
		if (paint != null && anim != null && textview != null) {
			final int start = 0;
			final int end = 0;
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			final Rect rect = new Rect();
			// The animator stays paused until the posted runnable has resized the TextView and
			// restarted it at the end.
			anim.pauseThread(true);
			textview.post(new Runnable() {
				int start_s = start;
				int end_s = end;

				@Override
				public void run() {
					if (textview != null) {
						// 根据txt文字的长度改变TextView的宽度
						if (animtype == l2r || animtype == r2l) {
							String content = textview.getText().toString();
							paint.getTextBounds(content, 0, content.length(),
									rect);
							// Horizontal scrolling uses the text bounds plus a 120 px margin as
							// width and the container height as height. For example, 800 px of
							// text gives 920, and r2l in a 1920 px box runs from 1920 to -920.
							text_width = rect.width() + 120;
							text_height = params.height;
						} else {// 根据txt文字的行数改变TextView的宽度，有多少行的换行后的文字的高度textview就有多少高。
							text_width = params.width;
							int count = getLineCount(textview);
							// Vertical scrolling makes the view as tall as all its wrapped lines,
							// and a count of 0 falls back to one line height.
							text_height = textview.getLineHeight() * count;
							if (text_height == 0) {// 单行
								text_height = textview.getLineHeight();
							}

						}
						FrameLayout.LayoutParams rssParams = new FrameLayout.LayoutParams(
								text_width, text_height);
						textview.setLayoutParams(rssParams);
						// 设置平移动画
						if (animtype == l2r) {
							// l2r starts fully left of the box, at -text_width, and ends at the
							// right edge.
							start_s = -text_width;
							end_s = params.width;
							textview.setTranslationY(0);
							textview.setTranslationX(start_s);
							textview.setSingleLine(true);
							anim.ofFloat(textview, "translationX", start_s, end_s);
							anim.start();
						}
						if (animtype == r2l) {
							start_s = params.width;
							end_s = -text_width;
							textview.setTranslationY(0);
							textview.setTranslationX(start_s);
							textview.setSingleLine(true);
							anim.ofFloat(textview, "translationX", start_s, end_s);
							anim.start();
						}
						if (animtype == t2b) {
							start_s = -text_height;
							end_s = params.height;
							textview.setTranslationY(start_s);
							textview.setTranslationX(0);
							textview.setSingleLine(false);
							anim.ofFloat(textview, "translationY", start_s, end_s);
							anim.start();
						}
						if (animtype == b2t) {
							start_s = params.height;
							end_s = -text_height;
							textview.setTranslationY(start_s);
							textview.setTranslationX(0);
							textview.setSingleLine(false);
							anim.ofFloat(textview, "translationY", start_s, end_s);
							anim.start();
						}
						// Standstill zeroes both translations and still starts the animator, with
						// an empty property name.
						if (animtype == standstill) {
							start_s = params.width;
							end_s = -text_width;
							textview.setTranslationX(0);
							textview.setTranslationY(0);
							textview.setSingleLine(false);
							anim.ofFloat(textview, "", start_s, end_s);
							anim.start();
						}
						anim.pauseThread(false);
					}

				}
			});
		}
	}

	/**
	 * 获取文字最终的行数
	 * 
	 * @param textview
	 * @return
	 */
	private int getLineCount(TextView textview) {
		int count = 0;
		if (textview != null) {
			try {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				TextPaint paint = textview.getPaint();
				String text = textview.getText().toString();
				// 先按换行分割
				String[] s_title = text.split("[\r\n]");
				for (String title : s_title) {
					// 最后应该是回车换行
					String temp = title + "\r\n";
					int scount = temp.length();
					int stringcount = 0;
					// 按屏幕宽度截取字符
					while (scount > 0) {
						count += 1;
						temp = temp.substring(stringcount);
						stringcount = paint.breakText(temp, true, params.width,
								null);
						// Stops when no character fits, such as at zero width, so the loop cannot
						// spin forever.
						if (stringcount <= 0) {
							break;
						}
						scount -= stringcount;
					}
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
				// Any failure reports 0 lines, which resetTextViewSize turns into a single line
				// height.
				count = 0;
			}
		}
		return count;
	}

	/**
	 * 播放文字滚动动画
	 * 
	 * @param animtype
	 * @param frameDelay
	 * @param repeatCount
	 */
	private void playAnim(final int animtype, long frameDelay, int repeatCount) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		// The old animator thread is stopped before it is replaced, so only one animator runs at a
		// time.
		if (anim != null) {
			// 动画线程停止，且anim置空
			anim.stopThread();
			anim = null;
		}
		int pos = getCurrentPostion();
		// Marks the item at the current index as playing in the owning RssText.
		if (titleNode != null) {
			titleNode.setCusPlayStatus(
					element.getElementData().getItems(),
					element.getElementData().getItems().get(pos).get("id"));
		}
		anim = new ObjectAnimator1();
		anim.setTextChangeCallBack(this);
		anim.setFrameDelay(frameDelay);
		anim.setRepeatCount(repeatCount);
		// resetTextViewSize does nothing without an animator, so it has to come after the new one
		// is created.
		resetTextViewSize();
	}

	/**
	 *设置RSS动画的类型
	 */
	private void startAnim(int animtype) {
		// Defers the real start to the next pre-draw, once layout sizes are known.
		this.animtype = animtype;
		isplayanim = true;
	}

	@Override
	public void change() {
		// Posts to the handler, which is bound to the Looper of the thread that built this view,
		// so the next-string step runs on that thread.
		handler.sendEmptyMessage(1);
	}

	/**
	 * 播放
	 */
	public void play() {
		// If an animator exists, play only resumes it; otherwise it starts the item at the current
		// index from its first string.
		if (anim == null) {
			if (!contents.isEmpty()) {
				RssTextObject textobject = contents.get(index);
				setViewInfo(textobject);
				if (textobject != null) {
					textobject.updateRssData();
					subindex = textobject.rsscontentArray.size();
					curSize = subindex;
				}
				if (curSize == 0) {
					// getText ignores this 30000 width as well, so the cut still happens at 40000
					// pixels.
					textobject.curstring = getText("", paint, 30000);
				} else {
					textobject.curstring = getText(
							textobject.rsscontentArray.get(curSize - subindex),
							paint, 30000);
				}
				textview.setText(textobject.curstring);
				startAnim(animtype);
			}
		} else {
			anim.pauseThread(false);
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		if (anim != null) {
			anim.pauseThread(true);
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		// index and contents are kept, so the next play starts the current item again.
		if (anim != null) {
			anim.stopThread();
			anim = null;
		}
		List<ItemData> itemdatas = element.getElementData().getItems();
		titleNode.clearPlayStatus(itemdatas);
	}

	/**
	 * 清空RSS文本的内容
	 */
	public void release() {
		// Drops the content list, handler and TextView, stops the animator and clears the RssText
		// play status, then stops every polling thread through DisposeServer.
		contents.clear();
		contents = null;
		if (anim != null) {
			anim.stopThread();
		}
		handler = null;
		textview = null;
		anim = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
		List<ItemData> itemdatas = element.getElementData().getItems();
		titleNode.clearPlayStatus(itemdatas);
		DisposeServer();
	}

	private void DisposeServer() {
		if (servers != null) {
			int length = servers.size();
			for (int i = 0; i < length; i++) {
				// stopThread interrupts each thread's sleep, so polling ends without waiting out
				// the interval.
				servers.get(i).stopThread();
			}
			servers.clear();
			servers = null;
		}
	}
}
