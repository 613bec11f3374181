/*
 * Shows a text insert inside a FrameLayout. The outer TextInsertPlayer owns one inner TextInsert
 * element view, and that view owns the TextInsertView that draws. loadData turns its input into
 * ElementData, wraps it in an Element sized to this layout, attaches the inner view and hands it
 * the element. play, pause, stop and doDraw forward to the inner view, whose NONE, PLAYING, PAUSED
 * or STOPED state controls starting and drawing. The TextInsertView calls back into both classes:
 * into the outer one for layout and into the inner one for item changes.
 */
package cn.renleno.www.playercomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ElementDataHelper;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.TextInsertView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class TextInsertPlayer extends FrameLayout implements TextInsertView.Ilayoutable {

    /**
     * Created in the constructor but added as a child only in loadData, so nothing shows until
     * data is loaded.
     */
    TextInsert text;
    public TextInsertPlayer(Context context) {
        super(context);
        text = new TextInsert(context);
    }

    public void play()
    {
        text.play();
    }
    public void pause()
    {
        text.pause();
    }
    public void stop()
    {
        text.stop();
    }
    /**
     * Each step is guarded on its own, so a failed stop is logged and the children are still
     * removed. A failure in removeAllViews is ignored. A later loadData attaches the same inner
     * view again.
     */
    public void reset()
    {
        try{
            text.stop();
        }catch (Exception e)
        {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        } catch (Exception ex) {
        }
    }
    public void doDraw(Canvas canvas)
    {
        text.doDraw(canvas);
    }
    @Override
    public void layout(final FrameLayout.LayoutParams params) {
        // Posted to this view's message queue, so the new params are applied after the current
        // call returns, not at once.
        post(new Runnable() {
            @Override
            public void run() {
                text.setLayoutParams(params);
            }
        });
    }
    public Object loadData(Object dataObject)
    {
        ElementData data = null;
        // Null input returns null without attaching anything. An object that is neither a String
        // nor ElementData leaves data null, but the element is still built and attached.
        if(dataObject == null)
        {
            return null;
        }
        else  if(dataObject instanceof  String)
        {
            data =  ElementDataHelper.parse((String)dataObject);
        }
        else  if(dataObject instanceof ElementData)
        {
            data = (ElementData)dataObject;
        }

        // Layout params must already be set on this view, because the element takes its width and
        // height from them; the element is placed at 0,0.
        ViewGroup.LayoutParams params = getLayoutParams();
        Element element = new Element();
        element.y = 0;
        element.x = 0;
        element.width = params.width;
        element.height = params.height;
        element.setContext(getContext());
        element.setElementData(data);
        // addView throws if the inner view already has a parent, so loadData can run again only
        // after reset has removed it.
        addView(text);
        text.setElement(element);
        return  data;
    }
    enum  State
    {
        NONE,PLAYING,PAUSED, STOPED
    }
    public class TextInsert extends BaseElementView implements TextInsertView.IChangeCallback {
        public TextInsert(Context context) {
            super(context);
            textView = new TextInsertView(context,TextInsertPlayer.this);
            addView(textView);
            // The text view starts hidden and is made visible only by play.
            textView.setVisibility(GONE);
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params)
        {
            super.setLayoutParams(params);
            // The child gets a copy of these params with its margins cleared.
            FrameLayout.LayoutParams paramstextview = new FrameLayout.LayoutParams(params);
            paramstextview.setMargins(0,0,0,0);
            textView.setLayoutParams(paramstextview);

        }
        TextInsertView textView;
        State state = State.NONE;
        @Override
        public void setElement(Element element) {
            super.setElement(element);
                textView.setElement(element);
        }

        @Override
        public boolean doAction(ActionData action) {
            return false;
        }

        @Override
        public void play() {
        	setVisibility(VISIBLE);
            // Only a change into PLAYING starts the text view. Calling play while already playing
            // only keeps the view visible and does not restart the text.
            if(state != State.PLAYING) {
                textView.setVisibility(VISIBLE);
                textView.start();
            }
            state = State.PLAYING;
        }

        @Override
        public void pause() {
            textView.pause();
            state = State.PAUSED;
        }

        @Override
        public void stop() {
        	setVisibility(GONE);
            textView.stop();
            textView.setVisibility(GONE);
            state = State.STOPED;
        }

        @Override
        public void doDraw(Canvas canvas) {
            try {
                // After stop, drawing is skipped until play or pause changes the state. Drawing
                // errors are logged rather than thrown into the caller's draw pass.
                if (state != State.STOPED) {
                    textView.doDraw(canvas);
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }

        @Override
        public boolean topMost() {
            return true;
        }

        @Override
        public void change(int index) {
            // index selects an entry in the element's item list. speed and times fall back to 1
            // when missing or not numeric. Content longer than 50 characters is cut, so a
            // 60-character text becomes its first 49.
            ItemData item = (ItemData) element.getElementData().getItems().get(index);
            String content = item.get("content");
            int speed = 1;
            try{
                speed =  Integer.parseInt(item.get("speed"));
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            int times = 1;
            try{
                times =  Integer.parseInt(item.get("times"));
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
            if(content.length()>50)
            {
                content = content.substring(0,49);
            }
            // Statistics are sent only while playing, so item changes during pause or after stop
            // are not recorded.
            if(state == State.PLAYING) {
            super.sendLog("text",element.getElementData().get("id"),content, speed, times);
            }
        }
    }
}
