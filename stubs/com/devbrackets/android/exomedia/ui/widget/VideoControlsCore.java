// Replaces com.devbrackets.android.exomedia.ui.widget.VideoControlsCore (ExoMedia 4.x fork, not
// served): the controls a VideoView carries.
package com.devbrackets.android.exomedia.ui.widget;

public interface VideoControlsCore {
}
