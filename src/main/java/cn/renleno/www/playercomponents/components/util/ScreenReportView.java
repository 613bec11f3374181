/*
 * Element view for a screen report: it keeps the style string and ScreenReport passed in, takes
 * the data provider from the element in setElement, and passes every lifecycle, action and drawing
 * call on to BaseElementView unchanged.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.ScreenReport;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;

public class ScreenReportView extends BaseElementView {

    protected Context           context;
    protected IDataProvider iDataProvider;
    protected String            mStyle      = "";
    protected ScreenReport screenReport;

    public ScreenReportView(Context context, String style, ScreenReport screenReport) {
        super(context);

        mStyle = style;
        this.context = context;
        this.screenReport = screenReport;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        // iDataProvider stays null until setElement runs, so subclasses must not read it before
        // then.
        iDataProvider = element.getDataProvider();
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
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
