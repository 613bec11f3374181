/*
 * Shows one meeting information item as three stacked layers: a full-size background image, a
 * horizontal row holding a title and a value text, and an auto-scrolling web view on top.
 * setElement reads the element's data first (styling, visibility rules, script code, empty-value
 * text), then shows an empty "standard" item and applies the background. setItemContent later
 * picks which layer is visible and fills it, based on the item's type string. play, pause and stop
 * update the state field and start or stop the web view's scrolling; doDraw reads that state and
 * paints a drawing-cache snapshot onto an external canvas unless the item is stopped. release
 * unregisters the font callback, recycles bitmaps and removes the child views.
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
import cn.renleno.www.playercomponents.util.QrcodeUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.devbrackets.android.exomedia.util.Typefaces;
import com.squareup.picasso.Picasso;

import java.io.File;

public class MeetingItem extends BaseElementView {
    /**
     * Holds the last drawing-cache snapshot taken in doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    /**
     * Set by play, pause and stop; doDraw paints nothing while it is STOPED.
     */
    State state = State.NONE;
    private LinearLayout mItemLayout;
    private TextView mTitleItem;
    private TextView mValueItem;
    private Context mContext;

    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Replaced in parseElementData from the element's "position" value and read there to choose
     * the row's horizontal gravity.
     */
    private String position = "left";
    private String textLine = "multiLine";
    /**
     * Chooses the image transformation for "img" items; parseElementData turns a null value into
     * "default".
     */
    private String imageshape = "default";
    String mFontType;

    /**
     * Both colors start as the value view's default text color; setTextProp may replace them, and
     * setMeetingTextColor switches the value view between them.
     */
    private int inMeetingTextColor;
    private int textColor;
    /**
     * Created once by getDownloadCallback and kept, so release can remove the same instance it
     * registered.
     */
    private FontHandleHelper.DownloadCallback mDownloadCallback;

    private Bitmap mImageBitmap;

    private ImageView mBackground;

    private AutoScrollWebview autoScrollWebview;

    /**
     * Passed to Container2Item.getTextFromJs to derive the value text shown for "standard" items.
     */
    private String jsEditCode;
    /**
     * Shown in the value view when a standard item yields no text; never null after
     * parseElementData.
     */
    private String noDataText="";

    public MeetingItem(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    /**
     * The order of addView sets the drawing order: background first, then the text row, then the
     * web view on top. The row and the web view start hidden.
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
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        mItemLayout.setVisibility(GONE);

        mTitleItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemName=new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0,0,0,0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue=new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0,0,0,0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);
        // Captures the TextView default color so both color fields have a value even when
        // setTextProp never runs.
        textColor = mValueItem.getCurrentTextColor();
        inMeetingTextColor = textColor;

        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);
        addView(mItemLayout);

        autoScrollWebview = new AutoScrollWebview(context);
        FrameLayout.LayoutParams paramsAutoScroll=new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        paramsAutoScroll.setMargins(0,0,0,0);
        autoScrollWebview.setLayoutParams(paramsAutoScroll);
        autoScrollWebview.setVisibility(GONE);
        addView(autoScrollWebview);
    }

    @Override
    public void setElement(Element element) {
        // parseElementData reads this.element, so the field must be assigned before it is called.
        super.setElement(element);
        this.element = element;
        parseElementData();
        // An empty "standard" item makes the text row visible with noDataText, or whatever the
        // script derives from an empty item, until real content arrives through setItemContent.
        Container2Item container2Item = new Container2Item();
        container2Item.setType("standard");
        // Text styling from setTextProp is applied only when infoType is "信息"; otherwise textColor
        // and inMeetingTextColor keep the value's default color and the value keeps its default look.
        if ("信息".equals(element.getElementData().get("infoType"))) {
            setTextProp(element.getElementData());
            setItemContent(container2Item);
        } else {
            setItemContent(container2Item);

        }
        setTellerBackground(element);
    }

    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        // White is the color used when "textColor" is missing or cannot be parsed.
        textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing or bad in-meeting color falls back to textColor; for example, "textColor"
            // "#FF0000" with no "inMeetingTextColor" gives red in both states.
            inMeetingTextColor = Color.parseColor(elementData.get("inMeetingTextColor"));
        } catch (Exception e) {
            inMeetingTextColor = textColor;
        }
        // Used when "fontSize" is missing or not a number; setTextSize(float) reads it in scaled
        // pixels.
        float fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        mFontType = elementData.get("fontType");
        // The typeface is changed only when a font name is given; otherwise parseElementData's
        // sans-serif style stays.
        if (!TextUtils.isEmpty(mFontType)) {
            changeFontType();
        }
        try {
            textLine = elementData.get("textLine");
            if (TextUtils.isEmpty(textLine)) {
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

        // Any other textLine value leaves the value view's line settings as they were. The
        // single-line modes touch only the value view, never the title.
        if ("multiLine".equalsIgnoreCase(textLine)) {
            //多行显示:默认
        }else if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
            //单行显示，截取
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.END);
        }else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
            //单行显示，跑马灯
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 runs the marquee forever, and setSelected(true) is needed
            // because a TextView marquee only scrolls while selected or focused.
            mValueItem.setMarqueeRepeatLimit(-1);
            mValueItem.setSelected(true);
        }

        // The float size is truncated for the web view, so 40.5 becomes 40.
        autoScrollWebview.setDefaultFontSize((int)fontSize);
    }

    //改变字体
    private void changeFontType() {
        // A supported font is loaded from a file named after it at the external storage root;
        // otherwise a download is requested and the typeface is applied later in downloadSuccess.
        if (FontHandleHelper.isSupportFont(mFontType)) {
            Typeface typeface = Typefaces.getFromFile((Environment.getExternalStorageDirectory()
                    + File.separator + mFontType));
            if (typeface != null) {
                mTitleItem.setTypeface(typeface);
                mValueItem.setTypeface(typeface);
            }
        } else {
            FontHandleHelper.getInstance().download(mFontType, getDownloadCallback());
        }
    }

    public FontHandleHelper.DownloadCallback getDownloadCallback() {
        if (mDownloadCallback == null) {
            mDownloadCallback = new FontHandleHelper.DownloadCallback() {
                @Override
                public void downloadSuccess(String fontType, Typeface typeface) {
                    // Comparing with the current mFontType means a download that finishes after
                    // the font name has changed does not overwrite the newer font.
                    if (typeface != null && TextUtils.equals(fontType, mFontType)) {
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

    public void clearItemContent() {
        // Puts the item back in its empty standard look: text row shown, web view hidden, and
        // title and background visibility set as if there were no content.
        mItemLayout.setVisibility(VISIBLE);
        autoScrollWebview.setVisibility(GONE);

        try {
            // The try blocks swallow any failure reading element data, such as a null element,
            // leaving the visibility unchanged.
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
        // The image is cleared before the configured background is applied again, so a previous QR
        // code or avatar does not remain.
        mBackground.setImageDrawable(null);
        setTellerBackground(element);
        // The value text becomes noDataText, which is an empty string when none is configured.
        mValueItem.setText(noDataText);

    }

    public void setItemContent(Container2Item container2Item) {
        // A null item only hides the text row; the background and the web view keep their current
        // state.
        if (null == container2Item) {
            mItemLayout.setVisibility(View.GONE);
        } else {
            try {
                // With contentstyle "visiblewithcontent" the background is hidden only while the
                // item text is empty, and this check runs for every item type.
                if ("visiblewithcontent".equals(element.getElementData().get("contentstyle")) && TextUtils.isEmpty(container2Item.getText())) {
                    mBackground.setVisibility(GONE);
                } else {
                    mBackground.setVisibility(VISIBLE);
                }
            } catch (Exception e) {

            }
            if ("standard".equals(container2Item.getType())) {
                mItemLayout.setVisibility(VISIBLE);
                autoScrollWebview.setVisibility(GONE);
                try {
                    if ("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(container2Item.getText())) {
                        mTitleItem.setVisibility(GONE);
                    } else {
                        mTitleItem.setVisibility(VISIBLE);
                    }
                    // Script output is preferred; when it is empty the configured noDataText is
                    // shown instead.
                    Utils.setText(mValueItem, TextUtils.isEmpty(container2Item.getTextFromJs(jsEditCode)) ? noDataText : container2Item.getTextFromJs(jsEditCode));
                } catch (Exception e) {

                }
            }else if ("qrcode".equals(container2Item.getType())) {
                mItemLayout.setVisibility(View.GONE);
                autoScrollWebview.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(container2Item.getText())) {
                    // Posted so the width and height are read on a later pass of the message
                    // queue, after any pending layout; the QR bitmap matches the view size at that
                    // moment, for example 300x300.
                    post(()-> {
                        mBackground.setImageBitmap(QrcodeUtil.generateBitmap(container2Item.getText(),getWidth(),getHeight()));
                    });
                } else {
                    mBackground.setImageBitmap(null);
                }
            }else if ("call".equals(container2Item.getType())) {
                // Only call type 0 updates the display; other call types leave all layers as they
                // were. The raw text is shown without the script or noDataText.
                if (container2Item.getCallType() == 0) {
                    mItemLayout.setVisibility(VISIBLE);
                    autoScrollWebview.setVisibility(GONE);
                    try {
                        if ("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(container2Item.getText())) {
                            mTitleItem.setVisibility(GONE);
                        } else {
                            mTitleItem.setVisibility(VISIBLE);
                        }
                        Utils.setText(mValueItem, container2Item.getText());
                    } catch (Exception e) {

                    }
                }
            }else if ("img".equals(container2Item.getType())) {
                mItemLayout.setVisibility(View.GONE);
                autoScrollWebview.setVisibility(View.GONE);
                try {
                    // An imageshape other than "default" or "circle" loads nothing, so the
                    // background keeps its previous image.
                    if ("default".equals(imageshape)) {
                        //正常方形
                        if (!TextUtils.isEmpty(container2Item.getText())) {
                            // The item text is used as the image location; the bundled head image
                            // shows while loading and on error.
                            Picasso.get()
                                    .load(container2Item.getText())
                                    .placeholder(R.drawable.headimage)
                                    .error(R.drawable.headimage)
                                    .transform(Utils.getTransformation(mBackground))
                                    .into(mBackground);
                        } else {
                            // An empty location shows the bundled placeholder with the same
                            // transformation.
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
                                    .transform(Utils
                                            .getCircleTransformation(mBackground))
                                    .into(mBackground);
                        } else {
                            Picasso.get()
                                    .load(R.drawable.headimagecircle)
                                    .transform(Utils
                                            .getCircleTransformation(mBackground))
                                    .into(mBackground);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }else if ("introduction".equals(container2Item.getType())) {
                mItemLayout.setVisibility(View.GONE);
                try {
                    // The introduction text goes to the web view, which play scrolls; the
                    // background is applied again behind it.
                    autoScrollWebview.setVisibility(VISIBLE);
                    setTellerBackground(element);
                    autoScrollWebview.setText(container2Item.getText());
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 设置组件背景
     */
    private void setTellerBackground(Element element) {
        // A missing or bad "backgroundColor" leaves the current color. The image file path is the
        // data provider's file prefix plus "background", and it is loaded only if that file
        // exists, resized to the element's width and height.
        String src = element.getElementData().get("background");
        try {
            int background = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(background);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(src)) {
            String url = this.element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .resize(element.width, element.height)
                        .into(mBackground);
            }
        }
    }

    private void parseElementData() {
        // Boolean.parseBoolean gives false for null or for any value other than "true" in any
        // case, so unset styles are off.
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
            // Sans-serif starts with a normal style; bold and italic are OR-ed in, so both true
            // gives Typeface.BOLD_ITALIC.
            int style = font.getStyle();
            if (bold) {
                style |= Typeface.BOLD;
            }
            if (italic) {
                style |= Typeface.ITALIC;
            }
            mTitleItem.setTypeface(Typeface.create(font, style));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);

            mValueItem.setTypeface(Typeface.create(font, style));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);

            // A null position throws here, and the catch leaves the row's gravity unchanged,
            // though the typeface and paint flags above are already set.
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
            // A null displaystyle throws into the empty catch; any value other than "visible" or
            // "visiblewithcontent" leaves the title's visibility as it was.
            if (displaystyle.equals("visible")) {
                mTitleItem.setVisibility(VISIBLE);
            } else if (displaystyle.equals("visiblewithcontent")) {
                mTitleItem.setVisibility(GONE);
            }
        } catch (Exception e) {

        }
        try {
            String contentstyle = data.get("contentstyle");
            // contentstyle follows the same rules for the background image view.
            if (contentstyle.equals("visible")) {
                mBackground.setVisibility(VISIBLE);
            } else if (contentstyle.equals("visiblewithcontent")) {
                mBackground.setVisibility(GONE);
            }
        } catch (Exception e) {

        }
        try {
            imageshape = data.get("imageshape");
            if (imageshape == null) {
                imageshape = "default";
            }
        } catch (Exception e) {
            imageshape = "default";
        }


        // Both values are read outside any try block, so a failure in element.getElementData()
        // here reaches the caller.
        jsEditCode = data.get("jsEditCode");
        noDataText = data.get("noDataText");

        if (noDataText == null) {
            noDataText = "";
        }

    }

    /**
     * 设置文字颜色
     */
    public void setMeetingTextColor(boolean isInMeeting) {
        // Only the value text changes color; the title keeps textColor.
        if (isInMeeting) {
            mValueItem.setTextColor(inMeetingTextColor);
        } else {
            mValueItem.setTextColor(textColor);
        }
    }

    @Override
    public void play() {
        // Scrolling starts even when the web view is hidden.
        setVisibility(VISIBLE);
        state = State.PLAYING;
        autoScrollWebview.startScroll();
    }

    @Override
    public void pause() {
        // Pausing keeps the view visible; only scrolling stops and doDraw keeps painting.
        state = State.PAUSED;
        autoScrollWebview.stopScroll();

    }

    @Override
    public void stop() {
        // Hiding the view and setting STOPED together end both normal display and doDraw painting.
        setVisibility(View.GONE);
        state = State.STOPED;
        autoScrollWebview.stopScroll();

    }

    @Override
    public void release() {
        // The callback is removed only when a font was configured and a callback was created for
        // it.
        if (!TextUtils.isEmpty(mFontType) && mDownloadCallback != null) {
            FontHandleHelper.getInstance().removeDownloadCallback(mDownloadCallback);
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

            // Child views are removed last, so the item cannot show content again after release.
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        // Always true for this element type.
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // The view and its visible children get their drawing caches enabled so that
            // getDrawingCache can produce a snapshot of the current layers.
            if (state != State.STOPED) {

                setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                if (mItemLayout.getVisibility() == VISIBLE) {
                    mItemLayout.setDrawingCacheEnabled(true);
                }
                // 从视图中获取Bitmap对象
                bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int[] sL = new int[2];
                    this.getLocationInWindow(sL);
                    // The snapshot is scaled into the view's window position at its layout-params
                    // size; for example, a view at (100, 50) with params 400x120 draws into the
                    // rectangle (100, 50, 500, 170).
                    Rect dstRect = new Rect(sL[0], sL[1], sL[0] + params.width, sL[1] + params.height);
                    Rect dstSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // 画布去绘制Bitmap
                    canvas.drawBitmap(bitmap, dstSrcRect, dstRect, new Paint());

                    // Caches are turned off again only after a snapshot was drawn.
                    setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                    if (mItemLayout.getVisibility() == VISIBLE) {
                        mItemLayout.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while drawing is logged, and the frame is skipped.
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public Element getElement() {
        return element;
    }
}
