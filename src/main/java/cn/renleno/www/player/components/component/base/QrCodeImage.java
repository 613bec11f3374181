/*
 * Shows a single image loaded with Picasso, falling back to a bundled placeholder while loading,
 * on error, or when no URL is given. setElement registers this view as an observer of the
 * element's data provider, and release removes it. setImageUrl posts the load to a handler. doDraw
 * copies the image's drawing cache onto a given canvas by posting that work to the handler and
 * polling for up to about five seconds. play, pause and stop only change visibility and the state
 * that doDraw checks.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;

import com.squareup.picasso.Picasso;

public class QrCodeImage extends BaseElementView {

    private State state = State.NONE;
    private ImageView image;
    private Handler handler;
    /**
     * Set true by the posted draw task when it finishes; doDraw polls it while waiting.
     */
    private boolean flag = false;
    private IDataProvider dataProvider;
    private Context context;
    /**
     * Last captured drawing cache, kept so release can recycle it.
     */
    private Bitmap bitmap;
    public QrCodeImage(Context context) {
        super(context);
        this.context = context;
        image = new ImageView(context);
        image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        Picasso.get().load(R.drawable.no_photo).into(image);
        // The callback does nothing; the handler serves only to run posted Runnables on the thread
        // whose Looper it was built with.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        image.setLayoutParams(lparams);
        addView(image);
    }

    public void setImageUrl(String url) {
        // Once release has cleared the handler, new URLs are ignored.
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty URL loads the placeholder instead.
                    if(image != null  &&  !TextUtils.isEmpty(url)) {
                        Picasso.get().load(url).placeholder(R.drawable.no_photo)
                                .error(R.drawable.no_photo).into(image);
                    }
                    else if(image != null) {
                        Picasso.get().load(R.drawable.no_photo).placeholder(R.drawable.no_photo)
                                .error(R.drawable.no_photo).into(image);
                    }
                }
            });
        }
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        dataProvider = element.getDataProvider();
        // Registered here and removed in release, which uses dataProvider, so setElement must come
        // before release.
        dataProvider.addObserver(this);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        dataProvider.removeObserver(this);

        if(handler != null) {
            // Drops pending loads and draws so none runs after the views are removed; the null
            // handler also makes later setImageUrl and doDraw calls return early.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(bitmap != null) {
            bitmap.recycle();
        }
        try {
            removeAllViews();
        }catch (Exception e) {

        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED)
                return;

            // Reset before posting so the wait loop sees only this call's completion.
            flag = false;
            if ((handler == null)) {
                return;
            }
            // A new lock and cancel flag per call, shared only between this call and the task it
            // posts.
            final Object drawLock = new Object();
            final boolean[] cancelled = {false};
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (drawLock) {
                        if (cancelled[0]) {
                            return;
                        }
                        try {
                            if (image != null && canvas != null)
                                image.setDrawingCacheEnabled(true);

                            // Re-captured on each draw and recycled right after painting.
                            bitmap = image.getDrawingCache();
                            ViewGroup.LayoutParams lparams = getLayoutParams();
                            int[] location = new int[2];
                            image.getLocationInWindow(location);
                            // Destination is the image's window position, sized by this view's
                            // layout params, so the cache is scaled to fit.
                            Rect destRect = new Rect(location[0], location[1], location[0] + lparams.width, location[1] + lparams.height);
                            if (bitmap != null) {
                                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                                bitmap.recycle();
                            }
                            image.setDrawingCacheEnabled(false);
                        } finally {
                            // Unlock
                            flag = true;
                        }
                    }
                }
            });
            // Wait up to about five seconds for the UI thread to finish drawing
            int times = 50;
            // Up to 50 rounds of 100 ms; an interrupt ends the wait early.
            while (!flag && times > 0)
            {
                times--;
                try{
                    Thread.sleep(100);
                }
                catch (InterruptedException ignored)
                {
                    break;
                }
            }
            // Waits for a capture already in progress, then keeps a task that has not started from drawing.
            synchronized (drawLock) {
                cancelled[0] = true;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }
}
