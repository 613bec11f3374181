/*
 * Loads an image file as a bitmap of exactly the requested width and height. The file's bounds are
 * read first to pick a subsampling factor, then it is decoded at reduced size and drawn scaled
 * onto a new bitmap of the target size. It returns null if the thread is interrupted, the file
 * does not exist, or any step throws.
 */
package cn.renleno.www.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 图片管理器
 */
class ImageManager {
	
	public synchronized Bitmap getBitmap(String url, int width, int height){
		if(Thread.currentThread().isInterrupted()){
			return null;
		}
		Bitmap bitmap = null;
		File imagefile = new File(url);
		InputStream is = null;
		if(imagefile.exists()){
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Bounds-only decoding fills outWidth and outHeight without allocating pixels,
				// which is what getSampleSize needs.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(url, opt);
				opt.inJustDecodeBounds = false;
				opt.inPreferQualityOverSpeed = true;
				opt.inDither = true;
				opt.inPurgeable = true;
				opt.inSampleSize = getSampleSize(width, height, opt.outWidth,opt.outHeight);
				is = new FileInputStream(imagefile);
				Rect outPadding = new Rect(0, 0, opt.outWidth, opt.outHeight);
				Bitmap bmp = BitmapFactory.decodeStream(is, outPadding, opt);
				// If the decoded bitmap reports no config, RGB_565 is used for the output.
				Bitmap.Config config = bmp.getConfig();
				if(config == null){
					config = Bitmap.Config.RGB_565;
				}
				bitmap = Bitmap.createBitmap(width, height, config);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(true);
				canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), 
						new Rect(0, 0, width, height), paint);
				// The intermediate decoded bitmap is recycled once drawn, so only the target-size
				// copy is kept.
				if(!bmp.isRecycled()){
					bmp.recycle();
				}
			} catch (Exception e) {
				
			} finally{
				if(is != null){
					try {
						is.close();
					} catch (Exception e) {
						
					}
				}
			}	
		}
		return bitmap;
	}
	
	/**
	 * 获取图片缩放大小
	 * @param dWidth
	 * @param dHeight
	 * @param sWidth
	 * @param sHeight
	 * @return
	 */
	private int getSampleSize(int dWidth,int dHeight,int sWidth,int sHeight){
		int sample = 1;
		double dw = dWidth;
		double dh = dHeight;
		double sw = sWidth;
		double sh = sHeight;
		double spw = sw / dw;
		double sph = sh / dh;
		// Uses the larger source-to-target ratio, rounded, minus 2. Example: target 100x100 and
		// source 800x400 give ratios 8 and 4, so 8 - 2 = 6; ratios of 2 or less give 1, meaning no
		// subsampling.
		sample = (int)(Math.round(Math.max(spw, sph)) - 2);
		if(sample <= 0){
			sample = 1;
		}
		return sample;
	}
	
}
