/*
 * Renders one cell of a call-room display by stacking a full-size background image, a horizontal
 * title-and-value text row, and, for "introduction" content, a lazily created auto-scrolling text
 * view. setElement reads the element's settings into fonts, colours and visibility flags, builds a
 * starting Container2Item (restoring a cached department or room name when the parent
 * CallRoomContainer asks for it) and passes it to setItemContent. setItemContent switches on the
 * item type to show text, blink a call, load a head image through Picasso or show scrolling text,
 * and stores non-empty names back into the shared-preferences cache. updateShow feeds the
 * inherited data into setItemContent or clearItemContent. doDraw copies the view's drawing cache
 * onto an outside canvas unless the state is STOPED.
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
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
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
import cn.renleno.www.playercomponents.components.util.view.AutoScrollViewTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class CallRoomItem extends TableItem {

    /**
     * Bottom layer, sized to the whole item: carries the background colour, the background file
     * and, in "img" mode, the head image; contentstyle and the item type decide its visibility.
     */
    private ImageView mBackground;
    /**
     * Holds the title on the left and the value on the right; it starts GONE and is shown by
     * setItemContent or clearItemContent.
     */
    private LinearLayout mItemLayout;
    private TextView mTitleItem;
    private TextView mValueItem;
    /**
     * Stays null until addProfileWebView runs for "introduction" content, so every other use
     * checks for null first.
     */
    private AutoScrollViewTextView autoScrollViewTextView;

    /**
     * Last drawing cache taken in doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    /**
     * doDraw skips drawing only in STOPED; PAUSED still draws.
     */
    State state = State.NONE;

    private float fontSize = 40.0f;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Recognised values are "multiLine", "singleLineTruncate" and "singleLineMarquee"; any other
     * value leaves the value view's line settings unchanged.
     */
    private String textLine = "multiLine";
    private String position = "left";
    /**
     * "default" loads a square head image and "circle" a round one; any other value makes the
     * "img" branch load nothing.
     */
    private String imageshape = "default";
    private boolean isFontselfadaption = false;
    private Bitmap mImageBitmap;

    /**
     * Typeface and style are worked out in parseElementData and reused by addProfileWebView, so
     * the scroll view gets them only if it is created after parsing.
     */
    private Typeface mTypeFace = null;
    private int mFontStyle = 0;
    private Context mContext;
    /**
     * Opaque white until setTextProp parses textColor; the call blink uses it as both its start
     * and end colour.
     */
    private int textColor = 0xFFFFFFFF;

    public CallRoomItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * The background is added first so it is drawn beneath the text row; -1 and -2 in the layout
     * params are MATCH_PARENT and WRAP_CONTENT.
     */
    private void initView(Context context) {
        // create body background
        mBackground = new ImageView(context);
        //view fit
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        //view content transparent
        mBackground.setBackgroundColor(0x00000000);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(-1, -1);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        mItemLayout.setVisibility(View.GONE);

        mTitleItem = new TextView(context);
        // Title and value both wrap their width but fill the row's height, and they are centred
        // vertically inside it.
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(-2, -1);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTitleItem.setLayoutParams(paramsItemName);
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(-2, -1);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);

        // Added in this order so that, in the horizontal row, the title sits to the left of the
        // value.
        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);
        addView(mItemLayout);
    }

    /**
     * Order matters: parseElementData must run first because setItemContent reads fields it sets,
     * such as isFontselfadaption and imageshape, and the voice-broadcast hide must come last
     * because setItemContent may have made the background visible again.
     */
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        parseElementData();
        Container2Item container2Item = new Container2Item();
        // A "stopTips" binding starts as a stopTips item with no text, so setItemContent hides the
        // whole cell until text arrives.
        if("stopTips".equals(element.getElementData().get("bindcontent"))) {
            container2Item.setType("stopTips");
        } else {
            container2Item.setType("standard");
            Element parentElement = element.getParent();
            // The cache is read only when the parent view is a CallRoomContainer whose keep flag
            // matches this item's binding; the key is the element id under "callRoomInfoCache",
            // the same key setItemContent writes.
            if (parentElement != null && parentElement.getView() instanceof CallRoomContainer) {
                CallRoomContainer callRoomContainer = (CallRoomContainer) parentElement.getView();
                if ((callRoomContainer.isKeepDeptNameWhenDoctorExit() && isDeptNameItem())
                        || callRoomContainer.isKeepRoomNameWhenDoctorExit() && isRoomNameItem()) {
                    container2Item.setText(SharedPreferencesHelper.getString("callRoomInfoCache", element.getElementData().get("id")));
                }
            }
        }

        //区分内容类型
        if("信息".equals(element.getElementData().get("infoType"))){
            // Only "信息" items take their text colour, size and line mode from the element data;
            // both branches then show the starting item.
            setTextProp(element.getElementData());
            setItemContent(container2Item);
        }else{
            setItemContent(container2Item);
        }
        hideBackgroundIfBindVoiceBroadcast();
    }

    /**
     *
     * 文字属性设置
     */
    private void setTextProp(ElementData elementData) {
        // displayText becomes the fixed title; the value text comes later from item content.
        String displayText = elementData.get("displayText"); //显示文字
        //字体颜色设置
        try {
            // A missing or unparsable colour leaves textColor at its current value.
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception ignored) {}
        //字体大小设置
        fontSize = 40;
        // fontSize is reset to 40 first, so a bad value gives 40 rather than a value left from an
        // earlier element; the plain setTextSize(float) used below treats it as sp.
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception ignored) {}
        //内容显示方式
        textLine = elementData.get("textLine");
        if (TextUtils.isEmpty(textLine)) {
            textLine = "multiLine";
        }
        //显示文字
        mTitleItem.setText(displayText);
        mTitleItem.setTextColor(textColor);
        mTitleItem.setTextSize(fontSize);

        //内容显示
        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);
        if (!"multiLine".equalsIgnoreCase(textLine)) {
            if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TruncateAt.END);
            } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
                mValueItem.setSingleLine();
                mValueItem.setEllipsize(TruncateAt.MARQUEE);
                // A repeat limit of -1 makes the marquee loop forever, and TextView scrolls a
                // marquee only while it is selected or focused, hence setSelected(true).
                mValueItem.setMarqueeRepeatLimit(-1);
                mValueItem.setSelected(true);
            }
        }
    }

    /**
     * A "voiceBroadcast" cell stays hidden until showContentIfBindVoiceBroadcast gives it content.
     */
    private void hideBackgroundIfBindVoiceBroadcast() {
        if (TextUtils.equals(element.getElementData().get("bindcontent"), "voiceBroadcast")) {
            mBackground.setVisibility(GONE);
        }
    }

    /**
     * Does nothing unless the element is bound to "voiceBroadcast", so other cells can be passed
     * broadcast items without effect.
     */
    public void showContentIfBindVoiceBroadcast(Container2Item item) {
        if (TextUtils.equals(element.getElementData().get("bindcontent"), "voiceBroadcast")) {
            mBackground.setVisibility(VISIBLE);
            setItemContent(item);
        }
    }

    /**
     * clearItemContent may make the background visible, so the hide is applied again afterwards.
     */
    public void clearVoiceBroadcastItem() {
        clearItemContent();
        hideBackgroundIfBindVoiceBroadcast();
    }

    /**
     * Cancels any pending Picasso load first so a slow head image cannot land after the clear,
     * then applies the same visibility rules setItemContent uses for empty text.
     */
    public void clearItemContent() {
        if("doctorImage".equalsIgnoreCase(element.getElementData().get("bindcontent"))) {
            ComponentLogWriter.getLogWriter().log("clear headimage info");
        }
        Picasso.get().cancelRequest(mBackground);
        mItemLayout.setVisibility(VISIBLE);
        try {
            if ("visiblewithcontent".equals(element.getElementData().get("displaystyle"))) {
                mTitleItem.setVisibility(GONE);
            } else {
                mTitleItem.setVisibility(VISIBLE);
            }
        } catch (Exception ignored) {}
        // set background show
        try {
            // With "visiblewithcontent" an empty cell hides its background; any other contentstyle
            // keeps it shown.
            if ("visiblewithcontent".equals(element.getElementData().get("contentstyle"))) {
                mBackground.setVisibility(GONE);
            } else {
                mBackground.setVisibility(VISIBLE);
            }
        } catch (Exception ignored) {}
        //set background style
        setTellerBackground(element);
        mValueItem.setText("");
        if(autoScrollViewTextView != null){
            autoScrollViewTextView.setText("");
        }
        // Removes the head image; a colour set through setBackgroundColor is not touched by this.
        mBackground.setImageDrawable(null);
    }

    /**
     * A null item hides only the text row. For any other item the background is shown or hidden
     * first from contentstyle, and the type branch may then override it; an unrecognised type
     * stops after that step.
     */
    public void setItemContent(Container2Item container2Item) {
        if (container2Item == null) {
            mItemLayout.setVisibility(GONE);
        } else {
            // Example: with contentstyle "visiblewithcontent", text "" hides the background and
            // text "Room 3" shows it; with any other contentstyle it is always shown.
            if ("visiblewithcontent".equals(element.getElementData().get("contentstyle")) && TextUtils.isEmpty(container2Item.getText())) {
                mBackground.setVisibility(GONE);
            } else {
                mBackground.setVisibility(VISIBLE);
            }
            if ("standard".equals(container2Item.getType())) {
                mItemLayout.setVisibility(VISIBLE);
                if ("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(container2Item.getText())) {
                    mTitleItem.setVisibility(GONE);
                } else {
                    mTitleItem.setVisibility(VISIBLE);
                }
                //set background style
                setTellerBackground(element);
                Utils.setText(mValueItem, container2Item.getText());
                // Only a non-empty value is cached, so an empty update never erases a saved
                // department or room name; setElement reads this back when a new element is set.
                if (!TextUtils.isEmpty(mValueItem.getText())) {
                    Element parentElement = element.getParent();
                    if (parentElement != null && parentElement.getView() instanceof CallRoomContainer) {
                        CallRoomContainer callRoomContainer = (CallRoomContainer) parentElement.getView();
                        if ((callRoomContainer.isKeepDeptNameWhenDoctorExit() && isDeptNameItem())
                                || callRoomContainer.isKeepRoomNameWhenDoctorExit() && isRoomNameItem()) {
                            SharedPreferencesHelper.putString("callRoomInfoCache", element.getElementData().get("id"), mValueItem.getText().toString());
                        }
                    }
                }
                // 字体自适应
                try {
                    // Measures the title plus the value against the element's width and height and
                    // applies the result to both views in pixels, unlike setTextProp, which uses
                    // sp; failures are only logged.
                    if (isFontselfadaption) {
                        float autoSetTextSize = Utils.autoSetTextSize2(mValueItem.getPaint(), mTitleItem.getText().toString() + mValueItem.getText().toString(), element.width, element.height);
                        ComponentLogWriter.getLogWriter().log("autoSetTextSize ======= " + autoSetTextSize);
                        mTitleItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoSetTextSize);
                        mValueItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoSetTextSize);
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log("autoSetTextSize error:" + e);
                }
            } else if ("nextTips".equals(container2Item.getType())) {
                mItemLayout.setVisibility(VISIBLE);
                try {
                    // Literal text "nextTips" is treated as empty, so with "visiblewithcontent"
                    // the title hides.
                    if("nextTips".equals(container2Item.getText())) {
                        container2Item.setText("");
                    }
                    if ("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(container2Item.getText())) {
                        mTitleItem.setVisibility(GONE);
                    } else {
                        mTitleItem.setVisibility(VISIBLE);
                    }
                    //set background style
                    setTellerBackground(element);
                    // The value shows what dealNextTips derives from the item, not its raw text.
                    Utils.setText(mValueItem, container2Item.dealNextTips());
                } catch (Exception ignored) {}
            } else if ("call".equals(container2Item.getType())) {
                mItemLayout.setVisibility(VISIBLE);
                try {
                    if ("visiblewithcontent".equals(element.getElementData().get("displaystyle")) && TextUtils.isEmpty(container2Item.getText())) {
                        mTitleItem.setVisibility(GONE);
                    } else {
                        mTitleItem.setVisibility(VISIBLE);
                    }
                    //set background style
                    setTellerBackground(element);
                    Utils.setText(mValueItem, container2Item.getText());
                    // Passing 3 makes setItemAnimation return a fade that runs four times; both
                    // colours are textColor, so only the opacity changes.
                    mValueItem.startAnimation(setItemAnimation(mValueItem, 3, textColor, textColor));
                } catch (Exception ignored) {}
            } else if ("stopTips".equals(container2Item.getType())) {
                // Empty stopTips text hides title, row and background together, overriding the
                // background choice made above; non-empty text shows all three.
                try {
                    if (TextUtils.isEmpty(container2Item.getText())) {
                        mTitleItem.setVisibility(GONE);
                        mItemLayout.setVisibility(GONE);
                        //remove background picture
                        mBackground.setVisibility(GONE);
                    } else {
                        mTitleItem.setVisibility(VISIBLE);
                        mItemLayout.setVisibility(VISIBLE);
                        //set background picture
                        mBackground.setVisibility(VISIBLE);
                    }
                    //set background style
                    setTellerBackground(element);
                    Utils.setText(mValueItem, container2Item.getText());
                } catch (Exception ignored) {}
            } else if ("img".equals(container2Item.getType())) {
                // Cancelling first means only the latest URL reaches the image view; the text row
                // is hidden so the image fills the cell.
                Picasso.get().cancelRequest(mBackground);
                mItemLayout.setVisibility(GONE);
                try {
                    if ("default".equals(imageshape)) {
                        if (!TextUtils.isEmpty(container2Item.getText())) {
                            // The item text is used as the image URL. On error the callback calls
                            // setItemContent again with the same item, which runs this branch
                            // again and retries the load.
                            Picasso.get()
                                    .load(container2Item.getText())
                                    .placeholder(R.drawable.headimage)
                                    .error(R.drawable.headimage)
                                    .transform(Utils.getTransformation(mBackground))
                                    .into(mBackground, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            ComponentLogWriter.getLogWriter().log("load headimage success");
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            ComponentLogWriter.getLogWriter().log("load headimage error");
                                            setItemContent(container2Item);
                                        }
                                    });
                        } else {
                            // With no URL the bundled head image is shown with the same
                            // transformation.
                            Picasso.get()
                                    .load(R.drawable.headimage)
                                    .transform(Utils.getTransformation(mBackground))
                                    .into(mBackground);
                        }
                    } else if ("circle".equals(imageshape)) {
                        // The round shape uses the round placeholder and circle transformation but
                        // logs nothing on success or error.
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
            } else if ("introduction".equals(container2Item.getType())) {
                // The scroll view is created on first use and only then shown, so the row is
                // hidden and the introduction text takes the whole cell.
                mItemLayout.setVisibility(GONE);
                //create textView
                addProfileWebView();
                if(autoScrollViewTextView != null) {
                    autoScrollViewTextView.setVisibility(VISIBLE);
                    autoScrollViewTextView.setText(container2Item.getText());
                }
                //set background style
                setTellerBackground(element);
            }
        }
    }

    /**
     * A missing or bad backgroundColor keeps the previous colour. A background file is loaded only
     * if it exists on disk, at the file prefix of this.element's data provider plus src, and is
     * resized to the element's width and height.
     */
    private void setTellerBackground(Element element) {
        String src = element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            //空实现
        }
        if (!TextUtils.isEmpty(src)) {
            String url = this.element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if(file.exists()){
                Picasso.get().load(file)
                        .resize(element.width, element.height)
                        .into(mBackground);
            }
        }
    }

    private void parseElementData() {
        ElementData data = element.getElementData();
        try {
            // Boolean.parseBoolean gives false for null or any text other than "true" in any case,
            // so missing keys turn the styles off.
            bold = Boolean.parseBoolean(data.get("bold"));
            italic = Boolean.parseBoolean(data.get("italic"));
            underline = Boolean.parseBoolean(data.get("underline"));
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
            position = data.get("position");
        } catch (Exception ignored) {}

        try {
            // SANS_SERIF is kept when the font type does not resolve to a typeface.
            mTypeFace = Typeface.SANS_SERIF;
            String fontType = data.get("fontType");
            Typeface typeFace = Utils.getUtilsFontType(context, fontType);
            if (typeFace != null) {
                mTypeFace = typeFace;
            }
            // The style starts from the typeface's own style and bold or italic are OR-ed in; for
            // example, a NORMAL (0) face with both flags gives BOLD | ITALIC, which is 3,
            // BOLD_ITALIC.
            mFontStyle = mTypeFace.getStyle();
            if (bold) {
                mFontStyle |= Typeface.BOLD;
            }
            if (italic) {
                mFontStyle |= Typeface.ITALIC;
            }
            mTitleItem.setTypeface(Typeface.create(mTypeFace, mFontStyle));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);
            mValueItem.setTypeface(Typeface.create(mTypeFace, mFontStyle));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);

            // A null position throws here; because the typeface and paint steps above have already
            // run, only the gravity is left unchanged.
            if (position.equalsIgnoreCase("center")) {
                mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position.equalsIgnoreCase("right")) {
                mItemLayout.setGravity(Gravity.RIGHT);
            } else {
                mItemLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception ignored) {}

        // 是否自适应
        try {
            isFontselfadaption = Boolean.parseBoolean(data.get("fontselfadaption"));
        } catch (Exception ignored) {}

        // 标题显示方式
        try {
            String displaystyle = data.get("displaystyle");
            // A missing displaystyle throws and is caught, and any value other than the two named
            // leaves the title's visibility as it was.
            if (displaystyle.equals("visible")) {
                mTitleItem.setVisibility(VISIBLE);
            } else if (displaystyle.equals("visiblewithcontent")) {
                mTitleItem.setVisibility(GONE);
            }
        } catch (Exception ignored) {}

        // 背景显示方式
        try {
            String contentstyle = data.get("contentstyle");
            // Missing or unknown contentstyle values leave the background's visibility unchanged.
            if (contentstyle.equals("visible")) {
                mBackground.setVisibility(VISIBLE);
            } else if (contentstyle.equals("visiblewithcontent")) {
                mBackground.setVisibility(GONE);
            }
        } catch (Exception ignored) {}

        // 头像显示形状
        try {
            // A missing key yields null, not an exception, and then means "default".
            imageshape = data.get("imageshape");
            if (imageshape == null) {
                imageshape = "default";
            }
        } catch (Exception ignored) {
            imageshape = "default";
        }
    }

    /**
     * play shows the cell and pause only changes the state, so a paused cell keeps being drawn by
     * doDraw.
     */
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    /**
     * Besides hiding the view, STOPED makes doDraw skip this cell.
     */
    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    /**
     * Recycles both bitmaps and removes every child view; failures are only printed.
     */
    @Override
    public void release() {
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

    /**
     * data comes from the superclass; a non-Container2Item value is ignored and null clears the
     * cell.
     */
    protected void updateShow() {
        if (data != null) {
            if (!(data instanceof Container2Item)) {
                return;
            }
            setItemContent((Container2Item) data);
        } else {
            clearItemContent();
        }
    }

    /**
     * Enables the drawing cache on this view and its visible layers, takes the cached bitmap and
     * draws it scaled into a rectangle at the view's window position with its layout-param size.
     * Example: location (100, 50) with params 300 x 80 gives dst (100, 50, 400, 130). The caches
     * are then disabled again.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                // draw view to canvas
                this.setDrawingCacheEnabled(true);
                if(mBackground.getVisibility() == VISIBLE) {
                    mBackground.setDrawingCacheEnabled(true);
                }
                if(mItemLayout.getVisibility() == VISIBLE) {
                    mItemLayout.setDrawingCacheEnabled(true);
                }
                bitmap = this.getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = this.getLayoutParams();
                    int[] location = new int[2];
                    this.getLocationInWindow(location);
                    Rect dst = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, src, dst, new Paint());
                    this.setDrawingCacheEnabled(false);
                    if(mBackground.getVisibility() == VISIBLE) {
                        mBackground.setDrawingCacheEnabled(false);
                    }
                    if(mItemLayout.getVisibility() == VISIBLE) {
                        mItemLayout.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 设置动画效果
     * @param textView 文本
     * @param times 看元素的闪烁次数类型
     * @param textViewColor 文本颜色
     * @param blinkColor 闪烁文本颜色
     */
    private AlphaAnimation setItemAnimation(final TextView textView, int times, final int textViewColor, final int blinkColor) {
        // A count of 0 only restores the colour and returns null instead of an animation.
        if (times == 0) {
            textView.setTextColor(textViewColor);
            return null;
        }
        // Fades from full to 10% opacity over 700 ms; repeatCount counts extra runs, so times 3
        // gives four passes, about 2.8 s, and RESTART jumps back to full opacity before each pass.
        AlphaAnimation anima = new AlphaAnimation(1.0f,0.1f);
        anima.setDuration(700);
        anima.setRepeatMode(Animation.RESTART);
        anima.setRepeatCount(times);
        anima.setAnimationListener(new Animation.AnimationListener() {
            // The blink colour is set when the animation starts and the normal colour is restored
            // when it ends.
            public void onAnimationStart(Animation animation) {
                try {
                    textView.setTextColor(blinkColor);
                } catch (Exception ignored) {}
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                textView.setTextColor(textViewColor);
            }
        });
        return anima;
    }

    public boolean isDeptNameItem() {
        return TextUtils.equals(element.getElementData().get("bindcontent"), "departmentName");
    }

    /**
     * Both the plain and the "En" room-name bindings count as room-name items for the cache.
     */
    public boolean isRoomNameItem() {
        return TextUtils.equals(element.getElementData().get("bindcontent"), "roomName")
                || TextUtils.equals(element.getElementData().get("bindcontent"), "roomNameEn");
    }

    public boolean isRoomIdItem() {
        return TextUtils.equals(element.getElementData().get("bindcontent"), "roomID");
    }

    /**
     * Creates the scroll view once, hidden, with the colour, size and typeface the fields hold at
     * that moment; later style changes do not reach it.
     */
    public void addProfileWebView() {
        if(autoScrollViewTextView == null) {
            autoScrollViewTextView = new AutoScrollViewTextView(mContext);
            FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(-1, -1);
            paramsAutoScroll.setMargins(0, 0, 0, 0);
            autoScrollViewTextView.setLayoutParams(paramsAutoScroll);
            autoScrollViewTextView.setVisibility(View.GONE);
            //设置文本颜色、大小、类型
            autoScrollViewTextView.setTextColor(textColor);
            autoScrollViewTextView.setTextSize(fontSize);
            autoScrollViewTextView.setTypeface(Typeface.create(mTypeFace, mFontStyle));
            addView(autoScrollViewTextView);
        }
    }
}
