/*
 * Sets per-item offsets from one pixel value: each item's bottom offset is the gap to the next
 * item, and only adapter position 0 gets a top offset.
 */
package cn.renleno.www.playercomponents.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目间距：每个条目左、右、下留 space，第一个条目上方也留 space
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Offset in pixels, applied as given.
     */
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // 只给第一个条目加上边距，避免条目之间出现双倍间距
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
