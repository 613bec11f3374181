/*
 * Shows ward call sessions in a child call view chosen by the element's style, and keeps that view
 * in step with calls joining and leaving. Callers hand an RtcCallModel to addQueue, which posts it
 * as a message. The Handler runs on the looper of the thread that built this view, and adds or
 * removes the entry in the child view, keyed by session id. setElement builds and attaches the
 * child, so it must run before play, pause, stop, release or doDraw, which all use it. doDraw
 * paints the child into an offscreen bitmap and copies it onto the given canvas at this view's
 * window position.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.hospital.util.WardCallWinView;
import cn.renleno.www.player.components.component.hospital.util.WardCallWinViewA;
import cn.renleno.www.player.components.component.hospital.util.WardCallWinViewB;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

public class WardCallWin extends BaseElementView {
    private static final String TAG = WardCallWin.class.getSimpleName();

    private Context mContext;

    private String style = "styleA";

    State state = State.NONE;

    private WardCallWinView medicalCallView;

    /**
     * Created in the constructor with no explicit Looper, so messages run on the looper of the
     * constructing thread, not on the thread that calls addQueue.
     */
    private Handler handler;

    /**
     * Message codes: SHOWCALL adds a call, REMOVECALL removes one by session id, and
     * HIDECALLALLVIEW clears every entry in the child view.
     */
    private static final int SHOWCALL = 10001;

    private static final int REMOVECALL = 10002;

    private static final int HIDECALLALLVIEW = 10003;

    public WardCallWin(Context context) {
        super(context);
        mContext = context;

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // Logs this view's bounds on every message, before dispatch.
                Log.i(TAG, "lp.x:" + getLeft() + "  lp.y:" + getTop() + "  lp.width:" + getWidth() + "  lp.height:" + getHeight());
                switch (msg.what) {

                    case SHOWCALL:
                        // Raises this view above its siblings each time a call arrives, so other
                        // elements do not cover the new call.
                        WardCallWin.this.bringToFront();
                        if (medicalCallView != null) {
                            RtcCallModel rtcCallModel = (RtcCallModel) msg.obj;
                            // A null model or an empty session id is ignored; the session id is
                            // the key that REMOVECALL later uses to find the entry.
                            if (rtcCallModel != null && !TextUtils.isEmpty(rtcCallModel.getSessionId())) {
                                medicalCallView.addData(rtcCallModel.getSessionId(), rtcCallModel);
                            }

                        }
                        break;

                    case REMOVECALL:
                        if (medicalCallView != null) {
                            RtcCallModel rtcCallModel2 = (RtcCallModel) msg.obj;
                            if (rtcCallModel2 != null && !TextUtils.isEmpty(rtcCallModel2.getSessionId())) {
                                medicalCallView.removeData(rtcCallModel2.getSessionId());
                            }
                        }
                        break;

                    case HIDECALLALLVIEW:
                        if (medicalCallView != null) {
                            medicalCallView.removeAll();
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing by default.
                return false;
            }
        });
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            // This field chooses the child view in initView. A missing "style" becomes "styleB".
            style = element.getElementData().get("style");
            if (style == null) {
                style = "styleB";
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Runs after style is read, so initView sees the chosen style; if reading threw, style
        // keeps its previous value, initially "styleA".
        initView(element);
    }

    private void initView(Element element) {


        // "style" is "styleA" or "styleB", in any case. Any other value is treated as
        // "styleB", like a missing one.

        if ("styleA".equalsIgnoreCase(style)) {
            medicalCallView = new WardCallWinViewA(mContext, "styleA", WardCallWin.this);
        } else {
            medicalCallView = new WardCallWinViewB(mContext, "styleB", WardCallWin.this);
        }

        // The child fills this view with no margins. It is attached and raised before it gets the
        // element, so its setElement runs while it is already in the hierarchy.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        medicalCallView.setLayoutParams(lparams);
        this.addView(medicalCallView);
        WardCallWin.this.bringToFront();
        medicalCallView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {

        return false;
    }


    /**
     * Synchronized, so concurrent callers post one at a time; isUserJoin true posts SHOWCALL and
     * false posts REMOVECALL. A null model or a null handler is dropped. The model object itself
     * rides in the message and is read later on the handler's thread.
     */
    public synchronized void addQueue(RtcCallModel rtcCallModel, boolean isUserJoin) {
        try {
            if (rtcCallModel == null || handler == null) {
                return;
            }


            if (isUserJoin) {

                Message message = new Message();
                message.what = SHOWCALL;
                message.obj = rtcCallModel;

                handler.sendMessage(message);

            } else {

                Message message = new Message();
                message.what = REMOVECALL;
                message.obj = rtcCallModel;

                handler.sendMessage(message);

            }


        } catch (Exception e) {
            e.printStackTrace();
            PlayerLogWriter.getLogWriter().log(e);
        }
    }


    @Override
    public void play() {
        super.play();// inner, will listen and set play status

        state = State.PLAYING;

        // Uses medicalCallView, so setElement must have built it and release must not have cleared
        // it.
        medicalCallView.play();
        medicalCallView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

    }

    @Override
    public void pause() {
        super.pause();// inner
        state = State.PAUSED;

        medicalCallView.pause();

    }

    @Override
    public void stop() {
        super.stop();
        state = State.STOPED;
        medicalCallView.stop();
        // Only the child is hidden; this view stays visible, and doDraw draws nothing while
        // STOPED.
        medicalCallView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        super.release();
        medicalCallView.release();

        try {
            removeAllViews();
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Cleared after release; a new setElement builds a fresh child.
        medicalCallView = null;
    }

    @Override
    public void doDraw(Canvas canvas) {

        try {
            // A stopped view draws nothing.
            if (state == State.STOPED)
                return;

            ViewGroup.LayoutParams lp = this.getLayoutParams();
            // The bitmap is sized from the layout params, so they must hold positive pixel sizes;
            // MATCH_PARENT or WRAP_CONTENT are negative, which makes createBitmap throw, and the
            // catch below logs it.
            Bitmap bmp = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            medicalCallView.doDraw(tempC);

            int[] location = new int[2];
            this.getLocationInWindow(location);
            // Example: params of 400x300 at window position (100, 50) give srcRect (0,0,400,300)
            // and destRect (100,50,500,350), a one-to-one copy.
            Rect destRect = new Rect(location[0], location[1], location[0] + lp.width, location[1] + lp.height);
            Rect srcRect = new Rect(0, 0, lp.width, lp.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // A new bitmap is made each frame and recycled as soon as it is drawn.
            bmp.recycle();

        } catch (Exception e) {

            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

}
