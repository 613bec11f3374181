/*
 * Container whose only visual is a background image taken from the element's first item. Lifecycle
 * calls only set visibility and state, and it takes no actions.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.BaseContainer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;

// 通道排队机组件（无背景）：背景图片
public class ThroughScreenRegion extends BaseContainer {

    private State state = State.NONE;

    public ThroughScreenRegion(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        setBackground(element);
    }

    /**
     * The first item's src, joined to the provider's file prefix, must name an existing local
     * file; otherwise the inherited background is left as it is. This reads this.element, which
     * super.setElement sets, so it must run after that call.
     */
    public void setBackground(Element element) {

        if (element.getElementData().getItems().size() > 0) {
            String src = element.getElementData().getItems().get(0).get("src");

            if (TextUtils.isEmpty(src)) {
                return;
            }
            String url = this.element.getDataProvider().getFilePrefix() + src;

            File file = new File(url);
            if (!file.exists()) {
                return;
            }

            Picasso.get().load(file).into(super.mBackground);

            super.mBackground.setVisibility(VISIBLE);
        }
    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        this.state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Pause and stop only record the state; the background stays visible.
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            this.removeAllViews();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public synchronized boolean doAction(ActionData action) {

        return false;
    }
}
