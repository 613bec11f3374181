/*
 * Wraps an OverNumberView child, sized to fill this view, and forwards the player lifecycle to it.
 * setElement makes sure the element has at least one item before passing it on. play, pause and
 * stop drive the child's visibility and a local State, and doDraw reads that State to skip drawing
 * once stopped. doAction maps the "play" and "pause" actions onto the same methods.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.OverNumberView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;

public class OverNumber extends BaseElementView {
	private OverNumberView textView;
	private State state = State.NONE;

	public OverNumber(Context context) {
		super(context);
		textView = new OverNumberView(context,this);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		addView(textView, lparams);
		// The child stays hidden until play makes it visible.
		textView.setVisibility(View.GONE);

	}


	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// 如果没有Items默认添加一个
		List<ItemData> items = element.getElementData().getItems();
		// An element with no items gets one default item (movedirection "s", transparent true,
		// empty content). It is added to the element's own list, so the view set up below sees at
		// least one entry.
		if(items.size() == 0){
			ItemData additem = new ItemData();
			additem.set("movedirection", "s");
			additem.set("transparent", String.valueOf(true));
			additem.set("content", "");
			items.add(additem);
		}
		textView.setElement(element);
	}

	@Override
	public boolean doAction(ActionData action) {
		boolean result = false;
		// Any action value other than "play" or "pause" leaves result false.
		if (action.get("action").equals("play")) {
			play();
			result = true;
		} else if (action.get("action").equals("pause")) {
			pause();
			result = true;
		}
		return result;
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		// Resizing and restarting the child happen only on entering PLAYING. Further play calls
		// only re-show this view.
		if(state != State.PLAYING){
			ViewGroup.LayoutParams params = getLayoutParams();
			// The child's size is copied from this view's own layout params rather than
			// MATCH_PARENT, with zero margins.
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
					params.width,
					params.height);
			lparams.setMargins(0, 0, 0, 0);
			textView.setLayoutParams(lparams);
			textView.setVisibility(View.VISIBLE);
			textView.play();
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		textView.pause();
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		textView.stop();
		textView.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			textView.release();
		} catch (Exception e) {
			// A failing child release is logged, and removeAllViews below still runs.
			ComponentLogWriter.getLogWriter().log(e);
		}
		try { removeAllViews(); } catch (Exception ex) {}
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			// Only STOPED suppresses drawing; NONE and PAUSED still draw the child.
			if(state != State.STOPED){
				textView.doDraw(canvas);
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}
}
