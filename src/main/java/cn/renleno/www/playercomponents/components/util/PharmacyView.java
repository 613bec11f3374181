/*
 * Abstract base for pharmacy display views. setElement keeps the data provider and reads the
 * name-hiding, title-visibility and title-text settings, each in its own try block. Subclasses
 * schedule data fetches and speaking; RefreshData asks for an immediate fetch through
 * sendGetDataMsg(0). The title-based speakBefore and speakDone both send code 2 with the title to
 * the provider's over-number observers.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.renleno.www.models.hospital.medical.pharmacy.StyleAPharmacyViewModelB;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public abstract class PharmacyView extends LinearLayout implements IBaseView {

    public String mStyle = "";

    public IDataProvider iDataProvider;

    private String isHideNameDesc;
    protected boolean isShowTitle = true;
    /**
     * Unlike isShowTitle, this has no default, so it holds whatever the element data returns for
     * patisTitle.
     */
    protected String patisTitle;

    public PharmacyView(Context context, String style) {
        super(context);
        this.mStyle = style;

    }



    @Override
    public void setElement(Element element) {
        // Stored before the settings are read, so the speak methods can reach the provider even if
        // a setting fails to parse.
        iDataProvider = element.getDataProvider();
        try {
            isHideNameDesc = element.getElementData().get("isHideNameDesc");
        } catch (Exception ex) {

            ComponentLogWriter.getLogWriter().log(ex);
        }

        try {
            if (!TextUtils.isEmpty(element.getElementData().get("isShowTitle"))) {
                isShowTitle = Boolean.parseBoolean(element.getElementData().get("isShowTitle"));
            }
        } catch (Exception ex) {

            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            patisTitle = element.getElementData().get("patisTitle");
        } catch (Exception ex) {

            ComponentLogWriter.getLogWriter().log(ex);
        }

    }

    public String isHideNameDesc() {
        return isHideNameDesc;
    }

    public int getSubType() {
        return 1;
    }

    abstract public void sendGetDataMsg(long delayTime);

    abstract public void cancelPageTimer();

    /**
     * Zero delay asks the subclass for a fetch right away.
     */
    public void RefreshData() {
        sendGetDataMsg(0);
    }

    public boolean isSpeaker() {
        return true;
    }

    public void speakBefore(String title) {
        // Without a provider set by setElement, the notification is skipped.
        if (iDataProvider != null)
            iDataProvider.noticeOverNumObservers(2, title);
    }

    public void speakDone(String title) {
        if (iDataProvider != null)
            iDataProvider.noticeOverNumObservers(2, title);
    }

    public abstract void speakBefore(StyleAPharmacyViewModelB modelB);

    public abstract void speakDone();
}
