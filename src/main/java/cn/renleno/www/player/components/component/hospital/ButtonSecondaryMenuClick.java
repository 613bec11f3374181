/*
 * Shows a button that starts hidden and is styled from element data, using the text, font size,
 * text color and background color. When clicked, it passes its stored element to a registered
 * SecondaryMenuListener. show() makes it visible and queues a delayed CLOSE message on its
 * handler, and close() queues an immediate one. Because show() first removes any pending CLOSE,
 * calling it again restarts the visible period instead of adding to it.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;

public class ButtonSecondaryMenuClick extends BaseElementView implements View.OnClickListener {

    private Element element;

    /**
     * Acts as a gate in setElement: when no "satisfaction" value is read, setElement returns
     * early, keeps the constructor styling and leaves the element field unset, so a click hands
     * the listener whatever element was stored before (null on first setup).
     */
    private String Satisfaction = "4";

    private String Displaytime = "";

    /**
     * 字体颜色
     */
    private String fontColor = "#ff0000";

    /**
     * 背景颜色
     */
    private String backColor = "#ffffff";

    /**
     * 字体大小
     */
    private int fontSize = 40;

    /**
     * Message codes for the handler below: show() sends CLOSE after a delay and close() sends it
     * at once, both making the view invisible.
     */
    private final int SHOE = 1;
    private final int CLOSE = 2;
    private Button button;

    private State state = State.NONE;
    private SecondaryMenuListener secondaryMenuListener;

    public ButtonSecondaryMenuClick(Context context) {
        super(context);
        button = new Button(context);
        this.addView(button);
        button.setTextSize(50);
        button.setTextColor(Color.RED);
        this.button.setOnClickListener(this);
        // Starts invisible; it only appears through show() or a SHOE message.
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            Satisfaction = element.getElementData().get("satisfaction");
        } catch (Exception e) {
        }

        if (Satisfaction==null) return;

        try {
            Displaytime = element.getElementData().get("displayText");
        } catch (Exception e) {
        }

        try {
            button.setText(Displaytime);
        } catch (Exception e) {
        }

        // A missing or non-numeric "fontSize" makes parseInt throw, so the size falls back to 40.
        try {
            fontSize = Integer.parseInt(element.getElementData().get("fontSize"));
        } catch (Exception e) {
            fontSize = 40;
        }
        try {
            button.setTextSize(fontSize);
        } catch (Exception e) {
        }
        try {
            // If this value is absent or not a valid color, Color.parseColor below throws and the
            // error is swallowed, so the text keeps its previous color (red from the constructor
            // on first setup).
            fontColor = element.getElementData().get("fontColor");
        } catch (Exception e) {
            fontColor = "#ff0000";
        }
        try {
            button.setTextColor(Color.parseColor(fontColor));
        } catch (Exception e) {
        }

        try {
            // Same fallback as the font color: a bad value leaves the button background unchanged.
            backColor = element.getElementData().get("backColor");
        } catch (Exception e) {
            backColor = "#ffffff";
        }

        try {
            button.setBackgroundColor(Color.parseColor(backColor));
        } catch (Exception e) {
        }
        // Stored only after the satisfaction check passed; onClick hands exactly this element to
        // the listener.
        this.element = element;
    }

    @Override
    public void play() {
        super.play();
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Display time comes from the child's "defaultShowTime" in seconds, default 60; for example
     * "15" schedules CLOSE after 15 * 1000 = 15000 ms, and an unparsable value keeps 60000 ms.
     */
    public void show(Element childelement) {
        // Cancels an earlier pending hide so it cannot cut this showing short.
        handler.removeMessages(CLOSE);
        int showTime = 60;
        try {
            showTime = Integer.parseInt(childelement.getElementData().get("defaultShowTime"));
        } catch (Exception e) {
        }
        this.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(CLOSE, showTime * 1000);
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built this view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOE:
                    ButtonSecondaryMenuClick.this.setVisibility(View.VISIBLE);
                    break;
                case CLOSE:
                    ButtonSecondaryMenuClick.this.setVisibility(View.INVISIBLE);

                    break;
            }

        }
    };

    @Override
    public void onClick(View view) {
        // With no listener registered, clicks are ignored.
        if (null != secondaryMenuListener)
            secondaryMenuListener.setSecondaryMenu(element);
    }


    public void setSecondaryMenuListener(SecondaryMenuListener secondaryMenuListener) {
        this.secondaryMenuListener = secondaryMenuListener;
    }

    public interface SecondaryMenuListener {
        void setSecondaryMenu(Element element);
    }

    /**
     * Hides on the handler's next pass; a delayed CLOSE already queued by show() stays pending and
     * will simply hide it again.
     */
    public void close() {
        if (null != handler)
            handler.sendEmptyMessage(CLOSE);

    }
}
