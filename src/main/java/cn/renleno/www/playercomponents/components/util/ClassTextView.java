/*
 * Shows one table cell as a TextSwitcher whose two children are Content text views made by
 * SwitcherFactory from the settings gathered in the nested Builder. Every setText call writes into
 * the hidden child and then shows it, sliding with the moveup animations over two seconds, and
 * remembers the text and color in outText and outColor. setEllipsize replays that remembered text
 * with marquee off, and setOutColor changes the color it will use. Each Content view keeps itself
 * focused so a long single line keeps scrolling. It also shrinks its font whenever its size or
 * text changes, so the line fits the cell's height, and for header cells also its width.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.renleno.www.playercomponents.R;

public class ClassTextView extends TextSwitcher 
{	
	/**
	 * The requested size as passed to TextView.setTextSize, i.e. scaled pixels; Content.refitText
	 * starts from it and may shrink below it.
	 */
	private int mTextSize;          //字号
	private int mTextColor;          //字体颜色
	private int mGravity;            //对齐方式
	private String mFontWeight;        //粗体
	private String mFontStyle;         //斜体
	private String mUnderLine;         //下划线
	private Context mContext;
	/**
	 * Header cells also shrink to fit their width in refitText.
	 */
	private boolean mIsField;          //true则TextView显示在表头
	private int mPadding;

	/** 参数 ***/
	private CharSequence outText;
	/**
	 * The color setEllipsize uses with outText when it re-shows the last text.
	 */
	private int outColor;
	
	public static class Builder {
		private Context context;
		private int textSize = 40;                     //字体大小
		private int backgroundColor = 0x00000000;             //背景颜色
		private int textColor = 0xff000000;                   //字体颜色
		private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;  
		private String fontWeight;
		private String fontStyle;
		private String underLine;
		private boolean isField = false;
		private int padding = 1;
		
		//构造者模式进行初始化
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Unparseable or null input keeps the default padding of 1; the size and color setters
		 * below fall back the same way.
		 */
		public Builder setPadding(String padding) {
			try {
				this.padding = Integer.parseInt(padding);
			} catch (Exception e) {
			}
			return this;
		}
		
		//设置字号
		public Builder setTextSize(String textSize) {
			try {
				// '24px' and '24' both give 24; a null or non-numeric value keeps 40.
				this.textSize = Integer.parseInt(textSize.split("px")[0]);
			} catch(Exception e) {
	
			}
			return this;
		}
		
		//设置背景颜色
		public Builder setBackgroundColor(String backgroundColor) {
			try {
				this.backgroundColor = Color.parseColor(backgroundColor);
			} catch(Exception e) {
				
			}
			return this;
		}
		
		//设置字体颜色
		public Builder setTextColor(String textColor) {
			try {
				this.textColor = Color.parseColor(textColor);
			} catch(Exception e) {
				
			}
			return this;
		}
		
		//设置对齐
		public Builder setGravity(String gravity) {
			// Null or empty keeps left and vertically centered. 'center' centers both ways,
			// 'right' is right and vertically centered, and any other text is left.
			if(!TextUtils.isEmpty(gravity)) {
				if(gravity != null && gravity.equals("center")) {
					this.gravity = Gravity.CENTER;
				} else if (gravity != null && gravity.equals("right")) {
					this.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				} else {
					this.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				}
			}
			return this;
		}
		
		//设置字体粗细
		public Builder setFontWeight(String fontWeight) {
			// Any non-null value, whatever it says, later turns on fake bold in makeView and
			// setText.
			this.fontWeight = fontWeight;
			return this;
		}
		
		//置顶字体风格（斜体）
		public Builder setFontStyle(String fontStyle) {
			this.fontStyle = fontStyle;
			return this;
		}
		
		//置顶字体下划线
		public Builder setUnderLine(String underLine) {
			this.underLine = underLine;
			return this;
		}
		//设置是否是字段
		public Builder setField(boolean isField) {
			this.isField = isField;
			return this;
		}
		//建造者模式构建该对象
		public ClassTextView build() {
			return new ClassTextView(this);
		}
	}
	
	private ClassTextView(Builder builder) {
		super(builder.context);
		this.mTextSize = builder.textSize;
		// The background goes on the switcher itself, so both children show over it.
		this.setBackgroundColor(builder.backgroundColor);
		this.mTextColor = builder.textColor;
		this.mGravity = builder.gravity;
		this.mFontWeight = builder.fontWeight;
		this.mFontStyle = builder.fontStyle;
		this.mUnderLine = builder.underLine;
		this.mContext = builder.context;
		this.mIsField = builder.isField;
		this.mPadding = builder.padding;
		// 设置视图生成器
		this.setFactory(new SwitcherFactory());
		// 设置显示和消失动画
		Animation in = AnimationUtils.loadAnimation(mContext, R.anim.moveup_in);
		// The loaded durations are overridden to two seconds for both the entering and the leaving
		// view.
		in.setDuration(2000);
		Animation out = AnimationUtils.loadAnimation(mContext, R.anim.moveup_out);
		out.setDuration(2000);
		this.setInAnimation(in);	// 内容显示动画
		this.setOutAnimation(out);	// 内容消失动画
	}
	
	/**
	 * @Description: 类 外部用到接口
	 * @param text
	 * @param textColor
	 */
	public void setText(CharSequence text, int textColor)
	{
		// 处理text产生marquee效果
		TextView t = (TextView)getNextView();
        // The hidden next view takes the new text and color so showNext reveals it; the shown view
        // stays as is until it slides out.
        t.setTextColor(textColor);// 下次显示到field的frontView
        t.setText(text);
        // 设置滚动
        t.setEllipsize(TruncateAt.MARQUEE);
        
        // 设置中间态text，过渡时显示
        outText = text;
        // Saved so setEllipsize can later show the same text and color.
        outColor = textColor;
        showNext();
	}
	// 关闭滚动效果
	public void setEllipsize()
	{
		// Writes the remembered text into the hidden view with marquee off and switches to it, so
		// stopping the scroll also plays the slide animation.
		TextView t = (TextView)getNextView();
        t.setText(outText);
        t.setTextColor(outColor);
        // 关闭滚动
        t.setEllipsize(null);
        showNext();
        
	}
	
	/**
	 * Affects only the next setEllipsize call; the visible text keeps its color.
	 */
	public void setOutColor(int outlinecolor){
		 outColor = outlinecolor;
	}
	
	//实现ViewFactory接口自定义视图生成器
	private class SwitcherFactory implements ViewSwitcher.ViewFactory 
	{
		/**
		 * 构造一个显示的Content
		 */
		@Override
		public View makeView() 
		{
			// Each child copies the fields as they are when it is created.
			Content t = new Content(mContext);
			t.setGravity(mGravity);// 对齐方式
			t.setTextSize(mTextSize);// 字号
			t.setTextColor(mTextColor);// 字体颜色
			t.setPadding(mPadding, mPadding, mPadding, mPadding);
			t.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, 
					FrameLayout.LayoutParams.FILL_PARENT));

			if(mFontWeight != null) {// 字体加粗 , bold
				t.getPaint().setFakeBoldText(true); 
			}
			// Italic is faked by a negative skew of the paint.
			if(mFontStyle != null && mFontStyle.equals("italic")) {// 斜体
				t.getPaint().setTextSkewX(-0.5f);
			} 
			if(mUnderLine != null && mUnderLine.equals("underline")) {// 下划线
				t.getPaint().setUnderlineText(true);
			}
      		return t;
		}
	}
	
	
	@Override
	public void setText(CharSequence text)
	{	
		// 处理text产生marquee效果
		// 向下切换,获取下次的view
		TextView t = (TextView)getNextView();
        t.setText(text);
        // Bold is reset on each call, so bold set by a highlight on an earlier view does not carry
        // onto this one unless mFontWeight is set.
        if(mFontWeight != null)
        	 t.getPaint().setFakeBoldText(true); 
        else 
        	 t.getPaint().setFakeBoldText(false);
       // Unlike the two-argument form, this always uses the builder's color and records it as
       // outColor, replacing any earlier setOutColor.
       t.setTextColor(mTextColor);
       // 设置滚动
       outText = text;
       outColor = mTextColor;
       t.setEllipsize(TruncateAt.MARQUEE);// MARQUEE
       showNext();
	}
	
	
	private class Content extends TextView
	{
		 /**
		  * Marquee is turned on once, the first time refitText runs with a real size.
		  */
		 private boolean setMarquee = false;
		 /**
		  * The last font height measured inside the shrink loop, or -1 when none; used to notice
		  * the loop stalling.
		  */
		 private float outRealHeight = -1;
		 
		 public Content(Context context) 
		 {
			super(context);
			this.setSingleLine(true);
			// -1 repeats the marquee without end.
			this.setMarqueeRepeatLimit(-1);
		 }
		 
		 /**
		  * TextView scrolls a marquee only while focused, so always reporting focus keeps it
		  * moving.
		  */
		 @Override
		 public boolean isFocused() 
		 {
			 // 使View保持focus，文字才能不停滚动
			 return true;
		 }
		 
		@Override
		protected void onSizeChanged(
				int w, int h, int oldw,	int oldh) 
		{
			super.onSizeChanged(w, h, oldw, oldh);
			this.refitText(this.getText().toString(), w, h);

		}
		
		@Override
	    protected void onTextChanged(CharSequence text,
	    		int start,int lengthBefore,	int lengthAfter) 
		{
			super.onTextChanged(text, start, lengthBefore, lengthAfter);
			// Before layout the width is 0 and refitText does nothing; onSizeChanged then refits
			// with the real size.
			this.refitText(text.toString(), this.getWidth(), this.getHeight());
		 }
		 
		// 缩小字号，使文字高度适应控件高度；字段还要适应宽度
		private void refitText(String text, int textWidth, int textHeight) 
		{
	        if (textWidth > 0) 
	        {
	            try {
	                if(textWidth <= 0 || textHeight <= 0)
	                	return;
	                
	                if(setMarquee == false)
	                {
	                	this.setEllipsize(TruncateAt.MARQUEE);// 设置滚动
	                	setMarquee = true;
	                }
	                
	                // Both sizes exclude padding; with padding 1, a 100 by 40 cell gives 98 by 38.
	                int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
	                int availableHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
	                // Starts again from the requested size each time, so text can grow back when
	                // the cell gets larger.
	                this.setTextSize(mTextSize);
	                float textSize = this.getPaint().getTextSize();
	                float realHeight = this.getPaint().getFontMetrics().bottom -
	                		this.getPaint().getFontMetrics().top;
	                while (availableHeight > 0 && realHeight > availableHeight) 
	                {
	                	// Scales by the ratio of free to needed height, e.g. a 60-pixel line in 30
	                	// pixels halves the size. Font metrics do not shrink exactly in step,
	                	// hence the loop.
	                	textSize = textSize * availableHeight / realHeight;
	                    this.setTextSize(textSize);
	                	realHeight = this.getPaint().getFontMetrics().bottom - 
	                			this.getPaint().getFontMetrics().top;
	                	// 保存上次值，避免while死锁
	                	if(outRealHeight == realHeight) {// 高度没有变化
	                		// If the height stopped changing while still less than a pixel too
	                		// tall, it is treated as fitting so the loop ends.
	                		if(realHeight > availableHeight && realHeight < availableHeight + 1) { // 允许误差
	                			realHeight = availableHeight;
	                			outRealHeight = -1;
	                		}
	                	} else {
	                		outRealHeight = realHeight;
	                	}
	                }
	                
					if(mIsField) {
						// Header text loses one unit per step until its measured width fits; the
						// size applied is one below the tracked textSize.
						while (this.getPaint().measureText(text) > availableWidth) {
							textSize -= 1;
							this.setTextSize(textSize-1);
						}
					}
	            } catch(Exception e) {

	            }
	        }
		 }
	}
}
