/*
 * Wraps one of two video widgets, the project's own VideoView or the ExoMedia VideoView, behind
 * one set of playback calls and one callback interface. createVideoView builds a widget from a
 * type string, and the constructor accepts only those two types and stores the view as a plain
 * Object. init attaches listeners that turn each widget's own events into IOnVideoView calls
 * (prepared, completion, error, buffer start and end), so it must run before playback for those
 * events to be passed on. setVideoURI, start, pause and stop each test the stored view's type and
 * forward the call to the matching widget method.
 */
package cn.renleno.www.playercomponents.components.util.Adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import cn.renleno.www.playercomponents.components.util.VideoView;
import cn.renleno.www.playercomponents.global.listener.VideoViewAnalyticsListener;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsCore;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsProgress;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.wang.avi.AVLoadingIndicatorView;

public class LiveVideoViewAdapter {
    private static final String TAG=LiveVideoViewAdapter.class.getSimpleName();
    private Object mVideoView;
    /**
     * The constant names are the strings createVideoView compares against, through toString(),
     * which returns an enum constant's name.
     */
    public enum VideoPlayerType{
        EXO_PLAYER,
        ORIGIN_PLAYER
    }
    /**
     * Only the exact string "ORIGIN_PLAYER" gives the project's VideoView. Any other value,
     * including null or "EXO_PLAYER", gives the ExoMedia widget, and so does "origin_player",
     * because the comparison is case-sensitive.
     */
    public static View createVideoView(Context context, String videoPlayerType){
        View videoPlayerView;
        if(VideoPlayerType.ORIGIN_PLAYER.toString().equals(videoPlayerType)) videoPlayerView=new VideoView(context);
        else videoPlayerView=new com.devbrackets.android.exomedia.ui.widget.VideoView(context);
        return videoPlayerView;
    }
    /**
     * Null, or a view of any other type, causes an IllegalArgumentException, so every later method
     * sees one of the two widgets. onVideoView may be null, and every forwarding listener checks
     * for that before calling it.
     */
    public LiveVideoViewAdapter(Object VideoView, IOnVideoView onVideoView){
        this.mVideoView=VideoView;
        if(mVideoView==null||(!(mVideoView instanceof VideoView)&&!(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView)))  throw new IllegalArgumentException("VideoView must be an instance of cn.renleno.www.playercomponents.components.util.VideoView or an instance of com.devbrackets.android.exomedia.ui.widget.VideoView");
        Log.e(TAG, "VideoView is type of "+mVideoView.getClass());
        this.mOnVideoView=onVideoView;
    }
    public interface IOnVideoView{
        void onPrepared();
        void onCompletion();
        /**
         * On the platform path the result is returned to the widget's error listener as its
         * handled flag.
         */
        boolean onError();
        void onBufferStart();
        void onBufferEnd();
    }
    /**
     * Receives the translated events; it is set only in the constructor.
     */
    private IOnVideoView mOnVideoView;
    /**
     * Listeners are attached to the widget when this runs, so events raised before init are not
     * forwarded, and calling it again sets new listener objects.
     */
    public void init(){
        if(mVideoView!=null)
        {
            if(mVideoView instanceof VideoView)
            {
                ((VideoView)mVideoView).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        if(mOnVideoView!=null) {
                            Log.i(TAG, "onCompletion");
                            mOnVideoView.onCompletion();
                        }
                    }
                });
                ((VideoView)mVideoView).setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        // With no receiver the error is reported as not handled (false).
                        boolean result=false;
                        if(mOnVideoView!=null) {
                            Log.i(TAG, "onError");
                            result=mOnVideoView.onError();
                        }
                        return result;
                    }
                });
                ((VideoView)mVideoView).setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Always returns false, so info events are never reported as consumed.
                        boolean result=false;
                        Log.i(TAG, "what="+what+"  extra="+extra);
                        if(mOnVideoView!=null) {
                            // Buffering start and the value 5003 both map to onBufferStart.
                            // Buffering end, 5004 and the first rendered video frame all map to
                            // onBufferEnd, so the first frame also ends a buffering state. Other
                            // codes are only logged.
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
                        return result;
                    }
                });
                ((VideoView)mVideoView).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        if(mOnVideoView!=null) {
                            Log.i(TAG, "onPrepared");
                            mOnVideoView.onPrepared();
                        }
                    }
                });
                ((VideoView)mVideoView).setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Only logs the current position; the buffered percentage is not
                        // forwarded.
                        Log.i(TAG, "setOnBufferingUpdateListener:"+mp.getCurrentPosition());
                    }
                });
            }
            else if(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView){
                // ExoMedia state changes and errors arrive through one analytics listener and are
                // routed into the same callbacks as the platform path.
                VideoViewAnalyticsListener exoPlayerEventListener=new VideoViewAnalyticsListener();
                exoPlayerEventListener.setOnPlayerStateChanged(new VideoViewAnalyticsListener.onPlayerStateChangedI() {
                    @Override
                    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                        // STATE_BUFFERING maps to onBufferStart and STATE_READY to onBufferEnd.
                        // STATE_ENDED is ignored, so this path never raises onCompletion.
                        switch(playbackState)
                        {
                            case Player.STATE_BUFFERING:
                                if(mOnVideoView!=null) {
                                    Log.i(TAG, "onBufferStart");
                                    mOnVideoView.onBufferStart();
                                }
                                break;
                            case Player.STATE_READY:
                                if(mOnVideoView!=null) {
                                    Log.i(TAG, "onBufferEnd");
                                    mOnVideoView.onBufferEnd();
                                }
                                break;
                            case Player.STATE_IDLE:
                                // When ExoPlayer falls back to idle while it is still meant to
                                // play, playback is restarted at once. An explicit stop clears
                                // playWhenReady, so it is not undone here.
                                if(playWhenReady) LiveVideoViewAdapter.this.start();
                                break;
                            case Player.STATE_ENDED:
                                break;
                            default:
                                break;
                        }
                    }
                });
                exoPlayerEventListener.setOnPlayerError(new VideoViewAnalyticsListener.onPlayerErrorI() {
                    @Override
                    public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
                        // The boolean returned by onError is not used on this path.
                        if(mOnVideoView!=null) {
                            Log.i(TAG, "onError");
                            mOnVideoView.onError();
                        }
                    }
                });
                ((com.devbrackets.android.exomedia.ui.widget.VideoView) mVideoView).setAnalyticsListener(exoPlayerEventListener);
                ((com.devbrackets.android.exomedia.ui.widget.VideoView) mVideoView).setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        if(mOnVideoView!=null) {
                            Log.i(TAG, "onPrepared");
                            mOnVideoView.onPrepared();
                        }
                    }
                });
            }
        }
    }
    /**
     * Holds the last URI passed to setVideoURI(Uri) or setVideoPath; it is null until one of them
     * runs.
     */
    private Uri uri;

    /**
     * Sends the stored URI to the widget again; if no URI was ever set, it passes null.
     */
    public void setVideoURI(){
        if(mVideoView!=null){
            setVideoURI(uri);
        }
    }
    /**
     * Parses the path with Uri.parse, then stores and applies it like a URI, so a later
     * setVideoURI() call replays it.
     */
    public void setVideoPath(String path){
        if(mVideoView!=null){
            setVideoURI(Uri.parse(path));
        }
    }
    /**
     * Stores the URI first, then hands it to whichever widget is wrapped.
     */
    public void setVideoURI(Uri uri_){
        if(mVideoView!=null){
            this.uri=uri_;
            if(mVideoView instanceof VideoView)
            {
                ((VideoView)this.mVideoView).setVideoURI(this.uri);
            }
            else if(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView)
            {
                if(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) ((com.devbrackets.android.exomedia.ui.widget.VideoView)this.mVideoView).setVideoURI(this.uri);
            }
        }
    }
    public void start(){
        if(this.mVideoView!=null){
            if(mVideoView instanceof VideoView)
            {
                ((VideoView)this.mVideoView).start();
            }
            else if(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView)
            {
                if(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) ((com.devbrackets.android.exomedia.ui.widget.VideoView)this.mVideoView).start();
            }
        }
    }
    public void pause(){
        if(this.mVideoView!=null){
            if(mVideoView instanceof VideoView)
            {
                ((VideoView)this.mVideoView).pause();
            }
            else if(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView)
            {
                if(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) ((com.devbrackets.android.exomedia.ui.widget.VideoView)this.mVideoView).pause();
            }
        }
    }
    /**
     * Calls stopPlayback on either widget.
     */
    public void stop(){
        if(this.mVideoView!=null){
            if(mVideoView instanceof VideoView)
            {
                ((VideoView)this.mVideoView).stopPlayback();
            }
            else if(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView)
            {
                if(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView) ((com.devbrackets.android.exomedia.ui.widget.VideoView)this.mVideoView).stopPlayback();
            }
        }
    }
    /**
     * Returns the loading indicator of the ExoMedia controls. It returns null for the project's
     * VideoView, or when the ExoMedia view has no controls.
     */
    public AVLoadingIndicatorView getExoMediaControlsVideoLoadingImage(){
        AVLoadingIndicatorView exoMediaControlsVideoLoading=null;
        if(mVideoView!=null){
            if(mVideoView instanceof VideoView)
            {

            }
            else if(mVideoView instanceof com.devbrackets.android.exomedia.ui.widget.VideoView)
            {
                VideoControlsCore videoControlsCore = ((com.devbrackets.android.exomedia.ui.widget.VideoView) mVideoView).getVideoControlsCore();
                // Assumes the controls are a VideoControlsProgress; any other controls type makes
                // this cast throw ClassCastException.
                if(videoControlsCore!=null) exoMediaControlsVideoLoading = ((VideoControlsProgress) videoControlsCore).getExoMediaControlsVideoLoadingImage();
            }

        }
        return exoMediaControlsVideoLoading;
    }
}
