/*
 * A single shared FrameLayout holds a camera preview SurfaceView inflated from a layout at one
 * pixel by one pixel, and tracks its SurfaceHolder through surface callbacks. getInstance creates
 * the shared view lazily. clear posts a message, so teardown runs on the Looper of the thread that
 * built the view: it hides the surface, detaches the view from its parent and drops the static
 * instance, so the next getInstance builds a new one.
 */
package cn.renleno.www.player.global.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import cn.renleno.www.player.R;

public class PreviewView extends FrameLayout {

    private static final int CLEAR = 1001;
    /**
     * Bound to the Looper of the thread that constructs the view, so the CLEAR teardown always
     * runs on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CLEAR:
                    // Removes any further CLEAR messages already queued, so several quick clear
                    // calls cause one teardown.
                    handler.removeMessages(CLEAR);
                    try {
                        if (surfaceView != null) {
                            surfaceView.setVisibility(GONE);
                            surfaceView = null;
                        }
                        if (holder != null) {
                            // After teardown getHolder returns null even if the surface still
                            // exists.
                            holder = null;
                        }
                        if (facePreviewView != null) {
                            facePreviewView.setVisibility(GONE);
                            ViewParent parent = facePreviewView.getParent();
                            if (parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(facePreviewView);
                            }
                            // Resetting the static field makes the next getInstance build a fresh
                            // view with fresh holder tracking.
                            facePreviewView = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });
    private SurfaceHolder holder;

    public PreviewView(Context context) {
        super(context);

        View facePreview = LayoutInflater.from(context).inflate(R.layout.facepreview, null);
        addView(facePreview);
        surfaceView = (SurfaceView) facePreview.findViewById(R.id.facepreview_camera_2);
        holder = surfaceView.getHolder();

        // Keeps holder current: it is replaced on create and change and set to null on destroy, so
        // getHolder is null whenever no surface exists.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                PreviewView.this.holder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                PreviewView.this.holder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                PreviewView.this.holder = null;
            }
        });

        LayoutParams params = new LayoutParams(1, 1);
        facePreview.setLayoutParams(params);
    }

    private static PreviewView facePreviewView;

    /**
     * The Context from the creating call is kept for the life of the instance; later calls ignore
     * their argument.
     */
    public static PreviewView getInstance(Context context) {
        if (facePreviewView == null) {
            synchronized (PreviewView.class) {
                if (facePreviewView == null) {
                    facePreviewView = new PreviewView(context);
                }
            }
        }

        return facePreviewView;
    }

    private SurfaceView surfaceView;

    /**
     * May return null before the surface is created, after it is destroyed, or after clear.
     */
    public SurfaceHolder getHolder() {
        return holder;
    }

    public void clear() {
        if (handler != null) handler.sendEmptyMessage(CLEAR);
    }
}
