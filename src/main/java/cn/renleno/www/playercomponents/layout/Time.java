/*
 * Plays its children one after another in a loop, each for its own "len" seconds, and reports
 * completion to the container after every full round. play starts a Timer whose tasks post to a
 * Handler. The Handler prepares and plays the next child by index, stops and releases the previous
 * one, and schedules the next expiry. pause and stop cancel the Timer and clear handlerEnabled so
 * queued messages are ignored, and play builds a new Timer.
 */
package cn.renleno.www.playercomponents.layout;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.ILayout;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class Time implements ILayout {
	private Element element;
	private Element activeChild;
	private Timer timer = null;
	/**
	 * Position of the next child to show, wrapped by the child count after each use.
	 */
	private int index = 0;
	private boolean layouted = false;
	/**
	 * Makes messages already queued before pause or stop do nothing.
	 */
	private boolean handlerEnabled = false;
	/**
	 * Expiries counted since the last completion report.
	 */
	private int timecount = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handlerEnabled)
				switch (msg.what) {
				// An expiry first counts toward completion, then falls through to case 0 to
				// advance.
				case 1:
					isComplete();
				case 0:
					if (timer != null) {
						timer.purge();
						Element child = element.getChildren().get(index);
						index++;
						index = index % element.getChildren().size();
						// With one child the index keeps returning to it, so it keeps playing
						// without a restart.
						if (child != activeChild) {

							// The new child is prepared and played before the old one is stopped
							// and released.
							child.prepare();
							child.play();
							if (activeChild != null) {
								activeChild.stop();
								activeChild.release();
							}
							activeChild = child;
						}
						// len is in seconds; a missing or bad value keeps 60 and 0 becomes 60,
						// e.g. "2.5" schedules 2500 ms.
						float len = (float) 60.0;
						try {
							len = Float.parseFloat(child.getElementData().get("len"));
						} catch (Exception e) {

							ComponentLogWriter.getLogWriter().log(e);
						}
						if (len == 0)
							len = 60;
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								handler.sendEmptyMessage(1);
							}
						}, (long) (len * 1000));
					}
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
			try {
				float len = Float.parseFloat(activeChild.getElementData().get("len"));
			} catch (Exception e) {

				ComponentLogWriter.getLogWriter().log(e);
			}
		}
		// The first layout resets playback; later ones keep the current child and make its view
		// visible again.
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

		//An empty layout completes at once
		if( element != null && element.getChildren().isEmpty()){
			element.onComplete(element.getElementData().get("id"), element.getChildren().isEmpty());
		} else {
			if (timer == null)
				timer = new Timer("Layout.Time");
			handlerEnabled = true;
			// A fresh start posts message 0 after 5 ms, which shows the first child without
			// counting an expiry.
			if (activeChild == null) {
				index = 0;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {

						handler.sendEmptyMessage(0);
					}
				}, 5);
			} else {
				float len = (float) 60.0;
				try {
					len = Float.parseFloat(activeChild.getElementData().get("len"));
				} catch (Exception e) {

					ComponentLogWriter.getLogWriter().log(e);
				}
				// Resuming gives the kept child a full len again, not the time it had left.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
					}
				}, (long) (len * 1000));
				activeChild.play();
			}
		}
		
	}

	@Override
	public void pause() {
		handlerEnabled = false;
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (activeChild != null)
			activeChild.pause();
	}

	@Override
	public void stop() {
		handlerEnabled = false;
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// index is rewound but activeChild is kept, so the next play resumes that child and the
		// expiry after it shows the first child.
		index = 0;
		if (activeChild != null)
			activeChild.stop();

	}

	@Override
	public void release() {
		// stop runs first so no timer task can post a switch while the child is released.
		stop();
		if (activeChild != null) {
			activeChild.release();
			activeChild = null;
		}
	}

	@Override
	public boolean doAction(ActionData actiondata) {
		boolean status = false;
		if (actiondata != null && !actiondata.getQueues().isEmpty()) {
			List<Element> childList = element.getChildren();
			for (Element element : childList) {
				element.doAction(actiondata);
			}
			status = true;
		}
		return status;
	}

	@Override
	public boolean isServiceIdle() {
		boolean status = true;
		List<Element> childList = element.getChildren();
		for (Element element : childList) {
			status = status && element.isServiceIdle();
		}
		return status;
	}


	private void isComplete(){
		timecount ++;
		// Runs on the handler's thread. It completes every N ticks, where N is the child count, e.g.
		// every 3rd expiry with 3 children.
		if(timecount == element.getChildren().size()){
			element.onComplete(element.getElementData().get("id"), element.getChildren().isEmpty());
			timecount = 0;
		}
	}
}
