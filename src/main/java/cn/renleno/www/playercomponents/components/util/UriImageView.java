/*
 * Plays a timed slideshow of images whose URIs and durations come from an Element's item list, and
 * keeps the decoded bitmaps on disk between runs. setElement parses the items and reloads any PNGs
 * saved by an earlier release. play then shows the current slide, reports it to the PictureUri,
 * schedules itself again through the Handler after that slide's duration, and has Glide fetch the
 * next slide in the background. Bitmaps live in bitmapList, indexed like uris and delayTime. stop
 * and pause cancel the pending step, and release cancels it and rewrites the disk cache.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.PictureUri;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class UriImageView extends ImageView {


    /**
     * Base directory of the disk cache. It is static, so parseElement on any instance replaces it
     * for every instance.
     */
    private static String path = "/resource/opt/resources";

    /**
     * uris and delayTime are indexed by item position and have 50 fixed slots each. delayTime
     * holds milliseconds.
     */
    private String[] uris = new String[50];

    private long[] delayTime = new long[50];
    /**
     * Index of the slide that play shows next. It wraps to 0 after num - 1.
     */
    private int mark = 0;
    private static final int PLAYING = 1;
    private int num = 0;
    private Context context;
    private List<Bitmap> bitmapList;
    private String deviceid;
    private Element element;
    private int height;
    private int width;
    /**
     * Static counter that gives each instance its own cache subdirectory number. release sets it
     * back to 0.
     */
    private static int PictureUriNum=0;
    private int  PictureUriMark;
    private boolean isfirst = true;



    private Bitmap bitmap;
    private PictureUri pictureUri;


    private Handler handler;

    public UriImageView(Context context, PictureUri pictureUri) {
        super(context);
        this.context = context;
        this.pictureUri=pictureUri;
        // For example, the third view created since the last reset gets PictureUriMark 2 and
        // caches under UriImage/2/.
        PictureUriMark=PictureUriNum++;


        this.setScaleType(ScaleType.FIT_CENTER);



        // The Handler drives the loop: each PLAYING message runs play, and play posts the next
        // message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PLAYING:
                        play();
                        break;
                }
            }
        };

    }




    public void play() {
        // With no items, nothing is shown and no message is posted, so the loop never starts.
        if (num > 0) {
            if (isfirst==true){
                // On the first call only, the parent FrameLayout's layout size becomes the Glide
                // target size. Values of 0 or below, such as the negative MATCH_PARENT and
                // WRAP_CONTENT, or values above 4096 fall back to the screen size.
                FrameLayout frame = (FrameLayout) getParent();
                height= frame.getLayoutParams().height;
                width=frame.getLayoutParams().width;
                if(height<=0||width<=0||height>4096||width>4096){

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int w_screen = dm.widthPixels;
                    int h_screen = dm.heightPixels;
                    width=w_screen;
                    height=h_screen;
                }
                // The first slide is loaded with the display flag so it appears as soon as Glide
                // delivers it, because show may still find its slot empty.
                down(mark,isfirst);
            }
            show();
            // Status is reported for the item at mark before mark advances.
            pictureUri.setCusPlayStatus(element.getElementData().getItems(), element.getElementData().getItems().get(mark).get("id"));
            handler.removeMessages(PLAYING);
            // The next step fires after this slide's duration, e.g. len "5" gives 5000 ms.
            // Removing any queued message first leaves a single pending step.
            handler.sendEmptyMessageDelayed(PLAYING, delayTime[mark]);
            // For example, with num 3 and mark 2, mark becomes 3 and wraps to 0.
            mark++;
            if (mark >= num) {
                mark = 0;
            }
            // Prefetches the slide for the next step so that its bitmap is usually in bitmapList
            // when show runs.
            down(mark);
            isfirst=false;
        }
    }

    /**
     * Loads one URI into bitmapList at index, scaled to the width-by-height target. It skips
     * Glide's memory and disk caches, so each call fetches the image again. The view itself is not
     * updated.
     */
    private void down(int index){
        try {
            Glide.with(context)
                    .load(uris[index])
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            try {
                                bitmapList.set(index, resource);
                            } catch (Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                            }
                        }
                    });
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }



    /**
     * Same load as down(int), but when first is true the bitmap is also set on the view when it
     * arrives.
     */
    private void down(int index,boolean first){
        try {

            Glide.with(context)
                    .load(uris[index])
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            try {
                                bitmapList.set(index, resource);
                                if(first) {
                                    UriImageView.this.setImageBitmap(bitmapList.get(index));
                                }
                            } catch (Exception e) {
                                ComponentLogWriter.getLogWriter().log(e);
                            }
                        }
                    });

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }




    /**
     * An empty slot leaves the previous image on screen.
     */
    private void show() {
        if(bitmapList !=null&&bitmapList.size()!=0) {
            if (bitmapList.get(mark) != null) {
                this.setImageBitmap(bitmapList.get(mark));
            }
        }
    }


    public void prepare() {

    }


    /**
     * bitmapList is recreated empty so parseElement can append one null per item. The slots are
     * then filled from the saved PNGs.
     */
    public void setElement(Element element) {
        this.element = element;

        bitmapList=new ArrayList<Bitmap>();
        mark = 0;
        parseElement();
        if (num>0) {

            // This runs after parseElement has set path, so the saved files are looked up under
            // the current provider's prefix.
            getAllSdBitmap();

        }

    }


    public void stop() {
        handler.removeMessages(PLAYING);
    }


    public void pause() {
        handler.removeMessages(PLAYING);
    }


    private void parseElement() {
        //此处从element中迭代取出elementdata中的items内容，并赋值给与uris个数相同的成员数字
        deviceid = getUsId();

        List<ItemData> list = element.getElementData().getItems();


        num = list.size();
        for (int i = 0; i < num; i++) {
            String url = list.get(i).get("url");
            // len is in seconds and is turned into ms. A missing or non-numeric len makes
            // Long.parseLong throw out of setElement.
            delayTime[i] = Long.parseLong(list.get(i).get("len")) * 1000;
            if (url != null) {
                // The {deviceid} placeholder is replaced with the id returned by getUsId.
                if (url.contains("{deviceid}")) {
                    url = url.replace("{deviceid}", deviceid);
                }
                // A null url leaves whatever uris[i] held before.
                uris[i] = new String(url.toString());
            }
            // Adding one null slot per item keeps bitmapList.size() equal to num.
            bitmapList.add(null);
        }

        path = element.getDataProvider().getFilePrefix();

    }

    public void release() {
        // Resetting the static counter makes views created afterwards number their cache
        // directories from 0 again.
        PictureUriNum=0;
        handler.removeMessages(PLAYING);
        //先删除旧的缓存图片文件，再保存当前加载的图片
        if(num>0) {

            // The directory is emptied before writing, so a slot that is null now leaves no older
            // PNG behind.
            removeAllsdBitmap();
            putAllSdBitmap();

        }
    }


    //把当前视图的绘制缓存画到给定画布上对应的位置
    public void doDraw(Canvas canvas) {

        // The drawing cache is enabled only for this copy and is disabled again at the end.
        this.setDrawingCacheEnabled(true);
        this.bitmap = this.getDrawingCache();

        if (bitmap != null) {


            FrameLayout frame = (FrameLayout) getParent();
            ViewGroup.LayoutParams params = frame.getLayoutParams();
            int[] location = new int[2];
            this.getLocationInWindow(location);

            // The destination is the view's position in the window, sized by the parent's layout
            // params width and height, so the cache bitmap is stretched to fit that box.
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Paint paint= new Paint();
            canvas.drawBitmap(bitmap,srcRect,destRect ,paint);
        }

        this.setDrawingCacheEnabled(false);
    }

    /**
     * Deletes only the plain files in this view's cache directory. Subdirectories stay.
     */
    private void removeAllsdBitmap() {
        File dirfile = getAdFilePrefix();


        if (dirfile != null&&dirfile.exists()&&dirfile.isDirectory()) {

            for (File file : dirfile.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                }
            }

        }

    }
    private void getAllSdBitmap() {
        for(int i=0;i<bitmapList.size();i++){
            // Slot i reads uriPicture<i>.png, and a missing file leaves the slot null.
            bitmapList.set(i,getSdBitmap("uriPicture"+i));
        }
    }


    private Bitmap getSdBitmap(String bitmapName) {
        Bitmap sdBitmap = null;
        File file = new File(getAdFilePrefix(), bitmapName + ".png");
        if (file.exists()) {
            try {
                BitmapFactory.Options options1 = new BitmapFactory.Options();
                options1.inSampleSize = 1;
                // If the full-size decode runs out of memory, the file is decoded again with
                // inSampleSize 2, which halves width and height (a quarter of the pixels). If that
                // also fails, null is returned.
                sdBitmap = BitmapFactory.decodeFile(file.toString(), options1);
            } catch (OutOfMemoryError e) {
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = 2;
                try {
                    sdBitmap = BitmapFactory.decodeFile(file.toString(), options2);
                } catch (OutOfMemoryError  e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        return sdBitmap;
    }








    private void putAllSdBitmap() {

            for(int i=0;i<bitmapList.size();i++){

                Bitmap bmp=bitmapList.get(i);

                // Files are named by slot index, matching what getAllSdBitmap reads.
                putSdBitmap(bmp,"uriPicture"+i);

            }

    }



    private void putSdBitmap(Bitmap sdBitmap,String bitmapName) {

        // Null slots, which were never loaded, are skipped.
        if (sdBitmap != null) {
            File file = new File(getAdFilePrefix(), bitmapName + ".png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect.
                sdBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }














    private File getAdFilePrefix() {


        // For example, PictureUriMark 2 gives path + /UriImage/2/. The directory is created if it
        // is missing.
        String sdCardDir =path+ "/UriImage/"+PictureUriMark+"/";

        //得到一个文件夹
        File dirFile = new File(sdCardDir);

        //如果这个文件夹不存在
        if (!dirFile.exists()) {
            //创建这个文件夹
            dirFile.mkdirs();

        }
        return dirFile;
    }


    private String getUsId() {

        String CONTENT_URI = "content://cn.renleno.provider.SWProvider";

        // Asks a content provider for the device id through its call method. The value comes back
        // in the Bundle under "result".
        Bundle result = context.getContentResolver().call(Uri.parse(CONTENT_URI), "getDeviceId", "cpuid", null);
        return result.getString("result");
    }


    /**
     * Like putAllSdBitmap and getAllSdBitmap, but names each file by the MD5 of its URI instead of
     * by slot index.
     */
    private void putAllSdBitmap2() {

        for(int i=0;i<bitmapList.size();i++){

            Bitmap bmp=bitmapList.get(i);

            putSdBitmap(bmp,getMd5(uris[i]));

        }

    }

    private void getAllSdBitmap2() {
        for(int i=0;i<bitmapList.size();i++){
            bitmapList.set(i,getSdBitmap(getMd5(uris[i])));
        }
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits, or null if hashing throws.
     */
    public static String getMd5(String data) {
        StringBuffer buf = new StringBuffer("");
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data.getBytes("UTF-8"));  //update处理
            byte[] bits = md.digest();
            for (int i = 0; i < bits.length; i++) {
                int a = bits[i];
                if (a < 0)
                    a += 256;  // 由于是byte是有符号数字，因此当它是负数的时候，加上256是它的无符号值（声明为int）
                if (a < 16)
                    buf.append("0");  // 不够两位，前面补个“0”
                // For example, byte -1 becomes 255 and appends ff, while byte 10 appends 0 and
                // then a, giving 0a.
                buf.append(Integer.toHexString(a));
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            return null;
        }
        return buf.toString();
    }




}
