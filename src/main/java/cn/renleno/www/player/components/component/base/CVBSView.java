/*
 * Element view that wraps an AVINView filling its whole area. setElement passes the element's
 * position and size to the AVINView. prepare, play, pause and stop are forwarded to it, while this
 * view tracks the playback state and shows or hides itself. It handles no actions.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.base.util.AVINView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

public class CVBSView extends BaseElementView {

    private AVINView avin;

    private State state = State.NONE;

    public CVBSView(Context context) {
        super(context);


        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        lparams.setMargins(0, 0, 0, 0);


        // Created once per instance here and kept until release.
        avin = new AVINView(context);

        this.addView(avin, lparams);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        avin.setData(element.x,element.y,element.width,element.height);
    }

    @Override
    public boolean doAction(ActionData action) {
        // Returns false for every action, so none is handled here.
        return false;
    }

    @Override
    public void prepare(){
        this.avin.prepare();
    }

    @Override
    public void play() {

        this.setVisibility(View.VISIBLE);

        // Only a play from another state resizes the AVINView to this view's layout size and
        // starts it; a repeated play only keeps the view visible.
        if (state != State.PLAYING) {


            ViewGroup.LayoutParams params = this.getLayoutParams();


            FrameLayout.LayoutParams lparams2 = new FrameLayout.LayoutParams(params.width,params.height);

            avin.setLayoutParams(lparams2);



            avin.play();


        }

        state = State.PLAYING;
    }

    @Override
    public void pause() {

        this.avin.pause();

        state = State.PAUSED;

    }

    @Override
    public void stop() {

        this.setVisibility(View.GONE);
        this.avin.stop();
        state = State.STOPED;
    }

    @Override
    public void release() {

        // Each release step is guarded separately, so a failure releasing the AVINView still lets
        // the children be removed.
        try {
            this.avin.release();
        }
        catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            this.removeAllViews();
        }
        catch (Exception e){

        }
    }
}
