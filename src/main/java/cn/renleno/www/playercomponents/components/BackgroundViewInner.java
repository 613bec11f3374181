/*
 * Paints an element's background image once onto a translucent SurfaceView. play() turns the
 * "background" attribute into a path to an existing file, and setImageUrl stores it and builds a
 * one-shot drawing thread. That thread starts at once if the surface exists, or later from
 * surfaceCreated. The thread locks the surface canvas and calls doDraw in fill mode, which removes
 * the rectangles of non-topmost children from the clip so the background is painted only around
 * them. surfaceDestroyed and stop drop the thread and hide the view.
 */
package cn.renleno.www.playercomponents.components;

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
import java.util.List;

class BackgroundViewInner extends SurfaceView implements SurfaceHolder.Callback {

	private Element element;
	private BackgroundViewInnerThread thread;
	private String src;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. setImageUrl reads it to decide
	 * whether to start the thread now or set startWhenSurfaceOK so surfaceCreated starts it later.
	 */
	private boolean surfaceOk = false;
	private boolean startWhenSurfaceOK = false;
	private SurfaceHolder holder;
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceOk = true;
		if(startWhenSurfaceOK) {
			if(thread != null) {
				thread.start();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceOk = false;
		stop();
	}

	public BackgroundViewInner(Context context) {
		super(context);
		holder = getHolder();
		// A translucent format lets transparent or unpainted parts of the surface show the content
		// beneath instead of opaque pixels.
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
	}

	public void setElement(Element element) {
		this.element = element;
	}
	
	private boolean isHasBackgroud() {
		return src != null && !src.equals("");
	}
	
	/**
	 * 
	 * @param canvas
	 * @param fill 是否全屏
	 */
	public void doDraw(Canvas canvas, boolean fill) {
		// When fill is true the bitmap is drawn at the canvas origin, in the surface's own
		// coordinates. Otherwise it is offset by this view's position in the window, for a canvas
		// that covers the whole window.
		if(canvas != null){
			Bitmap bmp = null;
			ViewGroup.LayoutParams params = getLayoutParams();
			// The path is read once so every decision in this draw agrees.
			String path = this.src;
			boolean hasBackground = path != null && !path.equals("");
			if(hasBackground) {
				// With a path, the data provider supplies a bitmap at the layout size. Without
				// one, a new ARGB_8888 bitmap of that size is used instead, and it draws as fully
				// transparent.
				bmp = element.getDataProvider()
						.getBitmap(path, params.width, params.height);
			} else {
				bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			}
			
			if(bmp != null) {
				
				Rect src = new Rect(0, 0, params.width, params.height);
				Rect dest = null;
				if(fill) {
					List<Element> children = element.getChildren();
					// Each child whose flag stays true has its rectangle removed from the clip, so
					// the background is not painted over it.
					for(Element el : children) {
						boolean flag = true;	
						View view = el.getView();
						// Children without a view are judged by their "type" attribute. Picture,
						// syncpicture, queuenew and gif are clipped unless "topmost" parses as
						// true; a missing value parses as false, so they are clipped. All the
						// other listed types are never clipped, and any unlisted type keeps flag
						// true and is clipped.
						if(view == null) {
							String name = el.getElementData().get("type");
							if(name.equals("syncpicture")) {
								flag = Boolean.parseBoolean(el.getElementData().get("topmost"))==true?false:true;
							}else if(name.equals("picture")) {
								flag = Boolean.parseBoolean(el.getElementData().get("topmost"))==true?false:true;
							}else if (name.equals("queuenew")){//排队叫号新
								flag = Boolean.parseBoolean(el.getElementData().get("topmost"))==true?false:true;
							}else if(name.equals("gif")) {
								flag = Boolean.parseBoolean(el.getElementData().get("topmost"))==true?false:true;
							}else if(name.equals("title")) {
								flag = false;
							}else if(name.equals("text")) {
								flag = false;
							}else if(name.equals("button")) {
								flag = false;
							} else if(name.equals("date")) {
								flag = false;
							}else if(name.equals("time")) {
								flag = false;
							} else if(name.equals("worldclock")) {
								flag = false;
							}else if(name.equals("audio")) {
								flag = false;
							} else if(name.equals("weather")) {
								flag = false;
							} else if(name.equals("table")) {
								flag = false;
							} else if(name.equals("custom")) {
								flag = false;
							} else if(name.equalsIgnoreCase("queuedata")){//叫号器数据元素
								flag = false;
							} else 	if (name.equalsIgnoreCase("queuedatanew")) {//排队叫号器数据元素新
								flag = false;
								//元素排除在外
							} else if(name.equalsIgnoreCase("pharmacy")){//药房
								flag = false;
							} else if(name.equalsIgnoreCase("clinicroom")){//诊室
								flag = false;
							} else if(name.equalsIgnoreCase("ward")){//抽血室
								flag = false;
							} else if(name.equalsIgnoreCase("inpatient")){//住院
								flag = false;
							} else if(name.equalsIgnoreCase("surgery")){//surgery
								flag = false;
							} else if(name.equalsIgnoreCase("overnumber") || name.equalsIgnoreCase("overnumber1")) {//多媒体过号提醒
								flag = false;
							} else if (name.equals("runapk")) {//runapk
								flag = false;
							} else if(name.equals("rss")) {//rss
								flag = false;
							} else if(name.equals("timershaft")) {//timershaft
								flag = false;
							} else if(name.equals("wardinpatientinfo")) {//wardinpatientinfo
								flag = false;
							} else if(name.equals("wardinpatientcall")) {//wardinpatientcall
								flag = false;
							} else if(name.equals("wardinfo")) {//wardinfo
								flag = false;
							} else if(name.equals("doctorscheduling")) {//doctorscheduling
								flag = false;
							} else if(name.equals("adarea")) {//adarea
								flag = false;
							} else if(name.equals("real-table")) {//real-table
								flag = false;
							} else if(name.equals("week")) {//week
								flag = false;
							} else if(name.equalsIgnoreCase("tvmodule")){//电视直播芯片
								flag = false;
							} else if(name.equalsIgnoreCase("network")){//network
								flag = false;
							} else if(name.equalsIgnoreCase("tvcountdowninsertion")){//倒计时插播
								flag = false;
							} else if(name.equalsIgnoreCase("bootvideo")){//播单规则可设置开机视频
								flag = false;
							}else if(name.equals("collectfees")){//电子叫号器
								flag = false;
							}else if(name.equals("soundrecording")){//招标录音
								flag = false;
							}else if(name.equals("autonomousreporter")){//自主检测电子叫号器
								flag = false;
							}else if(name.equals("autonomousreporteritem")){//自主检测电子叫号器按钮
								flag = false;
							}else if(name.equals("screenreport")){//电子叫号器截屏
								flag = false;
							}else if(name.equals("interactionreturntime")){//交互反馈次数
								flag = false;
							}else if(name.equals("androidcaller")){//安卓电子叫号器
								flag = false;
							}else if(name.equals("tijianandroidcaller")){//体检安卓电子叫号器
								flag = false;
							}else if(name.equals("inpatientcontainer")){
								flag = false;
							}else if(name.equals("inpatientitem")){
								flag = false;
							}else if(name.equals("playerinfoitem")){//播放器信息
								flag = false;
							}
						} else {
							// A child with a view is clipped unless the view is an IElementView
							// whose topMost() is true. A view of any other kind is clipped.
							if(view instanceof IElementView) {
								IElementView v = (IElementView)view;
								flag = v.topMost()?false:true;
							}
						}
						if(flag) {
							// Child coordinates are shifted into this element's space. With the
							// element at (100, 50) and a 40x30 child at (300, 200), the removed
							// rect is (200, 150, 240, 180).
							canvas.clipRect(new Rect(el.x - element.x, el.y - element.y, el.width + el.x - element.x, el.height + el.y - element.y), Region.Op.DIFFERENCE);
						}
					}
					dest = src;
					canvas.drawBitmap(bmp, src, dest, new Paint());
				} else {
					int[] location = new int[2];
					this.getLocationInWindow(location);
					dest = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
					canvas.drawBitmap(bmp, src, dest, new Paint());
				}

				if(!hasBackground) {
					bmp.recycle();
				}

				IPlayerConfig config = element.getDataProvider().getPlayerConfig();
				// The blank bitmap was already recycled above. A provider bitmap is recycled only
				// when the image cache model is off.
				if (!config.isOpenImageCacheModel()) {
					if(hasBackground){
						bmp.recycle();
					}
				}
			}
		}
	}
	
	public void play() {	
		// The path becomes the file prefix plus the attribute value. A missing or empty attribute,
		// or a file that does not exist, gives null, and doDraw then paints the transparent
		// bitmap.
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
		this.setVisibility(View.VISIBLE);
	}

	private void setImageUrl(String src) {
		this.src = src;
		// The previous thread is interrupted and forgotten before the new one is made, so
		// surfaceCreated starts only the most recent thread.
		if(this.thread != null) {
			this.thread.requestStop();
			this.thread = null;
		}
		thread = new BackgroundViewInnerThread(holder);
		if(surfaceOk) {
			thread.start();
		} else {
			startWhenSurfaceOK = true;
		}
	}

	public void stop() {
		if(this.thread != null) {
			this.thread.requestStop();
			this.thread = null;
		}
		if(this.getVisibility() == View.VISIBLE) {
			this.setVisibility(View.GONE);
		}
	}
	
	public void doDraw(Canvas canvas) {
		this.doDraw(canvas, false);
	}
	
	/**
	 * Each instance draws one frame and ends. A new instance is built on every setImageUrl call
	 * because a Java Thread can be started only once.
	 */
	class BackgroundViewInnerThread extends Thread {
		private SurfaceHolder holder;

		public BackgroundViewInnerThread(SurfaceHolder holder) {
			this.holder = holder;
			super.setName(BackgroundViewInnerThread.class.getSimpleName());
		}

		public void requestStop() {
			this.interrupt();
		}

		@Override
		public void run() {
			Canvas canvas = null;
			try {
				// Locking on the shared holder keeps draws from overlapping threads apart.
				// lockCanvas may return null, and doDraw then does nothing.
				synchronized (holder) {
					canvas = holder.lockCanvas();
					doDraw(canvas, true);
				}
			} catch (Exception e) {
				// Failures are logged instead of thrown. The finally block still posts any canvas
				// that was locked, so the surface is released.
				ComponentLogWriter.getLogWriter().log(e);
			} finally {
				if(canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
