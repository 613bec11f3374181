/*
 * Shows one labelled value from meeting-room data by stacking three full-size layers: a background
 * image, a horizontal row holding a title text and a value text, and an auto-scrolling web view.
 * setElement reads the element data for text style, alignment, visibility rules and background,
 * then applies an empty "standard" item. After that, callers push Container2Item values through
 * setItemContent, and the item type decides which layer shows. setMeetingTextColor switches the
 * value text between a normal colour and an in-meeting colour. play, pause and stop drive the web
 * view scrolling, and doDraw copies the view's drawing cache onto an outside canvas unless the
 * item is stopped.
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
import cn.renleno.www.playercomponents.helper.FontHandleHelper.DownloadCallback;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.devbrackets.android.exomedia.util.Typefaces;
import com.squareup.picasso.Picasso;

import java.io.File;

public class MeetingRoomItem extends BaseElementView {

    private TextView mTitleItem;
    private TextView mValueItem;
    private LinearLayout mItemLayout;
    private ImageView mBackground;
    /**
     * Both colours start as the value text's default colour. setTextProp replaces them from
     * element data, and setMeetingTextColor chooses between them.
     */
    private int textColor;
    private int inMeetingTextColor;
    private Bitmap mImageBitmap;

    private Context mContext;

    private DownloadCallback mDownloadCallback;
    /**
     * Font file name from element data; the download callback compares against it to ignore
     * results for any other font.
     */
    String mFontType;

    public MeetingRoomItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * Children are added in drawing order, so the background sits beneath the text row and the web
     * view.
     */
    private void initView(Context context) {

        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params1.setMargins(0, 0, 0, 0);
        addView(mBackground, params1);

        FrameLayout.LayoutParams params22 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params22);
        // The row stays hidden until setItemContent or clearItemContent shows it.
        mItemLayout.setVisibility(View.GONE);

        mTitleItem = new TextView(context);
        FrameLayout.LayoutParams params21 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params21.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(params21);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        FrameLayout.LayoutParams params23 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params23.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(params23);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);
        // The TextView's default colour becomes the fallback for both colours until element data
        // sets them.
        textColor = mValueItem.getCurrentTextColor();
        inMeetingTextColor = textColor;

        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);

        addView(mItemLayout);

        // The web view stays hidden until an "introduction" item arrives.
        autoScrollWebview = new AutoScrollWebview(context);
        FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsAutoScroll.setMargins(0, 0, 0, 0);
        autoScrollWebview.setLayoutParams(paramsAutoScroll);
        autoScrollWebview.setVisibility(GONE);
        addView(autoScrollWebview);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;

        // Parsing runs first so the style flags, alignment, imageshape and visibility rules are
        // set before any content is applied.
        parseElementData();

        // An empty "standard" item has no text, so under "visiblewithcontent" rules the title and
        // background start hidden.
        Container2Item container2Item = new Container2Item();

        container2Item.setType("standard");

        ElementData ed = element.getElementData();

        // Text properties (label, colours, size, font, line mode) are applied only when infoType
        // equals this literal; either way the empty item is shown next.
        if ("信息".equals(ed.get("infoType"))) {
            setTextProp(ed);
            setItemContent(container2Item);
        } else {
            setItemContent(container2Item);
        }

        // The background is applied last and reapplies the colour and image file from element
        // data.
        setTellerBackground(element);
    }

    private void setTextProp(ElementData ed) {
        String text = ed.get("displayText");
        // White is kept when textColor is missing or cannot be parsed, because parseColor throws
        // in that case and the catch leaves it unchanged.
        textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(ed
                    .get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing in-meeting colour falls back to the already-resolved normal colour, so
            // switching meeting state then changes nothing.
            inMeetingTextColor = Color.parseColor(ed
                    .get("inMeetingTextColor"));
        } catch (Exception e) {
            inMeetingTextColor = textColor;
        }
        // Default of 40 is used when fontSize is absent or not a number; TextView treats the size
        // as scaled pixels.
        float textSize = 40;
        try {
            textSize = Float.parseFloat(ed
                    .get("fontSize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        mFontType = ed.get("fontType");
        // Only a non-empty font name triggers loading or downloading a typeface.
        if(!TextUtils.isEmpty(mFontType)){
            changeFontType();
        }
        try {
            textLine = ed.get("textLine");
            // A null or empty textLine means wrapped multi-line text.
            if (TextUtils.isEmpty(textLine)) {
                textLine = "multiLine";
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        mTitleItem.setText(text);
        mTitleItem.setTextColor(textColor);
        mTitleItem.setTextSize(textSize);
        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(textSize);
        // Only the value text gets the line mode, and unrecognised modes keep multi-line wrapping.
        // A marquee repeat limit of -1 scrolls forever, and the TextView must be selected for a
        // marquee to run.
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

        // The web view's font size is cut to an int, so 40.5 becomes 40.
        autoScrollWebview.setDefaultFontSize((int)textSize);
    }

    private void changeFontType() {
        // A font the helper reports as supported is read from the external storage root plus its
        // name; otherwise a download is requested and the callback applies the typeface later.
        if (FontHandleHelper.isSupportFont(mFontType)){
            Typeface tf = Typefaces.getFromFile(Environment.getExternalStorageDirectory() + File.separator + mFontType);
            // A null typeface leaves the current typeface in place.
            if (tf != null){
                mTitleItem.setTypeface(tf);
                mValueItem.setTypeface(tf);
            }
        }else{
            FontHandleHelper.getInstance().download(mFontType,getDownloadCallback());
        }
    }

    /**
     * Creates one callback per item on first use and reuses it, so release can unregister the same
     * instance.
     */
    public DownloadCallback getDownloadCallback(){
        if(mDownloadCallback == null){
            mDownloadCallback = new DownloadCallback(){
                @Override
                public void downloadSuccess(String fontName, Typeface tf) {
                    // The name check drops a late download for a font that a later setElement has
                    // replaced.
                    if(tf != null && TextUtils.equals(fontName,mFontType)){
                        mTitleItem.setTypeface(tf);
                        mValueItem.setTypeface(tf);
                    }
                }

                @Override
                public void downloadFail(String fontName) {

                }
            };
        }
        return mDownloadCallback;
    }

    /**
     * Returns the item to an empty text state: the row is shown and the web view hidden. Under
     * "visiblewithcontent" the title and background are hidden because there is no content. Errors
     * such as a missing element are swallowed.
     */
    public void clearItemContent() {
        mItemLayout.setVisibility(View.VISIBLE);
        autoScrollWebview.setVisibility(View.GONE);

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

        setTellerBackground(element);
        // Only the value is cleared; the title label keeps its text.
        mValueItem.setText("");
    }

    public void setItemContent(Container2Item item) {
        // A null item hides only the text row; the background and web view keep their current
        // visibility.
        if (item == null) {
            mItemLayout.setVisibility(View.GONE);
            return;
        }

        try {
            // The background is hidden only when contentstyle is "visiblewithcontent" and the item
            // text is empty; any other case shows it.
            if ("visiblewithcontent".equals(element.getElementData().get("contentstyle"))
                    && TextUtils.isEmpty(item.getText())) {
                mBackground.setVisibility(View.GONE);
            } else {
                mBackground.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // "standard" items and "call" items with callType 0 are handled the same way. The title
        // hides when displaystyle is "visiblewithcontent" and the text is empty, and the value
        // comes from the item text.
        if ("standard".equals(item.getType())) {
            mItemLayout.setVisibility(View.VISIBLE);
            autoScrollWebview.setVisibility(View.GONE);
            try {
                if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))
                        && TextUtils.isEmpty(item.getText())) {
                    mTitleItem.setVisibility(View.GONE);
                } else {
                    mTitleItem.setVisibility(View.VISIBLE);
                }
                Utils.setText(mValueItem, item.getText());
            } catch (Exception e) {

            }
        } else if ("call".equals(item.getType()) && item.getCallType() == 0) {
            mItemLayout.setVisibility(View.VISIBLE);
            autoScrollWebview.setVisibility(View.GONE);
            try {
                if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))
                        && TextUtils.isEmpty(item.getText())) {
                    mTitleItem.setVisibility(View.GONE);
                } else {
                    mTitleItem.setVisibility(View.VISIBLE);
                }
                Utils.setText(mValueItem, item.getText());
            } catch (Exception e) {

            }
        } else if ("img".equals(item.getType())) {
            mItemLayout.setVisibility(View.GONE);
            autoScrollWebview.setVisibility(View.GONE);
            try {

                if ("default".equals(imageshape)) {
                    // An empty URL loads the placeholder drawable itself, so a default head image
                    // still appears.
                    if (!TextUtils.isEmpty(item.getText())) {
                        Picasso.get()
                                .load(item.getText())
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
                    if (!TextUtils.isEmpty(item.getText())) {
                        Picasso.get()
                                .load(item.getText())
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
        } else if("introduction".equals(item.getType())) {
            mItemLayout.setVisibility(View.GONE);
            try {
                autoScrollWebview.setVisibility(VISIBLE);
                setTellerBackground(element);
                autoScrollWebview.setText(item.getText());
            } catch (Exception e) {

            }
        }
    }

    /**
     * The colour is applied first and a bad or missing value is ignored. The image path is then
     * joined to the data provider's file prefix and loaded, resized to the element size, only when
     * that file exists.
     */
    private void setTellerBackground(Element element) {
        String imagePath = element.getElementData().get("background");

        try {
            int color = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(color);
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(imagePath)) {
            String imageUrl = this.element.getDataProvider().getFilePrefix()
                    + imagePath;

            File image = new File(imageUrl);

            if (image.exists()) {
                Picasso.get()
                        .load(image)
                        .resize(element.width, element.height)
                        .into(mBackground);
            }
        }
    }

    /**
     * Style flags read by parseElementData; position, textLine and imageshape hold their defaults
     * until element data supplies values.
     */
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    private String position = "left";
    private String textLine = "multiLine";
    private String imageshape = "default";
    /**
     * Holds the drawing-cache bitmap from the last doDraw.
     */
    private Bitmap bitmap = null;
    State state = State.NONE;
    private AutoScrollWebview autoScrollWebview;

    private void parseElementData() {
        ElementData ed = element.getElementData();

        try {
            // Boolean.parseBoolean gives false for null or any value other than "true", ignoring
            // case.
            bold = Boolean.parseBoolean(ed.get("bold"));
            italic = Boolean.parseBoolean(ed.get("italic"));
            underline = Boolean.parseBoolean(ed.get("underline"));
            strikeout = Boolean.parseBoolean(ed.get("strikeout"));
            // A null position makes the equalsIgnoreCase check below throw; the catch then leaves
            // gravity unchanged, after the typefaces are already set.
            position = ed.get("position");
        } catch (Exception e) {
        }

        try {
            Typeface tf = Typeface.SANS_SERIF;
            // The style starts from the base style, and the set flags are ORed in: bold and italic
            // together give BOLD (1) | ITALIC (2) = 3, bold-italic.
            int style = tf.getStyle();

            if (bold) {
                style |= Typeface.BOLD;
            }

            if (italic) {
                style |= Typeface.ITALIC;
            }

            mTitleItem.setTypeface(Typeface.create(tf, style));
            // Underline and strike-through are paint flags, set on both text views so they match.
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);
            mValueItem.setTypeface(Typeface.create(tf, style));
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
            // "visible" always shows the title, while "visiblewithcontent" hides it until content
            // arrives. Other values leave it as it is, and a null value throws and is caught.
            String displaystyle = ed.get("displaystyle");
            if (displaystyle.equals("visible")) {
                mTitleItem.setVisibility(View.VISIBLE);
            } else if (displaystyle.equals("visiblewithcontent")) {
                mTitleItem.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
        try {
            // Same rule for the background layer, driven by contentstyle.
            String contentstyle = ed.get("contentstyle");
            if (contentstyle.equals("visible")) {
                mBackground.setVisibility(View.VISIBLE);
            } else if (contentstyle.equals("visiblewithcontent")) {
                mBackground.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
        try {
            // A null result or a failed lookup means "default".
            imageshape = ed.get("imageshape");
            if (imageshape == null) {
                imageshape = "default";
            }
        } catch (Exception e) {
            imageshape = "default";
        }
    }

    /**
     * Only the value text changes colour; the title keeps the colour set in setTextProp.
     */
    public void setMeetingTextColor(boolean isInMeeting){
        if(isInMeeting){
            mValueItem.setTextColor(inMeetingTextColor);
        }else{
            mValueItem.setTextColor(textColor);
        }
    }

    @Override
    public void play() {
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
        // The font callback is unregistered only when a font name was set and a callback was
        // created, so the helper stops calling back into this item.
        if(!TextUtils.isEmpty(mFontType)){
            if (mDownloadCallback != null){
                FontHandleHelper.getInstance().removeDownloadCallback(mDownloadCallback);
            }
        }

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
            removeAllViews();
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
        try {
            if (state != State.STOPED) {
                setDrawingCacheEnabled(true);

                if (mBackground.getVisibility() == View.VISIBLE)
                    mBackground.setDrawingCacheEnabled(true);

                if (mItemLayout.getVisibility() == View.VISIBLE)
                    mItemLayout.setDrawingCacheEnabled(true);

                bitmap = getDrawingCache();

                if (bitmap != null) {
                    ViewGroup.LayoutParams lp = this.getLayoutParams();
                    int[] l = new int[2];
                    this.getLocationInWindow(l);

                    Rect destRect = new Rect(l[0], l[1],
                            l[0] + lp.width,
                            l[1] + lp.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
                            bitmap.getHeight());

                    Paint paint = new Paint();

                    canvas.drawBitmap(bitmap, srcRect, destRect, paint);
                    // Turning the cache off destroys it, so the next call builds a fresh bitmap
                    // with the current content.
                    setDrawingCacheEnabled(false);

                    if (mBackground.getVisibility() == View.VISIBLE)
                        mBackground.setDrawingCacheEnabled(false);

                    if (mItemLayout.getVisibility() == View.VISIBLE)
                        mItemLayout.setDrawingCacheEnabled(false);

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
}
