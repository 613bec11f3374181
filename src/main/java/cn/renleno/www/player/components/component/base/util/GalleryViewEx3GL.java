/*
 * Runs an auto-advancing, swipeable image slideshow on a surface view. The element's items become
 * a closed, doubly linked ring of image entries. A change thread waits out each entry's display
 * length and hands a transition animation to a draw thread. The draw thread paints the current
 * bitmap and its neighbours at a horizontal offset, plays animation frames and steps through
 * queued offsets to slide between images. Touch gestures move that offset, and any touch holds off
 * automatic changes for 30 seconds; bitmaps are decoded on short-lived threads for the current
 * entry and its two neighbours, and the others are released.
 */
package cn.renleno.www.player.components.component.base.util;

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
import android.view.ViewGroup;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.IPlayerConfig;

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
     * Supplies the data provider (file prefix, bitmap loading, player config) and the item list;
     * it must be set before start() lets the draw thread build the ring.
     */
    private Element element;
    /**
     * Told the index of the entry being left each time the change thread launches a transition.
     */
    private IChangeCallback changeCallback;
    private ChangeThread changeThread;
    private DrawThread drawThread;
    /**
     * surfaceOk tracks whether the holder's surface currently exists; startWhenSurfaceOk records a
     * start() made before that, so surfaceCreated launches the threads then.
     */
    private boolean surfaceOk = false;
    private boolean startWhenSurfaceOk = false;
    /**
     * Time of the last touch event, read by the worker threads through inTouching(); the epoch
     * value means there has been no recent touch.
     */
    private volatile Date lastTouchTime = new Date(0);

    /**
     * Entry now shown. The draw thread, the renderer and scroll gestures move it along the ring,
     * and the change thread reads it.
     */
    private ImageItem currentImageItem = null;
    private SurfaceHolder holder;
    private GestureDetector gesture;

    /**
     * Created once in start() and installed as this view's renderer.
     */
    private GVRenderer gvrenderer;

    public interface IChangeCallback {
        public void change(int index);
    }

    private interface ImageItemObserver {
        public void notifyDecodeOver();
    }

    /* image item */
    private class ImageItem {
        /**
         * One slide: a relative url, an animation name, a display length in milliseconds (5000
         * unless the item gives one), its decoded bitmap, its position in the item list and its
         * ring neighbours.
         */
        String url;
        String animation;
        int length = 5000;
        Bitmap bitmap;
        ImageItem next;
        ImageItem previous;
        int index;

        /**
         * Releases the bitmap only when the player's image cache model is off; with it on, the
         * bitmap stays referenced and is not decoded again.
         */
        private void cleanBitmap() {
            if (null != this.bitmap) {
                try {
                    IPlayerConfig playerConfig = element.getDataProvider().getPlayerConfig();
                    if (!playerConfig.isOpenImageCacheModel()) {
                        this.bitmap.recycle();
                        this.bitmap = null;
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }

        private void decodeBitmap(final ImageItemObserver observer) {

            try {
                // Decodes only when no bitmap is held, so repeated calls for the same entry are
                // cheap and the observer is notified only after a new load.
                if (null == this.bitmap) {
                    String fullUrl = element.getDataProvider().getFilePrefix() + this.url;

                    // The bitmap is requested at the view's layout size, which is the region
                    // doDraw later copies from it.
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    Bitmap bmp = element.getDataProvider().getBitmap(fullUrl, lp.width, lp.height);
                    this.bitmap = bmp;

                    if (null != observer) {
                        observer.notifyDecodeOver();
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

        /**
         * Walks forward from next until it returns to this entry, so it relies on the ring being
         * closed.
         */
        public void notifyCleanAll() {
            // clean bitmap
            cleanBitmap();
            ImageItem loop = this.next;
            while (loop != this) {
                loop.cleanBitmap();
                loop = loop.next;
            }
        }

        private void notifyCleanAllButNeighbours() {
            // clean bitmap
            ImageItem loop = this.next.next;
            while (loop != this && loop != this.next && loop != this.previous) {
                loop.cleanBitmap();
                loop = loop.next;
            }
        }

        /**
         * Each call starts its own thread, so the caller never waits on decoding; several calls
         * can overlap when the current entry changes quickly.
         */
        public void notifyDecode(final ImageItemObserver observer) {
            // decode bitmap
            Thread t;
            t = new Thread("GalleryViewEx.notifyDecode") {

                @Override
                public void run() {
                    try {
                        // This entry is decoded first so the visible image is ready before its
                        // neighbours, and cleanup runs only after all three loads so the set to
                        // keep is settled.
                        decodeBitmap(observer);
                        next.decodeBitmap(observer);
                        previous.decodeBitmap(observer);
                        notifyCleanAllButNeighbours();
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }

                }
            };
            t.start();
        }
    }

    /* change image thread */
    private class ChangeThread extends Thread {

        /**
         * Set by requestStop; the interrupt there cuts the one-second sleep short so the loop sees
         * the flag promptly.
         */
        private volatile boolean stopRequested = false;
        private volatile boolean paused = false;

        /**
         * Start of the current entry's display period, compared against the entry's length on each
         * pass.
         */
        private volatile Date lastChangeTime = new Date();

        public ChangeThread() {
            super("GalleryViewEx.ChangeThread");
            lastChangeTime = new Date();
        }

        public synchronized void requestStop() {
            this.stopRequested = true;
            this.interrupt();
        }

        public synchronized void setPaused(boolean paused) {
            this.paused = paused;
        }

        /* change bitmaps */
        @Override
        public void run() {
            while (!this.stopRequested) {
                try {
                    if (null != currentImageItem) {
                        if (!paused) {
                            // change by animation
                            if (!inTouching()) {
                                // Checked once a second, so a change fires up to about a second
                                // after the length runs out. With a length of 5000 and 5400 ms
                                // elapsed, a change fires and the timer restarts. The timer keeps
                                // running during a touch, so a change that fell due then fires on
                                // the first pass after the 30-second hold ends.
                                long duration = new Date().getTime() - this.lastChangeTime.getTime();
                                if (duration >= currentImageItem.length) {
                                    this.lastChangeTime = new Date();

                                    ViewGroup.LayoutParams lp = getLayoutParams();
                                    // The transition is built from the current and next bitmaps at
                                    // layout size. The draw thread plays it and advances
                                    // currentImageItem only once it finishes, so the callback
                                    // below gets the index of the entry being left.
                                    drawThread.setAnimation(Animations.getAnimation(currentImageItem.animation, lp.width, lp.height,
                                            currentImageItem.bitmap,
                                            currentImageItem.next.bitmap, 20));

                                    // call callback
                                    if (null != changeCallback) {
                                        changeCallback.change(currentImageItem.index);
                                    }
                                }
                            }
                        } else {
                            // While paused, the start time is kept at now, so paused time does not
                            // count towards the entry's length.
                            this.lastChangeTime = new Date();

                        }
                    }
                    // An interrupt from requestStop lands here and is caught and logged below; the
                    // loop condition then ends the thread.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /* draw thread */
    private class DrawThread extends Thread implements ImageItemObserver {

        /**
         * Transition being played; set by the change thread and cleared when it ends or a touch
         * occurs.
         */
        private Animations.IAnimation animation;

        private volatile boolean stopRequested = false;

        /**
         * Horizontal shift of the current image in pixels: positive reveals the previous image on
         * the left, negative the next image on the right. increaseOffset keeps it within one
         * screen width.
         */
        private int offset = 0;
        /**
         * Queue of absolute offsets for a slide; run() consumes one entry per 20 ms pass, and
         * invalidated asks run() to repaint.
         */
        private List<Integer> offsetList = new ArrayList<Integer>();
        private boolean invalidated = true;

        public DrawThread() {
            super("GalleryViewEx.DrawThread");
        }

        // animation
        public synchronized void setAnimation(Animations.IAnimation animation) {
            this.animation = animation;
        }

        // increase offset
        public synchronized void previous() {
            // Slides right by a full width, so increaseOffset steps back to the previous entry at
            // the end of the slide.
            int screenWidth = getLayoutParams().width;
            increaseOffsetTo(screenWidth);
        }

        public synchronized void current() {
            increaseOffsetTo(0);
        }

        public synchronized void next() {
            int screenWidth = getLayoutParams().width;
            increaseOffsetTo(-screenWidth);
        }

        private void increaseOffsetTo(int toOffset) {
            // Splits the distance into 12 equal steps. For offset 0 and target -720 the step is
            // -60, giving the queue -60, -120, ... -660 and then exactly -720: a slide of about
            // 240 ms at one step per pass. Clearing first lets a new request replace a slide still
            // in progress.
            double step = (double) (toOffset - this.offset) / 12;
            this.offsetList.clear();
            for (int i = 1; i < 12; i++) {
                this.offsetList.add((int) (this.offset + i * step));
            }
            // The exact target is appended rather than computed, so rounding in the cast cannot
            // leave the offset short of it.
            this.offsetList.add(toOffset);
        }

        // increase offset
        public void increaseOffset(double xOffset) {
            if (0 == xOffset) {
                return;
            }
            // The compound assignment casts back to int and drops the fraction of the sum; offset
            // 10 plus 3.7 becomes 13.
            this.offset += xOffset;
            boolean needDecode = false;
            int screenWidth = getLayoutParams().width;
            // Crossing a full width moves the current entry one step. With width 720, offset -700
            // plus -40 gives -740, so the next entry becomes current.
            if (this.offset <= -screenWidth) {
                currentImageItem = currentImageItem.next;
                needDecode = true;
            }
            if (this.offset >= screenWidth) {
                currentImageItem = currentImageItem.previous;
                needDecode = true;
            }
            // Java's remainder keeps the sign, so -740 becomes -20 and exactly -720 becomes 0,
            // leaving the new entry nearly or fully in place.
            this.offset = this.offset % screenWidth;

            // decode
            if (needDecode) {
                // The new current entry loads its own and its neighbours' bitmaps and releases the
                // rest.
                currentImageItem.notifyDecode(this);
            }
            this.invalidated = true;
        }

        // change next
        public void onUp() {
            // Called on finger release when no fling was recognised. Past half a width the slide
            // completes towards that neighbour; otherwise the image springs back to 0. With width
            // 720, offset 400 slides to the previous image and offset -200 returns to 0.
            int screenWidth = getLayoutParams().width;
            if (this.offset > screenWidth / 2) {
                this.previous();
            } else {
                if (this.offset < -screenWidth / 2) {
                    this.next();
                } else {
                    this.current();
                }
            }
        }

        // do draw
        private void doDraw(Canvas canvas) {
            // Paints black, then the current bitmap shifted by the offset, plus the neighbour on
            // the revealed side. The source rectangle takes the top-left layout-sized region,
            // matching the decode size.
            if (null == canvas) {
                return;
            }
            // The offset is read once so the three rectangles agree even if another thread changes
            // it mid-draw.
            int offsetLocal = this.offset;
            Paint p = new Paint();
            canvas.drawColor(Color.BLACK);

            ViewGroup.LayoutParams lp = getLayoutParams();

            if (currentImageItem.bitmap != null) {
                canvas.drawBitmap(currentImageItem.bitmap, new Rect(0, 0, lp.width, lp.height),
                        new Rect(offsetLocal, 0, offsetLocal + lp.width, lp.height),
                        p);
            }
            if (offsetLocal > 0) {
                if (currentImageItem.previous.bitmap != null) {
                    canvas.drawBitmap(currentImageItem.previous.bitmap, new Rect(0, 0, lp.width, lp.height),
                            new Rect(offsetLocal - (lp.width), 0, offsetLocal, lp.height),
                            p);
                }
            }
            if (offsetLocal < 0) {
                if (currentImageItem.next.bitmap != null) {
                    canvas.drawBitmap(currentImageItem.next.bitmap, new Rect(0, 0, lp.width, lp.height),
                            new Rect(lp.width + offsetLocal, 0, lp.width * 2 + offsetLocal, lp.height),
                            p);
                }
            }
        }

        // run
        @Override
        public void run() {

            // The ring is built on this thread, so currentImageItem stays null until the thread
            // runs; with an empty item list the thread ends here.
            try {
                currentImageItem = buildImageItemCircle(element);
                if (null == currentImageItem) {
                    return;
                }
                currentImageItem.notifyDecode(this);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            while (!this.stopRequested) {
                // Any touch within the last 30 seconds cancels a running transition so it cannot
                // fight the finger.
                if (inTouching()) {
                    this.setAnimation(null);
                }
                if (invalidated) {
                    Canvas canvas = null;
                    try {
                        // unlockCanvasAndPost runs in finally, so a failed draw still posts and
                        // releases the locked canvas.
                        synchronized (holder) {
                            canvas = holder.lockCanvas();
                            doDraw(canvas);
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        if (null != canvas) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                    this.invalidated = false;
                }

                if (null != this.animation) {
                    Canvas canvas = null;
                    try {
                        synchronized (holder) {
                            canvas = holder.lockCanvas();
                            this.animation.draw(canvas);
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        if (null != canvas) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }

                    try {
                        // next() returning false marks the last frame; only then does the current
                        // entry advance and its neighbours load.
                        if (!this.animation.next()) {
                            this.setAnimation(null);
                            currentImageItem = currentImageItem.next;
                            currentImageItem.notifyDecode(this);
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }

                try {
                    // One queued offset is consumed per pass. Its difference from the current
                    // offset goes through increaseOffset, so entry changes and wrapping happen the
                    // same way as for a scroll.
                    if (offsetList.size() > 0) {
                        int target = offsetList.get(0);
                        offsetList.remove(0);
                        int inc = target - this.offset;
                        if (0 != inc) {
                            this.increaseOffset(inc);
                            this.invalidated = true;
                        }
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                try {
                    // Sets the pace of about 50 passes a second for redraws, animation frames and
                    // slide steps.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            // On exit every bitmap in the ring is released, subject to the cache setting.
            currentImageItem.notifyCleanAll();
        }

        // stop request
        public synchronized void requestStop() {
            this.stopRequested = true;
            this.interrupt();
        }

        /**
         * Called from decode threads once a bitmap is loaded, so the next pass repaints with it.
         */
        @Override
        public synchronized void notifyDecodeOver() {
            this.invalidated = true;
        }
    }

    /* gesture listeners */
    private class GestureListener implements GestureDetector.OnGestureListener {

        /**
         * Returning true from onDown makes the detector report the press as handled, so the view
         * keeps getting the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            try {
                // distanceX is the previous x minus the new x, so it is negated to move the image
                // with the finger.
                drawThread.increaseOffset(-distanceX);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only flings faster than 800 pixels per second switch images, and a leftward fling
            // (negative velocity) goes to the next one. Returning true also stops onTouchEvent
            // from calling onUp for that release.
            if (Math.abs(velocityX) > 800) {
                try {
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
    }

    /* Surface holder listener */
    private class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        /**
         * Starts the threads deferred by a start() that came before the surface existed; a start()
         * made after this point launches them itself.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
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
            // Both threads are stopped and dropped along with the surface, and the deferred flag
            // is cleared, so showing the gallery again needs a new start().
            surfaceOk = false;
            startWhenSurfaceOk = false;
            if (null != changeThread) {
                try {
                    changeThread.requestStop();
                    changeThread = null;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            if (null != drawThread) {
                try {
                    drawThread.requestStop();
                    drawThread = null;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }

    }

    /* open gl render */
    class GVRenderer implements GLSurfaceView.Renderer, ImageItemObserver {
        /**
         * Renderer that repeats the draw thread's offset, slide-queue and transition logic but is
         * driven by GLSurfaceView frame calls; width and height come from the layout params at the
         * first start.
         */
        int width, height;

        private Animations.IAnimation animation;
        private RectOpenGL rectGL;
        /**
         * Vertex shader that passes each position through unchanged; the fragment shader below
         * fills with one uniform colour.
         */
        private final String vertexShaderCode =
                        "attribute vec4 vPosition;" +
                                "void main() {" +
                                "  gl_Position = vPosition;" +
                                "}";

        private final String fragmentShaderCode =
                "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "void main() {" +
                        "  gl_FragColor = vColor;" +
                        "}";

        private volatile boolean stopRequested = false;
        private int offset = 0;
        private List<Integer> offsetList = new ArrayList<Integer>();
        private boolean invalidated = true;

        public GVRenderer(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Creates a shader object of the given type, attaches the source, compiles it and returns
         * the GL handle. It must run on the GL thread with a current context.
         */
        public int loadShader(int type, String shaderCode) {

            // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
            // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
            int shader = GLES20.glCreateShader(type);

            // add the source code to the shader and compile it
            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);

            return shader;
        }

        /***************************************************************************************
         *函数名：onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config)
         
         **************************************************************************************/

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            gl.glDisable(GL10.GL_DITHER);  //颜色/阴影等等的计算都是以最高精度来处理的
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);  //启用透视投影修正
            gl.glClearColor(0, 0, 0, 0);
            gl.glShadeModel(GL10.GL_SMOOTH);  //启用阴影平滑
            gl.glEnable(GL10.GL_DEPTH_TEST);  //启用深度缓冲
            gl.glDepthFunc(GL10.GL_LEQUAL);  //所作深度测试的类型

            // The rectangle geometry is built here, on the GL thread, once the context exists.
            rectGL = new RectOpenGL(width, height);
        }

        /***************************************************************************************
         *函数名：onSurfaceChanged(GL10 gl, int width, int height)
         
         **************************************************************************************/

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Maps GL output onto the whole new surface size.
            gl.glViewport(0, 0, width, height);
            gl.glMatrixMode(GL10.GL_PROJECTION);

        }

        /***************************************************************************************
         *函数名：onDrawFrame(GL10 gl)
         
         **************************************************************************************/

        @Override
        public void onDrawFrame(GL10 gl) {
            // Clears colour and depth each frame so nothing from the previous frame remains.
            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            try {
                if (null == currentImageItem) {
                    // If the draw thread has not built the ring yet, the renderer builds it
                    // itself; both write the same currentImageItem.
                    currentImageItem = buildImageItemCircle(element);
                    if (null == currentImageItem) {
                        return;
                    }
                    currentImageItem.notifyDecode(this);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            // Same order as the draw thread's loop: a touch cancels the transition, then a repaint
            // if invalidated, the transition advances, and one queued offset is taken.
            if (!this.stopRequested) {
                if (inTouching()) {
                    this.setAnimation(null);
                }

                if (invalidated) {
                    doDraw(gl);
                    this.invalidated = false;
                }

                if (null != this.animation) {
                    doDraw(gl);
                    try {
                        if (!this.animation.next()) {
                            this.setAnimation(null);
                            currentImageItem = currentImageItem.next;
                            currentImageItem.notifyDecode(this);
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }

                try {
                    if (offsetList.size() > 0) {
                        int target = offsetList.get(0);
                        offsetList.remove(0);
                        int inc = target - this.offset;
                        if (0 != inc) {
                            this.increaseOffset(inc);
                            this.invalidated = true;
                        }
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                try {
                    // Paces frame steps at the same 20 ms as the draw thread, here on the GL
                    // thread.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            // Once requestStop has been called, each frame releases the ring's bitmaps.
            if (this.stopRequested) {
                currentImageItem.notifyCleanAll();
            }
        }

        private void doDraw(GL10 gl) {
            if (null == gl) {
                return;
            }
            int offsetLocal = this.offset;
        }

        public synchronized void setAnimation(Animations.IAnimation animation) {
            this.animation = animation;
        }

        public synchronized void previous() {
            int screenWidth = getLayoutParams().width;
            increaseOffsetTo(screenWidth);
        }

        public synchronized void current() {
            increaseOffsetTo(0);
        }

        public synchronized void next() {
            int screenWidth = getLayoutParams().width;
            increaseOffsetTo(-screenWidth);
        }

        private void increaseOffsetTo(int toOffset) {
            // Same 12-step slide as the draw thread's version, kept in this renderer's own offset
            // queue.
            double step = (double) (toOffset - this.offset) / 12;
            this.offsetList.clear();
            for (int i = 1; i < 12; i++) {
                this.offsetList.add((int) (this.offset + i * step));
            }
            this.offsetList.add(toOffset);
        }

        // increase offset
        public void increaseOffset(double xOffset) {
            if (0 == xOffset) {
                return;
            }
            // Same wrapping as the draw thread: past a full width the shared current entry moves
            // one step, and the remainder keeps the sign.
            this.offset += xOffset;
            boolean needDecode = false;
            int screenWidth = getLayoutParams().width;
            if (this.offset <= -screenWidth) {
                currentImageItem = currentImageItem.next;
                needDecode = true;
            }
            if (this.offset >= screenWidth) {
                currentImageItem = currentImageItem.previous;
                needDecode = true;
            }
            this.offset = this.offset % screenWidth;

            // decode
            if (needDecode) {
                currentImageItem.notifyDecode(this);
            }
            this.invalidated = true;
        }

        // up
        public void onUp() {
            // Same half-width snap rule as the draw thread, applied to the renderer's offset.
            int screenWidth = getLayoutParams().width;
            if (this.offset > screenWidth / 2) {
                this.previous();
            } else {
                if (this.offset < -screenWidth / 2) {
                    this.next();
                } else {
                    this.current();
                }
            }
        }

        public void run() {
        }

        public synchronized void requestStop() {
            // Only sets the flag; the next frame sees it and releases the bitmaps.
            this.stopRequested = true;
        }

        @Override
        public synchronized void notifyDecodeOver() {
            // Marks a repaint as needed after a neighbour's bitmap finishes loading.
            this.invalidated = true;
        }
    }

    /**
     * Holds a width-by-height rectangle in pixel units in the z = 0 plane, as a vertex buffer plus
     * the indices of the two triangles that cover it.
     */
    public class RectOpenGL {
        float squareCoords[];
        static final int COORDS_PER_VERTEX = 3;
        private FloatBuffer vertexBuffer;
        private ShortBuffer drawListBuffer;
        /**
         * Two triangles over the four corners, 0-1-2 and 0-2-3, share the diagonal from corner 0
         * to corner 2.
         */
        private short drawOrder[] = {0, 1, 2, 0, 2, 3};


        public RectOpenGL(int width, int height) {
            // Corners in order are (0, height), (0, 0), (width, 0) and (width, height), three
            // floats each to match COORDS_PER_VERTEX.
            squareCoords = new float[]{
                    0, height, 0.0f,
                    0, 0, 0.0f,
                    width, 0, 0.0f,
                    width, height, 0.0f,
            };
            ByteBuffer bb = ByteBuffer.allocateDirect(
                    // (# of coordinate values * 4 bytes per float)
                    squareCoords.length * 4);
            // GL reads these buffers directly, so they are direct and in the device's native byte
            // order; position(0) after each put rewinds them so reading starts at the first
            // element.
            bb.order(ByteOrder.nativeOrder());

            vertexBuffer = bb.asFloatBuffer();
            vertexBuffer.put(squareCoords);
            vertexBuffer.position(0);

            ByteBuffer dlb = ByteBuffer.allocateDirect(
                    // (# of coordinate values * 2 bytes per short)
                    drawOrder.length * 2);
            dlb.order(ByteOrder.nativeOrder());
            drawListBuffer = dlb.asShortBuffer();
            drawListBuffer.put(drawOrder);
            drawListBuffer.position(0);

        }

        public void doDraw() {

        }
    }

    /* build image items */
    private ImageItem buildImageItemCircle(Element element) {
        // A throwaway header makes appending uniform and is dropped on return, since the last
        // entry links back to the first instead. With one item that entry becomes its own next and
        // previous; with none the method returns null.
        ImageItem header = new ImageItem();
        ImageItem temp = header;
        List<ItemData> items = element.getElementData().getItems();
        for (int i = 0; i < items.size(); i++) {
            ItemData item = items.get(i);
            ImageItem ii = new ImageItem();
            ii.index = i;
            ii.url = item.get("src");
            ii.animation = item.get("animation");
            temp.next = ii;
            ii.previous = temp;
            temp = ii;
            if (i == items.size() - 1) {
                ii.next = header.next;
                header.next.previous = ii;
            }
            // length
            String len = item.get("len");
            if (null != len && !TextUtils.isEmpty(len)) {
                try {
                    // The len value is taken as seconds: "2.5" gives 2500 ms. A value that fails
                    // to parse is logged and the 5000 ms default stays.
                    ii.length = (int) (1000 * Double.parseDouble(len));
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
        return header.next;
    }

    /**
     * True for 30 seconds after the last touch; during that window automatic changes wait and
     * transitions are cancelled.
     */
    private boolean inTouching() {
        Date now = new Date();
        if (now.getTime() - this.lastTouchTime.getTime() < 30000) {
            return true;
        }
        return false;
    }

    public GalleryViewEx3GL(Context context) {
        super(context);
        // The holder callback tracks when the surface exists, so the threads start only then.
        this.holder = getHolder();
        holder.addCallback(new SurfaceHolderCallback());
        gesture = new GestureDetector(context, new GestureListener());
        // The context version is set in the constructor because GLSurfaceView needs it before
        // setRenderer, which happens in start().
        setEGLContextClientVersion(2); //设置 egl 上下文的版本号
        //初始化模式可以通过此接口设置
        //渲染模式
        /*
        RENDERMODE_WHEN_DIRTY：
        当执行 requestrender()来请求刷新一帧时刷新，
        这种模式比较节省 cpu 占用，
        所以性能较好
         */
    }

    /* set element */
    public void setElement(Element element) {
        this.element = element;
    }

    /* set change callback */
    public void setChangeCallback(IChangeCallback callback) {
        this.changeCallback = callback;
    }

    /* start */
    public void start() {
        // Clearing the touch time lets automatic changes run at once. Any existing threads are
        // stopped and replaced because a Java thread cannot be started twice.
        this.lastTouchTime = new Date(0);
        if (null != this.changeThread) {
            this.changeThread.requestStop();
            this.changeThread = null;
        }
        if (null != this.drawThread) {
            this.drawThread.requestStop();
            this.drawThread = null;
        }
        this.changeThread = new ChangeThread();
        this.drawThread = new DrawThread();

        if (surfaceOk) {
            this.changeThread.start();
            this.drawThread.start();
        } else {
            this.startWhenSurfaceOk = true;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The renderer is sized from the layout params at the first start, and onSurfaceCreated
        // builds RectOpenGL from these values.
        if (null == gvrenderer) {
            // GLSurfaceView allows setRenderer only once per view, hence the null check.
            gvrenderer = new GVRenderer(lp.width, lp.height);
            setRenderer(gvrenderer);
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /* pause */
    public void pause() {
        // Only the change thread pauses. The draw thread keeps running, so touches and a
        // transition already handed over still play; start() replaces the change thread with a
        // fresh, unpaused one.
        if (null != this.changeThread) {
            this.changeThread.setPaused(true);
        }
    }

    /* stop */
    public void stop() {
        // Stopping the draw thread makes it release the ring's bitmaps on its way out.
        if (null != this.changeThread) {
            this.changeThread.requestStop();
            this.changeThread = null;
        }
        if (null != this.drawThread) {
            this.drawThread.requestStop();
            this.drawThread = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including a move, restarts the 30-second hold on automatic changes.
        this.lastTouchTime = new Date();
        // ACTION_MASK strips the pointer index bits, so a plain release is recognised.
        boolean up = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
        boolean gestured = gesture.onTouchEvent(event);
        // The field is read once, so the null check and the call use the same thread object even
        // if stop() clears the field.
        DrawThread thread = drawThread;
        if (up && !gestured && null != thread) {
            thread.onUp();
        }
        return gestured;
    }

    /**
     * Draws the current bitmap unscaled at the top-left of the given canvas; the ring must already
     * be built.
     */
    public void doScreenPrt(Canvas canvas) {
        if (currentImageItem.bitmap != null) {
            canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
        }
    }
}
