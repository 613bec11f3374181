/*
 * Shows one configurable display item on top of a background view: a label with a value, an image,
 * or a scrolling web introduction. setElement first reads the element data in parseElementData,
 * which sets font style, alignment, visibility rules, image shape, corner radius and the
 * jsEditCode script. It then applies the text settings and renders a blank standard Container2Item
 * before applying the background. A PatientContainer parent is then handed the item, and
 * clearItemContent and setItemContent replace what the item shows. play, pause and stop set the
 * shared state field and drive the web view's scrolling. doDraw copies the view's drawing cache
 * onto a given canvas while the item is not stopped, and release undoes the font callback, the
 * scrolling, the bitmaps and the child views.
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
import android.util.Log;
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
import cn.renleno.www.playercomponents.components.util.view.AutoScrollWebview;
import cn.renleno.www.playercomponents.components.util.view.RoundImageView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.helper.FontHandleHelper;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.Utils;

import com.devbrackets.android.exomedia.util.Typefaces;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Later children draw over earlier ones: the background view is added first, the text row second,
 * and the web view, when created, last.
 */
public class PatientItem extends BaseElementView {
    private final static String TAG = PatientItem.class.getSimpleName();

    private TextView mTitleItem;//文本控件
    private TextView mValueItem;//信息内容控件
    private RoundImageView mBackground;
    private LinearLayout mItemLayout;//子项布局
    private Context mContext;
    /**
     * Holds the drawing cache that doDraw last captured; release recycles it.
     */
    private Bitmap bitmap = null;//记录文本层
    private Bitmap mImageBitmap = null;
    /**
     * Script from element data. getTextFromJs and getBackgroundFromJs use it to derive the shown
     * text and the background from a Container2Item.
     */
    private String jsEditCode;
    /**
     * Created lazily and then reused, so the instance handed to the font download is the same one
     * release unregisters.
     */
    private FontHandleHelper.DownloadCallback mDownloadCallback;

    /**
     * Set by play, pause and stop; doDraw draws nothing while it is STOPED.
     */
    State state = State.NONE;
    private int textColor;
    /**
     * Passed to TextView.setTextSize(float), which takes scaled pixels. The web view also uses it
     * as its default font size, truncated to int.
     */
    private float fontSize = 40;//默认字号
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * center and right pick those gravities for the row; any other non-null value left-aligns it.
     */
    private String position = "left";//文字在子项内的位置（默认居左）
    /**
     * Only singleLineTruncate and singleLineMarquee change the value view; multiLine and unknown
     * values leave its line settings as they are.
     */
    private String textLine = "multiLine";//文字显示所占行数（默认多行）
    /**
     * default loads image items with a rectangular transformation and circle with a circular one;
     * any other value loads no image.
     */
    private String imageshape = "default";//图像形状
    String mFontType;
    /**
     * A format with %s for the text. It is built only after the textColor value has parsed, and it
     * is handed to the web view only when not empty.
     */
    String webViewFomat = null;
    private int mRadius = 0;
    /**
     * Stays null until the first introduction item creates it, which is why every use is guarded
     * by a null check.
     */
    private AutoScrollWebview autoScrollWebview;

    /**
     * Builds the child views now; element data is applied later in setElement.
     */
    public PatientItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * Each text view fills the row's height and is vertically centred, with the title before the
     * value in a horizontal row. The row starts hidden until content makes it visible.
     */
    private void initView(Context context) {
        mBackground = new RoundImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(0);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        mItemLayout.setVisibility(GONE);
        mTitleItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);
        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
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
        parseElementData();
        Container2Item containerItem = new Container2Item();
        containerItem.setType("standard");
        if ("信息".equals(element.getElementData().get("infoType"))) {
            setTextProp(element.getElementData());
            setItemContent(containerItem);
        } else {
            setItemContent(containerItem);
        }

        // setItemContent has already applied a background for the item. Passing null makes
        // setBackgroundFromJS return false, so the configured colour and file are applied last.
        setTellerBackground(element, null);

        Element parent = element.getParent();
        // Only a parent whose view is a PatientContainer is notified; a different parent, or none,
        // is skipped.
        if (parent != null && (parent.getView() instanceof PatientContainer)) {
            PatientContainer container = (PatientContainer) parent.getView();
            container.updateItemContent(this);
        }
    }

    /**
     * Only the title receives displayText; the value view keeps its text, and colour, size, font
     * and line mode go to both views.
     */
    private void setTextProp(ElementData dat) {
        String displayText = dat.get("displayText");
        //默认颜色
        textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(dat.get("textColor"));
            // Reached only after the colour parses. For example, #FF0000 yields a div styled with
            // color:#FF0000.
            webViewFomat = "<div style=\"text-align: justify; color:" + dat.get("textColor") + ";\">%s<span></span></div>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        //默认字号
        fontSize = 40;
        try {
            fontSize = Float.parseFloat(dat.get("fontSize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        mFontType = dat.get("fontType");
        // Only a named font for which Utils.getUtilsTypeFaceName returns null goes through
        // changeFontType.
        if (!TextUtils.isEmpty(mFontType) && Utils.getUtilsTypeFaceName(mFontType) == null) {
            changeFontType();
        }
        //默认显示所占行数
        try {
            // A null or empty value falls back to multiLine.
            textLine = dat.get("textLine");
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
        if (!"multiLine".equalsIgnoreCase(textLine)) {
            //指定单行
            if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TextUtils.TruncateAt.END);
            } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A repeat limit of -1 keeps the marquee running; a TextView marquee scrolls only
                // while the view is selected.
                mValueItem.setMarqueeRepeatLimit(-1);
                mValueItem.setSelected(true);
            }
        }
    }

    /**
     * When FontHandleHelper reports the font as supported, it is read from a file of that name at
     * the root of external storage and set on both views if the load succeeds. Otherwise a
     * download is started with the shared callback.
     */
    private void changeFontType() {
        if (FontHandleHelper.isSupportFont(mFontType)) {
            Typeface tf = Typefaces.getFromFile(Environment.getExternalStorageDirectory() + File.separator + mFontType);
            if (tf != null) {
                Log.e(TAG, "PatientItem changeFontType " + mFontType);
                mTitleItem.setTypeface(tf);
                mValueItem.setTypeface(tf);
            }
        } else {
            FontHandleHelper.getInstance().download(mFontType, getDownloadCallback());
        }
    }

    /**
     * On success the font is applied only if the downloaded name still equals mFontType, so a late
     * download of a font that a newer setTextProp replaced is ignored. A failed download leaves
     * the current typeface.
     */
    public FontHandleHelper.DownloadCallback getDownloadCallback() {
        if (mDownloadCallback == null) {
            mDownloadCallback = new FontHandleHelper.DownloadCallback() {
                @Override
                public void downloadSuccess(String fonttype, Typeface tf) {
                    if (tf != null && TextUtils.equals(fonttype, mFontType)) {
                        Log.e(TAG, "QueueDataItem getDownloadCallback " + mFontType);
                        mTitleItem.setTypeface(tf);
                        mValueItem.setTypeface(tf);
                    }
                }

                @Override
                public void downloadFail(String fonttype) {
                }
            };
        }
        return mDownloadCallback;
    }

    //清除原内容
    public void clearItemContent() {
        mItemLayout.setVisibility(View.VISIBLE);
        try {
            String displaystyle = element.getElementData().get("displaystyle");
            if ("visiblewithcontent".equals(displaystyle)) {
                mTitleItem.setVisibility(View.GONE);
            } else {
                mTitleItem.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        try {
            String contentstyle = element.getElementData().get("contentstyle");
            if ("visiblewithcontent".equals(contentstyle)) {
                mBackground.setVisibility(View.GONE);
            } else {
                mBackground.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        setTellerBackground(element, null);
        mValueItem.setText("");
    }

    //根据传递的消息内容更新显示
    public void setItemContent(Container2Item item) {
        if (item == null) {
            mItemLayout.setVisibility(GONE);
        } else {
            try {
                String contentstyle = element.getElementData().get("contentstyle");
                // With visiblewithcontent the background hides when the script yields empty text.
                // For example, "" hides it and "A12" shows it.
                if ("visiblewithcontent".equals(contentstyle) && TextUtils.isEmpty(item.getTextFromJs(jsEditCode))) {
                    mBackground.setVisibility(GONE);
                } else {
                    mBackground.setVisibility(VISIBLE);
                }
            } catch (Exception e) {
            }

            //判断显示文本
            if ("standard".equals(item.getType())) {
                mItemLayout.setVisibility(VISIBLE);
                // A web view left from an earlier introduction item is hidden so that only the row
                // shows.
                if (autoScrollWebview != null) autoScrollWebview.setVisibility(GONE);
                try {
                    String displaystyle = element.getElementData().get("displaystyle");
                    if ("visiblewithcontent".equals(displaystyle) && TextUtils.isEmpty(item.getTextFromJs(jsEditCode))) {
                        mTitleItem.setVisibility(View.GONE);
                    } else {
                        mTitleItem.setVisibility(View.VISIBLE);
                    }
                    Utils.setText(mValueItem, item.getTextFromJs(jsEditCode));
                } catch (Exception e) {

                }

            } else if ("call".equals(item.getType()) && item.getCallType() == 0) {
                mItemLayout.setVisibility(VISIBLE);
                if (autoScrollWebview != null) autoScrollWebview.setVisibility(GONE);
                try {
                    String displaystyle = element.getElementData().get("displaystyle");
                    if ("visiblewithcontent".equals(displaystyle) && TextUtils.isEmpty(item.getText())) {
                        mTitleItem.setVisibility(View.GONE);
                    } else {
                        mTitleItem.setVisibility(View.VISIBLE);
                    }
                    Utils.setText(mValueItem, item.getTextFromJs(jsEditCode));
                    // Blinks the value with alpha going from 1 to 0.1 over 700 ms. Both colours
                    // are textColor, so only the alpha visibly changes.
                    mValueItem.startAnimation(setItemAnimation(mValueItem, 3,
                            textColor, textColor));
                } catch (Exception e) {

                }
                // Repeats the visibility check on the script text, so for call items the title's
                // final visibility follows getTextFromJs.
                try {
                    String displaystyle = element.getElementData().get("displaystyle");
                    if ("visiblewithcontent".equals(displaystyle) && TextUtils.isEmpty(item.getTextFromJs(jsEditCode))) {
                        mTitleItem.setVisibility(View.GONE);
                    } else {
                        mTitleItem.setVisibility(View.VISIBLE);
                    }
                    Utils.setText(mValueItem, item.getTextFromJs(jsEditCode));
                } catch (Exception e) {

                }
            } else if ("img".equals(item.getType())) {
                // The picture loads into the background view itself. The placeholder and error
                // drawables keep a head image showing while the load is pending or after it fails.
                mItemLayout.setVisibility(GONE);
                if (autoScrollWebview != null) autoScrollWebview.setVisibility(GONE);
                try {
                    if ("default".equals(imageshape)) {
                        if (!TextUtils.isEmpty(item.getTextFromJs(jsEditCode))) {
                            Picasso.get().load(item.getTextFromJs(jsEditCode))
                                    .placeholder(R.drawable.headimage)
                                    .error(R.drawable.headimage)
                                    .transform(Utils.getTransformation(mBackground)).into(mBackground);
                        } else {
                            // With no script text, the bundled head image is shown with the same
                            // rectangular transformation.
                            Picasso.get().load(R.drawable.headimage)
                                    .transform(Utils.getTransformation(mBackground)).into(mBackground);
                        }
                        //子项图片方形
                    } else if ("circle".equals(imageshape)) {
                        //子项图片圆形
                        if (!TextUtils.isEmpty(item.getTextFromJs(jsEditCode))) {
                            Picasso.get().load(item.getTextFromJs(jsEditCode))
                                    .placeholder(R.drawable.headimagecircle)
                                    .error(R.drawable.headimagecircle)
                                    .transform(Utils.getCircleTransformation(mBackground))
                                    .into(mBackground);
                        } else {
                            // With no script text, the bundled circular head image is used.
                            Picasso.get().load(R.drawable.headimagecircle)
                                    .transform(Utils.getCircleTransformation(mBackground)).into(mBackground);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                }
            } else if ("introduction".equals(item.getType())) {//是需要滚动的介绍内容
                // The row is hidden and the web view is created on first use, shown and filled.
                // Scrolling starts only in play.
                mItemLayout.setVisibility(View.GONE);
                //添加autoScrollWebview
                addProfileWebView();
                try {
                    if (autoScrollWebview != null) {
                        autoScrollWebview.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(webViewFomat)) {
                            autoScrollWebview.setFormat(webViewFomat);
                        }
                        autoScrollWebview.setText(item.getTextFromJs(jsEditCode));
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            // Runs after the content for every non-null item, so a script background takes
            // precedence over the configured one.
            setTellerBackground(element, item);

        }
    }


    //设置窗口背景
    private void setTellerBackground(Element element, Container2Item containerItem) {

        // The configured backgroundColor and background file are used only when
        // setBackgroundFromJS returns false: for a null item, an empty script, an empty result, or
        // an exception.
        boolean isSuccess = setBackgroundFromJS(containerItem);
        if (!isSuccess) {
            String src = element.getElementData().get("background");
            try {
                ElementData bgParamsData = element.getElementData();
                // A missing or unparsable colour throws, the exception is swallowed, and the
                // previous colour stays.
                int backgroundColor = Color.parseColor(bgParamsData.get("backgroundColor"));
                mBackground.setBackgroundColor(backgroundColor);
            } catch (Exception e) {
            }

            // An image item's head image loads into the same view, so no file is loaded over it.
            if (!TextUtils.isEmpty(src) && (containerItem == null || !"img".equals(containerItem.getType()))) {
                // src is relative to the data provider's file prefix. The file is loaded resized
                // to the element's width and height, and nothing is loaded if it does not exist.
                String url = this.element.getDataProvider().getFilePrefix() + src;
                File f = new File(url);
                if (f.exists()) {
                    Picasso.get().load(f).resize(element.width, element.height).into(mBackground);
                }
            }
        }
    }

    /**
     * Most settings sit in their own try, so a missing key skips only that block.
     */
    private void parseElementData() {
        ElementData dat = element.getElementData();
        try {
            // Boolean.parseBoolean gives true only for "true" in any case; null or anything else
            // gives false, so an absent flag means off.
            bold = Boolean.parseBoolean(dat.get("bold"));
            italic = Boolean.parseBoolean(dat.get("italic"));
            underline = Boolean.parseBoolean(dat.get("underline"));
            strikeout = Boolean.parseBoolean(dat.get("strikeout"));
            position = dat.get("position");
        } catch (Exception e) {

        }

        try {
            Typeface font = Typeface.SANS_SERIF;
            String fontType = dat.get("fontType");
            Typeface tf = Utils.getUtilsFontType(mContext, fontType);
            if (tf != null) {
                font = tf;
            }
            // Style bits are ORed onto the base style. For example, a NORMAL (0) base with bold
            // and italic gives BOLD|ITALIC, which is 3 (BOLD_ITALIC).
            int currentStyle = font.getStyle();
            if (bold) {
                currentStyle |= Typeface.BOLD;
            }
            if (italic) {
                currentStyle |= Typeface.ITALIC;
            }
            mTitleItem.setTypeface(Typeface.create(font, currentStyle));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);
            mValueItem.setTypeface(Typeface.create(font, currentStyle));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);
            // Gravity applies to the row, so title and value are aligned together as a pair.
            if (position.equalsIgnoreCase("center")) {
                //模拟居中
                mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position.equalsIgnoreCase("right")) {
                mItemLayout.setGravity(Gravity.RIGHT);
            } else {
                mItemLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {

        }

        try {
            String displaystyle = dat.get("displaystyle");
            // Sets the title's visibility before any content arrives: visiblewithcontent hides it
            // and other values leave it as it is. A null value throws, and the exception is
            // swallowed.
            if (displaystyle.equals("visible")) {
                //topic 总是visible
                mTitleItem.setVisibility(View.VISIBLE);
            } else if (displaystyle.equals("visiblewithcontent")) {
                //根据内容显示
                mTitleItem.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        try {
            String contentstyle = dat.get("contentstyle");
            // Same rule for the background: visiblewithcontent hides it until content arrives.
            if (contentstyle.equals("visible")) {
                //mBackground 总是visible
                mBackground.setVisibility(View.VISIBLE);
            } else if (contentstyle.equals("visiblewithcontent")) {
                //根据内容显示
                mBackground.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        //默认图像形状
        try {
            // Null means "default".
            imageshape = dat.get("imageshape");
            if (imageshape == null) {
                imageshape = "default";
            }
        } catch (Exception e) {
            imageshape = "default";
        }

        try {
            // Example: "12" rounds the background's corners by 12. A non-integer value leaves both
            // mRadius and the view's radius as they were.
            mRadius = Integer.parseInt(dat.get("radius"));
            mBackground.setRadius(mRadius);
        } catch (Exception e) {
        }

        // Read outside any try. Content rendered before this line runs would call the script
        // methods without it.
        jsEditCode = dat.get("jsEditCode");
    }


    @Override
    public void play() {
        // Shows the item again after stop and resumes web view scrolling if the web view exists.
        setVisibility(View.VISIBLE);
        state = State.PLAYING;

        if (autoScrollWebview != null) {
            autoScrollWebview.startScroll();
        }
    }

    @Override
    public void pause() {
        // The item stays visible; only the state and the scrolling change.
        state = State.PAUSED;
        if (autoScrollWebview != null) {
            autoScrollWebview.stopScroll();
        }
    }

    @Override
    public void stop() {
        // Hides the item, and STOPED also makes doDraw skip drawing.
        setVisibility(View.GONE);
        state = State.STOPED;
        if (autoScrollWebview != null) {
            autoScrollWebview.stopScroll();
        }
    }

    @Override
    public void release() {
        // The callback is removed only if one was ever created for a named font.
        if (!TextUtils.isEmpty(mFontType) && mDownloadCallback != null) {
            FontHandleHelper.getInstance().removeDownloadCallback(mDownloadCallback);
        }
        if (autoScrollWebview != null) {
            autoScrollWebview.stopScroll();
        }
        // Bitmaps are recycled before the child views are removed. Any failure in the block is
        // only printed.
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
                if (mBackground.getVisibility() == VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }

                if (mItemLayout.getVisibility() == VISIBLE) {
                    mItemLayout.setDrawingCacheEnabled(true);
                }
                bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    //获取当前控件在窗口中的位置
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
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
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public Element getElement() {
        return element;
    }

    //闪烁效果(闪烁次数，主色，渐变色)
    @SuppressWarnings("deprecation")
    private AlphaAnimation setItemAnimation(final TextView textView, int TIMES, final int basicColor, final int graColor) {
        AlphaAnimation anima = null;
        if (TIMES == 0) {
            textView.setTextColor(basicColor);
        } else {
            anima = new AlphaAnimation(1, 0.1f);
            anima.setDuration(700);//闪烁时间700毫秒
            anima.setRepeatMode(Animation.RESTART);
            // The repeat count counts extra runs, so 3 gives four fades in all, about 2.8 s.
            anima.setRepeatCount(TIMES);//1为循环1次，2为循环2次，-1位无限循环
            anima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    try {
                        textView.setTextColor(graColor);//文字渐变色
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    textView.setTextColor(basicColor);//文字主色
                }
            });
        }
        return anima;
    }

    /**
     * Returns true once the script yields any non-empty background, even for image items where
     * nothing is drawn. A value starting with # is a colour, an http or https URL is loaded
     * directly, and any other value is a path resolved against the data provider's HTTP host
     * through NetConstant.
     */
    private boolean setBackgroundFromJS(Container2Item containerItem) {
        boolean isSuccess = false;
        if (containerItem == null) {
            return isSuccess;
        }
        try {
            if ((!TextUtils.isEmpty(jsEditCode))) {
                String mBackgroundUrl = containerItem.getBackgroundFromJs(jsEditCode);
                if (!TextUtils.isEmpty(mBackgroundUrl)) {
                    if (mBackgroundUrl != null && (mBackgroundUrl.startsWith("#"))) {
                        // An unparsable value such as "#xyz" throws before isSuccess is set, so
                        // false is returned and the configured background is used.
                        mBackground.setBackgroundColor(Color.parseColor(mBackgroundUrl));
                    } else if ("img".equals(containerItem.getType())) {
                        // An image item's head image loads into the same view, so no picture is
                        // loaded over it.
                    } else if (mBackgroundUrl.toLowerCase().startsWith("http")) {
                        Picasso.get().load(Utils.encodeUrl(mBackgroundUrl))
                                .transform(Utils.getTransformation(mBackground)).into(mBackground);
                    } else {
                        Picasso.get()
                                .load(Utils.encodeUrl(NetConstant.getPicLoadUrl(mBackgroundUrl,
                                        DataProviderUtil.getInstance().getDataProvider().getHttpHostNotWait())))
                                .transform(Utils.getTransformation(mBackground))
                                .into(mBackground);
                    }
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Creates the web view once, full size and hidden, with fontSize truncated to int as its
     * default font size; 40.5 gives 40. If construction throws, the failure is logged, the field
     * stays null, and the next introduction item tries again.
     */
    private void addProfileWebView() {
        if (autoScrollWebview == null) {
            //初始化webview
            try {
                autoScrollWebview = new AutoScrollWebview(getContext());
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log("PatientItem addProfileWebView webview instance exception！");
            }

            if (autoScrollWebview != null) {
                FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                paramsAutoScroll.setMargins(0, 0, 0, 0);
                autoScrollWebview.setLayoutParams(paramsAutoScroll);
                autoScrollWebview.setVisibility(View.GONE);
                autoScrollWebview.setDefaultFontSize((int) fontSize);
                addView(autoScrollWebview);
            }
        }
    }
}
