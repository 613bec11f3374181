/*
 * Hosts one of three in-process queue displays, or drives an external component through
 * broadcasts, depending on the "parameter" of the element's first item. YXQUEUE, QUEUE and
 * QUEUEWAIT each create a matching child view in setElement. play starts the queue service for
 * these, and doAction feeds them "setdata" payloads. Any other value, including a missing one,
 * falls back to OTHER. For that case each lifecycle call (create, prepare, play, pause, stop,
 * action, release) sends an ACTION broadcast whose "type" extra names the step. Every play call
 * also schedules a one-shot timer that reports completion to the element after len milliseconds.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.playercomponents.components.util.YXQueueView;
import cn.renleno.www.playercomponents.components.util.ZXQueueView2;
import cn.renleno.www.playercomponents.components.util.ZXQueueWaitView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.PackageUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VeriableUILv2 extends BaseElementView {

    Context context;

    /**
     * Values of the item "parameter" that select an in-process queue view; anything else is
     * handled by broadcast.
     */
    private static final String ZXQUEUE_TYPE = "QUEUE";
    private static final String ZXQUEUE_WAIT_TYPE = "QUEUEWAIT";
    private static final String YXQUEUE_TYPE = "YXQUEUE";
    private static final String OTHER = "OTHER";

    /**
     * Used as the action of an implicit Intent passed to startService when a queue type first
     * starts playing.
     */
    private static final String SERVICE_QUEUE = "cn.renleno.www.player.zxudpserver.UDPServer";
    /**
     * 关键字
     * 发送广播时需要
     */

    public static final String ACTION = "renleno.intent.action.WindowsReceiver";// 广播Action

    /**
     * Extra key under which each broadcast carries one of the TYPE_ values below.
     */
    public static final String TYPE = "type";

    /**
     * 广播的类型
     */
    public static final String TYPE_CREATE = "create";//prepare前
    public static final String TYPE_PERPARE = "prepare";

    public static final String TYPE_UPDATA = "updata";

    public static final String TYPE_PLAY = "play";

    public static final String TYPE_PAUSE = "pause";

    public static final String TYPE_STOP = "stop";

    public static final String TYPE_ACTION = "action";

    public static final String TYPE_DESTROY = "destroy";

    public static final String TYPE_RELEASE = "release";

    public static final String JSONDATA_KEY = "jsondata";



    private ZXQueueView2 zxqueueView;
    private ZXQueueWaitView zxqueuewaitView;
    private YXQueueView yxqueueView;
    /**
     * Null until setElement runs, and most lifecycle methods call equals on it, so setElement must
     * come first.
     */
    private String parameter = null;
    /**
     * Completion delay in milliseconds, set only in the broadcast branch of setElement, so queue
     * types keep 0.
     */
    private int len = 0;
    private boolean isZXQUEUE = false;
    /**
     * Gates doAction and doDraw: data is accepted only in NONE or PLAYING, and drawing stops once
     * STOPED.
     */
    private State state = State.NONE;


    public VeriableUILv2(Context c) {
        super(c);
        this.context = c;
    }

    /**
     * A null element yields null, no items yields OTHER, otherwise the first item's raw
     * "parameter", which may itself be null.
     */
    private String getParameter(Element element) {
        String parameter = null;
        if (element == null) {
            return parameter;
        }
        else if (element.getElementData().getItems() == null || element.getElementData().getItems().size() == 0) {
            parameter = OTHER;
            return parameter;
        }
        else {
            parameter = element.getElementData().getItems().get(0).get("parameter");

        }
        return parameter;
    }

    @Override
    public void setElement(Element element) {
        String str = "";
        parameter = getParameter(element);
        if (parameter == null) {
            parameter = OTHER;
        }
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        // YXQUEUE shows itself at once, QUEUE stays hidden until play, and QUEUEWAIT is visible
        // immediately.
        if (parameter.equals(YXQUEUE_TYPE)) {
            setVisibility(VISIBLE);
            yxqueueView = new YXQueueView(getContext());
            yxqueueView.setLayoutParams(lparams);
            yxqueueView.setElement(element);
            addView(yxqueueView);

        } else if(parameter.equals(ZXQUEUE_TYPE)){
            zxqueueView = new ZXQueueView2(getContext());
            zxqueueView.setLayoutParams(lparams);
            zxqueueView.setElement(element);
            addView(zxqueueView);
            zxqueueView.setVisibility(View.GONE);

        }else if(parameter.equals(ZXQUEUE_WAIT_TYPE)){
            zxqueuewaitView = new ZXQueueWaitView(getContext());
            zxqueuewaitView.setLayoutParams(lparams);
            zxqueuewaitView.setElement(element);
            addView(zxqueuewaitView);
            zxqueuewaitView.setVisibility(View.VISIBLE);
        }
        else {
            // The create broadcast carries the element's position and size so the receiver can
            // place its own content.
            Intent intent = new Intent(ACTION);// 创建Intent
            intent.putExtra(TYPE, TYPE_CREATE);
            Log.v("VeriableUILv1:", TYPE_CREATE);

            //元素传值
            Bundle mBundle = new Bundle();
            mBundle.putInt("x", element.x);
            mBundle.putInt("y", element.y);
            mBundle.putInt("width", element.width);
            mBundle.putInt("height", element.height);

            List<ItemData> iList = element.getElementData().getItems();
            if (!(iList == null || iList.size() == 0 )) {
                ItemData item = element.getElementData().getItems().get(0);
                String filepath = element.getDataProvider().getFilePrefix();
                // The item's src is made absolute with the data provider's file prefix.
                str = filepath + item.get("src");
                try {
                    // The item length is in seconds, so "15" gives 15000 ms; a missing or bad
                    // value keeps the previous len.
                    len = Integer.parseInt(item.get("len")) * 1000;
                } catch (Exception ex) {
                }
                mBundle.putString("src", str);
                // Same first item that getParameter read, so the null-to-OTHER mapping matches.
                parameter = item.get("parameter") == null ? OTHER : item.get("parameter");
                mBundle.putInt("len", len);
                mBundle.putString("parameter", item.get("parameter"));
            }

            intent.putExtras(mBundle);
            // super.setElement is reached only in this broadcast branch.
            super.setElement(element);
            context.sendBroadcast(intent);// 发送广播
        }


    }

    @Override
    public boolean doAction(ActionData adata) {

        String cmd = adata.get("action");
        // Only "setdata" is handled and returns true; any other action returns false without side
        // effects.
        if (cmd.equals("setdata")) {
                String data = adata.get("data");
                if (parameter.equals(YXQUEUE_TYPE)) {
                    // Data arriving while paused or stopped is dropped; the first data in NONE
                    // makes the view visible and moves it to PLAYING.
                    if (state == State.PLAYING || state == State.NONE) {
                        setVisibility(VISIBLE);
                        state = State.PLAYING;
                        if (data != null) {
                            // YXQUEUE payloads are parsed with the same converter as QUEUE.
                            QueueModel mode = PackageUtils.toZXQueueModel(data);
                            if (mode != null && yxqueueView != null) {
                                yxqueueView.addData(mode);
                            }
                        }
                    }
                }
                else if (parameter.equals(ZXQUEUE_TYPE)) {
                    if (state == State.PLAYING || state == State.NONE) {

                        setVisibility(VISIBLE);
                        state = State.PLAYING;
                        if (data != null) {
                            QueueModel mode = PackageUtils.toZXQueueModel(data);
                            if (mode != null && zxqueueView != null) {
                                zxqueueView.addData(mode);
                            }
                        }
                    }
                } else if (parameter.equals(ZXQUEUE_WAIT_TYPE)) {
                    if (state == State.PLAYING || state == State.NONE) {

                        setVisibility(VISIBLE);
                        state = State.PLAYING;
                        if (data != null) {
                            List<String> zxqueuewaitdata = PackageUtils.toZXQueueWaitModel(data);
                            // An empty wait list is not passed on, so the view keeps its current
                            // entries.
                            if (zxqueuewaitdata.size() != 0 && zxqueuewaitView != null) {
                                zxqueuewaitView.addData(zxqueuewaitdata);
                            }
                        }
                    }
                } else {
                    // The raw payload is forwarded unparsed under "data" for the external
                    // receiver.
                    Intent intent = new Intent(ACTION);// 创建Intent
                    intent.putExtra(TYPE, TYPE_ACTION);
                    intent.putExtra("data", data);
                    // 通过intent
                    // 将数据传到
                    // 广播接收者中
                    context.sendBroadcast(intent);// 发送广播
                    super.doAction(adata);
                }
                return true;

        }


            return false;
    }

    @Override
    public void prepare() {
        // QUEUE and QUEUEWAIT skip prepare, but YXQUEUE is not matched here and takes the
        // broadcast branch.
        if(parameter.equals(ZXQUEUE_TYPE)){}
        else if(parameter.equals(ZXQUEUE_WAIT_TYPE)){}
        else{
            Intent intent = new Intent(ACTION);// 创建Intent
            intent.putExtra(TYPE, TYPE_PERPARE);
            context.sendBroadcast(intent);// 发送广播
            super.prepare();
        }

    }

    @Override
    public void play() {
        if (parameter.equals(YXQUEUE_TYPE)) {
            // The service is started and the child shown only on the move into PLAYING; repeated
            // play calls just keep the state.
            if (state != State.PLAYING) {
                Intent intentqueue = new Intent(SERVICE_QUEUE);
                context.startService(intentqueue);
                yxqueueView.setVisibility(View.VISIBLE);
            }
            state = State.PLAYING;
        }

        else if(parameter.equals(ZXQUEUE_TYPE)){
            if (state != State.PLAYING) {
                Intent intentqueue = new Intent(SERVICE_QUEUE);
                context.startService(intentqueue);
                zxqueueView.setVisibility(View.VISIBLE);
            }
            state = State.PLAYING;
        }else if(parameter.equals(ZXQUEUE_WAIT_TYPE)){
            if (state != State.PLAYING) {
                Intent intentqueue = new Intent(SERVICE_QUEUE);
                context.startService(intentqueue);
                zxqueuewaitView.setVisibility(View.VISIBLE);
            }
            state = State.PLAYING;
        }
        else {
            Intent intent = new Intent(ACTION);// 创建Intent
            intent.putExtra(TYPE, TYPE_PLAY);
            context.sendBroadcast(intent);// 发送广播
            super.play();
        }

        // report completion once the configured length has elapsed
        final Timer t = new Timer();
        // A new Timer thread is created on every play; with len 0, as for queue types, the task
        // runs almost at once on that thread, not the UI thread.
        t.schedule(new TimerTask() {
            public void run() {
                if (element != null) {
                    // The second argument is true when the element has no items.
                    element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
                }
                // Cancelling inside the task ends the timer's thread after this single run.
                t.cancel();
            }
        }, len);

    }

    @Override
    public void pause() {
        // The queue branches assume setElement created the matching child view.
        if(parameter.equals(YXQUEUE_TYPE)){
            yxqueueView.pause();
            state = State.PAUSED;
        }else if(parameter.equals(ZXQUEUE_TYPE)){
            zxqueueView.pause();
            state = State.PAUSED;
        }else if(parameter.equals(ZXQUEUE_WAIT_TYPE)){
            zxqueuewaitView.pause();
            state = State.PAUSED;
        }
        else {
            Intent intent = new Intent(ACTION);// 创建Intent
            intent.putExtra(TYPE, TYPE_PAUSE);
            context.sendBroadcast(intent);// 发送广播
            super.pause();
        }

    }

    @Override
    public void stop() {

        if(parameter.equals(YXQUEUE_TYPE)){
            yxqueueView.stop();
            // GONE frees the child's layout space, and STOPED also stops doDraw from copying the
            // view.
            yxqueueView.setVisibility(View.GONE);
            state = State.STOPED;
        }else if(parameter.equals(ZXQUEUE_TYPE)){
            zxqueueView.stop();
            zxqueueView.setVisibility(View.GONE);
            state = State.STOPED;
        }else if(parameter.equals(ZXQUEUE_WAIT_TYPE)){
            zxqueuewaitView.stop();
            zxqueuewaitView.setVisibility(View.GONE);
            state = State.STOPED;
        }
        else {
            Intent intent = new Intent(ACTION);// 创建Intent
            intent.putExtra(TYPE, TYPE_STOP);
            context.sendBroadcast(intent);// 发送广播
            super.stop();
        }

    }

    @Override
    public void release() {
        try {
            if (parameter.equals(YXQUEUE_TYPE)) {
                if (yxqueueView != null) {
                    yxqueueView.release();
                }
            } else if (parameter.equals(ZXQUEUE_TYPE)) {
                if (zxqueueView != null)
                    zxqueueView.release();
            }else if (parameter.equals(ZXQUEUE_WAIT_TYPE)) {
                if (zxqueuewaitView != null)
                    zxqueuewaitView.release();
            }
            else {
                Intent intent = new Intent(ACTION);// 创建Intent
                intent.putExtra(TYPE, TYPE_RELEASE);
                context.sendBroadcast(intent);// 发送广播
                super.release();
            }
            // Children are removed for every parameter type; failures here and above are logged
            // rather than thrown.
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
    public void doDraw(Canvas canvas) {
        // Only QUEUE and QUEUEWAIT are copied by hand; YXQUEUE and broadcast types use the base
        // drawing.
        if (parameter.equals(ZXQUEUE_TYPE)||parameter.equals(ZXQUEUE_WAIT_TYPE)) {
            try {
                if (state != State.STOPED) {

                    getLayoutParams();
                    // draw this view's drawing cache onto the given canvas
                    this.setDrawingCacheEnabled(true);
                    Bitmap bmp = getDrawingCache();
                    int[] location = new int[2];
                    getLocationInWindow(location);

                    // The bitmap is placed at the view's window position, e.g. location (100, 50)
                    // with size 300x200 gives a target of (100, 50, 400, 250).
                    Rect rectDest = new Rect(location[0], location[1],
                            location[0] + this.getWidth(),
                            location[1] + this.getHeight());

                    Rect rectSrc = new Rect(0, 0, this.getWidth(),
                            this.getHeight());
                    canvas.drawBitmap(bmp, rectSrc, rectDest, new Paint());
                    // The cache bitmap is recycled right after drawing and caching is turned off,
                    // so each call rebuilds it; a null cache throws and is swallowed below.
                    bmp.recycle();

                    this.setDrawingCacheEnabled(false);
                }
            } catch (Exception e) {
            }
        }else {
            super.doDraw(canvas);
        }
    }
    /**
     * 子类实现是不是最上层的元素
     */
    @Override
    public boolean topMost() {
        // Always true, so every instance is treated as a topmost element.
        return true;
    }

    @Override
    protected void sendLog(Object... params) {
        // Passes the parameters straight to the base implementation.
        super.sendLog(params);
    }
}
