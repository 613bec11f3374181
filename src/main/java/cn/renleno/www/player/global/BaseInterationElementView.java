/*
 * Base view for interactive elements. Touch events go to an action adapter that
 * setOnActionlistener creates, and handle passes a named event together with this element to
 * EventsHandler.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.view.MotionEvent;

import cn.renleno.www.player.global.interfaces.IActionAdpater;
import cn.renleno.www.player.global.interfaces.OnActionlistener;

public class BaseInterationElementView extends BaseElementView {

    IActionAdpater adpater = null;

    public BaseInterationElementView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the touch is not consumed.
        if (adpater == null) {
            return false;
        }
        return adpater.onAction(event);
    }

    protected boolean handle(String eventName) {
        return EventsHandler.handle(element, eventName);
    }

    protected void setOnActionlistener(OnActionlistener listener) {
        adpater = new ActionAdpater(getContext(), listener);
    }
}
