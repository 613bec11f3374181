/*
 * Abstract base for telephone-key element views: subclasses supply logon with a number and logout,
 * and receive the TelephoneKey, style and context at construction. Only setElement adds behaviour;
 * every other override simply forwards to BaseElementView.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.TelephoneKey;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;

public abstract class TelephoneKeyView extends BaseElementView {
    protected IDataProvider iDataProvider ;
    protected String  mStyle= "";
    protected Context  context ;
    protected Element element  ;
    protected TelephoneKey telephoneKey ;

    public TelephoneKeyView(Context context, String style, TelephoneKey telephoneKey) {
        super(context);
        this.mStyle = style ;
        this.context = context ;
        this.telephoneKey = telephoneKey ;
    }


    public abstract void logon(String number) ;
    public abstract void logout() ;

    /**
     * Keeps the element and its data provider so subclasses can reach them after the base class is
     * set up.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element ;
        iDataProvider = element.getDataProvider() ;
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
        return super.topMost();
    }
}
