/*
 * Maps terminal type codes to device groups through static string checks. Each predicate compares
 * its argument with one or more code constants, case-insensitively except isPlayerTV, so a null or
 * unknown code gives false and getPlayerTypeName gives an empty string. The edition checks at the
 * end take no argument: they read the device code from the configuration manager and look only at
 * the text before the first hyphen. The playback thread in PlayerHolder passes the configured code
 * into these checks to decide whether program switches must wait for calls and how television
 * terminals are handled.
 */
package cn.renleno.www.player.global;

import cn.renleno.www.constant.enums.DeviceCategory;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.utils.StringUtil;

/**
 * 播放设备识别类
 */
public class PlayerCode {
    /**
     * 播放器类型
     * 一般设备(播放)
     */
    public final static  String  PLAYER_WIN_SINGLE = "1";
    /**
     * 一般设备(多屏播放)
     */
    public final static  String  PLAYER_WIN_MULTI = "2";
    /**
     * General-device code grouped with PLAYER_WIN_SINGLE and PLAYER_WIN_MULTI by isHwgTerminal;
     * unlike PLAYER_WIN_SINGLE it is not accepted by isHwgReserveProgramTerminal.
     */
    public final static  String  PLAYER_AVC_WARD = "3";
    /**
     * 走廊屏
     */
    public final static  String  PLAYER_AVC_CORRIDOR = "6-104";
    /**
     * Not matched by isRtcTerminal or getPlayerTypeName, so those methods treat this code like an
     * unknown one.
     */
    public final static  String  PLAYER_AVC_CORRIDOR_LED = "6-113";
    /**
     * 病区门口机
     */
    public final static  String  PLAYER_AVC_WARD_DOOR = "6-105";
    /**
     * 探视机
     */
    public final static  String  PLAYER_AVC_WARD_VISIT = "6-106";
    /**
     * getPlayerTypeName names this code 护士手环 (nurse wristband); it counts as a host unless
     * isRtcHostTerminal is called with includingWatch false.
     */
    public final static  String  PLAYER_AVC_WARD_WATCH = "6-111";
    /**
     * Named 移动探视车 (mobile visiting cart) by getPlayerTypeName; only isRtcTerminal and
     * isRtcMoveCarTerminal accept it.
     */
    public final static  String  PLAYER_AVC_MOVE_CAR = "6-112";
    /**
     * 护士白板（医护版才有）
     */
    public final static  String  PLAYER_AVC_NURSE_BOARD = "6-103";
    /**
     * 电视（医护版才有）
     */
    public final static  String  PLAYER_TV = "6-109";
    /**
     * 医护主机
     */
    public final static String PLAYER_AVC_HOST = "6-101";
    /**
     * Named 医护副机 (secondary nurse-station host) by getPlayerTypeName; isRtcAuxiliaryMachine
     * matches only this code.
     */
    public final static  String  PLAYER_AVC_HOST_1 = "6-102";
    /**
     * 门口机
     */
    public final static  String  PLAYER_AVC_ROOM = "6-107";
    /**
     * 床头机
     */
    public final static  String  PLAYER_AVC_BED = "6-108";
    /**
     * 床旁分机
     */
    public final static  String  PLAYER_AVC_BED_NEARBY = "6-110";
    /**
     * 判断是否为电视设备
     * @param code 终端编号
     */
    public static boolean isPlayerTV(String code){
        // Uses equals rather than equalsIgnoreCase; because the constant is the receiver, a null
        // code returns false.
        return PLAYER_TV.equals(code);
    }
    public static boolean isHwgTerminal(String code){
        // True only for "1", "2" and "3"; a null code makes every equalsIgnoreCase call false.
        if(PLAYER_WIN_SINGLE.equalsIgnoreCase(code)||PLAYER_WIN_MULTI.equalsIgnoreCase(code)
                ||PLAYER_AVC_WARD.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }
    public static boolean isHwgReserveProgramTerminal(String code){
        // Narrower than isHwgTerminal: only the single-screen code "1" qualifies.
        if(PLAYER_WIN_SINGLE.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }
    public static String getPlayerTypeName(String code){
        // Checks eleven codes in turn; anything else, including null, 6-109 and 6-113, falls
        // through to an empty string, so callers should treat "" as an unrecognised type.
        if(PLAYER_AVC_HOST.equalsIgnoreCase(code)){
            return "医护主机";
        }else if(PLAYER_AVC_HOST_1.equalsIgnoreCase(code)){
            return "医护副机";
        }else if(PLAYER_AVC_ROOM.equalsIgnoreCase(code)){
            return "门口机";
        }else if(PLAYER_AVC_BED.equalsIgnoreCase(code)){
            return "床头机";
        }else if(PLAYER_AVC_NURSE_BOARD.equalsIgnoreCase(code)){
            return "护士白板";
        }else if(PLAYER_AVC_CORRIDOR.equalsIgnoreCase(code)){
            return "走廊屏";
        }else if(PLAYER_AVC_WARD_DOOR.equalsIgnoreCase(code)){
            return "病区门口机";
        }else if(PLAYER_AVC_WARD_VISIT.equalsIgnoreCase(code)){
            return "探视机";
        }else if(PLAYER_AVC_BED_NEARBY.equalsIgnoreCase(code)){
            return "床旁分机";
        }else if(PLAYER_AVC_WARD_WATCH.equalsIgnoreCase(code)){
            return "护士手环";
        }else if(PLAYER_AVC_MOVE_CAR.equalsIgnoreCase(code)){
            return "移动探视车";
        }else {
            return "";
        }
    }
    public static boolean isRtcTerminal(String code){
        // Accepts exactly the eleven codes that getPlayerTypeName names. The playback thread uses
        // this to hold back program switches while a call or an incoming session is active.
        if(PLAYER_AVC_HOST.equalsIgnoreCase(code)
                ||PLAYER_AVC_HOST_1.equalsIgnoreCase(code)
                ||PLAYER_AVC_ROOM.equalsIgnoreCase(code)
                ||PLAYER_AVC_BED.equalsIgnoreCase(code)
                ||PLAYER_AVC_NURSE_BOARD.equalsIgnoreCase(code)
                ||PLAYER_AVC_CORRIDOR.equalsIgnoreCase(code)
                ||PLAYER_AVC_WARD_DOOR.equalsIgnoreCase(code)
                ||PLAYER_AVC_WARD_VISIT.equalsIgnoreCase(code)
                ||PLAYER_AVC_BED_NEARBY.equalsIgnoreCase(code)
                ||PLAYER_AVC_WARD_WATCH.equalsIgnoreCase(code)
                ||PLAYER_AVC_MOVE_CAR.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }
    /**
     * 是否是医护主机、医护副机、护士白板、走廊屏或护士手环
     */
    public static boolean isRtcHostManagerTerminal(String code){
        // The five codes here are the two hosts and the wristband of isRtcHostTerminal plus the
        // whiteboard and corridor screen.
        if(PLAYER_AVC_HOST.equalsIgnoreCase(code)
                ||PLAYER_AVC_HOST_1.equalsIgnoreCase(code)
                ||PLAYER_AVC_NURSE_BOARD.equalsIgnoreCase(code)
                ||PLAYER_AVC_CORRIDOR.equalsIgnoreCase(code)
                ||PLAYER_AVC_WARD_WATCH.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }
    public  static boolean isRtcNurseBoardOrCorridorTerminal(String code){
        // Subset of isRtcHostManagerTerminal limited to the nurse whiteboard and the corridor
        // screen.
        if(PLAYER_AVC_NURSE_BOARD.equalsIgnoreCase(code)
                ||PLAYER_AVC_CORRIDOR.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }
    /**
     * 是否是医护主机、医护副机或护士手环
     */
    public static boolean isRtcHostTerminal(String code){
        if(PLAYER_AVC_HOST.equalsIgnoreCase(code)||PLAYER_AVC_HOST_1.equalsIgnoreCase(code)
                ||PLAYER_AVC_WARD_WATCH.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }
    /**
     * With includingWatch true this delegates to the one-argument overload; with false the
     * wristband code 6-111 is rejected, leaving only the two host codes.
     */
    public  static boolean isRtcHostTerminal(String code,boolean includingWatch){
        if(includingWatch){
            return isRtcHostTerminal(code);
        }else {
            if(PLAYER_AVC_HOST.equalsIgnoreCase(code)||PLAYER_AVC_HOST_1.equalsIgnoreCase(code)){
                return true;
            }else {
                return false;
            }
        }
    }
    /**
     * 是否是护士手环
     */
    public static boolean isRtcWatchTerminal(String code){
        if(PLAYER_AVC_WARD_WATCH.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }
    /**
     * 是否是移动探视车
     */
    public static boolean isRtcMoveCarTerminal(String code){
        if(PLAYER_AVC_MOVE_CAR.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }


    /**
     * 是否是门口机或床头机或床旁分机
     */
    public static boolean isRtcRoomBedTerminal(String code){
        // Broadest of the room/bed checks; isRtcBedTerminal drops the door unit and
        // isRtcOnlyBedTerminal also drops the bedside extension.
        if(PLAYER_AVC_ROOM.equalsIgnoreCase(code)
                ||PLAYER_AVC_BED.equalsIgnoreCase(code)||PLAYER_AVC_BED_NEARBY.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 是否是床头机或床旁分机
     */
    public static boolean isRtcBedTerminal(String code){
        if(PLAYER_AVC_BED.equalsIgnoreCase(code)||PLAYER_AVC_BED_NEARBY.equalsIgnoreCase(code)){
            return true;
        }
        return false;
    }
    public static boolean isRtcOnlyBedTerminal(String code){
        // Unlike isRtcBedTerminal, rejects the bedside extension 6-110.
        if(PLAYER_AVC_BED.equalsIgnoreCase(code)){
            return true;
        }
        return false;
    }

    /**
     * 是否是探视机
     */
    public static boolean isRtcVisitTerminal(String code){
        if(PLAYER_AVC_WARD_VISIT.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 是否是病区门口机
     */
    public static boolean isRtcOpenDoorTerminal(String code){
        if(PLAYER_AVC_WARD_DOOR.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }


    /**
     * 是否是门口机
     */
    public static boolean isRtcRoomTerminal(String code){
        if(PLAYER_AVC_ROOM.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 是否是副机
     */
    public static boolean isRtcAuxiliaryMachine(String code){
        // Only the secondary host 6-102 matches; the main host 6-101 does not.
        if(PLAYER_AVC_HOST_1.equalsIgnoreCase(code)){
            return true;
        }else {
            return false;
        }
    }

	/**
	 * 是否医护版终端
	 */
	public static boolean isHospitalTerminal(){
        // Reads the configured code on every call instead of taking a parameter, so the answer
        // comes from the device's own configuration.
        ConfigurationManager configurationManager = (ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		String codes = configurationManager.getCode();
        if(StringUtil.isNotBlank(codes)){
            // Only the first hyphen-separated segment is compared: "6-108" splits to ["6","108"]
            // and passes, "6" alone also passes, while "3" fails.
            String[] splitCodes = codes.split("-");
            if (StringUtil.equalsAny(splitCodes[0],new String[]{"6"})){
                return true;
            }
        }

		return false;
	}

    /**
     * 是否政务版终端
     */
    public static boolean isGovernmentTerminal(){
        ConfigurationManager configurationManager = (ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        String codes = configurationManager.getCode();
        if(StringUtil.isNotBlank(codes)){
            String[] splitCodes = codes.split("-");
            // Same first-segment test as isHospitalTerminal, but against the string form of
            // DeviceCategory.PaiDuiJiaoHao.
            if (StringUtil.equalsAny(splitCodes[0],new String[]{DeviceCategory.PaiDuiJiaoHao.toString()})){
                return true;
            }
        }
        return false;
    }
    /**
     * 是否教育版终端
     */
    public static boolean isSchoolTerminal(){
        ConfigurationManager configurationManager = (ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        String codes = configurationManager.getCode();
        if(StringUtil.isNotBlank(codes)){
            //教育版主类型未匹配，始终返回false
            codes.split("-");
        }
        return false;
    }

}
