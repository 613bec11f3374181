/*
 * Shows one labelled table cell on a player canvas. The cell stacks a stretched background image,
 * a horizontal row holding a title text and a value text, and a scrolling web text view.
 * setElement reads style flags through parseElementData and applies text colour and size when
 * infoType equals "信息". It then shows a fresh Container2Item typed "standard" and paints the
 * background colour or file. Later calls to setItemContent or clearItemContent choose which layer
 * is visible from the item type and the display style keys. play, pause and stop drive the
 * scroller and the shared state field, and doDraw copies the drawing cache onto an outside canvas
 * unless the cell is stopped.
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
import cn.renleno.www.player.utils.TextViewUtil;
import cn.renleno.www.player.widget.view.AutoScrollWebview;

import com.squareup.picasso.Picasso;

import java.io.File;

public class TableAttrItem extends BaseElementView {
    /**
     * Holds the last drawing cache taken in doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    /**
     * Set by play, pause and stop; doDraw draws nothing while it is STOPED.
     */
    State state = State.NONE;
    private ImageView mBackground;
    private Bitmap mImageBitmap;
    private LinearLayout mItemLayout;
    private TextView mTitleItem;
    private TextView mValueItem;
    private AutoScrollWebview autoScrollWebview;

    /**
     * Font flags filled by parseElementData; Boolean.parseBoolean makes each true only for the
     * text "true" in any case, so a missing key leaves it false.
     */
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Row alignment key: "center" and "right" are matched ignoring case, and anything else aligns
     * the row left.
     */
    private String position = "left";
    /**
     * Line mode for the value text, read in setTextProp: "multiLine" keeps wrapping,
     * "singleLineTruncate" cuts the text with an ending ellipsis, and "singleLineMarquee" scrolls
     * it.
     */
    private String textLine = "multiLine";

    //图片外形
    private String imageshape = "default";

    private Context mContext;

    public TableAttrItem(Context context) {
        super(context);
        mContext=context;
        initView(context);
    }

    /**
     * Builds the three layers once. Children added later draw on top, so the scroller sits above
     * the text row and both sit above the background. The text row and the scroller start GONE
     * until setItemContent picks one of them.
     */
    private void initView(Context context){
        // 背景图片（拉伸铺满）
        mBackground = new ImageView(context);
        // FIT_XY stretches the picture to the cell without keeping its aspect ratio. This view
        // also carries the background colour and, for "img" items, the loaded picture.
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemLayout.setLayoutParams(params);
        mItemLayout.setVisibility(View.GONE);

        // 标题
        mTitleItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(
                0, // left
                0, // top
                0,
                0);
        mTitleItem.setLayoutParams(paramsItemName);
        // Both texts fill the row height and are centred vertically, while their width follows
        // their text, so the value starts right after the title.
        mTitleItem.setGravity(Gravity.CENTER_VERTICAL);

        // 内容
        mValueItem = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(
                0, // left
                0, // top
                0,
                0);
        mValueItem.setLayoutParams(paramsItemValue);
        mValueItem.setGravity(Gravity.CENTER_VERTICAL);

        mItemLayout.addView(mTitleItem);
        mItemLayout.addView(mValueItem);
        addView(mItemLayout);

        // 滚动文本
        autoScrollWebview = new AutoScrollWebview(context);
        FrameLayout.LayoutParams paramsAutoScroll = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsAutoScroll.setMargins(0, 0, 0, 0);
        autoScrollWebview.setLayoutParams(paramsAutoScroll);
        autoScrollWebview.setVisibility(View.GONE);
        addView(autoScrollWebview);
    }

    /**
     * parseElementData runs after element is stored because it reads element's data, and it sets
     * imageshape and the first visibility of the title and background. Text colour, size and line
     * mode are applied only when infoType equals "信息". Both branches then show a "standard" item,
     * which makes the text row visible and hides the scroller, and the background is painted last.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;

        parseElementData();

        Container2Item container2Item=new Container2Item();
        container2Item.setType("standard");
        if("信息".equals(element.getElementData().get("infoType"))){
            setTextProp(element.getElementData());
            setItemContent(container2Item);
        }else {
            setItemContent(container2Item);
        }
        setTellerBackground(element);
    }

    /**
     * A colour that fails to parse keeps white, and a size that fails to parse keeps 40. The size
     * goes to both texts, and its integer part becomes the scroller's default font size, so 40.7
     * becomes 40. An empty or missing textLine falls back to multiLine. The line mode is applied
     * only to the value text, never to the title.
     */
    private void setTextProp(ElementData elementData){
        String displayText=elementData.get("displayText");
        int textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        float fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            textLine = elementData.get("textLine");
            if(TextUtils.isEmpty(textLine))
                textLine="multiLine";
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        mTitleItem.setText(displayText);
        mTitleItem.setTextColor(textColor);
        mTitleItem.setTextSize(fontSize);
        mValueItem.setTextColor(textColor);
        mValueItem.setTextSize(fontSize);
        if (!"multiLine".equalsIgnoreCase(textLine)) {
            if ("singleLineTruncate".equalsIgnoreCase(textLine)) {
                mValueItem.setSingleLine();//设置单行显示
                mValueItem.setEllipsize(TextUtils.TruncateAt.END);
            } else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
                //单行滚动
                mValueItem.setSingleLine();
                // A repeat limit of -1 runs the marquee without end, and a TextView marquee only
                // moves while the view is selected, which is why setSelected(true) follows.
                mValueItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mValueItem.setMarqueeRepeatLimit(-1);
                mValueItem.setSelected(true);
            }
        }
        autoScrollWebview.setDefaultFontSize((int)fontSize);
    }

    /**
     * Returns the cell to an empty text state: the text row is shown, the scroller hidden and the
     * value blanked. Because the content is now empty, the "visiblewithcontent" style hides the
     * title and the background outright, while any other value, including a missing key, shows
     * them. The background colour and file are painted again before the value is cleared.
     */
    public void clearItemContent(){
        mItemLayout.setVisibility(View.VISIBLE);
        autoScrollWebview.setVisibility(View.GONE);
        try {
            String displaystyle = element.getElementData().get("displaystyle");
            if("visiblewithcontent".equals(displaystyle)){
                mTitleItem.setVisibility(View.GONE);
            }else {
                mTitleItem.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        try {
            String contentstyle=element.getElementData().get("contentstyle");
            if("visiblewithcontent".equals(contentstyle)){
                mBackground.setVisibility(View.GONE);
            }else {
                mBackground.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        setTellerBackground(element);
        mValueItem.setText("");
    }

    /**
     * Chooses a layer by the item's type; a null item only hides the text row. With contentstyle
     * "visiblewithcontent" the background hides while the item text is empty and shows once it has
     * text, so "" hides it and "A12" shows it. "standard" items and "call" items with callType 0
     * both show the text row, with the title following the same empty-text rule under
     * displaystyle. Any other type or callType changes only the background visibility.
     */
    public void setItemContent(Container2Item container2Item){
        if(container2Item==null)
        {
            mItemLayout.setVisibility(View.GONE);
        }
        else {
            try {
                String contentstyle=element.getElementData().get("contentstyle");
                if("visiblewithcontent".equals(contentstyle) && TextUtils.isEmpty(container2Item.getText())){
                    mBackground.setVisibility(View.GONE);
                }else {
                    mBackground.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
            // 文本信息
            if("standard".equals(container2Item.getType()))
            {
                mItemLayout.setVisibility(View.VISIBLE);
                autoScrollWebview.setVisibility(View.GONE);
                try {
                    String displaystyle = element.getElementData().get("displaystyle");
                    if("visiblewithcontent".equals(displaystyle) && TextUtils.isEmpty(container2Item.getText())){
                        mTitleItem.setVisibility(View.GONE);
                    }else {
                        mTitleItem.setVisibility(View.VISIBLE);
                    }
                    TextViewUtil.setText(mValueItem,container2Item.getText());
                } catch (Exception e) {
                }
            }
            else if("call".equals(container2Item.getType())&&container2Item.getCallType()==0)
            {
                mItemLayout.setVisibility(View.VISIBLE);
                autoScrollWebview.setVisibility(View.GONE);
                try {
                    String displaystyle = element.getElementData().get("displaystyle");
                    if("visiblewithcontent".equals(displaystyle) && TextUtils.isEmpty(container2Item.getText())){
                        mTitleItem.setVisibility(View.GONE);
                    }else {
                        mTitleItem.setVisibility(View.VISIBLE);
                    }
                    TextViewUtil.setText(mValueItem,container2Item.getText());
                } catch (Exception e) {
                }
            }
            else if("img".equals(container2Item.getType()))
            {
                // The picture goes into the background view, so it replaces any background file
                // painted by setTellerBackground; the text row and the scroller are both hidden.
                mItemLayout.setVisibility(View.GONE);
                autoScrollWebview.setVisibility(View.GONE);
                //图片展示
                try {
                    // imageshape "default" uses the headimage drawable with
                    // BitmapUtil.getTransformation, and "circle" uses headimagecircle with
                    // getCircleTransformation; any other shape loads nothing. An empty item text
                    // loads the drawable itself, and a URL that fails to load falls back to the
                    // same drawable.
                    if("default".equals(imageshape)){
                        if(!TextUtils.isEmpty(container2Item.getText())){
                            Picasso.get()
                                    .load(container2Item.getText())
                                    .placeholder(R.drawable.headimage)
                                    .error(R.drawable.headimage)
                                    .transform(BitmapUtil.getTransformation(mBackground))
                                    .into(mBackground);
                        }else {
                            Picasso.get()
                                    .load(R.drawable.headimage)
                                    .transform(BitmapUtil.getTransformation(mBackground))
                                    .into(mBackground);
                        }
                    }else if("circle".equals(imageshape)){
                        if(!TextUtils.isEmpty(container2Item.getText())){
                            Picasso.get()
                                    .load(container2Item.getText())
                                    .placeholder(R.drawable.headimagecircle)
                                    .error(R.drawable.headimagecircle)
                                    .transform(BitmapUtil.getCircleTransformation(mBackground))
                                    .into(mBackground);
                        }else {
                            Picasso.get()
                                    .load(R.drawable.headimagecircle)
                                    .transform(BitmapUtil.getCircleTransformation(mBackground))
                                    .into(mBackground);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            else if("introduction".equals(container2Item.getType()))
            {
                // The text row hides and the scroller shows the item text, with the background
                // colour and file painted again beneath it.
                mItemLayout.setVisibility(View.GONE);
                try {
                    autoScrollWebview.setVisibility(View.VISIBLE);
                    setTellerBackground(element);
                    autoScrollWebview.setText(container2Item.getText());
                }catch (Exception e){
                }
            }
        }
    }

    /**
     * Applies backgroundColor first and ignores a value that fails to parse. It then loads the
     * file named by background, placed under the data provider's file prefix and resized to the
     * element's width and height. An empty name or a missing file returns after the colour step
     * and leaves the current image in place. The colour sits on the view's own background, so it
     * shows where the image is absent or transparent.
     */
    private void setTellerBackground(Element element){
        String src = element.getElementData().get("background");
        //背景颜色
        try{
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        }catch (Exception e){

        }
        if (TextUtils.isEmpty(src))
            return;
        String url = this.element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (!file.exists())
            return;
        Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
    }

    /**
     * Font flags and alignment share one try block, so a failure there skips the rest of that
     * block's keys. Bold, italic, underline and strikethrough apply to both the title and the
     * value.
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
            //字体
            Typeface font = Typeface.SANS_SERIF;
            // The style starts from the sans-serif face's own style and ORs in the flags: with
            // bold and italic both set it becomes Typeface.BOLD | Typeface.ITALIC, which equals
            // BOLD_ITALIC.
            int style = font.getStyle();
            if (bold) {
                style = style | Typeface.BOLD;
            }
            if (italic) {
                style = style | Typeface.ITALIC;
            }
            mTitleItem.setTypeface(Typeface.create(font, style));
            mTitleItem.getPaint().setUnderlineText(underline);
            mTitleItem.getPaint().setStrikeThruText(strikeout);
            mValueItem.setTypeface(Typeface.create(font, style));
            mValueItem.getPaint().setUnderlineText(underline);
            mValueItem.getPaint().setStrikeThruText(strikeout);

            // position comes straight from the data; if it is null this call throws after the font
            // styles above are applied, and the row keeps its current gravity.
            if (position.equalsIgnoreCase("center")) {
                mItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position.equalsIgnoreCase("right")) {
                mItemLayout.setGravity(Gravity.RIGHT);
            } else {
                mItemLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception ee) {
        }

        // Only "visible" and "visiblewithcontent" change the title and background here; any other
        // value, or a null one that throws into the empty catch, leaves them as they are.
        try {
            String displaystyle = data.get("displaystyle");
            if(displaystyle.equals("visible")){
                mTitleItem.setVisibility(VISIBLE);
            }else if(displaystyle.equals("visiblewithcontent")){
                mTitleItem.setVisibility(GONE);
            }
        } catch (Exception e) {

        }
        try {
            String contentstyle = data.get("contentstyle");
            if(contentstyle.equals("visible")){
                mBackground.setVisibility(VISIBLE);
            }else if(contentstyle.equals("visiblewithcontent")){
                mBackground.setVisibility(GONE);
            }
        } catch (Exception e) {

        }
        try {
            //图片外形数据
            imageshape = data.get("imageshape");
            if (imageshape == null)
                imageshape = "default";
        } catch (Exception e) {
            //读取失败时使用默认外形
            imageshape = "default";
        }
    }

    /**
     * Shows the cell and marks it PLAYING so doDraw renders again; pause, by contrast, only stops
     * the scroller and leaves the cell visible.
     */
    @Override
    public void play() {
        setVisibility(VISIBLE);
        state = State.PLAYING;
        autoScrollWebview.startScroll();
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        autoScrollWebview.stopScroll();

    }

    /**
     * GONE gives up the cell's layout space, and STOPED makes doDraw skip it.
     */
    @Override
    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
        autoScrollWebview.stopScroll();
    }

    /**
     * Stops the scroller, recycles the bitmaps held in the fields and detaches every child view;
     * the view fields still refer to the detached views afterwards.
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
                bitmap=null;
            }
            this.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * Renders the cell onto an outside canvas through the drawing cache. Caching is turned on for
     * the cell and for whichever of the background and the text row are visible. The cache bitmap
     * is drawn scaled into a rectangle at the cell's window position, sized by its layout params,
     * and caching is turned off again. A cell at (100, 50) with a layout size of 300 by 80 fills
     * the rectangle from (100, 50) to (400, 130). Errors are logged, not thrown.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            setDrawingCacheEnabled(true);
            if(mBackground.getVisibility()==View.VISIBLE){
                mBackground.setDrawingCacheEnabled(true);
            }
            if(mItemLayout.getVisibility()==View.VISIBLE) {
                mItemLayout.setDrawingCacheEnabled(true);
            }
            bitmap = this.getDrawingCache();
            if (null != bitmap) {
                ViewGroup.LayoutParams params = this.getLayoutParams();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                this.setDrawingCacheEnabled(false);
                if(mBackground.getVisibility()==View.VISIBLE){
                    mBackground.setDrawingCacheEnabled(false);
                }
                if(mItemLayout.getVisibility()==View.VISIBLE){
                    mItemLayout.setDrawingCacheEnabled(false);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public Element getElement() {
        return element;
    }
}
