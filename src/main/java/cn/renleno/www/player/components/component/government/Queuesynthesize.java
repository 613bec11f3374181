/*
 * Hosts a QueuesynthesizeView and feeds it queue records received over EventBus. setElement
 * creates the child view, passes it the element and registers this object for events; release
 * unregisters it and frees the child. onMessageEvent turns each government-queue sync event into a
 * comma-separated record. It converts the record with PackageUtils.toWindowQueueModel and adds the
 * result to the child. play, pause and stop forward to the child, so setElement must run before
 * them.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.player.components.component.government.util.QueuesynthesizeView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.eventbus.MessageEvent;
import cn.renleno.www.player.utils.PackageUtils;
import cn.renleno.www.player.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class Queuesynthesize extends BaseElementView {

    /**
     * Exists only between setElement and release; play, pause, stop and doDraw dereference it
     * without a null check.
     */
    private QueuesynthesizeView queuesynthesizeView;
    private State state = State.NONE;

    public Queuesynthesize(Context context) {
        super(context);
    }


    @Override
    public void setElement(Element element) {
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        queuesynthesizeView = new QueuesynthesizeView(getContext());
        queuesynthesizeView.setLayoutParams(lparams);
        queuesynthesizeView.setElement(element);
        this.addView(queuesynthesizeView);

        EventBus.getDefault().register(this);
    }

    @Override
    public synchronized boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void play() {
        if (state != State.PLAYING) {
            queuesynthesizeView.setVisibility(View.VISIBLE);
            queuesynthesizeView.play();
        }

        this.setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {

        queuesynthesizeView.pause();

        state = State.PAUSED;
    }

    @Override
    public void stop() {

        queuesynthesizeView.stop();
        queuesynthesizeView.setVisibility(View.GONE);

        state = State.STOPED;
    }

    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
        try {
            if (queuesynthesizeView != null) {
                queuesynthesizeView.release();
                queuesynthesizeView = null;
            }
            try {
                this.removeAllViews();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void doDraw(final Canvas canvas) {
        try {
            if (this.state == State.STOPED)
                return;

            this.setDrawingCacheEnabled(true);
            queuesynthesizeView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ViewGroup.LayoutParams params = getLayoutParams();
                        Bitmap bmp = getDrawingCache();
                        // A null or recycled cache ends the copy and turns the cache off.
                        if (bmp == null || bmp.isRecycled()) {
                            setDrawingCacheEnabled(false);
                            return;
                        }
                        int[] location = new int[2];
                        getLocationInWindow(location);
                        // Source and destination use the layout params' width and height, so the
                        // layout sets the copy size, not the measured size.
                        Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                        Rect srcRect = new Rect(0, 0, params.width, params.height);
                        canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

                        bmp.recycle();
                        setDrawingCacheEnabled(false);
                    } catch (Exception e) {
                        setDrawingCacheEnabled(false);
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
            });

        } catch (Exception e) {
            this.setDrawingCacheEnabled(false);
            PlayerLogWriter.getLogWriter().log(e);
        }
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    protected void sendLog(Object... parameters) {
        super.sendLog(parameters);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {

        //判断收到的消息是否与本实例的业务相关
        try {
            if (!messageEvent.isGovernmentQueue()) {
                return;
            }

            String action = (String) messageEvent.get("action");
            String type = (String) messageEvent.get("type");
            JSONObject contentObject = (JSONObject) messageEvent.get("contents");
            String winNumber = (String) contentObject.get("winNumber");

            // Each placeholder field of the template is filled at its own position, so a value
            // that contains another placeholder word is kept as given. For example, winNumber "3",
            // queue "A012", empty s3, alias "x", custom "n" and action "call" give
            // "D,n,3,A012,0,W,x,E".
            String call = "D,NAME,WINDOW,QUEUE,S3,ACTION,ALIAS,E";
            String[] template = call.split(",");
            // parts starts as a copy of the template, so any slot left unfilled keeps its
            // placeholder word.
            String[] parts = template.clone();
            if (StringUtil.equals(type, "sync")) {
                fill(template, parts, "WINDOW", winNumber);
                String queue = contentObject.getString("queue");
                fill(template, parts, "QUEUE", queue);

                String s3 = contentObject.getString("s3");
                // An empty s3 or the text "null" is sent as 0.
                if (s3.isEmpty() || s3.equals("null")) {
                    s3 = "0";
                }
                fill(template, parts, "S3", s3);

                String alias = contentObject.getString("alias");
                fill(template, parts, "ALIAS", alias);

                String custom = contentObject.getString("custom");
                fill(template, parts, "NAME", custom);

                // Actions call, work, clear and pause map to W, S, T and E; any other action
                // leaves the ACTION placeholder in the record.
                if (StringUtil.equals(action, "call")) {
                    fill(template, parts, "ACTION", "W");
                } else if (StringUtil.equals(action, "work")) {
                    fill(template, parts, "ACTION", "S");
                } else if (StringUtil.equals(action, "clear")) {
                    fill(template, parts, "ACTION", "T");
                } else if (StringUtil.equals(action, "pause")) {
                    fill(template, parts, "ACTION", "E");
                }

                call = TextUtils.join(",", parts);
                QueueModel queueModel = PackageUtils.toWindowQueueModel(call);
                // A null model from toWindowQueueModel ends handling before the child is touched.
                if (queueModel == null) {
                    return;
                }
                if (queuesynthesizeView != null) {
                    queuesynthesizeView.addData(queueModel);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * Sets every slot of parts whose template entry equals key; with no match, parts is unchanged.
     */
    private static void fill(String[] template, String[] parts, String key, String value) {
        for (int i = 0; i < template.length; i++) {
            if (template[i].equals(key)) {
                parts[i] = value;
            }
        }
    }

}
