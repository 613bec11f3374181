/*
 * Sets a ShadowDrawable as a view's background and widens the view's padding by the shadow's room
 * on every side. The drawable insets its rounded shape by the same offset from its bounds, so the
 * shadow drawn by the paint's shadow layer falls into that margin. Both take the offset from
 * ShadowProperty.getShadowOffset, which keeps the padding and the inset equal.
 */
package com.renleno.shadowhelper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a background that fills it with a colour (rounded by rx/ry) and casts the
 * configured shadow behind that shape. The view's padding grows by the shadow's room so that its
 * content stays inside the shape.
 */
public class ShadowViewHelper {

    public static void bindShadowHelper(ShadowProperty shadowProperty, View view) {
        // Defaults to a white shape with square corners.
        bindShadowHelper(shadowProperty, view, Color.WHITE, 0, 0);
    }

    public static void bindShadowHelper(ShadowProperty shadowProperty, View view, int color) {
        bindShadowHelper(shadowProperty, view, color, 0, 0);
    }

    public static void bindShadowHelper(ShadowProperty shadowProperty, View view, int color, int rx, int ry) {
        // E.g. radius 8, dx 0 and dy 4 give 12: the shape is inset 12 px and each padding grows by
        // 12.
        int offset = shadowProperty.getShadowOffset();
        // Paint shadows on shapes need software drawing on older devices.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new ShadowDrawable(shadowProperty, color, rx, ry));
        // Adds to the existing padding, so each further call on the same view grows it again.
        view.setPadding(view.getPaddingLeft() + offset, view.getPaddingTop() + offset,
                view.getPaddingRight() + offset, view.getPaddingBottom() + offset);
    }

    private static class ShadowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF shape = new RectF();
        private final int offset;
        private final int rx;
        private final int ry;

        ShadowDrawable(ShadowProperty shadowProperty, int color, int rx, int ry) {
            this.offset = shadowProperty.getShadowOffset();
            this.rx = rx;
            this.ry = ry;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            // The radius is raised to at least 1, since a radius of 0 clears the paint's shadow
            // layer.
            paint.setShadowLayer(Math.max(shadowProperty.getShadowRadius(), 1), shadowProperty.getShadowDx(),
                    shadowProperty.getShadowDy(), shadowProperty.getShadowColor());
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Recomputed whenever the view resizes its background, keeping the offset margin on
            // all four sides.
            shape.set(bounds.left + offset, bounds.top + offset, bounds.right - offset, bounds.bottom - offset);
        }

        @Override
        public void draw(Canvas canvas) {
            // Fills the inset shape, and the shadow layer paints a blurred, offset copy behind it.
            canvas.drawRoundRect(shape, rx, ry, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Translucent because the margin around the shape and the rounded corners are
            // transparent apart from the shadow.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
