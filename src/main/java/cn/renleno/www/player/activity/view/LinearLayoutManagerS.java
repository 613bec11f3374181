package cn.renleno.www.player.activity.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * A LinearLayoutManager whose smooth scrolling can be slowed down (setSpeedSlow), so a list
 * moved by the remote keys is easy to follow.
 */
public class LinearLayoutManagerS extends LinearLayoutManager {

    /** Milliseconds a smooth scroll takes per inch; the default scroller uses 25. */
    private float millisecondsPerInch = 25f;

    public LinearLayoutManagerS(Context context) {
        super(context);
    }

    /**
     * Makes smooth scrolls four times slower than normal.
     */
    public void setSpeedSlow() {
        millisecondsPerInch = 100f;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
