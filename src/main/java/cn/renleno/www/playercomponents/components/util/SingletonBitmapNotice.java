/*
 * Background thread that downloads one notice image with Picasso and saves it to the gallery
 * through ImageSaveUtils. setData must be called before start(). Only IOException is caught and
 * printed, so any other exception ends the thread unhandled.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;

import cn.renleno.www.playercomponents.util.ImageSaveUtils;

import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * 线程下载封面图片并保存到相册
 */

class SingletonBitmapNotice extends Thread{

    private String title;
    private String url;
    private Context context;
    private String imageName;

    public SingletonBitmapNotice() {
        super("StudentNoticeDetailWebView.SingletonBitmap");
    }


    public synchronized void setData(String url, Context context, String title, String imageName) {
        this.url = url;
        this.context = context;
        this.title = title;
        this.imageName = imageName;
    }

    public synchronized void requestStop() {
        interrupt();
    }

    @Override
    public void run() {
        try {
            // A blocking load, run on this thread rather than the caller's.
            Bitmap bitmap = Picasso.get()
                    .load(url)
                    .get();
            ImageSaveUtils.saveImageToGallery(context,bitmap,title,imageName);

        } catch (IOException e) {
            e.printStackTrace();

        }
    }



}
