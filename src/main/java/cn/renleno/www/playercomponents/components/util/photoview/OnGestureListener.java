package cn.renleno.www.playercomponents.components.util.photoview;

/**
 * Gesture callbacks: drag offsets, fling velocities and scale about a focus point.
 */
interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
