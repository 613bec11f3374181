/*
 * Displays one cell of a hospital surgery board inside a player frame, layering a background image
 * view, a horizontal row with a title and a value text, and an auto-scrolling web view. setElement
 * reads style settings from the element data: fonts, alignment, title visibility, image shape and
 * the JS edit code. For elements whose infoType is "信息" it also applies text properties and shows
 * an empty value. setItemContent(Container2Item) picks which layer is visible from the item's type
 * and fills it, then applies a background either from the item's JS result or from the element's
 * own colour and file. setElement must run before any content or clear call, because those methods
 * read the stored element. play, pause and stop update a State that doDraw checks before copying
 * the view's drawing cache onto an outside canvas.
 */
package cn.renleno.www.player.components.component.hospital;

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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.TextViewUtil;
import cn.renleno.www.player.widget.view.AutoScrollWebview;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class SurgeryItem extends BaseElementView {
    private Context mContext;
    private LinearLayout mItemLayout;
    private TextView mTitleItem;
    private ImageView mBackground;
    private TextView mValueItem;
    /**
     * Holds the drawing cache last taken by doDraw; release recycles it and clears the reference.
     */
    private Bitmap bitmap = null;
    private Bitmap mImageBitmap;
    /**
     * Set by play, pause and stop; doDraw skips all drawing while this is STOPED.
     */
    State state = State.NONE;

    /**
     * Script text read from the "jsEditCode" key and passed to Container2Item for both text and
     * background; setBackgroundFromJS does nothing while it is empty.
     */
    private String jsEditCode;

    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Defaults used until parseElementData runs; position and imageshape are then replaced by
     * whatever the element data holds.
     */
    private String position = "left";
    private String textLine = "multiLine";
    private String imageshape = "default";
    private AutoScrollWebview autoScrollWebview;
    /**
     * Built in setTextProp only when the text colour parses, so it stays null otherwise and
     * introduction items keep the web view's own format.
     */
    String webViewFomat = null;

    public SurgeryItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * Child order sets stacking: the background is added first so it draws beneath the text row,
     * and the web view is added last so it draws on top. Both the row and the web view start GONE,
     * so only the background shows until content arrives.
     */
    private  void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        mItemLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsImg.setMargins(0, 0, 0, 0);
        mTitleItem = new TextView(context);
        android.widget.FrameLayout.LayoutParams paramsItemName = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        android.widget.FrameLayout.LayoutParams paramsItemValue = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);

        // The title is added before the value, so in the horizontal row the value always follows
        // the title.
        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);
        addView(mItemLayout);

        autoScrollWebview = new AutoScrollWebview(context);
        android.widget.FrameLayout.LayoutParams paramsAutoScroll = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsAutoScroll.setMargins(0, 0, 0, 0);
        autoScrollWebview.setLayoutParams(paramsAutoScroll);
        autoScrollWebview.setVisibility(GONE);
        // A transparent web view lets the background image view show through behind introduction
        // text.
        autoScrollWebview.setBackgroundTransparent();
        addView(autoScrollWebview);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // The field must be set before parseElementData, which reads element data from it.
        this.element = element;
        parseElementData();
        // Only elements with infoType "信息" get text properties and an empty value here; other
        // elements stay blank until setItemContent receives an item.
        if("信息".equals(element.getElementData().get("infoType"))){
            setTextProp(element.getElementData());
            setItemContent(false,"",false);
        }
    }

    private void setTextProp(ElementData elementData){
        String displayText = elementData.get("displayText");
        // White is kept when textColor is missing or malformed, because parseColor throws and the
        // catch skips building webViewFomat.
        int color = Color.WHITE;
        try {
            color =Color.parseColor(elementData.get("textColor"));
            // For textColor "#FF0000" this gives a div with color:#FF0000, and the %s is later
            // replaced by the introduction text.
            webViewFomat = "<div style=\"text-align: justify; color:"+elementData.get("textColor")+";\">%s<span></span></div>";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to 40 when fontSize is absent or not a number; TextView.setTextSize(float)
        // reads the value as sp.
        float size = 40;
        try{
            size = Float.parseFloat(elementData.get("fontSize"));
        }catch(Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }

        try{
            textLine = elementData.get("textLine");
            if (TextUtils.isEmpty(textLine)) {
                textLine = "multiLine";
            }
        }catch(Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }

        // The title takes displayText, while the value takes only colour and size; its text comes
        // later from setItemContent.
        mTitleItem.setText(displayText);
        mTitleItem.setTextColor(color);
        mTitleItem.setTextSize(size);
        mValueItem.setTextColor(color);
        mValueItem.setTextSize(size);

        // Only the value line changes with textLine; unknown values act like multiLine and leave
        // the TextView as it is.
        if ("multiLine".equalsIgnoreCase(textLine)) {
            // multi-line is the TextView default, nothing to change
        } else if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 scrolls forever, and the marquee only runs while the TextView
            // is selected.
            mValueItem.setMarqueeRepeatLimit(-1);
            mValueItem.setSelected(true);
        }
    }

    /**
     * Keeps the row visible, blanks the value and reapplies the element background; the title is
     * hidden when displaystyle is "visiblewithcontent".
     */
    public void clearItemContent(){
        mItemLayout.setVisibility(View.VISIBLE);
        try {
            if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))) {
                mTitleItem.setVisibility(View.GONE);
            }else{
                mTitleItem.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        autoScrollWebview.setVisibility(GONE);
        mBackground.setVisibility(View.VISIBLE);
        setTellerBackground(element);
        mValueItem.setText("");
    }


    public void setItemContent(Container2Item container2Item){

        // A null item hides only the text row; the background and web view keep their earlier
        // state.
        if(container2Item==null){
            mItemLayout.setVisibility(View.GONE);
            return ;
        }

        try {
            // Background hiding reads the "contentstyle" key, while title hiding further down
            // reads "displaystyle". Example: contentstyle "visiblewithcontent" with empty item
            // text hides the background.
            boolean visibleWithContent = "visiblewithcontent".equals(element.getElementData().get("contentstyle"));
            if (visibleWithContent && TextUtils.isEmpty(container2Item.getText())) {
                mBackground.setVisibility(View.GONE);
            }else{
                mBackground.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }


        // Becomes true only when the "background" branch has applied a colour or an http image
        // itself.
        boolean ownBackground = false;
        // Exactly one branch runs for a known type; any other type changes no layer and only
        // receives the background step at the end.
        if ("standard".equals(container2Item.getType())) {
            mItemLayout.setVisibility(View.VISIBLE);
            autoScrollWebview.setVisibility(GONE);
            try {
                if("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(container2Item.getText())){
                    mTitleItem.setVisibility(View.GONE);
                }else{
                    mTitleItem.setVisibility(View.VISIBLE);
                }
                // The value shows the JS-evaluated text, but title hiding checks the raw getText
                // value, not this result.
                TextViewUtil.setText(mValueItem, container2Item.getTextFromJs(jsEditCode));
            } catch (Exception e) {
            }
        } else if ("background".equals(container2Item.getType())) {
            mItemLayout.setVisibility(View.VISIBLE);
            autoScrollWebview.setVisibility(GONE);
            try {
                // A string starting with "#" is parsed as a colour and one starting with "http",
                // in any case, is loaded by Picasso. Any other string is ignored and ownBackground
                // stays false.
                String backgroundStr = container2Item.getTextFromJs(jsEditCode);
                if(!TextUtils.isEmpty(backgroundStr)){
                    if(backgroundStr.startsWith("#")){
                        mBackground.setBackgroundColor(Color.parseColor(backgroundStr));
                        ownBackground = true;
                    }else if (backgroundStr.toLowerCase().startsWith("http")) {
                        Picasso.get().load(backgroundStr)
                                .transform(BitmapUtil.getTransformation(mBackground))
                                .into(mBackground);
                        ownBackground = true;
                    }
                }
            } catch (Exception e) {
            }
        } else if ("call".equals(container2Item.getType()) && container2Item.getCallType() == 0) {
            mItemLayout.setVisibility(View.VISIBLE);
            autoScrollWebview.setVisibility(GONE);
            try {
                if("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(container2Item.getText())){
                    mTitleItem.setVisibility(View.GONE);
                }else{
                    mTitleItem.setVisibility(View.VISIBLE);
                }
                TextViewUtil.setText(mValueItem, container2Item.getTextFromJs(jsEditCode));
            } catch (Exception e) {
            }
        } else if ("img".equals(container2Item.getType())) {
            // Image items hide the row and web view and load the picture into the background view,
            // using a placeholder drawable for both loading and errors. An imageshape other than
            // "default" or "circle" loads nothing.
            mItemLayout.setVisibility(GONE);
            autoScrollWebview.setVisibility(GONE);
            try {
                if ("default".equals(imageshape)) {
                    if(!TextUtils.isEmpty(container2Item.getText())) {

                        Picasso.get()
                                .load(container2Item.getText())
                                .placeholder(R.drawable.headimage)
                                .error(R.drawable.headimage)
                                .transform(BitmapUtil.getTransformation(mBackground))
                                .into(mBackground);
                    }else{
                        // With no image URL the bundled placeholder is loaded through the same
                        // transformation, so the cell still shows a head image.
                        Picasso.get().load(R.drawable.headimage).transform(BitmapUtil.getTransformation(mBackground)).into(mBackground);
                    }
                } else if ("circle".equals(imageshape)) {
                    if(!TextUtils.isEmpty(container2Item.getText())) {
                        Picasso.get()
                                .load(container2Item.getText())
                                .placeholder(R.drawable.headimagecircle)
                                .error(R.drawable.headimagecircle)
                                .transform(BitmapUtil.getCircleTransformation(mBackground))
                                .into(mBackground);
                    }else{
                        Picasso.get().load(R.drawable.headimagecircle).transform(BitmapUtil.getCircleTransformation(mBackground)).into(mBackground);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else if ("introduction".equals(container2Item.getType())) {
            // Introduction items show only the web view; the element background is applied here
            // and then again by the background step after the branches.
            mItemLayout.setVisibility(GONE);
            try {
                autoScrollWebview.setVisibility(VISIBLE);
                setTellerBackground(element);
                // The format is set only when setTextProp could build it from a valid text colour.
                if(!TextUtils.isEmpty(webViewFomat)){
                    autoScrollWebview.setFormat(webViewFomat);
                }
                autoScrollWebview.setText(container2Item.getTextFromJs(jsEditCode));
            } catch (Exception e) {
            }
        }

        // Runs after every type branch. A background item that set its own colour or picture
        // takes only the JS background, so the element's colour and file do not replace it.
        if (ownBackground) {
            setBackgroundFromJS(container2Item);
        } else {
            // Otherwise a JS background is tried first, and the element's colour and file are used
            // only if none was applied.
            setTellerBackground(element,container2Item);
        }
    }

    /**
     * A JS background wins outright; otherwise the element colour is set, then the background file
     * is loaded. For "img" items the file is skipped so it does not replace the picture already
     * loaded into the same view.
     */
    private void setTellerBackground(Element element,Container2Item container2Item) {
        boolean isSuccess = setBackgroundFromJS(container2Item);
        if(isSuccess){
            return;
        }
        String background = element.getElementData().get("background");

        try {
            // A missing or bad backgroundColor keeps whatever colour the view already had.
            int color = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(color);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(background) || "img".equals(container2Item.getType())) {
            return;
        } else {
            // The stored name is relative to the data provider's file prefix; for example prefix
            // "P/" with background "bg.png" gives "P/bg.png".
            background = this.element.getDataProvider().getFilePrefix() + background;
            File file = new File(background);
            // A missing file leaves only the colour and returns without an error.
            if (!file.exists()) {
                return;
            }
            Picasso.get()
                    .load(file)
                    .resize(element.width, element.height)
                    .into(mBackground);
        }
    }

    /**
     * Returns true once a non-empty JS background has been applied, which lets callers skip the
     * element background. Returns false for a null item, an empty script, an empty result or a
     * thrown exception.
     */
    private boolean setBackgroundFromJS(Container2Item container2Item) {

        if(container2Item==null){
            return false;
        }

        try{
            if (!TextUtils.isEmpty(jsEditCode)) {
                String backgroundStr = container2Item.getBackgroundFromJs(jsEditCode);
                if(!TextUtils.isEmpty(backgroundStr)){
                    if(backgroundStr.startsWith("#")){
                        mBackground.setBackgroundColor(Color.parseColor(backgroundStr));
                    }else if (backgroundStr.toLowerCase().startsWith("http")) {
                        Picasso.get().load(StringUtil.encodeUrl(backgroundStr))
                                .transform(BitmapUtil.getTransformation(mBackground))
                                .into(mBackground);
                    } else {
                        Picasso.get().load(StringUtil.encodeUrl(BitmapUtil.getImageUrl(backgroundStr, DataProvider.getInstance().getWebUrl())))
                                .transform(BitmapUtil.getTransformation(mBackground))
                                .into(mBackground);
                    }
                    // Returns true as soon as the load is started; Picasso finishes it
                    // asynchronously.
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Shows Content as plain value text with the element's colour and file background. The title
     * is hidden when displaystyle is "visiblewithcontent" and Content is empty.
     */
    public void setItemContent(boolean isImage, String Content,boolean type) {
        mItemLayout.setVisibility(View.VISIBLE);
        try {
            if("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(Content)){
                mTitleItem.setVisibility(View.GONE);
            }else{
                mTitleItem.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        mBackground.setVisibility(View.VISIBLE);
        setTellerBackground(element);
        mValueItem.setText(Content);
    }


    /**
     * A Picasso transformation that scales a bitmap down to the view's width while keeping its
     * aspect ratio. Example: a 800x600 source in a 400-wide view gives ratio 0.75 and a 400x300
     * result. Sources that have zero width or are narrower than the view are returned unchanged.
     */
    private static Transformation getTransformation(final ImageView view) {
        return new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int desiredwidth = view.getWidth();
                if (source.getWidth() == 0 || source.getWidth() < desiredwidth) {
                    //如果图片小于设置的宽度，则返回原图
                    return source;
                } else {
                    //如果图片大于设置的宽度，则按照设置的宽度比例来缩放
                    double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                    int desiredHeight = (int) (desiredwidth * aspectRatio);
                    // Before layout the view width is 0, which makes the height 0 too, so the
                    // source is returned as is.
                    if (desiredHeight != 0 && desiredwidth != 0) {//如果宽高有一个为0，则返回原图
                        Bitmap result = Bitmap.createScaledBitmap(source, desiredwidth, desiredHeight, false);
                        // Picasso expects the source to be recycled when a new bitmap is returned;
                        // createScaledBitmap may return the same object, and that one must stay
                        // alive.
                        if (result != source) {
                            // Same bitmap is returned if sizes are the same
                            source.recycle();
                        }
                        return result;
                    } else {
                        return source;
                    }
                }
            }

            @Override
            public String key() {
                // Picasso uses this string as part of its cache key; it is constant and does not
                // include the width.
                return "transformation" + " desiredWidth";
            }
        };
    }


    /**
     * Applies the element colour and then the background file, with no JS lookup and no image-type
     * check; clearItemContent, the boolean setItemContent and introduction items use it.
     */
    private void setTellerBackground(Element element) {
        String background = element.getElementData().get("background");
        try {
            int color = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(color);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(background)) {
            return;
        } else {
            background = this.element.getDataProvider().getFilePrefix() + background;
            File file = new File(background);
            if (!file.exists()) {
                return;
            }
            Picasso.get()
                    .load(file)
                    .resize(element.width, element.height)
                    .into(mBackground);
        }
    }

    /**
     * Each block has its own try so that one missing or bad key does not stop the settings after
     * it. Boolean.parseBoolean(null) yields false, so absent flags mean off.
     */
    private void parseElementData() {
        ElementData data = element.getElementData();
        try {
            bold = Boolean.parseBoolean(data.get("bold"));
            italic = Boolean.parseBoolean(data.get("italic"));
            underline = Boolean.parseBoolean(data.get("underline"));
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
            // A null position makes the equalsIgnoreCase call below throw; the fonts are already
            // applied by then and the row gravity stays unchanged.
            position = data.get("position");

        } catch (Exception e) {
        }
        try {
            // SANS_SERIF's style is normal (0), so bold and italic together OR to BOLD_ITALIC.
            int style = Typeface.SANS_SERIF.getStyle();
            if (bold) {
                style |= Typeface.BOLD;
            }
            if (italic) {
                style |= Typeface.ITALIC;
            }
            mTitleItem.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);


            mValueItem.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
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
            // Values other than these two leave the title as it is, and a null value throws and is
            // caught.
            if (displaystyle.equals("visible")) {
                mTitleItem.setVisibility(View.VISIBLE);
            } else if (displaystyle.equals("visiblewithcontent")) {
                mTitleItem.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        try {
            // A missing imageshape falls back to "default", so image items still get the
            // rectangular placeholder path.
            imageshape = data.get("imageshape") ;
            if (imageshape == null)
                imageshape = "default";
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
        // play shows the view, while pause only changes the state, so doDraw keeps drawing while
        // paused.
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides the view and sets STOPED, which makes doDraw return at once.
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Recycles both held bitmaps and removes every child view.
        try {
            if (mImageBitmap != null) {
                mImageBitmap.recycle();
                mImageBitmap = null;
            }

            if(bitmap != null){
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
        // Always reports this element as drawn on top.
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            setDrawingCacheEnabled(true);
            if(mBackground.getVisibility() == VISIBLE){
                mBackground.setDrawingCacheEnabled(true);
            }
            if(mItemLayout.getVisibility() == VISIBLE){
                mItemLayout.setDrawingCacheEnabled(true);
            }

            bitmap = getDrawingCache();
            if (bitmap != null) {

                ViewGroup.LayoutParams params = this.getLayoutParams();
                int[] location = new int[2];
                getLocationInWindow(location);
                Rect src = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);

                Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, dst, src, new Paint());
                setDrawingCacheEnabled(false);
                if(mBackground.getVisibility() == VISIBLE){
                    mBackground.setDrawingCacheEnabled(false);
                }
                if(mItemLayout.getVisibility() == VISIBLE){
                    mItemLayout.setDrawingCacheEnabled(false);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

}
