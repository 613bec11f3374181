/*
 * Base view for the self-service machine. It keeps the context, a style string, the owning
 * AutonomousReporter, the data provider taken in setElement and an optional logon callback. Each
 * lifecycle method only delegates to BaseElementView. Subclasses or owners supply the callback
 * through setCallBack, which replaces any earlier one.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.player.components.component.hospital.AutonomousReporter;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IDataProvider;

/**
 * 自服务机
 */
public class AutonomousReporterView extends BaseElementView {

    protected Context context;
    protected String mStyle;
    protected AutonomousReporter autonomousReporter;
    protected IDataProvider iDataProvider;
    /**
     * Null until setCallBack is called, so code using it must check for null first.
     */
    protected ILogonCallBack mLogonCallBack;
    /**
     * Implemented by the owner of the view. It reports a logon click with the queue model and
     * supplies the registration address when the view asks for it.
     */
    public interface ILogonCallBack {
        void logonOnclick(QueueInfoModel model);//登陆
        String getRegistrationUrl();//注册地址
    }
    public void setCallBack(ILogonCallBack mLogonCallBack) {
        this.mLogonCallBack = mLogonCallBack;
    }
    public AutonomousReporterView(Context context, String style, AutonomousReporter autonomousReporter) {
        super(context);
        this.mStyle = style;
        this.context = context;
        this.autonomousReporter = autonomousReporter;

    }

    @Override
    public void setElement(Element element) {
        // The element is stored by the superclass before the data provider is read; iDataProvider
        // is null until this runs.
        super.setElement(element);
        iDataProvider = element.getDataProvider();
    }

    /**
     * 执行Action
     */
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
