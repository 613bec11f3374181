package cn.renleno.www.playercomponents.tv;

/**
 * 记录 点播，直播 当前状态
 *
 */
public enum TvState {
	/**
	 * 数字电视首页
	 */
	HOME,
	/**
	 * 直播
	 */
	LIVE,
	/**
	 * 点播
	 */
	VOD;
}
