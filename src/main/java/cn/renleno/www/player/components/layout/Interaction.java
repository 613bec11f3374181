/*
 * Shows one child at a time, each sized to the whole element, starting with the child whose id
 * matches the element's "homeId". A "change" action switches to the child named by "contentId".
 * "returnHome" switches back to the home child. After a change, a one-shot Timer armed with
 * "returnTime" seconds posts returnHomeMsg to a Handler, which switches back home on the Handler's
 * thread. "cancelChangeDate" cancels that countdown, or restarts it, and after each of these
 * actions the delay is pushed to every InteractionReturntime view in the subtree.
 */
package cn.renleno.www.player.components.layout;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.player.components.component.hospital.InteractionReturntime;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.ILayout;

import java.util.Timer;
import java.util.TimerTask;

public final class Interaction implements ILayout {

	/**
	 * Set in prepare; this is the child that the countdown and returnHome switch back to.
	 */
	private String homeid;

	private Element element;

	private Element activeChild;

	/**
	 * Set only by a successful change and used to refuse a change to the child already shown.
	 */
	private String active_child_id;

	/**
	 * One-shot countdown; it is non-null while armed, so createTimer will not arm a second one.
	 */
	private Timer timer;

	/**
	 * Return delay in milliseconds; 0 means no countdown is ever armed.
	 */
	private long returntime = 0;

	public static final int returnHomeMsg = 1;

	/**
	 * The timer thread only posts here, so the switch home runs on the Looper of the thread that
	 * constructed this layout.
	 */
	private  Handler handler=new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg){
			if(msg.what == returnHomeMsg){
				if (homeid != null)change(homeid, null);
			}
			return false;
		}
	});

	@Override
	public void Do(Element element) {
		this.element = element;
		//设定子节点尺寸和位置
		for(Element item : this.element.getChildren()){
			item.x = this.element.x;
			item.y = this.element.y;
			item.width = this.element.width;
			item.height = this.element.height;
		}
	}

	/**
	 * Compares the id, ignoring case, with each direct child's "id". The first match wins; returns
	 * null if there is no match or no element has been laid out yet.
	 */
	private Element findElementByHomeID(String homeid) {
		if (element == null)
			return null;
		for (Element el : element.getChildren()) {
			String id = el.getElementData().get("id");
			if (id != null && id.equalsIgnoreCase(homeid)) {
				return el;
			}
		}
		return null;
	}

	/**
	 * Descends into containers and copies this layout's "returnTime" text onto every leaf whose
	 * "type" matches, ignoring case.
	 */
	private void findElementByTypeSetReturntime(Element element,String type){
		if(element==null)return;
		for (Element e : element.getChildren()) {
			if(e.isContainer()){
				findElementByTypeSetReturntime(e,type);
			}else {
				String stype = e.getElementData().get("type");
				if (stype != null && stype.equalsIgnoreCase(type)) {
					e.getElementData().set("returnTime",this.element.getElementData().get("returnTime"));
				}
			}
		}
	}

	@Override
	public void prepare() {
		// The home child is prepared here but is only played by play.
		activeChild=findElementByHomeID(homeid = element.getElementData().get("homeId"));
		if(activeChild!=null){
			activeChild.prepare();
		}
		try {
			// Converts seconds to milliseconds: "30" becomes 30000. If parsing fails, returntime
			// keeps its earlier value.
			returntime = Long.parseLong(element.getElementData().get("returnTime"))*1000;
		}catch (Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}
		try {
			findElementByTypeSetReturntime(element,ElementType.INTERACTIONRETURNTIME.toString());
		}catch (Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void play() {
		if(activeChild!=null){
			this.activeChild.play();
		}
	}

	@Override
	public void pause() {
		if(activeChild!=null){
			this.activeChild.pause();
		}
	}

	@Override
	public void stop() {
		if(activeChild!=null){
			this.activeChild.stop();
		}
	}

	@Override
	public void release() {
		// Passing true cancels any countdown without re-arming it; any return message already
		// queued is then removed.
		cancelChangeData(returntime, true);
		handler.removeMessages(returnHomeMsg);
		if(activeChild!=null){
			activeChild.release();
			activeChild=null;
		}
	}
	/**
	 * <pre>
	 *  1. 参数id为空返回失败。
	 *  2. 调用active_child的stop(),release()
	 *  3. 找到这个id对应的Element
	 *  prepare()
	 *  play()
	 *  并记录id到当前正在播放项ID
	 *  如果没有找到，返回false
	 * </pre>
	 * @param id to be played
	 * @return 是否播放成功
	 */
	private boolean change(String id,String animation){
		// The current child is stopped and released before the lookup. If the id is not found,
		// nothing is left playing and activeChild is null.
		if (id == null) return false;
		if(activeChild!=null){
			activeChild.stop();
			activeChild.release();
		}
		activeChild = findElementByHomeID(id);
		if(activeChild!=null){
			activeChild.prepare();
			activeChild.play();
			active_child_id = id;
		}else {
			return false;
		}
		return true;
	}

	private void createTimer(long returntime){
		// Arms only when a delay is set and none is pending, so repeated changes do not restart a
		// running countdown.
		if(returntime > 0 && timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(handler != null)handler.sendEmptyMessage(returnHomeMsg);
					// Clearing timer after it fires lets the next change or returnHome arm a new
					// one.
					cancel();
					timer = null;
				}
			}, returntime);
		}
	}

	/**
	 * Does nothing when no countdown is armed. Otherwise it cancels the countdown, and with cancel
	 * false it arms a fresh full-length one.
	 */
	private void cancelChangeData(long returntime,boolean cancel){
		if(timer != null){
			timer.purge();
			timer.cancel();
			timer = null;
			if(!cancel){
				createTimer(returntime);
			}
		}
	}

	@Override
	public boolean doAction(
		ActionData action
	) {
		String as = action.get("action");

		// Arms the countdown if none is pending and queues an immediate switch home.
		if(as!=null&&as.equals("returnHome")&&handler != null){
			createTimer(returntime);
			handler.sendEmptyMessage(returnHomeMsg);
		}

		if(as!=null&&as.equals("cancelChangeDate")){//取消回到主界面
			// Any "para" other than "true" (ignoring case) parses as false, which restarts an
			// armed countdown.
			boolean cancel = Boolean.parseBoolean(action.get("para"));
			cancelChangeData(returntime,cancel);
		}

		try {
			if (as != null && (as.equals("returnHome") || as.equals("cancelChangeDate") || as.equals("change"))) {
				interactionRetime(element);
			}
		}catch (Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}

		if(as!=null&&as.equals("change")){
			String id = action.get("contentId");
			String anim = action.get("animation");
			// A change to the child already shown (ignoring case) returns false and leaves the
			// timer alone.
			if(active_child_id != null && active_child_id.equalsIgnoreCase(id)) return false;
			createTimer(returntime);
			return change(id,anim);
		}

		return false;
	}

	@Override
	public boolean isServiceIdle() {
		boolean ret=true;
		for(Element el:element.getChildren()){
			ret=ret&&el.isServiceIdle();
		}
		return ret;
	}

	/**
	 * For each leaf of the INTERACTIONRETURNTIME type whose view is an InteractionReturntime,
	 * sends a "setdata" action carrying returntime in milliseconds as text; an error on one
	 * element only skips that element.
	 */
	private void interactionRetime(Element element){
		for (Element e :element.getChildren()) {
			if(e.isContainer()){
				interactionRetime(e);
			}else{
				try {
					ElementData ed = e.getElementData();
					if (ElementType.equals(ed.get("type"), ElementType.INTERACTIONRETURNTIME)) {
						View view = e.getView();
						if (view != null && view instanceof InteractionReturntime) {
							ActionData ad = new ActionData();
							ad.set("action", "setdata");
							ad.set("type", "returntime");
							ad.set("setdata", String.valueOf(returntime));
							((InteractionReturntime) view).doAction(ad);
						}
					}
				}catch (Exception ec){
				}
			}
		}
	}
}
