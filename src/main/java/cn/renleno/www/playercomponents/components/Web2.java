/*
 * Shows a playlist of web pages in an embedded WebView, or hands each address to an external
 * browser app, as one player element. A background WebViewLoadThread walks the element's items in
 * order, probes each address (HTTP status for http/https, file existence for local .html/.htm) and
 * posts it to a main-thread Handler together with a cache mode. The Handler either loads the
 * WebView with that cache mode or starts a VIEW intent. play, pause, stop and release drive the
 * thread through its pause and stop flags. doDraw copies the WebView's rendered picture onto a
 * caller's canvas at this view's window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.JavaScriptInterface;
import cn.renleno.www.playercomponents.util.PackageUtils;
import cn.renleno.www.playercomponents.util.Utils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Web2 extends BaseElementView {


	/**
	 * Source-only constant holder for the selectBrowser element value; each string is matched in
	 * the Handler to pick a fixed browser activity.
	 */
	@Retention(RetentionPolicy.SOURCE)
	private @interface BroswerType {
		String CHROME = "chrome";
		String LIGHTNING = "lightning";
		String _360 = "360";
		String BAIDU = "baidu";
		String UC = "uc";
		String SOUGOU = "sougou";
		String QQ = "qq";
	}

	/**
	 * Guards play against starting or resuming the loader twice; capturePicture skips drawing
	 * while this is STOPED.
	 */
	State state = State.NONE;
	private WebViewLoadThread loadthread;
	private WebView webView;
	private int MESSAGE_LOAD_URL = 1;
	/**
	 * Written only by the loader thread and reset by stop; it grows past the item count and is
	 * wrapped with a modulo before each use.
	 */
	private int index = 0;//播放的下标

	private Handler handler;

	private static Pattern html_regex = Pattern.compile(".html" + "|.htm");
	private static Pattern http_head_regex = Pattern.compile("http://" + "|https://");

	private boolean isUseThirdBrowser;
	private String selectBrowserType;

	private static final String tag = Web2.class.getSimpleName();

	public Web2(Context context) {
		super(context);
		initWeb(context);
		// Handler(Callback) binds to the constructing thread's Looper, so the WebView and
		// startActivity calls below run on that thread even though messages come from the loader
		// thread.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MESSAGE_LOAD_URL) {
					String url = (String) msg.obj;
					int mode = msg.arg1;
					// Third-browser mode: an unmatched or null browser type leaves no explicit
					// component, so the intent goes to whatever app the system resolves for the
					// URI.
					if (isUseThirdBrowser) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						if (TextUtils.equals(selectBrowserType, BroswerType.CHROME)) {
							intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.IntentDispatcher");
						} else if (TextUtils.equals(selectBrowserType, BroswerType.LIGHTNING)) {
							intent.setClassName("acr.browser.barebones", "acr.browser.lightning.MainActivity");
						} else if (TextUtils.equals(selectBrowserType, BroswerType._360)) {
							intent.setClassName("com.qihoo.browser", "com.qihoo.browser.BrowserActivityAlias");
						} else if (TextUtils.equals(selectBrowserType, BroswerType.BAIDU)) {
							intent.setClassName("com.baidu.browser.apps", "com.baidu.searchbox.MainActivity");
						} else if (TextUtils.equals(selectBrowserType, BroswerType.UC)) {
							intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
						} else if (TextUtils.equals(selectBrowserType, BroswerType.SOUGOU)) {
							intent.setClassName("sogou.mobile.explorer", "sogou.mobile.explorer.BrowserActivity");
						} else if (TextUtils.equals(selectBrowserType, BroswerType.QQ)) {
							intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
						}
						ComponentName componentName = intent.getComponent();
						// A named component is only started when its package is installed;
						// otherwise a global dialog is shown, and release hides that dialog again.
						if (componentName != null && !TextUtils.isEmpty(componentName.getPackageName())) {
							boolean isExist = PackageUtils.checkAppInstalled(getContext(), componentName.getPackageName());
							if (isExist) {
								getContext().startActivity(intent);
							} else {
								DataProviderUtil.getInstance().getDataProvider().showGlobalMessageDialog(R.string.app_unexist_please_for_web2_element);
							}
						} else {
							getContext().startActivity(intent);
						}
					} else {
						if (webView != null) {
							try {

								WebSettings webSettings = webView.getSettings();
								if (webSettings != null) {
									//LOAD_NORMAL: 0;
									//LOAD_NO_CACHE: 2;
									//LOAD_CACHE_ONLY: 3;
									//LOAD_CACHE_ELSE_NETWORK: 1;
									webSettings.setCacheMode(mode);
								}
								webView.loadUrl(url);
							} catch (Exception e) {
								Log.e(tag, e.toString());
								ComponentLogWriter.getLogWriter().log(e);
							}
						}
					}

				}
				return true;
			}
		});
	}

	@Override
	public void setElement(Element element) {
		// Must run after the constructor because initWebScale reads the WebView created there and
		// the element stored by super.setElement.
		super.setElement(element);
		try {
			// parseBoolean yields false for a missing key, so the embedded WebView is the default.
			isUseThirdBrowser = Boolean.parseBoolean(element.getElementData().get("isUseThirdBrowser"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		selectBrowserType = element.getElementData().get("selectBrowser");
		initWebScale();
	}

	/**
	 * Applies the element's "scale" percentage: 100 or an unparseable value keeps the wide
	 * viewport and overview fit, while for example "50" turns those off and sets an initial scale
	 * of 50.
	 */
	private void initWebScale() {
		WebSettings settings = webView.getSettings();
		int scale = 0;
		try {
			scale = Integer.parseInt(element.getElementData().get("scale"));
		} catch (Exception e) {
			scale = 100;
		}
		// A missing or non-"true" isScrollBar hides both scrollbars.
		boolean isScrollbar = false;
		try {
			isScrollbar = Boolean.parseBoolean(element.getElementData().get("isScrollBar"));
		} catch (Exception e) {
			isScrollbar = true;
		}
		if (scale == 100) {
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		} else {
			settings.setUseWideViewPort(false);
			settings.setLoadWithOverviewMode(false);
			webView.setInitialScale(scale);
		}
		webView.setVerticalScrollBarEnabled(isScrollbar);
		webView.setHorizontalScrollBarEnabled(isScrollbar);
	}

	/**
	 * Replaces any earlier WebView and loader thread, then builds a full-size WebView with
	 * JavaScript, DOM storage and file/content access on, and the cache off.
	 */
	private void initWeb(Context context) {
		if (webView != null) {
			try {
				webView.stopLoading();
				webView.pauseTimers();
				webView.destroyDrawingCache();
				webView.freeMemory();
				webView.destroy();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			webView = null;
		}
		//释放之前的加载线程
		if (loadthread != null) {
			loadthread.stopThread();
			loadthread = null;
			System.gc();
		}

		webView = new WebView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		lparams.setMargins(left, top, right, bottom);
		addView(webView, lparams);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置网页的自适应显示
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setEnableSmoothTransition(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Network images stay blocked until onPageFinished clears this, so page text loads before
		// images.
		webSettings.setBlockNetworkImage(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBlockNetworkLoads(false);
		webView.setWebChromeClient(new SWWebChromeClient());
		webView.setWebViewClient(new SWWebViewClient());
		// The JavaScript bridge is exposed to pages under the name "android" only above API 17.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			//JELLY_BEAN_MR1:17
			webView.addJavascriptInterface(new JavaScriptInterface(getContext()), "android");
		}
	}

	class SWWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	class SWWebViewClient extends WebViewClient {
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Lifts the image block set in initWeb now that the document has loaded.
			WebSettings webSettings = view.getSettings();
			if (webSettings != null) {
				webSettings.setBlockNetworkImage(false);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			view.stopLoading();
			if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY) {
				view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				return;
			}
			view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			view.loadUrl(failingUrl);
		}
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void play() {
		// Does nothing until the WebView exists; sizes the WebView to this view's layout width and
		// height with zero margins.
		if (webView != null) {
			setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = this.getLayoutParams();
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0;
			lparams.setMargins(left, top, right, bottom);
			webView.setLayoutParams(lparams);
			webView.setVisibility(View.VISIBLE);
			// First play starts a new loader; a later play after pause only clears the pause flag
			// so the thread keeps its index.
			if (state != State.PLAYING) {
				if (loadthread == null) {
					loadthread = new WebViewLoadThread();
					loadthread.start();
				} else {
					loadthread.pauseThread(false);
				}
			}
			state = State.PLAYING;
		}
	}

	@Override
	public void pause() {
		// The loader keeps running but skips its item step and only sleeps while paused.
		state = State.PAUSED;
		if (loadthread != null)
			loadthread.pauseThread(true);
	}

	@Override
	public void stop() {
		// Stopping drops the thread, so the next play starts a fresh loader from item 0.
		if (webView != null) {
			if (loadthread != null) {
				loadthread.stopThread();
				loadthread = null;
			}

			webView.setVisibility(View.GONE);
			index = 0;
		}
		state = State.STOPED;
		// Clears the per-item play markers that the loader set through setCusPlayStatus.
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void release() {
		try {
			removeAllViews();
		} catch (Exception e) {
		}

		try {
			if (webView != null) {
				webView.stopLoading();
				webView.destroyDrawingCache();
				webView.freeMemory();
				webView.destroy();
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		if (isUseThirdBrowser) {
			DataProviderUtil.getInstance().getDataProvider().hideGlobalMessageDialog(R.string.app_unexist_please_for_web2_element);
		}
		// Nulling the handler also ends the loader: run breaks when it reads a null handler before
		// sending.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		webView = null;
		if (loadthread != null) {
			loadthread.stopThread();
		}
		loadthread = null;
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	/**
	 * Loop per item: read items, report completion on wrap, mark the current item, probe its URL,
	 * post it to the handler, advance index, then sleep for the item's length; in third-browser
	 * mode it exits after the first post.
	 */
	class WebViewLoadThread extends Thread {
		private boolean stopThread = false;
		private boolean pauseThread = false;
		/**
		 * Milliseconds between items; an item's "len" in seconds overrides it (e.g. "2.5" gives
		 * 2500), and the value carries over to later items that have no len.
		 */
		private int sleeptime = 5000;
		/**
		 * Kept as fields so stopThread can abort an HTTP request that run has in flight.
		 */
		private HttpGet get;
		private HttpClient client;
		private HttpResponse resp;

		/**
		 * 获取某个URL地址的网络请求返回码
		 * 如url为null或者无效的url,则返回码为-1
		 *
		 * @param url 给定的URL地址
		 * @return 返回码，如无效则为-1
		 */
		private int getRespStatus(String url) {
			// Returns the HTTP status code for http/https addresses, 200 for a path matching the
			// .html/.htm pattern that exists as a file, and -1 for null, other addresses or any
			// exception.
			int status = -1;
			if (url == null)
				return status;
			try {
				{
					url = url.trim();
					Matcher mr = http_head_regex.matcher(url);
					if (mr.find()) {
						// Uses locals that shadow the fields, so stopThread cannot abort this
						// request.
						HttpGet get = new HttpGet(url);
						HttpClient client = new DefaultHttpClient();
						HttpResponse resp = client.execute(get);
						status = resp.getStatusLine().getStatusCode();
					} else {
						Pattern p = html_regex;
						Matcher m = p.matcher(url);
						if (m.find()) {
							File file = new File(url);
							boolean isexists = file.exists();
							if (isexists) {
								status = 200;
							}
						}
					}
				}

			} catch (Exception ex) {
				Log.e("hello", ex.toString());
				ComponentLogWriter.getLogWriter().log(ex);
			}
			Log.d("hello", "status=" + status);
			Log.d("hello", url);
			return status;
		}

		public void pauseThread(boolean arg) {
			pauseThread = arg;
		}

		public void stopThread() {
			// The flag ends the while loop at its next check; interrupt wakes a sleeping thread
			// early.
			stopThread = true;
			try {
				interrupt();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			} finally {
				try {
					if (get != null)
						get.abort();
					resp = null;
					client = null;
				} catch (Exception ex1) {
					ComponentLogWriter.getLogWriter().log(ex1);
				}
			}
		}

		public void run() {
			while (!stopThread) {
				if (!pauseThread) {
					if (element != null) {
						List<ItemData> items = element.getElementData().getItems();
						if (items == null || items.size() == 0) {
							// An empty or missing playlist reports completion once and ends the
							// thread.
							element.onComplete(element.getElementData().get("id"), true);
							break;
						}
						//index 超出范围，则置为0
						if (index > Integer.MAX_VALUE || index < 0) {
							index = 0;
						}
						// Reaching the end of the list signals one full cycle; with 3 items, index
						// 3 reports onComplete and the modulo below turns it back into 0 so
						// playback loops.
						if (index >= items.size()) {
							element.onComplete(element.getElementData().get("id"), items.isEmpty());
						}
						index = index % items.size();
						ItemData itemdata = items.get(index);
						//loadurl
						setCusPlayStatus(items, itemdata.get("id"));
						String url = itemdata.get("url");
						String len = itemdata.get("len");
						if (len != null && !TextUtils.isEmpty(len)) {
							try {
								double sec = Double.parseDouble(len);
								sleeptime = (int) (sec * 1000);
							} catch (Exception e) {
								ComponentLogWriter.getLogWriter().log(e);
							}
						}
						int status = -1;
						try {
							{
								String html_url = url.trim();
								url = html_url;
								Matcher mr = http_head_regex.matcher(html_url);
								if (mr.find()) {
									get = new HttpGet(html_url);
									client = new DefaultHttpClient();
									resp = client.execute(get);
									status = resp.getStatusLine().getStatusCode();
								} else {
									Pattern p = html_regex;
									Matcher m = p.matcher(html_url);
									if (m.find()) {
										//本地文件补全为 file:// 地址
										if (html_url == null || html_url.indexOf("file://") <= -1) {
											html_url = "file://" + element.getDataProvider().getFilePrefix() + html_url;
										}
										url = html_url;
										Log.i(tag, "web.url=" + html_url);
										File file = new File(html_url);
										boolean isexists = file.exists();
										if (isexists) {
											status = 200;
										}
									}
								}
							}
						} catch (Exception ex) {
							ComponentLogWriter.getLogWriter().log(ex);
						} finally {
							try {
								// The fields are cleared after each item so a later stopThread
								// does not act on an old request.
								if (get != null)
									get.abort();
								resp = null;
								client = null;
							} catch (Exception ex1) {
								ComponentLogWriter.getLogWriter().log(ex1);
							}
						}

						Message msg = new Message();
						msg.obj = url;
						msg.what = MESSAGE_LOAD_URL;
						Log.d("hello", "status=" + status);
						Log.d("hello", String.valueOf(url));
						// The cache mode is chosen from a second probe on the rewritten url; the
						// status computed above is only logged.
						if (getRespStatus(url) == 200) {
							msg.arg1 = WebSettings.LOAD_DEFAULT;
						} else {
							msg.arg1 = WebSettings.LOAD_CACHE_ONLY;
						}
						// Copied into a local because release may null the field from another
						// thread between the check and the send.
						Handler h = handler;
						if (h != null) {
							h.sendMessage(msg);
						} else {
							break;
						}
						index = index + 1;
					} else {
						break;
					}
				}
				// Sleeping happens even while paused, so a paused thread polls its flags every
				// sleeptime milliseconds.
				if (!isUseThirdBrowser) {
					try {
						Thread.sleep(sleeptime);
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
				} else {
					//使用第三方浏览器时只打开一次
					break;
				}
			}
		}
	}

	@Override
	public void doDraw(Canvas canvas) {
		capturePicture(canvas);
	}

	/**
	 * 使用缓存方式绘制webView内容，已经不再使用该方法.
	 */
	private void capturePicture2(Canvas canvas) {
		if (webView != null) {
			Bitmap bmp = null;
			try {
				if (state == State.STOPED) {
					return;
				}
				webView.setDrawingCacheEnabled(true);
				ViewGroup.LayoutParams params = this.getLayoutParams();
				bmp = webView.getDrawingCache();
				int[] local = new int[2];
				this.getLocationInWindow(local);
				Rect destRect = new Rect(local[0], local[1], local[0] + params.width, local[1] + params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				bmp.recycle();
				webView.setDrawingCacheEnabled(false);
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}

		}
	}

	/**
	 * 将webView内容截取为图片后绘制到给定的canvas上.
	 */
	private void capturePicture(Canvas canvas) {
		// Renders the current WebView picture into a bitmap of this view's layout size, then draws
		// it at this view's window location on the given canvas; the bitmap is recycled in finally
		// on every path.
		if (webView != null) {
			android.graphics.Picture picture = null;
			Bitmap bmp = null;
			try {
				if (state == State.STOPED) {
					return;
				}
				ViewGroup.LayoutParams params = this.getLayoutParams();
				picture = webView.capturePicture();
				bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bmp);
				//将 Picture对象 绘制到Canvas上
				picture.draw(c);
				int[] local = new int[2];
				this.getLocationInWindow(local);
				Rect destRect = new Rect(local[0], local[1], local[0] + params.width, local[1] + params.height);
				//主canvas绘制一下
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

	}

	@Override
	public boolean topMost() {
		return false;
	}

	public boolean isUseThirdBrowser() {
		return isUseThirdBrowser;
	}

	@JavascriptInterface
	public void returnHome() {
		try {
			Element element = Utils.findDElement(this.element);
			String d_id = element.getElementData().get("id");
			String web2_id = this.element.getElementData().get("id");
			//如果web2元素不在D元素上就不处理
			if (!d_id.equals(web2_id)) {
				ActionData ad = new ActionData();
				ad.set("action", "returnHome");
				element.doAction(ad);
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

}
