/*
 * Shows one labelled field of a table row: a title TextView and a value TextView side by side over
 * a background ImageView, plus an auto-scrolling web view that replaces the text pair for long
 * introduction text. setElement reads the element's data to style the text and to set alignment,
 * visibility rules and image shape, then calls setItemContent. setItemContent switches between the
 * text row, a Picasso-loaded picture in the background view and the web view, depending on the
 * item's type. play, pause and stop drive the web view's scrolling and the shared state field, and
 * doDraw uses that state to copy the view's drawing cache onto an outside canvas until it is
 * stopped.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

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
import cn.renleno.www.playercomponents.components.util.view.AutoScrollWebview;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;

public class TableAttrItem extends BaseElementView {
	private TextView mTitleItem;
	private TextView mValueItem;
	private ImageView mBackground;
	private LinearLayout mItemLayout;
	private AutoScrollWebview autoScrollWebview;
	private Context mContext;
	/**
	 * Holds the last drawing-cache bitmap taken in doDraw so that release can recycle it.
	 */
	private Bitmap bitmap = null;
	private Bitmap mImageBitmap;
	/**
	 * Set by play, pause and stop; doDraw skips its copy only while this is STOPED.
	 */
	State state = State.NONE;

	private boolean bold = false;
	private boolean italic = false;
	private boolean underline = false;
	private boolean strikeout = false;
	/**
	 * Horizontal alignment of the title/value row; parseElementData maps center and right, and any
	 * other value gives left.
	 */
	private String position = "left";
	/**
	 * Value wrapping mode read in setTextProp: multiLine, singleLineTruncate or singleLineMarquee.
	 */
	private String textLine = "multiLine";
	private String imageshape = "default"; // default:圆角 circle:圆形

	public TableAttrItem(Context context) {
		super(context);
		this.mContext = context;
		this.initView(context);
	}

	/**
	 * Stacks three children in this FrameLayout in add order, so later ones draw on top: the
	 * full-size background image, the horizontal title/value row, then the web view. The row and
	 * the web view start GONE, and setItemContent decides which one shows.
	 */
	private void initView(Context context) {
		mBackground = new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		back.setMargins(0, 0, 0, 0);
		addView(mBackground, back);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mItemLayout = new LinearLayout(context);
		mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
		mItemLayout.setLayoutParams(params);
		mItemLayout.setVisibility(View.GONE);

		mTitleItem = new TextView(context);
		FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsItemName.setMargins(0, 0, 0, 0);
		mTitleItem.setLayoutParams(paramsItemName);
		mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

		mValueItem = new TextView(context);
		FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsItemValue.setMargins(0, 0, 0, 0);
		mValueItem.setLayoutParams(paramsItemValue);
		mValueItem.setGravity(Gravity.CENTER_VERTICAL);
		mItemLayout.addView(mTitleItem);
		mItemLayout.addView(mValueItem);
		super.addView(mItemLayout);

		autoScrollWebview = new AutoScrollWebview(context);
		FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		paramsAutoScroll.setMargins(0, 0, 0, 0);
		autoScrollWebview.setLayoutParams(paramsAutoScroll);
		autoScrollWebview.setVisibility(View.GONE);
		super.addView(autoScrollWebview);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		this.element = element;
		// parseElementData runs first so fonts, alignment and imageshape are set before any
		// content is shown; the item passed below is an empty standard item, which makes the text
		// row visible with no value text.
		parseElementData();
		Container2Item container2Item = new Container2Item();
		container2Item.setType("standard");
		// Text colour, size and title come from the data only when infoType equals this literal;
		// otherwise the title keeps no text and default TextView styling.
		if ("\u4fe1\u606f".equals(element.getElementData().get(
				"infoType"))) {
			setTextProp(element.getElementData());
			this.setItemContent(container2Item);
		} else {
			this.setItemContent(container2Item);
		}
		// 设置图片
		setTellerBackground(element);
	}

	/**
	 * Parse failures fall back to defaults: opaque white (0xffffffff) when textColor is missing or
	 * is not a colour string, and 40 when fontSize is not a float. fontSize goes to setTextSize,
	 * which treats it as sp.
	 */
	private void setTextProp(ElementData elementData) {
		String displayText = elementData.get("displayText");
		int textColor = 0xffffffff;
		try {
			textColor = Color.parseColor(elementData.get("textColor"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		float fontSize = 40;
		try {
			fontSize = Float.parseFloat(elementData.get("fontSize"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try {
			this.textLine = elementData.get("textLine");
			if (TextUtils.isEmpty(this.textLine)) {
				this.textLine = "multiLine";
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		mTitleItem.setText(displayText);
		mTitleItem.setTextColor(textColor);
		mTitleItem.setTextSize(fontSize);

		mValueItem.setTextColor(textColor);
		mValueItem.setTextSize(fontSize);
		// multiLine or any unknown mode leaves the value wrapping normally; singleLineMarquee
		// makes it one line that scrolls with no repeat limit (-1), and setSelected(true) lets the
		// marquee run without focus.
		if (!"multiLine".equalsIgnoreCase(textLine)) {
			if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
				mValueItem.setSingleLine();
				mValueItem.setEllipsize(TextUtils.TruncateAt.END);
			} else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
				mValueItem.setSingleLine();
				mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				mValueItem.setMarqueeRepeatLimit(-1);
				mValueItem.setSelected(true);
			}
		}

		// The cast truncates, so a fontSize of 40.5 gives the web view 40.
		autoScrollWebview.setDefaultFontSize((int) fontSize);
	}

	/**
	 * Resets to an empty text row: hides the web view, applies the displaystyle and contentstyle
	 * rules as if no content were present, reapplies the background, then blanks the value. The
	 * empty catch blocks let the remaining steps run even if a lookup throws.
	 */
	public void clearItemContent() {
		mItemLayout.setVisibility(View.VISIBLE);
		autoScrollWebview.setVisibility(View.GONE);
		try {
			if ("visiblewithcontent".equals(element
					.getElementData().get(
							"displaystyle"))) {
				mTitleItem.setVisibility(View.GONE);
			} else {
				mTitleItem.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {

		}

		try {
			if ("visiblewithcontent".equals(element
					.getElementData().get(
							"contentstyle"))) {
				mBackground.setVisibility(View.GONE);
			} else {
				mBackground.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {

		}
		setTellerBackground(element);
		mValueItem.setText("");
	}

	/**
	 * Chooses the display by item type: standard, and call with callType 0, fill the value text;
	 * img loads a picture into the background view; introduction shows the web view. Any other
	 * type, or call with a nonzero callType, changes only the background visibility. A null item
	 * hides the text row but leaves the web view as it was.
	 */
	public void setItemContent(Container2Item container2Item) {
		if (container2Item == null) {
			mItemLayout.setVisibility(View.GONE);
		} else {
			try {
				// With contentstyle visiblewithcontent the background is hidden only while the
				// item text is empty; for example, text "" hides it and text "A12" shows it.
				if ("visiblewithcontent".equals(element
						.getElementData().get(
								"contentstyle"))
						&& TextUtils.isEmpty(container2Item.getText())) {
					mBackground.setVisibility(View.GONE);
				} else {
					mBackground.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {

			}
			// The standard and call branches behave the same: with displaystyle visiblewithcontent
			// the title is hidden while the value text is empty.
			if ("standard".equals(container2Item.getType())) {
				mItemLayout.setVisibility(View.VISIBLE);
				autoScrollWebview.setVisibility(View.GONE);
				try {
					if ("visiblewithcontent".equals(element
							.getElementData().get(
									"displaystyle"))
							&& TextUtils.isEmpty(container2Item.getText())) {
						mTitleItem.setVisibility(View.GONE);
					} else {
						mTitleItem.setVisibility(View.VISIBLE);
					}

					Utils.setText(mValueItem, container2Item.getText());
				} catch (Exception e) {

				}
			} else if ("call".equals(container2Item.getType())
					&& (container2Item.getCallType() == 0)) {
				mItemLayout.setVisibility(View.VISIBLE);
				autoScrollWebview.setVisibility(View.GONE);
				try {
					if ("visiblewithcontent".equals(element
							.getElementData().get(
									"displaystyle"))
							&& TextUtils.isEmpty(container2Item.getText())) {
						mTitleItem.setVisibility(View.GONE);
					} else {
						mTitleItem.setVisibility(View.VISIBLE);
					}
					Utils.setText(mValueItem, container2Item.getText());
				} catch (Exception e) {

				}
			} else if ("img".equals(container2Item.getType())) {
				// Both text views and the web view are hidden here, so the picture in mBackground
				// is all that shows. The item text is used as the image URL, and the head image
				// drawable shows while loading, on error and when the URL is empty.
				mItemLayout.setVisibility(View.GONE);
				autoScrollWebview.setVisibility(View.GONE);
				try {
					// An unknown imageshape matches neither branch, so no image is loaded.
					if ("default".equals(imageshape)) {
						if (!TextUtils.isEmpty(container2Item.getText())) {
							Picasso.get()
									.load(container2Item.getText())
									.placeholder(R.drawable.headimage)
									.error(R.drawable.headimage)
									.transform(
											Utils.getTransformation(mBackground))
									.into(mBackground);
						} else {
							Picasso.get()
									.load(R.drawable.headimage)
									.transform(
											Utils.getTransformation(mBackground))
									.into(mBackground);
						}
					} else if ("circle".equals(imageshape)) {
						if (!TextUtils.isEmpty(container2Item.getText())) {
							Picasso.get()
									.load(container2Item.getText())
									.placeholder(R.drawable.headimagecircle)
									.error(R.drawable.headimagecircle)
									.transform(
											Utils.getCircleTransformation(mBackground))
									.into(mBackground);
						} else {
							Picasso.get()
									.load(R.drawable.headimagecircle)
									.transform(
											Utils.getCircleTransformation(mBackground))
									.into(mBackground);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ComponentLogWriter.getLogWriter().log(e);
				}
			} else if ("introduction".equals(container2Item
					.getType())) {
				mItemLayout.setVisibility(View.GONE);
				try {
					autoScrollWebview.setVisibility(View.VISIBLE);
					// An element background file, if one exists, is loaded into mBackground again
					// and replaces any picture an earlier img item put there.
					setTellerBackground(element);
					autoScrollWebview.setText(container2Item.getText());
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Applies backgroundColor as the view's background colour, which is skipped when the value is
	 * absent or cannot be parsed. When background names a file that exists under the data
	 * provider's file prefix, that file is loaded as the image, scaled to the element's width and
	 * height. A missing file leaves the current image untouched.
	 */
	private void setTellerBackground(Element element) {
		String src = element.getElementData().get("background");
		try {
			int backgroundColor = Color.parseColor(element.getElementData()
					.get("backgroundColor"));
			mBackground.setBackgroundColor(backgroundColor);
		} catch (Exception e) {

		}

		if (!TextUtils.isEmpty(src)) {
			// The prefix and src are joined with no separator, so src must already be relative to
			// the prefix; for example, prefix /data/x/ and src a.png give /data/x/a.png.
			String url = this.element.getDataProvider().getFilePrefix() + src;
			File file = new File(url);
			if (file.exists()) {
				Picasso.get().load(file).resize(element.width,element.height).into(mBackground);
			}
		}

	}

	/**
	 * 根据model中的属性设置显示效果
	 */
	private void parseElementData() {
		// Each group sits in its own try, so one missing or malformed key skips only that group.
		// Boolean.parseBoolean gives false for anything but a case-insensitive "true", including
		// null.
		ElementData data = element.getElementData();
		try {
			bold = Boolean.parseBoolean(data.get("bold"));
			italic = Boolean.parseBoolean(data.get("italic"));
			underline = Boolean.parseBoolean(data.get("underline"));
			strikeout = Boolean.parseBoolean(data.get("strikeout"));
			position = data.get("position");
		} catch (Exception e) {

		}
		try {
			Typeface font = Typeface.SANS_SERIF;
			// SANS_SERIF has style NORMAL (0), so bold and italic together give 0|1|2 = 3,
			// BOLD_ITALIC. The same typeface and paint flags go to both the title and the value.
			int style = font.getStyle();
			if (bold)
				style |= Typeface.BOLD;
			if (italic)
				style |= Typeface.ITALIC;
			mTitleItem.setTypeface(Typeface.create(font, style));
			mTitleItem.getPaint().setUnderlineText(underline);
			mTitleItem.getPaint().setStrikeThruText(strikeout);

			mValueItem.setTypeface(Typeface.create(font, style));
			mValueItem.getPaint().setUnderlineText(underline);
			mValueItem.getPaint().setStrikeThruText(strikeout);
			if (position.equalsIgnoreCase("center"))
				mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			else if (position.equalsIgnoreCase("right"))
				mItemLayout.setGravity(Gravity.RIGHT);
			else
				mItemLayout.setGravity(Gravity.LEFT);
		} catch (Exception e) {

		}

		try {
			String displaystyle = data
					.get("displaystyle");
			// Only the exact values visible and visiblewithcontent change the title; any other
			// value keeps its current visibility, and a missing key throws and is ignored.
			if (displaystyle.equals("visible")) {
				mTitleItem.setVisibility(View.VISIBLE);
			} else if (displaystyle.equals("visiblewithcontent")) {
				mTitleItem.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

		try {
			String contentstyle = data
					.get("contentstyle");
			if (contentstyle.equals("visible")) {
				mBackground.setVisibility(View.VISIBLE);
			} else if (contentstyle.equals("visiblewithcontent")) {
				mBackground.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

		try {
			imageshape = data
					.get("imageshape");
			// A missing imageshape falls back to default, which selects the rounded transformation
			// in setItemContent.
			if (imageshape == null)
				imageshape = "default";
		} catch (Exception e) {
			imageshape = "default";
		}

	}

	@Override
	public void play() {
		// Makes the view visible and starts the web view scrolling; pause stops scrolling but
		// keeps the view shown, and stop also hides it with GONE.
		setVisibility(View.VISIBLE);
		state = State.PLAYING;
		autoScrollWebview.startScroll();
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		autoScrollWebview.stopScroll();
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		state = State.STOPED;
		autoScrollWebview.stopScroll();
	}

	@Override
	public void release() {
		// Stops scrolling, recycles any bitmaps still held and removes all children; exceptions
		// are printed rather than thrown.
		autoScrollWebview.stopScroll();
		try {
			if (mImageBitmap != null) {
				mImageBitmap.recycle();
				mImageBitmap = null;
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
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

	@Override
	public void doDraw(Canvas canvas) {
		// Copies this view onto an outside canvas: drawing caches are switched on, the cached
		// bitmap is drawn at the view's window position stretched to its layout width and height,
		// then caching is switched off again. Caching is turned off only when a bitmap was
		// produced.
		try {
			if (state != State.STOPED) {
				this.setDrawingCacheEnabled(true);
				if (mBackground.getVisibility() == View.VISIBLE) {
					mBackground.setDrawingCacheEnabled(true); // 开启缓存，拿到img标签内的图片背景
				}
				if (mItemLayout.getVisibility() == View.VISIBLE) {
					mItemLayout.setDrawingCacheEnabled(true);
				}

				bitmap = this.getDrawingCache();// 获取当前view的bitmap对象
				if (bitmap != null) {

					ViewGroup.LayoutParams params = this.getLayoutParams();
					int[] location = new int[2];
					this.getLocationInWindow(location);
					// The destination is the window location plus the layout size; for example,
					// location (100, 50) with params 300x80 gives the rect from 100,50 to 400,130.
					Rect destRect = new Rect(location[0], location[1],
							location[0] + params.width, location[1]
									+ params.height);
					Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
							bitmap.getHeight());
					canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());

					this.setDrawingCacheEnabled(false);
					if (mBackground.getVisibility() == View.VISIBLE) {
						mBackground.setDrawingCacheEnabled(false); // 关闭缓存
					}
					if (mItemLayout.getVisibility() == View.VISIBLE) {
						mItemLayout.setDrawingCacheEnabled(false);
					}
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

	}
	
	@Override
	public Element getElement(){
		return this.element;
	}
}
