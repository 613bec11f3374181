/*
 * Shows one child at a time from a stack of children that share the container's bounds, switching
 * between them on actions and going back to the home child after a delay. prepare reads homeId and
 * returntime (seconds, kept as milliseconds) and prepares the home child; play, pause and stop act
 * only on the active child. doAction handles change, returnHome and cancelChangeDate. A one-shot
 * Timer, armed on a change, posts returnHomeMsg to the Handler, whose callback calls change back
 * to the home id. The same returntime is pushed down to interactionreturntime children: as element
 * data in prepare and as a setdata action in doAction.
 */
package cn.renleno.www.playercomponents.layout;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.InteractionReturntime;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.ILayout;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.brivilin.printimage.util.PrintImageLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class Interaction implements ILayout {
	public static final int returnHomeMsg = 1;
	/**
	 * One-shot return timer; it is null when no return is pending, which createTimer relies on so
	 * it never arms a second one.
	 */
	private Timer timer;
	private Element element;
	private Element activeChild;
	private String homeid;
	private String active_child_id;//current id
	/**
	 * Return delay in milliseconds; the default 0, also kept when parsing fails, stops createTimer
	 * from arming anything.
	 */
	private long returntime = 0;
	/**
	 * Handler(Callback) binds to the creating thread's Looper, so change runs there and not on the
	 * Timer thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == returnHomeMsg && homeid != null) {
				change(homeid, null);
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	@Override
	public void Do(Element element) {
		this.element = element;
		// Every child gets the container's full rectangle, so children stack and only the active
		// one is played.
		for (Element subElement : this.element.getChildren()) {
			subElement.x = this.element.x;
			subElement.y = this.element.y;
			subElement.width = this.element.width;
			subElement.height = this.element.height;
		}
	}

	/**
	 * 根据id查找当前元素
	 */
	private Element findElementByHomeID(String homeid) {
		if (this.element != null) {
			List<Element> childList = this.element.getChildren();
			// Only direct children are searched; the match ignores case, the first match wins, and
			// a null id matches nothing.
			for (Element element : childList) {
				String id = element.getElementData().get("id");
				if (id != null && id.equalsIgnoreCase(homeid))
					return element;
			}
		}
		return null;
	}
	
	/**
	 * Recurses into containers and copies this layout's raw returntime string, in seconds rather
	 * than the parsed milliseconds, into each leaf whose type matches.
	 */
	private void findElementByTypeSetReturntime(Element element, String typename){
		if(element != null){
			List<Element> childList = element.getChildren();
			for(Element sub : childList){
				if(sub.isContainer()){
					findElementByTypeSetReturntime(sub, typename);
				}else{
					String type = sub.getElementData().get("type");
					if(type != null && type.equalsIgnoreCase(typename)){			
						sub.getElementData().set("returntime", this.element.getElementData().get("returntime"));
					}
				}
			}
		}
	}
	

	@Override
	public void prepare() {
		homeid = element.getElementData().get("homeId");
		activeChild = findElementByHomeID(homeid);
		if (activeChild != null)
			activeChild.prepare();
		try {
			// For example "30" gives 30000 ms; a missing or non-numeric value is logged and leaves
			// the previous value.
			returntime = Long.parseLong(element.getElementData().get("returntime")) * 1000;
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try {
			findElementByTypeSetReturntime(element, "interactionreturntime");
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void play() {
		if (activeChild != null)
			activeChild.play();
	}

	@Override
	public void pause() {
		if (activeChild != null)
			activeChild.pause();
	}

	@Override
	public void stop() {
		if (activeChild != null)
			activeChild.stop();
	}

	@Override
	public void release() {
		// cancel=true drops any pending return without rearming it.
		cancelChangeData(returntime, true);
		handler.removeMessages(returnHomeMsg);
		if (activeChild != null) {
			activeChild.release();
			activeChild = null;
		}
	}

	/**
	 * 切换内容
	 */
	private boolean change(String id, String animaton) {
		boolean status = false;
		// animaton is currently not used
		if (id != null) {
			// The old child is stopped and released before the lookup, so an unknown id leaves no
			// child active and returns false.
			if (activeChild != null) {
				activeChild.stop();
				activeChild.release();
			}
			activeChild = findElementByHomeID(id);
			if (activeChild != null) {
				activeChild.prepare();
				activeChild.play();

				// Kept so doAction can skip a change to the child already shown.
				active_child_id = id;
				status = true;
			}
		}
		return status;
	}

	private void createTimer(long time) {
		// A pending timer is left alone, so repeated changes do not push the deadline back.
		if (time > 0 && timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread, so the switch is handed to the Handler; clearing
					// timer lets the next change arm a new one.
					if (handler != null)
						handler.sendEmptyMessage(returnHomeMsg);
					this.cancel();
					timer = null;
				}
			}, time);
		}
	}

	private void cancelChangeData(long time, boolean cancel) {
		// Acts only when a return is pending; with cancel false it restarts the full delay, e.g.
		// 30000 ms counts from zero again.
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
			if (!cancel) {
				createTimer(time);
			}
		}
	}

	@Override
	public boolean doAction(ActionData actiondata) {
		boolean status = false;
		String action = actiondata.get("action");
		if (action != null && action.equals("returnHome")){
			if(handler != null){
				// Returns home at once through the Handler, and the armed timer posts the same
				// message again later.
				createTimer(returntime);
				handler.sendEmptyMessage(returnHomeMsg);
			}
		}
		if (action != null && action.equals("cancelChangeDate")) {
			String para = actiondata.get("para");
			// "true" in any case only cancels; anything else, null included, restarts the
			// countdown.
			boolean cancel = Boolean.parseBoolean(para);
			cancelChangeData(returntime, cancel);
		}
		
		//Push the return time to the return time components
		try {
			if (action != null && (action.equals("returnHome") || action.equals("cancelChangeDate") || 
					action.equals("change"))){
				interactionRetime(element);
			}
		} catch (Exception e) {
			PrintImageLogWriter.getLogWriter().log(e);
		}
		
		
		if (action != null && action.equals("change")) {
			String id = actiondata.get("contentId"); 
			String animatoin = actiondata.get("animation");
			// A change to the child already shown, compared ignoring case, does nothing and
			// returns false.
			if (active_child_id == null || !active_child_id.equalsIgnoreCase(id)) {
				createTimer(returntime);
				status = change(id, animatoin);
			}
		} else if (actiondata != null && !actiondata.getQueues().isEmpty()) {
			List<Element> childList = element.getChildren();
			for (Element element : childList) {
				element.doAction(actiondata);
			}
			status = true;
		}
		return status;
	}
	
	/**
	 * Sends the current returntime to every interactionreturntime view below the element.
	 */
	private void interactionRetime(Element element){
		List<Element> childList = element.getChildren();
		for (Element el : childList) {
			if (el.isContainer()) {
				interactionRetime(el);
			} else {
				try {
					String child_type = el.getElementData().get("type");
					// Only leaves of this type whose view is an InteractionReturntime get the
					// value, in milliseconds; an exception on one child skips to the next.
					if ("interactionreturntime".equalsIgnoreCase(child_type)) {
						View view = el.getView();
						if (view != null && view instanceof InteractionReturntime) {
							ActionData action_data = new ActionData();
							action_data.set("action", "setdata");
							action_data.set("type", "returntime");
							action_data.set("setdata", String.valueOf(returntime));
							
							((InteractionReturntime) view).doAction(action_data);
						}
					}
				} catch (Exception e) {
					continue;
				}
			}
		}
	}
	

	@Override
	public boolean isServiceIdle() {
		boolean status = true;
		List<Element> childList = element.getChildren();
		for (Element element : childList) {
			// The && stops asking children once one is busy; with no children the result is true.
			status = status && element.isServiceIdle();
		}
		return status;
	}
}
