/*
 * Shows a picture slideshow in a player element: a gallery surface on top and, when the element's
 * "gallery" flag is true, a thumbnail strip along the bottom eighth of the view. setElement first
 * drops items whose files are absent, then gives the element to both galleries. play reads this
 * view's layout size, sizes and starts the gallery, and lays out the strip with its Handler. The
 * gallery calls back through the two change methods: one marks play status, reports completion and
 * logs, and the other posts a message so the strip follows. doDraw copies the gallery's picture
 * and the strip onto an outside canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.GalleryViewEx2;
import cn.renleno.www.playercomponents.components.util.SmallImageGallery;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureSurfaceEx extends BaseElementView implements GalleryViewEx2.IChangeCallback {

	GalleryViewEx2 gallery;
	SmallImageGallery smallImageGallery;
	FrameLayout framelayout;

	/**
	 * play re-lays out only when not PLAYING, doDraw skips when STOPED, and change(int) logs only
	 * while PLAYING.
	 */
	State state = State.NONE;

	private int width;
	private int height;
	/**
	 * Stays 0 when thumbnails are off, so the gallery gets the full height; play sets it to height
	 * / 8, e.g. 800 gives 100.
	 */
	private int smallimagegallery_height;

	/**
	 * When true, isShowThumbnail returns true whatever the element data says.
	 */
	private boolean isDebug = false;// 调试（true为显示缩略图）

	/**
	 * Created only in intSmallImagegallery_layout when thumbnails are shown; change(boolean, int)
	 * uses it only under the same test.
	 */
	private Handler handler;

	private int tvInsertCountdown = 0;

	public PictureSurfaceEx(Context context) {
		super(context);

		// Stacks the gallery and the strip; both stay GONE until play.
		framelayout = new FrameLayout(context);
		FrameLayout.LayoutParams linear_params = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.FILL_PARENT);
		framelayout.setLayoutParams(linear_params);

		gallery = new GalleryViewEx2(context);
		gallery.setVisibility(View.GONE);

		smallImageGallery = new SmallImageGallery(context);
		smallImageGallery.setVisibility(View.GONE);

		framelayout.addView(gallery);
		framelayout.addView(smallImageGallery);

		addView(framelayout);

		smallImageGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The gallery is given the distance from the selected thumbnail: clicking
						// position 7 while 5 is selected passes 2.
						int index = position
								- smallImageGallery.getSelectedItemPosition();
						gallery.setPosition(index);

					}
				});

		smallImageGallery.setOnTouchListener(new View.OnTouchListener() {

			// Selection at touch down is kept so the net scroll at touch up can move the main
			// gallery by the same step; returning false lets the strip still handle the touch.
			private int startpos = 0;
			private int endpos = 0;

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					startpos = smallImageGallery.getSelectedItemPosition();
					break;
				case MotionEvent.ACTION_UP:
					endpos = smallImageGallery.getSelectedItemPosition();
					if (endpos != startpos) {
						int index = endpos
								- startpos;
						gallery.setPosition(index);
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Items are collected first and removed after the loop, since removing while iterating the
	 * list would throw; the element's own list is changed, so both galleries and change(int) see
	 * only files that exist under the data provider's prefix.
	 */
	private void clearNoExistsResource(Element element) {
		if (this.element != null) {
			List<ItemData> items = element.getElementData().getItems();
			List<ItemData> deleteitems = new ArrayList<ItemData>();

			for (ItemData itemData : items) {
				String src = itemData.get("src");
				String path = element.getDataProvider().getFilePrefix() + src;
				File file = new File(path);
				if (!file.exists()) {
					deleteitems.add(itemData);
				}
			}

			for (ItemData itemData : deleteitems) {
				items.remove(itemData);
			}
		}
	}

	public void setElement(Element element) {
		super.setElement(element);

		// Runs before the galleries receive the element, so they never hold pruned items.
		clearNoExistsResource(element);

		gallery.setElement(element);
		smallImageGallery.setElement(element);

	}

	/**
	 * 设置smallimagegallery_layout布局参数
	 */
	private void intSmallImagegallery_layout() {
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				width, smallimagegallery_height);
		// Pins the strip to the bottom: with height 800 and strip 100, the top margin is 700.
		int top = height - smallimagegallery_height;
		params.setMargins(0, top, 0, 0);
		smallImageGallery.setLayoutParams(params);
		// 设置handler，接收图片切换的消息并更新缩略图
		if (isShowThumbnail()) {
			// The Handler is tied to the thread that calls play, so strip updates sent from
			// change(boolean, int) run there.
			handler = new Handler(new Handler.Callback() {

				public boolean handleMessage(Message msg) {
					// 291 is the message code that change(boolean, int) sends.
					if (msg.what == 291) {
						Bundle bundle = msg.getData();
						boolean isNext = bundle.getBoolean("isNext");
						int index = bundle.getInt("index");
						smallImageGallery.nextPicture(isNext, index);
					}
					return false;
				}
			});
		}
	}

	@Override
	public boolean doAction(ActionData action) {
		// Only play, pause, previous and next return true; the other known actions do nothing and
		// return false.
		boolean result = false;
		if (action.get("action").equals("play")) {

			play();
			result = true;
		} else if (action.get("action").equals("pause")) {

			pause();
			result = true;
		} else if (action.get("action").equals("backward")) {
		} else if (action.get("action").equals("forward")) {
		} else if (action.get("action").equals("previous")) {

			gallery.previous();
			result = true;
		} else if (action.get("action").equals("next")) {

			gallery.next();
			result = true;
		} else if (action.get("action").equals("volumedown")) {
		} else if (action.get("action").equals("volumeup")) {
		}

		return result;
	}

	@Override
	public void play() {
		this.setVisibility(VISIBLE);

		// Any state but PLAYING, PAUSED included, re-reads the size and restarts the gallery; a
		// repeat play while playing only makes the view visible.
		if (state != State.PLAYING) {
			ViewGroup.LayoutParams llayoutParams = getLayoutParams();
			// Sizes come from the layout params, so the caller must have set pixel sizes before
			// play.
			width = llayoutParams.width;
			height = llayoutParams.height;
			if (isShowThumbnail()) {
				smallimagegallery_height = height / 8;
			}

			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
					width, height - smallimagegallery_height);
			gallery.setLayoutParams(lparams);

			// Registers this view for change(int) and change(boolean, int).
			gallery.setChangeCallback(this);
			gallery.setVisibility(View.VISIBLE);
			gallery.start();

			if (isShowThumbnail()) {

				smallImageGallery.setVisibility(VISIBLE);
				intSmallImagegallery_layout();

				smallImageGallery.init();
				// The strip starts on the gallery's current picture.
				smallImageGallery.setCusSelecttion(gallery
						.getCurrentPosition());
			}
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		gallery.pause();
	}

	@Override
	public void stop() {
		// STOPED makes doDraw skip drawing.
		setVisibility(GONE);
		gallery.stop();
		gallery.setVisibility(View.GONE);
		if (isShowThumbnail()) {
			smallImageGallery.setVisibility(GONE);
		}
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			gallery.getHolder().getSurface().release();
			if (smallImageGallery != null) {
				smallImageGallery.release();
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try {
			removeAllViews();
		} catch (Exception e) {
		}
		// After releasing surfaces and views, play status is cleared on every item.
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED) {
				ViewGroup.LayoutParams llayoutParams = getLayoutParams();

				// Capture the Surface view contents into a bitmap
				Bitmap bmp = Bitmap.createBitmap(width, height
						- smallimagegallery_height, Bitmap.Config.RGB_565);
				// The bitmap covers only the gallery area and is drawn at this view's window
				// location; RGB_565 keeps no alpha.
				Canvas tempC = new Canvas(bmp);

				gallery.doScreenPrt(tempC);

				// Determine location to display on original canvas
				int[] location = new int[2];
				getLocationInWindow(location);

				// Copy the bitmap from the surface view into the original
				// canvas
				Rect destRect = new Rect(location[0], location[1], location[0]
						+ width, location[1] + height - smallimagegallery_height);
				Rect srcRect = new Rect(0, 0, width, height
						- smallimagegallery_height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

				// 下面是画图片的缩略图
				smallImageGallery.doDraw(canvas);

				// Recycled only after both the copy and the strip have drawn.
				bmp.recycle();
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 是否显示下面的缩略图
	 */
	private boolean isShowThumbnail() {
		if (isDebug) {
			return isDebug;
		}
		boolean isShowThumbnail = false;
		try {
			// A missing value or anything but "true" (any case) gives false, as does any
			// exception.
			String showThumbnail_str = element.getElementData().get("gallery");
			isShowThumbnail = Boolean.parseBoolean(showThumbnail_str);
		} catch (Exception e) {
			Log.e("isShowThumbnail", e.toString());
			ComponentLogWriter.getLogWriter().log(e);
		}
		return isShowThumbnail;
	}

	@Override
	public boolean topMost() {
		boolean zOrderTop = false;
		try {
			// Read the same way as the "gallery" flag.
			String topmost = element.getElementData().get("topmost");
			zOrderTop = Boolean.parseBoolean(topmost);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		return zOrderTop;
	}

	@Override
	public void change(int index) {

		try {
			List<ItemData> itemdatas = element.getElementData().getItems();

			// Completion is reported for index -1, the last item or an empty list; the second
			// argument tells whether the list is empty.
			if (index == -1 | index == (itemdatas.size() - 1)
					| itemdatas.isEmpty()) {
				element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
			}

			// A negative index wraps from the end: -1 with 4 items gives 3; the modulo then brings
			// 5 to 1. An empty list ends in the catch below.
			if (index < 0) {
				index = itemdatas.size() + index;
			}
			index = index % itemdatas.size();

			ItemData item = itemdatas.get(index);
			setCusPlayStatus(itemdatas, item.get("id"));

			String url = item.get("src");

			// len is in seconds and may be fractional: "2.5" gives 2500 ms; missing or unparsable
			// keeps 5000.
			String len = item.get("len");
			int length = 5000;
			if (len == null | TextUtils.isEmpty(len)) {
				length = 5000;
			} else {
				try {
					length = (int) (Double.parseDouble(len) * 1000);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}

			if (state == State.PLAYING) {
				sendLog("picture", element.getElementData().get("id"), url, length);
			}

		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

	}

	@Override
	public void change(boolean isNext, int index) {

		// The message is posted through the handler so the strip changes on the handler's thread.
		if (isShowThumbnail()) {
			Message msg = new Message();
			msg.what = 291;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isNext", isNext);
			bundle.putInt("index", index);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Sums the len of every item in ms; items without len add nothing here, where change(int)
	 * would count 5000.
	 */
	public int getTvInsertCountdown() {
		if (element != null) {
			List<ItemData> items = element.getElementData().getItems();
			tvInsertCountdown = 0;
			if (items != null && items.size() > 0) {
				for (ItemData data : items) {
					String len = data.get("len");
					if (len != null && !TextUtils.isEmpty(len)) {
						try {
							// As in change(), len is in seconds and may be fractional:
							// "2.5" adds 2500 ms to the total.
							tvInsertCountdown += (int) (Double.parseDouble(len) * 1000);
						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
						}
					}
				}
			}
		}
		
		return tvInsertCountdown;
	}
}
