/*
 * Renders one configurable info element: a rounded background view with a title-and-value text row
 * laid over it, plus an auto-scrolling web view created on first need for introduction content.
 * setElement reads the element's key/value settings into fields, applies background and text
 * styling, then passes an empty standard item through the same content and background path used
 * for real data. Callers later alternate clearItemContent and setItemContent with Container2Item
 * data whose type (standard, call, img or introduction) selects text, flashing text, a picture or
 * scrolling HTML. Any item may also override the background through the value its JS code yields.
 * play, pause and stop record State and start or stop the web view's scrolling.
 */
package cn.renleno.www.playercomponents.implement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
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

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollWebview;
import cn.renleno.www.playercomponents.components.util.view.RoundImageView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.Utils;

import com.devbrackets.android.exomedia.util.Typefaces;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

public class BaseInfoItem extends BaseElementView {
    public RoundImageView mBackground;
    private LinearLayout mItemLayout;
    private TextView mTitleItem;
    private TextView mValueItem;
    /**
     * Changed only by play, pause and stop; it stays NONE until one of them runs.
     */
    public State mState = State.NONE;
    /**
     * Raw bindcontent setting, returned by getBindContent and not used for drawing here.
     */
    private String mBindContent;
    private IDataProvider dataProvider;
    public final Context mContext;
    //属性
    private int radius = 0;
    /**
     * Defaults on these fields survive when a setting is missing or unparsable, because
     * parseElementData swallows parse errors.
     */
    private int backgroundColor = Color.TRANSPARENT;
    private String backgroundImagePath;
    //文字属性
    private String backgroundStyle = "visible";//contentstyle  visiblewithcontent
    /**
     * visiblewithcontent hides the text row when there is no text; any other value keeps it shown.
     */
    private String titleStyle = "visible";//displaystyle
    //字体
    private boolean isBold;
    private boolean isItalic;
    private boolean isUnderline;
    private boolean isStrikeout;
    //文字颜色
    private int textColor = Color.BLACK;
    //字体大小
    private float fontSize = 40;
    /**
     * center or right, in any case, change alignment; everything else, including the empty default
     * that becomes left, aligns to the start.
     */
    private String textPosition;//对齐方式
    private String mFontType;//字体类型
    /**
     * singleLineTruncate and singleLineMarquee force one line; any other value lets text wrap.
     */
    private String textLine = "multiLine";//换行
    //显示文字
    private String titleText;
    //图片形状
    private String imageShape;

    /**
     * Handed to Container2Item to derive both the display text and the background; when empty, no
     * JS background is tried.
     */
    private String jsEditCode;//动态
    /**
     * Only the default value 信息 makes setElement show the empty standard item's text row.
     */
    private String infoType;
    private AutoScrollWebview autoScrollWebview;
    /**
     * Null until the web view is first built, then an HTML wrapper with a %s slot for the item's
     * text.
     */
    private String webViewFormat;

    public BaseInfoItem(Context context) {
        super(context);
        this.mContext = context;
        // Runs in the constructor so every child view exists before setElement styles it.
        this.initView();
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        dataProvider = element.getDataProvider();
        // Order matters: initBackground and initText read the fields this call fills in.
        parseElementData();
        initBackground();
        initText();

        // The empty item gives a starting state before any data: it reaches setItemContent only
        // for infoType 信息, but always reaches setTellerBackground, so either the JS background or
        // the configured color and image get applied.
        Container2Item standardItem = new Container2Item();
        standardItem.setType("standard");
        if ("信息".equals(infoType)) {
            setItemContent(standardItem);
        }
        setTellerBackground(standardItem);
    }

    private void initBackground() {
        this.mBackground.setRadius(radius);
        this.mBackground.setBackgroundColor(backgroundColor);

        if (!TextUtils.isEmpty(backgroundImagePath)) {
            File bgFile = new File(backgroundImagePath);
            if (bgFile.exists()) {
                // Scaled to the element's size; when the file is absent only the background color
                // shows.
                Picasso.get().load(bgFile).resize(element.width, element.height).into(mBackground);
            }
        }
    }

    private void initView() {
        //背景
        mBackground = new RoundImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        // -1 is MATCH_PARENT; added first, the background fills the element and draws beneath the
        // later children.
        ViewGroup.LayoutParams backgroundParams = new ViewGroup.LayoutParams(-1, -1);
        addView(mBackground, backgroundParams);

        //标题布局
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        mItemLayout = new LinearLayout(mContext);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(layoutParams);
        // Kept hidden until setItemContent or clearItemContent shows it.
        mItemLayout.setVisibility(View.GONE);
        //标题显示
        mTitleItem = new TextView(mContext);
        // -2 is WRAP_CONTENT, so title and value sit side by side at their natural widths, title
        // first.
        ViewGroup.LayoutParams titleItemParam = new ViewGroup.LayoutParams(-2, -1);
        mTitleItem.setLayoutParams(titleItemParam);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);
        //内容显示
        mValueItem = new TextView(mContext);
        ViewGroup.LayoutParams valueItemParam = new ViewGroup.LayoutParams(-2, -1);
        mValueItem.setLayoutParams(valueItemParam);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);

        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);
        addView(mItemLayout);
    }

    private void parseElementData() {
        ElementData elementData = element.getElementData();

        try {
            // Each parse has its own try, so one bad value keeps only its own default; for example
            // radius "abc" leaves radius 0 while the rest still load.
            radius = Integer.parseInt(elementData.get("radius"));
        } catch (Exception ignored) {

        }

        try {
            backgroundColor = Color.parseColor(elementData.get("backgroundColor"));
        } catch (Exception ignored) {

        }

        String background = elementData.get("background");
        if (!TextUtils.isEmpty(background)) {
            // The file prefix turns the stored name into a path; users of this path check that the
            // file exists before loading.
            backgroundImagePath = element.getDataProvider().getFilePrefix() + background;
        }

        // parseBoolean is true only for "true" in any case; null or other text gives false.
        isBold = Boolean.parseBoolean(elementData.get("bold"));
        isItalic = Boolean.parseBoolean(elementData.get("italic"));
        isUnderline = Boolean.parseBoolean(elementData.get("underline"));
        isStrikeout = Boolean.parseBoolean(elementData.get("strikeout"));

        textPosition = elementData.get("position");
        if (TextUtils.isEmpty(textPosition)) {
            textPosition = "left";
        }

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
        } catch (Exception ignored) {

        }

        // Read in initText as a file name under the external storage root.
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
        Typeface baseTypeface = Typeface.SANS_SERIF;
        // The base style bits are OR-ed with the flags; with bold and italic both set the result
        // is BOLD|ITALIC, the bold-italic style.
        int type = baseTypeface.getStyle();
        if (isBold) {
            type |= Typeface.BOLD;
        }
        if (isItalic) {
            type |= Typeface.ITALIC;
        }

        Typeface titleTypeface = Typeface.create(baseTypeface, type);
        mTitleItem.setTypeface(titleTypeface);
        // Underline and strikethrough live on the paint rather than the typeface, so they remain
        // if a custom font replaces the typeface below.
        mTitleItem.getPaint().setUnderlineText(isUnderline);
        mTitleItem.getPaint().setStrikeThruText(isStrikeout);

        Typeface valueTypeFace = Typeface.create(baseTypeface, type);
        mValueItem.setTypeface(valueTypeFace);
        mValueItem.getPaint().setUnderlineText(isUnderline);
        mValueItem.getPaint().setStrikeThruText(isStrikeout);

        if (textPosition.equalsIgnoreCase("center")) {
            mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (textPosition.equalsIgnoreCase("right")) {
            mItemLayout.setGravity(Gravity.END);
        } else {
            mItemLayout.setGravity(Gravity.START);
        }

        if (titleStyle.equals("visiblewithcontent")) {
            mItemLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mFontType)) {
            // A font loaded from this file replaces the bold/italic typeface on both views; when
            // loading returns null, the styled typeface stays.
            Typeface typeface = Typefaces.getFromFile(Environment.getExternalStorageDirectory() + File.separator + mFontType);
            if (typeface != null) {
                mTitleItem.setTypeface(typeface);
                mValueItem.setTypeface(typeface);
            }
        }

        mTitleItem.setText(titleText);
        mTitleItem.setTextColor(textColor);
        // setTextSize with a bare float uses scaled pixels, so the default 40 means 40sp.
        mTitleItem.setTextSize(fontSize);


        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);

        // Only the value view gets these line rules; the title keeps its default wrapping.
        if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee without end, and setSelected(true) is needed because a
            // marquee only scrolls on a selected or focused view.
            mValueItem.setMarqueeRepeatLimit(-1);
            mValueItem.setSelected(true);
        } else {
            // In multi-line mode centered text is also centered inside each text view, not only
            // within the row.
            if (textPosition.equalsIgnoreCase("center")) {
                mTitleItem.setGravity(Gravity.CENTER);
                mValueItem.setGravity(Gravity.CENTER);
            }
        }
    }

    public void clearItemContent() {
        // Cancels any pending load first so a late image cannot land on the cleared background.
        Picasso.get().cancelRequest(mBackground);
        // Visibility returns to the configured defaults: shown unless the matching style is
        // visiblewithcontent.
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
        // With null the JS background is skipped, so the configured color and, if its file exists,
        // image are applied again.
        setTellerBackground(null);
        mValueItem.setText("");
        if (autoScrollWebview != null) {
            autoScrollWebview.setText("");
            autoScrollWebview.stopScroll();
        }
    }

    public void setItemContent(Container2Item mItemContent) {
        // A null item hides only the text row; the background is left as it was.
        if (mItemContent == null) {
            mItemLayout.setVisibility(View.GONE);
        } else {
            mItemLayout.setVisibility(View.VISIBLE);
            mBackground.setVisibility(View.VISIBLE);
            // Hidden for every item type except introduction, which shows it again below.
            if (autoScrollWebview != null) {
                autoScrollWebview.setVisibility(View.GONE);
            }
            // img items hide the row because the picture fills the background; for other types,
            // empty text plus visiblewithcontent hides the row, the background, or both.
            if ("img".equals(mItemContent.getType())) {
                mItemLayout.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(mItemContent.getTextFromJs(jsEditCode))) {
                if ("visiblewithcontent".equals(titleStyle)) {
                    mItemLayout.setVisibility(View.GONE);
                }
                if ("visiblewithcontent".equals(backgroundStyle)) {
                    mBackground.setVisibility(View.GONE);
                }
            }

            if ("standard".equals(mItemContent.getType())) {
                Utils.setText(mValueItem, mItemContent.getTextFromJs(jsEditCode));
            } else if ("call".equals(mItemContent.getType())) {
                Utils.setText(mValueItem, mItemContent.getTextFromJs(jsEditCode));
                //首位呼叫时文字闪烁
                if (!TextUtils.isEmpty(mItemContent.getTextFromJs(jsEditCode))) {
                    // Flashes only the item at position 0, and only when its text is non-empty.
                    if (mItemContent.getPosition() == 0) {
                        setFlickerAnimation();
                    }
                }
            } else if ("img".equals(mItemContent.getType())) {
                if ("circle".equals(imageShape)) {
                    // circle pairs a round transformation with the round placeholder; any other
                    // shape uses the default transformation and placeholder.
                    setBackgroundImage(mItemContent.getTextFromJs(jsEditCode), true, R.drawable.headimagecircle);
                } else {
                    setBackgroundImage(mItemContent.getTextFromJs(jsEditCode), false, R.drawable.headimage);
                }
            } else if ("introduction".equals(mItemContent.getType())) {
                mItemLayout.setVisibility(View.GONE);
                // Creates the web view on first use; later calls reuse it with the format built
                // then.
                initAutoScrollWebView();
                autoScrollWebview.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(webViewFormat)) {
                    autoScrollWebview.setFormat(webViewFormat);
                }
                autoScrollWebview.setText(mItemContent.getTextFromJs(jsEditCode));
            }

            // Runs last; for img items setTellerBackground skips the configured image file so it
            // cannot cover the loaded picture.
            setTellerBackground(mItemContent);
        }
    }

    private void setFlickerAnimation() {
        // Fades from full to 10% opacity over 700 ms; repeat count 3 means four runs, about 2.8 s,
        // after which the text returns to full opacity.
        AlphaAnimation flickerAnimation = new AlphaAnimation(1.0F, 0.1F);
        flickerAnimation.setDuration(700L);
        flickerAnimation.setRepeatMode(Animation.RESTART);
        flickerAnimation.setRepeatCount(3);
        mValueItem.startAnimation(flickerAnimation);
    }

    private void setTellerBackground(Container2Item item) {
        // True means the JS background took effect; otherwise the configured color applies, plus
        // the image file unless the item is img.
        boolean bool = setBackgroundFromJS(item);
        if (!bool) {
            mBackground.setBackgroundColor(backgroundColor);
            //背景图片，显示自身图片的项不加载
            if (!TextUtils.isEmpty(backgroundImagePath) && (item == null || !"img".equals(item.getType()))) {
                File bgFile = new File(backgroundImagePath);
                if (bgFile.exists()) {
                    Picasso.get().load(bgFile).resize(element.width, element.height).into(mBackground);
                }
            }
        }
    }

    /**
     * Returns true only when an item and jsEditCode exist and the JS yields a non-empty value: a
     * leading # is parsed as a color, an http prefix in any case (which also covers https) loads
     * that URL, and anything else becomes a picture URL on the current data provider's host. An
     * exception such as a bad color string is printed and leaves the result false, so the caller
     * falls back.
     */
    private boolean setBackgroundFromJS(Container2Item container2Item) {
        boolean isSetBack = false;
        try {
            if (container2Item != null && !TextUtils.isEmpty(jsEditCode)) {
                String jsBackground = container2Item.getBackgroundFromJs(jsEditCode);
                if (!TextUtils.isEmpty(jsBackground)) {
                    //显示图片或颜色
                    if (jsBackground.startsWith("#")) {
                        mBackground.setBackgroundColor(Color.parseColor(jsBackground));
                    } else {
                        if (jsBackground.toLowerCase().startsWith("http")) {
                            Picasso.get().load(Utils.encodeUrl(jsBackground)).transform(Utils.getTransformation(mBackground)).into(mBackground);
                        } else {
                            String url = NetConstant.getPicLoadUrl(jsBackground, DataProviderUtil.getInstance().getDataProvider().getHttpHostNotWait());
                            Picasso.get().load(Utils.encodeUrl(url)).transform(Utils.getTransformation(mBackground)).into(mBackground);
                        }
                    }
                    isSetBack = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSetBack;
    }

    /**
     * An empty or null path loads the resid drawable instead; unless resid is -1 it also serves as
     * placeholder and error image.
     */
    private void setBackgroundImage(String imagePath, boolean isCircle, int resid) {
        if ((imagePath != null) || (resid != -1)) {
            // Cancels the earlier request so an older image cannot arrive after this one.
            Picasso.get().cancelRequest(mBackground);
            Transformation transformation;
            if (isCircle) {
                transformation = Utils.getCircleTransformation(mBackground);
            } else {
                transformation = Utils.getTransformation(mBackground);
            }

            // 空路径默认位图
            RequestCreator rc;
            if (!TextUtils.isEmpty(imagePath))
                rc = Picasso.get().load(imagePath);
            else
                rc = Picasso.get().load(resid);

            // 设置加载位图和错误位图
            if (resid != -1) {
                rc.placeholder(resid).error(resid);
            }

            rc.transform(transformation).into(mBackground);
        }
    }

    private void initAutoScrollWebView() {
        // Built once; its colors and font size are fixed from backgroundColor, textColor and
        // fontSize at creation time.
        if (autoScrollWebview == null) {
            autoScrollWebview = new AutoScrollWebview(mContext);
            FrameLayout.LayoutParams autoParams = new FrameLayout.LayoutParams(-1, -1);
            autoParams.setMargins(0, 0, 0, 0);
            autoScrollWebview.setLayoutParams(autoParams);
            autoScrollWebview.setVisibility(View.GONE);
            autoScrollWebview.setDefaultFontSize((int) fontSize);
            // Justified text on the element's background color in the configured text color, with
            // %s taking the item's HTML.
            webViewFormat = "<div style=\"text-align: justify; background: " + Utils.getColorHexString(backgroundColor) + "; color:" + Utils.getColorHexString(textColor) + ";\">%s</div>";
            autoScrollWebview.setBackgroundColor(backgroundColor);
            autoScrollWebview.setFormat(webViewFormat);
            // Added last, so it draws above the background and the text row.
            addView(autoScrollWebview);
        }
    }

    public String getBindContent() {
        return mBindContent;
    }

    @Override
    public void play() {
        super.play();
        // Shows the element and resumes scrolling only if an introduction item has already created
        // the web view.
        setVisibility(View.VISIBLE);
        this.mState = State.PLAYING;
        if (this.autoScrollWebview != null) {
            this.autoScrollWebview.startScroll();
        }
    }

    @Override
    public void pause() {
        super.pause();
        this.mState = State.PAUSED;
        if (this.autoScrollWebview != null) {
            this.autoScrollWebview.stopScroll();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Hides the element; content stays until clearItemContent or setItemContent replaces it.
        setVisibility(View.GONE);
        this.mState = State.STOPED;
        if (this.autoScrollWebview != null) {
            this.autoScrollWebview.stopScroll();
        }
    }
}
