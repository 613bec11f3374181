/*
 * Base frame for video players. Subclasses wrap a concrete player view and implement the playback
 * calls declared here, reporting player events back through IVideoViewListener.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

/**
 * 视频播放组件
 */
public abstract class StreamVideoView extends FrameLayout {
    public StreamVideoView(Context context) {
        super(context);
    }

    //暂停
    public abstract void pause();

    //更改音量
    public abstract  void setVolume(float leftVolume, float rightVolume);

    //停止播放
    public abstract  void stopPlayback();

    //设置播放视频地址
    public abstract  void setVideoURI(Uri uri);

    //播放器开始播放视频
    public abstract  void start();

    //播放进度定位
    public abstract  void seekTo(long currentPosition);

    //返回当前播放进度数据
    public abstract  long getCurrentPosition();
    //释放播放器
    public abstract void release();

    /**
     * 播放状态监听器
     */
    public interface IVideoViewListener {
        /**
         * None of the three events carries data, so a listener learns only which event happened.
         */
        public abstract void onCompletion();
        public abstract void onError();
        public abstract void onPrepared();
    }

}
