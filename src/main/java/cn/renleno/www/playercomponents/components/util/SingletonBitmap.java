/*
 * Background thread that downloads one image with Picasso and saves it to the gallery through
 * ImageSaveUtils. setData must be called before start() so that run sees the url, context, title
 * and file name. Any exception from the download or the save is only printed.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;

import cn.renleno.www.playercomponents.util.ImageSaveUtils;

import com.squareup.picasso.Picasso;

/**
 * 线程下载资讯的封面图片并保存到相册
 */

class SingletonBitmap extends Thread{

    private String title;
    private String url;
    private Context context;
    private String imageName;

    public SingletonBitmap() {
        super("StudentNewsDetailWebView.SingletonBitmap");
    }


    public synchronized void setData(String url,Context context,String title,String imageName) {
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
            // Picasso's get() blocks until the image has loaded, which is why it runs on this
            // thread.
            Bitmap bitmap = Picasso.get()
                    .load(url)
                    .get();
            ImageSaveUtils.saveImageToGallery(context,bitmap,title,imageName);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


}
