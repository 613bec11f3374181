/*
 * Abstract LinearLayout base for schedule views. setElement stores the element and records the MD5
 * of the current program's XML and the device id, and logs any failure, which leaves the earlier
 * values in place. The className argument is not used, and release does nothing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.widget.LinearLayout;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

/**
 * 日程视图的抽象基类
 */
public abstract class Schedule2View extends LinearLayout implements IBaseView {
	/**
	 * 待操作的element
	 */
	public Element mElement;
	/**
	 * Set in setElement from Utils.getMd5 of the current program XML; stays null if that lookup
	 * throws.
	 */
	public String  MD5_ProgramContent;//当前子节目的MD5验证码
	private String                     deviceId = null;

	/**
	 * 构造函数
	 * 
	 * @param context	上下文
	 * @param className	样式
	 */
	public Schedule2View(Context context, String className){
		super(context);
	}

	@Override
	public void setElement(Element element) {
		this.mElement = element;
		try {
			//设置当前子节目MD5验证码
			this.MD5_ProgramContent = Utils.getMd5(element.getDataProvider().getCurrentProgramTask().getProgram().getXml());
			deviceId = element.getDataProvider().getDeviceId();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void release() {
	}

}
