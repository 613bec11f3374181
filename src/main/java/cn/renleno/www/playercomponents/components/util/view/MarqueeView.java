/*
 * Shows one line of text. If the text's measured width fits the view, a centered static TextView
 * shows it. Otherwise a second TextView, sized to the full text width, slides from the right edge
 * until it is fully off the left, and ending the animation starts it again, giving a loop. The
 * view width is read once, at the first global layout; until then play requests retry every 500 ms
 * through the handler.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.playercomponents.util.Utils;

/**
 * 跑马灯<br>
 * <ul>
 * 1. 添加本控件到布局
 * 2. 设置跑马灯的文字颜色
 * 3. 设置跑马灯的字体大小
 * 4. 设置跑马灯的文字内容
 * 
 */
public class MarqueeView extends FrameLayout {

	/**
	 * Message used to retry playback until the view width is known.
	 */
	private static final int HANDLE_PLAY = 0x01;

	// 长跑马灯的Textview
	private TextView longTextview;
	// 短跑马灯的Textview
	private TextView shortTextview;

	private Animation animation;
	private Bitmap bitmap;

	private float textSize = 20;
	/* 跑马灯文字控件的宽度 */
	private int textViewWidth = 20;
	/* 当前父布局的宽度 */
	private int parentViewWidth = 0;

	private int parentViewHeight = 0;

	/* 当前播放的文字 */
	private String curText = null;
	/* 跑马灯动画时长系数，数值越大滚动越慢 */
	private float speed = 5;

	private Handler handler;

	public MarqueeView(Context context) {
		super(context);
		longTextview = new TextView(context);
		longTextview.setIncludeFontPadding(false);
		longTextview.setSingleLine(true);
		longTextview.setGravity(Gravity.CENTER_VERTICAL);
		longTextview.setVisibility(View.GONE);
		addView(longTextview);

		shortTextview = new TextView(context);
		shortTextview.setIncludeFontPadding(false);
		shortTextview.setGravity(Gravity.CENTER);
		shortTextview.setSingleLine(true);
		shortTextview.setVisibility(View.GONE);
		LayoutParams mParentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(shortTextview, mParentParams);

		// Handles the retry messages on the constructing thread; every message is consumed.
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
				// The listener removes itself, so the width and height from the first layout are
				// kept even if the view is later resized.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				parentViewHeight = getHeight();
				parentViewWidth = getWidth();
			}
		});
	}

	protected Animation outToLeftAnimation(float time_rate) {
		// Moves from +1 parent width to -time_rate parent widths. With the text view as wide as
		// the text, this ends with the text fully off the left. Duration grows with the distance,
		// so the speed stays constant: speed 5 and text 1.5× the width give 2500 × 2.5 = 6250 ms.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, -time_rate,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration((long)(speed * 500.0f * (1.0f + time_rate)));// 数字是过度动画时间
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
				// Restarts the animation with curText, which is what repeats the scroll.
				playNow();
			}
		});

		return outtoLeft;
	}

	public void playNow(String text) {
		if (text != null) {
			text = text.trim();
		}
		// Plays when the trimmed text differs from curText (two nulls count as equal), or when the
		// scrolling view is visible but its animation has not started. The same text with a
		// running animation does nothing.
		if ((text == null || !text.equals(curText)) && (text != null || curText != null) || longTextview.getVisibility() == View.VISIBLE
				&& (animation == null || !animation.hasStarted())) {
			this.curText = text;
			if (parentViewWidth < 1) {
				// Removing first keeps at most one retry pending.
				handler.removeMessages(HANDLE_PLAY);
				handler.sendEmptyMessageDelayed(HANDLE_PLAY, 500);
			} else {
				startAnim(text);
			}
		}
	}

	public void playNow() {
		if (parentViewWidth < 1) {
			handler.removeMessages(HANDLE_PLAY);
			handler.sendEmptyMessageDelayed(HANDLE_PLAY, 500);
		} else {
			startAnim(curText);
		}
	}

	private void startAnim(String text) {
		Utils.setText(longTextview,text);
		Utils.setText(shortTextview,text);
		if (TextUtils.isEmpty(text)) {
			if (animation != null) {
				animation.cancel();
			}
		} else {
			Paint paint = longTextview.getPaint();
			// Width is measured on the string from Utils.dealHtmlStr, not on the raw text.
			String plainText = Utils.dealHtmlStr(text);
			float textLength = paint.measureText(plainText);
			float time_rate = textLength / parentViewWidth;
			// For example, 300 px of text in an 800 px view gives 0.375, so it is shown static and
			// centered.
			if (time_rate < 1) {
				if (animation != null) {
					animation.cancel();
				}
				shortTextview.setVisibility(VISIBLE);
				longTextview.setVisibility(GONE);
			} else {
				// The cast holds because addView gave this child FrameLayout params; the width is
				// rounded up so the single line is not cut off.
				LayoutParams layoutParams = (LayoutParams) longTextview.getLayoutParams();
				layoutParams.height = LayoutParams.MATCH_PARENT;
				layoutParams.width = (int) Math.ceil(textLength);
				longTextview.setLayoutParams(layoutParams);

				shortTextview.setVisibility(GONE);
				longTextview.setVisibility(VISIBLE);
				Animation anim = outToLeftAnimation(time_rate);
				longTextview.startAnimation(anim);
				// Kept so playNow(String) can check hasStarted and detach can cancel it.
				animation = anim;
			}
		}
	}

	public void setMarqueeSpeed(float speed) {
		this.speed = speed;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detach removes pending retries, so a text still waiting for the width is retried on
		// reattach.
		if (curText != null && parentViewWidth < 1) {
			playNow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops pending retries and the running animation when the view leaves the window.
		handler.removeMessages(HANDLE_PLAY);
		try {
			if (animation != null) {
				animation.cancel();
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Set the colour of the text in the marquee
	 * 
	 * @param color_text
	 *            Argb编码的颜色数字
	 * @see Color
	 * @see <a
	 *      href="http://developer.android.com/reference/android/graphics/Color
	 *      .html">http://developer .android.com/reference/android/graphics
	 *      /Color.html</a>
	 */
	public void setTextColor(int color_text) {
		if (longTextview != null) {
			longTextview.setTextColor(color_text);
		}
		if (shortTextview != null) {
			shortTextview.setTextColor(color_text);
		}
	}

	/**
	 * Set size for the text in the marquee
	 * 
	 * @param text_size
	 *            文字大小
	 * @attr ref android.R.styleable#TextView_textSize
	 */
	public void setTextSize(float text_size) {
		if (longTextview != null) {
			// Sizes are taken in pixels; a running scroll keeps its old measured width until
			// playback restarts.
			longTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		}
		if (shortTextview != null) {
			shortTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		}
	}

}
