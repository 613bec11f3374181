/*
 * A vertical image-over-text panel that shows one attention message at a time. setElement applies
 * font size and color from the element data and loads the picture of the item whose state is
 * "tip". changeAttention then posts a model to mHandler, which sets the shown text, queues the
 * sound text for speech, and shows or hides the picture. play, pause and stop only change
 * visibility and the state that doDraw checks, and doDraw copies the view's drawing cache onto a
 * canvas supplied by the caller.
 */
package cn.renleno.www.player.components.component.government;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AttentionView extends BaseElementView {
    private Context mContext;
    private LinearLayout mContentLayout;
    private ImageView mImageView;
    private TextView mTextView;


    private Bitmap bitmap = null;
    /**
     * Read by doDraw, where only STOPED suppresses drawing, so a paused view still draws.
     */
    State state = State.NONE;
    private int voiceNumberTime = 1;
    private int voiceNumberTimeSpan = 1000;

    //region handler 更换页面内容
    private Handler mHandler = new Handler() {
        // The handler was built with the no-argument constructor, so it runs on the looper of the
        // thread that created this view. changeAttention hands models over through it instead of
        // touching the child views directly.
        public void handleMessage(Message msg) {
            // Code 0 is the only message handled, and it carries an EvaluateModel_Government in
            // obj.
            if (msg.what == 0) {
                EvaluateModel_Government evaluateModel = (EvaluateModel_Government) msg.obj;
                String showText = evaluateModel.getShowtext();
                mTextView.setText(showText);
                //语音提示
                String speakText = evaluateModel.getSoundtext();
                setSpeakText(speakText);
                //设置图片
                setPicture(evaluateModel.getShowphoto());
            }

        }
    };
    //endregion


    //region 构造函数
    public AttentionView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    //endregion


    //region 获取关注音频语音内容并且添加到语音列表
    private void setSpeakText(String text) {
        QueueCallUtilFactory.getInstance().addAndStartSpeak(text);
    }
    //endregion

    //region 设置图片是否显示
    private void setPicture(int showPhoto) {
        // 0 hides the picture so the text centers in the whole panel, and 1 shows the picture
        // above top-aligned text. Any other value leaves both as they are.
        switch (showPhoto) {
            case 0:
                mImageView.setVisibility(View.GONE);
                mTextView.setGravity(Gravity.CENTER);
                break;
            case 1:
                mImageView.setVisibility(View.VISIBLE);
                mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
        }
    }
    //endregion

    //region 初始化view ，包括关注布局、图片、文字（关注内容）

    private void initView() {
        // Only the outer LinearLayout gets layout params at the end of this method; the children
        // get theirs here as they are added.
        mContentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(0, 0, 0, 0);
        mContentLayout.setGravity(Gravity.CENTER);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);

        mImageView = new ImageView(mContext);
        // Height 0 with weight 2, against the text's weight 1, gives the picture two thirds of the
        // height and the text one third while both are visible. The picture starts GONE, so the
        // text fills the panel until a model asks for the image.
        LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 2);
        mImageView.setVisibility(View.GONE);
        mContentLayout.addView(mImageView, iParams);

        mTextView = new TextView(mContext);
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
        mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mContentLayout.addView(mTextView, tParams);

        addView(mContentLayout, contentParams);
    }
    //endregion

    //region 设置element，包括element显示的文字样式（文字大小、颜色）、显示内容的图片
    public void setElement(Element element) {
        // super.setElement must run first, because setImageViewSrc reaches the element through
        // findItemData.
        super.setElement(element);
        ElementData elementData = element.getElementData();
        setTextProp(elementData);
        setImageViewSrc();
    }
    //endregion

    //region 设置图片
    private void setImageViewSrc() {
        // The picture comes from the item whose state is "tip". A missing item, an empty src, or a
        // file absent under the provider's prefix leaves the ImageView unchanged.
        ItemData item = findItemData("tip");
        if (item == null)
            return;

        String src = item.get("src");
        if (TextUtils.isEmpty(src))
            return;

        String url = "";
        url = element.getDataProvider().getFilePrefix() + src;

        File file = new File(url);
        if (!file.exists())
            return;


        // Picasso loads the file asynchronously and sets it on mImageView when it is ready.
        Picasso.get().load(file).into(mImageView);
    }
    //endregion

    //region 设置关注内容文本属性（字体大小、文本颜色）
    private void setTextProp(ElementData elementData) {
        // Defaults are 40 and opaque white. Each value is parsed on its own, so a missing or bad
        // color keeps white while a valid fontSize still applies; each failure is only logged.
        float fontSize = 40f;
        int foreColor = 0xffffffff;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            foreColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        // TextView.setTextSize(float) treats the value as scaled pixels.
        mTextView.setTextSize(fontSize);
        mTextView.setTextColor(foreColor);
    }
    //endregion

    //region 查找关注内容
    public ItemData findItemData(String stateValue) {
        // Returns the first item whose state matches case-insensitively and skips items that have
        // no state. A null list or no match gives null.
        List<ItemData> items = element.getElementData().getItems();
        if (items == null)
            return null;

        for (int i = 0; i < items.size(); i++) {
            ItemData item = items.get(i);
            String state = item.get("state");
            if (state == null)
                continue;

            if (state.equalsIgnoreCase(stateValue))
                return item;
        }

        return null;
    }
    //endregion

    //region 更新关注内容
    public void changeAttention(EvaluateModel_Government model) {
        // Only posts the model; the text, speech and picture change later, on the handler's
        // thread.
        final Message message = mHandler.obtainMessage(0, model);
        message.sendToTarget();
    }
    //endregion


    //region 播放方法，设置可见，切换状态
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }
    //endregion

    //region 暂停方法，切换状态
    @Override
    public void pause() {
        state = State.PAUSED;
    }
    //endregion

    //region 停止方法，设置不可见，切换状态
    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
    }
    //endregion

    //region 释放方法，释放资源
    @Override
    public void release() {
        //移除语音任务
        QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);

        // Dropping queued messages keeps a pending model from updating views that removeAllViews
        // is about to detach.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region 设置最上层
    @Override
    public boolean topMost() {
        return true;
    }
    //endregion

    //region 视图绘制方法
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED)
                return;

            // The drawing cache is enabled only while this frame is copied, and it is switched off
            // again after drawBitmap.
            setDrawingCacheEnabled(true);
            if (mContentLayout.getVisibility() == View.VISIBLE)
                mContentLayout.setDrawingCacheEnabled(true);

            bitmap = getDrawingCache();
            if (bitmap != null) {
                ViewGroup.LayoutParams params = getLayoutParams();
                int[] l = new int[2];
                getLocationInWindow(l);
                // The cached bitmap is scaled into a rect at this view's window position, sized by
                // its layout params, so the copy lands where the view itself sits.
                Rect destRc = new Rect(l[0], l[1],
                        l[0] + params.width,
                        l[1] + params.height);
                Rect srcRc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, srcRc, destRc, new Paint());

                setDrawingCacheEnabled(false);
                if (mContentLayout.getVisibility() == View.VISIBLE)
                    mContentLayout.setDrawingCacheEnabled(false);
            }

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
    //endregion

}
