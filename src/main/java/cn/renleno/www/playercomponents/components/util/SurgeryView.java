/*
 * Abstract base for a LinearLayout view bound to an element, exposing the element, its data
 * provider, a style string, a medical table and a skin colour as public fields for subclasses. The
 * constructor takes the CallSettingModel instance once, and iDataProvider is only set after
 * setElement runs. Subclasses implement four abstract methods: sendGetDataMsg takes a delay, and
 * speakBefore takes a start-time string.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.widget.LinearLayout;

import cn.renleno.www.models.callSetting.CallSettingModel;
import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.core.IDataProvider;

public abstract class SurgeryView extends LinearLayout implements IBaseView{
	public    String mStyle = "";
	private CallSettingModel callSettingModel;
	public Element element;
	public IDataProvider  iDataProvider;
	public MedicalTable medicalTable;
	public String skinColor;
	public SurgeryView(Context context,String style) {
		super(context);
		mStyle = style;
		callSettingModel = CallSettingModel.getInstance();
	}
	@Override
	public void setElement(Element element) {
		this.element = element;	
		this.iDataProvider = element.getDataProvider();
	}
	public abstract void sendGetDataMsg(long delay);
	public abstract void cancelPageTimer(); 
	public abstract void speakDone();
	public abstract void speakBefore(String starttime);
	public CallSettingModel getCallSettingModel(){
		return this.callSettingModel;
		
	}
	
}
