/*
 * Shows one item of a ward statistics display, either as a text row (a title and a value) or as an
 * image. Both sit over a background that can be a color or an image file. setElement applies the
 * font, alignment, visibility and image-shape settings through parseElementData, then calls
 * setItemContent with a new standard item that has only its type set. Title text and colors are
 * applied first only when infoType is "信息". Later setItemContent calls pass a Container2Item whose
 * type picks the mode: standard fills the value text, and img loads the item's text as an image
 * into the background view. doDraw copies the finished view through its drawing cache onto a
 * canvas supplied by the caller.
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
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.BitmapUtil;

import com.squareup.picasso.Picasso;

import java.io.File;

public class WardStatisticsItem extends BaseElementView {
    private Context mContext;
    private LinearLayout mItemLayout;  //文字布局层
    private TextView mTitleItem; //标题项布局
    private TextView mValueItem;  //内容的项布局
    private ImageView mBackground;
    private Bitmap mImageBitmap;
    /**
     * Holds the drawing-cache bitmap taken by the last doDraw. release recycles it together with
     * mImageBitmap.
     */
    private Bitmap bitmap = null;

    /**
     * Read by doDraw, which draws nothing once stop has set STOPED.
     */
    State state = State.NONE;

    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Line mode for the value text: multiLine wraps, singleLineTruncate ends with an ellipsis and
     * singleLineMarquee scrolls. Any other value is handled like multiLine.
     */
    private String textLine = "multiLine";
    private String position = "left";
    /**
     * Decides how img items are loaded. Only default and circle load anything, so with another
     * value img items show no image.
     */
    private String imageshape = "default"; //形态：默认、圆形
    /**
     * A field so that a rejected textColor setting keeps white, or keeps the color parsed earlier.
     */
    private int textColor = Color.WHITE;


    @Override
    public Element getElement() {
        return element;
    }

    public WardStatisticsItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * Builds the children once. The background image is added first so the text row paints over
     * it, then a horizontal row with the title followed by the value. The row becomes visible only
     * through clearItemContent or a standard item passed to setItemContent.
     */
    private void initView(Context context) {

        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundParam.setMargins(0, 0, 0, 0);
        addView(mBackground, backgroundParam);

        FrameLayout.LayoutParams paramsLayout = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(paramsLayout);
        mItemLayout.setVisibility(GONE);  //初始化不可见

        mTitleItem = new TextView(context);

        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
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
        // Stored in the field directly because parseElementData, setTellerBackground and the style
        // lookups read the field rather than the parameter.
        this.element = element;
        parseElementData();
        Container2Item item = new Container2Item();
        item.setType("standard");
        String string=element.getElementData().get("infoType");
        // Only elements with this infoType get the title text, color, size and line mode. Others
        // keep default TextView styling apart from the font flags set by parseElementData.
        if("信息".equals(string)){
            setTextProp(element.getElementData());
            setItemContent(item);
        }else {
            setItemContent(item);
        }
    }

    /**
     * A color that fails to parse keeps the current textColor and prints the stack trace. A size
     * that fails to parse keeps 40 and is logged, and an empty or missing textLine falls back to
     * multiLine.
     */
    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        float fontSize = 40f;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            int backgroundColor = Color.parseColor(elementData
                    .get("backgroundColor"));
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
        //多行显示非滚动
        if (!"multiLine".equalsIgnoreCase(textLine)) {
            if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
                // Only the value text changes its line mode; the title always wraps.
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TextUtils.TruncateAt.END);
            } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // -1 repeats the marquee without limit. setSelected(true) is needed because a
                // TextView marquee scrolls only while the view is selected or focused.
                mValueItem.setMarqueeRepeatLimit(-1);
                mValueItem.setSelected(true);
            }
        }
    }

    /***
     * 首先清空内容
     */
    public void clearItemContent() {
        // Prepares the item for new content. It shows the row, shows the title unless displaystyle
        // is visiblewithcontent, hides the background when contentstyle is visiblewithcontent, and
        // re-applies the background. It then empties the value and drops the image drawn in the
        // background view, while the color set through setBackgroundColor remains.
        mItemLayout.setVisibility(View.VISIBLE);
        try {
            String displayStyle = element.getElementData().get("displaystyle");
            if ("visiblewithcontent".equals(displayStyle)) {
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

        setTellerBackground(element);

        mValueItem.setText("");
        mBackground.setImageResource(0);
    }

    public void setItemContent(Container2Item item) {
        // A null item hides the text row and returns without touching the background.
        if (item == null) {
            mItemLayout.setVisibility(View.GONE);
            return;
        }
        try {
            // With visiblewithcontent the background shows only when the item has text; otherwise
            // it always shows. Types other than standard and img change nothing beyond this.
            String contentstyle = element.getElementData().get("contentstyle");
            if ("visiblewithcontent".equals(contentstyle)) {
                if (TextUtils.isEmpty(item.getText())) {
                    mBackground.setVisibility(View.GONE);
                } else {
                    mBackground.setVisibility(View.VISIBLE);
                }
            } else {
                mBackground.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // Shows the row, decides the title's visibility from the item's text the same way as the
        // background above, re-applies the background and puts the item's text in the value. An
        // exception is swallowed and skips the steps after it.
        if ("standard".equals(item.getType())) {
            mItemLayout.setVisibility(View.VISIBLE);
            try {
                String displayStyle = element.getElementData()
                        .get("displaystyle");
                if ("visiblewithcontent".equals(displayStyle)) {
                    if (TextUtils.isEmpty(item.getText())) {
                        mTitleItem.setVisibility(View.GONE);
                    } else {
                        mTitleItem.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTitleItem.setVisibility(View.VISIBLE);
                }

                setTellerBackground(element);
                mValueItem.setText(item.getText());
                String bindContent = item.getBindContent();
                if ("btnState".equals(bindContent)) {
                }
            } catch (Exception e) {
            }
        } else if ("img".equals(item.getType())) {
            // The text row is hidden, and the item's text is used as the image source for the
            // background view. An empty text loads the bundled head image, and a failed load shows
            // that image through error().
            mItemLayout.setVisibility(View.GONE);
            try {
                // The shape chooses both the placeholder drawable and which BitmapUtil
                // transformation is applied. The transformation is built on each call from the
                // target view.
                if ("default".equals(imageshape)) {
                    if (!TextUtils.isEmpty(item.getText())) {
                        Picasso.get()
                                .load(item.getText())
                                .placeholder(R.drawable.headimage)
                                .error(R.drawable.headimage)
                                .transform(BitmapUtil.getTransformation(mBackground))
                                .into(mBackground);
                    } else {
                        Picasso.get().load(R.drawable.headimage)
                                .transform(BitmapUtil.getTransformation(mBackground))
                                .into(mBackground);
                    }
                } else if ("circle".equals(imageshape)) {
                    if (!TextUtils.isEmpty(item.getText())) {
                        Picasso.get()
                                .load(item.getText())
                                .placeholder(R.drawable.headimagecircle)
                                .error(R.drawable.headimagecircle)
                                .transform(BitmapUtil.getCircleTransformation(mBackground))
                                .into(mBackground);
                    } else {
                        Picasso.get().load(R.drawable.headimagecircle)
                                .transform(BitmapUtil.getCircleTransformation(mBackground))
                                .into(mBackground);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    /***
     * 设置背景
     *
     * @param element
     */
    private void setTellerBackground(Element element) {
        // Sets backgroundColor as the view background, then loads the named file, if it exists,
        // resized to the element's size. The path uses this.element's provider prefix while the
        // size uses the parameter, and every caller here passes the element field, so both come
        // from the same element.
        String background = element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData()
                    .get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(background)) {
            return;
        }
        String pa = this.element.getDataProvider().getFilePrefix() + background;
        File file = new File(pa);
        if (!file.exists()) {
            return;
        }
        Picasso.get().load(file).resize(element.width, element.height)
                .into(mBackground);
    }

    /**
     * Each group of settings sits in its own try, so one failing setting does not stop the others.
     */
    private void parseElementData() {
        ElementData elementData = element.getElementData();

        try {
            bold = Boolean.parseBoolean(elementData.get("bold"));
            italic = Boolean.parseBoolean(elementData.get("italic"));
            underline = Boolean.parseBoolean(elementData.get("underline"));
            strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
            position = elementData.get("position");
        } catch (Exception e) {
        }
        try {
            Typeface def = Typeface.SANS_SERIF;
            // Flags are OR-ed onto the normal style of SANS_SERIF: bold plus italic gives 1 | 2 =
            // 3, which is BOLD_ITALIC.
            int typefaceStyle = def.getStyle();
            if (bold) {
                typefaceStyle = typefaceStyle | Typeface.BOLD;
            }
            if (italic) {
                typefaceStyle = typefaceStyle | Typeface.ITALIC;
            }
            mTitleItem.setTypeface(Typeface.create(def, typefaceStyle));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);
            mValueItem.setTypeface(Typeface.create(def, typefaceStyle));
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
            // A missing displaystyle, or a value other than visible or visiblewithcontent, leaves
            // the title's visibility unchanged. This sets only the starting state, and
            // setItemContent and clearItemContent decide it again from the item's text.
            String displayStyle = elementData.get("displaystyle");
            if (displayStyle.equals("visible")) {
                mTitleItem.setVisibility(View.VISIBLE);
            } else if (displayStyle.equals("visiblewithcontent")) {
                mTitleItem.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        try {
            // Same rule as above, for the background view and contentstyle.
            String contentstyle = elementData.get("contentstyle");
            if (contentstyle.equals("visible")) {
                mBackground.setVisibility(View.VISIBLE);
            } else if (contentstyle.equals("visiblewithcontent")) {
                mBackground.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        try {
            // The fallback runs if the lookup throws or returns a missing or empty value.
            imageshape = elementData.get("imageshape");
            if (TextUtils.isEmpty(imageshape)) {
                imageshape = "default";
            }
        } catch (Exception e) {
            imageshape = "default";
        }

    }
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // GONE removes the item from layout, and the STOPED state makes doDraw return at once.
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Recycles the held bitmaps and nulls the fields so a second call skips them, then removes
        // the children. Any exception is only printed.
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
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Renders the item onto a canvas supplied by the caller. It turns on drawing caches, takes
        // this view's cache bitmap and stretches it into a rectangle at the view's window position
        // with its layout width and height, then turns caching off again. A null cache, or an
        // exception, which is logged, means nothing is drawn.
        try {
            if (state == State.STOPED) {
                return;
            }
            setDrawingCacheEnabled(true);
            // Child caches are switched only while a child is visible. The checks after drawing
            // read the visibility again to switch them back off.
            if (mBackground.getVisibility() == View.VISIBLE) {
                mBackground.setDrawingCacheEnabled(true);
            }
            if (mItemLayout.getVisibility() == View.VISIBLE) {
                mItemLayout.setDrawingCacheEnabled(true);
            }
            bitmap = getDrawingCache();
            if (bitmap == null) {
                return;
            }
            ViewGroup.LayoutParams pars = getLayoutParams();
            int[] coord = new int[2];
            getLocationInWindow(coord);
            // For example, a view at window position (100, 50) with a layout size of 300 by 80
            // gets the target rectangle from (100, 50) to (400, 130).
            Rect r1 = new Rect(coord[0], coord[1], coord[0] + pars.width, coord[1] + pars.height);
            Rect r2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, r2, r1, new Paint());
            setDrawingCacheEnabled(false);

            if (mBackground.getVisibility() == View.VISIBLE) {
                mBackground.setDrawingCacheEnabled(false);
            }
            if (mItemLayout.getVisibility() == View.VISIBLE) {
                mItemLayout.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

}
