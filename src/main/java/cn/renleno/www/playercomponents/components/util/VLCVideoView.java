/*
 * Plays a media URI through LibVLC inside a SurfaceView and exposes it as an Android
 * MediaPlayerControl, so standard media controls can drive it. Opening needs both a URI from
 * setVideoURI and a surface from the holder callback, and whichever arrives second triggers
 * openVideo, which fetches a LibVLC instance, attaches the surface and starts the stream. LibVLC
 * reports the frame size through setSurfaceSize, which posts to mHandler; changeSurfaceSize then
 * marks the view prepared and resizes the surface buffer. Calls to start and volume changes made
 * before that point are kept in flags and applied later, and LibVLC end and error events reach the
 * registered listeners through mVlcHandler.
 */
package cn.renleno.www.playercomponents.components.util;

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
import android.widget.MediaController.MediaPlayerControl;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.util.VLCInstance;

/**
 * Implements IVideoPlayer so LibVLC can call back with the decoded frame size, and converts
 * MediaPlayerControl positions to and from LibVLC's fractional position.
 */
public class VLCVideoView extends SurfaceView implements MediaPlayerControl, IVideoPlayer {

    /**
     * Message code posted to mHandler; each new size report replaces any pending one.
     */
    private static final int HANDLER_SURFACE_SIZE = 3;

    /**
     * Decoded frame size reported by LibVLC, zero until the first setSurfaceSize call and used as
     * the preferred size in onMeasure.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Last size given by surfaceChanged, compared with the video size to tell whether setFixedSize
     * will cause another surfaceChanged.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private String TAG = VLCVideoView.class.getSimpleName();
    /**
     * Set when start is called before the player is prepared; cleared once playback actually
     * starts, or by pause.
     */
    private boolean mStartWhenPrepared;
    /**
     * Becomes true only when changeSurfaceSize runs after a size report; openVideo resets it, and
     * start, isPlaying and surfaceChanged check it.
     */
    private boolean mIsPrepared;
    private Uri mUri;
    private int mSeekWhenPrepared;
    private SurfaceHolder mSurfaceHolder = null;
    private LibVLC mMediaPlayer = null;

    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;

    /**
     * Volume on a 0 to 100 scale, as converted by setVolume(float, float).
     */
    private float mLeftVolume = 100;
    private float mRightVolume = 100;
    /**
     * Marks a volume change made while not playing, so the private setVolume applies it when
     * playback starts.
     */
    private boolean mSetVolumeWhenStart;
    private Context mContext;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only for an UNSPECIFIED spec; under AT_MOST or
        // EXACTLY the spec's size wins, and before a size report the preferred size is 0.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public VLCVideoView(Context context) {
        super(context);
        mContext = context;
        // Only this constructor places the surface above the window and marks it as a media
        // overlay.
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

    private void initVideoView() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        // The callback supplies mSurfaceHolder, without which openVideo returns early.
        getHolder().addCallback(mSHCallback);
        getHolder().setFormat(PixelFormat.RGBX_8888);
        // setType is deprecated and ignored on newer Android releases.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Clears deferred start, seek and volume state so nothing pending from a previous URI carries
     * over; if the surface does not exist yet, opening waits for surfaceCreated.
     */
    public void setVideoURI(Uri uri) {
        mUri = uri;
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        mSetVolumeWhenStart = false;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Unregisters the event handler so no more completion or error callbacks arrive, detaches both
     * surfaces and destroys the instance. Afterwards start only shows the view and records a
     * pending start until a new URI or surface opens a player.
     */
    public void stopPlayback() {

        setVisibility(GONE);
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
        // setVideoURI and surfaceCreated both call this method, so playback opens on whichever
        // supplies the second input.
        if (mUri == null || mSurfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        /* Pause any currently playing music service */
        final Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        mContext.sendBroadcast(intent);

        // A previous player is stopped and unregistered but, unlike in stopPlayback, not detached
        // or destroyed before a new instance is fetched.
        if (mMediaPlayer != null) {
            EventHandler em = EventHandler.getInstance();
            em.removeHandler(mVlcHandler);
            mMediaPlayer.stop();
            mMediaPlayer.eventVideoPlayerActivityCreated(false);
            mMediaPlayer = null;
        }
        try {
            mMediaPlayer = VLCInstance.getLibVlcInstance(mContext.getApplicationContext());
            mMediaPlayer.eventVideoPlayerActivityCreated(true);
            // Registering mVlcHandler before playMRL lets end and error events for this stream
            // reach the listeners.
            EventHandler em = EventHandler.getInstance();
            em.addHandler(mVlcHandler);

            mMediaPlayer.attachSurface(mSurfaceHolder.getSurface(), this);
            mMediaPlayer.playMRL(mUri.toString());
            // Preparation restarts with each stream and becomes true again only after the next
            // size report.
            mIsPrepared = false;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            ComponentLogWriter.getLogWriter().log(ex);
        } catch (LibVlcException e) {
            Log.w(TAG, "Unable to open content: " + mUri, e);
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            boolean isValidState = (mMediaPlayer != null && mIsPrepared);
            boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
            if (isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0) {
                    mSeekWhenPrepared = 0;
                }
                if (mStartWhenPrepared) {
                    mMediaPlayer.play();
                    setVolume();
                }
                mMediaPlayer.attachSurface(holder.getSurface(), VLCVideoView.this);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            openVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // after we return from this we can't use the surface any more
            mSurfaceHolder = null;
            // The player reference is dropped while mUri is kept, so a later surfaceCreated
            // reopens the same URI through openVideo.
            if (mMediaPlayer != null) {
                EventHandler em = EventHandler.getInstance();
                em.removeHandler(mVlcHandler);
                mMediaPlayer.stop();
                mMediaPlayer.detachSurface();
                mMediaPlayer = null;
            }
        }
    };

    /**
     * Shows the view even when not prepared; in that case the start is deferred to
     * changeSurfaceSize or surfaceChanged.
     */
    public void start() {
        setVisibility(VISIBLE);
        if (mMediaPlayer != null && mIsPrepared) {
            mMediaPlayer.play();
            mSurfaceHolder.setKeepScreenOn(true);
            mStartWhenPrepared = false;
            setVolume();
        } else {
            mStartWhenPrepared = true;
        }
    }

    /**
     * Clearing the flag also cancels a start still waiting for preparation.
     */
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mStartWhenPrepared = false;
    }

    /**
     * Returns the LibVLC length cast to int, or 0 when no player exists or the call throws.
     */
    public int getDuration() {
        try {
            if (mMediaPlayer != null) {
                return (int) mMediaPlayer.getLength();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return 0;
    }

    public int getCurrentPosition() {
        try {
            if (mMediaPlayer != null) {
                // The LibVLC position is a fraction of the length, so it is scaled back: 0.25 with
                // a length of 120000 gives 30000.
                return (int) (mMediaPlayer.getPosition() * getDuration());
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return 0;
    }

    /**
     * Converts an absolute position into a fraction: seeking to 30000 in a 120000 stream sets
     * 0.25. A zero duration leaves the position unchanged.
     */
    public void seekTo(int position) {
        try {
            if (mMediaPlayer != null) {
                int d = getDuration();
                if (d > 0) {
                    float seekPos = position * 1.0f / d;
                    mMediaPlayer.setPosition(seekPos);
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    public boolean isPlaying() {
        // Reports false until the first size report has been handled.
        return mMediaPlayer != null && mIsPrepared ? mMediaPlayer.isPlaying() : false;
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

    /**
     * Scales 0 to 1 levels to 0 to 100 and clamps them: 0.5 becomes 50, 1.3 becomes 100 and -0.2
     * becomes 0. The player's setVolume takes one int, so only the left level is applied; when not
     * playing, the level waits for the next start.
     */
    public void setVolume(float left, float right) {
        left = left * 100;
        right = right * 100;
        if (left < 0) {
            left = 0;
        }
        if (left > 100) {
            left = 100;
        }
        if (right < 0) {
            right = 0;
        }
        if (right > 100) {
            right = 100;
        }
        mLeftVolume = left;
        mRightVolume = right;
        if (isPlaying()) {
            mMediaPlayer.setVolume((int) mLeftVolume);
        } else {
            mSetVolumeWhenStart = true;
        }
    }

    /**
     * Applies a deferred volume once, clearing the flag first; callers must already hold a
     * non-null player.
     */
    private void setVolume() {
        if (mSetVolumeWhenStart) {
            mSetVolumeWhenStart = false;
            mMediaPlayer.setVolume((int) mLeftVolume);
        }
    }

    public String getUri() {
        // An empty string is returned when no URI has been set.
        return mUri != null ? mUri.toString() : "";
    }

    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height,
            int sar_num, int sar_den) {
        // Only the sizes are stored here; the resize is posted so changeSurfaceSize runs on
        // mHandler's thread, and removing pending messages first collapses quick repeated reports
        // into one.
        mVideoHeight = height;
        mVideoWidth = width;
        mHandler.removeMessages(HANDLER_SURFACE_SIZE);
        mHandler.sendEmptyMessage(HANDLER_SURFACE_SIZE);
    }

    /**
     * Created without a Looper argument, so messages run on the thread that constructed the view.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
            }
        }
    };

    private void changeSurfaceSize() {
        // get video size
        int dw = mVideoWidth;
        int dh = mVideoHeight;

        // Any size report, including 0 by 0, counts as prepared.
        mIsPrepared = true;

        // force surface buffer size
        if (dw != 0 && dh != 0) {
            // Forcing the buffer to the video size normally produces a surfaceChanged call, which
            // starts deferred playback.
            getHolder().setFixedSize(dw, dh);
            if (mSurfaceWidth == dw && mSurfaceHeight == dh) {
                // We didn't actually change the size (it was already at the size
                // we need), so we won't get a "surface changed" callback, so
                // start the video here instead of in the callback.
                if (mSeekWhenPrepared != 0) {
                    mSeekWhenPrepared = 0;
                }
                if (mStartWhenPrepared && mMediaPlayer != null) {
                    mMediaPlayer.play();
                    mStartWhenPrepared = false;
                    setVolume();
                }
            }
        } else {
            if (mSeekWhenPrepared != 0) {
                mSeekWhenPrepared = 0;
            }
            // With no usable frame size, deferred playback starts at once without waiting for a
            // resize, and the screen is not kept on.
            if (mStartWhenPrepared && mMediaPlayer != null) {
                mMediaPlayer.play();
                mSurfaceHolder.setKeepScreenOn(false);
                mStartWhenPrepared = false;
            }
        }

        invalidate();
    }

    /**
     * Receives LibVLC events through EventHandler, with the event code under the "event" key of
     * the message data.
     */
    private Handler mVlcHandler = new Handler() {

        public void handleMessage(Message msg) { /* handle media player event */
            if (msg != null && msg.getData() != null) {
                Bundle b = msg.getData(); // event
                switch (b.getInt("event")) {
                    case EventHandler.MediaPlayerEndReached:
                        if (mOnCompletionListener != null) {
                            // Listeners receive the LibVLC instance rather than this view.
                            mOnCompletionListener.onCompletion(mMediaPlayer);
                        }
                        break;
                    case EventHandler.MediaPlayerEncounteredError:
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(mMediaPlayer);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public interface OnCompletionListener {

        void onCompletion(LibVLC player);
    }

    public interface OnErrorListener {

        void onError(LibVLC player);
    }
}
