/*
 * Holds a style string and a ScreenReport for a screen-report element. Every lifecycle, action and
 * drawing override passes straight to BaseElementView; only setElement adds anything, by caching
 * the element's data provider for use by this class or its subclasses.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.playercomponents.components.ScreenReport;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IDataProvider;

public class ScreenReportView extends BaseElementView {
	/**
	 * Null until setElement runs; it is set after the base class has handled the element.
	 */
	protected IDataProvider iDataProvider;
	protected String mStyle = "";
	protected Context context;
	protected ScreenReport screenReport;
	public ScreenReportView(Context context, String style, ScreenReport screenReport) {
		super(context);
		this.mStyle = style;
		this.context = context;
		this.screenReport = screenReport;
	}
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		iDataProvider = element.getDataProvider();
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
		// Uses the base class's answer without change.
		return super.topMost();
	}
}
