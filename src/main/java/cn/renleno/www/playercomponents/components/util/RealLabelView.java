/*
 * Shows one Words record as multi-size styled text inside a TextView. display() rebuilds the
 * shared SpannableStringBuilder: the message at 1.4× the configured font size, then a half-size
 * blank line, then tender number, tender part and remark at 1×. It then posts message 0 so that
 * updatedata() copies the builder into the view on the handler's looper thread. setElement reads
 * font size and text colour from the element data. play() re-renders the last Words that was
 * shown.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.realdata.Words;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

/**
 * 实时信息显示
 */
@SuppressLint("HandlerLeak")
public class RealLabelView extends TextView {
	public Bitmap bitmap;
	Element element;
	private Words words;
	
	private SpannableStringBuilder builder = new SpannableStringBuilder();
	State state = State.NONE;
	final int pad = 15;
	private int fontsize = 40;
	/**
	 * Created with the no-looper constructor, so it is bound to the looper of the thread that
	 * constructs the view, and updatedata() always runs there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	updatedata();
                    break;
            }
            return false;
        }
    });

	public RealLabelView(Context context) {
		super(context);
	}

	public void setElement(Element element) {
		try {
			this.element = element;
			ElementData elementData = element.getElementData();

			String str_fontsize = elementData.get("fontsize");
			String str_forecolor = elementData.get("forecolor");

			setGravity(Gravity.TOP | Gravity.LEFT);

			// A value that fails to parse is logged, and the previous size (40 by default) stays
			// in effect.
			if (!TextUtils.isEmpty(str_fontsize)) {
				try {
					fontsize = Integer.parseInt(str_fontsize);
				} catch (Exception e1) {
					 ComponentLogWriter.getLogWriter().log(e1);
				}
				
			}
			if (!TextUtils.isEmpty(str_forecolor)) {
				int forecolor = Color.BLACK;
				try {
					// The stored number is offset by 0x1000000 before use as an ARGB int; for
					// example, "16777216" gives 0. If parsing fails, black is still applied.
					forecolor = Integer.parseInt(str_forecolor) - 0x1000000;
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
				setTextColor(forecolor);
			}
			
			setLineSpacing(0f, 1.2f);
			
			setPadding(pad, pad, pad, pad);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

	}

	/**
	 * 播放
	 */
	public void play() {
		// Replays the last record passed to display(), so text set before play() is redrawn.
		state = State.PLAYING;
		if(words!=null){
			display(words);
		}

	}

	/**
	 * 暂停
	 */
	public void pause() {
		state = State.PAUSED;
	}

	/**
	 * 停止
	 */
	public void stop() {
		state = State.STOPED;

	}

	/**
	 * 回收
	 */
	public void release() {

		state = State.NONE;
		
	}

	public void display(Words words){
		if(words!=null){
			// Locking on the builder keeps updatedata() from reading it while it is half rebuilt.
			synchronized (builder) {
			try {
				this.words = words;
				
				builder.clear();
				String str =  words.getMessage();
				if(!TextUtils.isEmpty(str)){
					setSpannableString(words.getMessage() + "\r\n", 1.4f);
	    			setSpannableString("\r\n", 0.5f);
				}
				
    			if(!TextUtils.isEmpty(words.getTenderNO())){
    				setSpannableString(words.getTenderNO() + "\r\n", 1f);
    			}
    			if(!TextUtils.isEmpty(words.getTenderPart())){
    				setSpannableString(words.getTenderPart() + "\r\n", 1f);
    			}
    			if(!TextUtils.isEmpty(words.getRemark())){
    				setSpannableString(words.getRemark(), 1f);
    			}
			} catch (Exception e) {
				try {
					ComponentLogWriter.getLogWriter().log(e);
				} catch (Exception e2) {
					ComponentLogWriter.getLogWriter().log(e2);
				}
			}
			
			// Posted even when building threw, so whatever was appended before the failure is
			// still shown.
			handler.sendEmptyMessage(0);
			}
		}
	}
	
	private void updatedata(){
		try {
			synchronized (builder) {
			// If another message 0 is still queued, this pass is skipped and the later message
			// shows the builder's latest content.
			if(builder != null && !handler.hasMessages(0)){
				setText(builder);
				builder.clear();
			}
			}
		} catch (Exception e) {
			try {
				ComponentLogWriter.getLogWriter().log(e);
			} catch (Exception e2) {
				ComponentLogWriter.getLogWriter().log(e2);
			}
		}
	}
	
	/**
	 * AbsoluteSizeSpan takes pixels, and the cast truncates the scaled size toward zero. Empty
	 * strings are skipped, so no zero-length span is ever added.
	 */
	private void setSpannableString(String str,float mutilfontsize){
		if(!TextUtils.isEmpty(str)){
			int start = builder.length();
			builder.append(str);
     		int end = builder.length();
  			//设置指定位置文本的大小
  			builder.setSpan(new AbsoluteSizeSpan((int)(fontsize * mutilfontsize)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		
	}

}
