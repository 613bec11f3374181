/*
 * Draws the text as TextView does, then strokes a rectangle along the edges with one reused Paint.
 * Each setter stores its value and invalidates the view, so the next onDraw uses it. The border is
 * drawn only for a positive width, and the colour defaults to 0, which is fully transparent.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * 带边框的 TextView：沿控件四周画 strokeWidth 宽、borderColor 颜色的边框（宽度为0时不画）。
 */
public class TextViewBorder extends TextView {

    private final Paint paint = new Paint();
    private int strokeWidth = 0;
    private int borderColor = 0;

    public TextViewBorder(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokeWidth <= 0) {
            return;
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(borderColor);
        // 画笔以线中心为准，向内缩半个线宽，整条边框都落在控件里
        float half = strokeWidth / 2f;
        // For example, width 4 on a 100×50 view strokes from 2,2 to 98,48, which exactly covers
        // the outer four pixels.
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
