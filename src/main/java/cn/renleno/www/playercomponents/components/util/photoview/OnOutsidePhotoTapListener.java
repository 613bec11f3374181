package cn.renleno.www.playercomponents.components.util.photoview;

import android.widget.ImageView;

/**
 * Called when a tap lands outside the displayed photo bounds.
 */
public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
