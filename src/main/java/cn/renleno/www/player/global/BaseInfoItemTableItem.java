/*
 * Renders one configurable table cell: a rounded background image under a horizontal row holding a
 * title text and a value text, plus an auto-scrolling web view that is created only when an
 * "introduction" item arrives. setElement reads the element's key-value data into the fields,
 * applies background and text styling, and then shows a blank "standard" item when the info type
 * is the default one. setItemContent later fills the cell from a Container2Item whose type picks
 * the display: plain text, flashing call text, an image, or scrolling HTML. The item's script code
 * may also override the background. play, pause and stop record the State and start or stop the
 * web view's scrolling.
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

public abstract class BaseInfoItemTableItem extends TableItem {
    /**
     * 背景
     */
    public RoundImageView mBackground;
    /**
     * 标题
     */
    private TextView mTitleItem;
    /**
     * 值
     */
    private TextView mValueItem;

    /**
     * Set only by play, pause and stop in this class.
     */
    public State mState = State.NONE;

    /**
     * Corner radius from the "radius" key; stays 0 when the key is missing or not an integer.
     */
    private int radius = 0;
    /**
     * Also used as the fallback in setTellerBackground and as the web view's HTML background.
     */
    private int backgroundColor = android.graphics.Color.TRANSPARENT;
    /**
     * The value "visiblewithcontent" in this field or titleStyle hides the background or the title
     * row while the item's script text is empty.
     */
    private String backgroundStyle = "visible";
    private String titleStyle = "visible";
    private String textLine = "multiLine";
    /**
     * Never empty after parseElementData, which sets "left" when it is missing; initText calls
     * equalsIgnoreCase on it, so parsing must come first.
     */
    private String textPosition;
    private boolean isBold;
    private boolean isItalic;
    private boolean isUnderline;
    private boolean isStrikeout;
    private int textColor = android.graphics.Color.BLACK;

    /**
     * File prefix from the data provider joined with the "background" value; null when no
     * background is configured.
     */
    private String backgroundImagePath;
    /**
     * Passed to TextView.setTextSize, which reads it in sp, and truncated to an int for the web
     * view's default font size.
     */
    private float fontSize = 40.0F;
    /**
     * Null until initAutoScrollWebView builds the %s HTML template.
     */
    private String webViewFormat;
    private String mFontType;
    private String titleText;
    private String imageShape;
    /**
     * Script code given to getTextFromJs and getBackgroundFromJs for every item.
     */
    private String jsEditCode;
    private String infoType;
    private LinearLayout mItemLayout;
    private AutoScrollWebview autoScrollWebview;
    private String mBindContent;
    public final Context mContext;

    /**
     * mContext is assigned before initView because initView builds every child view with it.
     */
    public BaseInfoItemTableItem(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    @Override
    public void setElement(Element item) {
        super.setElement(item);
        parseElementData();
        initBackground();
        initText();
        // A fresh "standard" item is shown only for the default info type, the same value
        // parseElementData uses when "infoType" is empty; that call fills the value text and makes
        // the row visible. setTellerBackground then applies the script background or the
        // configured color and image.
        Container2Item item1 = new Container2Item();
        item1.setType("standard");
        if ("信息".equals(infoType)) {
            setItemContent(item1);
        }
        setTellerBackground(item1);
    }

    private void initBackground() {
        mBackground.setRadius(radius);
        mBackground.setBackgroundColor(backgroundColor);
        if (!TextUtils.isEmpty(backgroundImagePath)) {
            File file = new File(backgroundImagePath);
            // A missing file leaves only the color and corner radius applied; otherwise the image
            // is resized to the element's width and height.
            if (!file.exists()) {
                return;
            }
            Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
        }
    }


    /**
     * The background is added first so it draws beneath the text row. The row starts GONE and only
     * becomes visible through setItemContent or clearItemContent.
     */
    private void initView() {
        mBackground = new RoundImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mBackground, params);


        //互动自定义显示的名称
        ViewGroup.LayoutParams params4linear = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(mContext);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params4linear);
        mItemLayout.setVisibility(View.GONE);


        // Both texts wrap their content, fill the row's height and are centered vertically.
        mTitleItem = new TextView(mContext);
        ViewGroup.LayoutParams paramsItemName = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);
        mValueItem = new TextView(mContext);
        ViewGroup.LayoutParams paramsItemValue = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);
        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);
        addView(mItemLayout);

    }


    /**
     * Each numeric and color key is parsed inside its own try, so a missing or malformed value
     * keeps the field's current value. Example: "radius" = "abc" throws NumberFormatException,
     * which is swallowed, so radius stays 0 on first use, or stays at the earlier element's value
     * after a previous setElement.
     */
    private void parseElementData() {
        ElementData eleData = element.getElementData();
        //验证圆角属性
        try {
            radius = Integer.parseInt(eleData.get("radius"));
        } catch (Exception e) {
        }

        //获取背景色
        try {
            backgroundColor = Color.parseColor(eleData.get("backgroundColor"));
        } catch (Exception e) {
        }
        //获取背景图
        String afterCompareBackground = eleData.get("background");
        if (!TextUtils.isEmpty(afterCompareBackground)) {
            // Plain string concatenation: prefix "/res/" plus "bg.png" gives "/res/bg.png".
            backgroundImagePath = element.getDataProvider().getFilePrefix() + afterCompareBackground;
        }
        //取出字体样式相关信息
        isBold = Boolean.parseBoolean(eleData.get("bold"));
        isItalic = Boolean.parseBoolean(eleData.get("italic"));
        isUnderline = Boolean.parseBoolean(eleData.get("underline"));
        isStrikeout = Boolean.parseBoolean(eleData.get("strikeout"));
        textPosition = eleData.get("position");
        if (TextUtils.isEmpty(textPosition)) {
            textPosition = "left";
        }
        backgroundStyle = eleData.get("contentstyle");
        if (TextUtils.isEmpty(backgroundStyle)) {
            backgroundStyle = "visible";
        }
        //显示样式
        titleStyle = eleData.get("displaystyle");
        if (TextUtils.isEmpty(titleStyle)) {
            titleStyle = "visible";
        }
        //获取字体颜色
        try {
            textColor = Color.parseColor(eleData.get("textColor"));
        } catch (Exception e) {
        }

        //获取字体大小
        try {
            fontSize = Float.parseFloat(eleData.get("fontSize"));
        } catch (Exception e) {
        }
        //取出字体类型
        String aterCompareStr = eleData.get("fontType");
        // No default; initText skips the custom font when this is empty.
        mFontType = aterCompareStr;
        //获取换行属性
        textLine = eleData.get("textLine");
        if (TextUtils.isEmpty(textLine)) {
            textLine = "multiLine";
        }
        //取出需要显示的名称
        titleText = eleData.get("displayText");
        //获取图片的显示形态
        imageShape = eleData.get("imageshape");
        if (TextUtils.isEmpty(imageShape)) {
            imageShape = "default";
        }
        //取出js编辑代码
        jsEditCode = eleData.get("jsEditCode");
        //获取类型
        infoType = eleData.get("infoType");
        // An empty type falls back to the default info type, which setElement checks before
        // showing its initial item.
        if (TextUtils.isEmpty(infoType)) {
            infoType = "信息";
        }
        //取出左侧表格绑定的内容
        mBindContent = eleData.get("bindcontent");
    }

    /**
     * The style bits combine by OR: SANS_SERIF starts as NORMAL (0), BOLD is 1 and ITALIC is 2, so
     * bold plus italic gives 3 (BOLD_ITALIC). Underline and strike-through are set on each text's
     * paint rather than on the typeface.
     */
    private void initText() {
        Typeface tf = Typeface.SANS_SERIF;
        int normal = tf.getStyle();
        if (isBold) {
            normal = normal | Typeface.BOLD;
        }
        if (isItalic) {
            normal = normal | Typeface.ITALIC;
        }
        mTitleItem.setTypeface(Typeface.create(tf, normal));
        mTitleItem.getPaint().setUnderlineText(isUnderline);
        mTitleItem.getPaint().setStrikeThruText(isStrikeout);
        mValueItem.setTypeface(Typeface.create(tf, normal));
        mValueItem.getPaint().setUnderlineText(isUnderline);
        mValueItem.getPaint().setStrikeThruText(isStrikeout);
        //字体位置属性
        if (textPosition.equalsIgnoreCase("center")) {
            mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (textPosition.equalsIgnoreCase("right")) {
            mItemLayout.setGravity(Gravity.END);
        } else {
            mItemLayout.setGravity(Gravity.START);
        }
        //显示样式-默认显示
        if (titleStyle.equals("visiblewithcontent")) {
            mItemLayout.setVisibility(View.GONE);
        }
        //设置字体
        if (!TextUtils.isEmpty(mFontType)) {
            Typeface tp = FontHelper.getFontType(getContext(), mFontType);
            if (tp != null) {
                mTitleItem.setTypeface(tp);
                mValueItem.setTypeface(tp);
            }
        }
        //设置显示的文本内容
        mTitleItem.setText(titleText);
        //设置字体颜色
        mTitleItem.setTextColor(textColor);
        //设置字体大小
        mTitleItem.setTextSize(fontSize);
        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);
        //换行属性的设置
        if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mValueItem.setMarqueeRepeatLimit(-1);
            mValueItem.setSelected(true);
        } else if (textPosition.equalsIgnoreCase("center")){
            mTitleItem.setGravity(Gravity.CENTER);
            mValueItem.setGravity(Gravity.CENTER);
        }

    }

    /**
     * 清理内容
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
     * 更新item的内容
     *
     * @param item1 item的内容
     */
    public void setItemContent(Container2Item item1) {
        if (item1 == null) {
            mItemLayout.setVisibility(View.GONE);
            return;
        }
        mItemLayout.setVisibility(View.VISIBLE);
        mBackground.setVisibility(View.VISIBLE);
        if (autoScrollWebview != null) {
            autoScrollWebview.setVisibility(View.GONE);
        }
        if ("img".equals(item1.getType())) {
            mItemLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(item1.getTextFromJs(jsEditCode))) {
                if ("visiblewithcontent".equals(titleStyle)) { //内容为空，如果为「显示」有内容再显示
                    mItemLayout.setVisibility(View.GONE);
                }
                if ("visiblewithcontent".equals(backgroundStyle)) {//当显示「显示」时，有内容才显示
                    mBackground.setVisibility(View.GONE);
                }
            }
        }
        if ("standard".equals(item1.getType())) {
            TextViewUtil.setText(mValueItem, item1.getTextFromJs(jsEditCode));
        } else if ("call".equals(item1.getType())) {
            TextViewUtil.setText(mValueItem, item1.getTextFromJs(jsEditCode));
            // A call flashes only when it has text and its position is 0.
            if (!TextUtils.isEmpty(item1.getTextFromJs(jsEditCode)) && item1.getPosition() == 0) {
                setFlickerAnimation();
            }
        } else if ("img".equals(item1.getType())) {
            // "circle" selects the circular transformation together with the circular default
            // drawable; any other shape uses the plain pair.
            if ("circle".equals(imageShape)) {
                setBackgroundImage(item1.getTextFromJs(jsEditCode), true, R.drawable.headimagecircle);
            } else {
                setBackgroundImage(item1.getTextFromJs(jsEditCode), false, R.drawable.headimage);
            }
        } else if ("introduction".equals(item1.getType())) {
            // The web view is built on first use and drawn over the cell; webViewFormat is set by
            // that build, so the check below passes from then on.
            mItemLayout.setVisibility(View.GONE);
            initAutoScrollWebView();
            autoScrollWebview.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(webViewFormat)) {
                autoScrollWebview.setFormat(webViewFormat);
            }
            autoScrollWebview.setText(item1.getTextFromJs(jsEditCode));
        }
        // Runs last so a script background can replace anything loaded above. For "img" items the
        // file background is skipped, which keeps the item's own picture.
        setTellerBackground(item1);
    }

    /**
     * 闪烁
     */
    private void setFlickerAnimation() {
        // Alpha goes from fully opaque to 0.1 over 700 ms; a repeat count of 3 plays it four
        // times, about 2.8 s in all.
        AlphaAnimation anima = new AlphaAnimation(1, 0.1f);
        anima.setDuration(700);
        anima.setRepeatMode(Animation.RESTART);
        anima.setRepeatCount(3);
        mValueItem.startAnimation(anima);
    }

    /**
     * 设置背景
     *
     * @param item1 item1 的数据
     */
    private void setTellerBackground(Container2Item item1) {
        // A background from the script wins. Otherwise the configured color applies, and the file
        // image too unless the item shows its own image.
        if (item1 != null) {
            boolean isSuccess = setBackgroundFromJS(item1);
            if (isSuccess) {
                return;
            }
        }
        // Reached when there is no item or the script gave no background.
        mBackground.setBackgroundColor(backgroundColor);
        if (!TextUtils.isEmpty(backgroundImagePath) && (item1 == null || !"img".equals(item1.getType()))) {
            File file = new File(backgroundImagePath);
            if (!file.exists()) {
                return;
            }
            Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
        }
    }

    /**
     * 根据js设置背景
     */
    private boolean setBackgroundFromJS(Container2Item data) {
        if (data == null) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(jsEditCode)) {
                String backgroundStr = data.getBackgroundFromJs(jsEditCode);
                if (!TextUtils.isEmpty(backgroundStr)) {
                    if (backgroundStr.startsWith("#")) {
                        mBackground.setBackgroundColor(Color.parseColor(backgroundStr));
                    } else {
                        if (backgroundStr.toLowerCase().startsWith("http")) {
                            setBackgroundImage(StringUtil.encodeUrl(backgroundStr), false, -1);
                        } else {
                            setBackgroundImage(StringUtil.encodeUrl(BitmapUtil.getImageUrl(backgroundStr,
                                    DataProvider.getInstance().getWebUrl())), false, -1);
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
     * 设置背景图
     *
     * @param uri           图片地址
     * @param isCircleShape 是否圆圈
     * @param defaultImg    默认图片
     */
    private void setBackgroundImage(String uri, boolean isCircleShape, int defaultImg) {
        // A null uri with no default (-1) does nothing. A null or empty uri with a default id
        // loads that drawable instead.
        if (uri == null) {
            if (defaultImg == -1) {
                return;
            }
        }
        // Cancelling first keeps an earlier, slower request from overwriting this image.
        Picasso.get().cancelRequest(mBackground);
        Transformation trans = isCircleShape ? BitmapUtil.getCircleTransformation(mBackground) : BitmapUtil.getTransformation(mBackground);
        RequestCreator requestCreator = !TextUtils.isEmpty(uri) ? Picasso.get().load(uri) : Picasso.get().load(defaultImg);
        if (defaultImg != -1) {
            requestCreator.placeholder(defaultImg).error(defaultImg);
        }
        requestCreator.transform(trans).into(mBackground);
    }

    /**
     * 初始webViewAuto
     */
    private void initAutoScrollWebView() {
        // Built once and then reused. Its HTML template wraps the text in a justified div using
        // the current background and text colors as hex strings; later color changes from a new
        // element do not rebuild it. Added last, so it draws above the background and the text
        // row.
        if (autoScrollWebview == null) {
            autoScrollWebview = new AutoScrollWebview(mContext);
            FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            paramsAutoScroll.setMargins(0, 0, 0, 0);
            autoScrollWebview.setLayoutParams(paramsAutoScroll);
            autoScrollWebview.setVisibility(View.GONE);
            autoScrollWebview.setDefaultFontSize((int) fontSize);
            webViewFormat = "<div style=\"text-align: justify; background: "
                    + ColorUtil.getColorHexString(backgroundColor) + "; color:"
                    + ColorUtil.getColorHexString(textColor) + ";\">%s</div>";
            autoScrollWebview.setBackgroundColor(backgroundColor);
            autoScrollWebview.setFormat(webViewFormat);
            addView(autoScrollWebview);
        }
    }


    /**
     * 获取左侧表格绑定的内容
     *
     * @return 返回绑定的内容
     */
    public String getBindContent() {
        return mBindContent;
    }


    @Override
    public void play() {
        super.play();
        // Scrolling restarts only if an introduction item has already created the web view.
        setVisibility(View.VISIBLE);
        mState = State.PLAYING;
        if (autoScrollWebview != null) {
            autoScrollWebview.startScroll();
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Unlike stop, pausing leaves the cell visible.
        mState = State.PAUSED;
        if (autoScrollWebview != null) {
            autoScrollWebview.stopScroll();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Hides the whole cell, not only the web view.
        setVisibility(View.GONE);
        mState = State.STOPED;
        if (autoScrollWebview != null) {
            autoScrollWebview.stopScroll();
        }
    }

}
