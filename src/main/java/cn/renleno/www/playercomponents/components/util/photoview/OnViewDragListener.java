package cn.renleno.www.playercomponents.components.util.photoview;

/**
 * Reports drag distances in x and y for the view.
 */
public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
