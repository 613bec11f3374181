/*
 * Plays an advertisement schedule inside one element area. play() starts a background thread that
 * runs once a second. While no ad list has arrived, the thread registers with the data provider
 * for one. Once a list is there, it picks the suitable ad and, when that ad's path differs from
 * playUrl, posts to the handler. The handler swaps or reuses the child ad view, plays it and
 * starts an AddTimesThr timer that counts plays. Those play counts decide when a round is complete
 * and onComplete is sent; model, adModel and playUrl are shared by both threads and the handler.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.base.advertisement.AdvertisementListModel;
import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.AdFlashView;
import cn.renleno.www.playercomponents.components.util.AdImageView;
import cn.renleno.www.player.components.component.base.util.AdVideoView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IAdView;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.AdprogramHelper;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.File;

/**
 *
 * 广告排期
 *
 */
public class AdProgram extends BaseElementView implements
		IDataProvider.onFinishListener<AdvertisementListModel> {
	private Context context;
	private State state = State.NONE;
	private IAdView curView;
	private FrameLayout.LayoutParams lparams;
	private String playUrl = "";
	private AddTimesThr addTimes;
	private AdProgramTaskThread adTaskThread;
	private AdvertisementListModel model;
	private String active_type;
	private AdvertisementModel adModel;

	/**
	 * Bound to the looper of the thread that constructs this view; messages are dropped unless
	 * state is PLAYING, so posts made while paused or stopped have no effect.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (state == State.PLAYING) {
				// The task thread may replace the field at any moment, so it is read once into a
				// local.
				AdvertisementModel adModel = AdProgram.this.adModel;
				if (adModel == null) {
					if (curView != null) {
						curView.stop();
						curView.release();
						try{
							removeAllViews();
						}
						catch(Exception ex){}
						active_type = null;
					}
					return;
				}
				String type = adModel.getType();
				// isActivetype ends up false only when both the previous and the new ad are
				// pictures. Example: picture then video gives true and the view is rebuilt;
				// picture then picture gives false, so the existing image view is kept and sent a
				// forward setdata action instead.
				boolean isActivetype = true;
				if (active_type != null
						&& active_type.equalsIgnoreCase("picture")) {
					isActivetype = false;
				}

				if (!type.equalsIgnoreCase("picture")) {
					isActivetype = true;
				}

				if (curView != null && isActivetype) {
					curView.stop();
					curView.release();
					try{
						removeAllViews();
					}
					catch(Exception ex){}
				}

				if (type.equals("picture") && isActivetype) {
					curView = new AdImageView(context);
				} else if (type.equals("video")) {
					curView = new AdVideoView(context);
				} else if (type.equals("flash")) {
					curView = new AdFlashView(context);
				}
				if (curView == null) {
					return;
				}
				curView.setElement(element);
				curView.setModel(adModel);
				// The child takes this view's current width and height, so layout params must be
				// set before the first ad is shown.
				ViewGroup.LayoutParams params = getLayoutParams();
				FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
						params.width, params.height);
				lparams.setMargins(0, 0, 0, 0);

				if (isActivetype) {
					addView((View) curView, lparams);
				}

				String src = element.getDataProvider()
						.getAdFilePrefix() + adModel.getPath();
				File file = new File(src);
				// When the file is missing, the else branch still counts one play, so the selector
				// moves on instead of choosing the same ad every second.
				if (file.exists()) {
					// 如果广告排期中的广告都已经播放完毕，这重新刷新广告

					if (isPlayItemsComplate(model)) {
						// dde is true only for an empty list and is passed as onComplete's flag;
						// all counts are then cleared so a new round starts.
						int len = model.getLists().length;
						boolean dde = false;
						if (len == 0) {
							dde = true;
						}
						element.onComplete(
								element.getElementData().get("id"), dde);
						for (AdvertisementModel temp : model.getLists()) {
							temp.clearTimes();
						}
					}

					// Recording the path makes compareElement return false on later ticks until a
					// different ad is chosen.
					playUrl = adModel.getPath();

					if (isActivetype) {
						curView.play();
					} else {
						ActionData data = new ActionData();
						data.set("action", "setdata");
						data.set("type", "forward");
						curView.doAction(data);
					}

					active_type = type;
					// The previous timer is stopped first, so one AddTimesThr counts plays at a
					// time.
					if (addTimes != null) {
						addTimes.requestStop();
					}

					// With a nonzero length the timer counts a play every length seconds, e.g. 15
					// gives a 15000 ms period. A non-video ad without a length is counted once
					// here, and a video without one is not counted here. Whenever addTimes returns
					// false, every count in the list is reset.
					if (adModel.getLength() != 0) {
						addTimes = new AddTimesThr((long) (adModel.getLength() * 1000));
						addTimes.start();
					} else if (!type.equals("video")) {
						if (!adModel.addTimes()) {
							for (AdvertisementModel temp : model.getLists()) {
								temp.clearTimes();
							}
						}
					}
				} else {
					if (!adModel.addTimes()) {
						for (AdvertisementModel temp : model.getLists()) {
							temp.clearTimes();
						}
					}

				}
				return;
			}
		}
	};

	public AdProgram(Context context) {
		super(context);
		this.context = context;
		lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
	}

	/**
	 * A null list counts as complete. Otherwise the result is true only when at least one enabled
	 * ad exists and every enabled ad has a count above zero; disabled ads are ignored. Example:
	 * enabled counts 1, 2, 0 give false; enabled counts 1, 1 plus a disabled ad at 0 give true; no
	 * enabled ads give false.
	 */
	private boolean isPlayItemsComplate(AdvertisementListModel model) {
		boolean isComplate = false;
		if (model == null) {
			isComplate = true;
		} else {
			AdvertisementModel[] models = model.getLists();
			for (int i = 0; i < models.length; i++) {
				AdvertisementModel tmp = models[i];
				if (AdprogramHelper.isEnable(tmp)) {
					if (tmp.getTimes() <= 0) {
						isComplate = false;
						break;
					}
					isComplate = true;
				}
			}
		}
		return isComplate;
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
	}

	@Override
	public boolean doAction(ActionData action) {
		boolean result = false;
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
	public void prepare() {
		super.prepare();
	}

	@Override
	public void play() {
		if (curView != null) {
			if (state == State.PAUSED) {
				curView.play();
				if (addTimes != null) {
					addTimes.requestStop();
				}
				AdvertisementModel current = adModel;
				if (current != null && current.getLength() != 0) {
					addTimes = new AddTimesThr((long) (current.getLength() * 1000));
					addTimes.start();
				}
			} else {
				AdProgram.this.setVisibility(View.VISIBLE);
				if (adTaskThread != null) {
					adTaskThread.requestStop();
				}
				adTaskThread = new AdProgramTaskThread();
				adTaskThread.start();
			}
		} else {
			AdProgram.this.setVisibility(View.VISIBLE);
			if (adTaskThread != null) {
				adTaskThread.requestStop();
			}
			adTaskThread = new AdProgramTaskThread();
			adTaskThread.start();
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		// The selection thread keeps running while paused, but the handler drops its messages
		// because state is no longer PLAYING.
		if (curView != null) {
			curView.pause();
		}
		if (addTimes != null) {
			addTimes.requestStop();
		}

		state = State.PAUSED;
	}

	@Override
	public void stop() {
		AdProgram.this.setVisibility(View.GONE);
		if (curView != null) {
			curView.stop();
		}

		state = State.STOPED;

		if (adTaskThread != null) {
			adTaskThread.requestStop();
		}

		if (addTimes != null) {
			addTimes.requestStop();
		}
		// Clearing playUrl makes the next play() post the chosen ad again even when its path is
		// unchanged.
		playUrl = "";
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			if (curView != null) {
				curView.release();
			}
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}

		try {
			// Unregisters this listener with the same adListId that updateData registered under.
			String idString = element.getElementData().get("adListId");
			element.getDataProvider().getData("advertisement", this,
					idString, "removelistener");
		} catch (Exception exx) {
			ComponentLogWriter.getLogWriter().log(exx);
		}
		try{
			removeAllViews();
		}
		catch(Exception e){}
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (curView != null) {
				curView.doDraw(canvas);
			}
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

	@Override
	public void onFinished(AdvertisementListModel model) {
		this.model = model;

		if (model == null) {
			element.onComplete(element.getElementData().get("id"), true);
		}

		if (model != null) {
			Log.v("dialog_layout", "adarea:model:" + model.getName());
			AdvertisementModel[] list = model.getLists();
			if (list != null) {
				for (AdvertisementModel advertisementModel : list) {
					Log.v("dialog_layout", "adarea:model:"
							+ advertisementModel.getPath() + ","
							+ advertisementModel.getPath());
				}
			}
		}
	}

	private void updateData() {
		// Without an adListId the element completes immediately. The selection thread calls this
		// on every tick until onFinished stores a model, so registration repeats once a second
		// meanwhile.
		String idString = element.getElementData().get("adListId");
		if (idString == null) {
			element.onComplete(element.getElementData().get("id"), true);
			return;
		}
		element.getDataProvider().getData("advertisement", this,
				idString, "addlistener");

	}

	private class AdProgramTaskThread extends Thread {
		private volatile boolean stopRequested = false;

		public AdProgramTaskThread() {
			super("PlayerTaskThread");
		}

		/**
		 * The interrupt wakes the thread from its sleep; the exception is logged and the loop
		 * exits on the flag.
		 */
		public synchronized void requestStop() {
			this.stopRequested = true;
			this.interrupt();
		}

		@Override
		public void run() {

			while (!stopRequested) {

				if (model == null) {
					updateData();
				} else {
					synchronized (model) {
						AdvertisementModel[] tmp = model.getLists();
						// adModel is written here and read by the handler and the timer thread.
						adModel = AdprogramHelper.getSuitable(tmp);
						boolean playNow = compareElement(adModel);

						if (playNow) {
							handler.sendEmptyMessage(0);
						}
					}
				}
				try {
					sleep(1000);
				} catch (Exception ex) {
					ComponentLogWriter.getLogWriter().log(ex);
				}
			}
		}

		/**
		 *
		 * @param adModels
		 *            当前选中的广告
		 * @return true 替换播放
		 */
		private boolean compareElement(AdvertisementModel adModels) {
			boolean b = true;// 是否要替换播放
			// A null ad clears playUrl and returns true, so the handler tears the view down.
			// Otherwise only a path equal to playUrl returns false. Example: playUrl a.jpg and a
			// suitable a.jpg give false, and nothing is posted.
			if (adModels == null) {
				playUrl = "";
			} else {
				if (playUrl != "") {
					if (playUrl == null ? adModels.getPath() == null : playUrl.equals(adModels.getPath())) {
						b = false;// 不替换播放
					}
				}
			}
			return b;
		}
	}

	/**
	 * 广告播放次数增加器
	 *
	 */
	private class AddTimesThr extends Thread {
		private volatile boolean stopRequested = false;
		long time;

		public AddTimesThr(Long time) {
			this.time = time;
		}

		public synchronized void requestStop() {
			this.stopRequested = true;
			this.interrupt();
		}

		@Override
		public void run() {
			super.run();
			// Each period counts one play of the current adModel and clears every count when
			// addTimes returns false. With a single-ad list, the element is also told it
			// completed, flag false, every period. requestStop interrupts the sleep to end the
			// loop.
			while (!stopRequested) {
				try {
					Thread.sleep(time);
					if (!adModel.addTimes()) {
						for (AdvertisementModel admodeltemp : model
								.getLists()) {
							admodeltemp.clearTimes();
						}
					}
					if (model.getLists().length == 1) {
						if (element != null) {
							element.onComplete(element.getElementData().get("id"), false);
						}
					}
				} catch (Exception ex) {
					ComponentLogWriter.getLogWriter().log(ex);
				}
			}
		}

	}
}
