/*
 * Shows a vertical stack of image views for a queue of image file paths waiting to be printed, and
 * prints them one at a time. addImageQueue appends a path, adds a view on top unless the stack
 * already fills the height, and starts a print thread when none is running. That thread makes a
 * "_bak.jpg" copy of the head image, puts a spinner over the bottom view, runs shell commands
 * through PrintUtil, and schedules message 1 for two minutes later. Message 1 slides the bottom
 * view out, drops the head path and its copy, tops up the stack and starts the next print.
 */
package cn.renleno.www.playercomponents.components.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.brivilin.printimage.PrintUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class ImageQueue extends LinearLayout{
	/**
	 * Holds full paths (file prefix plus url); index 0 is the image being printed, and its view is
	 * the last (bottom) child because new views are inserted at index 0.
	 */
	private List<String> imgurl_queue;//打印图片队列
	private ObjectAnimator animator;//执行动画的view
	private WeiXinProgressBar progress;//加载进度条
	private Element element;
	private Handler handler;
	/**
	 * Null means no print is running; addImageQueue starts a thread only while this is null.
	 */
	private Thread printThread;//打印线程对象
	//退出时释放视图
	public void release(){
		if(progress!=null)
		{
			progress.stop();
			progress = null;
		}
		if(imgurl_queue!=null){
			imgurl_queue.clear();
			imgurl_queue = null;
		}
		animator = null;
	}
	/**
	 * Builds a padded frame holding a white image view sized from this layout's current width and
	 * height; the bitmap is always requested at 100x150 whatever the view size.
	 */
	public View getView(Element element,String url){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//新建图片的帧布局
		FrameLayout itemlayout = new FrameLayout(getContext());
		itemlayout.setPadding(0, 10, 0, 0);
		itemlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		android.widget.ImageView imageview2 = new android.widget.ImageView(getContext());
		int hieghtview = this.getWidth();
		int height2 = this.getHeight();
		// Example: height 640 and width 300 give imageheight 200, which is not above 300, so the
		// width becomes 200*10/15 = 133; with width 100 instead, 200 > 100, so the width becomes
		// 80 and the height 80*15/10 = 120.
		int imageheight = (this.getHeight()-40)/3;//每个图片只有三分之一高的区域显示
		int imagewidth = hieghtview;
		if(imageheight>imagewidth){
			imagewidth -=20;
			//根据图片宽度设置高度
			imageheight = (int)(imagewidth*15/10f);
		}else{
			//一般情况下，如果控件高度不够，则图片宽度要满足控件高度的三分之一
			imagewidth = (int)(imageheight*10/15f);
		}
		imageview2.setLayoutParams(new LinearLayout.LayoutParams(imagewidth, imageheight));
		imageview2.setBackgroundColor(Color.WHITE);
		imageview2.setImageBitmap(element.getDataProvider().getBitmap(url, 100, 150));
		itemlayout.addView(imageview2);
		return itemlayout;
	}
	public ImageQueue(Context context,final Element element) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		//打印队列
		imgurl_queue = new ArrayList<String>();
		//缓存元素
		this.element = element;
		//处理动画结束事件
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 执行动画
					if(imgurl_queue!=null && !imgurl_queue.isEmpty()){
						int child_count = getChildCount();
						if(child_count != 0){
							 // The bottom child belongs to the head of the queue, the image that
							 // has just printed.
							 final View endview = ImageQueue.this.getChildAt(child_count-1);
							 //动画结束后移除打印完成的视图，并在下个视图更改内容
							 animator=ObjectAnimator.ofFloat(endview,"translationY",0,ImageQueue.this.getHeight());
		 					 animator.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {}
								@Override
								public void onAnimationRepeat(Animator animation) {}
								@Override
								public void onAnimationEnd(Animator animation) {
									//移除动画视图
									ImageQueue.this.removeView(endview);
									// Removes the printed path from the head and deletes the jpg
									// copy made for it.
									String tmp = imgurl_queue.remove(0);
									deleteJpgImageFile(tmp);
									//执行打印图片
									if(printThread!=null){
										try{
											printThread.interrupt();
										}catch(Exception e){
											ComponentLogWriter.getLogWriter().log(e);
										}finally{
											printThread = null;
										}
										if(printThread==null){
											if(!imgurl_queue.isEmpty()){
												final String url = imgurl_queue.get(0);
												// The child count plus one is the queue position of
												// the first image without a view. Example: 5 queued
												// paths and 2 children give count 3, and 3 <= 5, so
												// the path at index 2 gets a view on top.
												int count = getChildCount();
												count++;
												//当要显示的图片比打印队列中的图片少时，进行补全图片到打印视图
												if(count<=imgurl_queue.size()){
													String nextchild_url = imgurl_queue.get(count-1);
													View view = getView(element, nextchild_url);
													addView(view, 0);
												}
												// printImage returns null when the printer link
												// check fails, leaving the field null so the next
												// addImageQueue tries again.
												printThread = printImage(url);
												if(printThread!=null)printThread.start();
											}
										}
									}
								}
								@Override
								public void onAnimationCancel(Animator animation) {}
							});
							 animator.start();
						}
					}
					break;
				}
				return false;
			}
		});
	}
	/**
	* @Description: 删除jpg图片文件
	*/
	private void deleteJpgImageFile(String path){
		if(path!=null){
			// Uses the same rule as transcodingImages, replacing the trailing extension, e.g.
			// "/a/b.png" becomes "/a/b_bak.jpg".
			String s = path.replaceAll("[.][a-zA-z]*$", "_bak.jpg");
			File imagefile = new File(s);
			if(imagefile.exists()){
				imagefile.delete();
			}
		}
	}
	/**
	* @Description: 添加进度条
	*/
	private void addProgressBar(View view){
		ViewGroup vg = (ViewGroup)view;
		// Measuring with unspecified specs gives the frame's natural size, so the overlay covers
		// the image and the spinner sits at its center.
		vg.measure(0,0);
		int width = vg.getMeasuredWidth();
		int height = vg.getMeasuredHeight();
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ProgressBar bar = new ProgressBar(getContext());
		LayoutParams bar_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addView(bar,bar_params);
		vg.addView(layout,new LinearLayout.LayoutParams(width,height));
	}
	/**
	* @Description: 检查待打印图片视图是否已经超出屏幕
	*/
	private boolean isOverScreen(){
		boolean result = false;
		int count = getChildCount();
		int height = 0;//总高度
		for(int i=0;i<count;i++){
			View view = getChildAt(i);
			view.measure(0, 0);//不知为何不加这句则获取不到标准高度
			height += view.getMeasuredHeight();//累计视图高度
		}
		if(height>=getHeight()-10)result = true;
		return result;
	}
	/**
	* @Description: 添加等待打印的图片
	*/
	public void addImageQueue(final String imgurl){
		if(imgurl==null || (imgurl!=null&&imgurl.equals(""))){
			return;
		}
		// The queued path carries the data provider's prefix, and transcoding and deletion work on
		// it.
		String path = element.getDataProvider().getFilePrefix()+imgurl;
		Log.i("WeiXinView.addImageQueue", path);
		imgurl_queue.add(path);
		final View view = getView(element,path);
		// When the stack is full the path is still queued; its view is added later by the top-up
		// after an animation ends.
		if(!isOverScreen())addView(view, 0);//将图片从上到下排列
		
		if(!imgurl_queue.isEmpty()){
			if(printThread==null){
				printThread = printImage(imgurl_queue.get(0));
				if(printThread!=null)printThread.start();
			}
		}
	}
	/**
	* @Description: 获取等待打印的图片队列中，最后一个视图
	*/
	public View getLastView(){
		View endview = null;
		int child_count = getChildCount();
		if(child_count != 0){
			endview = ImageQueue.this.getChildAt(child_count-1);
		}
		return endview;
	}
	/**
	* @Description: 将图片转码为jpg文件，返回转码后的文件路径
	*/
	private String transcodingImages(String imgurl) {
		String replaceurl = null;
		File imagefile = new File(imgurl);
		if(!imagefile.exists()){
			return replaceurl;
		}
		Bitmap bmp = null;
		FileOutputStream fos = null;
		try{
			bmp = BitmapFactory.decodeFile(imgurl);
			replaceurl = imgurl.replaceAll("[.][a-zA-z]*$","_bak.jpg");
			fos = new FileOutputStream(replaceurl);
		    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		}catch(Exception e){
			Log.e("WeiXinView", e.toString());
			ComponentLogWriter.getLogWriter().log(e);
		}finally{
			if(fos!=null)try {
				fos.flush();
				fos.close();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			// Frees the decoded pixels once the copy is written.
			if(bmp!=null)bmp.recycle();
		}
		return replaceurl;
	}
	/**
	* @Description: 将参数用单引号括起，作为shell命令的单个参数
	*/
	private static String shellQuote(String arg) {
		// Each inner single quote becomes '\'' (close, escaped quote, reopen), so it's becomes
		// 'it'\''s'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}
	/**
	* @Description: 执行打印图片
	*/
	private Thread printImage(final String imgurl) {
		// Returns a thread that is not yet started, or null when PrintUtil.lplink() returns
		// nonzero; the caller starts it.
		Thread thread = null;
		int result = PrintUtil.lplink();
		if(result==0){
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						final View endview = getLastView();
						if(endview!=null)
						{
							String url = transcodingImages(imgurl);
							// With no source file, message 1 is sent at once so the queue moves
							// past this image.
							if(url==null){
								handler.sendEmptyMessage(1);
								return;
							}
							// The spinner is added through post because views must be changed on
							// the UI thread.
							endview.post(new Runnable() {
								@Override
								public void run() {
									addProgressBar(endview);
								}
							});
							String pic_cmd="jtops "+shellQuote(url);
							Log.i("tag", pic_cmd);
							String print_cmd="GsPrint EPSON escp2-r380";
							Log.i("tag", print_cmd);
							// The timer fires once after two minutes, whenever the commands
							// finish; its message drives the slide-out and the next print.
							Timer timer = new Timer();
							TimerTask task = new TimerTask() {
								
								@Override
								public void run() {
									if(handler!=null){
										handler.sendEmptyMessage(1);
										//执行完成后取消定时器
										this.cancel();
									}
								}
							};
							timer.schedule(task, 2*60*1000);//2分钟后发送消息进来,执行动画
							//先执行转码
							PrintUtil.execSuCmd(pic_cmd);
							//再执行打印
							PrintUtil.execSuCmd(print_cmd);

						}else{
							// With no view to print, the field is cleared on the handler's thread
							// so a later addImageQueue can start a new print.
							handler.post(new Runnable() {
								@Override
								public void run() {
									printThread = null;
								}
							});
						}
					}catch(Exception e){
						Log.e("printImage", e.toString());
						ComponentLogWriter.getLogWriter().log(e);
					}
				}
			});
		}
		return thread;
	}
}
