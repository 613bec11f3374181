/*
 * Shows an evaluation overlay on top of a background image. doAction hands each incoming
 * EvaluateModel to mHandler, and the handler does the rest. It makes the view visible, cancels any
 * pending hide, schedules an automatic hide after the model's show time, and passes the model to
 * the AttentionView. An automatic hide asks the registered callback to resume video, while
 * closeAttention hides without it. play starts a service by action name, stop hides the children,
 * and release stops the service. doDraw copies a snapshot of the view onto an external canvas at
 * its window position.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.player.components.component.hospital.util.AttentionView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;

public class Attention extends BaseElementView {
    /**
     * Action string for the service. play starts it and release stops it, each time with the
     * intent limited to this app's package.
     */
    private final static String SERVICE_EVALUATE = "cn.renleno.www.player.service.EvaluateServer";

    private ImageView mBackground;
    private AttentionView mAttentionView;
    /**
     * Holds the last drawing-cache bitmap taken in doDraw. release recycles it and clears the
     * field.
     */
    private Bitmap bitmap = null;

    private Context mContext;

    private IAttentionCallBack mAttentionCallBack;

    /**
     * Lifecycle state. play uses it to start the service only when entering PLAYING, and doDraw
     * draws nothing once it is STOPED.
     */
    State state = State.NONE;

    /**
     * Message codes for mHandler. SHOW_VIEW carries an EvaluateModel in obj; the two hide codes
     * carry nothing.
     */
    private final int SHOW_VIEW = 1;
    private final int GONE_VIEW = 2;
    private final int AUTO_GONE_VIEW = 3;

    public void setAttentionCallBack(IAttentionCallBack attentionCallBack) {
        mAttentionCallBack = attentionCallBack;
    }

    /**
     * Stacks a full-size background image under a full-size AttentionView in this frame, so the
     * AttentionView paints over the background.
     */
    public Attention(Context context) {
        super(context);
        mContext = context;
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        var back = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
        mAttentionView = new AttentionView(context);
        var params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        addView(mAttentionView, params);
    }

    /**
     * Built with no looper argument, so messages run on the thread that created the view. Callers
     * of doAction and closeAttention therefore never change visibility directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_VIEW:
                    var evaluateModel = (EvaluateModel) msg.obj;
                    setVisibility(View.VISIBLE);
                    // Pending hides are cancelled first, so a countdown from an earlier evaluation
                    // cannot hide the one just shown.
                    mHandler.removeMessages(GONE_VIEW);
                    mHandler.removeMessages(AUTO_GONE_VIEW);
                    int showTime = 30;
                    try {
                        // If the getter throws, the 30 second default stays. Example: a show time
                        // of 15 becomes a 15000 ms delay below.
                        showTime = evaluateModel.getShowtime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // a show time of 0 keeps the view until it is closed explicitly
                    if (showTime != 0) {
                        showTime = showTime * 1000;
                        mHandler.sendEmptyMessageDelayed(AUTO_GONE_VIEW, showTime);
                    }
                    mAttentionView.changeAttention(evaluateModel);
                    break;
                case GONE_VIEW:
                    if (getVisibility() == View.VISIBLE) {
                        setVisibility(View.GONE);
                    }
                    break;

                // Only the timed hide calls the callback to resume video; the GONE_VIEW sent by
                // closeAttention hides silently.
                case AUTO_GONE_VIEW:
                    if (getVisibility() == View.VISIBLE) {
                        if (mAttentionCallBack != null) {
                            mAttentionCallBack.attentionResumeVideo();
                        }
                        setVisibility(View.GONE);
                    }
                    break;

            }

        }
    };

    @Override
    public boolean doAction(ActionData action) {
        // Only "setdata" with a non-null model returns true. The model is queued to the handler
        // rather than shown here.
        if (action.get("action").equals("setdata")) {
            var evaluateModel = action.getEvaluateModel();
            if (evaluateModel == null)
                return false;

            var message = mHandler.obtainMessage(SHOW_VIEW, evaluateModel);
            message.sendToTarget();
            return true;
        }
        return false;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        mAttentionView.setElement(element);
        // Stays hidden until the first evaluation arrives.
        setVisibility(View.GONE);
        setAttentionBackground(element);
    }

    private void setAttentionBackground(Element element) {
        String src = element.getElementData().get("background");
        if (TextUtils.isEmpty(src)) {
            return;
        }

        // The background path is relative to the data provider's file prefix. Example: prefix
        // "/data/p/" with "bg.png" gives "/data/p/bg.png". A file that does not exist leaves the
        // background blank.
        String url = this.element.getDataProvider().getFilePrefix() + src;
        var file = new File(url);
        if (!file.exists())
            return;
        Picasso.get().load(file).into(mBackground);
    }

    /**
     * Clears both pending hides and queues an immediate GONE_VIEW. The hide therefore runs on the
     * handler thread after any SHOW_VIEW already queued.
     */
    public void closeAttention() {
        mHandler.removeMessages(GONE_VIEW);
        mHandler.removeMessages(AUTO_GONE_VIEW);
        mHandler.sendEmptyMessage(GONE_VIEW);
    }

    @Override
    public void play() {
        // Gives the AttentionView this element's configured pixel size instead of MATCH_PARENT.
        var params = this.getLayoutParams();
        var lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        mAttentionView.setLayoutParams(lparams);
        // Calls to play while already PLAYING skip the service start and the child play. pause
        // only changes state, so play after pause runs them again.
        if (state != State.PLAYING) {
            Intent intent = new Intent();
            intent.setAction(SERVICE_EVALUATE);
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
            mBackground.setVisibility(View.VISIBLE);
            mAttentionView.play();
            mAttentionView.setVisibility(View.VISIBLE);
        }
        state=State.PLAYING;

    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        mBackground.setVisibility(View.GONE);
        mAttentionView.stop();
        mAttentionView.setVisibility(View.GONE);


        state = State.STOPED;
    }

    @Override
    public void release() {
        Intent intent = new Intent();
        intent.setAction(SERVICE_EVALUATE);
        intent.setPackage(mContext.getPackageName());
        mContext.stopService(intent);
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }

            // The drawing cache captures this view and its children as one bitmap, which is then
            // drawn onto the external canvas.
            this.setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == View.VISIBLE) {
                mBackground.setDrawingCacheEnabled(true);
            }

            bitmap = getDrawingCache();
            if (bitmap != null) {
                var params = getLayoutParams();
                var location = new int[2];
                this.getLocationInWindow(location);
                // The destination is the window position plus the configured size. Example:
                // location (100, 50) with 400x300 gives (100, 50, 500, 350), and the whole cache
                // bitmap is scaled to fit it.
                var destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                var srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                // The AttentionView then draws itself straight onto the same canvas, over the
                // snapshot.
                mAttentionView.doDraw(canvas);


                // The caches are turned off after each frame, so the next call captures fresh
                // content.
                this.setDrawingCacheEnabled(false);
                if (mBackground.getVisibility() == View.VISIBLE) {
                    mBackground.setDrawingCacheEnabled(false);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * Implemented by the host so that an automatic hide can restart its video.
     */
    public interface IAttentionCallBack {
        void attentionResumeVideo();
    }
}
