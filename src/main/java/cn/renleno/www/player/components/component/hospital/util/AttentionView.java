/*
 * Shows an attention notice as a vertical layout with an optional picture above a text label.
 * setElement applies the font size and colour from element data and loads the picture from the
 * item whose state is "tip". changeAttention posts an EvaluateModel to a handler, which then sets
 * the shown text, queues the spoken text and toggles the picture. play, pause and stop only track
 * state and visibility. doDraw copies the view's drawing cache onto the given canvas at the view's
 * window position unless stopped. release drops pending messages and nulls the handler, after
 * which changeAttention does nothing.
 */
package cn.renleno.www.player.components.component.hospital.util;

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
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AttentionView extends BaseElementView {
    private Context mContext;
    private LinearLayout mContentLayout;//注意事项显示布局
    private TextView mTextView;//注意事项显示文字
    private ImageView mImageView;//注意事项显示图片
    private Bitmap bitmap=null;
    State state=State.NONE;
    private int voiceNumberTime = 1; //语音播放次数
    private int voiceNumberTimeSpan = 1000;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the view. Only what 0 is handled, and its obj must be an EvaluateModel; any other
     * code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                EvaluateModel evaluateModel = (EvaluateModel) msg.obj;
                String showText = evaluateModel.getShowtext();
                mTextView.setText(showText);
                String speakText = evaluateModel.getSoundtext();
                setSpeakText(speakText);
                int showPhoto=evaluateModel.getShowphoto();
                setPicture(showPhoto);

            }
        }
    };

    private void setSpeakText(String speakText) {
        QueueCallUtilFactory.getInstance().addAndStartSpeak(speakText);
    }

    /**
     * 0 hides the picture and centres the text, and 1 shows the picture and moves the text to
     * top-centre. Any other value leaves both as they were.
     */
    private void setPicture(int showPhoto) {
        switch (showPhoto){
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

    public AttentionView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * Both children get 0 height with weights 2 and 1, so a shown picture takes two thirds of the
     * height. For example, 300 px of content gives 200 px of picture and 100 px of text. The
     * picture starts hidden until setPicture(1).
     */
    private void initView() {
        mContentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams contentlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentlp.setMargins(0,0,0,0);
        mContentLayout.setGravity(Gravity.CENTER);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mImageView = new ImageView(mContext);
        LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 2);
        mImageView.setVisibility(View.GONE);
        mContentLayout.addView(mImageView, imagelp);
        mTextView = new TextView(mContext);
        LinearLayout.LayoutParams labellp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
        mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mContentLayout.addView(mTextView, labellp);
        addView(mContentLayout, contentlp);
    }

    @Override
    public void setElement(Element element) {
        // super.setElement must come first, because setImageViewSrc and findItemData read the
        // inherited element field it sets.
        super.setElement(element);
        ElementData elementData = element.getElementData();
        setTextProp(elementData);
        setImageViewSrc();
    }

    /**
     * The path is the data provider's file prefix plus the item's "src". The method returns
     * quietly when the tip item, its src or the file is missing, which leaves the image empty.
     * Picasso loads the file asynchronously into the image view.
     */
    private void setImageViewSrc() {
        ItemData itemData=findItemData("tip");
        if(itemData==null) return;
        String src=itemData.get("src");
        if(TextUtils.isEmpty(src)) return;
        String srcPath=element.getDataProvider().getFilePrefix() +src;
        File imgFile=new File(srcPath);
        if(!imgFile.exists()) return;
        Picasso.get().load(imgFile).into(mImageView);
    }

    /**
     * Each property falls back on its own: a missing or unparsable fontSize keeps 40 and is
     * logged, and a bad textColor keeps white. setTextSize(float) takes the size in sp.
     */
    private void setTextProp(ElementData elementData) {
        //字体大小
        float fontSize = 40f;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        //字体颜色
        int foreColor = Color.WHITE;
        try {
            foreColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        mTextView.setTextSize(fontSize);
        mTextView.setTextColor(foreColor);
    }

    /**
     * 根据state，寻找指定item
     */
    public ItemData findItemData(String state){
        // Returns the first item whose "state" equals the argument, ignoring case, and skips items
        // with no state. It returns null when the element has no item list or nothing matches. The
        // String parameter hides the State field of the same name.
        List<ItemData> resultList=element.getElementData().getItems();
        if(resultList==null) return null;
        for (int i = 0; i < resultList.size(); i++) {
            ItemData itemData=resultList.get(i);
            String state2=itemData.get("state");
            if(state2==null) continue;
            if(state2.equalsIgnoreCase(state)){
                return itemData;
            }
        }
        return null;
    }

    /**
     * Posting through the handler lets callers on any thread reach the views on the handler's
     * thread. Once release has nulled the handler, this returns without effect.
     */
    public void changeAttention(EvaluateModel evaluateModel) {
        if (mHandler == null) return;
        Message message=mHandler.obtainMessage(0,evaluateModel);
        message.sendToTarget();
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state=State.PLAYING;
    }

    @Override
    public void pause() {
        state=State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        state=State.STOPED;
    }

    /**
     * A null token removes every pending callback and message, so no queued change touches the
     * views after they are removed.
     */
    @Override
    public void release() {
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
        try {
            if(bitmap!=null) {
                bitmap.recycle();
                bitmap = null;
            }
            this.removeAllViews();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Nothing is drawn once stop has set STOPED; paused or playing views still draw.
        if(state==State.STOPED) return;
        try {
            this.setDrawingCacheEnabled(true);
            if(mContentLayout.getVisibility()==View.VISIBLE) {
                mContentLayout.setDrawingCacheEnabled(true);
            }
            this.bitmap=this.getDrawingCache();
            if(bitmap!=null){
                // The destination starts at the view's window location and uses the layout-param
                // size. For example, location (100,50) with 400x300 gives (100,50,500,350). The
                // whole cached bitmap is scaled into that rectangle.
                ViewGroup.LayoutParams lp=this.getLayoutParams();
                int[] location=new int[2];
                this.getLocationInWindow(location);
                Rect destRect=new Rect(location[0],
                        location[1],
                        location[0]+lp.width,
                        location[1]+lp.height);
                Rect srcRect=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                canvas.drawBitmap(bitmap,srcRect,destRect,new Paint());
                // Caching is switched back off only after a bitmap was drawn. Exceptions anywhere
                // are logged, and that frame is skipped.
                this.setDrawingCacheEnabled(false);
                if(mContentLayout.getVisibility()==View.VISIBLE) {
                    mContentLayout.setDrawingCacheEnabled(false);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
}
