/*
 * Plays a one-shot exit transition over a snapshot image. The panel sits above other views on a
 * translucent surface and paints its background bitmap once when the surface is created. startAnim
 * then picks an effect and starts DrawThread. That thread moves the shared region edges
 * left/top/right/bottom or lowers alpha, rebuilds rectlist and renders it through doDraw about
 * every 20 ms. When the effect ends, the thread posts message 1 to the handler, which detaches the
 * panel, runs the callback and recycles the bitmap. The edges and sizes stay 0 until
 * setLayoutParams runs.
 */
package cn.renleno.www.playercomponents.implement;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * SurfaceView 可以使用canvas 可以画透明区域
 *
 */
public class AnimationsPanel extends SurfaceView {
    /**
     * Seeded from the current time and used only when startAnim is given random.
     */
    private final Random rd = new Random(new Date().getTime());
    /**
     * 回调函数
     */
    public interface CallBack {
        void callBack();
    }

    /**
     * Effect codes are bit flags that DrawThread tests with (type & flag) == flag, so single
     * effects can be combined with OR.
     */
    public final int fade_out = 1;
    public final int slide_in_left = 0x00010;
    public final int slide_out_right = 0x00100;
    public final int slide_in_top = 0x01000;
    public final int slide_out_bottom = 0x10000;
    public final int louvre_h = 0x100000;
    public final int louvre_v = 0x1000000;
    /**
     * -1 is not meant as a flag set; startAnim swaps it for one of the single effects before any
     * thread sees it.
     */
    public final int random = -1;
    /**
     * 4352 is 0x1100, that is slide_out_right | slide_in_top: each frame the left edge moves right
     * and the top edge moves down.
     */
    public final int slide_left_top_to_right_bottom = 4352;
    /**
     * 65792 is 0x10100, that is slide_out_right | slide_out_bottom.
     */
    public final int slide_left_bottom_to_right_top = 65792;
    /**
     * 4112 is 0x1010, that is slide_in_left | slide_in_top.
     */
    public final int slide_right_top_to_left_bottom = 4112;
    /**
     * 65552 is 0x10010, that is slide_in_left | slide_out_bottom.
     */
    public final int slide_right_botton_to_left_top = 65552;
    /**
     * 69904 is 0x11110, all four slide flags; DrawThread also ends this one once left reaches half
     * the width.
     */
    public final int slide_middle = 69904;

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Paint alpha used by doDraw, from 0 to 255; only the fade effect lowers it and the shown code
     * never raises it again.
     */
    private int alpha = 255;
    private SurfaceHolder holder;
    /**
     * Snapshot taken from the background drawable in surfaceCreated, read by DrawThread on every
     * frame and recycled at teardown or in relese.
     */
    private Bitmap backgroup_bmp;
    private DrawThread dt=null;
    private Handler handler;
    /**
     * Candidates for random: the combined and louvre effects are never picked this way.
     */
    private final int[] arrays_random = new int[]{fade_out,
            slide_in_left,
            slide_out_right,
            slide_in_top,
            slide_out_bottom};

    //动画区域
    public int left = 0;
    /**
     * Current visible region; DrawThread moves these edges frame by frame and doDraw shows only
     * the bitmap inside the resulting rects.
     */
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    //原始尺寸
    public int width = 0;
    /**
     * Full size taken from the layout params; each slide step is size / 50, so one edge crosses
     * the whole size in about 50 frames.
     */
    public int height = 0;

    /**
     * 执行动画展示
     *
     */
    private List<Rect> rectlist;
    /**
     * Putting the surface on top with a translucent format lets any unpainted area show what lies
     * beneath the panel.
     */
    public AnimationsPanel(Context context) {
        super(context);
        rectlist = new ArrayList<Rect>();
        setZOrderOnTop(true);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The background must be a BitmapDrawable set before the surface exists. Its
                // bitmap is drawn unscaled at 0,0, so the panel first shows the full image.
                BitmapDrawable bd = (BitmapDrawable) getBackground();
                Canvas canvas = holder.lockCanvas();
                backgroup_bmp = bd.getBitmap();
                canvas.drawBitmap(backgroup_bmp, 0, 0, null);
                holder.unlockCanvasAndPost(canvas);
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // Handler(Callback) binds to the Looper of the constructing thread, so the view removal
        // below runs there rather than on DrawThread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The callback runs before the bitmap is recycled and rectlist is set to null,
                    // so the panel cannot be animated again after this.
                    ViewGroup view = (ViewGroup) getParent();
                    AnimationsPanel.this.setVisibility(GONE);
                    view.removeView(AnimationsPanel.this);
                    if (callBack != null){
                        callBack.callBack();
                    }
                    if (backgroup_bmp != null && !backgroup_bmp.isRecycled()){
                        backgroup_bmp.recycle();
                    }
                    if (rectlist!=null) {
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
        // The region starts as the whole panel. The edges and reference sizes come straight from
        // params, so explicit pixel sizes are expected here.
        this.right = params.width;
        this.bottom = params.height;
        width = right;
        height = bottom;
        super.setLayoutParams(params);
    }

    /**
     * Left empty so the normal View drawing pass does not paint the background drawable; all
     * visible output goes through the surface.
     */
    @Override
    public void draw(Canvas canvas) {

    }

    /**
     * Clears the whole surface to transparent, then draws the bitmap once per rect, clipped to
     * that rect, with the current alpha. Rects with zero or negative size are skipped, so a list
     * holding only Rect(0,0,0,0) yields a fully transparent frame.
     */
    private void doDraw(Canvas canvas, List<Rect> dst) {
        if (backgroup_bmp != null){
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint paint = new Paint();
            paint.setAlpha(alpha);
            for (Rect rect : dst) {
                int w = rect.right - rect.left;
                int h = rect.bottom - rect.top;
                if (w <= 0 || h <= 0){
                    continue;
                }
                canvas.save();
                canvas.clipRect(rect);
                canvas.drawBitmap(backgroup_bmp, 0, 0, paint);
                canvas.restore();
            }
        }
    }
    /**
     * 展示结束时调用收回空间
     * 资源释放
     */
    public void relese(){

        // Interrupts and forgets the running thread, then frees the image memory and the surface;
        // the panel cannot draw after this.
        if (dt != null) {
            dt.interrupt();
            dt = null;
        }
        if (getBackground() != null) {
            BitmapDrawable db = (BitmapDrawable) getBackground();
            db.getBitmap().recycle();
            setBackgroundDrawable(null);
        }
        if (backgroup_bmp != null) {
            backgroup_bmp.recycle();
        }
        if (holder != null) {
            this.setVisibility(GONE);
            holder.getSurface().release();
        }
        System.gc();
    }
    /**
     * Any code other than random, including combined flags, is used unchanged. Each call starts a
     * new DrawThread and overwrites dt, and every thread shares the same region fields and alpha.
     */
    public void startAnim(int sysMotion) {
        int motion;
        if (sysMotion == random) {
            motion = arrays_random[rd.nextInt(arrays_random.length)];
        } else {
            motion = sysMotion;
        }
        dt = new DrawThread(motion);
        dt.start();
    }

    /**
     * Each flag block moves the shared edges or alpha and rebuilds rectlist. Later blocks
     * overwrite rectlist using edges already moved in this frame, so the final rect reflects every
     * combined flag. Any block that reaches its end sets isrun false, which stops all effects
     * after the current frame.
     */
    @SuppressLint("WrongCall")
    class DrawThread extends Thread {
        //动画类型
        private int type;
        /**
         * Steps per effect and the frame rate: slides move size / 50 per frame, and the sleep is
         * 1000 / 50 = 20 ms.
         */
        private float s = 50;
        private boolean isrun = true;
        /**
         * True until the louvre strips are laid out on the first frame, and set back to true once
         * a strip has closed.
         */
        private boolean islouvre = true;
        /**
         * Holds [start, end] per strip along the louvre axis; only end moves, toward start.
         */
        private float[][] louvre_array_h;
        private float tmp_h = 0.0f;
        DrawThread(int type) {
            this.type = type;

        }
        @Override
        public void run() {
            while (isrun) {
                // -2 stops at once without drawing, but the finish message is still sent after the
                // loop.
                if (type == -2) {
                    isrun = false;
                    break;
                }
                //淡出
                if ((type & fade_out) ==  fade_out) {
                    // 255 / 50 = 5.1 is subtracted and the result truncated, so alpha falls by 6 a
                    // frame: 255, 249, 243 and so on. On frame 43 it drops from 3 to -2, and the
                    // loop breaks without drawing that frame, after about 0.9 s.
                    if (alpha > 0) {
                        float off = 255 / s;
                        alpha = (int) (alpha - off);
                        if (alpha <= 0) {
                            isrun = false;
                            break;
                        }
                        Rect rect = new Rect(left, top, right, bottom);
                        rectlist.clear();
                        rectlist.add(rect);
                    } else {
                        isrun = false;
                    }
                }
                //右边界左移
                if ((type & slide_in_left) ==  slide_in_left) {
                    // With width 1000 the step is 20, so right reaches 0 after 50 frames. The next
                    // frame sets isrun false but still draws once before the loop ends.
                    if (right > 0) {
                        float off = width/s;
                        right = (int)(right- off);
                        rectlist.clear();
                        Rect rect = new Rect(left, top, right, bottom);
                        rectlist.add(rect);
                    } else {
                        isrun = false;
                    }
                }
                //左边界右移
                if ((type & slide_out_right) ==  slide_out_right) {
                    if (left < width) {
                        float off = width/s;
                        left = (int)(left + off);
                        Rect rect = new Rect(left, top, right, bottom);
                        rectlist.clear();
                        rectlist.add(rect);
                    } else {
                        isrun = false;
                    }
                }
                //上边界下移
                if ((type & slide_in_top) ==  slide_in_top) {
                    if (top < height) {
                        float off = height/s;
                        top = (int)(top + off);
                        Rect rect = new Rect(left, top, right, bottom);
                        rectlist.clear();
                        rectlist.add(rect);
                    } else {
                        isrun = false;
                    }
                }
                //下边界上移
                if ((type & slide_out_bottom) ==  slide_out_bottom) {
                    if (bottom > 0) {
                        float off = height/s;
                        bottom = (int)(bottom- off);
                        Rect rect = new Rect(left, top, right, bottom);
                        rectlist.clear();
                        rectlist.add(rect);
                    } else {
                        isrun = false;
                    }
                }
                //向中间收拢到一半宽度时结束
                if ((type & slide_middle) ==  slide_middle && left >= width / 2) {
                    left = right = top = bottom = 0;
                    isrun = false;
                    Rect rect = new Rect(left, top, right, bottom);
                    rectlist.clear();
                    rectlist.add(rect);
                }
                //垂直百页窗
                if ((type & louvre_h) == louvre_h) {
                    // The first frame splits the height into 12 equal strips. For example, height
                    // 600 gives 50 px strips that shrink by 1 px a frame, so each closes after
                    // about 50 frames.
                    if (islouvre) {
                        int div = 12;
                        tmp_h = (float) height / div;
                        louvre_array_h = new float[div][2];
                        for (int index = 0; index < louvre_array_h.length; index++) {
                            float y = index * tmp_h;
                            float tmp_y = y + tmp_h;
                            louvre_array_h[index][0] = y;
                            louvre_array_h[index][1] = tmp_y;
                        }
                        islouvre = false;
                    }
                    rectlist.clear();
                    for (int index = 0; index < louvre_array_h.length; index++) {

                        float y_start = louvre_array_h[index][0];
                        float y_end = louvre_array_h[index][1];
                        // The first closed strip ends the effect: the list is reset to one empty
                        // rect, so the last frame is fully transparent, and islouvre is rearmed.
                        if (y_end <= y_start) {

                            Rect rect_end = new Rect(0, 0, 0, 0);
                            rectlist.clear();
                            rectlist.add(rect_end);
                            islouvre = true;
                            isrun = false;
                            break;
                        }
                        float off_y = tmp_h / s;
                        y_end -= off_y;
                        louvre_array_h[index][1] = y_end;
                        // Strips use the current left and right edges, so they also follow any
                        // slide flags combined with this one.
                        Rect rect = new Rect(left, (int) y_start, right, (int) y_end);
                        rectlist.add(rect);
                    }
                }
                //水平百页窗
                if ((type & louvre_v) == louvre_v) {
                    if (islouvre) {
                        int div = 12;
                        // Same scheme across the width: 12 vertical strips, each using the current
                        // top and bottom edges.
                        tmp_h = (float) width / div;
                        louvre_array_h = new float[div][2];
                        for (int index = 0; index < louvre_array_h.length; index++) {
                            float x = index * tmp_h;
                            float tmp_x = x + tmp_h;
                            louvre_array_h[index][0] = x;
                            louvre_array_h[index][1] = tmp_x;
                        }
                        islouvre = false;
                    }
                    rectlist.clear();
                    for (int index = 0; index < louvre_array_h.length; index++) {

                        float x_start = louvre_array_h[index][0];
                        float x_end = louvre_array_h[index][1];
                        if (x_end <= x_start) {

                            Rect rect_end = new Rect(0, 0, 0, 0);
                            rectlist.clear();
                            rectlist.add(rect_end);
                            islouvre = true;
                            isrun = false;
                            break;
                        }
                        float off = tmp_h / s;
                        x_end -= off;
                        louvre_array_h[index][1] = x_end;
                        Rect rect = new Rect((int) x_start, top, (int) x_end, bottom);
                        rectlist.add(rect);
                    }
                }
                Canvas c = null;
                try {
                    // Drawing errors, such as a null canvas when the surface is not available, are
                    // logged and the frame is skipped. unlockCanvasAndPost runs only for a canvas
                    // that was actually locked.
                    synchronized (holder) {
                        c = holder.lockCanvas();
                        doDraw(c, rectlist);
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                } finally {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
                try {
                    // 20 ms between frames, plus the time spent drawing.
                    sleep(1000 / (int) s);
                } catch (InterruptedException e) {

                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
            // Message 1 hands the teardown to the handler's thread.
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }
}
