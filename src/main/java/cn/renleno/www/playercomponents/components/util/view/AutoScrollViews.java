/*
 * Adds stop-at-bottom behaviour on top of AutoScrollView's scrolling. setAutoToScroll switches
 * scrolling through setScrolled, and while scrollLoop is false every scroll change checks for the
 * bottom and switches scrolling off there.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自动滚动的ScrollView（入院须知对话框）。滚动交给AutoScrollView：滚到底部停留后回到顶部重新滚动，即循环滚动；
 * 不循环时滚到底部就停下。
 */
public class AutoScrollViews extends AutoScrollView {
    private boolean scrollLoop = false;

    public AutoScrollViews(Context context) {
        super(context);
    }

    public AutoScrollViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始/停止自动滚动
     */
    public void setAutoToScroll(boolean autoToScroll) {
        setScrolled(autoToScroll);
    }

    /**
     * 滚到底部后是否回到顶部继续滚动
     */
    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The bottom is reached when the top offset plus the visible height covers the first
        // child, e.g. t 600 + height 400 >= child 1000.
        if (!scrollLoop && getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight()) {
            setScrolled(false);
        }
    }
}
