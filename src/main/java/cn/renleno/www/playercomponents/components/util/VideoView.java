/*
 * Wraps the platform VideoView so the MediaPlayer it prepares can be reached. Its own prepared
 * listener, installed by every constructor, stores the player, applies the saved volume and
 * buffering listener, then forwards to the caller's prepared listener. A volume or buffering
 * listener set before preparation is kept and applied then; set afterwards, it goes straight to
 * the player. stop and release drop the player reference before stopping playback, and release
 * also clears the listeners.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * 系统 VideoView 加上：所属元素、设置音量、缓冲进度回调（准备好后交给 MediaPlayer）、stop/release
 */
public class VideoView extends android.widget.VideoView {

    /**
     * Null until preparation and again after stop, release or a failed setVolume.
     */
    private MediaPlayer mMediaPlayer;
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    // 所属元素：播放器的 global.Element
    private Object element;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Set through super because the override below only stores the caller's listener; this
        // keeps the internal hook in place.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                mp.setVolume(mLeftVolume, mRightVolume);
                if (mOnBufferingUpdateListener != null) {
                    mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    public void setElement(cn.renleno.www.player.global.Element element) {
        this.element = element;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        // Not passed to super; the caller's listener runs only through the internal one, after
        // volume and buffering have been applied.
        mOnPreparedListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
        // Already prepared: the new listener takes effect at once instead of waiting for the next
        // preparation.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnBufferingUpdateListener(l);
        }
    }

    /**
     * 音量 0~1；还没准备好时先记下，准备好后生效
     */
    public void setVolume(float leftVolume, float rightVolume) {
        // Stored first, so the values are applied on the next preparation even if the call below
        // fails.
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setVolume(leftVolume, rightVolume);
            } catch (IllegalStateException e) {
                // The player threw for its current state; dropping the reference makes later calls
                // only store values until the next preparation.
                mMediaPlayer = null;
            }
        }
    }

    public void stop() {
        mMediaPlayer = null;
        stopPlayback();
    }

    public void release() {
        mMediaPlayer = null;
        stopPlayback();
        // Clears the completion and error listeners held by the platform view.
        setOnCompletionListener(null);
        setOnErrorListener(null);
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
    }
}
