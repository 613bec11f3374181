/*
 * Shows a single line of text inside a frame: text narrower than the frame sits still in a
 * full-size TextView, while wider text goes into a second TextView sized to the measured text and
 * slides leftwards under a linear TranslateAnimation. The frame's width is read once, at the first
 * global layout. Until that width is known, every play request is retried through the handler
 * after 500 ms. Each finished pass calls playNow() again, so the stored curText scrolls repeatedly
 * and any newer curText is picked up at the next pass.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.TextViewUtil;

public class MarqueeView extends FrameLayout {
	private float textSize = 20.0f;
	private int textViewWidth = 20;
	/**
	 * Width of this frame in pixels. It is 0 until the first global layout, and any value below 1
	 * makes play requests wait and retry.
	 */
	private int parentViewWidth = 0;
	private int parentViewHeight = 0;
	/**
	 * Last trimmed text given to playNow or setText; each new scroll pass replays it.
	 */
	private String curText = null;
	private Handler handler;
	private final static int HANDLE_PLAY = 1;
	private Animation animation;
	private Bitmap bitmap;

	/**
	 * Duration factor: a pass lasts speed × 500 ms × (1 + screens), so larger values scroll more
	 * slowly.
	 */
	private float speed=5;
	private boolean scroll = true;
	private TextView longTextview;
	private TextView shortTextview;
	
	public MarqueeView(Context context) {
		super(context);

		// Scrolling view: startAnim sets its width to the measured text width, and it stays hidden
		// until the text is wider than the frame.
		longTextview = new TextView(context);
		longTextview.setIncludeFontPadding(false);
		longTextview.setSingleLine(true);
		longTextview.setGravity(Gravity.CENTER_VERTICAL);
		longTextview.setVisibility(View.GONE);
		addView(longTextview);

		// Static view that fills the frame and shows text that fits.
		shortTextview = new TextView(context);
		shortTextview.setIncludeFontPadding(false);
		shortTextview.setGravity(Gravity.CENTER);
		shortTextview.setSingleLine(true);
		shortTextview.setVisibility(View.GONE);
		addView(shortTextview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Delayed HANDLE_PLAY messages are the retry path used while the frame width is still
		// unknown.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == HANDLE_PLAY) {
					playNow();
				}
				return true;
			}
		});
		
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed at once, so the size is captured only at the first
				// layout; later resizes do not update parentViewWidth.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				parentViewHeight = getHeight();
				parentViewWidth = getWidth();
			}
		});
	}


	protected Animation outToLeftAnimation(float times) {
		// Offsets are fractions of the scrolling view's own width, which equals the text width.
		// For text 1500 px wide in a 1000 px frame, times is 1.5 and the view moves from +1500 px
		// to -2250 px.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, -times, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		// With speed 5 and times 1.5, a pass lasts 5 × 500 × 2.5 = 6250 ms. Speed is read here, so
		// a change applies from the next pass.
		outtoLeft.setDuration((long) (speed * 500 * (1 + times)));
		outtoLeft.setInterpolator(new LinearInterpolator());
		outtoLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				System.out.println("onAnimationStart");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				System.out.println("onAnimationRepeat");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				System.out.println("onAnimationEnd");
				// Starts the next pass from curText, which makes the scroll repeat.
				playNow();
			}
		});
		return outtoLeft;
	}


	public void playNow(String text) {
		// Trimming first means text that differs only in surrounding whitespace counts as equal to
		// curText.
		if(text != null) text = text.trim();
		
		// For the same text, a hidden scrolling view or an animation that has already started
		// means there is nothing to redo, so the call returns.
		if ((text != null && text.equals(curText)) || (text == null && curText == null)) {
			if (longTextview.getVisibility() != VISIBLE) {
				return;
			} else if (animation != null && animation.hasStarted()) {
				return;
			}
		}

		// Stored before the width check so that the delayed retry plays this text.
		curText = text;
		
		if (parentViewWidth < 1 ) {
			// Any queued retry is dropped first, so at most one HANDLE_PLAY is pending.
			handler.removeMessages(HANDLE_PLAY);
			handler.sendEmptyMessageDelayed(HANDLE_PLAY, 500);
			return;
		}
		
		startAnim(text);
	}

	public void playNow() {
		// Same width gate as playNow(String) but without the duplicate check, so once the width is
		// known it restarts from curText.
		if (parentViewWidth < 1) {
			handler.removeMessages(HANDLE_PLAY);
			handler.sendEmptyMessageDelayed(HANDLE_PLAY, 500);
			return;
		}
		startAnim(curText);
	}

	private void startAnim(String str) {
		// Both views get the text, so either one can be shown without another update.
		TextViewUtil.setText(longTextview, str);
		TextViewUtil.setText(shortTextview, str);

		// For null or empty text, any scroll is cancelled and the visibility of both views is left
		// as it was.
		if (TextUtils.isEmpty(str)) {
			if (animation != null) {
				animation.cancel();
			}
			return;
		}

		Paint paint = longTextview.getPaint();
		// Width is measured on the string returned by StringUtil.dealHtmlStr, using the scrolling
		// view's paint, so an earlier font size and style count.
		String s = StringUtil.dealHtmlStr(str);
		float textlen = paint.measureText(s);
		
		// screens is the text width in frame widths: 800 px of text in a 1000 px frame gives 0.8
		// and stays static, while 2500 px gives 2.5 and scrolls.
		float screens = textlen / parentViewWidth;
		if (screens < 1) {
			if (animation != null) {
				animation.cancel();
			}
			shortTextview.setVisibility(View.VISIBLE);
			longTextview.setVisibility(View.GONE);
			
			
			
			
			return;
		}

		// The cast holds because the view was added to this FrameLayout. The width is rounded up
		// so the view is at least as wide as the measured text.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) longTextview.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.width = (int) Math.ceil(textlen);
		longTextview.setLayoutParams(layoutParams);
		
		
		shortTextview.setVisibility(View.GONE);
		longTextview.setVisibility(View.VISIBLE);
		animation = outToLeftAnimation(screens);
		longTextview.startAnimation(animation);
	}

	public void setMarqueeSpeed(float v){
		this.speed=v;
	}

	/**
	 * Takes effect when the next pass starts; same scale as setMarqueeSpeed.
	 */
	public void setTextSpeed(int speed) {
		setMarqueeSpeed(speed);
	}

	/**
	 * false: setText shows the text still, never scrolled.
	 */
	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	/**
	 * With scrolling on, plays the text as playNow does. Otherwise shows it still in
	 * shortTextview: centred when center is true, else from the left.
	 */
	public void setText(String text, boolean center) {
		if (scroll) {
			playNow(text);
			return;
		}
		if (text != null) text = text.trim();
		curText = text;
		// Dropping queued retries keeps a pending HANDLE_PLAY from calling playNow later.
		handler.removeMessages(HANDLE_PLAY);
		if (animation != null) {
			animation.cancel();
		}
		TextViewUtil.setText(shortTextview, text);
		shortTextview.setGravity(center ? Gravity.CENTER : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
		shortTextview.setVisibility(View.VISIBLE);
		longTextview.setVisibility(View.GONE);
	}

	public void setTypeface(boolean bold, boolean italic, boolean underline, boolean strikeout) {
		// Combining BOLD and ITALIC gives the value of Typeface.BOLD_ITALIC, so passing both
		// yields the combined style.
		int style = Typeface.NORMAL;
		if (bold) style |= Typeface.BOLD;
		if (italic) style |= Typeface.ITALIC;
		for (TextView view : new TextView[]{longTextview, shortTextview}) {
			view.setTypeface(Typeface.defaultFromStyle(style));
			// Underline and strike-through bits are cleared first, so passing false removes an
			// earlier setting while other paint flags are kept.
			int flags = view.getPaintFlags() & ~(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			if (underline) flags |= Paint.UNDERLINE_TEXT_FLAG;
			if (strikeout) flags |= Paint.STRIKE_THRU_TEXT_FLAG;
			view.setPaintFlags(flags);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow drops queued retries, so text still waiting for a width gets a new
		// retry queued here.
		if (scroll && curText != null && parentViewWidth < 1) {
			playNow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops any width retry so that no play is started from a queued message while detached.
		handler.removeMessages(HANDLE_PLAY);
		try {
			if (animation != null) animation.cancel();
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {}
	}

	public void setTextColor(int color_text) {
		if (null != longTextview) longTextview.setTextColor(color_text);
		if (null != shortTextview) shortTextview.setTextColor(color_text);
	}
	
	public void setTextSize(float text_size) {		
		// Size is given in pixels, not scaled units.
		if(null != longTextview) longTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		if(null != shortTextview) shortTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
	}
	
	
}
