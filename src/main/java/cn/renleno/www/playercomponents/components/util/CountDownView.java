/*
 * Abstract base for countdown element views that holds the style string, the CountDown model and
 * the context for subclasses. setElement keeps the element and its data provider for them, and
 * each lifecycle, action and drawing method passes straight through to BaseElementView.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.CountDown;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;

/**
 * 倒计时画板
 */
public abstract class CountDownView extends BaseElementView
{
	protected String mStyle = "";
	protected CountDown countDown;
	protected Context context;
    protected IDataProvider iDataProvider;
    protected Element element;
	
	public CountDownView(Context context,String style,CountDown countDown) 
	{
		super(context);
		mStyle = style;
		this.context=context;
		this.countDown=countDown;
	}
	
	@Override
    public void setElement(Element element) {
		super.setElement(element);
		this.element = element;
        // iDataProvider is set only once setElement runs, so subclasses must not read it before
        // then.
        iDataProvider = element.getDataProvider();
	}

	@Override
    public boolean doAction(ActionData action) 
	{
        return super.doAction(action);
    }
	
	@Override
	public void play()
	{
		super.play();
	}
	
	@Override
	public void pause()
	{
		super.pause();
	}
	
	@Override
	public void stop()
	{
		super.stop();
	}
	
	@Override
	public void release()
	{
		super.release();
	}
	
	@Override
	public void doDraw(Canvas canvas)
	{
		super.doDraw(canvas);
	}
	
	@Override
	public boolean topMost()
	{
		return super.topMost();
	}
}
