/*
 * Shows one configured element either as a name/value text row over an optional background image
 * or as a single picture. The choice depends on the element data and on the evaluator login state
 * kept in the "evaluate" shared preferences. setElement reads that state through EvaluatorHelper
 * and, when "infoType" is set, styles the labels with setTextProp. It then calls setItemContent,
 * which picks which of the three child views is visible and loads image files from the data
 * provider's file prefix with Picasso. play, pause and stop move the state field. doDraw copies
 * this view's drawing cache onto an outside canvas at its window position unless it is stopped,
 * and release recycles both held bitmaps and removes the children.
 */
package cn.renleno.www.player.components.component.hospital;

import android.annotation.SuppressLint;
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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.EvaluatorHelper;
import cn.renleno.www.player.utils.BitmapUtil;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 左右结构信息管控单元
 */
@SuppressLint("ViewConstructor")
public class TellerInfoItem extends BaseElementView {

    /**
     * Full-size FIT_XY image loaded from the "background" element property; visible only in text
     * mode.
     */
    private ImageView mBackground;
    /**
     * Horizontal row holding the name label followed by the value label; starts GONE and is shown
     * only in text mode.
     */
    private LinearLayout mTellerItemLayout;
    /**
     * Image-mode picture, filled either from a decoded photo string or from the "tip" item's file.
     */
    private ImageView mTellerItemPicture;
    private TextView mTellerItemName;
    private TextView mTellerItemValue;
    /**
     * Bitmap decoded from the photo string in setItemContent, held so release can recycle it.
     */
    private Bitmap mImageBitmap;
    /**
     * Last drawing cache taken in doDraw, held so release can recycle it.
     */
    private Bitmap bitmap = null;
    /**
     * Set by play, pause and stop; doDraw draws nothing while it is STOPED.
     */
    State state = State.NONE;
    private Context mContext;
    /**
     * Source of the login flag, photo, name, job, code and star count read through
     * EvaluatorHelper.
     */
    private SharedPreferences mPreferences;

    public TellerInfoItem(Context context) {
        super(context);
        this.mContext = context;
        // Opened before setElement can run, because setElement reads the login state from it.
        mPreferences = context.getSharedPreferences("evaluate", Context.MODE_PRIVATE);
        initView(context);
    }

    /**
     * 初始化视图
     */
    @SuppressLint("ResourceType")
    private void initView(Context context) {
        // 初始化背景
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams paramsBackground = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsBackground.setMargins(0, 0, 0, 0);
        // The background is added first so the row and picture, added at the end of initView, draw
        // above it.
        this.addView(mBackground, paramsBackground);
        // 初始化左右视图
        FrameLayout.LayoutParams paramsLineId = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 30 px left margin indents the text row from the element's left edge.
        paramsLineId.setMargins(30, 0, 0, 0);
        mTellerItemLayout = new LinearLayout(context);
        mTellerItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTellerItemLayout.setLayoutParams(paramsLineId);
        // Both the row and the picture start hidden; setItemContent decides which one becomes
        // visible.
        mTellerItemLayout.setVisibility(View.GONE);

        // 初始化图片
        FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsImg.setMargins(0, 0, 0, 0);
        mTellerItemPicture = new ImageView(context);
        mTellerItemPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mTellerItemPicture.setLayoutParams(paramsImg);
        mTellerItemPicture.setVisibility(GONE);
        // 名称
        mTellerItemName = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTellerItemName.setLayoutParams(paramsItemName);
        mTellerItemName.setGravity(Gravity.CENTER_VERTICAL);

        // 内容
        mTellerItemValue = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        mTellerItemValue.setLayoutParams(paramsItemValue);
        mTellerItemValue.setGravity(Gravity.CENTER_VERTICAL);

        // Name is added before value, so the value appears to the right of the name.
        mTellerItemLayout.addView(mTellerItemName);
        mTellerItemLayout.addView(mTellerItemValue);

        this.addView(mTellerItemLayout);
        // The picture is the last child added, so it sits on top of the row and background.
        this.addView(mTellerItemPicture);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;

        // Four cases: logged out with infoType gives a styled label with an empty value; logged
        // out without infoType gives the default "tip" image; logged in without infoType gives the
        // stored photo; logged in with infoType gives a value chosen by "bindcontent".
        if (!EvaluatorHelper.getIsLogin(mPreferences)) {
            //显示默认设备名称
            if(!TextUtils.isEmpty(element.getElementData().get("infoType"))){
                setTextProp(element.getElementData());
                setItemContent(false, "", false, 0, false);
            }else{
                setItemContent(true, "", false, 0, true);
            }
        } else {
            if (TextUtils.isEmpty(element.getElementData().get("infoType"))) {
                // isDefault is true when the stored photo is empty, so setItemContent falls back
                // to the tip image instead of decoding an empty string.
                setItemContent(true, EvaluatorHelper.getPhoto(mPreferences), false, 0, TextUtils.isEmpty(EvaluatorHelper.getPhoto(mPreferences)));
            } else {
                setTextProp(element.getElementData());

                String type = "";
                try {
                    type = element.getElementData().get("bindcontent");
                } catch (Exception ignored) {

                }
                // A null or unrecognised bindcontent never calls setItemContent, so the children
                // keep whatever visibility they last had.
                if (type != null) {
                    if (type.equals("name")) {
                        setItemContent(false, EvaluatorHelper.getName(mPreferences), false, 0, false);
                    } else if (type.equals("job")) {
                        setItemContent(false, EvaluatorHelper.getJob(mPreferences), false, 0, false);
                    } else if (type.equals("code")) {
                        setItemContent(false, EvaluatorHelper.getCode(mPreferences), false, 0, false);
                    } else if (type.equals("star")) {
                        // For "star" the value text is ignored and only the stored star count is
                        // passed.
                        setItemContent(false, "", true, EvaluatorHelper.getStar(mPreferences),false);
                    }
                }
            }
        }
    }

    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        // If textColor or fontSize is missing or cannot be parsed, the catch keeps white and 40
        // respectively.
        int textColor = Color.WHITE;
        float mFontSize = 40.0F;
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            mFontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        mTellerItemName.setText(displayText);
        mTellerItemName.setTextColor(textColor);
        // setTextSize(float) uses scaled-pixel units, and the value label shares the name label's
        // colour and size.
        mTellerItemName.setTextSize(mFontSize);
        mTellerItemValue.setTextColor(textColor);
        mTellerItemValue.setTextSize(mFontSize);
    }

    /**
     * isImg selects image mode, where isDefault chooses the tip item's file over decoding value as
     * a bitmap string; in text mode isStar shows star repeated as ★ characters instead of value.
     */
    public void setItemContent(boolean isImg, String value, boolean isStar, int star,boolean isDefault) {
        if (isImg) {//显示图片
            if(isDefault){
                ItemData findItemData = ElementHelper.findItemData("tip", element);
                // A missing tip item or an empty src hides all three children, leaving the element
                // blank.
                if (findItemData == null) {
                    mTellerItemLayout.setVisibility(View.GONE);
                    mBackground.setVisibility(View.GONE);
                    mTellerItemPicture.setVisibility(View.GONE);
                    return;
                }
                String src = findItemData.get("src");
                if (TextUtils.isEmpty(src)) {
                    mTellerItemLayout.setVisibility(View.GONE);
                    mBackground.setVisibility(View.GONE);
                    mTellerItemPicture.setVisibility(View.GONE);
                    return;
                }
                // The path is the prefix with src appended, e.g. prefix "/data/p/" and src
                // "tip.png" give "/data/p/tip.png".
                String url = this.element.getDataProvider().getFilePrefix() + src;
                File file = new File(url);
                // When the file is absent nothing is loaded, but the picture view is still made
                // visible below with its previous image.
                if (file.exists()) {
                    Picasso.get().load(file).into(mTellerItemPicture);
                }
            }else{
                try {
                    // A decode failure is logged, and the picture is still made visible with its
                    // previous image.
                    mImageBitmap = BitmapUtil.stringToBitmap(value);
                    final Bitmap bitmap = mImageBitmap;
                    mTellerItemPicture.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            mTellerItemLayout.setVisibility(View.GONE);
            mBackground.setVisibility(GONE);
            mTellerItemPicture.setVisibility(View.VISIBLE);
        } else {

            mTellerItemPicture.setVisibility(GONE);
            mTellerItemLayout.setVisibility(View.VISIBLE);
            mBackground.setVisibility(View.VISIBLE);

            // The background is reloaded each time text mode is entered; an empty "background"
            // value leaves the current image in place.
            setTellerBackground(element);;

            // 显示文字
            if (!isStar) {
                mTellerItemValue.setText(value);
            } else {
                StringBuilder starBuider = new StringBuilder();
                // A star count of zero or less gives empty text; e.g. star 3 gives "★★★".
                for (int i = 0; i < star; i++) {
                    starBuider.append("★");
                }
                mTellerItemValue.setText(starBuider.toString());
                // The red colour stays on the value label until a later setTextProp call restores
                // the configured colour.
                mTellerItemValue.setTextColor(Color.RED);
            }
        }
    }

    private void setTellerBackground(Element element) {
        String src = element.getElementData().get("background");
        if (TextUtils.isEmpty(src)) {
            return;
        }

        String url = this.element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (file.exists()) {
            Picasso.get().load(file).into(mBackground);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void play() {
        // play shows the view and stop hides it, in addition to moving the state.
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Both bitmaps are nulled after recycling so a second release does not recycle them again.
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
    public void doDraw(Canvas canvas) {
        // Drawing is skipped after stop, or when no drawing cache could be built.
        Paint paint = new Paint();
        try {
            if (state == State.STOPED) {
                return;
            }
            // The cache is turned on for this view and each visible child before getDrawingCache
            // and turned off again after drawing, so each call captures the current content.
            this.setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == VISIBLE) {
                mBackground.setDrawingCacheEnabled(true);
            }
            if (mTellerItemLayout.getVisibility() == VISIBLE) {
                mTellerItemLayout.setDrawingCacheEnabled(true);
            }
            if (mTellerItemPicture.getVisibility() == VISIBLE) {
                mTellerItemPicture.setDrawingCacheEnabled(true);
            }
            // Kept in the field rather than a local so release can recycle it.
            bitmap = this.getDrawingCache();

            if (bitmap == null) {
                return;
            }
            ViewGroup.LayoutParams p = getLayoutParams();
            int[] xy = new int[2];
            getLocationInWindow(xy);
            // The destination is sized from the layout params at the window position; e.g. at
            // (100,50) with 400×80 it is (100,50,500,130), and the whole cache is scaled into it.
            Rect freeRect = new Rect(xy[0], xy[1], xy[0] + p.width, xy[1] + p.height);
            Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, sourceRect, freeRect, paint);
            this.setDrawingCacheEnabled(false);

            if (mBackground.getVisibility() == VISIBLE) {
                mBackground.setDrawingCacheEnabled(false);
            }
            if (mTellerItemLayout.getVisibility() == VISIBLE) {
                mTellerItemLayout.setDrawingCacheEnabled(false);
            }
            if (mTellerItemPicture.getVisibility() == VISIBLE) {
                mTellerItemPicture.setDrawingCacheEnabled(false);
            }

        } catch (Exception e) {
            // Any failure while capturing or drawing is only logged, so the frame simply lacks
            // this element.
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
}
