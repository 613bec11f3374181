/*
 * Describes one RTC call on top of RtcBaseModel and turns its fields into display text and routing
 * choices. The numeric call type, the callVoiceVideo flag and the local terminal code from
 * DataProvider drive the is* predicates. getCallName, getCallDesc, getCalledName and getToCallName
 * build names from the ward, bed, room or player name. When this device placed the call, localObj
 * (a BedMac, RoomMac or PlayerInfo) takes part in that choice. The call parameter arrives as JSON
 * in parameterStr, is parsed on demand by getParameter(Type) and cached in parameter, and
 * toUdpJson serializes a copy with the local-only fields removed.
 */
package cn.renleno.www.player.services.rtc.model;

import android.text.TextUtils;

import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.avc.room.RoomMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.services.rtc.parametermodel.CountdownParameterModel;
import cn.renleno.www.player.services.rtc.parametermodel.ParameterModel;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class RtcCallModel extends RtcBaseModel implements Serializable, Cloneable {

    /**
     * 端口
     */
    private int port;

    /**
     * Label value that isReEnterRtcCall matches with a case-sensitive equals.
     */
    public final static String LABEL_REENTER_CHAT = "REENTER_CHAT";

    /**
     * 通话类型标记
     */
    private String label;

    /**
     * 是否呼叫指定派发
     */
    private int callWithTarget = CALL_WITH_TARGET_NO;
    /**
     * 呼叫指定派发 ：否
     */
    public static final int CALL_WITH_TARGET_NO = 0;
    /**
     * 呼叫指定派发 ：是
     */
    public static final int CALL_WITH_TARGET_YES = 1;

    /**
     * Local target of a call placed by this device; the name and device lookups recognise only
     * BedMac, RoomMac and PlayerInfo, and any other type falls through to their fallbacks.
     */
    private Object localObj;

    private ParameterModel parameter;

    /**
     * Raw JSON of the parameter; only getParameter(Type) reads it, and toUdpJson nulls it on its
     * copy so that only the parsed parameter is serialized.
     */
    private String parameterStr;


    public RtcCallModel(String sessionId) {
        super(sessionId);
    }

    public RtcCallModel(String sessionId, PlayerInfo playerInfo){
        super(sessionId, playerInfo);
    }


    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCallWithTarget() {
        return callWithTarget;
    }

    public void setCallWithTarget(int callWithTarget) {
        this.callWithTarget = callWithTarget;
    }

    public Object getLocalObj() {
        return localObj;
    }

    public void setLocalObj(Object localObj) {
        this.localObj = localObj;
    }

    /**
     * Returns the cached value only; it stays null until setParameter or getParameter(Type) with a
     * non-empty parameterStr has run.
     */
    public ParameterModel getParameter() {
        return parameter;
    }

    public void setParameterStr(String parameterStr) {
        this.parameterStr = parameterStr;
    }

    public ParameterModel getParameter(Type clazz) {
        // An empty or null string returns null but leaves any previously cached parameter
        // untouched.
        if(TextUtils.isEmpty(parameterStr)) return null;
        // Each call re-parses and overwrites the cache, so the Type passed last decides the
        // runtime class held in parameter.
        parameter = GSONHelper.getInstance().fromJson(parameterStr, clazz);
        return parameter;
    }

    public void setParameter(ParameterModel parameter) {
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        return "RtcCallModel{" +
                "port=" + port +
                ", callType=" + getCallType() +
                ", callName='" + getCallName() + '\'' +
                '}';
    }

    public boolean isReEnterRtcCall(){
        return LABEL_REENTER_CHAT.equals(getLabel());
    }

    public String toUdpJson() {
        RtcCallModel tc = null;
        try {
            // Shallow copy: the fields cleared below change only the copy, never this model.
            tc = (RtcCallModel) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Fallback copy through a Gson round-trip; this model's parameter object is then set
            // on the copy.
            tc = GSONHelper.getInstance().fromJson(GSONHelper.getInstance().toJson(this), new TypeToken<RtcCallModel>(){}.getType());
            tc.setParameter(getParameter());
        }
        // localObj and parameterStr are nulled on the copy so they do not appear in the outgoing
        // JSON.
        tc.setLocalObj(null);
        tc.setParameterStr(null);

        String str = GSONHelper.getInstance().toJson(tc);
        return str;
    }

    /**
     * 是否本机呼叫
     * @return true：是
     */
    public boolean isLocalCall() {
        // A call is local when the model's deviceId equals this device's id.
        return DataProvider.getInstance().getDeviceId().equals(this.getDeviceId());
    }

    /**
     * 是否音视频通话
     * @return true：是 false：否
     */
    public boolean isAudioVideoCall(){
        // Types 0, 5 and 6; the same set that isAvcCall tests.
        return getCallType() == 5
                || getCallType() == 6
                || getCallType() == 0;
    }

    /**
     * 是否远程显示视频通话
     * @return true：是 false：否
     */
    public boolean isRemoteVideoCall(){
        // Type 6 always shows remote video, type 5 only on an RTC host terminal, and type 0 only
        // when callVoiceVideo is 2, the value getCallDesc words as a video request.
        return ( getCallType() == 5
                && PlayerCode.isRtcHostTerminal(DataProvider.getInstance().getCode()) )
                || getCallType() == 6
                || (getCallType() == 0 && getCallVoiceVideo() == 2);
    }

    /**
     * 是否本地显示视频通话
     * @return true：是 false：否
     */
    public boolean isLocalVideoCall(){
        // Type 6 on bed, visit or move-car terminals, type 5 on open-door terminals, or type 0
        // with callVoiceVideo 2 on any terminal.
        return (getCallType() == 6
                && (PlayerCode.isRtcBedTerminal(DataProvider.getInstance().getCode())
                || PlayerCode.isRtcVisitTerminal(DataProvider.getInstance().getCode())
                || PlayerCode.isRtcMoveCarTerminal(DataProvider.getInstance().getCode()))
                )
                || (getCallType() == 5
                && PlayerCode.isRtcOpenDoorTerminal(DataProvider.getInstance().getCode())
                )
                || (getCallType() == 0
                && getCallVoiceVideo() == 2);

    }

    /**
     * 是否护理呼叫
     * @return true：是 false：否
     */
    public boolean isNursingCall(){
        return getCallType() == 1;
    }

    /**
     * 是否在护士站或走廊终端显示的呼叫
     */
    public boolean isShowOnNurseBoardOrCorridorTerminal() {
        // Types 0 to 4 and 8; types 5 and 6 are not listed.
        return getCallType() == 0
                || getCallType() == 3
                || getCallType() == 4
                || getCallType() == 2
                || getCallType() == 1
                || getCallType() == 8;
    }
    /**
     * @return 本方呼叫者名称
     */
    private String getDefaultCallName(){
        // The fallback chain runs only when the base call name is empty; a non-empty base name is
        // returned unchanged at the end.
        if (TextUtils.isEmpty(super.getCallName())) {
            // Type 3 tries room, then bed, then name, before the local and remote rules below are
            // reached.
            if (getCallType() == 3) {
                if (!TextUtils.isEmpty(getRoom())) {
                    return YhdjHelper.dealRoomName(getRoom());
                }
                if (!TextUtils.isEmpty(getBed())) {
                    return YhdjHelper.dealBedName(getBed());
                }
                if (!TextUtils.isEmpty(getName())) {
                    return getName();
                }
            }

            if (!isLocalCall()) {
                // For a remote caller with code 6-107 a non-empty room wins; otherwise the order
                // is bed, room, name.
                if ("6-107".equals(getCode()) && !TextUtils.isEmpty(getRoom())) {
                    return YhdjHelper.dealRoomName(getRoom());
                }
                if (!TextUtils.isEmpty(getBed())) {
                    return YhdjHelper.dealBedName(getBed());
                }
                if (!TextUtils.isEmpty(getRoom())) {
                    return YhdjHelper.dealRoomName(getRoom());
                }
                if (!TextUtils.isEmpty(getName())) {
                    return getName();
                }
            } else {
                // localObj only picks which of the model's own fields to show: BedMac the bed,
                // RoomMac the room, PlayerInfo that player's name; the model name comes next.
                if (isLocalCall() && localObj != null) {
                    if (localObj instanceof BedMac) {
                        BedMac bedMac = (BedMac) localObj;
                        if (!TextUtils.isEmpty(getBed())) {
                            return YhdjHelper.dealBedName(getBed());
                        }
                    } else if (localObj instanceof RoomMac) {
                        if (!TextUtils.isEmpty(getRoom())) {
                            return YhdjHelper.dealRoomName(getRoom());
                        }
                    } else if (localObj instanceof PlayerInfo) {
                        PlayerInfo playerInfo = (PlayerInfo) localObj;
                        if (!TextUtils.isEmpty(playerInfo.getName())) {
                            return playerInfo.getName();
                        }
                    }
                    if (!TextUtils.isEmpty(getName())) {
                        return getName();
                    }

                } else if (isLocalCall()) {
                    if (!TextUtils.isEmpty(getBed())) {
                        return YhdjHelper.dealBedName(getBed());
                    }
                    if (!TextUtils.isEmpty(getRoom())) {
                        return YhdjHelper.dealRoomName(getRoom());
                    }
                    if (!TextUtils.isEmpty(getName())) {
                        return getName();
                    }
                }
            }
            // Reached when the checks above found nothing; if the name is empty too, the empty
            // base name is returned.
            if (!TextUtils.isEmpty(getName())) {
                return getName();
            }
        }
        return super.getCallName();
    }

    /**
     * @return 本方被呼名称
     */
    public String getCalledName(){

        // Reads only localObj, so a remote call or a missing or unrecognised localObj gives null.
        if (isLocalCall() && localObj != null) {
            if (localObj instanceof BedMac) {
                BedMac bedMac = (BedMac) localObj;
                if (!TextUtils.isEmpty(bedMac.getBed())) {
                    return YhdjHelper.dealBedName(bedMac.getBed());
                }
            } else if (localObj instanceof RoomMac) {
                RoomMac roomMac = (RoomMac) localObj;
                if (!TextUtils.isEmpty(roomMac.getRoom())) {
                    return YhdjHelper.dealRoomName(roomMac.getRoom());
                }
            } else if (localObj instanceof PlayerInfo) {
                PlayerInfo playerInfo = (PlayerInfo) localObj;
                if (!TextUtils.isEmpty(playerInfo.getName())) {
                    return playerInfo.getName();
                }
            }
        }
        return null;
    }

    @Override
    public String getCallName() {
        String name;
        // The ward prefix is dropped when the caller's player is in the same ward as this device;
        // ward W and default name N give W+N, and an empty ward gives just N.
        if(this.getPlayer() != null && this.getPlayer().isSameWard(DataProvider.getInstance().getLocalPlayerInfo())){
            name = "";
        }else{
            name = getWard();
        }
        if (!TextUtils.isEmpty(name)) {
            return name + getDefaultCallName();
        }else{
            return getDefaultCallName();
        }

    }

    /**
     * @return 呼叫者名称+方式
     */
    public String getCallDesc() {

        // Branches are tried in order, so types 1 to 4 and 8 get their suffix whether local or
        // not; only types 0, 5 and 6 check isLocalCall.
        if (getCallType() == 3) {
            // With an empty base name the toilet-call wording is used; with an explicit base name
            // only 呼叫 is appended.
            if (TextUtils.isEmpty(super.getCallName())) {
                return getCallName() + "卫生间呼叫";
            } else {
                return getCallName() + "呼叫";
            }
        }else if(getCallType() == 2){
            return getCallName() + "请求增援";
        }else if(getCallType() == 1) {// 护理呼叫
            return getCallName() + "护理";
        }else if(!isLocalCall() && getCallType() == 0) {
            if(getCallVoiceVideo()==2){
                return getCallName() + "请求视频通话";
            }
            return getCallName() + "呼叫";
        }else if(isLocalCall() && localObj!=null && getCallType() == 0){
            // A local type 0 call with a target names the target instead of the caller.
            return "呼叫" + getToCallName();
        }else if(isLocalCall() && getCallType() == 0){
            return getCallName() + "呼叫";
        }else if(!isLocalCall() && getCallType() == 6){
            return getCallName() + "请求探视";
        }else if(isLocalCall() && getCallType() == 6){
            return getCallName() + "请求探视";
        }else if(!isLocalCall() && getCallType() == 5){
            return getCallName() + "请求开门";
        }else if(isLocalCall() && getCallType() == 5){
            return getCallName() + "请求开门";
        }else if(getCallType() == 4) {
            CountdownParameterModel countdownParameterModel = null;
            try{
                // Parsing also caches the result in parameter; a parse failure or a failed cast is
                // caught and treated like a missing countdown type.
                countdownParameterModel = (CountdownParameterModel) getParameter(new TypeToken<CountdownParameterModel>() {}.getType());
            }catch (Exception e){
                e.printStackTrace();
            }
            if(countdownParameterModel == null || TextUtils.isEmpty(countdownParameterModel.getCountdownType())) {
                return getCallName() + "倒计时结束";
            }else{
                return getCallName() + countdownParameterModel.getCountdownType() + "结束";
            }
        }else if(getCallType() == 8){
            if (!TextUtils.isEmpty(getCallContent())) {
                return getCallName() + getCallContent();
            }
            // When callContent is empty, the suffix is read from system config under the
            // wm_call_type_text_custom key.
            return getCallName() + SystemConfigUtil.getCallTypeContent("wm_call_type_text_custom");
        }else{
            // Any other type, e.g. 7, gets this placeholder text.
            return "*****";
        }
    }

    /**
     * @return 本方呼叫对象名称
     */
    public String getToCallName(){
        // Same lookup as getCalledName, but falls back to the model's own name instead of null.
        if (isLocalCall() && localObj != null) {
            if (localObj instanceof BedMac) {
                BedMac bedMac = (BedMac) localObj;
                if (!TextUtils.isEmpty(bedMac.getBed())) {
                    return YhdjHelper.dealBedName(bedMac.getBed());
                }
            } else if (localObj instanceof RoomMac) {
                RoomMac roomMac = (RoomMac) localObj;
                if (!TextUtils.isEmpty(roomMac.getRoom())) {
                    return YhdjHelper.dealRoomName(roomMac.getRoom());
                }
            } else if (localObj instanceof PlayerInfo) {
                PlayerInfo playerInfo = (PlayerInfo) localObj;
                if (!TextUtils.isEmpty(playerInfo.getName())) {
                    return playerInfo.getName();
                }
            }
        }
        return getName();
    }

    /**
     * 本机呼叫时，返回本地对象的可通话设备列表
     */
    public List<String> getLocalToCallDevices() {
        List<String> devices = null;
        if (isLocalCall() && localObj != null) {
            if (localObj instanceof BedMac) {
                BedMac bedMac = (BedMac) localObj;
                // The BedMac machine code picks the list: empty uses getDeviceIds, 6-108
                // getBedDeviceId, 6-110 getBedNearbyDeviceId; any other code leaves null.
                if(TextUtils.isEmpty(bedMac.getMachineCode())){
                    devices = bedMac.getDeviceIds();
                }else if("6-108".equals(bedMac.getMachineCode())){
                    devices = bedMac.getBedDeviceId();
                }else if("6-110".equals(bedMac.getMachineCode())){
                    devices = bedMac.getBedNearbyDeviceId();
                }
            } else if (localObj instanceof RoomMac) {
                RoomMac roomMac = (RoomMac) localObj;
                devices = roomMac.getDeviceIds();
            } else if (localObj instanceof PlayerInfo) {
                PlayerInfo playerInfo = (PlayerInfo) localObj;
                // Single-element fixed-size list; adding to it throws.
                devices = Arrays.asList(new String[]{playerInfo.getDeviceId()});
            }
        }
        // Null for a remote call, a missing or unrecognised localObj, or an unmatched machine
        // code.
        return devices;
    }

    public boolean isVisitCall() {
        return getCallType()==6;
    }

    public boolean isAvcCall(){
        return getCallType() == 0
                || getCallType() == 6
                || getCallType() == 5;
    }

    public boolean isAvcVideoCall(){
        return getCallType() == 0
                && getCallVoiceVideo() == 2;
    }

    public boolean isVideoCall() {
        // Type 0 with callVoiceVideo 2, or any type 6; unlike isRemoteVideoCall it ignores the
        // terminal code.
        return (getCallType() == 0
                && getCallVoiceVideo() == 2)
                || getCallType() == 6;
    }

    public boolean isSpecifiedCall(){
        return getCallWithTarget() == RtcCallModel.CALL_WITH_TARGET_YES;
    }
}
