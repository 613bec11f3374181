/*
 * Interactive button element that swaps between "up" and "down" backgrounds and reports completion
 * to its element on a repeating idle timer. play loads the backgrounds from the element's state
 * items, falling back to drawn defaults, then shows the button and starts the timer. Press events
 * and the "ok" action swap the background through a handler and cancel or restart the timer.
 * Events, change and the timer restart after ok act only while state is PLAYING.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.os.Message;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseInterationElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnActionlistener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Button extends BaseInterationElementView implements OnActionlistener {

    private String tag = Button.class.getSimpleName();

    /**
     * Package-visible; play sets PLAYING, pause sets PAUSED and stop sets STOPED.
     */
    State state = State.NONE;

    private Drawable up_d;

    private Drawable down_d;

    private Timer timer;

    /**
     * width and height are read from the layout params in initD and stay 0 until the first play;
     * doDraw sizes its rectangles with them.
     */
    private int width;

    private int height;

    private final int MESSAGE_SET_UP_BG = 1;

    private final int MESSAGE_SET_DOWN_BG = 2;

    private Handler handler;

    /**
     * Idle period in milliseconds: the first completion fires 6000 ms after the timer starts, then
     * every 6000 ms.
     */
    private int timeout = 6000;

    public Button(Context context) {
        super(context);


        setOnActionlistener(this);

         // Handler(Callback) binds to the constructing thread's looper, so the button must be
         // built on a thread with a looper, and the swaps run there.
         handler = new Handler(new Handler.Callback() {

             @Override
             public boolean handleMessage(Message msg) {

                 switch (msg.what) {
                     case MESSAGE_SET_DOWN_BG:

                         if (null != down_d) {
                             setBackgroundDrawable(down_d);
                         }

                         // Every down swap, from a press, change or ok, logs one interaction for
                         // this button's id and name.
                         sendLogInteractioninfo(ElementType.BUTTON.toString(),
                                 element.getElementData().get("id"),
                                 element.getElementData().get("name"),1);


                         break;

                     case MESSAGE_SET_UP_BG:

                         if (null != up_d) {
                             setBackgroundDrawable(up_d);
                         }

                         break;

                 }
                 return false;
             }
         });

        // Hidden until play.
        this.setVisibility(GONE);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

    }


    /**
     * Returns the first item whose "state" matches, ignoring case. Items without a state are
     * skipped; null means there is no items list or no match.
     */
    public ItemData findItemData(String state) {

        List<ItemData> items = element.getElementData().getItems();
        if (null == items) {
            return null;
        }


        for (int i = 0; i < items.size(); i++) {

            ItemData cur = items.get(i);

            String s = cur.get("state");
            if (null == s) {
                continue;
            }

            if (s.equalsIgnoreCase(state)) {
                return cur;
            }
        }

        return null;

    }

    @Override
    public boolean doAction(ActionData action) {
        // Action names are matched exactly, and action.get("action") must not be null. Actions
        // from backward to volumeup are accepted and return true without doing anything; only
        // unknown names return false.
        if (action.get("action").equals("play")) {

            this.play();

            return true;
        } else if (action.get("action").equals("change")) {

            change();

            return true;
        } else if (action.get("action").equals("ok")) {


            // Simulated press. The idle timer is stopped, down and up are queued around the click,
            // and the timer is restarted while playing. Both swaps run later on the handler thread,
            // so the down look shows only briefly.
            this.cancelTimer();


            // handler is null after release, so no swap is queued then. The down and up messages
            // are sent even when not playing, though onAction then ignores the click.
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_SET_DOWN_BG);
            }

            this.onAction("click");

            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_SET_UP_BG);
            }

            // Restarted only while playing, so a paused or stopped button reports no completions.
            if (state == State.PLAYING) {
                this.createTimer();
            }


            return true;
        } else if (action.get("action").equals("pause")) {
            this.pause();

            return true;
        } else if (action.get("action").equals("backward")) {

            return true;
        } else if (action.get("action").equals("forward")) {

            return true;
        } else if (action.get("action").equals("previous")) {

            return true;
        } else if (action.get("action").equals("next")) {

            return true;
        } else if (action.get("action").equals("volumedown")) {


            return true;
        } else if (action.get("action").equals("volumeup")) {

            return true;
        }

        return false;
    }


    /**
     * While playing, shows the down background and logs the interaction; nothing here restores the
     * up background.
     */
    public void change() {

        if (state != State.PLAYING) {
            return;
        }

        handler.sendEmptyMessage(MESSAGE_SET_DOWN_BG);
    }


    /**
     * Ignored unless PLAYING. A press cancels the idle timer and a release restarts it, so no
     * completion is reported while the button is held. A click is passed to the inherited handler.
     */
    @Override
    public boolean onAction(String event) {


        if (state != State.PLAYING) {
            return false;
        }

        if ("click".equals(event)) {

            return super.handle(event);
        } else if ("down".equals(event)) {

            handler.sendEmptyMessage(MESSAGE_SET_DOWN_BG);

            cancelTimer();

            return true;
        } else if ("up".equals(event)) {

            handler.sendEmptyMessage(MESSAGE_SET_UP_BG);

            createTimer();

            return true;
        }

        return false;

    }

    private void setDefaultBackgroud() {
        // Default look: a 2px rounded outline with a corner radius of 5, then a rounded fill inset
        // by 2px with a vertical gradient starting at white. The down look differs only in the
        // gradient's end color.
        ShapeDrawable up_sd = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                if (null == paint) {
                    paint = new Paint();
                }


                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(70, 214, 249));
                paint.setStrokeWidth(2);

                canvas.drawRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), 5, 5, paint);

                LinearGradient lg = new LinearGradient(0, 0, 0, this.getHeight(),
                        Color.WHITE, Color.rgb(210, 210, 210), Shader.TileMode.CLAMP);

                paint = new Paint();

                paint.setStyle(Paint.Style.FILL);
                paint.setShader(lg);

                canvas.drawRoundRect(new RectF(2, 2, this.getWidth() - 2, this.getHeight() - 2), 3, 3, paint);
            }
        });

        this.up_d = up_sd;


        ShapeDrawable down_sd = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                if (null == paint) {
                    paint = new Paint();
                }


                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(70, 214, 249));
                paint.setStrokeWidth(2);

                canvas.drawRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), 5, 5, paint);

                LinearGradient lg = new LinearGradient(0, 0, 0, this.getHeight(),
                        Color.WHITE, Color.rgb(172, 220, 247), Shader.TileMode.CLAMP);

                paint = new Paint();

                paint.setStyle(Paint.Style.FILL);
                paint.setShader(lg);

                canvas.drawRoundRect(new RectF(2, 2, this.getWidth() - 2, this.getHeight() - 2), 3, 3, paint);
            }
        });

        this.down_d = down_sd;
    }


    private void initD() {
        if (null == element) {
            return;
        }
        if (null == element.getDataProvider()) {
            return;
        }

        // Defaults are set first, so any image that fails to load falls back to them.
        setDefaultBackgroud();

        // Layout params must already be set, or this throws.
        this.width = this.getLayoutParams().width;
        this.height = this.getLayoutParams().height;


        // Without an "up" item the method returns before reading "down", so both keep the
        // defaults.
        ItemData item = this.findItemData("up");
        if (null == item) {
            return;
        }


        String src = item.get("src");
        // The url is built even when src is null, but it is used only after the non-empty check
        // below.
        String url = element.getDataProvider().getFilePrefix() + src;

        Bitmap bmp;

        if (null != src && !src.equals("")) {
            bmp = element.getDataProvider().getBitmap(url, width, height);

            if (null != bmp) {
                this.up_d = new BitmapDrawable(bmp);
                // down shares the up image unless a "down" item loads below. Example: only an up
                // item with a loadable file shows the same picture pressed and released.
                this.down_d = this.up_d;
            }


        }

        item = this.findItemData("down");
        if (null == item) {
            return;
        }

        src = item.get("src");
        url = element.getDataProvider().getFilePrefix() + src;


        if (null != src && !src.equals("")) {
            bmp = element.getDataProvider().getBitmap(url, width, height);

            if (null != bmp)
                this.down_d = new BitmapDrawable(bmp);
        }

    }

    private void cancelTimer() {
        if (null != timer) {
            // cancel stops future runs and purge drops the cancelled tasks; null then marks that
            // no timer is active.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    @Override
    public void pause() {


        this.cancelTimer();

        // Unlike stop, pause leaves the button visible.
        state = State.PAUSED;

    }

    @Override
    public void stop() {


        this.cancelTimer();

        this.setVisibility(GONE);

        state = State.STOPED;

    }


    @Override
    public void release() {

        down_d = null;
        up_d = null;

        handler = null;

        this.setVisibility(GONE);
        try {
            this.removeAllViews();
        } catch (Exception e) {
        } finally {


            // Only requests a collection; the drawables and handler were nulled above.
            System.gc();

        }
    }

    /**
     * Daemon timer, so it does not keep the process alive. Any existing timer is cancelled first.
     */
    public  void createTimer() {
        // Calls cancelTimer first, so at most one timer runs per button.
        cancelTimer();
        timer = new Timer(true);
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer's own thread, not the handler's looper. Each tick reports
                // completion for this element's id, with false as the second argument.
                if (null == element)
                    return;

                element.onComplete(element.getElementData().get("id"), false);
            }
        };

        // Example: a timer started at 0 fires completions at 6 s, 12 s and 18 s until it is
        // cancelled.
        timer.schedule(task, timeout, timeout);
    }

    @Override
    public void play() {

        // Loading and the timer start happen only on a move into PLAYING; a repeated play while
        // playing changes nothing.
        if (state != State.PLAYING) {

            initD();

            this.setVisibility(VISIBLE);
            if (null != up_d) {
                this.setBackgroundDrawable(up_d);
            }

            createTimer();


        }

        state = State.PLAYING;

    }

    @Override
    public boolean topMost() {
        // Reports this button as not topmost.
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {

        try {

            if(state == State.STOPED){
                return;
            }

            getLayoutParams();

            // Takes a snapshot of the view's current rendering. It is recycled and the cache
            // disabled after each draw, so every call takes a fresh snapshot.
            setDrawingCacheEnabled(true);

            Bitmap bmp = getDrawingCache();

            int[] location = new int[2];
            this.getLocationInWindow(location);

            // Drawn unscaled at the view's window position, with the size captured in initD.
            Rect destRect = new Rect(location[0], location[1], location[0] + this.width, location[1] + this.height);

            Rect src = new Rect(0, 0, width, height);

            canvas.drawBitmap(bmp,src,destRect,new Paint());

            bmp.recycle();

            setDrawingCacheEnabled(false);

        }
        catch (Exception e){
            // Failures such as a null cache bitmap are logged instead of thrown.
            PlayerLogWriter.getLogWriter().log(e);
        }

    }
}
