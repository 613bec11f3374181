/*
 * Plays a rotating list of web pages in a WebView. playOne takes the item at index, advances index
 * and calls load, then schedules itself on the timer after the item's "len" seconds. load probes
 * the URL with an HTTP GET on a new thread and posts a message to handler. The handler picks the
 * cache mode, loads the page and logs the item that just started. play, pause and stop share
 * state, index, timer and handlerEnabled to start, freeze or reset the rotation, and a load error
 * is retried once from cache.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 该组件负责Web素材的播放
 */
@Deprecated
public class Web extends BaseElementView {
	private WebView webView;
	/**
	 * Only PLAYING allows the play log and stops play from restarting the rotation.
	 */
	State state = State.NONE;
	/**
	 * Index of the next item to show; playOne wraps it modulo the item count, so with 3 items it
	 * runs 0, 1, 2, 0.
	 */
	int index = 0;
	Timer timer = null;
	/**
	 * pause and stop clear this, so a message posted by a probe thread that is still running gets
	 * dropped.
	 */
	private boolean handlerEnabled = false;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!handlerEnabled) return;
			if (msg.what == 0) {
				final String url = (String) msg.obj;
				webView.clearHistory();
				webView.stopLoading();
				// The cache mode must be set before loadUrl so that it applies to this load.
				webView.getSettings().setCacheMode(msg.arg1);//请求成功时为WebSettings.LOAD_DEFAULT，否则从缓存中读取
				webView.loadUrl(url);
				List<ItemData> items = element.getElementData().getItems();
				if (items == null || items.size() == 0) return;
				// playOne has already advanced index, so the page now loading is index - 1. With 3
				// items and index wrapped to 0, -1 becomes 2.
				int curindex = index - 1;
				if (curindex < 0) curindex += items.size();
				ItemData item = items.get(curindex);
				String len = item.get("len");
				// The default is 5000 ms when len is missing or unparsable; len is in seconds, so
				// "2.5" gives 2500.
				int length = 5000;
				if (len != null && !TextUtils.isEmpty(len)) {
					try {
						length = (int)(Double.parseDouble(len) * 1000);
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
				}
				final int flen = length;
				// sendLog runs on a new thread rather than on the handler's thread.
				if (state == State.PLAYING) {
					new Thread() {
						@Override
						public void run() {
							sendLog("web", element.getElementData().get("id"), url, flen);
						}
					}.start();
				}
			}
		}
	};

	public Web(Context context) {
		super(context);
		initWeb(context);
	}
	
	/**
	 * Creates a WebView that fills this component, with JavaScript, DOM storage, plugins and file
	 * access enabled and zoom controls hidden.
	 */
	private void initWeb(Context context){
		webView = new WebView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		this.addView(webView, lparams);
		//处理排版缩放
		WebSettings settings = webView.getSettings();  
		settings.setBuiltInZoomControls(true);  
		settings.setDisplayZoomControls(false);   
		//启动javascript  
		settings.setJavaScriptEnabled(true);  
		//启用平滑过渡  
		settings.setEnableSmoothTransition(true);  
		// 支持插件  
		settings.setPluginState(WebSettings.PluginState.ON);  
		// 启用本地文件访问  
		settings.setAllowFileAccess(true);  
		// 开启DOM存储  
		settings.setDomStorageEnabled(true);  
		
		webView.setWebChromeClient(new SWWebChromeClient());
		webView.setWebViewClient(new SWWebViewClient());
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	public synchronized void play() {
		// After release webView is null, so this call only rebuilds the view and shows nothing. A
		// second play call starts playback.
		if(webView == null) initWeb(getContext());
		else {
			setVisibility(VISIBLE);
			// Sizes the WebView from this component's layout params, which must already be set.
			ViewGroup.LayoutParams params = getLayoutParams();
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
					params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			webView.setLayoutParams(lparams);
			webView.setVisibility(VISIBLE);
			// Only a start from a non-playing state creates a fresh timer and shows the next item.
			// Calling play while already playing just makes the view visible again.
			if (state != State.PLAYING) {
				handlerEnabled = true;
				handler.removeMessages(0);
				timer = new Timer("Web.timer");
				playOne();
			}
			state = State.PLAYING;
		}
	}

	public synchronized void pause() {
		// pause keeps index and visibility, so the next play continues with the following item.
		handlerEnabled = false;
		if (timer != null) {
			timer.purge();
			// Cancelling and nulling the timer makes every queued task fail its owner check in
			// playOne.
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(0);
		state = State.PAUSED;
	}

	public synchronized void stop() {
		if(webView != null){
			handlerEnabled = false;
			setVisibility(GONE);
			if (timer != null) {
				timer.purge();
				timer.cancel();
				timer = null;
			}
			handler.removeMessages(0);
			webView.stopLoading();
			webView.setVisibility(GONE);
			// Resetting index makes the next play start from the first item.
			index = 0;
			state = State.STOPED;
		}
	}

	@Override
	public void release() {
		try {
			// Any failure while removing views is ignored. Dropping webView makes the next play
			// rebuild it.
			removeAllViews();
		} catch (Exception e) {

		}
		try {
			webView = null;
			List<ItemData> itemdatas = element.getElementData().getItems();
			clearPlayStatus(itemdatas);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			// Renders the WebView into an offscreen bitmap of the component's size and draws it
			// onto the given canvas at this view's window position. Any failure is logged.
			if (state != State.STOPED) {
				ViewGroup.LayoutParams params = getLayoutParams();
				Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
						Bitmap.Config.ARGB_8888);
				Canvas tempC = new Canvas(bmp);
				webView.draw(tempC);
				int[] location = new int[2];
				getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1],
						location[0] + params.width, location[1] + params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				bmp.recycle();
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return false;
	}
	
	/**
	 * Caller must hold the Web lock; play and the timer task both take it.
	 */
	private synchronized void playOne() {
		List<ItemData> items = element.getElementData().getItems();
		if (items == null || items.size() == 0) return;
		ItemData item = items.get(index);
		String curId = item.get("id");
		// Marks the current item's id as the one playing.
		setCusPlayStatus(items, curId);
		index++;
		index %= items.size();
		String url = item.get("url");
		// A null url is passed on as is; getRespStatus returns -1 for it, so it loads cache-only.
		if (url != null) url = url.trim();
		String len = item.get("len");
		int length = 5000;
		if(len != null && !TextUtils.isEmpty(len)){
			try {
				length = (int)(Double.parseDouble(len) * 1000);
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		} 
		load(url);		
		// timer is null after pause or stop, so no next step is scheduled.
		if (timer != null) {
			// The task runs under the same lock and continues only if this timer is still the
			// current one. A timer replaced by pause, stop or a new play leaves its old tasks
			// doing nothing.
			final Timer owner = timer;
			timer.purge();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (Web.this) {
						if (timer == owner) playOne();
					}
				}
			}, length);
		}
	}
	
	/**
	 * Only delegates to the default behaviour.
	 */
	class SWWebChromeClient extends WebChromeClient {  
	    @Override  
	    // 载入进度改变而触发  
	    public void onProgressChanged(WebView view, int newProgress) {  
	        super.onProgressChanged(view, newProgress);  
	    }  
	}  
		
	/**
	 * Only onReceivedError differs from the default WebViewClient.
	 */
	class SWWebViewClient extends WebViewClient {  
		@Override  
		// 载入页面完成  
		// 【参数】view:配置载入页面的webview    url:载入页面完成的url  
		public void onPageFinished(WebView view, String url) {  
			super.onPageFinished(view, url);  
		}  

		@Override  
		// 在点击请求的是链接时才会调用  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			return super.shouldOverrideUrlLoading(view, url);
		}  

		@Override  
		//加载资源时调用。每一个资源（比如图片）的加载都会调用一次  
		public void onLoadResource(WebView view, String url) {  
			super.onLoadResource(view, url);  
		}  

		@Override  
		//接收整个URL历史记录列表的变化。  
		public void doUpdateVisitedHistory(WebView view, String url,  
				boolean isReload) {  
			super.doUpdateVisitedHistory(view, url, isReload);  
		}  

		@Override  
		//在页面加载时发生错误时触发  
		public void onReceivedError(WebView view, int errorCode,  
				String description, String failingUrl) {  
			//出错时改为只从缓存加载
			view.stopLoading();
			// After a load error the failing URL is retried once from cache only.
			if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY) {
				// A second error while already cache-only restores the default mode and stops, so
				// the retry can't loop.
				view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				return;
			}
			view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			view.loadUrl(failingUrl);
		}   
	}  

	/**
	 * The status probe runs off the calling thread, and the WebView itself is only touched in the
	 * handler.
	 */
	public void load(final String url) {
		new Thread("webthread") {
			@Override
			public void run() {
				Message message = new Message();
				message.obj = url;
				message.what = 0;
				// Any other status, including -1 when the probe fails, loads the page from cache
				// only.
				if (getRespStatus(url) == HttpStatus.SC_OK)
					message.arg1 = WebSettings.LOAD_DEFAULT;
				else
					message.arg1 = WebSettings.LOAD_CACHE_ONLY;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Sends a GET with a new DefaultHttpClient and returns the response status code. It returns -1
	 * for a null url, a bad URI, or an I/O or runtime failure, each logged except the null case.
	 */
	private int getRespStatus(String url) {
		int status = -1;
		if (url == null)
			return status;
		try {
			url = url.trim();
			URI uri = new URI(url);
			HttpGet get = new HttpGet(uri);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(get);

			status = resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
			ComponentLogWriter.getLogWriter().log(e);
		} catch (URISyntaxException e) {
			ComponentLogWriter.getLogWriter().log(e);
		} catch (RuntimeException e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		Log.d("hello", "status=" + status);
		Log.d("hello", url);
		return status;
	}
}
