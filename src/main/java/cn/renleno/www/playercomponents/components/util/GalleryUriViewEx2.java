/*
 * Shows a looping gallery of images, loaded from the URLs in an element's item list, on a
 * SurfaceView. It supports swipe paging, timed autoplay with transition animations, and pinch zoom
 * with panning. The view builds a circular doubly linked ring of ImageItem nodes. DrawThread walks
 * that ring and repaints every 20 ms when a frame is marked invalid. ChangeThread checks once a
 * second whether the current image's display time has passed and, if so, hands DrawThread an
 * animation. DecodeThread asks the handler to load the current image and its two neighbours
 * through Glide, and the finished bitmaps mark the frame invalid. Touches stamp lastTouchTime,
 * which holds autoplay back for 30 seconds. start() must be called, and the threads only run once
 * the surface exists.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most state, above all currentImageItem and lastTouchTime, is read and written by the UI thread,
 * the Glide callback and the draw, change, decode and click threads without a shared lock.
 */
public class GalleryUriViewEx2 extends SurfaceView {
    /**
     * change(int) gets the index of the image being shown or moved to, or -1 when the element has
     * no items. change(boolean, int) also gets the direction, with true meaning forward to the
     * next image.
     */
    public interface IChangeCallback {
        void change(int index);
        void change(boolean isNext, int index);
    }

    /**
     * Built in the constructor, so it is bound to that thread's looper. DecodeThread posts message
     * 0 here, and the Glide request then starts on the looper thread, not on the decode thread.
     */
    private Handler mHandler;
    private ChangeThread changeThread;
    private DrawThread drawThread;

    /**
     * surfaceOk is true between surfaceCreated and surfaceDestroyed. startWhenSurfaceOk records a
     * start() made before the surface existed.
     */
    private boolean surfaceOk = false;
    private boolean startWhenSurfaceOk = false;
    private IChangeCallback changeCallback;
    private Element element;
    private DecodeThread decodeThread;

    /**
     * The epoch value counts as no recent touch. inTouching() measures 30 seconds from this stamp.
     */
    private Date lastTouchTime = new Date(0);// 上次事件时间

    private Context mContext;
    private GestureDetector gesture;

    /**
     * Set in setElement and used only by drawCanvas to limit how far a zoomed image may be panned.
     */
    private int width;
    private int height;

    /**
     * DRAG is set on every first-finger down. ZOOM is set when a second finger lands more than 10
     * px away. NONE is set when a non-last finger lifts.
     */
    private int mode = 0;// 初始状态
    private final static int NONE = 0;// 无操作
    private final static int DRAG = 1;// 拖拽状态
    private final static int ZOOM = 2;// 缩放

    /**
     * matrix is the live zoom transform. zoomMatrix is the snapshot taken at gesture boundaries,
     * and each move rebuilds matrix from it so that changes do not pile up.
     */
    private Matrix matrix = new Matrix();
    private Matrix zoomMatrix = new Matrix();
    /**
     * A 20 x 20 px box around the first tap. A second tap must land inside it within 1000 ms to
     * count as a double tap.
     */
    private RectF doublerect = new RectF();
    private long firClick;
    private long secClick;
    private float oriDis;
    /**
     * 1 means unzoomed. Both the double-tap reset and the choice between paging and panning depend
     * on this value.
     */
    private float scale = 1f;
    private int click_count;

    private PointF start = new PointF();
    private PointF mid = new PointF();

    private SurfaceHolder holder;

    public GalleryUriViewEx2(Context context) {
        super(context);
        oriDis = 1f;

        this.mContext = context;
        holder = this.getHolder();
        holder.addCallback(new SurfaceHolderCallback());
        gesture = new GestureDetector(context, new GestureListener());

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 0 carries the ImageItem to load. No other message type is handled.
                switch (msg.what) {
                    case 0:
                        try {
                            // The layout size is the request size for Glide, and getNewBitmap then
                            // stretches the result to exactly that size. doDraw's source rectangle
                            // (0, 0, width, height) therefore covers the whole bitmap.
                            final ViewGroup.LayoutParams params = GalleryUriViewEx2.this.getLayoutParams();
                            final ImageItem imageItem = (ImageItem) (msg.obj);
                            // A fixed User-Agent header is sent with every image request.
                            GlideUrl glideUrl = new GlideUrl(imageItem.url, new LazyHeaders.Builder()
                                    .addHeader("User-Agent", "Mozilla/5.0 (android) GoogleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.87 Safari/537.36")
                                    .build());
                            // Both the memory cache and the disk cache are turned off, so every
                            // decode request fetches the image again from its URL.
                            Glide.with(mContext).load(glideUrl).asBitmap()
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new SimpleTarget<Bitmap>(params.width, params.height) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // The new bitmap shows on the next 20 ms draw tick because
                                    // notifyDecodeOver sets the draw thread's invalidated flag.
                                    imageItem.bitmap = getNewBitmap(bitmap, params.width, params.height);
                                    if (drawThread != null) {
                                        drawThread.notifyDecodeOver();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. For example, 1000 x 500 into
     * 400 x 400 gives factors 0.4 and 0.8.
     */
    private Bitmap getNewBitmap(Bitmap image, int new_width, int new_height) {
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = ((float) new_width) / width;
        float scaleHeight = ((float) new_height) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
        return newbm;
    }

    //region setElement
    public void setElement(Element element) {
        // Reads the topmost flag and the display size from the element data. Any parse failure is
        // logged, and the earlier values stay in place.
        this.element = element;

        // 是否传入独立层属性
        boolean tempbool = false;
        try {
            String temp = this.element.getElementData().get("topmost");
            // parseBoolean gives false for null and for any text other than "true" in any letter
            // case, so a missing key leaves normal layering.
            tempbool = Boolean.parseBoolean(temp);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        if (tempbool) {
            this.setZOrderOnTop(true);
            holder.setFormat(PixelFormat.TRANSPARENT);
        }
        try {
            // width works out to element.width and height to element.height, cut to int. For
            // example, a data width of 1920 with element.width 960 gives a rate of 0.5, and 1920 *
            // 0.5 is 960.
            double rate_width = this.element.width / Double.parseDouble(this.element.getElementData().get("width"));
            double rate_height = this.element.height / Double.parseDouble(this.element.getElementData().get("height"));

            width = (int) (Double.parseDouble(this.element.getElementData().get("width")) * rate_width);
            height = (int) (Double.parseDouble(this.element.getElementData().get("height")) * rate_height);
            // The view's own transform becomes the unzoomed baseline. The double-tap reset
            // restores this same baseline.
            matrix.set(this.getMatrix());
            zoomMatrix.set(matrix);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }
    //endregion

    public void setChangeCallback(IChangeCallback callback) {
        changeCallback = callback;
    }

    /**
     * Clearing lastTouchTime to the epoch lets autoplay begin without waiting out an earlier
     * touch.
     */
    public void start() {
        // 刷新最后事件时间
        lastTouchTime = new Date(0);

        boolean isStart = false;//防止双击，调用两次start，重复start会导致动画暂停
        // A Java Thread can be started only once, so existing threads are resumed rather than
        // started again. After stop() has nulled them, fresh threads are built here.
        if (changeThread == null) {
            changeThread = new ChangeThread();
            isStart = true;
        }
        if (drawThread == null) {
            drawThread = new DrawThread();
            isStart = true;
        }
        if (surfaceOk) {//判断surface是否初始化完成
            if (isStart) {
                changeThread.start();
                drawThread.start();
            } else {
                //如果已经初始化完成
                changeThread.setPaused(false);
                drawThread.setPaused(false);
            }
        } else {//如果没有初始化完成，则不开启线程，警告是否开启线程，并在surfaceCreated中，判断是否需要开启线程
            // The threads were already created above. surfaceCreated starts them once the surface
            // is ready.
            startWhenSurfaceOk = true;
        }
    }

    /**
     * Pausing stops autoplay checks and repaints but keeps the threads and their ring alive, so
     * start() can resume them.
     */
    public void pause() {
        if (changeThread != null) {
            changeThread.setPaused(true);
            drawThread.setPaused(true);
        }
    }

    /**
     * requestStop sets a flag and interrupts each thread. Nulling drawThread lets the old
     * DrawThread see at its exit that no newer thread replaced it, so it clears currentImageItem.
     */
    public void stop() {
        if (changeThread != null) {
            changeThread.requestStop();
            changeThread = null;
        }
        if (drawThread != null) {
            drawThread.requestStop();
            drawThread = null;
        }
        if (decodeThread != null) {
            decodeThread.requestStop();
            decodeThread = null;
        }
    }

    /**
     * 向后翻一页
     */
    public void next() {
        // Stamping the time also counts as a touch, which cancels any running animation and delays
        // autoplay for 30 seconds.
        lastTouchTime = new Date();
        if (drawThread != null) {
            drawThread.next();
        }
    }

    /**
     * 向前翻一页
     */
    public void previous() {
        lastTouchTime = new Date();
        if (drawThread != null) {
            drawThread.previous();
        }
    }

    /**
     * A surface that is destroyed and then created again does not restart on its own, because
     * surfaceDestroyed clears startWhenSurfaceOk. start() has to be called again.
     */
    private class SurfaceHolderCallback implements SurfaceHolder.Callback {
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            surfaceOk = true;
            if (startWhenSurfaceOk) {
                try {
                    // The threads are started only when start() ran before the surface existed, so
                    // both fields are set by then. A failed start is logged.
                    changeThread.start();
                    drawThread.start();
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }
        }

        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

        }

        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            surfaceOk = false;
            startWhenSurfaceOk = false;
            if (changeThread != null) {
                try {
                    changeThread.requestStop();
                    changeThread = null;
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }
            if (drawThread != null) {
                try {
                    drawThread.requestStop();
                    // The current bitmap is freed here. The rest of the ring is freed by
                    // DrawThread when its loop ends after the interrupt.
                    if (currentImageItem != null) {
                        currentImageItem.cleanBitmap();
                    }
                    drawThread = null;
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }
        }
    }

    //region 手势处理
    private class GestureListener implements GestureDetector.OnGestureListener {
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Only horizontal flings faster than 800 px/s page. A leftward fling has negative velocity
         * and goes to the next image.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean consumed = false;
            if (Math.abs(velocityX) > 800f) {
                consumed = true;
                // swipe horizontal
                if (velocityX < 0) {
                    // 向前翻页
                    try {
                        // next() only queues offset steps, and currentImageItem moves later. That
                        // is why the callback reports currentImageItem.next, the target, not the
                        // current item.
                        drawThread.next();
                        if (changeCallback != null) {
                            changeCallback.change(true, currentImageItem.next.index);
                        }
                    } catch (Exception ex) {
                        ComponentLogWriter.getLogWriter().log(ex);
                    }
                } else {
                    // 向后翻页
                    try {
                        drawThread.previous();
                        if (changeCallback != null) {
                            changeCallback.change(false, currentImageItem.previous.index);
                        }
                    } catch (Exception ex) {
                        ComponentLogWriter.getLogWriter().log(ex);
                    }
                }
            }
            return consumed;
        }

        public void onLongPress(MotionEvent e) {
        }

        /**
         * distanceX is the previous x minus the new x. Negating it makes a rightward finger move
         * give a positive offset, which reveals the previous image. This only runs while the
         * detector is fed, that is, when unzoomed and not pinching.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                drawThread.increaseOffset(-distanceX);
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            boolean consumed = false;


            // A tap on an image with a non-empty URL sends a setdata action to the data provider,
            // carrying the provider's file prefix joined to the URL.
            if (currentImageItem != null && currentImageItem.url != null && !currentImageItem.url.equals("")) {
                String src = "";

                src = element.getDataProvider().getFilePrefix() + currentImageItem.url;

                ActionData acdata = new ActionData();
                acdata.set("action", "setdata");
                acdata.set("data", src);
                element.getDataProvider().onAction(acdata);

                consumed = true;

            }

            return consumed;
        }

    }
    //endregion

    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * The midpoint of the two fingers is the fixed pivot for the whole pinch.
     */
    private PointF middle(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    /**
     * Clamps the zoomed matrix and paints it straight onto the surface from the touch thread.
     * Scales below 1 snap back to 1.
     */
    private void drawCanvas() {
        lastTouchTime = new Date();

        float[] values = new float[9];
        matrix.getValues(values);

        float offset_x = values[Matrix.MTRANS_X];
        float offset_y = values[Matrix.MTRANS_Y];
        float offsc_x = values[Matrix.MSCALE_X];
        float offsc_y = values[Matrix.MSCALE_Y];
        if (offsc_x < 1 || offsc_y < 1) {
            values[Matrix.MSCALE_X] = 1;
            values[Matrix.MSCALE_Y] = 1;
            offsc_x = 1;
            offsc_y = 1;
            scale = 1;
        }
        // scale keeps the zoom the matrix shows, not the last pinch's ratio, so it is 1 exactly when
        // the image is back at its original size.
        scale = offsc_x;
        if (offset_x > 0)
            values[Matrix.MTRANS_X] = 0;
        if (offset_y > 0)
            values[Matrix.MTRANS_Y] = 0;
        // The allowed x translation runs from width * (1 - scale) to 0. For example, with width
        // 400 and scale 2, x must stay between -400 and 0, which keeps the image's edges at or
        // beyond the view's edges. At scale 1 the range shrinks to exactly 0.
        if (offset_x < width * (1 - offsc_x))
            values[Matrix.MTRANS_X] = width * (1 - offsc_x);
        if (offset_y < height * (1 - offsc_y))
            values[Matrix.MTRANS_Y] = height * (1 - offsc_y);
        // 应用转变
        matrix.setValues(values);

        // Nothing is painted until the current bitmap has loaded, though the clamped matrix is
        // still saved.
        if (currentImageItem != null && currentImageItem.bitmap != null) {
            Canvas canvas = this.getHolder().lockCanvas();// 锁定画布
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(currentImageItem.bitmap, matrix, null);

            this.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean is = true;
        // The pointer index bits are masked off so that secondary-finger actions match the POINTER
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Every first-finger down counts toward a double tap. The counter goes back to 0
                // after the second down, whether or not it was a valid double tap.
                click_count++;
                if (click_count == 1) {
                    firClick = System.currentTimeMillis();
                    float x1 = event.getX() - 10;
                    float y1 = event.getY() - 10;
                    float x2 = event.getX() + 10;
                    float y2 = event.getY() + 10;
                    doublerect.set(x1, y1, x2, y2);
                }
                if (click_count == 2) {
                    secClick = System.currentTimeMillis();
                    long time = secClick - firClick;
                    boolean isTrue = doublerect.contains(event.getX(), event.getY());
                    // A double tap only acts while zoomed. It restores the baseline matrix and
                    // paints the bitmap unscaled at the origin.
                    if (time < 1000 && isTrue && scale != 1) {
                        scale = 1;
                        matrix.set(this.getMatrix());
                        zoomMatrix.set(matrix);
                        if (this.currentImageItem != null && this.currentImageItem.bitmap != null) {
                            Canvas canvas = this.getHolder().lockCanvas();// 锁定画布
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            canvas.drawBitmap(this.currentImageItem.bitmap, 0, 0, null);
                            this.getHolder().unlockCanvasAndPost(canvas);
                        }
                    }
                    click_count = 0;
                    firClick = 0;
                    secClick = 0;
                }
                // The drag origin. ACTION_MOVE measures from here against the zoomMatrix snapshot,
                // not from the last move.
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            //多个手指按下
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers 10 px apart or closer do not enter ZOOM, which keeps the pinch ratio's
                // divisor away from near zero.
                oriDis = distance(event);
                if (oriDis > 10f) {
                    mid = middle(event);
                    mode = ZOOM;
                }
                break;
            //鼠标 抬起
            case MotionEvent.ACTION_UP:
                // The snapshot keeps the pan or zoom just made as the base for the next gesture.
                // onUp then snaps any partial page swipe to a full page or back to the start.
                zoomMatrix.set(matrix);
                if (is && mode == DRAG && drawThread != null) {
                    drawThread.onUp();
                }
                break;
            // 多个手指松开
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger does not pan until a new first-finger down sets DRAG again.
                mode = NONE;
                zoomMatrix.set(matrix);
                break;
            // 鼠标移动 拖拽
            case MotionEvent.ACTION_MOVE:
                //拖拽模式
                if (mode == DRAG && scale != 1) {
                    matrix.set(zoomMatrix);
                    float xx = event.getX() - start.x;
                    float yy = event.getY() - start.y;

                    matrix.postTranslate(xx, yy);
                    drawCanvas();
                }
                // 放大缩小模式
                else if (mode == ZOOM) {
                    // 还在缩放
                    float newDist = distance(event);
                    if (newDist > 10f) {

                        // The ratio is applied to the snapshot, so it is relative to the pinch's
                        // start. For example, fingers moving from 100 px to 150 px apart scale the
                        // snapshot by 1.5 about the midpoint.
                        scale = newDist / oriDis;
                        matrix.set(zoomMatrix);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                        drawCanvas();
                    }
                }
                break;
        }
        // 刷新最后事件时间
        lastTouchTime = new Date();
        // 2 is ZOOM. While zoomed or pinching, the detector gets no events, so swipes and taps pan
        // instead of paging.
        if (mode != 2 && scale == 1) is = gesture.onTouchEvent(event);
        return is;
    }

    /**
     * True within 30 seconds of the last touch, next(), previous() or drawCanvas.
     */
    private boolean inTouching() {
        return new Date().getTime() - lastTouchTime.getTime() < 30 * 1000;
    }

    //region ImageItem
    // 图片数据单元
    private class ImageItem {
        public int index;
        public ImageItem next;//循环链
        public ImageItem previous;
        public String animation;
        public int length = 5000;// 播放时长 单位：毫秒
        public Bitmap bitmap;// 解码后的单张图
        public String url;

        /**
         * Recycling frees the pixel memory at once. decodeBitmap treats a null or recycled bitmap
         * as needing a reload.
         */
        private void cleanBitmap() {
            if (bitmap != null) {
                try {
                    bitmap.recycle();
                    bitmap = null;
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }
        }

        /**
         * Only posts a load request, and the bitmap stays null until the Glide callback sets it. A
         * node that already holds a live bitmap is skipped.
         */
        private void decodeBitmap() {
            try {
                if (bitmap == null || bitmap.isRecycled()) {
                    if (mHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = (ImageItem) this;
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
        }

        // 释放所有资源
        public void cleanAndDestroy() {

            Log.d(this.getClass().getName(), "cleanAndDestroy");

            cleanBitmap();
            ImageItem item = next;
            while (item != this) {
                item.cleanBitmap();
                ImageItem temp = item;
                item = item.next;
                temp.next = null;
                temp.previous = null;
            }
            previous = null;
            next = null;
        }

        // 释放除相邻单元外的所有资源
        private void notifyCleanAllButNeighbours() {
            // Frees every node except this one and its two neighbours. For example, in a ring of 5
            // with this node at 0, it frees 2 and 3 and stops at 4. In a ring of 3, next.next is
            // previous, so nothing is freed.
            ImageItem item = next.next;
            while (item != this && item != next && item != previous) {
                item.cleanBitmap();
                item = item.next;
            }
        }

        /**
         * The interrupt only stops the old thread between its steps. A load request already posted
         * still runs.
         */
        public void notifyDecode() {
            if (decodeThread != null)
                decodeThread.requestStop();
            decodeThread = new DecodeThread();
            decodeThread.start();
        }
    }
    //endregion

    // decode线程
    private class DecodeThread extends Thread {
        public DecodeThread() {
            super("GalleryUriViewEx2.DecodeThread");
        }

        public void requestStop() {
            this.interrupt();
        }

        /**
         * Reads currentImageItem again at each step, so if paging moves on in the meantime, the
         * neighbours of the new current item are requested. The order is current, next, then
         * previous.
         */
        public void run() {
            try {
                currentImageItem.decodeBitmap();
                if (!isInterrupted()) {
                    currentImageItem.next.decodeBitmap();
                    if (!isInterrupted()) {
                        currentImageItem.previous.decodeBitmap();
                        if (!isInterrupted()) {
                            // 如果所有解码操作没有被打断使用完成，尝试释放其他图片
                            currentImageItem.notifyCleanAllButNeighbours();
                        }
                    }
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
        }
    }

    // 绘图线程
    private class DrawThread extends Thread {

        /**
         * cct runs a jump of several images started by setPosition. cusimageitem is the item that
         * jump started from, used to restore it if the jump is stopped.
         */
        private ClickChangeThread cct;
        private ImageItem cusimageitem;
        private boolean stopRequested = false;
        /**
         * Horizontal shift of the current image in pixels. Positive values show part of the
         * previous image on the left, and negative values show part of the next image on the
         * right.
         */
        private int offset = 0;
        /**
         * Target offsets queued by previous(), next() and current(). The run loop takes one per 20
         * ms tick.
         */
        private List<Integer> offsetList = new ArrayList<Integer>();
        private boolean invalidated = true;// 画面是否已无效
        private boolean paused = false;

        public DrawThread() {
            super("GalleryUriViewEx2.DrawThread");
        }

        //region 动画
        private Animations.IAnimation animation;

        public synchronized void setAnimation(Animations.IAnimation animation) {
            this.animation = animation;
        }
        //endregion

        public synchronized void setPaused(boolean paused) {
            this.paused = paused;
        }

        public synchronized void previous() {
            int width = GalleryUriViewEx2.this.getLayoutParams().width;
            increaseOffsetTo(width);
        }

        public synchronized void current() {
            increaseOffsetTo(0);
        }

        public synchronized void next() {
            int width = GalleryUriViewEx2.this.getLayoutParams().width;
            increaseOffsetTo(-width);
        }

        /**
         * Splits the move into 12 steps starting from the present offset. For example, 0 to -400
         * gives -33, -66, up to -366, then exactly -400, which takes about 240 ms at one step per
         * tick.
         */
        private void increaseOffsetTo(int toOffset) {
            double d = (toOffset - offset) / 12.0;
            offsetList.clear();
            for (int i = 1; i < 12; i++) {
                offsetList.add((int) (offset + (i * d)));
            }
            offsetList.add(toOffset);
        }

        /**
         * Crossing a full width changes the current image and wraps the offset. For example, with
         * width 400, offset -366 plus -34 reaches -400, the current item becomes next, and -400 %
         * 400 leaves 0. The layout width must be nonzero for the modulo.
         */
        public void increaseOffset(double increase) {
            if (0 == increase) {
                return;
            }

            offset += increase;
            boolean notifyDecode = false;

            ViewGroup.LayoutParams params = GalleryUriViewEx2.this.getLayoutParams();
            int width = params.width;

            if (offset <= -width) {
                // 前翻
                currentImageItem = currentImageItem.next;
                notifyDecode = true;
            }
            if (offset >= width) {
                // 后翻
                currentImageItem = currentImageItem.previous;
                notifyDecode = true;
            }

            offset = offset % width;

            if (notifyDecode) {
                currentImageItem.notifyDecode();
            }

            // 标记为无效
            invalidated = true;
        }

        /**
         * Stops any jump still running before starting a new one, so only one ClickChangeThread
         * moves currentImageItem at a time.
         */
        public void setPosition(int count) {
            if (cct != null) {
                cct.stopThread();
                cct = null;
            }
            if (cct == null) {
                cct = new ClickChangeThread(count);
                cct.start();
            }
        }

        /**
         * Past half a width, the swipe completes to the neighbour. Otherwise it slides back to 0.
         * The callbacks report the neighbour's index because currentImageItem only moves once the
         * animated offset reaches the full width.
         */
        public void onUp() {
            if (offset > GalleryUriViewEx2.this.getLayoutParams().width / 2) {
                this.previous();
                if (changeCallback != null && currentImageItem != null) {
                    changeCallback.change(currentImageItem.previous.index);
                    changeCallback.change(false, currentImageItem.previous.index);
                }
            } else if (offset < -GalleryUriViewEx2.this.getLayoutParams().width / 2) {
                this.next();
                if (changeCallback != null && currentImageItem != null) {
                    changeCallback.change(currentImageItem.next.index);
                    changeCallback.change(true, currentImageItem.next.index);
                }
            } else
                this.current();
        }

        // 图片切换的子线程
        class ClickChangeThread extends Thread {
            private int count;
            private boolean isrun = true;

            public ClickChangeThread(int count) {
                this.count = count;
            }

            public void stopThread() {
                try {
                    isrun = false;
                    this.interrupt();
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }

            public void run() {

                // Counts as a touch, so the autoplay pause starts from the jump.
                lastTouchTime = new Date();

                offset = 0;
                boolean notifyDecode = false;

                // A count of 0 makes no moves but still marks the frame invalid.
                for (int i = 0; i < Math.abs(count); i++) {

                    if (i == 0) {
                        cusimageitem = currentImageItem;
                    }

                    // A stopped jump puts back the item it started from, so a half-finished jump
                    // does not leave an in-between image selected.
                    if (!isrun) {
                        currentImageItem = cusimageitem;
                        return;
                    } else {

                        if (count < 0) {
                            // 后翻
                            currentImageItem = currentImageItem.previous;
                            notifyDecode = true;
                        } else if (count > 0) {
                            // 前翻
                            currentImageItem = currentImageItem.next;
                            notifyDecode = true;
                        } else {
                            return;
                        }

                    }

                }

                // Decoding is requested only for the final item, not for each item passed on the
                // way.
                if (notifyDecode) {
                    currentImageItem.notifyDecode();
                }
                // 标记为无效
                invalidated = true;
            }
        }

        /**
         * Draws the current image shifted by offset, plus the neighbour it uncovers. For example,
         * with width 400 and offset -100, the current image covers -100 to 300 and the next image
         * covers 300 to 700, so the right 100 px show the next image.
         */
        private void doDraw(Canvas canvas) {
            if (canvas != null) {
                // The offset is copied once, so every rectangle in this frame uses the same value
                // even if another thread changes the field.
                int offset = this.offset;
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setDither(true);
                p.setFilterBitmap(true);

                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                ViewGroup.LayoutParams params = GalleryUriViewEx2.this.getLayoutParams();

                if (currentImageItem != null) {
                    if (currentImageItem.bitmap != null) {
                        canvas.drawBitmap(currentImageItem.bitmap, new Rect(0, 0, params.width, params.height), new Rect(offset, 0, params.width + offset, params.height), p);
                    }

                    if (offset > 0) {
                        if (currentImageItem.previous.bitmap != null) {
                            canvas.drawBitmap(currentImageItem.previous.bitmap, new Rect(0, 0, params.width, params.height), new Rect(offset - params.width, 0, offset, params.height), p);
                        }
                    }
                    if (offset < 0) {
                        if (currentImageItem.next.bitmap != null) {
                            canvas.drawBitmap(currentImageItem.next.bitmap, new Rect(0, 0, params.width, params.height), new Rect(params.width + offset, 0, params.width * 2 + offset, params.height), p);
                        }
                    }

                }
            }
        }

        /**
         * The ring is built on this thread. ownRing keeps its head so this thread's nodes can be
         * freed at exit even after currentImageItem has moved on.
         */
        public void run() {
            ImageItem ownRing = null;
            try {
                ownRing = buildImageItemCircle(element);
                currentImageItem = ownRing;
                // An element with no items gives a null ring. The callback gets -1, and the thread
                // ends without drawing.
                if (currentImageItem == null) {
                    if (changeCallback != null) {
                        changeCallback.change(-1);
                    }
                    return;
                }

                currentImageItem.notifyDecode();
                if (changeCallback != null) {
                    changeCallback.change(currentImageItem.index);
                    changeCallback.change(true, currentImageItem.index);
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            // Each 20 ms tick, unless paused, does four things in order. It drops the animation if
            // a touch was recent, repaints if invalid, draws one animation frame, and applies one
            // queued offset step.
            while (!stopRequested) {
                if (!paused) {
                    if (inTouching()) {
                        // 如果有触摸事件，停止所有自动动画
                        setAnimation(null);
                    }

                    //region 执行手势滑动事件
                    if (invalidated) {
                        Canvas canvas = null;
                        try {
                            synchronized (holder) {
                                canvas = holder.lockCanvas();

                                doDraw(canvas);
                            }
                        } catch (Exception ex) {
                            ComponentLogWriter.getLogWriter().log(ex);
                        } finally {
                            if (canvas != null) {
                                holder.unlockCanvasAndPost(canvas);
                            }
                        }

                        invalidated = false;
                    }
                    //endregion

                    //region 执行动画
                    if (animation != null) {
                        Canvas canvas = null;
                        try {
                            synchronized (holder) {
                                canvas = holder.lockCanvas();
                                animation.draw(canvas);
                            }
                        } catch (Exception ex) {
                            ComponentLogWriter.getLogWriter().log(ex);
                        } finally {
                            if (canvas != null) {
                                holder.unlockCanvasAndPost(canvas);
                            }
                        }

                        try {
                            // When next() returns false, the animation has ended. Only then does
                            // the ring move forward, and decoding starts around the new image.
                            if (!animation.next()) {
                                // 动画结束
                                setAnimation(null);
                                currentImageItem = currentImageItem.next;
                                currentImageItem.notifyDecode();
                            }
                        } catch (Exception ex) {
                            ComponentLogWriter.getLogWriter().log(ex);
                        }
                    }
                    //endregion

                    // region 手动改变时的消息队列
                    try {
                        // One step per tick lets the slide appear over several frames.
                        // increaseOffset takes the difference so that the queued values are
                        // absolute targets.
                        if (offsetList.size() > 0) {
                            final int offset = offsetList.get(0);
                            offsetList.remove(0);
                            int increase = offset - this.offset;
                            if (increase != 0) {
                                DrawThread.this.increaseOffset(increase);
                                invalidated = true;
                            }
                        }
                    } catch (Exception ex) {
                        ComponentLogWriter.getLogWriter().log(ex);
                    }
                    // endregion
                }
                try {
                    // 休息20毫秒
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                    break;
                }
            }

            if (ownRing != null) {
                ownRing.cleanAndDestroy();
            }
            // currentImageItem is cleared only if no newer DrawThread has been installed, so a
            // restarted gallery's ring is not wiped by an old thread exiting.
            if (drawThread == null || drawThread == this) {
                currentImageItem = null;
            }
        }

        public synchronized void requestStop() {
            stopRequested = true;
            this.interrupt();
        }

        /**
         * Called from the Glide callback when a bitmap is ready, so the frame is repainted on the
         * next tick.
         */
        public void notifyDecodeOver() {
            invalidated = true;
        }
    }

    // 变化事件处理线程，定时循环播放
    private class ChangeThread extends Thread {

        private boolean stopRequested = false;
        private boolean paused = false;
        /**
         * Time since the last automatic change. It is reset while paused, so paused time does not
         * count toward an item's length.
         */
        private Date lastChangeTime = new Date();// 最后一次图片切换时间

        public ChangeThread() {
            super("GalleryUriViewEx2.ChangeThread");
            lastChangeTime = new Date();
        }

        public synchronized void requestStop() {
            stopRequested = true;
            this.interrupt();
        }

        public synchronized void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void run() {

            while (!stopRequested) {
                try {
                    if (currentImageItem != null) {
                        if (!paused) {
                            if (!inTouching()) {
                                // Checked once a second, so a 5000 ms item changes about 5 to 6
                                // seconds after the last change. Touch time is not reset, so
                                // autoplay may fire at the first check after the 30-second touch
                                // window ends.
                                long span = new Date().getTime() - lastChangeTime.getTime();
                                if (span >= currentImageItem.length) {
                                    // 是时候该翻页啦0(^^)0
                                    lastChangeTime = new Date();

                                    ViewGroup.LayoutParams params = GalleryUriViewEx2.this.getLayoutParams();

                                    // Only the animation is handed over here. DrawThread moves
                                    // currentImageItem forward when the animation finishes, so the
                                    // callback reports the next item's index ahead of that move.
                                    drawThread.setAnimation(Animations.getAnimation(currentImageItem.animation,
                                            params.width,
                                            params.height,
                                            currentImageItem.bitmap,
                                            currentImageItem.next.bitmap,
                                            20));
                                    if (changeCallback != null) {
                                        changeCallback.change(currentImageItem.next.index);
                                        changeCallback.change(true, currentImageItem.next.index);
                                    }
                                }
                            }
                        } else {
                            lastChangeTime = new Date();
                        }
                    }
                    // 线程休息1秒
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    // Any exception, including the interrupt from requestStop during sleep, ends
                    // the thread.
                    ComponentLogWriter.getLogWriter().log(ex);
                    break;
                }
            }
        }
    }


    /**
     * Uses a dummy root node to link the items in order, then closes the ring from the last item
     * to the first, leaving root out. For example, 3 items give 0, 1, 2 and back to 0. A single
     * item links to itself, and an empty list returns null.
     */
    private ImageItem buildImageItemCircle(Element element) {
        ImageItem root = new ImageItem();

        ImageItem current = root;
        List<ItemData> items = element.getElementData().getItems();
        for (int i = 0; i < items.size(); i++) {
            ItemData itemData = items.get(i);
            ImageItem item = new ImageItem();
            item.index = i;
            item.url = itemData.get("url");
            item.animation = itemData.get("animation");
            current.next = item;
            item.previous = current;

            current = item;
            // 最后一个图片的next指向第一个图片
            if (i == items.size() - 1) {
                // The ring is closed before len is parsed, so the continue below cannot leave the
                // ring open.
                item.next = root.next;
                root.next.previous = item;
            }

            // len is in seconds. For example, "2.5" becomes 2500 ms. A missing value or one that
            // cannot be parsed keeps the 5000 ms default, and a parse failure is logged.
            String len = itemData.get("len");
            if (len == null || TextUtils.isEmpty(len)) {
                continue;
            }
            try {
                double temp = Double.parseDouble(len);
                item.length = (int) (temp * 1000.0);
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
        }
        return root.next;
    }

    /**
     * The image on screen. DrawThread and ClickChangeThread write it, and the touch, decode and
     * change paths read it.
     */
    private ImageItem currentImageItem = null;


    //region Screen 当前显示图片
    public void doScreenPrt(Canvas canvas) {

        if (currentImageItem.bitmap != null) {
            canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
        }
    }
    //endregion

    //region 获取当前位置
    public void setPosition(int c) {
        drawThread.setPosition(c);
    }

    /**
     * Returns 0 when nothing is shown, which is the same value as the first item.
     */
    public int getCurrentPosition() {
        return currentImageItem != null ? currentImageItem.index : 0;
    }
    //endregion
}
