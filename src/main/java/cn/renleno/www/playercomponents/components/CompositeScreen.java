/*
 * Hosts a CompositeScreenView1 that fills this element and feeds it queue data pushed in through
 * player actions. setElement must run first, since it creates the child that play, pause, stop and
 * doAction use. play starts a service in this app's own package using the SERVICE_QUEUE action,
 * and doAction converts each "setdata" payload into a QueueModel for the child. doDraw copies this
 * view's drawing cache onto the given canvas unless the element is stopped, and release tears the
 * child down.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.playercomponents.components.util.CompositeScreenView1;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.PackageUtils;

public class CompositeScreen extends BaseElementView {


    /**
     * Action of the service intent in play(); setPackage keeps that intent inside this
     * application.
     */
    private static final String SERVICE_QUEUE = "cn.renleno.www.player.zxudpserver.UDPServer";
    private Context mContext;
    private CompositeScreenView1 compositeScreenView = null;
    private State state = State.NONE;

    public CompositeScreen(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setElement(Element element) {
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        setVisibility(View.VISIBLE);
        compositeScreenView = new CompositeScreenView1(getContext());
        compositeScreenView.setLayoutParams(lparams);
        compositeScreenView.setElement(element);
        addView(compositeScreenView);
    }

    @Override
    public synchronized boolean doAction(ActionData action) {
        boolean isAction = false;
        if (action.get("action").equals("setdata")) {
            String udpData = action.get("data");
            setVisibility(View.VISIBLE);
            // The state is left as it is, so a play() that comes later still shows the child
            // and starts the service.
            if (udpData != null) {
                // A payload that does not convert yields null and is dropped.
                QueueModel queueModel = PackageUtils.toWindowQueueModel(udpData);
                if (queueModel != null && compositeScreenView != null) {
                    compositeScreenView.addData(queueModel);
                }
            }
            isAction = true;
        }
        return isAction;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void play() {
        // The service is only started on entry into PLAYING, so repeated play calls do not resend
        // the intent; after pause or stop the next play sends it again.
        if (state != State.PLAYING) {
            Intent intent = new Intent();
            intent.setAction(SERVICE_QUEUE);
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
            compositeScreenView.setVisibility(View.VISIBLE);
       }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // pause and stop use the child without a null check, so they require setElement to have
        // run and release not yet.
        compositeScreenView.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        compositeScreenView.stop();
        compositeScreenView.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            if (compositeScreenView != null) {
                compositeScreenView.release();
                // After this, doAction skips data because it checks the child for null.
                compositeScreenView = null;
            }
            try {
                removeAllViews();
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }


    @Override
    public void doDraw(final Canvas canvas) {
        try {
            // A stopped element returns before super.doDraw as well, so nothing is drawn.
            if (state == State.STOPED) {
                return;
            }
            setDrawingCacheEnabled(true);
            // The copy runs now, before doDraw returns, using the canvas passed in. Exceptions
            // inside run() are caught by the surrounding try.
            new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    Bitmap bmp = getDrawingCache();
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    // Target is the window position plus the layout size; at (100, 50) with 400 by
                    // 300 params it is (100, 50) to (500, 350), and the source is the top-left 400
                    // by 300 of the cache.
                    Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                    Rect srcRect = new Rect(0, 0, params.width, params.height);
                    canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                    bmp.recycle();
                    setDrawingCacheEnabled(false);
                }
            }.run();

        } catch (Exception ex) {
            // Turning the cache off on failure means the next call rebuilds it instead of reusing
            // a stale bitmap.
            setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(ex);
        }
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    protected void sendLog(Object... params) {
        super.sendLog(params);
    }
}
