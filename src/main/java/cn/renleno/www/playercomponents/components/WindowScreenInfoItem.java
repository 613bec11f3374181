/*
 * Shows one labelled field or one picture for an element. A horizontal row holds a caption text
 * and a value text over a background image or colour, and a separate picture view covers the same
 * area. setElement reads styling from the element data and then either shows the row with an empty
 * value or loads the default "tip" picture. Later calls to setItemContent or setClassItemContent
 * fill in the value and switch modes by toggling the visibility of the three children. play, pause
 * and stop record a State, and doDraw uses it to decide whether to copy the view's drawing cache
 * onto an outside canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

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

import com.squareup.picasso.Picasso;

import java.io.File;

public class WindowScreenInfoItem extends BaseElementView{
	private Context mContext;
	private SharedPreferences mPreferences;
	/**
	 * Bitmap decoded from the string value in setItemContent's non-default image path; release
	 * recycles it.
	 */
	private Bitmap mImageBitmap;
	private ImageView mBackground;
	private ImageView mTellerItemPicture;
	private LinearLayout mTellerItemLayout;
	private TextView mTellerItemName;
	private TextView mTellerItemValue;
	/**
	 * Last drawing cache taken in doDraw, kept here so release can recycle it.
	 */
	private Bitmap bitmap=null;
	public WindowScreenInfoItem(Context context) {
		super(context);
		this.mContext = context;
		mPreferences = mContext.getSharedPreferences("evaluate", Context.MODE_PRIVATE);
		initView(context);
	}
	/**
	 * Children are added in z order: the full-size background first, then the text row, then the
	 * picture last so it draws on top. The row and the picture start GONE until setItemContent
	 * picks a mode.
	 */
	private void initView(Context context){
		mBackground=new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams back=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		back.setMargins(0, 0, 0, 0);
		this.addView(mBackground, back);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mTellerItemLayout = new LinearLayout(context);
		mTellerItemLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTellerItemLayout.setLayoutParams(params);
		mTellerItemLayout.setVisibility(View.GONE);
		FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		paramsImg.setMargins(0, 0, 0, 0);
		mTellerItemPicture = new ImageView(context);
		// CENTER_INSIDE only scales an image down, keeping its aspect ratio, and centres it.
		mTellerItemPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mTellerItemPicture.setLayoutParams(paramsImg);
		mTellerItemPicture.setVisibility(View.GONE);
		
		mTellerItemName= new TextView(context);
		// Both texts wrap their content, so the value sits directly after the caption in the row.
		FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		paramsItemName.setMargins(0, 0, 0, 0);
		mTellerItemName.setLayoutParams(paramsItemName);
		mTellerItemName.setGravity(Gravity.CENTER_VERTICAL);
		
		mTellerItemValue= new TextView(context);
		FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		paramsItemValue.setMargins(0, 0, 0, 0);
		mTellerItemValue.setLayoutParams(paramsItemValue);
		mTellerItemValue.setGravity(Gravity.CENTER_VERTICAL);
		
		
		mTellerItemLayout.addView(mTellerItemName);
		mTellerItemLayout.addView(mTellerItemValue);
	
		this.addView(mTellerItemLayout);
		this.addView(mTellerItemPicture);
	}
	@Override
	public void setElement(Element element) {
		// parseElementData reads this.element, so the element must be stored before it runs; the
		// text styling it sets is then kept by setTextProp.
		super.setElement(element);
		this.element = element;
		parseElementData();
		// A non-empty "windowScreenInfoItemType" selects text mode with an empty value; otherwise
		// the default "tip" picture is shown.
		if (!TextUtils.isEmpty(element.getElementData().get("windowScreenInfoItemType"))) {
					setTextProp(element.getElementData());
					setItemContent(false, "", false, 0, false);
		}else {
					setItemContent(true, "", false, 0, true);
		}
	}
	private boolean bold = false, italic = false, underline = false, strikeout = false;
	private String position = "left";
	/**
	 * A missing or unparsable colour or size falls back to white and 40. For example, fontSize
	 * "32" gives 32, because setTextSize(float) uses sp units. The value text gets the same colour
	 * and size, but its text arrives later through setItemContent.
	 */
	private void setTextProp(ElementData elementData) {
		String displayText=elementData.get("displayText");
		int textColor=0xFFFFFFFF;
		try {
			textColor = Color.parseColor(elementData.get("textColor"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		float fontSize=40f;
		try {
			fontSize= Float.parseFloat(elementData.get("fontSize"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		mTellerItemName.setText(displayText);
		mTellerItemName.setTextColor(textColor);
		mTellerItemName.setTextSize(fontSize);
		
		mTellerItemValue.setTextColor(textColor);
		mTellerItemValue.setTextSize(fontSize);
	}
	/**
	 * isImg picks picture mode or text mode. In picture mode, isDefault loads the "tip" item's src
	 * file under the data provider's file prefix; otherwise value is decoded into a bitmap by
	 * Utils.stringToBitmap.
	 */
	public void setItemContent(boolean isImg, String value, boolean isStar, int star, boolean isDefault) {
		if (isImg) {
			if (isDefault) {
				ItemData findItemData = Utils.findItemData("tip",element);
				// With no "tip" item, the method returns before any visibility changes, so the
				// previous mode stays on screen.
				if (findItemData==null) {
					return;
				}
				String src = findItemData.get("src");
				// An empty src hides all three children, so the element shows nothing.
				if (TextUtils.isEmpty(src)) {
					mTellerItemLayout.setVisibility(View.GONE);
					mBackground.setVisibility(View.GONE);
					mTellerItemPicture.setVisibility(View.GONE);
					return;
				}
				String url=element.getDataProvider().getFilePrefix()+src;
				File file = new File(url);
				// When the file is absent, the picture keeps its previous image but is still made
				// visible below.
				if(file.exists()){
					Picasso.get().load(file).into(mTellerItemPicture);
				}
			}else {
				try {
					mImageBitmap = Utils.stringToBitmap(value);
					mTellerItemPicture.setImageBitmap(mImageBitmap);
				} catch (Exception e) {
					e.printStackTrace();
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			mTellerItemLayout.setVisibility(View.GONE);
			mBackground.setVisibility(View.GONE);
			mTellerItemPicture.setVisibility(View.VISIBLE);
		}else {
			mTellerItemPicture.setVisibility(View.GONE);
			mTellerItemLayout.setVisibility(View.VISIBLE);
			mBackground.setVisibility(View.VISIBLE);
			// Text mode reapplies the background on every call, so changes to the element's
			// background data take effect here.
			setTellerBackground(element);
			
			// Turn escaped "\n" sequences into real line breaks
			if(value.contains("\\n"))
				value = value.replaceAll("\\\\n", "\n");
			mTellerItemValue.setText(value);
		}
	}
	/**
	 * Works like setItemContent, except that an image value goes straight to Picasso as a path or
	 * URI string, and text is set without converting escaped line breaks.
	 */
	public void setClassItemContent(boolean isImg, String value) {
		if(isImg){
			try {
				Picasso.get().load(value).into(mTellerItemPicture);
			} catch (Exception e) {
				e.printStackTrace();
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			mTellerItemLayout.setVisibility(View.GONE);
			mBackground.setVisibility(View.GONE);
			mTellerItemPicture.setVisibility(View.VISIBLE);
		}else{
			mTellerItemPicture.setVisibility(View.GONE);
			mTellerItemLayout.setVisibility(View.VISIBLE);
			mBackground.setVisibility(View.VISIBLE);
			setTellerBackground(element);
			mTellerItemValue.setText(value);
		}
	}
	/**
	 * The colour is applied first and the image second, so a loaded image covers the colour. A
	 * missing or invalid colour is ignored and the earlier background colour stays. That colour is
	 * transparent from initView.
	 */
	private void setTellerBackground(Element element) {
		String src = element.getElementData().get("background");
		try {
			int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
			mBackground.setBackgroundColor(backgroundColor);
		} catch (Exception e) {
		}
		if(!TextUtils.isEmpty(src)){
			String url=this.element.getDataProvider().getFilePrefix()+src;
			File file = new File(url);
			if(file.exists()){
				Picasso.get().load(file).into(mBackground);
			}
		}
	}
	/**
	 * Boolean.parseBoolean is true only for "true" in any case, and false for null, so missing
	 * flags mean plain text.
	 */
	private void parseElementData() {
		ElementData data = element.getElementData();
		try {
			bold = Boolean.parseBoolean(data.get("bold"));
			italic = Boolean.parseBoolean(data.get("italic"));
			underline = Boolean.parseBoolean(data.get("underline"));
			strikeout = Boolean.parseBoolean(data.get("strikeout"));
			// position is read after the flags, so the flags are already set even when this lookup
			// throws.
			position = data.get("position");

		} catch (Exception e) {
		}

		try {
			Typeface tf = Typeface.SANS_SERIF;
			int style = tf.getStyle();
			// SANS_SERIF has style 0 (normal). Bold and italic together give BOLD|ITALIC = 3,
			// which is BOLD_ITALIC.
			if (bold) {
				style |= Typeface.BOLD;
			}
			if (italic) {
				style |= Typeface.ITALIC;
			}
			mTellerItemName.setTypeface(Typeface.create(tf, style));
			mTellerItemName.getPaint().setUnderlineText(underline);
			mTellerItemName.getPaint().setStrikeThruText(strikeout);
			
			mTellerItemValue.setTypeface(Typeface.create(tf, style));
			mTellerItemValue.getPaint().setUnderlineText(underline);
			mTellerItemValue.getPaint().setStrikeThruText(strikeout);
			// position is matched ignoring case. Any value other than center or right left-aligns
			// both texts, because the gravity is applied to the row that holds them.
			if (position.equalsIgnoreCase("center")) {
				mTellerItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			} else if (position.equalsIgnoreCase("right")) {
				mTellerItemLayout.setGravity(Gravity.RIGHT);
			} else {
				mTellerItemLayout.setGravity(Gravity.LEFT);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Read by doDraw to skip drawing once stopped.
	 */
	State state = State.NONE;
	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}
	@Override
	public void stop() {
		this.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			if (mImageBitmap != null) {
				mImageBitmap.recycle();
				mImageBitmap = null;
			}
			if (bitmap!=null) {
				bitmap.recycle();
				bitmap=null;
			}
			this.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

	// Renders this view via its drawing cache onto the given canvas at its window position
	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED) {
				// The cache is enabled on this view and on each visible child before the snapshot
				// is taken.
				this.setDrawingCacheEnabled(true);
				if (mBackground.getVisibility()==View.VISIBLE) {
					mBackground.setDrawingCacheEnabled(true);
				}
				if (mTellerItemLayout.getVisibility()==View.VISIBLE) {
					mTellerItemLayout.setDrawingCacheEnabled(true);
				}
				if (mTellerItemPicture.getVisibility()==View.VISIBLE) {
					mTellerItemPicture.setDrawingCacheEnabled(true);
				}
				bitmap=this.getDrawingCache();
				// When no cache could be built, nothing is drawn.
				if (bitmap!=null) {
					ViewGroup.LayoutParams params = getLayoutParams();
					int[] position = new int[2];
					this.getLocationInWindow(position);
					// The destination uses the layout size, so the cache bitmap is scaled into
					// that box. For example, at window position (100,50) with a 300x80 layout, the
					// box is Rect(100,50,400,130).
					Rect destRect = new Rect(position[0], position[1], position[0] + params.width, position[1] + params.height);
					Rect srcRect = new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight());
					canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
					
					// Turning caching off afterwards discards the cache, so the next doDraw
					// rebuilds it from the current content.
					this.setDrawingCacheEnabled(false);
					if (mBackground.getVisibility()==View.VISIBLE) {
						mBackground.setDrawingCacheEnabled(false);
					}
					if (mTellerItemLayout.getVisibility()==View.VISIBLE) {
						mTellerItemLayout.setDrawingCacheEnabled(false);
					}
					if (mTellerItemPicture.getVisibility()==View.VISIBLE) {
						mTellerItemPicture.setDrawingCacheEnabled(false);
					}
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
}
