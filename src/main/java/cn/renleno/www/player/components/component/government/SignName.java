package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.player.global.BaseElementView;

// 签名组件：互动签名，手指在区域内书写，show() 清空后显示
public class SignName extends BaseElementView {

    private State state = State.NONE;
    private final SignView signView;

    public SignName(Context context) {
        super(context);
        signView = new SignView(context);
        addView(signView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 清空已写的签名并显示组件
     */
    public void show() {
        signView.clear();
        setVisibility(VISIBLE);
    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        this.state = State.PLAYING;
    }

    @Override
    public void pause() {
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.state = State.STOPED;
    }

    @Override
    public void release() {
        signView.clear();
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * 书写区：按下、移动的轨迹连成线
     */
    private static class SignView extends View {

        private final Path path = new Path();
        private final Paint paint = new Paint();

        SignView(Context context) {
            super(context);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6);
        }

        void clear() {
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
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }
    }
}
