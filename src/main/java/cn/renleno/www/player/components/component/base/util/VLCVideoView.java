/*
 * A SurfaceView that plays a URI through LibVLC and offers the MediaController control interface.
 * Loading starts only when both a URI and a live surface exist, so setVideoURI and surfaceCreated
 * each call openVideo, and whichever comes last does the loading. LibVLC reports the video size
 * through setSurfaceSize, which posts to mHandler; changeSurfaceSize then marks the view prepared
 * and carries out a start request that came in earlier. Start and volume requests made too early
 * are kept in flags and applied later. End-of-media and error events come in through mVlcHandler
 * and go to the client listeners.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import cn.renleno.www.player.global.PlayerLogWriter;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.util.VLCInstance;

public class VLCVideoView extends SurfaceView implements MediaController.MediaPlayerControl, IVideoPlayer {
    private String TAG = VLCVideoView.class.getSimpleName();
    private Context mContext;

    // settable by the client
    private Uri mUri;

    // All the stuff we need for playing and showing a video
    private SurfaceHolder mSurfaceHolder = null;
    private LibVLC mMediaPlayer = null;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Set by start() before preparation, consumed by changeSurfaceSize or surfaceChanged, and
     * cleared by pause() and setVideoURI.
     */
    private boolean mStartWhenPrepared;
    private int mSeekWhenPrepared;

    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    /**
     * False after each playMRL and true once changeSurfaceSize runs; start() and isPlaying() both
     * depend on it.
     */
    private boolean mIsPrepared;
    /**
     * Kept on a 0 to 100 scale, converted from the 0 to 1 inputs of setVolume(float, float).
     */
    private float mLeftVolume = 100;
    private float mRightVolume = 100;
    /**
     * Set when a volume change arrives while nothing is playing; the private setVolume() applies
     * it once after play and then clears it.
     */
    private boolean mSetVolumeWhenStart;

    /**
     * setSurfaceSize removes this message before sending it again, so a burst of size reports
     * leaves only one pending resize.
     */
    private static final int HANDLER_SURFACE_SIZE = 3;

    public VLCVideoView(Context context) {
        super(context);
        mContext = context;
        // Only this constructor stacks the surface above the window and other media overlays;
        // views inflated from XML keep the default order.
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        initVideoView();
    }

    public VLCVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initVideoView();
    }

    public VLCVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initVideoView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before LibVLC reports a size both video dimensions are 0, so an UNSPECIFIED parent
        // measures the view as 0x0; under AT_MOST or EXACTLY the parent's size wins.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void initVideoView() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        getHolder().addCallback(mSHCallback);
        // The holder gets a 32-bit RGBX format and push-buffer type before LibVLC attaches to its
        // surface.
        getHolder().setFormat(PixelFormat.RGBX_8888);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void setVideoURI(final Uri uri) {
        // Pending start, seek and volume requests are reset so that state from the previous media
        // does not carry over; if the surface does not exist yet, openVideo returns early and
        // surfaceCreated loads the URI later.
        mUri = uri;
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        mSetVolumeWhenStart = false;

        openVideo();
        requestLayout();
        invalidate();
    }

    public void stopPlayback() {
        // The view is hidden and the LibVLC instance is fully destroyed; the event handler is
        // removed first so no late event reaches the listeners, and afterwards the query methods
        // return 0 or false.
        setVisibility(View.GONE);
        if (mMediaPlayer != null) {
            EventHandler em = EventHandler.getInstance();
            em.removeHandler(mVlcHandler);
            mMediaPlayer.stop();
            mMediaPlayer.detachSurface();
            mMediaPlayer.detachSubtitlesSurface();
            mMediaPlayer.eventVideoPlayerActivityCreated(false);
            mMediaPlayer.destroy();
            mMediaPlayer = null;
        }

    }

    private void openVideo() {
        if (mUri == null || mSurfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        mContext.sendBroadcast(i);
        // Tell the music playback service to pause

        if (mMediaPlayer != null) {
            // The previous player is stopped and unregistered before a new instance is fetched, so
            // its events no longer reach mVlcHandler.
            EventHandler em = EventHandler.getInstance();
            em.removeHandler(mVlcHandler);
            mMediaPlayer.stop();
            mMediaPlayer.eventVideoPlayerActivityCreated(false);
            mMediaPlayer = null;
        }

        try {
            mMediaPlayer = VLCInstance.getLibVlcInstance(mContext.getApplicationContext());
            mMediaPlayer.eventVideoPlayerActivityCreated(true);

            EventHandler em = EventHandler.getInstance();
            // The handler is registered before playMRL so that events raised as playback begins
            // are not missed; attachSurface passes this view as the IVideoPlayer that receives
            // setSurfaceSize.
            em.addHandler(mVlcHandler);
            mMediaPlayer.attachSurface(mSurfaceHolder.getSurface(), this);

            mMediaPlayer.playMRL(mUri.toString());
            // Stays false until LibVLC reports a video size through setSurfaceSize.
            mIsPrepared = false;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            PlayerLogWriter.getLogWriter().log(ex);
            return;
        } catch (LibVlcException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            PlayerLogWriter.getLogWriter().log(ex);
            return;
        }

    }

    /**
     * surfaceCreated triggers openVideo, and surfaceDestroyed drops the player; a later
     * surfaceCreated opens mUri again.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            // A pending start is resumed here only when the new surface matches the reported video
            // size, which happens after changeSurfaceSize's setFixedSize takes effect; for
            // example, a 1280x720 video calls setFixedSize(1280, 720), and the following
            // surfaceChanged with w=1280, h=720 passes this test.
            if (mMediaPlayer != null && mIsPrepared && mVideoWidth == w && mVideoHeight == h) {
                if (mSeekWhenPrepared != 0) {
                    mSeekWhenPrepared = 0;
                }
                if (mStartWhenPrepared) {
                    mMediaPlayer.play();
                    setVolume();
                }

                // Reattaching hands LibVLC the surface after its size changed.
                mMediaPlayer.attachSurface(holder.getSurface(), VLCVideoView.this);
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            openVideo();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                EventHandler em = EventHandler.getInstance();
                em.removeHandler(mVlcHandler);
                mMediaPlayer.stop();
                mMediaPlayer.detachSurface();
                mMediaPlayer = null;
            }
        }
    };

    public interface OnCompletionListener {
        void onCompletion(LibVLC mp);
    }

    public interface OnErrorListener {
        void onError(LibVLC mp);
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void start() {
        setVisibility(View.VISIBLE);
        // Before preparation only the request is recorded; changeSurfaceSize or surfaceChanged
        // calls play later, and the view is made visible in both cases.
        if (mMediaPlayer != null && mIsPrepared) {
            mMediaPlayer.play();
            mSurfaceHolder.setKeepScreenOn(true);
            mStartWhenPrepared = false;
            setVolume();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
        // Clearing the flag means a pause before preparation cancels an earlier start().
        mStartWhenPrepared = false;
    }

    public int getDuration() {
        try {
            if (mMediaPlayer != null) {
                // Returns 0 when there is no player or when the call throws, and seekTo treats 0
                // as meaning seeking is impossible.
                return (int) mMediaPlayer.getLength();
            } else {
                return 0;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            return 0;
        }
    }

    public int getCurrentPosition() {
        try {
            if (mMediaPlayer != null) {
                // LibVLC's position is a fraction of the length, so 0.25 with a 200000 duration
                // gives 50000.
                return (int) (mMediaPlayer.getPosition() * getDuration());
            } else {
                return 0;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            return 0;
        }
    }

    public void seekTo(int msec) {
        try {
            if (mMediaPlayer != null) {
                int i = getDuration();
                if (i > 0) {
                    // The target is turned into a fraction of the length, for example 30000 of
                    // 120000 gives 0.25; the cast to float keeps the division from becoming
                    // integer division.
                    mMediaPlayer.setPosition((float) msec * 1.0f / i);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    public boolean isPlaying() {
        // Reports false until preparation even if LibVLC has already begun.
        return mMediaPlayer != null && mIsPrepared? mMediaPlayer.isPlaying() : false;
    }

    public int getBufferPercentage() {
        return 0;
    }

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    public void setVolume(float left, float right) {
        // Inputs are scaled by 100 and clamped, so 0.5 gives 50, 1.3 gives 100 and -0.2 gives 0;
        // only the left value is passed to LibVLC as an int.
        mLeftVolume = left * 100;
        mRightVolume = right * 100;
        if (mLeftVolume < 0) {
            mLeftVolume = 0;
        }
        if (mLeftVolume > 100) {
            mLeftVolume = 100;
        }
        if (mRightVolume < 0) {
            mRightVolume = 0;
        }
        if (mRightVolume > 100) {
            mRightVolume = 100;
        }
        if (isPlaying()) {
            mMediaPlayer.setVolume((int) mLeftVolume);
        } else {
            // Deferred until start(), surfaceChanged or changeSurfaceSize calls the private
            // setVolume() after play.
            mSetVolumeWhenStart = true;
        }
    }

    private void setVolume() {
        if (mSetVolumeWhenStart) {
            mSetVolumeWhenStart = false;
            mMediaPlayer.setVolume((int) mLeftVolume);
        }
    }

    public String getUri() {
        if (mUri != null) {
            return mUri.toString();
        }

        // An empty string, not null, when no URI has been set.
        return "";
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    private Handler mVlcHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.getData() == null) {
                return;
            }
            Bundle b = msg.getData();
            // LibVLC's EventHandler puts the event code in the message bundle under the key
            // "event".
            int event = b.getInt("event");
            switch (event) {
                // end of media reached
                case 265: {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mMediaPlayer);
                    }
                    break;
                }
                // playback error
                case 266:
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(mMediaPlayer);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num,
                               int sar_den) {
        // Only the full width and height are stored, and the resize is posted to mHandler, so
        // changeSurfaceSize runs on the handler's thread instead of inside this callback.
        mVideoHeight = height;
        mVideoWidth = width;
        mHandler.removeMessages(HANDLER_SURFACE_SIZE);
        mHandler.sendEmptyMessage(HANDLER_SURFACE_SIZE);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                default:
                    break;
            }
        }
    };

    private void changeSurfaceSize() {
        // Preparation is marked here whether or not a start was requested, so later start() calls
        // play at once.
        mIsPrepared = true;
        // With a zero dimension no fixed size is set and any pending start plays at once.
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            if (mSeekWhenPrepared != 0) {
                mSeekWhenPrepared = 0;
            }
            if (mStartWhenPrepared && mMediaPlayer != null) {
                mMediaPlayer.play();
                mSurfaceHolder.setKeepScreenOn(false);
                mStartWhenPrepared = false;
            }
        } else {
            // When the surface already matches the video size, no surfaceChanged is guaranteed to
            // follow, so the pending start is handled here; otherwise surfaceChanged handles it
            // once the new size takes effect.
            getHolder().setFixedSize(mVideoWidth, mVideoHeight);
            if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                if (mSeekWhenPrepared != 0) {
                    mSeekWhenPrepared = 0;
                }
                if (mStartWhenPrepared && mMediaPlayer != null) {
                    mMediaPlayer.play();
                    mStartWhenPrepared = false;
                    setVolume();
                }
            }

        }
        invalidate();
    }

}
