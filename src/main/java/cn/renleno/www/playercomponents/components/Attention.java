/*
 * Shows an evaluation overlay, a full-size background image under an AttentionView, on top of the
 * player. play() starts the evaluate service by intent and release() stops it. The overlay stays
 * hidden until doAction receives a setdata action carrying an EvaluateModel. All visibility
 * changes go through mHandler: SHOW_VIEW displays the model and schedules AUTO_GONE_VIEW, which
 * asks the callback to resume video before hiding, while closeAttention posts GONE_VIEW, which
 * hides without the callback. doDraw copies the view's drawing cache onto a supplied canvas at its
 * window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.AttentionView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;

public class Attention extends BaseElementView {

    private AttentionView mAttentionView;
    private ImageView mBackground;
    /**
     * Optional; AUTO_GONE_VIEW calls it only when it has been set.
     */
    private IAttentionCallBack mAttentionCallBack;

    public void setAttentionCallBack(IAttentionCallBack callback) {
        this.mAttentionCallBack = callback;
    }

    /**
     * Last drawing cache taken by doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    State state = State.NONE;

    private final int SHOW_VIEW = 1;
    private final int GONE_VIEW = 2;
    private final int AUTO_GONE_VIEW = 3;

    /**
     * Intent action for starting and stopping the service; the intent is limited to this app's
     * package.
     */
    private static final String SERVICE_EVALUATE = "cn.renleno.www.player.evaluate.EvaluateServer";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_VIEW:
                    setVisibility(View.VISIBLE);
                    EvaluateModel evaluateModel = (EvaluateModel) msg.obj;
                    // Pending hides are cancelled first, so a timer from an earlier model cannot
                    // close the one shown now.
                    mHandler.removeMessages(GONE_VIEW);
                    mHandler.removeMessages(AUTO_GONE_VIEW);
                    // 30 is kept only when reading the show time throws, and a show time of 0
                    // schedules no auto hide. Example: 12 posts AUTO_GONE_VIEW after 12000 ms.
                    int time = 30;
                    try {
                        time = evaluateModel.getShowtime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (time != 0) {
                        int showTime = time * 1000;
                        mHandler.sendEmptyMessageDelayed(AUTO_GONE_VIEW, showTime);
                    }
                    mAttentionView.changeAttention(evaluateModel);
                    break;
                case GONE_VIEW:
                    if (getVisibility() == VISIBLE) {
                        setVisibility(GONE);
                    }
                    break;
                case AUTO_GONE_VIEW:
                    // Only a visible overlay triggers the resume callback, so a hide that arrives
                    // after the overlay is already gone does nothing.
                    if (getVisibility() == VISIBLE) {
                        if (mAttentionCallBack != null) {
                            mAttentionCallBack.attentionResumeVideo();
                        }
                        setVisibility(GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Context mContext;

    public Attention(Context context) {
        super(context);
        mContext = context;

        // Added first, so the background sits under mAttentionView.
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);

        mAttentionView = new AttentionView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        addView(mAttentionView, params);
    }

    @Override
    public boolean doAction(ActionData action) {
        boolean flag = false;
        if (action.get("action").equals("setdata")) {
            EvaluateModel evaluateModel = action.getEvaluateModel();
            if (evaluateModel != null) {
                Message message = mHandler.obtainMessage(SHOW_VIEW, evaluateModel);
                message.sendToTarget();
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void setElement(Element element) {
        // The overlay starts hidden and appears only on a SHOW_VIEW message.
        super.setElement(element);
        mAttentionView.setElement(element);
        setVisibility(GONE);
        setAttentionBackground(element);
    }

    private void setAttentionBackground(Element element) {
        // The background is a path relative to the data provider's file prefix. When it is empty
        // or the file is missing, no image is loaded and the background stays transparent.
        String src = element.getElementData().get("background");
        if (TextUtils.isEmpty(src)) {
            return;
        }
        src = this.element.getDataProvider()
                .getFilePrefix() + src;
        File file = new File(src);
        if (file.exists()) {
            Picasso.get().load(file).into(mBackground);
        }
    }

    public void closeAttention() {
        // Removing pending hides before posting GONE_VIEW keeps AUTO_GONE_VIEW from firing later
        // and calling the resume callback.
        mHandler.removeMessages(GONE_VIEW);
        mHandler.removeMessages(AUTO_GONE_VIEW);
        mHandler.sendEmptyMessage(GONE_VIEW);
    }

    @Override
    public void play() {
        // The inner view is resized to this view's layout params on every call, so those params
        // must be set before play().
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width,
                params.height);
        lparams.setMargins(0, 0, 0, 0);
        mAttentionView.setLayoutParams(lparams);
        // Skipped when already PLAYING, so repeated play() calls don't restart the service; coming
        // from PAUSED or STOPED starts it again.
        if (state != State.PLAYING) {
            Intent intent = new Intent();
            intent.setAction(SERVICE_EVALUATE);
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
            mBackground.setVisibility(VISIBLE);
            mAttentionView.play();
            mAttentionView.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Only records the state; the service and any visible overlay are left as they are.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        mBackground.setVisibility(GONE);
        mAttentionView.stop();
        mAttentionView.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // The service is stopped regardless of the current state.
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
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // A stopped overlay draws nothing.
            if (state == State.STOPED) {
                return;
            }

            // The cache is enabled only for this draw and disabled again below; a null cache skips
            // drawing.
            setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == VISIBLE) {
                mBackground.setDrawingCacheEnabled(true);
            }
            bitmap = getDrawingCache();
            if (bitmap == null) {
                return;
            }

            ViewGroup.LayoutParams params = getLayoutParams();

            int[] location = new int[2];
            getLocationInWindow(location);

            // The destination is the window position plus the layout size, e.g. location (100, 50)
            // with 400x300 params gives (100, 50, 500, 350); the cache bitmap is scaled into it.
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
                    location[1] + params.height);
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Paint paint = new Paint();

            canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            // The attention view then draws itself on top of the cached image.
            mAttentionView.doDraw(canvas);

            setDrawingCacheEnabled(false);
            if (mBackground.getVisibility() == VISIBLE) {
                mBackground.setDrawingCacheEnabled(false);
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    public interface IAttentionCallBack {
        void attentionResumeVideo();
    }
}
