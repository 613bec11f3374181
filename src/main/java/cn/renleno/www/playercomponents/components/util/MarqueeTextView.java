/*
 * Shows a list of text items one at a time in a single TextView inside this frame, styling each
 * item from its TextObject and moving it across the frame with an ObjectAnimator in one of four
 * directions, or leaving it still. init fills contents from the element's items. play styles the
 * item at index and sets a flag; the pre-draw listener picks up that flag, then sizes the TextView
 * and starts a fresh animator. When the animator calls change, a handler message moves index to
 * the next item, wrapping around, and tells the element it is complete when the last item is
 * passed. pause, stop and release act on the current animator, and release also clears the shared
 * fields.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programdata.TextObject;
import cn.renleno.www.playercomponents.components.Title;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MarqueeTextView extends FrameLayout implements ObjectAnimator.TextChangeCallBack {

	/**
	 * Direction codes held in animtype. setViewInfo maps the moveDirection strings onto them, and
	 * they are only ever compared for equality.
	 */
	public static final int standstill= -1;//静止
	public static final int l2r = 1;//左一右
	public static final int r2l = 16;//右一左
	public static final int t2b = 256;//上一下
	public static final int b2t = 4096;//下一上
	
	/**
	 * Stays standstill until setViewInfo meets a recognised direction string; an unrecognised
	 * string keeps the previous item's value.
	 */
	private int animtype = -1;//移动方向
	/**
	 * Position in contents of the item on screen, kept in range by the modulo in the handler.
	 */
	private int index = 0;
	private Context context;
	private Title title;
	private ViewTreeObserver.OnPreDrawListener opd;
	private ObjectAnimator anim;
	private android.widget.TextView textview;
	private List<TextObject> contents;
	private Bitmap bitmap;
	private TextPaint paint;
	private Element element;
	private Handler handler;
	
	private Typeface typeFace;
	/**
	 * Taken from TextObject.speed and handed to each new animator's setFrameDelay.
	 */
	private float frameDelay = 1;//速度
	private int repeatCount = 0;//循环次数
	/**
	 * Filled in by the runnable that resetTextViewSize posts, and used both as the TextView's size
	 * and as the travel distance.
	 */
	private int text_width = 0;//文本宽度
	private int text_height = 0;//文本高度
	private int defaultLimit = 1000;
	/**
	 * Set by startAnim and consumed once by the pre-draw listener, so one play call starts exactly
	 * one sizing pass.
	 */
	private boolean isplayanim = false;
	/**
	 * Used by playAnim and release to mark play status, while stop uses the title passed to the
	 * constructor.
	 */
	private Title titleNode;

	public void setTitleNode(Title title) {
		this.titleNode = title;
	};
	private String getText(String content, TextPaint paint, int limit) {
		return content;
	}

	public MarqueeTextView(Context context, Title title) {
		super(context);
		this.context = context;
		this.title = title;
		textview = new android.widget.TextView(context);
		textview.setIncludeFontPadding(false);
		addView(textview);
		contents = new ArrayList<TextObject>();

		// A Handler built without a Looper binds to the constructing thread's looper, so work
		// triggered by change() runs on that thread, not on the animator's.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					if (contents != null) {
						// The check runs before index advances. With 3 items, index 2 reports
						// completion and then wraps to 3 % 3 = 0; with an empty list size()-1 is
						// -1, so every message reports completion with true.
						if (index >= contents.size() - 1) {
							element.onComplete(
									element.getElementData().get("id"),
									contents.isEmpty());
						}

						index++;
						index = contents.isEmpty() ? 0 : index % contents.size();
						if (!contents.isEmpty()) {
							TextObject textobject = contents.get(index);
							MarqueeTextView.this.setViewInfo(textobject);
							textobject.content = MarqueeTextView.this.getText(
									textobject.content, paint, 20000);
							textview.setText(textobject.content);
							MarqueeTextView.this.resetTextSize();
							// Builds a new animator for the next item instead of reusing the old
							// one.
							playAnim(animtype, frameDelay, repeatCount);
						}

					}

				}
				return false;
			}
		});

		ViewTreeObserver vto = textview.getViewTreeObserver();
		opd = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Runs before every frame, but does work only once per startAnim because the flag
				// is cleared right away.
				if (isplayanim && textview != null) {
					MarqueeTextView.this.resetTextViewSize();
					isplayanim = false;
					// Pushes the text out by its own width or height until the runnable posted by
					// resetTextViewSize sets the exact start offset.
					if(animtype == l2r){
						textview.setTranslationX(textview.getWidth());
					}
					if(animtype == r2l){
						textview.setTranslationX(textview.getWidth());
					}
					if(animtype == t2b){
						textview.setTranslationY(textview.getHeight());
					}
					if(animtype == b2t){
						textview.setTranslationY(textview.getHeight());
					}
					
					// On the first play anim is still null, so the resetTextViewSize call above
					// returns at once and the sizing happens through this call.
					MarqueeTextView.this.playAnim(animtype, frameDelay, repeatCount);
				}
				return true;
			}
		};
		vto.addOnPreDrawListener(opd);

	}

	public int getCurrentPostion() {
		return index;
	}

	public void setViewInfo(TextObject textobject) {
		if (textobject != null) {

			if (textview != null) {
				// Keeps the TextView's own paint, so later measureText and breakText calls measure
				// with this item's style.
				paint = textview.getPaint();
				textview.setTextColor(textobject.foreColor);
				textview.setTextSize(textobject.fontSize);
				typeFace = Utils.getUtilsFontType(context, textobject.fontName);
				Typeface font = Typeface.DEFAULT;
				if (typeFace != null)
					font = typeFace;
				// Style bits are combined, so bold plus italic gives BOLD_ITALIC.
				int style = 0;
				if (textobject.bold)
					style = style | Typeface.BOLD;
				if (textobject.italic)
					style = style | Typeface.ITALIC;
				textview.setTypeface(font, style);
				paint.setUnderlineText(textobject.underline);
				paint.setStrikeThruText(textobject.strikeout);
				
				setBackgroundColor(textobject.backColor);
				frameDelay = textobject.speed;
				repeatCount = textobject.times;
				
				// Matched without regard to case. Each branch sets gravity from the position
				// strings and then sets animtype.
				String str = textobject.moveDirection;
				/*
				 * s:停,lr：从左至右，rl:从右至左，tb：从上到下，bt：从下到上
				 */
				if ("s".equalsIgnoreCase(str)) {
					// A null position string makes equals throw; the empty catch then leaves
					// gravity as it was, as does any combination not listed.
					try {
						if (textobject.verticalposition.equals("top")
								&& textobject.horizontalposition.equals("left")) {
							textview.setGravity(Gravity.NO_GRAVITY);
						} else if (textobject.verticalposition.equals("top")
								&& textobject.horizontalposition
										.equals("center_horizontal")) {
							textview.setGravity(Gravity.CENTER_HORIZONTAL);
						} else if (textobject.verticalposition.equals("top")
								&& textobject.horizontalposition
										.equals("right")) {
							textview.setGravity(Gravity.RIGHT);
						} else if (textobject.verticalposition
								.equals("center_vertical")
								&& textobject.horizontalposition.equals("left")) {
							textview.setGravity(Gravity.CENTER_VERTICAL);
						} else if (textobject.verticalposition
								.equals("center_vertical")
								&& textobject.horizontalposition
										.equals("center_horizontal")) {
							textview.setGravity(Gravity.CENTER);
						} else if (textobject.verticalposition
								.equals("center_vertical")
								&& textobject.horizontalposition
										.equals("right")) {
							textview.setGravity(Gravity.CENTER_VERTICAL
									| Gravity.RIGHT);
						} else if (textobject.verticalposition.equals("bottom")
								&& textobject.horizontalposition.equals("left")) {
							textview.setGravity(Gravity.BOTTOM);
						} else if (textobject.verticalposition.equals("bottom")
								&& textobject.horizontalposition
										.equals("center_horizontal")) {
							textview.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.BOTTOM);
						} else if (textobject.verticalposition.equals("bottom")
								&& textobject.horizontalposition
										.equals("right")) {
							textview.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
						}
					} catch (Exception e) {

					}
					animtype = standstill;
				}
				// For horizontal movement only the vertical position matters; a null value falls
				// back to NO_GRAVITY.
				if ("lr".equalsIgnoreCase(str)) {
					try {
						if (textobject.verticalposition.equals("top")) {// 上
							textview.setGravity(Gravity.NO_GRAVITY);
						} else if (textobject.verticalposition
								.equals("center_vertical")) {// 中
							textview.setGravity(Gravity.CENTER);
						} else if (textobject.verticalposition.equals("bottom")) {// 下
							textview.setGravity(Gravity.BOTTOM
									| Gravity.NO_GRAVITY);
						}
						
					} catch (Exception e) {
						textview.setGravity(Gravity.NO_GRAVITY);
					}

					animtype = l2r;
				}
				if ("rl".equalsIgnoreCase(str)) {
					try {
						if (textobject.verticalposition.equals("top")) {// 上
							textview.setGravity(Gravity.NO_GRAVITY);
						} else if (textobject.verticalposition
								.equals("center_vertical")) {// 中
							textview.setGravity(Gravity.CENTER);
						} else if (textobject.verticalposition.equals("bottom")) {// 下
							textview.setGravity(Gravity.BOTTOM
									| Gravity.NO_GRAVITY);
						}
						
					} catch (Exception e) {
						textview.setGravity(Gravity.NO_GRAVITY);
					}

					animtype = r2l;
				}
				// For vertical movement only the horizontal position matters.
				if ("tb".equalsIgnoreCase(str)) {
					try {
						if (textobject.horizontalposition.equals("left")) {// 左
							textview.setGravity(Gravity.NO_GRAVITY);
						} else if (textobject.horizontalposition
								.equals("center_horizontal")) {// 中
							textview.setGravity(Gravity.CENTER);
						} else if (textobject.horizontalposition.equals("right")) {// 右
							textview.setGravity(Gravity.RIGHT
									| Gravity.NO_GRAVITY);
						}
					} catch (Exception e) {
						textview.setGravity(Gravity.NO_GRAVITY);
					}

					animtype = t2b;
				}
				if ("bt".equalsIgnoreCase(str)) {
					try {
						if (textobject.horizontalposition.equals("left")) {// 左
							textview.setGravity(Gravity.NO_GRAVITY);
						} else if (textobject.horizontalposition
								.equals("center_horizontal")) {// 中
							textview.setGravity(Gravity.CENTER);
						} else if (textobject.horizontalposition.equals("right")) {// 右
							textview.setGravity(Gravity.RIGHT
									| Gravity.NO_GRAVITY);
						}
						
					} catch (Exception e) {
						textview.setGravity(Gravity.NO_GRAVITY);
					}

					animtype = b2t;
				}

				setBackgroundColor(textobject.backColor);
			}
		}
	}

	public void setElement(Element element) {
		this.element = element;
		element.getElementData();
		init(this.element);
	}

	/**
	 * Rebuilds contents from the element's items in their order. An item with no "bold" key and
	 * empty content reports completion at once, yet it is still added to the list.
	 */
	public void init(Element element) {

		if (element != null) {
			List<ItemData> list = element.getElementData().getItems();
			contents.clear();
			for (ItemData itemdata : list) {
				
				if(itemdata.get("bold") == null){
					if(itemdata.get("content").equals("")){
					   element.onComplete(element.getElementData().get("id"),true);
					  }
				}
				contents.add(TextObject.newInstance(itemdata));
			}
		}

	}

	/**
	 * Puts the current item's text back and refits its size, without restarting the animation.
	 */
	public void updata() {
		if (contents != null && !contents.isEmpty() && index < contents.size()){
			textview.setText(contents.get(index).content);
			resetTextSize();
		}
	}

	/**
	 * Copies the drawing caches of the TextView and of this frame onto canvas at the frame's
	 * window position, scaled to its layout width and height. Both draws use the source rect taken
	 * from the frame's cache; a null rect draws the whole bitmap.
	 */
	public void doDraw(Canvas canvas) {
		setDrawingCacheEnabled(true);
		textview.setDrawingCacheEnabled(true);

		this.bitmap = getDrawingCache();

		Bitmap textview_bmp = textview.getDrawingCache();
		ViewGroup.LayoutParams params = getLayoutParams();

		int[] location = new int[2];
		this.getLocationInWindow(location);

		// Needs non-null layout params with real pixel sizes.
		Rect destRect = new Rect(location[0], location[1], location[0]
				+ params.width, location[1] + params.height);
		Rect srcRect = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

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
	 * Only for horizontal movement. If the glyph bounds are taller than the frame, the font
	 * shrinks in proportion: bounds of 60px in a 40px frame give a ratio of 0.667, so a 48px size
	 * becomes 32px.
	 */
	private void resetTextSize() {
		if (textview != null) {
			LayoutParams params = (LayoutParams) getLayoutParams();
			if (params != null) {
				TextPaint paint = textview.getPaint();
				if (paint != null && (animtype == l2r || animtype == r2l)) {
					String text = textview.getText().toString();

					Rect bounds = new Rect();
					paint.getTextBounds(text, 0, text.length(), bounds);
					int text_height = bounds.height();
					int view_height = params.height;

					if (text_height > view_height) {// 文字真实高度大于控件高度，按比例缩小字号
						float ratio = (float) view_height / text_height;
						float textsize = textview.getTextSize() * ratio;
						textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(textsize));
					}
				}
			}
		}
	}

	/**
	 * Pauses the animator, then posts the sizing to the TextView's queue so that it runs after
	 * pending layout. The animator is resumed at the end of the runnable.
	 */
	private void resetTextViewSize() {
		if (paint == null || anim == null || textview == null)
			return;
		final LayoutParams params = (LayoutParams) getLayoutParams();
		anim.pauseThread(true);
		textview.post(new Runnable() {

			int start_s = 0;
			int end_s = 0;

			@Override
			public void run() {
				if(textview != null && anim != null){
					
					// Horizontal movement uses a single line as wide as the measured text and as
					// tall as the frame. Other modes use the frame's width and a height of wrapped
					// lines times line height.
					if (animtype == l2r || animtype == r2l) {
						String content = textview.getText().toString();
						text_width = (int) paint.measureText(content);
						text_height = params.height;
					}else {
                        
						text_width = params.width;
						int count = getLineCount(textview);
						if (animtype != standstill){
							text_height = textview.getLineHeight()* count;
						}
                        			
						else
							text_height = params.height;
						// 高度为0时至少保留一行的高度
						if (text_height == 0){
							text_height = textview.getLineHeight();
						}
					}
					
					textview.setLayoutParams(new LayoutParams(text_width,
							text_height));
				
					// Left to right goes from fully hidden on the left to just past the right
					// edge. Text 300px wide in a 200px frame moves from -300 to 200.
					if (animtype == l2r) {
						start_s = -text_width;
						end_s = params.width;
						textview.setTranslationY(0.0f);
						textview.setTranslationX(start_s);
						textview.setSingleLine(true);
						anim.ofFloat(textview, "translationX", start_s, end_s);
						anim.start();
					}
					if (animtype == r2l) {
						start_s = params.width;
						end_s = -text_width;
						textview.setTranslationY(0.0f);
						textview.setTranslationX(start_s);
						textview.setSingleLine(true);
						anim.ofFloat(textview, "translationX", start_s, end_s);
						anim.start();
					}
					// Top to bottom starts with the whole block above the frame and ends just
					// below it.
					if (animtype == t2b) {
						start_s = -text_height;
						end_s = params.height;
						textview.setTranslationY(start_s);
						textview.setTranslationX(0.0f);
						textview.setSingleLine(false);
						anim.ofFloat(textview, "translationY", start_s, end_s);
						anim.start();
					}
					if (animtype == b2t) {
						start_s = params.height;
						end_s = -text_height;
						textview.setTranslationY(start_s);
						textview.setTranslationX(0.0f);
						textview.setSingleLine(false);
						anim.ofFloat(textview, "translationY", start_s, end_s);
						anim.start();
					}
					// Still items get no translation. An animator is still created and started for
					// them, with the same range as right to left.
					if (animtype == standstill) {
						start_s = params.width;
						end_s = -text_width;
						textview.setTranslationX(0.0f);
						textview.setTranslationY(0.0f);
						textview.setSingleLine(false);
						anim.ofFloat(textview, "", start_s, end_s);
						anim.start();
					}
					// Undoes the pause set before posting.
					anim.pauseThread(false);

				}
				
			}

		});

	}

	/**
	 * Estimates wrapped lines. The text is split on CR or LF, then breakText is asked repeatedly
	 * how many chars fit in the frame width. For "abcdef" with 4 chars fitting, the padded
	 * "abcdef\r\n" (8 chars) counts 2 lines. A CRLF pair yields an empty piece that counts as one
	 * line. On any exception the result is 0.
	 */
	private int getLineCount(android.widget.TextView textview) {
		if (textview == null) {
			return 0;
		}
		int count = 0;
		try {
			LayoutParams params = (LayoutParams) getLayoutParams();
			TextPaint paint = textview.getPaint();
			String content = textview.getText().toString();

			String[] s_title = content.split("[\r\n]");

			for (int i = 0; i < s_title.length; i++) {
				String temp = s_title[i] + "\r\n";
				int scount = temp.length();
				int stringcount = 0;
				while (scount > 0) {
					count++;
					String subtemp = temp.substring(stringcount);
					temp = subtemp;
					stringcount = paint.breakText(subtemp, true, params.width,
							null);
					// Stops when no char fits, such as at zero width, which would otherwise loop
					// without end.
					if (stringcount <= 0) {
						break;
					}
					scount = scount - stringcount;
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
			count = 0;
		}
		return count;
	}

	/**
	 * Stops and drops the old animator, marks the current item's id through titleNode, then builds
	 * a new animator with this view as its callback.
	 */
	private void playAnim(int animtype, float frameDelay, int repeatCount) {
		final LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		if (anim != null) {
			anim.stopThread();
			anim = null;
		}
		int pos = getCurrentPostion();
		if(titleNode != null){
			// Looks up the item at pos in the element's items, so those items must stay in the
			// same order as contents.
			titleNode.setCusPlayStatus(element.getElementData().getItems(),((ItemData)element.getElementData().getItems().get(pos)).get("id"));
		}
		anim = new ObjectAnimator();
		anim.setTextChangeCallBack(this);
		anim.setFrameDelay(frameDelay);
		anim.setRepeatCount(repeatCount);
		resetTextViewSize();

	}

	/**
	 * Only arms the start; the real start happens on the next pre-draw.
	 */
	private void startAnim(int animtype) {
		this.animtype = animtype;
		isplayanim = true;

	}

	@Override
	public void change() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * The first call, with no animator, styles the current item and arms the start. Later calls
	 * only resume the paused animator.
	 */
	public void play() {
		if (anim == null) {
			if (!contents.isEmpty()) {
				TextObject textobject = contents.get(index);
				setViewInfo(textobject);
				textobject.content = getText(textobject.content, paint,
						20000);
				textview.setText(textobject.content);

				resetTextSize();
				
				startAnim(animtype);
			}
		} else {
			anim.pauseThread(false);
		}
	}

	public void pause() {
		if (anim != null)
			anim.pauseThread(true);
	}

	/**
	 * Drops the animator, so the next play starts the item at index again from its beginning.
	 */
	public void stop() {
		if (anim != null) {
			anim.stopThread();
			anim = null;
		}
		List<ItemData> item = element.getElementData().getItems();
		title.clearPlayStatus(item);
	}

	/**
	 * Leaves contents, handler and textview null, so the view cannot be played again after this.
	 */
	public void release() {
		if (anim != null) {
			anim.stopThread();
		}
		contents.clear();
		contents = null;
		handler = null;
		textview = null;
		anim = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
		List<ItemData> item = element.getElementData().getItems();
		if (titleNode != null) {
			titleNode.clearPlayStatus(item);
		}
	}
}
