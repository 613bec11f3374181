/*
 * Shows a blinking two-line call notice, a room name above the call text, inside a vertical
 * LinearLayout. setElement must run first: it creates both TextViews, reads colours, sizes and the
 * blink count from the element's data, then hides the view. Each upData call makes it visible,
 * sets both texts and attaches fresh fade animations. Their listeners switch the text to the blink
 * colour while the fade runs and back to the normal colour when it ends. release removes the child
 * views.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class WardAreaCallView extends LinearLayout {
    private Context mContext;
    private TextView textViewRoomName;
    private TextView textViewCall;
    /**
     * Fallbacks kept when the matching element key is missing or fails to parse. The sizes are in
     * sp, the unit setTextSize uses by default.
     */
    private int blinkColor = -1;
    private int blinkCount = 5;
    private int sickRoomTextColor = -1;
    private int sickRoomCallTextColor = -1;
    private int sickRoomCallTextSize = 21;
    private int sickRoomTextSize = 21;
    public WardAreaCallView(Context context) {
        super(context);
        mContext = context;
    }

    public void setElement(Element element){
        try {
            ElementData elementData = element.getElementData();
            // 1、创建必要参数
            setOrientation(LinearLayout.VERTICAL);//设置控件的纵向排列方式
            setGravity(Gravity.CENTER);
            this.textViewRoomName=new TextView(mContext);//创建一个TextView控件
            LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);//设置TextView布局方式
            textViewRoomName.setGravity(Gravity.CENTER);
            addView(textViewRoomName,lparams);//将TextView控件添加到布局控件中
            //呼叫内容
            this.textViewCall=new TextView(mContext);//创建一个TextView控件
            LinearLayout.LayoutParams lparamsTextViewCall=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);//设置TextView布局方式
            textViewCall.setGravity(Gravity.CENTER);
            addView(textViewCall,lparamsTextViewCall);//将TextView控件添加到布局控件中

            // Each setting is parsed in its own try, so one bad value is logged and keeps its
            // default without stopping the rest.
            try {
                blinkColor = Color.parseColor(elementData.get("twinklecolor"));//闪烁颜色
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                blinkCount = Integer.parseInt(elementData.get("twinklenum"));//闪烁次数
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                sickRoomTextColor = Color.parseColor(elementData.get("sickroomtextcolor"));//病房文字颜色
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                sickRoomCallTextColor = Color.parseColor(elementData.get("callruncolor"));//呼叫文字颜色
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                sickRoomCallTextSize = Integer.parseInt(elementData.get("callruntextsize"));//呼叫文字大小
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                sickRoomTextSize = Integer.parseInt(elementData.get("sickroomtextsize"));//病房文字大小
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            // Stays hidden until the first upData call makes it visible.
            setVisibility(GONE);
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Requires setElement to have run, because the TextViews it writes to are created there. Each
     * call replaces both animations, so the new text blinks from the start again.
     */
    public void upData(String sickRoomContent, String callContent){
        setVisibility(VISIBLE);
        setTextContent(textViewRoomName,sickRoomContent,sickRoomTextColor,sickRoomTextSize);
        setTextContent(textViewCall,callContent,sickRoomCallTextColor,sickRoomCallTextSize);
        AlphaAnimation alphaAnimationRoomName = setItemAnimation(textViewRoomName,blinkCount,sickRoomTextColor);
        AlphaAnimation alphaAnimationCall = setItemAnimation(textViewCall,blinkCount,sickRoomCallTextColor);
        // setAnimation attaches the animation to start when the view is next drawn rather than
        // starting it at once. A null animation, returned when the blink count is 0, clears any
        // previous one.
        textViewRoomName.setAnimation(alphaAnimationRoomName);
        textViewCall.setAnimation(alphaAnimationCall);
    }

    private void setTextContent(TextView textView,String content,int color,int size){
        textView.setText(content);
        textView.setTextColor(color);
        textView.setTextSize(size);
    }

    private AlphaAnimation setItemAnimation(final TextView textView, int blinkCount, final int sickTextColor){
        AlphaAnimation anima = null;
        // A blink count of 0 means no animation: the text keeps its normal colour and null is
        // returned.
        if (blinkCount==0){
            textView.setTextColor(sickTextColor);
        }else {
            // Fades from full to 10% opacity over one second. A repeat count of n gives n+1
            // passes, so the default of 5 blinks for about six seconds.
            anima = new AlphaAnimation(1, 0.1f);
            anima.setDuration(1000);
            anima.setRepeatMode(Animation.RESTART);
            anima.setRepeatCount(blinkCount);
            anima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    try {
                        // If setting the blink colour throws, blue is used instead.
                        textView.setTextColor(blinkColor);
                    }catch (Exception e){
                        e.printStackTrace();
                        textView.setTextColor(Color.BLUE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    textView.setTextColor(sickTextColor);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return anima;
    }

    public void play(){};

    public void stop(){}

    public void pause(){}

    /**
     * Draws this view and its children into the canvas the caller supplies.
     */
    public void doScreenPrt(Canvas canvas){
        draw(canvas);
    }

    /**
     * Drops both TextViews, so setElement must run again before upData text appears on screen
     * again.
     */
    public void release(){
        try {
            removeAllViews();
        }catch (Exception e){

        }
    }


}
