/*
 * Shows one field of a logged-in person's profile as a player element: a label with a text value,
 * a row of stars, a photo decoded from a stored string, or a default "tip" image taken from the
 * element's data. setElement reads the login state and profile fields from the "evaluate"
 * preferences, then picks a case from the element's "infoType" and "bindcontent" keys and calls
 * setItemContent. setItemContent shows either the picture view or the label row with its
 * background, never both. play, pause and stop only set visibility and the state field. doDraw
 * copies the view's drawing cache onto a caller's canvas, and release recycles the bitmaps this
 * class holds.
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
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;

public class TellerInfoItem extends BaseElementView {
    private TextView mTellerItemName;
    private TextView mTellerItemValue;
    private ImageView mTellerItemPicture;
    private ImageView mBackground;
    private LinearLayout mTellerItemLayout;
    private Context mContext;
    /**
     * Bitmap decoded from the stored photo string, kept so release can recycle it.
     */
    private Bitmap mImageBitmap;
    /**
     * Opened once in the constructor; setElement reads login state and every profile value through
     * Utils from this file.
     */
    private SharedPreferences mPreferences;
    public TellerInfoItem(Context context) {
        super(context);
        mContext = context;
        mPreferences = mContext.getSharedPreferences("evaluate", Context.MODE_PRIVATE);
        // Must run before setElement, which writes into the views created here.
        initView(context);
    }

    /**
     * Builds a FrameLayout stack in draw order: a full-size background, then the horizontal
     * label/value row with a 30-pixel left margin, then the picture on top. The row and the
     * picture start GONE, so nothing shows until setItemContent chooses one. The annotation covers
     * the FILL_PARENT constant.
     */
    @SuppressWarnings("deprecation")
    private void initView(Context context){

        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        // Transparent, so only an image loaded by setTellerBackground is visible behind the row.
        mBackground.setBackgroundColor(0);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        params.setMargins(30, 0, 0, 0);
        mTellerItemLayout = new LinearLayout(context);
        mTellerItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTellerItemLayout.setLayoutParams(params);
        mTellerItemLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        paramsImg.setMargins(0, 0, 0, 0);
        mTellerItemPicture = new ImageView(context);
        mTellerItemPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mTellerItemPicture.setLayoutParams(paramsImg);
        mTellerItemPicture.setVisibility(View.GONE);

        mTellerItemName = new TextView(context);
        // WRAP_CONTENT width puts the value right after the label in the row; full height with
        // CENTER_VERTICAL centres both texts vertically.
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTellerItemName.setLayoutParams(paramsItemName);
        mTellerItemName.setGravity(Gravity.CENTER_VERTICAL);

        mTellerItemValue = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mTellerItemValue.setLayoutParams(paramsItemValue);
        mTellerItemValue.setGravity(Gravity.CENTER_VERTICAL);
        mTellerItemLayout.addView(mTellerItemName);
        mTellerItemLayout.addView(mTellerItemValue);
        addView(mTellerItemLayout);
        addView(mTellerItemPicture);
    }

    /**
     * Case table. Logged out: with an infoType the label shows displayText and the value is empty;
     * without one the default tip image is shown. Logged in: without an infoType the stored photo
     * is shown, or the tip image if the photo string is empty. With an infoType, bindcontent
     * "name", "job" or "code" fills the value with that profile string, and "star" shows the star
     * count. Any other or null bindcontent applies the text styling but leaves visibility
     * unchanged.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;

        if (!Utils.getIsLogin(mPreferences)) {
            if (!TextUtils.isEmpty(element.getElementData().get("infoType"))) {
                setTextProp(element.getElementData());
                setItemContent(false, "", false, 0, false);//该项文本描述为infoType中的displayText
            }else{
                setItemContent(true, "", false, 0, true);
            }
        } else {

            if (TextUtils.isEmpty(element.getElementData().get("infoType"))) {
                // An empty photo string sets isDefault, so the tip image takes the photo's place.
                setItemContent(true, Utils.getPhoto(mPreferences), false, 0, TextUtils.isEmpty(Utils.getPhoto(mPreferences)));
            } else {
                setTextProp(element.getElementData());
                String type = "";
                // If the lookup throws, type stays "" and matches none of the branches below.
                try{
                    type = element.getElementData().get("bindcontent");
                }catch(Exception e){

                }

                if(type != null){
                    if(type.equals("name")){
                        setItemContent(false,Utils.getName(mPreferences),false,0,false);
                    }else if(type.equals("job")){
                        setItemContent(false, Utils.getJob(mPreferences), false, 0,false);
                    }else if(type.equals("code")){
                        setItemContent(false, Utils.getCode(mPreferences), false, 0,false);
                    }else if(type.equals("star")){
                        setItemContent(false,"",true,Utils.getStar(mPreferences), false);
                    }
                }
            }
        }
    }

    /**
     * Only the label receives displayText; the value view shares the colour and size. Colour falls
     * back to opaque white and size to 40 when the key is missing or cannot be parsed. The float
     * form of setTextSize uses scaled pixels, so "24.5" gives 24.5sp.
     */
    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        int textColor = 0xFFFFFFFF;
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
        mTellerItemName.setText(displayText);
        mTellerItemName.setTextColor(textColor);
        mTellerItemName.setTextSize(fontSize);
        mTellerItemValue.setTextColor(textColor);
        mTellerItemValue.setTextSize(fontSize);
    }

    /**
     * isImg chooses the picture view or the text row. value is either an encoded image string or
     * the display text. isStar and star are used only on the text path. isDefault, on the image
     * path, replaces value with the element's "tip" item.
     */
    public void setItemContent(boolean isImg, String value, boolean isStar, int star, boolean isDefault) {
        if (isImg) {
            if(isDefault){
                // With no tip item, or a tip with an empty src, all three views are hidden and the
                // method returns early.
                ItemData findItemData = Utils.findItemData("tip", this.element);
                if(findItemData == null){
                    mTellerItemLayout.setVisibility(View.GONE);
                    mBackground.setVisibility(View.GONE);
                    mTellerItemPicture.setVisibility(View.GONE);
                    return;
                }
                String src = findItemData.get("src");
                if(TextUtils.isEmpty(src)){
                    mTellerItemLayout.setVisibility(View.GONE);
                    mBackground.setVisibility(View.GONE);
                    mTellerItemPicture.setVisibility(View.GONE);
                    return;
                }
                // The path is the data provider's file prefix plus src. If the file does not
                // exist, nothing is loaded, and the picture view is still made visible below with
                // whatever it held before.
                String url = this.element.getDataProvider().getFilePrefix() + src;
                File file = new File(url);
                if(file.exists()){
                    Picasso.get().load(file).into(mTellerItemPicture);
                }
            }else{
                try {
                    // A decode failure is printed and logged, and the picture view is still shown
                    // below.
                    mImageBitmap = Utils.stringToBitmap(value);
                    mTellerItemPicture.setImageBitmap(mImageBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
            mTellerItemLayout.setVisibility(View.GONE);
            mBackground.setVisibility(View.GONE);
            mTellerItemPicture.setVisibility(View.VISIBLE);
        } else {
            mTellerItemPicture.setVisibility(View.GONE);
            mTellerItemLayout.setVisibility(View.VISIBLE);
            mBackground.setVisibility(View.VISIBLE);
            // The background is reloaded on every text display because the row and the background
            // are shown together.
            setTellerBackground(element);
            if (!isStar) {
                mTellerItemValue.setText(value);
            } else {
                // Builds one star character per point: star 3 gives "★★★", and zero or a negative
                // value gives an empty string.
                StringBuilder starBuider = new StringBuilder();
                for (int i = 0; i < star; i++) {
                    starBuider.append("★");
                }
                mTellerItemValue.setText(starBuider.toString());
                // Red replaces the colour set by setTextProp for the star value only.
                mTellerItemValue.setTextColor(Color.RED);
            }
        }

    }


    /**
     * An empty "background" key, or a file missing at prefix plus src, leaves mBackground as it
     * was.
     */
    private void setTellerBackground(Element element) {
        String src = element.getElementData().get("background");
        if (!TextUtils.isEmpty(src)) {
            String url = this.element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if(file.exists()){
                Picasso.get().load(file).into(mBackground);
            }
        }
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    /**
     * Only the state changes; doDraw still draws while paused, because it skips only STOPED.
     */
    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
    }
    /**
     * Last drawing cache captured by doDraw, kept so release can recycle it.
     */
    private Bitmap bitmap = null;
    @Override
    public void release() {
        try {
            if(mImageBitmap != null){
                mImageBitmap.recycle();
                mImageBitmap = null;
            }
            if(bitmap != null){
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
     * Starts as NONE; only STOPED suppresses doDraw.
     */
    State state = State.NONE;
    /**
     * Turns on the drawing cache for this view and for each visible child, takes the cache, and
     * draws it scaled into a rectangle at this view's window position, sized by its layout params.
     * For example, with the location at (100,50) and params of 300x80, the target is
     * (100,50)-(400,130); a cache of another size is stretched to fit. The caches are turned off
     * again after drawing.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try{
            if(state != State.STOPED){
                setDrawingCacheEnabled(true);
                if(mBackground.getVisibility() == View.VISIBLE){
                    mBackground.setDrawingCacheEnabled(true);
                }
                if (mTellerItemLayout.getVisibility() == View.VISIBLE) {
                    mTellerItemLayout.setDrawingCacheEnabled(true);
                }
                if (mTellerItemPicture.getVisibility() == View.VISIBLE) {
                    mTellerItemPicture.setDrawingCacheEnabled(true);
                }
                bitmap = getDrawingCache();
                if(bitmap != null){
                    ViewGroup.LayoutParams params = getLayoutParams();
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    Rect destRect = new Rect(location[0],
                            location[1],
                            location[0] + params.width ,
                            location[1] + params.height);
                    Rect srcRect = new Rect(0, 0,
                            bitmap.getWidth(),
                            bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                    setDrawingCacheEnabled(false);
                    if(mBackground.getVisibility() == View.VISIBLE){
                        mBackground.setDrawingCacheEnabled(false);
                    }
                    if (mTellerItemLayout.getVisibility() == View.VISIBLE) {
                        mTellerItemLayout.setDrawingCacheEnabled(false);
                    }
                    if (mTellerItemPicture.getVisibility() == View.VISIBLE) {
                        mTellerItemPicture.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch(Exception e){
            // Any failure is logged rather than passed on to the caller's draw pass.
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
