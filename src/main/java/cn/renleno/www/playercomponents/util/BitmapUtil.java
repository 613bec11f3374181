/*
 * Loads bitmaps from a URL or a file path and redraws them at a requested size. Each loader first
 * decodes only the image bounds and turns the ratio of source to target size into a sample size.
 * It then decodes the downsampled image and draws it onto a new bitmap with filtering and
 * dithering. The URL loader fits the image inside the target box and keeps its aspect ratio. The
 * path loader stretches it to exactly the requested width and height. Both methods are static
 * synchronized, so only one decode runs at a time across the class. Both return null on
 * interruption or failure.
 */
package cn.renleno.www.playercomponents.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtil {

    private static final String tag = BitmapUtil.class.getSimpleName();

    private static int getSampleSize(int dWidth, int dHeight, int sWidth, int sHeight) {
        double dw = (double) dWidth;
        double dh = (double) dHeight;
        double sw = (double) sWidth;
        double sh = (double) sHeight;

        double spw = sw / dw;
        double sph = sh / dh;

        double sampleSize = Math.max(spw, sph);

        // Takes the larger of the two shrink ratios, rounds it and subtracts 2, with a floor of 1.
        // For a 400x300 target, a 1600x1200 source gives ratio 4, so the result is 2. An 800x600
        // source gives 2, so the result is clamped to 1.
        int ss = (int) (Math.round(sampleSize) - 2);

        if (ss <= 0) {
            ss = 1;
        }

        return ss;
    }


    // 下载 by URL
    public synchronized static Bitmap getURLBitmap(String url, int width, int height) {
		Bitmap bitmap = null;

        if (Thread.currentThread().isInterrupted()==true){
            return bitmap;
        }

		InputStream is = null;

		if (url == null || url.equals(""))
			return bitmap;

		try {
			URL imageUrl = null;
            BitmapFactory.Options opt = null;

			imageUrl = new URL(url);
			opt = new BitmapFactory.Options();
			// Bounds-only pass: this decode fills outWidth and outHeight without allocating
			// pixels.
			opt.inJustDecodeBounds = true;
			is = imageUrl.openStream();
			BitmapFactory.decodeStream(is, null, opt);
			opt.inJustDecodeBounds = false;
            opt.inPreferQualityOverSpeed = true;
			opt.inDither = true;
            opt.inPurgeable = true;
			// Adds 2 back, so here the sample size is the rounded ratio itself. The 1600x1200 into
			// 400x300 case decodes at 1/4, i.e. 400x300.
			opt.inSampleSize = getSampleSize(width, height, opt.outWidth, opt.outHeight) + 2;
			
			Rect outPadding = new Rect(0, 0, opt.outWidth, opt.outHeight);
			if (is != null) {
				is.close();
				is=null;
			}
			is = imageUrl.openStream();
			Bitmap bmp = BitmapFactory.decodeStream(is, outPadding, opt);
            if (bmp == null)
                return bitmap;

			Bitmap.Config config = bmp.getConfig();
            if (config == null) {
                // getConfig can return null for some decoded formats; RGB_565 is used for the copy
                // in that case.
                config = Bitmap.Config.RGB_565;
            }

            if (bmp.getWidth() == 0 || bmp.getHeight() == 0) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                return bitmap;
            }

			double rw = (double) width / (double) bmp.getWidth();
			double rh = (double) height / (double) bmp.getHeight();
            // The smaller ratio keeps the whole image inside the box. For a 400x300 decode into
            // 200x200, rw is 0.5 and rh about 0.667, so the output is 200x150.
            double scale = Math.min(rw, rh);

			int twidth = (int) (bmp.getWidth() * scale);
            int theight = (int) (bmp.getHeight() * scale);

            // Very thin images can scale to a zero dimension, which createBitmap rejects, so null
            // is returned instead.
            if (twidth == 0 || theight == 0) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                return bitmap;
            }

			bitmap = Bitmap.createBitmap(twidth, theight, config);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, twidth, theight), paint);
			
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		} catch (Exception e) {
            // Failures go to the component logger rather than to the caller, who only sees null.
            ComponentLogWriter.getLogWriter().log(e);
		} finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {}
		}

		return bitmap;
	}

	// 下载 by PATH
	public synchronized static Bitmap getBitmap(String url, int width, int height) {
        Bitmap bitmap = null;

        if (Thread.currentThread().isInterrupted()==true){
            return bitmap;
        }

		InputStream is = null;

        File imagefile = new File(url);

        // A missing file returns null without any logging.
        if (imagefile.exists()) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(url, opt);
                opt.inJustDecodeBounds = false;
                opt.inPreferQualityOverSpeed = true;
                opt.inDither = true;
                opt.inPurgeable = true;
                // No +2 adjustment here, so the decode is up to two steps finer than in the URL
                // loader.
                opt.inSampleSize = getSampleSize(width, height, opt.outWidth, opt.outHeight);

				is = new FileInputStream(imagefile);
				Rect outPadding = new Rect(0, 0, opt.outWidth, opt.outHeight);
				Bitmap bmp = BitmapFactory.decodeStream(is, outPadding, opt);

				Bitmap.Config config = bmp.getConfig();
                if (config == null) {
                    config = Bitmap.Config.RGB_565;
                }

                // Output is exactly the requested size, so the image is stretched if the aspect
                // ratios differ.
                int twidth = width;
                int theight = height;

                bitmap = Bitmap.createBitmap(twidth, theight, config);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, twidth, theight), paint);

                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
			} catch (Throwable e) {
                e.printStackTrace();
            } finally {
				try {
                    if (is != null)
                        is.close();
                } catch (Exception e) {}
			}
		}

		return bitmap;
	}
}
