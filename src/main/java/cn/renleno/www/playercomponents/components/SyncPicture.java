/*
 * Wraps a SyncGalleryView that shows the element's picture items and follows the player lifecycle:
 * play starts it, pause pauses it, stop stops it. The gallery reports each picture change through
 * change(), which counts pictures shown, reports completion to the element after a full cycle,
 * marks the current item as playing and logs its display time. Both stop and release clear the
 * play status of every item.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.SyncGalleryView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;

public class SyncPicture extends BaseElementView implements SyncGalleryView.IChangeCallback {

	SyncGalleryView gallery;
	
	State state = State.NONE;
	
	/**
	 * Number of changes since the last completed cycle, compared with the item count.
	 */
	private int postion = 0;

	public SyncPicture(Context context) {
		super(context);
		
		gallery = new SyncGalleryView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(-1, -1);
		lparams.setMargins(0, 0, 0, 0);
		gallery.setLayoutParams(lparams);
		addView(gallery);

		// Stays hidden until play sizes and starts it.
		gallery.setVisibility(GONE);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		
		gallery.setElement(element);
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void play() {
		setVisibility(VISIBLE);

		// On entering PLAYING, the gallery gets this view's exact width and height.
		if (state != State.PLAYING) {
			ViewGroup.LayoutParams params = this.getLayoutParams();
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			gallery.setLayoutParams(lparams);
			
			// The callback is set before start so the first picture change is reported.
			gallery.setChangeCallback(this);
			
			gallery.setVisibility(VISIBLE);
			gallery.start();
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
		setVisibility(GONE);
		
		gallery.stop();
		gallery.setVisibility(GONE);
		
		state = State.STOPED;
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void release() {
		try {
			// Surface release failures are logged, and view removal and status clearing still run.
			gallery.getHolder().getSurface().release();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

		try {
			this.removeAllViews();
		} catch (Exception ex) {
		}

		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state == State.STOPED) {
				return;
			}
			ViewGroup.LayoutParams params = this.getLayoutParams();
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.RGB_565);

			Canvas tempC = new Canvas(bmp);
			
			gallery.doScreenPrt(tempC);

			int[] location = new int[2];
			this.getLocationInWindow(location);

			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			Paint p = new Paint();
			canvas.drawBitmap(bmp, srcRect, destRect, p);
			bmp.recycle();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	
	public boolean topMost(){
		boolean zOrderTop = false;
		try {
			String topmost =element.getElementData().get("topmost");
			// parseBoolean is true only for "true", ignoring case, so a missing or other value
			// keeps the view below.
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
			
			// With 3 items, the third change makes postion 3, which is not less than 3, so it
			// resets to 0 and reports completion; index -1 also resets it. The second argument is
			// true when there are no items.
			postion++;
			if(index==-1||postion>=itemdatas.size()||itemdatas.isEmpty()){
				postion = 0;
				element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
			}

			ItemData item = itemdatas.get(index);
			setCusPlayStatus(itemdatas, item.get("id"));
			String url = item.get("src");
			String len = item.get("len");

			// The default time is 5000 ms; len is in seconds, so "2.5" gives 2500, and an
			// unparseable len keeps 5000.
			int length = 5000;
			
			if (len != null && !TextUtils.isEmpty(len)) {
				try {
					length = (int) (Double.parseDouble(len) * 1000);
				} catch (Exception ex) {
					ComponentLogWriter.getLogWriter().log(ex);
				}
			}

			// Display logs are sent only while playing, not while paused.
			if (state == State.PLAYING) {
				super.sendLog("syncpicture", element.getElementData().get("id"), url, length);
			}
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}
    
}
