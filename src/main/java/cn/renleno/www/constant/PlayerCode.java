/*
 * Defines the terminal type codes ("WM_n" strings for the audio/video devices, plus "1", "2" and
 * "3" for Hwg windows and the ward screen) and static checks that sort a code into groups such as
 * all RTC devices, hosts, bed-side units or door units. Every check calls equals on the constant
 * with the argument, so a null argument gives false or the empty name instead of throwing. The RTC
 * and Hwg checks ignore case, so "wm_1" counts as the host; only isPlayerTV is case-sensitive. No
 * state is kept, so the methods can be called in any order.
 */
package cn.renleno.www.constant;

public class PlayerCode {

	// **************************************************** 播放器编号

	public final static String PLAYER_AVC_HOST = "WM_1";//医护主机

	public final static String PLAYER_AVC_HOST_1 = "WM_2";//医护副机

	public final static String PLAYER_AVC_NURSE_BOARD = "WM_3";//护士白板
	
	public final static String PLAYER_AVC_CORRIDOR = "WM_4";//走廊屏

	public final static String PLAYER_AVC_WARD_DOOR = "WM_5";//病区门口机(开门机)

	public final static String PLAYER_AVC_WARD_VISIT = "WM_6";//探视机
	
	public final static String PLAYER_AVC_ROOM = "WM_7";//门口机

	public final static String PLAYER_AVC_BED = "WM_8";//床头机
	
	/**
	 * WM_10 is declared ahead of WM_9; the number in the code does not follow declaration order.
	 */
	public final static String PLAYER_AVC_BED_NEARBY = "WM_10";//床旁分机

	/**
	 * The TV code is matched by isPlayerTV only and by none of the RTC checks, and
	 * getPlayerTypeName returns "" for it.
	 */
	public final static String PLAYER_TV = "WM_9";//电视机
	
	public final static String PLAYER_AVC_WARD_WATCH = "WM_11";//护士手环
	
	public final static String PLAYER_AVC_MOVE_CAR = "WM_12";//移动探视车
	
	/**
	 * WM_13 has the same corridor-screen label as WM_4, but no check in this class matches it, and
	 * getPlayerTypeName returns "" for it.
	 */
	public final static String PLAYER_AVC_CORRIDOR_LED = "WM_13";//走廊屏
	
	/** Hwg 播放器 病房屏 编号 */
	public final static String PLAYER_AVC_WARD = "3";
	
	/** Hwg 播放器 窗口编号 - 单窗口编号 */
	public final static String PLAYER_WIN_SINGLE = "1";
	
	/** Hwg 播放器 窗口编号 - 多窗口编号 */
	public final static String PLAYER_WIN_MULTI = "2";
	
	/**
	 * 判断是否为电视机播放器
	 * @param terminalType
	 * @return
	 */
	public static boolean isPlayerTV(String terminalType){
		// Uses equals rather than equalsIgnoreCase, so "wm_9" is not a TV while "WM_9" is; null
		// gives false.
		return PLAYER_TV.equals(terminalType);
	}
	
	/**
	 * 判断是否为 Hwg 类型终端
	 * @param terminalType
	 * @return
	 */
	public static boolean isHwgTerminal(String terminalType) {
		// True for exactly "1", "2" or "3"; these are digits, so ignoring case changes nothing,
		// and a code like "WM_3" does not match.
		return PLAYER_WIN_SINGLE.equalsIgnoreCase(terminalType) || PLAYER_WIN_MULTI.equalsIgnoreCase(terminalType) || PLAYER_AVC_WARD.equalsIgnoreCase(terminalType);
	}
	
	/**
	 * 判断是否为 Hwg 预约(定时节目)终端
	 * @param terminalType
	 * @return
	 */
	public static boolean isHwgReserveProgramTerminal(String terminalType) {
		// Only the single-window code "1" qualifies; the multi-window "2" and the ward screen "3"
		// are Hwg terminals but give false here.
		return PLAYER_WIN_SINGLE.equalsIgnoreCase(terminalType);
	}
	
	/**
	 * 获取RTC播放器类型名称，不是RTC播放器则返回空字符串
	 * @param playertypecode
	 * @return
	 */
	public static String getPlayerTypeName(String playertypecode){
		// Stays empty for null, for an unknown code, and for WM_9 and WM_13, which are not listed
		// below.
		String retStr = "";
		// Each branch ignores case, so "wm_8" yields the bedside label; the first match wins, but
		// the codes are distinct, so order does not change the result.
		if(PLAYER_AVC_HOST.equalsIgnoreCase(playertypecode)) retStr = "医护主机";
		else if(PLAYER_AVC_HOST_1.equalsIgnoreCase(playertypecode)) retStr = "医护副机";
		else if(PLAYER_AVC_ROOM.equalsIgnoreCase(playertypecode)) retStr = "门口机";
		else if(PLAYER_AVC_BED.equalsIgnoreCase(playertypecode)) retStr = "床头机";
		else if(PLAYER_AVC_NURSE_BOARD.equalsIgnoreCase(playertypecode)) retStr = "护士白板";
		else if(PLAYER_AVC_CORRIDOR.equalsIgnoreCase(playertypecode)) retStr = "走廊屏";
		else if(PLAYER_AVC_WARD_DOOR.equalsIgnoreCase(playertypecode)) retStr = "病区门口机";
		else if(PLAYER_AVC_WARD_VISIT.equalsIgnoreCase(playertypecode)) retStr = "探视机";
		else if(PLAYER_AVC_BED_NEARBY.equalsIgnoreCase(playertypecode)) retStr = "床旁分机";
		else if(PLAYER_AVC_WARD_WATCH.equalsIgnoreCase(playertypecode)) retStr = "护士手环";
		else if(PLAYER_AVC_MOVE_CAR.equalsIgnoreCase(playertypecode)) retStr = "移动探视车";
		return retStr;
	}
	
	/**
	 * 判断是否为RTC播放器
	 * @param playertypecode
	 * @return
	 */
	public static boolean isRtcTerminal(String playertypecode){
		// Accepts the same eleven codes that getPlayerTypeName names, so this returns true exactly
		// when that method returns a non-empty string.
		return PLAYER_AVC_HOST.equalsIgnoreCase(playertypecode) || PLAYER_AVC_HOST_1.equalsIgnoreCase(playertypecode) || PLAYER_AVC_ROOM.equalsIgnoreCase(playertypecode) ||
				PLAYER_AVC_BED.equalsIgnoreCase(playertypecode) || PLAYER_AVC_NURSE_BOARD.equalsIgnoreCase(playertypecode) ||
				PLAYER_AVC_CORRIDOR.equalsIgnoreCase(playertypecode) || PLAYER_AVC_WARD_DOOR.equalsIgnoreCase(playertypecode) ||
				PLAYER_AVC_WARD_VISIT.equalsIgnoreCase(playertypecode) || PLAYER_AVC_BED_NEARBY.equalsIgnoreCase(playertypecode) ||
				PLAYER_AVC_WARD_WATCH.equalsIgnoreCase(playertypecode) || PLAYER_AVC_MOVE_CAR.equalsIgnoreCase(playertypecode);
	}
	
	
  
    /**
     * 判断是否为配备有主机管理界面的RTC播放器
     * @param playertypecode
     * @return
     */
    public static boolean isRtcHostManagerTerminal(String playertypecode){
        // The host check with the watch (WM_1, WM_2, WM_11), plus the nurse board WM_3 and the
        // corridor screen WM_4.
        return PLAYER_AVC_HOST.equalsIgnoreCase(playertypecode) || PLAYER_AVC_HOST_1.equalsIgnoreCase(playertypecode) ||
                PLAYER_AVC_NURSE_BOARD.equalsIgnoreCase(playertypecode) || PLAYER_AVC_CORRIDOR.equalsIgnoreCase(playertypecode) ||
                PLAYER_AVC_WARD_WATCH.equalsIgnoreCase(playertypecode);
    }
    
    /**
     * 判断是否为护士白板或走廊屏RTC终端
     * @param playertypecode
     * @return
     */
    public static boolean isRtcNurseBoardOrCorridorTerminal(String playertypecode){
    	// The two codes WM_3 and WM_4 only; the corridor code WM_13 is not included.
    	return PLAYER_AVC_NURSE_BOARD.equalsIgnoreCase(playertypecode) || PLAYER_AVC_CORRIDOR.equalsIgnoreCase(playertypecode);
    }
	
	/**
	 * 判断是否为主机（包含护士手环终端）
	 * @param playertypecode
	 * @return
	 */
	public static boolean isRtcHostTerminal(String playertypecode){
		// Same result as the two-argument overload called with includeWatchTerminal set to true.
		return PLAYER_AVC_HOST.equalsIgnoreCase(playertypecode) || PLAYER_AVC_HOST_1.equalsIgnoreCase(playertypecode) ||
				PLAYER_AVC_WARD_WATCH.equalsIgnoreCase(playertypecode);
	}
	
	/**
	 * 判断是否为主机
	 * @param playertypecode
	 * @param includeWatchTerminal 是否包含护士手环终端
	 * @return
	 */
	public static boolean isRtcHostTerminal(String playertypecode, boolean includeWatchTerminal){
		// For example, "WM_11" with false gives false, and with true gives true; WM_1 and WM_2
		// give true either way.
		return (includeWatchTerminal) ? isRtcHostTerminal(playertypecode): (PLAYER_AVC_HOST.equalsIgnoreCase(playertypecode) || PLAYER_AVC_HOST_1.equalsIgnoreCase(playertypecode));
	}
	
	/**
	 * 判断是否为护士手环终端
	 * @param playertypecode
	 * @return
	 */
	public static boolean isRtcWatchTerminal(String playertypecode) {
		return PLAYER_AVC_WARD_WATCH.equalsIgnoreCase(playertypecode);
	}
	
	/**
	 * 判断是否为移动探视车
	 * @param playertypecode
	 * @return
	 */
	public static boolean isRtcMoveCarTerminal(String playertypecode) {
		return PLAYER_AVC_MOVE_CAR.equalsIgnoreCase(playertypecode);
	}
	
	/**
	 * 判断是否为RTC播放器（门口机、床头机 、床旁分机）
	 * @param playertypecode
	 * @return
	 */
	public static boolean isRtcRoomBedTerminal(String playertypecode){
		// Room door WM_7 plus the two bed-side codes; the ward-entrance door WM_5 is not included.
		return PLAYER_AVC_ROOM.equalsIgnoreCase(playertypecode) || PLAYER_AVC_BED.equalsIgnoreCase(playertypecode) ||
				PLAYER_AVC_BED_NEARBY.equalsIgnoreCase(playertypecode);
	}
	
	/**
	 * 判断是否为RTC播放器：床头机、床旁分机
	 * @param playertypecode
	 * @return
	 */
	public static boolean isRtcBedTerminal(String playertypecode){
		// WM_8 and WM_10; use isRtcOnlyBedTerminal to exclude the bedside extension WM_10.
		return PLAYER_AVC_BED.equalsIgnoreCase(playertypecode) || PLAYER_AVC_BED_NEARBY.equalsIgnoreCase(playertypecode);
	}
	/**
	 * 判断是否为RTC播放器：仅床头机
	 * @param playertypecode
	 * @return
	 */
	public static boolean isRtcOnlyBedTerminal(String playertypecode){
		return PLAYER_AVC_BED.equalsIgnoreCase(playertypecode);
	}
	/**
	 * 判断是否为RTC播放器：探视机
	 * @param playertypecode
	 * @return
	 */
	public static boolean isRtcVisitTerminal(String playertypecode){
		return PLAYER_AVC_WARD_VISIT.equalsIgnoreCase(playertypecode);
	}
	
	/**
	 * 判断是否为RTC播放器：门口机(病区门口机)
	 * @param playertypecode
	 * @return
	 */
	public static boolean isRtcOpenDoorTerminal(String playertypecode){
		// Matches the ward-entrance unit WM_5, not the room door unit WM_7 that isRtcRoomTerminal
		// checks.
		return PLAYER_AVC_WARD_DOOR.equalsIgnoreCase(playertypecode);
	}
	
	/**
	 * 判断是否为RTC播放器：门口机
	 * @param playertypecode
	 * @return
	 */
	public static boolean isRtcRoomTerminal(String playertypecode){
		return PLAYER_AVC_ROOM.equalsIgnoreCase(playertypecode);
	}
	
	/**
	 * 判断是否为辅机
	 * @param playerTypeCode
	 * @return
	 */
	public static boolean isRtcAuxiliaryMachine(String playerTypeCode) {
		// Only the secondary host WM_2 counts; the main host WM_1 gives false.
		return PLAYER_AVC_HOST_1.equalsIgnoreCase(playerTypeCode);
	}
	
}
