/*
 * Base for inpatient views: keeps the style passed to the constructor and the data provider from
 * setElement, and leaves to subclasses the hooks around speaking a model, scheduling a data fetch
 * after a delay in milliseconds, and cancelling that timer.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.widget.LinearLayout;

import cn.renleno.www.models.medical.inpatient.StyleAInpatientModelB;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.core.IDataProvider;

public abstract class InPatientView extends LinearLayout implements IBaseView {
    
    public IDataProvider iDataProvider;              //数据
    
    public String mStyle = "";
    
    public InPatientView(Context context,String style) {
        super(context);
        mStyle = style;
    }
    
    
    @Override
    public void setElement(Element element) {
        iDataProvider = element.getDataProvider();
        
    }
    
    public abstract void speakBefore(StyleAInpatientModelB model) ;
    
    public abstract void speakDone();
    
    public abstract void sendGetDataMsg(long delayMillis);
    //页面 退出 取消当前 get 任务
    public abstract void cancelPageTimer();
 
	
}
