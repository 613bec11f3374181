/*
 * Plays a list of web pages, one at a time, in a Tencent X5 WebView as one player element. play
 * starts or resumes a WebViewLoadThread. For each item, that thread marks the item as playing and
 * checks whether its URL can be reached, by HTTP status or by whether a local file exists. It then
 * posts the URL and a cache mode to a Handler, which applies the mode and calls loadUrl, and
 * sleeps for the item's "len" seconds. pause, stop and release steer the thread through its flags,
 * the shared index and the handler field, and doDraw copies the rendered page into a caller's
 * canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.view.TencentX5WebView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.JavaScriptInterface;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebTencentX5 extends BaseElementView {

	private static final String tag = WebTencentX5.class.getSimpleName();
	/**
	 * Starts as NONE; play only touches the thread when the state is not PLAYING, and both capture
	 * methods draw nothing once it is STOPED.
	 */
	cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;
	/**
	 * Both patterns are used with find(), so they match anywhere in the URL, not only at its start
	 * or end.
	 */
	private static Pattern html_regex = Pattern.compile(".html|.htm");
	private static Pattern http_head_regex = Pattern.compile("http://|https://");

	private WebView webView;
	/**
	 * Null until the first play; stop and release stop and drop it, so the next play builds a
	 * fresh thread.
	 */
	private WebViewLoadThread loadthread;
	/**
	 * Built with the looper of the thread that constructs the view, so loadUrl runs there and not
	 * on the load thread; release sets it to null, which the load thread checks before posting.
	 */
	private Handler handler;
	/**
	 * 切换Web播放对象消息
	 */
	private int MESSAGE_LOAD_URL = 1;
	// 初始下标号为0
	private int index = 0;

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// Runs after super.setElement because it reads the element's data.
		initWebScale();
	}

	private void initWebScale() {
		WebSettings settings = webView.getSettings();
		int scaleInPercent = 100;
		try {
			// A missing or non-numeric "scale" keeps 100, which fits the page through the wide
			// viewport and overview mode; "80", for example, turns both off and sets an initial
			// scale of 80%.
			scaleInPercent = Integer.parseInt(this.element.getElementData().get("scale"));
		} catch (Exception e) {
		}

		boolean isScroolBar = true;// 默认有滚动条
		try {
			// Boolean.parseBoolean returns false for null instead of throwing, so scroll bars stay
			// on only when the value is "true" in any letter case.
			isScroolBar = Boolean.parseBoolean(this.element.getElementData().get("isScrollBar"));
		} catch (Exception e) {
		}

		if (scaleInPercent == 100) {
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		} else {
			settings.setUseWideViewPort(false);
			settings.setLoadWithOverviewMode(false);
			webView.setInitialScale(scaleInPercent);
		}

		webView.setVerticalScrollBarEnabled(isScroolBar);
		webView.setHorizontalScrollBarEnabled(isScroolBar);

	}

	public WebTencentX5(Context context) {
		super(context);
		initWeb(context);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MESSAGE_LOAD_URL) {
					String url = (String) msg.obj;
					int cacheMode = msg.arg1;
					if (webView != null) {
						try {
							// 设置缓存
							WebSettings settings = webView.getSettings();
							if (settings != null) {
								settings.setCacheMode(cacheMode);
							}

							if (cacheMode != WebSettings.LOAD_CACHE_ONLY && !TextUtils.isEmpty(url) && url.startsWith("http")
									&& !url.contains("#")) {
								url = url + (url.contains("?") ? "&_dc=" : "?_dc=")
										+ System.currentTimeMillis();
							}
							webView.loadUrl(url);
						} catch (Exception e) {
							Log.e(tag, e.toString());
							ComponentLogWriter.getLogWriter().log(e);
						}
					}
				}
				return true;
			}
		});
	}

	private void initWeb(Context context) {
		webView = TencentX5WebView.getInstance(context);
		if (this.loadthread != null) {
			loadthread.stopThread();
			loadthread = null;
			System.gc();
			System.runFinalization();

		}
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		// A view can have only one parent and addView throws otherwise, so the view is added only
		// while it has none.
		if (webView.getParent() == null) {
			this.addView(webView, lparams);
		}

		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);// 是否现实超宽viewport
		settings.setLoadWithOverviewMode(true);// 加载时是否按照概览模式－－自适应屏幕
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 布局方式
		settings.setLoadWithOverviewMode(true);// 加载时是否适应屏幕
		settings.setJavaScriptEnabled(true);
		settings.setEnableSmoothTransition(true);
		settings.setPluginState(WebSettings.PluginState.ON); // 让支持插件

		settings.setBlockNetworkImage(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowContentAccess(true);
		settings.setAppCacheEnabled(false);// 不启用应用缓存
		// The later call wins, so network images are not blocked; onPageFinished clears the flag
		// again for each page.
		settings.setBlockNetworkImage(false);
		// Only the starting mode; each handler message sets the mode for its own load.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLoadsImagesAutomatically(true);
		settings.setBlockNetworkLoads(false);

		webView.setWebChromeClient(new SWWebChromeClient());
		webView.setWebViewClient(new SWWebViewClient());

		// The "android" JavaScript bridge is registered only above API level 17.
		if (android.os.Build.VERSION.SDK_INT > 17) {
			webView.addJavascriptInterface(new JavaScriptInterface(this.getContext()), "android");
		}
		ComponentLogWriter.getLogWriter().log("tbsd getX5WebViewExtension " + webView.getX5WebViewExtension());
		Log.e("gggg", "tbsd getX5WebViewExtension " + webView.getX5WebViewExtension());
	}

	/**
	 * 是否顶层窗口
	 */
	@Override
	public boolean topMost() {
		return false;
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void play() {
		if (webView != null) {
			setVisibility(VISIBLE);
			// This view must already have layout params; the web view is sized to their width and
			// height.
			ViewGroup.LayoutParams params = this.getLayoutParams();

			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width,
					params.height);
			lparams.setMargins(0, 0, 0, 0);
			webView.setLayoutParams(lparams);
			webView.setVisibility(View.VISIBLE);

			// A repeated play while PLAYING leaves the thread alone. After pause it clears the
			// pause flag, and after stop it starts a new thread at index 0.
			if (state != cn.renleno.www.playercomponents.components.util.State.PLAYING) {
				if (loadthread == null) {
					loadthread = new WebViewLoadThread();
					loadthread.start();
				} else {
					loadthread.pauseThread(false);
				}
			}
			state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
		}

	}

	@Override
	public void pause() {
		state = State.PAUSED;
		if (loadthread != null) {
			// Only sets a flag: the thread keeps looping and sleeping but loads nothing, and the
			// sleep in progress is not cut short.
			loadthread.pauseThread(true);
		}

	}

	@Override
	public void stop() {
		if (this.webView != null) {
			if (this.loadthread != null) {
				// stopThread interrupts the thread's sleep and aborts any pending request, so the
				// loop ends soon after.
				loadthread.stopThread();
				loadthread = null;
			}
			webView.setVisibility(View.GONE);
			index = 0;
		}
		state = State.STOPED;
		List<ItemData> itemdatas = element.getElementData().getItems();
		this.clearPlayStatus(itemdatas);

	}

	@Override
	public void release() {
		try {
			webView.loadUrl("");
		} catch (Exception e) {
		}
		try {
			this.removeAllViews();
		} catch (Exception e) {
		}

		// The handler is nulled before the thread is stopped, so a thread caught between its probe
		// and its post returns instead of posting.
		handler = null;
		webView = null;
		if (loadthread != null) {
			loadthread.stopThread();
		}
		loadthread = null;

		List<ItemData> itemdatas = element.getElementData().getItems();

		this.clearPlayStatus(itemdatas);

	}

	/**
	 * Draws the web view's picture into an offscreen bitmap the size of this view's layout params.
	 * It then copies that bitmap to the canvas at this view's window position. For example, an
	 * 800x600 view at (100,50) fills the destination (100,50)-(900,650). The bitmap is recycled in
	 * finally, even when drawing throws.
	 */
	private void capturePicture(Canvas canvas) {
		Picture picture = null;
		Bitmap bmp = null;
		Canvas cns = null;
		try {
			if (state == State.STOPED) {
				return;
			}
			ViewGroup.LayoutParams params = this.getLayoutParams();

			picture = webView.capturePicture();
			bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			cns = new Canvas(bmp);
			picture.draw(cns);
			int[] l = new int[2];
			this.getLocationInWindow(l);
			Rect destRect = new Rect(l[0], l[1], l[0] + params.width, l[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

		} catch (Exception e) {
			Log.e(tag, e.toString());
			ComponentLogWriter.getLogWriter().log(e);
		} finally {

			if (bmp != null) {
				bmp.recycle();
			}
		}

	}

	/**
	 * Does the same copy from the web view's drawing cache, turning the cache on and off around
	 * the read.
	 */
	private void capturePicture2(Canvas canvas) {
		Bitmap bmp = null;
		try {
			if (state == State.STOPED) {
				return;
			}
			webView.setDrawingCacheEnabled(true);

			ViewGroup.LayoutParams params = this.getLayoutParams();
			bmp = webView.getDrawingCache();
			int[] l = new int[2];
			this.getLocationInWindow(l);
			Rect destRect = new Rect(l[0], l[1], l[0] + params.width, l[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
			webView.setDrawingCacheEnabled(false);

		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);

		}

	}

	@Override
	public void doDraw(Canvas canvas) {
		capturePicture(canvas);
	}

	private int getRespStatus(String url) {
		int status = -1;
		try {
			if (url == null) {
				status = -1;
			} else {
				url = url.trim();
				Matcher mr = http_head_regex.matcher(url);
				if (mr.find()) {// http://或https://
					HttpGet get = new HttpGet(url);
					HttpClient client = new DefaultHttpClient();
					HttpResponse resp = client.execute(get);
					status = resp.getStatusLine().getStatusCode();
				} else {
					mr = html_regex.matcher(url);
					if (mr.find()) {// .html或者.htm后缀
						File file = new File(url);
						boolean isexists = file.exists();
						if (isexists) {
							status = 200;
						}
					}
				}

			}
		} catch (Exception e) {
			Log.e("hello", e.toString());
			ComponentLogWriter.getLogWriter().log(e);
		}
		if (url != null) {
			Log.d("hello", "status=" + status);
			Log.d("hello", url);
		}
		return status;
	}

	class WebViewLoadThread extends Thread {

		private boolean stopThread = false;
		private boolean pauseThread = false;
		private HttpGet get;
		private HttpClient client;
		private HttpResponse resp;
		/**
		 * Starts at 5000 ms. Each item's "len" in seconds replaces it, for example "2.5" gives
		 * 2500 ms, and the value carries over to later items that have no "len".
		 */
		private long sleeptime = 5 * 1000;

		/**
		 * Plain fields written by the UI thread and read by this one.
		 */
		public void pauseThread(boolean pause) {
			this.pauseThread = pause;
		}

		public void stopThread() {
			this.stopThread = true;
			try {
				interrupt();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			} finally {
				try {
					if (get != null) {
						// Aborting releases the connection of a request that is still pending.
						get.abort();
					}
					resp = null;
					client = null;
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}

		}

		@Override
		public void run() {

			while (!stopThread) {

				if (!pauseThread) {
					if (element == null) {
						return;
					}
					List<ItemData> items = element.getElementData().getItems();
					// With no items, completion is reported once and the thread ends.
					if (items == null || items.size() == 0) {
						element.onComplete(element.getElementData().get("id"), true);
						return;
					}

					if (index > Integer.MAX_VALUE || index < 0) {
						index = 0;
					}
					// Once the index passes the end, completion is reported and the modulo wraps
					// the index, so the list repeats. With 3 items, index 3 reports completion and
					// plays item 0.
					if (index >= items.size()) {
						element.onComplete(element.getElementData().get("id"),
								items.isEmpty());
					}

					index = index % items.size();

					ItemData itemdata = items.get(index);

					setCusPlayStatus(items, itemdata.get("id"));

					String url = itemdata.get("url");
					String len = itemdata.get("len");
					if (len != null && !TextUtils.isEmpty(len)) {
						try {
							this.sleeptime = (long) (Double.parseDouble(len) * 1000);
						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
						}
					}
					int status = -1;
					try {
						// A null "url" throws here; the catch logs it and the status stays -1.
						url = url.trim();
						Matcher mr = http_head_regex.matcher(url);
						if (mr.find()) {// http://或https://
							get = new HttpGet(url);
							client = new DefaultHttpClient();
							resp = client.execute(get);
							status = resp.getStatusLine().getStatusCode();
						} else {
							mr = html_regex.matcher(url);
							if (mr.find()) {// .html或者.htm后缀
								// 网址不含file://
								if (url == null || url.indexOf("file://") <= -1) {
									url = "file://" + element.getDataProvider().getFilePrefix()
											+ url;
								}
								Log.i(WebTencentX5.this.tag, "web.url=" + url);
								File file = new File(url);
								boolean isexists = file.exists();
								if (isexists) {
									status = 200;
								}
							}
						}
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					} finally {
						try {
							if (get != null) {
								get.abort();
							}
							resp = null;
							client = null;
						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
						}
					}
					Message message = new Message();
					message.obj = url;
					message.what = MESSAGE_LOAD_URL;
					Log.d("hello", "status=" + status);
					Log.d("hello", String.valueOf(url));
					// The cache mode comes from a second probe of the URL as rewritten above,
					// while the status worked out in the try block is only logged. A 200 means a
					// normal load, and anything else means cache only.
					if (getRespStatus(url) == 200) {
						message.arg1 = WebSettings.LOAD_DEFAULT;
					} else {
						message.arg1 = WebSettings.LOAD_CACHE_ONLY;
					}
					// Read once into a local, because release may null the field at any moment.
					Handler h = handler;
					if (h == null) {
						return;
					}

					h.sendMessage(message);
					index++;
				}
				try {
					// Runs even while paused, which makes the pause flag a poll every sleeptime.
					// An interrupt from stopThread ends the sleep early, and the loop then exits.
					Thread.sleep(sleeptime);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}

			}
		}

	}

	class SWWebViewClient extends WebViewClient {

		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

			super.doUpdateVisitedHistory(view, url, isReload);
		}

		public void onLoadResource(WebView view, String url) {

			super.onLoadResource(view, url);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the network-image block again after each page finishes.
			WebSettings settings = view.getSettings();
			if (settings != null) {
				settings.setBlockNetworkImage(false);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView wv, int error, String description, String failingUrl) {
			// 当载入页面发生错误时，从缓存中取
			wv.stopLoading();
			// The first error retries the failing URL from cache only. If the failure was already
			// a cache-only load, the mode goes back to default with no retry, so errors cannot
			// loop forever.
			if (wv.getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ONLY) {
				wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
				wv.loadUrl(failingUrl);
			} else {
				wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
			
		}

	}

	// WebChromeClient处理页面加载进度等事件
	class SWWebChromeClient extends WebChromeClient {

		/**
		 * Only passes progress on to the default handling.
		 */
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}

}
