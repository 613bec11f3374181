/*
 * Plays video through an embedded VideoView that fills this frame. Pause, start, stop, source and
 * release calls are forwarded to it. Its MediaPlayer completion, error and prepared events are
 * turned into calls on the listener passed in. Seeking does nothing here.
 */
package cn.renleno.www.player.components.component.base.util;

import cn.renleno.www.playercomponents.components.util.VideoView;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;

import cn.renleno.www.player.global.PlayerLogWriter;

/**
 * OriginStreamVideo 使用安卓系统自带的视频播放组件播放视频，不支持播放进度定位与获取
 */
public class OriginStreamVideo extends StreamVideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{
    StreamVideoView.IVideoViewListener listener;
    VideoView videoView;
    public OriginStreamVideo(Context context, StreamVideoView.IVideoViewListener listener) {
        super(context);

        this.videoView = new VideoView(context);

        // Listeners are registered in the constructor, so they are in place before any source is
        // set.
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnErrorListener(this);
        this.videoView.setOnPreparedListener(this);
        this.listener = listener;


        // MATCH_PARENT with zero margins makes the VideoView cover the whole frame.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0,0,0,0);
        this.addView(this.videoView,lparams);
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        if(this.videoView!=null){
            this.videoView.pause();
        }
    }

    /**
     * 调节音量
     * @param leftVolume
     * @param rightVolume
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if(this.videoView != null){
            this.videoView.setVolume(leftVolume,leftVolume);
        }
    }

    /**
     * 停止播放
     */
    @Override
    public void stopPlayback() {
        if(this.videoView != null){
            this.videoView.stopPlayback();
        }
    }

    /**
     * 设置播放资源
     * @param uri
     */
    @Override
    public void setVideoURI(Uri uri) {
        if(this.videoView != null){
            this.videoView.setVideoURI(uri);
        }
    }

    @Override
    public void start() {
        if(this.videoView != null){
            this.videoView.start();
        }
    }

    /**
     * 定位
     * @param currentPosition
     */
    @Override
    public void seekTo(long currentPosition) {
    }


    @Override
    public long getCurrentPosition() {
        if(this.videoView!=null){
            this.videoView.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void release() {
        try{
            // Stops playback, then releases the holder's surface. A failure here is logged and
            // does not skip the view removal below.
            this.videoView.stopPlayback();
            this.videoView.getHolder().getSurface().release();
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
        try{
            // Detaches the VideoView from this frame; a failure here is swallowed.
            this.removeAllViews();
        }catch (Exception e){}
    }

    /**
     * 播放完成
     * @param mp
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // With a null listener, completion, error and prepared events are dropped.
        if(this.listener!=null){
            this.listener.onCompletion();
        }
    }

    /**
     * 播放错误
     * @param mp
     * @param what
     * @param extra
     * @return
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The listener gets no error codes, only the fact that an error happened.
        if(this.listener!=null){
            this.listener.onError();
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if(this.listener!=null){
            this.listener.onPrepared();
        }
    }
}
