/*
 * Renders one configurable display cell for a player element by stacking three layers: a
 * background image, a horizontal title/value text row and an auto-scrolling web view. The item
 * type decides which layer shows. setElement must run first: it stores the element, reads styling
 * through parseElementData, may apply text properties, shows an empty standard item and paints the
 * background. Later setItemContent calls switch the visible layer and fill it, while
 * clearItemContent hides the cell and empties the value. play, pause and stop drive the web view's
 * scrolling and set a state field that doDraw checks before copying the view's drawing cache onto
 * an outer canvas.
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
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;

public class CallWinItem extends BaseElementView {
    private ImageView mBackground;
    private LinearLayout mItemLayout;
    /**
     * Holds the drawing cache last taken by doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    private TextView mTitleItem, mValueItem;
    private Bitmap mImageBitmap;
    private AutoScrollWebview autoScrollWebview;
    /**
     * Set by play, pause and stop; doDraw skips all drawing once it is STOPED.
     */
    State state = State.NONE;
    /**
     * These text style flags are read by parseElementData, and a missing or non-"true" value
     * parses as false.
     */
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Alignment of the text row: "center" or "right", and any other value falls back to left.
     */
    private String position = "left";
    /**
     * Value overflow mode used by setTextProp: multiLine, singleLineTruncate or singleLineMarquee;
     * any other value adds no settings.
     */
    private String textLine = "multiLine";
    /**
     * Picks the Picasso transformation and placeholder for img items: "default" or "circle"; any
     * other value loads no image.
     */
    private String imageshape = "default";
    /**
     * Passed to Container2Item.getTextFromJs when standard and call items compute their value
     * text.
     */
    private String jsEditCode;

    /**
     * Shared by setTextProp and the call-item blink animation; it stays white if the configured
     * color fails to parse.
     */
    int textColor = Color.WHITE;
    private Context mContext;

    public CallWinItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * Builds the layers in z-order: background at the bottom, then the text row, then the web view
     * on top. The upper two start GONE until setItemContent picks one.
     */
    private void initView(Context context) {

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

        // The title wraps its content width and centers vertically; the value follows it in the
        // same horizontal row.
        mTitleItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);

        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);
        addView(mItemLayout);

        autoScrollWebview = new AutoScrollWebview(context);
        FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsAutoScroll.setMargins(0, 0, 0, 0);
        autoScrollWebview.setLayoutParams(paramsAutoScroll);
        autoScrollWebview.setVisibility(View.GONE);
        addView(autoScrollWebview);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // parseElementData and setTellerBackground read this.element, so it is assigned before
        // they run.
        this.element = element;
        parseElementData();
        // This item is of type standard with no text set, so the cell opens showing the text row
        // with an empty value.
        Container2Item container2Item = new Container2Item();
        container2Item.setType("standard");
        // Title text, color, size and line mode are applied only when infoType equals this
        // literal; both branches then show the same empty item.
        if ("信息".equals(element.getElementData().get("infoType"))) {
            setTextProp(element.getElementData());
            setItemContent(container2Item);
        } else {
            setItemContent(container2Item);
        }
        setTellerBackground(element);
    }

    /**
     * Puts displayText on the title and applies the shared color and size to both text views. Each
     * setting has a fallback on a parse failure: the color keeps its previous value, the size
     * becomes 40 and the line mode becomes multiLine.
     */
    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        float fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        try {
            textLine = elementData.get("textLine");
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

        if ("multiLine".equalsIgnoreCase(textLine)) {
            // multi-line text needs no extra settings
        } else if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
            // Truncate mode keeps one line and ends overflowing text with an ellipsis.
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
            // Marquee text scrolls only while the view is selected, and a repeat limit of -1
            // repeats it forever.
            mValueItem.setSingleLine();
            mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mValueItem.setMarqueeRepeatLimit(-1);
            mValueItem.setSelected(true);
        }

        // The web view font follows the same size, cut to an int, so 40.5 becomes 40.
        autoScrollWebview.setDefaultFontSize((int) fontSize);
    }

    /**
     * Resets the cell: it hides the whole view, shows the text row again, reapplies the
     * displaystyle rule for the title and empties the value. A later setItemContent makes the cell
     * visible again, and failures reading style values are ignored.
     */
    public void clearItemContent() {
        setVisibility(View.GONE);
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

        // Whatever contentstyle chose above, the background ends visible and is repainted.
        mBackground.setVisibility(View.VISIBLE);
        setTellerBackground(element);
        mValueItem.setText("");
    }

    /**
     * Shows an item with the blink animation enabled.
     */
    public void setItemContent(Container2Item container2Item) {
        setItemContent(container2Item, true);
    }

    /**
     * Brings the cell to the front, makes it visible and switches layers by item type. standard
     * and call items with callType 0 show the text row, img draws into the background, and
     * introduction shows the web view. Any other type only updates background visibility, and a
     * null item hides the text row.
     */
    public void setItemContent(Container2Item container2Item, boolean isAnimation) {
        bringToFront();
        setVisibility(View.VISIBLE);
        if (container2Item == null) {
            mItemLayout.setVisibility(View.GONE);

        } else {
            try {
                // With contentstyle visiblewithcontent, the background hides when the item has no
                // text; an empty img item then loads its placeholder into a hidden view.
                String contentstyle = element.getElementData().get("contentstyle");
                if ("visiblewithcontent".equals(contentstyle) && TextUtils.isEmpty(container2Item.getText())) {
                    mBackground.setVisibility(View.GONE);
                } else {
                    mBackground.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
            if ("standard".equals(container2Item.getType())) {
                mItemLayout.setVisibility(View.VISIBLE);
                autoScrollWebview.setVisibility(View.GONE);
                try {
                    // The title hides only when displaystyle is visiblewithcontent and the item
                    // text is empty. The value comes from getTextFromJs using jsEditCode.
                    String displaystyle = element.getElementData().get("displaystyle");
                    if ("visiblewithcontent".equals(displaystyle) && TextUtils.isEmpty(container2Item.getText())) {
                        mTitleItem.setVisibility(View.GONE);
                    } else {
                        mTitleItem.setVisibility(View.VISIBLE);
                    }
                    Utils.setText(mValueItem, container2Item.getTextFromJs(jsEditCode));
                } catch (Exception e) {
                }
            } else if ("call".equals(container2Item.getType()) && container2Item.getCallType() == 0) {
                mItemLayout.setVisibility(View.VISIBLE);
                autoScrollWebview.setVisibility(View.GONE);
                try {
                    String displaystyle = element.getElementData().get("displaystyle");
                    if ("visiblewithcontent".equals(displaystyle) && TextUtils.isEmpty(container2Item.getText())) {
                        mTitleItem.setVisibility(View.GONE);
                    } else {
                        mTitleItem.setVisibility(View.VISIBLE);
                    }
                    Utils.setText(mValueItem, container2Item.getTextFromJs(jsEditCode));
                    // Blinks the value only for non-empty text when animation is requested: the
                    // first pass plus 3 repeats makes four 700 ms fades, about 2.8 s in all.
                    if (!TextUtils.isEmpty(container2Item.getText()) && isAnimation) {
                        mValueItem.startAnimation(setItemAnimation(mValueItem, 3, textColor, textColor));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //图片
            } else if ("img".equals(container2Item.getType())) {
                mItemLayout.setVisibility(View.GONE);
                autoScrollWebview.setVisibility(View.GONE);
                try {

                    // Images load into the background view. An empty URL loads the bundled head
                    // image, and a failed load falls back to it through error().
                    if ("default".equals(imageshape)) {
                        if (!TextUtils.isEmpty(container2Item.getText())) {
                            Picasso.get()
                                    .load(container2Item.getText())
                                    .placeholder(R.drawable.headimage)
                                    .error(R.drawable.headimage)
                                    .transform(Utils.getTransformation(mBackground))
                                    .into(mBackground);
                        } else {
                            Picasso.get()
                                    .load(R.drawable.headimage)
                                    .transform(Utils.getTransformation(mBackground))
                                    .into(mBackground);
                        }
                    } else if ("circle".equals(imageshape)) {
                        // Same flow, with a circle transformation and the circular head image.
                        if (!TextUtils.isEmpty(container2Item.getText())) {
                            Picasso.get()
                                    .load(container2Item.getText())
                                    .placeholder(R.drawable.headimagecircle)
                                    .error(R.drawable.headimagecircle)
                                    .transform(Utils.getCircleTransformation(mBackground))
                                    .into(mBackground);
                        } else {
                            Picasso.get()
                                    .load(R.drawable.headimagecircle)
                                    .transform(Utils.getCircleTransformation(mBackground))
                                    .into(mBackground);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                }
                //简介
            } else if ("introduction".equals(container2Item.getType())) {
                mItemLayout.setVisibility(View.GONE);
                try {
                    // Shows the web view over the whole cell, repaints the background and loads
                    // the item text into the web view.
                    autoScrollWebview.setVisibility(View.VISIBLE);
                    setTellerBackground(element);
                    autoScrollWebview.setText(container2Item.getText());
                } catch (Exception e) {
                }
            }


        }

    }

    /**
     * Paints the configured background color and ignores it if it fails to parse. If a background
     * file name is set and the file exists at the data provider's prefix plus that name, it then
     * loads that image resized to the element's width and height. A missing file leaves only the
     * color.
     */
    private void setTellerBackground(Element element) {
        String src = element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(src)) {
            // The prefix comes from this.element rather than the parameter; in this class both are
            // the same object.
            String url = this.element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .resize(element.width, element.height)
                        .into(mBackground);
            }
        }


    }

    /**
     * Reads style settings into fields and applies fonts, alignment and initial visibilities. Each
     * group sits in its own try, so one bad value does not stop the rest.
     */
    private void parseElementData() {
        ElementData data = element.getElementData();
        try {
            bold = Boolean.parseBoolean(data.get("bold"));
            italic = Boolean.parseBoolean(data.get("italic"));
            underline = Boolean.parseBoolean(data.get("underline"));
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
            position = data.get("position");
        } catch (Exception e) {
        }
        try {
            Typeface font = Typeface.SANS_SERIF;
            String fontType = data.get("fontType");
            Typeface typeFace = Utils.getUtilsFontType(mContext, fontType);
            if (typeFace != null)
                font = typeFace;
            // Style bits add to the base typeface's own style; a plain font with bold and italic
            // set gives BOLD|ITALIC = 3.
            int style = font.getStyle();
            if (bold)
                style |= Typeface.BOLD;
            if (italic)
                style |= Typeface.ITALIC;
            mTitleItem.setTypeface(Typeface.create(font, style));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);
            mValueItem.setTypeface(Typeface.create(font, style));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);
            // If position came back null, this test throws after the fonts are already applied, so
            // the row's gravity stays unchanged.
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
            // Only "visible" and "visiblewithcontent" change the title; other values leave it as
            // it is, and a null value throws and is ignored.
            String displaystyle = data.get("displaystyle");
            if (displaystyle.equals("visible")) {
                mTitleItem.setVisibility(View.VISIBLE);
            } else if (displaystyle.equals("visiblewithcontent")) {
                mTitleItem.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        try {
            // The same rule applies to the background through contentstyle.
            String contentstyle = data.get("contentstyle");
            if (contentstyle.equals("visible")) {
                mBackground.setVisibility(View.VISIBLE);
            } else if (contentstyle.equals("visiblewithcontent")) {
                mBackground.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        try {
            // A null value means "default".
            imageshape = data.get("imageshape");
            if (imageshape == null) {
                imageshape = "default";
            }
        } catch (Exception e) {
            imageshape = "default";
        }

        try {
            // May be null; it is passed as-is to getTextFromJs.
            jsEditCode = data.get("jsEditCode");
        } catch (Exception e) {

        }
    }


    /**
     * Marks the cell as playing and starts the web view's auto-scroll, which is visible only for
     * introduction items.
     */
    @Override
    public void play() {
        state = State.PLAYING;
        autoScrollWebview.startScroll();
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        autoScrollWebview.stopScroll();
    }

    /**
     * Hides the cell and stops scrolling; the STOPED state also makes doDraw skip.
     */
    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
        autoScrollWebview.stopScroll();

    }

    /**
     * Stops scrolling, recycles the held bitmaps and detaches all child views; errors are only
     * printed.
     */
    @Override
    public void release() {
        autoScrollWebview.stopScroll();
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

    /**
     * Always asks to be drawn on top.
     */
    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Copies the view's drawing cache onto an outer canvas at the view's window position, scaled
     * to its layout width and height. For example, at window position (100, 50) with a 300×80
     * layout, the target is (100, 50) to (400, 130).
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) return;
            // Caches are enabled before getDrawingCache and are switched off again only after a
            // non-null bitmap has been drawn.
            this.setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == View.VISIBLE) {
                mBackground.setDrawingCacheEnabled(true);
            }
            if (mItemLayout.getVisibility() == View.VISIBLE) {
                mItemLayout.setDrawingCacheEnabled(true);
            }
            bitmap = this.getDrawingCache();

            if (bitmap != null) {
                ViewGroup.LayoutParams params = this.getLayoutParams();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                this.setDrawingCacheEnabled(false);
                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(false);
                }
                if (mItemLayout.getVisibility() == View.VISIBLE) {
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


    //创建动画效果
    private AlphaAnimation setItemAnimation(final TextView textView, int count, final int textViewColor, final int blinkColor) {
        // Builds a fade from full to 10% opacity that repeats count times. With count 0 it only
        // sets the base color and returns null. The listener sets blinkColor at start and restores
        // textViewColor at the end.
        AlphaAnimation anima = null;
        if (count == 0) {
            textView.setTextColor(textViewColor);
        } else {
            // 透明度 闪动
            anima = new AlphaAnimation(1.0f, 0.1f);
            // 效果持续时间 毫秒
            anima.setDuration(700);
            // RESTART jumps back to full opacity on each repeat instead of fading back in.
            anima.setRepeatMode(Animation.RESTART);
            anima.setRepeatCount(count);
            // 监听动效的 开始 结束 重复
            anima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    try {
                        textView.setTextColor(blinkColor);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    textView.setTextColor(textViewColor);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return anima;
    }

}
