/*
 * 叫号屏 field that shows one value from a QueuingModel, chosen by its "bindcontent" key. The view
 * stacks three layers: a full-size background ImageView, a horizontal row with a title TextView
 * and a value TextView, and a scrolling web view created on first use for introduction text.
 * setElement reads style from element data, applies text properties for "信息" items, and shows an
 * initial stopTips or standard placeholder. setItemContent then switches on the item's type:
 * "standard" puts text into the value view, "img" loads a photo into the background ImageView, and
 * "introduction" renders HTML in the web view. The "visiblewithcontent" settings hide the title or
 * background when there is no text, and play, pause and stop drive the web view's scrolling.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.ColorUtil;
import cn.renleno.www.player.utils.TextViewUtil;
import cn.renleno.www.player.widget.view.AutoScrollWebview;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 叫号屏内容
 */
public class QueuingItem extends BaseElementView {
    private LinearLayout mItemLayout;
    private TextView mTitleItem;
    private TextView mValueItem;
    private Context mContext;
    private ImageView mBackground;
    private Bitmap mImageBitmap;
    /**
     * Passed to TextView.setTextSize(float), so the unit is sp; setTextProp resets it to 40 before
     * parsing.
     */
    private float fontSize = 40;
    /**
     * White also marks "no custom color" in addProfileWebView, so a configured white is treated
     * the same as an unset one.
     */
    private int backgroundColor = Color.WHITE;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * "singleLineTruncate" and "singleLineMarquee" change the value view; any other value keeps
     * the default multi-line layout.
     */
    private String textLine = "multiLine";
    private String position = "left";
    /**
     * Only "default" and "circle" load anything in the img branch.
     */
    private String imageshape = "default";
    /**
     * HTML template with %s for the text, set only when textColor parses.
     */
    String webViewFomat = null;

    public QueuingItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        //设置方向为横向
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        mItemLayout.setVisibility(GONE);
        mTitleItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);
        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);

        addView(mItemLayout);
    }

    /**
     * Null until the first introduction item creates it through addProfileWebView.
     */
    private AutoScrollWebview autoScrollWebview;

    private int textColor = Color.WHITE;

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        // Style must be parsed before the placeholder item below is shown, since setItemContent
        // reads the visibility settings.
        parseElementData();
        Container2Item container2Item = new Container2Item();
        // A "stopTips" item matches none of the type branches in setItemContent, so only the
        // background visibility rule runs for it.
        if ("stopTips".equals(element.getElementData().get("bindcontent"))) {
            container2Item.setType("stopTips");
        } else {
            container2Item.setType("standard");
        }
        // Items of other info types keep the default 40 sp white text.
        if ("信息".equals(element.getElementData().get("infoType"))) {
            setTextProp(element.getElementData());
        }
        setItemContent(container2Item);

    }

    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        try {
            // A missing or invalid color throws here, so textColor keeps its previous value and
            // the HTML template below is not set.
            textColor = Color.parseColor(elementData.get("textColor"));
            // The template embeds the raw string from element data, not the parsed int.
            webViewFomat = "<div style=\"text-align: justify; color:" + elementData.get("textColor") + ";\">%s<span></span></div>";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resetting before parsing means a bad value falls back to 40, not to whatever an earlier
        // call set. backgroundColor below works the same way with white.
        fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        backgroundColor = Color.WHITE;
        try {
            backgroundColor = Color.parseColor(elementData.get("backgroundColor"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            textLine = elementData.get("textLine");
            if (TextUtils.isEmpty(textLine)) {
                textLine = "multiLine";
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        mTitleItem.setText(displayText);
        mTitleItem.setTextColor(textColor);
        mTitleItem.setTextSize(fontSize);

        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);
        if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
            // setMarqueeRepeatLimit(-1) repeats without end, and setSelected(true) is what starts
            // the marquee, since a TextView marquee only scrolls while selected or focused.
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mValueItem.setMarqueeRepeatLimit(-1);
            mValueItem.setSelected(true);
        }

    }

    public void clearItemContent() {
        if ("doctorImage".equalsIgnoreCase(this.element.getElementData().get("bindcontent"))) {
            PlayerLogWriter.getLogWriter().log("clear headimage info");
        }

        // Cancels any image load still running into the background, so a late response cannot
        // bring back a cleared photo.
        Picasso.get().cancelRequest(mBackground);
        mItemLayout.setVisibility(LinearLayout.VISIBLE);
        // The title and background visibility rules here ignore text, since the content is being
        // emptied.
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
        } catch (Exception ex) {
        }
        // Removes the loaded photo first; setTellerBackground may then load the configured
        // background file again.
        mBackground.setImageDrawable(null);
        setTellerBackground(this.element);
        mValueItem.setText("");
        if (autoScrollWebview != null) {
            autoScrollWebview.setText("");
        }
    }

    public void setItemContent(Container2Item container2Item) {
        // A null item hides only the row; the background and web view keep their current state.
        if (container2Item == null) {
            mItemLayout.setVisibility(LinearLayout.GONE);
            return;
        }

        try {
            // With contentstyle "visiblewithcontent", text "" hides the background and text "A12"
            // shows it. Any other contentstyle always shows it.
            if ("visiblewithcontent".equals(element.getElementData().get("contentstyle"))
                    && TextUtils.isEmpty(container2Item.getText())) {
                mBackground.setVisibility(GONE);
            } else {
                mBackground.setVisibility(VISIBLE);
            }

        } catch (Exception e) {
        }
        if ("standard".equals(container2Item.getType())) {
            mItemLayout.setVisibility(LinearLayout.VISIBLE);
            if (autoScrollWebview != null)
                autoScrollWebview.setVisibility(GONE);
            try {
                // The title follows the same rule via displaystyle, so an empty value hides the
                // label as well.
                if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))
                        && TextUtils.isEmpty(container2Item.getText())) {
                    mTitleItem.setVisibility(GONE);
                } else {
                    mTitleItem.setVisibility(VISIBLE);
                }
                setTellerBackground(this.element);
                TextViewUtil.setText(mValueItem, container2Item.getText());
            } catch (Exception e) {
            }


        } else if ("img".equals(container2Item.getType())) {
            // Cancels the previous load before starting a new one, so an older response cannot
            // overwrite the new image.
            Picasso.get().cancelRequest(mBackground);
            mItemLayout.setVisibility(LinearLayout.GONE);
            if (autoScrollWebview != null)
                autoScrollWebview.setVisibility(GONE);

            try {
                // The item text is used as the image URI. An empty text loads the bundled head
                // image, which also serves as placeholder and error image.
                if ("default".equals(imageshape)) {
                    if (!TextUtils.isEmpty(container2Item.getText())) {
                        Picasso.get()
                                .load(container2Item.getText())
                                .placeholder(R.drawable.headimage)
                                .error(R.drawable.headimage)
                                .transform(BitmapUtil.getTransformation(mBackground))
                                .into(mBackground);
                    } else {
                        Picasso.get()
                                .load(R.drawable.headimage)
                                .transform(BitmapUtil.getTransformation(mBackground))
                                .into(mBackground);
                    }
                } else if ("circle".equals(imageshape)) {
                    if (!TextUtils.isEmpty(container2Item.getText())) {
                        Picasso.get()
                                .load(container2Item.getText())
                                .placeholder(R.drawable.headimagecircle)
                                .error(R.drawable.headimagecircle)
                                .transform(BitmapUtil.getCircleTransformation(mBackground))
                                .into(mBackground);
                    } else {
                        Picasso.get()
                                .load(R.drawable.headimagecircle)
                                .transform(BitmapUtil.getCircleTransformation(mBackground))
                                .into(mBackground);
                    }

                }

            }catch (Exception exc){
                exc.printStackTrace();
                PlayerLogWriter.getLogWriter().log(exc);
            }
        } else if ("introduction".equals(container2Item.getType())) {
            mItemLayout.setVisibility(LinearLayout.GONE);
            // Creates the web view only once. A configured HTML template then replaces the format
            // it was created with.
            this.addProfileWebView();
            try {
                if (autoScrollWebview != null) {
                    autoScrollWebview.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(webViewFomat)) {
                        autoScrollWebview.setFormat(webViewFomat);
                    }
                    autoScrollWebview.setText(container2Item.getText());
                }
                setTellerBackground(this.element);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

    }

    /**
     * The color goes under the image. A missing src or file leaves only the color; otherwise the
     * file is loaded at the element's width and height.
     */
    private void setTellerBackground(Element element) {
        String src = element.getElementData().get("background");

        // 设置颜色
        int color = Color.TRANSPARENT;
        try {
            color = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(color);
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
        Picasso.get()
                .load(file)
                .resize(element.width, element.height)
                .into(mBackground);


    }

    private void parseElementData() {
        ElementData elementData = element.getElementData();

        try {
            // Boolean.parseBoolean gives false for null or any text other than "true", ignoring
            // case.
            bold = Boolean.parseBoolean(elementData.get("bold"));
            italic = Boolean.parseBoolean(elementData.get("italic"));
            underline = Boolean.parseBoolean(elementData.get("underline"));
            strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
            position = elementData.get("position");
        } catch (Exception e) {
        }
        try {
            Typeface face = Typeface.SANS_SERIF;
            int typeface = face.getStyle();
            // Bold and italic OR together into style bits; both set gives BOLD|ITALIC, which
            // equals BOLD_ITALIC.
            if (bold) {
                typeface = typeface | Typeface.BOLD;
            }
            if (italic) {
                typeface = typeface | Typeface.ITALIC;
            }
            mTitleItem.setTypeface(Typeface.create(face, typeface));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);


            mValueItem.setTypeface(Typeface.create(face, typeface));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);


            // A null position throws here after the typefaces are applied, so only the gravity
            // step is skipped and the layout keeps its default.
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
            String displaystyle = elementData.get("displaystyle");
            // A missing displaystyle throws and leaves the title's visibility unchanged; other
            // unknown values also leave it unchanged.
            if (displaystyle.equals("visible")) {
                mTitleItem.setVisibility(VISIBLE);
            } else if (displaystyle.equals("visiblewithcontent")) {
                mTitleItem.setVisibility(GONE);
            }
        } catch (Exception ex) {
        }

        try {
            String contentstyle = elementData.get("contentstyle");
            if (contentstyle.equals("visible")) {
                mBackground.setVisibility(VISIBLE);
            } else if (contentstyle.equals("visiblewithcontent")) {
                mBackground.setVisibility(GONE);
            }
        } catch (Exception ex) {
        }

        try {
            // An empty value falls back to "default", the rectangular head-image shape.
            imageshape = elementData.get("imageshape");
            if (TextUtils.isEmpty(imageshape)) {
                imageshape = "default";
            }
        } catch (Exception ex) {
            imageshape = "default";
        }
    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        // Scrolling starts only when an introduction item has already created the web view.
        if (autoScrollWebview != null) {
            autoScrollWebview.startScroll();
        }
    }

    @Override
    public void pause() {
        if (autoScrollWebview != null) {
            autoScrollWebview.stopScroll();
        }
    }

    @Override
    public void stop() {
        this.setVisibility(GONE);
        if (autoScrollWebview != null) {
            autoScrollWebview.stopScroll();
        }
    }

    @Override
    public void release() {
        if (autoScrollWebview != null) {
            autoScrollWebview.stopScroll();
        }

        try {
            // Recycled only when a bitmap is held; clearing the field stops a second release from
            // recycling it again.
            if (mImageBitmap != null) {
                mImageBitmap.recycle();
                mImageBitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加简介滚动网页视图
     */
    public void addProfileWebView() {
        // Built only once. If the constructor throws, the field stays null, this call returns, and
        // the next call tries again.
        if (autoScrollWebview == null) {
            try {
                autoScrollWebview = new AutoScrollWebview(mContext);
            } catch (Exception e) {
            }

            if (autoScrollWebview == null) {
                return;
            }

            FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            paramsAutoScroll.setMargins(0, 0, 0, 0);
            autoScrollWebview.setLayoutParams(paramsAutoScroll);
            autoScrollWebview.setBackgroundTransparent();
            autoScrollWebview.setVisibility(GONE);
            // The background color enters the HTML and the view only when it differs from white.
            // The font size is cut to an int, so 40.5 becomes 40.
            if (backgroundColor != Color.WHITE) {
                autoScrollWebview.setFormat("<div style=\"text-align: justify; background: " + ColorUtil.getColorHexString(backgroundColor) + "; color:" + ColorUtil.getColorHexString(textColor) + ";\">%s<span></span></div>");
                autoScrollWebview.setBackgroundColor(backgroundColor);
            } else {
                autoScrollWebview.setFormat("<div style=\"text-align: justify; color:" + ColorUtil.getColorHexString(textColor) + ";\">%s<span></span></div>");
            }
            autoScrollWebview.setDefaultFontSize((int) fontSize);

            // Added last, so it draws over the row and the background.
            this.addView(autoScrollWebview);
        }


    }
}
