/*
 * Element view that hosts a BatteryView and records a playback state. setElement builds the
 * BatteryView at the element's width and height and adds it filling this view. play shows the
 * view, stop hides it, and release frees the BatteryView and removes all children.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.player.components.component.base.util.BatteryView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;

public class BatteryState extends BaseElementView {

    private Context context;

    private BatteryView batteryView;


    private State state = State.NONE;


    public BatteryState(Context context) {
        super(context);

        this.context = context;

    }

    @Override
    public void setElement(Element el) {
        super.setElement(el);


        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Each call adds another BatteryView child.
        batteryView = new BatteryView(this.context,el.width,el.height);

        this.addView(batteryView, lparams);

    }

    @Override
    public void play() {
        super.play();



        this.setVisibility(VISIBLE);

        this.state = State.PLAYING;

    }

    @Override
    public void pause() {
        super.pause();



        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();

        this.state = State.STOPED;
        this.setVisibility(GONE);

    }

    @Override
    public void release() {
        super.release();

        // Null until setElement runs, so a release before setElement skips it.
        if(null != this.batteryView){
            this.batteryView.release();
        }
        this.removeAllViews();
    }


}
