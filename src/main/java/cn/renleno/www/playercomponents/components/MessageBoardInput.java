/*
 * Hosts one MessageBoardInputView child, always built as MessageBoardInputViewA, that fills this
 * element's area. Player lifecycle calls, actions, drawing and logon/logout are all forwarded to
 * that child. setElement must run first because it creates the child, and every later call
 * dereferences it. The state field records the last lifecycle call and decides whether actions
 * reach the child. Drawing renders the child into an offscreen bitmap and copies it onto the
 * caller's canvas at this view's window position.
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
import cn.renleno.www.playercomponents.components.util.MessageBoardInputView;
import cn.renleno.www.playercomponents.components.util.MessageBoardInputViewA;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class MessageBoardInput extends BaseElementView implements BasePersonalInfo{

	/**
	 * Last lifecycle call received. It starts at NONE, so actions that arrive before play are
	 * still forwarded.
	 */
	State state = State.NONE;

	/**
	 * Replaced in initView by whatever the element data holds under "style", which can be null.
	 */
	private String style = "styleA";

	private IDataProvider dataProvider = null;
	MessageBoardInputView  messageBoardInputView;

	public MessageBoardInput(Context context) {
		super(context);
	}

	@Override
	public void setElement(Element element) {

		try {
			super.setElement(element);
			this.setBackgroundColor(Color.TRANSPARENT);
			// Any failure here is logged, and the child view may be left unset.
			initView(element);
		} catch (Exception e) {
			 ComponentLogWriter.getLogWriter().log(e);
		}

	}
	private void initView(Element element){
		try {
			dataProvider = element.getDataProvider();
		} catch (Exception e) {
		}
		try {
			// A null or unknown value still reaches the else branch below, so the layout is built
			// either way.
			style = element.getElementData().get("style");
		} catch (Exception e) {
			 ComponentLogWriter.getLogWriter().log(e);
		}
		// Both branches construct the same view with "styleA", so every style value currently
		// gives the same result.
		if("styleA".equalsIgnoreCase(style)){
			messageBoardInputView=new MessageBoardInputViewA(getContext(),"styleA",this);
		}else{
			//这里可根据样式进行视图切换
			messageBoardInputView=new MessageBoardInputViewA(getContext(),"styleA",this);
		}
		
		// Fills the whole element area with no margins, so the child's size follows this view.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		messageBoardInputView.setLayoutParams(lparams);
		this.addView(messageBoardInputView);
		// The child is attached before it receives the element, so it is already in the hierarchy
		// when it configures itself.
		messageBoardInputView.setElement(element);
	}

	@Override
	public boolean doAction(ActionData actionData) {
		// Only a "setdata" action of type "telephonemedian" is forwarded, and only when state is
		// not STOPED. The method returns false in every case, even after forwarding.
		if("setdata".equals(actionData.get("action"))){
			if("telephonemedian".equals(actionData.get("type"))){
				if(state == State.PLAYING ||  state ==  State.PAUSED || state == State.NONE){
					messageBoardInputView.doAction(actionData);
				}
			}
		}
		return false;
	}


	@Override
	public void play() {
				// State is set before forwarding, so an action handled during the child's play is
				// accepted.
				state = State.PLAYING;
				this.setVisibility(ViewGroup.VISIBLE);
				messageBoardInputView.play();
				messageBoardInputView.setVisibility(ViewGroup.VISIBLE);
	}

	@Override
	public void pause() {
		// Only the state changes: the child keeps running and stays visible, and actions are still
		// forwarded while PAUSED.
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		// STOPED is the one state that blocks doAction from forwarding.
		state = State.STOPED;
		this.setVisibility(ViewGroup.GONE);
		messageBoardInputView.stop();
		messageBoardInputView.setVisibility(ViewGroup.GONE);
	}

	@Override
	public void release() {
		// An exception, for example when setElement never created the child, is logged rather than
		// thrown.
		try {
			messageBoardInputView.setVisibility(ViewGroup.GONE);
			messageBoardInputView.release();
			this.removeAllViews();
		} catch (Exception e) {
			 ComponentLogWriter.getLogWriter().log(e);
		}
	}
	@Override
	public void doDraw(Canvas canvas) {
		super.doDraw(canvas);
		try {
			ViewGroup.LayoutParams lparams = this.getLayoutParams();
			// The bitmap takes the literal layout width and height. A MATCH_PARENT or WRAP_CONTENT
			// value is negative, so createBitmap throws, and the exception is printed.
			Bitmap bmp = Bitmap.createBitmap(lparams.width, lparams.height, Bitmap.Config.ARGB_8888);
			Canvas tempC = new Canvas(bmp);
			messageBoardInputView.doDraw(tempC);
			int []location =new int[2];
			getLocationInWindow(location);
			// For example, width 800 and height 200 at window position (100, 50) give a
			// destination of (100, 50, 900, 250), a one-to-one copy of the source.
			Rect destRect = new Rect(location[0], location[1], location[0] + lparams.width, location[1] + lparams.height);
			Rect srcRect = new Rect(0, 0, lparams.width, lparams.height); 
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());  
			// A new bitmap is allocated on every call, so it is freed as soon as it has been
			// drawn.
			bmp.recycle();
		}catch (Exception e){
			 e.printStackTrace();
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}



	@Override
	public void logon(String personnalInfoid) {
		// Needs setElement to have created the child first.
		messageBoardInputView.logon(personnalInfoid);
	}

	@Override
	public void logout() {
		messageBoardInputView.logout();
	}
}
