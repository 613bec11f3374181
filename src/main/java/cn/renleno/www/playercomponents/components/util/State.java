package cn.renleno.www.playercomponents.components.util;

/**
 * @describe  定义组件的几个播放状态
 */
public enum State{
	/**
	 * Playback states; the stop state is spelled STOPED, and code must use that name.
	 */
	NONE,    //空闲
    PLAYING, //播放
    PAUSED,  //暂停
    STOPED   //停止
}
