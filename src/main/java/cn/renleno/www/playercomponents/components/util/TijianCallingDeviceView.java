/*
 * Abstract base for calling-device views on top of BaseElementView. It keeps the style, context
 * and device given at construction and picks up the element's data provider in setElement. All
 * lifecycle and drawing calls go straight to the superclass. Subclasses supply showing, cancelling
 * and upData, which takes a sex, a name and department and room models.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.androidCall.LoginDeptModel;
import cn.renleno.www.models.androidCall.RoomModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.TijianCallingDevice;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;

public abstract class TijianCallingDeviceView extends BaseElementView {
    protected String mStyle = "";
    protected Context context;
    protected TijianCallingDevice callingDevice;
    public TijianCallingDeviceView(Context context, String _style,TijianCallingDevice callingDevice) {
        super(context);
        this.mStyle = _style;
        this.context = context;
        this.callingDevice = callingDevice;
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            // This runs after super.setElement, so when that call throws the provider is not
            // assigned.
            this.iDataProvider = element.getDataProvider();
        } catch (Exception e) {

        }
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
    /**
     * Assigned only in setElement, so it is null before that call.
     */
    protected IDataProvider iDataProvider;
    public abstract void showCallingDeviceView();
    public abstract void cancelCallingDeviceView();
    public abstract void upData(String sex,String name,LoginDeptModel loginDeptModel,RoomModel roomModel);
}
