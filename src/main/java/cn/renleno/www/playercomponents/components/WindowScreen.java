/*
 * Hosts one of two queue display views chosen by the element's showType property: 1 adds a title
 * view, 2 adds a content view, and any other value adds nothing. Pause, stop and release are
 * forwarded to whichever child exists. setdata commands parse their data into a queue model that
 * is added to the content view. For showType 2, the first move into PLAYING through play also
 * starts a queue service in this app's package. state gates both command handling and drawing.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.playercomponents.components.util.WindowScreenContentView;
import cn.renleno.www.playercomponents.components.util.WindowScreenTitleView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.PackageUtils;

public class WindowScreen extends BaseElementView {
	private WindowScreenTitleView titleView;
	private WindowScreenContentView contentView;
	/**
	 * Stays NONE until play or the first setdata; doAction only applies data while NONE or
	 * PLAYING.
	 */
	private State state = State.NONE;
	private int showType = 0;
	/**
	 * Intent action used to start the queue service; setPackage limits the intent to this app.
	 */
	private static final String SERVICE_QUEUE = "cn.renleno.www.player.zxudpserver.UDPServer";
	private Context mContext;

	public WindowScreen(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		android.widget.FrameLayout.LayoutParams lparams = new android.widget.FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		this.setVisibility(View.VISIBLE);
		String type = element.getElementData().get("showType");
		// An empty or missing showType leaves showType 0 and no child view; a non-numeric value
		// makes parseInt throw out of setElement.
		if (!TextUtils.isEmpty(type)) {
			showType = Integer.parseInt(type);
			switch (showType) {
			case 1:
				titleView = new WindowScreenTitleView(mContext);
				titleView.setLayoutParams(lparams);
				titleView.setElement(element);
				this.addView(titleView);
				break;
			case 2:
				contentView = new WindowScreenContentView(mContext);
				contentView.setLayoutParams(lparams);
				contentView.setElement(element);
				this.addView(contentView);
				break;
			}
		}
	}

	@Override
	public boolean doAction(ActionData cmd) {
		boolean status=false;
		// Any setdata command returns true, even when its data is ignored because the element is
		// paused or stopped.
		if (cmd.get("action").equals("setdata")) {
			String data = cmd.get("data");
			if (state == State.PLAYING || state == State.NONE) {
				this.setVisibility(View.VISIBLE);
				// A setdata arriving before play moves state to PLAYING, so the later play call
				// skips starting the service.
				state = State.PLAYING;
				if (data != null) {
					QueueModel zxqueuemodel = PackageUtils.toWindowQueueModel(data);
					// Data is only kept when parsing succeeds and a content view exists, which
					// happens only for showType 2.
					if (zxqueuemodel != null&&contentView!=null) {
						contentView.addData(zxqueuemodel);
					}
				}
			}
			status=true;
		}
		return status;
	}

	@Override
	public boolean topMost() {
		return true;
	}

	@Override
	public void prepare() {

	}

	@Override
	public void play() {
		// Starts the service only on the first move into PLAYING and only for the content view
		// type.
		if (state != State.PLAYING && showType == 2) {
			Intent service = new Intent();
			service.setAction(SERVICE_QUEUE);
			service.setPackage(mContext.getPackageName());
			mContext.startService(service);
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		// Only the child chosen in setElement is paused; with showType 0 there is no child and
		// nothing happens.
		switch (showType) {
		case 1:
			titleView.pause();
			break;
		case 2:
			contentView.pause();
			break;
		}
	}

	@Override
	public void stop() {
		state = State.STOPED;
		// Stopping hides the active child, while the container itself stays visible.
		switch (showType) {
		case 1:
			titleView.stop();
			titleView.setVisibility(View.GONE);
			break;
		case 2:
			contentView.stop();
			contentView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void release() {
		try {
			switch (showType) {
			case 1:
				if (titleView != null) {
					titleView.release();
					// Clearing the child reference makes a second release call skip it.
					titleView = null;
				}
				break;
			case 2:
				if (contentView != null) {
					contentView.release();
					contentView = null;
				}
				break;
			}
			try {
				removeAllViews();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	protected void sendLog(Object... parameters) {
		// Passes the log parameters unchanged to the base class.
		super.sendLog(parameters);

	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED)
			{
				// 从窗口坐标计算到屏幕坐标
				android.view.ViewGroup.LayoutParams params = getLayoutParams();
				// Takes this view's drawing cache and copies it onto the given canvas at its
				// window position, sized by the layout params; the cache is turned off again on
				// both the normal and the error path.
				this.setDrawingCacheEnabled(true);
				Bitmap bmp = getDrawingCache();

				int location[] = new int[2];
				this.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标

				Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
						location[1] + params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				bmp.recycle();
				this.setDrawingCacheEnabled(false); // 禁止画图缓存
			}
		} catch (Exception e) {
			this.setDrawingCacheEnabled(false); // 禁止画图缓存
			ComponentLogWriter.getLogWriter().log(e);
		}

	}

}
