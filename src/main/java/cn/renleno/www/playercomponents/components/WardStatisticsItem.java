/*
 * Renders one ward statistic item either as a name and value row over a background ImageView, or
 * as a picture shown in that background view. setElement parses fonts, alignment, starting
 * visibilities and image shape. It applies text settings only when infoType is 信息, then passes in
 * a fresh standard Container2Item so the row becomes visible. setItemContent switches between the
 * text row for type standard and a Picasso-loaded picture for type img, using displaystyle and
 * contentstyle to hide the title or background when there is no text. While not stopped, doDraw
 * paints the view's drawing cache onto a supplied canvas, and release frees the bitmaps kept for
 * this.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.content.Context;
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

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.picasso.Picasso;

import java.io.File;

public class WardStatisticsItem extends BaseElementView {

	/**
	 * Last drawing cache taken in doDraw; release recycles it.
	 */
	private Bitmap bitmap = null;
	private LinearLayout mItemLayout;
	private TextView mTitleItem;
	private TextView mValueItem;
	private Bitmap mImageBitmap;
	State state = State.NONE;
	private ImageView mBackground;
	private boolean bold = false;
	private boolean italic = false;
	private boolean underline = false;
	private boolean strikeout = false;
	/**
	 * Wrapping mode of the value text, read in setTextProp: multiLine, singleLineTruncate or
	 * singleLineMarquee.
	 */
	private String textLine = "multiLine";
	private String position = "left";
	/**
	 * Chooses the placeholder and transform for img content, either default or circle; any other
	 * value loads no picture.
	 */
	private String imageshape = "default";
	private Context mContext;
	/**
	 * Set by setTextProp; stays white when textColor is missing or invalid.
	 */
	private int textColor = Color.WHITE;

	public WardStatisticsItem(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		// 背景
		mBackground = new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		back.setMargins(0, 0, 0, 0);
		addView(mBackground, back);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		// 容器
		mItemLayout = new LinearLayout(context);
		mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
		mItemLayout.setLayoutParams(params);
		// The row stays hidden until setItemContent or clearItemContent shows it.
		mItemLayout.setVisibility(View.GONE);

		// 名称项
		mTitleItem = new TextView(context);
		FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		paramsItemName.setMargins(0, 0, 0, 0);
		mTitleItem.setLayoutParams(paramsItemName);
		mTitleItem.setGravity(Gravity.CENTER_VERTICAL);
		// 值项
		mValueItem = new TextView(context);
		FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		paramsItemValue.setMargins(0, 0, 0, 0);
		mValueItem.setLayoutParams(paramsItemValue);
		mValueItem.setGravity(Gravity.CENTER_VERTICAL);
		mItemLayout.addView(mTitleItem);
		mItemLayout.addView(mValueItem);

		addView(mItemLayout);
	}

	/**
	 * 在使用本类前需要用element初始化参数
	 * @param element
	 *            元素
	 */
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		this.element = element;
		// parseElementData reads this.element, so the assignment above has to come first.
		parseElementData();
		// A fresh item of type standard makes setItemContent show the row at once; for any other
		// infoType the title text, colour, size and wrapping are left at the TextView defaults.
		Container2Item con = new Container2Item();
		con.setType("standard");
		String infoType = element.getElementData().get("infoType");
		if("信息".equals(infoType)){
			setTextProp(element.getElementData());
			setItemContent(con);
		}else{
			setItemContent(con);
		}
	}

	/**
	 * Applies the title text, colour, size and wrapping mode; missing or bad values keep white, 40
	 * and multiLine, and the exception is printed or logged.
	 */
	@SuppressLint("ResourceAsColor")
	private void setTextProp(ElementData elementData) {
		String displayText = elementData.get("displayText");
		try {
		     textColor = Color.parseColor(elementData.get("textColor"));
		} catch (Exception exp) {
			ThrowableExtension.printStackTrace(exp);
		}
		float size = 40;
		try {
			size = Float.parseFloat(elementData.get("fontSize"));
		} catch (Exception exp) {
			ComponentLogWriter.getLogWriter().log(exp);
		}
		try {
			int  backColor = Color.parseColor(elementData.get("backgroundColor"));
		} catch (Exception exp) {
			ComponentLogWriter.getLogWriter().log(exp);
		}
		try {	//换行方式
			// An empty or missing textLine falls back to multiLine, which keeps the TextView's
			// normal wrapping.
			textLine = elementData.get("textLine");
		    if (TextUtils.isEmpty(textLine)){
		    	textLine = "multiLine";
		    }
		} catch (Exception exp) {
			ComponentLogWriter.getLogWriter().log(exp);
		}
		mTitleItem.setText(displayText);
		mTitleItem.setTextColor(textColor);
		mTitleItem.setTextSize(size);

		mValueItem.setTextColor(textColor);
		mValueItem.setTextSize(size);
		// Only the value text is switched to a single line; any textLine other than the three
		// known modes leaves it wrapping.
		if(!"multiLine".equalsIgnoreCase(textLine)){	//不是多行显示，只显示一行
			if("singleLineTruncate".equalsIgnoreCase(textLine)){    //省略
				mValueItem.setSingleLine();
				mValueItem.setEllipsize(TextUtils.TruncateAt.END);
			}else if("singleLineMarquee".equalsIgnoreCase(textLine)){
				mValueItem.setSingleLine();
				mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// A repeat limit of -1 makes the marquee scroll forever, and the marquee only runs
				// while the view is selected, which is why setSelected(true) follows.
				mValueItem.setMarqueeRepeatLimit(-1);
				mValueItem.setSelected(true);
			}
		}
	}
	/**
	 * Resets the item to an empty state. The row is shown, title and background visibility follow
	 * the style settings alone without checking content, the background colour and image file are
	 * applied again, and the value text and image are cleared.
	 */
	public void clearItemContent(){
		mItemLayout.setVisibility(View.VISIBLE);
		try {
			if ("visiblewithcontent".equals(element.getElementData().get(
					"displaystyle"))) {
				mTitleItem.setVisibility(View.GONE);
			} else {
				mTitleItem.setVisibility(View.VISIBLE);
			}
		} catch (Exception exp) {
		}

		try {
			if ("visiblewithcontent".equals(element.getElementData().get(
					"contentstyle"))) {
				mBackground.setVisibility(View.GONE);
			} else {
				mBackground.setVisibility(View.VISIBLE);
			}
		} catch (Exception exp) {
		}
		setTellerBackground(element);

		mValueItem.setText("");
		// Resource id 0 removes the current image drawable from the background view; its
		// background colour stays.
		mBackground.setImageResource(0);
	}
	/**
	 * A null item hides the row. Otherwise, when contentstyle is visiblewithcontent, the
	 * background is hidden while the item's text is empty, and the type then decides between text
	 * and picture. Any other type changes only that background visibility.
	 */
	public void setItemContent(Container2Item con) {
		if(con == null){
			mItemLayout.setVisibility(View.GONE);
		}else{
			try {
				if ("visiblewithcontent".equals(element.getElementData().get("contentstyle"))
						&& TextUtils.isEmpty(con.getText())){
					mBackground.setVisibility(View.GONE);
				}else{
					mBackground.setVisibility(View.VISIBLE);
				}
			} catch (Exception exp) {
			}
			// Here the title is hidden only when displaystyle is visiblewithcontent and the text
			// is empty, so an empty item then shows neither label nor value.
			if ("standard".equals(con.getType())) {
				mItemLayout.setVisibility(View.VISIBLE);
				try {
					if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))
							&& TextUtils.isEmpty(con.getText())){
						mTitleItem.setVisibility(View.GONE);
					}else{
						mTitleItem.setVisibility(View.VISIBLE);
					}
					setTellerBackground(element);
					// The background is applied again before the text so the colour and image file
					// match the current element data.
					mValueItem.setText(con.getText());
					"btnState".equals(con.getBindContent());
				} catch (Exception exp) { 
				}
			} else if ("img".equals(con.getType())) {
				mItemLayout.setVisibility(View.GONE);
				try { // 通过 Picasso 异步加载图片
					// The item text is the picture source. An empty text loads the bundled
					// placeholder drawable directly, and a failed load falls back to the same
					// drawable.
					if ("default".equals(imageshape)) {
						if(!TextUtils.isEmpty(con.getText())){
							Picasso.get()
									.load(con.getText())
									.placeholder(R.drawable.headimage)
									.error(R.drawable.headimage)
									.transform(
											Utils.getTransformation(mBackground))
									.into(mBackground);
						}else{
							Picasso.get()
										.load(R.drawable.headimage)
										.transform(
												Utils.getTransformation(mBackground))
										.into(mBackground);
								
							}
					} else if ("circle".equals(imageshape)) {
						if(!TextUtils.isEmpty(con.getText())){
							Picasso.get()
									.load(con.getText())
									.placeholder(R.drawable.headimagecircle)
									.error(R.drawable.headimagecircle)
									.transform(
											Utils.getCircleTransformation(mBackground))
									.into(mBackground);
						}else{
							Picasso.get()
										.load(R.drawable.headimagecircle).
										transform(
												Utils.getCircleTransformation(mBackground))
										.into(mBackground);
						}
					}
				} catch (Exception exp) {
					ThrowableExtension.printStackTrace(exp);
					ComponentLogWriter.getLogWriter().log(exp);
				}
			}
		}
	}

	/**
	 * Same colour-then-image steps as the background code elsewhere: a parse failure keeps the
	 * current colour, and a background file is loaded only if it exists under the data provider's
	 * file prefix, resized to the element's size.
	 */
	private void setTellerBackground(Element element) {
		// 背景图片和颜色
		String backSrc = element.getElementData().get("background");
		try {
			@SuppressLint("ResourceAsColor")
			int backColor = Color.parseColor(element.getElementData()
					.get("backgroundColor"));
			mBackground.setBackgroundColor(backColor);
		} catch (Exception exp) {
		}
		if (!TextUtils.isEmpty(backSrc)) {
			String filepath = this.element.getDataProvider().getFilePrefix() + backSrc;
			File headFile = new File(filepath);
			if (headFile.exists()) {
				Picasso.get().load(headFile)
						.resize(element.width, element.height).into(mBackground);
			}
		}
	}

	/**
	 * Reads text style, alignment, starting visibilities and image shape from the element data;
	 * each group has its own try, so one failing lookup does not stop the rest.
	 */
	private void parseElementData() {
		ElementData elementData = element.getElementData();
		try {
			bold = Boolean.parseBoolean(elementData.get("bold"));
			italic = Boolean.parseBoolean(elementData.get("italic"));
			underline = Boolean.parseBoolean(elementData.get("underline"));
			strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
			position = elementData.get("position");
		} catch (Exception e) {

		}
		try {
			Typeface font = Typeface.SANS_SERIF;
			int tf = font.getStyle();
			if (bold) {
				tf = tf | Typeface.BOLD;
			}
			if (italic) {
				tf = tf | Typeface.ITALIC;
			}
			mTitleItem.setTypeface(Typeface.create(font, tf));
			mTitleItem.getPaint().setUnderlineText(underline);
			mTitleItem.getPaint().setStrikeThruText(strikeout);

			mValueItem.setTypeface(Typeface.create(font, tf));
			mValueItem.getPaint().setUnderlineText(underline);
			mValueItem.getPaint().setStrikeThruText(strikeout);
			// Any position other than center or right falls back to left; a null position throws
			// here and leaves the row gravity unchanged.
			if (position.equalsIgnoreCase("center")) {
				mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			} else if (position.equalsIgnoreCase("right")) {
				mItemLayout.setGravity(Gravity.RIGHT);
			} else {
				mItemLayout.setGravity(Gravity.LEFT);
			}
		} catch (Exception e) {

		}

		// Only visible and visiblewithcontent change the title; any other value keeps its current
		// visibility, and a null value throws into the empty catch.
		try {
			String displaystyle = elementData.get("displaystyle");
			if (displaystyle.equals("visible")) {
				mTitleItem.setVisibility(View.VISIBLE);
			} else if (displaystyle.equals("visiblewithcontent")) {
				mTitleItem.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
		try {
			String contentstyle = elementData.get("contentstyle");
			if (contentstyle.equals("visible")) {
				mBackground.setVisibility(View.VISIBLE);
			} else if (contentstyle.equals("visiblewithcontent")) {
				mBackground.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
		try {
			imageshape = elementData.get("imageshape");
			if (TextUtils.isEmpty(imageshape)) {
				imageshape = "default";
			}
		} catch (Exception e) {
			// The fallback runs if the lookup throws or returns a missing or empty value.
			imageshape = "default";
		}
	}

	@Override
	public void play() {
		// Play shows the view; doDraw stops painting once stop has set STOPED.
		setVisibility(View.VISIBLE);
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		// Recycled bitmaps are set to null so a second release skips them; children are removed
		// last.
		try {
			if (mImageBitmap != null) {
				mImageBitmap.recycle();
				mImageBitmap = null;
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			removeAllViews();
		} catch (Exception exp) {
			ThrowableExtension.printStackTrace(exp);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

	/**
	 * Copies this view's rendered content onto an external canvas. Drawing caches are turned on
	 * for the view and its visible children. The cache bitmap is then drawn, scaled into a
	 * rectangle at the view's window position and sized by its layout params, and the caches are
	 * turned off again. Example: position (100, 50) with a layout size of 300 by 80 gives the
	 * target rectangle (100, 50, 400, 130).
	 */
	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED) {
				setDrawingCacheEnabled(true);
				if (mBackground.getVisibility() == View.VISIBLE) {
					mBackground.setDrawingCacheEnabled(true);
				}
				if (mItemLayout.getVisibility() == View.VISIBLE) {
					mItemLayout.setDrawingCacheEnabled(true);
				}
				// Stored in the field that release later recycles.
				bitmap = getDrawingCache();
				if (bitmap != null) {
					ViewGroup.LayoutParams layoutParams = getLayoutParams();
					int[] location = new int[2];
					getLocationInWindow(location);
					Rect destRect = new Rect(location[0], location[1],
							location[0] + layoutParams.width, location[1]
									+ layoutParams.height);
					Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
							.getHeight());
					canvas.drawBitmap(bitmap, rect, destRect, new Paint());
					setDrawingCacheEnabled(false);
					if (mBackground.getVisibility() == View.VISIBLE) {
						mBackground.setDrawingCacheEnabled(false);
					}
					if (mItemLayout.getVisibility() == View.VISIBLE) {
						mItemLayout.setDrawingCacheEnabled(false);
					}
				}
			}
		} catch (Exception exp) {
			ComponentLogWriter.getLogWriter().log(exp);
		}
	}

	@Override
	public Element getElement() {
		// Returns the element assigned in setElement.
		return this.element;
	}

}
