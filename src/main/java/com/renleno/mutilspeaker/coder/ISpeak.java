/*
 * Contract for a speaking component: playback control, local playback and cleanup, plus getters
 * for total duration, pause state and a decibel level.
 */
package com.renleno.mutilspeaker.coder;

/*
 *
 * 说话功能
 */
public interface ISpeak {
    /**
     * 开始说话
     **/
    void start();

    /**
     * 开始/结束说话
     **/
    void toggle();

    /**
     * 停止说话
     **/
    void stop();

    /**
     * 设置是否自己播放
     **/
    void setLocalPlay(boolean localPlay);

    /**
     * 回收资源
     **/
    void destroy();

    /**
     * 获取总时长
     **/
    int getTotalDuration();

    boolean isPause();

    public int getDecibel();
}
