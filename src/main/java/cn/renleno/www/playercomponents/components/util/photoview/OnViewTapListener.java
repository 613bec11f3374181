package cn.renleno.www.playercomponents.components.util.photoview;

import android.view.View;

/**
 * Called with the tap coordinates when the view itself is tapped.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
