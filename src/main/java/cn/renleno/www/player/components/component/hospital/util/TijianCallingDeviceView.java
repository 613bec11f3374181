/*
 * Abstract base for element views that show a calling device in a style chosen by a string, bound
 * to the TijianCallingDevice given at construction. setElement keeps the element's data provider
 * for subclasses, and the lifecycle and drawing overrides only pass through to BaseElementView.
 * Subclasses supply the showing, cancelling and refreshing through showCallingDeviceView,
 * cancelCallingDeviceView and upData, which takes room text, call text, department data and room
 * data.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.androidCall.LoginDeptModel;
import cn.renleno.www.models.hospital.androidCall.RoomModel;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IDataProvider;

public abstract class TijianCallingDeviceView extends BaseElementView {
    protected String          mStyle = "";
    protected Context         context;
    protected IDataProvider   iDataProvider;
    protected TijianCallingDevice callingDevice;

    public TijianCallingDeviceView(Context mContext, String style, TijianCallingDevice callingDevice) {
        super(mContext);
        this.mStyle = style;
        this.context = mContext;
        this.callingDevice = callingDevice;
    }

    @Override
    public void setElement(Element element) {
        // Any exception from the superclass or from reading the provider is swallowed, so
        // iDataProvider stays null when setup fails and subclasses must allow for that.
        try {
            super.setElement(element);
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

    public abstract void showCallingDeviceView();

    public abstract void cancelCallingDeviceView();

    public abstract void upData(String sickRoomContent,String callContent, LoginDeptModel deptData, RoomModel roomInfo);
}
