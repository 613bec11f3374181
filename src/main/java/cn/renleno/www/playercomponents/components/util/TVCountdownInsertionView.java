/*
 * Base class for the countdown-insertion views: it keeps the context, style string and owning
 * TVCountdownInsertion for subclasses and caches the element's data provider when the element is
 * set. Every other override simply passes the call to BaseElementView.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.TVCountdownInsertion;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;

public abstract class TVCountdownInsertionView extends BaseElementView {

    protected Context context;
    protected TVCountdownInsertion tvCountdownInsertion;
    protected IDataProvider iDataProvider;
    protected String mStyle = "";

    public TVCountdownInsertionView(Context context, String style, TVCountdownInsertion tvCountdownInsertion) {
        super(context);
        this.mStyle = style;
        this.context = context;
        this.tvCountdownInsertion = tvCountdownInsertion;
    }

    @Override
    public void setElement(Element element) {
        // The element must be non-null, since its data provider is read right after super stores
        // it.
        super.setElement(element);
        this.iDataProvider = element.getDataProvider();
    }

    @Override
    public boolean doAction(ActionData actionData) {
        return super.doAction(actionData);
    }

    @Override
    public void play() {
        super.play();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }
}
