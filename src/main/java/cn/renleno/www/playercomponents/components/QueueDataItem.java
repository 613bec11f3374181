/*
 * Renders one bound cell of a queue display as three stacked layers: a background image and
 * colour, a horizontal row with a title label and a value label, and a scrolling web view used in
 * place of the row for scrolling text. setElement reads the element's data map once for style
 * flags, font, alignment, visibility modes, image shape and text-line mode. setItemContent then
 * picks, by item type, which layer is visible and what it shows. play, pause and stop set a state
 * field and drive the web view's scrolling, and doDraw uses that state to copy the drawing cache
 * onto an external canvas.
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
import android.os.Environment;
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
import cn.renleno.www.playercomponents.helper.FontHandleHelper;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.devbrackets.android.exomedia.util.Typefaces;
import com.squareup.picasso.Picasso;

import java.io.File;

public class QueueDataItem extends BaseElementView {

    private ImageView mBackground;
    private LinearLayout mItemLayout;
    private TextView mTitleItem;
    private TextView mValueItem;
    private AutoScrollWebview autoScrollWebview;
    /**
     * Kept because parseElementData looks up the typeface through it, and that runs from
     * setElement, not from the constructor.
     */
    private Context mContext;
    /**
     * Shared by setTextProp, changeFontType, the download callback and release; the callback
     * compares against it to drop fonts that are no longer current.
     */
    String mFontType;
    /**
     * Created lazily, and the same instance is handed to every download so that release can
     * unregister exactly that object.
     */
    private FontHandleHelper.DownloadCallback mDownloadCallback;
    public QueueDataItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * FrameLayout draws children in the order they are added, so the web view (last) covers the
     * text row, which covers the background. The row and the web view both start GONE until
     * setItemContent shows one of them.
     */
    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        this.addView(mBackground, back);

        FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        mItemLayout.setVisibility(View.GONE);

        mTitleItem = new TextView(context);
        // The title only wraps its text, so in the horizontal row the value label begins right
        // after it; both fill the height and centre vertically.
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);

        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);

        this.addView(mItemLayout);

        autoScrollWebview = new AutoScrollWebview(context);
        FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsAutoScroll.setMargins(0, 0, 0, 0);
        autoScrollWebview.setLayoutParams(paramsAutoScroll);
        autoScrollWebview.setVisibility(View.GONE);
        // A transparent web view lets the background ImageView show through behind scrolling text.
        autoScrollWebview.setBackgroundTransparent();
        this.addView(autoScrollWebview);
    }
    @Override
    public void setElement(Element element) {
        // parseElementData must run before the content is set, because setItemContent reads
        // imageshape and the visibility modes it fills in.
        super.setElement(element);
        this.element = element;
         parseElementData();
         // An item with only its type set puts the cell into its text layout before any queue data
         // arrives.
         Container2Item container2Item = new Container2Item();
        container2Item.setType("standard");
         // Only for this fixed infoType are colour, size, font and line mode applied. For any
         // other value textLine keeps its default multiLine, so the standard branch shows the
         // label row rather than the web view.
         if("\u4fe1\u606f".equals(element.getElementData().get("infoType")))
         {
             setTextProp(element.getElementData());
             setItemContent(container2Item);
         }
         else
         {
             setItemContent(container2Item);
         }
        // Applied after the content so the colour and background file are set whichever layer
        // setItemContent chose.
        setTellerBackground(element);
    }
    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        // Defaults survive a missing or bad value: Color.parseColor(null) or "abc" throws, so the
        // text stays white, and a bad fontSize keeps 40 (setTextSize treats the value as sp).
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
            ComponentLogWriter.getLogWriter().log(e);
        }

        // An empty fontType skips the lookup and keeps the typeface set by parseElementData.
        mFontType = elementData.get("fontType");
        if (!TextUtils.isEmpty(mFontType) && Utils.getUtilsTypeFaceName(mFontType) == null) { //如果查不到TypeFace,就下载字体网络
            changeFontType();
        }

        try {
            // A missing or empty textLine becomes multiLine, which leaves the value label
            // wrapping.
            textLine = elementData.get("textLine");
            if (TextUtils.isEmpty(textLine) ) {
                textLine = "multiLine";
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        mTitleItem.setText(displayText);
        mTitleItem.setTextColor(textColor);
        mTitleItem.setTextSize(fontSize);

        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);

        // Only the two single-line modes change the value label. multiLineScroll is shown in the
        // web view instead, and unknown values leave the label unchanged.
        if(!"multiLine".equalsIgnoreCase(textLine)) {
            if("singleLineTruncate".equalsIgnoreCase(textLine)) {
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TextUtils.TruncateAt.END);
            } else if("singleLineMarquee".equalsIgnoreCase(textLine)) {
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A repeat limit of -1 makes the marquee run forever, and the label has to be
                // selected for the marquee to move.
                mValueItem.setMarqueeRepeatLimit(-1);
                mValueItem.setSelected(true);
            }
        }
        // The web view takes an int size, so a fractional size is truncated, e.g. 40.5 becomes 40.
        autoScrollWebview.setDefaultFontSize((int) fontSize);
        // Scroll mode pauses 3000 at the start and at the end of each pass, and wraps the text in
        // a centred grey div whose %s marks where the item text goes.
        if("multiLineScroll".equals(textLine)) {
            autoScrollWebview.setStartWaitTime(3000);
            autoScrollWebview.setEndWaitTime(3000);
            String format = "<div style=\"text-align: center; color:#606060;\">%s<span></span></div>";
            autoScrollWebview.setFormat(format);
        }

    }
    /**
     * A font that FontHandleHelper reports as supported is loaded by name from the external
     * storage root. Any other font is downloaded, and the result is applied later by the callback.
     * A null typeface leaves the current one in place.
     */
    private void changeFontType(){

        if(FontHandleHelper.isSupportFont(mFontType)) {
            Typeface typeface = Typefaces.getFromFile(
                    Environment.getExternalStorageDirectory() + File.separator + mFontType);
            if (typeface != null) {
                mTitleItem.setTypeface(typeface);
                mValueItem.setTypeface(typeface);
            }
        }else {
            FontHandleHelper.getInstance().download(mFontType, getDownloadCallback());
        }
    }
    public FontHandleHelper.DownloadCallback getDownloadCallback() {
        if (mDownloadCallback == null) {
            mDownloadCallback = new FontHandleHelper.DownloadCallback() {
                @Override
                public void downloadSuccess(final String fontType, final Typeface typeface) {
                    // A download that finishes for a font other than the current mFontType is
                    // ignored, so a late result cannot replace a newer font choice.
                    if(typeface != null && TextUtils.equals(fontType, mFontType)){
                        mTitleItem.setTypeface(typeface);
                        mValueItem.setTypeface(typeface);
                    }

                }

                @Override
                public void downloadFail(String fontType) {
                }
            };
        }
        return mDownloadCallback;
    }

    /**
     * Empties the value text but leaves the row visible, applying the visibility rules as if no
     * content were present: visiblewithcontent hides the title and the background. Exceptions, for
     * example when no element is set yet, are swallowed so the remaining steps still run.
     */
    public void clearItemContent()
    {
        mItemLayout.setVisibility(View.VISIBLE);

        try {
            if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))) {
                mTitleItem.setVisibility(View.GONE);
            } else {
                mTitleItem.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        try {
            if ("visiblewithcontent".equals(element.getElementData().get("contentstyle"))) {
                mBackground.setVisibility(View.GONE);
            } else {
                mBackground.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        // The background is reapplied because the branch above may have just made it visible
        // again.
        setTellerBackground(element);
        mValueItem.setText("");
    }
    /**
     * A null item hides only the text row; the background and the web view keep their state.
     * Otherwise the cell branches on type (standard, call, img, introduction), and any other type
     * changes only the background's visibility.
     */
    public void setItemContent(Container2Item container2Item) {
        if(container2Item == null) {
            mItemLayout.setVisibility(View.GONE);
        } else {
            try {
                // The background is hidden only when contentstyle is visiblewithcontent and the
                // text is empty, e.g. text "" gives GONE and "A12" gives VISIBLE.
                if ("visiblewithcontent".equals(element.getElementData().get("contentstyle"))
                        && TextUtils.isEmpty(container2Item.getText())) {
                    mBackground.setVisibility(View.GONE);
                } else {
                    mBackground.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
            if ("standard".equals(container2Item.getType())) {
                // In scroll mode the text goes to the web view and the label row is hidden; the
                // background is reapplied under it.
                if("multiLineScroll".equals(textLine)) {
                    mItemLayout.setVisibility(View.GONE);
                    try {
                        autoScrollWebview.setVisibility(View.VISIBLE);
                        setTellerBackground(element);
                        autoScrollWebview.setText(container2Item.getText());
                    } catch (Exception e) {
                    }
                } else {
                    mItemLayout.setVisibility(View.VISIBLE);
                    autoScrollWebview.setVisibility(View.GONE);
                    try {
                        // With visiblewithcontent the title appears only while there is a value to
                        // label; any other displaystyle always shows it.
                        if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))) {
                            if (TextUtils.isEmpty(container2Item.getText())) {
                                mTitleItem.setVisibility(View.GONE);
                            } else {
                                mTitleItem.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mTitleItem.setVisibility(View.VISIBLE);
                        }

                        Utils.setText(mValueItem, container2Item.getText());
                    } catch (Exception e) {
                    }
                }
            } else if ("call".equals(container2Item.getType())) {
                // Only callType 0 updates the cell. Other call types leave whatever the cell
                // showed before.
                if (container2Item.getCallType() == 0) {
                    mItemLayout.setVisibility(View.VISIBLE);
                    autoScrollWebview.setVisibility(View.GONE);
                    try {
                        if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))) {
                            if (TextUtils.isEmpty(container2Item.getText())) {
                                mTitleItem.setVisibility(View.GONE);
                            } else {
                                mTitleItem.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mTitleItem.setVisibility(View.VISIBLE);
                        }
                        Utils.setText(mValueItem, container2Item.getText());
                    } catch (Exception e) {
                    }
                }
            } else if ("img".equals(container2Item.getType())) {
                // For images the item text is an image URL loaded into the background ImageView,
                // and both text layers are hidden. The placeholder shows while loading and on
                // error, and an empty URL loads the placeholder itself. An imageshape other than
                // default or circle loads nothing.
                mItemLayout.setVisibility(View.GONE);
                autoScrollWebview.setVisibility(View.GONE);

                try {
                    if ("default".equals(imageshape)) {
                        if (!TextUtils.isEmpty(container2Item.getText())) {
                            Picasso.get()
                                    .load(container2Item.getText())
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
                    } else if ("circle".equals(imageshape)) {
                        if (!TextUtils.isEmpty(container2Item.getText())) {
                            Picasso.get()
                                    .load(container2Item.getText())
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
                } catch (Exception e) {
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                }
            } else if ("introduction".equals(container2Item.getType())) {
                // Introductions always use the web view, whatever textLine says.
                mItemLayout.setVisibility(View.GONE);
                try {
                    autoScrollWebview.setVisibility(View.VISIBLE);
                    setTellerBackground(element);
                    autoScrollWebview.setText(container2Item.getText());
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * The colour becomes the view background, and a file image, if one loads, is drawn over it as
     * the image content. The file path is the data provider's prefix plus the background value. A
     * bad colour keeps the previous colour, and a missing file loads nothing.
     */
    private void setTellerBackground(Element element)
    {
        String src = element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(src)) {
            String url = this.element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .resize(element.width, element.height).into(mBackground);
            }
        }
    }
    /**
     * Each block has its own try, so a failure stops only that block. For example, a missing
     * position makes equalsIgnoreCase throw after the typefaces are set, and the row's gravity is
     * then left as it was.
     */
    private void parseElementData() {

        ElementData data = element.getElementData();
        try {
            // Boolean.parseBoolean returns false for null or any text other than "true" (any
            // case), so absent flags mean off.
            bold = Boolean.parseBoolean(data.get("bold"));
            italic = Boolean.parseBoolean(data.get("italic"));
            underline = Boolean.parseBoolean(data.get("underline"));
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
            position = data.get("position");
        } catch (Exception e) {
        }
        try {
            Typeface font = Typeface.SANS_SERIF;
            String fontType = data.get("fontType");
            Typeface typeFace = Utils.getUtilsFontType(mContext, fontType);
            if (typeFace != null) {
                font = typeFace;
            }
            // Starts from the base font's style and ORs in the flags, so a bold base stays bold.
            // From NORMAL (0), bold (1) and italic (2) give 3, which is BOLD_ITALIC.
            int style = font.getStyle();
            if (bold) {
                style |= Typeface.BOLD;
            }
            if (italic) {
                style |= Typeface.ITALIC;
            }
            mTitleItem.setTypeface(Typeface.create(font, style));
            // Underline and strike-through are set on the labels' Paint flags rather than through
            // the typeface.
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);

            mValueItem.setTypeface(Typeface.create(font, style));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);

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
            String displaystyle = data.get("displaystyle");
            // Only the values visible and visiblewithcontent change the title; other values leave
            // it unchanged, and null throws and is ignored.
            if (displaystyle.equals("visible")) {
                mTitleItem.setVisibility(View.VISIBLE);
            } else if (displaystyle.equals("visiblewithcontent")) {
                mTitleItem.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        try {
            String contentstyle = data.get("contentstyle");
            if (contentstyle.equals("visible")) {
                mBackground.setVisibility(View.VISIBLE);
            } else if (contentstyle.equals("visiblewithcontent")) {
                mBackground.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

         try
        {
            // A null imageshape falls back to default. Unknown values are kept as they are, and
            // the img branch then loads no image.
            imageshape = data.get("imageshape");
            if (imageshape == null) {
                imageshape = "default";
            }
        }
        catch (Exception e)
        {
            imageshape = "default";
        }
    }
    private String imageshape = "default";
    /**
     * doDraw skips drawing while this is STOPED; play, pause and stop are the only methods shown
     * that change it.
     */
    State state = State.NONE;
    @Override
    public void play() {
        // Scrolling starts even when the web view is hidden, so it is already moving if a later
        // item switches to it.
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
        // The callback is unregistered only if a font was configured and a download callback was
        // actually created.
        if(!TextUtils.isEmpty(mFontType) && mDownloadCallback != null){
            FontHandleHelper.getInstance().removeDownloadCallback(mDownloadCallback);
        }
        autoScrollWebview.stopScroll();
        // Any held bitmaps are recycled and cleared before the children are removed. An exception
        // is printed and the release carries on no further.
        try {
            if (mImageBitmap != null) {
                mImageBitmap.recycle();
                mImageBitmap = null;
            }
            if(bitmap != null) {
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
    /**
     * Holds the most recent drawing cache taken in doDraw, so that release can recycle it.
     */
    private  Bitmap bitmap = null;
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if(state != State.STOPED) {
                setDrawingCacheEnabled(true);
                if(mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                if(mItemLayout.getVisibility() == View.VISIBLE) {
                    mItemLayout.setDrawingCacheEnabled(true);
                }
                bitmap=this.getDrawingCache();
                if(bitmap != null) {
                    ViewGroup.LayoutParams params = this.getLayoutParams();
                    int location[] = new int[2];
                    this.getLocationInWindow(location);
                    Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                    setDrawingCacheEnabled(false);
                    if(mBackground.getVisibility() == View.VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                    if(mItemLayout.getVisibility() == View.VISIBLE) {
                        mItemLayout.setDrawingCacheEnabled(false);
                    }
                }
            }

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
    private Bitmap mImageBitmap;
    @Override
    public Element getElement() {
        return element;
    }

    /**
     * Defaults used until parseElementData overwrites them from the element data.
     */
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    private String position = "left";

    /**
     * Written by setTextProp and read by setItemContent to choose between the label row and the
     * web view.
     */
    private String textLine = "multiLine";


}
