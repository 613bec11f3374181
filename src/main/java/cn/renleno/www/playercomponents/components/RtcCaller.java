/*
 * Places a transparent, full-size Button over the element's area and records play, pause and stop
 * only as a state value; its doDraw is empty.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;

import java.util.HashMap;

public class RtcCaller extends BaseElementView {

	State state = State.NONE;
	private Button mButton;
	private Context mContext;
	private HashMap<String, String[]> hashMap = new HashMap<String, String[]>();
	private ProgramPlayer programPlayer;
	public static boolean isReceiveBedCall = true;

	public RtcCaller(Context context) {
		super(context);
		mContext = context;
		mButton = new Button(context);
		mButton.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		params2.setMargins(0, 0, 0, 0);
		addView(mButton, params2);

	}

	/**
	 * Accepts only "setdata" actions that carry an EvaluateModel. It reports true without using
	 * the model, and everything else returns false.
	 */
	@Override
	public boolean doAction(ActionData action) {
		boolean result = false;
		if (action.get("action").equals("setdata")) {
			EvaluateModel evaluateModel = action.getEvaluateModel();
			
			if (evaluateModel != null) {
				result = true;
			}
			
		}
		return result;
	}

	public boolean isClickToOpen() {
		return true;
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		
	}

	/**
	 * Makes this view visible and marks it PLAYING. pause and stop change only the state and leave
	 * visibility as it is.
	 */
	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params1 = getLayoutParams();
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				params1.width, params1.height);
		lparams.setMargins(0, 0, 0, 0);
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		state = State.STOPED;
	}

	/**
	 * Clears the map and drops the reference; any exception here is swallowed.
	 */
	@Override
	public void release() {
		try {
			if (hashMap != null) {
				hashMap.clear();
				hashMap = null;
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void doDraw(Canvas canvas) {
	}

	@Override
	public boolean topMost() {
		return true;
	}

}
