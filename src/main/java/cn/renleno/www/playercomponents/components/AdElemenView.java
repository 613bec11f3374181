/*
 * Gives element views a FrameLayout base with default lifecycle steps: play shows the view, stop
 * hides it, and prepare, pause, release and doDraw do nothing. setElement stores the Element that
 * topMost and sendLog read.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.core.IElementView$$CC;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public abstract class AdElemenView extends FrameLayout implements IElementView {


    public AdElemenView(Context context) {
        super(context);
    }
    protected Element element;

    @Override
    public void setElement(Element element) {
        this.element = element;
    }
    @Override
    public boolean doAction(ActionData action)
    {
      return false;
    }


    @Override
    public void prepare()
    {}


    @Override
    public void play()
    {
        setVisibility(VISIBLE);

    }


    @Override
    public void pause()
    {

    }


    @Override
    public void stop()
    {
        setVisibility(GONE);
    }

    @Override
    public void release()
    {

    }


    @Override
    public void doDraw(Canvas canvas) {

    }

    @Override
    public boolean topMost()
    {
        boolean res = false;
        try
        {
            // Any failure, such as no element being set yet, is logged and gives false.
            // parseBoolean is true only for "true" in any case, so a missing value is also false.
            String topmostStr = element.getElementData().get("topmost");
            res = Boolean.parseBoolean(topmostStr);
        }catch (Exception e)
        {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return  res;
    }


    protected void sendLog(Object... data)
    {
        // Sending is skipped without notice when no element or data provider is set; otherwise the
        // values go out under the key "statistic".
        if(element != null && element.getDataProvider() != null)
            element.getDataProvider().sendData("statistic",data);
    }

    @Override
    public void initDataFromWebJs() {
        IElementView$$CC.initDataFromWebJs(this);
    }
}
