/*
 * Hosts one telephone keypad view inside this player element and relays player events to it.
 * initView reads the "style" entry from the element data, builds the matching keypad, adds it to
 * fill this view and passes it the element. play, stop, release, logon, logout and filtered
 * "setdata" actions are forwarded to that keypad, with state recording the last lifecycle call.
 * doDraw renders the keypad offscreen and copies the result onto the supplied canvas at this
 * view's window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.TelephoneKeyView;
import cn.renleno.www.playercomponents.components.util.TelephoneKeyViewA;
import cn.renleno.www.playercomponents.components.util.TelephoneKeyViewB;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class TelephoneKey extends BaseElementView implements BasePersonalInfo{

	/**
	 * Updated by play, pause and stop; doAction checks it so data actions are dropped once stop
	 * has run.
	 */
	State state = State.NONE;
	
	private IDataProvider dataProvider;
	
	/**
	 * Overwritten in initView by the element's "style" entry, which may be null when that entry is
	 * absent.
	 */
	private String style = "styleA";
	
	/**
	 * 键盘
	 */
	TelephoneKeyView telephoneKeyView;

	public TelephoneKey(Context context) {
		super(context);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		try {
			super.setElement(element);
			setBackgroundColor(Color.TRANSPARENT);
			
			initView(element);
			
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Must run once per element: each call adds another keypad child and replaces the
	 * telephoneKeyView reference.
	 */
	private void initView(Element element) {
		try {
			// A failure here is ignored and leaves dataProvider null, so onClickTelephoneKeyView
			// then does nothing.
			dataProvider = element.getDataProvider();
		} catch (Exception e) {
		}

		try {
			style = element.getElementData().get("style");
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

		// Matching ignores case; a null or unknown style fails both tests and reaches the last
		// branch, which builds TelephoneKeyViewB with "styleA".
		if("styleA".equalsIgnoreCase(style)){
			telephoneKeyView = new TelephoneKeyViewA(getContext(),"styleA",this);
		}else if("styleB".equalsIgnoreCase(style)){
			telephoneKeyView = new TelephoneKeyViewB(getContext(),"styleB",this);
		}else{
			telephoneKeyView = new TelephoneKeyViewB(getContext(),"styleA",this);
		}
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		telephoneKeyView.setLayoutParams(lparams);
		
		addView(telephoneKeyView);
		
		// Runs after addView, so the keypad already has this view as its parent when it reads the
		// element.
		telephoneKeyView.setElement(element);
	}
	
	@Override
	public boolean doAction(ActionData action) {
		// Only "setdata" actions of type "telephonemedian" are forwarded, and only in the NONE,
		// PLAYING or PAUSED states; the result is false for every action.
		if("setdata".equals(action.get("action"))
				&& "telephonemedian".equals(action.get("type"))
				&& (state == State.PLAYING || state == State.PAUSED  || state == State.NONE)) {
			
			telephoneKeyView.doAction(action);
		}
		
		return false;
	}
	
	@Override
	public void play() {
		state = State.PLAYING;
		
		setVisibility(VISIBLE);
		
		telephoneKeyView.play();
		telephoneKeyView.setVisibility(VISIBLE);
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}
	
	@Override
	public void stop() {
		// Hides both this view and the keypad; play makes both visible again.
		state = State.STOPED;
		
		setVisibility(GONE);
		
		telephoneKeyView.stop();
		telephoneKeyView.setVisibility(GONE);
	}
	
	@Override
	public void release() {
		try {
			telephoneKeyView.setVisibility(GONE);
			
			telephoneKeyView.release();
			
			// Detaches the keypad child after its own release has run.
			removeAllViews();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	
	
	@Override
	public void doDraw(Canvas canvas) {
		super.doDraw(canvas);
		try {
			ViewGroup.LayoutParams params = getLayoutParams();
			
			// The bitmap takes the layout params' width and height, so a non-positive value such
			// as MATCH_PARENT makes createBitmap throw, which the catch below prints.
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			Canvas tempC = new Canvas(bmp);
			
			telephoneKeyView.doDraw(tempC);
			
			int[] location = new int[2];
			getLocationInWindow(location);
			// Example: window location (100, 50) with params 300×200 gives destRect (100, 50, 400,
			// 250) and srcRect (0, 0, 300, 200), a copy at the same size.
			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			
			bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean topMost() {
		return true;
	}

	/**
	 * Forwards a key string to the element's data provider; provider errors are swallowed.
	 */
	public void onClickTelephoneKeyView(String onKey) {
		try {
			if (dataProvider != null) {
				dataProvider.onClickTelephoneKeyView(onKey);
			}
		} catch (Exception e) {}
	}
	
	@Override
	public void logon(String personalId) {
		telephoneKeyView.logon(personalId);
	}
	
	@Override
	public void logout() {
		telephoneKeyView.logout();
	}

}
