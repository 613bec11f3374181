/*
 * Puts a round "return to call" TextView over the activity's content frame. The view is created
 * and added on the first showDragCallView; later calls only make it visible again and bring it to
 * the front. Its touch listener uses the system touch slop to tell a tap from a drag. Movement
 * past the slop moves the view by changing its FrameLayout margins, clamped inside the parent.
 * Only a release without any drag fires OnDragViewClick. show mirrors the last show or hide call.
 */
package cn.renleno.www.player.widget.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A round button floating over the player screen while a call runs in the background: it can be
 * dragged anywhere, and a tap (OnDragViewClick) goes back to the call.
 */
public class DragViewCtr {

    public interface OnDragViewClick {
        void click();
    }

    /**
     * Side length in dp; at density 2 it becomes 192 px.
     */
    private static final int SIZE_DP = 96;

    private final Activity activity;
    private TextView dragView;
    private OnDragViewClick onDragViewClick;
    /**
     * Set by show and hide even while the view does not exist yet, so isShow reflects the calls,
     * not whether a view is on screen.
     */
    private boolean show;

    public DragViewCtr(Activity activity) {
        this.activity = activity;
    }

    public void setOnDragViewClick(OnDragViewClick onDragViewClick) {
        this.onDragViewClick = onDragViewClick;
    }

    public boolean isShow() {
        return show;
    }

    public void showDragCallView() {
        // The view is added only once; hiding and showing again keep the margins of its last
        // dragged position.
        if (dragView == null) {
            dragView = createView();
            int size = (int) (SIZE_DP * activity.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
            // Starts offset by half its own size from the top-left corner, e.g. 96 px at density
            // 2.
            params.leftMargin = size / 2;
            params.topMargin = size / 2;
            // The touch handler casts the view's layout params to FrameLayout.LayoutParams, so it
            // relies on the content view keeping the params passed here.
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(dragView, params);
        }
        dragView.setVisibility(View.VISIBLE);
        // Brings it back above views added to the content frame since it was created.
        dragView.bringToFront();
        show = true;
    }

    public void hideDragCallView() {
        if (dragView != null) {
            dragView.setVisibility(View.GONE);
        }
        show = false;
    }

    private TextView createView() {
        TextView view = new TextView(activity);
        view.setText("返回通话");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCC2E7D32);
        view.setBackground(background);
        // Read once per view; movement within this many pixels still counts as a tap.
        final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int startLeft;
            private int startTop;
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view moves under the finger,
                        // which would shift its local coordinates.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startLeft = params.leftMargin;
                        startTop = params.topMargin;
                        dragged = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once the slop is passed, dragged stays true for the rest of the gesture,
                        // so small moves afterwards still follow the finger.
                        if (dragged || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            dragged = true;
                            View parent = (View) v.getParent();
                            // The upper bound is the parent size minus the view size; with a 1080
                            // px parent and a 192 px view the left margin stays within 0 to 888.
                            params.leftMargin = clamp(startLeft + (int) dx, parent.getWidth() - v.getWidth());
                            params.topMargin = clamp(startTop + (int) dy, parent.getHeight() - v.getHeight());
                            v.setLayoutParams(params);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A gesture that moved past the slop at any point ends without a click.
                        if (!dragged && onDragViewClick != null) {
                            onDragViewClick.click();
                        }
                        return true;
                    default:
                        // Other actions such as cancel are not consumed and leave the drag state
                        // to the next down event.
                        return false;
                }
            }
        });
        return view;
    }

    /**
     * A negative max, which occurs when the view is larger than its parent, clamps to 0.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
