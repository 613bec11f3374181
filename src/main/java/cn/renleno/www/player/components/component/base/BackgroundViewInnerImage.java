/*
 * Shows an element's background image in a plain ImageView. play resolves the file path from the
 * element data and checks that it exists. It then loads a bitmap scaled to the layout size, or a
 * blank transparent one, and sets it as the image. doDraw fetches the bitmap again on its own and
 * paints it at this view's window position in a given canvas. stop only hides the view.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.config.IPlayerConfig;

import java.io.File;

class BackgroundViewInnerImage extends ImageView {


    private Element element;

    private String src;
    /**
     * Holds the bitmap set by play; doDraw uses its own local bitmap instead.
     */
    private Bitmap bmp = null;


    public BackgroundViewInnerImage(Context context) {
        super(context);

    }




    public void setElement(Element element) {
        this.element = element;

    }


    private boolean isHasBackgroud()
    {
        return (null != this.src && !this.src.equals(""));
    }


    public void play() {
        String url = null;



        String background = element.getElementData().get("background");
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

        // Layout params must carry a positive width and height; createBitmap throws otherwise.
        android.view.ViewGroup.LayoutParams  params = this.getLayoutParams();

        if(isHasBackgroud()){
            this.bmp = element.getDataProvider().getBitmap(this.src,params.width,params.height);
        }
        else{
            this.bmp  = Bitmap.createBitmap (params.width, params.height, Bitmap.Config.ARGB_8888);
        }

        // A null provider result leaves the previous image in place.
        if(null != this.bmp)
            this.setImageBitmap(this.bmp);

        this.setVisibility(VISIBLE);
    }

    private void setImageUrl(String src) {
        this.src = src;
    }

    public void stop() {


        if(this.getVisibility() == VISIBLE){
            this.setVisibility(GONE);
        }


    }

    public void release(){

    }

    public void doDraw(Canvas canvas) {

        if(null == canvas)
            return;
        Bitmap bmp;

        ViewGroup.LayoutParams params = this.getLayoutParams();

        if(this.isHasBackgroud()){
            bmp = element.getDataProvider().getBitmap(this.src,params.width,params.height);
        }
        else{
            bmp  = Bitmap.createBitmap (params.width, params.height, Bitmap.Config.ARGB_8888);
        }

        if(null == bmp)
            return;


        Rect src = new Rect(0, 0, params.width, params.height);

        int[] location = new int[2];
        this.getLocationInWindow(location);


        // Source and destination are the same size, so the bitmap is copied unscaled to the window
        // position.
        Rect destRect = new Rect(location[0], location[1],location[0] + params.width, location[1] + params.height);

        canvas.drawBitmap(bmp,src,destRect,new Paint());

        // The blank bitmap is always recycled; a provider bitmap is recycled only when the image
        // cache model is off.
        if(!this.isHasBackgroud()){
            bmp.recycle();
        }

        IPlayerConfig config = element.getDataProvider().getPlayerConfig();
        if(!config.isOpenImageCacheModel() && this.isHasBackgroud()){
            bmp.recycle();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception from ImageView's own drawing is swallowed, so the frame is skipped instead
        // of the exception propagating.
        try{
            super.onDraw(canvas);
        }
        catch (Exception e){

        }

    }
}
