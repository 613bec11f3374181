/*
 * Abstract base for one item of an autonomous reporter. It keeps the context, a style string and
 * the owning AutonomousReporterItem passed in at construction, and it takes the element's data
 * provider in setElement. Every lifecycle override only delegates to BaseElementView, so
 * subclasses add behaviour by overriding again. Subclasses must implement logon with a token and
 * logout.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.hospital.AutonomousReporterItem;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IDataProvider;

public abstract class AutonomousReporterItemView extends BaseElementView {
    protected Context context;
    protected String mStyle = "";
    protected AutonomousReporterItem autonomousReporterItem;

    protected IDataProvider iDataProvider;
    /**
     * mStyle defaults to "" but is always overwritten with the style argument, which may be null.
     */
    public AutonomousReporterItemView(Context context, String style, AutonomousReporterItem autonomousReporterItem) {
        super(context);
        this.mStyle = style;
        this.context=context;
        this.autonomousReporterItem=autonomousReporterItem;

    }

    @Override
    public void setElement(Element element) {
        // super.setElement runs first; iDataProvider stays null until this method has been called.
        super.setElement(element);
        iDataProvider=element.getDataProvider();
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

    /**
     * 登录
     * @param token
     */
    public abstract void logon(String token);

    /**
     * 退出登录
     */
    public abstract void logout();


}
