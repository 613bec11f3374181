/*
 * Declares an abstract screen element for a TV countdown insertion. It stores a style string and
 * the TVCountdownInsertion that created it, and leaves the concrete drawing and behavior to
 * subclasses. Each lifecycle, action and drawing override defers to BaseElementView; setElement
 * additionally caches the element's data provider.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.playercomponents.components.TVCountdownInsertion;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IDataProvider;

/**
 * Abstract, so only subclasses are instantiated. They inherit the stored style, context and source
 * component.
 */
public abstract class TVCountdownInsertionView extends BaseElementView {
	/**
	 * Null until setElement runs; it is filled after super.setElement has handled the element.
	 */
	protected IDataProvider iDataProvider;
	protected String mStyle = "";
	protected Context context;
	protected TVCountdownInsertion tvCountdownInsertion;
	public TVCountdownInsertionView(Context context, String style, TVCountdownInsertion tvCountdownInsertion) {
		super(context);
		this.mStyle = style;
		this.context = context;
		this.tvCountdownInsertion = tvCountdownInsertion;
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
		// Returns whatever BaseElementView decides.
		return super.topMost();
	}
}
