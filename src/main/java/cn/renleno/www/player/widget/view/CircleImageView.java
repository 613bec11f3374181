/*
 * Draws the image clipped to a circle centred in the view, then an optional ring over it. The
 * radius is half the smaller padded side. When borderOverlay is false the clip circle shrinks by
 * borderWidth so the ring sits outside the picture; otherwise the ring covers the picture's edge.
 * Each setter stores its value and invalidates, so the next onDraw uses it.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片裁成控件内最大的圆，外加 borderWidth 宽、borderColor 颜色的圆边。
 * borderOverlay 为 true 时边框压在图片上，否则图片缩在边框里面。
 */
public class CircleImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private int borderWidth = 0;
    private int borderColor = Color.BLACK;
    private boolean borderOverlay = false;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // CENTER_CROP fills the whole clip circle with the image, without empty bands.
        setScaleType(ScaleType.CENTER_CROP);
        // Stroke style makes drawCircle paint only the ring, not a filled disc.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        this.borderOverlay = borderOverlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre uses the full size, so uneven padding changes the radius but not the centre.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        // Example: a 200x100 view with 10 px padding gives radius min(180, 80) / 2 = 40; with
        // borderWidth 6 and no overlay the image radius is 34.
        float imageRadius = borderOverlay ? radius : radius - borderWidth;
        canvas.save();
        clipPath.reset();
        // A border wider than the radius gives a clip of radius 0, so no image is drawn rather
        // than a negative circle.
        clipPath.addCircle(cx, cy, Math.max(imageRadius, 0), Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restored before the ring is drawn so the ring is not cut by the image clip.
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so radius minus half the width keeps it inside the
            // view; with radius 40 and width 6 the ring spans 34 to 40.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
