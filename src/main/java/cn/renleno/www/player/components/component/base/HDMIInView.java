/*
 * Shows an HDMI input inside this element's area through the HiSilicon TV API source manager, with
 * an empty SurfaceView child as the visible surface. play makes the views visible and calls
 * showHDMI, which sets a window rectangle and switches window 0 to source 9. stop and release
 * clear the item play status and call closeHDMI, which sets the same rectangle and switches to
 * source 13. showHDMI runs on every play call, since state is only ever set to PAUSED or STOPED
 * here.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import com.hisilicon.android.tvapi.HitvManager;
import com.hisilicon.android.tvapi.SourceManager;
import com.hisilicon.android.tvapi.vo.RectInfo;

import java.util.List;

public class HDMIInView extends BaseElementView {

    /**
     * Set in setElement and read for the geometry passed to showHDMI and closeHDMI.
     */
    private Element element;

    /**
     * Starts as null.
     */
    private State state;

    private SurfaceView uriImageView;

    public HDMIInView(Context context) {

        super(context);
        Log.d("fch999", "PictureUri");

        uriImageView = new SurfaceView(context);

        uriImageView.getHolder();

        addView(uriImageView);
        Log.d("fch999", "end");
    }

    @Override
    public void setElement(Element pElement) {
        super.setElement(pElement);
        Log.d("fch999", "setE");
        element = pElement;
    }

    @Override
    public void doDraw(Canvas canvas) {

    }

    @Override
    public boolean doAction(ActionData actionData) {
        Log.d("fch999", "doAction");
        return false;
    }

    @Override
    public void prepare() {
        Log.d("fch999", "prepare");

    }

    @Override
    public void play() {
        Log.d("fch999", "play");
        setVisibility(VISIBLE);
        uriImageView.setVisibility(VISIBLE);
        try {
            if (state != State.PLAYING) {
                // A missing element throws here; the exception is logged and the input is not
                // shown.
                showHDMI(element.x, element.y, element.width, element.height);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
        try {
            Log.d("fch999", "stop");
            setVisibility(GONE);
            uriImageView.setVisibility(GONE);
            // Item play status is cleared before the input is switched away from HDMI.
            @SuppressWarnings("unchecked") List<ItemData> itemdatas = element.getElementData().getItems();
            clearPlayStatus(itemdatas);
            closeHDMI(element.x, element.y, element.width, element.height);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void release() {
        try {
            state = State.STOPED;
            @SuppressWarnings("unchecked") List<ItemData> itemdatas = element.getElementData().getItems();
            clearPlayStatus(itemdatas);
            Log.d("fch999", "release");
            closeHDMI(element.x, element.y, element.width, element.height);
            // Child views are removed only if any remain, so a repeated release skips the call.
            if (getChildCount() > 0) {
                removeAllViews();
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * Rectangle example: x=0, y=100, width=800, height=600 gives SmallScreenRectInfo(0,
     * 1920-600-100=1220, 800, 600), which stores X=1220, Y=0, W=600, H=800. The current source on
     * window 0 is deselected before source 9 is selected.
     */
    public void showHDMI(int x, int y, int width, int height) {
        SourceManager mSourceManager = HitvManager.getInstance().getSourceManager();
        Log.d("fch777", x + " -- " + y + " -- " + width + " -- " + height);
        Log.d("fch777", 22 + "" + getHeight() + " -- " + getWidth());
        mSourceManager.setWindowRect(new SmallScreenRectInfo(x, 1920 - height - y, width, height), 0);
        mSourceManager.deselectSource(mSourceManager.getCurSourceId(0), true);
        mSourceManager.selectSource(9, 0);
    }

    /**
     * Uses the same rectangle as showHDMI, then deselects the current source on window 0 and
     * selects source 13.
     */
    public void closeHDMI(int x, int y, int width, int height) {
        SourceManager mSourceManager = HitvManager.getInstance().getSourceManager();
        mSourceManager.setWindowRect(new SmallScreenRectInfo(x, 1920 - height - y, width, height), 0);
        mSourceManager.deselectSource(mSourceManager.getCurSourceId(0), true);
        mSourceManager.selectSource(13, 0);
    }

    /**
     * Swaps the axes: X gets the y argument, Y gets x, W gets height and H gets width.
     */
    class SmallScreenRectInfo extends RectInfo {
        public SmallScreenRectInfo(int x, int y, int width, int height) {
            super();
            setX(y);
            setY(x);
            setW(height);
            setH(width);
        }
    }
}
