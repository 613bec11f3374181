package cn.renleno.www.constant.enums;

/**
 * @description : 文档播放/动画状态
 */
public enum State {
    //没有状态
    NONE,
    //播放状态
    PLAYING,
    //暂停状态
    PAUSED,
    //停止状态
    STOPED;
}
