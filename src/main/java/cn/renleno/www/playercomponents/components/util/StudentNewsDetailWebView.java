/*
 * A full-screen detail panel for a student item, shown in one of two modes. News items render as a
 * title plus HTML in a WebView that sits inside a scroll view, and image requests are served from
 * a local per-title cache folder when a cached file exists. Style items show a single photo in an
 * ImageView, with a transition from the previously shown photo chosen from the element's animation
 * setting. setElement must run before show, because it fills the colors, animation settings and
 * base server URL that show reads; release tears down the WebView and animation state.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renleno.www.models.student.StudentNewsDetailModel;
import cn.renleno.www.models.student.StudentStyleDetailModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.StudentNewsDetail;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.ImageSaveUtils;
import cn.renleno.www.playercomponents.util.ObjectAnimatorNewsDetailUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@SuppressLint("ViewConstructor")
public class StudentNewsDetailWebView extends BaseElementView {
	/**
	 * Only play, pause and stop assign this; nothing in this class reads it back.
	 */
	State state = State.NONE;

	private Context mContext;
	private StudentNewsDetailModel.SecondModel secondModel;
	private ImageView mImageView, mImageView1;
	private TextView mErrorText, mStudentTitle, mStudentReturn;
	private WebView mWebView;
	private ScrollView mScrollView;
	private StudentNewsDetail studentNewsDetail;
	private String url = "";
	/**
	 * Zero is fully transparent black, which is also what a true transparentBGC sets.
	 */
	private int backgroundColor = 0;

	/**
	 * photoUrl holds the photo from the previous style item so animObject can place it on the
	 * outgoing layer. animStringRandom keeps the configured animation name, while animString holds
	 * the one actually used; with "random", a new name is picked each time.
	 */
	private String photoUrl = "", animString = "", animStringRandom = "";
	/**
	 * isPhotoUrl becomes true once a previous photo exists. isOne limits each news page to a
	 * single background download trigger in shouldInterceptRequest.
	 */
	private boolean isOpenAnim = false, isPhotoUrl = false, isOne = false;

	public StudentNewsDetailWebView(Context context, StudentNewsDetail studentNewsDetail) {
		super(context);
		this.mContext = context;
		this.studentNewsDetail = studentNewsDetail;
		// initView must run first, because initWeb adds the WebView to mScrollView, which initView
		// assigns.
		initView();
		initWeb(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb(Context context) {
		if (mWebView != null) {
			try {
				mWebView.stopLoading();
				mWebView.pauseTimers();
				mWebView.destroyDrawingCache();
				mWebView.freeMemory();
				mWebView.destroy();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			mWebView = null;
		}
		mWebView = new WebView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		mWebView.setBackgroundColor(backgroundColor);
		mScrollView.addView(mWebView, lparams);
		WebSettings settings = mWebView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setEnableSmoothTransition(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		mWebView.getSettings().setBlockNetworkImage(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);

		mWebView.setWebChromeClient(new SWWebChromeClient());
		mWebView.setWebViewClient(new SWWebViewClient());
	}

	/**
	 * Inflates the panel layout and keeps references to its child views. The close button hides
	 * the owning StudentNewsDetail component, not just this view.
	 */
	private void initView() {
		RelativeLayout mContentLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.student_news_web_detail, null);
		mErrorText = (TextView) mContentLayout.findViewById(R.id.student_news_error);
		mImageView = (ImageView) mContentLayout.findViewById(R.id.student_style_image);
		mImageView1 = (ImageView) mContentLayout.findViewById(R.id.student_style_image1);
		mStudentTitle = (TextView) mContentLayout.findViewById(R.id.student_news_title);
		mScrollView = (ScrollView) mContentLayout.findViewById(R.id.student_news_scroll);
		mStudentReturn = (TextView) mContentLayout.findViewById(R.id.student_news_close);

		mStudentReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				studentNewsDetail.setVisibility(View.GONE);
			}
		});

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.setMargins(0, 0, 0, 0);
		addView(mContentLayout, contentParams);
	}

	@Override
	public void setElement(Element ele) {
		super.setElement(ele);
		int titleFontColor = Color.BLACK;

		try {
			titleFontColor = Color.parseColor(ele.getElementData().get("titleFontColor"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean transparentBGC = false;
		try {
			transparentBGC = Boolean.parseBoolean(ele.getElementData().get("transparentBGC"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (transparentBGC) {
			backgroundColor = 0;
		} else {
			try {
				backgroundColor = Color.parseColor(ele.getElementData().get("backgroundColor"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The WebView already exists after construction, so the new color has to be applied here
		// as well as in initWeb.
		if (mWebView != null) {
			mWebView.setBackgroundColor(backgroundColor);
		}
		mErrorText.setTextColor(titleFontColor);
		mStudentTitle.setTextColor(titleFontColor);
		int titleFontSize = 24;
		try {
			titleFontSize = Integer.parseInt(ele.getElementData().get("titleFontSize"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			isOpenAnim = Boolean.parseBoolean(ele.getElementData().get("isopenanim"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

		try {
			animString = ele.getElementData().get("animation");
			// animStringRandom keeps the raw setting so that "random" survives after animObject
			// overwrites animString with a concrete name.
			animStringRandom = animString;
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

		mErrorText.setTextSize(titleFontSize);
		mStudentTitle.setTextSize(titleFontSize);

		url = Utils.getDownloadServerWebUri(mContext);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void show(Object dataModel, boolean isInterent) {
		try {
			this.setVisibility(VISIBLE);
			mErrorText.setVisibility(GONE);
			if (studentNewsDetail.hide) {
				mStudentReturn.setVisibility(VISIBLE);
			}
			if (isInterent) {
				secondModel = (StudentNewsDetailModel.SecondModel) dataModel;
				mStudentTitle.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.GONE);
				mImageView1.setVisibility(View.GONE);
				mStudentTitle.setText(secondModel.getTitle());

				if (mWebView != null) {
					// isOne is reset so this new page may start one cache download. The empty load
					// clears the previous article before the new one is rendered.
					isOne = false;
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
					mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				}
				// The base URL is the server address up to "/sw.aspx", so relative paths in the
				// content resolve against the server. For example, "abc/sw.aspx?x" becomes "abc";
				// with no "/sw.aspx", the whole string is used.
				mWebView.loadDataWithBaseURL(url.split("/sw.aspx")[0], Utils.getHtmlData(secondModel.getContent()), "text/html", "utf-8", null);
			} else {
				StudentStyleDetailModel.SecondModel secondModel = (StudentStyleDetailModel.SecondModel) dataModel;
				mStudentTitle.setVisibility(View.GONE);
				mScrollView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(secondModel.getPhoto())) {
					mImageView.setVisibility(View.VISIBLE);
					// animObject runs before the new photo is loaded and before photoUrl is
					// updated, so it still sees the previous photo.
					animObject(secondModel);
					if (animString != null) {
						// With a shutter animation enabled, animObject loads the photo itself with
						// a callback, so the plain load here is skipped.
						if (!isOpenAnim || !animString.contains("shutter")) {
							Picasso.get().load(secondModel.getPhoto()).placeholder(R.drawable.default_picture).error(R.drawable.default_picture).transform(getTransformation(mImageView))
									.into(mImageView);
						}
					} else {
						Picasso.get().load(secondModel.getPhoto()).placeholder(R.drawable.default_picture).error(R.drawable.default_picture).transform(getTransformation(mImageView))
								.into(mImageView);
					}
					// Saved as the "previous photo" that the next call to show will transition
					// from.
					photoUrl = secondModel.getPhoto();
				} else {
					Picasso.get().load(R.drawable.default_picture).transform(getTransformation(mImageView)).into(mImageView);
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	private Bitmap beforeBitmap;
	private BitmapDrawable bitmapDrawable;

	/**
	 * Builds the transition from the old photo to the new one. mImageView1 is the outgoing layer
	 * that shows the previous photo and fades from 1 to 0, while mImageView brings in the new one.
	 * Translation offsets come from the view's current size; for example, "r2l" starts the new
	 * image one view width to the right and moves it to 0.
	 */
	private void animObject(final StudentStyleDetailModel.SecondModel secondModel) {
		if (isOpenAnim && animStringRandom != null) {
			if (animStringRandom.equals("random")) {
				// Math.random() is in [0, 1), so with 8 names the product is in [0, 8) and the
				// index in 0..7; the modulo never changes the result.
				int index = (int) ((Math.random() * ObjectAnimatorNewsDetailUtil.animStrings.length) % ObjectAnimatorNewsDetailUtil.animStrings.length);
				animString = ObjectAnimatorNewsDetailUtil.animStrings[index];
			}
			if (photoUrl != null && !photoUrl.equals("")) {
				mImageView1.setVisibility(View.VISIBLE);
				Picasso.get().load(photoUrl).placeholder(R.drawable.default_picture).error(R.drawable.default_picture).transform(getTransformation(mImageView)).into(mImageView1);
				isPhotoUrl = true;
			}

			// bitmapDrawable exists only after an earlier shutter load finished. It is copied so
			// that clearing stripes does not alter the bitmap Picasso delivered.
			if (bitmapDrawable != null) {
				// Copy the previous image and clear stripes in it for the shutter effect
				Bitmap bitmap = bitmapDrawable.getBitmap();
				beforeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(beforeBitmap);
				canvas.drawBitmap(bitmap, new Matrix(), new Paint());
				if (animString.equals("shutterh")) {
					// Clears every 12th column. For a bitmap 100 pixels wide, columns 0, 12, …, 96
					// become transparent, which is 9 stripes.
					for (int i = 0; i < bitmap.getWidth(); i++) {
						if (i % 12 == 0) {
							for (int j = 0; j < bitmap.getHeight(); j++) {
								beforeBitmap.setPixel(i, j, Color.TRANSPARENT);
							}
						}
					}
				} else if (animString.equals("shutterv")) {
					// Clears every 10th row. For a bitmap 45 pixels high, rows 0, 10, 20, 30 and
					// 40 are cleared.
					for (int i = 0; i < bitmap.getHeight(); i++) {
						if (i % 10 == 0) {
							for (int j = 0; j < bitmap.getWidth(); j++) {
								beforeBitmap.setPixel(j, i, Color.TRANSPARENT);
							}
						}
					}
				}
			}

			if (animString.equals("alpha")) {
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView, 0.0f, 0.5f, 1.0f);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.equals("r2l")) {
				ObjectAnimatorNewsDetailUtil.TranslationXAnim(mImageView, mImageView.getWidth(), 0);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.equals("l2r")) {
				ObjectAnimatorNewsDetailUtil.TranslationXAnim(mImageView, -mImageView.getWidth(), 0);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.equals("t2b")) {
				ObjectAnimatorNewsDetailUtil.TranslationYAnim(mImageView, isPhotoUrl, -mImageView.getHeight(), 0);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.equals("b2t")) {
				ObjectAnimatorNewsDetailUtil.TranslationYAnim(mImageView, isPhotoUrl, mImageView.getHeight(), 0);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.equals("lt2rb")) {
				ObjectAnimatorNewsDetailUtil.TranslationOppositeAnglesbAnim(mImageView, -mImageView.getWidth(), -mImageView.getHeight(), 0);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.equals("rb2lt")) {
				ObjectAnimatorNewsDetailUtil.TranslationOppositeAnglesbAnim(mImageView, mImageView.getWidth(), mImageView.getHeight(), 0);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.equals("lb2rt")) {
				ObjectAnimatorNewsDetailUtil.TranslationOppositeAnglesbAnim(mImageView, -mImageView.getWidth(), mImageView.getHeight(), 0);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.equals("rt2lb")) {
				ObjectAnimatorNewsDetailUtil.TranslationOppositeAnglesbAnim(mImageView, mImageView.getWidth(), -mImageView.getHeight(), 0);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.equals("spread")) {
				ObjectAnimatorNewsDetailUtil.SpreadAnim(mImageView, isPhotoUrl, 0f, 0.5f, 1.0f);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.contains("shutter")) {
				// From the second shutter transition on, the striped old image sits in mImageView
				// and the new photo loads into mImageView1. On the first, the new photo loads
				// straight into mImageView.
				if (beforeBitmap != null) {
					mImageView.setImageBitmap(beforeBitmap);
					Picasso.get().load(secondModel.getPhoto()).placeholder(R.drawable.default_picture).error(R.drawable.default_picture).into(mImageView1, new Callback() {

						@Override
						public void onSuccess() {
							// Success and error both record the current drawable, which becomes
							// the source for the next shutter's striped copy.
							bitmapDrawable = (BitmapDrawable) mImageView1.getDrawable();
						}

						@Override
						public void onError(Exception e) {
							bitmapDrawable = (BitmapDrawable) mImageView1.getDrawable();
						}
					});
				} else {

					Picasso.get().load(secondModel.getPhoto()).placeholder(R.drawable.default_picture).error(R.drawable.default_picture).transform(getTransformation(mImageView))
							.into(mImageView, new Callback() {

								@Override
								public void onSuccess() {
									bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
								}

								@Override
								public void onError(Exception e) {
									bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
								}
							});
				}
				if (isPhotoUrl) {
					ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView, 1.0f, 0.5f, 0.0f);
				}
			} else if (animString.equals("rotationbeat")) {
				ObjectAnimatorNewsDetailUtil.RotationBeatAnim(mImageView, isPhotoUrl, 90, -30, 20, 0, 10, 0, 5, 0);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			} else if (animString.equals("walk")) {
				ObjectAnimatorNewsDetailUtil.WalkAnim(mImageView, isPhotoUrl);
				ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
			}
		} else {
			// With animation off, the outgoing layer is never used.
			mImageView1.setVisibility(View.GONE);
		}
	}

	/**
	 * Scales a source bitmap down to the target view's current width, keeping its aspect ratio.
	 * For example, a 1200×800 source into a 600-wide view gives 600×400. Narrower sources, a
	 * zero-width source, or a view that is not laid out yet (width 0, so height 0) return the
	 * source unchanged.
	 */
	private static Transformation getTransformation(final ImageView view) {

		return new Transformation() {
			@Override
			public Bitmap transform(Bitmap source) {
				int targetWidth = view.getWidth();
				if (source.getWidth() != 0) {
					if (source.getWidth() >= targetWidth)// 如果目标宽度大于图片的原宽度，直接返回原图
					{
						double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
						int targetHeight = (int) (targetWidth * aspectRatio); // 根据目标宽度算高度。
						if (targetHeight != 0 && targetWidth != 0) {
							Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
							// The source is recycled only when a new bitmap was created, since
							// Picasso expects the input to be recycled once it is replaced.
							if (result != source) {
								source.recycle();
							}
							return result;
						} else {
							return source;
						}
					} else {
						return source;
					}
				} else {
					return source;
				}

			}

			@Override
			public String key() {
				// The key is constant, so it does not vary with the view width.
				return "transformation" + " " + "desiredWidth";
			}
		};
	}

	/**
	 * Replaces both content modes with the error message, in the title font settings applied by
	 * setElement.
	 */
	public void showError(String error) {
		mErrorText.setText(error);
		mErrorText.setVisibility(View.VISIBLE);
		mStudentTitle.setVisibility(View.GONE);
		mScrollView.setVisibility(View.GONE);
		mImageView.setVisibility(View.GONE);
		mImageView1.setVisibility(View.GONE);
	}

	@Override
	public void play() {
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(GONE);
		state = State.STOPED;
		if (instance != null) {
			instance.requestStop();
			instance = null;
		}
	}

	@Override
	public void release() {
		try {
			if (mWebView != null) {
				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				mWebView.clearHistory();
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
				mWebView.destroy();
				mWebView = null;
			}

			photoUrl = "";
			isPhotoUrl = false;
			animStringRandom = null;
			animString = null;
			bitmapDrawable = null;
			beforeBitmap = null;

			removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doDraw(Canvas canvas) {

	}

	@Override
	public boolean topMost() {
		return true;
	}

	/**
	 * The most recent background image download, replaced on each new trigger and stopped in
	 * stop().
	 */
	public SingletonBitmap instance;

	class SWWebViewClient extends WebViewClient {

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			WebSettings webSettings = view.getSettings();
			if (webSettings != null) {
				webSettings.setBlockNetworkImage(true);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		/*** 在页面加载过程中(图片、链接、JavaScript等)回调 **/
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		/** 在此方法跳转url,返回true表示自己处理url,返回false系统处理url **/
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			/*****
			 * 让webviewclient全权处理跳转,不经由系统处理,有时候跳地图的处理,这种会很有用
			 */
			view.loadUrl(url);
			// Returning true after loadUrl keeps every navigation inside this same WebView.
			return true;
		}

		@Override
		/** 页面加载完调用 **/
		public void onPageFinished(WebView view, String url) {
			WebSettings webSettings = view.getSettings();
			if (webSettings != null) {
				webSettings.setBlockNetworkImage(false);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			view.stopLoading(); // 停止加载
			if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY) {
				view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				return;
			}
			// 开启缓存（根据是否需要缓存进行配置）
			view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY); // 设置缓存处理模式
			view.loadUrl(failingUrl);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			String imagName11 = "";
			WebResourceResponse response = null;
			try {
				String[] photos = url.split("/");
				imagName11 = photos[photos.length - 1].split("\\.")[0];
			} catch (Exception e) {

			}
			// Serve images from the local cache; if missing, start one background download
			String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + ImageSaveUtils.NEWSDETAILWEB;
			// isInsideFolder rejects any title or file name whose canonical path leaves the cache
			// directory, so the cache-file branch is only taken for a path inside it.
			if ((url.contains("jpg") || url.contains("png") || url.contains("jpeg"))
					&& isInsideFolder(new File(cacheDir), new File(cacheDir + "/" + secondModel.getTitle() + "/" + imagName11))) {
				try {
					File file = new File(cacheDir + "/" + secondModel.getTitle() + "/" + imagName11);
					FileInputStream fis = new FileInputStream(file);
					// Every cached image is served with the "image/png" MIME type, whatever its
					// real format.
					response = new WebResourceResponse("image/png", "UTF-8", fis);
					isOne = true;
				} catch (Exception e) {
					// Opening fails when no cache file exists yet; a download then starts at most
					// once per page, and only when the title gives a folder name. A cache hit also
					// sets isOne, which suppresses downloads for later misses on the same page.
					if (!isOne) {
						if (secondModel.getTitle() != null && !secondModel.getTitle().equals("")) {
							instance = new SingletonBitmap();
							instance.setData(url, mContext, secondModel.getTitle(), imagName11);
							instance.start();
						}
						isOne = true;
					}
				}
			}
			if (null == response) {
				// Without a cached file, the WebView loads the resource normally.
				response = super.shouldInterceptRequest(view, url);
			}
			return response;
		}

		/**
		 * Compares canonical paths, which resolves ".." and symbolic links. The trailing separator
		 * stops a sibling such as "/x/cache2/f" from matching the base "/x/cache". Any IOException
		 * counts as outside.
		 */
		private boolean isInsideFolder(File base, File file) {
			try {
				String basePath = base.getCanonicalPath();
				if (!basePath.endsWith(File.separator)) {
					basePath = basePath + File.separator;
				}
				return file.getCanonicalPath().startsWith(basePath);
			} catch (IOException e) {
				return false;
			}
		}

	}

	class SWWebChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the current database quota each time it is exceeded.
			quotaUpdater.updateQuota(quota * 2);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the storage the app cache asked for.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		@Override
		/***** 加载进度改变的时回调 **/
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

}
