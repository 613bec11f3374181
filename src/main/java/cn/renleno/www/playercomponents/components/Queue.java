/*
 * Shows today's queue entries and keeps them across restarts in a private SharedPreferences file.
 * setElement loads the stored entries into the QueueView. While playing, a background UpdataThread
 * asks the element's data provider for "queue" data every 30 seconds and feeds it through
 * doAction. doAction drops entries not created today, merges the rest into storage trimmed to the
 * configured show count, and passes them to the view. readQueues and saveQueues are synchronized
 * on this component because setElement and the polling thread can both reach storage.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queue.QueueViewAttribute;
import cn.renleno.www.playercomponents.components.util.QueueView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Queue extends BaseElementView {

	/**
	 * Name of the SharedPreferences file; each stored entry is a JSON-serialized QueueModel under
	 * a numeric string key.
	 */
	private static final String SAVAFILENAME = "queue";

	private QueueView queueview;
	/**
	 * Starts at NONE so the first "setdata" action is accepted before play() has run.
	 */
	private State state=State.NONE;
	private QueueViewAttribute queueviewattr;
	private List<QueueModel> queues;
	private UpdataThread updatathread;

	public Queue(Context context) {
		super(context);
		queueview=new QueueView(context);
		FrameLayout.LayoutParams lparams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0,0);
		queueview.setLayoutParams(lparams);
		addView(queueview);
		// Kept hidden until play() sizes and shows it.
		queueview.setVisibility(android.view.View.GONE);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// Falls back to a default attribute object when the element data cannot be parsed, so
		// getShowcount() is always callable in doAction.
		queueviewattr=QueueViewAttribute.newInstance(element.getElementData());
		if(queueviewattr==null){
			queueviewattr=new QueueViewAttribute();
		}
		queueview.setElement(element);
		// Loads whatever is still valid from the previous run; the view shows it before any fresh
		// data arrives.
		queues=readQueues();
		queueview.addData(queues);
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			// Nothing is drawn once stopped; in every other state the view's drawing cache is
			// copied onto the canvas at this view's window position.
			if(state!=State.STOPED){
				setDrawingCacheEnabled(true);
				Bitmap bmp=getDrawingCache();
				int[] location = new int[2];
				getLocationInWindow(location);
				Rect destRect=new Rect(location[0], location[1], location[0]+getWidth(), location[1]+getHeight());
				Rect srcRect=new Rect(0, 0, getWidth(),getHeight());
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				bmp.recycle();
				setDrawingCacheEnabled(false);
			}
		} catch (Exception  e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	private void  clearDataNoToday(List<QueueModel> queues){
		if(queues!=null){
			// Walks backwards so removing index i does not shift the entries still to be checked.
			for(int i=queues.size()-1;i>=0;i--){
				Date createtime=queues.get(i).getCreateTime();
				boolean istoday=DateUtil.isToday(createtime);
				if(!istoday){
					queues.remove(i);
				}
			}
		}
	}
	@Override
	public boolean doAction(ActionData action) {
		boolean handled=false;
		// Only the "setdata" action is handled, and it reports handled even when ignored because
		// the component is paused or stopped.
		if("setdata".equals(action.get("action"))){
			if(state==State.PLAYING||state==State.NONE){
				this.setVisibility(VISIBLE);
				// The first accepted data moves NONE to PLAYING.
				state=State.PLAYING;
				final List<QueueModel> queues=action.getQueues();
				if(queues!=null&&!queues.isEmpty()){
					try {
						clearDataNoToday(queues);
						// A storage failure is only logged; the filtered entries still reach the
						// view.
						saveQueues(queues, queueviewattr.getShowcount());	
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
					queueview.addData(queues);
				}
			}
			handled=true;
		}

		return handled;
	}
	
	private void sort(QueueModel[] queues){
		Comparator<QueueModel> cr = new Comparator<QueueModel>() {
			@Override
			public int compare(QueueModel lhs,QueueModel rhs){
				// Ascending by creation time, so the newest entry ends up last; equal times
				// compare as 0.
				return lhs.getCreateTime().before(rhs.getCreateTime()) ? -1
						: (lhs.getCreateTime().after(rhs.getCreateTime()) ? 1 : 0);
			}
		};
		Arrays.sort(queues, cr);
	}
	
	private synchronized List<QueueModel> readQueues(){
		List<QueueModel> readqueuemodellist=new ArrayList<QueueModel>();
		SharedPreferences preferences=getContext().getSharedPreferences(SAVAFILENAME,Context.MODE_PRIVATE);
		Gson gson=GSONHelper.getInstance();
		@SuppressWarnings("unchecked")
		Map<String, String> map=(Map<String, String>) preferences.getAll();
		Set<String> keyset=map.keySet();
		Iterator<String> ir=keyset.iterator();
		while (ir.hasNext()) {
			String key=ir.next();
			String json=map.get(key);
			// Keys come from an unordered map, so the order read here is arbitrary until the sort
			// below.
			QueueModel queuemodel=gson.fromJson(json, QueueModel.class);
			readqueuemodellist.add(queuemodel);
		}
		QueueModel[] queues=new QueueModel[readqueuemodellist.size()];
		readqueuemodellist.toArray(queues);
		sort(queues);
		readqueuemodellist.clear();
		// If even the newest stored entry is not from today, all stored data is stale: the file is
		// wiped and an empty list returned.
		if(queues!=null&&queues.length!=0){
			QueueModel queuemodel=queues[queues.length-1];
			Date createtime=queuemodel.getCreateTime();
			boolean istoday=DateUtil.isToday(createtime);
			if(!istoday){
				preferences.edit().clear().commit();
				return readqueuemodellist;
			}
		}
		for(QueueModel queuemodel:queues){
			readqueuemodellist.add(queuemodel);
		}
		return readqueuemodellist;
	}
	
	/**
	 * Merges incoming entries into the stored ones, sorts by creation time and keeps only the
	 * newest count entries.
	 */
	private synchronized void saveQueues(List<QueueModel> queues,int count){
		if(queues!=null){
			List<QueueModel> savaqueuemodellist=new ArrayList<QueueModel>();
			SharedPreferences preferences=getContext().getSharedPreferences(SAVAFILENAME,Context.MODE_PRIVATE);
			Gson gson=GSONHelper.getInstance();
			QueueModel[] objs=null;
			@SuppressWarnings("unchecked")
			Map<String, String> map=(Map<String, String>) preferences.getAll();
			Set<String> keyset=map.keySet();
			Iterator<String> ir=keyset.iterator();
			while (ir.hasNext()) {
				String key=ir.next();
				String json=map.get(key);
				QueueModel queuemodel=gson.fromJson(json, QueueModel.class);
				savaqueuemodellist.add(queuemodel);
			}
			int i=0;
			for (i=0;i<queues.size();i++) {
				QueueModel queuemodel=queues.get(i);
				QueueModel queuemodel_old=null;
				if(!savaqueuemodellist.isEmpty()){
					queuemodel_old=savaqueuemodellist.get(savaqueuemodellist.size()-1);
					String win_old=queuemodel_old.getWindow();
					String number_old=queuemodel_old.getNumber();
					String win=queuemodel.getWindow();
					String number=queuemodel.getNumber();
					// An incoming entry is skipped only when its window and number both equal
					// those of the list's current last element, which may be the entry just
					// appended, so consecutive repeats collapse.
					if(!win_old.equals(win)||!number_old.equals(number)){
						savaqueuemodellist.add(queuemodel);
					}
				}else{
					savaqueuemodellist.add(queuemodel);
				}
			}
			objs=new QueueModel[savaqueuemodellist.size()];
			savaqueuemodellist.toArray(objs);
			sort(objs);
			savaqueuemodellist.clear();
			SharedPreferences.Editor edit=preferences.edit();
			// Clearing before writing means the file holds exactly the trimmed set after commit.
			edit.clear();
			// Example: 5 merged entries and count 3 give startindex 2, storing entries 2..4 under
			// keys "3", "4" and "5"; count larger than the list keeps everything.
			int startindex=objs.length-count < 0?0:objs.length-count;
			for (i=startindex;i<objs.length;i++) {
				QueueModel queuemodel=objs[i];
				String json=gson.toJson(queuemodel);
				// Keys need not start at "1"; readQueues ignores key values and re-sorts by
				// creation time.
				String key=(i+1)+"";
				edit.putString(key, json);
			}
			edit.commit();
		}
	}

	@Override
	public void play() {	
		setVisibility(VISIBLE);
		if(state!=State.PLAYING){
			ViewGroup.LayoutParams params=getLayoutParams();
			// Sizes the inner view to this component's own layout width and height before showing
			// it.
			FrameLayout.LayoutParams lparams=new FrameLayout.LayoutParams(params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			queueview.setLayoutParams(lparams);
			queueview.setVisibility(android.view.View.VISIBLE);
			queueview.play();
			// The thread is created once per stop. Plays after a pause resume it instead of
			// starting a new one.
			if(updatathread==null){
				updatathread=new UpdataThread();
				updatathread.start();
			}else{
				updatathread.pauseThread(false);
			}
		}
		// Set even when already playing, so repeated calls leave the state unchanged.
		state=State.PLAYING;
	}


	@Override
	public void pause() {
		queueview.pause();
		state=State.PAUSED;
		if(updatathread!=null){
			// The thread keeps looping and sleeping while paused; it only skips fetching.
			updatathread.pauseThread(true);
		}
	}

	@Override
	public void stop() {
		setVisibility(GONE);
		queueview.stop();
		queueview.setVisibility(android.view.View.GONE);
		state=State.STOPED;
		if(updatathread!=null){
			updatathread.stopThread();
			// Dropping the reference makes the next play() create a fresh thread.
			updatathread=null;
		}
	}

	@Override
	public void release() {
		if(queues!=null){
			queues.clear();
			queues=null;
		}
		queueview.release();
		try {
			removeAllViews();
		} catch (Exception e) {;}
		updatathread=null;	
		queueview=null;
	}



	public class UpdataThread extends Thread{
		private long sleeptime = 30*1000;
		/**
		 * Cleared by stopThread to end the run loop after the current sleep or interruption.
		 */
		private boolean isrun = true;
		private boolean isPause=false;

		public void stopThread() {
			isrun = false;
			try{
				// Interrupting wakes the thread from sleep so it notices isrun at once instead of
				// after up to 30 seconds.
				this.interrupt();
			}catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
				try{
					this.interrupt();
				}catch (Exception err) {
					ComponentLogWriter.getLogWriter().log(err);
				}
			}
		}

		public void pauseThread(boolean isPause) {
			this.isPause = isPause;
		}
		@Override
		public void run () {			
			while(isrun)
			{
				try {
					if(element!=null&&!isPause){
						// Each poll rebuilds a "setdata" action from the provider's array and runs
						// doAction on this background thread, so its state check applies here too.
						QueueModel[] queuemodels=(QueueModel[]) element.getDataProvider().getData("queue");
						if(queuemodels!=null){
							ActionData acdata=new ActionData();
							acdata.set("action", "setdata");
							for(int i=0;i<queuemodels.length;i++){
								acdata.getQueues().add(queuemodels[i]);
							}
							doAction(acdata);	
						}
					}
					sleep(sleeptime);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
	}


	@Override
	public boolean topMost() {
		boolean zOrderTop=false;
		try {
			// Boolean.parseBoolean yields true only for "true", ignoring case; a missing value
			// gives false, and any exception is logged and also gives false.
			String topmost=element.getElementData().get("topmost");
			zOrderTop=Boolean.parseBoolean(topmost);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		return zOrderTop;
	}

}
