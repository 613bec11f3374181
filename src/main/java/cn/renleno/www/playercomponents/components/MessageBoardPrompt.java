/*
 * Hosts one MessageBoardPromptView that fills this element's area and forwards play, pause, stop,
 * release and drawing to it. setElement creates the child and must come before any lifecycle or
 * draw call. Actions are ignored. Drawing renders the child into a temporary bitmap and copies it
 * onto the caller's canvas at this view's window position.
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
import cn.renleno.www.playercomponents.components.util.MessageBoardPromptView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class MessageBoardPrompt extends BaseElementView{
	private IDataProvider dataProvider = null;
	MessageBoardPromptView messageBoardPromptView;
	/**
	 * Written by each lifecycle method but not read anywhere in this class.
	 */
	State state = State.NONE;
	public MessageBoardPrompt(Context context) {
		super(context);
	}

	@Override
	public void setElement(Element element) {
		try {
			super.setElement(element);
			this.setBackgroundColor(Color.TRANSPARENT);
			// Exceptions from setup are logged, and the child may be left unset.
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


		// Built from the context alone; it receives the element only after it has been added
		// below.
		messageBoardPromptView = new MessageBoardPromptView(getContext());

		// Matches the parent in both directions with no margins, so the prompt covers this element
		// exactly.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		messageBoardPromptView.setLayoutParams(lparams);
		this.addView(messageBoardPromptView);
		messageBoardPromptView.setElement(element);
	}

	@Override
	public boolean doAction(ActionData actionData) {
		
		// No action is handled or forwarded; false is returned for every input.
		return false;
	}
	
	@Override
	public void play() {
				state = State.PLAYING;
				this.setVisibility(ViewGroup.VISIBLE);
				messageBoardPromptView.play();
				messageBoardPromptView.setVisibility(ViewGroup.VISIBLE);
	}
	
	@Override
	public void pause() {
		state = State.PAUSED;
		// Unlike MessageBoardInput, pause is passed on to the child here as well.
		messageBoardPromptView.pause();
	}

	@Override
	public void stop() {
		state = State.STOPED;
		this.setVisibility(ViewGroup.GONE);
		messageBoardPromptView.stop();
		// Both this view and the child are hidden, so neither stays on screen after stop.
		messageBoardPromptView.setVisibility(ViewGroup.GONE);
	}

	@Override
	public void release() {
		try {
			messageBoardPromptView.setVisibility(ViewGroup.GONE);
			messageBoardPromptView.release();
			// Removes the child from the hierarchy after it has released its own resources.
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
			// Uses the literal layout width and height. A negative MATCH_PARENT or WRAP_CONTENT
			// value makes createBitmap throw, and the exception is printed.
			Bitmap bmp = Bitmap.createBitmap(lparams.width, lparams.height, Bitmap.Config.ARGB_8888);
			Canvas tempC = new Canvas(bmp);
			messageBoardPromptView.doDraw(tempC);
			int []location =new int[2];
			getLocationInWindow(location);
			Rect destRect = new Rect(location[0], location[1], location[0] + lparams.width, location[1] + lparams.height);
			Rect srcRect = new Rect(0, 0, lparams.width, lparams.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			// A fresh bitmap is created on every draw, so it is recycled immediately after use.
			bmp.recycle();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean topMost() {
		// Reports that this component should sit on top.
		return true;
	}
	

}
