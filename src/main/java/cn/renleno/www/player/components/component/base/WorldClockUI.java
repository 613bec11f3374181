/*
 * Renders a clock for a configured time zone onto a SurfaceView that fills this element. play
 * starts a background DrawThread that wakes each second. It redraws when the local second is 0 or
 * on its first pass, asking FragmentManager for a bitmap built from the layout that the element's
 * style picks, then posting it to the surface. The newest bitmap is kept in curbitmap so doDraw
 * can copy it into a composite frame, with writes and release guarded by the surface holder's
 * lock. A timer reports completion every timeout milliseconds while playing; pause and stop end
 * both the timer and the thread.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.base.worldclocklayout.StyleBWorldColckLayout;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.FragmentManager;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

// 世界时钟
public class WorldClockUI extends BaseElementView {
    private InnerSurfaceView innerView;
    /**
     * Also read by the surface callback: a recreated surface restarts drawing only while this is
     * PLAYING.
     */
    State state = State.NONE;
    /**
     * Completion period and first delay, in milliseconds.
     */
    private int timeout = 6000;
    private Timer timer;
    Context context;
    /**
     * Builds the clock bitmaps; fetched once from ManagerProvider and shared by every DrawThread.
     */
    private FragmentManager manager;

    public WorldClockUI(Context context) {
        super(context);
        this.context = context;
        this.innerView = new InnerSurfaceView(context);
        manager = (FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(this.innerView, lparams);

    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        // Cancelling first keeps repeated play calls from stacking timers.
        cancelTimer();
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                if (element == null) {
                    return;
                }
                element.onComplete(element.getElementData().get("id"), false);
            }
        };
        // First onComplete fires 6000 ms after play, then every 6000 ms until the timer is
        // cancelled.
        timer.schedule(task, timeout, timeout);
        this.setVisibility(VISIBLE);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        innerView.setLayoutParams(lparams);
        // A draw thread is started only when not already playing, so repeated play calls do not
        // spawn extra threads.
        if (this.state != State.PLAYING) {
            innerView.start();
            innerView.setVisibility(VISIBLE);
        }
        this.state = State.PLAYING;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void pause() {
        // The thread ends but curbitmap keeps the last frame; a later play starts a fresh thread
        // because state is no longer PLAYING.
        cancelTimer();
        innerView.stop();
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        cancelTimer();
        this.setVisibility(GONE);
        innerView.stop();
        innerView.setVisibility(GONE);
        this.state = State.STOPED;
    }

    @Override
    public void release() {
        // The last frame stays for doDraw while paused or stopped, and is recycled only here.
        synchronized (innerView.holder) {
            if (innerView.curbitmap != null) {
                innerView.curbitmap.recycle();
                innerView.curbitmap = null;
            }
        }
        try {
            SurfaceHolder holder = innerView.getHolder();
            Surface surface = holder.getSurface();
            surface.release();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }

        try {
            this.removeAllViews();
        } catch (Exception ex) {
        }

    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (this.state == State.STOPED) {
                return;
            }
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // Builds a scratch bitmap at the layout size, paints the last frame into it at the
            // origin, then copies it to this view's window position and recycles it.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.RGB_565);
            Canvas tempC = new Canvas(bmp);
            innerView.doScreenPrt(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);

            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public boolean topMost() {
        return false;
    }

    private class InnerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        private DrawThread thread;
        /**
         * surfaceOk tracks whether the surface exists; start defers thread.start through
         * startWhenSurfaceOK until surfaceCreated sees the surface.
         */
        private boolean surfaceOk = false;
        private boolean startWhenSurfaceOK = false;
        private SurfaceHolder holder;
        /**
         * Last frame built by DrawThread, written under the holder lock and read by doScreenPrt.
         */
        public Bitmap curbitmap;

        public InnerSurfaceView(Context context) {
            super(context);
            // Draws the surface above the window, and the TRANSPARENT format lets cleared pixels
            // show what lies beneath.
            setZOrderOnTop(true);
            holder = getHolder();
            holder.setFormat(PixelFormat.TRANSPARENT);
            holder.addCallback(this);

        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            surfaceOk = true;
            // Deferred start: start ran before the surface existed, so the thread made then is
            // started now.
            if (startWhenSurfaceOK && thread != null) {
                thread.start();
            } else if (thread == null && state == State.PLAYING) {
                // The surface was recreated while still playing, so a new draw thread is started.
                start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Drawing ends with the surface because lockCanvas needs a live surface.
            surfaceOk = false;
            stop();
        }

        public void stop() {
            if (thread != null) {
                // stopEx lets the thread leave its loop soon after, and clearing the reference
                // lets start create a new one.
                thread.stopEx();
                thread = null;
            }
        }

        /**
         * A Thread can be started only once, so each start builds a new DrawThread.
         */
        public void start() {
            thread = new DrawThread();
            if (surfaceOk) {
                thread.start();
            } else {
                startWhenSurfaceOK = true;
            }
        }

        public void doScreenPrt(Canvas canvas) {
            if (curbitmap != null) {
                canvas.drawBitmap(curbitmap, 0, 0, new Paint());
            }
        }

        private class DrawThread extends Thread {
            private boolean requestStop = false;
            private boolean isfirst = true;
            private TimeZone timezone;

            public DrawThread() {
                super.setName(DrawThread.class.getSimpleName() + "WorldClockUI");
                // The zone id is read once per thread. Without it timezone stays null and the loop
                // never draws. TimeZone.getTimeZone returns GMT for an id it does not recognise.
                if (element.getElementData().get("zone") != null) {
                    timezone = TimeZone.getTimeZone(element.getElementData().get("zone"));
                }
            }

            public synchronized void stopEx() {
                requestStop = true;
                // Interrupting wakes the 1000 ms sleep; the InterruptedException is logged and the
                // loop then sees requestStop.
                interrupt();
            }

            @Override
            public void run() {
                while (!requestStop) {
                    Calendar currentTime = Calendar.getInstance();
                    int seconds = currentTime.get(Calendar.SECOND);
                    // 每分钟整点或首次绘制时刷新
                    if (seconds == 0 || isfirst) {
                        Canvas canvas = null;
                        try {
                            synchronized (holder) {
                                canvas = holder.lockCanvas();
                                // CLEAR wipes the previous frame to transparent before the new
                                // bitmap is drawn.
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                String style = element.getElementData().get("style");
                                if (timezone != null) {
                                    Calendar timezonenow = Calendar.getInstance(timezone);
                                    FragmentManager.IFragemntlayout<Calendar> layout = null;

                                    // Only styleB has a layout; for other styles no new bitmap is
                                    // built and the previous curbitmap is drawn again.
                                    if ("styleB".equals(style)) {
                                        layout = new StyleBWorldColckLayout(context);
                                    }

                                    if (layout != null) {
                                        // The bitmap size comes from the surface's layout params,
                                        // which play sets to this element's width and height.
                                        curbitmap = manager.createFragment(InnerSurfaceView.this.getLayoutParams().width, InnerSurfaceView.this.getLayoutParams().height, timezonenow, layout);
                                    }
                                    canvas.drawBitmap(curbitmap, 0, 0, new Paint());
                                    isfirst = false;
                                }
                            }
                        } catch (Exception ex) {
                            PlayerLogWriter.getLogWriter().log(ex);
                        } finally {
                            if (canvas != null) {
                                // Unlocking in finally releases the canvas even when drawing
                                // threw.
                                holder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        PlayerLogWriter.getLogWriter().log(ex);
                    }
                }
            }
        }
    }

}
