/*
 * Plays its children in sequence, moving on when the active child reports completion rather than
 * after a fixed time. The layout is set as each child's completion listener. onComplete counts
 * completions of the active child against its "times" value, then posts MESSAGE_PLAYANDNEXT, and
 * the Handler stops and releases the old child and prepares and plays the next one by index.
 * Completed ids are collected in a set, and once it holds as many ids as there are children the
 * container's completion is reported. After each switch a pooled thread climbs to the root, finds
 * a "wardinpatientcall" element, and brings its view to the front through a TOTINP message.
 */
package cn.renleno.www.playercomponents.layout;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.ILayout;
import cn.renleno.www.playercomponents.core.OnCompleteListener;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TimeSequence implements ILayout, OnCompleteListener {
	private static final String tag = TimeSequence.class.getSimpleName();
	private Element element;
	private Element activeChild;
	private int index = 0;
	private boolean layouted = false;
	private int timecount = 0;
	/**
	 * Ids of children that completed in the current round.
	 */
	private HashSet<String> element_hashset = new HashSet<String>();
	/**
	 * Ids of children that reported isEmpty; they are put back into each new round, so they count
	 * as done without playing again.
	 */
	private HashSet<String> null_elements = new HashSet<String>();
	private Element newElement;
	
	private ExecutorService executorService = Executors.newCachedThreadPool();
	
	private final int MESSAGE_PLAYANDNEXT = 1;
	private final int TOTINP = 2; 

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_PLAYANDNEXT:
				List<Element> eList = element.getChildren();
				if(!eList.isEmpty()){
					// index is wrapped only here, just before use, so it may be out of range
					// between messages.
					index = index % eList.size();
					
					Element child = eList.get(index);
					// If the wrapped index points at the active child, as with a single child,
					// nothing changes and index does not move.
					if (child != activeChild) {
						if (activeChild != null) {
							activeChild.stop();
							activeChild.release();
							activeChild = null;
						}
						activeChild = child;	
						activeChild.prepare();
						activeChild.play();
						try {
							// The tree search runs off the Handler thread; only bringToFront comes
							// back to it, through TOTINP.
							executorService.execute(new CallViewBringToFrontThread());//单独启动线程
						} catch (Exception e) {

						}
						// Advanced only after a real switch, so it names the child to show next.
						index++;
					}
					
				}
				break;
			case TOTINP:
				Element in_patient = (Element)msg.obj;
				View view = in_patient.getView();
				view.bringToFront();
				break;
			}
		}
	};

	@Override
	public void Do(Element element) {
		this.element = element;
		for (Element subElement : this.element.getChildren()) {
			subElement.x = this.element.x;
			subElement.y = this.element.y;
			subElement.width = this.element.width;
			subElement.height = this.element.height;
			subElement.setOnCompletelistener(this);
		}

		if (!layouted) {
			layouted = true;
			index = 0;
			activeChild = null;
		} else if (activeChild != null) {
			View v = activeChild.getView();
			if (v != null)
				v.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void prepare() {

	}

	@Override
	public void play() {
		if(element != null && element.getChildren().isEmpty()){
			//add the onComplete.
			element.onComplete(element.getElementData().get("id"), element.getChildren().isEmpty());
		}
		
		// With no active child the first switch goes through the Handler; otherwise the kept child
		// resumes.
		if (activeChild == null){
			handler.sendEmptyMessage(MESSAGE_PLAYANDNEXT);
		}else
			activeChild.play();
	}

	@Override
	public void pause() {
		if (activeChild != null)
			activeChild.pause();
	}

	@Override
	public void stop() {
		index = 0;
		if (activeChild != null) {
			activeChild.stop();
			// The first child stays active, so the next advance moves past it.
			if (element.getChildren().indexOf(activeChild) == 0)
				index = 1;
		}
		// Clearing both sets starts completion counting from an empty round.
		element_hashset.clear();
		null_elements.clear();
	}

	@Override
	public void release() {
		stop();
		if (activeChild != null) {
			activeChild.release();
			activeChild = null;
		}
		try {
			// After shutdown, execute throws on a later switch, and the empty catch in the Handler
			// absorbs it.
			if(executorService != null)
				executorService.shutdown();
		} catch (Exception e) {
			
		}
	}

	@Override
	public boolean doAction(ActionData actiondata) {
		boolean status = false;
		if (actiondata != null && !actiondata.getQueues().isEmpty()) {
			List<Element> childList = element.getChildren();
			for (Element el : childList) {
				el.doAction(actiondata);
			}
			status = true;
		}
		return status;
	}

	@Override
	public boolean isServiceIdle() {
		boolean status = true;
		List<Element> childList = element.getChildren();
		for (Element el : childList) {
			status = status && el.isServiceIdle();
		}
		return status;
	}

	private synchronized int getElementHashsetSize() {
		int size = 0;
		synchronized (element_hashset) {
			size = element_hashset.size();
		}
		return size;
	}


	/**
	 * Implement OnCompleteListener Interface.
	 */
	@Override
	public void onComplete(String id, boolean isEmpty) {
		// Completions that arrive while no child is active are ignored.
		if (activeChild != null) {
			timecount++;
			// A set counts each id once, so a child that completes several times still fills one
			// slot.
			element_hashset.add(id);
			int ecount;
			try {
				ecount = getElementHashsetSize();
			} catch (Exception e) {
				ecount = element.getChildren().size();

				Log.e(tag, e.toString());
				ComponentLogWriter.getLogWriter().log(e);
			}

			// E.g. with 3 children, the third distinct id reports completion and the set restarts
			// holding any empty children.
			if (ecount == element.getChildren().size()) {
				element_hashset.clear();
				element_hashset.addAll(null_elements);
				element.onComplete(element.getElementData().get("id"), element.getChildren()
						.isEmpty());
			}

			// add the Element to null_elements which length is 0
			if (isEmpty) {

				null_elements.add(id);
			}

			int times = 0;
			try {
				// times is read from the active child and falls back to 0 when missing or bad, so
				// the first completion advances; times 2 advances on the second.
				times = Integer.parseInt(activeChild.getElementData().get("times"));
			} catch (Exception e) {

				ComponentLogWriter.getLogWriter().log(e);
			}

			// An empty child advances at once, whatever its times value.
			if ((timecount >= times || isEmpty) && handler != null) {
				handler.sendEmptyMessage(MESSAGE_PLAYANDNEXT);
				timecount = 0;
			}
		}
	}
	
	private class CallViewBringToFrontThread extends Thread {

		@Override
		public void run() {
			try {
				newElement = element;
				// Climbs parents to the root, so the search covers the whole tree and not only
				// this layout.
				while (newElement != null) {
					if (newElement.getParent() == null)
						break;

					newElement = newElement.getParent();
				}

				Element in_patient_call = Utils.findElementView(newElement, "wardinpatientcall");
				if (in_patient_call != null && in_patient_call.getView() != null) {
					Message message = Message.obtain();
					message.what = TOTINP;
					message.obj = in_patient_call;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
	}
}
