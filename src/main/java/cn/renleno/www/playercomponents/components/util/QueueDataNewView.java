/*
 * Abstract base for queue display views that keeps the element and its data provider and reads two
 * shared settings in setElement. It exposes isHideNameDesc and titleFontSize, leaves the
 * data-request and page-timer hooks to subclasses, and relays speech messages to the provider's
 * observers.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public abstract class QueueDataNewView extends LinearLayout implements IBaseView {
    public IDataProvider iDataProvider;
    public Element element;

    public MedicalTable medicalTable;
    public String mStyle = "";
    private String isHideNameDesc;
    public int titleFontSize = 0;

    public QueueDataNewView(Context context, String style) {
        super(context);
        mStyle = style;
    }

    public abstract void sendGetDataMsg(long timeOut);

    public abstract void cancelPageTimer();

    @Override
    public void setElement(Element element) {
        this.element = element;
        // Stored before the settings are read, so the speak methods can still notify it if those
        // reads fail.
        iDataProvider = element.getDataProvider();

        try {
            isHideNameDesc = element.getElementData().get("isHideNameDesc");
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }

        try {
            // The title font size is read only when dgvp_col_count is empty, and a missing or
            // non-numeric titleFontSize resets it to 0.
            if (TextUtils.isEmpty(element.getElementData().get("dgvp_col_count"))) {
                titleFontSize = Integer.parseInt(element.getElementData().get("titleFontSize"));
            }
        } catch (Exception ex) {
            titleFontSize = 0;
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    public MedicalTable geMedicalTable() {
        return medicalTable;
    }

    public String isHideNameDesc() {
        return isHideNameDesc;
    }

    /**
     * Both speak methods send the same code 2 with the message, and they do nothing while no
     * provider is set.
     */
    public void speakBefore(String msg) {
        if (iDataProvider != null) {
            iDataProvider.noticeOverNumObservers(2, msg);
        }
    }

    public void speakDone(String msg) {
        if (iDataProvider != null) {
            iDataProvider.noticeOverNumObservers(2, msg);
        }
    }
}
