package cn.renleno.www.playercomponents.components.util.photoview;

/**
 * Reports each scale step with its factor and focus point.
 */
public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
