/*
 * Plays a one-shot transition: the panel first covers its area with its background bitmap, then
 * uncovers it frame by frame on a separate thread. When the surface is created, the background is
 * painted once and kept in backgroup_bmp; this background must be a BitmapDrawable. startAnim then
 * launches a DrawThread. Each frame, that thread shrinks the public left/top/right/bottom bounds,
 * the alpha, or a set of louvre bands, rebuilds rectlist, and repaints only those rectangles of
 * the bitmap. When the loop ends, the thread posts message 1 to the handler, which detaches the
 * panel, fires the CallBack, recycles the bitmap and sets rectlist to null. setLayoutParams has to
 * run before startAnim, because it supplies the full-size starting bounds.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class AnimationsPanel extends SurfaceView {
    /**
     * Type values are bit flags, one per hex digit (0x1, 0x10, 0x100, 0x1000, 0x10000), each
     * tested with (type & flag) == flag, so several can be combined in one type.
     */
    public final int fade_out = 1;//淡出
    public final int slide_in_left = 16;//左侧被左侧盖住
    public final int slide_out_right = 256;//左侧缓出
    public final int slide_in_top = 4096;//顶部缓入

    public final int slide_out_bottom = 65536;//底部缓出

    public final int louvre_h = 1048576;//百叶窗 样式
    public final int louvre_v = 16777216;//百叶窗 样式
    /**
     * Only startAnim checks for -1, and it swaps it for a random single flag from arrays_random.
     */
    public final int random = -1;//随机样式

    /**
     * 4352 is slide_out_right|slide_in_top, so left and top both grow and the picture shrinks
     * toward the bottom-right corner; the next three pair flags the same way: 65792 = 256|65536,
     * 4112 = 16|4096, 65552 = 16|65536.
     */
    public final int slide_left_top_to_right_bottom = 4352;
    public final int slide_left_bottom_to_right_top = 65792;
    public final int slide_right_top_to_left_bottom = 4112;
    public final int slide_right_botton_to_left_top = 65552;

    /**
     * 69904 sets all four slide bits (16|256|4096|65536), so each frame every edge moves inward by
     * 1/50 of its dimension; the slide_middle branch in run ends the animation once left reaches
     * half the width.
     */
    public final int slide_middle = 69904;


    private CallBack callBack;

    private final Random rng = new Random(new Date().getTime());

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        public void callBack();
    }


    /**
     * Paint alpha used for every frame, where 255 is opaque; only the fade_out branch lowers it.
     */
    private int alpha = 255;
    private Bitmap backgroup_bmp;
    private DrawThread drawThread = null;
    /**
     * Pool for random type: the five single flags fade_out, slide_in_left, slide_out_right,
     * slide_in_top and slide_out_bottom, so louvres and combined flags are never picked.
     */
    private final int[] arrays_random = new int[]{0x1, 0x1 << 4, 0x1 << 8, 0x1 << 12, 0x1 << 16};
    /**
     * Current visible bounds in view pixels; the draw thread changes them every frame without any
     * locking.
     */
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    public int width = 0;
    public int height = 0;
    /**
     * Rectangles of the bitmap to show in the next frame; the draw thread rebuilds it, and the
     * finish message sets it to null.
     */
    private List<Rect> rectlist = new ArrayList<Rect>();
    private SurfaceHolder holder;
    private Handler handler;

    public AnimationsPanel(Context context) {
        super(context);
        // Keeps the surface above the window and translucent, so pixels cleared in doDraw show the
        // content beneath.
        setZOrderOnTop(true);
        holder = this.getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The background must be a BitmapDrawable set before the surface is created;
                // otherwise the cast or getBitmap fails.
                BitmapDrawable bd = ((BitmapDrawable) getBackground());
                //绘制背景
                Canvas canvas = surfaceHolder.lockCanvas();
                // The bitmap is drawn unscaled at 0,0, here and in every frame, so its pixel size
                // decides what covers the panel.
                backgroup_bmp = bd.getBitmap();
                canvas.drawBitmap(backgroup_bmp, 0, 0, null);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        });

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Only DrawThread sends message 1, when its loop ends. The handler runs it on the
                // Looper of the thread that built the panel, so detaching happens there and not on
                // the draw thread.
                if (message.what == 1) {
                    ViewGroup vg = (ViewGroup) getParent();
                    setVisibility(View.GONE);
                    vg.removeView(AnimationsPanel.this);
                    // callBack runs after the panel is already out of its parent and before the
                    // bitmap is recycled.
                    if (callBack != null) {
                        callBack.callBack();
                    }
                    if (backgroup_bmp != null && !backgroup_bmp.isRecycled()) {
                        backgroup_bmp.recycle();
                    }
                    // Once this runs, rectlist is null, so a later DrawThread would fail on its
                    // first rectlist.clear().
                    if (rectlist != null) {
                        rectlist.clear();
                        rectlist = null;
                    }
                    System.gc();
                }
                return false;
            }
        });
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The starting bounds are the full 0,0,width,height area taken straight from params, so
        // the slides and louvres start from the real edges only when params carry explicit pixel
        // sizes.
        right = params.width;
        bottom = params.height;
        this.width = right;
        this.height = bottom;
        super.setLayoutParams(params);
    }

    /**
     * Normal view drawing is suppressed; all pixels come from the surface, painted in
     * surfaceCreated and doDraw.
     */
    @Override
    public void draw(Canvas canvas) {
        // draw 置空，使用 doDraw 绘制
    }

    /**
     * Each frame clears the whole surface to transparent, then draws the full bitmap clipped to
     * each rect with the current alpha, so only the union of the rects is visible. Rects with zero
     * or negative width or height are skipped, so an empty list or a 0,0,0,0 rect leaves the
     * surface fully clear.
     */
    private void doDraw(Canvas canvas, List<Rect> rects) {
        if (backgroup_bmp == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        for (Rect rect : rects) {
            int w = rect.right - rect.left;
            int h = rect.bottom - rect.top;
            if (w <= 0 || h <= 0) {
                continue;
            }
            canvas.save();
            canvas.clipRect(rect);
            canvas.drawBitmap(backgroup_bmp, 0, 0, paint);
            canvas.restore();
        }
    }

    class DrawThread extends Thread {
        /**
         * Bitmask of flags. Each matching branch in run moves the shared bounds and refills
         * rectlist, so with combined flags the last matching branch's rect is the one drawn.
         */
        private int type;

        private float[][] louvre_array_h;
        /**
         * Frames per full animation; it also sets the frame delay, 1000/50 = 20 ms, so a full run
         * lasts about one second.
         */
        private float stepCount = 50;
        private boolean isrun = true;
        /**
         * True until the louvre bands are built; set back to true when a band closes.
         */
        private boolean islouvre = true;
        private float tmp_h = 0;

        DrawThread(int type) {
            this.type = type;

        }

        @Override
        public void run() {
            // Type -2 skips the loop, so the finish message removes the panel at once.
            if (type == -2) {
                isrun = false;
            }
            while (isrun) {

                // 255/50 = 5.1, but the compound assignment truncates back to int: 255 becomes
                // 249, then 243, so alpha drops by 6 each frame. After 43 frames it goes below
                // zero (3 - 5.1 = -2.1, truncated to -2), and the break leaves the loop without
                // drawing that frame.
                if ((type & fade_out) == fade_out) {//淡出
                    if (alpha > 0) {
                        float x = 255 / stepCount;
                        alpha -= x;
                        if (alpha <= 0) {
                            isrun = false;
                            break;
                        }
                        Rect r = new Rect(left, top, right, bottom);

                        rectlist.clear();
                        rectlist.add(r);
                    } else {
                        isrun = false;
                    }
                }
                if ((type & slide_in_left) == slide_in_left) {

                    //被盖子右侧掩藏
                    if (right > 0) {
                        // Moves the right edge left by width/50 each frame, e.g. 20 px for a width
                        // of 1000. Once right reaches 0 the stop flag is set, but that frame is
                        // still drawn with the last rect, which is now empty.
                        float x = width / stepCount;
                        right = (int) (right - x);
                        rectlist.clear();
                        Rect r = new Rect(left, top, right, bottom);
                        rectlist.add(r);
                    } else {
                        isrun = false;
                    }
                }
                if ((type & slide_out_right) == slide_out_right) {
                    //盖子右侧划开

                    if (left < width) {
                        // Mirror of slide_in_left: left grows by width/50 until it reaches width.
                        float x = width / stepCount;
                        left = (int) (left + x);
                        Rect r = new Rect(left, top, right, bottom);
                        rectlist.clear();
                        rectlist.add(r);
                    } else {
                        isrun = false;
                    }
                }

                if ((type & slide_in_top) == slide_in_top) {
                    // top grows by height/50 until it reaches height, so the picture recedes
                    // downward.
                    if (top < height) {
                        float x = height / stepCount;
                        top = (int) (top + x);
                        Rect r = new Rect(left, top, right, bottom);
                        rectlist.clear();
                        rectlist.add(r);
                    } else {
                        isrun = false;
                    }
                }

                if ((type & slide_out_bottom) == slide_out_bottom) {//底部向上划出
                    // bottom shrinks by height/50 until it reaches 0, so the picture recedes
                    // upward.
                    if (bottom > 0) {
                        float y = (float) height / stepCount;
                        bottom = (int) (bottom - y);
                        Rect r = new Rect(left, top, right, bottom);
                        rectlist.clear();
                        rectlist.add(r);
                    } else {
                        isrun = false;
                    }
                }


                // Taken only when all four slide bits are set. By this point those branches have
                // already moved every edge, so this branch ends the run with an empty rect once
                // left reaches width/2.
                if ((type & slide_middle) == slide_middle) {
                    if (left >= width / 2) {
                        left = 0;
                        right = 0;
                        top = 0;
                        bottom = 0;
                        isrun = false;
                        Rect r = new Rect(left, top, right, bottom);
                        rectlist.clear();
                        rectlist.add(r);
                    }
                }


                // On the first frame, splits the height into 12 equal bands; e.g. height 1200
                // gives bands 0-100, 100-200 and so on.
                if ((type & louvre_h) == louvre_h) {//百叶窗渐显
                    if (islouvre) {
                        int num = 12;
                        tmp_h = (float) height / (float) num;
                        louvre_array_h = new float[num][2];
                        for (int i = 0; i < num; i++) {
                            float ss = tmp_h * i;
                            float ee = ss + tmp_h;
                            louvre_array_h[i][0] = ss;
                            louvre_array_h[i][1] = ee;

                        }
                        islouvre = false;
                    }
                    rectlist.clear();

                    // Each frame, every band's lower edge moves up by tmp_h/50, which is 2 px in
                    // the example, so the bands thin out together. On the frame after the 50th
                    // shrink, the first band's end equals its start, so the list is emptied and
                    // the run stops.
                    for (int i = 0; i < louvre_array_h.length; i++) {
                        float h_s = louvre_array_h[i][0];
                        float h_e = louvre_array_h[i][1];
                        if (h_e <= h_s) {
                            Rect r = new Rect(0, 0, 0, 0);
                            rectlist.clear();
                            rectlist.add(r);
                            islouvre = true;
                            isrun = false;
                            break;
                        }
                        float x = tmp_h / stepCount;
                        h_e -= x;
                        louvre_array_h[i][1] = h_e;
                        // Each band spans the current left to right bounds, with its float edges
                        // truncated to whole pixels.
                        Rect r = new Rect(left, (int) h_s, right, (int) h_e);
                        rectlist.add(r);
                    }

                }

                // Same as louvre_h, but with 12 vertical bands across the width; each band's right
                // edge moves left, and each band spans top to bottom.
                if ((type & louvre_v) == louvre_v) {//百叶窗渐显
                    if (islouvre) {
                        int num = 12;
                        tmp_h = (float) width / (float) num;
                        louvre_array_h = new float[num][2];
                        for (int i = 0; i < num; i++) {
                            float ss = tmp_h * i;
                            float ee = ss + tmp_h;
                            louvre_array_h[i][0] = ss;
                            louvre_array_h[i][1] = ee;

                        }
                        islouvre = false;
                    }
                    rectlist.clear();

                    for (int i = 0; i < louvre_array_h.length; i++) {
                        float h_s = louvre_array_h[i][0];
                        float h_e = louvre_array_h[i][1];
                        if (h_e <= h_s) {
                            Rect r = new Rect(0, 0, 0, 0);
                            rectlist.clear();
                            rectlist.add(r);
                            islouvre = true;
                            isrun = false;
                            break;
                        }
                        float x = tmp_h / stepCount;
                        h_e -= x;
                        louvre_array_h[i][1] = h_e;
                        Rect r = new Rect((int) h_s, top, (int) h_e, bottom);
                        rectlist.add(r);
                    }

                }

                Canvas canvas = null;
                try {
                    // The canvas is locked under the holder lock. Any exception while drawing is
                    // logged, and the loop continues with the next frame.
                    synchronized (holder) {
                        //锁定,获得Canvas
                        canvas = holder.lockCanvas();
                        //画Canvas
                        doDraw(canvas, rectlist);
                    }
                } catch (Exception ex) {
                    PlayerLogWriter.getLogWriter().log(ex);
                } finally {
                    // 仅在获得Canvas时提交
                    if (canvas != null) {
                        // 将画好的Canvas显示在SurfaceView上
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    // An interrupt, such as the one from relese, only cuts this sleep short and is
                    // logged; the loop keeps running until a branch clears isrun.
                    Thread.sleep(1000 / ((int) stepCount));
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

            }
            // Posts the finish message, which detaches and cleans up the panel on the handler's
            // thread.
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Interrupts the draw thread, recycles the background bitmap and releases the surface; unlike
     * the finish message, it neither detaches the view nor calls callBack.
     */
    public void relese() {
        if (drawThread != null) {
            drawThread.interrupt();
            drawThread = null;
        }
        if (getBackground() != null) {
            BitmapDrawable bD = (BitmapDrawable) getBackground();
            Bitmap bm = bD.getBitmap();
            bm.recycle();
            setBackgroundDrawable(null);
        }
        if (backgroup_bmp != null) {
            backgroup_bmp.recycle();
        }


        if (holder != null) {
            setVisibility(View.GONE);
            holder.getSurface().release();
        }
        System.gc();

    }

    public void startAnim(int type) {
        // -1 is replaced by one of the five single flags; every other value goes to DrawThread
        // unchanged.
        if (type == -1) {
            type = arrays_random[rng.nextInt(arrays_random.length)];
        }
        drawThread = new DrawThread(type);
        drawThread.start();
    }
}
