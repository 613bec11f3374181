/*
 * Abstract base for inpatient information views. It stores the style string, and setElement keeps
 * the element, its data provider and the element's "isHideNameDesc" option, which subclasses read
 * through getStringHideNameDesc.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.widget.LinearLayout;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public abstract class WardInpatientInfoView extends LinearLayout implements IBaseView {

    public Element element;
    public IDataProvider iDataProvider;
    public String mStyle = "";
    /**
     * Starts as "noHide". setElement replaces it with whatever the element data returns for the
     * key, and only an exception keeps the default, after logging it.
     */
    private String stringHideNameDesc = "noHide";

    public WardInpatientInfoView(Context context, String mstyle) {
        super(context);
        this.mStyle = mstyle;
    }

    @Override
    public void setElement(Element element) {
        this.element = element;
        this.iDataProvider = element.getDataProvider();
        try {
            stringHideNameDesc = element.getElementData().get("isHideNameDesc");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    public String getStringHideNameDesc() {
        return stringHideNameDesc;
    }

}
