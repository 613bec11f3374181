// Replaces com.devbrackets.android.exomedia.ui.widget.VideoView (a customised ExoMedia 4.x fork;
// only ExoMedia 5 is served, with another API). Playback is handed to the framework's
// android.widget.VideoView (MediaPlayer); a preview image covers the view until the first frame,
// VideoControlsProgressDefault controls sit on top, and player state changes and errors go to the
// AnalyticsListener as Player.STATE_* / ExoPlaybackException.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;

public class VideoView extends FrameLayout {

    /** Clicks on the controls of this fork. */
    public interface VideoListeners {
        void stopAndPlayClick();

        void isShowControlsContainer(boolean isShowControlsContainer);
    }

    private android.widget.VideoView player;
    private ImageView previewImageView;
    private VideoControlsProgressDefault videoControls;
    private Uri videoUri;
    private boolean playWhenReady;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferUpdateListener onBufferUpdateListener;
    private AnalyticsListener analyticsListener;
    private VideoListeners videoListeners;

    public VideoView(Context context) {
        super(context);
        setup(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoControls = new VideoControlsProgressDefault(context, this);
        addView(videoControls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (onBufferUpdateListener != null) {
                            onBufferUpdateListener.onBufferingUpdate(percent);
                        }
                    }
                });
                reportState(Player.STATE_READY);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    reportState(Player.STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    reportState(Player.STATE_READY);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    previewImageView.setVisibility(GONE);
                    if (analyticsListener != null) {
                        // ExoPlayer passes the Surface that the first frame went to, but this stub
                        // always passes null.
                        analyticsListener.onRenderedFirstFrame(eventTime(), null);
                    }
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playWhenReady = false;
                videoControls.playingChanged(false);
                reportState(Player.STATE_ENDED);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playWhenReady = false;
                videoControls.playingChanged(false);
                if (analyticsListener != null) {
                    analyticsListener.onPlayerError(eventTime(),
                            new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
                }
                reportState(Player.STATE_IDLE);
                return true;
            }
        });
    }

    public void setPreviewImage(Drawable drawable) {
        previewImageView.setImageDrawable(drawable);
    }

    public VideoControlsCore getVideoControlsCore() {
        return videoControls;
    }

    public void setVideoListeners(VideoListeners videoListeners) {
        this.videoListeners = videoListeners;
    }

    public void setAnalyticsListener(AnalyticsListener listener) {
        this.analyticsListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        this.onBufferUpdateListener = listener;
    }

    public void setVideoPath(String path) {
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    /** Starts preparing the video; null stops playback and clears it. */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        previewImageView.setVisibility(VISIBLE);
        if (uri == null) {
            player.stopPlayback();
            reportState(Player.STATE_IDLE);
            return;
        }
        player.setVideoURI(uri);
        reportState(Player.STATE_BUFFERING);
    }

    public void start() {
        // start and pause change playWhenReady without calling onPlayerStateChanged. ExoPlayer, by
        // contrast, reports a change of playWhenReady as well as a change of state.
        playWhenReady = true;
        player.start();
        videoControls.playingChanged(true);
    }

    public void pause() {
        playWhenReady = false;
        player.pause();
        videoControls.playingChanged(false);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getDuration() {
        return Math.max(0, player.getDuration());
    }

    public long getCurrentPosition() {
        return Math.max(0, player.getCurrentPosition());
    }

    void seekTo(long position) {
        player.seekTo((int) position);
    }

    /** Plays the current video again from the start; false when there is none. */
    public boolean restart() {
        if (videoUri == null) {
            return false;
        }
        setVideoURI(videoUri);
        start();
        return true;
    }

    public void stopPlayback() {
        playWhenReady = false;
        player.stopPlayback();
        videoControls.playingChanged(false);
        reportState(Player.STATE_IDLE);
    }

    /** Stops playback and forgets the video. */
    public void reset() {
        stopPlayback();
        videoUri = null;
        previewImageView.setVisibility(VISIBLE);
    }

    public void suspend() {
        player.suspend();
    }

    public void release() {
        reset();
        videoControls.playingChanged(false);
    }

    void stopAndPlayClicked() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
        if (videoListeners != null) {
            videoListeners.stopAndPlayClick();
        }
    }

    void controlsVisibilityChanged(boolean shown) {
        if (videoListeners != null) {
            videoListeners.isShowControlsContainer(shown);
        }
    }

    /**
     * This reports on every call, even when neither the state nor playWhenReady has changed.
     * ExoPlayer calls onPlayerStateChanged only when one of them changes, so listeners here can
     * get the same state twice in a row.
     */
    private void reportState(int state) {
        if (analyticsListener != null) {
            analyticsListener.onPlayerStateChanged(eventTime(), playWhenReady, state);
        }
    }

    private AnalyticsListener.EventTime eventTime() {
        return new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), getCurrentPosition());
    }
}
