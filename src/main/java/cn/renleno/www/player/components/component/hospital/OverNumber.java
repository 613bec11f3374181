/*
 * Shows an OverNumberView that fills this element and stays hidden until it is played. setElement
 * fills in one default item when the element has none, then passes the element to the inner view.
 * play, pause and stop forward to the inner view and record a State. play resizes and starts the
 * inner view only when the state is not already PLAYING. doDraw checks that state and skips
 * drawing once the element is stopped.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.hospital.util.OverNumberView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.List;

public class OverNumber extends BaseElementView {

    private OverNumberView textView;
    /**
     * Starts as NONE, so the first play() always resizes, shows and starts the inner view.
     */
    private State state = State.NONE;

    public OverNumber(Context context) {
        super(context);

        textView = new OverNumberView(context,this);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0,0,0,0);
        addView(textView,lparams);

        // The inner view stays hidden until play() makes it visible; stop() hides it again.
        textView.setVisibility(View.GONE);
    }

    @Override
    public void setElement(Element element){
        super.setElement(element);

        List<ItemData> items = element.getElementData().getItems();
        // The default item is added to the element's own item list, so the element data itself
        // changes and the inner view always receives at least one item.
        if(items.size() == 0){
            ItemData additem = new ItemData();
            additem.set("movedirection","s");
            additem.set("transparent",String.valueOf(true));
            additem.set("content","");
            items.add(additem);
        }
        textView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {
        boolean result = false;

        // Only "play" and "pause" are handled and return true; any other action value leaves the
        // view unchanged and returns false.
        if(action.get("action").equals("play")){
            play();
            result = true;
        }else if(action.get("action").equals("pause")){
            pause();
            result = true;
        }

        return result;
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // A repeated play() while PLAYING only re-shows the outer view; after pause() the state is
        // PAUSED, so the next play() resizes and restarts the inner view.
        if(state != State.PLAYING){
            ViewGroup.LayoutParams params = getLayoutParams();
            // Copies this view's current width and height, so it needs this view to already have
            // layout params set by its parent.
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width,params.height);
            lparams.setMargins(0,0,0,0);
            textView.setLayoutParams(lparams);

            textView.setVisibility(View.VISIBLE);
            textView.play();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        textView.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        textView.stop();

        textView.setVisibility(View.GONE);

        // doDraw checks for STOPED and draws nothing in this state.
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Two separate try blocks let removeAllViews still run when the inner release throws.
        try {
            textView.release();
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        }catch (Exception e){
        }
    }

    @Override
    public void doDraw(Canvas canvas){
        try {
            if(state == State.STOPED) return;

            textView.doDraw(canvas);
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

}
