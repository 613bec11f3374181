/*
 * Shows an evaluation prompt made of text, an optional image above it and spoken audio.
 * changeAttention posts the model to mHandler, whose handler sets the text, queues the speech
 * through ttsUtil and shows or hides the image from the model's photo flag. setElement applies the
 * font size, text colour and "tip" image taken from the element's data. play, pause and stop only
 * change state and visibility. doDraw copies the view's drawing cache onto an external canvas at
 * the view's window position, except when the view is stopped. After release, mHandler is null, so
 * further changeAttention calls do nothing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.EvaluateTTSUtil;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AttentionView extends BaseElementView {
    private LinearLayout mContentLayout;
    private ImageView mImageView;
    private TextView mTextView;
    private Context mContext;
    private Bitmap bitmap = null;

    /**
     * Read by doDraw, which skips drawing only when the state is STOPED.
     */
    State state = State.NONE;
    //语音时间
    private EvaluateTTSUtil ttsUtil;
    private int voiceNumberTime = 1;
    private int voiceNumberTimeSpan = 1000;
    //消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled, which is the code changeAttention sends.
            switch (msg.what) {
                case 0:
                    EvaluateModel evaluateModel = (EvaluateModel) msg.obj;
                    String showText = evaluateModel.getShowtext();
                    mTextView.setText(showText);
                    String speakText = evaluateModel.getSoundtext();
                    setSpeakText(speakText);
                    setPicture(evaluateModel.getShowphoto());
                    break;
                default:
                    break;
            }
        }
    };

    //语音播报
    private void setSpeakText(String text) {
        // Each text is queued with voiceNumberTime and speaking is started immediately.
        if (ttsUtil != null) {
            ttsUtil.add(text, voiceNumberTime);
            ttsUtil.startSpeak();
        }
    }

    /**
     * Flag 0 hides the image and centres the text, and flag 1 shows the image and moves the text
     * to the top. Any other value leaves the current layout unchanged.
     */
    private void setPicture(int flag) {
        switch (flag) {
            case 0:
                mImageView.setVisibility(GONE);
                mTextView.setGravity(Gravity.CENTER);
                break;
            case 1:
                mImageView.setVisibility(VISIBLE);
                mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            default:
                break;
        }
    }

    public AttentionView(Context context) {
        super(context);
        mContext = context;
        //语音时间
        this.ttsUtil = new EvaluateTTSUtil(context, voiceNumberTimeSpan, true);
        // Must run before setElement, because setTextProp and setImageViewSrc write into the views
        // created here.
        this.initView();


    }

    private void initView() {

        mContentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        mContentLayout.setGravity(Gravity.CENTER);
        // Orientation 1 is LinearLayout.VERTICAL, so the image sits above the text.
        mContentLayout.setOrientation(1);
        //初始化并设置mImageView布局
        mImageView = new ImageView(mContext);
        // A zero height with weights 2 (image) and 1 (text) gives the image two thirds of the
        // height when visible. While it is GONE, the text takes all of it.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 2);
        mImageView.setVisibility(GONE);
        mContentLayout.addView(mImageView, layoutParams2);
        //初始化并设置mTextView布局
        mTextView = new TextView(mContext);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
        mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mContentLayout.addView(mTextView, layoutParams3);
        //将布局添加到窗口容器中
        addView(mContentLayout, layoutParams);


    }

    @Override
    public void setElement(Element element) {

        // Must run first so that this.element is set before findItemData reads its items.
        super.setElement(element);
        ElementData elementData = element.getElementData();
        //初始化数据
        this.setTextProp(elementData);
        this.setImageViewSrc();
    }

    private void setImageViewSrc() {
        // The image comes from the first item whose state is "tip". It is loaded only when the
        // file exists under the data provider's file prefix, otherwise the ImageView stays empty.
        ItemData item = this.findItemData("tip");
        if (item != null) {
            String src = item.get("src");
            if (!TextUtils.isEmpty(src)) {
                String path = element.getDataProvider().getFilePrefix() + src;
                File f = new File(path);
                if (f.exists()) {
                    Picasso.get().load(f).into(mImageView);
                }
            }
        }

    }

    private void setTextProp(ElementData elementData) {
        // Defaults of 40 and white remain when a value is missing or unparsable. Each failure is
        // logged separately, so one bad value does not discard the other.
        float fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        int foreColor = Color.WHITE;
        try {
            foreColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // setTextSize with a single argument interprets the value as scaled pixels.
        mTextView.setTextSize(fontSize);
        mTextView.setTextColor(foreColor);
    }

    /**
     * Returns the first item whose "state" matches state_v, ignoring case. Returns null when the
     * item list is null or nothing matches.
     */
    public ItemData findItemData(String state_v) {
        ItemData itemData = null;
        List<ItemData> itemDatas = this.element.getElementData().getItems();
        if (itemDatas != null) {
            for (int i = 0; i < itemDatas.size(); i++) {
                ItemData data = itemDatas.get(i);
                String state = data.get("state"); // 获取状态参数
                if (state != null && state.equalsIgnoreCase(state_v)) {
                    itemData = data;
                    break;
                }
            }
        }
        return itemData;
    }

    //添加数据
    public void changeAttention(EvaluateModel evaluateModel) {
        if (mHandler != null) {
            Message message = this.mHandler
                    .obtainMessage(0, evaluateModel);
            message.sendToTarget();
        }
    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        this.state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Only the state changes. The view stays visible and doDraw keeps drawing it.
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(GONE);
        this.state = State.STOPED;
    }

    @Override
    public void release() {
        // Order: speech is shut down first, then pending messages are dropped and the handler is
        // nulled so no queued update runs against removed views, then the cached bitmap is
        // recycled and the children are removed.
        if(ttsUtil!=null)
        {
            ttsUtil.shutdown();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            this.removeAllViews();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public boolean topMost() {
        // Always true for this view.
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (this.state != State.STOPED) {
                // The drawing cache is turned on only for this copy and turned off again after the
                // bitmap is drawn.
                this.setDrawingCacheEnabled(true);
                if (mContentLayout.getVisibility() == VISIBLE) {
                    mContentLayout.setDrawingCacheEnabled(true);
                }
                bitmap = this.getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                    int[] location = new int[2];
                    this.getLocationInWindow(location);
                    // The target is placed at the view's position in its window and sized by its
                    // layout params width and height, not by the bitmap size, so the cached bitmap
                    // is stretched to fit.
                    Rect targetRect = new Rect(location[0], location[1], location[0] + layoutParams.width,
                            location[1] + layoutParams.height);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, targetRect, new Paint());
                    this.setDrawingCacheEnabled(false);
                    if (mContentLayout.getVisibility() == VISIBLE) {
                        mContentLayout.setDrawingCacheEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
