/*
 * Shows an AVINView that fills the component and drives it through the player lifecycle.
 * setElement hands the element's position and size to the view. A state field makes sure that
 * repeated play calls don't restart playback.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.AVINView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class CVBSView extends BaseElementView {

    private AVINView avin;
    private State state = State.NONE;

    public CVBSView(Context context) {
        super(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        avin = new AVINView(context);
        addView(avin, lparams);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        avin.setData(element.x, element.y, element.width, element.height);
    }

    @Override
    public boolean doAction(ActionData action)  {
        // Always reports the action as not handled.
        return false;
    }

    @Override
    public void prepare() {
        avin.prepare();
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);

        // The layout is re-applied and avin.play runs only when the state is NONE, PAUSED or
        // STOPED. This component must already have layout params here, or getLayoutParams returns
        // null.
        if(state != State.PLAYING) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            FrameLayout.LayoutParams lparams2 = new FrameLayout.LayoutParams(
                    params.width, params.height);
            avin.setLayoutParams(lparams2);
            avin.play();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        avin.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // GONE, unlike INVISIBLE, also frees the view's space in the layout until play sets it
        // visible again.
        setVisibility(View.GONE);
        avin.stop();
        state = State.STOPED;
    }

    @Override
    public void release() {

        // A failing release is logged, but child views are still removed afterwards.
        try {
            avin.release();
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }

        try{
            this.removeAllViews();
        }catch (Exception e){

        }
    }
}
