/*
 * Shows a grid of student news items, each with a cover image, title, publish time and
 * description, and optionally a detail pane with a title bar, a back button and a WebView.
 * setElement reads the element's settings (column count, image size, colours, font sizes,
 * showInfo) and builds the list and, when enabled, the detail pane; show and showError then feed
 * the list. play, pause and stop set a shared state, and item clicks and the back button act only
 * while it is PLAYING. A click asks the ProgramPlayer for the news detail and, with showInfo, asks
 * StudentNewsList for it; the detail comes back through showInfoWeb into the WebView. The WebView
 * client serves detail images from a per-title folder on external storage and starts a
 * SingletonBitmap download the first time one is missing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renleno.www.models.student.StudentNewsDetailModel;
import cn.renleno.www.models.student.StudentNewsItemModel;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.StudentNewsList;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.ImageSaveUtils;
import cn.renleno.www.playercomponents.util.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.ViewHolder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * 功能：拓展家校通-学生通告 (学生动态 )
 */

public class StudentNewsListView extends BaseElementView {

	/**
	 * 防止多次点击的时间误差
	 */
	public static final int MIN_CLICK_DELAY_TIME = 100;

	private Context mContext;
	private RelativeLayout mContentLayout;
	private TextView mErrorText;
	private RecyclerView mNewsRecyclerView;

	private ProgramPlayer programPlayer;
	/**
	 * Time of the last accepted item click, compared with MIN_CLICK_DELAY_TIME so that rapid
	 * repeat taps do not request the same detail twice.
	 */
	private long lastClickTime = 0;
	// 详情界面的容器
	private LinearLayout infoll;
	// 标题 颜色 字体大小
	private int mStudentNewsTitleColor, mStudentNewsTimeColor,
			mStudentNewsInfoColor;
	private int mStudentNewsTitleSize, mStudentNewsTimeSize,
			mStudentNewsInfoSize;
	// 控制播放、暂停、停止的属性
	cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;
	// 设置背景色、是否显示详情
	private int backgroundColor;
	/**
	 * Read from the element in initTextProp, which setElement runs before initViewInfo, so the
	 * detail pane exists only if this was already true at that point.
	 */
	private boolean showInfo = false;
	// 设置adapter
	private NewsRecyclerAdapter mNewsAdapter;
	// 设置图片的宽，高
	private int studentNewsImageWidth = 0, studentNewsImageHeight = 0;
	// 含有标题、图片地址的集合
	private List<StudentNewsItemModel.SecondModel> mNewsDatas = new ArrayList<StudentNewsItemModel.SecondModel>();
	/**
	 * Built in getNewsImage from the computed image width; the adapter sizes covers through
	 * Picasso's resize instead.
	 */
	Transformation transformation;// 改变图片宽高
	// 显示详情内容
	private WebView mWebView;
	// 自定义类、自定义线程
	private StudentNewsList studentNewsList;
	/**
	 * Current image download started from shouldInterceptRequest; stop asks it to stop and drops
	 * the reference.
	 */
	public SingletonBitmap instance;
	// 判断是否已经启动过一次图片下载
	private boolean isOne = false;
	// 获取、设置列数
	private int line = 1;
	// 获取某条数据信息
	private StudentNewsDetailModel.SecondModel secondModel;
	// 动态界面上的标题
	private TextView titleTextInfo;
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public StudentNewsListView(Context context) {
		// The list and the error text must exist before setElement, because initRecyclerView and
		// initTextProp write into them.
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * 此项必须得有，需要显示详情时会用到此类中的方法
	 * 
	 * @param studentNewsList
	 */
	public void setStudentNewsList(StudentNewsList studentNewsList) {
		this.studentNewsList = studentNewsList;
	}

	public void setElement(Element element) {

		// The steps below depend on their order: initRecyclerView sets the column count and image
		// size, initTextProp sets colours, fonts, background and showInfo, and initViewInfo relies
		// on showInfo and backgroundColor already being set.
		super.setElement(element);
		// 获取父容器中的播放器
		programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element
				.getParent().getView());
		// 初始化RecyclerView，获取当前控件所需要的全部数据
		initRecyclerView(element);
		// 设置标题、时间、信息等的属性
		initTextProp(element);
		initViewInfo();

	}

	// 需要显示详情时，创建标题栏、返回按钮和webview
	private void initViewInfo() {
		// Without showInfo, infoll, titleTextInfo and mWebView stay null, so every later use
		// either checks for null or sits inside a try block.
		if (showInfo) {

			// Vertical stack: a title bar (back button with a centred title) above the WebView
			// that initWeb appends.
			infoll = new LinearLayout(mContext);
			LinearLayout.LayoutParams infoRlParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			infoRlParams.setMargins(0, 0, 0, 0);
			infoll.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout relativeLayout = new RelativeLayout(mContext);
			ViewGroup.LayoutParams relativeLayoutInfoParams = new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			relativeLayout.setPadding(5, 5, 5, 5);

			titleTextInfo = new TextView(mContext);
			titleTextInfo.setId(R.id.title_text_info);
			ViewGroup.LayoutParams titleTextInfoParams = new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleTextInfo.setGravity(Gravity.CENTER);
			titleTextInfo.setPadding(5, 5, 5, 5);

			ImageButton backButton = new ImageButton(mContext);
			ViewGroup.LayoutParams backButtonInfoParams = new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeLayout.addView(backButton, backButtonInfoParams);
			relativeLayout.addView(titleTextInfo, titleTextInfoParams);

			infoll.addView(relativeLayout, relativeLayoutInfoParams);

			// Added after the RecyclerView and the error text in the same RelativeLayout, so when
			// visible it draws above them at full size.
			mContentLayout.addView(infoll, infoRlParams);
			initWeb(mContext);
			// Hidden until showInfoWeb reveals it; initWeb must run before this because it adds
			// the WebView into infoll.
			infoll.setVisibility(View.GONE);

			backButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.arrow_back_48px));
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Ignored when not PLAYING, so a paused or stopped element keeps whatever pane
					// is shown.
					if (state == State.PLAYING) {

						// Both visibilities are flipped rather than set, which assumes the detail
						// pane is showing and the list is hidden when the button is pressed.
						mNewsRecyclerView
								.setVisibility(mNewsRecyclerView
										.getVisibility() == View.VISIBLE ? View.GONE
										: View.VISIBLE);
						infoll.setVisibility(infoll.getVisibility() != View.VISIBLE ? View.VISIBLE
								: View.GONE);

						// Loading an empty page drops the previous article so it does not flash
						// when the next detail opens.
						if (mWebView != null) {
							mWebView.loadDataWithBaseURL(null, "", "text/html",
									"utf-8", null);
						}

					}
				}

			});
		}

	}

	/**
	 * 数据刷新， 提供给外部的
	 * 
	 * @param studentNewsItemModel
	 */
	public void show(StudentNewsItemModel studentNewsItemModel) {

		setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);
		// Each refresh returns to the list view by hiding any detail pane left open.
		if (showInfo) {
			if (infoll != null) {
				infoll.setVisibility(View.GONE);
			}
		}

		// With a null item list the previous items and visibility are left as they were.
		if (studentNewsItemModel.getSecond() != null) {
			mErrorText.setVisibility(View.GONE);
			mNewsRecyclerView.setVisibility(View.VISIBLE);
			// The adapter gets the same list object that this field now holds.
			mNewsDatas = studentNewsItemModel.getSecond();
			mNewsAdapter.changeData(mNewsDatas);
			// The detail-image directory under external storage is passed along with the current
			// items to ImageSaveUtils.
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + ImageSaveUtils.NEWSDETAILWEB);
			ImageSaveUtils.listDirectory(file, mNewsDatas);
		}

	}

	/**
	 * 显示提示 提供给外部的
	 * 
	 * @param error
	 */
	public void showError(String error) {
		// Replaces the list with the message without touching the stored items, so a later show
		// restores them.
		mErrorText.setVisibility(View.VISIBLE);
		mNewsRecyclerView.setVisibility(View.GONE);
		mErrorText.setText(error);

	}

	public void play() {
		state = State.PLAYING;
	}

	public void pause() {
		state = State.PAUSED;
	}

	/**
	 * Hides the whole element and asks any running image download to stop before dropping it, so a
	 * later page load can create a new one.
	 */
	public void stop() {
		setVisibility(View.GONE);
		mContentLayout.setVisibility(View.GONE);
		state = State.STOPED;
		if (instance != null) {
			instance.requestStop();
			instance = null;
		}
	}

	/**
	 * The WebView is cleared, detached from its parent and destroyed before the field is nulled;
	 * any exception, such as a WebView with no parent, is swallowed so removeAllViews still runs.
	 */
	public void release() {
		try {
			if (mWebView != null) {
				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
						null);
				mWebView.clearHistory();

				((ViewGroup) mWebView.getParent()).removeView(mWebView);
				mWebView.destroy();
				mWebView = null;
			}
		} catch (Exception e) {
		}
		try {
			removeAllViews();
		} catch (Exception e) {
		}

	}

	@Override
	public void doDraw(Canvas canvas) {

	}

	@Override
	public boolean topMost() {
		// Returning true asks the player to keep this element above others; doDraw is empty
		// because all drawing is done by child views.
		return true;
	}

	// 初始化界面，设置partialview的总体尺寸
	private void initView() {

		/* 初始化容器界面 */
		mContentLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams mContentLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mContentLayoutParams.setMargins(0, 0, 0, 0);

		/* 初始化recycler view */
		mNewsRecyclerView = new RecyclerView(mContext);
		RelativeLayout.LayoutParams mNewsRecyclerViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mNewsRecyclerViewParams.setMargins(0, 0, 0, 0);
		mContentLayout.addView(mNewsRecyclerView, mNewsRecyclerViewParams);

		/* 初始化提示文字 */
		mErrorText = new TextView(mContext);
		RelativeLayout.LayoutParams mErrorTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mErrorTextParams.setMargins(0, 0, 0, 0);
		mErrorText.setGravity(Gravity.CENTER);
		mErrorText.setVisibility(View.GONE);
		mContentLayout.addView(mErrorText, mErrorTextParams);

		// The content container fills this view; the list and the error text overlap inside it and
		// visibility decides which one shows.
		this.addView(mContentLayout, mContentLayoutParams);

	}

	/**
	 * 初始化web，加入webveiw试图
	 * 
	 * @param context
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb(Context context) {
		// A previous WebView is stopped and destroyed first, so calling this twice does not leave
		// two live instances.
		if (mWebView != null) {
			try {

				mWebView.stopLoading();
				mWebView.pauseTimers();
				mWebView.destroyDrawingCache();
				mWebView.freeMemory();
				mWebView.destroy();

			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}
			mWebView = null;
		}

		// Uses the background colour from initTextProp, so this must run after it; infoll must
		// already exist because the WebView is added to it.
		mWebView = new WebView(context);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		mWebView.setBackgroundColor(backgroundColor);
		// Network images stay blocked here and in onPageStarted, and SWWebViewClient unblocks them
		// in onPageFinished, so text lays out before images load.
		infoll.addView(mWebView, lparams);
		WebSettings settings = mWebView.getSettings();
		settings.setBuiltInZoomControls(true);// 设置是否提供手势缩放
		settings.setDisplayZoomControls(false); // 设置是否显示缩放控制按纽控件
		// 使能js
		settings.setJavaScriptEnabled(true);
		// 启用平滑过渡
		settings.setEnableSmoothTransition(true);
		// 启用插件
		settings.setPluginState(WebSettings.PluginState.ON);
		// 是否使用widePort视口标签
		settings.setUseWideViewPort(true);
		// 是否启用概述模式
		settings.setLoadWithOverviewMode(true);
		// 网络图片屏蔽
		settings.setBlockNetworkImage(true);
		settings.setAllowFileAccess(true); // 允许访问文件
		settings.setDomStorageEnabled(true);
		// Two inner clients: the chrome client raises storage quotas and the view client handles
		// navigation, error retries and local image lookup.
		mWebView.setWebChromeClient(new SWWebChromeClient()); // 处理数据库与缓存配额
		mWebView.setWebViewClient(new SWWebViewClient()); // 重写部分方法

	}

	/**
	 * WebViewClient 控件
	 * 
	 * @ClassName: SWWebViewClient
	 * 
	 */
	class SWWebViewClient extends WebViewClient {

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Re-blocks network images at the start of each page so the earlier onPageFinished
			// unblocking does not carry over.
			WebSettings settings = view.getSettings();
			if (settings != null) {
				settings.setBlockNetworkImage(true);
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link inside this same WebView; returning true stops the system from
			// opening it elsewhere.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Images are allowed only once the page has finished, which also lets blocked images
			// load then.
			WebSettings settings = view.getSettings();
			if (settings != null) {
				settings.setBlockNetworkImage(false);
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Retry rule: the first error switches to cache-only and reloads the failing URL; a
			// second error while in cache-only mode restores the default mode and gives up, so the
			// retry happens once.
			view.stopLoading();
			if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY) {
				view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				return;
			}
			view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			view.loadUrl(failingUrl);
		}

		// 截获请求：图片优先从本地读取，本地没有时启动线程下载
		@SuppressWarnings("deprecation")
		public WebResourceResponse shouldInterceptRequest(final WebView view,
				String url) {

			// Loads images from the local folder for the current detail, or falls back to normal
			// loading.
			WebResourceResponse response;
			File file;
			FileInputStream fis;
			String imagName1 = "";
			try {
				String[] str = url.split("/");
				imagName1 = str[str.length - 1].split("\\.")[0];

			} catch (Exception e) {
			}

			// Matches the text anywhere in the URL, not only at the end, so a path containing
			// "png" in a folder name also goes through the local lookup.
			if (url.contains("jpg") || url.contains("png")
					|| url.contains("jpeg")) {
				try {

					File baseDir = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ ImageSaveUtils.NEWSDETAILWEB);
					// Expected local path is external storage + NEWSDETAILWEB + "/" + detail title
					// + "/" + name without extension; secondModel must already be set by
					// showInfoWeb.
					file = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ ImageSaveUtils.NEWSDETAILWEB
							+ "/"
							+ secondModel.getTitle() + "/" + imagName1);

					// Canonical path check: a title such as "../x" that would resolve outside the
					// detail-image folder is not opened and the request loads normally.
					if (!isInsideDir(baseDir, file)) {
						return super.shouldInterceptRequest(view, url);
					}

					// Throws when the file does not exist, which sends control to the download
					// branch below.
					fis = new FileInputStream(file);

					// Every local image is reported as image/png whatever its real extension; the
					// WebView takes ownership of the stream.
					response = new WebResourceResponse("image/png", "UTF-8",
							fis);

					// Setting the flag after a local hit means no download is started for the rest
					// of this page, even for later missing images.
					isOne = true;
					return response;

				} catch (Exception e) {

					// At most one SingletonBitmap is started per loaded detail page; showInfoWeb
					// resets the flag before each new page.
					if (!isOne) {

						// No download is started for an empty or null title, since the title names
						// the folder the images go into.
						if (secondModel.getTitle() != null
								&& !secondModel.getTitle().equals("")) {
							instance = new SingletonBitmap();
							instance.setData(url, mContext,
									secondModel.getTitle(), imagName1);
							instance.start();
						}
						isOne = true;
					}
				}
			}

			// Misses and non-image requests always get the default behaviour, so the page still
			// loads the image from the network this time.
			response = super.shouldInterceptRequest(view, url);

			return response;
		}
	}// end class

	/**
	 * Only a path strictly below baseDir passes: the separator suffix rejects baseDir itself and a
	 * sibling such as "news2" when the base is "news"; an IOException while resolving counts as
	 * outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	class SWWebChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Doubles the current database quota each time it is exceeded, for example 5 MB
			// becomes 10 MB.
			quotaUpdater.updateQuota(currentQuota * 2);// 数据库配额翻倍
		}

		// 应用缓存配额翻倍
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the requested size rather than doubling the old quota, so one increase
			// covers the request with room to spare.
			quotaUpdater.updateQuota(requiredStorage * 2);

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}// end class

	/**
	 * 设置标题等的字体颜色、字体大小、背景颜色
	 * 
	 * @param element
	 */
	private void initTextProp(Element element) {

		// Each property starts at its default and is overwritten only if parsing succeeds;
		// parseColor throws on a missing (null) or malformed value, so the default stays.
		mStudentNewsTitleColor = Color.BLACK;
		try {
			mStudentNewsTitleColor = android.graphics.Color.parseColor(element
					.getElementData().get("titleTextColor"));
		} catch (Exception e) {
		}
		mErrorText.setTextColor(mStudentNewsTitleColor);

		mStudentNewsTimeColor = Color.BLACK;
		try {
			mStudentNewsTimeColor = android.graphics.Color.parseColor(element
					.getElementData().get("releaseFontColor"));
		} catch (Exception e) {
		}

		mStudentNewsInfoColor = Color.BLACK;
		try {
			mStudentNewsInfoColor = android.graphics.Color.parseColor(element
					.getElementData().get("introFontColor"));
		} catch (Exception e) {
		}

		// Font sizes default to 16; Integer.parseInt throws on null or non-numeric text, leaving
		// the default.
		mStudentNewsTitleSize = 16;
		try {
			mStudentNewsTitleSize = Integer.parseInt(element.getElementData()
					.get("titleFontSize"));
		} catch (Exception e) {
		}
		mErrorText.setTextSize(mStudentNewsTitleSize);

		mStudentNewsTimeSize = 16;
		try {
			mStudentNewsTimeSize = Integer.parseInt(element.getElementData()
					.get("releaseFontSize"));
		} catch (Exception e) {
		}

		mStudentNewsInfoSize = 16;
		try {
			mStudentNewsInfoSize = Integer.parseInt(element.getElementData()
					.get("introFontSize"));
		} catch (Exception e) {
		}

		// transparentBGC wins over backgroundColor; Boolean.parseBoolean returns false for null or
		// any text other than "true", ignoring case, so a missing key means opaque.
		backgroundColor = Color.WHITE;
		boolean transparentBGC = false;
		try {
			transparentBGC = Boolean.parseBoolean(element.getElementData().get(
					"transparentBGC"));
		} catch (Exception e) {
		}
		if (transparentBGC) {
			backgroundColor = Color.TRANSPARENT;
		} else {
			try {
				backgroundColor = android.graphics.Color.parseColor(element
						.getElementData().get("backgroundColor"));
			} catch (Exception e) {
			}
		}

		// Any value other than "true" turns the detail pane off.
		try {
			showInfo = Boolean.parseBoolean(element.getElementData().get(
					"showInfo"));
		} catch (Exception e) {
		}
	}

	/**
	 * 设置RecyclerView布局样式,Adapter
	 * 
	 * @param element
	 */
	private void initRecyclerView(Element element) {

		// Column count for the grid: "3" gives three columns, while "0", "-2", a missing key or
		// non-numeric text all give one.
		try {
			line = Integer.parseInt(element.getElementData().get(
					"newsColumnCount"));
			if (line <= 0) {
				line = 1;
			}
		} catch (Exception e) {
			line = 1;
		}

		// The adapter is created around the current mNewsDatas list; later data arrives through
		// changeData in show.
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, line);
		mNewsRecyclerView.setLayoutManager(layoutManager);
		mNewsAdapter = new NewsRecyclerAdapter(R.layout.student_news_item,
				mContext, mNewsDatas);
		mNewsRecyclerView.setAdapter(mNewsAdapter);
		getNewsImage(element, line);
	}

	/* 设置每张图片的宽、高 */
	private void getNewsImage(Element element, int line) {
		// Configured sizes are halved: imagewidth "400" and imageheight "300" give 200 by 150; if
		// either key fails to parse, the values set so far are kept and checked below.
		try {
			studentNewsImageHeight = Integer.parseInt(element.getElementData()
					.get("imageheight")) / 2;
			studentNewsImageWidth = Integer.parseInt(element.getElementData()
					.get("imagewidth")) / 2;
		} catch (Exception e1) {
		}

		// Out-of-range sizes (zero, negative, or above 1920 after halving) switch to the fallback
		// path, which always derives the height from the width.
		if (studentNewsImageHeight <= 0 || studentNewsImageWidth <= 0
				|| studentNewsImageHeight > 1920
				|| studentNewsImageWidth > 1920) {

			try {
				studentNewsImageHeight = (int) (Float.parseFloat(element
						.getElementData().get("height"))
						* 2 / 5);
				studentNewsImageWidth = (int) (Float.parseFloat(element
						.getElementData().get("width"))
						* 2 / 5);
			} catch (Exception e) {
				try {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					studentNewsImageWidth = dm.widthPixels;
					studentNewsImageHeight = dm.heightPixels;// 缺省值为屏幕尺寸
				} catch (Exception ex) {
					studentNewsImageWidth = 720;
					studentNewsImageHeight = studentNewsImageWidth;
				}
			}

			// Height follows width by this ratio, so an element width of "1000" gives width 400
			// and height 400 / 1.777 = 225; the 720 fallback gives 405.
			studentNewsImageHeight = (int) (studentNewsImageWidth / 1.777);

		}

		transformation = new Transformation() {// 改变图片尺寸

			@Override
			public Bitmap transform(Bitmap bitmap) {
				int desiredWidth = studentNewsImageWidth;

				// A zero-width bitmap is returned unchanged, which avoids dividing by zero in the
				// ratio below.
				if (bitmap.getWidth() == 0) {
					return bitmap;
				}
				double aspectRadio = ((double) bitmap.getHeight())
						/ bitmap.getWidth();
				// Output height comes from the configured width, not from the bitmap, so every
				// image is stretched to the same frame; with width 200 the height is 112.
				int desiredHeight = (int) (desiredWidth / 1.77777);
				if (desiredHeight == 0 || desiredWidth == 0) {
					return bitmap;
				}
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
						desiredWidth, desiredHeight, false);
				// The source is recycled only when a new bitmap was made, because the platform can
				// return the same object when the size already matches.
				if (newBitmap != bitmap) {
					bitmap.recycle();
				}
				return newBitmap;
			}

			@Override
			public String key() {
				return "transformation" + " desiredWidth";
			}
		};

	}

	/**
	 * 事件Adapter
	 * 
	 * @ClassName: NewsRecyclerAdapter
	 * 
	 */
	class NewsRecyclerAdapter extends
			UniversalRecyclerAdapter<StudentNewsItemModel.SecondModel> {

		public NewsRecyclerAdapter(int itemID, Context context,
				List<cn.renleno.www.models.student.StudentNewsItemModel.SecondModel> datas) {
			super(itemID, context, datas);
		}

		@Override
		public void setContent(
				ViewHolder viewHolder,
				final StudentNewsItemModel.SecondModel data, int position) {
			// 设置item事件
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks do nothing unless the element is playing and a ProgramPlayer was
					// found in setElement.
					if (state == cn.renleno.www.playercomponents.components.util.State.PLAYING
							&& programPlayer != null) {

						// 判断一段时间内，多次点击
						Calendar calendar = Calendar.getInstance();
						long currentTime = calendar.getTimeInMillis();
						// With a 100 ms gap, a click at 1050 after one accepted at 1000 is ignored
						// (50 is not more than 100), while one at 1101 is accepted.
						if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
							lastClickTime = currentTime;
							programPlayer.showNewsDetail(data.getId(), true);
						}
						// This detail request runs on every playing click, outside the time check
						// above; it needs setStudentNewsList to have been called, and the result
						// comes back through showInfoWeb.
						if (showInfo) {
							if (infoll != null) {
								if (mWebView != null
										&& !TextUtils.isEmpty(data.getId())) {
									studentNewsList
											.getStudentNewsDetail(data.getId());
								}
							}
						}
					}
				}
			});

			/* 设置图片 */
			if (!(TextUtils.isEmpty(data.getCover()))) {
				// Cover URLs are used as given, with an empty prefix, and resized to the width and
				// height set in getNewsImage; the default picture shows while loading and on
				// error.
				String temp = "";
				Picasso.get()
						.load(temp + data.getCover())
						.resize(studentNewsImageWidth, studentNewsImageHeight)
						.placeholder(R.drawable.default_picture)
						.error(R.drawable.default_picture)
						.into((ImageView) viewHolder.getItemView().findViewById(
								R.id.student_news_image));
			} else {
				// Items without a cover show the default picture so a recycled row does not keep
				// another item's image.
				viewHolder.setImageResource(R.id.student_news_image,
						R.drawable.default_picture);
			}

			// 设置标题(文本，颜色，字体大小）
			viewHolder.setText(R.id.student_news_title, data.getTitle());
			viewHolder.setTextColor(R.id.student_news_title,
					mStudentNewsTitleColor);
			viewHolder.setTextSize(R.id.student_news_title, mStudentNewsTitleSize);
			// 设置时间：
			viewHolder.setText(R.id.student_news_time, data.getPublishTime());
			viewHolder.setTextColor(R.id.student_news_time, mStudentNewsTimeColor);
			viewHolder.setTextSize(R.id.student_news_time, mStudentNewsTimeSize);
			// 设置内容：
			viewHolder.setText(R.id.student_news_info, data.getDescription());
			viewHolder.setTextColor(R.id.student_news_info, mStudentNewsInfoColor);
			viewHolder.setTextSize(R.id.student_news_info, mStudentNewsInfoSize);

		}
	};

	/**
	 * 获取当前某学生通告的详情，回显到界面，提供给外部
	 * 
	 * @param obj
	 * @param url
	 */

	public void showInfoWeb(Object obj, String url) {
		// Casting obj, reading it and touching infoll all sit in one try, so with showInfo off
		// (null infoll) or a wrong object type the call does nothing visible and the error is
		// dropped.
		try {

			secondModel = (StudentNewsDetailModel.SecondModel) obj;

			// The two flips assume the list is showing when a detail arrives: list hidden, detail
			// shown.
			mNewsRecyclerView.setVisibility(mNewsRecyclerView.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);

			infoll.setVisibility(infoll.getVisibility() != View.VISIBLE ? View.VISIBLE
					: View.GONE);

			titleTextInfo.setTextColor(mStudentNewsTitleColor);
			titleTextInfo.setTextSize(mStudentNewsTitleSize);
			titleTextInfo.setText(secondModel.getTitle());
			// Clears the previous article first, then resets isOne so the image interceptor may
			// start one download for this new page.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			isOne = false;
			mWebView.loadDataWithBaseURL(url.split("/sw.aspx")[0],
					Utils.getHtmlData(secondModel.getContent()), "text/html",
					"utf-8", null);

		} catch (Exception e) {
		}
	}

}
