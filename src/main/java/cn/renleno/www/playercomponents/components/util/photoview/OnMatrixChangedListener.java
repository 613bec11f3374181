package cn.renleno.www.playercomponents.components.util.photoview;

import android.graphics.RectF;

/**
 * Notified with the displayed rectangle whenever the matrix changes.
 */
public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
