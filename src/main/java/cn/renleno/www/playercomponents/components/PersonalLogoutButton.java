/*
 * A player button that ends the current personal-info session by calling logoutPersonalInfo on the
 * enclosing ProgramPlayer, either when tapped while playing or automatically after an idle
 * timeout. setElement reads "logouttime" in seconds, with a default of 20 s, and arms the timer;
 * logon re-arms it, so each login restarts the countdown. The timer is a delayed LOGOUT message on
 * a Handler: pause cancels the message but remembers that it was pending, play re-arms it after a
 * pause, and stop and release cancel it. play also builds up and down backgrounds from the "up"
 * and "down" items, or from drawn defaults, and a touch swaps between them.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.List;

public class PersonalLogoutButton extends BaseElementView implements BasePersonalInfo {
	private Context context;
	private Button  button;

	private String playerLocalName = "";
	
	private Drawable up_d;
	private Drawable down_d;
	private int width,height;
	private String sendContent;
	/**
	 * Idle time before automatic logout, in milliseconds.
	 */
	private int logoutTime = 20*1000;
	/**
	 * Set by pause when a LOGOUT message was waiting, so that play can re-arm the timer.
	 */
	private boolean logoutPending = false;
	
	/**
	 * 当前播放状态
	 */
	State state = State.NONE;

	public PersonalLogoutButton(Context context) {
		super(context);
		this.context = context;
		button = new Button(context); 
		button.setOnClickListener(new View.OnClickListener(){   
			@Override  
			public void onClick(View v) { 
				// Taps are ignored unless the element is playing.
				if(state==State.PLAYING){
					logoutInfo();  
				}
			}
		});
		button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					button.setBackgroundDrawable(down_d);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP)
					button.setBackgroundDrawable(up_d);

				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the background swap.
				return false;
			}


		});
		addView(button); 
	}
 
	private void logoutInfo() {
		try {
			// Any failure, such as no parent element or a parent that is not a ProgramPlayer, is
			// swallowed, and nothing happens.
			ProgramPlayer pp = (ProgramPlayer) Utils
					.findProgramPlayerByView(element.getParent().getView());
			pp.logoutPersonalInfo();
		} catch (Exception e) {
		}
	}
	
	private void parseElementData(){
		try {
			// Seconds are converted to milliseconds, so "30" becomes 30000. A missing or
			// non-numeric value keeps the previous value.
			logoutTime = Integer.parseInt(element.getElementData().get("logouttime"))*1000;
		} catch(Exception e){
		}
	}
	
	/**
	 * A Handler built without a Looper posts to the thread that creates this view. Only the LOGOUT
	 * message leads to logoutInfo.
	 */
	private Handler receiveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVE_SUCCESS:
				Toast.makeText(context, "发送成功，请稍等", 0).show();
				break;
			case RECEIVE_FIAL:
				Toast.makeText(context, "发送失败", 0).show();
				break;
			case LOGOUT:
				logoutInfo();
				break;
			}
		}
	};
	
	private static final int RECEIVE_SUCCESS = 1;
	private static final int RECEIVE_FIAL = 2;
	private static final int LOGOUT = 3;
	
	
	public void startLogoutTimer(){  
		if(receiveHandler!=null){  
			// Removing the earlier message first keeps only one LOGOUT pending, and each call
			// restarts the full countdown.
			receiveHandler.removeMessages(LOGOUT);
			receiveHandler.sendEmptyMessageDelayed(LOGOUT, logoutTime);
		}
	}
	
	/**
	 * 终止当前播放
	 */
	@Override
	public void stop() {
		if(receiveHandler!=null){  
			receiveHandler.removeCallbacksAndMessages(null);
		}
		logoutPending = false;
		setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		if(receiveHandler!=null){  
			receiveHandler.removeCallbacksAndMessages(null);
		}
		logoutPending = false;
		setVisibility(View.GONE);
		state = State.STOPED;
		
		down_d = null;
		up_d = null;
		setVisibility(View.GONE);
	}
	
	
	@Override
    public void doDraw(Canvas canvas){
    	  
    }
	
	@Override
	public boolean topMost() {
		return true;
	}
	
	/**
	 * 暂停当前播放
	 */
	@Override
	public void pause() {
		if(receiveHandler!=null){  
			// The flag is ORed so that a pending logout survives repeated pauses. After resuming,
			// the full logoutTime runs again, not the time that was left.
			logoutPending = logoutPending || receiveHandler.hasMessages(LOGOUT);
			receiveHandler.removeCallbacksAndMessages(null);
		}
		state = State.PAUSED;
	}

	@Override
	public void play() {
		// This is checked before state changes, because the state field is overwritten to PLAYING
		// below.
		if(state==State.PAUSED && logoutPending)
		{
			logoutPending = false;
			startLogoutTimer();
		}
		if(state!=State.PLAYING)
		{
			// The backgrounds are rebuilt on each move into playing, because they depend on the
			// current layout size.
			initD();
			setVisibility(View.VISIBLE);
			if(up_d!=null)
			button.setBackgroundDrawable(up_d);
		}
		state = State.PLAYING;
	}
	
	@Override
	public void setElement(Element element) {
		this.element = element;

		try {
			parseElementData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// The countdown starts as soon as the element is set, even before play.
			startLogoutTimer(); 
		} catch (Exception e) {
		}
	}
	
	/**
	 * 根据state属性查找出这个元素的子ItemData
	 * 
	 * @param state_v
	 * @return
	 */
	public ItemData findItemData(String state_v) {
		// Returns the first item whose "state" matches state_v, ignoring case. It returns null
		// when there is no item list or no match.
		List<ItemData> itemDataList = this.element.getElementData().getItems();
		if (itemDataList != null) {
			for (int i = 0; i < itemDataList.size(); i++) {
				ItemData itemData = itemDataList.get(i);
				String mv = itemData.get("state");
				if (mv != null && mv.equalsIgnoreCase(state_v))
					return itemData;
			}
		}
		return null;
	}

	/**
	 * 初始化默认背景
	 */
	private void setDefaultBackgroud() {
		// Both default drawables have the same 2-px blue rounded border and a fill inset by 2 px.
		// They differ only in the gradient's end colour: grey for up and light blue for down.
		// getWidth and getHeight here are the Shape's own bounds, which ShapeDrawable sets when it
		// is resized.
		ShapeDrawable pressed = new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				if (paint == null)
					paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.rgb(70, 214, 249));
				paint.setStrokeWidth(2);
				canvas.drawRoundRect(new RectF(0, 0, getWidth(),
						getHeight()), 5, 5, paint);
				LinearGradient linearGradient = new LinearGradient(0, 0, 0,
						getHeight(), Color.WHITE, Color.rgb(210,210,210),
						Shader.TileMode.CLAMP);
				Paint paint0 = new Paint();
				paint0.setStyle(Paint.Style.FILL);
				paint0.setShader(linearGradient);
				canvas.drawRoundRect(new RectF(2, 2, getWidth() - 2,
						getHeight() - 2), 3, 3, paint0);
			}
		});
		up_d = pressed;
		ShapeDrawable pressed1 = new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				if (paint == null)
					paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.rgb(70, 214, 249));
				paint.setStrokeWidth(2);
				canvas.drawRoundRect(new RectF(0, 0, getWidth(),
						getHeight()), 5, 5, paint);
				LinearGradient linearGradient = new LinearGradient(0, 0, 0,
						getHeight(), Color.WHITE, Color.rgb(172, 220, 247),
						Shader.TileMode.CLAMP);
				Paint paint0 = new Paint();
				paint0.setStyle(Paint.Style.FILL);
				paint0.setShader(linearGradient);
				canvas.drawRoundRect(new RectF(2, 2, getWidth() - 2,
						getHeight() - 2), 3, 3, paint0);
			}
		});
		down_d = pressed1;
	}
	
	private void initD(){
		// Without an element or data provider the backgrounds stay unset, and play skips setting
		// the drawable.
		if (element == null || element.getDataProvider() == null)
			return;
		setDefaultBackgroud();
		width = this.getLayoutParams().width;
		height = this.getLayoutParams().height;
		
		// The defaults are replaced by the "up" image, and that image is used for both states
		// unless a "down" image loads. The "down" item is looked up only when an "up" item exists.
		ItemData id = findItemData("up");
		if(id!=null)
		{
			String up = id.get("src");
			String file = element.getDataProvider().getFilePrefix() + up;
			if (up != null && !up.equals("")) {
				Bitmap upup = element.getDataProvider().getBitmap(file, width,
						height);

				if (upup != null) {
					up_d = new BitmapDrawable(upup);
					down_d = up_d;
				}
			}
			id = findItemData("down");
			if(id!=null)
			{
				String down = id.get("src");
				String file1 = element.getDataProvider().getFilePrefix() + down;
				if (down != null && !down.equals("")) {
					Bitmap downdown = element.getDataProvider().getBitmap(file1,
							width, height);
					if (downdown != null) {
						down_d = new BitmapDrawable(downdown);
					}
				}
			}
		}
	}

	@Override
	public void logon(String personalId) {
		// Each login restarts the idle countdown.
		startLogoutTimer();
	}

	@Override
	public void logout() {
		
	}
}
