/*
 * Shows a looping, swipeable slideshow of an element's images on a SurfaceView, with a background
 * draw thread and a background auto-advance thread. start() replaces both threads, and they run
 * only once the surface exists, so a start before surfaceCreated is deferred until then. Touch
 * input and the change thread call into DrawThread, which moves a horizontal offset through queued
 * animation steps and redraws. ImageItem nodes form a circular list, and only the current image
 * and its two neighbours keep decoded bitmaps. currentImageItem, lastTouchTime and the element are
 * shared between the UI thread and both worker threads.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.IPlayerConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryViewEx extends SurfaceView {

    /**
     * Doubles as the lock DrawThread holds while it locks, draws and posts a canvas.
     */
    private SurfaceHolder holder;
    private GestureDetector gesture;
    private DrawThread drawThread;
    private ChangeThread changeThread;
    private IChangeCallback changeCallback;

    /**
     * surface准备好，才能开始
     */
    private boolean surfaceOk = false;
    /**
     * 控制surface准备好后才开始播放
     */
    private boolean startWhenSurfaceOk = false;
    /**
     * Written on the UI thread by touches and read by ChangeThread, hence volatile; the epoch
     * value means no touch has happened.
     */
    private volatile Date lastTouchTime = new Date(0);
    /**
     * Moved by DrawThread.increaseOffset when a slide crosses a full width, and read by
     * ChangeThread and doScreenPrt; it stays null until the draw thread has built the ring.
     */
    private ImageItem currentImageItem = null;
    /**
     * 元素信息
     */
    private Element element;

    /**
     * 设置元素信息
     *
     * @param element
     */
    public void setElement(Element element) {
        this.element = element;
    }

    public GalleryViewEx(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(new SurfaceHolderCallback());
        gesture = new GestureDetector(context, new GestureListener());
    }

    /**
     * 设置图片切换回调接口
     *
     * @param callback 交互接口
     */
    public void setChangeCallback(IChangeCallback callback) {
        changeCallback = callback;
    }

    /**
     * Fresh thread objects are needed on every call because a Thread can be started only once; the
     * old pair is asked to stop first. Resetting lastTouchTime to the epoch lets auto-advance
     * begin without waiting 30 seconds.
     */
    public void start() {
        lastTouchTime = new Date(0);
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
    }

    /**
     * Only stops auto-advance; swipes still move the draw thread, and no method here clears the
     * paused flag again.
     */
    public void pause() {
        if (changeThread != null) {
            changeThread.setPaused(true);
        }
    }

    /**
     * Both threads end on their next loop check; the draw thread then releases bitmaps across the
     * whole ring.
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
    }

    /**
     * 拦截手势操作
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch, including a drag, delays auto-advance by 30 seconds.
        lastTouchTime = new Date();
        boolean isUp = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
        boolean result = gesture.onTouchEvent(event);
        DrawThread thread = drawThread;
        // A release the detector did not consume (not a fast fling) snaps the slide to the nearest
        // image. A fling returns true and has already queued its own animation.
        if (isUp && !result && thread != null) {
            thread.onUp();
        }
        return result;
    }

    /**
     * 图片切换的回调接口，切换时传入当前图片的序号
     */
    public interface IChangeCallback {

        void change(int index);

    }

    /**
     * 图片切换的线程
     */
    private class ChangeThread extends Thread {

        private volatile boolean stopRequested = false;
        private volatile boolean paused = false;
        /**
         * Reset when an advance happens and on every tick while paused, so after a pause the
         * current image gets its full length again.
         */
        private volatile Date lastChangeTime = new Date();

        public ChangeThread() {
            super("GalleryViewEx.ChangeThread");
            lastChangeTime = new Date();
        }

        /**
         * The interrupt wakes the one-second sleep, so the loop sees the flag at once instead of
         * up to a second later.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        public synchronized void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    // 最近30秒内有过操作，则不自动翻页
                    if (currentImageItem != null) {
                        if (!paused) {
                            // Example: with the default length of 5000 ms and no touch for over 30
                            // s, the thread advances on the first one-second tick at which 5000 ms
                            // or more have passed since lastChangeTime.
                            if (new Date().getTime() - lastTouchTime.getTime() > 30 * 1000) {
                                long l = new Date().getTime() - lastChangeTime.getTime();
                                // 判断：是否已到当前图片的播放时长
                                if (l >= currentImageItem.length) {
                                    lastChangeTime = new Date();
                                    // 切换到下一幅图片
                                    DrawThread thread = drawThread;
                                    if (thread != null) {
                                        thread.next();
                                        if (changeCallback != null) {
                                            changeCallback.change(currentImageItem.index);
                                        }
                                    }
                                }
                            }
                        } else {
                            // 暂停时不断重置切换时间
                            lastChangeTime = new Date();
                        }
                    }
                    // Polling once a second means an advance can come up to about a second after
                    // the item's length has passed.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt from requestStop lands here, is logged, and the loop then exits
                    // on the stop flag.
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * 手势操作监听器
     */
    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings slower than 800 px/s horizontally are not consumed, so onTouchEvent falls
            // back to onUp and snaps to the nearest image.
            if (Math.abs(velocityX) > 800) {
                try {
                    // A leftward fling has negative velocity and shows the next image; a rightward
                    // one shows the previous.
                    if (velocityX < 0) {
                        drawThread.next();
                    } else {
                        drawThread.previous();
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                // distanceX is positive when the finger moves left, so negating it makes the image
                // follow the finger; a left drag makes the offset negative and reveals the next
                // image.
                drawThread.increaseOffset(-distanceX);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning false lets a plain tap reach the snap logic in onTouchEvent.
            return false;
        }
    }

    /**
     * 异步解码
     *
     */
    private interface ImageItemObserver {

        /**
         * 解码完成后，通知绘图线程重绘
         */
        void notifyDecodeOver();

    }

    /**
     * Draws the current bitmap unscaled at the canvas origin and ignores the slide offset; it
     * needs the draw thread to have set currentImageItem.
     */
    public void doScreenPrt(Canvas canvas) {
        if (currentImageItem.bitmap != null) {
            canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
        }
    }

    /**
     * 图片类，整个元素的图片构成双向循环链表，当前图片及其前后节点之外的图片<br>
     * 会释放bitmap内存
     *
     */
    private class ImageItem {

        public int index;
        /**
         * 图片链接
         */
        public String url;
        /**
         * 播放时长
         */
        public int length = 5 * 1000;
        /**
         * 前一节点
         */
        public ImageItem previous;
        /**
         * 下一节点
         */
        public ImageItem next;
        /**
         * 图片数据
         */
        public Bitmap bitmap;

        /**
         * 释放bitmap内存
         */
        private void cleanBitmap() {
            // With the player's image cache model turned on, bitmaps are never recycled here and
            // stay in memory.
            if (bitmap != null) {
                try {
                    IPlayerConfig playerConfig = element.getDataProvider().getPlayerConfig();
                    if (!playerConfig.isOpenImageCacheModel()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }

        /**
         * 解码一次
         *
         * @param observer
         */
        private void decodeBitmap(ImageItemObserver observer) {
            try {
                // Decoding happens only while no bitmap is held, so repeat calls on an already
                // decoded item are cheap and do not notify.
                if (bitmap == null) {
                    String fileName = element.getDataProvider().getFilePrefix() + url;
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    // The bitmap is requested at the view's layout size, which lets doDraw use a
                    // source rectangle of exactly width by height.
                    bitmap = element.getDataProvider().getBitmap(fileName, layoutParams.width, layoutParams.height);
                    // The draw thread's observer only marks the view for redraw, so a newly
                    // decoded image shows on its next 20 ms loop.
                    if (observer != null) {
                        observer.notifyDecodeOver();
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

        /**
         * 遍历链表，释放所有bitmap
         */
        public void notifyCleanAll() {
            // Walks forward from this node until it comes back to it, so every node in the ring is
            // visited once.
            cleanBitmap();
            ImageItem item = next;
            while (item != this) {
                item.cleanBitmap();
                item = item.next;
            }
        }

        private void notifyCleanAllButNeighbours() {
            // Starts two steps ahead and stops at the first of this, next or previous. Example
            // with five items at index 0: items 2 and 3 are released and the walk stops at 4, the
            // previous node. With three or fewer items nothing is released.
            ImageItem item = next.next;
            while (!(item == this || item == next || item == previous)) {
                item.cleanBitmap();
                item = item.next;
            }
        }

        /**
         * 解码，当前，前一节点，后一节点
         *
         * @param observer
         */
        public void notifyDecode(final ImageItemObserver observer) {
            // Each call starts its own thread, so decoding never blocks the draw loop or a touch
            // handler.
            Thread thread = new Thread("GalleryViewEx.notifyDecode") {
                public void run() {
                    try {
                        decodeBitmap(observer);
                        next.decodeBitmap(observer);
                        previous.decodeBitmap(observer);
                        // Neighbours are decoded before the others are released, so the three
                        // images needed for sliding are kept.
                        notifyCleanAllButNeighbours();
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * surface相关事件监听
     */
    private class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Threads queued by a start() made before the surface existed are started here.
            surfaceOk = true;
            if (startWhenSurfaceOk) {
                try {
                    changeThread.start();
                    drawThread.start();
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceOk = false;
            // Clearing the deferred flag means a recreated surface does not restart playback until
            // start() is called again.
            startWhenSurfaceOk = false;
            if (changeThread != null) {
                try {
                    changeThread.requestStop();
                    changeThread = null;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            if (drawThread != null) {
                try {
                    drawThread.requestStop();
                    drawThread = null;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * 创建循环图片链表
     *
     * @param element 元素容器
     * @return
     */
    private ImageItem buildImageItemCircle(Element element) {
        // firstItem is a placeholder head; the real ring starts at its next node, and an empty
        // item list leaves that null and returns null.
        ImageItem firstItem = new ImageItem();
        ImageItem currentItem = firstItem;
        List<ItemData> itemdatas = element.getElementData().getItems();
        for (int i = 0; i < itemdatas.size(); i++) {
            ItemData itemdata = itemdatas.get(i);
            ImageItem item = new ImageItem();
            item.index = i;
            item.url = itemdata.get("src");
            currentItem.next = item;
            item.previous = currentItem;
            currentItem = item;

            // Closing the ring on the last item makes the first and last nodes point at each
            // other, replacing the first node's link to the placeholder. Example with three items:
            // 2.next becomes 0 and 0.previous becomes 2.
            if (i == itemdatas.size() - 1) {
                item.next = firstItem.next;
                firstItem.next.previous = item;
            }
            String len = itemdata.get("len");
            // len is in seconds and may be fractional: "2.5" becomes 2500 ms. A value that fails
            // to parse is logged and the 5000 ms default stays.
            if (len != null && !TextUtils.isEmpty(len)) {
                try {
                    item.length = (int) (Double.parseDouble(len) * 1000);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
        return firstItem.next;
    }

    /**
     * 绘图线程
     */
    private class DrawThread extends Thread implements ImageItemObserver {

        private volatile boolean stopRequested = false;
        /**
         * Horizontal shift of the current image in pixels, kept in the range (-width, width) by
         * increaseOffset; a positive value reveals the previous image.
         */
        private int offset = 0;
        /**
         * Queue of absolute offsets still to reach, consumed one per draw loop; all access holds
         * this thread's monitor.
         */
        private List<Integer> offsetList = new ArrayList<Integer>();
        private boolean invalidated = true;
        /**
         * Kept so the whole ring can still be released at shutdown after currentImageItem has
         * moved.
         */
        private ImageItem circle;

        public DrawThread() {
            super("GalleryViewEx.DrawThread");
        }

        /**
         * 上一张
         */
        public synchronized void previous() {
            int width = getLayoutParams().width;
            increaseOffsetTo(width);
        }

        /**
         * 当前一张
         */
        public synchronized void current() {
            increaseOffsetTo(0);
        }

        /**
         * 下一张
         */
        public synchronized void next() {
            int width = getLayoutParams().width;
            increaseOffsetTo(-width);
        }

        /**
         * Replaces any running animation with 12 evenly spaced targets, ending exactly at
         * endOffset. Example: offset 0 and endOffset -1080 give -90, -180 … -990, then -1080; at
         * one step per 20 ms loop that takes about 240 ms.
         */
        private void increaseOffsetTo(int endOffset) {
            double d = endOffset - offset;
            d = d / 12;
            offsetList.clear();
            for (int i = 1; i < 12; i++) {
                offsetList.add((int) (offset + i * d));
            }
            offsetList.add(endOffset);
        }

        public synchronized void increaseOffset(double d) {
            if (0 == d) {
                return;
            }
            // The double is truncated to int on assignment, so fractional scroll distances are
            // dropped.
            offset += d;
            boolean decode = false;
            int width = getLayoutParams().width;
            // touch已过图片
            if (offset <= -width) {
                currentImageItem = currentImageItem.next;
                decode = true;
            }
            // 倒退超过了此幅
            if (offset >= width) {
                currentImageItem = currentImageItem.previous;
                decode = true;
            }
            // Java's remainder keeps the sign: with width 1080, -1080 becomes 0 and -1200 becomes
            // -120, so the new current image continues the slide from its own position.
            offset %= width;
            if (decode) {
                // Moving to a new image starts decoding its new neighbours and releases the rest.
                currentImageItem.notifyDecode(this);
            }
            invalidated = true;
        }

        /**
         * 手指抬起
         */
        public void onUp() {
            // Past half the width in either direction the slide completes to that neighbour;
            // otherwise it returns to 0. Example with width 1080: offset 600 goes to the previous
            // image and -500 snaps back.
            if (offset > getLayoutParams().width / 2) {
                previous();
            } else if (offset < -getLayoutParams().width / 2) {
                next();
            } else {
                current();
            }
        }

        private void doDraw(Canvas canvas) {
            if (canvas == null) {
                return;
            }
            // Read once so that all three images are placed with the same offset even if touch
            // input changes it during the draw.
            int currentOffset = offset;
            Paint paint = new Paint();
            canvas.drawColor(Color.BLACK);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // 当前图片
            if (currentImageItem.bitmap != null) {
                // The current image is drawn shifted by the offset. Example with width 1080 and
                // offset -300: it spans x from -300 to 780.
                canvas.drawBitmap(currentImageItem.bitmap, new Rect(0, 0, layoutParams.width, layoutParams.height),
                        new Rect(0 + currentOffset, 0, layoutParams.width + currentOffset, layoutParams.height), paint);
            }

            // With a positive offset, the previous image fills the gap at the left, ending where
            // the current one begins.
            if (currentOffset > 0 && currentImageItem.previous.bitmap != null) {
                // 上一幅图片
                canvas.drawBitmap(currentImageItem.previous.bitmap, new Rect(0, 0, layoutParams.width,
                        layoutParams.height), new Rect(0 + currentOffset - layoutParams.width, 0, 0 + currentOffset,
                        layoutParams.height), paint);
            }
            // With a negative offset, the next image starts at the current image's right edge. For
            // offset -300 and width 1080 it spans 780 to 1860.
            if (currentOffset < 0 && currentImageItem.next.bitmap != null) {
                // 下一幅图片
                canvas.drawBitmap(currentImageItem.next.bitmap, new Rect(0, 0, layoutParams.width, layoutParams.height),
                        new Rect(0 + currentOffset + layoutParams.width, 0, 0 + currentOffset + layoutParams.width * 2,
                                layoutParams.height), paint);
            }
        }

        @Override
        public void run() {
            try {
                // The ring is built on this thread, so currentImageItem is null until run begins;
                // an element with no items stops the thread here.
                currentImageItem = circle = buildImageItemCircle(element);
                // 没有图片则不播放
                if (currentImageItem == null) {
                    return;
                }
                // Decodes the first image and both neighbours in the background; the first frame
                // may therefore be only black until notifyDecodeOver asks for a redraw.
                currentImageItem.notifyDecode(this);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            while (!stopRequested) {
                // 绘制图片
                if (invalidated) {
                    Canvas canvas = null;
                    try {
                        // A canvas is posted only if lockCanvas returned one; a null canvas makes
                        // doDraw return without drawing.
                        synchronized (holder) {
                            canvas = holder.lockCanvas();
                            doDraw(canvas);
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                            canvas = null;
                        }
                    }
                    invalidated = false;
                }
                try {
                    // Shares the monitor with next, previous, current and increaseOffset, so touch
                    // input cannot change the queue or offset halfway through a step.
                    synchronized (this) {
                        // 动画进度
                        if (offsetList.size() > 0) {
                            int o = offsetList.get(0);
                            offsetList.remove(0);
                            // Queued entries are absolute targets, converted here to the change
                            // from the present offset; scrolling during an animation is overridden
                            // by the next step.
                            o = o - offset;
                            // 偏移发生变化
                            if (o != 0) {
                                increaseOffset(o);
                                invalidated = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                try {
                    // The 20 ms pause limits redraws and animation steps to about 50 per second.
                    sleep(20);
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            // 停止，则清理内存
            circle.notifyCleanAll();
        }

        /**
         * The interrupt cuts the 20 ms sleep short, so shutdown and bitmap release follow quickly.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public synchronized void notifyDecodeOver() {
            invalidated = true;
        }
    }
}
