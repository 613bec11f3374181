/*
 * Plays a list of notices one after another, each with a title line and a text view that scrolls
 * inside a frame. setElement turns the SecondBean list into TextNoticeObjects, and play shows the
 * item at index and raises isplayanim. The pre-draw listener then calls playAnim, which builds a
 * fresh ObjectNoticeAnimator; resetTextViewSize gives it a translation range and starts it. When
 * the animator calls change, a handler message advances index and restarts the cycle. At the end
 * of the list it either wraps to the first item or hands control to a caller-supplied Runnable.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.TextNoticeObject;
import cn.renleno.www.models.student.StudentNoticeModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动字幕view
 */
public class MarqueeTextViewForStuNotice extends FrameLayout implements ObjectNoticeAnimator.TextChangeCallBack {
	/**
	 * Holds one entry per SecondBean in seconds, in the same order, so one index addresses both
	 * lists.
	 */
	private List<TextNoticeObject> contents;// TextNoticeObject对象集合
	private TextView textview;
	private TextPaint paint;
	private int mStudentTextColor;
	private int studentTextSize;
	private int backgroundColor;
	private int speed;
	private Handler handler;
	private ViewTreeObserver.OnPreDrawListener opd;
	private boolean isplayanim;// 是否播放动画
	private ObjectNoticeAnimator anim;// 线程
	/**
	 * Replaced by each notice's speed in setViewInfo and passed to every new animator.
	 */
	private long frameDelay = 1;// 滚动速度
	private int repeatCount = 0;// 循环次数
	/**
	 * Starts equal to standstill, and setViewInfo keeps the previous value when moveDirection
	 * matches none of its codes.
	 */
	private int animtype = -1;// 滚动方向类型
	/**
	 * Shared by play, updata and the handler, and kept below contents.size() by init and by the
	 * wrap-around in the handler.
	 */
	private int index = 0;// 第几条字幕
	private int text_width = 0;
	private int text_height = 0;
	/**
	 * The moving directions are distinct bits (1, 16, 256, 4096), so l2r << 4 equals r2l and t2b
	 * << 4 equals b2t.
	 */
	public static final int standstill = -1;// 停止
	public static final int l2r = 1;// 左到右
	public static final int r2l = 1 << 4;// 右到左
	public static final int t2b = 1 << 8;// 从上到下
	public static final int b2t = 1 << 12;// 从下到上
	private Bitmap bitmap;// 绘图缓存
	private boolean showType;
	private TextView textTitper;
	private int titleFontColor;
	private int titleFontSize;
	private List<StudentNoticeModel.SecondBean> seconds;// 字幕数据集
	private List<StudentNoticeModel.SecondBean> secondNet;// 意外字幕数据集
	/**
	 * mHandler and r take over when the last normal notice ends, but only if secondNet was also
	 * given.
	 */
	private Handler mHandler;
	private Runnable r;

	public MarqueeTextViewForStuNotice(Context context) {
		super(context);
		LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.student_notice_text, null);
		textTitper = (TextView) ll.findViewById(R.id.tv_student_notice);
		FrameLayout fl = (FrameLayout) ll.findViewById(R.id.dl_student_notice);
		textview = new TextView(context);
		textview.setIncludeFontPadding(false);
		fl.addView(textview);
		this.addView(ll);
		contents = new ArrayList<TextNoticeObject>();
		// The Handler is bound to the thread that builds this view, so change() calls from the
		// animator are handled there.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					if (contents == null || contents.isEmpty())
						return false;
					index++;
					// With 3 notices, index 2 becomes 3 here and then wraps to 0; the modulo also
					// covers an index left too high after contents shrank.
					if (index >= contents.size()) {// 取余切换
						// Instead of wrapping, the caller's Runnable is posted and the animator is
						// stopped, so nothing plays until play is called again from index 0.
						if ((secondNet != null && (mHandler != null && r != null))) {
							mHandler.postDelayed(r, 0);
							if (anim != null) {
								anim.stopThread();
								anim = null;
							}
							index = 0;
							return false;
						}
						index = index % contents.size();
					}
					TextNoticeObject textobject = contents.get(index);
					setViewInfo(textobject);
					textview.setText(textobject.content);
					// Titles come from seconds at the same index, which lines up because init
					// builds contents from that list.
					textTitper.setText(seconds.get(index).getTitle());

					playAnim(animtype, frameDelay, repeatCount);
				}

				return false;
			}
		});
		ViewTreeObserver vto = textview.getViewTreeObserver();
		opd = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// isplayanim is set by startAnim and cleared here, so the animation setup runs
				// once per play and not on every frame.
				if (isplayanim && textview != null) {
					resetTextViewSize();
					isplayanim = false;
					// These four checks cover the four moving directions, pushing the text by its
					// own width or height before playAnim sets the real range.
					if (animtype == l2r)
						textview.setTranslationX(textview.getWidth());
					if (animtype == l2r << 4)
						textview.setTranslationX(textview.getWidth());
					if (animtype == t2b)
						textview.setTranslationY(textview.getHeight());
					if (animtype == t2b << 4)
						textview.setTranslationY(textview.getHeight());
					playAnim(animtype, frameDelay, repeatCount);
				}
				return true;
			}
		};
		vto.addOnPreDrawListener(opd);
	}

	// 设置控件信息
	public void setViewInfo(TextNoticeObject textobject) {
		if (textobject == null || textview == null)
			return;
		paint = textview.getPaint();
		textview.setTextColor(textobject.foreColor);
		textview.setTextSize(textobject.fontSize);
		int style = Typeface.NORMAL;
		// The flags are OR-ed, so a bold italic notice gets BOLD | ITALIC, which is BOLD_ITALIC.
		if (textobject.bold) {
			style |= Typeface.BOLD;
		}
		if (textobject.italic) {
			style |= Typeface.ITALIC;
		}
		textview.setTypeface(Typeface.DEFAULT, style);
		paint.setUnderlineText(textobject.underline);
		paint.setStrikeThruText(textobject.strikeout);
		setBackgroundColor(textobject.backColor);
		frameDelay = textobject.speed;
		repeatCount = textobject.times;
		String moveDirection = textobject.moveDirection;
		// 滚动方向
		if ("s".equalsIgnoreCase(moveDirection)) {
			animtype = standstill;
		}
		if ("lr".equalsIgnoreCase(moveDirection))
			animtype = l2r;
		if ("rl".equalsIgnoreCase(moveDirection))
			animtype = r2l;
		if ("tb".equalsIgnoreCase(moveDirection))
			animtype = t2b;
		if ("bt".equalsIgnoreCase(moveDirection))
			animtype = b2t;
		// 背景色
		setBackgroundColor(textobject.backColor);
	}

	// 设置控件的基本信息(常态字幕和意外字幕)
	public void setElement(List<StudentNoticeModel.SecondBean> secondText, List<StudentNoticeModel.SecondBean> secondNet,
						   Handler mHandler, Runnable r) {// 常态字幕，意外字幕，Handler，常态字幕播完时执行的runnable
		this.seconds = secondText;
		this.secondNet = secondNet;
		this.mHandler = mHandler;
		this.r = r;
		init(seconds);
	}

	// 设置控件的基本信息
	public void setElement(List<StudentNoticeModel.SecondBean> seconds,
						   int mStudentTextColor, int studentTextSize, int backgroundColor,
						   boolean showType, int titleFontColor, int titleFontSize, int speed) {// 常态字幕，颜色，大小，背景颜色，是否显示标题（true显示，false不显示）
		this.seconds = seconds;
		this.mStudentTextColor = mStudentTextColor;
		this.studentTextSize = studentTextSize;
		this.backgroundColor = backgroundColor;
		this.showType = showType;
		this.titleFontColor = titleFontColor;
		this.titleFontSize = titleFontSize;
		// A speed of 0 or less is stored as 1.
		this.speed = speed <= 0 ? 1 : speed;
		init(this.seconds);
	}

	/**
	 * A null list leaves contents unchanged, and an empty one clears it and resets index to 0.
	 * Colors, size and speed come from the fields set by the longer setElement, or from int
	 * defaults if that was never called.
	 */
	public void init(List<StudentNoticeModel.SecondBean> seconds) {
		if (seconds != null) {
			contents.clear();
			for (StudentNoticeModel.SecondBean second : seconds) {
				// StudentNoticeModel.SecondBean to 文字列表
				contents.add(TextNoticeObject.newInstance(second, mStudentTextColor, studentTextSize, backgroundColor, speed));
			}
			if (index >= contents.size()) {
				index = 0;
			}
		}
	}

	/**
	 * Refreshes the current text without touching the animator.
	 */
	public void updata() {
		if (contents != null && (!contents.isEmpty() && index < contents.size())) {
			textview.setText(contents.get(index).content);
		}
	}

	/**
	 * Both drawing caches are drawn into the rectangle this view occupies in the window, sized
	 * from its layout params, which must be set. Each bitmap is recycled right after it is drawn.
	 */
	public void doDraw(Canvas canvas) {
		setDrawingCacheEnabled(true);
		textview.setDrawingCacheEnabled(true);
		bitmap = getDrawingCache();
		Bitmap textview_bmp = textview.getDrawingCache();
		ViewGroup.LayoutParams params = getLayoutParams();
		int[] location = new int[2];
		getLocationInWindow(location);
		Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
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
	 * Returns early when no animator exists yet, so the first setup goes through playAnim. The
	 * animator is paused while the measuring runnable waits and resumes at its end.
	 * getLayoutParams is cast to FrameLayout.LayoutParams, so the parent must be a FrameLayout.
	 */
	private void resetTextViewSize(){
		if(paint == null || anim == null || textview == null) {
			return;
		}

		android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
		final Rect rect = new Rect();
		anim.pauseThread(true);
		textview.post(new Runnable() {
			int start_s = 0;
			int end_s = 0;
			@Override
			public void run() {
					// Checked again because stop or release may have cleared these fields before
					// the posted runnable runs.
					if(textview!=null && anim != null){
						String content = "";
						int line_count = 0;
						if(animtype == l2r || (animtype == r2l)){
							content = textview.getText().toString();
							paint.getTextBounds(content, 0, content.length(), rect);
							// Horizontal runs size the text to its measured bounds plus 10 pixels;
							// for example, bounds 300 wide give text_width 310.
							text_width = rect.width() + 10;
							text_height = params.height;
						}else{
							text_width = params.width;
							line_count = getLineCount(textview);
							text_height = textview.getLineHeight() * line_count;
							// Falls back to one line height when getLineCount returns 0, as it
							// does after an exception.
							if(text_height == 0) {
								text_height = textview.getLineHeight();
							}
						}

						textview.setLayoutParams(new FrameLayout.LayoutParams(text_width, text_height));
						// For l2r with a container 800 wide and text_width 310, translationX runs
						// from -310 to 800, so the text enters fully from the left and leaves
						// fully on the right.
						if (animtype == l2r){
							start_s = -text_width;
							end_s = params.width;
							textview.setTranslationY(0);
							textview.setTranslationX(start_s);
							textview.setSingleLine(true);
							anim.ofFloat(textview, "translationX", start_s, end_s);
							// start is called only when isAlive is false, so resizing a running
							// animator just swaps its range.
							if (!anim.isAlive()) {
								anim.start();
							}
						}
						if (animtype == r2l) {
							start_s = params.width;
							end_s = -text_width;
							textview.setTranslationY(0);
							textview.setTranslationX(start_s);
							textview.setSingleLine(true);
							anim.ofFloat(textview, "translationX", start_s, end_s);
							if (!anim.isAlive()) {
								anim.start();
							}
						}
						if (animtype == t2b) {
							start_s = -text_height;
							end_s = params.height;
							textview.setTranslationY(start_s);
							textview.setTranslationX(0.0f);
							textview.setSingleLine(false);
							anim.ofFloat(textview, "translationY", start_s, end_s);
							if (!anim.isAlive()) {
								anim.start();
							}
						}
						if (animtype == b2t) {
							start_s = params.height;
							end_s = -text_height;
							textview.setTranslationY(start_s);
							textview.setTranslationX(0.0f);
							textview.setSingleLine(false);
							anim.ofFloat(textview, "translationY", start_s, end_s);
							if (!anim.isAlive()) {
								anim.start();
							}
						}

						// standstill keeps the text at zero translation and passes an empty
						// property name to the animator.
						if (animtype == standstill) {
							start_s = params.width;
							end_s = -text_width;
							textview.setTranslationX(0.0f);
							textview.setTranslationY(0.0f);
							textview.setSingleLine(false);
							anim.ofFloat(textview, "",start_s, end_s);
							if (!anim.isAlive()) {
								anim.start();
							}
						}
						anim.pauseThread(false);
					}
			}
		});
	}

	/**
	 * Counts wrapped lines at the container width. The text is split on every CR or LF, so a CRLF
	 * pair leaves an empty piece between them, and that piece still counts one line.
	 */
	private int getLineCount(TextView textview){
		if(textview == null)
			return 0;
		int lineCount = 0;        //用来记录行数
		try{
			android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
			TextPaint paint = textview.getPaint();
			String content = textview.getText().toString();//获取控件的内容
			String[] s_title = content.split("[\r\n]");
			for (String title : s_title) {
				// Each piece gets "\r\n" appended, so even an empty piece has length 2 and enters
				// the loop.
				title = title + "\r\n";
				int scount = title.length();
				int stringcount = 0;
				while (scount > 0) {
					lineCount++;
					String substring = title.substring(stringcount);
					title = substring;
					// breakText returns how many characters fit in params.width; for "abc\r\n"
					// that all fits, the loop counts 1 line and scount drops to 0.
					stringcount = paint.breakText(substring, true, params.width, null);//完成截断，并记录下截断的个数
					// A width too narrow for even one character returns 0, and this break stops
					// the loop from running forever.
					if (stringcount <= 0) {
						break;
					}
					scount = scount - stringcount;
				}
			}
		}catch (Exception e){
			ComponentLogWriter.getLogWriter().log(e);
			lineCount = 0;
		}
		return lineCount;
	}

	/**
	 * The old animator is stopped first, so only one thread at a time drives the text view.
	 */
	private void playAnim(int animtype, long frameDelay, int repeatCount) {
		if (anim != null) {
			anim.stopThread();
			anim = null;
		}
		anim = new ObjectNoticeAnimator();
		anim.setTextChangeCallBack(this);
		anim.setFrameDelay(frameDelay);
		anim.setRepeatCount(repeatCount);
		resetTextViewSize();
	}

	/**
	 * Only marks the start; the animation begins on the next pre-draw pass, once the view has a
	 * size.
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
	 * Does nothing beyond clearing the title while an animator exists, so stop must come first to
	 * restart. A title lookup that throws hides the title instead of failing play.
	 */
	public void play() {
		if (anim == null) {
			if (!contents.isEmpty()) {
				TextNoticeObject textobject = contents.get(index);
				setViewInfo(textobject);
				textview.setText(textobject.content);
				// 是否显示标题
				if (showType) {
					try {
						textTitper.setVisibility(View.VISIBLE);
						textTitper.setTextSize(titleFontSize);
						textTitper.setTextColor(titleFontColor);
						textTitper.setText(seconds.get(index).getTitle());
					} catch (Exception e) {
						textTitper.setVisibility(View.GONE);
					}
				} else {
					textTitper.setVisibility(View.GONE);
				}
				startAnim(animtype);
			} else {
				textTitper.setText("");
			}
		} else {
			textTitper.setText("");
		}
	}

	public void pause() {// 暂停
		if (anim != null) {
			anim.pauseThread(true);
		}
	}

	/**
	 * Clears anim, so the next play builds a new animator from the current index.
	 */
	public void stop() {// 停止
		if (anim != null) {
			anim.stopThread();
			anim = null;
		}
	}

	/**
	 * contents and textview become null, so play must not be called again afterwards; the pre-draw
	 * listener stays attached but skips its work once textview is null.
	 */
	public void release() {// 释放资源
		if (anim != null) {
			anim.stopThread();
		}
		contents.clear();
		contents = null;
		handler = null;
		textview = null;
		textTitper = null;
		anim = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
