/*
 * Abstract base for ward room widgets: a vertical-capable LinearLayout holding the shared Element,
 * style string and grid row and column counts. setElement stores the element and caches its device
 * id; subclasses implement sendGetDataMsg and may override the configuration.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.widget.LinearLayout;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public abstract class WardRoomView extends LinearLayout implements IBaseView {

    public Element mElement;
    public String mStyle = "";
    public int numCol = 3;// 默认为3
    public int numRow = 1;// 默认为1

    abstract public void sendGetDataMsg(long delayTime);

    private String deviceId = null;

    /**
     * The style string is stored as given; the field default is overwritten even when null is
     * passed.
     */
    public WardRoomView(Context context, String style) {

        super(context);
        mStyle = style;
    }

    @Override
    public void setElement(Element element) {
        this.mElement = element;
        // A failing data provider is only logged, and deviceId keeps its previous value.
        try {
            deviceId = element.getDataProvider().getDeviceId();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void release() {
    }
}
