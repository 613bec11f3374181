/*
 * Shows an image above a caption and reports each click on the view to a registered callback,
 * passing the bound Element. setElement reads the caption's text, colour and size from the element
 * data and loads the "begin" image through Utils. The view starts hidden, and only show() makes it
 * visible, while stop() hides it again. play and pause only record the state. Unless stopped,
 * doDraw copies the view's drawing cache into a canvas passed in by the caller. release recycles
 * any cached bitmap and drops the child views.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

public class EvaluateButton extends BaseElementView  implements View.OnClickListener {
    private Context mContext;
    private LinearLayout mContentLayout;
    private ImageView mImageView;
    private TextView  mTextView;
    /**
     * Set through setEvaluateCallback; while it is null, clicks do nothing.
     */
    private IEvaluateCallBack mEvaluateCallBack;
    public EvaluateButton(Context context) {
        super(context);
        mContext=context;
        initView();
        this.setOnClickListener(this);       // 鼠标点击事件
    }
    public void setEvaluateCallback(IEvaluateCallBack callback){
        mEvaluateCallBack=callback;
    }
    private void initView() {
        mContentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams contentParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(0, 0, 0, 0);
        mContentLayout.setGravity(Gravity.CENTER);
        // The content fills the button and stacks the image over the caption, both centred.
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mImageView = new ImageView(mContext);
        // A height of 0 with weight 2, against the caption's weight 1, gives the image two thirds
        // of the content height; a 90 px content area splits into 60 px of image and 30 px of
        // caption.
        LinearLayout.LayoutParams iParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 2);
        mContentLayout.addView(mImageView, iParams);

        mTextView = new TextView(mContext);
        LinearLayout.LayoutParams tParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
        mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mContentLayout.addView(mTextView,tParams);

        addView(mContentLayout,  contentParams);
        // Hidden from construction; show() is the only method here that makes it visible again.
        setVisibility(View.GONE);
    }
    @Override
    public void setElement(Element element){
        super.setElement(element);
        // This is the element that onClick later hands to the callback.
        this.element  =  element;
        setTextProp(element.getElementData());
        Utils.setImageViewSrc("begin",element ,mContext,mImageView);
    }
    private void setTextProp(ElementData elementData) {
        String displayText       = elementData.get("displayText");
        // Opaque white is kept when "textColor" is missing or Color.parseColor rejects it.
        int textColor            = 0xffffffff;
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
           e.printStackTrace();
        }
        // 40 is kept when "fontSize" is missing or not a float; TextView.setTextSize(float) reads
        // the value as scaled pixels (sp).
        float fontSize           = 40.0f;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        mTextView.setText(displayText);
        mTextView.setTextColor(textColor);
        mTextView.setTextSize(fontSize);
    }
    @Override
  public boolean doAction(ActionData action) {
        // No action is handled, so every action reports false.
        return false;
    }

    public void show(){
        this.setVisibility(View.VISIBLE);
        // Both levels are made visible because stop hides both the button and its content layout.
        mContentLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void play() {
      // Only records the state; the button stays hidden until show() is called.
      state = State.PLAYING;
    }
    @Override
    public void pause() {
     state = State.PAUSED;
    }
    @Override
    public void stop() {
        this.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.GONE);
        // STOPED makes doDraw skip drawing.
        state  =  State.STOPED;
    }
    @Override
    public void release() {
        try{
            // bitmap is the last drawing cache taken by doDraw.
            if(bitmap!=null){
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        }catch(Exception  e){
            e.printStackTrace();
        }
    }
    @Override
    public boolean topMost() {
        return true;
    }
    private Bitmap  bitmap    =  null;
    State            state    = State.NONE;
    @Override
    public void doDraw(final Canvas canvas) {
        try{
            if(state!=State.STOPED){
                // The drawing cache must be on for getDrawingCache to return a bitmap of the
                // current look; the content layout's cache is turned on only while it is visible.
                this.setDrawingCacheEnabled(true);
                if(mContentLayout.getVisibility()==View.VISIBLE){
                      mContentLayout.setDrawingCacheEnabled(true);
                 }
                bitmap = getDrawingCache();
                if(bitmap!=null){
                    ViewGroup.LayoutParams params  =  this.getLayoutParams();
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    // The destination uses the declared layout size, so the cache is scaled to it:
                    // a 200x100 cache with params 300x150 at window (10,20) is drawn into
                    // Rect(10,20,310,170).
                    Rect   destRect  =  new Rect(location[0],location[1],location[0]+params.width,location[1]+params.height);
                    Rect   srcRect   =  new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                    canvas.drawBitmap(bitmap,srcRect,destRect,new Paint());
                    this.setDrawingCacheEnabled(false);
                    if(mContentLayout.getVisibility()==View.VISIBLE){
                        mContentLayout.setDrawingCacheEnabled(false);
                    }
                }
            }
        }catch(Exception  e){
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
    @Override
    public void onClick(View v) {
        // The bound element is passed, not the clicked view.
        if(mEvaluateCallBack!=null)mEvaluateCallBack.click(element);
    }
    public interface  IEvaluateCallBack{
        void  click(Element element);
    }
}
