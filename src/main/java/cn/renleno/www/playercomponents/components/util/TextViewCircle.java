/*
 * A TextView that can draw a stroked circle behind its text. onDraw paints the circle centred in
 * the measured bounds before calling the normal TextView drawing, so the text lands on top. Each
 * setter stores its value and then calls invalidate and requestLayout so the next draw uses it.
 * The circle is drawn only after isShowCircle(true).
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

public class TextViewCircle extends TextView {

    private Paint borderPaint;
    /**
     * Starting width only: init copies it into borderPaint, and any later change must go through
     * setStrokeWidth to reach the paint.
     */
    private int STROKE_WIDTH = 10;
    private int borderCol = Color.RED;

    private int radius=10;
    private boolean isShowCircle=false;


    public TextViewCircle(Context context) {
        super(context);
        init();
    }

    public void init() {
        // 定义圆的画笔
        borderPaint = new Paint();
        // 将风格设为描边
        borderPaint.setStyle(Paint.Style.STROKE);
        // 设置画笔宽度
        borderPaint.setStrokeWidth(STROKE_WIDTH);
        // 设置抗锯齿
        borderPaint.setAntiAlias(true);
        // 设置风格为圆弧
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colour is applied at draw time, so setBorderColor only has to store it, while the stroke
        // width has to be pushed into the Paint by its setter.
        borderPaint.setColor(borderCol);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();


        // 首先画边框背景
        if(isShowCircle) {
            // The centre is half the measured size, e.g. a 100x40 view gives (50, 20). A stroke is
            // centred on the circle's outline, so radius 10 with stroke 10 covers 5 to 15 pixels
            // from the centre.
            canvas.drawCircle(w / 2, h / 2, radius, borderPaint);
        }

        super.onDraw(canvas);
    }

    public int getBordderColor() {
        return borderCol;
    }

    public void setBorderColor(int newColor) {
        this.borderCol = newColor;
        invalidate();
        requestLayout();
    }

    public void setStrokeWidth(int width) {
        this.STROKE_WIDTH = width;
        borderPaint.setStrokeWidth(STROKE_WIDTH);
        invalidate();
        requestLayout();
    }

    public void setCircleRadius(int radius){
        this.radius=radius;
        invalidate();
        requestLayout();
    }

    public void isShowCircle(boolean isShowCircle) {
        this.isShowCircle = isShowCircle;

        invalidate();
        requestLayout();
    }
}
