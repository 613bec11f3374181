/*
 * Draws one image onto a SurfaceView surface from a worker thread. setImageUrl shows the view and
 * creates an ImageViewThread, starting it at once if the surface exists or later in
 * surfaceCreated. The thread locks the canvas, calls doDraw, which gets a bitmap at the
 * layout-param size through the element's data provider, then posts the canvas. setElement and
 * layout params must be set before a draw.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

/**
 * @ClassName: ImageView
 * @Description: 使用SurfaceView来显示图片
 */
public class ImageView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private Element element;
	/**
	 * Set true in surfaceCreated and false in surfaceDestroyed; startWhenSurfaceOK records a start
	 * put off until then.
	 */
	private boolean surfaceOk = false;
	private boolean startWhenSurfaceOK = false;
	private String src;
	private ImageViewThread thread;
	public ImageView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
	}
	/**
	* @Description: 设置元素
	*/
	public void setElement(Element element) {
		this.element=element;
	}

	/**
	* @Description: 外部调用设置图片地址
	*/
	public void setImageUrl(String src){
		this.src = src;
		setVisibility(View.VISIBLE);
		if(thread!=null){
			thread = null;
		}
		// A new thread is made on each call because a Thread can only be started once.
		thread = new ImageViewThread(holder);
		if(surfaceOk){
			thread.start();
		}else{
			startWhenSurfaceOK = true;
		}
	}
	/**
	* @Description: 去掉图片地址，也即不显示图片
	*/
	public void removeImgageUrl(){
		setVisibility(View.GONE);
	}
	/**
	* @Description: 绘制图片
	*/
	public void doDraw(Canvas canvas, boolean fill) {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		IDataProvider iDataProvider = element.getDataProvider();
		Bitmap bmp = iDataProvider.getBitmap(this.src, params.width, params.height);
		if(bmp != null){
			Rect srcRect = new Rect(0,0,params.width,params.height);
			if(fill)
			{
				canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(bmp, srcRect, srcRect, new Paint());
			}
			else
			{
				int antilocation[] = new int[2];
				this.getLocationInWindow(antilocation);
				Rect destRect = new Rect(antilocation[0],antilocation[1],antilocation[0]+params.width,antilocation[1]+params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			}
			IPlayerConfig iPlayerConfig = element.getDataProvider().getPlayerConfig();
			// The bitmap is recycled only when the image cache mode is off.
			if(!iPlayerConfig.isOpenImageCacheModel()){
				bmp.recycle();
				System.gc();
			}
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceOk = true;
		if(startWhenSurfaceOK && thread != null){
			thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceOk = false;
		// Clearing the thread means another setImageUrl is needed to draw again.
		thread = null;
	}
	/**
	 * @ClassName: ImageViewThread
	 * @Description: 绘制图片的线程
	 */
	class ImageViewThread extends Thread{

		private SurfaceHolder holder;
		public ImageViewThread(SurfaceHolder holder) {
			this.holder = holder;
			super.setName(ImageViewThread.class.getSimpleName());
		}
		@Override
		public void run() {
			Canvas canvas = null;
			try{
				// Locking on the holder keeps threads that share it from drawing at the same time.
				synchronized (holder) {
					canvas = holder.lockCanvas();
					doDraw(canvas, true);
				}
			}catch(Exception e){
				ComponentLogWriter.getLogWriter().log(e);
			}finally{
				// lockCanvas can return null when the surface is not ready, so the canvas is
				// unlocked only if one was obtained.
				if(canvas!=null){
					holder.unlockCanvasAndPost(canvas);
				}
			}
		
		}
		
	}
}
