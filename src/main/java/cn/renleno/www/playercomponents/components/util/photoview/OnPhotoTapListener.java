package cn.renleno.www.playercomponents.components.util.photoview;

import android.widget.ImageView;

/**
 * Called with the tap position when a tap lands on the photo.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
