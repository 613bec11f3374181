// Replaces com.devbrackets.android.exomedia.listener.OnPreparedListener (ExoMedia 4.x fork, not
// served): the media is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {

    void onPrepared();
}
