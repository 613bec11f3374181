/*
 * Shows an image file scaled to the view's size, decoding it off the calling thread. setPath
 * clears the shared bitmap field and starts a DecodeThread. That thread decodes through an
 * ImageCache backed by an ImageManager and posts message 0 to the handler. The handler reports
 * onPrepared and shows the bitmap when decoding produced one, and onPlayerError otherwise. stop
 * clears the shown drawable and interrupts the latest decode thread so it does not post its
 * result.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IWAError;
import cn.renleno.www.player.global.interfaces.IWAPrepared;
import cn.renleno.www.player.global.interfaces.IWAView;

import java.io.File;

public class WAImageView extends ImageView implements IWAView {

    private IWAPrepared iwaPrepared;

    private IWAError iwaError ;

    /**
     * 是否打开图片缓存模式
     */
    public final static boolean isOpenImageCacheModel = true;

    /**
     * Written by the decode thread and read by the handler; setPath resets it to null before each
     * decode.
     */
    public Bitmap bitmap;

    private ImageCache imagecache;

    private ImageManager imageManager;

    private DecodeThread decodeThread;

    /**
     * The handler binds to the looper of the thread that creates the view, so message 0 is handled
     * on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if(bitmap != null){
                    if(iwaPrepared != null){
                        // onPrepared runs before the bitmap is set on the view.
                        iwaPrepared.onPrepared();
                    }
                    setImageBitmap(bitmap);
                } else if(iwaError != null){
                    iwaError.onPlayerError();
                }
            }
        }
    };

    public WAImageView(Context context) {
        super(context);
    }

    @Override
    public void setPath(String path) {
        setVisibility(View.VISIBLE);
        bitmap = null;
        // Each call replaces the field, so stop can interrupt only the most recent thread; earlier
        // threads still run to completion.
        decodeThread = new DecodeThread(path);
        decodeThread.start();
    }

    @Override
    public void stop() {
        release1();
        if(decodeThread != null) {
            decodeThread.requestStop();
        }
    }

    @Override
    public void release1() {
        // Assumes the current drawable, if there is one, is a BitmapDrawable.
        BitmapDrawable db = (BitmapDrawable) getDrawable();
        if (db != null) {
            Bitmap db_bmp  = db.getBitmap();
            if (db_bmp != null) {
                setImageBitmap(null);
            }
        }
        System.gc();
    }

    @Override
    public void setIWAError(IWAError iwaError) {
        this.iwaError = iwaError;
    }

    @Override
    public void setIWAPrepared(IWAPrepared iwaPrepared) {
        this.iwaPrepared = iwaPrepared;
    }

    private Bitmap getBitmap(String path, int width, int height) {

        return getImageCache().getBitmap(path, width, height);
    }

    /**
     * 获取bitmap生成器
     */
    private ImageCache getImageCache() {
        if (imagecache == null) {
            // Created on first use and kept for later decodes, which all share the same
            // ImageManager.
            imagecache = new ImageCache(getImageManager());
        }
        return imagecache;
    }


    private ImageManager getImageManager() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }



    private class DecodeThread extends Thread{

        private String path;

        public DecodeThread(String path) {
            this.path = path;
        }

        /**
         * The thread checks the interrupt flag only after decoding, so an interrupted decode still
         * runs but skips posting its result.
         */
        public synchronized void requestStop() {
            interrupt();
        }

        @Override
        public void run(){
            try {

                // The missing-file check and its error callback run on this thread, not on the
                // handler's thread.
                if (bitmap == null) {
                    String src = path;
                    File file = new File(src);
                    if (!file.exists()) {
                        if(iwaError != null){
                            iwaError.onPlayerError();
                        }
                    } else {
                        // For MATCH_PARENT the measured size is used instead, which is 0
                        // before the first layout pass.
                        if (ViewGroup.LayoutParams.MATCH_PARENT == getLayoutParams().width || ViewGroup.LayoutParams.MATCH_PARENT == getLayoutParams().height) {
                            bitmap = getBitmap(src, getMeasuredWidth(), getMeasuredHeight());
                        } else {
                            bitmap = getBitmap(src, getLayoutParams().width, getLayoutParams().height);
                        }
                        if(this.isInterrupted()){
                            return;
                        }
                        handler.sendEmptyMessage(0);
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                // Posting after a failure lets the handler report an error when no bitmap was
                // produced.
                handler.sendEmptyMessage(0);
            }
        }
    }
}
