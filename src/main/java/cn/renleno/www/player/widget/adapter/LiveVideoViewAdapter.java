/*
 * Drives live video playback through either of two view types, the system-player VideoView from
 * playercomponents or the ExoMedia VideoView, behind one set of calls. createVideoView() picks
 * which view to build from a type string, and the constructor accepts only those two types. init()
 * attaches the matching player's listeners and routes their events to one IOnVideoView, and
 * setVideoURI(), start(), pause() and stop() each dispatch on the view's runtime type. The usual
 * order is construct, init(), set an address, then start(); without init(), no callbacks reach the
 * owner.
 */
package cn.renleno.www.player.widget.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import cn.renleno.www.playercomponents.components.util.VideoView;
import cn.renleno.www.player.global.VideoViewAnalyticsListener;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsCore;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsProgress;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 直播视频播放控制类
 */
public class LiveVideoViewAdapter {

    private static final String TAG = LiveVideoViewAdapter.class.getSimpleName();

    /**
     * Last address given to setVideoURI(Uri) or setVideoPath(). It stays null until one is set,
     * and in that case the no-argument setVideoURI() passes null to the view.
     */
    private Uri uri;

    /**
     * Owner callbacks. This may be null, and every listener checks for that before calling.
     */
    private IOnVideoView mOnVideoView;

    /**
     * Callbacks raised from both players' events. The result of onError is used only by the system
     * player's error listener; the ExoMedia path ignores it.
     */
    public interface IOnVideoView {
        boolean onError();

        void onCompletion();

        void onPrepared();

        void onBufferStart();

        void onBufferEnd();
    }

    /**
     * Declared as Object because the two view classes share no playback type used here. The
     * constructor guarantees it is non-null and one of the two.
     */
    private Object mVideoView;

    /**
     * createVideoView() compares its argument against these constant names as strings.
     */
    public enum VideoPlayerType {
        EXO_PLAYER,
        ORIGIN_PLAYER
    }

    /**
     * Throws IllegalArgumentException for null or for any other view type. onVideoView may be
     * null, which silences all callbacks.
     */
    public LiveVideoViewAdapter(Object videoView, IOnVideoView onVideoView) {
        mVideoView = videoView;
        if (mVideoView == null || (!(mVideoView instanceof VideoView) && !(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView))) {
            throw new IllegalArgumentException("VideoView must be an instance of cn.renleno.www.playercomponents.components.util.VideoView or an instance of com.devbrackets.android.exomedia.ui.widget.VideoView");
        }
        Log.e(TAG, "VideoView is type of " + mVideoView.getClass());
        mOnVideoView = onVideoView;
    }

    /**
     * Only the exact string ORIGIN_PLAYER builds the system-player view. EXO_PLAYER, any other
     * text and null all give the ExoMedia view; equals() is called on the constant, so a null
     * argument does not fail.
     */
    public static View createVideoView(Context context, String videoPlayerType) {
        View videoView = null;
        if (VideoPlayerType.ORIGIN_PLAYER.toString().equals(videoPlayerType)) {
            videoView = new cn.renleno.www.playercomponents.components.util.VideoView(context);
        } else {
            videoView = new com.devbrackets.android.exomedia.ui.widget.VideoView(context);
        }

        return videoView;
    }


    /**
     * Listeners are registered only for the branch that matches the view's type. Call this before
     * playback starts so that early prepared or buffering events reach the owner.
     */
    public void init() {
        if (mVideoView != null) {

            // 系统播放器功能
            if (mVideoView instanceof VideoView) {

                // 播放结束监听
                VideoView videoView = (VideoView) mVideoView;
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        if (mOnVideoView != null) {
                            Log.i(TAG, "onCompletion");
                            mOnVideoView.onCompletion();
                        }
                    }
                });

                // 播放异常监听
                ((VideoView) mVideoView).setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    // Returns the owner's answer on whether the error was handled, or false when
                    // no owner callback is set.
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (mOnVideoView != null) {
                            Log.i(TAG, "onError");
                            return mOnVideoView.onError();
                        }
                        return false;
                    }
                });

                // 加载信息反馈监听
                ((VideoView) mVideoView).setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Log.i(TAG, "what=" + what + "  extra=" + extra);
                        if (mOnVideoView != null) {
                            // Buffering start and the value 5003 both map to onBufferStart.
                            // Buffering end, the value 5004 and the first rendered video frame all
                            // map to onBufferEnd, so a stream that begins without any buffering
                            // event still reports onBufferEnd once a frame shows. Other codes are
                            // only logged.
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                case 5003:
                                    Log.i(TAG, "onBufferStart");
                                    mOnVideoView.onBufferStart();
                                    break;


                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                case 5004:
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    Log.i(TAG, "onBufferEnd");
                                    mOnVideoView.onBufferEnd();
                                    break;
                            }
                        }

                        // Returning false reports the info as not handled, for every code.
                        return false;
                    }
                });

                // 加载完成监听
                ((VideoView) mVideoView).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mOnVideoView != null) {
                            Log.i(TAG, "onPrepared");
                            mOnVideoView.onPrepared();
                        }
                    }
                });

                // set缓存监听
                ((VideoView) mVideoView).setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    // Only logs the playback position; no owner callback is raised for buffering
                    // progress.
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        Log.i(TAG, "setOnBufferingUpdateListener:" + mp.getCurrentPosition());
                    }
                });
            }

            // EXO播放器功能
            else if (mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) {

                // 加载反馈监听
                VideoViewAnalyticsListener videoViewAnalyticsListener = new VideoViewAnalyticsListener();
                // Maps ExoPlayer states to owner callbacks: BUFFERING to onBufferStart and READY
                // to onBufferEnd. ENDED raises nothing, so onCompletion is never called for this
                // player.
                videoViewAnalyticsListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
                    @Override
                    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                        switch (playbackState) {
                            case Player.STATE_ENDED:
                                break;
                            case Player.STATE_BUFFERING:
                                if (mOnVideoView != null) {
                                    Log.i(TAG, "onBufferStart");
                                    mOnVideoView.onBufferStart();
                                }
                                break;
                            case Player.STATE_READY:
                                if (mOnVideoView != null) {
                                    Log.i(TAG, "onBufferEnd");
                                    mOnVideoView.onBufferEnd();
                                }
                                break;
                            case Player.STATE_IDLE:
                                // Reaching idle while still meant to play calls start() again,
                                // so playback resumes without the owner asking. An explicit stop
                                // clears playWhenReady, so it is not undone here.
                                if (playWhenReady) {
                                    start();
                                }
                                break;
                        }
                    }
                });

                // 播放错误监听
                videoViewAnalyticsListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
                    // The result of the owner's onError is discarded on this path.
                    @Override
                    public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                        if (mOnVideoView != null) {
                            Log.i(TAG, "onError");
                            mOnVideoView.onError();
                        }
                    }
                });

                ((com.devbrackets.android.exomedia.ui.widget.VideoView) mVideoView).setAnalyticsListener(videoViewAnalyticsListener);
                ((com.devbrackets.android.exomedia.ui.widget.VideoView) mVideoView).setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        if (mOnVideoView != null) {
                            Log.i(TAG, "onPrepared");
                            mOnVideoView.onPrepared();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reloads the stored address, for example to restart the same stream after stop(). If no
     * address was ever set, it passes null.
     */
    public void setVideoURI() {
        if (mVideoView != null) {
            setVideoURI(uri);
        }
    }

    public void setVideoPath(String path) {
        if (mVideoView != null) {
            // The string goes through Uri.parse and then follows the same path as
            // setVideoURI(Uri), including being stored for later reloads.
            setVideoURI(Uri.parse(path));
        }
    }

    public void setVideoURI(Uri uri) {
        if (mVideoView != null) {

            // Stored before dispatch so that setVideoURI() without an argument can replay it.
            this.uri = uri;

            // 设置视频播放地址
            if (mVideoView instanceof VideoView) {
                ((VideoView) mVideoView).setVideoURI(uri);
            }
            // 设置视频播放地址
            else if (mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) {
                if (mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) {
                    ((com.devbrackets.android.exomedia.ui.widget.VideoView) mVideoView).setVideoURI(uri);
                }
            }
        }
    }

    /**
     * Also invoked by the ExoMedia IDLE handler in init(), so it may run without the owner calling
     * it.
     */
    public void start() {
        if (mVideoView != null) {
            if (mVideoView instanceof VideoView) {
                ((VideoView) mVideoView).start();
            } else if (mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) {
                ((com.devbrackets.android.exomedia.ui.widget.VideoView) mVideoView).start();
            }
        }
    }

    public void pause() {
        if (mVideoView != null) {
            if (mVideoView instanceof VideoView) {
                ((VideoView) mVideoView).pause();
            } else if (mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) {
                ((com.devbrackets.android.exomedia.ui.widget.VideoView) mVideoView).pause();
            }
        }
    }

    /**
     * Both views are halted with stopPlayback(). The stored address is kept for a later
     * setVideoURI().
     */
    public void stop() {
        if (mVideoView != null) {
            if (mVideoView instanceof VideoView) {
                ((VideoView) mVideoView).stopPlayback();
            } else if (mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) {
                ((com.devbrackets.android.exomedia.ui.widget.VideoView) mVideoView).stopPlayback();
            }
        }
    }

    /**
     * Returns the loading indicator from the ExoMedia controls. It gives null for the
     * system-player view or when no controls are attached. The controls must be a
     * VideoControlsProgress, or the cast throws ClassCastException.
     */
    public AVLoadingIndicatorView getExoMediaControlsVideoLoadingImage() {
        if (mVideoView != null && !(mVideoView instanceof VideoView) && mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) {
            VideoControlsCore videoControlsCore = ((com.devbrackets.android.exomedia.ui.widget.VideoView) mVideoView).getVideoControlsCore();
            if (videoControlsCore != null) {
                VideoControlsProgress videoControlsProgress = (VideoControlsProgress) videoControlsCore;
                return videoControlsProgress.getExoMediaControlsVideoLoadingImage();
            }
        }
        return null;
    }
}
