/*
 * Shows a ThroughComoisiteScreenView child over a stretched background image and passes lifecycle
 * calls and queue data on to it. setElement must run first, because it creates the child that
 * setData, play, pause, stop and getWindowList use. play, pause and stop reach the child without a
 * null check, so they must not follow release. The state field decides when setData accepts data,
 * and childPlaying keeps play from starting a child that is already running. doDraw copies this
 * view's drawing cache onto a canvas supplied by the caller, at the view's position in the window.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.player.components.component.government.util.ThroughComoisiteScreenView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.BaseUtils;

import java.util.List;

public class ThroughCompositeScreen extends BaseElementView {

    private State state = State.NONE;
    private ImageView imageView;
    private Context mContext;
    private ThroughComoisiteScreenView compositeScreenView;
    /**
     * True from a play that started the child until the next pause or stop; both reset it, so the
     * play after them starts the child again.
     */
    private boolean childPlaying = false;

    public ThroughCompositeScreen(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setElement(Element element) {
        // The image view is added before the composite view, so in this frame layout the composite
        // view is drawn over the background image.
        imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        this.addView(imageView);

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 确定在容器中的位置
        lparams.setMargins(0, 0, 0, 0);
        this.setVisibility(VISIBLE);

        compositeScreenView = new ThroughComoisiteScreenView(getContext());
        compositeScreenView.setLayoutParams(lparams);

        compositeScreenView.setElement(element);
        addView(compositeScreenView);

        BaseUtils.setImageViewSrc("backgroundImage", element, mContext, imageView);
    }

    /**
     * The lock is the class object, so all instances share it; this returns null before setElement
     * has run or after release has cleared the child.
     */
    public List<String> getWindowList() {
        synchronized (ThroughCompositeScreen.class) {
            if (compositeScreenView != null) {
                return compositeScreenView.getWindowList();
            }
            return null;
        }
    }

    /**
     * 添加数据
     *
     * @param queueModel
     */
    public void setData(QueueModel queueModel) {

        // Once paused or stopped, incoming data is dropped until play sets PLAYING again; a first
        // call while NONE switches to PLAYING without calling the child's play.
        if (state != State.PLAYING && state != State.NONE) {
            return;
        }

        this.setVisibility(VISIBLE);
        state = State.PLAYING;

        if (queueModel != null) {

            if (compositeScreenView != null) {
                compositeScreenView.addData(queueModel);
            }
        }
    }


    @Override
    public void prepare() {

    }

    @Override
    public void play() {

        // The child's play runs only when it has not been started since the last pause or stop,
        // even if setData already set PLAYING.
        if (!childPlaying) {
            compositeScreenView.setVisibility(VISIBLE);
            compositeScreenView.play();
            childPlaying = true;
        }

        state = State.PLAYING;

    }

    @Override
    public void pause() {

        compositeScreenView.pause();
        childPlaying = false;
        state = State.PAUSED;

    }

    @Override
    public void stop() {

        compositeScreenView.stop();
        compositeScreenView.setVisibility(GONE);
        childPlaying = false;
        state = State.STOPED;

    }

    @Override
    public void release() {
        try {

            // Clearing the reference makes getWindowList return null afterwards and keeps a second
            // release from releasing the child again.
            if (compositeScreenView != null) {
                compositeScreenView.release();
                compositeScreenView = null;
            }
            try {
                this.removeAllViews();
            } catch (Exception ex) {
                PlayerLogWriter.getLogWriter().log(ex);
            }
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {

            if (state == State.STOPED) {
                return;
            }

            // The layout params are read as pixel sizes, so this relies on the element having an
            // explicit width and height.
            ViewGroup.LayoutParams params = this.getLayoutParams();
            this.setDrawingCacheEnabled(true);

            Bitmap bmp = this.getDrawingCache();

            int[] location = new int[2];
            this.getLocationInWindow(location);

            // Example: window location (100, 50) with a 300x200 layout draws the cache into (100,
            // 50)-(400, 250).
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            Paint paint = new Paint();
            canvas.drawBitmap(bmp, srcRect, destRect, paint);
            bmp.recycle();

            // The cache is disabled on both the normal and the exception path, so each draw builds
            // a fresh cache.
            this.setDrawingCacheEnabled(false);
        } catch (Exception ex) {
            this.setDrawingCacheEnabled(false);
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }


    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    protected void sendLog(Object... parameters) {
        super.sendLog(parameters);
    }
}
