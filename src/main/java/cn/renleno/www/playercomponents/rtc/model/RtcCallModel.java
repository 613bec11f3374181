/*
 * Holds the data of one RTC call on top of RtcBaseModel and turns it into display text, device
 * routing and a wire form. Display names flow from getCallName, which puts an optional ward prefix
 * before getDefaultCallName, into getCallDesc, which joins that name with text chosen by call
 * type. Many branches depend on isLocalCall, which compares the model's device id with this
 * device's id from the data provider. The local target in localObj steers naming and
 * getLocalToCallDevices, but toUdpJson drops it before sending. parameterStr holds a JSON form
 * that getParameter(Type) parses into parameter when asked.
 */
package cn.renleno.www.playercomponents.rtc.model;
import cn.renleno.www.player.services.rtc.model.RtcBaseModel;

import android.text.TextUtils;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.avc.room.RoomMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.rtc.parametermodel.CountdownParameterModel;
import cn.renleno.www.playercomponents.rtc.parametermodel.ParameterModel;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class RtcCallModel extends RtcBaseModel implements Serializable, Cloneable {


    private int port;
    /**
     * Compared against LABEL_REENTER_CHAT by isReEnterRtcCall.
     */
    private String label;

    /**
     * Starts at CALL_WITH_TARGET_NO, so a call counts as specified only after it is set to
     * CALL_WITH_TARGET_YES.
     */
    private int callWithTarget = 0;
    public static final int CALL_WITH_TARGET_YES = 1;   // 1：标识指定对象呼叫
    public static final int CALL_WITH_TARGET_NO = 0;    // 0：不指定对象呼叫

    private Object localObj;                    // 本地呼叫的目标对象（床位/房间/个人），只存在于本地model，不随UDP发送

    /**
     * parameter is the parsed object and parameterStr its JSON text. They are linked only through
     * getParameter(Type), which overwrites parameter from the text.
     */
    private ParameterModel parameter;
    private String parameterStr;

    public static final String LABEL_REENTER_CHAT = "REENTER_CHAT";

    public RtcCallModel(String sessionId) {
        super(sessionId);
    }

    public RtcCallModel(String sessionId, PlayerInfo player) {
        super(sessionId, player);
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

    public ParameterModel getParameter() {
        return parameter;
    }

    public void setParameterStr(String parameterStr) {
        this.parameterStr = parameterStr;
    }

    /**
     * Parses parameterStr with the given type and stores the result in parameter, so a later
     * getParameter() returns that object. When the text is null or empty it returns null and
     * leaves any earlier parameter unchanged.
     */
    public ParameterModel getParameter(Type type) {
        if (TextUtils.isEmpty(parameterStr)) {
            return null;
        } else {
            return parameter = GSONHelper.getInstance().fromJson(parameterStr, type);
        }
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

    /**
     * 是否为本地重入会话
     *
     * @return
     */
    public boolean isReEnterRtcCall() {
        return LABEL_REENTER_CHAT.equals(getLabel());
    }

    /**
     * Serializes a copy, not this instance, so clearing fields for sending never changes the local
     * model.
     */
    public String toUdpJson() {
        RtcCallModel rtcCallModel = null;
        try {
            rtcCallModel = (RtcCallModel) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // If cloning fails, a JSON round trip builds the copy, and the current parameter
            // object is then put back on it directly.
            rtcCallModel = GSONHelper.getInstance().fromJson(
                    GSONHelper.getInstance().toJson(this),
                    new TypeToken<RtcCallModel>() {
                    }.getType()
            );
            rtcCallModel.setParameter(getParameter());
        }

        //  local对象不随UDP发送
        rtcCallModel.setLocalObj(null);
        //  parameter的str形式不随UDP发送
        rtcCallModel.setParameterStr(null);

        return GSONHelper.getInstance().toJson(rtcCallModel);
    }

    /**
     * 是否是本地发起的呼叫（本地呼叫者为发起者）
     *
     * @return
     */
    public boolean isLocalCall() {
        // True when the device id from the data provider equals this model's device id, meaning
        // this device started the call.
        return DataProviderUtil.getInstance().getDataProvider().getDeviceId().equals(getDeviceId());
    }

    /**
     * 是否为音视频通话
     *
     * @return 是vedio或者visit或者avc判断为真，否则为假
     */
    public boolean isAudioVideoCall() {
        // Covers types 5, 6 and 0, the same set that isAvcCall tests.
        return getCallType() == 5 ||
                getCallType() == 6 ||
                getCallType() == 0
                ;
    }

    /**
     * 是否呼叫端使用远程视频
     * 根据提供者类型区分呼叫来源
     *
     * @return
     */
    public boolean isRemoteVideoCall() {
        // && binds tighter than ||, so the last term reads as (type 0 and callVoiceVideo 2). Type
        // 5 counts only when the local provider code is an RTC host terminal, while type 6 always
        // counts.
        return (getCallType() == 5 &&
                PlayerCode.isRtcHostTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())
        ) ||
                getCallType() == 6 ||
                getCallType() == 0 && getCallVoiceVideo() == 2
                ;
    }

    /**
     * 是否为被呼叫端使用本地视频
     * 根据提供者类型区分呼叫来源
     *
     * @return
     */
    public boolean isLocalVideoCall() {
        // Type 6 needs a bed, visit or move-car terminal code, type 5 needs an open-door terminal
        // code, and type 0 counts only when callVoiceVideo is 2.
        return (getCallType() == 6 &&
                (PlayerCode.isRtcBedTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())
                        || PlayerCode.isRtcVisitTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())
                        || PlayerCode.isRtcMoveCarTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())
                )
        ) ||
                (getCallType() == 5
                        && PlayerCode.isRtcOpenDoorTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())
                ) ||
                getCallType() == 0 && getCallVoiceVideo() == 2
                ;
    }

    /**
     * 是否为护理呼叫
     *
     * @return 护理呼叫为真，否则为假
     */
    public boolean isNursingCall() {
        return getCallType() == 1;
    }

    /**
     * (获取)呼叫呼叫是否需要在护士台和走廊终端展示
     * 或者可以说呼叫呼叫在护士台和走廊终端上展示
     *
     * @return
     */
    public boolean isShowOnNurseBoardOrCorridorTerminal() {
        return getCallType() == 0 ||
                getCallType() == 3 ||
                getCallType() == 4 ||
                getCallType() == 2 ||
                getCallType() == 1 ||
                getCallType() == 8;
    }

    /**
     * 获取默认呼叫名称
     *
     * @return
     */
    private String getDefaultCallName() {
        // A call name set on the base model always wins. The fallbacks below run only when it is
        // null or empty.
        if (TextUtils.isEmpty(super.getCallName())) {
            //  优先写死房间
            if (getCallType() == 3) {
                // For type 3 the order is room, then bed, then name. If all three are empty, it
                // falls through to the local and remote rules below.
                if (!TextUtils.isEmpty(getRoom())) {
                    return Utils.dealRoomName(getRoom());
                }

                //  如果房间为空，写死床位
                if (!TextUtils.isEmpty(getBed())) {
                    return Utils.dealBedName(getBed());
                }

                //  如果床位都没有，就写name
                if (!TextUtils.isEmpty(getName())) {
                    return getName();
                }
            }

            if (!isLocalCall()) {
                //  卫生间终端呼叫优先显示房间
                if ("WM_7".equals(getCode())) {
                    // A remote caller with code "WM_7" shows its room first. Any other remote
                    // caller, or a WM_7 with no room, uses bed, then room, then name. Example: bed
                    // "5" and room "2" give dealBedName("5").
                    if (!TextUtils.isEmpty(getRoom())) {
                        return Utils.dealRoomName(getRoom());
                    }
                }

                //  优先使用床位，无论哪种终端
                if (!TextUtils.isEmpty(getBed())) {
                    return Utils.dealBedName(getBed());
                }

                //  如果床位都是空，直接修改为房间
                if (!TextUtils.isEmpty(getRoom())) {
                    return Utils.dealRoomName(getRoom());
                }

                if (!TextUtils.isEmpty(getName())) {
                    return getName();
                }
            } else if (isLocalCall()) {
                // With a local target, the target's kind picks which of this model's own fields is
                // used: bed for BedMac, room for RoomMac. A PlayerInfo target uses its own name.
                // If the chosen field is empty, this model's name is used.
                if (localObj != null) {
                    if (localObj instanceof BedMac) {
                        BedMac bedMac = (BedMac) localObj;

                        //  床位标签为空时按name显示
                        if (!TextUtils.isEmpty(getBed())) {
                            return Utils.dealBedName(getBed());
                        }
                    } else if (localObj instanceof RoomMac) {
                        if (!TextUtils.isEmpty(getRoom())) {
                            return Utils.dealRoomName(getRoom());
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
                } else {
                    // Without a local target, a local call uses the same bed, room, name order as
                    // a remote one.
                    if (isLocalCall()) {
                        if (!TextUtils.isEmpty(getBed())) {
                            return Utils.dealBedName(getBed());
                        }

                        if (!TextUtils.isEmpty(getRoom())) {
                            return Utils.dealRoomName(getRoom());
                        }

                        if (!TextUtils.isEmpty(getName())) {
                            return getName();
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(getName())) {
                return getName();
            }
        }
        // Reached when every candidate is empty, so it returns the base name, which is null or
        // empty here.
        return super.getCallName();
    }

    /**
     * 获取被叫对象名称，即localObj指向的对象的展示名称
     *
     * @return
     */
    public String getCalledName() {
        // Reads the names stored on the target object, not this model's bed or room fields. It
        // returns null when the call is not local, has no target, or the target's field is empty.
        if (isLocalCall() && localObj != null) {
            if (localObj instanceof BedMac) {
                BedMac bedMac = (BedMac) localObj;

                if (!TextUtils.isEmpty(bedMac.getBed())) {
                    return Utils.dealBedName(bedMac.getBed());
                }
            } else if (localObj instanceof RoomMac) {
                RoomMac roomMac = (RoomMac) localObj;

                if (!TextUtils.isEmpty(roomMac.getRoom())) {
                    return Utils.dealRoomName(roomMac.getRoom());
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

    /**
     * 获取RTC呼叫名称（优先级：WARD（病区）+NAME（名称））
     *
     * @return
     */
    @Override
    public String getCallName() {
        String ward = "";
        // The ward prefix is skipped when the caller's player is in the same ward as the local
        // player. A null player always takes getWard().
        if (getPlayer() != null &&
                getPlayer().isSameWard(DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo())) {
            //  当前病区不显示病区信息
            ward = "";
        } else {
            ward = getWard();
        }

        // Plain concatenation with no separator. Example: ward "W2" and default name "Bed5" give
        // "W2Bed5".
        if (!TextUtils.isEmpty(ward)) {
            return ward + getDefaultCallName();
        } else {
            return getDefaultCallName();
        }
    }

    /**
     * 获取呼叫描述
     *
     * @return
     */
    public String getCallDesc() {
        String desc;
        // Branch order matters. Type 0 has three cases (remote, local with target, local without
        // target), and only the local-with-target case names the callee through getToCallName
        // instead of getCallName.
        if (getCallType() == 1) {
            //  护理呼叫
            desc = getCallName() + "护理";
        } else if (getCallType() == 2) {
            //  增援呼叫
            desc = getCallName() + "请求增援";
        } else if (getCallType() == 3) {
            // Only when no explicit name was set does a type 3 call get the 卫生间 suffix before 呼叫.
            if (TextUtils.isEmpty(super.getCallName())) {
                final String reference = getCallName() + "卫生间";
                desc = reference + "呼叫";
            } else {
                desc = getCallName() + "呼叫";
            }
        } else if (!isLocalCall() && getCallType() == 0) {
            if (getCallVoiceVideo() == 2) {
                //  视频呼叫
                desc = getCallName() + "请求视频通话";
            } else {
                //  音频呼叫
                desc = getCallName() + "呼叫";
            }
        } else if (isLocalCall() && localObj != null && getCallType() == 0) {
            //  对指定对象进行呼叫需要显示目标，保证信息准确
            desc = "呼叫" + getToCallName();
        } else if (isLocalCall() && getCallType() == 0) {
            desc = getCallName() + "呼叫";
        } else if (!isLocalCall() && getCallType() == 6) {
            desc = getCallName() + "请求探视";
        } else if (isLocalCall() && getCallType() == 6) {
            desc = getCallName() + "请求探视";
        } else if (!isLocalCall() && getCallType() == 5) {
            desc = getCallName() + "请求开门";
        } else if (isLocalCall() && getCallType() == 5) {
            desc = getCallName() + "请求开门";
        } else if (getCallType() == 4) {
            // Parsing also stores the result in parameter. A failed parse is caught, so the text
            // falls back to the generic countdown wording.
            CountdownParameterModel countdown = null;
            try {
                countdown = (CountdownParameterModel) getParameter(new TypeToken<CountdownParameterModel>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (countdown == null || TextUtils.isEmpty(countdown.getCountdownType())) {
                desc = getCallName() + "倒计时结束";
            } else {
                desc = getCallName() + countdown.getCountdownType() + "结束";
            }
        } else if (getCallType() == 8) {
            if (!TextUtils.isEmpty(getCallContent())) {
                desc = getCallName() + getCallContent();
            } else {
                // Empty call content uses the text configured under "wm_call_type_text_custom".
                desc = getCallName() + SystemConfigUtil.getCallTypeContent("wm_call_type_text_custom");
            }
        } else {
            // Any type not matched above, such as 7, gets this fixed placeholder.
            desc = "*****";
        }

        return desc;
    }

    /**
     * 获取目标呼叫名称（即当前呼叫的'目标对象'）
     *
     * @return
     */
    public String getToCallName() {
        // Uses the same target lookup as getCalledName, but falls back to this model's name
        // instead of null.
        if (isLocalCall() && localObj != null) {
            if (localObj instanceof BedMac) {
                BedMac bedMac = (BedMac) localObj;

                if (!TextUtils.isEmpty(bedMac.getBed())) {
                    return Utils.dealBedName(bedMac.getBed());
                }
            } else if (localObj instanceof RoomMac) {
                RoomMac roomMac = (RoomMac) localObj;

                if (!TextUtils.isEmpty(roomMac.getRoom())) {
                    return Utils.dealRoomName(roomMac.getRoom());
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
     * 获取本地拨号需要的终端设备（往这些设备发号码）
     *
     * @return
     */
    public List<String> getLocalToCallDevices() {
        // A BedMac with no machine code goes to all its devices, "WM_8" goes to the bed devices,
        // and "WM_10" goes to the nearby devices. Any other code falls through to null.
        if (isLocalCall() && localObj != null) {
            if (localObj instanceof BedMac) {
                BedMac bedMac = (BedMac) localObj;
                //  未指定终端类型时发往床位的全部设备
                if (TextUtils.isEmpty(bedMac.getMachineCode())) {
                    return bedMac.getDeviceIds();
                } else {
                    if ("WM_8".equals(bedMac.getMachineCode())) {
                        return bedMac.getBedDeviceId();
                    } else if ("WM_10".equals(bedMac.getMachineCode())) {
                        return bedMac.getBedNearbyDeviceId();
                    }
                }
            } else if (localObj instanceof RoomMac) {
                RoomMac roomMac = (RoomMac) localObj;
                return roomMac.getDeviceIds();
            } else if (localObj instanceof PlayerInfo) {
                PlayerInfo playerInfo = (PlayerInfo) localObj;
                // Gives a fixed-size one-element list holding the player's device id.
                return Arrays.asList(playerInfo.getDeviceId());
            }
        }

        // Null also covers a remote call, a call with no target, and a target of any other class.
        return null;
    }

    /**
     * 是否为探视申请
     *
     * @return
     */
    public boolean isVisitCall() {
        return getCallType() == 6;
    }

    /**
     * 是否是avc调用
     *
     * @return true:是avc  false：不是avc
     */
    public boolean isAvcCall() {
        return getCallType() == 0 || getCallType() == 6
                || getCallType() == 5
                ;
    }

    /**
     * 是否是avc视频调用
     *
     * @return true：是avc视频调用  false：不是avc视频调用
     */
    public boolean isAvcVideoCall() {
        return getCallType() == 0 && getCallVoiceVideo() == 2;
    }

    public boolean isVideoCall() {
        return (getCallType() == 0 && getCallVoiceVideo() == 2)
                || getCallType() == 6;
    }

    public boolean isSpecifiedCall() {
        // Reads the callWithTarget flag, so it depends on setCallWithTarget and not on whether
        // localObj is set.
        return getCallWithTarget() == CALL_WITH_TARGET_YES;
    }
}
