/*
 * Shows an element's background in an ImageView. play() turns the "background" attribute into a
 * path to an existing file, loads that bitmap at layout size (or a blank transparent one when
 * there is no file) and sets it as the image. doDraw paints the same kind of bitmap onto an
 * outside canvas at this view's window position, and stop() only hides the view.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;

import java.io.File;

class BackgroundViewInnerImage extends ImageView {

	private Element element;
	private String src;
	/**
	 * Holds the bitmap set by play(). doDraw loads its own local bitmap and does not use this
	 * field.
	 */
	private Bitmap bmp=null;

	public BackgroundViewInnerImage(Context context) {
		super(context);
	}

	public void setElement(Element element) {
		this.element = element;
	}
	
	private boolean isHasBackgroud() {
		return src != null && !src.equals("");
	}
	
	public void play() {	
		String background = element.getElementData().get("background");//视频bg视图
		if(background != null && !background.equals("")) {
			background = element.getDataProvider().getFilePrefix() + background;
			File file = new File(background);
			if(!file.exists()){
				background = null;
			}
		} else {
			background = null;
		}
		setImageUrl(background);
		// Layout params must already hold a positive width and height, because Bitmap.createBitmap
		// rejects a zero or negative size.
		ViewGroup.LayoutParams params = getLayoutParams();
		if(isHasBackgroud()) {
			bmp = element.getDataProvider()
					.getBitmap(src, params.width, params.height);
		} else {
			bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
		}
		
		if(bmp != null) {	
			setImageBitmap(bmp);
		} 
		this.setVisibility(View.VISIBLE);
	}

	private void setImageUrl(String src) {
		this.src = src;
	}

	public void stop() {		
		if(this.getVisibility() == View.VISIBLE) {
			this.setVisibility(View.GONE);
		}
	}
	
	public void release() {
	}
	
	public void doDraw(Canvas canvas) {
		if(canvas != null){
			Bitmap bmp = null;
			ViewGroup.LayoutParams params = getLayoutParams();
			if(isHasBackgroud()) {
				bmp = element.getDataProvider()
						.getBitmap(src, params.width, params.height);
			} else {
				bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			}
			
			if(bmp != null) {
			
				Rect src = new Rect(0, 0, params.width, params.height);
				Rect dest = null;
				int[] location = new int[2];
				this.getLocationInWindow(location);
				// The destination is offset by the view's location in the window, so the canvas is
				// expected to cover the whole window.
				dest = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
				canvas.drawBitmap(bmp, src, dest, new Paint());
				

				if(!isHasBackgroud()) {
					bmp.recycle();
				}

				IPlayerConfig config = element.getDataProvider().getPlayerConfig();
				// Provider bitmaps are recycled only when the image cache model is off. The blank
				// bitmap was already recycled above.
				if (!config.isOpenImageCacheModel()) {
					if(isHasBackgroud()){
						bmp.recycle();
					}
				}
			}
		}
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			
		}
	}
}
