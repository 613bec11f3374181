/*
 * Shows a looping slideshow of the images listed in an element's items, held as a ring of items
 * that advances on a timer or through horizontal drags and flings. start() creates two worker
 * threads that run while the surface exists. The timer thread waits until an item's display length
 * has passed with no touch in the last 30 seconds, then hands a transition animation to the draw
 * thread. The draw thread builds the ring and paints the current page and its neighbour at the
 * drag offset through the SurfaceHolder canvas every 20 ms. Whenever the current item changes, a
 * background thread decodes it and its two neighbours and releases the other bitmaps; a GL
 * renderer installed on the first start() keeps its own copy of the offset logic and shares the
 * ring through currentImageItem.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup.LayoutParams;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GalleryViewEx3GL extends GLSurfaceView {
    /**
     * Ties the worker threads' lifetime to the surface: threads are started here only if start()
     * asked for them before a surface existed, and both are stopped when the surface goes away.
     */
    private class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceOk = true;

            // start() sets this flag when it ran before the surface was ready, so the threads it
            // created are started here instead.
            if (startWhenSurfaceOk) {
                try {
                    changeThread.start();
                    drawThread.start();
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceOk = false;
            // Cleared together with the thread fields so that a later surfaceCreated does not try
            // to start threads that were just discarded; start() has to be called again after the
            // surface returns.
            startWhenSurfaceOk = false;

            if (changeThread != null) {
                try {
                    changeThread.requestStop();
                    changeThread = null;
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            if (drawThread != null) {
                try {
                    drawThread.requestStop();
                    drawThread = null;
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * Turns gestures into draw-thread actions: scrolls move the page offset directly, fast flings
     * queue a full page turn, and unhandled up events are snapped by onTouchEvent through
     * DrawThread.onUp.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes onTouchEvent report it as handled, which
            // keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float absx = Math.abs(velocityX);

            try {
                // Only flings faster than 800 pixels per second in x turn a page; a negative
                // velocity means the finger moved left, so the next image slides in.
                if (absx > 800) {
                    if (velocityX < 0) {
                        // 向左滑动,切换到下一页
                        drawThread.next();
                    } else {
                        // 向右滑动,切换到上一页
                        drawThread.previous();
                    }
                } else {
                    // A slow fling is reported as unhandled, so onTouchEvent falls back to onUp
                    // and snaps to whichever page is more than half visible.
                    return false;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            try {
                // distanceX is the previous x minus the current x, so negating it moves the page
                // with the finger: dragging right 15 px gives distanceX -15 and raises the offset
                // by 15, pulling the previous image in from the left.
                drawThread.increaseOffset(-distanceX);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning false lets a tap reach onUp, which restores the page to offset 0 if it was
            // partly dragged.
            return false;
        }
    }

    /**
     * Polls once a second and, when the current item has been shown for its length, asks the draw
     * thread to animate to the next item.
     */
    private class ChangeThread extends Thread {
        private volatile boolean stopRequested = false;
        private volatile boolean paused = false;

        public ChangeThread() {
            super("GalleryViewEx.ChangeThread");
            lastChangeTime = new Date();
        }

        public synchronized void requestStop() {
            stopRequested = true;
            // The interrupt wakes the one-second sleep so the loop sees stopRequested at once; the
            // resulting InterruptedException only gets logged by the catch in run.
            this.interrupt();
        }

        public synchronized void setPaused(boolean paused) {
            this.paused = paused;
        }

        /**
         * Start of the current item's display period; reset after each transition and on every
         * tick while paused.
         */
        private volatile Date lastChangeTime = new Date();

        public void run() {
            while (!stopRequested) {
                try {
                    if (currentImageItem != null) {
                        if (!paused) {
                            // A touch within the last 30 seconds holds the timer without resetting
                            // lastChangeTime, so the change fires on the first tick after the 30
                            // seconds have passed.
                            if (!inTouching()) {
                                long diff = new Date().getTime() - lastChangeTime.getTime();
                                // length is in milliseconds: with len "2.5" the item has length
                                // 2500, and because of the one-second poll the change happens
                                // between 2.5 and about 3.5 seconds after lastChangeTime.
                                if (diff >= currentImageItem.length) {
                                    lastChangeTime = new Date();

                                    LayoutParams laparams = getLayoutParams();
                                    int width = laparams.width;
                                    int height = laparams.height;

                                    // The animation gets the current and the next bitmaps at the
                                    // view's layout size; DrawThread moves currentImageItem to the
                                    // next item only after the animation reports it has finished.
                                    drawThread.setAnimation(Animations.getAnimation(currentImageItem.animation, width,
                                            height, currentImageItem.bitmap, currentImageItem.next.bitmap, 20));

                                    if (changeCallback != null) {
                                        // The index passed is that of the item still current when
                                        // the transition starts, not the one it moves to.
                                        changeCallback.change(currentImageItem.index);
                                    }
                                }
                            }
                        } else {
                            // While paused the start time keeps moving forward, so after
                            // setPaused(false) the item stays on screen for a full length again.
                            lastChangeTime = new Date();
                        }
                    }

                    Thread.sleep(1000);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    private interface ImageItemObserver {
        public void notifyDecodeOver();
    }

    /**
     * Node of a closed doubly linked ring built by buildImageItemCircle, with next and previous
     * wrapping around so that walking next from any item returns to it.
     */
    private class ImageItem {
        public int index;
        public String url;
        public Bitmap bitmap;
        public ImageItem next;
        public ImageItem previous;
        public String animation;
        /**
         * Display time in milliseconds; stays at 5000 when the item has no usable len value.
         */
        public int length = 5000;

        private void cleanBitmap() {
            if (bitmap != null) {
                try {

                    IPlayerConfig playerCnofig = element.getDataProvider().getPlayerConfig();
                    // In image-cache mode bitmaps are kept and never recycled here; otherwise the
                    // bitmap is recycled and the field cleared, so a later decodeBitmap loads it
                    // again.
                    if (!playerCnofig.isOpenImageCacheModel()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }

        /**
         * Loads the image from the data provider's file prefix plus url, asking for the view's
         * layout width and height, and then reports to the observer.
         */
        private void decodeBitmap(final ImageItemObserver observer) {
            try {
                // An item that already holds a bitmap is skipped, and its observer is not
                // notified.
                if (bitmap == null) {
                    final String prefixString = element.getDataProvider().getFilePrefix();
                    final String fullPath = prefixString + url;

                    LayoutParams laparams = getLayoutParams();
                    int width = laparams.width;
                    int height = laparams.height;
                    Bitmap bp = element.getDataProvider().getBitmap(fullPath, width, height);

                    bitmap = bp;

                    if (observer != null) {
                        observer.notifyDecodeOver();
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }

        /**
         * Releases the bitmaps of every item in the ring, starting with this one and following
         * next until the walk comes back here; it relies on the ring being closed.
         */
        public void notifyCleanAll() {
            cleanBitmap();

            ImageItem itemNext = next;
            while (itemNext != this) {
                itemNext.cleanBitmap();
                itemNext = itemNext.next;
            }
        }

        // 回收除自身及前后项之外的其它图片
        private void notifyCleanAllButNeighbours() {
            // Starts two steps ahead and stops at the first item that is this one or a neighbour:
            // in a ring A to E with this at C, it cleans E and A and stops at B; with three or
            // fewer items nothing is cleaned.
            ImageItem sItemNext = next.next;
            while (sItemNext != this && sItemNext != next && sItemNext != previous) {
                sItemNext.cleanBitmap();
                sItemNext = sItemNext.next;
            }
        }

        /**
         * Runs on a new thread each time, so the caller (the draw or GL thread) does not block on
         * decoding; the observer is told once for each bitmap that actually got decoded.
         */
        public void notifyDecode(final ImageItemObserver observer) {
            new Thread("GalleryViewEx.notifyDecode") {
                public void run() {
                    try {
                        decodeBitmap(observer);
                        next.decodeBitmap(observer);
                        previous.decodeBitmap(observer);
                        // Cleaning comes after the three decodes so that the neighbours needed for
                        // dragging are loaded before the other bitmaps are released.
                        notifyCleanAllButNeighbours();
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                };
            }.start();
        }
    }

    /**
     * Owns the slideshow state on a worker thread: it builds the ring, redraws when invalidated,
     * plays the timer's animation, and steps the offset toward queued targets every 20 ms.
     */
    private class DrawThread extends Thread implements ImageItemObserver {
        private Animations.IAnimation animation;
        private volatile boolean stopRequested = false;
        /**
         * Horizontal shift of the current page in pixels: positive shows the previous image on the
         * left, negative shows the next one on the right; it is kept strictly between minus width
         * and width.
         */
        private int offset = 0;
        /**
         * Queue of intermediate offsets for an animated page turn or snap-back; run pops one entry
         * per loop, about every 20 ms.
         */
        private List<Integer> offsetList = new ArrayList<Integer>();

        /**
         * Set by offset changes and finished decodes; run repaints the still page only while this
         * is true.
         */
        private boolean invalidated = true;

        public DrawThread() {
            super("GalleryViewEx.DrawThread");
        }

        public synchronized void setAnimation(Animations.IAnimation animation) {
            this.animation = animation;
        }

        public synchronized void previous() {
            LayoutParams laparams = getLayoutParams();
            int width = laparams.width;

            increaseOffsetTo(width);
        }

        public synchronized void current() {
            increaseOffsetTo(0);
        }

        public synchronized void next() {
            LayoutParams laparams = getLayoutParams();
            int width = laparams.width;

            increaseOffsetTo(-width);
        }

        /**
         * Replaces any queued movement with 12 evenly spaced targets: from offset 0 to -480 each
         * step is -40, giving -40, -80, up to -440, and then exactly -480.
         */
        private void increaseOffsetTo(int to) {
            double per = (to - offset) / 12.0;

            offsetList.clear();
            for (int i = 1; i < 12; i++) {
                offsetList.add((int) (offset + i * per));
            }

            // The last target is added exactly rather than computed, so the integer casts can
            // never leave the page short of its destination.
            offsetList.add(to);
        }

        /**
         * Applies a relative shift and, when a full page width is crossed, makes the neighbour on
         * that side current and folds the offset back into range; the layout width must not be
         * zero because of the modulo.
         */
        public void increaseOffset(double v) {
            if (0 == v) {
                return;
            }
            // The compound assignment casts back to int, so fractional scroll distances are
            // truncated.
            offset += v;
            boolean flag = false;
            LayoutParams laparams = getLayoutParams();
            int width = laparams.width;

            // Reaching minus a full width means the next image now fills the view, so it becomes
            // current.
            if (offset <= -width) {
                currentImageItem = currentImageItem.next;
                flag = true;
            }

            if (offset >= width) {
                currentImageItem = currentImageItem.previous;
                flag = true;
            }

            // Java's remainder keeps the sign of the offset: -480 with width 480 becomes 0, and
            // -500 becomes -20 after moving to the next item.
            offset = offset % width;

            if (flag) {
                // Only a change of current item triggers decoding of the new neighbours and
                // release of the others.
                currentImageItem.notifyDecode(this);
            }
            invalidated = true;
        }

        /**
         * Snaps after a released drag: beyond half the width in either direction it finishes the
         * turn to that side, otherwise it animates back to 0.
         */
        public void onUp() {
            LayoutParams laparams = getLayoutParams();

            if (offset > laparams.width / 2) {
                // 自动切换到上一图片
                previous();
            } else if (offset < -laparams.width / 2) {
                // 自动切换到下一张图片
                next();
            } else {
                // 自动还原到当前图片
                current();
            }
        }

        /**
         * Paints black, then the current bitmap shifted by the offset, plus the neighbour that the
         * shift uncovers; a missing bitmap just leaves its area black.
         */
        private void doDraw(Canvas canvas) {
            if (canvas != null) {
                // Reads the shared offset once, so all three rectangles use the same value even if
                // a scroll changes the field during the draw.
                int offset = this.offset;
                Paint paint = new Paint();

                // 设置背景全黑
                canvas.drawColor(Color.BLACK);
                LayoutParams laparams = getLayoutParams();

                // 绘制当前图片
                if (currentImageItem.bitmap != null) {
                    // Source and destination are both the layout size, and the destination is
                    // moved right by offset: with width 480 and offset 100 the current image
                    // covers x 100 to 580.
                    canvas.drawBitmap(currentImageItem.bitmap, new Rect(0, 0, laparams.width, laparams.height),
                            new Rect(offset, 0, laparams.width + offset, laparams.height), paint);
                }

                // 绘制前一张图片
                if (offset > 0 && currentImageItem.previous.bitmap != null) {
                    // The previous image sits directly left of the current one: with offset 100 it
                    // covers x -380 to 100.
                    canvas.drawBitmap(currentImageItem.previous.bitmap,
                            new Rect(0, 0, laparams.width, laparams.height),
                            new Rect(offset - laparams.width, 0, offset, laparams.height), paint);
                }

                // 绘制后一张图片
                if (offset < 0 && currentImageItem.next.bitmap != null) {
                    // The next image sits directly right of the current one: with offset -100 it
                    // covers x 380 to 860.
                    canvas.drawBitmap(currentImageItem.next.bitmap, new Rect(0, 0, laparams.width, laparams.height),
                            new Rect(laparams.width + offset, 0, laparams.width * 2 + offset, laparams.height), paint);
                }
            }
        }

        /**
         * The ring is built on this thread rather than in start(), so item data is read only once
         * the surface is ready.
         */
        public void run() {
            try {
                currentImageItem = buildImageItemCircle(element);

                if (currentImageItem == null) {
                    // An element with no items yields no ring, and the thread ends without drawing
                    // anything.
                    return;
                }

                currentImageItem.notifyDecode(this);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            while (!stopRequested) {
                // Any touch in the last 30 seconds cancels a running transition, so the user's
                // drag takes over from the timer.
                if (inTouching()) {
                    setAnimation(null);
                }

                if (invalidated) {
                    Canvas canvas = null;

                    try {
                        // Locking and drawing happen under the holder monitor, and the canvas is
                        // always posted in finally so that a failed draw does not leave the
                        // surface locked.
                        synchronized (holder) {
                            canvas = holder.lockCanvas();
                            doDraw(canvas);
                        }
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    } finally {
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }

                    // Cleared after the attempt even when drawing failed, so a failing frame is
                    // not retried until something invalidates again.
                    invalidated = false;
                }

                // 渲染当前动画
                if (animation != null) {
                    Canvas canvas = null;

                    try {
                        synchronized (holder) {
                            canvas = holder.lockCanvas();
                            animation.draw(canvas);
                        }
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    } finally {
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }

                    try {
                        // When the animation has no further frame it is dropped and the ring
                        // advances, which starts decoding around the new current item.
                        if (!animation.next()) {
                            setAnimation(null);
                            currentImageItem = currentImageItem.next;
                            currentImageItem.notifyDecode(this);
                        }
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }

                try {
                    // Moves at most one queued step per loop; increaseOffset is given the
                    // difference because it takes a relative shift.
                    if (offsetList.size() > 0) {
                        int to = offsetList.get(0);
                        offsetList.remove(0);

                        int diff = to - this.offset;
                        if (diff != 0) {
                            increaseOffset(diff);
                            invalidated = true;
                        }
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }

                try {
                    // Sets the frame rate to at most about 50 per second; an interrupt from
                    // requestStop cuts the sleep short so the loop can end.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            // On stop, releases every bitmap in the ring according to the cache mode.
            currentImageItem.notifyCleanAll();
        }

        public synchronized void requestStop() {
            stopRequested = true;
            this.interrupt();
        }

        @Override
        public synchronized void notifyDecodeOver() {
            // Called from decode threads; only raises the flag, and run repaints on its next loop.
            invalidated = true;
        }
    }

    /**
     * 当切换时回调
     */
    public interface IChangeCallback {
        /**
         * 回调
         * 
         * @param index
         *            : 当前图片的索引
         */
        public void change(int index);
    }

    /**
     * Set and cleared by the surface callback; start() uses it to decide whether the threads can
     * run at once.
     */
    private boolean surfaceOk = false;
    /**
     * Marks that start() created threads while no surface existed, for surfaceCreated to start
     * them.
     */
    private boolean startWhenSurfaceOk = false;
    private Element element;
    private ChangeThread changeThread;
    private DrawThread drawThread;
    private GVRenderer gvrenderer;
    private GestureDetector gesture;
    private IChangeCallback changeCallback;

    public GalleryViewEx3GL(Context context) {
        super(context);

        // The holder field initialiser runs before the constructor body, so holder is already set
        // here.
        holder.addCallback(new SurfaceHolderCallback());
        gesture = new GestureDetector(context, new GestureListener());

        // The client version must be set before setRenderer, which start() calls.
        this.setEGLContextClientVersion(2);
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setChangeCallback(IChangeCallback cb) {
        this.changeCallback = cb;
    }

    /**
     * 启动
     */
    public void start() {
        // An epoch time makes inTouching false, so the timer can advance images right after start.
        lastTouchTime = new Date(0);

        // Any running threads are stopped and replaced, so repeated start() calls never leave two
        // pairs working on the same ring.
        if (changeThread != null) {
            changeThread.requestStop();
            changeThread = null;
        }

        if (drawThread != null) {
            drawThread.requestStop();
            drawThread = null;
        }

        changeThread = new ChangeThread();
        drawThread = new DrawThread();

        if (surfaceOk) {
            changeThread.start();
            drawThread.start();
        } else {
            startWhenSurfaceOk = true;
        }

        LayoutParams laparams = getLayoutParams();
        // setRenderer may be called only once on a GLSurfaceView, so the renderer is created just
        // on the first start().
        if (gvrenderer == null) {
            gvrenderer = new GVRenderer(laparams.width, laparams.height);

            this.setRenderer(gvrenderer);
            // Render the view only when there is a change in the drawing data
            this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // Only the timer is paused; dragging and animations already in progress still work.
        if (changeThread != null) {
            changeThread.setPaused(true);
        }
    }

    /**
     * 停止
     */
    public void stop() {
        // Threads are asked to stop and are not joined; the draw thread releases bitmaps itself
        // once its loop ends.
        if (changeThread != null) {
            changeThread.requestStop();
            changeThread = null;
        }

        if (drawThread != null) {
            drawThread.requestStop();
            drawThread = null;
        }
    }

    /**
     * Shared by the draw thread, the GL renderer and doScreenPrt; null until a ring is built.
     */
    private ImageItem currentImageItem = null;

    /**
     * Initialised with the field declarations, so it is available to the constructor body.
     */
    private SurfaceHolder holder = this.getHolder();

    /**
     * Time of the latest touch; volatile because the UI thread writes it and both worker threads
     * read it.
     */
    private volatile Date lastTouchTime = new Date(0);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastTouchTime = new Date();

        boolean itrue = false;
        // Masking with 0xff strips the pointer index, and action 1 is MotionEvent.ACTION_UP.
        boolean isUp = (event.getAction() & 0xff) == 1;

        itrue = gesture.onTouchEvent(event);

        // The field is read once into a local because stop() or surfaceDestroyed can set it to
        // null at any time.
        DrawThread dt = drawThread;
        // A released drag snaps only when the detector did not handle the up event, so a counted
        // fling is not overridden.
        if (isUp && !itrue && dt != null) {
            dt.onUp();
        }

        return itrue;
    }

    private boolean inTouching() {
        Date date = new Date();

        // A touch within the last 30000 ms counts as touching.
        return date.getTime() - lastTouchTime.getTime() < 30 * 1000;
    }

    /**
     * Builds the ring behind a throwaway head node: items are linked in list order, and the last
     * one is joined back to the first so the head drops out; returns null for an empty list.
     */
    private ImageItem buildImageItemCircle(Element element) {
        ImageItem head = new ImageItem();
        ImageItem p = head;
        List<ItemData> itemData = element.getElementData().getItems();
        for (int i = 0; i < itemData.size(); i++) {
            ItemData item = itemData.get(i);
            ImageItem o = new ImageItem();
            o.index = i;
            o.url = item.get("src");
            o.animation = item.get("animation");
            p.next = o;
            o.previous = p;
            p = o;
            if (i == itemData.size() - 1) {
                o.next = head.next;
                // This closes the ring: with a single item it is its own next and previous, and
                // with items A, B, C the ring becomes A to B to C to A.
                head.next.previous = o;

            }

            String slen = item.get("len");
            // len is a number of seconds, possibly fractional, and is stored as milliseconds:
            // "1.5" gives 1500. A value that fails to parse is logged and the default is kept.
            if (null != slen && !TextUtils.isEmpty(slen)) {
                try {
                    double v = Double.parseDouble(slen);
                    o.length = (int) (v * 1000);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }

        return head.next;
    }

    /**
     * 将当前图片绘制到画布上
     */
    public void doScreenPrt(Canvas canvas) {
        // Draws the current bitmap unscaled at the canvas origin; currentImageItem must already
        // exist.
        if (currentImageItem.bitmap != null) {
            canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
        }
    }

    /**
     * Holds a width by height rectangle as a vertex buffer and an index buffer of two triangles,
     * in the layout OpenGL ES draw calls take.
     */
    public class RectOpenGL {

        // Number of coordinates per vertex in coordinates array
        static final int COORDS_PER_VERTEX = 3;

        // Vertex float buffer
        private FloatBuffer vertexBuffer;
        // Order of triangles needed to draw rect
        private ShortBuffer drawListBuffer;
        // Short buffer that holds the order in which to
        // draw the vertices defined in squareCoords
        private short drawOrder[] = { 0, 1, 2, 0, 2, 3 };

        // width x height
        // A rectangle is defined using 4 vertices drawn as 2 triangles
        float squareCoords[];

        public RectOpenGL(int width, int height) {

            // Corners are in pixels with z at 0; the index order 0,1,2 and 0,2,3 splits the
            // rectangle along the diagonal from top left to bottom right.
            squareCoords = new float[] { 0.0f, height, 0.0f, // top left
                    0.0f, 0.0f, 0.0f, // bottom left
                    width, 0.0f, 0.0f, // bottom right
                    width, height, 0.0f }; // top right

            // initialise vertex byte buffer for shape coordinates
            // (# of coordinate values * 4 bytes per float)
            ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4);
            // OpenGL ES reads vertex data from direct buffers in native byte order, so both
            // buffers are allocated this way.
            bb.order(ByteOrder.nativeOrder());

            // create a floating point buffer from the ByteBuffer
            vertexBuffer = bb.asFloatBuffer();
            // add the coordinates to the FloatBuffer
            vertexBuffer.put(squareCoords);
            // set the buffer to read the first coordinate
            vertexBuffer.position(0);

            // initialise byte buffer for the draw list
            // (# of draw order values * 2 bytes per short)
            ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
            dlb.order(ByteOrder.nativeOrder());

            // create a short buffer from the ByteBuffer
            drawListBuffer = dlb.asShortBuffer();
            // add the draw order to the ShortBuffer
            drawListBuffer.put(drawOrder);
            // set the buffer to read the first index
            drawListBuffer.position(0);

        }

        public void doDraw() {

        }
    }

    /**
     * GLSurfaceView renderer that repeats the draw thread's state machine on the GL thread, with
     * its own offset and animation fields and the shared currentImageItem ring.
     */
    class GVRenderer implements Renderer, ImageItemObserver {

        /**
         * The vertex shader passes each vertex position through unchanged, and the fragment shader
         * fills with the single vColor uniform.
         */
        private final String vertexShaderCode = "attribute vec4 vPosition;" + "void main() {"
                + "  gl_Position = vPosition;" + "}";

        private final String fragmentShaderCode = "precision mediump float;" + "uniform vec4 vColor;" + "void main() {"
                + "  gl_FragColor = vColor;" + "}";

        private RectOpenGL rectGL;

        int width;
        int height;

        public GVRenderer(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Creates a shader object of the given type, sets its source, compiles it and returns the
         * handle; it must run on the GL thread with a current context.
         */
        public int loadShader(int type, String shaderCode) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);
            return shader;
        }

        public void run() {

        }

        /**
         * These fields are separate from DrawThread's: gestures and the timer go to drawThread, so
         * this copy changes only through its own methods.
         */
        private volatile boolean stopRequested = false;
        private Animations.IAnimation animation;
        private int offset = 0;
        private List<Integer> offsetList = new ArrayList<Integer>();
        private boolean invalidated = true;

        /**
         * Sets up fixed-function state with depth testing on and builds the rectangle at the
         * layout size captured in the constructor.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            // Disables dithering.
            gl.glDisable(GL10.GL_DITHER);
            // Uses the fastest settings in perspective calculations.
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
            // Sets the clear color to black.
            gl.glClearColor(0, 0, 0, 0);

            // Enables smooth shading, which colours the vertices, and
            // interpolates the colours.
            gl.glShadeModel(GL10.GL_SMOOTH);
            // Enables the depth buffer.
            gl.glEnable(GL10.GL_DEPTH_TEST);
            // The type of depth testing to do.
            gl.glDepthFunc(GL10.GL_LEQUAL);

            // Create square to draw on
            rectGL = new RectOpenGL(width, height);

        }

        /**
         * Sets the viewport to the actual surface size, which can differ from the layout size used
         * for the rectangle.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            // Sets the current view port to the new size.
            gl.glViewport(0, 0, w, h);
            // Select the projection matrix
            gl.glMatrixMode(GL10.GL_PROJECTION);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Clears to opaque black, unlike the transparent clear colour set in onSurfaceCreated.
            gl.glClearColor(0, 0, 0, 1.0f);
            gl.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

            try {
                // If the draw thread has already built the ring, this reuses it; otherwise the
                // ring is built here on the GL thread.
                if (currentImageItem == null) {
                    currentImageItem = buildImageItemCircle(element);
                    if (currentImageItem == null) {
                        return;
                    }

                    currentImageItem.notifyDecode(this);
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            if (!stopRequested) {
                if (inTouching()) {
                    setAnimation(null);
                }

                if (invalidated) {
                    // Currently reads the offset and issues no GL commands, so each frame shows
                    // only the cleared colour.
                    doDraw(gl);
                    invalidated = false;
                }

                // 渲染当前动画
                if (animation != null) {
                    doDraw(gl);

                    try {
                        if (!animation.next()) {
                            setAnimation(null);
                            currentImageItem = currentImageItem.next;
                            currentImageItem.notifyDecode(this);
                        }
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }

                try {
                    if (offsetList.size() > 0) {
                        int to = offsetList.get(0);
                        offsetList.remove(0);

                        int diff = to - this.offset;
                        if (diff != 0) {
                            increaseOffset(diff);
                            invalidated = true;
                        }
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }

                try {
                    // The sleep runs inside onDrawFrame, so it holds the GL thread for 20 ms on
                    // every frame.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            // Once stopped, every frame drawn afterwards releases the ring's bitmaps again.
            if (stopRequested) {
                currentImageItem.notifyCleanAll();
            }
        }

        private void doDraw(GL10 gl) {
            if (gl != null) {
                int offset = this.offset;

            }
        }

        /**
         * Unlike DrawThread's version, this does not interrupt, because the renderer runs on the
         * GL thread and not on a thread of its own.
         */
        public synchronized void requestStop() {
            stopRequested = true;
        }

        public synchronized void setAnimation(Animations.IAnimation animation) {
            this.animation = animation;
        }

        public synchronized void previous() {
            LayoutParams laparams = getLayoutParams();
            int width = laparams.width;

            increaseOffsetTo(width);
        }

        public synchronized void current() {
            increaseOffsetTo(0);
        }

        public synchronized void next() {
            LayoutParams laparams = getLayoutParams();
            int width = laparams.width;

            increaseOffsetTo(-width);
        }

        /**
         * Same 12-step plan as DrawThread.increaseOffsetTo, writing into this renderer's own
         * queue.
         */
        private void increaseOffsetTo(int to) {
            double per = (to - offset) / 12.0;

            offsetList.clear();
            for (int i = 1; i < 12; i++) {
                offsetList.add((int) (offset + i * per));
            }

            offsetList.add(to);
        }

        /**
         * Same page-crossing rule as DrawThread.increaseOffset, and it also needs a non-zero
         * layout width.
         */
        public void increaseOffset(double v) {
            if (0 == v) {
                return;
            }
            offset += v;
            boolean flag = false;
            LayoutParams laparams = getLayoutParams();
            int width = laparams.width;

            if (offset <= -width) {
                currentImageItem = currentImageItem.next;
                flag = true;
            }

            if (offset >= width) {
                currentImageItem = currentImageItem.previous;
                flag = true;
            }

            offset = offset % width;

            if (flag) {
                currentImageItem.notifyDecode(this);
            }
            invalidated = true;
        }

        /**
         * Same half-width snap rule as DrawThread.onUp, applied to this renderer's offset.
         */
        public void onUp() {
            LayoutParams laparams = getLayoutParams();

            if (offset > laparams.width / 2) {
                // 自动切换到上一图片
                previous();
            } else if (offset < -laparams.width / 2) {
                // 自动切换到下一张图片
                next();
            } else {
                // 自动还原到当前图片
                current();
            }
        }

        /**
         * Only raises the flag; onDrawFrame acts on it at the next frame the GLSurfaceView
         * renders.
         */
        @Override
        public synchronized void notifyDecodeOver() {
            invalidated = true;
        }
    }

}
