/*
 * Shows a remote image scaled to fill the element, falling back to a bundled placeholder, and
 * copies it onto an external canvas on request. Loading and capturing both run through a handler
 * bound to the constructing thread's looper; doDraw posts the capture there and blocks its caller
 * until that task finishes or about five seconds pass. setElement registers the view as an
 * observer of the element's data provider and release unregisters it, clears pending handler work
 * and nulls the handler, after which setImageUrl and doDraw do nothing.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.squareup.picasso.Picasso;

/**
 * 二维码图片
 */

public class QrCodeImage extends BaseElementView {
    private ImageView image;
    private Context context;
    private IDataProvider dataProvider;

    private Bitmap bitmap;
    private Handler handler;
    /**
     * Set by the capture task when it finishes, even on an exception; doDraw polls it to end its
     * wait.
     */
    private boolean flag = false;
    private State state = State.NONE;

    public QrCodeImage(Context context) {
        super(context);
        this.context = context;
        image = new ImageView(context);
        // 设置按比例拉伸到父容器宽度和高度
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // 默认图片
        Picasso.get().load(R.drawable.no_photo).into(image);

        // Built without a looper argument, so it posts to the constructing thread; its callback
        // declines every message, and posted runnables run regardless.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }

        });

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        image.setLayoutParams(lparams);
        addView(image);
    }

    /**
     * @param url 图片地址
     */
    public void setImageUrl(String url) {
        // Loading is deferred to the handler thread; after release the handler is null and the URL
        // is ignored. An empty URL reloads the placeholder.
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (image != null && !TextUtils.isEmpty(url)) {
                        Picasso.get().load(url).placeholder(R.drawable.no_photo)
                                .error(R.drawable.no_photo).into(image);
                    } else if (image != null) {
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
        dataProvider.addElementObserver(this);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    /**
     * Unregisters from the provider, then drops queued loads and captures; nulling the handler
     * turns later setImageUrl and doDraw calls into no-ops.
     */
    @Override
    public void release() {
        // 取消对于Element的订阅
        dataProvider.removeElementObserver(this);
        // 移除还在等待执行的任务
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        try {
            this.removeAllViews();
        } catch (Exception e) {
        }

    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Runs on the caller's thread and blocks it while the capture runs on the handler thread,
     * which draws on the caller's canvas.
     */
    @Override
    public void doDraw(final Canvas canvas) {
        try {
            if (state != State.STOPED) {
                flag = false;
                if (handler != null) {
                    // Lock and cancel flag are created per call and shared only with this call's
                    // task.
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
                                    if (image != null && canvas != null) {
                                        image.setDrawingCacheEnabled(true);
                                    }
                                    bitmap = image.getDrawingCache();
                                    ViewGroup.LayoutParams params = getLayoutParams();
                                    // 获取Element的窗口位置
                                    int[] location = new int[2];
                                    image.getLocationInWindow(location);
                                    // Destination is the image's window position sized by this
                                    // element's layout params, e.g. location (20, 40) and params
                                    // 200x200 give (20, 40, 220, 240).
                                    Rect rect = new Rect(location[0], location[1],
                                            location[0] + params.width, location[1] + params.height);
                                    // 将当前控件缓存的Bitmap写在画布上
                                    if (bitmap != null) {
                                        Rect rect2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                        canvas.drawBitmap(bitmap, rect2, rect, new Paint());
                                        // 回收
                                        bitmap.recycle();
                                    }
                                    image.setDrawingCacheEnabled(false);
                                } finally {
                                    flag = true; // 唤醒，继续后面的代码
                                }
                            }
                        }
                    });

                    // Up to 50 checks 100 ms apart, about 5 seconds, before giving up on the
                    // capture.
                    int times = 50; // 每100毫秒判断一次，最多50次即5秒
                    while (flag == false && times > 0) { // 等待绘制完成(flag=true)或者times为0就跳出循环
                        times--;
                        try {
                            Thread.sleep(100); // 减少CPU资源消耗
                        } catch (InterruptedException e) {
                            // Interruption ends the wait; a draw not yet started is then
                            // cancelled below.
                            break;
                        }
                    }
                    // Waits for a capture already in progress, then keeps a task that has not started from drawing.
                    synchronized (drawLock) {
                        cancelled[0] = true;
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
