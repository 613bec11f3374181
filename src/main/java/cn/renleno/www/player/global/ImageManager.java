/*
 * Loads images from a local file path or a URL and draws them into new Bitmaps of a requested
 * size. getBitmap and getURLBitmap first decode only the image bounds, then pass the source and
 * target sizes to getSampleSize2 to get a subsampling factor. They decode again with that factor
 * and draw the reduced image onto a fresh Bitmap through an anti-aliased, filtered Paint.
 * getBitmap4 skips the sampling step. The file loaders stretch to exactly width×height, while the
 * URL loader keeps the aspect ratio. Every public method locks the same instance monitor, so calls
 * on one instance run one at a time, and exceptions are logged rather than thrown.
 */
package cn.renleno.www.player.global;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片加载管理类。<br/>
 * 从本地文件或网络地址读取图片，并绘制为指定尺寸的Bitmap。
 */
class ImageManager {
	/**
	 * Decodes the file at full resolution, with no subsampling, and stretches it onto a new
	 * width×height bitmap using the source's config. Returns null when the file does not exist or
	 * decoding fails.
	 */
	public synchronized Bitmap getBitmap4(String path, int width, int height) {
		Bitmap bitmap = null;
		File f = new File(path);
		if (f.exists()) {
			try {
				Bitmap tmp = BitmapFactory.decodeFile(path);

				bitmap = Bitmap.createBitmap(width, height, tmp.getConfig());
				Canvas canvas = new Canvas(bitmap);

				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);

				canvas.drawBitmap(tmp, new Rect(0, 0, tmp.getWidth(), tmp.getHeight()), new Rect(0, 0, width, height),
						paint);

				// The full-size source is recycled once drawn, since only the scaled copy is
				// returned.
				tmp.recycle();

				System.gc();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}

		return bitmap;
	}

	/**
	 * Fits the image behind a URL inside width×height while keeping its aspect ratio, so one side
	 * of the result can be smaller than requested. Returns null at once if the calling thread is
	 * interrupted or the path is null or empty.
	 */
	public Bitmap getURLBitmap(String path, int width, int height) {
		synchronized (this) {
			// 优先处理线程中断情况
			if (Thread.currentThread().isInterrupted()) {
				return null;
			}
			Bitmap imgBitmap = null;

			if (path != null && !path.equals("")) {
				URL url;
				InputStream istream = null;
				try {
					url = new URL(path);
					// 计算压缩率
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					istream = url.openStream();
					BitmapFactory.decodeStream(istream, null, opt);
					opt.inJustDecodeBounds = false;
					opt.inPreferQualityOverSpeed = true;
					opt.inDither = true;
					opt.inPurgeable = true;
					// The +2 cancels the -2 inside getSampleSize2, so the factor is the rounded
					// larger source-to-target ratio, but never below 3. For example, a 2000×1200
					// image for 400×300 gives 5-2=3 and then 3+2=5.
					opt.inSampleSize=getSampleSize2(width,height,opt.outWidth,opt.outHeight)+2;
					Rect outPadding = new Rect(0, 0, opt.outWidth, opt.outHeight);
					// 读取图片
					if (istream != null) {
						istream.close();
						istream = null;
					}
					// The first stream was consumed by the bounds-only decode, so it is closed and
					// the URL is opened again for the real decode.
					istream = url.openStream();
					Bitmap temp = BitmapFactory.decodeStream(istream, outPadding, opt);
					// 按比例缩放到指定尺寸内
					if (temp != null) {

						Bitmap.Config config = temp.getConfig();

						// getConfig can report null for some decoded formats, so RGB_565 is used
						// then and createBitmap always gets a config.
						config = config == null ? Bitmap.Config.RGB_565 : config;

						if (temp.getWidth() != 0 && temp.getHeight() != 0) {
							// Scales by the smaller of the two ratios so both sides fit. A
							// 1000×500 decode into 400×300 gives 0.4 and 0.6, so 0.4 is used and
							// the result is 400×200.
							double dws = (double) width / (double) temp.getWidth();
							double dhs = (double) height / (double) temp.getHeight();
							double ds = Math.min(dws, dhs);
							int dwitdh = (int) (temp.getWidth() * ds);
							int dheight = (int) (temp.getHeight() * ds);

							// Truncation to int can give 0 for a very thin image or a tiny target.
							// Then no bitmap is made and null is returned, and the finally block
							// still closes the stream.
							if (dwitdh != 0 && dheight != 0) {
								imgBitmap = Bitmap.createBitmap(dwitdh, dheight,
										config);

								Canvas canvas = new Canvas(imgBitmap);

								Paint paint = new Paint();
								paint.setAntiAlias(true);
								paint.setFilterBitmap(true);
								paint.setDither(true);

								canvas.drawBitmap(temp,
										new Rect(0, 0, temp.getWidth(), temp.getHeight()),
										new Rect(0, 0, dwitdh, dheight), paint);

								if (!temp.isRecycled()) {
									temp.recycle();
								}
							} else {
								if (!temp.isRecycled()) {
									temp.recycle();
								}
								return null;
							}
						} else {
							// A decode with zero width or height is recycled and imgBitmap stays
							// null.
							if (!temp.isRecycled()) {
								temp.recycle();
							}
						}
					} else {
						return null;
					}
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				} finally {
					if (istream != null) {
						try {
							istream.close();
						} catch (Exception e) {
						}
					}
				}
			}
			return imgBitmap;
		}
	}

	/**
	 * 根据本地文件路径读取图片，并绘制为指定宽高的Bitmap
	 * 
	 * @param path
	 * @return
	 */
	public synchronized Bitmap getBitmap(String path, int width, int height) {
		// 优先处理线程中断情况
		if (Thread.currentThread().isInterrupted()) {
			return null;
		}
		Bitmap bitmap = null;
		File f = new File(path);

		FileInputStream fis = null;
		if (f.exists()) {
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// This first pass only fills opt.outWidth and outHeight, so tmp is not used as an
				// image here; the second decode replaces it.
				opt.inJustDecodeBounds = true;
				Bitmap tmp = BitmapFactory.decodeFile(path, opt);
				opt.inJustDecodeBounds = false;
				opt.inPreferQualityOverSpeed = true;
				opt.inDither = true;
				opt.inPurgeable = true;
				// Unlike getURLBitmap, the factor is used without +2, so a 2000×1200 file for
				// 400×300 is decoded with 3.
				opt.inSampleSize = getSampleSize2(width, height, opt.outWidth, opt.outHeight);
				fis = new FileInputStream(f);
				Rect outPadding = new Rect(0, 0, opt.outWidth, opt.outHeight);
				tmp = BitmapFactory.decodeStream(fis, outPadding, opt);
				Bitmap.Config config = tmp.getConfig();
				config = config == null ? Bitmap.Config.RGB_565 : config;
				// The result is exactly width×height, stretching the decoded image without keeping
				// its aspect ratio.
				bitmap = Bitmap.createBitmap(width, height, config);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(true);
				canvas.drawBitmap(tmp, new Rect(0, 0, tmp.getWidth(), tmp.getHeight()), new Rect(0, 0, width, height),
						paint);
				if (!tmp.isRecycled()) {
					tmp.recycle();
					tmp = null;
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * 得到两张图片的压缩率(根据尽可能完全显示的原则)
	 * 
	 * @param dWidth
	 * @param dHeight
	 * @param sWidth
	 * @param sHeight
	 * @return
	 */
	private int getSampleSize2(int dWidth, int dHeight, int sWidth, int sHeight) {
		int sampleSize = 1;
		// 得到图像的宽度和长度比
		double scaleW = Double.valueOf(sWidth / (double) dWidth).doubleValue();
		double scaleH = Double.valueOf(sHeight / (double) dHeight).doubleValue();
		// Rounds the larger ratio and subtracts 2. A 2000×1200 source for 400×300 gives max(5.0,
		// 4.0)=5 and so 3, while a larger ratio of at most 2.5 ends at 1.
		sampleSize = (int) (Math.round(Math.max(scaleW, scaleH)) - 2L);

		// Also covers a zero target size: the ratio becomes infinite or NaN, and the long-to-int
		// cast then leaves a non-positive value, so the result is 1.
		if (sampleSize <= 0) {
			sampleSize = 1;
		}

		return sampleSize;
	}
}
