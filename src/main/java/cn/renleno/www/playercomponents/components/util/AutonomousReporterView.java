/*
 * View bound to an AutonomousReporter that holds an ILogonCallBack, with which other code is told
 * of a logon click, along with a version tag and a ReturnSelfModel, and is asked for a
 * registration URL. It keeps the context, style string and reporter for subclasses and caches the
 * element's data provider in setElement. Every other lifecycle and drawing call goes straight to
 * BaseElementView.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.AutonomousReporter;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;

public class AutonomousReporterView extends BaseElementView {

    public interface ILogonCallBack {
        void logonOnclick(String currentversionTag, ReturnSelfModel model);

        String getRegistrationUrl();
    }

    protected Context context;
    protected IDataProvider iDataProvider;
    protected String mStyle = "";
    protected AutonomousReporter autonomousReporter;
    /**
     * Null until setCallBack is called; nothing in this class invokes it.
     */
    protected ILogonCallBack mLogonCallBack;

    public AutonomousReporterView(Context context, String style, AutonomousReporter autonomousReporter) {
        super(context);
        this.mStyle = style;
        this.context = context;
        this.autonomousReporter = autonomousReporter;
    }

    public void setCallBack(ILogonCallBack callBack) {
        mLogonCallBack = callBack;
    }


    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Read from the element passed here, so iDataProvider stays null until setElement runs.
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
