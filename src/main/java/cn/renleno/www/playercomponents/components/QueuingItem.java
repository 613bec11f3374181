/*
 * Renders one queue field: a full-size background ImageView, a horizontal row holding a title text
 * and a value text, and an auto-scrolling web view created on demand for longer text. setElement
 * reads styling from the element data (parseElementData, then setTextProp for one infoType value)
 * and then shows an empty placeholder item. Content arrives later through setItemContent, which
 * picks a presentation by the item's type: text in the row, an image loaded into the background
 * view, or HTML in the web view. The "displaystyle" and "contentstyle" keys decide whether the
 * title and the background stay visible when there is no content.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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

public class QueuingItem extends BaseElementView {

    private Context mContext;

    private ImageView mBackground;

    private LinearLayout mItemLayout;
    private TextView mTitleItem,mValueItem;
    private AutoScrollWebview autoScrollWebview;

    /**
     * Text size for both text views, also used (truncated to int) as the web view's default font
     * size; setTextProp resets it to 40 before parsing.
     */
    private float fontSize = 40;
    /**
     * Only read when the web view is created: a value other than white adds it as the HTML
     * background and as the view background.
     */
    private int backgroundColor = Color.WHITE;

    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * One of "multiLine", "singleLineTruncate" or "singleLineMarquee", compared ignoring case; any
     * other value leaves the value view's line mode untouched.
     */
    private String textLine = "multiLine";
    private String position = "left";

    /**
     * "default" or "circle" selects the transform and placeholder for img items; any other value
     * loads no image at all.
     */
    private String imageshape = "default";

    private Bitmap mImageBitmap;

    /**
     * HTML wrapper with a %s slot for web view text, built from the raw "textColor" string; it
     * stays null unless that colour parses, and when set it replaces the format chosen at web view
     * creation.
     */
    String webViewFomat = null;

    /**
     * setTextProp does not reset this, so a missing or invalid "textColor" keeps the earlier
     * colour (white by default).
     */
    private int textColor = Color.WHITE;

    public QueuingItem(Context context) {
        super(context);
        this.mContext = context;
        initView(mContext);
    }

    private void initView(Context context){
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParamsBackground = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParamsBackground.setMargins(0, 0, 0, 0);
        addView(mBackground, layoutParamsBackground);

        FrameLayout.LayoutParams paramsItemLay = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(paramsItemLay);
        // The row stays hidden until setItemContent or clearItemContent shows it.
        mItemLayout.setVisibility(GONE);

        mTitleItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);

        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);

        addView(mItemLayout);

    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;

        // Styling is parsed before the placeholder is shown so the first render already uses it.
        parseElementData();

        // The placeholder has no text. A "stopTips" binding keeps that type, which setItemContent
        // renders only as far as background visibility; every other binding shows an empty
        // standard row.
        Container2Item item = new Container2Item();
        if ("stopTips".equals(element.getElementData().get("bindcontent"))){
            item.setType("stopTips");
        }else {
            item.setType("standard");
        }
        // Text colour, size, background colour and line mode are read only for this infoType
        // value; other items keep the field defaults.
        if ("信息".equals(element.getElementData().get("infoType"))){
            setTextProp(element.getElementData());
        }
        setItemContent(item);
    }

    private void setTextProp(ElementData elementData){
        String displayText = elementData.get("displayText");
        try{
            // webViewFomat sits in the same try, so it is built only when the colour parsed.
            textColor = Color.parseColor(elementData.get("textColor"));//字体颜色
            webViewFomat = "<div style=\"text-align: justify; color:" + elementData.get("textColor") + ";\">%s<span></span></div>";
        }catch (Exception e){
            e.printStackTrace();
        }
        // Resetting before parsing makes a missing or bad "fontSize" fall back to 40 rather than
        // keep a value from an earlier element.
        fontSize = 40;
        try{
            fontSize = Float.parseFloat(elementData.get("fontSize"));//字体大小
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
        backgroundColor = Color.WHITE;
        try{
            backgroundColor = Color.parseColor(elementData.get("backgroundColor"));//文字框背景颜色
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }

        try{
            textLine = elementData.get("textLine");
            // A null or empty "textLine" becomes "multiLine", which applies no single-line mode.
            if (TextUtils.isEmpty(textLine))
                textLine = "multiLine";
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }

        mTitleItem.setText(displayText);
        mTitleItem.setTextColor(textColor);
        mTitleItem.setTextSize(fontSize);

        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);
        // Only the value view gets the single-line modes; the title always wraps normally.
        if ("singleLineTruncate".equalsIgnoreCase(textLine)){
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.END);
        }else if ("singleLineMarquee".equalsIgnoreCase(textLine)){
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A limit of -1 repeats the marquee forever, and setSelected(true) is needed because a
            // TextView marquee only runs while selected.
            mValueItem.setMarqueeRepeatLimit(-1);
            mValueItem.setSelected(true);
        }
    }

    /**
     * Puts the item into its empty state: row shown, title and background visibility taken from
     * the style keys as if no content were present, image and texts cleared, and the configured
     * background reapplied.
     */
    public void clearItemContent(){

        // The if governs only the log call; the clearing below happens for every binding.
        if ("doctorImage".equalsIgnoreCase(this.element.getElementData().get("bindcontent")))
        ComponentLogWriter.getLogWriter().log("clear headimage info");

        // Cancelling first keeps a pending image load from landing after the drawable is cleared.
        Picasso.get().cancelRequest(mBackground);

        mItemLayout.setVisibility(VISIBLE);
        try{
            // With no content, "visiblewithcontent" hides the title here and, in the next block,
            // the background.
            if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))){
                mTitleItem.setVisibility(GONE);
            }else {
                mTitleItem.setVisibility(VISIBLE);
            }
        }catch (Exception e){ }
        try{
            if ("visiblewithcontent".equals(element.getElementData().get("contentstyle"))){
                mBackground.setVisibility(GONE);
            }else {
                mBackground.setVisibility(VISIBLE);
            }
        }catch (Exception e){ }
        mBackground.setImageDrawable(null);
        // Reapplies the configured background colour and image after the drawable was cleared.
        setTellerBackground(this.element);
        mValueItem.setText("");
        if (autoScrollWebview != null)
            autoScrollWebview.setText("");
    }

    /**
     * Shows one item; the type must be "standard", "img" or "introduction" to change what is
     * displayed, while other types only update background visibility.
     */
    public void setItemContent(Container2Item item){

        // A null item hides the row but leaves the background and web view as they are.
        if (item == null){
            mItemLayout.setVisibility(View.GONE);
            return;
        }

        try{
            // E.g. with "contentstyle" set to "visiblewithcontent", text "" hides the background
            // and any non-empty text shows it.
            if ("visiblewithcontent".equals(element.getElementData().get("contentstyle")) && TextUtils.isEmpty(item.getText())){
                mBackground.setVisibility(GONE);
            }else {
                mBackground.setVisibility(VISIBLE);
            }
        }catch (Exception e){ }

        // Standard items show the text in the row and hide the web view so only one text surface
        // is visible.
        if ("standard".equals(item.getType())) {
            mItemLayout.setVisibility(VISIBLE);
            if (autoScrollWebview != null) autoScrollWebview.setVisibility(GONE);
            try {
                if ("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(item.getText())){
                    mTitleItem.setVisibility(GONE);
                }else {
                    mTitleItem.setVisibility(VISIBLE);
                }
                setTellerBackground(this.element);
                Utils.setText(mValueItem, item.getText());
            }catch (Exception e){}

        } else if ("img".equals(item.getType())) {

            // Cancelling an earlier load keeps a slow previous URL from overwriting this image.
            Picasso.get().cancelRequest(mBackground);

            mItemLayout.setVisibility(GONE);
            if (autoScrollWebview != null) autoScrollWebview.setVisibility(GONE);

            try {

                if ("default".equals(imageshape)) {
                    // The item text is the image URL; empty text shows the bundled head image,
                    // which also serves as placeholder while loading and as the image on failure.
                    if (!TextUtils.isEmpty(item.getText()))
                        Picasso.get().load(item.getText()).placeholder(R.drawable.headimage).error(R.drawable.headimage).transform(Utils.getTransformation(mBackground)).into(mBackground);
                    else
                        Picasso.get().load(R.drawable.headimage).transform(Utils.getTransformation(mBackground)).into(mBackground);

                } else if ("circle".equals(imageshape)) {
                    if (!TextUtils.isEmpty(item.getText()))
                        Picasso.get().load(item.getText()).placeholder(R.drawable.headimagecircle).error(R.drawable.headimagecircle).transform(Utils.getCircleTransformation(mBackground)).into(mBackground);
                    else
                        Picasso.get().load(R.drawable.headimagecircle).transform(Utils.getCircleTransformation(mBackground)).into(mBackground);

                }
            } catch (Exception e) {
                e.printStackTrace();
                ComponentLogWriter.getLogWriter().log(e);
            }

        } else if ("introduction".equals(item.getType())) {
            mItemLayout.setVisibility(GONE);
            // Creates the web view on first use; if creation failed it stays null and only the
            // background is refreshed.
            addProfileWebView();
            try{
                if (autoScrollWebview != null) {
                    autoScrollWebview.setVisibility(VISIBLE);
                    // webViewFomat overrides the creation-time format only when "textColor"
                    // parsed.
                    if (!TextUtils.isEmpty(webViewFomat))
                    autoScrollWebview.setFormat(webViewFomat);
                    autoScrollWebview.setText(item.getText());
                }
                setTellerBackground(this.element);
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }

        }

    }

    /**
     * Reads "background" and "backgroundColor" from the given element but builds the file path
     * from this item's data provider; the image loads only if the file exists and is resized to
     * the given element's width and height.
     */
    private void setTellerBackground(Element element){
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
                Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
            }
        }
    }

    private void parseElementData(){
        ElementData data = this.element.getElementData();
        try{
            // Boolean.parseBoolean returns false for null or any text other than "true" (ignoring
            // case), so absent flags mean off.
            bold = Boolean.parseBoolean(data.get("bold"));
            italic = Boolean.parseBoolean(data.get("italic"));
            underline = Boolean.parseBoolean(data.get("underline"));
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
            position = data.get("position");

        }catch (Exception e){ }

        try{
            Typeface face = Typeface.SANS_SERIF;

            // SANS_SERIF starts with the normal style (0); e.g. bold and italic both true give
            // 0|BOLD|ITALIC, which is BOLD_ITALIC.
            int style = face.getStyle();

            if (bold)
                style = style | Typeface.BOLD;

            if (italic)
                style = style | Typeface.ITALIC;
            mTitleItem.setTypeface(Typeface.create(face, style));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);


            mValueItem.setTypeface(Typeface.create(face, style));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);
            // If "position" is absent this call throws, and the catch skips the gravity after the
            // typefaces are already applied, so the row keeps its current gravity.
            if (position.equalsIgnoreCase("center"))
                mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            else if (position.equalsIgnoreCase("right"))
                mItemLayout.setGravity(Gravity.RIGHT);
            else
                mItemLayout.setGravity(Gravity.LEFT);
        }catch (Exception e){ }


        try{
            String displaystyle = data.get("displaystyle");
            // A missing "displaystyle" throws and is swallowed, leaving the title's current
            // visibility.
            if (displaystyle.equals("visible"))
                mTitleItem.setVisibility(View.VISIBLE);
            else if (displaystyle.equals("visiblewithcontent"))
                mTitleItem.setVisibility(View.GONE);
            /*
                visible 标题无论是否有播放内容都可见
                visiblewithcontent 标题当且仅当有播放内容的情况下可见  (可选)默认是visible
            */
        }catch (Exception e){ }


        try{
            String contentstyle = data.get("contentstyle");
            // A missing "contentstyle" likewise throws here, leaving the background's current
            // visibility.
            if (contentstyle.equals("visible"))
                mBackground.setVisibility(View.VISIBLE);
            else if (contentstyle.equals("visiblewithcontent"))
                mBackground.setVisibility(View.GONE);

            /*
                visible 备选内容栏（如头像）无论是否有播放内容都可见
                visiblewithcontent 备选内容栏（如头像）当且仅当有播放内容的情况下可见  (可选)默认是visible
            */
        }catch (Exception e){ }


        try{
            imageshape = data.get("imageshape");
            // A null or empty "imageshape" falls back to "default", the same as when reading it
            // fails.
            if (TextUtils.isEmpty(imageshape)) imageshape = "default";
        }catch (Exception e){ imageshape = "default"; }

    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // Scrolling is resumed only if the web view has already been created.
        if (this.autoScrollWebview != null)
            autoScrollWebview.startScroll();
    }

    @Override
    public void pause() {
        if (this.autoScrollWebview != null)
            autoScrollWebview.stopScroll();
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        if (this.autoScrollWebview != null)
            autoScrollWebview.stopScroll();
    }

    @Override
    public void release() {
        // Scrolling stops before the children are removed.
        if (this.autoScrollWebview != null)
            autoScrollWebview.stopScroll();
        try {
            if (mImageBitmap != null){
                mImageBitmap.recycle();
                mImageBitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the web view at most once, styled from the colours and font size known at that
     * moment; later changes to those fields do not restyle it.
     */
    public void addProfileWebView() {
        if (this.autoScrollWebview == null) {
            try {
                // If construction throws, the field stays null and introduction items show nothing
                // in the web view.
                this.autoScrollWebview = new AutoScrollWebview(mContext);
            } catch (Exception e) {
            }
            if (autoScrollWebview != null) {
                FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                paramsAutoScroll.setMargins(0, 0, 0, 0);
                this.autoScrollWebview.setLayoutParams(paramsAutoScroll);
                this.autoScrollWebview.setBackgroundTransparent();
                this.autoScrollWebview.setVisibility(View.GONE);
                // E.g. a red backgroundColor gives a wrapper with both background and text colour
                // plus a red view background; white gives a wrapper with text colour only and
                // keeps the transparent background.
                if (backgroundColor != Color.WHITE) {
                    this.autoScrollWebview.setFormat("<div style=\"text-align: justify; background: " + Utils.getColorHexString(backgroundColor) + "; color:" + Utils.getColorHexString(textColor) + ";\">%s<span></span></div>");
                    this.autoScrollWebview.setBackgroundColor(backgroundColor);
                } else {
                    this.autoScrollWebview.setFormat("<div style=\"text-align: justify; color:"+ Utils.getColorHexString(textColor) +";\">%s<span></span></div>");
                }
                // The cast truncates, so a fontSize of 40.5 becomes 40.
                this.autoScrollWebview.setDefaultFontSize((int) fontSize);
                addView(this.autoScrollWebview);
            }
        }
    }
}
