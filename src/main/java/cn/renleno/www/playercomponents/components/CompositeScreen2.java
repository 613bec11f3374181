/*
 * CompositeScreen2 is a player element that hosts a full-size CompositeScreenView3, forwards play,
 * pause, stop and release to it, and tracks its own State. The first play starts the UDPServer
 * service and shows the child. Later "setdata" actions convert their data into a QueueModel and
 * add it to the child. setElement must run before the playback calls, which use the child view
 * without a null check.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.playercomponents.components.util.CompositeScreenView3;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.PackageUtils;

public class CompositeScreen2 extends BaseElementView {
    private CompositeScreenView3 compositeScreenView;
    private State state = State.NONE;
    /**
     * Action of the service started by play; setPackage limits the intent to this app, since
     * implicit service intents are rejected from API 21.
     */
    private static final String SERVICE_QUEUE = "cn.renleno.www.player.zxudpserver.UDPServer";

    private Context mContext;

    public CompositeScreen2(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void sendLog(Object... parameters) {
        super.sendLog(parameters);
    }

    @Override
    public void setElement(Element element) {
        // The child fills this view with no margins.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        setVisibility(VISIBLE);
        compositeScreenView = new CompositeScreenView3(getContext());
        compositeScreenView.setLayoutParams(lparams);
        compositeScreenView.setElement(element);
        addView(compositeScreenView);
    }

    @Override
    public void prepare() {
    }

    @Override
    public void play() {
        // The service start and the child's play happen only on entry into PLAYING; repeated play
        // calls just keep the state.
        if (state != State.PLAYING) {
            Intent serviceQueueIntent = new Intent();
            serviceQueueIntent.setAction(SERVICE_QUEUE);
            serviceQueueIntent.setPackage(mContext.getPackageName());
            mContext.startService(serviceQueueIntent);
            compositeScreenView.setVisibility(VISIBLE);
            compositeScreenView.play();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Both pause and stop use the child directly, so they must come after setElement and
        // before release.
        compositeScreenView.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        compositeScreenView.stop();
        compositeScreenView.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Nulls the child so a second release skips it; removeAllViews has its own catch, so a
        // failure there is logged without hiding the outer work.
        try {
            if (compositeScreenView != null) {
                compositeScreenView.release();
                compositeScreenView = null;
            }
            try {
                removeAllViews();
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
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
    public void doDraw(final Canvas canvas) {
        try {
            // A stopped view draws nothing, and super.doDraw is skipped as well.
            if (state == State.STOPED) {
                return;
            }
            setDrawingCacheEnabled(true);
            // The copy runs at once, before super.doDraw. It draws the cache at the view's
            // window position, sized by its layout params.
            new Runnable() {
                @Override
                public void run() {
                    // The source and destination sizes come from layout params, so the params must
                    // hold positive pixel sizes. The cache bitmap is recycled after this single
                    // use, and the cache is turned off.
                    ViewGroup.LayoutParams params = getLayoutParams();
                    Bitmap bmp = getDrawingCache();
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1]
                            + params.height);
                    Rect srcRect = new Rect(0, 0, params.width, params.height);
                    canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                    bmp.recycle();
                    setDrawingCacheEnabled(false);
                }
            }.run();
        } catch (Exception e) {
            // Any failure, such as a null cache bitmap, turns the cache off and is logged, and
            // super.doDraw still runs.
            setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }
        super.doDraw(canvas);
    }

    @Override
    public synchronized boolean doAction(ActionData action) {
        boolean result = false;
        if (action.get("action").equals("setdata")) {
            String data = action.get("data");
            // Data is applied only while PLAYING or NONE. Data arriving in NONE makes the view
            // visible and switches it to PLAYING, while data arriving in PAUSED or STOPED is
            // ignored.
            if (state == State.PLAYING || state == State.NONE) {
                setVisibility(VISIBLE);
                state = State.PLAYING;
                if (data != null) {
                    // A null QueueModel or a released child makes the data be dropped without
                    // error.
                    QueueModel queueModel = PackageUtils.toWindowQueueModel(data);
                    if (queueModel != null && compositeScreenView != null) {
                        compositeScreenView.addData(queueModel);
                    }
                }
            }
            result = true;
        }
        return result;
    }
}
