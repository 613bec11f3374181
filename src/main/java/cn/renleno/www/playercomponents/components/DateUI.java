/*
 * Shows the current date or time, formatted with a configured pattern, in a full-size TextView.
 * setElement registers a receiver for time broadcasts and queues a first refresh one second later.
 * Each refresh message reaches mWorkHandler, whose callback runs setTextView; the first call
 * builds and applies the style from element data and caches it, and every call sets the text. play
 * starts a repeating timer that reports completion to the element, stop cancels it, and a click
 * opens a full-screen date/time dialog. doDraw renders the view into a bitmap and copies it to the
 * caller's canvas at the view's window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.manager.ButtonEventManager;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.widget.FullScreenDateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 *时间显示类
 */
public class DateUI extends BaseElementView implements View.OnClickListener {

	/**
	 * Set by play and stop; doDraw draws nothing once it is STOPED.
	 */
	State state = State.NONE;
	private Timer timer;
	/**
	 * Timer period in milliseconds: play reports completion first after 6 s and then every 6 s.
	 */
	private int timeout = 6000;	//显示持续时间
	/**
	 * Every message, whatever its what value, triggers setTextView through HandlerCallback.
	 */
	private Handler mWorkHandler;
	private TimeChangeReceiver mTimeChangeReceiver;

	/**
	 * Built once from element data on the first refresh and then reused.
	 */
	private class ElementProperty {
		public String format;
		public int backColor;
		public int foreColor;
		public String fontName;
		public float fontSize = 0;

		public boolean isAutofontSize = false;
		public boolean bold;
		public boolean italic;
		public boolean transparent;
	}

	private ElementProperty elementProperty = null;
	private TextView innerView;

	public DateUI(Context context) {
		super(context);

		this.innerView = new TextView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		this.addView(innerView, lparams);
		ButtonEventManager.getInstance().addBaseElementView(this);
		this.setOnClickListener(this);
		// Created without an explicit looper, so it uses the looper of the thread that constructs
		// this view.
		mWorkHandler = new Handler(new HandlerCallback());
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		this.registerTimeTick();
		// Minute-tick broadcasts arrive only at minute boundaries, so this delayed message fills
		// the text after about one second.
		mWorkHandler.sendEmptyMessageDelayed(0,1000);
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void play() {
		// Cancelling first keeps repeated play calls from stacking timers.
		this.cancelTimer();
		// A daemon timer; onComplete runs on the timer thread, not the UI thread.
		this.timer = new Timer(true);
		(this.timer).schedule(new TimerTask() {
			public void run() {
				if (element != null)
					element.onComplete(
							element.getElementData().get("id"),
							false);
			}
		}, this.timeout, this.timeout);
		this.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params=this.getLayoutParams();
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				params.width, params.height);
		lparams.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(lparams);

		// innerView is made visible again only when coming from a non-playing state.
		if (state != State.PLAYING) {
			innerView.setVisibility(VISIBLE);
		}
		state = State.PLAYING;
	}
	private void cancelTimer(){
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer=null;
		}
	}
	@Override
	public void pause() {
	}

	@Override
	public void stop() {
		this.cancelTimer();
		this.setVisibility(GONE);//设置可见状态
		innerView.setVisibility(GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		this.unregisterTimeTick();
		if (mWorkHandler != null) {
			mWorkHandler.removeCallbacksAndMessages(null);
		}
		ButtonEventManager.getInstance().removeBaseElementView(this);
		try {
			this.removeAllViews();
		} catch (Exception ignored) {
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}


	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED) {
				ViewGroup.LayoutParams params = this.getLayoutParams();
				Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
				Canvas tempC = new Canvas(bmp);
				// Drawn synchronously on the calling thread, so the bitmap is complete and can be
				// recycled right after copying.
				this.draw(tempC);

				int[] location = new int[2];
				getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
						location[1] + params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

				bmp.recycle();
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	@SuppressLint("SimpleDateFormat")
	private void setTextView() {
		ElementProperty prop = elementProperty;
		ElementData item = element.getElementData();

		// Styling runs only on the first refresh; later calls just reformat the text with the
		// cached pattern.
		if (elementProperty == null) {
			prop = new ElementProperty();
			prop.format = item.get("format");
			prop.backColor = 0xFF000000;
			try {
				// The decimal setting has 0x01000000 subtracted, so "16777215" (0x00FFFFFF) gives
				// 0xFFFFFFFF, opaque white; a missing or bad value keeps black and is logged.
				prop.backColor = Integer.parseInt(item.get("backcolor")) - 0x01000000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			prop.foreColor = 0xFFFFFFFF;
			try {
				prop.foreColor = Integer.parseInt(item.get("forecolor")) - 0x01000000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			prop.fontName = item.get("font");
			prop.isAutofontSize=Boolean.parseBoolean(item.get("fontselfadaption"));
			if(prop.isAutofontSize){
				// A new property object starts with fontSize 0, so this estimate is always
				// computed on the first pass.
				if(prop.fontSize<=1){
					SimpleDateFormat dateFormat = new SimpleDateFormat(prop.format);
					String text=dateFormat.format(new Date());
					prop.fontSize= Utils.dateAutoSetTextSize(new Paint(), text, element.width,element.height);
				}
			}else{
				// Falls back to 40 when "fontsize" is missing or not a number.
				prop.fontSize = 40;
				try {
					prop.fontSize = Float.parseFloat(item.get("fontsize"));
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}

			prop.bold = Boolean.parseBoolean(item.get("bold"));
			prop.italic = Boolean.parseBoolean(item.get("italic"));
			prop.transparent = Boolean.parseBoolean(item.get("transparent"));

			// Transparency overrides any configured background color.
			if (prop.transparent) {
				prop.backColor = 0x00000000;
			}
			elementProperty = prop;

			//背景颜色
			innerView.setBackgroundColor(prop.backColor);
			// 文本大小
			innerView.setTextSize( prop.fontSize);
			// 文本颜色
			innerView.setTextColor(prop.foreColor);
			Typeface mTypeFace = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			int mFontStyle = mTypeFace.getStyle();
			if (prop.bold) {
				// Flags combine, so bold plus italic gives BOLD_ITALIC.
				mFontStyle |= Typeface.BOLD;
			}
			if (prop.italic) {
				mFontStyle |= Typeface.ITALIC;
			}
			innerView.setTypeface(Typeface.create(mTypeFace, mFontStyle));

			innerView.setGravity(Gravity.CENTER);

			if(prop.isAutofontSize){
				SimpleDateFormat format=new SimpleDateFormat(prop.format);
				// Every digit is replaced by 0, so "12:34" is measured as "00:00" and fitted to
				// 90% of the width and 70% of the height; this replaces the size set above.
				String content= format.format(new Date()).replaceAll("\\d","0");
				ViewGroup.LayoutParams params=this.getLayoutParams();
				float autoTextSize= Utils.dateAutoSetTextSize2(innerView.getPaint(), content, (float)params.width*0.9f, (float)params.height*0.7f);
				innerView.setTextSize(autoTextSize);
			}
		}

		SimpleDateFormat format=new SimpleDateFormat(prop.format);
		String content=format.format(new Date());
		// 文本内容
		innerView.setText(content);
	}

	@Override
	public void onClick(View view) {
		// Only clicks on this container open the dialog.
		if(view==this) {
			FullScreenDateTimeDialog fullScreenDateTimeDialog = new FullScreenDateTimeDialog(getContext());
			fullScreenDateTimeDialog.show();
		}
	}

	public void registerTimeTick() {
		final IntentFilter s_intentFilter = new IntentFilter();
		s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
		s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		// The receiver is kept so unregisterTimeTick can remove it in release.
		getContext().registerReceiver(mTimeChangeReceiver = new TimeChangeReceiver(), s_intentFilter);
	}

	public void unregisterTimeTick() {
		if (mTimeChangeReceiver != null) {
			getContext().unregisterReceiver(mTimeChangeReceiver);
		}
	}

	private class TimeChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the minute tick triggers a refresh; time-zone and clock changes are only
			// logged.
			if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK) && mWorkHandler != null) {
				mWorkHandler.sendEmptyMessage(0);
			}
			Log.e("DateUI", "ACTION_TIME_TICK " + intent.getAction() + "," +
                    DateUtil.getDateFormat(DateUtil.formatHM, new Date()));
		}
	}

	private class HandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			DateUI.this.setTextView();
			return true;
		}
	}
}
