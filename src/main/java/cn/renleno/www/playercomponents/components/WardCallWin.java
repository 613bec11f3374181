/*
 * Shows call entries, keyed by session id, in one of two WardCallWinView styles. Callers pass an
 * RtcCallModel to addQueue, which sends a show or remove message, and the handler then adds or
 * removes the entry in the inner view on its own thread. setElement must run first, because it
 * creates the inner view that play, pause, stop, release and doDraw use, and release sets that
 * view back to null.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.WardCallWinView;
import cn.renleno.www.playercomponents.components.util.WardCallWinViewA;
import cn.renleno.www.playercomponents.components.util.WardCallWinViewB;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WardCallWin extends BaseElementView {

    private WardCallWinView medicalCallView;
    /**
     * Set by play, pause and stop; doDraw skips drawing only when it is STOPED.
     */
    State state = State.NONE;
    private Context context;
    private Handler handler;
    private final static int SHOWCALL = 10001;
    private final static int REMOVECALL = 10002;
    private final static int HIDECALLALLVIEW = 10003;

    public WardCallWin(Context context) {
        super(context);
        this.context = context;
        // The Handler is bound to the constructing thread's looper, and each message logs this
        // view's bounds before it is handled.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Log.i(TAG,"lp.x:"+getLeft()+"  lp.y:"+getTop()+"  lp.width:"+getWidth()+"  lp.height:"+getHeight());
                switch (msg.what) {
                    case SHOWCALL:
                        bringToFront();
                        if (medicalCallView != null) {
                            RtcCallModel rtcCallModel = (RtcCallModel) msg.obj;
                            // Models with a null or empty session id are ignored, both here and on
                            // removal, since the id is the key in the inner view.
                            if (rtcCallModel != null && !TextUtils.isEmpty(rtcCallModel.getSessionId())) {
                                medicalCallView.addData(rtcCallModel.getSessionId(), rtcCallModel);
                            }
                        }
                        break;
                    // Unlike SHOWCALL, removal does not bring the component to the front.
                    case REMOVECALL:
                        if (medicalCallView != null) {
                            RtcCallModel rtcCallModel = (RtcCallModel) msg.obj;
                            if (rtcCallModel != null && !TextUtils.isEmpty(rtcCallModel.getSessionId())) {
                                medicalCallView.removeData(rtcCallModel.getSessionId());
                            }
                        }
                        break;
                    // Clears every entry in the inner view.
                    case HIDECALLALLVIEW:
                        if (medicalCallView != null) {
                            medicalCallView.removeAll();
                        }
                        break;
                }
                return false;
            }
        });
    }

    private final static String TAG = WardCallWin.class.getSimpleName();
    /**
     * Replaced in setElement; it stays "styleA" only if reading element data throws.
     */
    private String style = "styleA";

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            // 未配置时默认为 styleB
            style = element.getElementData().get("style");
            if(style == null){
                style = "styleB";
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        initView(element);
    }

    private void initView(Element element) {
        // Case is ignored, and any other value, including the styleB default, builds the B view;
        // both views receive this component.
        if ("styleA".equalsIgnoreCase(style)) {
            medicalCallView = new WardCallWinViewA(context, "styleA", this);
        } else {
            medicalCallView = new WardCallWinViewB(context, "styleB", this);
        }
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        medicalCallView.setLayoutParams(lparams);
        addView(medicalCallView);
        bringToFront();
        // The inner view gets the element only after it is attached to this layout.
        medicalCallView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData actionData) {
        // Takes no actions; call data arrives through addQueue.
        return false;
    }


    /**
     * synchronized covers only building the message. isShow true sends an add and false a remove,
     * and messages for one session are handled in the order they reach sendMessage. A null model
     * is ignored.
     */
    public synchronized void addQueue(RtcCallModel model, boolean isShow) {
        try {
            if (model != null && handler != null) {
                if (isShow) {
                    Message message = new Message();
                    message.what = SHOWCALL;
                    message.obj = model;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = REMOVECALL;
                    message.obj = model;
                    handler.sendMessage(message);
                }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void play() {
        super.play();
        state = State.PLAYING;
        medicalCallView.play();
        medicalCallView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }


    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
        medicalCallView.pause();
    }


    @Override
    public void stop() {
        super.stop();
        state = State.STOPED;
        medicalCallView.stop();
        medicalCallView.setVisibility(GONE);
    }

    @Override
    public void release() {
        super.release();
        medicalCallView.release();
        try {
            this.removeAllViews();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        medicalCallView = null;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {

            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
                Canvas tempC = new Canvas(bmp);
                medicalCallView.doDraw(tempC);
                int[] location = new int[2];
                getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                bmp.recycle();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }


}
