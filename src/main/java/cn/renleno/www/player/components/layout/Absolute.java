/*
 * Lays out an element's children by scaling each child's design-space "width", "height", "top" and
 * "left" to the element's actual pixel size, then clips each child to the element's right and
 * bottom edges. Playback calls are queued on a Handler and passed on to every child when the
 * message is handled. The layout registers itself as each child's completion listener and tells
 * the element once every child has completed in the current round. Actions go to the children in
 * order until one accepts, and the layout counts as idle only when all children are idle.
 */
package cn.renleno.www.player.components.layout;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.ILayout;
import cn.renleno.www.player.global.interfaces.OnCompleteListener;

import java.util.Hashtable;

public final class Absolute implements ILayout, OnCompleteListener, Handler.Callback {

	/**
	 * Message codes queued by the public playback methods and handled in handleMessage.
	 */
	private static final int STOP=1;
	private static final int PLAY=2;
	private static final int RELEASE=3;
	private static final int PAUSE=4;
	private static final int PREPARE=5;
	private static final String tag=Absolute.class.getSimpleName();
	private Element element;
	/**
	 * Built without a Looper argument, so its messages run on the Looper of the thread that
	 * constructs this layout, and every child playback call made from handleMessage happens there.
	 */
	private Handler handler=new Handler(this);
	/**
	 * Ids of children that have completed in the current round; both maps use the id as key and
	 * value.
	 */
	private Hashtable<String,String> element_hashset=new Hashtable<String, String>();
	/**
	 * Ids of children that completed with no children of their own; they are copied back at the
	 * start of each round, so they count as done without reporting again.
	 */
	private Hashtable<String,String> null_elements=new Hashtable<String, String>();

	@Override
	public void Do(Element element) {
		this.element=element;
		// With no children there is nothing to place, and no child is given this layout as its
		// listener.
		if(this.element.getChildren()==null||this.element.getChildren().size()==0){
			return;
		}
		double default_area=0;
		try{
			default_area=Double.parseDouble(this.element.getElementData().get("width"))
							*Double.parseDouble(this.element.getElementData().get("height"));
		}catch(Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}
		// wRate is actual width over design width: design width "1920" and element.width 960 give
		// 0.5, so a child "left" of "100" becomes 50. If parsing fails the rate stays 0, and every
		// child gets zero size at the element's origin.
		double wRate=0;
		try{
			wRate=this.element.width/Double.parseDouble(this.element.getElementData().get("width"));
		}catch(Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}
		double hRate=0;
		try{
			hRate=this.element.height/Double.parseDouble(this.element.getElementData().get("height"));
		}catch(Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}
		for(Element child:this.element.getChildren()){
			int top=0,left=0;
			int width=0,height=0;
			double width_orig=0,height_orig=0;
			try{
				width_orig=Double.parseDouble(child.getElementData().get("width"));
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			try{
				height_orig=Double.parseDouble(child.getElementData().get("height"));
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			try{
				top=(int)Math.round(Double.parseDouble(child.getElementData().get("top"))*hRate);
				if(top<0)top=0;
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			try{
				left=(int)Math.round(Double.parseDouble(child.getElementData().get("left"))*wRate);
				if(left<0)left=0;
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			try{
				width=(int)Math.round(width_orig*wRate);
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			try{
				height=(int)Math.round(height_orig*hRate);
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			child.x=this.element.x+left;
			child.y=this.element.y+top;
			// If either coordinate is negative, both are reset to 0.
			if(child.x<0||child.y<0){
				child.x=0;
				child.y=0;
			}
			child.width=width;
			child.height=height;
			int action_area_x=this.element.x+this.element.width;
			int action_area_y=this.element.y+this.element.height;
			// Clips to the element's edge: element x 0 and width 960, child x 900 and width 200
			// ends at 1100, past 960, so the width becomes 60.
			if(isOutOfScreenSize(child.x,child.width,action_area_x)){
				child.width=action_area_x-child.x;
			}
			if(isOutOfScreenSize(child.y,child.height,action_area_y)){
				child.height=action_area_y-child.y;
			}
			child.setOnCompletelistener(this);
		}
	}

	/**
	 * True when a span that starts at xy with length wh ends past screenxy; ending exactly on it
	 * is not out.
	 */
	private boolean isOutOfScreenSize(int xy,
	                                  int wh,
	                                  int screenxy){
		int sun=xy+wh;
		if(sun>screenxy){
			return true;
		}
		return false;
	}
	
	@Override
	public void prepare() {
		handler.sendEmptyMessage(PREPARE);
	}

	@Override
	public void play() {
		handler.sendEmptyMessage(PLAY);
	}

	@Override
	public void pause() {
		handler.sendEmptyMessage(PAUSE);
	}

	@Override
	public void stop() {
		handler.sendEmptyMessage(STOP);
	}

	@Override
	public void release() {
		handler.sendEmptyMessage(RELEASE);
		// RELEASE is only queued, but this parent check runs at once on the calling thread and
		// stores this element's id in the shared static UP_ONE_LEVEL_ID.
		if(element!=null&&element.getParent()!=null){
			Element p=element.getParent();
			if("container".equals(p.getElementData().get("type"))
					&&"interaction".equals(p.getElementData().get("layout"))){
				ActionData.UP_ONE_LEVEL_ID=element.getElementData().get("id");
			}
		}
	}

	@Override
	public boolean doAction(
		ActionData action
	) {
		// Children are asked in order, and the short-circuit stops at the first one that returns
		// true, so later children never see that action.
		boolean ret=false;
		for(Element el:element.getChildren()){
			ret=ret||el.doAction(action);
		}
		return ret;
	}

	@Override
	public boolean isServiceIdle() {
		// Stops asking at the first busy child; with no children the result is true.
		boolean ret=true;
		for(Element el:element.getChildren()){
			ret=ret&&el.isServiceIdle();
		}
		return ret;
	}

	/**
	 * get the size of completed elements ID
	 * @return int
	 */
	private synchronized int getElementHashsetSize(){
		// Called while onComplete already holds this object's monitor; Java locks are reentrant,
		// so this nested lock does not block.
		synchronized(element_hashset){
			return element_hashset.size();
		}
	}

	@Override
	public void onComplete(
		String id,
		boolean isCompletedWithNoChildren
	) {

		// Ids are map keys, so a child that completes twice in one round counts once. Children
		// may report from different threads, so the put-then-count runs under this object's lock.
		boolean roundComplete=false;
		synchronized(this){
			element_hashset.put(id,id);
			if(isCompletedWithNoChildren){
				null_elements.put(id,id);
			}
			int ecount=0;
			try {
				ecount = getElementHashsetSize();
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
				// If the count fails, the round is treated as complete.
				ecount = element.getChildren().size();
				Log.e(tag,e.toString());
			}

			// Example: children A (completed with no children), B and C. When all three have
			// reported, the count is 3 and the round completes. The map is then reseeded with A,
			// so the next round completes once B and C report.
			if(ecount==element.getChildren().size()){
				element_hashset.clear();
				element_hashset.putAll(null_elements);
				roundComplete=true;
			}
		}
		// The element is told only after the lock is released, so its handling does not run while
		// this object is locked.
		if(roundComplete){
			element.onComplete(element.getElementData().get("id"),element.getChildren().isEmpty());
		}
	}

	@Override
	public boolean handleMessage(
		Message msg
	) {
		switch (msg.what) {
			case PREPARE:{
				for(Element child:element.getChildren()){
					child.prepare();
				}
				break;
			}
			case PLAY:{
				// With no children, no child will ever call onComplete, so completion is reported
				// here at once.
				if(element!=null&&element.getChildren().isEmpty()){
					element.onComplete(element.getElementData().get("id"),element.getChildren().isEmpty());
				}
				for(Element child:element.getChildren()){
					child.play();
				}
				break;
			}
			case PAUSE:{
				for(Element child:element.getChildren()){
					child.pause();
				}
				break;
			}
			case RELEASE:{
				for(Element child:element.getChildren()){
					child.release();
				}
				break;
			}
			case STOP:{
				// Clears both maps so the next round starts with no child counted as done.
				element_hashset.clear();
				null_elements.clear();
				for(Element child:element.getChildren()){
					child.stop();
				}
				break;
			}
		}
		return false;
	}
}
