/*
 * A display element that shows one information item over a rounded background layer: a horizontal
 * row holding a title and a value text, and, for "introduction" items, a web view that scrolls on
 * its own. setElement reads the element's data into fields, styles the background and the text
 * from them, then fills in content and the background. The owner can later call setItemContent or
 * clearItemContent to change what is shown, and play, pause and stop to track the playback state
 * and start or stop the web view scrolling. The background layer is shared by the configured
 * colour and image, background images from items, and colours or images that jsEditCode supplies.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.player.R;
import cn.renleno.www.player.helper.base.FontHelper;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.ColorUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.TextViewUtil;
import cn.renleno.www.player.widget.view.AutoScrollWebview;
import cn.renleno.www.player.widget.view.RoundImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * Child order sets drawing order: the background is added first so it sits under the text row, and
 * the web view is added last so it covers both.
 */
public class BaseInfoItem extends BaseElementView {
    public final Context mContext;

    /**
     * Shows one of three things: the configured colour and image, an image supplied by an item, or
     * a background that jsEditCode returns.
     */
    public RoundImageView mBackground;

    /**
     * Created GONE; setItemContent and clearItemContent decide when it becomes visible.
     */
    private LinearLayout mItemLayout;
    private TextView mTitleItem;
    private TextView mValueItem;
    /**
     * Stays null until the first "introduction" item calls initAutoScrollWebView, so every use
     * checks for null first.
     */
    private AutoScrollWebview autoScrollWebview;

    private String mFontType;
    private boolean isBold; // 是否粗体
    private boolean isItalic; // 是否斜体
    private boolean isUnderline; // 是否下划线
    private boolean isStrikeout; // 是否删除线
    private String textPosition;  // 文字位置
    private String horizontal_position;  // 水平位置
    private String vertical_position;   // 垂直位置
    /**
     * These defaults stay in place when a key is missing or fails to parse, because
     * parseElementData swallows each parse exception and leaves the field unchanged.
     */
    private int radius = 0;
    private int backgroundColor = 0;
    /**
     * "visiblewithcontent" hides the background while the item has no text; any other value keeps
     * it shown.
     */
    private String backgroundStyle = "visible";
    private String backgroundImagePath;
    /**
     * Same rule as backgroundStyle, applied to the title and value row.
     */
    private String titleStyle = "visible";
    private String textLine = "multiLine";
    private int textColor = Color.BLACK;
    private float fontSize = 40;
    private String titleText;
    private String imageShape;
    private String jsEditCode;
    private String mBindContent;
    private String infoType;
    /**
     * Updated only by play, pause and stop.
     */
    public State mState = State.NONE;
    /**
     * Null until initAutoScrollWebView builds it; the "%s" in it marks where the item text goes.
     */
    private String webViewFormat;

    /**
     * initView must run here, because setElement and every content method expect the child views
     * to exist already.
     */
    public BaseInfoItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    @Override
    public void setElement(Element ele) {
        super.setElement(ele);
        parseElementData();
        initBackground();
        initText();

        Container2Item container2Item = new Container2Item();
        container2Item.setType("standard");
        if ("信息".equals(infoType)) {
            setItemContent(container2Item);
        }
        setTellerBackground(container2Item);
    }

    /**
     * The image is read from a local file and resized to the element's width and height. If the
     * file is missing, only the radius and colour are applied.
     */
    private void initBackground() {
        mBackground.setRadius(radius);
        mBackground.setBackgroundColor(backgroundColor);

        if (!TextUtils.isEmpty(backgroundImagePath)) {
            File file = new File(backgroundImagePath);
            if (!file.exists()) {
                return;
            }
            Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
        }
    }

    /**
     * Passing -1 to LayoutParams means MATCH_PARENT, so the background fills the element. The
     * title and value are WRAP_CONTENT wide, full height, and centred vertically until initText
     * changes their gravity.
     */
    private void initView() {
        mBackground = new RoundImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams paramsImage = new ViewGroup.LayoutParams(-1, -1);
        addView(mBackground, paramsImage);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mItemLayout = new LinearLayout(mContext);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        mItemLayout.setVisibility(View.GONE);

        mTitleItem = new TextView(mContext);
        ViewGroup.LayoutParams paramsItemName = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(mContext);
        ViewGroup.LayoutParams paramsItemValue = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);

        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);
        addView(mItemLayout);
    }

    /**
     * Each numeric or colour key is parsed in its own try, so one bad value affects only its own
     * field. Fields are not reset between calls, so a value that fails to parse, or an empty
     * background key, keeps what a previous element set. Boolean.parseBoolean gives false for null
     * or for any text other than "true" in any case.
     */
    private void parseElementData() {
        ElementData elementData = element.getElementData();

        try {
            radius = Integer.parseInt(elementData.get("radius"));
        } catch (Exception e) {
        }

        try {
            backgroundColor = Color.parseColor(elementData.get("backgroundColor"));
        } catch (Exception e) {
        }
        String src = elementData.get("background");
        if (!TextUtils.isEmpty(src)) {
            // The relative source path is joined to the data provider's file prefix to get a local
            // file path.
            backgroundImagePath = element.getDataProvider().getFilePrefix() + src;
        }

        isBold = Boolean.parseBoolean(elementData.get("bold"));
        isItalic = Boolean.parseBoolean(elementData.get("italic"));
        isUnderline = Boolean.parseBoolean(elementData.get("underline"));
        isStrikeout = Boolean.parseBoolean(elementData.get("strikeout"));
        horizontal_position = elementData.get("horizontalposition");
        vertical_position = elementData.get("verticalposition");
        textPosition = elementData.get("position");
        backgroundStyle = elementData.get("contentstyle");

        if (TextUtils.isEmpty(backgroundStyle)) {
            backgroundStyle = "visible";
        }

        titleStyle = elementData.get("displaystyle");
        if (TextUtils.isEmpty(titleStyle)) {
            titleStyle = "visible";
        }

        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
        }
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
        }
        // The font type, display text, position keys, jsEditCode and bindcontent may remain null;
        // their users check for null or empty.
        mFontType = elementData.get("fontType");
        textLine = elementData.get("textLine");
        if (TextUtils.isEmpty(textLine)) {
            textLine = "multiLine";
        }
        titleText = elementData.get("displayText");

        imageShape = elementData.get("imageshape");
        if (TextUtils.isEmpty(imageShape)) {
            imageShape = "default";
        }

        jsEditCode = elementData.get("jsEditCode");
        infoType = elementData.get("infoType");
        if (TextUtils.isEmpty(infoType)) {
            infoType = "信息";
        }

        mBindContent = elementData.get("bindcontent");

    }

    private void initText() {
        // SANS_SERIF's own style is normal, so the flags alone decide the result. For example,
        // bold and italic both true give BOLD|ITALIC, which is bold italic.
        Typeface font = Typeface.SANS_SERIF;
        int style = font.getStyle();
        if (isBold) {
            style |= Typeface.BOLD;
        }
        if (isItalic) {
            style |= Typeface.ITALIC;
        }
        mTitleItem.setTypeface(Typeface.create(font, style));
        mTitleItem.getPaint().setUnderlineText(isUnderline);
        mTitleItem.getPaint().setStrikeThruText(isStrikeout);
        mValueItem.setTypeface(Typeface.create(font, style));
        mValueItem.getPaint().setUnderlineText(isUnderline);
        mValueItem.getPaint().setStrikeThruText(isStrikeout);

        // This row gravity comes only from textPosition; the horizontal and vertical position keys
        // further down replace it when either one is set.
        if (StringUtil.equalsIgnoreCase(textPosition, "center")) {
            mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (StringUtil.equalsIgnoreCase(textPosition, "right")) {
            mItemLayout.setGravity(Gravity.END);
        } else {
            mItemLayout.setGravity(Gravity.START);
        }

        if (titleStyle.equals("visiblewithcontent")) {
            mItemLayout.setVisibility(View.GONE);
        }

        // A custom font replaces the typeface that was just created, so the bold and italic set
        // above no longer apply. Underline and strike-through stay, because they are set on the
        // paint.
        if (!TextUtils.isEmpty(mFontType)) {
            Typeface typeface = FontHelper.getFontType(getContext(), mFontType);
            if (typeface != null) {
                mTitleItem.setTypeface(typeface);
                mValueItem.setTypeface(typeface);
            }
        }

        mTitleItem.setText(titleText);
        mTitleItem.setTextColor(textColor);
        // TextView.setTextSize(float) reads the value as sp, so the default of 40 gives 40sp text.
        mTitleItem.setTextSize(fontSize);
        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);

        // Line mode applies only to the value; the title keeps wrapping. Centred text gravity is
        // applied only in multi-line mode.
        if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 makes the marquee repeat forever, and the view must be selected
            // for the marquee to run.
            mValueItem.setMarqueeRepeatLimit(-1);
            mValueItem.setSelected(true);
        } else if (StringUtil.equalsIgnoreCase(textPosition, "center")) {
            mTitleItem.setGravity(Gravity.CENTER);
            mValueItem.setGravity(Gravity.CENTER);
        }

        // With neither key set, the gravity chosen from textPosition stays.
        if (StringUtil.isEmpty(horizontal_position) && StringUtil.isEmpty(vertical_position)) {
            return;
        }

        // The horizontal key picks the row gravity (center_horizontal, right, or left for anything
        // else). The vertical key picks the text gravity (center_vertical, top, or bottom for
        // anything else). For example, "right" with "top" gives the row RIGHT|TOP and both texts
        // TOP.
        if (StringUtil.equalsIgnoreCase(horizontal_position, "center_horizontal")) {
            if (StringUtil.equalsIgnoreCase(vertical_position, "center_vertical")) {
                mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                mTitleItem.setGravity(Gravity.CENTER_VERTICAL);
                mValueItem.setGravity(Gravity.CENTER_VERTICAL);
            } else if (StringUtil.equalsIgnoreCase(vertical_position, "top")) {
                mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                mTitleItem.setGravity(Gravity.TOP);
                mValueItem.setGravity(Gravity.TOP);
            } else {
                mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                mTitleItem.setGravity(Gravity.BOTTOM);
                mValueItem.setGravity(Gravity.BOTTOM);
            }
        } else if (StringUtil.equalsIgnoreCase(horizontal_position, "right")) {
            if (StringUtil.equalsIgnoreCase(vertical_position, "center_vertical")) {
                mItemLayout.setGravity(Gravity.RIGHT);
                mTitleItem.setGravity(Gravity.CENTER_VERTICAL);
                mValueItem.setGravity(Gravity.CENTER_VERTICAL);
            } else if (StringUtil.equalsIgnoreCase(vertical_position, "top")) {
                mItemLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
                mTitleItem.setGravity(Gravity.TOP);
                mValueItem.setGravity(Gravity.TOP);
            } else {
                mItemLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                mTitleItem.setGravity(Gravity.BOTTOM);
                mValueItem.setGravity(Gravity.BOTTOM);
            }
        } else {
            if (StringUtil.equalsIgnoreCase(vertical_position, "center_vertical")) {
                mItemLayout.setGravity(Gravity.LEFT);
                mTitleItem.setGravity(Gravity.CENTER_VERTICAL);
            } else if (StringUtil.equalsIgnoreCase(vertical_position, "top")) {
                mItemLayout.setGravity(Gravity.LEFT);
                mTitleItem.setGravity(Gravity.TOP);
                mValueItem.setGravity(Gravity.TOP);
            } else {
                mItemLayout.setGravity(Gravity.LEFT);
                mTitleItem.setGravity(Gravity.BOTTOM);
                mValueItem.setGravity(Gravity.BOTTOM);
            }
        }

    }

    /**
     * Cancelling the pending image load first stops a late download from landing after the clear.
     * The drawable is cleared before setTellerBackground(null), which skips the JS background and
     * reloads the configured colour and image, so the configured background still shows.
     */
    public void clearItemContent() {
        Picasso.get().cancelRequest(mBackground);
        mItemLayout.setVisibility(View.VISIBLE);
        if ("visiblewithcontent".equals(titleStyle)) {
            mItemLayout.setVisibility(View.GONE);
        }
        if ("visiblewithcontent".equals(backgroundStyle)) {
            mBackground.setVisibility(View.GONE);
        } else {
            mBackground.setVisibility(View.VISIBLE);
        }
        mBackground.setImageDrawable(null);
        setTellerBackground(null);
        mValueItem.setText("");
        if (autoScrollWebview != null) {
            autoScrollWebview.setText("");
            autoScrollWebview.stopScroll();
        }
    }

    /**
     * A null item only hides the row. Otherwise the row and background are shown first, and the
     * type and style rules below may hide them again. For example, an empty text with
     * "visiblewithcontent" hides both.
     */
    public void setItemContent(Container2Item item) {
        if (item == null) {
            mItemLayout.setVisibility(View.GONE);
            return;
        }
        mItemLayout.setVisibility(View.VISIBLE);
        mBackground.setVisibility(View.VISIBLE);
        if (autoScrollWebview != null) {
            autoScrollWebview.setVisibility(View.GONE);
        }

        // For "img" items the image goes into the background layer, so the text row is hidden.
        if ("img".equals(item.getType())) {
            mItemLayout.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(item.getTextFromJs(jsEditCode))) {
            if ("visiblewithcontent".equals(titleStyle)) {
                mItemLayout.setVisibility(View.GONE);
            }
            if ("visiblewithcontent".equals(backgroundStyle)) {
                mBackground.setVisibility(View.GONE);
            }
        }

        if ("standard".equals(item.getType())) {
            TextViewUtil.setText(mValueItem, item.getTextFromJs(jsEditCode));
        } else if ("call".equals(item.getType())) {
            TextViewUtil.setText(mValueItem, item.getTextFromJs(jsEditCode));
            if (!TextUtils.isEmpty(item.getTextFromJs(jsEditCode))) {
                // Only the item at position 0 flickers, and only when it has text.
                if (item.getPosition() == 0) {
                    setFlickerAnimation();
                }
            }

        } else if ("img".equals(item.getType())) {
            // A "circle" shape uses the circle crop and the circular placeholder; any other shape
            // uses the default crop and placeholder.
            if ("circle".equals(imageShape)) {
                setBackgroundImage(item.getTextFromJs(jsEditCode), true, R.drawable.headimagecircle);
            } else {
                setBackgroundImage(item.getTextFromJs(jsEditCode), false, R.drawable.headimage);
            }
        } else if ("introduction".equals(item.getType())) {
            // 简介
            mItemLayout.setVisibility(View.GONE);
            // The web view is built only once. The format is applied again here because the view
            // keeps its format between items.
            initAutoScrollWebView();

            autoScrollWebview.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(webViewFormat)) {
                autoScrollWebview.setFormat(webViewFormat);
            }
            autoScrollWebview.setText(item.getTextFromJs(jsEditCode));
        } else if ("star".equals(item.getType())) {
            // The raw text is used here, not the JS-processed text. Text that does not parse gives
            // 0 stars and an empty value; "3" gives three stars.
            int star = 0;
            try {
                star = Integer.parseInt(item.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String str = "";
            for (int i = 0; i < star; i++) {
                str += "★";
            }
            TextViewUtil.setText(mValueItem, str);
            mValueItem.setTextColor(Color.parseColor("#ff0000"));
        }
        // The background is applied after the content, so that for "img" items setTellerBackground
        // skips the configured image and keeps the item's image.
        setTellerBackground(item);
    }

    /**
     * 呼叫闪烁
     */
    private void setFlickerAnimation() {
        // Fades from full to 10% opacity over 700 ms. A repeat count of 3 gives four runs, about
        // 2.8 s in all, and RESTART jumps back to full opacity at the start of each run.
        final AlphaAnimation anima = new AlphaAnimation(1, 0.1f);
        anima.setDuration(700);
        anima.setRepeatMode(Animation.RESTART);
        anima.setRepeatCount(3);
        mValueItem.startAnimation(anima);
    }

    private void setTellerBackground(Container2Item item) {
        // A background from jsEditCode takes priority. Otherwise the configured colour is used,
        // and the configured image too unless the item shows its own image.
        boolean isSuccess = setBackgroundFromJS(item);
        if (isSuccess) {
            return;
        }
        mBackground.setBackgroundColor(backgroundColor);
        if (!TextUtils.isEmpty(backgroundImagePath) && (item == null || !"img".equals(item.getType()))) {
            File file = new File(backgroundImagePath);
            if (!file.exists()) {
                return;
            }
            Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
        }
    }

    /**
     * Returns true only when jsEditCode is set and the item returns a non-empty background. A "#"
     * value is parsed as a colour, an "http" value is URL-encoded and loaded, and any other value
     * is first resolved against the provider's web URL. A colour that fails to parse is caught and
     * returns false, so the configured background is used instead.
     */
    private boolean setBackgroundFromJS(Container2Item item) {
        if (item == null) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(jsEditCode)) {
                String backgroundStr = item.getBackgroundFromJs(jsEditCode);
                if (!TextUtils.isEmpty(backgroundStr)) {
                    if (backgroundStr.startsWith("#")) {
                        mBackground.setBackgroundColor(Color.parseColor(backgroundStr));
                    } else {
                        if (backgroundStr.toLowerCase().startsWith("http")) {
                            setBackgroundImage(StringUtil.encodeUrl(backgroundStr), false, -1);
                        } else {
                            setBackgroundImage(StringUtil.encodeUrl(BitmapUtil.getImageUrl(backgroundStr, DataProvider.getInstance().getWebUrl())), false, -1);
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A defaultErrorImage of -1 means there is no fallback drawable. A null URL with no fallback
     * does nothing. An empty URL with a fallback loads the fallback resource itself. The earlier
     * request is cancelled so that an older load cannot overwrite this one.
     */
    private void setBackgroundImage(String imageUrl, boolean isCircle, int defaultErrorImage) {

        if (imageUrl == null && defaultErrorImage == -1) {
            return;
        }

        Picasso.get().cancelRequest(mBackground);
        Transformation trans;
        if (isCircle) {
            trans = BitmapUtil.getCircleTransformation(mBackground);
        } else {
            trans = BitmapUtil.getTransformation(mBackground);
        }

        RequestCreator request ;
        if (!TextUtils.isEmpty(imageUrl)) {
            request =  Picasso.get().load(imageUrl);
        } else {
            request = Picasso.get().load(defaultErrorImage);
        }
        if (defaultErrorImage != -1) {
            request.placeholder(defaultErrorImage).error(defaultErrorImage);
        }
        request.transform(trans).into(mBackground);
    }

    /**
     * The HTML format sets the configured background and text colours around the "%s" text. The
     * font size is cut to an int, so 40.5 becomes 40.
     */
    private void initAutoScrollWebView() {
        if (autoScrollWebview == null) {
            autoScrollWebview = new AutoScrollWebview(mContext);
            FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            paramsAutoScroll.setMargins(0, 0, 0, 0);
            autoScrollWebview.setLayoutParams(paramsAutoScroll);
            autoScrollWebview.setVisibility(View.GONE);
            autoScrollWebview.setDefaultFontSize((int) fontSize);

            webViewFormat = "<div style=\"text-align: justify; background: " + ColorUtil.getColorHexString(backgroundColor)
                    + "; color:" + ColorUtil.getColorHexString(textColor) + ";\">%s</div>";

            autoScrollWebview.setBackgroundColor(backgroundColor);
            autoScrollWebview.setFormat(webViewFormat);

            addView(autoScrollWebview);
        }
    }

    /**
     * The raw "bindcontent" value; it may be null.
     */
    public String getBindContent() {
        return mBindContent;
    }

    /**
     * Makes the element visible and resumes scrolling of any web view already created.
     */
    @Override
    public void play() {
        super.play();
        setVisibility(View.VISIBLE);
        mState = State.PLAYING;
        if (autoScrollWebview != null) {
            autoScrollWebview.startScroll();
        }
    }

    /**
     * The element stays visible; only the scrolling stops.
     */
    @Override
    public void pause() {
        super.pause();
        mState = State.PAUSED;
        if (autoScrollWebview != null) {
            autoScrollWebview.stopScroll();
        }
    }

    /**
     * Unlike pause, this also hides the whole element.
     */
    @Override
    public void stop() {
        super.stop();
        setVisibility(View.GONE);
        mState = State.STOPED;
        if (autoScrollWebview != null) {
            autoScrollWebview.stopScroll();
        }
    }
}
