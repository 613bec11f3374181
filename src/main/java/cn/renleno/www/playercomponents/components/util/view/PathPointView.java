/*
 * A signature pad that keeps every stroke in one Path. A touch-down starts a new sub-path at the
 * finger, each move adds a straight segment, and each event invalidates so onDraw strokes the
 * path; reset() empties it.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名控件：手指划过的轨迹画成黑色线条，reset清除。
 */
public class PathPointView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathPointView(Context context) {
        this(context, null);
    }

    public PathPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // Width is 5 pixels, not dp; round caps and joins make the short segments meet smoothly.
        paint.setStrokeWidth(5);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * 清除签名
     */
    public void reset() {
        path.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the gesture; otherwise the view would get no MOVE events after the
        // DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
