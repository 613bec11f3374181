/*
 * Shows a hardware video source in this element's area through the HiSilicon SourceManager, using
 * one SurfaceView child that is shown and hidden along with the element. play() turns the
 * element's geometry into a window rect for window 0 and switches that window to source 9, while
 * stop() and release() set the same rect and switch to source 13. The element must be set before
 * play, stop or release, because they read its position, size and item data. Any exception there
 * is caught and logged.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.hisilicon.android.tvapi.HitvManager;
import com.hisilicon.android.tvapi.SourceManager;
import com.hisilicon.android.tvapi.vo.RectInfo;

import java.util.List;

public class HDMIInView extends BaseElementView {
    private Element element;
    /**
     * Only play() reads this, to skip the source switch when it is PLAYING. stop() and release()
     * set STOPED, and pause() sets PAUSED.
     */
    private State state;
    private SurfaceView uriImageView;
    public HDMIInView(Context context) {
        super(context);
        Log.d("fch999","PictureUri");
        uriImageView = new SurfaceView(context);
        uriImageView.getHolder();
        addView(uriImageView);
        Log.d("fch999","end");
    }
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        Log.d("fch999","setE");
        this.element = element;
    }
    @Override
    public void play() {
        Log.d("fch999","play");
        setVisibility(VISIBLE);
        uriImageView.setVisibility(VISIBLE);
        try{
            // A null element throws here, and the catch below logs it, so nothing is switched.
            if(state != State.PLAYING){
                showHDMI(element.x,element.y,element.width,element.height);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
    @Override
    public void stop() {
        state = State.STOPED;
        try{
            Log.d("fch999","stop");
            this.setVisibility(GONE);
            uriImageView.setVisibility(GONE);
            // Play status on the element's items is cleared before the source is switched away.
            List<ItemData> itemdatas=element.getElementData().getItems();
            clearPlayStatus(itemdatas);
            closeHDMI(element.x,element.y,element.width,element.height);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
    @Override
    public void release() {
        try{
            state = State.STOPED;
            List<ItemData> itemdatas=element.getElementData().getItems();
                clearPlayStatus(itemdatas);
                Log.d("fch999","release");
                closeHDMI(element.x,element.y,element.width,element.height);
                // The SurfaceView field still refers to the removed child after this.
                if (this.getChildCount() > 0) {
                    this.removeAllViews();
                }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
    @Override
    public void pause() {
        state = State.PAUSED;
    }
    @Override
    public void doDraw(Canvas canvas) {}
    @Override
    public boolean doAction(ActionData action) {
        Log.d("fch999","doAction");
        return false;
    }
    @Override
    public void prepare() {
        Log.d("fch999","prepare");
    }
    @Override
    public boolean topMost() {
        return true;
    }
    /**
     * Window rect for the rotated screen: x/y and width/height are swapped.
     */
    class SmallScreenRectInfo extends RectInfo {

        /**
         * Axes are swapped, e.g. (x=1320, y=100, w=400, h=300) becomes X=100, Y=1320, W=300,
         * H=400.
         */
        public SmallScreenRectInfo(int x, int y, int width, int height) {
            setX(y);
            setY(x);
            setW(height);
            setH(width);
        }
    }
    public void showHDMI(int x,int y,int width,int height){
        SourceManager mSourceManager = HitvManager.getInstance().getSourceManager();
        Log.d("fch777",x+" -- "+y+" -- "+width+" -- "+height);
        Log.d("fch777","22"+this.getHeight()+" -- "+this.getWidth());
        // The y passed in is mirrored against 1920 before the swap. For example, x=100, y=200,
        // w=300, h=400 gives (100, 1920-400-200=1320, 300, 400), which ends up as rect X=1320,
        // Y=100, W=400, H=300.
        mSourceManager.setWindowRect(new SmallScreenRectInfo(x,1920-height-y,width,height), 0);
        // The current source on window 0 is deselected first, then source 9 is selected on the
        // same window.
        mSourceManager.deselectSource(mSourceManager.getCurSourceId(0),true);
        mSourceManager.selectSource(9,0);
    }
    public void closeHDMI(int x,int y,int width,int height){
        SourceManager mSourceManager = HitvManager.getInstance().getSourceManager();
        // The rect is identical to showHDMI's, but window 0 is switched to source 13 instead.
        mSourceManager.setWindowRect(new SmallScreenRectInfo(x, 1920 - height - y, width, height), 0);
        mSourceManager.deselectSource(mSourceManager.getCurSourceId(0),true);
        mSourceManager.selectSource(13,0);
    }
}
