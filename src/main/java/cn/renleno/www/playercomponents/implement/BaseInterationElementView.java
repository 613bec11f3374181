/*
 * Element view that hands touch events to an action adapter, which subclasses install through
 * setOnActionlistener, and lets them run event codes against their element through Eventshandler.
 */
package cn.renleno.www.playercomponents.implement;
import cn.renleno.www.player.global.ActionAdpater;

import android.content.Context;
import android.view.MotionEvent;

import cn.renleno.www.playercomponents.components.util.Eventshandler;
import cn.renleno.www.playercomponents.core.IActionAdpater;
import cn.renleno.www.playercomponents.core.OnActionlistener;

public class BaseInterationElementView extends BaseElementView {
    IActionAdpater adpater = null;

    public BaseInterationElementView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no adapter, touches are reported unhandled and pass to the parent.
        if (adpater == null)
            return false;
        else
            return adpater.onAction(event);
    }

    protected boolean handle(String eventCode) {
        return Eventshandler.handle(element, eventCode);
    }

    protected void setOnActionlistener(OnActionlistener lisetener) {
        // Each call replaces any earlier adapter.
        adpater = new ActionAdpater(getContext(), lisetener);
    }
}
