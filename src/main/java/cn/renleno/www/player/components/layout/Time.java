/*
 * Rotates through the element's children, showing one at a time at full size for its "len" seconds
 * (60 if it is missing or 0). A Timer task posts to a Handler, which starts the next child, stops
 * and releases the previous one, and schedules the next switch. Each ended slot is counted, and
 * after as many slot ends as there are children, completion is reported to the element. Pause and
 * stop cancel the timer and disable the handler. The next play resumes the current child with a
 * full slot, or starts from the first child if there is none.
 */
package cn.renleno.www.player.components.layout;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.ILayout;

import java.util.Timer;
import java.util.TimerTask;

public final class Time implements ILayout {

	private Element element;
	private Timer timer = null;
	/**
	 * Index of the next child to show; it wraps modulo the child count.
	 */
	private int index = 0;
	private Element activeChild;
	/**
	 * False until the first Do. The first call resets the rotation; later calls make the active
	 * child's view visible again.
	 */
	private boolean layouted = false;
	/**
	 * Cleared by pause and stop, so messages already queued by cancelled timer tasks are ignored.
	 */
	private boolean handlerEnabled = false;
	/**
	 * Slot ends counted since the last completion report.
	 */
	private int timecount = 0;
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(
			Message msg
		) {
			if(!handlerEnabled) return;
			// Message 0 starts the rotation from play; message 1 comes from an ended slot and also
			// counts toward completion.
			if(msg.what==0||msg.what==1){
				if(timer==null) return;
					if(msg.what==1) isComplete();
					timer.purge();
					// With 3 children and index 2, child 2 is shown and index wraps to 0.
					Element el = element.getChildren().get(index++);
					index
						= index% element.getChildren().size();
					// The new child starts before the old one stops. With a single child, el is
					// already the active child after the first slot, so it keeps playing and only
					// gets a new slot.
					if(el!=activeChild){
						el.prepare();
						el.play();
						if(activeChild!=null){
							activeChild.stop();
							activeChild.release();
						}
						activeChild=el;
					}
					float len=60;
					try{
						len=Float.parseFloat(el.getElementData().get("len"));
					}catch(Exception e){
						PlayerLogWriter.getLogWriter().log(e);
					}
					// A len of 0 falls back to 60 s; "7.5" schedules 7500 ms.
					if(len==0) len=60;
					TimerTask tt=new TimerTask(){

						@Override
						public void run() {
							handler.sendEmptyMessage(1);
						}
					};
					timer.schedule(tt,(long)(len*1000));
			}
		}
	};

	@Override
	public void Do(Element element) {
		this.element=element;
		for(Element el:this.element.getChildren()){
			el.x=this.element.x;
			el.y=this.element.y;
			el.width=this.element.width;
			el.height=this.element.height;
			float len=60;
			try{
				len=Float.parseFloat(activeChild
				.getElementData().get("len"));
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		if(!layouted) {
			layouted=true;
			index=0;
			activeChild=null;
		}else {
			if(activeChild!=null){
				View view= activeChild.getView();
				if(view!=null) view.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void prepare() {
	}

	@Override
	public void play() {
		// With no children, completion is reported at once and no timer starts.
		if(element!=null&&element.getChildren().isEmpty()){
			element.onComplete(element.getElementData().get("id"),element.getChildren().isEmpty());
			return;
		}
		if(timer==null) timer=new Timer("Layout.Time");
		handlerEnabled=true;
		if(activeChild==null){
			index=0;
			TimerTask tt=new TimerTask(){

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			// The first switch goes through the timer and handler after 5 ms, the same path as
			// later switches.
			timer.schedule(tt,5);
		}else{
			float len=60;
			try{
				len=Float.parseFloat(activeChild.getElementData().get("len"));
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			TimerTask tt=new TimerTask(){

				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
			// Resuming schedules the full len again, not the time left in the slot.
			timer.schedule(tt,(long)(len*1000));
			activeChild.play();
		}
	}

	@Override
	public void pause() {
		handlerEnabled=false;
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer=null;
		}
		if(activeChild!=null){
			activeChild.pause();
		}
	}

	@Override
	public void stop() {
		handlerEnabled=false;
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer=null;
		}
		// index returns to 0 but activeChild is kept, so the next play resumes that child and then
		// rotates from the first child.
		index=0;
		if(activeChild!=null){
			activeChild.stop();
		}
	}

	@Override
	public void release() {
		stop();
		if(activeChild!=null){
			activeChild.release();
			// Clearing activeChild makes the next play start the rotation from the first child.
			activeChild=null;
		}
	}

	@Override
	public boolean doAction(
		ActionData action
	) {
		boolean ret=false;
		for(Element el:element.getChildren()){
			ret=ret||el.doAction(action);
		}
		return ret;
	}

	@Override
	public boolean isServiceIdle() {
		boolean ret=true;
		for(Element el:element.getChildren()){
			ret=ret&&el.isServiceIdle();
		}
		return ret;
	}

	// counts finished play slots and reports completion once every child has had one
	private void isComplete(){
		timecount++;
		// With 4 children, completion is reported after every 4th slot end, and the count then
		// starts over.
		if(timecount==element.getChildren().size()){
			element.onComplete(element.getElementData().get("id"),element.getChildren().isEmpty());
			timecount=0;
		}else return;
	}
}
