/*
 * One cell of the shift panel that shows either an image or a line of text over an optional
 * background. setElement reads style flags and alignment from the element data. It then chooses
 * image mode when the type key is empty or equals the image type literal, and text mode otherwise,
 * which also applies colour and size. The parent ShiftInfo later calls setItemContent with fetched
 * values. Each mode switches the visibility of the background, text row and picture views, and
 * doDraw copies the view's drawing cache onto a supplied canvas unless stopped.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.BaseUtils;

import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftInfoItem extends BaseElementView {
    /**
     * Element-data key that chooses image or text mode. ShiftInfo reads it with the same rule.
     */
    public static final String INFO_ITEM_TYPE = "shiftinfoType";
    /**
     * Snapshot taken in doDraw, recycled in release.
     */
    private Bitmap bitmap = null;
    State state = State.NONE;

    private ImageView mTellerItemPicture;
    private TextView mTellerItemName;
    private TextView mTellerItemValue;

    private LinearLayout mTellerItemLayout;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * Text-row alignment, replaced by the element's position value in parseElementData.
     */
    private String position = "left";
    private ImageView mBackground;
    /**
     * Bitmap decoded from a string value in setItemContent, kept so release can recycle it.
     */
    private Bitmap mImageBitmap;
    private Context mContext;
    public ShiftInfoItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * FrameLayout draws children in insertion order, so the background sits under the text row,
     * and the picture sits on top. The row and the picture start GONE until setItemContent picks a
     * mode.
     */
    private void initView(Context context) {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(0);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mTellerItemLayout = new LinearLayout(context);
        mTellerItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTellerItemLayout.setLayoutParams(params);
        mTellerItemLayout.setVisibility(GONE);
        FrameLayout.LayoutParams paramsImg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsImg.setMargins(0, 0, 0, 0);
        mTellerItemPicture = new ImageView(context);
        // CENTER_INSIDE shrinks large images to fit without cropping and never enlarges small
        // ones.
        mTellerItemPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mTellerItemPicture.setLayoutParams(paramsImg);
        mTellerItemPicture.setVisibility(GONE);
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
        addView(mTellerItemLayout);
        addView(mTellerItemPicture);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        parseElementData();
        // Image mode with isDefault true shows the element's tip image. Text mode applies colour
        // and size first, then shows an empty value next to the label.
        if (TextUtils.isEmpty(element.getElementData().get(INFO_ITEM_TYPE)) || element.getElementData().get(INFO_ITEM_TYPE).equals("图片")) {
            setItemContent(true,"",false,0,true);
        }else {
            setTextProp(element.getElementData());
            setItemContent(false,"",false,0,false);
        }
    }

    private void setTextProp(ElementData elementData) {
        // displayText becomes the fixed label, and mTellerItemValue holds the bound data beside
        // it.
        String displayText = elementData.get("displayText");
        // Falls back to white and size 40 when parsing fails. TextView.setTextSize(float) takes sp
        // units.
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
        mTellerItemName.setText(displayText);
        mTellerItemName.setTextColor(textColor);
        mTellerItemName.setTextSize(fontSize);
        mTellerItemValue.setTextColor(textColor);
        mTellerItemValue.setTextSize(fontSize);
    }

    /**
     * Only isImg, value and isDefault affect what is shown.
     */
    public void setItemContent(boolean isImg, String value, boolean isStar, int star,boolean isDefault) {
        if (isImg) {
            if (isDefault){
                // The tip image comes from the element's item data under key "tip". If there is
                // none, the method returns without changing any visibility.
                ItemData findItemData = BaseUtils.findItemData("tip", element);
                if (findItemData == null) {
                    return;
                }
                String src = findItemData.get("src");
                // An empty tip src hides all three child views.
                if (TextUtils.isEmpty(src)) {
                    mTellerItemLayout.setVisibility(GONE);
                    mBackground.setVisibility(GONE);
                    mTellerItemPicture.setVisibility(GONE);
                    return;
                }
                String url = element.getDataProvider().getFilePrefix() + src;
                File file = new File(url);
                // If the file is missing, the picture keeps its previous image but is still made
                // visible below.
                if (file.exists()) {
                    Picasso.get().load(file).into(mTellerItemPicture);
                }
            }else {
                try {
                    // value is turned into a bitmap by BaseUtils.stringToBitmap. If that throws,
                    // the error is logged and the picture is still made visible.
                    Bitmap bitmap = BaseUtils.stringToBitmap(value);
                    this.mImageBitmap = bitmap;
                    mTellerItemPicture.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            mTellerItemLayout.setVisibility(GONE);
            mBackground.setVisibility(GONE);
            mTellerItemPicture.setVisibility(VISIBLE);
        } else {
            mTellerItemPicture.setVisibility(GONE);
            mTellerItemLayout.setVisibility(VISIBLE);
            mBackground.setVisibility(VISIBLE);
            setTellerBackground(element);
            // Turns a literal backslash followed by n (two characters) into a real newline; the
            // regex "\\\\n" matches exactly that pair. Example: a value holding A, backslash, n, B
            // shows as two lines.
            if (value.contains("\\n")){
                value = value.replaceAll("\\\\n","\n");
            }
            // Replaces the literal six-character sequence backslash-u3000 with the app's
            // blank_space string resource.
            if (value.contains("\\u3000")){
                value = value.replaceAll("\\\\u3000",mContext.getString(R.string.blank_space));
            }
            mTellerItemValue.setText(value);
        }
    }

    /**
     * Like setItemContent, but an image value is passed to Picasso as a path or URL rather than
     * decoded, and text gets no unescaping.
     */
    public void setClassItemContent(boolean isImg, String value) {
        if (isImg) {
            try {
               Picasso.get().load(value).into(mTellerItemPicture);
            } catch (Exception e) {
                e.printStackTrace();
                PlayerLogWriter.getLogWriter().log(e);
            }
            mTellerItemLayout.setVisibility(GONE);
            mBackground.setVisibility(GONE);
            mTellerItemPicture.setVisibility(VISIBLE);
        } else {
            mTellerItemPicture.setVisibility(GONE);
            mTellerItemLayout.setVisibility(VISIBLE);
            mBackground.setVisibility(VISIBLE);
            setTellerBackground(element);
            mTellerItemValue.setText(value);
        }
    }

    /**
     * Same rules as ShiftInfo's background loader: first array entry's src, optional colour, and
     * the file must exist under the element's file prefix.
     */
    private void setTellerBackground(Element element) {
        String data = element.getElementData().get("backgroundItem");
        String src = null;
        try {
            JSONArray jsonArray = new JSONArray(data);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            src = jsonObject.getString("src");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(src)) {
            return;
        }
        String url = this.element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (!file.exists()) {
            return;
        }
        Picasso.get().load(file).into(mBackground);
    }

    private void parseElementData() {
        ElementData elementData = element.getElementData();

        try {
            // Boolean.parseBoolean gives false for null or any text other than "true" in any case.
            // If position comes back null, equalsIgnoreCase below throws, and the catch leaves the
            // row's gravity unset.
            bold = Boolean.parseBoolean(elementData.get("bold"));
            italic = Boolean.parseBoolean(elementData.get("italic"));
            underline = Boolean.parseBoolean(elementData.get("underline"));
            strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
            position = elementData.get("position");
        } catch (Exception e) {
        }
        try {
            Typeface typeface = Typeface.SANS_SERIF;
            // Starts from SANS_SERIF's own style and ORs in the flags. Bold plus italic gives BOLD
            // | ITALIC, which is BOLD_ITALIC (3).
            int textStyle = typeface.getStyle();
            if (bold) {
                textStyle |= Typeface.BOLD;
            }
            // 是否斜体
            if (italic) {
                textStyle |= Typeface.ITALIC;
            }
            mTellerItemName.setTypeface(Typeface.create(typeface, textStyle));
            // Underline and strikethrough are paint flags, not typeface styles, so they are set on
            // each TextView's paint.
            mTellerItemName.getPaint().setUnderlineText(underline);
            mTellerItemName.getPaint().setStrikeThruText(strikeout);
            mTellerItemValue.setTypeface(Typeface.create(typeface, textStyle));
            mTellerItemValue.getPaint().setUnderlineText(underline);
            mTellerItemValue.getPaint().setStrikeThruText(strikeout);
            // 根据居中方式设置
            if (position.equalsIgnoreCase("center")) {
                mTellerItemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position.equalsIgnoreCase("right")) {
                mTellerItemLayout.setGravity(Gravity.RIGHT);
            } else {
                mTellerItemLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        // Only shows the view and marks it PLAYING; the content comes from setElement and
        // setItemContent.
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            // mImageBitmap comes from setItemContent and bitmap from doDraw; both are recycled and
            // cleared here.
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
            if (state == State.STOPED) {
                return;
            }
            // The drawing cache is enabled on this view and on its visible children only for the
            // snapshot, then disabled again below.
            setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == VISIBLE) {
                mBackground.setDrawingCacheEnabled(true);
            }
            if (mTellerItemLayout.getVisibility() == VISIBLE) {
                mTellerItemLayout.setDrawingCacheEnabled(true);
            }
            if (mTellerItemPicture.getVisibility() == VISIBLE) {
                mTellerItemPicture.setDrawingCacheEnabled(true);
            }
            bitmap = getDrawingCache();
            if (bitmap == null) return;
            ViewGroup.LayoutParams params = getLayoutParams();
            int location[] = new int[2];
            this.getLocationInWindow(location);
            // The whole cache bitmap is scaled into a rectangle at the view's window position,
            // sized by its layout params.
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());

            setDrawingCacheEnabled(false);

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
            PlayerLogWriter.getLogWriter().log(e);
        }

    }
}
