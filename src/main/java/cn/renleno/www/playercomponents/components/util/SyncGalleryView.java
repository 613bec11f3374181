/*
 * Plays a looping image slideshow on a surface, choosing the slide from wall-clock time modulo the
 * total playlist length, so any two views with the same items show the same slide at the same
 * moment. Once started, DrawThread builds a circular doubly linked ring of ImageItem nodes from
 * the element's items, then repaints the current bitmap and any transition animation every 20 ms.
 * ChangeThread wakes on each whole second, finds the node whose time window holds the current time
 * and switches currentImageItem. Each switch starts a DecodeThread that loads the bitmaps of the
 * current node and its two neighbours and frees the rest. setElement must come before start, and
 * the threads run only while the surface exists.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncGalleryView extends SurfaceView {

    private SurfaceHolder holder;
    private Element element;
    private ChangeThread changeThread;
    private DrawThread drawThread;
    private IChangeCallback changeCallback;

    /**
     * Together with startWhenSurfaceOk, lets start() be called before the surface exists: the
     * threads are then created but only started from surfaceCreated.
     */
    private boolean surfaceOk = false;
    private boolean startWhenSurfaceOk = false;

    /**
     * Node of the ring being shown. DrawThread sets it when building the ring, ChangeThread moves
     * it, and DecodeThread and the draw code read it.
     */
    private ImageItem currentImageItem = null;
    private List<ImageItem> imageItemList = new ArrayList<ImageItem>();
    /**
     * Length of one full cycle in milliseconds, the sum of every item's length; ChangeThread does
     * nothing while it is 0.
     */
    private long totalTime = 0;
    /**
     * Most recently started decode thread; notifyDecode interrupts it before replacing it, so only
     * the newest decode runs to completion.
     */
    private DecodeThread task;

    public SyncGalleryView(Context context) {
        super(context);

        holder = getHolder();
        holder.addCallback(new SurfaceHolderCallback());
    }

    //设置数据源
    public void setElement(Element element) {
        // Must be set before start(), because DrawThread builds the ring from this element when it
        // begins running.
        this.element = element;

        boolean isTopmost = false;
        try {
            String topmost = this.element.getElementData().get("topmost");
            // Boolean.parseBoolean is true only for "true" in any letter case; a missing key gives
            // null and therefore false.
            isTopmost = Boolean.parseBoolean(topmost);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        // A topmost element draws its surface above the window with a translucent pixel format
        // instead of behind it.
        if (isTopmost) {
            this.setZOrderOnTop(true);
            holder.setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    public void setChangeCallback(IChangeCallback changeCallback) {
        this.changeCallback = changeCallback;
    }

    private class SurfaceHolderCallback implements SurfaceHolder.Callback {

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void surfaceCreated(SurfaceHolder holder) {
            surfaceOk = true;

            //surface创建完成后启动线程
            if (startWhenSurfaceOk) {
                try {
                    changeThread.start();
                    drawThread.start();
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceOk = false;
            // Cleared so that a later surfaceCreated does not restart anything without a new
            // start() call.
            startWhenSurfaceOk = false;

            if (changeThread != null) {
                try {
                    changeThread.requestStop();
                    // References are dropped because a Java Thread can run only once, so the next
                    // start() must build fresh threads.
                    changeThread = null;
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }

            if (drawThread != null) {
                try {
                    drawThread.requestStop();
                    drawThread = null;
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }
        }
    }

    /**
     * Creates whichever thread is missing. If the surface is ready, new threads are started and
     * existing ones are unpaused; otherwise the start is deferred to surfaceCreated. The two
     * threads are created and nulled together, so needStart covers both.
     */
    public void start() {
        boolean needStart = false;

        if (changeThread == null) {
            changeThread = new ChangeThread();
            needStart = true;
        }

        if (drawThread == null) {
            drawThread = new DrawThread();
            needStart = true;
        }

        if (surfaceOk) {
            if (needStart) {
                changeThread.start();
                drawThread.start();
            } else {
                changeThread.setPaused(false);
                drawThread.setPaused(false);
            }
        } else {
            startWhenSurfaceOk = true;
        }
    }

    public void pause() {
        // Only changeThread is checked because both threads are always set and cleared at the same
        // time.
        if (changeThread != null) {
            changeThread.setPaused(true);
            drawThread.setPaused(true);
        }
    }

    public void stop() {
        if (changeThread != null) {
            // requestStop interrupts the thread. DrawThread then leaves its loop and frees the
            // ring's bitmaps.
            changeThread.requestStop();
            changeThread = null;
        }

        if (drawThread != null) {
            drawThread.requestStop();
            drawThread = null;
        }
    }

    /**
     * Builds the ring behind a throwaway header node, then drops the header. startTime is the sum
     * of the earlier lengths, and "len" is in seconds. For example, lens "3", empty and "2.5" give
     * lengths 3000, 5000 (the default) and 2500, startTimes 0, 3000 and 8000, and totalTime 10500.
     * With no items currentImageItem stays null, and a single item links to itself.
     */
    private void buildImageItemCircle(Element element) {
        totalTime = 0;

        ImageItem header = new ImageItem(), current = header;

        List<ItemData> items = element.getElementData().getItems();
        ItemData data;
        for (int i = 0; i < items.size(); i++) {
            data = items.get(i);

            ImageItem item = new ImageItem();
            imageItemList.add(item);
            item.index = i;

            item.url = data.get("src");
            item.animation = data.get("animation");
            item.startTime = (int) totalTime;

            current.next = item;
            item.previous = current;
            current = item;
            // Closes the ring by linking the last node back to the first real node, skipping the
            // header.
            if (i == items.size() - 1) { //最后一张关联到第一张
                item.next = header.next;
                header.next.previous = item;
            }

            String len = data.get("len");
            if (len != null && !TextUtils.isEmpty(len)) {
                try {
                    // A value that cannot be parsed is logged and the 5000 ms default is kept.
                    item.length = (int) (Double.parseDouble(len) * 1000);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
            totalTime += item.length;
        }
        currentImageItem = header.next;
    }

    /**
     * Draws the current bitmap unscaled at the origin; currentImageItem must already be non-null.
     */
    public void doScreenPrt(Canvas canvas) {
        if (currentImageItem.bitmap != null) {
            canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
        }
    }

    private class ChangeThread extends Thread {

        private boolean stopRequested = false;
        private boolean paused = false;

        public ChangeThread() {
            super("SyncGalleryView.ChangeThread");
        }

        public synchronized void requestStop() {
            stopRequested = true;
            this.interrupt();
        }

        public synchronized void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public void run() {
            int sleep;
            ImageItem iterator, nextImageItem;
            Date now;
            long current;

            // The loop ends either by stopRequested or by an exception such as the
            // InterruptedException from requestStop, because the catch breaks out.
            while (!stopRequested) {
                try {
                    sleep = 1000;

                    if (currentImageItem != null && totalTime > 0 && !paused) {
                        now = new Date();
                        current = now.getTime() % totalTime;
                        // Aligns wake-ups to whole seconds: if now ends in 250 ms, the thread
                        // sleeps 750 ms.
                        sleep -= (int) (now.getTime() % sleep);

                        // Walks forward from the current node for at most one lap, looking for the
                        // node whose window [startTime, startTime+length) holds the cycle
                        // position. With the lengths above, a position of 9000 picks the third
                        // node.
                        iterator = currentImageItem;
                        nextImageItem = null;
                        while (true) {
                            if (current >= iterator.startTime && current < iterator.startTime + iterator.length) {
                                nextImageItem = iterator;
                                break;
                            } else {
                                iterator = iterator.next;
                                if (iterator == currentImageItem) {
                                    break;
                                }
                            }
                        }

                        if (nextImageItem != null && nextImageItem != currentImageItem) {
                            ImageItem previousImageItem = currentImageItem;
                            currentImageItem = nextImageItem;

                            // A transition is set up only when both bitmaps are already decoded.
                            // It uses the outgoing node's animation name and the view's layout
                            // size.
                            if (currentImageItem.bitmap != null && previousImageItem.bitmap != null) {
                                ViewGroup.LayoutParams params = getLayoutParams();
                                drawThread.setAnimation(Animations.getAnimation(previousImageItem.animation,
                                        params.width, params.height,
                                        previousImageItem.bitmap, currentImageItem.bitmap, 20));
                            }

                            // Decodes the new node's neighbours and frees the others before
                            // reporting the new index.
                            currentImageItem.notifyDecode();
                            if (changeCallback != null) {
                                changeCallback.change(currentImageItem.index);
                            }
                        }
                    }

                    sleep(sleep);
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                    break;
                }
            }
        }
    }

    private class DrawThread extends Thread {

        private boolean stopRequested = false;
        /**
         * Starts true so the first frame is drawn. It is set again when a decode of the shown item
         * finishes.
         */
        private boolean invalidated = true;
        private boolean paused = false;
        /**
         * Transition in progress; it is cleared when next() reports the end or when a fresh decode
         * of the shown item arrives.
         */
        private Animations.IAnimation animation;

        public DrawThread() {
            super("SyncGalleryView.DrawThread");
        }

        public synchronized void setAnimation(Animations.IAnimation animation) {
            this.animation = animation;
        }

        public synchronized void setPaused(boolean paused) {
            this.paused = paused;
        }

        private void doDraw(Canvas canvas) {
            // lockCanvas can return null when the surface is unavailable, and nothing is drawn
            // until the current bitmap has been decoded.
            if (canvas == null || currentImageItem.bitmap == null) {
                return;
            }

            Paint p = new Paint();
            canvas.drawColor(Color.BLACK);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Copies the top-left layout-sized region without scaling, over a black background.
            canvas.drawBitmap(currentImageItem.bitmap,
                    new Rect(0, 0, params.width, params.height),
                    new Rect(0, 0, params.width, params.height), p);
        }

        @Override
        public void run() {
            ImageItem ring = null;
            try {
                // The ring is built on this thread, so ChangeThread's null check on
                // currentImageItem skips its work until this step is done.
                buildImageItemCircle(element);
                ring = currentImageItem;
                // An empty playlist reports -1 and ends the thread without drawing anything.
                if (currentImageItem == null) {
                    if (changeCallback != null) {
                        changeCallback.change(-1);
                    }
                    return;
                } else {
                    currentImageItem.notifyDecode();
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            Canvas canvas;
            // Each pass draws a full frame if invalidated and then one animation frame. Any canvas
            // obtained is always posted back in the finally block.
            while (!stopRequested) {
                if (!paused) {

                    if (invalidated) {
                        canvas = null;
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

                    if (animation != null) {
                        canvas = null;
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
                            // The animation is dropped once next() returns false, so the following
                            // passes draw nothing new until invalidated again.
                            if (!animation.next()) {
                                setAnimation(null);
                            }
                        } catch (Exception ex) {
                            ComponentLogWriter.getLogWriter().log(ex);
                        }
                    }
                }

                try {
                    // The interrupt from requestStop lands here and is only logged; the loop
                    // condition then ends the loop.
                    sleep(20);
                } catch (InterruptedException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            // cleanAndDestroy sets every ring node's next to null. This therefore clears
            // currentImageItem when it still points into the ring that was just taken apart.
            if (ring != null) {
                ring.cleanAndDestroy();
                ImageItem shown = currentImageItem;
                if (shown != null && shown.next == null && currentImageItem == shown) {
                    currentImageItem = null;
                }
            }
        }

        public synchronized void requestStop() {
            stopRequested = true;
            this.interrupt();
        }

        /**
         * Called from the decode thread. When the freshly decoded item is the one on screen, any
         * transition is cancelled and a full redraw is forced.
         */
        public void notifyDecodeOver(ImageItem item) {
            if (item == currentImageItem) {
                setAnimation(null);
                invalidated = true;
            }
        }
    }

    private class ImageItem {

        public int index;
        public String url, animation;
        /**
         * Defaults to 5000 ms per slide when "len" is missing; startTime is the offset within the
         * cycle.
         */
        public int length = 5000, startTime = 0;
        public Bitmap bitmap;

        public ImageItem next, previous;

        public ImageItem() {
        }

        /**
         * Recycles the bitmap only when the player's image cache mode is off. With caching on the
         * reference is kept, so decodeBitmap will not reload it.
         */
        private void cleanBitmap() {
            if (bitmap != null) {
                try {
                    IPlayerConfig playerConfig = element.getDataProvider().getPlayerConfig();
                    if (!playerConfig.isOpenImageCacheModel()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }
        }

        private void decodeBitmap() {
            try {
                // Loads only when there is no bitmap or it was recycled. The request uses the
                // provider's file prefix plus the item url, sized to the layout.
                if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
                    String src = element.getDataProvider().getFilePrefix() + url;
                    ViewGroup.LayoutParams params = getLayoutParams();
                    bitmap = element.getDataProvider().getBitmap(src, params.width, params.height);
                    if (drawThread != null) {
                        drawThread.notifyDecodeOver(this);
                    }
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
        }

        /**
         * Frees this node's bitmap, then walks forward until it returns to this node, freeing and
         * unlinking each one. It needs an unbroken circular chain.
         */
        public void cleanAndDestroy() {
            Log.d(getClass().getName(), "cleanAndDestroy");

            cleanBitmap();

            ImageItem next = this.next, tempIm;
            while (next != this) {
                next.cleanBitmap();
                tempIm = next;
                next = next.next;

                tempIm.next = null;
                tempIm.previous = null;
            }
            this.previous = null;
            this.next = null;
        }

        /**
         * Starts two nodes ahead and stops on reaching this node, its next or its previous. On a
         * ring A to E called on A, it frees C and D. On rings of three or fewer nodes it frees
         * nothing.
         */
        private void notifyCleanAllButNeighbours() {
            ImageItem next = this.next.next;
            while (next != this && next != this.next && next != this.previous) {
                next.cleanBitmap();
                next = next.next;
            }
        }

        /**
         * Interrupting only takes effect at the checks between decodes in DecodeThread, so a
         * bitmap that is already loading still finishes.
         */
        public void notifyDecode() {
            if (task != null) {
                task.requestStop();
            }

            task = new DecodeThread();
            task.start();
        }
    }

    private class DecodeThread extends Thread {

        public DecodeThread() {
        }

        public void requestStop() {
            interrupt();
        }

        /**
         * Each step reads currentImageItem afresh. The current node is decoded first, then its
         * next and previous, and the other bitmaps are freed only if the thread was never
         * interrupted.
         */
        @Override
        public void run() {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            try {
                currentImageItem.decodeBitmap();
                if (Thread.interrupted()) {
                    return;
                }

                currentImageItem.next.decodeBitmap();
                if (Thread.interrupted()) {
                    return;
                }

                currentImageItem.previous.decodeBitmap();
                if (Thread.interrupted()) {
                    return;
                }

                currentImageItem.notifyCleanAllButNeighbours();
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
        }
    }

    /**
     * Receives the index of each newly shown item, or -1 when the playlist is empty.
     */
    public interface IChangeCallback {

        public void change(int index);
    }
}
