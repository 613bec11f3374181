/*
 * Shows a hidden button that, when tapped, passes its configured element to a listener so that
 * listener can open a secondary menu. setElement styles the button from the element's data, and it
 * stores the element only when "satisfaction" is present. show makes the view visible and queues a
 * delayed CLOSE message on the handler, which hides it again. Each new show cancels the pending
 * close, so the timer restarts.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;

/**
 *
 触发二级菜单
 参数
 a、satisfaction
 b、displayText，按钮显示的文字
 */
public class ButtonSecondaryMenuClick extends BaseElementView implements View.OnClickListener  {

    private final int SHOE = 1;
    private final int CLOSE = 2;
    private Button button;
    private String Satisfaction = "4";
    private String Displaytime = "";
    private String fontColor = "#ff0000";
    private String backColor = "#ffffff";
    private int fontSize = 40;
    private SecondaryMenuListener secondaryMenuListener;
    private Element element;
    private State state = State.NONE;

    /**
     * The whole component starts INVISIBLE, so the button can't be seen or tapped until show runs.
     */
    public ButtonSecondaryMenuClick(Context c) {
        super(c);
        button = new Button(c);
        addView(button);
        button.setTextSize(50);
        button.setTextColor(0xffff0000);
        button.setOnClickListener(this);
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try{
            // If "satisfaction" is absent, get returns null and none of the styling below runs.
            // The element field also stays null, so a later click passes null to the listener.
            this.Satisfaction = element.getElementData().get("satisfaction");
        }catch (Exception e){

        }
        if(this.Satisfaction != null) {
            try{
                this.Displaytime = element.getElementData().get("displayText");
            }catch (Exception e){

            }
            try{
                button.setText(Displaytime);
            }catch (Exception e){

            }
            try{
                // A missing or non-numeric "fontSize" makes parseInt throw, and the size falls
                // back to 40.
                this.fontSize = Integer.parseInt(element.getElementData().get("fontSize"));
            }catch (Exception e ){
                this.fontSize = 40;
            }
            try{
                button.setTextSize(this.fontSize);
            }catch (Exception e){

            }
            try {
                this.fontColor = element.getElementData().get("fontColor");
            }catch (Exception e ){
                this.fontColor = "#ff0000";
            }
            try{
                // A missing or unparsable color makes parseColor throw, so the button keeps its
                // current text color. The same holds for the background below.
                button.setTextColor(Color.parseColor(this.fontColor));
            }catch (Exception e ){

            }
            try {
                this.backColor = element.getElementData().get("backColor");
            }catch (Exception e ){
                this.backColor = "#ffffff";
            }
            try{
                button.setBackgroundColor(Color.parseColor(this.backColor));
            }catch (Exception e ){

            }
            this.element = element;
        }

    }

    @Override
    public void play() {
        super.play();
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * The handler is created while the view is being built and processes messages on that thread's
     * looper, so the visibility changes it makes happen there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOE:
                    setVisibility(View.VISIBLE);
                    break;
                case CLOSE:
                    setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };
    public void show(Element childelement) {
        // Cancelling the queued CLOSE lets repeated calls extend the display time instead of
        // hiding the view early.
        handler.removeMessages(CLOSE);
        int showTime = 60;
        try{
            showTime = Integer.parseInt(childelement.getElementData().get("defaultShowTime"));
        }catch (Exception e ){

        }
        this.setVisibility(View.VISIBLE);
        // The time is read in seconds, for example "10" gives 10000 ms, and a missing value gives
        // 60000 ms.
        handler.sendEmptyMessageDelayed(CLOSE, showTime*1000);
    }

    @Override
    public void onClick(View v) {
        if(secondaryMenuListener != null){
            secondaryMenuListener.setSecondaryMenu(element);
        }
    }

    public interface SecondaryMenuListener {
        public void setSecondaryMenu(Element element);
    }

    public void setSecondaryMenuListener(SecondaryMenuListener l){
        secondaryMenuListener = l;
    }

    public void close(){
        // The view is hidden at once through the handler, so it is safe to call from any thread.
        if(null != handler)
            handler.sendEmptyMessage(CLOSE);
    }

}
