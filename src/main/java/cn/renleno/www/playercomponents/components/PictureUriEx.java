/*
 * Shows a sequence of picture items in a main gallery, with an optional strip of thumbnails along
 * the bottom. play sizes both views from this view's layout params and starts the gallery. The
 * gallery then calls back through change(int) as each picture appears, which marks the current
 * item, logs it while playing and signals completion after each pass. The strip is shown only when
 * the element data's "gallery" value parses as true, and taps or swipes on it move the main
 * gallery by a relative offset. doDraw copies the gallery into a bitmap so the element can be
 * drawn onto an outside canvas.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.GalleryUriViewEx2;
import cn.renleno.www.playercomponents.components.util.SmallImageUriGallery;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;

public class PictureUriEx extends BaseElementView implements GalleryUriViewEx2.IChangeCallback {
	/* 是否处于播放状态 */
	State state = State.NONE;
	FrameLayout framelayout;
	GalleryUriViewEx2 gallery;
	SmallImageUriGallery smallImageUriGallery;
	private int width;
	private int height;
	/**
	 * Stays 0 while thumbnails are off, so the gallery takes the full height; otherwise play sets
	 * it to one eighth of the height.
	 */
	private int smallimagegallery_height;
	private boolean isDebug = false;
	/**
	 * Counts change(int) calls since the last completed pass; once it equals the item count, the
	 * next call reports completion.
	 */
	private int changeIndex = 0;
	/**
	 * Created only when thumbnails are shown, and change(boolean, int) only uses it under the same
	 * condition.
	 */
	private Handler handler;

	public PictureUriEx(Context context) {
		super(context);
		framelayout = new FrameLayout(context);
		FrameLayout.LayoutParams linear_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		framelayout.setLayoutParams(linear_params);

		gallery = new GalleryUriViewEx2(context);
		gallery.setVisibility(View.GONE);

		smallImageUriGallery = new SmallImageUriGallery(context);
		smallImageUriGallery.setVisibility(View.GONE);

		framelayout.addView(gallery);
		framelayout.addView(smallImageUriGallery);

		this.addView(framelayout);
		// 触摸
		smallImageUriGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The gallery moves by the distance between the tapped thumbnail and the
						// selected one, not to an absolute index; tapping 5 while 3 is selected
						// moves it forward by 2.
						int pos = position
								- smallImageUriGallery.getSelectedItemPosition();
						gallery.setPosition(pos);

						List<ItemData> itemdatas = element.getElementData()
								.getItems();

						// Wraps the position into the item range; -1 with 4 items becomes 3.
						if (position < 0) {
							position += itemdatas.size();
						}
						position %= itemdatas.size();

						ItemData item = itemdatas.get(position);

						setCusPlayStatus(itemdatas, item.get("id"));
					}
				});

		smallImageUriGallery.setOnTouchListener(new View.OnTouchListener() {
			private int startpos = 0;
			private int endpos = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				// Comparing the selection at touch-down and touch-up makes a swipe that scrolls
				// the strip move the main gallery by the same number of items.
				case MotionEvent.ACTION_DOWN:
					startpos = smallImageUriGallery.getSelectedItemPosition();
					break;
				case MotionEvent.ACTION_UP:
					endpos = smallImageUriGallery.getSelectedItemPosition();
					if (endpos != startpos) {
						int move = endpos - startpos;
						gallery.setPosition(move);
					}
					break;
				default:
					break;
				}

				// Returning false leaves scrolling and item clicks to the strip's own handling.
				return false;
			}
		});
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		gallery.setElement(element);

		smallImageUriGallery.setElement(element);

		// Marks the first item as current as soon as the element is bound, before play.
		List<ItemData> itemdatas = this.element.getElementData().getItems();
		if (itemdatas != null && itemdatas.size() > 0) {
			setCusPlayStatus(itemdatas, itemdatas.get(0).get("id"));
		}
	}

	private void intSmallImagegallery_layout() {
		FrameLayout.LayoutParams galleryparams = new FrameLayout.LayoutParams(width,
				smallimagegallery_height);
		// The top margin puts the strip at the bottom edge; a height of 800 gives a strip height
		// of 100 and a top of 700.
		int top = height - smallimagegallery_height;
		galleryparams.setMargins(0, top, 0, 0);
		smallImageUriGallery.setLayoutParams(galleryparams);

		if (isShowThumbnail()) {
			// The handler binds to the looper of the thread calling play, so thumbnail updates
			// posted from change(boolean, int) run there.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 291) {
						Bundle bundle = msg.getData();
						boolean isNext = bundle.getBoolean("isNext");
						int index = bundle.getInt("index");
						smallImageUriGallery.nextPicture(isNext, index);
					}
					return false;
				}
			});
		}
	}

	@Override
	public boolean doAction(ActionData action) {
		boolean result = false;
		// backward, forward and the volume actions are matched but leave the result false.
		if (action.get("action").equals("play")) {
			this.play();
			result = true;
		} else if (action.get("action").equals("pause")) {
			this.pause();
			result = true;
		} else if (action.get("action").equals("backward")
				|| action.get("action").equals("forward")) {
			// TODO 暂时不支持快退快进功能
		} else if (action.get("action").equals("previous")) {
			gallery.previous();
			result = true;
		} else if (action.get("action").equals("next")) {
			gallery.next();
			result = true;
		} else if (action.get("action").equals("volumedown")) {
			// TODO 暂时不支持音量调节功能
		} else if ((action.get("action").equals("volumeup"))) {
			// TODO 暂时不支持音量调节功能
		}

		return result;
	}

	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		// If already playing, only visibility is set; from any other state, including PAUSED,
		// sizes are re-read and the gallery is started again.
		if (state != State.PLAYING) {
			width = this.getLayoutParams().width;
			height = this.getLayoutParams().height;

			if (isShowThumbnail()) {
				// Integer division; a height of 800 gives a strip height of 100.
				smallimagegallery_height = height / 8;
			}
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(width, height
					- smallimagegallery_height);
			gallery.setLayoutParams(lparams);
			gallery.setChangeCallback(this);
			gallery.setVisibility(View.VISIBLE);
			gallery.start();

			if (isShowThumbnail()) {
				smallImageUriGallery.setVisibility(View.VISIBLE);
				intSmallImagegallery_layout();
				smallImageUriGallery.init();
				// Syncs the thumbnail selection with the gallery's current picture.
				smallImageUriGallery.setCusSelecttion(gallery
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
		// The state becomes STOPED rather than PLAYING, so the next play repeats the full setup.
		this.setVisibility(View.GONE);
		gallery.stop();
		gallery.setVisibility(View.GONE);
		if (isShowThumbnail()) {
			smallImageUriGallery.setVisibility(View.GONE);
		}
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			// 释放带gallery surface资源
			gallery.getHolder().getSurface().release();
			if (smallImageUriGallery != null) {
				smallImageUriGallery.release();
			}
		} catch (Exception e) {
			// Any failure while releasing is only logged, and view removal and status clearing
			// still follow.
			ComponentLogWriter.getLogWriter().log(e);
		}
		try {
			removeAllViews();
		} catch (Exception e) {

		}
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			// Before play sets width and height they are 0, so createBitmap throws and the
			// exception is only logged.
			if (state != State.STOPED) {

				this.getLayoutParams();

				Bitmap bmp = Bitmap.createBitmap(width, height
						- smallimagegallery_height, Bitmap.Config.RGB_565);
				Canvas tempC = new Canvas(bmp);

				gallery.doScreenPrt(tempC);

				int[] location = new int[2];
				this.getLocationInWindow(location);
				// The target rectangle sits at this view's window position, so the canvas is
				// expected to span the window.
				Rect destRect = new Rect(location[0], location[1],
						location[0] + width, location[1] + height
								- smallimagegallery_height);
				Rect srcRect = new Rect(0, 0, width, height
						- smallimagegallery_height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

				smallImageUriGallery.doDraw(canvas);

				// A new bitmap is allocated on every call, so it is recycled once drawn.
				bmp.recycle();
			}
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}

	/**
	 * 判断是否显示缩略图
	 */
	private boolean isShowThumbnail() {

		// When the field is true, thumbnails are forced on; otherwise a missing or non-"true"
		// "gallery" value yields false.
		boolean isDebug = false;
		if (this.isDebug) {
			isDebug = this.isDebug;
		} else {
			try {
				String showThumbnail_str = element.getElementData().get(
						"gallery");
				isDebug = Boolean.parseBoolean(showThumbnail_str);

			} catch (Exception ex) {
				Log.e("isShowThumbnail", ex.toString());
				ComponentLogWriter.getLogWriter().log(ex);
			}
		}
		return isDebug;
	}

	@Override
	public boolean topMost() {
		boolean zOrderTop = false;
		try {
			String topmost = element.getElementData().get("topmost");
			// Only a case-insensitive "true" turns top-most ordering on.
			zOrderTop = Boolean.parseBoolean(topmost);
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}
		return zOrderTop;
	}

	@Override
	public void change(int index) {
		try {
			List<ItemData> itemdatas = element.getElementData().getItems();

			// 播放结束，循环处理
			if (changeIndex == itemdatas.size() || itemdatas.isEmpty()) {
				changeIndex = 0;
				element.onComplete(element.getElementData().get("id"),
						itemdatas.isEmpty());
			}

			if (index < 0) {
				index += itemdatas.size();
			}
			index %= itemdatas.size();

			ItemData item = itemdatas.get(index);
			setCusPlayStatus(itemdatas, item.get("id"));

			String url = item.get("url");
			String len = item.get("len");
			// Default display time is 5000 ms; "len" is in seconds, so "2.5" becomes 2500.
			int length = 5000;
			if (len != null && !TextUtils.isEmpty(len)) {
				try {
					length = (int) (Double.parseDouble(len) * 1000);// 初始化图片播放时间

				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}

			// Pictures shown while paused or before play are not logged.
			if (state == State.PLAYING) {
				super.sendLog("picture", element.getElementData().get("id"),
						url, length);
			}

			changeIndex++;
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}

	@Override
	public void change(boolean isNext, int index) {

		// Without thumbnails the event is dropped, which matches the handler existing only in that
		// case.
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
}
