/*
 * An abstract Android element view for a calling device: subclasses supply how it is shown, hidden
 * and refreshed after the logged-in department changes, while this base keeps the context, style
 * and CallingDevice given at construction. The element's data provider is taken once setElement
 * runs, and every lifecycle call is forwarded to BaseElementView unchanged.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.androidCall.LoginDeptModel;
import cn.renleno.www.models.androidCall.RoomModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.CallingDevice;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;

/**
 * 科室(诊室)呼叫和宣传需要的CallingDevice及其界面接口
 */

public abstract class CallingDeviceView extends BaseElementView {
    // region 字段
    protected Context context;
    /**
     * Null until setElement succeeds; stays at its earlier value if that call throws.
     */
    protected IDataProvider iDataProvider;
    protected CallingDevice callingDevice;
    /**
     * Style text passed at construction; empty when none is set.
     */
    protected String mStyle="";
    //endregion 字段
    //region 初始化
    public CallingDeviceView(Context context, String style, CallingDevice callingDevice) {
        super(context);
        this.mStyle =style;
        this.context =context;
        this.callingDevice= callingDevice;
    }
    //endregion 初始化
    // region 覆盖(abstract方法)

    /**
     * 显示CallingDeviceView
     */
    public abstract void showCallingDeviceView();

    /**
     * 隐藏CallingDeviceView
     */
    public abstract void cancelCallingDeviceView();

    /**
     * 登陆部门变更,更新界面
     */
    public abstract void upData(String roomId, String deviceId, LoginDeptModel loginDeptModel, RoomModel roomModel);

    //endregion 覆盖(abstract方法)

    //region 覆盖(ElementListener以及基类)
    @Override
    public void setElement(Element element) {
        // Any exception from the base call or from reading the provider is swallowed, so a failing
        // element leaves iDataProvider unset instead of stopping the view.
        try {
            super.setElement(element);
            this.iDataProvider = element.getDataProvider();
        } catch (Exception ex) {
        }
    }

    /**
     * These overrides only delegate to BaseElementView with no added behavior; subclasses may
     * override them further.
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
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }
    @Override
    public boolean topMost() {
        return super.topMost();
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

    //endregion 覆盖(ElementListener以及基类)
}
