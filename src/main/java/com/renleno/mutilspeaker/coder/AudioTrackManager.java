/*
 * Owns one process-wide AudioTrack that plays raw 16-bit PCM on the music stream. Callers set the
 * sample rate and channel layout, then call prepareAudioTrack to build and start a streaming track
 * with those values. PCM is pushed through write, and playback ends with stopPlay or release. An
 * optional listener is told when playback starts and stops.
 */
package com.renleno.mutilspeaker.coder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/*
 *
 * AudioTrack 管理类
 */
public class AudioTrackManager {

    private static final String TAG = AudioTrackManager.class.getSimpleName();

    private static final int BUFFER_CAPITAL = 1;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    /**
     * 音频模式：流 & 静态
     *
     * @see AudioTrack#MODE_STREAM
     * @see AudioTrack#MODE_STATIC
     */
    private static int sMode = AudioTrack.MODE_STREAM;

    /**
     * 采样频率
     */
    private int sampleRate = 44100;

    private int mMinBufferSize;

    private AudioTrack mAudioTrack;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static AudioTrackManager sInstance;

    /**
     * 私有构造函数
     */
    private AudioTrackManager() {
    }

    /**
     * 获得实例
     */
    public static AudioTrackManager getInstance() {
        if (sInstance == null) {
            synchronized (AudioTrackManager.class) {
                if (sInstance == null) {
                    sInstance = new AudioTrackManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化 AudioTrack
     */
    private void initAudioTrack() {
        // The buffer is the platform minimum for the current rate, layout and 16-bit format,
        // multiplied by BUFFER_CAPITAL (1), so exactly that minimum.
        mMinBufferSize = AudioTrack.getMinBufferSize(
                sampleRate, channelConfig,
                AUDIO_FORMAT);

        Log.i(TAG, "initAudioTrack:  mMinBufferSize: " + mMinBufferSize * BUFFER_CAPITAL);

        mAudioTrack = new AudioTrack(
                // 播放类型    音乐
                STREAM_TYPE,
                // 采样率
                sampleRate,
                // 声道配置
                channelConfig,
                // 录制时采用的格式一样 16bit
                AUDIO_FORMAT,
                // 缓冲区大小
                mMinBufferSize * BUFFER_CAPITAL,
                sMode);
    }

    /**
     * 播放状态的监听
     */
    private IAudioPlayStateListener iAudioPlayStateListener;

    public void setAudioPlayStateListener(IAudioPlayStateListener iAudioPlayStateListener) {
        this.iAudioPlayStateListener = iAudioPlayStateListener;
    }

    /**
     * Rate and channel changes apply only at the next prepareAudioTrack, which rebuilds the track.
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    /**
     * 准备 AudioTrack
     */
    public synchronized void prepareAudioTrack() {
        Log.i(TAG, "prepareAudioTrack:------> ");

        // An existing track is released first, and release also clears the listener, so onStart
        // reaches a listener only when no track existed before this call.
        if (mAudioTrack != null) {
            release();
        }
        initAudioTrack();
        mAudioTrack.play();
        if (iAudioPlayStateListener != null) {
            iAudioPlayStateListener.onStart();
        }
    }

    /**
     * 设置音量大小
     */
    public synchronized void setVolume(int volume) {
        if (mAudioTrack != null) {
            // Volume is read as a percentage: 50 gives 0.5 gain on both channels, 100 gives full
            // gain.
            mAudioTrack.setStereoVolume(volume / 100.0F, volume / 100.0F);
        }
    }

    /**
     * 写入PCM数据
     */
    public synchronized void write(byte[] bytes) {
        // Before prepareAudioTrack, or after release, there is no track and the data is dropped.
        if (mAudioTrack != null) {
            mAudioTrack.write(bytes, 0, bytes.length);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        Log.i(TAG, "stopPlay: ");
        if (mAudioTrack == null) {
            return;
        }
        if (iAudioPlayStateListener != null) {
            iAudioPlayStateListener.onStop();
        }
        // AudioTrack.stop throws IllegalStateException on a track that is not initialized; here it
        // is logged and ignored.
        try {
            mAudioTrack.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 播放状态的回调
     */
    public interface IAudioPlayStateListener {
        void onStart();

        void onStop();
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        if (mAudioTrack == null) {
            return;
        }
        Log.i(TAG, "release: ");
        stopPlay();
        iAudioPlayStateListener = null;

        try {
            mAudioTrack.release();
            mAudioTrack = null;
        } catch (Exception e) {
            Log.e(TAG, "release: " + e.toString());
            e.printStackTrace();
        }
    }
}
