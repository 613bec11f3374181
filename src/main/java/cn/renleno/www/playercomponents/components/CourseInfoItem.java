/*
 * Shows one course-information element either as a text row (a label followed by a value, over a
 * colored or image background) or as a single picture, choosing between them from the element's
 * data. setElement reads styling and alignment first, then picks text mode when "courseInfoType"
 * is set and the default "tip" picture otherwise. Callers can later push live content through
 * setItemContent or setClassItemContent, which switch the same three child views on and off. play,
 * pause and stop record a State that doDraw checks before copying the view's drawing cache onto an
 * outside canvas at the view's window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.SharedPreferences;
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

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class CourseInfoItem extends BaseElementView {

    /**
     * Full-size layer behind the text row; it is shown only in text mode, where it takes the
     * configured background color or image.
     */
    private ImageView mBackground;

    /**
     * Label text comes from "displayText"; the label and mTellerItemValue share color, size,
     * typeface and decorations, so both are restyled together.
     */
    private TextView mTellerItemName;
    private TextView mTellerItemValue;
    /**
     * Picture layer, added after the text row so it sits on top in the frame; it is visible only
     * in picture mode.
     */
    private ImageView mTellerItemPicture;
    private LinearLayout mTellerItemLayout;

    private Bitmap mImageBitmap;
    private Context mContext;
    private SharedPreferences mPreferences;

    /**
     * Style flags and alignment read by parseElementData; "left" stays the default alignment when
     * the data gives no matching value.
     */
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    private String position = "left";

    public CourseInfoItem(Context context){
        super(context);
        this.mContext=context;
        mPreferences = mContext.getSharedPreferences("evaluate", Context.MODE_PRIVATE);
        // The child views must exist before setElement runs, since parseElementData and
        // setTextProp style them directly.
        initView(context);
    }

    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0,0,0,0);
        this.addView(mBackground,back);

        // 文字提示
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mTellerItemLayout = new LinearLayout(context);
        mTellerItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTellerItemLayout.setLayoutParams(params);
        // Stays hidden until setItemContent or setClassItemContent chooses text mode.
        mTellerItemLayout.setVisibility(View.GONE);
        // 图片
        FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        paramsImg.setMargins(0, 0, 0, 0);
        mTellerItemPicture = new ImageView(context);
        mTellerItemPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mTellerItemPicture.setLayoutParams(paramsImg);
        mTellerItemPicture.setVisibility(View.GONE);

        mTellerItemName = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTellerItemName.setLayoutParams(paramsItemName);
        mTellerItemName.setGravity(Gravity.CENTER_VERTICAL);

        mTellerItemValue = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mTellerItemValue.setLayoutParams(paramsItemValue);
        mTellerItemValue.setGravity(Gravity.CENTER_VERTICAL);

        mTellerItemLayout.addView(mTellerItemName);
        mTellerItemLayout.addView(mTellerItemValue);
        // The order of addView sets the drawing order: background first, then the text row, then
        // the picture on top.
        this.addView(mTellerItemLayout);
        this.addView(mTellerItemPicture);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        // Parsed before content is set so the typeface, underline and gravity apply to whatever
        // text is shown next.
        parseElementData();
        // A non-empty "courseInfoType" means a text item, so the label is styled and the value
        // starts empty; otherwise the default "tip" picture is shown.
        if(!TextUtils.isEmpty(element.getElementData().get("courseInfoType"))){
            setTextProp(element.getElementData());
            setItemContent(false,"",false,0,false);
        }else {
            setItemContent(true,"",false,0,true);
        }
    }
    /**
     * 设置文本属性
     *
     **/
    private void setTextProp(ElementData elementData) {
        String displayText=elementData.get("displayText");
        // White is the fallback when "textColor" is missing or is not a string parseColor accepts,
        // such as "#FF8800" or "red".
        int textColor=Color.WHITE;
        try {
            textColor= Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 40 is used when "fontSize" is absent or not a number; setTextSize treats the value as
        // scaled pixels.
        float fontSize = 40f;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        mTellerItemName.setText(displayText);
        mTellerItemName.setTextColor(textColor);
        mTellerItemName.setTextSize(fontSize);
        mTellerItemValue.setTextColor(textColor);
        mTellerItemValue.setTextSize(fontSize);

    }

    /**
     * 设置课程信息组件文本及图片内容
     *
     * @param isImg
     *            是否为图片
     * @param value
     *            内容
     * @param isStar
     *            是否要设置星数
     * @param star
     *            要设置的星星数
     * @param isDefault
     *            默认内容
     */
    public void setItemContent(boolean isImg, String value, boolean isStar, int star, boolean isDefault) {
        if (isImg) { // 图片
            if (isDefault) { // 默认图片
                // Default mode takes its picture from the element's "tip" item; with no such item
                // the method returns and leaves every visibility as it was.
                ItemData item = Utils.findItemData("tip", element);
                if(item==null){
                    return;
                }
                String src = item.get("src");
                // An empty "src" hides all three layers, so the element shows nothing.
                if(TextUtils.isEmpty(src)){
                    mTellerItemLayout.setVisibility(View.GONE);
                    mBackground.setVisibility(View.GONE);
                    mTellerItemPicture.setVisibility(View.GONE);
                    return;
                }else{
                    // "src" is relative to the data provider's file prefix; if no file exists
                    // there, nothing is loaded, but the picture layer is still made visible below.
                    String url = element.getDataProvider().getFilePrefix()+src;
                    File f = new File(url);
                    if (f.exists()) {
                        Picasso.get().load(f).into(mTellerItemPicture);
                    }
                }
            } else { // 图片链接
                try {
                    if(!TextUtils.isEmpty(value)){
                        // The bundled head image stands in while loading and on error, and the
                        // transformation shrinks wide images to the view's width.
                        Picasso.get().load(value).placeholder(R.drawable.headimage).error(R.drawable.headimage).transform(getTransformation(mTellerItemPicture)).into(mTellerItemPicture);
                    } else {
                        Picasso.get().load(R.drawable.headimage).transform(getTransformation(mTellerItemPicture)).into(mTellerItemPicture);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            // Picture mode hides the text row and background whichever branch ran above.
            mTellerItemLayout.setVisibility(View.GONE);
            mBackground.setVisibility(View.GONE);
            mTellerItemPicture.setVisibility(View.VISIBLE);
        } else { // 文本

            mTellerItemPicture.setVisibility(View.GONE);
            mTellerItemLayout.setVisibility(View.VISIBLE);
            mBackground.setVisibility(View.VISIBLE);
            // The background is applied again on every text update, reloading the image from disk
            // if one is configured.
            setTellerBackground(element);
            mTellerItemValue.setText(value);
        }
    }

    /**
     * 将图片进行等比例缩放
     *
     * @param mTellerItemPicture
     * @return
     */
    private static Transformation getTransformation(final ImageView mTellerItemPicture) {
        return  new Transformation() {
            // Scales down only: with the view 400 wide, an 800x600 source becomes 400x300 (ratio
            // 0.75), while a 300-wide source is returned as is.
            @Override public Bitmap transform(Bitmap source) {
                int targetWidth = mTellerItemPicture.getWidth();

                if (source.getWidth() == 0 || source.getWidth() < targetWidth) {
                    return source;
                }

                //如果比较大就缩放
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                // A view that is not yet laid out has width 0, so the source is returned untouched
                // instead of making a zero-sized bitmap.
                if (targetHeight == 0 || targetWidth == 0) {
                    return source;
                }
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // createScaledBitmap may return the same bitmap, so the source is recycled only
                // when a new one was made, as Picasso expects of a transformation that replaces
                // its input.
                if (result != source) {
                    // 回收原位图
                    source.recycle();
                }
                return result;
            }
            @Override public String key() {
                // A constant key that Picasso adds to its cache key for images loaded with this
                // transformation.
                return "transformation desiredWidth";
            }
        };
    }
    /**
     * 设置班级介绍图片内容
     *
     * @param localPath
     */
    public void setClassItemContent(boolean isImg, String localPath) {
        // Unlike setItemContent, the picture is loaded through Glide from a path or URL with no
        // scaling transformation, and text mode shows the same string as the value.
        if (isImg) { // 图片
            try {
                Glide.with(mContext).load(localPath).into(mTellerItemPicture);
            } catch (Exception e) {
                e.printStackTrace();
                ComponentLogWriter.getLogWriter().log(e);
            }

            mTellerItemLayout.setVisibility(View.GONE);
            mBackground.setVisibility(View.GONE);
            mTellerItemPicture.setVisibility(View.VISIBLE);
        } else { // 文本

            mTellerItemPicture.setVisibility(View.GONE);
            mTellerItemLayout.setVisibility(View.VISIBLE);
            mBackground.setVisibility(View.VISIBLE);
            setTellerBackground(element);
            mTellerItemValue.setText(localPath);
        }
    }
    /**
     * 设置文本背景
     *
     **/
    private void setTellerBackground(Element element) {
        // The color is applied first, and an image whose file exists is then loaded into the same
        // view; a missing or invalid "backgroundColor" keeps the current color, which starts
        // transparent.
        String bg=element.getElementData().get("background");
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if(!TextUtils.isEmpty(bg)){
            String url = this.element.getDataProvider().getFilePrefix()+bg;
            File f = new File(url);
            if (f.exists()) {
                Picasso.get().load(f).into(mBackground);
            }
        }

    }


    private void parseElementData() {
        ElementData data=element.getElementData();
        try {
            // parseBoolean returns true only for "true" in any letter case, so missing keys give
            // false.
            bold=Boolean.parseBoolean(data.get("bold"));
            italic=Boolean.parseBoolean(data.get("italic"));
            underline=Boolean.parseBoolean(data.get("underline"));
            strikeout=Boolean.parseBoolean(data.get("strikeout"));
            // If "position" is null, equalsIgnoreCase below throws and the catch swallows it, so
            // the layout keeps its current gravity even though the typefaces were already set.
            position=data.get("position");
        } catch (Exception e) {

        }
        try {
            // Style starts from the sans-serif face's own style and ORs in bold and italic; with
            // both set the result is BOLD_ITALIC.
            Typeface tf=Typeface.SANS_SERIF;
            int style=tf.getStyle();
            if(bold){
                style |= Typeface.BOLD;
            }
            if(italic){
                style |= Typeface.ITALIC;
            }
            mTellerItemName.setTypeface(Typeface.create(tf, style));
            mTellerItemName.getPaint().setUnderlineText(underline);
            mTellerItemName.getPaint().setStrikeThruText(strikeout);

            mTellerItemValue.setTypeface(Typeface.create(tf, style));
            mTellerItemValue.getPaint().setUnderlineText(underline);
            mTellerItemValue.getPaint().setStrikeThruText(strikeout);

            // "center" centers only horizontally; vertical placement comes from each TextView's
            // CENTER_VERTICAL gravity.
            if(position.equalsIgnoreCase("center")){
                mTellerItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            }else if(position.equalsIgnoreCase("right")){
                mTellerItemLayout.setGravity(Gravity.RIGHT);
            }else{
                mTellerItemLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {

        }

    }
    @Override
    public void play() {
        // Playing makes the view visible, while pause only records the state and changes nothing
        // on screen.
        this.setVisibility(VISIBLE);
        state=State.PLAYING;
    }

    @Override
    public void pause() {
        state=State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(GONE);
        state=State.STOPED;
    }

    @Override
    public void release() {
        // Recycles both bitmaps and removes all children; the child fields still point at the
        // detached views afterwards.
        try {
            if(mImageBitmap!=null){
                mImageBitmap.recycle();
                mImageBitmap=null;
            }
            // bitmap holds the last drawing cache taken in doDraw.
            if(bitmap!=null){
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
        // Always true for this element.
        return true;
    }

    private Bitmap bitmap=null;
    /**
     * Starts as NONE; doDraw draws in every state except STOPED.
     */
    State state = State.NONE;
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if(state!= State.STOPED){
                // Caching is turned on for the view and each visible child so getDrawingCache
                // renders the current content.
                this.setDrawingCacheEnabled(true);
                if(mBackground.getVisibility()==View.VISIBLE){
                    mBackground.setDrawingCacheEnabled(true);
                }
                if(mTellerItemLayout.getVisibility()==View.VISIBLE){
                    mTellerItemLayout.setDrawingCacheEnabled(true);
                }
                if(mTellerItemPicture.getVisibility()==View.VISIBLE){
                    mTellerItemPicture.setDrawingCacheEnabled(true);
                }
                bitmap = getDrawingCache();

                if(bitmap != null){
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int [] location = new int [2];
                    this.getLocationInWindow(location);
                    // The destination is the window position plus the layout-params size, so the
                    // cache bitmap is stretched to that box whatever its own size.
                    Rect destRect = new Rect(location[0],location[1],location[0]+params.width,location[1]+params.height);
                    Rect srcRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                    canvas.drawBitmap(bitmap,srcRect,destRect, new Paint());
                    // Caching is switched back off only after a successful draw; if
                    // getDrawingCache returns null, it stays enabled.
                    this.setDrawingCacheEnabled(false);
                    if(mBackground.getVisibility()==View.VISIBLE){
                        mBackground.setDrawingCacheEnabled(false);
                    }
                    if(mTellerItemLayout.getVisibility()==View.VISIBLE){
                        mTellerItemLayout.setDrawingCacheEnabled(false);
                    }
                    if(mTellerItemPicture.getVisibility()==View.VISIBLE){
                        mTellerItemPicture.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            // Any drawing failure is logged and that frame is skipped.
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
