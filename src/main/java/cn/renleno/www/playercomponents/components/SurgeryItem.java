/*
 * Shows one item of a container as three stacked layers: a full-size background image, a
 * horizontal row holding a title and a value text, and an auto-scrolling web view. setElement
 * reads the element's style data once into fields: font flags, alignment, title visibility rule,
 * image shape and script source. Later setItemContent calls read those fields to pick the visible
 * layer and fill the background. The item's type picks the layer: text-like types use the row, an
 * image type fills the background view, and an introduction type uses the web view. play, pause
 * and stop only change state and visibility, and doDraw copies the view's drawing cache onto an
 * outside canvas unless stopped.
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
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class SurgeryItem extends BaseElementView {

    /**
     * Holds the last drawing cache taken in doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    /**
     * Set by play, pause and stop; doDraw draws nothing only while this is STOPED, so a paused
     * item is still drawn.
     */
    State state = State.NONE;

    private TextView mTitleItem;
    private TextView mValueItem;

    private LinearLayout mItemLayout;

    /**
     * Font flags filled by parseElementData and applied to both text views' typeface and paint.
     */
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Row alignment: "center" or "right" (any case), anything else aligns left; parseElementData
     * overwrites it with the raw data value, which may be null.
     */
    private String position = "left";

    private Bitmap mImageBitmap;
    private Context mContext;

    private ImageView mBackground;

    private AutoScrollWebview autoScrollWebview;
    /**
     * "multiLine" by default; only "singleLineTruncate" and "singleLineMarquee" (any case) change
     * the value view.
     */
    private String textLine = "multiLine";
    /**
     * "default" or "circle" picks the placeholder drawable and transformation for img items; any
     * other value makes the img branch load nothing.
     */
    private String imageshape="default";
    /**
     * Script source handed to the item's getTextFromJs and getBackgroundFromJs; when null or
     * empty, setBackgroundFromJS does nothing and returns false.
     */
    private String jsEditCode;
    /**
     * HTML template with one %s slot, built in setTextProp only when textColor parses;
     * introduction items pass it to the web view.
     */
    String webViewFomat = null;

    public SurgeryItem(Context context) {

        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * Children are added back to front, so the text row draws over the background and the web view
     * draws over both.
     */
    private void initView(Context context) {

        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0,0,0,0);
        addView(mBackground,back);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mItemLayout=new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        // The row stays hidden until one of the content methods shows it.
        mItemLayout.setVisibility(View.GONE);


        FrameLayout.LayoutParams paramsImg=new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsImg.setMargins(0,0,0,0);



        mTitleItem = new TextView(context);
        // Title and value wrap their width and take the full height, so the row lays them out left
        // to right and its gravity decides where the pair sits.
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);

        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);


        paramsItemValue.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);

        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);

        // No params are passed here; the row keeps the MATCH_PARENT params set above.
        addView(mItemLayout);

        autoScrollWebview = new AutoScrollWebview(context);
        FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsAutoScroll.setMargins(0,0, 0, 0);

        autoScrollWebview.setLayoutParams(paramsAutoScroll);
        autoScrollWebview.setVisibility(View.GONE);
        // Transparent so the background layer shows through the web page.
        autoScrollWebview.setBackgroundTransparent();
        addView(autoScrollWebview);

    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;

        // Runs before any content call so jsEditCode and imageshape are ready when
        // setItemContent(Container2Item) reads them.
        parseElementData();
        // Only elements whose infoType equals this fixed string get text colour and size here and
        // an initial row with an empty value. Other elements keep the default text settings and a
        // hidden row until content arrives.
        if ("\u4fe1\u606f".equals(element.getElementData().get("infoType"))) {
            setTextProp(element.getElementData());
            setItemContent(false, "", false);
        }


    }

    /**
     * Title gets displayText, and both views share colour and size; defaults are white and 40 when
     * the values are missing or malformed.
     */
    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");

        int textColor=Color.WHITE;
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
            // Built only after parseColor succeeds, so a bad colour leaves the template null and
            // the web view keeps its own format.
            webViewFomat = "<div style=\"text-align: justify; color:" + elementData.get("textColor") +";\">%s<span></span></div>";

        } catch (Exception e) {
            e.printStackTrace();
        }
        // setTextProp passes the fallback and any parsed value to setTextSize(float), which reads
        // it in scaled pixels.
        float fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        try {
            textLine=elementData.get("textLine");
            // Null or empty falls back to "multiLine", which leaves the value view as it is.
            if(TextUtils.isEmpty(textLine)){
                textLine="multiLine";
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        mTitleItem.setText(displayText);
        mTitleItem.setTextColor(textColor);
        mTitleItem.setTextSize(fontSize);
        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);

        if(!"multiLine".equalsIgnoreCase(textLine)){
            //title一直作为多行显示
            if("singleLineTruncate".equalsIgnoreCase(textLine)){
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TextUtils.TruncateAt.END);
            }else if("singleLineMarquee".equalsIgnoreCase(textLine)){
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // -1 repeats the marquee forever, and setSelected(true) is needed because a
                // TextView only runs its marquee while selected or focused.
                mValueItem.setMarqueeRepeatLimit(-1);
                mValueItem.setSelected(true);
            }
        }
    }

    /**
     * Resets to the text layout: row and background shown, web view hidden, element background (no
     * script) applied, and value emptied.
     */
    public void clearItemContent() {
        mItemLayout.setVisibility(View.VISIBLE);
        try {
            // The value is always emptied below, so "visiblewithcontent" hides the title here
            // without checking any text.
            if("visiblewithcontent".equals(element.getElementData().get("displaystyle"))) {
                mTitleItem.setVisibility(View.GONE);
            } else {
                mTitleItem.setVisibility(View.VISIBLE);
            }

        } catch(Exception e) {
        }
        autoScrollWebview.setVisibility(View.GONE);
        mBackground.setVisibility(View.VISIBLE);
        setTellerBackground(element);
        mValueItem.setText("");
    }

    /**
     * A null item only hides the row; the background and web view keep whatever they showed.
     */
    public void setItemContent(Container2Item container2Item){
        if(container2Item == null){
            mItemLayout.setVisibility(View.GONE);
        } else {
            try {
                // Uses the separate "contentstyle" key: with "visiblewithcontent" and empty raw
                // text, the whole background layer is hidden.
                if("visiblewithcontent".equals(element.getElementData().get("contentstyle")) && TextUtils.isEmpty(container2Item.getText())) {

                    mBackground.setVisibility(View.GONE);
                } else {

                    mBackground.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
            // Becomes true only in the background branch, after a colour or http picture from the
            // script text was applied.
            boolean ownBackground = false;
            if ("standard".equals(container2Item.getType())) {
                mItemLayout.setVisibility(View.VISIBLE);
                autoScrollWebview.setVisibility(View.GONE);
                try {
                    // The check uses the raw getText while the shown value comes from
                    // getTextFromJs(jsEditCode), so the two can differ.
                    if ("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(container2Item.getText())) {
                        mTitleItem.setVisibility(View.GONE);
                    } else {
                        mTitleItem.setVisibility(View.VISIBLE);
                    }
                    Utils.setText(mValueItem, container2Item.getTextFromJs(jsEditCode));
                } catch (Exception e) {
                }
            } else if ("background".equals(container2Item.getType())) {

                mItemLayout.setVisibility(View.VISIBLE);
                autoScrollWebview.setVisibility(View.GONE);
                try {
                    // Here the script text is the background, not a value. "#RRGGBB" becomes a
                    // colour, and anything starting with http in any case is loaded as a picture.
                    // Other text leaves ownBackground false. The value view is not touched and
                    // keeps its previous text.
                    String backgroundStr = container2Item.getTextFromJs(jsEditCode);
                    if (!TextUtils.isEmpty(backgroundStr)) {
                        if(backgroundStr.startsWith("#")){
                            // An invalid colour such as "#zz" makes parseColor throw, so
                            // ownBackground stays false and the fallback below applies.
                            mBackground.setBackgroundColor(Color.parseColor(backgroundStr));
                            ownBackground = true;
                        }else if(backgroundStr.toLowerCase().startsWith("http")){
                            Picasso.get().load(backgroundStr).transform(Utils.getTransformation(mBackground)).into(mBackground);
                            ownBackground = true;
                        }
                    }
                } catch (Exception e) {
                }
            }else if ("call".equals(container2Item.getType()) && container2Item.getCallType()==0) {
                // Only call items with callType 0 are shown like standard items; other call types
                // match no branch and only get the background step below.
                mItemLayout.setVisibility(View.VISIBLE);
                autoScrollWebview.setVisibility(View.GONE);
                try {
                    if ("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(container2Item.getText())) {
                        mTitleItem.setVisibility(View.GONE);
                    } else {
                        mTitleItem.setVisibility(View.VISIBLE);
                    }
                    Utils.setText(mValueItem, container2Item.getTextFromJs(jsEditCode));
                } catch (Exception e) {
                }
            } else if ("img".equals(container2Item.getType())) {
                // Both text row and web view are hidden; the picture goes into the background view
                // itself.
                mItemLayout.setVisibility(View.GONE);
                autoScrollWebview.setVisibility(View.GONE);

                try {
                    //判断多媒体是不是img

                    if("default".equals(imageshape)){
                        // The item's text is the picture address. The headimage drawable shows
                        // while loading and on error, and is loaded directly when the text is
                        // empty.
                        if (!TextUtils.isEmpty(container2Item.getText())) {
                            Picasso.get().load(container2Item.getText()).placeholder(R.drawable.headimage).error(R.drawable.headimage).transform(Utils.getTransformation(mBackground)).into(mBackground);
                        } else {
                            Picasso.get().load(R.drawable.headimage).transform(Utils.getTransformation(mBackground)).into(mBackground);
                        }
                    }else if("circle".equals(imageshape)){
                        if (!TextUtils.isEmpty(container2Item.getText())) {
                            // Same as the default shape but with the circle placeholder and
                            // Utils.getCircleTransformation.
                            Picasso.get().load(container2Item.getText()).placeholder(R.drawable.headimagecircle).error(R.drawable.headimagecircle).transform(Utils.getCircleTransformation(mBackground)).into(mBackground);
                        } else {
                            Picasso.get().load(R.drawable.headimagecircle).transform(Utils.getCircleTransformation(mBackground)).into(mBackground);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }else if("introduction".equals(container2Item.getType())){
                //融合webview
                mItemLayout.setVisibility(View.GONE);

                try {
                    // The element background is applied here and then again by the final
                    // background step, which may replace it with the script background.
                    autoScrollWebview.setVisibility(View.VISIBLE);
                    setTellerBackground(element);
                    // The template exists only if setTextProp ran with a valid textColor.
                    if(!TextUtils.isEmpty(webViewFomat)){
                        autoScrollWebview.setFormat(webViewFomat);

                    }
                    autoScrollWebview.setText(container2Item.getTextFromJs(jsEditCode));
                } catch(Exception e) {
                }
            }
            // This runs after the type branch for every non-null item. An image item's own
            // picture is not replaced by the background file, and a background item that set its
            // own colour or picture takes only the script background, so the element's colour and
            // file do not replace it.
            if (ownBackground) {
                setBackgroundFromJS(container2Item);
            } else {
                setTellerBackground(element,container2Item);
            }
        }
    }


    /**
     * The background from jsEditCode wins. The element's backgroundColor and background file (the
     * file not for image items) are used only when the item is null, jsEditCode is empty, the script returns an empty string, or
     * an exception occurs.
     */
    private void setTellerBackground(Element element,Container2Item container2Item){

        String backgroundStr;
        // isSuccess is true as soon as a colour is set or a load is started; Picasso loads
        // asynchronously, so the picture may arrive later.
        boolean isSuccess=setBackgroundFromJS(container2Item);
        if(!isSuccess){
            backgroundStr = element.getElementData().get("background");
            try {
                String backgroundColorStr = element.getElementData().get("backgroundColor");
                // A missing or malformed colour makes parseColor throw; the catch keeps the
                // current colour.
                int  backgroundColor = Color.parseColor(backgroundColorStr);
                mBackground.setBackgroundColor(backgroundColor);
            } catch (Exception e) {
                /* safe */
            }
            if (!TextUtils.isEmpty(backgroundStr) && !"img".equals(container2Item.getType())) {
                // Prefix and name are joined by plain concatenation with no separator added.
                String url = this.element.getDataProvider().getFilePrefix() + backgroundStr;
                File file = new File(url);
                if (file.exists()) {
                    // Loaded only if the file exists, and resized to the element's size.
                    Picasso.get().load(file).resize(element.width,element.height).into(mBackground);
                }
            }
        }

    }

    /**
     * Returns false when the item is null, jsEditCode is empty, the script result is empty, or
     * anything throws before the flag is set. A result starting with "#" is a colour, and one
     * starting with http is loaded after URL encoding. Any other result is a relative path turned
     * into a full URL with the data provider's host.
     */
    private boolean setBackgroundFromJS(Container2Item container2Item){
        boolean isSuccess=false;
        try {
            if(container2Item!=null && !TextUtils.isEmpty(jsEditCode) ){
                String backgroundStr = container2Item.getBackgroundFromJs(jsEditCode);
                if (!TextUtils.isEmpty(backgroundStr)) {
                    if(backgroundStr.startsWith("#")){
                        mBackground.setBackgroundColor(Color.parseColor(backgroundStr));
                    }else if(backgroundStr.toLowerCase().startsWith("http")){
                        Picasso.get().load(Utils.encodeUrl(backgroundStr)).transform(Utils.getTransformation(mBackground)).into(mBackground);
                    }else{
                        //相对地址
                        Picasso.get().load(Utils.encodeUrl(NetConstant.getPicLoadUrl(backgroundStr ,DataProviderUtil.getInstance().getDataProvider().getHttpHostNotWait()))).transform(Utils.getTransformation(mBackground)).into(mBackground);
                    }
                    // Reached only after the colour call or load request returned without
                    // throwing, so "#12345" (unparseable) still returns false.
                    isSuccess=true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  isSuccess;
    }
    /**
     * Shows the row with the given value and the element's own background, without the script; the
     * web view's visibility is left unchanged.
     */
    public void setItemContent( boolean isImg, String value,boolean isDefault){
        mItemLayout.setVisibility(View.VISIBLE);
        try {
            // An empty value under "visiblewithcontent" hides the title; any value shows it.
            if("visiblewithcontent".equals(element.getElementData().get("displaystyle"))&& TextUtils.isEmpty(value)) {
                mTitleItem.setVisibility(View.GONE);
            } else {
                mTitleItem.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
        }
        mBackground.setVisibility(View.VISIBLE);
        setTellerBackground(element);
        mValueItem.setText(value);
    }

    /**
     * Scales pictures down to the view's width while keeping their aspect ratio.
     */
    private static Transformation getTransformation(final ImageView view) {
        return new Transformation() {

            @Override
            public Bitmap transform(Bitmap image) {

                int desiredWidth = view.getWidth();
                // A zero-width picture, or one narrower than the view, passes through, so this
                // only shrinks. Example: 1000x500 into a 400-wide view gives ratio 0.5 and
                // 400x200.
                if (image.getWidth() == 0 || image.getWidth() < desiredWidth)
                    return image;

                double aspectRatio = (double) image.getHeight() / (double) image.getWidth();
                int desiredHeight = (int) (desiredWidth * aspectRatio);
                // Before layout the view width is 0, which makes the height 0 and returns the
                // picture unchanged.
                if (desiredHeight == 0 || desiredWidth == 0)
                    return image;
                Bitmap result = Bitmap.createScaledBitmap(image, desiredWidth, desiredHeight, false);
                // createScaledBitmap can return the same instance; Picasso expects the source
                // recycled only when a new bitmap is returned.
                if (result != image) {
                    image.recycle();
                }

                return result;
            }

            @Override public String key() {
                return "transformation" + " desiredWidth";
            }
        };

    }

    /**
     * Applies the element's colour and background file only, never the script background, and
     * unlike the two-argument form it loads the file for every item type.
     */
    private void setTellerBackground(Element element) {
        String backgroundStr = element.getElementData().get("background");
        try {
            String backgroundColorStr = element.getElementData().get("backgroundColor");
            int  backgroundColor = Color.parseColor(backgroundColorStr);
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            /* safe */
        }
        if (!TextUtils.isEmpty(backgroundStr)) {
            String url = this.element.getDataProvider().getFilePrefix() + backgroundStr;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).resize(element.width,element.height).into(mBackground);
            }
        }
    }

    private void parseElementData() {
        //字体
        ElementData data = element.getElementData();
        try {
            // parseBoolean gives true only for "true" in any case, so a missing flag means off.
            bold = Boolean.parseBoolean(data.get("bold"));
            italic = Boolean.parseBoolean(data.get("italic"));
            underline = Boolean.parseBoolean(data.get("underline"));
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
            position = data.get("position");
        } catch (Exception e) {
            /* safe */
        }
        try {

            Typeface font;
            int fontStyle;
            font = Typeface.SANS_SERIF;
            // SANS_SERIF has normal style, so bold and italic together give BOLD | ITALIC, that is
            // BOLD_ITALIC.
            fontStyle = font.getStyle();
            if (bold) {
                fontStyle |= Typeface.BOLD;
            }
            if (italic) {
                fontStyle |= Typeface.ITALIC;
            }

            mTitleItem.setTypeface(Typeface.create(font, fontStyle));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);

            mValueItem.setTypeface(Typeface.create(font, fontStyle));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);
            // A null position throws here; the catch skips only the gravity, since the typeface
            // and paint calls above have already run.
            if (position.equalsIgnoreCase("center")) {
                mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position
                    .equalsIgnoreCase("right")) {
                mItemLayout.setGravity(Gravity.RIGHT);
            } else {
                mItemLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {
            /* safe */
        }
        try {
            String displaystyle=data.get("displaystyle");
            // Other values leave the title's visibility as it is, and a null value throws and is
            // caught.
            if(displaystyle.equals("visible")){
                mTitleItem.setVisibility(View.VISIBLE);
            }else if(displaystyle.equals("visiblewithcontent")){
                mTitleItem.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            /* safe */
        }
        try {
            // A missing value, or a get that throws, means "default".
            imageshape=data.get("imageshape");
            if(imageshape==null){
                imageshape="default";
            }
        }catch (Exception e){
            imageshape="default";
        }
        try {
            // May stay null; later checks treat null like empty.
            jsEditCode=data.get("jsEditCode");
        }catch(Exception e){}
    }

    @Override
    public void play() {
        // play shows the view and marks it playing; pause below only changes the state, so the
        // view stays visible and keeps being drawn.
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hidden and STOPED, which makes doDraw skip drawing.
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Recycles the held bitmaps and removes all child views; the view fields still point to
        // the removed children.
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
            if(state!=State.STOPED){
                // The drawing cache must be enabled for getDrawingCache to return a bitmap;
                // children get it only while visible.
                this.setDrawingCacheEnabled(true);
                if(mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                if(mItemLayout.getVisibility() == View.VISIBLE) {
                    mItemLayout.setDrawingCacheEnabled(true);
                }
                bitmap = this.getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    // The target is the window location plus the layout size. Example: at (100,
                    // 50) with params 300x80 it becomes Rect(100, 50, 400, 130), and the cache is
                    // scaled to fit.
                    final Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                    // Caches are switched off again only after a bitmap was drawn.
                    this.setDrawingCacheEnabled(false);
                    if (mBackground.getVisibility() == View.VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                    if (mItemLayout.getVisibility() == View.VISIBLE) {
                        mItemLayout.setDrawingCacheEnabled(false);
                    }
                }
            }
        }catch(Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
