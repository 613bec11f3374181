/*
 * Abstract base view tied to an AutonomousReporterItem. It keeps the context, a style string and
 * that item for subclasses, and requires subclasses to implement logon with a URL and logout.
 * setElement also caches the element's data provider, and every other lifecycle and drawing
 * override just calls the BaseElementView version.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.AutonomousReporterItem;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;

public abstract class AutonomousReporterItemView extends BaseElementView {

    protected Context context;
    protected IDataProvider iDataProvider;
    protected String mStyle = "";
    protected AutonomousReporterItem autonomousReporterItem;

    public AutonomousReporterItemView(Context context, String style, AutonomousReporterItem autonomousReporterItem) {
        super(context);
        this.mStyle = style;
        this.context = context;
        this.autonomousReporterItem = autonomousReporterItem;
    }

    /**
     * Subclasses decide how logon uses the url; nothing in this class calls logon or logout.
     */
    public abstract void logon(String url);

    public abstract void logout();

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // The provider is read from the element passed here, so iDataProvider stays null until
        // setElement runs.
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
