package cn.renleno.www.player.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Base64;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

/**
 * Bitmap helpers: file and Base64 decoding, rotation, image URLs of the server, and the
 * Picasso transformations that fit a picture to its view.
 */
public class BitmapUtil {

	/**
	 * The image file at path, stretched to width x height; null when the file is missing.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		return cn.renleno.www.playercomponents.util.BitmapUtil.getBitmap(path, width, height);
	}

	/**
	 * The bitmap turned by degree (clockwise). With recycle the source is recycled when a new
	 * bitmap was made.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree, boolean recycle) {
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (recycle && rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Decodes a Base64 picture (a "data:image/...;base64," prefix is allowed); null when the
	 * text is empty or holds no picture.
	 */
	public static Bitmap stringToBitmap(String string) {
		if (StringUtil.isEmpty(string)) {
			return null;
		}
		int comma = string.indexOf("base64,");
		if (comma >= 0) {
			string = string.substring(comma + "base64,".length());
		}
		try {
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The full URL of an image the server names by a relative path: webUrl and path joined by
	 * exactly one "/". A path that is already a URL stays as it is.
	 */
	public static String getImageUrl(String path, String webUrl) {
		if (path == null) {
			return null;
		}
		if (path.toLowerCase().startsWith("http") || StringUtil.isEmpty(webUrl)) {
			return path;
		}
		String base = webUrl.endsWith("/") ? webUrl.substring(0, webUrl.length() - 1) : webUrl;
		String rel = path.replace('\\', '/');
		return rel.startsWith("/") ? base + rel : base + "/" + rel;
	}

	/**
	 * Scales the picture down to the view's size (keeping its proportions), so large pictures
	 * are not held in memory at full size. A view not yet laid out leaves the picture as it is.
	 */
	public static Transformation getTransformation(final ImageView view) {
		return new Transformation() {
			@Override
			public Bitmap transform(Bitmap source) {
				int width = view.getWidth();
				int height = view.getHeight();
				if (width <= 0 || height <= 0 || (source.getWidth() <= width && source.getHeight() <= height)) {
					return source;
				}
				float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
				int w = Math.max(1, Math.round(source.getWidth() * scale));
				int h = Math.max(1, Math.round(source.getHeight() * scale));
				Bitmap result = Bitmap.createScaledBitmap(source, w, h, true);
				if (result != source) {
					source.recycle();
				}
				return result;
			}

			@Override
			public String key() {
				return "fit" + view.getWidth() + "x" + view.getHeight();
			}
		};
	}

	/**
	 * Crops the picture to the largest centred circle and scales it to the view's smaller side.
	 */
	public static Transformation getCircleTransformation(final ImageView view) {
		return new Transformation() {
			@Override
			public Bitmap transform(Bitmap source) {
				int size = Math.min(source.getWidth(), source.getHeight());
				int x = (source.getWidth() - size) / 2;
				int y = (source.getHeight() - size) / 2;
				Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
				int target = Math.min(view.getWidth(), view.getHeight());
				if (target <= 0) {
					target = size;
				}
				Bitmap result = Bitmap.createBitmap(target, target, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				if (target != size) {
					Matrix matrix = new Matrix();
					matrix.setScale((float) target / size, (float) target / size);
					shader.setLocalMatrix(matrix);
				}
				paint.setShader(shader);
				float r = target / 2f;
				canvas.drawCircle(r, r, r, paint);
				if (squared != source) {
					squared.recycle();
				}
				source.recycle();
				return result;
			}

			@Override
			public String key() {
				return "circle" + view.getWidth() + "x" + view.getHeight();
			}
		};
	}
}
