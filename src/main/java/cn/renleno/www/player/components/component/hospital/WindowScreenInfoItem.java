/*
 * Renders one cell of the window screen: either a picture, or a text row made of a fixed label
 * (displayText) followed by a value, over an optional background colour or image. setElement reads
 * the text styling and picks the mode. An element with windowScreenInfoItemType becomes a text
 * cell; one without it becomes a picture cell showing the "tip" item's image. WindowScreenInfo
 * then pushes values through setItemContent. play, pause and stop only change visibility and the
 * state that doDraw checks.
 */
package cn.renleno.www.player.components.component.hospital;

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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.utils.BitmapUtil;

import com.squareup.picasso.Picasso;

import java.io.File;

public class WindowScreenInfoItem extends BaseElementView {
	private Context mContext;

	private ImageView mBackground;
	private ImageView mTellerItemPicture;

	private LinearLayout mTellerItemLayout;

	private TextView mTellerItemName;
	private TextView mTellerItemValue;

	/**
	 * Style flags read in parseElementData and applied to both the label and the value.
	 */
	private boolean bold = false;
	private boolean italic = false;
	private boolean underline = false;
	private boolean strikeout = false;
	/**
	 * Horizontal alignment of the text row; parseElementData replaces it with the element's
	 * "position" value.
	 */
	private String position = "left";

	private Bitmap bitmap = null;

	State state = State.NONE;

	/**
	 * Bitmap decoded from a value string, kept so that release can recycle it.
	 */
	private Bitmap mImageBitmap;

	private SharedPreferences mPreferences;

	public WindowScreenInfoItem(Context context) {
		super(context);
		mContext = context;
		mPreferences = context.getSharedPreferences("evaluate", 0);

		initView(context);
	}

	/**
	 * Children stack in the order they are added: background image, then text row, then picture on
	 * top. The row and the picture start GONE until setItemContent picks one of them.
	 */
	private void initView(Context context) {

		mBackground = new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(0x00000000);
		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		back.setMargins(0, 0, 0, 0);
		addView(mBackground, back);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mTellerItemLayout = new LinearLayout(context);
		mTellerItemLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTellerItemLayout.setLayoutParams(params);
		mTellerItemLayout.setVisibility(View.GONE);

		FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsImg.setMargins(0, 0, 0, 0);

		mTellerItemPicture = new ImageView(context);
		mTellerItemPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mTellerItemPicture.setLayoutParams(paramsImg);
		mTellerItemPicture.setVisibility(View.GONE);

		mTellerItemName = new TextView(context);
		FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsItemName.setMargins(0, 0, 0, 0);

		mTellerItemName.setLayoutParams(paramsItemName);
		mTellerItemName.setGravity(Gravity.CENTER_VERTICAL);

		mTellerItemValue = new TextView(context);
		FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsItemValue.setMargins(0, 0, 0, 0);

		mTellerItemValue.setLayoutParams(paramsItemValue);
		mTellerItemValue.setGravity(Gravity.CENTER_VERTICAL);

		mTellerItemLayout.addView(mTellerItemName);
		mTellerItemLayout.addView(mTellerItemValue);

		addView(mTellerItemLayout);
		addView(mTellerItemPicture);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		this.element = element;

		// Must run first: it styles the text views and reads the element that setItemContent and
		// setTellerBackground use.
		parseElementData();

		// A text cell starts with an empty value; a picture cell loads its default tip image.
		if ((!TextUtils.isEmpty(element.getElementData().get(
				"windowScreenInfoItemType")))) {
			setTextProp(element.getElementData());
			setItemContent(false, "", false, 0, false);
		} else {
			setItemContent(true, "", false, 0, true);
		}
	}

	/**
	 * White and size 40 are the fallbacks when textColor or fontSize is missing or malformed. The
	 * label text is set only here; later updates change only the value view. The one-argument
	 * setTextSize takes scaled pixels.
	 */
	private void setTextProp(ElementData elementData) {
		String displayText = elementData.get("displayText");
		int textColor = Color.WHITE;

		try {
			textColor = Color.parseColor(elementData.get("textColor"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		float fontSize = 40f;

		try {
			fontSize = Float.parseFloat(elementData.get("fontSize"));
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}

		mTellerItemName.setText(displayText);
		mTellerItemName.setTextColor(textColor);
		mTellerItemName.setTextSize(fontSize);

		mTellerItemValue.setTextColor(textColor);
		mTellerItemValue.setTextSize(fontSize);
	}

	/**
	 * @param isImg
	 *            是否是图片类型
	 * @param value
	 *            根据类型选择：文本/图片地址
	 * @param isStar
	 *            暂时用不到
	 * @param star
	 *            暂时用不到
	 * @param isDefault
	 *            选中的value是默认的图片或者其他
	 */
	public void setItemContent(boolean isImg, String value, boolean isStar,
			int star, boolean isDefault) {
		if (isImg) {
			if (isDefault) {
				// The default picture comes from the "tip" item. If there is no tip item, the
				// method returns and visibility is left as it was. An empty src hides all three
				// layers.
				ItemData findItemData = ElementHelper.findItemData("tip",
						element);

				if (findItemData == null) {
					return;
				}

				String src = findItemData.get("src");

				if (TextUtils.isEmpty(src)) {
					mTellerItemLayout.setVisibility(View.GONE);
					mBackground.setVisibility(View.GONE);
					mTellerItemPicture.setVisibility(View.GONE);
					return;
				}

				String url = element.getDataProvider().getFilePrefix() + src;

				File file = new File(url);
				// If the file is missing, the picture view keeps its previous image but is still
				// made visible below.
				if (file.exists()) {
					Picasso.get().load(file).into(mTellerItemPicture);
				}
			} else {
				try {
					// A failed conversion is logged, and the picture view is still shown.
					mImageBitmap = BitmapUtil.stringToBitmap(value);
					mTellerItemPicture.setImageBitmap(mImageBitmap);
				} catch (Exception e) {
					e.printStackTrace();
					PlayerLogWriter.getLogWriter().log(e);
				}
			}

			mTellerItemLayout.setVisibility(View.GONE);
			mBackground.setVisibility(View.GONE);
			mTellerItemPicture.setVisibility(View.VISIBLE);
		} else {
			// Text mode hides the picture, shows the row and the background, and refreshes the
			// background from the element data on every update.
			mTellerItemPicture.setVisibility(View.GONE);
			mTellerItemLayout.setVisibility(View.VISIBLE);

			mBackground.setVisibility(View.VISIBLE);

			setTellerBackground(element);
			
			// 换行符处理
			if(value.contains("\\n"))
				value = value.replaceAll("\\\\n", "\n");

			mTellerItemValue.setText(value);
		}
	}

	/**
	 * Same switch as setItemContent, but Picasso loads the picture from value as a path or URL,
	 * and text is shown without line-break conversion.
	 */
	public void setClassItemContent(boolean isImg, String value) {
		if (isImg) {
			try {
				Picasso.get().load(value).into(mTellerItemPicture);
			} catch (Exception e) {
				e.printStackTrace();
				PlayerLogWriter.getLogWriter().log(e);
			}

			mTellerItemLayout.setVisibility(View.GONE);
			mBackground.setVisibility(View.GONE);
			mTellerItemPicture.setVisibility(View.VISIBLE);
		} else {
			mTellerItemPicture.setVisibility(View.GONE);
			mTellerItemLayout.setVisibility(View.VISIBLE);

			mBackground.setVisibility(View.VISIBLE);

			setTellerBackground(element);

			mTellerItemValue.setText(value);
		}
	}

	/**
	 * Reads data from the passed element but takes the file prefix from the field; setItemContent
	 * and setClassItemContent both pass the field itself.
	 */
	private void setTellerBackground(Element element) {
		String src = element.getElementData().get("background");

		try {
			int backgroundColor = Color.parseColor(element.getElementData()
					.get("backgroundColor"));
			mBackground.setBackgroundColor(backgroundColor);
		} catch (Exception e) {

		}

		if (TextUtils.isEmpty(src)) {
			return;
		}

		String url = this.element.getDataProvider().getFilePrefix() + src;
		File file = new File(url);

		if (!file.exists()) {
			return;
		}

		Picasso.get().load(file).into(mBackground);
	}

	private void parseElementData() {
		ElementData data = element.getElementData();

		try {
			// Boolean.parseBoolean returns false for null or any text other than "true" (case
			// ignored), so missing flags give plain text.
			bold = Boolean.parseBoolean(data.get("bold"));
			italic = Boolean.parseBoolean(data.get("italic"));
			underline = Boolean.parseBoolean(data.get("underline"));
			strikeout = Boolean.parseBoolean(data.get("strikeout"));
			position = data.get("position");
		} catch (Exception e) {
		}

		try {
			// Starts from the normal style of SANS_SERIF and ORs in the flags; bold plus italic
			// gives BOLD_ITALIC.
			Typeface font = Typeface.SANS_SERIF;
			int style = font.getStyle();
			if (bold) {
				style |= Typeface.BOLD;
			}
			if (italic) {
				style |= Typeface.ITALIC;
			}

			mTellerItemName.setTypeface(Typeface.create(font, style));
			mTellerItemName.getPaint().setUnderlineText(underline);
			mTellerItemName.getPaint().setStrikeThruText(strikeout);

			mTellerItemValue.setTypeface(Typeface.create(font, style));
			mTellerItemValue.getPaint().setUnderlineText(underline);
			mTellerItemValue.getPaint().setStrikeThruText(strikeout);

			// Aligns the whole row, label and value together; any other value means left. A null
			// position throws here and is caught below, so the fonts are still applied but the
			// gravity is not.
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

	@Override
	public void play() {
		setVisibility(View.VISIBLE);

		state = State.PLAYING;
	}

	@Override
	public void pause() {
		// Only records the state; the content stays visible and doDraw still draws it.
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);

		state = State.STOPED;
	}

	@Override
	public void release() {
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean topMost() {
		return false;
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state == State.STOPED) {
				return;
			}
			setDrawingCacheEnabled(true);
			if (mBackground.getVisibility() == View.VISIBLE) {
				mBackground.setDrawingCacheEnabled(true);
			}
			if (mTellerItemLayout.getVisibility() == View.VISIBLE) {
				mTellerItemLayout.setDrawingCacheEnabled(true);
			}
			if (mTellerItemPicture.getVisibility() == View.VISIBLE) {
				mTellerItemPicture.setDrawingCacheEnabled(true);
			}

			bitmap = getDrawingCache();
			if (bitmap != null) {
				ViewGroup.LayoutParams params = getLayoutParams();
				int[] location = new int[2];
				getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1],
						location[0] + params.width,
						location[1] + params.height);
				Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
				setDrawingCacheEnabled(false);
				if (mBackground.getVisibility() == View.VISIBLE) {
					mBackground.setDrawingCacheEnabled(false);
				}
				if (mTellerItemLayout.getVisibility() == View.VISIBLE) {
					mTellerItemLayout.setDrawingCacheEnabled(false);
				}
				if (mTellerItemPicture.getVisibility() == View.VISIBLE) {
					mTellerItemPicture.setDrawingCacheEnabled(false);
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
}
