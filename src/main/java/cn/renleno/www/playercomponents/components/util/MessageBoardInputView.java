/*
 * Abstract base view for a message-board input element that keeps its construction context, style
 * string and MessageBoardInput component for subclasses. setElement also caches the element and
 * its data provider, so iDataProvider is null until it is called. The lifecycle, drawing and
 * action overrides only call BaseElementView. logon and logout are empty hooks that subclasses may
 * override to react to a card signing in or out.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.MessageBoardInput;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;

public abstract class MessageBoardInputView extends BaseElementView {
    protected Element element;
    protected IDataProvider iDataProvider;
    protected String mStyle = "";
    protected Context context;
    protected MessageBoardInput messageBoardInput;

    public MessageBoardInputView(Context context, String style, MessageBoardInput messageBoardInput) {
        super(context);
        this.mStyle = style;
        this.context = context;
        this.messageBoardInput = messageBoardInput;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        // The provider is read once here, so subclasses must not use iDataProvider before
        // setElement runs.
        this.iDataProvider = element.getDataProvider();
    }

    @Override
    public boolean doAction(ActionData actionData) {
        return super.doAction(actionData);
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

    public void logon(String cardId) {

    }

    public void logout() {

    }
}
