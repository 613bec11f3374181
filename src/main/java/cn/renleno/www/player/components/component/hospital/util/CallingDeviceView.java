/*
 * Abstract base for calling-device views. It keeps the context, a style string, the owning
 * CallingDevice and the data provider read in setElement. Each lifecycle method only delegates to
 * BaseElementView. Subclasses must supply three steps: showing the view, updating it with a device
 * number, IP address, login department and room, and cancelling it.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.androidCall.LoginDeptModel;
import cn.renleno.www.models.hospital.androidCall.RoomModel;
import cn.renleno.www.player.components.component.hospital.CallingDevice;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IDataProvider;

public abstract class CallingDeviceView extends BaseElementView {
    protected Context context;
    /**
     * Defaults to "" but is always overwritten with the style argument, which may be null.
     */
    protected String mStyle = "";
    protected CallingDevice callingDevice;

    protected IDataProvider iDataProvider;

    public CallingDeviceView(Context context, String style,CallingDevice callingDevice) {
        super(context);
        this.mStyle = style;
        this.context=context;
        this.callingDevice = callingDevice;
    }

    @Override
    public void setElement(Element element) {
        // Any exception from the superclass or from getDataProvider is swallowed, for example on a
        // null element, which leaves iDataProvider null.
        try {
            super.setElement(element);
            iDataProvider = element.getDataProvider();
        }catch (Exception ex){
        }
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

    public abstract void showCallingDeviceView();

    /**
     * Receives the device number and IP as strings, together with the logged-in department and
     * room models.
     */
    public abstract void upData(String deviceNo, String ip,LoginDeptModel bean,RoomModel room);

    public abstract void cancelCallingDeviceView();

}
