/*
 * Provides the base for inpatient views: a LinearLayout that keeps its style string and, once
 * setElement runs, the element and its data provider. It also stores the element's
 * "isHideNameDesc" setting, which subclasses read through getStringHideNameDesc.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.widget.LinearLayout;

import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IBaseView;
import cn.renleno.www.player.global.interfaces.IDataProvider;

public abstract class WardInpatientInfoView extends LinearLayout implements IBaseView {
    public Element element;
    public IDataProvider iDataProvider;

    public String mStyle = ""; // style
    /**
     * Starts as "noHide". setElement replaces it with the element's value, and if the lookup
     * throws, the exception is logged and the previous value is kept.
     */
    private String stringHideNameDesc = "noHide";

    public WardInpatientInfoView(Context context, String style) {
        super(context);
        this.mStyle = style;
    }

    @Override
    public void setElement(Element element) {
        this.element = element;
        this.iDataProvider = element.getDataProvider();
        try {
            stringHideNameDesc = element.getElementData().get("isHideNameDesc");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    public String getStringHideNameDesc() {
        return stringHideNameDesc;
    }

}
