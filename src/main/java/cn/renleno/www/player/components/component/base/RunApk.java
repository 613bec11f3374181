/*
 * Wraps a ButtonView for an element that opens another app, and forwards the element, playback,
 * release, the click-to-open flag and the run request to it. play shows and starts the button only
 * when entering PLAYING; pause hides this view, and stop and release also defer to the base class.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.ButtonView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.List;

public class RunApk extends BaseElementView {
    private final String RUN_APK = "cn.renleno.www.player.receiver.RunApk1Receiver";
    private Bitmap bitmap;

    private String returnkeyposition = "";
    private int returntime = 180000;
    private int returnkeyx = 10;
    private int returnkeyy = 10;
    private Context context;

    private String url = "";
    private State state = State.NONE;
    private ButtonView bt;

    public RunApk(Context context) {
        super(context);
        this.context = context;
        bt = new ButtonView(context);
        addView(bt);
        bt.setVisibility(View.GONE);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        bt.setElement(element);

    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        // Repeated play calls do not restart the button; after pause, stop or release, the next
        // play starts it again.
        if (state != State.PLAYING) {
            bt.setVisibility(View.VISIBLE);
            bt.play();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        // Unlike stop, pause hides this view before deferring to the base class.
        setVisibility(GONE);
        super.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        super.stop();
    }

    @Override
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (bt != null) {
            PlayerLogWriter.getLogWriter().log("run apk is release 1");
            // The button is released before the views are removed, and state returns to NONE so a
            // later play starts it again.
            bt.release();
        }
        try {
            removeAllViews();
        } catch (Exception ex) {
        }
        state = State.NONE;
        super.release();
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void clearPlayStatus(List<ItemData> itemdatas) {
        super.clearPlayStatus(itemdatas);
    }

    /**
     * Returns the button's isClickToOpen value, or false when there is no button.
     */
    public boolean isClickToOpen() {
        if (bt != null) {
            return bt.isClickToOpen.get();
        } else {
            return false;
        }
    }

    public void runThirdApp() {
        if (bt != null) {
            // Does nothing when there is no button.
            bt.runThirdApp();
        }
    }

}
