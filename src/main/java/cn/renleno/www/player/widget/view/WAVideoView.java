/*
 * Adapts an ExoMedia VideoView to the IWAView interface that the image view also implements.
 * setPath loads a path. The prepared listener starts playback and reports it, and ExoPlayer errors
 * are forwarded through an analytics listener. stop and release1 map onto the player's own
 * teardown calls, and a preview drawable is set at construction.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.text.TextUtils;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.VideoViewAnalyticsListener;
import cn.renleno.www.player.global.interfaces.IWAError;
import cn.renleno.www.player.global.interfaces.IWAPrepared;
import cn.renleno.www.player.global.interfaces.IWAView;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;

public class WAVideoView extends VideoView implements IWAView {

    private String path;

    public WAVideoView(Context context) {
        super(context);
        setPreviewImage(getResources().getDrawable(R.drawable.videoviewbaseback));
    }

    @Override
    public void setPath(String path) {

        // An empty or null path is ignored, so the previously loaded source stays.
        if(TextUtils.isEmpty(path)){
            return;
        }
        this.path = path;
        setVideoPath(path);
    }

    @Override
    public void stop() {
        // Playback is suspended before it is stopped.
        suspend();
        stopPlayback();
    }

    @Override
    public void release1() {
        reset();
        release();
    }


    @Override
    public void setIWAError(IWAError iwaError) {
        // Each call installs a new listener that replaces any analytics listener set earlier; with
        // a null iwaError, the listener ignores errors.
        VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
        videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
            @Override
            public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                if(iwaError != null){
                    iwaError.onPlayerError();
                }
            }
        });
        setAnalyticsListener(videoViewAnalyticsListener);
    }

    @Override
    public void setIWAPrepared(IWAPrepared iwaPrepared) {
        setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Playback starts here only when a callback was given; with null the video
                // prepares but is not started.
                if(iwaPrepared != null){
                    start();
                    iwaPrepared.onPrepared();
                }
            }
        });
    }
}
