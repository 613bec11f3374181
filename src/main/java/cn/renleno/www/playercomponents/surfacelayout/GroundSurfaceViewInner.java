/*
 * Draws a background image from a file onto a transparent surface, using a worker thread that
 * draws a single frame. play reads the element's "background" entry and prefixes it with the data
 * provider's file prefix. If that file exists, play stores the path and creates a
 * BackgroundViewInnerThread. The thread starts at once when the surface exists; otherwise
 * surfaceCreated starts it later. The thread locks the canvas, clips out children that are not
 * topmost, draws once and posts. stop and surface destruction interrupt and drop the thread, then
 * hide the view.
 */
package cn.renleno.www.playercomponents.surfacelayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.File;

class GroundSurfaceViewInner extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	
	private Element element;

	private String src;
	
	private BackgroundViewInnerThread thread;
	
	private boolean surfaceOk = false;
	
	/**
	 * Set when a thread is created before the surface exists, so that surfaceCreated starts that
	 * pending thread.
	 */
	private boolean startWhenSurfaceOK = false;
	
	public GroundSurfaceViewInner(Context context) {
		super(context);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		
		holder.addCallback(this);
	}
	
	public void setElement(Element element) {
		this.element = element;
	}
	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceOk = true;
		
		// Starts only a thread left pending by setImageUrl; the null check covers a surface
		// created before any background was set or after stop dropped the thread.
		if (startWhenSurfaceOK && thread != null) {
			thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceOk = false;
		
		// Losing the surface ends drawing and hides the view, because the canvas can no longer be
		// locked.
		stop();
	}
	
	public void doDraw(Canvas canvas, boolean fill) {
		// Nothing is drawn until setImageUrl has stored a path.
		if(src == null) {
			return;
		}
		
		ViewGroup.LayoutParams params = this.getLayoutParams();
		// Asks the element's data provider for the bitmap at this view's layout width and height;
		// a null bitmap skips drawing entirely.
		Bitmap bmp = element.getDataProvider().getBitmap(src
				, params.width, params.height);
		
		if(bmp != null) {
			// The source rect covers the layout size from the origin, e.g. a 1280x720 layout gives
			// (0,0)-(1280,720).
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			// fill is true only on the worker thread, which draws onto the surface's own canvas;
			// the public doDraw passes false.
			if(fill) {
				// 裁掉非置顶子元素所占区域
				for(Element el : element.getChildren()) {
					View view = el.getView();
					if(view != null) {
						boolean flag = true;
						// A child whose view reports topMost keeps its area painted; views that
						// are not IElementViews are always cut out.
						if(view instanceof IElementView) {
							IElementView v = (IElementView)view;
							if(v.topMost()) {
								flag = false;
							}
						} 
						if(flag) {
							// Child rects are shifted by the element's origin: a child at x=100
							// with width 50 inside an element at x=40 cuts out columns 60 to 110,
							// so the background shows only around those children.
							canvas.clipRect(new Rect(el.x - element.x, el.y - element.y
									, el.x + el.width - element.x, el.y + el.height - element.y)
								, Region.Op.DIFFERENCE);
					    }
					}
				}
				canvas.drawBitmap(bmp, srcRect, srcRect, new Paint());
			} else {
				// Without fill, the caller's canvas is treated as window-sized, so the bitmap is
				// placed at this view's position in the window.
				int[] location = new int[2];
				this.getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1]
						, location[0] + params.width, location[1] + params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			}

			IPlayerConfig config = element.getDataProvider().getPlayerConfig();

			// Recycles the bitmap after each draw unless the player config has image caching on,
			// in which case the bitmap is left usable.
			if(!config.isOpenImageCacheModel()) {
				bmp.recycle();
			}
		}
	}
	
	public void play() {
		boolean hasBackground = false;
		String url = element.getElementData().get("background");
		
		// A null or empty background entry, or one whose prefixed path names no existing file,
		// leaves the view hidden.
		if(url != null && !"".equals(url)) {
			url = element.getDataProvider().getFilePrefix() + url;
			File file = new File(url);
			if(file.exists()) {
				setImageUrl(url);
				hasBackground = true;
			}
		}
		
		if(!hasBackground){
			this.setVisibility(View.GONE);
		} 
		else {
			this.setVisibility(View.VISIBLE);
		}
	}

	private void setImageUrl(String src) {
		this.src = src;
		//防止重复调用
		if(thread != null) {
			thread.requestStop();
    		thread = null;
    	}
		
    	thread = new BackgroundViewInnerThread(holder);
    	
    	// A thread is started only once the surface exists; otherwise it waits for surfaceCreated
    	// to start it.
    	if(surfaceOk) {
    		thread.start();
    	} else {// 等待surfaceHolder生成
    		startWhenSurfaceOK = true;
    	}
	}
	
	public void stop() {
		if(thread != null) {
			thread.requestStop();
			thread = null;
		}
		
		if(this.getVisibility() == View.VISIBLE) {
			this.setVisibility(View.GONE);
		}
	}
	
	public void doDraw(Canvas canvas) {
		doDraw(canvas, false);
	}
	
	class BackgroundViewInnerThread extends Thread {
		private SurfaceHolder holder;

	    public BackgroundViewInnerThread(SurfaceHolder holder) {
			this.holder = holder;
			super.setName(BackgroundViewInnerThread.class.getSimpleName());
	    }

	    /**
	     * Stops the thread by interrupting it; run draws a single frame and then returns on its
	     * own.
	     */
	    public void requestStop() {
	    	this.interrupt();
	    }
		
	    /**
	     * 绘制背景
	     */
	    @Override
	    public void run() {
	    	Canvas canvas = null;
			try {
				// Synchronizes on the holder so another drawer on the same holder cannot lock the
				// canvas at the same time; the finally block posts the canvas even when doDraw
				// throws.
				synchronized (holder) {
					canvas = holder.lockCanvas();
					doDraw(canvas, true);
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
   }
}
