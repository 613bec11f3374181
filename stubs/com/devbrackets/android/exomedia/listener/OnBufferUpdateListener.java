// Replaces com.devbrackets.android.exomedia.listener.OnBufferUpdateListener (ExoMedia 4.x fork, not
// served): how much of the media is buffered, in percent.
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {

    void onBufferingUpdate(int percent);
}
