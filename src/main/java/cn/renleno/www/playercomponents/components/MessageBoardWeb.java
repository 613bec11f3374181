/*
 * Shows a web page in a WebView layered over a background ImageView. The page URL carries the
 * device id and the card id supplied through logon. setElement builds a base URL without a card.
 * play, or logon while playing, builds the full URL and calls playOne, which probes it with an
 * HTTP GET on a new thread. The result is posted to handler, which sets the WebView cache mode and
 * loads the page. handlerEnabled and the handler's queued messages are shared by these paths:
 * pause, stop, logout and release clear both, so a probe result that arrives late loads nothing.
 * Drawing copies the background and WebView drawing caches onto the caller's canvas.
 */
package cn.renleno.www.playercomponents.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MessageBoardWeb extends BaseElementView implements BasePersonalInfo{
	
	
	private WebView webView;
	private Context context;
	//背景
	private ImageView mBackground;

	
	/**
	 * Used by play to load only when entering PLAYING from another state, and by logon to load
	 * immediately only while PLAYING.
	 */
	cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;
	/**
	 * Starts as the base URL ending in an empty cardId. play and logon rebuild it with the current
	 * card before each probe.
	 */
	private String url = null;
	/**
	 * Set by logon and cleared by logout. No page is loaded while this is empty.
	 */
	private String cardId = null;
	/**
	 * Gate checked by handler. A queued load delivered after this is cleared is dropped.
	 */
	private boolean handlerEnabled = false;

	
	public MessageBoardWeb(Context context) {
		super(context);
		// The background is added before the WebView, so the FrameLayout draws the web page above
		// it.
		initView(context);
		initWeb(context);
	}
	
	private void initView(Context context){
		
		mBackground = new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(Color.TRANSPARENT);
		
		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		back.setMargins(0, 0, 0, 0);
		this.addView(mBackground, back);
		
		this.setBackgroundColor(Color.TRANSPARENT);
		
	}
	
	private void initWeb(Context context){
		this.context = context;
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

		webView = new WebView(context);

		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		webView.setBackgroundColor(Color.TRANSPARENT);
		this.addView(webView, lparams);

		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setDisplayZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setEnableSmoothTransition(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		// Network images stay blocked until onPageFinished lifts the block, so the page text
		// renders first.
		mWebSettings.setBlockNetworkImage(true);
		mWebSettings.setAllowFileAccess(true);
		
		mWebSettings.setDomStorageEnabled(true);
		webView.setWebChromeClient(new SWWebChromeClient());
		webView.setWebViewClient(new SWWebViewClient());

	}
	
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// The card id is left empty here; play or logon appends it before any load.
		url = Utils.getDownloadServerWebUri2(context) + "/NYWeiXinMP/View/leaveMessage/leaveMessageTerminal.aspx?deviceId="+Utils.getDeviceId(context)+"&cardId=";
	}

	@Override
	public boolean doAction(ActionData actionData) {
		return false;
	}
	
	@Override
	public void play() {
		// After release has cleared the WebView, play only rebuilds it and returns. A later play
		// call does the showing and loading.
		if (webView == null) {
			initWeb(getContext());
		} else {
			this.setVisibility(ViewGroup.VISIBLE);
			ViewGroup.LayoutParams params = getLayoutParams();
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			webView.setLayoutParams(lparams);
			webView.setVisibility(View.VISIBLE);
			// A reload happens only on entering PLAYING. For example, play, pause, play reloads on
			// the second play because state is PAUSED, while two plays in a row load once.
			if (state != cn.renleno.www.playercomponents.components.util.State.PLAYING) {
				setTellerBackground();
				mBackground.setVisibility(View.VISIBLE);
				// Without a card nothing loads here; a later logon performs the load while
				// PLAYING.
				if (!TextUtils.isEmpty(cardId)) {
					handlerEnabled = true;
					// Drops a load result already queued by an earlier probe before starting a new
					// one.
					handler.removeMessages(0);
					url = Utils.getDownloadServerWebUri2(context) + "/NYWeiXinMP/View/leaveMessage/leaveMessageTerminal.aspx?deviceId=" + Utils.getDeviceId(context) + "&cardId=" + cardId;
					playOne();
				}
			}

			state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
		}
	}
	
	private void setTellerBackground() {

		String src = element.getElementData().get("background");
		try {
			// A missing or unparsable color throws and is ignored, keeping the current background
			// color.
			int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
			mBackground.setBackgroundColor(backgroundColor);
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(src)) {
			// The file path is the data provider's prefix plus the element's background value. The
			// image is loaded only if that local file exists, with no other fallback.
			String url = element.getDataProvider().getFilePrefix() + src;
			File file = new File(url);
			if (file.exists()) {
				Picasso.get().load(file)
						.into(mBackground);
			}
		}
	}
	
	private void playOne(){
		// The reachability probe is blocking network I/O, so it runs on its own thread. Only
		// handler touches the WebView.
		new Thread("webthread"){
			public void run() {
				Message message = new Message();
				message.obj = url;
				message.what = 0;
				// reachable: normal caching, otherwise fall back to the cache only
				if (getRespStatus(url) == 200) {
					message.arg1 = WebSettings.LOAD_DEFAULT;
				} else {
					message.arg1 = WebSettings.LOAD_CACHE_ONLY;
				}

				
				handler.sendMessage(message);
			};

		}.start();
	}
	
	
	/**
	 * Created in a field initializer, so it runs callbacks on the looper of the thread that
	 * constructs this view.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// When the gate is off, the message is consumed without loading.
			if (handlerEnabled) {
				if (msg.what == 0) {
					String url2 = (String) msg.obj;
					// Stops the previous page and clears its history. The cache mode carried in
					// arg1 is set before loadUrl so it applies to this load.
					webView.clearHistory();
					webView.stopLoading();
					webView.getSettings().setCacheMode(msg.arg1);
					webView.loadUrl(url2);
				}
			}
			return false;
		}
	});
	
	private int getRespStatus(String url2) {
		// Returns -1 for a null URL or when URI parsing or the request fails; otherwise it returns
		// the HTTP status, for example 200 or 404.
		int status = -1;
		if (url2 == null) {
			return status;
		}
		try {
			// Surrounding whitespace is trimmed first because the URI constructor rejects it.
			url2 = url2.trim();
			URI uri = new URI(url2);
			HttpGet get = new HttpGet(uri);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(get);
			status = resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
			ComponentLogWriter.getLogWriter().log(e);
		} catch (URISyntaxException e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

		Log.d("hello", "status=" + status);
		Log.d("hello", url2);
		return status;
	}
	
	@Override
	public void pause() {
		super.pause();
		// Cancels any pending load but leaves the current page shown. The PAUSED state lets the
		// next play reload.
		handlerEnabled = false;
		handler.removeMessages(0);
		state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
	}

	@Override
	public void stop() {
		// Does nothing after release has cleared the WebView. Otherwise it hides everything and
		// cancels pending loads.
		if (webView != null) {
			handlerEnabled = false;
			handler.removeMessages(0);
			this.setVisibility(ViewGroup.GONE);
			webView.stopLoading();
			webView.setVisibility(View.GONE);
			mBackground.setVisibility(View.GONE);
			state = cn.renleno.www.playercomponents.components.util.State.STOPED;
		}
	}
	
	@Override
	public void release() {

		try {
			// Removes both the background and the WebView from this layout.
			this.removeAllViews();
		} catch (Exception e) {
		}
		try {
			handlerEnabled = false;
			handler.removeMessages(0);
			if (webView != null) {
				webView.stopLoading();
				webView.destroy();
			}
			// Cleared so that play and logon know to build a new WebView.
			webView = null;
			List<ItemData> itemdatas = element.getElementData().getItems();
			// Item play status is reset through the inherited clearPlayStatus.
			this.clearPlayStatus(itemdatas);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	@SuppressLint("NewApi")
	private void capturePicture(Canvas canvas) {
		Picture picture = null;
		Bitmap bmp = null;
		Bitmap bitmap = null;
		Canvas tempCanvas = null;

		try {
			if (state == cn.renleno.www.playercomponents.components.util.State.STOPED)
				return;

			ViewGroup.LayoutParams params = getLayoutParams();

			picture = webView.capturePicture();

			bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			tempCanvas = new Canvas(bmp);

			picture.draw(tempCanvas);

			int[] location = new int[2];
			getLocationInWindow(location);

			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);

			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		} finally {
			if (bmp != null) {
				bmp.recycle();
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

	}
	
	/**
	 * Returns early when stopped. Otherwise it draws the background cache, if the background is
	 * visible, and then the WebView cache on top. Both are placed at this view's window position
	 * and sized from its layout width and height. If a drawing cache is unavailable, the exception
	 * is logged and nothing further is drawn.
	 */
	private void capturePicture2(Canvas canvas) {
		Bitmap bitmap = null;

		try {
			if (state == cn.renleno.www.playercomponents.components.util.State.STOPED)
				return;

			webView.setDrawingCacheEnabled(true);
			// Drawn before the web content so the page appears above its background, matching the
			// view order.
			if (mBackground.getVisibility() == View.VISIBLE) {
				mBackground.setDrawingCacheEnabled(true);
				ViewGroup.LayoutParams paramsB = getLayoutParams();
				Bitmap bmpB = mBackground.getDrawingCache();
				int[] locationB = new int[2];
				getLocationInWindow(locationB);
				Rect destRectB = new Rect(locationB[0], locationB[1], locationB[0] + paramsB.width,
						locationB[1] + paramsB.height);
				Rect srcRectB = new Rect(0, 0, paramsB.width, paramsB.height);
				canvas.drawBitmap(bmpB, srcRectB, destRectB, new Paint());
				bmpB.recycle();
				mBackground.setDrawingCacheEnabled(false);
			}

			ViewGroup.LayoutParams params = getLayoutParams();

			Bitmap bmp = webView.getDrawingCache();

			int[] location = new int[2];
			getLocationInWindow(location);

			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);

			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
			webView.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}


	@Override
	public void doDraw(Canvas canvas) {

		// Drawing goes through the drawing-cache path, capturePicture2.
		capturePicture2(canvas);
	}

	@Override
	public boolean topMost() {
		// Unlike MessageBoardInput and MessageBoardPrompt, this component does not ask to be on
		// top.
		return false;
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
			WebSettings webSettings = view.getSettings();
			if (webSettings != null) {
				// Re-enables the network images that initWeb blocked, now that the page has
				// loaded.
				webSettings.setBlockNetworkImage(false);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The first error in normal mode switches to cache-only and retries the failing URL.
			// An error while already cache-only resets the mode to LOAD_DEFAULT and stops, so
			// retries do not loop. For example: probe gives 200, LOAD_DEFAULT fails, the
			// cache-only retry fails, and the mode returns to default with no further load.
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
	public void logon(String personnalInfoid) {
		// Stored even when the WebView is missing or not playing, so a later play can load it.
		cardId = personnalInfoid;
		if (webView == null) {
			// As in play, this only rebuilds the WebView; a later call shows it and loads.
			initWeb(getContext());
		} else {
			this.setVisibility(ViewGroup.VISIBLE);
			mBackground.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = getLayoutParams();
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			webView.setLayoutParams(lparams);
			webView.setVisibility(View.VISIBLE);
			// Loads at once only if already playing. Otherwise the state is left for play() to advance.
			if (state == cn.renleno.www.playercomponents.components.util.State.PLAYING) {
				if (!TextUtils.isEmpty(cardId)) {
					handlerEnabled = true;
					handler.removeMessages(0);
					url = Utils.getDownloadServerWebUri2(context) + "/NYWeiXinMP/View/leaveMessage/leaveMessageTerminal.aspx?deviceId=" + Utils.getDeviceId(context) + "&cardId=" + cardId;
					playOne();
				}
				state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
			}
		}
	}
	@Override
	public void logout() {
		// The card is cleared so play will not load again until the next logon. State is left
		// unchanged, so a play while still PLAYING shows the views without reloading.
		cardId = null;
		if (webView != null) {
			handlerEnabled = false;
			handler.removeMessages(0);
			this.setVisibility(ViewGroup.GONE);
			webView.stopLoading();
			webView.setVisibility(View.GONE);
			mBackground.setVisibility(View.GONE);
		}
	
	}
}
