// Replaces com.devbrackets.android.exomedia.listener.OnCompletionListener (ExoMedia 4.x fork, not
// served): playback reached the end.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {

    void onCompletion();
}
