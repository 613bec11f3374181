/*
 * Shows one labelled field of a table row as a title/value text pair, a head image, or scrolling
 * introduction text, drawn over a full-size background ImageView. setElement reads the style keys
 * through parseElementData. It applies text properties only for the matching infoType, shows an
 * empty standard item and sets the background. DoctorContainer later calls setItemContent with a
 * Container2Item whose type picks the branch, and clearItemContent blanks the value while
 * restoring the title and background. doDraw copies the view through its drawing cache onto a
 * target canvas at its window position unless stopped.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollViewTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;

public class DoctorItem extends BaseElementView {
    private Context mContext;
    private Bitmap mImageBitmap;
    /**
     * Holds the drawing-cache bitmap from the last doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    State state = State.NONE;
    // text
    private TextView mTitleItem;
    private TextView mValueItem;
    private AutoScrollViewTextView autoScrollViewTextView;
    /**
     * Text size in scaled pixels, because one-argument setTextSize uses sp. setTextProp resets it
     * to 40 before parsing, and addProfileWebView also reads it.
     */
    private float fontSize = 40;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Alignment key from the position data: center and right are matched ignoring case, and any
     * other value aligns left.
     */
    private String position = "left";
    /**
     * Line mode: multiLine, singleLineTruncate or singleLineMarquee, with multiLine used when the
     * data is empty.
     */
    private String textLine = "multiLine";
    // background image
    private ImageView mBackground;
    /**
     * Head image shape: default uses the rectangular transform and circle uses the circular one.
     * Any other value loads no image in the img branch.
     */
    private String imageshape = "default";
    private LinearLayout mItemLayout;
    private int textColor = Color.WHITE;

    private Typeface mTypeFace = null;
    private int mFontStyle = Typeface.NORMAL;
    /**
     * Script text from jsEditCode, passed to getTextFromJs whenever a value or introduction text
     * is shown.
     */
    private  String jsEditCode;
    public DoctorItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {


        // ImageView for background
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        // The background is added first so the text row and the introduction view draw above it.
        addView(mBackground, back);
        // LinearLayout for item layout
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        // The text row stays hidden until setItemContent or clearItemContent shows it.
        mItemLayout.setVisibility(GONE);
        // TextView item name
        mTitleItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);
        // TextView item value
        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);
        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);
        // Title and value sit side by side in the horizontal row, each as wide as its text and as
        // tall as the view.
        addView(mItemLayout);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        parseElementData();
        // A standard item with no content is applied at setup, so the row becomes visible before
        // any doctor data arrives.
        Container2Item container2Item = new Container2Item();
        container2Item.setType("standard");
        // setTextProp runs only when infoType equals this marker text. Otherwise the TextViews
        // keep their default text colour and size.
        if("信息".equals(element.getElementData().get("infoType")))
        {
            setTextProp(element.getElementData());
            setItemContent( container2Item);
        }else {
            setItemContent(container2Item);
        }
        setTellerBackground(element);
    }


    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        try {
            // parseColor throws on a missing or malformed value, and textColor then keeps its
            // previous value, which is white at first.
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {

        }
        // The size is reset first so a missing or bad value gives 40 instead of an earlier size.
        fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {

        }
        textLine = elementData.get("textLine");
        if (TextUtils.isEmpty(textLine))
            textLine = "multiLine";

        mTitleItem.setText(displayText);
        mTitleItem.setTextColor(textColor);
        mTitleItem.setTextSize(fontSize);
        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);

        // In multiLine mode with no title text, the value is centred on both axes. Otherwise it
        // keeps the vertical centring from initView.
        if ("multiLine".equalsIgnoreCase(textLine)) {
            if(TextUtils.isEmpty(displayText))
            {
                mValueItem.setGravity(Gravity.CENTER);
            }
        } else if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee without end, and setSelected(true) is what lets a TextView
            // marquee move.
            mValueItem.setMarqueeRepeatLimit(-1);
            mValueItem.setSelected(true);
        }

    }

    /**
     * Shows the row with an empty value. Title and background visibility follow displaystyle and
     * contentstyle as they would for an item with no text.
     */
    public void clearItemContent(){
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
    }

    public void setItemContent(Container2Item container2Item) {
        // A null item hides the whole text row and leaves the background untouched.
        if(container2Item == null){
            mItemLayout.setVisibility(GONE);
            return;
        }
        try {
            // With contentstyle visiblewithcontent, the background is hidden exactly when the item
            // has no text; in every other case it is shown.
            if ("visiblewithcontent".equals(element.getElementData().get("contentstyle"))&&TextUtils.isEmpty(container2Item.getText())) {
                mBackground.setVisibility(GONE);
            } else {
                mBackground.setVisibility(VISIBLE);

            }
        } catch (Exception e) {
        }

        // The item type selects the branch. standard, and call with call type 0, fill the text
        // row; img loads a head image into the background view; introduction shows scrolling text.
        // Any other type only updates background visibility.
        if ("standard".equals(container2Item.getType())) {
            mItemLayout.setVisibility(VISIBLE);
            try {
                if("visiblewithcontent".equals(element.getElementData().get("displaystyle"))&&TextUtils.isEmpty(container2Item.getText()))
                {
                    mTitleItem.setVisibility(GONE);
                }else{
                    mTitleItem.setVisibility(VISIBLE);
                }
                // The value is the item text after jsEditCode is applied. Exceptions are swallowed
                // and leave the previous value in place.
                Utils.setText(mValueItem, container2Item.getTextFromJs(jsEditCode));
            }catch (Exception e){

            }
        } else if ("call".equals(container2Item.getType())&& container2Item.getCallType() ==0) {
            mItemLayout.setVisibility(VISIBLE);
            try {
                if("visiblewithcontent".equals(element.getElementData().get("displaystyle"))&&TextUtils.isEmpty(container2Item.getText()))
                {
                    mTitleItem.setVisibility(GONE);
                }else{
                    mTitleItem.setVisibility(VISIBLE);
                }
                Utils.setText(mValueItem, container2Item.getTextFromJs(jsEditCode));
            }catch (Exception e){

            }

        } else if ("img".equals(container2Item.getType())) {
            // In img mode the text row is hidden and the item text is used as the image source,
            // with the background view holding the picture.
            mItemLayout.setVisibility(GONE);
            try {
                if ("default".equals(imageshape)) {
                    if (!TextUtils.isEmpty(container2Item.getText())) {
                        // The bundled head image is both placeholder and error image, so a failed
                        // load still shows a picture. With no source, the bundled image is loaded
                        // directly.
                        Picasso.get().load(container2Item.getText()).placeholder(R.drawable.headimage).error(R.drawable.headimage).transform(Utils.getTransformation(mBackground)).into(mBackground);
                    } else {
                        Picasso.get().load(R.drawable.headimage).transform(Utils.getTransformation(mBackground)).into(mBackground);
                    }
                } else if ("circle".equals(imageshape)) {
                    if (!TextUtils.isEmpty(container2Item.getText())) {
                        Picasso.get().load(container2Item.getText()).placeholder(R.drawable.headimagecircle).error(R.drawable.headimagecircle).transform(Utils.getCircleTransformation(mBackground)).into(mBackground);
                    } else {
                        Picasso.get().load(R.drawable.headimagecircle).transform(Utils.getCircleTransformation(mBackground)).into(mBackground);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ComponentLogWriter.getLogWriter().log(e);
            }

        } else if ("introduction".equals(container2Item.getType())) {
            mItemLayout.setVisibility(GONE);
            // The introduction view is created on first use and reused afterwards.
            addProfileWebView();
            try {
                if(autoScrollViewTextView!=null) {
                    autoScrollViewTextView.setVisibility(VISIBLE);
                    autoScrollViewTextView.setText(container2Item.getTextFromJs(jsEditCode));
                }
                setTellerBackground(element);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }

    }

    private void setTellerBackground(Element element) {
        String src = element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(src)) {
            // The path uses this.element's data provider but the passed element's data and size.
            // Every shown call passes the same element object.
            String url = this.element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                // Picasso's resize needs a positive width and height. The FIT_XY scale type then
                // stretches the image over the whole view.
                Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
            }
        }
    }

    private void parseElementData() {
        ElementData data = element.getElementData();
        try {
            // parseBoolean gives false for null or any text other than true, ignoring case, so
            // absent flags mean off.
            bold = Boolean.parseBoolean(data.get("bold"));
            italic = Boolean.parseBoolean(data.get("italic"));
            underline = Boolean.parseBoolean(data.get("underline"));
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
            position = data.get("position");
        } catch (Exception e) {

        }
        // set text type face, style, position, display style
        try {
            mTypeFace = Typeface.SANS_SERIF;
            String fontType = data.get("fontType");
            Typeface typeFace = Utils.getUtilsFontType(mContext,fontType);
            if (typeFace != null) {
                mTypeFace = typeFace;
            }
            // Starts from the typeface's own style and ORs in bold and italic. For example, a
            // plain face with both flags set gives BOLD_ITALIC.
            mFontStyle = mTypeFace.getStyle();
            if (bold) {
                mFontStyle |= Typeface.BOLD;
            }
            if (italic) {
                mFontStyle |= Typeface.ITALIC;
            }
            mTitleItem.setTypeface(Typeface.create(mTypeFace,mFontStyle));
            // Underline and strike-through are set as paint flags on both TextViews, not as text
            // spans.
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);
            mValueItem.setTypeface(Typeface.create(mTypeFace,mFontStyle));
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
            // Only visible and visiblewithcontent change the title. Any other value leaves it as
            // it is, and a missing key throws and is ignored.
            if (displaystyle.equals("visible")) {
                mTitleItem.setVisibility(VISIBLE);
            } else if (displaystyle.equals("visiblewithcontent")) {
                mTitleItem.setVisibility(GONE);
            }
        } catch (Exception e) {
        }
        try {
            String contentstyle = data.get("contentstyle");
            if (contentstyle.equals("visible")) {
                mBackground.setVisibility(VISIBLE);
            } else if (contentstyle.equals("visiblewithcontent")) {
                mBackground.setVisibility(GONE);
            }
        } catch (Exception e) {
        }
        try {
            imageshape = data.get("imageshape");
            // A missing imageshape falls back to default, so the rectangular head image is used.
            if (imageshape == null) {
                imageshape = "default";
            }
        } catch (Exception e) {
            imageshape = "default";
        }
        try {
            jsEditCode = data.get("jsEditCode");
        } catch (Exception e) {

        }


    }

    @Override
    public void play() {

        setVisibility(VISIBLE);
        // Only visibility and state change here; content arrives through setItemContent.
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        state =  State.STOPED;
    }

    @Override
    public void release() {
        try {
            if (mImageBitmap != null) {
                // Bitmaps are recycled before the child views are removed. Any failure only prints
                // a stack trace.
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
                // The drawing cache is turned on for this view and its visible children just for
                // this capture, and turned off again after drawing.
                setDrawingCacheEnabled(true);
                if (mBackground.getVisibility() == VISIBLE)
                    mBackground.setDrawingCacheEnabled(true);
                if (mItemLayout.getVisibility() == VISIBLE)
                    mItemLayout.setDrawingCacheEnabled(true);
                // getDrawingCache can return null, for example before layout, and then nothing is
                // drawn.
                bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                    // The whole cache bitmap is the source, so a size different from the layout is
                    // scaled. For example, a 200x100 cache drawn into a 400x200 layout doubles on
                    // each axis.
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                    setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == VISIBLE)
                        mBackground.setDrawingCacheEnabled(false);
                    if (mItemLayout.getVisibility() == VISIBLE)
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
    public void addProfileWebView() {
        // The introduction view is created lazily on the first introduction item, using the text
        // colour, size and typeface known at that moment. Later style changes do not reach it.
        if (autoScrollViewTextView == null) {
            autoScrollViewTextView = new AutoScrollViewTextView(getContext());
            FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            paramsAutoScroll.setMargins(0, 0, 0, 0);
            autoScrollViewTextView.setLayoutParams(paramsAutoScroll);
            // It stays hidden until setItemContent makes it visible with text.
            autoScrollViewTextView.setVisibility(GONE);
            autoScrollViewTextView.setTextColor(textColor);
            autoScrollViewTextView.setTextSize(fontSize);
            autoScrollViewTextView.setTypeface(Typeface.create(mTypeFace,mFontStyle));
            addView(autoScrollViewTextView);
        }
    }
}
