/*
 * Shows one image advertisement. play starts a DecodeThread that, when no bitmap is held, builds
 * the path from the data provider's prefix and the model's path. It decodes the image at the
 * view's layout size and posts message 0, and the handler then sets the bitmap on the handler's
 * thread. A doAction of setdata/forward drops the current bitmap and decodes again. Bitmaps are
 * recycled only when the player config's image cache model is off.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.IPlayerConfig;
import cn.renleno.www.player.global.interfaces.IAdView;

import java.io.File;

/**
 * @Description:图片广告播放组建
 **/
public class AdImageView extends ImageView implements IAdView {
	/**
	 * Written by DecodeThread; read by the handler and by doDraw.
	 */
	public Bitmap bitmap;
	private AdvertisementModel adModels;
	private Element element;
	/**
	 * Latest decode thread; updata and stop interrupt it through requestStop.
	 */
	private DecodeThread decodeThread;
	
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			// Runs on the handler's thread, so the decoded bitmap is applied there and not on the
			// decode thread.
			if (msg.what == 0 && AdImageView.this.bitmap != null) {
				AdImageView.this.setImageBitmap(AdImageView.this.bitmap);
			}
		}
	};
	
	public AdImageView(Context context) {
		super(context);
	}
	
	public void setElement(Element element) {
		this.element = element;
	}

	public void setModel(AdvertisementModel adModels) {
		this.adModels = adModels;
	}

	public void play() {
		this.setVisibility(VISIBLE);
		// The thread decodes only when bitmap is null, so a bitmap still held is shown again
		// without decoding.
		decodeThread = new DecodeThread();
		decodeThread.start();
	}

	public void pause() {

	}

	public void stop() {
		// Release runs first; the interrupt only stops the thread from posting after a decode it
		// has already started.
		this.release();

		if(decodeThread!=null){
			decodeThread.requestStop();
		}
	}

	public void release() {
		if (this.bitmap!=null) {		
			IPlayerConfig config = element.getDataProvider().getPlayerConfig();
			// With the cache model on, the field keeps its bitmap, so the next play shows it again
			// without decoding.
			if(!config.isOpenImageCacheModel()){
			    bitmap.recycle();
				this.bitmap = null;
			}	
		}

		// setImageBitmap installs a BitmapDrawable, so the cast holds for images set by this
		// class.
		BitmapDrawable  db =(BitmapDrawable)this.getDrawable();
		if(db!=null){
			Bitmap db_bmp = db.getBitmap();
			if(db_bmp!=null) {
				IPlayerConfig config = element.getDataProvider().getPlayerConfig();
				if(!config.isOpenImageCacheModel())
				     db_bmp.recycle();
				// The image is cleared in both modes; only recycling depends on the cache setting.
				this.setImageBitmap(null);
			}
		}
		System.gc();
	}

	private void updata() {

		if (bitmap != null) {
			IPlayerConfig config = element.getDataProvider().getPlayerConfig();
			if(!config.isOpenImageCacheModel()) {
			   this.setImageBitmap(null);
			   bitmap.recycle();
			}
		}
		// Unlike release, the field is cleared even in cache mode, which forces a fresh decode.
		bitmap = null;

		if (decodeThread != null){
			decodeThread.requestStop();
		}
		this.decodeThread = new DecodeThread();
		decodeThread.start();
	}
		
	public boolean doAction(ActionData action) {

		if(action==null)
			return false;

		// Both keys must match regardless of case: action "SetData" with type "Forward" reloads,
		// while any other type returns false.
		if (!action.get("action").equalsIgnoreCase("setdata") || !action.get("type").equalsIgnoreCase("forward")) {
			return false;
		}

		this.updata();

		return true;
	}

	public void prepare() {
	}

	@Override
	public void doDraw(Canvas canvas) {

		if(this.bitmap != null){
			ViewGroup.LayoutParams params = this.getLayoutParams();

			int[] location = new int[2];
			this.getLocationInWindow(location);

			Rect destRect = new Rect(location[0], location[1], location[0]+params.width, location[1]+params.height);
			// The whole bitmap is scaled into the layout rectangle; for example an 800x600 bitmap
			// with 400x300 params is drawn at half size.
			Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
		}
	}
	
	private class DecodeThread extends Thread {
		public synchronized void requestStop() {
			// Only sets the interrupt flag; the decode in progress is not cancelled, and the flag
			// is checked after it returns.
			this.interrupt();
		}
		
		@Override
		public  void run() {
			try{
			if (AdImageView.this.bitmap == null) {

				String src =  AdImageView.this.element.getDataProvider().getAdFilePrefix() + AdImageView.this.adModels.getPath();
				File file = new File(src);
				if(!file.exists()){
					AdImageView.this.adModels.addTimes();
				}else{
					// Decoded at the layout width and height, which are also used in doDraw.
					AdImageView.this.bitmap = AdImageView.this.element.getDataProvider().getBitmap(src, AdImageView.this.getLayoutParams().width,AdImageView.this.getLayoutParams().height);
		            if (this.isInterrupted())
		            	return ;		
		        	AdImageView.this.handler.sendEmptyMessage(0);
				}
			} else if (!this.isInterrupted()) {
				// A bitmap still held is posted again unless the thread has been interrupted.
				AdImageView.this.handler.sendEmptyMessage(0);
			}
			}catch(Exception ex){
				// Exceptions in the thread, such as a missing element or model, are logged instead
				// of ending the app.
				PlayerLogWriter.getLogWriter().log(ex);
			}
		}
	}
}
