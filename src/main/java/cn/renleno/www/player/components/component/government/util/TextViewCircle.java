/*
 * Text view that can draw a ring centered behind its text, red and 10 pixels wide with a 10 pixel
 * radius by default. Each setter stores its value and requests a redraw and a relayout. onDraw
 * reapplies the color on every pass.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;

public class TextViewCircle extends AppCompatTextView {

    private int STROKE_WIDTH = 10;
    private Paint borderPaint;
    private int borderCol = Color.RED;
    private int radius = 10;
    private boolean isShowCircle = false;

    /**
     * Only a Context constructor is declared, so instances are created in code.
     */
    public TextViewCircle(Context context) {
        super(context);
        this.init();
    }

    public void init(){
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(STROKE_WIDTH);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderPaint.setColor(borderCol);
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();
        if (isShowCircle) {
            // The center is half the measured size, so a 100 by 40 view gets its ring at (50, 20).
            // The ring is drawn before super.onDraw so the text lies on top of it.
            canvas.drawCircle(w/2, h/2, radius, borderPaint);
        }
        super.onDraw(canvas);
    }

    public int getBordderColor(){
        return borderCol;
    }

    public void setBorderColor(int newColor){
        borderCol = newColor;
        this.invalidate();
        this.requestLayout();
    }

    public void setStrokeWidth(int width){
        STROKE_WIDTH = width;
        borderPaint.setStrokeWidth(STROKE_WIDTH);
        this.invalidate();
        this.requestLayout();
    }

    public void setCircleRadius(int radius){
        this.radius = radius;
        this.invalidate();
        this.requestLayout();
    }

    public void isShowCircle(boolean isShowCircle){
        this.isShowCircle = isShowCircle;
        this.invalidate();
        this.requestLayout();
    }
}
