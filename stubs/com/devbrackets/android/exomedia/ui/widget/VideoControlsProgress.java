// Replaces com.devbrackets.android.exomedia.ui.widget.VideoControlsProgress (ExoMedia 4.x fork,
// not served): controls with a loading indicator shown while the video buffers.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.wang.avi.AVLoadingIndicatorView;

public abstract class VideoControlsProgress extends FrameLayout implements VideoControlsCore {

    private final AVLoadingIndicatorView loadingImage;

    protected VideoControlsProgress(Context context) {
        super(context);
        loadingImage = new AVLoadingIndicatorView(context);
        loadingImage.setVisibility(GONE);
        addView(loadingImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public AVLoadingIndicatorView getExoMediaControlsVideoLoadingImage() {
        return loadingImage;
    }
}
