/*
 * Element view that shows a battery indicator. setElement adds a BatteryView sized to the element
 * and stretched to fill this container. play and stop toggle visibility, and release frees the
 * indicator and removes it.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.renleno.www.player.components.component.base.util.BatteryView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;

public class BatteryState extends BaseElementView {
	/**
	 * Lifecycle marker set by play, pause and stop. Nothing else in this class reads it.
	 */
	private State state = State.NONE;
	private BatteryView batteryView;
	private Context context;
	public BatteryState(Context context) {
		super(context);
		this.context = context;
	}
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		batteryView = new BatteryView(context,element.width,element.height);
		addView(batteryView, lparams);
	}
	
	@Override
	public void play() {
		super.play();
		setVisibility(View.VISIBLE);
		state = State.PLAYING;
	}
	
	@Override
	public void pause() {
		super.pause();	
		state = State.PAUSED;
	}
	
	@Override
	public void stop() {
		super.stop();
		state = State.STOPED;
		setVisibility(View.GONE);
	}
	
	@Override
	public void release() {
		super.release();
		if(batteryView!=null)
			batteryView.release();
		// Children are removed after the indicator is released, which leaves the container empty.
		removeAllViews();
	}
	
}
