/*
 * Abstract base for queue table views. setElement keeps the element's data provider and reads the
 * hide flags and skin color from the element data, and speakBefore/speakDone forward messages to
 * the provider's observers. Subclasses supply page-timer cancelling and delayed data requests.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.widget.LinearLayout;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public abstract class QueueTableView extends LinearLayout implements IBaseView {

    /**
     * Style name passed in by the constructor.
     */
    public String mStyle = "";

    public QueueTableView(Context context, String style) {
        super(context);
        mStyle = style;
    }

    //数据提供接口
    public IDataProvider iDataProvider;

    protected String skinColor;

    //控制是否显示姓名和业务描述
    private String isHideNameDesc;
    //控制是否显示排队号
    private boolean isHideQueueNo;

    @Override
    public void setElement(Element element) {
        iDataProvider = element.getDataProvider();
        try {
            // Each key is read in its own try block, so a failure on one key is logged and the
            // others are still read.
            isHideNameDesc = element.getElementData().get("isHideNameDesc");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // parseBoolean yields false for a missing value or anything other than "true" in any
            // case, so the queue number shows by default.
            isHideQueueNo = Boolean.parseBoolean(element.getElementData().get("isHideQueueNo"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        //皮肤风格
        try {
            skinColor = element.getElementData().get("skincolor");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    public String isHideNameDesc() {
        return isHideNameDesc;
    }

    public boolean isHideQueueNo() {
        return isHideQueueNo;
    }

    public void speakBefore(String msg) {
        // Both speak methods send the message to observers with code 2, and do nothing before
        // setElement has supplied a provider.
        if (iDataProvider != null)
            iDataProvider.noticeOverNumObservers(2, msg);
    }

    public void speakDone(String msg) {
        if (iDataProvider != null)
            iDataProvider.noticeOverNumObservers(2, msg);
    }

    //停止循环翻页timer
    public abstract void cancelPageTimer();

    //延时发消息获取排队数据
    public abstract void sendGetDataMsg(long time);
}
