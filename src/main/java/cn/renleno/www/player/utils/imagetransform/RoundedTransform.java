/*
 * Paints the picture through a rounded rectangle onto a new transparent bitmap of the same size.
 * The radius and margin are fixed at construction, and the key carries both so that Picasso caches
 * each setting separately.
 */
package cn.renleno.www.player.utils.imagetransform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: the picture with rounded corners of the given radius, inset by margin
 * pixels on every side.
 */
public class RoundedTransform implements Transformation {

	private final int radius;
	private final int margin;

	public RoundedTransform(int radius, int margin) {
		this.radius = radius;
		this.margin = margin;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shader keeps the picture unscaled, so the margin clips its edges rather than
		// shrinking it: a 100x80 picture with margin 5 keeps x 5 to 95 and y 5 to 75.
		canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
				radius, radius, paint);
		if (source != result) {
			source.recycle();
		}
		return result;
	}

	@Override
	public String key() {
		return "rounded(radius=" + radius + ", margin=" + margin + ")";
	}
}
