/*
 * Paints an element's background image onto a translucent SurfaceView and cuts holes where child
 * elements sit, so those children show through. play resolves the image path from the element data
 * and passes it to setImageUrl. setImageUrl replaces the single drawing thread; that thread locks
 * the surface, calls doDraw once with clipping on, and posts the frame. The thread can only draw
 * once the surface exists, so setImageUrl and surfaceCreated share the surfaceOk and
 * startWhenSurfaceOK flags to decide which of them starts it. surfaceDestroyed stops the thread
 * and hides the view.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.IPlayerConfig;
import cn.renleno.www.player.global.interfaces.IElementView;

import java.io.File;

class BackgroundViewInner extends SurfaceView implements SurfaceHolder.Callback {


    private Element element;

    private SurfaceHolder holder;

    private BackgroundViewInnerThread thread;

    private String src;

    /**
     * True between surfaceCreated and surfaceDestroyed; setImageUrl starts the new thread directly
     * only while this is true.
     */
    private boolean surfaceOk = false;

    /**
     * Set when setImageUrl runs before the surface exists, so surfaceCreated starts the pending
     * thread instead.
     */
    private boolean startWhenSurfaceOK = false;


    public BackgroundViewInner(Context context) {
        super(context);
        holder = getHolder();
        // Requests a surface format with an alpha channel, so transparent pixels are not shown as
        // opaque.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
    }

    public void setElement(Element element) {
        this.element = element;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceOk = true;
        if (startWhenSurfaceOK) {
            // The null check covers the case where stop dropped the thread before the surface came
            // up.
            if (null != thread) {
                thread.start();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        surfaceOk = false;

        // Interrupts the drawing thread and hides the view; a later play builds a new thread.
        this.stop();


    }

    private boolean isHasBackgroud()
    {
        return (null != this.src && !this.src.equals(""));
    }

    public void doDraw(Canvas canvas, boolean init)
    {

        if(null == canvas)
            return;
        Bitmap bmp;

        // Layout params must give a positive width and height. createBitmap throws for zero or
        // negative sizes, and MATCH_PARENT and WRAP_CONTENT are negative values.
        ViewGroup.LayoutParams params = this.getLayoutParams();

        // The path is read once so every decision in this draw agrees.
        String path = this.src;
        // hasBackground also decides at the end which bitmap gets recycled.
        boolean hasBackground = (null != path && !path.equals(""));
        if(hasBackground){
            bmp = element.getDataProvider().getBitmap(path,params.width,params.height);
        }
        else{
            // With no background, a blank transparent ARGB_8888 bitmap of the layout size is drawn
            // instead.
            bmp  = Bitmap.createBitmap (params.width, params.height, Bitmap.Config.ARGB_8888);
        }


        if(null == bmp)
            return;

        Rect src = new Rect(0, 0, params.width, params.height);


        // init is true only when called from the drawing thread, which draws into this view's own
        // surface. False draws at this view's position within the window.
        if(init){

            // flag decides whether each child's area is cut out of the background: true cuts it
            // out, false lets the background paint under it.
            for (Element el : element.getChildren()) {

                boolean flag = true;

                View view = el.getView();
                if(null == view){
                    //当无view时候
                    String eleType = el.getElementData().get("type");
                    // Children without a view are judged by their data type. Pictures and GIFs are
                    // cut out unless topmost is "true", the listed types are painted over, and any
                    // other type is cut out.
                    if(ElementType.equals(eleType,ElementType.PICTURE,ElementType.GIF)){

                        // Boolean.parseBoolean gives false for null or any text other than "true"
                        // (ignoring case), so a missing topmost value means the picture is cut
                        // out.
                        flag = !Boolean.parseBoolean(el.getElementData().get("topmost"));
                    }
                    else if(ElementType.equals(eleType,
                            ElementType.TITLE,
                            ElementType.TEXT,
                            ElementType.BUTTON,
                            ElementType.DATE,
                            ElementType.TIME,
                            ElementType.WORLDCLOCK,
                            ElementType.AUDIO,
                            ElementType.WEATHER,
                            ElementType.TABLE,
                            ElementType.CUSTOM,
                            ElementType.PHARMACY,
                            ElementType.OVERNUMBER,
                            ElementType.RUN_APK,
                            ElementType.TIMERSHAFT,
                            ElementType.WARDINPATIENTINFO,
                            ElementType.WARDINPATIENTCALL,
                            ElementType.WARDINFO,
                            ElementType.ADVERTISEMENT,
                            ElementType.TVMODULAR,
                            ElementType.NETWORK,
                            ElementType.TVCOUNTDOWNINSERTION,
                            ElementType.BOOTVIDEO,
                            ElementType.COLLECTFEES,
                            ElementType.SOUNDRECORDING,
                            ElementType.AUTONOMOUSREPORTER,

                            ElementType.AUTONOMOUSREPORTERITEM,
                            ElementType.SCREENREPORT,
                            ElementType.INTERACTIONRETURNTIME,
                            ElementType.ANDROIDCALLER,
                            ElementType.TIJIANANDROIDCALLER,
                            ElementType.INPATIENTCONTAINER,
                            ElementType.INPATIENTITEM,
                            ElementType.PLAYERINFOITEM
                            )){

                        flag = false;
                    }
                    else{
                        flag = true;
                    }

                }
                else{
                    //当有view时候
                    if(view instanceof IElementView){
                        // A child whose view is an IElementView is cut out when it is not topmost;
                        // any other view is always cut out.
                        IElementView v = (IElementView)view;
                        flag = !v.topMost();//当非最顶层时候，背景中考虑
                    }
                    else{
                        flag = true;
                    }
                }

                if(!flag){
                    continue;
                }

                // Converts the child's bounds into this element's coordinates. Example: element at
                // (100,50) and child at (150,80) sized 200x100 give the rectangle
                // (50,30)-(250,130).
                Rect rect2 = new Rect(el.x - this.element.x,el.y - this.element.y,el.width+el.x - this.element.x,el.height+el.y - this.element.y);

                // DIFFERENCE clips add up across the loop, so the single drawBitmap below paints
                // the surface minus every cut-out child.
                canvas.clipRect(rect2, Region.Op.DIFFERENCE);
            }
            canvas.drawBitmap(bmp,src,src,new Paint());
        }
        else{
            int[] location = new int[2];
            this.getLocationInWindow(location);

            Rect destRect = new Rect(location[0], location[1],location[0] + params.width, location[1] + params.height);

            // Source and destination are the same size, so the bitmap is copied unscaled and only
            // shifted to the window position.
            canvas.drawBitmap(bmp,src,destRect,new Paint());

        }



        // The blank bitmap is created in this method, so it is always recycled after drawing.
        if(!hasBackground){
            bmp.recycle();
        }

        IPlayerConfig config = element.getDataProvider().getPlayerConfig();
        // A provider bitmap is recycled only when the image cache model is off; with the cache on,
        // it is left unrecycled.
        if(!config.isOpenImageCacheModel() && hasBackground){
            bmp.recycle();
        }



    }

    public void play() {
        String url = null;
        String background = element.getElementData().get("background");
        // An empty or missing background, or a path that does not exist on disk, leaves url null,
        // so doDraw paints a blank bitmap.
        if(background != null && !background.equals("")) {

            url = element.getDataProvider().getFilePrefix() + background;

            File file = new File(url);
            if (!file.exists()) {

                url = null;
            }
        }
        else{
            url = null;
        }
        this.setImageUrl(url);
        this.setVisibility(VISIBLE);
    }

    /**
     * A Thread can be started only once, so each call drops the previous thread and builds a fresh
     * one for the new source.
     */
    private void setImageUrl(String src) {
        this.src = src;

        BackgroundViewInnerThread t = this.thread;
        if (t != null) {
            // Interrupting does not wait for the old thread. Both threads synchronize on the same
            // holder, so their canvas use never overlaps.
            t.requestStop();
            this.thread = null;
            t = null;
        }

        this.thread = new BackgroundViewInnerThread(this.holder);

        if(surfaceOk){
            this.thread.start();
        }
        else{
            this.startWhenSurfaceOK = true;
        }
    }

    public void stop() {
        BackgroundViewInnerThread t = this.thread;
        if (t != null) {
            t.requestStop();
            this.thread = null;
            t = null;
        }

        if(this.getVisibility() == VISIBLE){
            this.setVisibility(GONE);
        }
    }



    /**
     * Draws at this view's window position without clipping any children.
     */
    public void doDraw(Canvas canvas)
    {
        this.doDraw(canvas,false);
    }

    class BackgroundViewInnerThread extends Thread {

        private SurfaceHolder holder;

        public BackgroundViewInnerThread(SurfaceHolder holder) {
            this.holder = holder;
            // Every instance gets the same thread name, the simple class name.
            super.setName(BackgroundViewInnerThread.class.getSimpleName());
        }

        public void requestStop() {
            this.interrupt();
        }

        /**
         * Draws a single frame and ends; nothing loops or checks the interrupt flag.
         */
        @Override
        public void run() {
            Canvas canvas = null;
            try {
                synchronized (holder) {
                    // lockCanvas gives null if the surface is not ready, and doDraw returns early
                    // on null.
                    canvas = holder.lockCanvas();

                    doDraw(canvas,true);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            finally {
                // Posting in finally releases the surface lock even when doDraw throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

        }
    }
}
