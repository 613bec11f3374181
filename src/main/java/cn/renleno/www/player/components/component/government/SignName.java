/*
 * A signing element: a PathPointView fills the view and holds the strokes. show clears the strokes
 * and makes the element visible, and release clears them too. play, pause and stop only record the
 * state, with play also showing the view. topMost reports true.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.playercomponents.components.util.view.PathPointView;

// 签名组件：互动签名，手指在区域内书写，show() 清空后显示
public class SignName extends BaseElementView {

    private State state = State.NONE;
    private final PathPointView signView;

    public SignName(Context context) {
        super(context);
        signView = new PathPointView(context);
        addView(signView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 清空已写的签名并显示组件
     */
    public void show() {
        signView.reset();
        setVisibility(VISIBLE);
    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        this.state = State.PLAYING;
    }

    @Override
    public void pause() {
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Stopping leaves the view visible and its strokes in place.
        this.state = State.STOPED;
    }

    @Override
    public void release() {
        signView.reset();
    }

    @Override
    public boolean topMost() {
        return true;
    }
}
