/*
 * Fits text to a target area by repeatedly measuring it with the Paint and rescaling the text
 * size. Width-based variants use text bounds; height-based variants use font ascent and descent.
 * Each loop stops once the fit is within a tolerance or after a fixed number of passes. Some
 * variants only adjust and return the size, while others also apply it to the TextView in pixels.
 * Small helpers set single-line or marquee modes, measure content width, and render HTML text.
 */
package cn.renleno.www.player.utils;

import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewUtil {
	/**
	 * 设置textview中的内容的字体大小
	 * 根据文字的显示区域,自动评估字体的大小
	 * @param txtContent
	 * @param desWidth
	 * @param desHeight
	 */
	public static float autoSetTextSize(Paint paint,String txtContent,float desWidth,float desHeight){
		//计算合适的字体大小
		if(paint==null){
			// A null paint or a non-positive target size returns 1 without touching any paint.
			return 1.0F;
		}
		if(desWidth<=0.0f || desHeight<=0.0f){
			return 1.0F;
		}
		// Sizes of 10 or below are raised to 10 as the starting value for the loop.
		float fontSize=paint.getTextSize();
		if(fontSize<=10){
			fontSize=10;
		}
      
        // Up to 15 passes: measure the text at the paint's current size, then scale the font by
        // the smaller of the width and height ratios, so the tighter side decides. Example: target
        // 200x50, text 400x40 gives ratios 0.5 and 1.25, so the font is halved.
        for(int i=0;i<15;i++){
        	//计算实际的显示情况
			Rect bounds=new Rect();
			paint.getTextBounds(txtContent,0,txtContent.length(),bounds);
			//计算所占的区域
			int txtWidth=bounds.width();
			int txtHeight=bounds.height();
			//计算宽高的缩放比率
			float widthRadio=desWidth/txtWidth;
			float heightRadio=desHeight/txtHeight;			
			float minRadio=Math.min(widthRadio, heightRadio);
			float abs=minRadio-1.0f;
			// Stops only when the text is at most 5% smaller than the target and not larger than
			// it.
			if(abs>=0.0f && abs<0.05f){
				break;
			}else{
				fontSize=fontSize*minRadio;
				//重置字体大小
				paint.setTextSize(fontSize);
			}
        }
        // The returned size is 85% of the fitted size when that is above 10, leaving a margin; the
        // paint itself keeps the unreduced size.
        if(fontSize>10){
        	///留出余量
        	fontSize=0.85f*fontSize;
        }		
        return fontSize;
	}
	
	/**
	 * 设置textview中的内容的字体大小
	 * @param txtContent
	 */
	public static float autoSetTextSize(TextView tv,String txtContent,float radioWidth,float radioHeight){
	    // The ratios scale the view's full size, padding included, to get the target box; the
	    // result is returned but not applied to the view.
	    float desWidth=tv.getWidth()*radioWidth;
	    float desHight=tv.getHeight()*radioHeight;
	    return autoSetTextSize(tv.getPaint(), txtContent, desWidth, desHight);
	}
	/**
	 * 设置textview中的内容的字体大小
	 * @param txtContent
	 */
	public static float autoSetTextSize(TextView tv,String txtContent,float radio){
		if(tv==null){
			return 0.0F;
		}
		// Target width is the content width (padding removed) times radio, clamped to at least 1;
		// target height is the content height, not scaled.
		int desWidth=Math.round((tv.getWidth()-tv.getPaddingLeft()-tv.getPaddingRight())*radio);
		if(desWidth<=0){
			desWidth=1;
		}
		int desHeight=Math.round(tv.getHeight()-tv.getPaddingTop()-tv.getPaddingBottom());
		float fontSize=tv.getTextSize();
		Paint paint=tv.getPaint();
        
        for(int i=0;i<15;i++){
        	//计算实际的显示情况
			Rect bounds=new Rect();
			paint.getTextBounds(txtContent,0,txtContent.length(),bounds);
			//计算所占的区域
			int txtWidth=bounds.width();
			// Only width drives the scaling. Example: target 300, text 330 wide gives a ratio of
			// about 0.909, and the font is multiplied by that.
			float widthRadio=desWidth/(float)txtWidth;
			fontSize=fontSize*widthRadio;
			
			int txtHeight=bounds.height();		
			float abs=Math.abs(widthRadio-1.0f);
			
			// On convergence within 1%, a line at least as tall as the content height loses 5 px,
			// provided the font stays above 5.
			if(abs<0.01){
			    if(txtHeight-desHeight>=0 && fontSize>5f){
			        fontSize=fontSize-5f;
			    }
				break;
			}else{
				//重置字体大小
				paint.setTextSize(fontSize);
			}
        }
        // Applied in pixels because every measurement above is in pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        return fontSize;
	}

	/**
	 * 根据多行，单个行来设置textview的内容
	 * @param textView
	 * @param textLine
	 */
	public static void setTextLine(TextView textView,String textLine) {
		// Matching ignores case; "multiLine" and any unknown value leave the view unchanged.
		if("multiLine".equalsIgnoreCase(textLine)){
	    }else if("singleLineTruncate".equalsIgnoreCase(textLine)) {
	        textView.setSingleLine();
	        textView.setEllipsize(TextUtils.TruncateAt.END);
	    }else if("singleLineMarquee".equalsIgnoreCase(textLine)) {
	        textView.setSingleLine();
	        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	        // -1 repeats the marquee forever; the view must be selected for the marquee to scroll.
	        textView.setMarqueeRepeatLimit(-1);
	        textView.setSelected(true);
	    }
	}
	
	/**
	 * 设置textview中的内容的字体大小
	 * @param txtContent
	 */
	public static float autoSetTextSize(TextView tv,
	                                    String txtContent,
	                                    int viewRealWidth,
	                                    float radio){
	    // Empty or null text returns the current size and changes nothing.
	    if(TextUtils.isEmpty(txtContent)){
	        return tv.getTextSize();
	    }
        // Same width-only fit as the radio variant but without the height check, with the width
        // supplied by the caller instead of read from the view.
        int desWidth=Math.round(
                (viewRealWidth-tv.getPaddingLeft()-tv.getPaddingRight())*radio);
        if(desWidth<=0){
            desWidth=1;
        }
        float fontSize=tv.getTextSize();
        Paint paint=tv.getPaint();
        for(int i=0;i<15;i++){
            //计算实际的显示情况
            Rect bounds=new Rect();
            paint.getTextBounds(
                    txtContent,0,
                    txtContent.length(),
                    bounds);
            //计算所占的区域
            int txtWidth=bounds.width();
            float widthRadio=desWidth/(float)txtWidth;
            fontSize=fontSize*widthRadio;
            float abs=Math.abs(widthRadio-1.0f);
            if(abs<0.01){
                break;
            }else{
                //重置字体大小
                paint.setTextSize(fontSize);
            }
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        return fontSize;
	}

	/**
	 * 获取文字的显示的宽度
	 * @param txtWidgetTitle
	 * @param txtTitle
	 * @return
	 */
	public static int getTextViewWidthByContent(
			TextView txtWidgetTitle,
			String txtTitle)
	{
		// Null view gives 0; empty text gives just the horizontal padding.
		if(txtWidgetTitle==null){
			return 0;
		}
		int tvWidth=txtWidgetTitle.getPaddingLeft()+
				txtWidgetTitle.getPaddingRight();
		if(TextUtils.isEmpty(txtTitle)){
			return tvWidth;
		}
		
		//计算文字的实际占据的宽度
		Paint paint=txtWidgetTitle.getPaint();
		Rect bounds=new Rect();
		paint.getTextBounds(
			txtTitle,
			0,
			txtTitle.length(),
			bounds);
		
		tvWidth+=bounds.width();	
		return tvWidth;
		
	}

	/**
	 * Fits by line height: the target is 90% of viewRealHeight, and each pass divides the font by
	 * the ratio of the measured line height (descent minus ascent, rounded up) to that target.
	 * Example: height 50 gives a target of 45; a measured 60 gives a ratio of about 1.33, so the
	 * font is divided by 1.33. It stops within 10%, after at most 20 passes.
	 */
	public static float autoSetTextSize(
			Paint mPaintH,
			int viewRealHeight)	{
		if(mPaintH==null){
			return 0.0f;
		}
		// Heights of 4 px or less force size 1.
		if(viewRealHeight<=4){
			mPaintH.setTextSize(1.0f);
			return 1.0f;
		}
		//计算合适的字体大小		
		float fontSize=mPaintH.getTextSize();
		
		if(fontSize<=10){
			fontSize=10;
		}
      
		for(int i=0;i<20;i++){
    	 	FontMetrics fm=mPaintH.getFontMetrics();
			//获取实际显示的高度
			double tempHeight=Math.ceil(fm.descent- fm.ascent);
			float radio=(float)(tempHeight/(viewRealHeight*0.9f));
			if(Math.abs(radio-1.0f)<0.1){
				break;
			}else{
				if(radio>0){
					fontSize=fontSize/radio;
				}
				
				mPaintH.setTextSize(fontSize);
			}
    	  }
		// Written again so the paint holds the final size even when the loop ended by break.
		mPaintH.setTextSize(fontSize);
		return fontSize;
	}

	/**
	 * 计算TextView的高度
	 * @param tv
	 * @return
	 */

	public static double calTvHeight(TextView tv) {
		// Measures the height of one text line from the paint's font metrics, not the view's
		// laid-out height.
		FontMetrics fm = tv.getPaint().getFontMetrics();
		// 获取实际显示的高度
		double tempHeight = Math.ceil(fm.descent
				- fm.ascent);
		return tempHeight;
	}

	/**
	 * Same as the Paint height fit but aims at 85% of the height and applies the result to the
	 * TextView in pixels; for heights of 4 px or less only the paint is set to 1.
	 */
	public static float autoSetTextSize(
			TextView textview,
			int viewRealHeight)	{
		if(textview==null){
			return 0.0f;
		}
		Paint mPaintH=textview.getPaint();
		if(viewRealHeight<=4){
			mPaintH.setTextSize(1.0f);
			return 1.0f;
		}
		//计算合适的字体大小		
		float fontSize=mPaintH.getTextSize();
		
		if(fontSize<=10){
			fontSize=10;
		}
      
		for(int i=0;i<20;i++){
    	 	FontMetrics fm=mPaintH.getFontMetrics();
			//获取实际显示的高度
			double tempHeight=Math.ceil(fm.descent- fm.ascent);
			float radio=(float)(tempHeight/(viewRealHeight*0.85f));
			if(Math.abs(radio-1.0f)<0.1){
				break;
			}else{
				if(radio>0){
					fontSize=fontSize/radio;
				}
				
				mPaintH.setTextSize(fontSize);
			}
    	  }
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		return fontSize;
	}

	public static void setText(TextView tv, String msgString) {
		// The string is first processed by StringUtil.dealHtmlString; a non-empty result is parsed
		// as HTML, while an empty one is set as plain text.
		String tempString=StringUtil.dealHtmlString(msgString);
		if(TextUtils.isEmpty(tempString)){
			tv.setText(tempString);
		}else{
			tv.setText(Html.fromHtml(tempString));
		}
	}
}
