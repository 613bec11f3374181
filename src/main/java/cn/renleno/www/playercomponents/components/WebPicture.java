/*
 * Shows a rotating list of network images from the element's items, each for its own duration.
 * playOne takes the item at index and advances index with wraparound. It then starts a decode
 * thread that loads a local copy and a refresh thread that re-downloads the image every five
 * minutes, and schedules itself again through handler message 0. Decoded bitmaps return to the UI
 * thread as message 1 and are shown only if they still belong to the current item. pause and stop
 * disable the handler and stop the refresh thread; stop also drops the shown bitmap and rewinds to
 * the first item.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 网络图片
 */
public class WebPicture extends BaseElementView {
	private Bitmap usedBitmap; // 使用中的Bitmap
	private ImageView imageView = null;//图片
	State state=State.NONE;//播放状态
	int index = 0;
	/**
	 * While this is false, queued messages are ignored, because a background thread may still post
	 * after removeMessages runs.
	 */
	private boolean handlerEnabled = false; 	// 控制handler是否启用

	/**
	 * 播放与加载图片的Handler
	 */
	Handler handler = new Handler() {
		/**
		 * 描述：处理消息队列
		 */
		@Override
		public void handleMessage(Message msg) {
			if(handlerEnabled){
				if (msg.what == 0) {  //播放图片
					//重新播放
					playOne();
				} else if (msg.what == 1) { //加载图片
					Bundle data = msg.getData();
					Bitmap bitmap = (Bitmap) data.get("bitmap");
					String url = data.getString("url");
					List<ItemData> items = element.getElementData().getItems();
					if (items == null || items.size() == 0)
						return;
					// index already points past the item being shown, so the current item is one
					// back: with three items and index 0 after a wrap, curindex becomes -1 + 3 =
					// 2.
					int curindex = index - 1;
					if (curindex < 0)
						curindex += items.size();
					String cururl = items.get(curindex).get("url");
					// A bitmap for an earlier item that arrives late is discarded instead of
					// replacing the current picture.
					if (url.equals(cururl) && bitmap != null
							&& imageView != null) {
						imageView.setImageBitmap(bitmap);
						if (usedBitmap != null) {
							IPlayerConfig config = element.getDataProvider().getPlayerConfig();
							// With image cache mode on, the old bitmap is only unreferenced, not
							// recycled.
							if(!config.isOpenImageCacheModel()){
								usedBitmap.recycle();
							}
						}
						usedBitmap = bitmap;
					}
				}
			}
		}
	};
	/**
	 * 描述：构造方法
	 */
	public WebPicture(Context context) {
		super(context);
		imageView = new ImageView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		this.addView(imageView, lparams);
	}
	/**
	 * 执行输入的命令
	 */
	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	/**
	 * 播放组件
	 */
	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = this.getLayoutParams();

		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				params.width, params.height);
		lparams.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(lparams);

		this.imageView.setVisibility(View.VISIBLE);

		// Only a start from NONE, PAUSED or STOPED restarts the cycle; the layout update above
		// runs on every call.
		if (state != State.PLAYING) {
			this.handlerEnabled = true;
			handler.removeMessages(0);
			playOne();
		}

		this.state = State.PLAYING;
	}

	/**
	 * 暂停组件
	 */
	@Override
	public void pause() {
		this.handlerEnabled = false;
		handler.removeMessages(0);
		handler.removeMessages(1);
		// Stopping the refresh thread also stops its current download thread; a running decode
		// thread is left to finish, and its result is ignored because handlerEnabled is false.
		if(thread != null){
			thread.requestStop();
		}
		this.state = State.PAUSED;
	}

	/**
	 * 停止组件
	 */
	@Override
	public void stop() {
		this.handlerEnabled = false;
		this.setVisibility(View.GONE);
		handler.removeMessages(0);
		handler.removeMessages(1);
		if(thread != null){
			thread.requestStop();
		}
		if (usedBitmap != null) {
			IPlayerConfig config = element.getDataProvider().getPlayerConfig();
			if(!config.isOpenImageCacheModel()){
				this.imageView.setImageDrawable(null);
				usedBitmap.recycle();
			}
			usedBitmap = null; 	//回收usedBitmap
		}
		this.imageView.setVisibility(View.GONE);
		// Resetting index makes the next play begin with the first item.
		index = 0;
		this.state = State.STOPED;
	}

	/**
	 * 释放组件
	 */
	@Override
	public void release() {
		try {
			this.removeAllViews();
		} catch (Exception e) {
		}
	}

	/**
	 * 画图到屏幕上
	 */
	@Override
	public void doDraw(Canvas canvas) {
		try{
			if(this.state != State.STOPED){
				ViewGroup.LayoutParams params = this.getLayoutParams();
				Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
				Canvas tempC = new Canvas(bmp);
				imageView.draw(tempC);
			
				int[] location = new int[2];
				this.getLocationInWindow(location);
				
				Rect destRect = new Rect(location[0], location[1],location[0]+params.width, location[1]+params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect,destRect, new Paint());
				bmp.recycle();
			}
		}catch(Exception e){
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 是否置顶
	 */
	@Override
	public boolean topMost() {
		return false;
	}
	
	private WebPicDecodeThread decodeThread;
	private WebPicDownloadThread downloadThread;
	/**
	 * 解析图片线程
	 */
	private class WebPicDecodeThread extends Thread{
		private String url;
		public WebPicDecodeThread(String url){
			this.url = url;
		}
		public void requestStop(){
			this.interrupt();
		}
		
		/**
		 * 运行线程
		 */
		@Override
		public void run(){
			Bitmap bitmap = null;
			try {
				// Encoding the URL turns it into a single file name, so each URL maps to its own
				// file under the "webpic" folder of the provider's file prefix.
				String file = URLEncoder.encode(url, "UTF-8");
				IDataProvider provider = element.getDataProvider();
				
				String localFilePath = provider.getFilePrefix()+"/webpic/"+ file;
				File localFile = new File(localFilePath);
				if(localFile.exists()){
					// The bitmap is requested at the component's layout width and height.
					bitmap = provider.getBitmap(localFilePath,getLayoutParams().width,getLayoutParams().height);
				}
					
				// An interrupted thread posts nothing; any older pending load message is removed
				// so only the newest result waits in the queue.
				if (!isInterrupted() && bitmap != null) {
					handler.removeMessages(1);
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putParcelable("bitmap", bitmap);
					data.putString("url", url);
					msg.setData(data);
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} catch (UnsupportedEncodingException e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
	}
	
	/**
	 * 下载图片线程
	 */
	private class WebPicDownloadThread extends Thread{
		private String url = "";
		private AndroidHttpClient client = null;
		private IDataProvider provider ;
		/**
		 * Counts the remaining attempts; requestStop sets it to zero so the loop exits after the
		 * current attempt.
		 */
		private int times = 3; 	//异常后重试次数
		public WebPicDownloadThread(String url){
			this.url =url;
			this.setName(this.getClass().getName());
		}
		public void requestStop(){
			if(client != null){
				client.close();
			}
			times = 0;
			this.interrupt();
		}
		/**
		 * 运行线程
		 */
		@Override
		public void run() {
			boolean result = false;
			try{
				// Each failed attempt costs one try and a 10-second sleep, so three failures take
				// about 30 seconds before giving up; a null or empty URL counts as a failure.
				// Success starts a fresh decode thread and ends the loop, and an interrupt during
				// the sleep ends the thread through the catch.
				for(;;){
					if(result || times<=0){
						break;
					}
					if (!(url == null || url.equals(""))) {
						url = url.trim();
						provider = element.getDataProvider();
						client = AndroidHttpClient.newInstance("webpicture");
						result = (Boolean)provider.getData("webpicture",url,client);
							
					}
					if(!result){
						times--;
						Thread.sleep(10000);
					}else{
						if (decodeThread != null) {
							decodeThread.requestStop();
						}
						decodeThread = new WebPicDecodeThread(url);
						decodeThread.start();
					}
				}
			}catch(InterruptedException e){
				ComponentLogWriter.getLogWriter().log(e);
			} 
		}
	}

	private WebPicThread thread;
	/**
	 * 网络图片数据线程，定时重新下载图片
	 */
	private class WebPicThread extends Thread {
		private Boolean isRuning = true;
		private String url = "";
		public WebPicThread(String url) {
			this.url = url;
			this.setName(this.getClass().getName());
		}
		public void requestStop() {
			if(downloadThread != null){
				downloadThread.requestStop();
			}
			isRuning = false;
			this.interrupt();
		}
		/**
		 * 运行线程
		 */
		@Override
		public void run() {
			try {
				// Every five minutes the previous download is stopped and a new one started;
				// interrupting the sleep from requestStop ends the loop through the catch.
				while (isRuning) {
					if (downloadThread != null) {
						downloadThread.requestStop();
					}
					
					downloadThread = new WebPicDownloadThread(url);
					downloadThread.start();
					Thread.sleep(300000L); 	//暂停5分钟
				}
			} catch (InterruptedException e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}

	}
	/**
	 * 播放一个图片
	 */
	private void playOne() {
		handler.removeMessages(0);
		handler.removeMessages(1);
		// With no items nothing is scheduled, so the cycle halts until play is called again.
		List<ItemData> items = element.getElementData().getItems();
		if (items == null || items.size() == 0)
			return;
		ItemData item = items.get(index);
		index++;
		// For example, with three items and index 2, item 2 is used and index wraps to 0.
		index = index % (items.size());
		final String url = item.get("url");
		int length = 5000;
		
		int flen;
		if (url != null) {
			final String furl = url.trim();
			String len = item.get("len");
			if (len != null && !TextUtils.isEmpty(len)) {
				try {
					// "len" is in seconds: "2.5" gives 2500 ms; a missing, empty or unparsable
					// value keeps the 5000 ms default.
					length = (int) (Double.parseDouble(len) * 1000);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			flen = length;
			//解析本地图片
			if (decodeThread != null) {
				decodeThread.requestStop();
			}
			decodeThread = new WebPicDecodeThread(url);
			decodeThread.start();
			
			//下载图片
			if (thread != null) {
				thread.requestStop();
			}
			thread = new WebPicThread(url);
			thread.start();
			//上报日志信息
			if(this.state == State.PLAYING){
				new Thread() {
					@Override
					public void run() {
						sendLog("web", element.getElementData().get("id"),furl, flen);
					}
				}.start();
			}


		}
		// A null URL still schedules the next item after the default length.
		handler.sendEmptyMessageDelayed(0, length);
	}
}
