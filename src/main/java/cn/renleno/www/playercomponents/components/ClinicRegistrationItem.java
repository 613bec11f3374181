/*
 * Renders one registration item as a background image layer with a hidden horizontal row of title
 * text, value text and an optional checkbox stacked on top of it. setElement reads the element's
 * style data, builds an empty "standard" item, and asks the owning ClinicRegistrationContainer to
 * fill it through setItemContent or clearItemContent. Each of those reads "displaystyle" and
 * "contentstyle" again to decide whether the title and the background show. doDraw copies the
 * view's drawing cache onto an outside canvas while the item is not stopped. Taps are reported
 * through OnBtnStateClickListener or forwarded to the ProgramPlayer.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ClinicRegistrationItem extends BaseElementView {

    private Context mContext;
    private ImageView mBackground;
    private Bitmap mImageBitmap;
    private TextView mTitleItem;
    private TextView mValueItem;
	/**
	 * Holds the last drawing-cache bitmap taken in doDraw, and is recycled in release.
	 */
	private Bitmap bitmap;
	private boolean bold = false;
	private boolean italic = false;
	private boolean underline = false;
	private boolean strikeout = false;
	private String textLine = "multiLine";
	private String position = "left";
	/**
	 * Set by play, pause and stop; doDraw skips drawing only in the STOPED state.
	 */
	State state = State.NONE;
	/**
	 * Only "default" and "circle" load an image in the "img" branch of setItemContent; any other
	 * shape leaves the background untouched.
	 */
	private String imageshape = "default";
	/**
	 * Opaque white, kept when "textColor" fails to parse in setTextProp.
	 */
	private int textColor = 0xffffffff;

	/**
	 * Starts GONE and is shown only once setItemContent or clearItemContent runs, so an item with
	 * no content draws just its background.
	 */
	private LinearLayout mItemLayout;

	ImageView checkBox; //选择框
	View checkBoxView;

	private OnBtnStateClickListener onBtnStateClickListener;
    public ClinicRegistrationItem(Context context) {
        super(context);
		bitmap = null;
        mContext = context;
        initView(context);
    }
    
    /**
     * The background is added first so it sits beneath the text row in the FrameLayout.
     */
    private void initView(Context context) {
 		mBackground = new ImageView(context);
         mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
         mBackground.setBackgroundColor(Color.TRANSPARENT);
         FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
                 LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
         back.setMargins(0, 0, 0, 0);
         this.addView(mBackground, back);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mItemLayout = new LinearLayout(context);
		mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
		mItemLayout.setLayoutParams(params);
		mItemLayout.setVisibility(GONE);

         mTitleItem = new TextView(context);
         FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
                 LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
         paramsItemName.setMargins(0, 0, 0, 0);
         mTitleItem.setLayoutParams(paramsItemName);
         mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

		mValueItem = new TextView(context);
		FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		paramsItemValue.setMargins(0, 0, 0, 0);
		mValueItem.setLayoutParams(paramsItemValue);
		mValueItem.setGravity(Gravity.CENTER_VERTICAL);

		// 选择框
		checkBoxView = LayoutInflater.from(context).inflate(R.layout.chechbox_item, null);
		checkBox = checkBoxView.findViewById(R.id.checkbox);
		checkBoxView.setVisibility(GONE);

		mItemLayout.addView(mTitleItem);
		mItemLayout.addView(mValueItem);
		// Children are added in this order, so the checkbox always follows the value text in the
		// row.
		mItemLayout.addView(checkBoxView);

		this.addView(mItemLayout);
    }
    
    @Override
    public void setElement(Element e) {
    	// parseElementData reads element, so the field has to be assigned before that call.
    	super.setElement(e);
        element = e;
    	parseElementData();

        // Starts with type "standard" and no text, so setItemContent shows the row with an empty
        // value and applies the "visiblewithcontent" hiding rules.
        Container2Item dynImageItem = new Container2Item();
        dynImageItem.setType("standard");

        // Only "信息" items get the font size, color and line mode from setTextProp; other items
        // keep the TextView defaults.
        if ("信息".equals(e.getElementData().get("infoType"))) {
            setTextProp(e.getElementData());
            setItemContent(dynImageItem);
        } else {
            setItemContent(dynImageItem);
        }

  	  	ClinicRegistrationContainer container = Utils.findClinicRegistrationContainerByElement(e);
        if (container != null) {
            // The container may replace the placeholder content right away, so this runs after the
            // local defaults are set.
            container.updateItemContent(this);
        }

		String bindcontent = e.getElementData().get("bindcontent");
		// This listener is set on the same row as the "btnState" listener in setItemContent;
		// whichever is set last replaces the other.
		if (!TextUtils.isEmpty(bindcontent) && bindcontent.equals("multipleBtn")){
			mItemLayout.setOnClickListener(new OnClickListener() { // 设置点击事件
				@Override
				public void onClick(View v) {
					ProgramPlayer player =(ProgramPlayer) Utils.findProgramPlayerByView(e.getView());
					if (player != null){
						player.multipleBtn();
					}
				}
			});
		}
    }
    
    /**
     * The title shows the fixed "displayText" label, while the value text is filled later from the
     * item content.
     */
    private void setTextProp(ElementData extra) {
        String text = extra.get("displayText");

        try {
            textColor = Color.parseColor(extra.get("textColor"));
        } catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

        // Used when "fontSize" is missing or cannot be parsed, for example "abc" leaves the size
        // at 40.
        float fontSize = 40;

        try {
            fontSize = Float.parseFloat(extra.get("fontSize"));
        } catch (Exception e) {}

        try {
            // The parsed color is discarded here; setTellerBackground applies "backgroundColor" to
            // the background view.
            Color.parseColor(extra.get("backgroundColor"));
        } catch (Exception e) {
          	
          }

		try {
			textLine = extra.get("textLine");
			if (TextUtils.isEmpty(textLine)){
				textLine = "multiLine";
			}
		} catch (Exception e) {
		}

		mTitleItem.setText(text);
		mTitleItem.setTextColor(textColor);
		mTitleItem.setTextSize(fontSize);

		mValueItem.setTextColor(textColor);
		mValueItem.setTextSize(fontSize);

		// The single-line modes apply only to the value text; the title keeps wrapping. An unknown
		// mode leaves the value text multi-line.
		if (!"multiLine".equalsIgnoreCase(textLine)) {
			if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
				mValueItem.setSingleLine();
				mValueItem.setEllipsize(TextUtils.TruncateAt.END);
			} else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
				mValueItem.setSingleLine();
				mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// A repeat limit of -1 makes the marquee scroll without end, and the view has to
				// be selected for the marquee to start.
				mValueItem.setMarqueeRepeatLimit(-1);
				mValueItem.setSelected(true);
			}
		}
    }
    
    /**
     * Puts the item into its empty state: with no content, "visiblewithcontent" hides the title
     * and the background whatever their current state.
     */
    public void clearItemContent() {
		mItemLayout.setVisibility(VISIBLE);

		try {
			if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))) {
				mTitleItem.setVisibility(GONE);
			} else {
				mTitleItem.setVisibility(VISIBLE);
			}
		} catch (Exception e) {

		}

		try {
			if ("visiblewithcontent".equals(element.getElementData().get("contentstyle"))) {
				mBackground.setVisibility(GONE);
			} else {
				mBackground.setVisibility(VISIBLE);
			}

		} catch (Exception e) {

		}

		setTellerBackground(element);
		mValueItem.setText("");
		// Resource id 0 removes any image drawable, such as a photo loaded in the "img" branch,
		// and keeps the background color.
		mBackground.setImageResource(0);
    }
    
    public void setItemContent(Container2Item dynImageItem) {
		// A null item hides the text row but leaves the background layer as it is.
		if (dynImageItem == null) {
			mItemLayout.setVisibility(GONE);
		}else {

			try {
				// The background is hidden only when "contentstyle" is "visiblewithcontent" and
				// the item text is empty; for example, text "A12" keeps it visible.
				if ("visiblewithcontent".equals(element.getElementData().get("contentstyle")) && TextUtils.isEmpty(dynImageItem.getText())) {
					mBackground.setVisibility(GONE);
				} else {
					mBackground.setVisibility(VISIBLE);
				}

			} catch (Exception e) {

			}

            String type = dynImageItem.getType();
            if ("standard".equals(type)) {
                mItemLayout.setVisibility(VISIBLE);

                try {
                    if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))
                            && TextUtils.isEmpty(dynImageItem.getText())) {
                        mTitleItem.setVisibility(GONE);
                    } else {
                        mTitleItem.setVisibility(VISIBLE);
                    }

                    setTellerBackground(element);

                    mValueItem.setText(dynImageItem.getText());

                    // The listener is read when the tap happens, so setOnBtnStateClickListener may
                    // be called after this point.
                    if ("btnState".equals(dynImageItem.getBindContent())){
                        mItemLayout.setOnClickListener(v -> {
                            if (onBtnStateClickListener != null){
                                onBtnStateClickListener.requestRegistrationAction();
                            }
                        });
                    }
                    // The checkbox stays hidden unless the bind content is exactly "chebox".
                    if ("chebox".equals(dynImageItem.getBindContent())){
                        checkBoxView.setVisibility(VISIBLE);
                        checkBox.setOnClickListener(new OnClickListener() {
                        @Override
                         public void onClick(View v) {
                           // Toggles the selected flag and then reports the new state, so
                           // checkState(true) means the box has just become checked.
                           if (checkBox.isSelected()) {
                                checkBox.setSelected(false);
                            } else {
                                checkBox.setSelected(true);
                            }
                            if (null != onBtnStateClickListener) {
                                onBtnStateClickListener.checkState(checkBox.isSelected());
                            }
                        }
                    });
                    }
                } catch (Exception e) {

                }

            } else if ("img".equals(type)) {
                // An "img" item uses the background view for the photo and hides the text row
                // entirely.
                mItemLayout.setVisibility(GONE);
                try {
                    if ("default".equals(imageshape)) {
                        // The item text is used as the image location; when it is empty, the
                        // bundled head image is loaded instead.
                        if (!TextUtils.isEmpty(dynImageItem.getText())) {
                            Picasso.get()
                                    .load(dynImageItem.getText())
                                    .placeholder(R.drawable.headimage)
                                    .error(R.drawable.headimage)
                                    .transform(Utils.getTransformation(mBackground))
                                    .into(mBackground);
                        } else {
                            Picasso.get()
                                    .load(R.drawable.headimage)
                                    .transform(Utils.getTransformation(mBackground))
                                    .into(mBackground);
                        }
                    } else if ("circle".equals(imageshape)){
                        if (!TextUtils.isEmpty(dynImageItem.getText())) {
                            Picasso.get()
                                    .load(dynImageItem.getText())
                                    .placeholder(R.drawable.headimagecircle)
                                    .error(R.drawable.headimagecircle)
                                    .transform(Utils.getCircleTransformation(mBackground))
                                    .into(mBackground);
                        } else {
                            Picasso.get()
                                    .load(R.drawable.headimagecircle)
                                    .transform(Utils.getCircleTransformation(mBackground))
                                    .into(mBackground);
                        }
                    }

                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }
		}
    }

    /**
     * The color is applied first; when an image file is found, Picasso loads it into the same view
     * on top of that color.
     */
    private void setTellerBackground(Element e) {
        String backgroundImagePath = e.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(e.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e2) {

        }
        if (!TextUtils.isEmpty(backgroundImagePath)) {
            // The stored path is relative, so the data provider's file prefix is joined in front
            // of it, and a missing file leaves only the color.
            String bgBitmapPath = element.getDataProvider().getFilePrefix() + backgroundImagePath;

            File bgFile = new File(bgBitmapPath);
            if (bgFile.exists()) {
                // 使用Picasso加载本地图片，按元素宽高resize
                Picasso.get().load(bgFile).resize(e.width, e.height).into(mBackground);
            }
        }
    }
    
    private void parseElementData() {
    	ElementData extra = element.getElementData();
        
        try {
            // Boolean.parseBoolean returns true only for "true" in any case, so a missing or other
            // value turns the style off.
            bold = Boolean.parseBoolean(extra.get("bold"));
            italic = Boolean.parseBoolean(extra.get("italic"));
            underline = Boolean.parseBoolean(extra.get("underline"));
            strikeout = Boolean.parseBoolean(extra.get("strikeout"));
            position = extra.get("position");
        } catch (Exception e) {

        }
        
        try {
        	Typeface typeface = Typeface.SANS_SERIF;
        	
        	String fontTypeString = extra.get("fontType");
        	Typeface fontTypeFace = Utils.getUtilsFontType(mContext, fontTypeString);
        	
        	if(fontTypeFace != null){
        		typeface = fontTypeFace;
        	}
        	
        	// The style flags are OR-ed onto the base style of the typeface; bold and italic
        	// together give Typeface.BOLD_ITALIC.
        	int style = typeface.getStyle();
     
            if (bold) {
                style |= Typeface.BOLD;
            }
        
            if (italic) {
                style |= Typeface.ITALIC;
            }
        
            mTitleItem.setTypeface(Typeface.create(typeface, style));
            
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);

            mValueItem.setTypeface(Typeface.create(typeface, style));

            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);
            
            // A missing "position" throws here; the catch then leaves the row gravity unchanged,
            // after the typeface and paint flags have already been applied.
            if (position.equalsIgnoreCase("center")) {
 				mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
 			} else if (position.equalsIgnoreCase("right")) {
 				mItemLayout.setGravity(Gravity.RIGHT);
 			} else {
 				mItemLayout.setGravity(Gravity.LEFT);
 			}
        } catch (Exception e) {

        }

		try {
			String displayStyle = extra.get("displaystyle");
			// Values other than "visible" and "visiblewithcontent" leave the title visibility as
			// it was; a missing key falls into the catch.
			if (displayStyle.equals("visible")) {
				mTitleItem.setVisibility(VISIBLE);
			} else if (displayStyle.equals("visiblewithcontent")) {
				mTitleItem.setVisibility(GONE);
			}
		} catch (Exception e) {

		}

		try {
			String contentStyle = extra.get("contentstyle");
			if (contentStyle.equals("visible")) {
				mBackground.setVisibility(VISIBLE);
			} else if (contentStyle.equals("visiblewithcontent")) {
				mBackground.setVisibility(GONE);
			}

		} catch (Exception e) {

		}

        try {
        	imageshape = extra.get("imageshape");
        	// A missing key falls back to "default", which loads the square head image in the
        	// "img" branch.
        	if (imageshape == null) {
        	    imageshape = "default";
        	}
        } catch (Exception e) {
        	imageshape = "default";
        }

    }
    
    @Override
    public void play() {
    	this.setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hiding the view and setting STOPED together stop both normal drawing and the copy made
        // in doDraw.
        this.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
    	try {
	        if (mImageBitmap != null) {
	            mImageBitmap.recycle();
	            mImageBitmap = null;
	        }

            if (bitmap != null){
				bitmap.recycle();
				bitmap = null;
            }

        // Removes every child view, so after release the item cannot be shown again without new
        // views.
        removeAllViews();
    	} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
    }

    @Override
	public boolean topMost() {
		return true;
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			// The cache is turned on for the item and for each visible child, so the snapshot
			// includes the background and the text row.
			if (state != State.STOPED) {
                this.setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                if (mItemLayout.getVisibility() == VISIBLE) {
                    mItemLayout.setDrawingCacheEnabled(true);
                }
                bitmap = this.getDrawingCache();
				if (bitmap != null) {
					ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    int[] xy = new int[2];
                    getLocationInWindow(xy);
					// Maps the cached bitmap onto the item's window location at its layout size;
					// for example, location (100, 50) and a size of 300x80 give the rect (100, 50,
					// 400, 130), and the bitmap is scaled to fill it.
					Rect rect = new Rect(xy[0], xy[1], xy[0] + layoutParams.width, xy[1] + layoutParams.height);
					Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					Paint paint = new Paint();
					canvas.drawBitmap(bitmap, rect1, rect, paint);
                    // Turning the cache off after the draw lets the next call take a new snapshot
                    // instead of reusing this one.
                    this.setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                    if (mItemLayout.getVisibility() == VISIBLE) {
                        mItemLayout.setDrawingCacheEnabled(false);
                    }
				}
			}
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
	}

	@Override
	public Element getElement() {
		return element;
	}

	/**
	 * Reports taps on the item row and on its checkbox to the owner.
	 */
	public interface OnBtnStateClickListener{

        /**
         * Receives the checkbox's selected state as it is after the toggle.
         */
        void checkState(boolean isCheck);

        /**
         * Called when a row whose item binds "btnState" is tapped.
         */
        void requestRegistrationAction();
    }

	/**
	 * A single listener is kept; a later call replaces the earlier one, and passing null stops the
	 * callbacks.
	 */
	public void setOnBtnStateClickListener(OnBtnStateClickListener btnStateClickListener){
		this.onBtnStateClickListener = btnStateClickListener;
	}

}
