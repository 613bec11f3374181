/*
 * Scrolls lines of text across a transparent surface that is drawn above the window, one data item
 * at a time. buildTextItem reads the next item from the element's data, styles a Paint from its
 * fields, resizes the view to one text line through Ilayoutable, and renders the text into a wide
 * bitmap. DrawThread copies a view-sized window of that bitmap onto the surface every 50 ms, moves
 * the window by the item's speed, and switches to the next item when a pass ends, reporting its
 * index through IChangeCallback. setElement must come before start(), because the thread's first
 * step reads element.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TextInsertView extends SurfaceView{

    /**
     * Receives the layout params computed for each item, so the view's height and margins change
     * each time an item is built.
     */
    private Ilayoutable layoutable;

    public TextInsertView(Context context,Ilayoutable layoutable) {
        super(context);
        this.layoutable=layoutable;
        this.setZOrderOnTop(true);
        holder = this.getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(new SurfaceHolderCallback());
    }

    Element element;
    public void setElement(Element element){
        this.element=element;
    }
    private IChangeCallback changeCallback;

    public void setChangeCallback(IChangeCallback callback){
        this.changeCallback=callback;
    }

    /**
     * One rendered item: speed is pixels moved per 50 ms tick, frequency is how many finished
     * passes trigger a pause, and frequencyTime is that pause in seconds.
     */
    private class TextItem {
        public String moveDirection = "rl";
        public int speed;
        public int frequency;
        public int frequencyTime;//默认是秒
        public Bitmap bitmap;
    }

    private static final String POS_BOTTOM="bottom";
    private static final String POS_TOP="top";
    private static final String POS_MIDDLE="center";

    private boolean surfaceOk=false;
    /**
     * Records that start() ran before the surface existed, so surfaceCreated can launch the
     * waiting thread.
     */
    private boolean startWhenSurfaceOK=false;
    /**
     * Any running thread is stopped first. A new thread is started now only if the surface is
     * ready; otherwise its launch waits for surfaceCreated. start() is also the only place that
     * clears paused.
     */
    public void start(){
        stop();
        drawThread=new DrawThread();
        if(surfaceOk){
            drawThread.start();
        }else{
            startWhenSurfaceOK=true;
        }
        paused=false;
    }
    public void stop(){
        try{
            if(drawThread!=null){
                drawThread.requestStop();
                drawThread=null;
            }
        }catch (Exception e){
            Log.e("TextInsertView.stop",e.toString());
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Volatile because pause() runs on the caller's thread while DrawThread reads it. While set,
     * the loop skips drawing but keeps sleeping.
     */
    private volatile boolean paused=false;
    public void pause(){
        paused=true;
    }

    /**
     * Renders the current scroll window into a temporary bitmap and draws it onto the given canvas
     * at the view's position in the window. Nothing is drawn without a running thread and a
     * rendered item.
     */
    public void doDraw(Canvas canvas){
        if(drawThread!=null && currentItem!=null && currentItem.bitmap!=null){
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative constants, so only explicit pixel sizes
            // get past this check.
            if(params.width<=0 || params.height<=0)
                return;
            Bitmap bmp=Bitmap.createBitmap(params.width,params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC=new Canvas(bmp);
            // Reads the draw thread's current offset, so the copy matches the frame the surface is
            // showing.
            drawThread.copyImage(tempC);
            int[] location=new int[2];
            this.getLocationInWindow(location);
            Rect destRect=
                    new Rect(location[0],location[1],location[0] +params.width,location[1]+params.height);
            Rect srcRect=
                    new Rect(0,0,params.width,params.height);
            canvas.drawBitmap(bmp,srcRect,destRect,new Paint());
            bmp.recycle();
        }
    }

    private SurfaceHolder holder;
    private DrawThread drawThread;

    private class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceOk=true;
            if (startWhenSurfaceOK) {
                try{
                    if (drawThread != null) {
                        // Because stop() nulls drawThread when the surface is destroyed, a
                        // recreated surface does not resume drawing until start() is called again.
                        drawThread.start();
                    }
                }catch (Exception e){
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceOk=false;
            stop();
        }
    }

    private TextItem currentItem = null;
    /**
     * Index of the next item to build. After buildTextItem it is one past the current item, so the
     * current item is index-1 with wrap-around.
     */
    private int index = 0;

    class DrawThread extends Thread {
        private Timer timer;

        public DrawThread() {
            super("TextView.DrawThread");
        }

        private volatile boolean stopRequested = false;

        /**
         * Sets the flag for the loop, interrupts a pending sleep so the loop exits at once, and
         * cancels any pause timer so it cannot reset the offset later.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            this.interrupt();
            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } catch (Exception ce) {
            }
        }

        /**
         * Left edge, in bitmap pixels, of the view-sized window that is copied to the surface.
         * actualFrequency counts finished passes and belongs to the thread, not to the item.
         */
        private int offset = 0;
        private int actualFrequency = 0;

        /**
         * "rl" starts at 0, where the window covers the blank lead-in of one view width. "lr"
         * starts at the far right, so the text enters from the other side.
         */
        private void initializeOffset() {
            if(TextInsertView.this.currentItem!=null&&TextInsertView.this.currentItem.bitmap!=null){
                ViewGroup.LayoutParams params = TextInsertView.this.getLayoutParams();
                if (currentItem.moveDirection.equalsIgnoreCase("rl"))
                    offset = 0;
                else if (currentItem.moveDirection.equalsIgnoreCase("lr"))
                    offset = currentItem.bitmap.getWidth() - params.width;
            }
        }

        /**
         * Advances the offset by one tick and reports whether the thread should move to the next
         * item. Example: view width 100, text width 300, so the bitmap is 500 wide. "rl" runs from
         * 0 to 400, which takes 80 ticks (4 s) at speed 5.
         */
        private boolean finished() {
            boolean flag = false;
            ViewGroup.LayoutParams params=TextInsertView.this.getLayoutParams();

            if (currentItem.moveDirection.equalsIgnoreCase("lr")) {
                offset -= currentItem.speed;

                if(offset<=0)
                    flag=true;

                // Once the pass count has reached frequency, the window is parked at the end and
                // flag is cleared, so the item stays until the timer resets the count.
                if (currentItem.frequency > 0 && actualFrequency >= currentItem.frequency && flag) {
                    offset=0;
                    flag=false;
                }
            } else if (currentItem.moveDirection.equalsIgnoreCase("rl")) {
                offset += currentItem.speed;

                if(offset>=currentItem.bitmap.getWidth()-params.width)
                    flag=true;

                if (currentItem.frequency > 0 && actualFrequency >= currentItem.frequency && flag) {
                    offset=currentItem.bitmap.getWidth() - params.width;
                    flag=false;
                }
            }

            if (flag) {
                // With frequency 3, the first two finished passes return true and advance to the
                // next item. The third schedules a frequencyTime pause and returns false.
                if (currentItem.frequency > 0) {
                    ++actualFrequency;
                    if (actualFrequency == currentItem.frequency) {
                        try {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        } catch (Exception ce) {
                        }
                        timer = new Timer();

                        // Runs on the Timer's own thread. After the delay it zeroes the count and
                        // rewinds the current item, so the pass plays again before the next item
                        // is built.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                actualFrequency = 0;
                                initializeOffset();
                            }
                        }, currentItem.frequencyTime * 1000);
                        flag = false;
                    } else
                        flag = true;
                } else
                    flag = true;
            }

            return flag;
        }

        /**
         * Copies the window [offset, offset+width] of the item bitmap onto the canvas, scaled to
         * the view size. The canvas is cleared first so the translucent surface keeps no old
         * pixels.
         */
        private void copyImage(Canvas c) {
            Rect src = new Rect();
            ViewGroup.LayoutParams params = TextInsertView.this.getLayoutParams();

            if (currentItem.moveDirection.equalsIgnoreCase("rl")
                    || currentItem.moveDirection.equalsIgnoreCase("lr")) {
                src.set(offset, 0, offset + params.width, params.height);
            }

            // 将目标画布清空成透明色
            c.drawColor(0, PorterDuff.Mode.CLEAR);

            c.drawBitmap(currentItem.bitmap, src, new Rect(0, 0, params.width,
                    params.height), new Paint());
        }

        @Override
        public void run() {
            // The first item is built on this thread before the loop starts. The callback gets the
            // index of that item, not the next one.
            buildTextItem();
            initializeOffset();

            if (changeCallback != null && currentItem != null) {
                int curindex=index-1;
                if(curindex<0){
                    curindex+=element.getElementData().getItems().size();
                }
                changeCallback.change(curindex);
            }

            while (!stopRequested) {
                try {
                    if(!paused) {
                        if (currentItem != null && currentItem.bitmap != null) {
                            Canvas canvas = null;
                            try {
                                // Locks on holder so the surface canvas is held by one draw at a
                                // time.
                                synchronized (holder) {
                                    canvas = holder.lockCanvas();
                                    copyImage(canvas);
                                }
                            } catch (Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                            } finally {
                                if (canvas != null) {
                                    holder.unlockCanvasAndPost(canvas);
                                }
                            }

                            if (finished()) {
                                if (element.getElementData().getItems().size() != 0) {
                                    buildTextItem();
                                }

                                initializeOffset();

                                if (changeCallback != null && currentItem != null) {
                                    // Maps the next-item index back to the current one. With 3
                                    // items, building item 2 leaves index at 3, giving (3-1+3)%3 =
                                    // 2.
                                    changeCallback.change((index - 1 + element.getElementData().getItems().size()) % element.getElementData().getItems().size());
                                }
                            }
                        } else {
                            // Items whose direction is not "rl" or "lr" get no bitmap, so the loop
                            // moves on to the next item on each tick.
                            buildTextItem();
                            initializeOffset();
                        }
                    }
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    // requestStop interrupts the sleep, so this catch is the normal way out of the
                    // loop.
                    ComponentLogWriter.getLogWriter().log(ie);
                    break;
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            currentItem = null;
        }
    }

    /**
     * An empty or missing item list clears currentItem, which the loop then treats as having
     * nothing to draw. A parse failure in any field is logged, and that field keeps its default.
     */
    private void buildTextItem() {
        ElementData elementData =element.getElementData();
        List<ItemData> items = elementData.getItems();
        if(items==null||items.size()==0){
            currentItem = null;
            return;
        }

        // Wraps before reading, so index may stay one past the last item until the next build.
        this.index%=items.size();
        ItemData item = items.get(this.index);
        ++this.index;

        String content = item.get("content");
        int backColor = 0xFF000000;
        // The stored value is RGB; subtracting 0x01000000 gives the opaque ARGB colour.
        try {
            backColor = Integer.parseInt(item.get("backcolor")) - 0x01000000;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        int foreColor = 0xFFFFFFFF;
        try {
            // Same conversion. For example, 16777215 (0xFFFFFF) becomes 0xFFFFFFFF, opaque white.
            foreColor = Integer.parseInt(item.get("forecolor")) - 0x01000000;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        item.get("font");
        float fontSize = 40;
        try {
            fontSize = Float.parseFloat(item.get("fontsize"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        boolean bold = Boolean.parseBoolean(item.get("bold"));
        boolean italic = Boolean.parseBoolean(item.get("italic"));


        boolean underline = Boolean.parseBoolean(item.get("underline"));
        boolean strikeout = Boolean.parseBoolean(item.get("strikeout"));

        boolean transparent = Boolean.parseBoolean(item.get("transparent"));
        String moveDirection = item.get("movedirection");
        int speed=1;
        try {
            speed = Integer.parseInt(item.get("speed"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        String frequency = null;
        try {
            frequency = item.get("frequency");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        // Transparent items get a fully clear background, whatever backcolor says.
        if (transparent) {
            backColor = 0x00000000;
        }

        Paint p = new Paint();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(fontSize);
        p.setColor(foreColor);
        Typeface mFont = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);

        int style = Typeface.NORMAL;
        if (bold) {
            style |= Typeface.BOLD;
        }
        if (italic) {
            style |= Typeface.ITALIC;
        }

        p.setTypeface(Typeface.create(mFont, style));
        p.setUnderlineText(underline);
        p.setStrikeThruText(strikeout);

        Bitmap bitmap=null;

        Paint.FontMetrics fm = p.getFontMetrics();
        // The line height is the distance from top to descent plus 2 px of slack. The view is
        // resized to exactly this height below.
        int fontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

        String position=element.getElementData().get("position");

        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(element.width,element.height);

        // With element height 200 and font height 50, "bottom" gives a top margin of 150 and
        // "center" gives 75. Any other position leaves the margins at 0.
        if(POS_BOTTOM.equals(position)){
            lp.setMargins(0,element.height-fontHeight,0,0);
        }else if(POS_TOP.equals(position)){
            lp.setMargins(0,0,0,0);
        }else if(POS_MIDDLE.equals(position)){
            lp.setMargins(0,element.height/2-fontHeight/2,0,0);
        }
        lp.height=fontHeight;
        layoutable.layout(lp);

        if ("rl".equalsIgnoreCase(moveDirection)
                || "lr".equalsIgnoreCase(moveDirection)) {
            float width = p.measureText(content);
            // Text wider than 20000 px is cut to the characters that fit in 20000 px, which caps
            // the bitmap width.
            if (width > 20000) {
                width = 20000;
                int stringcount = p.breakText(content, true, width, null);
                content = content.substring(0, stringcount);
            }

            // One view width of blank padding is added on each side of the text, so a pass starts
            // and ends with the view empty.
            bitmap = Bitmap.createBitmap(
                    (int) (Math.floor(width + 0.5) + (lp.width * 2)),
                    (int) Math.floor(lp.height + 0.5), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.drawColor(backColor);
            // Drawing the baseline at -ascent places the glyph tops at the bitmap's top edge.
            c.drawText(content, lp.width,
                    -p.getFontMetrics().ascent, p);
        }

        TextItem i = new TextItem();
        i.bitmap = bitmap;
        i.speed = speed;
        i.moveDirection = moveDirection;
        try {
            if (!TextUtils.isEmpty(frequency)) {
                // Expects "count|seconds", for example "3|10" for a 10 s pause after 3 passes.
                // Anything else leaves both values at 0, which disables pausing.
                String[] split = frequency.split("\\|");
                if (split.length >= 2) {
                    i.frequency = Integer.parseInt(split[0]);
                    i.frequencyTime = Integer.parseInt(split[1]);
                }
            }
        } catch (Exception e) {
        }
        currentItem = i;
    }

    public interface IChangeCallback {
        /**
         * Called from DrawThread, not the UI thread, with the index of the item now shown.
         */
        void change(int index);
    }

    public interface Ilayoutable{
        /**
         * Called from within buildTextItem, so it runs on whichever thread built the item.
         */
        void layout(FrameLayout.LayoutParams w);
    }
}
