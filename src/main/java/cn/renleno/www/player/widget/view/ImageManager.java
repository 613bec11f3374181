/*
 * Loads an image file from a local path into a new bitmap of exactly w × h pixels. It first reads
 * only the image bounds, then picks a sample size and decodes a reduced copy. That copy is drawn,
 * stretched, onto the target bitmap and then recycled. The method returns null if the thread is
 * interrupted, the file does not exist, or decoding fails early. getBitmap is synchronized, so one
 * instance decodes one image at a time.
 */
package cn.renleno.www.player.widget.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class ImageManager {

    public synchronized Bitmap getBitmap(String url, int w, int h) {
        // Returns null without clearing the interrupt flag.
        if (Thread.currentThread().isInterrupted()) {
            return null;
        }
        Bitmap bitmap = null;
        File imagefile = new File(url);
        InputStream is = null;
        if (imagefile.exists()) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // 解码一个方案来评估大小
                opt.inJustDecodeBounds = true;

                // With inJustDecodeBounds set, only outWidth and outHeight are filled in; no
                // pixels are allocated.
                BitmapFactory.decodeFile(url, opt);
                // 设置再解码
                opt.inJustDecodeBounds = false;

                opt.inPreferQualityOverSpeed = true;
                opt.inDither = true;
                opt.inPurgeable = true;
                // 计算解码的大小
                opt.inSampleSize = getSampleSize2(w, h, opt.outWidth, opt.outHeight);
                is = new FileInputStream(imagefile);

                Rect outPadding = new Rect(0, 0, opt.outWidth, opt.outHeight);
                Bitmap bmp = null;

                bmp = BitmapFactory.decodeStream(is, outPadding, opt);
                // getConfig can be null for some formats; RGB_565 is used for the output in that
                // case.
                Bitmap.Config config = bmp.getConfig();

                if (config == null) {
                    config = Bitmap.Config.RGB_565;
                }

                // 设置缩放
                bitmap = Bitmap.createBitmap(w, h, config);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);

                // The whole source is drawn into the whole w × h rectangle, so the aspect ratio is
                // not kept.
                canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                        new Rect(0, 0, w, h), paint);

                // Only the scaled copy is returned, so the intermediate decode is recycled at
                // once.
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            } catch (Exception e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * 計算圖片縮放比例
     *
     * @param dWidth  現在要顯示圖片的寬
     * @param dHeight 現在要顯示圖片的高
     * @param sWidth  圖片原始寬度
     * @param sHeight 圖片原始高度
     */
    private int getSampleSize2(int dWidth, int dHeight, int sWidth, int sHeight) {
        int sampleSize = 1;

        double sw = 1;
        double sh = 1;
        //计算原图与要显示的图的压缩比例
        double spw = 1;
        double sph = 1;

        sw = sWidth;
        sh = sHeight;
        // Scale ratio of the source to the target on each axis.
        spw = sw / dWidth;
        sph = sh / dHeight;

        //取较大的压缩比例
        sampleSize = (int) (Math.round(Math.max(spw, sph)) - 2);

        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        return sampleSize;
    }

}
