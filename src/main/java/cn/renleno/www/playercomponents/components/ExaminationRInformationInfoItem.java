/*
 * Shows one exam-information entry either as a name/value text row over a background or as a
 * single picture, switching between the two per call. setElement reads the element's data once:
 * parseElementData applies bold, italic, underline, strikeout and alignment to both text views,
 * then the presence of examInfoType picks text mode (font color and size from the data) or the
 * default tip image. Callers then push content through setItemContent or setClassItemContent,
 * which toggle the three children's visibility. doDraw copies the view's drawing cache onto the
 * player canvas unless the state is STOPED, and release recycles the bitmaps held from decoding
 * and from that cache.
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

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ExaminationRInformationInfoItem extends BaseElementView{
    /**
     * Full-size layer for the background color or image; shown together with the text row and
     * hidden in picture mode.
     */
    private ImageView mBackground;
    private TextView mTellerItemName;
    private TextView mTellerItemValue;
    private Context mContext;
    /**
     * Bitmap decoded from a string value in setItemContent; recycled in release.
     */
    private Bitmap mImageBitmap;
    private ImageView mTellerItemPicture;
    /**
     * Horizontal row holding the name label then the value label; its gravity comes from the
     * position setting.
     */
    private LinearLayout mTellerItemLayout;

    public ExaminationRInformationInfoItem(Context context){
        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * Children are added background first, text row second, picture last, so the picture is the
     * top child. The row and picture start GONE, so until setItemContent runs only the background
     * can show.
     */
    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            back.setMargins(0, 0, 0, 0);
        addView(mBackground,back);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        mTellerItemLayout = new LinearLayout(context);

        mTellerItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTellerItemLayout.setLayoutParams(params);
        mTellerItemLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        paramsImg.setMargins(0, 0, 0, 0);

        mTellerItemPicture = new ImageView(context);
        mTellerItemPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mTellerItemPicture.setLayoutParams(paramsImg);
        mTellerItemPicture.setVisibility(View.GONE);

        mTellerItemName = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTellerItemName.setLayoutParams(paramsItemName);
        mTellerItemName.setGravity(Gravity.CENTER_VERTICAL);

        mTellerItemValue = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mTellerItemValue.setLayoutParams(paramsItemValue);
        mTellerItemValue.setGravity(Gravity.CENTER_VERTICAL);

        mTellerItemLayout.addView(mTellerItemName);
        mTellerItemLayout.addView(mTellerItemValue);

        addView(mTellerItemLayout);
        addView(mTellerItemPicture);
    }

    /**
     * parseElementData runs before the mode is chosen, so style and alignment are applied in both
     * branches. A non-empty examInfoType gives text mode with an empty value; otherwise the
     * default tip picture is shown.
     */
    @Override
    public void setElement(Element element)
    {
        super.setElement(element);
        this.element = element;
        parseElementData();
        String type = element.getElementData().get("examInfoType");
        if(!TextUtils.isEmpty(type)){
            setTextProp(element.getElementData());
            setItemContent(false, "", false, 0, false);
        } else {
            setItemContent(true, "", false, 0, true);
        }
    }

    /**
     * A color that fails to parse falls back to white and a size that fails to parse falls back to
     * 40; TextView.setTextSize(float) treats the number as scaled pixels. Only the name gets its
     * text here; the value label gets the same color and size, but its text comes later from
     * setItemContent.
     */
    private void setTextProp(ElementData elementData) {
        String name = elementData.get("displayText");
        String fontcolor = elementData.get("textColor");
        int fontColor = Color.WHITE;
        try {
            fontColor = Color.parseColor(fontcolor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strFontSize = elementData.get("fontSize");
        float fontSize = 40f;
        try {
            fontSize = Float.parseFloat(strFontSize);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        mTellerItemName.setText(name);
        mTellerItemName.setTextColor(fontColor);
        mTellerItemName.setTextSize(fontSize);

        mTellerItemValue.setTextColor(fontColor);
        mTellerItemValue.setTextSize(fontSize);
    }

    /**
     * isImg picks picture mode; in it, isDefault loads the element's tip item image from disk, and
     * otherwise value is decoded to a bitmap. Text mode shows value in the value label and
     * reapplies the background. Must follow setElement, since both branches read element.
     */
    public void setItemContent(final boolean isImg, String value, boolean isStar, int star, final boolean isDefault) {
        if (isImg) {
            if(isDefault){
                ItemData tip = Utils.findItemData("tip", element);
                // With no tip item it returns before any visibility change, leaving the previous
                // mode on screen.
                if (tip == null) return;
                String imgPath = tip.get("src");
                // An empty tip path hides all three children, so nothing of this item shows.
                if(TextUtils.isEmpty(imgPath)){
                    mTellerItemLayout.setVisibility(View.GONE);
                    mBackground.setVisibility(View.GONE);
                    mTellerItemPicture.setVisibility(View.GONE);
                    return;
                }
                // The path is the data provider's file prefix joined directly to src, with no
                // separator added. A missing file loads nothing, but the picture view is still
                // made visible below.
                String backgroundPath = element.getDataProvider().getFilePrefix() + imgPath;
                File fileBackground = new File(backgroundPath);

                if (fileBackground.exists()) {
                    Picasso.get().load(fileBackground) .into(mTellerItemPicture);
                }
            } else {
                // If decoding fails the exception is logged and the picture keeps whatever image
                // it had before.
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
        } else {
            mTellerItemPicture.setVisibility(View.GONE);
            mTellerItemLayout.setVisibility(View.VISIBLE);
            mBackground.setVisibility(View.VISIBLE);

            setTellerBackground(element);
            mTellerItemValue.setText(value);
        }
    }

    /**
     * Same visibility switching as setItemContent, but in picture mode value goes straight to
     * Glide as the load source, bound to mContext.
     */
    public void setClassItemContent(final boolean isImg, String value) {
        if (isImg) {
            try {
                Glide.with(mContext)
                        .load(value)
                        .into(mTellerItemPicture);

            } catch (Exception e) {
                e.printStackTrace();
                ComponentLogWriter.getLogWriter().log(e);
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
     * A backgroundColor that fails to parse is ignored, keeping the earlier color (transparent at
     * first). The image, if its file exists, is loaded into the same view after the color is set.
     */
    private void setTellerBackground(Element element) {
        String imgPath = element.getElementData().get("background");
        try {
            String backgroundColor = element.getElementData().get("backgroundColor");
            int mBackgroundColor = Color.parseColor(backgroundColor);
            mBackground.setBackgroundColor(mBackgroundColor);
        } catch (Exception e) { }

        if(!TextUtils.isEmpty(imgPath)){
            String backgroundPath = this.element.getDataProvider().getFilePrefix() + imgPath;
            File fileBackground = new File(backgroundPath);

            if (fileBackground.exists()) {
                Picasso.get().load(fileBackground).into(mBackground);
            }
        }
    }

    /**
     * Style flags and alignment filled by parseElementData; these defaults apply until setElement
     * runs.
     */
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    private String position = "left";

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so absent or other
     * values leave a style off.
     */
    private void parseElementData() {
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
            // SANS_SERIF's own style bits are the base and bold and italic are ORed onto them;
            // with both set the result is BOLD_ITALIC.
            Typeface font = Typeface.SANS_SERIF;
            int effect = font.getStyle();

            if (bold) {
                effect |= Typeface.BOLD;
            }

            if (italic) {
                effect |= Typeface.ITALIC;
            }
            mTellerItemName.setTypeface(Typeface.create(font, effect));
            mTellerItemName.getPaint().setUnderlineText(underline);
            mTellerItemName.getPaint().setStrikeThruText(strikeout);
            mTellerItemValue.setTypeface(Typeface.create(font, effect));
            mTellerItemValue.getPaint().setUnderlineText(underline);
            mTellerItemValue.getPaint().setStrikeThruText(strikeout);

            // If position is null the exception here is swallowed after the typefaces are already
            // set, leaving the row's gravity as it was. Any value other than center or right
            // aligns left.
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
     * Only visibility and state change here; doDraw reads state.
     */
    @Override
    public void play() {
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

    /**
     * Also recycles the drawing-cache bitmap last kept by doDraw, then removes every child view;
     * initView is not run again afterward.
     */
    @Override
    public void release() {
        try{
            if(mImageBitmap!=null){
                mImageBitmap.recycle();
                mImageBitmap = null;
            }

            if(bitmap != null){
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    private Bitmap bitmap = null;

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Starts as NONE, so doDraw already draws before play is called; only STOPED suppresses
     * drawing.
     */
    State state = State.NONE;

    /**
     * Enables the drawing cache on the view and on each visible child, takes the cache bitmap, and
     * scales it into a rectangle at the view's window position sized by its layout params. For
     * example, at window position (100, 50) with params 300 by 80, destRect is (100, 50, 400,
     * 130). The caches are turned off again only when a bitmap was obtained.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if(state != State.STOPED){
                setDrawingCacheEnabled(true);
                if(mBackground.getVisibility() == View.VISIBLE){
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
                    int []location = new int[2];
                    getLocationInWindow(location);
                    Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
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
            }

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
