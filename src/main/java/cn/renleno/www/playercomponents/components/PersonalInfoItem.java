/*
 * Shows one personal-info field inside a program player, either as a full-screen picture or as a
 * horizontal row of a label and a value over an optional background colour or image. setElement
 * must run first: it stores the element, applies font style and alignment from its data, and picks
 * the starting mode through setItemContent. When "bindcontent" is "introduce", a WebView is placed
 * in the row and hides the value text, and later values are loaded into it as HTML. Callers then
 * push content through setItemContent or setClassItemContent. doDraw copies this view's drawing
 * cache onto a supplied canvas, and release recycles the held bitmaps and destroys the web view.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PersonalInfoItem extends BaseElementView {

	private Context mContext;
	private ImageView mTellerItemPicture;
	private LinearLayout mTellerItemLayout;
	private TextView mTellerItemName;
	private TextView mTellerItemValue;
	private ImageView mBackground;
	

	private SharedPreferences mPreferences;
	
	/**
	 * Last drawing-cache bitmap taken in doDraw; release recycles it.
	 */
	private Bitmap bitmap=null;

	/**
	 * 当前播放状态
	 */
	State state = State.NONE;
	
	/**
	 * Text style flags and row alignment, filled by parseElementData and applied to both the label
	 * and the value.
	 */
	private boolean bold = false;
	private boolean italic = false;
	private boolean underline = false;
	private boolean strikeout = false;
	private String position = "left";// center,right
	/**
	 * When set, setItemContent sends the value into the web view as HTML instead of into the value
	 * TextView.
	 */
	private boolean newIntroduce; 
	/**
	 * Bitmap decoded from the value string in full-screen mode; kept so that release can recycle
	 * it.
	 */
	private Bitmap mImageBitmap;

	public PersonalInfoItem(Context context) {
		super(context);
		mContext = context;
		mPreferences = mContext.getSharedPreferences("evaluate", Activity.MODE_PRIVATE);
		initView(context);
	}

	/**
	 * Builds the child views in drawing order: the background ImageView first so it sits beneath
	 * everything, then the label/value row, then the picture on top. The row and the picture start
	 * GONE until setItemContent chooses which one to show.
	 */
	private void initView(Context context) {
		
		// 背景
		mBackground = new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		back.setMargins(0, 0, 0, 0);
		addView(mBackground, back);
		FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mTellerItemLayout  = new LinearLayout(context);
		mTellerItemLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTellerItemLayout.setLayoutParams(ps);
		mTellerItemLayout.setVisibility(GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		// 图片
		mTellerItemPicture = new ImageView(context);
		mTellerItemPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mTellerItemPicture.setLayoutParams(params);
		mTellerItemPicture.setVisibility(GONE);
        // 名称
		mTellerItemName = new TextView(context);
		FrameLayout.LayoutParams btparams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
		btparams.setMargins(0, 0, 0, 0);
		mTellerItemName.setLayoutParams(btparams);
		mTellerItemName.setGravity(Gravity.TOP);
		// 文本
		mTellerItemValue = new TextView(context);
		FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
		param1.setMargins(0, 0, 0, 0);
		mTellerItemValue.setLayoutParams(param1);
		mTellerItemValue.setGravity(Gravity.TOP);
		mTellerItemLayout.addView(mTellerItemName);
		mTellerItemLayout.addView(mTellerItemValue);
		
		
		addView(mTellerItemLayout);
		addView(mTellerItemPicture);
	}
	
	/**
	 * 设置item值
	 * 
	 */
	@Override
	public void setElement(Element element) {
		// The element is stored before parseElementData and setItemContent, because both read it.
		super.setElement(element);
		this.element = element;
		parseElementData();
		// With no "personalInfoType", the label text is styled and the row is shown with an empty
		// value. Otherwise the full-screen picture is shown, loaded from the "tip" item.
		if(TextUtils.isEmpty(element.getElementData().get("personalInfoType")))  {
			setTextProp(element.getElementData());			
			//显示加载默认界面
			setItemContent(false, "", false, 0,false);
		} else  {
			setItemContent(true, "", false, 0,true);				
		}
		// Any failure here, such as missing element data, is swallowed, and the view then stays
		// without a web view.
		try {
			newIntroduce = Boolean.parseBoolean(element.getElementData().get("newIntroduce"));
			newIntroduce = true;
			if("introduce".equals(element.getElementData().get("bindcontent")) && newIntroduce) {
            	// serverUrl is kept because setItemContent later derives the HTML base URL from
            	// it.
            	serverUrl = Utils.getDownloadServerWebUri(mContext);
            	initWeb(mContext);
            }  
		} catch(Exception e){
		}
	}
	/**
	 * 字体与字体颜色,
	 * 
	 * @param elementData
	 */
	private void setTextProp(ElementData elementData) {
		// Missing or unparseable values keep the defaults of white and 40. For example, a null
		// "fontSize" makes Float.parseFloat throw, so 40 is used, in scaled pixels. The label gets
		// "displayText", while the value only takes the colour and size.
		String text = elementData.get("displayText");
		int color = Color.WHITE;
		try {
			color = Color.parseColor(elementData.get("textColor"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		float size = 40f;
		try {
			size = Float.parseFloat(elementData.get("fontSize"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		mTellerItemName.setText(text);
		mTellerItemName.setTextColor(color);
		mTellerItemName.setTextSize(size);
		mTellerItemValue.setTextColor(color);
		mTellerItemValue.setTextSize(size);
	}
	/**
	 * 设置显示的名称与图标,
	 */
	public void setItemContent(boolean fullScreen,String name,boolean haved,int num,boolean loadDefault) {
		if (fullScreen) {
			if(loadDefault){
				ItemData item = Utils.findItemData("tip", element);
				if(item == null){
					mTellerItemLayout.setVisibility(GONE);
					mBackground.setVisibility(GONE);
					mTellerItemPicture.setVisibility(GONE); 
					return;
				}
				String src = item.get("src");
				if(TextUtils.isEmpty(src)){
					mTellerItemLayout.setVisibility(GONE);
					mBackground.setVisibility(GONE);
					mTellerItemPicture.setVisibility(GONE); 
					return;
				}
				String defaultImagePath = element.getDataProvider().getFilePrefix()+ src;
				File fimage = new File(defaultImagePath);
				// If the file is missing, the picture keeps whatever it showed before and is still
				// made visible below.
				if(fimage.exists()){
					Picasso.get().load(fimage).into(mTellerItemPicture);
				}
			}else{
				try {
					mImageBitmap = Utils.stringToBitmap(name);
					mTellerItemPicture.setImageBitmap(mImageBitmap);
				} catch (Exception e) {
					e.printStackTrace();
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			mTellerItemLayout.setVisibility(GONE);
			mBackground.setVisibility(GONE);
			mTellerItemPicture.setVisibility(VISIBLE); 
			
		} else {
			mTellerItemPicture.setVisibility(GONE);
			mTellerItemLayout.setVisibility(VISIBLE);
			mBackground.setVisibility(VISIBLE);  
			setTellerBackground(element);
			try {
				if(newIntroduce && "introduce".equals(element.getElementData().get("bindcontent"))){
					if(mWebView!=null){
						 // The page is blanked and its history cleared before the new HTML loads,
						 // so the previous item's page is not kept behind it.
						 mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);  
						 mWebView.clearHistory();   
						 // The base URL is the server URL cut before "/sw.aspx". For example,
						 // "a/b/sw.aspx?q=1" becomes "a/b", and relative links in the HTML resolve
						 // against it. Without "/sw.aspx", the whole URL is used.
						 mWebView.loadDataWithBaseURL(serverUrl.split("/sw.aspx")[0], Utils.getHtmlData(name), "text/html", "utf-8",null);
					}	
				}else{
					mTellerItemValue.setText(name);
				}
			} catch (Exception e) {
				// Any failure on the web path, such as a null serverUrl, falls back to plain value
				// text.
				mTellerItemValue.setText(name);
			}
		}
		
	}
	
	/**
	 * 设置显示的名称与图标,
	 */
	public void setClassItemContent(boolean fullScreen,String name) {
		if (fullScreen) {
			try {
				Glide.with(mContext).load(name).into(mTellerItemPicture);
			} catch (Exception e) {
				e.printStackTrace();
				ComponentLogWriter.getLogWriter().log(e);
			}
			mTellerItemLayout.setVisibility(GONE);
			mBackground.setVisibility(GONE);
			mTellerItemPicture.setVisibility(VISIBLE); 
		} else {
			mTellerItemPicture.setVisibility(GONE);
			mTellerItemLayout.setVisibility(VISIBLE);
			mBackground.setVisibility(VISIBLE);
			setTellerBackground(element);
			mTellerItemValue.setText(name);
		}
		
	}
	
	/**
	 * 获取显示背景图片
	 *  
	 */
	private void setTellerBackground(Element element) {
		// The colour is set first and the image is drawn over it, stretched by FIT_XY. A missing
		// or invalid colour throws inside parseColor and leaves the previous colour.
		String background = element.getElementData().get("background");
		try {
			int color_int = Color.parseColor(element.getElementData().get("backgroundColor"));
			mBackground.setBackgroundColor(color_int);    
		} catch(Exception e) { 
		}
		if (TextUtils.isEmpty(background))
			return;
		String defaultImagePath = this.element.getDataProvider()
				.getFilePrefix() + background;
		File f = new File(defaultImagePath);
		if (!f.exists())
			return;
		Picasso.get().load(f).into(mBackground); 
	}
	
	/**
	 * Boolean.parseBoolean yields false for null or for anything but "true" in any case. If
	 * "position" is missing, the alignment check below throws after the typefaces are set, so the
	 * row keeps its previous gravity.
	 */
	private void parseElementData(){
		ElementData elementData = element.getElementData();
		
		try{
			bold = Boolean.parseBoolean(elementData.get("bold"));
			italic = Boolean.parseBoolean(elementData.get("italic"));
			underline = Boolean.parseBoolean(elementData.get("underline"));
			strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
			position = elementData.get("position");
		}catch(Exception ex){}
		try{
			

        	//设置字体
            Typeface tf = Typeface.SANS_SERIF;
            // Bold and italic are ORed into the sans-serif base style. For example, both set gives
            // BOLD|ITALIC = 1|2 = 3, which is bold italic.
            int style = tf.getStyle();
            if(bold)
            {
            	style |= Typeface.BOLD;
            }
            if(italic)
            {
            	style |= Typeface.ITALIC;
            }
            mTellerItemName.setTypeface(Typeface.create(tf,style));
            mTellerItemName.getPaint().setUnderlineText(underline);
            mTellerItemName.getPaint().setStrikeThruText(strikeout); 
            
            mTellerItemValue.setTypeface(Typeface.create(tf,style));
            mTellerItemValue.getPaint().setUnderlineText(underline);
            mTellerItemValue.getPaint().setStrikeThruText(strikeout); 
            
            // Any value other than "center" or "right" aligns the row to the left.
            if(position.equalsIgnoreCase("center"))
	    		mTellerItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    	else if(position.equalsIgnoreCase("right"))
	    		mTellerItemLayout.setGravity(Gravity.RIGHT);
	    	else
	    		mTellerItemLayout.setGravity(Gravity.LEFT);
		}catch(Exception ex){
			
		}
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		// The state field is what doDraw reads; only STOPED suppresses drawing.
		state = State.PLAYING;
	}
	
	
	@Override
	public void pause() {
		state = State.PAUSED;
	}
	
	/**
	 * 终止当前播放
	 */
	@Override
	public void stop() {
		setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		// The order matters: bitmaps are recycled first, then the web view is blanked, detached
		// from its parent and destroyed. A failure at any step skips the remaining steps.
		try {
			
			if (mImageBitmap != null) {
				mImageBitmap.recycle();
				mImageBitmap = null;
			}
			
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			
			if (mWebView != null) {
				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				mWebView.clearHistory();
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
				mWebView.destroy();
				mWebView = null;
			}
			 
			removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean topMost() {
		// Always reports this element as top-most.
		return true;
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED) {
				setDrawingCacheEnabled(true);   
				if(mBackground.getVisibility() == View.VISIBLE)
					mBackground.setDrawingCacheEnabled(true);
				if(mTellerItemLayout.getVisibility() == View.VISIBLE)
					mTellerItemLayout.setDrawingCacheEnabled(true); 
				if(mTellerItemPicture.getVisibility() == View.VISIBLE)
					mTellerItemPicture.setDrawingCacheEnabled(true); 
				bitmap = getDrawingCache(); 
				if (bitmap != null) {
					ViewGroup.LayoutParams p = getLayoutParams();

					int[] location = new int[2];
					getLocationInWindow(location);
					Rect dstRect = new Rect(location[0], location[1], location[0] + p.width, location[1]
							+ p.height);
					Rect orginRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					canvas.drawBitmap(bitmap, orginRect, dstRect, new Paint());
					setDrawingCacheEnabled(false); // 停止缓存
					if(mBackground.getVisibility() == View.VISIBLE)
						mBackground.setDrawingCacheEnabled(false);
					if(mTellerItemLayout.getVisibility() == View.VISIBLE)
						mTellerItemLayout.setDrawingCacheEnabled(false); 
					if(mTellerItemPicture.getVisibility() == View.VISIBLE)
						mTellerItemPicture.setDrawingCacheEnabled(false); 
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e); 
		}
	}

	/**
	 * Created by initWeb and null otherwise; setItemContent checks for null before loading HTML.
	 */
	private WebView mWebView;  
	private String serverUrl = ""; 
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWeb(Context context) {
		if (mWebView != null) {
			try {
				mWebView.stopLoading();
				mWebView.pauseTimers();
				mWebView.destroyDrawingCache();
				mWebView.freeMemory();
				mTellerItemLayout.removeView(mWebView);
				mWebView.destroy();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			mWebView = null;
		} 
		mWebView = new WebView(context);
		mWebView.resumeTimers();
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mTellerItemLayout.addView(mWebView, lparams);
		
		WebSettings webSettings = mWebView.getSettings(); 
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setEnableSmoothTransition(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setUseWideViewPort(true);				
		webSettings.setLoadWithOverviewMode(true);   
		// Network images stay blocked until the page finishes, and the view client unblocks them
		// there.
		webSettings.setBlockNetworkImage(true); 	
		webSettings.setAllowFileAccess(true);  	
		webSettings.setDomStorageEnabled(true);				

		mWebView.setWebChromeClient(new SWWebChromeClientNotice());
		mWebView.setWebViewClient(new SWWebViewClientNotice());
		
		mTellerItemValue.setVisibility(GONE); 
	}
	 /**
	  * Handles page events: images are blocked again at each page start and unblocked at finish,
	  * so text renders before images load.
	  */
	 class SWWebViewClientNotice extends WebViewClient {
 
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        	super.doUpdateVisitedHistory(view, url, isReload); 
        }
        
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap){
             WebSettings webSettings = webView.getSettings();
             if(webSettings!=null)
            	 webSettings.setBlockNetworkImage(true);
             super.onPageStarted(webView, s, bitmap);
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
        	super.onLoadResource(view, url); 
        }
        
		// 在当前WebView中打开链接
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			view.loadUrl(url); 
			return false;  
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			WebSettings webSettings = view.getSettings();
			if (webSettings != null)
				webSettings.setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}
		// 出错时改用缓存重新加载
		@Override
		public void onReceivedError(WebView webView, int i, String s, String s2) {
			webView.stopLoading(); 
			if (webView.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				return;
			}
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			webView.loadUrl(s2);
		}
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	};
	/**
	 * Grants storage growth on request by doubling. For example, a 5 MB database quota becomes 10
	 * MB, and app-cache space becomes twice the amount needed.
	 */
	class SWWebChromeClientNotice extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(currentQuota * 2); 
		}
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(spaceNeeded * 2); 
		}
		@Override
	    public void onProgressChanged(WebView view, int progress) { 
	        super.onProgressChanged(view, progress);
	    }
	};

	
}
