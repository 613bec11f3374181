/*
 * Shows one child of its element at a time and acts as a state switcher. setElement gives every
 * child the panel's bounds and makes the panel their completion listener. prepare picks the
 * starting child from the "homeId" setting, and play, pause, stop and release pass through to that
 * active child. While playing, doAction switches to a child by id, or to the previous or next
 * child. A switch snapshots the outgoing child into a bitmap, can show that bitmap on an
 * AnimationsPanel over the root view, then stops the old child and starts the new one; no action
 * is accepted until callBack clears the panel.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.AnimationsPanel;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.OnCompleteListener;

public class Statepanel extends BaseElementView implements
		AnimationsPanel.CallBack, OnCompleteListener {

	/**
	 * The container whose children are the states; setElement must run before prepare or play,
	 * which read it without a null check.
	 */
	private Element element;
	/**
	 * The child currently shown; null before prepare, after release, or when no child matched.
	 */
	private Element activeChild;
	State state = State.NONE;
	/**
	 * Non-null only while a switch animation is on screen.
	 */
	private AnimationsPanel panel = null;

	public Statepanel(Context context) {
		super(context);
	}

	/**
	 * Returns the first child whose "id" matches ignoring case. A null or empty homeid matches the
	 * first child, so for children [a, b] an empty id yields a. Returns null when no element is
	 * set or nothing matches.
	 */
	private Element findElementByHomeID(String homeid) {
		if (element != null) {
			for (Element child : element.getChildren()) {
				String id = child.getElementData().get("id");
				if ((id != null && id.equalsIgnoreCase(homeid))
						|| homeid == null || (homeid != null && homeid.equals(""))) {
					return child;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Matches by object identity, not by id; returns -1 for null or a non-child.
	 */
	private int getIndexByElement(Element element) {
		if (element == null) {
			return -1;
		}
		for (int i = 0; i < this.element.getChildren().size(); i++) {
			Element child = this.element.getChildren().get(i);
			if (child == element) {
				return i;
			}
		}
		return -1;	
	}

	@Override
	public void setElement(Element element) {
		this.element = element;
		// Each child covers the panel's whole area, so any state can replace another in place.
		for(Element child:element.getChildren()){
			child.x=this.element.x;
			child.y=this.element.y;
			child.width=this.element.width;
			child.height=this.element.height;
			child.setOnCompletelistener(this);
		}
	}

	@Override
	public boolean doAction(final ActionData action) {
		// Actions are ignored unless playing and no switch animation is running, so switches never
		// overlap.
		if (state != State.PLAYING) {
			return false;
		}
		if (panel != null) {
			return false;
		}
		String as = action.get("action");
		if (as != null && as.equals("switch")) {
				String id = action.get("contentId");
				String anim = action.get("animation");
				return this.setState(id, anim);
		} else if (as != null && as.equals("previous")) {
			String anim = action.get("animation");
			return this.setPrevious(anim);
		} else if (as != null && as.equals("next")) {
			String anim = action.get("animation");
			return this.setNext(anim);
		}
		return false;
	}

	@Override
	public void prepare() {
		// With no "homeId" the first child starts; with an unknown one activeChild stays null and
		// play only marks the panel as playing.
		String homeid = this.element.getElementData().get("homeId");
		Element element = this.findElementByHomeID(homeid);
		activeChild = element;
		if (activeChild != null) {
			(activeChild).prepare();
		}
	}

	@Override
	public void play() {
		// A panel with no children reports itself complete at once and never enters PLAYING, so
		// doAction ignores it afterwards.
		if(element!=null&& element.getChildren().isEmpty()){
			element.onComplete(element.getElementData().get("id"), true);
			return ;
		}
		if (activeChild != null) {
			activeChild.play();
		}
		state = State.PLAYING;
		setVisibility(View.GONE);
	}

	@Override
	public void pause() {
		if (activeChild != null) {
			activeChild.pause();
		}
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		if (activeChild != null) {
			activeChild.stop();
			setVisibility(View.GONE);
		}
		state = State.STOPED;
	}

	@Override
	public void release() {
		if (activeChild != null) {
			activeChild.release();
			activeChild = null;
		}
	}

	@Override
	public void doDraw(Canvas canvas) {
		super.doDraw(canvas);
	}

	@Override
	public boolean topMost() {
		return false;
	}

	@Override
	protected void sendLog(Object... parameters) {
		if (state == State.PLAYING) {
			super.sendLog(parameters);
		}
	}

	private boolean setPrevious(String animation) {
		if (activeChild == null) {
			return false;
		}
		Element et = null;
		int activeindex = this.getIndexByElement(activeChild);
		if(activeindex==-1){
			return false;
		}
		// Stops at the first child: with [a, b, c] and c active the target is b, and with a active
		// the target is a itself, which setState rejects.
		if (activeindex > 0 && activeindex < this.element.getChildren().size()) {
			activeindex--;
		} else {
			activeindex = 0;
		}	
		et = this.element.getChildren().get(activeindex);
		String id = et.getElementData().get("id");
		return this.setState(id, animation);
	}

	private boolean setNext(String animation) {
		if (activeChild == null) {
			return false;
		}
		Element et = null;
		int activeindex = this.getIndexByElement(activeChild);
		if(activeindex==-1){
			return false;
		}
		// Stops at the last child: with [a, b, c] and a active the target is b, and with c active
		// it is c again, which setState rejects.
		if (activeindex >= 0
				&& activeindex < (this.element.getChildren().size() - 1)) {
			activeindex++;
		} else {
			activeindex = this.element.getChildren().size() - 1;	
		}
		 et = this.element.getChildren().get(activeindex);
		String id = et.getElementData().get("id");
		return this.setState(id, animation);
	}

	/**
	 * Returns false for a null id, an id that matches no child, or the id already active. The id
	 * check uses case-sensitive equals, while the lookup ignores case.
	 */
	private boolean setState(String id, String animation) {
		if (id == null || findElementByHomeID(id) == null) {
			return false;
		}
		// The root view gives the snapshot size and hosts the animation panel.
		ViewGroup rootview = (ViewGroup) getParent();
		if (activeChild != null) {
			String active_id = this.activeChild.getElementData().get("id");
			if (id.equals(active_id)) {
				return false;
			}
			BaseElementView view = (BaseElementView) (activeChild.getView());
			// The outgoing child and its child views draw into a bitmap as large as the root view,
			// each at its own window position.
			Bitmap bmp = Bitmap.createBitmap(
					rootview.getLayoutParams().width,
					rootview.getLayoutParams().height, Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(bmp);
			int[] location = new int[2];
			view.getLocationInWindow(location);
			view.doDraw(c);
			for (Element child : activeChild.getChildren()) {
				View tmp = child.getView();
				if (tmp instanceof BaseElementView) {
					BaseElementView child_view = (BaseElementView) tmp;
					child_view.doDraw(c);
				}
			}
			int x = location[0];
			int y = location[1];
			int view_w = view.getLayoutParams().width;
			int view_h = view.getLayoutParams().height;
			// The crop is clamped to the bitmap: for a 1920-wide bitmap, x = 1800 with width 400
			// becomes width 120.
			x = x < 0 ? 0 : x;
			y = y < 0 ? 0 : y;
			view_w = view_w < 0 ? 0 : view_w;
			view_h = view_h < 0 ? 0 : view_h;
			if (x + view_w > bmp.getWidth()) {
				view_w = bmp.getWidth() - x;
			}
			if (y + view_h > bmp.getHeight()) {
				view_h = bmp.getHeight() - y;
			}

			Bitmap bmp1 = Bitmap.createBitmap(bmp, x, y, view_w, view_h);
			synchronized (activeChild) {
				// Without an animation name no panel is created and the switch is immediate.
				if (animation != null) {
					panel = new AnimationsPanel(this.getContext());
					panel.setLayoutParams(this.getLayoutParams());
					panel.setCallBack(this);
					if (bmp1 != null) {
						Drawable d = new BitmapDrawable(getContext()
								.getResources(), bmp1);
						panel.setBackgroundDrawable(d);
					}
					rootview.addView(panel);
				}
				// The old child is stopped and released only after its snapshot has been taken.
				activeChild.stop();
				activeChild.release();
			}
		}
		Element element = this.findElementByHomeID(id);
		this.activeChild = element;
		if (activeChild != null) {
			synchronized (activeChild) {
				(activeChild).prepare();
				// animation type codes understood by AnimationsPanel.startAnim
				int type = -2;
				// An unrecognised name such as "zoom" still passes -2 to startAnim; a null name
				// never reaches it because no panel exists.
				if (animation != null) {
					if (animation.equalsIgnoreCase("random")) {
						type = -1;
					} else if (animation.equalsIgnoreCase("t2b")) {
						type = 4096;
					} else if (animation.equalsIgnoreCase("b2t")) {
						type = 65536;
					} else if (animation.equalsIgnoreCase("l2r")) {
						type = 256;
					} else if (animation.equalsIgnoreCase("r2l")) {
						type = 16;
					} else if (animation.equalsIgnoreCase("fade")) {
						type = 1;
					}
				}
				activeChild.play();
				if (panel != null) {
					panel.startAnim(type);
				}
			}
			return true;
		}
		// Reached only if the second lookup finds nothing; the panel is removed and cleared so
		// actions are accepted again.
		if (panel != null) {
			rootview.removeView(panel);
			callBack();
		}
		return false;
	}

	@Override
	public void callBack() {
		if (panel != null) {
			panel.relese();
			panel = null;
		}
	}

	@Override
	public void onComplete(String id, boolean isEmpty) {
		// Completion of any child is forwarded unchanged to the owning element.
		if(element!=null){
			element.onComplete(id, isEmpty);
		}		
	}
}
